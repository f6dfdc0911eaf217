package com.solvemex.theinvaders;

import android.media.SoundPool;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** Robolectric's SoundPool, which also keeps the looped streams that play and are not stopped. */
@Implements(SoundPool.class)
public class LoopingSoundPool extends ShadowSoundPool {
	final Set<Integer> looping = new HashSet<>();
	private int lastStream = 100;                           // stream IDs apart from sound IDs

	@Override
	protected int _play(int soundID, float left, float right, int priority, int loop, float rate) {
		super._play(soundID, left, right, priority, loop, rate);
		lastStream++;
		if (loop == -1) {
			looping.add(lastStream);
		}
		return lastStream;
	}

	@Implementation
	protected void stop(int streamID) {
		looping.remove(streamID);
	}
}
