/*
 * Runs the drawing loop for the game surface and drives timed texts and status changes. Each pass
 * locks the surface canvas, lets doDraw repaint the off-screen buffer only when paintRequestValid
 * is set, copies the buffer to the screen, then acts on GameConstants.gameStatus: demo moves in
 * the intro, leaving the end-of-game states, or info texts during play. changeSize must run first,
 * as it creates the buffer and the scaled images. secondsRun counts from startTimestamp, which
 * resetTime moves to restart a message cycle.
 */
package com.prilelix.fourInARow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.prilelix.framework.Storage;

class GameThread extends Thread {
	private long now;
	private long previousTimestamp;
	/**
	 * Base of secondsRun; the CPU move thread resets it before each CPU move, so the text timers
	 * count from that move.
	 */
	private long startTimestamp;
	private long elapsed;
	public long secondsRun;
	private boolean checkUpdate;
	/**
	 * One flag per column, cleared at the start of each draw and set once a cell in that column
	 * reports an animation.
	 */
	boolean[] columnWasRedrawn;
	public SurfaceHolder surfaceHolder;
	public volatile boolean dropDead = false;
	public fourInARow game;
	public GameView gameView;
	public Storage storage;
	private fourInARow app;
	private int chipHeight;
	private int chipWidth;
	private Canvas c;
	public playfield playfield;
    private boolean inAnimation;
	private boolean cellInAnimation;
    private int columnIndex;
    private int rowIndex;
    private int paintTime;
	private String appName;
	private long tempTime;
	private int paintType;
	private int drawTimeIncrementalPaint;
	private int drawTimeFullPaint;
	private int drawTimeDefaultPaint;
	public boolean changeColors;
	/**
	 * Id of the message last shown, so each text is posted once instead of every pass: 1 to 4 in
	 * the intro, 10 to 16 on the player's turn, secondsRun plus 100 while the CPU thinks, -1
	 * before any.
	 */
	private int currentText;
	private long lastIntroMoveDone;

	/**
	 * Leaves game, gameView, playfield and surfaceHolder unset; GameView.startThreads fills them
	 * in before start.
	 */
	GameThread(fourInARow appParam, Storage storageParam, String appNameParam, boolean checkUpdateP) {
		storage = storageParam;
		appName = appNameParam;
		app = appParam;
		checkUpdate = checkUpdateP;
		changeColors = false;
		currentText = -1;
	}
	
	public void resetTime() {
		startTimestamp = System.currentTimeMillis();
	}
	

	
	
