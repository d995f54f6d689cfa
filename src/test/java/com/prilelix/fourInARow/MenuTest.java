/*
 * Opens the settings and info lists through the menu bar and picks entries by index. It checks the
 * toasts, game constants, dialogs and addresses each pick produces. The settings list is reopened
 * before every pick after the first, and the indices follow the order of the kid's seven entries,
 * which the adult's list begins with too.
 */
package com.prilelix.fourInARow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings, the about entries and more games. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends Host {
	private Dialog openSettings() {
		click(game.findViewById(R.id.button_settings));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theSettingsToggleConfirmationAnimationColoursButtonsAndSound() {
		launch();
		answerAge(R.id.button_kid);
		assertEquals(7, listIn(openSettings().getWindow().getDecorView()).getCount());
		pick(ShadowDialog.getLatestDialog(), 0);
		assertEquals("Confirm moves off", ShadowToast.getTextOfLatestToast());
		assertFalse(GameConstants.confirmMove);
		pick(openSettings(), 1);
		assertEquals("Animation off", ShadowToast.getTextOfLatestToast());
		pick(openSettings(), 2);
		assertTrue(GameConstants.colorblind);
		// Colour-blind mode also flags the game thread to change its colours.
		assertTrue(game.gameView.gameThread.changeColors);
		pick(openSettings(), 3);
		// Index 3 takes the first button row out of the layout.
		assertNull(game.buttonLayout1.getParent());
		pick(openSettings(), 4);
		assertEquals("Sound off", ShadowToast.getTextOfLatestToast());
		assertFalse(GameConstants.playSounds);
	}

	@Test
	public void theSettingsOfferTheFullVersionAndAskTheAgeAgain() {
		launch();
		answerAge(R.id.button_adult);
		// Index 5 brings the full-version offer, whose positive button opens the full version's
		// address from resources.
		pick(openSettings(), 5);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Get the full version", shadowOf(offer).getTitle().toString());
		click(offer.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(game.getString(R.string.packageNameFull), opened());
		// Index 6 shows the age dialog again, recognised by its kid button.
		pick(openSettings(), 6);
		Dialog age = ShadowDialog.getLatestDialog();
		assertTrue(age.isShowing());
		assertTrue(age.findViewById(R.id.button_kid) != null);
	}

	@Test
	public void aboutShowsTheAuthorTheInstructionsAndContactsSupport() {
		launch();
		answerAge(R.id.button_kid);
		click(game.findViewById(R.id.button_info));
		// In the info list, index 0 is the about dialog, 1 the instructions and 2 the web address.
		pick(ShadowDialog.getLatestDialog(), 0);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(game.getString(R.string.aboutText), ((TextView) about.findViewById(R.id.aboutDialogContent)).getText().toString());
		// The OK button must dismiss the about dialog.
		click(about.findViewById(R.id.button_about_ok));
		assertFalse(about.isShowing());
		click(game.findViewById(R.id.button_info));
		pick(ShadowDialog.getLatestDialog(), 1);
		assertEquals(game.getString(R.string.instructions_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(game.findViewById(R.id.button_info));
		pick(ShadowDialog.getLatestDialog(), 2);
		assertEquals(game.getString(R.string.androidWeb), opened());
	}

	@Test
	public void moreGamesOpensThePublishersPage() {
		launch();
		// Works without an age answer first.
		click(game.findViewById(R.id.button_more_games));
		assertEquals("https://www.games.example", opened());
	}
}
