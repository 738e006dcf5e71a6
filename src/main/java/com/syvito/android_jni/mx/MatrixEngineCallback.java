/*
 * Declares the callbacks an engine host implements, each taking an owner of type T first, together
 * with the engine's shared error and command constants. The embedded Set and Get methods mirror
 * those of MatrixEngineJniCallback with the owner added. The renderer hooks follow
 * GLSurfaceView.Renderer, but frame drawing is split into an enter call and an exit call.
 */
package com.syvito.android_jni.mx;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * JNI callback functions, and common constants.
 * 
 * @param <T> owner type passed to each callback
 */
public interface MatrixEngineCallback<T> {

	// contents
	void contentsFinished(T owner, int surfaceType);

	// embedded functions
	boolean embeddedSetState(T owner, int index, int value);

	boolean embeddedGetState(T owner, int index, int[] value);

	boolean embeddedSetFloat(T owner, int index, float value);

	boolean embeddedGetFloat(T owner, int index, float[] value);

	boolean embeddedSetString(T owner, int index, byte[] value);

	boolean embeddedGetString(T owner, int index, byte[][] value);

	int embeddedSetIntArray(T owner, int index, int[] value);

	int embeddedGetIntArray(T owner, int index, int[] value);

	int embeddedSetFloatArray(T owner, int index, float[] value);

	int embeddedGetFloatArray(T owner, int index, float[] value);

	int embeddedSetStringArray(T owner, int index, byte[][] value);

	int embeddedGetStringArray(T owner, int index, byte[][] value);

	int embeddedGetByteString(T owner, int index, byte[] value);

	// GLSurfaceView.Renderer
	void onSurfaceCreated(T owner, GL10 gl, EGLConfig config);

	void onSurfaceChanged(T owner, GL10 gl, int width, int height);

	/**
	 * Entry half of the per-frame call; onExitDrawFrame is the matching exit half.
	 */
	void onEnterDrawFrame(T owner, GL10 gl);
	
	void onExitDrawFrame(T owner, GL10 gl);

	// error codes
	int ERR_OK = 0;
	/**
	 * Error codes run from ERR_OK at 0 up to 18 in steps of one, so each name maps to a distinct
	 * int.
	 */
	int ERR_SYSTEMERROR = 1;
	int ERR_GRAPHICSAPIINIT = 2;
	int ERR_DISPLAYSETTING = 3;
	int ERR_LIBRARYNOTFOUND = 4;
	int ERR_GRAPHICSAPI = 5;
	int ERR_FILENOTFOUND = 6;
	int ERR_FILETYPEERROR = 7;
	int ERR_FILEREAD = 8;
	int ERR_FILEREACHDEOF = 9;
	int ERR_FILEFORMAT = 10;
	int ERR_FILEID = 11;
	int ERR_NOENOUGHMEMORY = 12;
	int ERR_STAGE = 13;
	int ERR_RENDER = 14;
	int ERR_PROJECT = 15;
	int ERR_OBJECT = 16;
	int ERR_SCRIPT = 17;
	int ERR_REFUSETOCLOSE = 18;

	// extended commands
	int ExCommand_BuiltinCommand = 0x05800000;
	int ExCommand_UserCommand = 0x05000000;
	/**
	 * Android commands share the user command base value 0x05000000, so the two names can't be
	 * told apart by value; built-in commands sit at 0x05800000, which differs from it only in bit
	 * 23.
	 */
	int ExCommand_AndroidCommand = ExCommand_UserCommand;
}
