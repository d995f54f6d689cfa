package com.prilelix.fourInARow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric hosts the game as a device would (README). It builds the activity, gives
 * the game view its surface, keeps the main looper running for start.seconds seconds, prints each
 * info text as it changes and the title of each dialog shown, and writes the screen to
 * target/screen.png. With gameserver.settings set, it first starts the game server stand-in with
 * those settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends Host {
	@Test
	public void run() throws Exception {
		String settings = System.getProperty("gameserver.settings");
		gameserver.GameServer server = settings == null ? null : gameserver.GameServer.start(settings);
		launch();
		attach();
		String shown = null;
		int dialogs = 0;
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
		while (System.currentTimeMillis() < end) {
			idle();
			String text = info();
			if (!text.equals(shown)) {
				System.out.println("info: " + text + "    (" + game.levelTextView.getText() + ")");
				shown = text;
			}
			List<Dialog> opened = ShadowDialog.getShownDialogs();
			for (; dialogs < opened.size(); dialogs++) {
				System.out.println("dialog: " + shadowOf(opened.get(dialogs)).getTitle());
			}
			Thread.sleep(50);
		}
		View window = game.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		window.draw(canvas);
		int[] at = new int[2];
		game.gameView.getLocationInWindow(at);
		canvas.drawBitmap(screen.frame, at[0], at[1], null);
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("frames shown: " + screen.framesPosted + "; screen written to " + file.getAbsolutePath());
		if (server != null) server.stop();
	}
}
