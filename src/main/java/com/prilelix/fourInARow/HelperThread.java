/*
 * When run, if the game has no adView yet, posts a task through game.screenLayout that calls
 * game.createAd.
 */
package com.prilelix.fourInARow;

public class HelperThread extends Thread {

	private fourInARow game;
	private CreateAd createAd;

	public HelperThread(fourInARow game) {
		this.game = game;
	}

	public void createAd() {
		// The task is built lazily on the first call and reused on later calls.
		if(createAd==null)
			createAd = new CreateAd();
		game.screenLayout.post(createAd);
	}

	public class CreateAd implements Runnable {
		public CreateAd(){
		}
		public void run() {
			game.createAd();
		}
	}

	@Override
	public void run() {
		if(game.adView==null)
			createAd();
	}
}
