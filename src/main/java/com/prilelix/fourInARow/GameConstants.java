/*
 * Holds fixed values and mutable static flags shared by the UI, the drawing thread and the CPU
 * thread; gameStatus takes one of the IN_ values and desiredGameStatus holds the status to switch
 * to next.
 */
package com.prilelix.fourInARow;

import android.graphics.Color;

public class GameConstants {
    public final static boolean SHOW_LOG = true;
	public final static String LOG_NAME = "4inaRow";
	public static boolean playSounds;
	public static boolean showButtons;
	public static boolean colorblind = false;
	public static boolean showMenu = false;
	public static boolean confirmMove = false;
	public static boolean inCPUMove = false;
	public static boolean animationOn;
	public static int activePlayer = 0;
	public static boolean triggerCPUMove = false;
	public static int gameStatus = 0;
	public static int desiredGameStatus = 0;
	/**
	 * Shown rounded while the player is to move; a nonzero value also enables the thinking text
	 * during the CPU's turn.
	 */
	public static float positionsConsidered = 0;
	
	public final static int EMPTY = 0;
	public final static int PLAYER = 1;
	public final static int CPU = 2;
	public final static int MININT = -100000;
	public final static int MAXINT = 100000;
	public final static int MAX_POSSIBLE_MOVES = 7;
	/**
	 * 42 is the cell count of the 7-column, 6-row board the drawing loops walk.
	 */
	public final static int MAX_TOTAL_MOVES = 42;

	public final static int CLICK_SOUND = 1;
	public final static int CLING_SOUND = 2;


	public final static int backgroundColor = Color.BLUE;

	public final static int IN_INTRO = 0;
	public final static int IN_GAME = 1;
	public final static int IN_AFTER_GAME1 = 2;
	public final static int IN_AFTER_GAME2 = 3;
	public final static int IN_INTERSTITIAL = 5;
	
	
}
