package com.prilelix.fourInARow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Hosts the game for the tests as the start does: the activity built by Robolectric, its main looper run. */
public abstract class Host {
	protected ActivityController<fourInARow> controller;
	protected fourInARow game;
	protected Screen screen;

	protected fourInARow launch() {
		controller = Robolectric.buildActivity(fourInARow.class).create().start().resume().visible();
		game = controller.get();
		idle();
		return game;
	}

	/** Gives the game view its surface, which starts the game thread. */
	protected Screen attach() {
		screen = Screen.attach(game);
		return screen;
	}

	/** Waits for the intro demo's next move, as a player who starts a game between two demo moves. */
	protected void betweenDemoMoves() throws InterruptedException {
		String board = game.realPlayfield.toString();
		waitFor(2500, () -> !board.equals(game.realPlayfield.toString()));
	}

	/** Launches the game with its surface and starts a two-player game between two demo moves. */
	protected void twoPlayerGameOnScreen() throws InterruptedException {
		launch();
		attach();
		choose(R.id.button_level, 0);
		betweenDemoMoves();
		click(game.goPlayerButton);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most the given milliseconds. */
	protected static boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		idle();
		return condition.getAsBoolean();
	}

	protected static void click(View view) {
		view.performClick();
		idle();
	}

	/** Answers the age-verification dialog with the kid or adult button. */
	protected static void answerAge(int buttonId) {
		click(ShadowDialog.getLatestDialog().findViewById(buttonId));
	}

	/** Picks an entry of a list dialog (settings, about, game mode). */
	protected static void pick(Dialog dialog, int position) {
		ListView list = listIn(dialog.getWindow().getDecorView());
		list.performItemClick(null, position, position);
		idle();
	}

	/** Opens a menu bar entry's list dialog (settings, level) and picks an entry. */
	protected void choose(int menuButtonId, int position) {
		click(game.findViewById(menuButtonId));
		pick(ShadowDialog.getLatestDialog(), position);
	}

	protected static ListView listIn(View view) {
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = listIn(((ViewGroup) view).getChildAt(i));
				if (list != null) return list;
			}
		}
		return null;
	}

	/** How many chips of player '1' or '2' the board holds. */
	protected long chips(char player) {
		return game.realPlayfield.toString().chars().filter(c -> c == player).count();
	}

	protected String info() {
		return game.infoTextView.getText().toString();
	}

	/** The address of the next activity the game started, or null. */
	protected String opened() {
		Intent intent = shadowOf(game).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	protected void key(int keyCode) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle();
	}

	/** A touch on the middle of a board column, sent to the activity's window. */
	protected void touchColumn(int column) {
		GameView view = game.gameView;
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int columnWidth = (view.getWidth() - 2 * view.getPaddingLeft() - 2 * view.fieldXOffset) / 7;
		float x = at[0] + view.getPaddingLeft() + view.fieldXOffset + columnWidth * column + columnWidth / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Closes the game as a device does: a CPU move in progress ends, then the surface goes with the window. */
	@After
	public void close() throws InterruptedException {
		if (controller == null || controller.get().isDestroyed()) return;
		GameView view = controller.get().gameView;
		waitFor(5000, () -> !GameConstants.inCPUMove && !view.cpuMoveThread.triggerCPUMove);
		controller.pause();
		if (screen != null) view.surfaceDestroyed(screen);
		controller.stop().destroy();
	}
}
