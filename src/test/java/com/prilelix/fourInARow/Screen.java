package com.prilelix.fourInARow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The display's part for the game view, which Robolectric leaves out: a surface of the view's size
 * whose lockCanvas hands out a canvas on its frame and waits about one frame, as a display does.
 */
public class Screen implements SurfaceHolder {
	public volatile Bitmap frame;
	public volatile int framesPosted;

	private Screen(int width, int height) {
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Creates the surface of the game view as a device does: surfaceCreated, then surfaceChanged.
	 * Each new size of the view gives a new frame of that size and surfaceChanged with it.
	 */
	public static Screen attach(fourInARow game) {
		GameView view = game.gameView;
		Screen screen = new Screen(view.getWidth(), view.getHeight());
		view.gameThread.surfaceHolder = screen;
		view.surfaceCreated(screen);
		view.surfaceChanged(screen, PixelFormat.RGB_565, view.getWidth(), view.getHeight());
		view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
			if (right - left == screen.frame.getWidth() && bottom - top == screen.frame.getHeight()) return;
			screen.frame = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
			view.surfaceChanged(screen, PixelFormat.RGB_565, right - left, bottom - top);
		});
		return screen;
	}

	public Canvas lockCanvas() {
		try {
			Thread.sleep(16);
		} catch (InterruptedException e) {
			return null;
		}
		return new Canvas(frame);
	}

	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	public void unlockCanvasAndPost(Canvas canvas) {
		framesPosted++;
	}

	public Rect getSurfaceFrame() {
		return new Rect(0, 0, frame.getWidth(), frame.getHeight());
	}

	public void addCallback(Callback callback) {
	}

	public void removeCallback(Callback callback) {
	}

	public boolean isCreating() {
		return false;
	}

	public void setType(int type) {
	}

	public void setFixedSize(int width, int height) {
	}

	public void setSizeFromLayout() {
	}

	public void setFormat(int format) {
	}

	public void setKeepScreenOn(boolean screenOn) {
	}

	public Surface getSurface() {
		return null;
	}
}
