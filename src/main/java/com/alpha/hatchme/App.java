/*
 * Application subclass that, when the process starts, gets the AudioManager, loads five sound
 * effects into one shared SoundPool and has Global load the game bitmaps. The static playSound
 * plays an effect at the music stream's current volume, so it needs onCreate to have run first,
 * because mgr and soundPool are only set there. The soundOn and vibrateOn flags silence playSound
 * and vibrate without unloading anything.
 */
package com.alpha.hatchme;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

public class App extends Application {
	public static final String TAG = "MGApplication";
	public static SoundPool soundPool;
	static AudioManager mgr;

	public static boolean soundOn = true;
	public static boolean vibrateOn = true;
	public static boolean isFullScreen = true;

	public static final int MATCH = 0;
	public static final int LEVEL_FAIL = 1;
	public static final int LEVEL_COMPLETE = 2;
	public static final int EGG_DROP = 3;
	public static final int CLICK = 4;
	/**
	 * Holds the SoundPool ids, indexed by the constants MATCH through CLICK (0 to 4).
	 */
	private static int soundIds[] = new int[5];

	@Override
	public void onCreate() {
		super.onCreate();
		mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		initSounds();

		Global.loadBitMaps(this);
	}

	void initSounds() {
		// Up to three effects play at once, all on the music stream.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		soundIds[LEVEL_COMPLETE] = soundPool.load(this, R.raw.level_complete, 1);
		soundIds[MATCH] = soundPool.load(this, R.raw.match, 1);
		soundIds[LEVEL_FAIL] = soundPool.load(this, R.raw.level_fail, 1);
		soundIds[EGG_DROP] = soundPool.load(this, R.raw.pop, 1);
		soundIds[CLICK] = soundPool.load(this, R.raw.click, 1);
	}

	public final static void playSound(int i) {
		if (!soundOn)
			return;
		float audioCurrentVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float audioMaxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The current music volume over its maximum gives a 0 to 1 scale: for example, 7 of 15
		// plays at about 0.47 on both channels.
		float volume = audioCurrentVolume / audioMaxVolume;
		// Priority 1, no looping, normal playback rate.
		soundPool.play(soundIds[i], volume, volume, 1, 0, 1f);
	}
	
	public void vibrate(){
		if (!vibrateOn)
			return;
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}
	
}