	/**
	 * Rebuilds the scaled background, the off-screen buffer and the border images for the view
	 * size and fits a board of 7 by 6 square cells. For 700 by 480 the cells would be 100 by 80,
	 * so both become 80, xOffset is (700-560)/2 = 70, and a 70 px column image goes at x 0 and x
	 * 630.
	 */
	public void changeSize() {
		// The old bitmap is recycled before a new one replaces it, releasing its pixels at once
		// rather than waiting for garbage collection.
		if (app.gc.backImage != null) {
			app.gc.backImage.recycle();
			app.gc.backImage = null;
		}
		app.gc.backImage = Bitmap.createScaledBitmap(app.gc.backImage2, gameView.getWidth(), gameView.getHeight(), true);

		if (app.gc.bufferBitmap != null) {
			app.gc.bufferBitmap.recycle();
			app.gc.bufferBitmap = null;
		}
		app.gc.bufferBitmap = Bitmap.createBitmap(gameView.getWidth(), gameView.getHeight(), Bitmap.Config.RGB_565);
		app.gc.bufferCanvas = new Canvas(app.gc.bufferBitmap);
		
		gameView.oldWidth = gameView.getWidth();
		gameView.oldHeight = gameView.getHeight();
		int width = gameView.getWidth();
        int height = gameView.getHeight();
		chipHeight = (height / 6);
        chipWidth = (width / 7);
        int xOffset = 0;
        // Taller than wide, e.g. 480 by 800: cells of 68, yOffset (800-408)/2 = 196, so a 196 px
        // bar goes at the top and at y 604.
        if (chipHeight > chipWidth) {
	    chipHeight = chipWidth;
	    xOffset += (width - chipWidth * 7 ) / 2;
	    int yOffset = (height - chipWidth * 6 ) / 2;
	    app.gc.bar1X = 0;
	    app.gc.bar1Y = 0;
	    app.gc.bar2X = 0;
	    app.gc.bar2Y = height - yOffset;

	    if (app.gc.barImage != null) {
		app.gc.barImage.recycle();
	        app.gc.barImage = null;
	    }

	    app.gc.barImage = Bitmap.createScaledBitmap(app.gc.barImage2, width, yOffset, true);
            app.gc.barImageIsValid = true;
            app.gc.columnImageIsValid = false;
        }
        else if (chipHeight < chipWidth) {
            chipWidth = chipHeight;
            int yOffset = (height - chipHeight * 6 ) / 2;
            xOffset += (width - chipHeight * 7 ) / 2;
            app.gc.col1X = 0;
            app.gc.col1Y = 0;
            app.gc.col2X = width - xOffset;
            app.gc.col2Y = 0;

            if (app.gc.columnImage != null) {
            	app.gc.columnImage.recycle();
                app.gc.columnImage = null;
            }
            app.gc.columnImage = Bitmap.createScaledBitmap(app.gc.columnImage2, xOffset, height, true);
            app.gc.barImageIsValid = false;
            app.gc.columnImageIsValid = true;
        }
        else {
		app.gc.barImageIsValid = false;
		app.gc.columnImageIsValid = false;
        }
        gameView.oldXOffset = gameView.fieldXOffset;
        gameView.fieldXOffset = xOffset;
        // Sizes changed, so the next doDraw clears and repaints everything.
        playfield.needsFullpaint = true;
		app.gc.paintRequestValid = true;
	}


/**
 * Paints the board into canvas and reports through app.gc.inAnimation whether any cell is still
 * animating. Cell size and centring offsets are computed again from width and height the same way
 * as in changeSize; each cell draws itself and returns true while it animates.
 */
public void draw(Canvas canvas, int width, int height, int xOffset, int yOffset, boolean forceFullPaint, int drawTime) {
	if (forceFullPaint) {
		app.gc.clear(canvas,width,height,0,0);
		playfield.needsFullpaint = false;
	}
	if (columnWasRedrawn == null) {	
		columnWasRedrawn = new boolean[GameConstants.MAX_POSSIBLE_MOVES];
	}

	chipHeight = (height / 6);
	chipWidth = (width / 7);
	int xOffset2 = 0;
	int yOffset2 = 0;
	if (chipHeight > chipWidth) {
	    chipHeight = chipWidth;
	    xOffset2 = (width - chipWidth * 7 ) / 2;
	    yOffset2 = (height - chipWidth * 6 ) / 2;
	}
	else if (chipHeight < chipWidth) {
	    chipWidth = chipHeight;
	    yOffset2 = (height - chipHeight * 6 ) / 2;
	    xOffset2 = (width - chipHeight * 7 ) / 2;
	}
	inAnimation = false;

	for (columnIndex=0;(columnIndex<GameConstants.MAX_POSSIBLE_MOVES);columnIndex++) {
		columnWasRedrawn[columnIndex] = false;
	}
	// Rows run in the outer loop, so the columnWasRedrawn flag a cell receives tells whether a
	// cell of its column in an earlier row already animated in this frame.
	for (rowIndex=0;rowIndex<6;rowIndex++) {
	    for (columnIndex=0;(columnIndex<GameConstants.MAX_POSSIBLE_MOVES);columnIndex++) {
		    cellInAnimation = playfield.field[columnIndex][rowIndex].draw(canvas,columnIndex,rowIndex,(width-2*xOffset2),(height-2*yOffset2),xOffset2,yOffset2,(playfield.currentColumn == columnIndex),forceFullPaint,playfield.overlayRepaintMatrix,columnWasRedrawn[columnIndex],drawTime);
		    columnWasRedrawn[columnIndex] = (columnWasRedrawn[columnIndex] || cellInAnimation);
		    inAnimation = (inAnimation || cellInAnimation);
	    }
	}
	// Remove remaining pieces from other columns
	for (columnIndex=0;(columnIndex<GameConstants.MAX_POSSIBLE_MOVES);columnIndex++) {
	    for (rowIndex=0;rowIndex<6;rowIndex++) {
		if (playfield.overlayRepaintMatrix[columnIndex][rowIndex]) {
		    playfield.field[columnIndex][rowIndex].drawEmpty(canvas, (width-2*xOffset2),(height-2*yOffset2),xOffset2,yOffset2);
		    playfield.overlayRepaintMatrix[columnIndex][rowIndex] = false;
		}
	    }
	}
	
 	// Border images come from changeSize: bars above and below a tall view, columns beside a wide
 	// one.
 	if (app.gc.barImageIsValid) {
 	    app.gc.drawBitmap(canvas, app.gc.barImage,app.gc.bar1X,app.gc.bar1Y, app.gc.cPaint);
 	    app.gc.drawBitmap(canvas, app.gc.barImage,app.gc.bar2X,app.gc.bar2Y, app.gc.cPaint);
 
 	}
 	else if (app.gc.columnImageIsValid) {
		app.gc.drawBitmap(canvas, app.gc.columnImage,app.gc.col1X,app.gc.col1Y, app.gc.cPaint);
	        app.gc.drawBitmap(canvas, app.gc.columnImage,app.gc.col2X,app.gc.col2Y, app.gc.cPaint);
 	}
	// While anything animates, paintRequestValid stays set so the next pass repaints again.
	if (inAnimation) {
		app.gc.paintRequestValid = true;
		app.gc.inAnimation = true;
	}
	else {
		app.gc.inAnimation = false;
	}
}
		

