// Stand-in for the AdMob SDK (no registry here serves it): only the members this game calls.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * A full-screen ad. load hands its callback an ad later on the main looper; show reports the ad
 * shown and then dismissed, as a user closing it at once would.
 */
public class InterstitialAd {
	private FullScreenContentCallback callback;

	public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loadCallback.onAdLoaded(new InterstitialAd());
			}
		});
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity) {
		final FullScreenContentCallback shown = callback;
		if (shown == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				shown.onAdShowedFullScreenContent();
				shown.onAdDismissedFullScreenContent();
			}
		});
	}
}
