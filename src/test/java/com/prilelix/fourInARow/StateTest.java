package com.prilelix.fourInARow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

/** What survives a recreation or a restart, and the sounds. */
@RunWith(RobolectricTestRunner.class)
public class StateTest extends Host {
	@Test
	public void aRunningGameSurvivesTheActivityBeingRecreated() throws Exception {
		launch();
		choose(R.id.button_level, 7);
		click(game.goPlayerButton);
		click(game.button[3]);
		assertTrue(waitFor(5000, () -> !GameConstants.inCPUMove && GameConstants.activePlayer == GameConstants.PLAYER));
		String board = game.realPlayfield.toString();
		String moves = game.realPlayfield.undoList.toString();
		controller.recreate();
		game = controller.get();
		idle();
		assertEquals(board, game.realPlayfield.toString());
		assertEquals(moves, game.realPlayfield.undoList.toString());
		assertEquals(GameConstants.IN_GAME, GameConstants.gameStatus);
		assertEquals(GameConstants.PLAYER, GameConstants.activePlayer);
		assertEquals(7, game.realPlayfield.getDifficulty());
		assertEquals("Level 7", game.levelTextView.getText().toString());
		assertEquals("Undo", game.goPlayerButton.getText().toString());
		click(game.goPlayerButton);
		assertEquals(0, game.realPlayfield.undoList.cardinality());
	}

	@Test
	public void settingsLevelAndAgeAnswerSurviveARestart() throws Exception {
		launch();
		answerAge(R.id.button_kid);
		choose(R.id.button_level, 3);
		choose(R.id.button_settings, 4);
		close();
		ShadowDialog.reset();
		launch();
		assertEquals("Level 3", game.levelTextView.getText().toString());
		assertFalse(GameConstants.playSounds);
		assertTrue(game.ageVerification.confirmationIsValid());
		assertTrue(ShadowDialog.getLatestDialog() == null);
	}

	@Test
	public void aMoveClicksAWinClingsAndMutedNothingPlays() {
		launch();
		answerAge(R.id.button_kid);
		choose(R.id.button_level, 0);
		click(game.goPlayerButton);
		ShadowSoundPool sounds = shadowOf(game.cn.soundPool);
		click(game.button[0]);
		assertTrue(sounds.wasResourcePlayed(R.raw.click));
		assertFalse(sounds.wasResourcePlayed(R.raw.cling));
		for (int column : new int[] {1, 0, 1, 0, 1}) click(game.button[column]);
		sounds.clearPlayed();
		click(game.button[0]);
		assertTrue(sounds.wasResourcePlayed(R.raw.cling));
		choose(R.id.button_settings, 4);
		sounds.clearPlayed();
		click(game.goPlayerButton);
		click(game.button[0]);
		assertFalse(sounds.wasResourcePlayed(R.raw.click));
	}
}
