/*
 * Plays whole and partial games through the activity with buttons, keys and touches, often after
 * writing a board directly with fromString. It then checks the board string, info text, active
 * player and game state. A board string holds seven columns of six cells, each listed from the
 * bottom, with 3 for an empty cell. Waits on the CPU or the game thread poll the main looper.
 */
package com.prilelix.fourInARow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Playing against the CPU or a second player, confirming, undoing, aborting, choosing the mode. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest extends Host {
	private static final String EMPTY_COLUMN = "333333";

	/**
	 * Pads the given columns with empty ones to the full 42 characters, so board() with no
	 * arguments is the empty board.
	 */
	private static String board(String... columns) {
		StringBuilder board = new StringBuilder();
		for (String column : columns) board.append(column);
		while (board.length() < 42) board.append(EMPTY_COLUMN);
		return board.toString();
	}

	@Test
	public void theCpuAnswersThePlayersMove() throws Exception {
		launch();
		click(game.goPlayerButton);
		assertEquals(GameConstants.IN_GAME, GameConstants.gameStatus);
		assertEquals("Undo", game.goPlayerButton.getText().toString());
		assertEquals("X", game.quitButton.getText().toString());
		// Key 4 drops in column index 3.
		key(KeyEvent.KEYCODE_4);
		assertEquals(board(EMPTY_COLUMN, EMPTY_COLUMN, EMPTY_COLUMN, "133333"), game.realPlayfield.toString());
		assertTrue(waitFor(5000, () -> chips('2') == 1 && GameConstants.activePlayer == GameConstants.PLAYER));
	}

	@Test
	public void aWinEndsTheGameAndTheGameThreadReturnsToTheIntro() throws Exception {
		launch();
		answerAge(R.id.button_kid);
		attach();
		betweenDemoMoves();
		click(game.goPlayerButton);
		// Column 0 holds three of player 1 and column 1 three of player 2, so the drop in column 0
		// completes four.
		game.realPlayfield.fromString(board("111333", "222333"));
		click(game.button[0]);
		assertEquals("You win!", info());
		assertTrue(GameConstants.gameStatus != GameConstants.IN_GAME);
		assertTrue(waitFor(3000, () -> GameConstants.gameStatus == GameConstants.IN_AFTER_GAME2));
		assertTrue(waitFor(8000, () -> GameConstants.gameStatus == GameConstants.IN_INTRO));
		// The demo restarts on a cleared board, so at most one chip may have been dropped since.
		assertTrue(chips('1') + chips('2') <= 1);
	}

	@Test
	public void theCpuCompletesItsFour() throws Exception {
		launch();
		click(game.goPlayerButton);
		// Column 6 holds three CPU chips, and after the player's drop in column 2 the CPU fills
		// the fourth. substring(36) is column 6, since 6 columns of 6 cells come before it.
		game.realPlayfield.fromString(board("113333", "133333", EMPTY_COLUMN, EMPTY_COLUMN, EMPTY_COLUMN, EMPTY_COLUMN, "222333"));
		click(game.button[2]);
		assertTrue(waitFor(5000, () -> GameConstants.gameStatus == GameConstants.IN_AFTER_GAME1));
		assertEquals("CPU wins!", info());
		assertEquals("222233", game.realPlayfield.toString().substring(36));
	}

	@Test
	public void fromLevelSixTheCpuOpensInTheMiddleColumn() throws Exception {
		launch();
		choose(R.id.button_level, 6);
		click(game.goCPUButton);
		assertTrue(waitFor(5000, () -> GameConstants.activePlayer == GameConstants.PLAYER));
		// The CPU's opening chip lands at the bottom of column index 3, the middle of seven.
		assertEquals(board(EMPTY_COLUMN, EMPTY_COLUMN, EMPTY_COLUMN, "233333"), game.realPlayfield.toString());
	}

	@Test
	public void aFullBoardIsDrawn() {
		launch();
		click(game.goPlayerButton);
		// Forty-one cells are filled and only the top of column 6 is empty. Filling it gives the
		// full board that PlayfieldTest checks as won by nobody.
		game.realPlayfield.fromString("11221111221111221122112211221111221111221" + "3");
		click(game.button[6]);
		assertEquals("Drawn", info());
		assertEquals(GameConstants.IN_AFTER_GAME1, GameConstants.gameStatus);
	}

	@Test
	public void aTouchSelectsTheColumnAndASecondTouchDropsTheChip() {
		launch();
		click(game.goPlayerButton);
		touchColumn(2);
		assertEquals(2, game.realPlayfield.currentColumn);
		assertEquals("Tap again to drop", info());
		assertEquals(board(), game.realPlayfield.toString());
		touchColumn(2);
		assertEquals(board(EMPTY_COLUMN, EMPTY_COLUMN, "133333"), game.realPlayfield.toString());
		// The drop clears the selection back to -1.
		assertEquals(-1, game.realPlayfield.currentColumn);
	}

	@Test
	public void undoTakesBackTheCpusReplyAndThePlayersMove() throws Exception {
		launch();
		click(game.goPlayerButton);
		click(game.button[3]);
		assertTrue(waitFor(5000, () -> chips('2') == 1 && GameConstants.activePlayer == GameConstants.PLAYER));
		// Against the CPU, one undo removes both chips and leaves the player to move.
		click(game.goPlayerButton);
		assertEquals(board(), game.realPlayfield.toString());
		assertEquals(GameConstants.PLAYER, GameConstants.activePlayer);
	}

	@Test
	public void undoInTwoPlayerModeTakesBackOneMove() {
		launch();
		choose(R.id.button_level, 0);
		click(game.goPlayerButton);
		click(game.button[3]);
		click(game.button[4]);
		key(KeyEvent.KEYCODE_U);
		assertEquals(board(EMPTY_COLUMN, EMPTY_COLUMN, EMPTY_COLUMN, "133333"), game.realPlayfield.toString());
		// In two-player mode the second player is held as the CPU constant.
		assertEquals(GameConstants.CPU, GameConstants.activePlayer);
	}

	@Test
	public void theXButtonAndTheXKeyAbortTheGame() {
		launch();
		click(game.goPlayerButton);
		click(game.quitButton);
		assertEquals("Game aborted", info());
		assertEquals("Player starts", game.goPlayerButton.getText().toString());
		assertTrue(GameConstants.gameStatus != GameConstants.IN_GAME);
		// The aborted game leaves a dialog open, which is dismissed here before the next game
		// starts.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		click(game.goPlayerButton);
		// Cleared so the next message can only come from the X key.
		game.infoTextView.setText("");
		key(KeyEvent.KEYCODE_X);
		assertEquals("Game aborted", info());
		assertTrue(GameConstants.gameStatus != GameConstants.IN_GAME);
	}

	@Test
	public void twoPlayersAlternateUntilPlayerTwoWins() {
		launch();
		click(game.quitButton);
		// Outside a game the quit button opens the mode list, and index 0 is two players.
		pick(ShadowDialog.getLatestDialog(), 0);
		assertEquals("2 players", game.levelTextView.getText().toString());
		assertEquals("Player 2 starts", game.goCPUButton.getText().toString());
		click(game.goPlayerButton);
		// Player 1 fills column 0 to three and then plays column 1, while player 2 stacks three in
		// column 6.
		for (int column : new int[] {0, 6, 0, 6, 0, 6, 1}) click(game.button[column]);
		assertEquals(GameConstants.CPU, GameConstants.activePlayer);
		click(game.button[6]);
		assertEquals("Player 2 wins!", info());
		assertEquals(board("111333", "133333", EMPTY_COLUMN, EMPTY_COLUMN, EMPTY_COLUMN, EMPTY_COLUMN, "222233"), game.realPlayfield.toString());
	}

	@Test
	public void theGameThreadNamesThePlayerToMove() throws Exception {
		twoPlayerGameOnScreen();
		touchColumn(0);
		// Waits so the check below shows the game thread leaving the selection message in place.
		waitFor(300, () -> false);
		assertEquals("Tap again to drop", info());
		touchColumn(0);
		assertTrue(waitFor(2000, () -> "Player 2 to move".equals(info())));
		click(game.button[0]);
		assertTrue(waitFor(2000, () -> "Player 1 to move".equals(info())));
	}

	@Test
	public void theLevelMenuSetsTheCpuLevel() {
		launch();
		choose(R.id.button_level, 9);
		assertEquals("Level 9", game.levelTextView.getText().toString());
		assertEquals("CPU starts", game.goCPUButton.getText().toString());
		// Menu index 9 maps to level 9, as index 0 maps to two players.
		assertEquals(9, game.realPlayfield.getDifficulty());
	}
}
