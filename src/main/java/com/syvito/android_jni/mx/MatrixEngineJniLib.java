/*
 * Bridges a native engine, reached through an int handle, to Android services. The mxe* methods
 * forward view, key, touch, sensor, gesture and wallpaper events into native code. The callback
 * methods let native code draw and render text, play sound, run HTTP requests, read assets and
 * exchange values by command number. Sensors exist only after native open returns a nonzero
 * handle, and setTextLayer must run before any text callback because the text methods use the
 * layer without a check. Commands not handled here go to the user callback only when they fall in
 * 0x05000000 to 0x05800000, and pause and resume rebuild the sound pool and notify every open
 * player.
 */
package com.syvito.android_jni.mx;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.text.TextPaint;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class MatrixEngineJniLib implements MatrixEngineJniCallback
{
	/**
	 * Option IDs handed unchanged to native code through mxeSetOptionInt and mxeSetOptionObject.
	 */
	public static final int MXE_OPTID_TEXTUREDEPTH = 0x1001;
	public static final int MXE_OPTID_BGTRANSLUCENT = 0x1002;
	public static final int MXE_OPTID_DEBUGMODE = 0x1003;
	public static final int MXE_OPTID_TEXTURERESTOREMODE = 0x1004;
	public static final int MXE_OPTID_CONVERTTOUTF8 = 0x1006;
	public static final int MXE_OPTID_JDAUSEROBJECT = 0x1007;
	public static final int MXE_OPTID_RENDERTEXTTEXTURE_RESETMODE = 0x1008;
	
	/**
	 * These command numbers all lie above 0x05800000, the top of the range forwarded to the user
	 * callback. One that reaches a default branch is therefore answered with false or 0 instead of
	 * being forwarded; for example 0x0580000F is greater than 0x05800000.
	 */
	public static final int ExCommand_StartActivity = 0x05800001;
	public static final int ExCommand_AppDocumentsPath = 0x05800002;
	public static final int ExCommand_OrientationSensor = 0x05800003;
	public static final int ExCommand_ScreenOrientation = 0x05800004;
	public static final int ExCommand_TextRotate = 0x05800005;
	public static final int ExCommand_SDeviceOrientation = 0x05800006;
	public static final int ExCommand_AccelerometerSensor = 0x05800007;
	public static final int ExCommand_GyroscopeSensor = 0x05800008;
	public static final int ExCommand_LightSensor = 0x05800009;
	public static final int ExCommand_MagneticFieldSensor = 0x0580000A;
	public static final int ExCommand_PressureSensor = 0x0580000B;
	public static final int ExCommand_ProximitySensor = 0x0580000C;
	public static final int ExCommand_TemperatureSensor = 0x0580000D;
	public static final int ExCommand_TextLayerClipping = 0x0580000E;
	public static final int ExCommand_StopRender = 0x0580000F;
	public static final int ExCommand_Gesture = 0x05800100;
	
	public static final int GestureID_LongPress = 0;
	public static final int GestureID_DoubleTap = 1;
	public static final int GestureID_DoubleTapEvent = 2;
	public static final int GestureID_Down = 3;
	public static final int GestureID_Fling = 4;
	public static final int GestureID_Scroll = 5;
	public static final int GestureID_ShowPress = 6;
	public static final int GestureID_SingleTapUp = 7;
	public static final int GestureID_SingleTapConfirmed = 8;
	
	
	
	/**
	 * Last scale reported by mxeScalingChanged; it stays 1 until native code reports a scale.
	 */
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private int transX = 0;
	private int transY = 0;
	
	private GL10 currentGL;
	private Context context;
	private Activity activity;
	private Object callbackInstance;
	private MatrixEngineView parentLayout;
	private MatrixEngineSetting setting;
	private MatrixEngineCallback<Object> userCallback;
	private List<MxSoundPlayer> mpList;
	
	/**
	 * The single shared SoundPool. spoolMaxStreams keeps its stream count after pauseSounds
	 * releases the pool, so resumeSounds can rebuild it. The count is zeroed only by
	 * soundDeleteSoundPool.
	 */
	private SoundPool spool = null;
	private int spoolMaxStreams = 0;
	/**
	 * Render mode saved when the first message box opens, and the number of boxes not yet closed.
	 */
	private int renderModeBak = 0;
	private int messageBoxCount = 0;
	private String tempPath;
	private String appDocumentsPath;
	
	/**
	 * Shared bitmaps for text rendered without overWrite, indexed by the width index plus eight
	 * times the height index from getLog2Minus3. The largest index is 8 + 8 * 8 = 72, so 73 slots
	 * hold every index.
	 */
	private Bitmap[] bmpTable = new Bitmap[9 * 9 - 8];
	/**
	 * One-element arrays used as out-parameters for glGetIntegerv and glGenTextures.
	 */
	private int[] maxTextureSize = new int[1];
	private int[] texIds = new int[1];
	
	/**
	 * Per-cast record of the last text render, indexed by castNum, from which
	 * textReRenderToTexture rebuilds a cast's texture under a new texture name; it is null until
	 * textCreateRenderToTextureBackup runs.
	 */
	private RenderToTextureData[] renderToTextureBackup;
	private MatrixEngineTextLayer textLayer;
	private MatrixEngineSensor sensor;
	
	private String soLibraryPath;
	
	/**
	 * Only one asset is open at a time. assetReadBuf is the buffer that assetReadBytes fills and
	 * assetGetBytes returns.
	 */
	private MxAssetInputStream assetInputStream;
	private byte[] assetReadBuf;
	
	/**
	 * Native engine handle; 0 means not open, which is what mxeIsOpened tests and what mxeClose
	 * restores.
	 */
	private int mxeHandle;

	static {
		// Loads the JNI library when the class is first initialized, so the native methods below
		// can bind before any instance calls them.
		System.loadLibrary(MxJniLibraryName.JNILibraryName);
	}
	
	public MatrixEngineJniLib(
			Context _context,
			Object _callbackInstance,
			MatrixEngineSetting _setting)
	{
		// activity and parentLayout stay null unless the given objects have those types. The
		// message box, render-mode and gesture paths check parentLayout before using it, and
		// getCharCode falls back to Shift_JIS when it is null.
		context = _context;
		if (context instanceof Activity) {
			activity = (Activity)context;
		}
		callbackInstance = _callbackInstance;
		if (callbackInstance instanceof MatrixEngineView) {
			parentLayout = (MatrixEngineView)_callbackInstance;
		}
		setting = _setting;
		userCallback = setting.callback;
		mpList = new ArrayList<>();
		
		// Missing paths default to directories under the app's data directory. mkdir creates only
		// the last path part, so a custom path whose parent does not exist is left uncreated.
		tempPath = setting.tempPath;
		if (tempPath == null) {
			tempPath = context.getApplicationInfo().dataDir + "/mxe_tmp";
		}
		File pathFile = new File(tempPath);
		if (!pathFile.isDirectory()) {
			pathFile.mkdir();
		}

		appDocumentsPath = setting.appDocumentsPath;
		if (appDocumentsPath == null) {
			appDocumentsPath = context.getApplicationInfo().dataDir + "/mxe_data";
		}
		File pathFile2 = new File(appDocumentsPath);
		if (!pathFile2.isDirectory()) {
			pathFile2.mkdir();
		}

		// getSoLibraryPath returns this string as default-charset bytes.
		soLibraryPath = context.getApplicationInfo().dataDir + "/lib";
	}

	/**
	 * Charset for decoding content strings from native code, such as URLs, messages, sound file
	 * names and non-Unicode text. Without a view it is Shift_JIS.
	 */
	private String getCharCode()
	{
		if (parentLayout != null) {
			return parentLayout.contentsCharCode;
		}
		return "Shift_JIS";
	}

	public void setGL(GL10 gl)
	{
		currentGL = gl;
	}

	public boolean mxeIsOpened()
	{
		return mxeHandle != 0;
	}

	/**
	 * The sensor helper is created only when native open returns a nonzero handle, so sensor
	 * commands issued before a successful open find a null sensor.
	 */
	public int mxeOpen(String fname, Object view)
	{
		mxeHandle = open(fname, view);
		if (mxeHandle != 0) {
			sensor = new MatrixEngineSensor(setting.sensorManager, this);
		}
		return mxeHandle;
	}

	public void mxeClose()
	{
		if (sensor != null) {
			sensor.release();
			sensor = null;
		}
		close(mxeHandle);
		mxeHandle = 0;
	}

	public int mxePrepare()
	{
		return prepare(mxeHandle);
	}

	public int mxeUpdate()
	{
		return update(mxeHandle);
	}

	public void mxeRestoreTexture()
	{
		restoreTexture(mxeHandle);
	}

	public void mxeSetScalingParams(int mode, int w, int h, float scaleX, float scaleY)
	{
		setScalingParams(mxeHandle, mode, w, h, scaleX, scaleY);
	}

	public void mxeSetOptionInt(int optID, int optValue)
	{
		setOptionInt(mxeHandle, optID, optValue);
	}

	public void mxeSetOptionObject(int optID, Object optValue)
	{
		setOptionObject(mxeHandle, optID, optValue);
	}
	
	protected void mxeEventKeyDown(int keyCode, int reserved)
	{
		eventKeyDown(mxeHandle, keyCode, reserved);
	}

	protected void mxeEventKeyUp(int keyCode, int reserved)
	{
		eventKeyUp(mxeHandle, keyCode, reserved);
	}

	protected void mxeEventKeyTrigger(int keyCode, int reserved)
	{
		eventKeyTrigger(mxeHandle, keyCode, reserved);
	}

	public void mxeEventMouseMove(int x, int y, int mouseID)
	{
		eventMouseMove(mxeHandle, x, y, mouseID);
	}
	
	public void mxeEventMouseDown(int mouseID)
	{
		eventMouseDown(mxeHandle, mouseID);
	}
	
	public void mxeEventMouseUp(int mouseID)
	{
		eventMouseUp(mxeHandle, mouseID);
	}
	
	
	protected void mxeExEventDeviceOrientationChange(int accuracy, float azimuth, float pitch, float roll)
	{
		exEventDeviceOrientationChange(mxeHandle, accuracy, azimuth, pitch, roll);
	}
	
	protected void mxeExEventScreenOrientationChange(int orientation)
	{
		exEventScreenOrientationChange(mxeHandle, orientation);
	}
	
	protected void mxeExEventAccelerometerChange(int accuracy, float gx, float gy, float gz)
	{
		exEventAccelerometerChange(mxeHandle, accuracy, gx, gy, gz);
	}
	
	protected void mxeExEventMagneticFieldChange(int accuracy, float x, float y, float z)
	{
		exEventMagneticFieldChange(mxeHandle, accuracy, x, y, z);
	}
	
	protected void mxeExEventLightChange(int accuracy, float value)
	{
		exEventLightChange(mxeHandle, accuracy, value);
	}
	
	protected void mxeExEventProximityChange(int accuracy, float value)
	{
		exEventProximityChange(mxeHandle, accuracy, value);
	}
	
	protected void mxeExEventTemperatureChange(int accuracy, float value)
	{
		exEventTemperatureChange(mxeHandle, accuracy, value);
	}
	
	public void mxeExEventGesture(int gestureId, float x0, float y0,
			float x1, float y1, float x2, float y2)
	{
		exEventGesture(mxeHandle, gestureId, x0, y0, x1, y1, x2, y2);
	}
	
	public void mxeExEventWallpaperOffsetChange(float xoffset, float yoffset,
			float xstep, float ystep, int xpixel, int ypixel)
	{
		exEventWallpaperOffsetChange(mxeHandle, xoffset, yoffset, xstep, ystep,
				xpixel, ypixel);
	}
	
	public int mxeGetTextureId(int castType, int castNum)
	{
		return getTextureId(mxeHandle, castType, castNum);
	}

	public void mxeSetTextureId(int castType, int castNum, int texId)
	{
		setTextureId(mxeHandle, castType, castNum, texId);
	}

	
	
	@Override
	public void mxeContentLoaded(int w, int h)
	{
	}
	
	@Override
	public void mxeScalingChanged(float scaleX, float scaleY)
	{
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		textLayer.textSetScale(scaleX, scaleY);
	}

	@Override
	public void urlExecute(byte[] byteUrl)
	{
		Uri uri;
		try {
			String url = new String(byteUrl, getCharCode());
			uri = Uri.parse(url);
		} catch (UnsupportedEncodingException e) {
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		// As in startIntent: context need not be an Activity, and no app may handle the link.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A string whose first byte is 0 is treated as empty and shown as a single space. The render
	 * mode before the first open box is saved so messageBoxClosed can restore it after rendering
	 * was switched to on-demand; a box asked for while one is open waits behind it.
	 */
	@Override
	public void messageBox(byte[] byteStr)
	{
		if (parentLayout == null) {
			return;
		}

		String str;
		try {
			if (byteStr[0] == 0) {
				str = " ";
			} else {
				str = new String(byteStr, getCharCode());
			}
		} catch (UnsupportedEncodingException e) {
			return;
		}

		parentLayout.handler.obtainMessage(MatrixEngineView.SHOW_ALERT,
				str).sendToTarget();
		// Post-increment tests the count before this box. With none open it reads 0, saves the
		// current mode and becomes 1; a second box reads 1 and leaves the saved mode alone.
		if (messageBoxCount++ == 0) {
			renderModeBak = parentLayout.getRenderMode();
		}
		parentLayout.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Restores the render mode saved by messageBox once the last open box is closed.
	 */
	public void messageBoxClosed()
	{
		// Pre-decrement: closing the only open box takes the count from 1 to 0, and only then is
		// the saved mode restored.
		if (parentLayout != null && --messageBoxCount == 0) {
			parentLayout.setRenderMode(renderModeBak);
		}
	}

	protected void setTextLayer(MatrixEngineTextLayer _textLayer)
	{
		textLayer = _textLayer;
	}
	
	public void textLayerOnEnterFrame()
	{
		textLayer.onEnterFrame();
	}
	
	public void textLayerOnExitFrame()
	{
		textLayer.onExitFrame();
	}

	@Override
	public Object textCreate()
	{
		return textLayer.textCreate();
	}

	@Override
	public void textDelete(Object p)
	{
		textLayer.textDelete(p);
	}

	@Override
	public void textSetPos(Object p, int x, int y)
	{
		textLayer.textSetPos(p, x, y);
	}
	
	@Override
	public void textSetVisible(Object p, boolean visible)
	{
		textLayer.textSetVisible(p, visible);
	}

	public void textSetClipRect(Object p, int left, int top, int right, int bottom)
	{
		textLayer.textSetClipRect(p, left, top, right, bottom);
	}
	
	public void textResetClipRect(Object p)
	{
		textLayer.textResetClipRect(p);
	}
	
	@Override
	public void textSetAlpha(Object p, float alpha)
	{
		textLayer.textSetAlpha(p, alpha);
	}

	@Override
	public void textSetProperty(Object p, byte[] byteText, boolean isUnicode,
			int width, int height, int color, int size, int align)
	{
		textLayer.textSetProperty(p, byteText, isUnicode, width, height, color, size, align);
	}

	@Override
	public int textGetFontWidth(int size, boolean isUnicode, byte[] byteText)
	{
		return textLayer.textGetFontWidth(size, isUnicode, byteText);
	}

	@Override
	public int textGetFontHeight(int size)
	{
		return textLayer.textGetFontHeight(size);
	}

	/**
	 * Returns log2(a) - 3 for the powers of two from 8 to 2048, and -1 for anything else; for
	 * example 256 gives 5 and 300 gives -1.
	 */
	private int getLog2Minus3(int a)
	{
		switch (a) {
		case 8:
			return 0;
		case 16:
			return 1;
		case 32:
			return 2;
		case 64:
			return 3;
		case 128:
			return 4;
		case 256:
			return 5;
		case 512:
			return 6;
		case 1024:
			return 7;
		case 2048:
			return 8;
		default:
			return -1;
		}
	}
	
	/**
	 * Replaces any earlier array, so older records are dropped. Each castNum later given to
	 * textRenderToTexture or textReRenderToTexture must be below n.
	 */
	public void textCreateRenderToTextureBackup(int n)
	{
		renderToTextureBackup = new RenderToTextureData[n];
	}
	
	public void textRenderToTexture(
			int castNum,
			int texId,
			int texWidth, int texHeight,
			byte[][] text, boolean isUnicode, int posX, int posY,
			int color, int size, int itemHeight, boolean overWrite)
	{
		RenderToTextureData backup = null;
		// These stay 0 for a new record. Otherwise they carry the previous size, so the overwrite
		// bitmap is rebuilt only when the size changes.
		int prevTexWidth = 0, prevTexHeight = 0;

		// A negative castNum skips the record. textReRenderToTexture passes -1 so its re-render
		// does not rewrite the record it is reading from.
		if (renderToTextureBackup != null && castNum > -1) {
			backup = renderToTextureBackup[castNum];
			if (backup == null) {
				backup = new RenderToTextureData();
				renderToTextureBackup[castNum] = backup;
			} else {
				prevTexWidth = backup.texWidth;
				prevTexHeight = backup.texHeight;
			}
			// The record is updated even when text is null, and its overwrite bitmap is freed at
			// once. A later re-render then sees no text and returns 0.
			backup.set(texWidth, texHeight, text, isUnicode,
					posX, posY, color, size, itemHeight);
			if (text == null && backup.bmp != null) {
				backup.bmp.recycle();
				backup.bmp = null;
			}
		}
		
		if (text != null) {
			// Sizes must be powers of two from 8 to 2048 and no larger than the GL limit; any
			// other size returns without touching the texture. For example, 300 passes the range
			// test but getLog2Minus3 returns -1 for it.
			currentGL.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE,
					maxTextureSize, 0);
			if (maxTextureSize[0] < texWidth || maxTextureSize[0] < texHeight
			|| texWidth < 8 || 2048 < texWidth
			|| texHeight < 8 || 2048 < texHeight) {
				return;
			}
			int bmpIndex = getLog2Minus3(texWidth);
			if (bmpIndex < 0) {
				return;
			}
			int heightIndex = getLog2Minus3(texHeight);
			if (heightIndex < 0) {
				return;
			}
			// For example, width 256 and height 64 give 5 + 3 * 8 = 29.
			bmpIndex += heightIndex * 8;
			
			Bitmap bmp;
			// With overWrite, drawing goes onto the cast's own bitmap, which keeps earlier pixels
			// and is stored in the record so a re-render can upload it directly. It is recreated
			// only when the size differs from the previous call.
			if (overWrite && backup != null) {
				if (backup.bmp == null) {
					backup.bmp = Bitmap.createBitmap(texWidth, texHeight,
							Bitmap.Config.ARGB_8888);
					bmp = backup.bmp;
				} else {
					if (prevTexWidth != texWidth
					 || prevTexHeight != texHeight) {
						backup.bmp.recycle();
						backup.bmp = Bitmap.createBitmap(texWidth, texHeight,
								Bitmap.Config.ARGB_8888);
					}
					bmp = backup.bmp;
				}
			} else {
				// Without overWrite, any kept bitmap is freed, and a shared bitmap for this size
				// is erased to transparent and reused. Its content lasts only until the next call
				// with the same size.
				if (backup != null && backup.bmp != null) {
					backup.bmp.recycle();
					backup.bmp = null;
				}
				
				bmp = bmpTable[bmpIndex];
				if (bmp == null) {
					bmp = Bitmap.createBitmap(texWidth, texHeight,
							Bitmap.Config.ARGB_8888);
					bmpTable[bmpIndex] = bmp;
				} else {
					bmp.eraseColor(0);
				}
			}
			
			Canvas canvas = new Canvas(bmp);
			TextPaint paint = new TextPaint();
			paint.setColor(color);
			paint.setTextSize(size);
			paint.setAntiAlias(true);
			
			for (int i = 0; i < text.length; i++) {
				if (text[i] == null) continue;
				if (text[i].length == 0) continue;
				// This placeholder is drawn if the charset is unsupported. Null and empty lines
				// are skipped but still take their row, since i keeps counting.
				String str = "???????";
				try {
					if (isUnicode) {
						str = new String(text[i], "UTF-16LE");
					} else {
						str = new String(text[i], getCharCode());
					}
				} catch (UnsupportedEncodingException e) {}
				if (str == null) continue;
				
				if (setting.compt != null
				&& setting.compt.isOn(MatrixEngineCompatibility.COMPT_RENDER_TEXT_YPOSITION)) {
					canvas.drawText(str, posX, posY + size + i * itemHeight,
							paint);
				} else {
					canvas.drawText(str, posX,
							posY + (i + 1) * itemHeight, paint);
				}
			}
			
			// Uploads the whole bitmap as level 0 of texId, replacing that texture's previous
			// image.
			currentGL.glBindTexture(GL10.GL_TEXTURE_2D, texId);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bmp, 0);
		}
	}

	public int textReRenderToTexture(int castNum)
	{
		if (renderToTextureBackup == null) {
			return 0;
		}
		// castNum must be below the length given to textCreateRenderToTextureBackup.
		RenderToTextureData backup = renderToTextureBackup[castNum];
		if (backup == null || backup.text == null) {
			return 0;
		}
		
		// A new texture name is generated on every call and returned; 0 means nothing was rebuilt.
		// A kept overwrite bitmap is uploaded as is; otherwise the text is drawn again into a
		// shared bitmap.
		currentGL.glGenTextures(1, texIds, 0);
		if (backup.bmp != null) {
			currentGL.glBindTexture(GL10.GL_TEXTURE_2D, texIds[0]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, backup.bmp, 0);
		} else {
			textRenderToTexture(
					-1, texIds[0],
					backup.texWidth, backup.texHeight, backup.text, backup.isUnicode,
					backup.posX, backup.posY, backup.color, backup.size, backup.itemHeight, false);
		}
		return texIds[0];
	}
	
	
	@Override
	public boolean embeddedGetState(int command, int[] value)
	{
		// Only commands from 0x05000000 to 0x05800000 inclusive reach the user callback;
		// 0x05800001 is outside that range and yields false.
		boolean result = false;
		if (userCallback != null) {
			if (0x05000000 <= command && command <= 0x05800000) {
				result = userCallback.embeddedGetState(callbackInstance, command, value);
			}
		}
		return result;
	}

	@Override
	public boolean embeddedSetState(int command, int value)
	{
		boolean result = false;
		switch (command) {
		// Only a continuous mode is switched to on-demand. The result is true whenever a view
		// exists, even if it was already on-demand.
		case MatrixEngineJniLib.ExCommand_StopRender:
			if (parentLayout != null) {
				if (parentLayout.getRenderMode() == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
					parentLayout.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				}
				result = true;
			}
			break;
		case MatrixEngineJniLib.ExCommand_Gesture:
			if (parentLayout == null) {
				break;
			}
			// The gesture switch is posted to the view's handler rather than applied here; 0 turns
			// gestures off and any other value turns them on.
			if (value == 0) {
				parentLayout.handler.sendEmptyMessage(MatrixEngineView.GESTURE_OFF);
			} else {
				parentLayout.handler.sendEmptyMessage(MatrixEngineView.GESTURE_ON);
			}
			result = true;
			break;
		case ExCommand_TextLayerClipping:
			// Resets the global clip only when the text layer is a MatrixEngine2DView; otherwise
			// the result is false.
			if (textLayer instanceof MatrixEngine2DView) {
				((MatrixEngine2DView)textLayer).resetGlobalClipRect();
				result = true;
			}
			break;
		// The sensor cases use sensor without a check, so they need a successful mxeOpen and, in
		// TRM_CONTENTS_RELOAD, no pause since. Value 0 unregisters and returns true. Any other
		// value is shifted right by one bit and passed to regist, whose result is returned; for
		// example 7 passes 3.
		case ExCommand_OrientationSensor:
			if (value == 0) {
				sensor.unregist(Sensor.TYPE_ORIENTATION);
				result = true;
			} else {
				result = sensor.regist(Sensor.TYPE_ORIENTATION, value >> 1);
			}
			break;
		case ExCommand_AccelerometerSensor:
			if (value == 0) {
				sensor.unregist(Sensor.TYPE_ACCELEROMETER);
				result = true;
			} else {
				result = sensor.regist(Sensor.TYPE_ACCELEROMETER, value >> 1);
			}
			break;
		case ExCommand_LightSensor:
			if (value == 0) {
				sensor.unregist(Sensor.TYPE_LIGHT);
				result = true;
			} else {
				result = sensor.regist(Sensor.TYPE_LIGHT, value >> 1);
			}
			break;
		case ExCommand_MagneticFieldSensor:
			if (value == 0) {
				sensor.unregist(Sensor.TYPE_MAGNETIC_FIELD);
				result = true;
			} else {
				result = sensor.regist(Sensor.TYPE_MAGNETIC_FIELD, value >> 1);
			}
			break;
		case ExCommand_ProximitySensor:
			if (value == 0) {
				sensor.unregist(Sensor.TYPE_PROXIMITY);
				result = true;
			} else {
				result = sensor.regist(Sensor.TYPE_PROXIMITY, value >> 1);
			}
			break;
		case ExCommand_TemperatureSensor:
			if (value == 0) {
				sensor.unregist(Sensor.TYPE_TEMPERATURE);
				result = true;
			} else {
				result = sensor.regist(Sensor.TYPE_TEMPERATURE, value >> 1);
			}
			break;
		default:
			if (userCallback != null) {
				if (0x05000000 <= command && command <= 0x05800000) {
					result = userCallback.embeddedSetState(callbackInstance, command, value);
				}
			}
			break;
		}
		return result;
	}

	@Override
	public int embeddedGetByteString(int command, byte[] byteStr)
	{
		int resultLength = 0;
		switch (command) {
		case MatrixEngineJniLib.ExCommand_AppDocumentsPath:
			// Uses the platform default charset, unlike embeddedGetString. The path is copied only
			// when it fits whole, and no terminator is written. The return is the number of bytes
			// copied, or 0 when the buffer is too short.
			byte[] pathByteStr = appDocumentsPath.getBytes();
			if (byteStr.length >= pathByteStr.length) {
				System.arraycopy(pathByteStr, 0, byteStr, 0, pathByteStr.length);
				resultLength = pathByteStr.length;
			}
			break;
		default:
			if (userCallback != null) {
				if (0x05000000 <= command && command <= 0x05800000) {
					resultLength = userCallback.embeddedGetByteString(
							callbackInstance, command, byteStr);
				}
			}
			break;
		}
		return resultLength;
	}
	
	
	@Override
	public boolean embeddedGetString(int command, byte[][] value)
	{
		boolean result = false;
		switch (command) {
		// The path is returned through value[0] in the content charset. If encoding fails, the
		// slot is cleared and the result is false.
		case MatrixEngineJniLib.ExCommand_AppDocumentsPath:
			result = true;
			try {
				value[0] = appDocumentsPath.getBytes(getCharCode());
			} catch (UnsupportedEncodingException e) {
				value[0] = null;
				result = false;
			}
			break;
		default:
			if (userCallback != null) {
				if (0x05000000 <= command && command <= 0x05800000) {
					result = userCallback.embeddedGetString(callbackInstance,
							command, value);
				}
			}
			break;
		}
		return result;
	}

	
	
	@Override
	public boolean embeddedSetString(int command, byte[] byteStr)
	{
		boolean result = false;
		
		switch (command) {
		// The string holds an action, a package and a class separated by spaces; startIntent
		// parses it.
		case MatrixEngineJniLib.ExCommand_StartActivity:
			String str;
			try {
				str = new String(byteStr, getCharCode());
			} catch (UnsupportedEncodingException e) {
				break;
			}
			result = startIntent(str);
			break;
		default:
			if (userCallback != null) {
				if (0x05000000 <= command && command <= 0x05800000) {
					result = userCallback.embeddedSetString(callbackInstance,
							command, byteStr);
				}
			}
			break;
		}
		return result;
	}

	@Override
	public boolean embeddedGetFloat(int command, float[] value)
	{
		boolean result = false;
		if (userCallback != null) {
			if (0x05000000 <= command && command <= 0x05800000) {
				result = userCallback.embeddedGetFloat(callbackInstance, command, value);
			}
		}
		return result;
	}
	
	@Override
	public boolean embeddedSetFloat(int command, float value)
	{
		boolean result = false;
		if (userCallback != null) {
			if (0x05000000 <= command && command <= 0x05800000) {
				result = userCallback.embeddedSetFloat(callbackInstance, command, value);
			}
		}
		return result;
	}

	@Override
	public int embeddedGetIntArray(int command, int[] value)
	{
		int result = 0;
		if (userCallback != null) {
			if (0x05000000 <= command && command <= 0x05800000) {
				result = userCallback.embeddedGetIntArray(callbackInstance, command, value);
			}
		}
		return result;
	}

	@Override
	public int embeddedSetIntArray(int command, int[] value)
	{
		int result = 0;
		switch (command) {
		case MatrixEngineJniLib.ExCommand_TextRotate:
			if (value.length < 2) {
				break;
			}
			// The first value is divided by 10000 before it reaches the text layer, so 15000
			// becomes 1.5; the second value is passed unchanged. The return is 2, the number of
			// values used, or 0 if fewer than two were given.
			textLayer.textSetRotate(value[0] / 10000f, value[1]);
			result = 2;
			break;
		case MatrixEngineJniLib.ExCommand_TextLayerClipping:
			// Needs left, top, right and bottom, and a MatrixEngine2DView layer. Otherwise it
			// returns 0; on success it returns 4, the number of values used.
			if (value.length < 4) {
				break;
			}
			if (!(textLayer instanceof MatrixEngine2DView)) {
				break;
			}
			// In SCALING_V2_STAGE_SIZING, the rectangle is given in content coordinates and is scaled to
			// the view. With a content width of 480 and a view width of 960, sx is 2 and a left
			// edge of 10 becomes 20.
			if (setting.scalingMode == MatrixEngineSetting.SCALING_V2_STAGE_SIZING) {
				float sx = (float)parentLayout.scalingParams.viewWidth / parentLayout.scalingParams.contentWidth;
				float sy = (float)parentLayout.scalingParams.viewHeight / parentLayout.scalingParams.contentHeight;
				((MatrixEngine2DView)textLayer).setGlobalClipRect((int)(value[0] * sx), (int)(value[1] * sy),
						(int)(value[2] * sx), (int)(value[3] * sy));
				result = 4;
				break;
			}
			((MatrixEngine2DView)textLayer).setGlobalClipRect(value[0], value[1], value[2], value[3]);
			result = 4;
			break;
		default:
			if (userCallback != null) {
				if (0x05000000 <= command && command <= 0x05800000) {
					result = userCallback.embeddedSetIntArray(callbackInstance, command, value);
				}
			}		
			break;
		}
		return result;
	}
	
	@Override
	public int embeddedGetFloatArray(int command, float[] value)
	{
		int result = 0;
		if (userCallback != null) {
			if (0x05000000 <= command && command <= 0x05800000) {
				result = userCallback.embeddedGetFloatArray(callbackInstance, command, value);
			}
		}
		return result;
	}
	
	@Override
	public int embeddedSetFloatArray(int command, float[] value)
	{
		int result = 0;
		if (userCallback != null) {
			if (0x05000000 <= command && command <= 0x05800000) {
				result = userCallback.embeddedSetFloatArray(callbackInstance, command, value);
			}
		}
		return result;
	}
	
	@Override
	public int embeddedGetStringArray(int command, byte[][] value)
	{
		int result = 0;
		if (userCallback != null) {
			if (0x05000000 <= command && command <= 0x05800000) {
				result = userCallback.embeddedGetStringArray(callbackInstance, command, value);
			}
		}
		return result;
	}
	
	@Override
	public int embeddedSetStringArray(int command, byte[][] value)
	{
		int result = 0;
		if (userCallback != null) {
			if (0x05000000 <= command && command <= 0x05800000) {
				result = userCallback.embeddedSetStringArray(callbackInstance, command, value);
			}
		}
		return result;
	}
	
	
	private boolean startIntent(String commandStr)
	{
		boolean result = false;
		
		// Exactly three parts are required: "ACTION pkg cls" works. A doubled space, as in "ACTION
		// pkg cls", yields an empty part and four parts, so no activity is started.
		String commands[] = commandStr.split(" ");
		if (commands != null && commands.length == 3) {
			Intent intent = new Intent(commands[0]);
			intent.setClassName(commands[1], commands[2]);
			// NEW_TASK lets the start succeed when context is not an Activity. A missing activity
			// or any other exception is logged and leaves the result false.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
				result = true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	
	public byte[] getTemporaryPath()
	{
		// Encoded with the platform default charset, not with getCharCode.
		return tempPath.getBytes();
	}
	
	public void deleteTemporaryAll()
	{
		// Deletes only regular files directly inside the temporary directory; subdirectories and
		// their contents are kept.
		File pathFile = new File(tempPath);
		if (pathFile.isDirectory()) {
			File[] files = pathFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) files[i].delete();
			}
		}
	}
	
	public byte[] getSoLibraryPath()
	{
		return soLibraryPath.getBytes();
	}
	

	
	@Override
	public Object soundOpen(byte[] fnameByteStr)
	{
		// The player is created before the name is decoded. If opening fails, null is returned.
		// Successful players are added to mpList so that pause and resume reach them.
		MxSoundPlayer mp = new CustomMediaPlayer(context, setting.audioStreamType);
		
		String fname;
		try {
			fname = new String(fnameByteStr, getCharCode());
		} catch (UnsupportedEncodingException e) {
			return null;
		}

		if (mp.open(fname)) {
			mpList.add(mp);
		} else {
			mp = null;
		}
		return mp;
	}
	
	@Override
	public void soundClose(Object p)
	{
		((MxSoundPlayer)p).release();
		// Removing the player from mpList keeps released players out of pauseSounds and
		// resumeSounds.
		mpList.remove(p);
	}

	@Override
	public void soundSeek(Object p, int time)
	{
		((MxSoundPlayer)p).seekTo(time);
	}
	
	public int soundGetPosition(Object p)
	{
		return ((MxSoundPlayer)p).getCurrentPosition();
	}

	public int soundGetDuration(Object p)
	{
		return ((MxSoundPlayer)p).getDuration();
	}
	
	public int soundGetDurationOfFile(byte[] fnameByteStr)
	{
		int result = 0;
		try {
			result = CustomMediaPlayer.getMediaFileDuration(context,
					new String(fnameByteStr, getCharCode()));
		} catch (UnsupportedEncodingException e) {}
		return result;
	}
	

	@Override
	public void soundPlay(Object p)
	{
		((MxSoundPlayer)p).start();
	}	
	
	@Override
	public void soundStop(Object p)
	{
		((MxSoundPlayer)p).stop();
	}
	
	@Override
	public void soundPause(Object p)
	{
		((MxSoundPlayer)p).pause();
	}
	
	@Override
	public void soundPauseOnly(Object p)
	{
		((MxSoundPlayer)p).pauseOnly();
	}
	
	@Override
	public boolean soundGetPlaying(Object p)
	{
		return ((MxSoundPlayer)p).isPlaying();
	}
	
	@Override
	public boolean soundGetPlayEnd(Object p)
	{
		return ((MxSoundPlayer)p).isPlayEnd();
	}
	
	@Override
	public void soundClearPlayEnd(Object p)
	{
		((MxSoundPlayer)p).clearPlayEnd();
	}
	
	@Override
	public void soundSetLoop(Object p, boolean loop)
	{
		((MxSoundPlayer)p).setLooping(loop);
	}
	
	@Override
	public boolean soundCreateSoundPool(int maxStreams)
	{
		// Only one pool exists at a time; a second call returns false and keeps the first pool's
		// stream count.
		if (spool == null) {
			spool = new SoundPool(maxStreams, setting.audioStreamType, 0);
			spoolMaxStreams = maxStreams;
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void soundDeleteSoundPool()
	{
		if (spool != null) {
			spool.release();
			spool = null;
			spoolMaxStreams = 0;
		}
	}
	
	@Override
	public Object soundChangeToSoundPool(Object p)
	{
		// A media player is switched only when a pool exists; otherwise the same object is
		// returned. The player is closed before the pool sound is opened, so on failure null comes
		// back and p has already been released.
		if (p instanceof CustomMediaPlayer) {
			if (spool == null) return p;
			CustomMediaPlayer mp = (CustomMediaPlayer)p;
			String fname = mp.getFilename();
			soundClose(p);
			CustomSoundPool sp = new CustomSoundPool(spool);
			if (sp.open(fname)) {
				mpList.add(sp);
				return sp;
			} else {
				return null;
			}
		} else if (p instanceof CustomSoundPool) {
			return p;
		} else {
			return null;
		}
	}

	@Override
	public void soundSetVolume(Object p, float volume)
	{
		((MxSoundPlayer)p).setVolume(volume);
	}

	public void soundSetStartType(Object p, int type)
	{
		((MxSoundPlayer)p).setStartType(type);
	}
	
	
	public Object httpOpen(
			int nativeHandle,
			byte[] byteUrl, byte[] byteOutFile,
			byte[] byteUser, byte[] bytePassword,
			byte[] requestBody, int method, boolean useCache)
	{
		MatrixEngineHttp http = new MatrixEngineHttp();
		// These strings are decoded with the platform default charset, not with getCharCode. null
		// is returned when init fails.
		if (!http.init(this, nativeHandle,
				(byteUrl==null) ? null : new String(byteUrl),
				(byteOutFile==null) ? null : new String(byteOutFile),
				(byteUser==null) ? null : new String(byteUser),
				(bytePassword==null) ? null : new String(bytePassword),
				requestBody, method, useCache)) {
			return null;
		}
		return http;
	}
	
	/**
	 * Does nothing; only httpDisconnect acts on the connection object.
	 */
	public void httpClose(Object obj)
	{
	}

	public boolean httpConnect(Object obj)
	{
		return ((MatrixEngineHttp)obj).connect();
	}
	
	public void httpDisconnect(Object obj)
	{
		((MatrixEngineHttp)obj).disconnect();
	}

	public byte[] httpCombineUrl(byte[] byteBaseUrl, byte[] byteUrl)
	{
		// A null base is passed on as null rather than decoded.
		if (byteBaseUrl == null) {
			return MatrixEngineHttp.combineUrl(null, new String(byteUrl)).getBytes();
		} else {
			return MatrixEngineHttp.combineUrl(
					new String(byteBaseUrl), new String(byteUrl)).getBytes();
		}
	}

	
	public int assetOpen(byte[] byteFileName)
	{
		try {
			// Opening a new asset replaces the current stream field and starts a fresh 4096-byte
			// buffer. On IOException both are cleared and -1 is returned.
			assetInputStream = new MxAssetInputStream(
					context.getAssets(), new String(byteFileName));
			assetReadBuf = new byte[4096];
		} catch (IOException e) {
			assetInputStream = null;
			assetReadBuf = null;
			return -1;
		}
		return 0;
	}
	
	public void assetClose()
	{
		if (assetInputStream != null) {
			try {
				assetInputStream.close();
			} catch (IOException e) {
			}
			assetInputStream = null;
		}
		if (assetReadBuf != null) {
			assetReadBuf = null;
		}
	}

	public int assetGetSize()
	{
		return (assetInputStream == null) ? -1 : assetInputStream.getFileSize();
	}

	public boolean assetIsEof()
	{
		return (assetInputStream == null) ? false : assetInputStream.isEof();
	}

	public int assetReadByte()
	{
		if (assetInputStream == null) {
			return -1;
		}
		try {
			return assetInputStream.read();
		} catch (IOException e) {
			return -1;
		}
	}

	public int assetReadBytes(int reqSize)
	{
		if (assetInputStream == null) {
			return -1;
		}
		// The buffer grows to fit a larger request and does not shrink while the asset stays open;
		// for example a request of 10000 allocates 10000 bytes.
		if (reqSize > assetReadBuf.length) {
			assetReadBuf = new byte[reqSize];
		}
		try {
			// The return is the number of bytes read into assetReadBuf, or -1 on error; the caller
			// then fetches the bytes through assetGetBytes.
			return assetInputStream.read(assetReadBuf, 0, reqSize);
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Returns the shared buffer itself, not a copy. Only the count from the last assetReadBytes is
	 * valid, and the next read overwrites it.
	 */
	public byte[] assetGetBytes()
	{
		return assetReadBuf;
	}

	public int assetSeek(int pos)
	{
		if (assetInputStream == null) {
			return -1;
		}
		try {
			assetInputStream.seek(pos);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public int assetSkip(int pos)
	{
		if (assetInputStream == null) {
			return -1;
		}
		try {
			assetInputStream.skip(pos);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
	
	public int assetGetPos()
	{
		if (assetInputStream == null) {
			return -1;
		}
		try {
			return assetInputStream.getPos();
		} catch (IOException e) {
			return -1;
		}
	}
	
    public int getSizeSJIStoUTF8(byte[] src) {
    	int result = 0;
		try {
			// Always decodes as Shift_JIS, whatever getCharCode returns. The result is the UTF-8
			// length, or 0 if a charset is unsupported.
			byte[] dst =  new String(src, "Shift_JIS").getBytes("UTF-8");
			result = dst.length;
		} catch (UnsupportedEncodingException e) {
		}
		return result;
    }
    
    /**
     * The same conversion, returning the bytes, or null if a charset is unsupported.
     * getSizeSJIStoUTF8 gives the matching length.
     */
    public byte[] convertSJIStoUTF8(byte[] src) {
    	byte[] dst = null;
		try {
			dst =  new String(src, "Shift_JIS").getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return dst;
    }

    
    private void pauseSounds()
    {
		// The pool is released but spoolMaxStreams is kept, so resumeSounds can recreate it with
		// the same stream count.
		if (spool != null) {
			spool.release();
			spool = null;
		}
		for (Iterator<MxSoundPlayer> itr=mpList.iterator(); itr.hasNext();) {
			MxSoundPlayer sp = itr.next();
			sp.onAppPause();
		}
    }

	public void resumeSounds()
	{
		// The pool is rebuilt before the loop so each CustomSoundPool is handed the new pool
		// before its onAppResume runs.
		if (spoolMaxStreams > 0) {
			soundCreateSoundPool(spoolMaxStreams);
		}
		for (Iterator<MxSoundPlayer> itr=mpList.iterator(); itr.hasNext();) {
			MxSoundPlayer sp = itr.next();
			if (sp instanceof CustomSoundPool) {
				((CustomSoundPool)sp).setSoundPool(spool);
			}
			sp.onAppResume();
		}
    }
	
	protected void onPause()
	{
		if (sensor != null) {
			// In TRM_CONTENTS_RELOAD, the sensor helper is dropped entirely, so onResume does
			// not restart it.
			if (setting.textureRestoreMode == MatrixEngineSetting.TRM_CONTENTS_RELOAD) {
				sensor.release();
				sensor = null;
			} else {
				sensor.onPause();
			}
		}
		// Sounds are paused after the sensor is handled, in both restore modes.
		pauseSounds();
	}

	protected void onResume()
	{
		if (sensor != null) {
			sensor.onResume();
		}
		resumeSounds();
	}
	
	protected Context getContext()
	{
		return context;
	}
	

	
	/**
	 * Native entry points. Every engine call takes the handle that open returned, passed in by the
	 * mxe* wrappers above.
	 */
	protected native void httpSetConnectionStatus(int nativeHandle, int status, int consumed, int total);
	protected native void httpSetResultStatus(int nativeHandle, int status);
	private native int open(String fname, Object view);
	private native void close(int handle);
	private native int prepare(int handle);
	private native int update(int handle);
	private native void restoreTexture(int handle);
	private native void setOptionInt(int handle, int optID, int optValue);
	private native void setOptionObject(int handle, int optID, Object optValue);
	private native void setScalingParams(int handle, int mode, int w, int h, float scaleX, float scaleY);
	private native void eventKeyDown(int handle, int keyCode, int reserved);
	private native void eventKeyUp(int handle, int keyCode, int reserved);
	private native void eventKeyTrigger(int handle, int keyCode, int reserved);
	private native void eventMouseMove(int handle, int x, int y, int mouseID);
	private native void eventMouseDown(int handle, int mouseID);
	private native void eventMouseUp(int handle, int mouseID);
	
	private native void exEventDeviceOrientationChange(int handle, int accuracy, float azimuth, float pitch, float roll);
	private native void exEventScreenOrientationChange(int handle, int orientation);
	private native void exEventAccelerometerChange(int handle, int accuracy, float gx, float gy, float gz);
	private native void exEventMagneticFieldChange(int handle, int accuracy, float x, float y, float z);
	private native void exEventLightChange(int handle, int accuracy, float value);
	private native void exEventProximityChange(int handle, int accuracy, float value);
	private native void exEventTemperatureChange(int handle, int accuracy, float value);
	private native void exEventGesture(int handle, int gestureId, float x0, float y0,
			float x1, float y1, float x2, float y2);
	private native void exEventWallpaperOffsetChange(int handle, float xoffset, float yoffset,
			float xstep, float ystep, int xpixel, int ypixel);
	private native int getTextureId(int handle, int castType, int castNum);
	private native void setTextureId(int handle, int castType, int castNum, int texId);
	private native boolean checkStageSize(String fname, int[] size);
}
