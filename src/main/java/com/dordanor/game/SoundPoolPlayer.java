/*
 * Loads each Android resource into one SoundPool and stores the sound id SoundPool returns at the
 * same index, so play(i) plays the i-th resource of the last load. A static reference to the
 * latest loaded player lets code reach it through current().
 */
package com.dordanor.game;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * A SoundPlayer on Android's SoundPool. The player that loaded last, and is not yet disposed, is
 * the current one.
 */
public class SoundPoolPlayer implements SoundPlayer {

	/**
	 * volatile, so a player loaded on one thread is seen by readers on another.
	 */
	private static volatile SoundPoolPlayer current;
	private SoundPool pool;
	private int[] soundIds = new int[0];

	public void load(Context context, int[] resources) {
		pool = new SoundPool.Builder().setMaxStreams(8)
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
		soundIds = new int[resources.length];
		for (int i = 0; i < resources.length; i++) {
			soundIds[i] = pool.load(context, resources[i], 1);
		}
		current = this;
	}

	@Override
	public void play(int index) {
		// Before load or after dispose nothing plays. Otherwise the clip plays at full volume on
		// both sides, priority 1, no loop and normal rate. An index outside the loaded list
		// throws.
		if (pool != null) pool.play(soundIds[index], 1, 1, 1, 0, 1);
	}

	@Override
	public void dispose() {
		if (pool != null) pool.release();
		pool = null;
		// The shared reference is cleared only while it still points here, so disposing an older
		// player leaves a newer one current.
		if (current == this) current = null;
	}

	public static SoundPlayer current() {
		return current;
	}
}
