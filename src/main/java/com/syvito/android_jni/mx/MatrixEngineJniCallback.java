/*
 * Declares the calls the native engine side makes into Java, with no owner argument. Besides the
 * embedded state getters and setters, it covers notices for content loading and scaling, URL
 * execution, on-screen text, sound playback and message boxes. Strings cross as byte arrays, and
 * the Get methods take arrays so an implementation can write values back into the caller's
 * storage.
 */
package com.syvito.android_jni.mx;

/**
 * JNI callback functions.
 */
public interface MatrixEngineJniCallback {
	boolean embeddedSetState(int index, int value);

	boolean embeddedGetState(int index, int[] value);

	boolean embeddedSetFloat(int index, float value);

	boolean embeddedGetFloat(int index, float[] value);

	boolean embeddedSetString(int index, byte[] value);

	boolean embeddedGetString(int index, byte[][] value);

	int embeddedSetIntArray(int index, int[] value);

	int embeddedGetIntArray(int index, int[] value);

	int embeddedSetFloatArray(int index, float[] value);

	int embeddedGetFloatArray(int index, float[] value);

	int embeddedSetStringArray(int index, byte[][] value);

	int embeddedGetStringArray(int index, byte[][] value);

	int embeddedGetByteString(int index, byte[] value);

	// content loading
	void mxeContentLoaded(int surfaceType, int error);

	// scaling
	void mxeScalingChanged(float xScale, float yScale);

	// url
	void urlExecute(byte[] data);

	// text
	Object textCreate();

	void textSetVisible(Object text, boolean bVisible);

	/**
	 * byteText is read according to isUnicode; textGetFontWidth takes the same pair, so width
	 * measurement and drawing use matching text.
	 */
	void textSetProperty(Object text, byte[] byteText, boolean isUnicode, int width,
			int height, int color, int size, int align);

	void textSetPos(Object text, int x, int y);

	void textSetAlpha(Object text, float alpha);

	void textDelete(Object text);

	int textGetFontHeight(int size);

	int textGetFontWidth(int size, boolean isUnicode, byte[] byteText);

	// sound
	Object soundOpen(byte[] dataStr);

	boolean soundCreateSoundPool(int bgmSoundID);

	/**
	 * Sound objects come from soundOpen.
	 */
	void soundSetLoop(Object sound, boolean bLoop);

	void soundSetVolume(Object sound, float volume);

	void soundPlay(Object sound);

	Object soundChangeToSoundPool(Object sound);

	boolean soundGetPlaying(Object sound);

	boolean soundGetPlayEnd(Object sound);

	void soundClearPlayEnd(Object sound);

	void soundStop(Object sound);

	void soundPause(Object sound);

	void soundSeek(Object sound, int time_ms);

	void soundPauseOnly(Object sound);

	void soundClose(Object sound);

	void soundDeleteSoundPool();

	// message box
	void messageBox(byte[] messageStr);
}
