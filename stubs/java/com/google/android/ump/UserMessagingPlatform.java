// Stand-in for the User Messaging Platform (no registry here serves it): only the members this game calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One consent state per application. It starts REQUIRED with a form available; the form, once
 * shown, ends as a user's answer would: consent OBTAINED, then the dismissed listener without
 * error. Every answer comes later on the main looper.
 */
public class UserMessagingPlatform {
	private static Context owner;
	private static Consent consent;

	public static synchronized ConsentInformation getConsentInformation(Context context) {
		if (consent == null || owner != context.getApplicationContext()) {
			owner = context.getApplicationContext();
			consent = new Consent();
		}
		return consent;
	}

	public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener success,
			OnConsentFormLoadFailureListener failure) {
		final Consent information = (Consent) getConsentInformation(context);
		later(new Runnable() {
			public void run() {
				success.onConsentFormLoadSuccess(new ConsentForm() {
					public void show(Activity activity, final OnConsentFormDismissedListener listener) {
						later(new Runnable() {
							public void run() {
								information.status = ConsentInformation.ConsentStatus.OBTAINED;
								listener.onConsentFormDismissed(null);
							}
						});
					}
				});
			}
		});
	}

	private static void later(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static class Consent implements ConsentInformation {
		int status = ConsentStatus.REQUIRED;

		public int getConsentStatus() {
			return status;
		}

		public boolean isConsentFormAvailable() {
			return true;
		}

		public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
				final OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
			later(new Runnable() {
				public void run() {
					success.onConsentInfoUpdateSuccess();
				}
			});
		}
	}

	public interface OnConsentFormLoadSuccessListener {
		void onConsentFormLoadSuccess(ConsentForm consentForm);
	}

	public interface OnConsentFormLoadFailureListener {
		void onConsentFormLoadFailure(FormError formError);
	}
}
