/*
 * Declares the control surface for a sound player: opening a file, start, pause, stop and seek,
 * looping, volume, position and duration queries, a play-end flag to poll and clear, and app pause
 * and resume hooks.
 */
package com.syvito.android_jni.mx;

public interface MxSoundPlayer {
	public boolean open(String filename);
	public void start();
	public void start(int msec);
	public void pause();
	public void pauseOnly();
	public void stop();
	public void reset();
	public void release();
	public void seekTo(int position);
	public boolean isPlaying();
	public boolean isPlayEnd();
	public void clearPlayEnd();
	public void setLooping(boolean looping);
	public int getCurrentPosition();
	public int getDuration();
	public void setVolume(float volume);
	public String getFilename();
	public void setStartType(int type);
	public void onAppPause();
	public void onAppResume();
}
