/*
 * Wraps a SoundPool that plays effects on the music stream at the device's current music volume.
 * initSounds must come first. addSound then registers each clip under a caller-chosen index, which
 * the play and stop methods look up. cleanUp releases the pool, so initSounds must run again
 * before any further use.
 */
package com.solvemex.theinvaders;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

// SoundManager class handles all aspects of playing the sound effects and
// looped back-ground music that will accompany you during your hours of 
// game play.
public class SoundManager
{
	private SoundPool mSoundPool;
	/**
	 * Maps the caller's index to the sound ID returned by SoundPool.load. Playing an index that
	 * was never added fails when the null ID is unboxed.
	 */
	private HashMap<Integer,Integer> mSoundPoolMap;
	/**
	 * Maps the caller's index to the stream its last play started, which stop and setVolume take.
	 */
	private HashMap<Integer,Integer> mStreamMap;
	private AudioManager  mAudioManager;
	private Context mContext;

	// gets the sound pool and audio manager ready to play sounds.
	public void initSounds(Context theContext)
	{
		mContext = theContext;
		// At most five streams play at once.
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer,Integer>();
		mStreamMap = new HashMap<Integer,Integer>();
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public void addSound(int index,int SoundID)
	{
		mSoundPoolMap.put(index, mSoundPool.load(mContext, SoundID, 1));
		mStreamMap.put(index, 0); // stream 0 is none: stopping it does nothing
	}

	public void playSound(int index)
	{
		float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The volume is a 0-1 ratio; at level 6 of 15, both channels get 0.4.
		streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1,0, 1.0f));
	}
	
	public void playSound(int index,float rate)
	{
		float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1,0, rate));
	}
	
	public void playLoopedSound(int index)
	{
		float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A loop count of -1 repeats the clip until it is stopped.
		mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1.0f));
	}
	
	public void stopSound(int index)
	{
		mSoundPool.stop(mStreamMap.get(index));
		mSoundPool.setVolume(mStreamMap.get(index), 0.0f, 0.0f);
	}

	public void cleanUp()
	{
		mSoundPool.release();
		mSoundPool = null;
		mSoundPoolMap.clear();
		mAudioManager.unloadSoundEffects();
	}
}
