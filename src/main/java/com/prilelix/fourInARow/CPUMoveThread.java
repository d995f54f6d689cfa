/*
 * Polls every 100 ms until dropDead; each time triggerCPUMove is set it clears the flag, gets a
 * move from game.calcCPUMove and executes it.
 */
package com.prilelix.fourInARow;

public class CPUMoveThread
extends Thread {
	public volatile boolean dropDead = false;
	public volatile boolean triggerCPUMove = false;
	private long time1;
    private move mv;
    public fourInARow game;
	
    @Override
	public void run() {
		while (!dropDead) {
			try { sleep(100); } catch (InterruptedException e) {};
			if (triggerCPUMove) {
				triggerCPUMove = false;
				time1 = System.currentTimeMillis();
				mv = game.calcCPUMove();
				// A 120 ms calculation sleeps 380 ms more, so the move lands about 500 ms after
				// the calculation started.
				if (System.currentTimeMillis() - time1 < 450) {
					try {sleep((500 - (System.currentTimeMillis() - time1))); } catch (InterruptedException e) {}
				}
				game.gameView.gameThread.resetTime();
				game.executeMove(mv); 			// this is the CPU move
			}
		}
	}

}
