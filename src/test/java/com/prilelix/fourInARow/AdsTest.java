/*
 * Drives the activity through the age answer, the TV licence, the dialogs after a game and the
 * settings' ad entries. It then checks the ad configuration, the stored preferences, the game
 * state and which activity was started. Each test launches a fresh activity through the host base.
 * Preferences are read from the shared file only after a pause.
 */
package com.prilelix.fourInARow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.ConsentInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The age answer, the licence on a TV, what follows a game, and consent. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends Host {
	/**
	 * Reads the game's named private preferences file directly, so it works before launch as well
	 * as after a pause.
	 */
	private static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("fourInARow", Context.MODE_PRIVATE);
	}

	/**
	 * Starts a game with the player button and aborts it with the quit button. Returns the title
	 * of the alert dialog that follows, or null when none appeared.
	 */
	private String endGame() {
		click(game.goPlayerButton);
		click(game.quitButton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void aKidGetsChildDirectedAdsAndTheAnswerIsKept() {
		launch();
		answerAge(R.id.button_kid);
		assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE,
				MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
		// An npa extra of "1" on the banner's last request asks for non-personalised ads.
		assertEquals("1", game.adView.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
		controller.pause();
		assertFalse(preferences().getBoolean("isAdult", true));
		// The confirmation time must have been stored within the last minute, so it was written
		// during this test.
		assertTrue(System.currentTimeMillis() - preferences().getLong("lastConfirmed", 0) < 60000);
	}

	@Test
	public void anAdultIsAskedForConsentAndThenGetsPersonalisedAds() {
		launch();
		answerAge(R.id.button_adult);
		assertEquals(ConsentInformation.ConsentStatus.OBTAINED, game.consentInformation.getConsentStatus());
		assertNull(game.adView.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
		click(game.findViewById(R.id.button_settings));
		// An adult's settings list has eight entries, one more than a kid's. Index 7, the last,
		// must build a fresh ad request, which the reference comparison below detects.
		assertEquals(8, listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getCount());
		AdRequest request = game.ar;
		pick(ShadowDialog.getLatestDialog(), 7);
		assertTrue(game.ar != request);
		controller.pause();
		assertTrue(preferences().getBoolean("isAdult", false));
	}

	private void onATv() {
		UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
		shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
	}

	@Test
	public void onATvTheLicenceIsAskedAndAnAcceptanceRemembered() throws Exception {
		onATv();
		launch();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Licence agreement", shadowOf(eula).getTitle().toString());
		click(eula.getButton(DialogInterface.BUTTON_POSITIVE));
		close();
		// Clears the recorded latest dialog, so the check after the second launch sees only
		// dialogs from that launch.
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void onATvDecliningTheLicenceClosesTheGame() {
		onATv();
		launch();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(game.isFinishing());
	}

	@Test
	public void theTenthGameAsksForARatingAndTheSixthOffersTheFullVersion() throws Exception {
		// The counters are committed synchronously before launch so the activity reads them at
		// start. With paidCounter at 5, the ended game brings the full-version offer; with
		// rateCounter raised to 9, the next brings the rating request.
		preferences().edit().putInt("rateCounter", 4).putInt("paidCounter", 5).commit();
		launch();
		assertEquals("Get the full version", endGame());
		close();
		preferences().edit().putInt("rateCounter", 9).commit();
		launch();
		assertEquals("Rate the game", endGame());
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(game.getString(R.string.packageName), opened());
	}

	@Test
	public void anInterstitialFollowsAGameAndTheBannerHidesDuringOne() {
		launch();
		answerAge(R.id.button_kid);
		assertEquals(View.VISIBLE, game.adView.getVisibility());
		click(game.goPlayerButton);
		assertEquals(View.INVISIBLE, game.adView.getVisibility());
		click(game.quitButton);
		assertEquals(GameConstants.IN_AFTER_GAME2, GameConstants.gameStatus);
		// With the kid's answer given, the game ends in the after-game state with no alert dialog,
		// its layout back on screen and the banner shown again.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(game.screenLayout.getParent() != null);
		assertEquals(View.VISIBLE, game.adView.getVisibility());
	}

	@Test
	public void withoutAnInterstitialTheInternalAdShowsAndOpensItsTarget() {
		launch();
		click(game.goPlayerButton);
		click(game.quitButton);
		// The age is not answered here, and the aborted game is followed by the game's own
		// advertisement dialog. It holds the interstitial state until its positive button opens
		// the target address.
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Advertisement", shadowOf(ad).getTitle().toString());
		assertEquals(GameConstants.IN_INTERSTITIAL, GameConstants.gameStatus);
		click(ad.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("https://www.games.example/gameofthedayad/game.apk", opened());
		assertEquals(GameConstants.IN_AFTER_GAME2, GameConstants.gameStatus);
	}
}
