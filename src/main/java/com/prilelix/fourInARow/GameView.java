/*
 * Hosts the game surface and owns its two threads. startThreads creates and wires a fresh drawing
 * thread and CPU-move thread whenever none is alive; the drawing thread starts there only if the
 * surface already exists, otherwise surfaceCreated starts it. surfaceChanged resizes under the
 * holder lock, and surfaceDestroyed stops drawing and waits for the thread to end.
 */
package com.prilelix.fourInARow;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * View that draws the actual game.
 * 
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	public GameThread gameThread;
	public CPUMoveThread cpuMoveThread;

	/**
	 * Left and right margin of the board set by changeSize; surfaceChanged pads the button row by
	 * it so the buttons line up with the columns.
	 */
	public int fieldXOffset = 0;
	public int oldXOffset = 0;
	public int oldWidth = 0;
	public int oldHeight = 0;
	private fourInARow app = null;
	private playfield playfield = null;

	public GameView(Context context, fourInARow app) {
		super(context);
		
		this.app = app;
		playfield = app.realPlayfield;
		
	}
	
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
	        int height) {
		Log.i("4ROW", "Surface Holder Size Change");
	    
	    // The same lock GameThread holds while drawing a frame.
	    synchronized (holder) {
	        gameThread.changeSize();
	    }
	    Log.i("4ROW", "Surface Holder Size Change - Done");
	    app.buttonLayout1.setPadding(fieldXOffset,app.gc.padding,fieldXOffset,app.gc.padding);
	    app.repaint();
	    Log.i("4ROW", "Surface Holder Size Change - Repaint Done");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("4ROW", "Surface Created - Starting the game thread");
		app.gc.surfaceExists = true;
		// A thread that already ended is also not alive, and starting it again throws; that is
		// caught and only logged.
		if (!gameThread.isAlive()) {
			try {
				gameThread.start();
				Log.i("4ROW", "Surface Created - GameThread started");

			} catch (Exception e) {
				Log.i("4ROW", "Exception in starting the GameThread from SurfaceCreated");
			}
		} else {
			Log.i("4ROW", "Surface Created - Found GameThread to be alive already");
		}
		requestFocus();
		
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Log.i("4ROW", "GameView draw called!");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.i("4ROW", "GameView onDraw called!");
		return;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		requestFocus();
		Log.i("4ROW", "Window visibility changed");
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("4ROW", "Surface Destroyed");
		gameThread.dropDead = true;
		boolean retry = true;

		// Joins until it succeeds, so the surface is not released while a frame may still be
		// drawn.
		while (retry) {
			try {
				gameThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	public void startThreads(fourInARow app) {
		this.app = app;
		// A Thread cannot be started twice, so a dead one is replaced by a new instance wired up
		// before start.
		if (gameThread == null || gameThread.isAlive() == false) {
		// start the game thread:

			gameThread = new GameThread(app,app.storage,app.getRString(R.string.dbAppName),app.checkUpdate);
			gameThread.setPriority(Thread.NORM_PRIORITY);
			gameThread.dropDead = false;
			gameThread.game = this.app;
			gameThread.gameView = this;
			gameThread.playfield = playfield;
			// Make sure thread knows about callbacks of surface
	
			gameThread.surfaceHolder = getHolder();
			gameThread.surfaceHolder.addCallback(this);
	
			// We can only start the thread if the surface exists
			
			if (app.gc.surfaceExists) {
				try {
					gameThread.start();
					Log.i("4ROW", "GameThread started");
				} catch (Exception e) {
					Log.i("4ROW", "gameThread start has thrown an exception");
				}
			} else {
				Log.i("4ROW", "Surface does not exist yet");
			}
		} else {
			Log.i("4ROW", "GameThread exists and is live!");
		}
		// The CPU thread needs no surface and starts at once, at priority 7, above normal.
		if (cpuMoveThread == null || cpuMoveThread.isAlive() == false){
			cpuMoveThread = new CPUMoveThread();
			cpuMoveThread.dropDead = false;
			cpuMoveThread.setPriority(7);
			cpuMoveThread.game = app;
			cpuMoveThread.start();
		}
		Log.i("4ROW", "startThreads() executed");
		
	}

	/**
	 * Only raises the stop flags; nothing here waits for the threads to end.
	 */
	public void stopThreads() {
		if (gameThread != null) {
			gameThread.dropDead = true;
		}
		if (cpuMoveThread != null) {
			cpuMoveThread.dropDead = true;
		}
		playfield.breakMove = true;
		Log.i("4ROW", "stopThreads() executed");
		
	}
}
