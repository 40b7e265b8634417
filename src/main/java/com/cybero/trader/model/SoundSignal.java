/*
 * Plays a bundled ring sound through a SoundPool of up to four streams on the ring audio stream,
 * at the ring stream's current volume. The constructor loads the sound under key 1, so that is the
 * only key the play methods can use; for any other key the map returns null, and unboxing it for
 * play throws.
 */
package com.cybero.trader.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.cybero.trader.R;

import java.util.HashMap;

public class SoundSignal {
	private Context m_Context;
	private SoundPool mSoundPool;
	private AudioManager mAudioManager;
	private HashMap<Integer, Integer> mSoundPoolMap;
	public SoundSignal(Context context){
		m_Context = context;
		initSounds();
	}
	public void initSounds(){
		mSoundPool = new SoundPool(4, AudioManager.STREAM_RING, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager)m_Context.getSystemService(Context.AUDIO_SERVICE);
		// The key 1 is what callers must pass to playSound and playLoopedSound.
		mSoundPoolMap.put(1, mSoundPool.load(m_Context, R.raw.fallbackring, 1));
	}
	public void playSound(int sound){
		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		mSoundPool.play(mSoundPoolMap.get(sound), streamVolume, streamVolume, 1, 0, 1f);
	}
	public void playLoopedSound(int sound){
		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		// A loop count of -1 repeats the sound until the stream is stopped.
		mSoundPool.play(mSoundPoolMap.get(sound), streamVolume, streamVolume, 1, -1, 1f);
	}

}