	/**
	 * Redraws the buffer only when a paint was requested, always copies it to canvas, and keeps a
	 * running average of the time taken for each of the three cases.
	 */
	protected void doDraw(Canvas canvas, int timesincelastpaint) {
	if ((app.gc.bufferBitmap == null) || (app.gc.bufferCanvas == null)) {
		return;
	}

	tempTime = System.currentTimeMillis();


	if (app.gc.paintRequestValid) {
		app.gc.paintRequestValid = false;
		if (playfield.needsFullpaint) {
			// The draw time handed to the cells adds the average paint cost to the time since the
			// last paint; incremental paints add twice their average.
			draw(app.gc.bufferCanvas,gameView.getWidth(),gameView.getHeight(),gameView.getPaddingLeft(),0,playfield.needsFullpaint,timesincelastpaint+drawTimeFullPaint);
			paintType=1;
 		}
		else {
			draw(app.gc.bufferCanvas,gameView.getWidth(),gameView.getHeight(),gameView.getPaddingLeft(),0,playfield.needsFullpaint,timesincelastpaint+(drawTimeIncrementalPaint*2));
			paintType=2;
		}		
	}
	else
	{
		paintType=3;
	}
	
	app.gc.drawBitmap(canvas, app.gc.bufferBitmap, 0, 0, app.gc.cPaint);
	paintTime = (int) (System.currentTimeMillis()-tempTime);
	// Full paints weigh the new time by half, incremental by a tenth, copy-only by a sixth: an
	// incremental average of 10 with a 20 ms paint becomes (90+20)/10 = 11.
	if (paintType == 1) {
		drawTimeFullPaint = (drawTimeFullPaint + paintTime) / 2;
	}
	else if (paintType == 2) {
		drawTimeIncrementalPaint = ((drawTimeIncrementalPaint * 9) + paintTime) / 10;
	}
	else if (paintType == 3) {
		drawTimeDefaultPaint = ((drawTimeDefaultPaint * 5) + paintTime) / 6;
	}
}
	
	
	@Override
	public void run() {
		if (checkUpdate) {
			checkUpdate = false;
			storage.getVersion(appName);
		}
		while (dropDead == false) {
		    if (app.reloadAdUrls) {
			app.reloadAdUrls = false;
			storage.getAdUrls(appName);
		    }
			app.adjustMenuTextSize();
			// First pass: start the text timer and make elapsed 0.
			if (startTimestamp == 0) {
				resetTime();
			}
			now = System.currentTimeMillis();
			if (previousTimestamp == 0) {
				previousTimestamp = now;
			}
			elapsed = now - previousTimestamp;
			secondsRun = (now - startTimestamp) / 1000;
			previousTimestamp = System.currentTimeMillis();
			// A colour change recycles emptyImage and forces a full repaint.
			if (changeColors) {
				changeColors = false;
				app.gc.changeColors(app);
				if (app.gc.emptyImage != null) {
					app.gc.emptyImage.recycle();
					app.gc.emptyImage = null;
				}
				playfield.needsFullpaint = true;
				app.gc.paintRequestValid = true;
			}

			c = null;

			try {
				app.gc.inAnimation = false;
				// lockCanvas returns null when the surface cannot be drawn on; the frame is then
				// skipped and only a locked canvas is posted back.
				c = surfaceHolder.lockCanvas(null);
				if (c != null) {
					// surfaceChanged takes the same holder lock around changeSize, so resizing
					// never overlaps a frame.
					synchronized (surfaceHolder) {
						doDraw(c, (int) elapsed);
					}
				}
			} finally {
				if (c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}

			if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
				if (secondsRun <= 5 && currentText != 1) {
					currentText = 1;
					game.setText(
							game.infoTextView, game.getRString(R.string.welcome));
				}
				else if (secondsRun > 5 && secondsRun <= 10 && currentText != 2) {
					currentText = 2;
					game.setText(
							game.infoTextView, game.getRString(R.string.copyright));
				}
				else if (secondsRun > 10 && secondsRun <= 15 && currentText != 3) {
					currentText = 3;
					game.setText(
							game.infoTextView, game.getRString(R.string.visitPrilelix));
				}
				else if (secondsRun > 15 && secondsRun <= 20 && currentText != 4) {
					currentText = 4;
					game.setText(
							game.infoTextView, game.getRString(R.string.pressMenu));
				}
				else if (secondsRun > 20) {
					resetTime();
				}
				// At most one demo move per second. The board is cleared when Sieg() is true or no
				// move is left, the sides alternate, and autoMove works on calcPlayfield, a copy,
				// so only the chosen move reaches realPlayfield.
				if (now - lastIntroMoveDone > 1000) {
					GameConstants.inCPUMove = true;
					if ((game.realPlayfield.Sieg() == true) || (game.realPlayfield.moreMovesPossible() == false)) {
						game.realPlayfield.clear();
					}
					if (GameConstants.activePlayer == GameConstants.CPU) {
						GameConstants.activePlayer = GameConstants.PLAYER;
					} else
						GameConstants.activePlayer = GameConstants.CPU;
					game.calcPlayfield.copyFrom(game.realPlayfield);
					move mv = game.calcPlayfield.autoMove(
							GameConstants.activePlayer, true, true);
					if (mv != null) {
						game.realPlayfield.executeMove(mv,
								GameConstants.activePlayer, true);
					}
					GameConstants.inCPUMove = false;
					lastIntroMoveDone = System.currentTimeMillis();
				}
				
			} else if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME1) {
				// After the game: wait until the last frame had no animation, then restart the
				// timer and post the change to IN_AFTER_GAME2.
				if (app.gc.inAnimation == false) {
					resetTime();
					GameConstants.desiredGameStatus = GameConstants.IN_AFTER_GAME2;
					game.screenLayout.post(game.changeStatus);
				}
			} else if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME2) {
				if (secondsRun > 5) {
					GameConstants.desiredGameStatus = GameConstants.IN_INTRO;
					game.screenLayout.post(game.changeStatus);
				}

			} else if (GameConstants.gameStatus == GameConstants.IN_GAME) {
				if (game.realPlayfield.getNumberOfPlayers() == 2) {
					// buttonPush ends a game holding the activity's lock. The status is read again
					// under that lock, so no "to move" text is posted after the result.
					synchronized (game) {
						if (GameConstants.gameStatus == GameConstants.IN_GAME) {
							if ((GameConstants.confirmMove) && (game.realPlayfield.currentColumn != -1)) {
								game.setText(
										game.infoTextView, game.getRString(R.string.tabAgain));
							} else if (GameConstants.activePlayer == GameConstants.CPU) {
								game.setText(
										game.infoTextView, game.getRString(R.string.movePlayer2));
							} else {
								game.setText(
										game.infoTextView, game.getRString(R.string.movePlayer1));
							}
						}
					}
				} else {
					// While the CPU is to move, the thinking text is renewed once per second since
					// currentText is secondsRun + 100, e.g. 103 at 3 seconds; from 6 seconds on,
					// decreaseRechentiefe is called once per new second.
					if ((GameConstants.activePlayer == GameConstants.CPU) && (GameConstants.positionsConsidered != 0)) {
						if (currentText != (secondsRun + 100)) {
							currentText = (int)secondsRun + 100;
							game.setText(
								game.infoTextView, game.getRString(R.string.thinking) + " " + String.valueOf(secondsRun) + " " + game.getRString(R.string.seconds));
							if (secondsRun > 5) {
								game.calcPlayfield.decreaseRechentiefe();
							}
						}
					}
					// Player to move: a pending column under confirmMove asks for a second tap;
					// otherwise texts rotate every 5 seconds and the timer resets past 30.
					if (GameConstants.activePlayer == GameConstants.PLAYER) {
						if ((GameConstants.confirmMove) && (game.realPlayfield.currentColumn != -1)) {
							if (currentText != 10) {
								currentText = 10;
								game.setText(
									game.infoTextView, game.getRString(R.string.tabAgain));
							}
						} else {
							// The position count shows only in the first 5 seconds and only when
							// positive.
							if ((secondsRun <= 5) && (GameConstants.positionsConsidered > 0) && (currentText != 11)) {
								currentText = 11;
								game.setText(
										game.infoTextView, game.getRString(R.string.positionsConsidered) + " " + String.valueOf(Math.round(GameConstants.positionsConsidered)));
							}
							else if ((secondsRun > 5) && (secondsRun <= 10) && (currentText != 12)) {
								currentText = 12;
								game.setText(
										game.infoTextView, game.getRString(R.string.yourMove));
							}
							else if ((secondsRun > 10) && (secondsRun <= 15) && (currentText != 13)) {
								currentText = 13;
								game.setText(
										game.infoTextView, game.getRString(R.string.chooseYourColumn));
							}
							else if ((secondsRun > 15) && (secondsRun <= 20) && (currentText != 14)) {
								currentText = 14;
								game.setText(
										game.infoTextView, game.getRString(R.string.comeOn));
							}
                            					else if ((secondsRun > 20) && (secondsRun <= 25) && (currentText != 15)) {
								currentText = 15;
								game.setText(
										game.infoTextView, game.getRString(R.string.gotAllDay));
							}
							else if ((secondsRun > 25) && (secondsRun <= 30) && (currentText != 16)) {
								currentText = 16;
								game.setText(
										game.infoTextView, game.getRString(R.string.youNeverBeatMe));
							}
                            					else if ((secondsRun > 30)) {
								resetTime();
							}
						}
					}
				}
			}
		}
	}

	
}
