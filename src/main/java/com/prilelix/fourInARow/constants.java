/*
 * Loads the click and cling samples into a SoundPool of up to 4 streams and keeps their sample ids
 * keyed by the GameConstants sound numbers.
 */
package com.prilelix.fourInARow;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class constants {

	public SoundPool soundPool;
	public HashMap<Integer, Integer> soundPoolMap;
	public boolean stopAllSounds = false;

	
	/**
	 * Requires initSounds to have run first; afterwards both fields are null until initSounds runs
	 * again.
	 */
	public void releaseSounds() {
		soundPool.unload(soundPoolMap.get(GameConstants.CLICK_SOUND));
		soundPool.unload(soundPoolMap.get(GameConstants.CLING_SOUND));
		soundPool.release();
		soundPool = null;
		soundPoolMap = null;
	}

	public void initSounds(Context context) {
		stopAllSounds = false;
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<Integer, Integer>();

		soundPoolMap.put(GameConstants.CLICK_SOUND, soundPool.load(context,
				R.raw.click, 1));
		soundPoolMap.put(GameConstants.CLING_SOUND, soundPool.load(context,
				R.raw.cling, 1));
	}
}
