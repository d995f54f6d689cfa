package com.prilelix.fourInARow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The intro demo and what the game thread paints on the surface. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest extends Host {
	@Test
	public void theIntroDemoPlaysBothSidesAndCyclesItsTexts() throws Exception {
		launch();
		attach();
		assertTrue(waitFor(3000, () -> "Welcome to 4 in a Row!".equals(info())));
		assertTrue(waitFor(3500, () -> chips('1') >= 1 && chips('2') >= 1));
		assertTrue(Math.abs(chips('1') - chips('2')) <= 1);
		assertTrue(waitFor(5000, () -> "Copyright Prilelix".equals(info())));
		assertTrue(chips('1') + chips('2') >= 4);
	}

	/** The colour at the middle of cell (column, row) of the last frame, row 0 at the bottom. */
	private int pixel(int column, int row) {
		int width = screen.frame.getWidth(), height = screen.frame.getHeight();
		int cell = Math.min(width / 7, height / 6);
		int left = (width - 7 * cell) / 2, top = (height - 6 * cell) / 2;
		return screen.frame.getPixel(left + cell * column + cell / 2, top + cell * (5 - row) + cell / 2);
	}

	private static boolean near(int color, int red, int green, int blue) {
		return Math.abs(Color.red(color) - red) < 16 && Math.abs(Color.green(color) - green) < 16 && Math.abs(Color.blue(color) - blue) < 16;
	}

	/**
	 * Waits, as a player does, until the chips have fallen and the frame shows the board at rest:
	 * no cell waits for its last paint, and two frames have been posted since one last did.
	 */
	private boolean settled() throws InterruptedException {
		int[] frames = {screen.framesPosted};
		return waitFor(3000, () -> {
			for (field[] column : game.realPlayfield.field)
				for (field cell : column)
					if (cell.needsRepaint) {
						frames[0] = screen.framesPosted;
						return false;
					}
			return screen.framesPosted > frames[0] + 1;
		});
	}

	@Test
	public void theBoardItsChipsTheSelectedColumnAndTheWinningFourArePainted() throws Exception {
		twoPlayerGameOnScreen();
		for (int column : new int[] {0, 1, 0, 1, 0, 1}) {
			click(game.button[column]);
			assertTrue(settled());
		}
		touchColumn(0);
		assertTrue(settled());
		assertTrue(near(pixel(0, 0), 253, 239, 150));
		assertTrue(near(pixel(0, 5), 203, 203, 208));
		assertTrue(near(pixel(1, 0), 220, 30, 30));
		assertTrue(near(pixel(1, 5), 128, 128, 140));
		touchColumn(0);
		assertEquals("Player 1 wins!", info());
		assertTrue(settled());
		assertTrue(near(pixel(0, 3), 253, 239, 150));
		assertTrue(near(pixel(0, 4), 128, 128, 140));
		assertTrue(near(pixel(1, 0), 220, 30, 30));
		int filler = game.gc.columnImageIsValid ? screen.frame.getPixel(1, screen.frame.getHeight() / 2)
				: screen.frame.getPixel(screen.frame.getWidth() / 2, 1);
		assertTrue(near(filler, 90, 110, 90));
	}
}
