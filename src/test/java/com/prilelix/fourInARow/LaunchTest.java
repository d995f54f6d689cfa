/*
 * Checks the first screen after launch: the intro state, the four-entry menu bar, the default
 * level and button texts, and the age dialog shown on top.
 */
package com.prilelix.fourInARow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Host {
	@Test
	public void opensOnTheIntroScreenAfterAskingTheAge() {
		launch();
		assertEquals(GameConstants.IN_INTRO, GameConstants.gameStatus);
		LinearLayout menu = (LinearLayout) game.findViewById(R.id.button_info).getParent();
		// The about button's parent is the menu bar, which must hold exactly four entries.
		assertEquals(4, menu.getChildCount());
		assertEquals("About", ((Button) game.findViewById(R.id.button_info)).getText().toString());
		assertEquals("Level 5", game.levelTextView.getText().toString());
		assertEquals("Player starts", game.goPlayerButton.getText().toString());
		assertEquals("CPU starts", game.goCPUButton.getText().toString());
		assertEquals("Game mode", game.quitButton.getText().toString());
		// The age dialog is identified among dialogs by its own text view.
		Dialog age = ShadowDialog.getLatestDialog();
		assertTrue(age.isShowing());
		assertTrue(age.findViewById(R.id.ageVerificationTextView) != null);
	}
}
