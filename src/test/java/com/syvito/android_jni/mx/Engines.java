package com.syvito.android_jni.mx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import host.StandInGL;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reaches the parts of a MatrixEngineView that the engine and the device talk to, and plays the
 * device's GL thread on its GL view.
 */
public class Engines {
	public static final String CONTENT = "/assets/CubePuzzleForSP.mxra";

	public static MatrixEngineSetting setting() {
		return setting(new ArrayList<String>());
	}

	/** A setting for the app's content whose callback, the app, notes each call with its second argument. */
	public static MatrixEngineSetting setting(List<String> heard) {
		MatrixEngineSetting setting = new MatrixEngineSetting();
		setting.filename = CONTENT;
		setting.callback = (MatrixEngineCallback<?>) Proxy.newProxyInstance(Engines.class.getClassLoader(),
				new Class<?>[] { MatrixEngineCallback.class }, (proxy, method, args) -> {
					heard.add(method.getName() + "(" + args[1] + ")");
					Class<?> type = method.getReturnType();
					return (type == boolean.class) ? (Object) false : (type == int.class) ? (Object) 0 : null;
				});
		return setting;
	}

	public static MatrixEngineView show(Activity activity, MatrixEngineSetting setting) {
		MatrixEngineView view = new MatrixEngineView(activity, setting);
		activity.setContentView(view);
		relayout(view);
		return view;
	}

	/** Two layout passes, as a window on a device has: the first sizes the GL view's params. */
	public static void relayout(View view) {
		idle();
		view.requestLayout();
		idle();
	}

	public static MatrixEngineJniLib jnilib(MatrixEngineView view) {
		return view.jnilib;
	}

	public static MatrixEngineGLView glView(MatrixEngineView view) {
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof MatrixEngineGLView) {
				return (MatrixEngineGLView) child;
			}
		}
		return null;
	}

	/** Surface created and changed to the GL view's size, as the GL thread does; gives the GL. */
	public static GL10 startSurface(MatrixEngineView view) {
		GL10 gl = StandInGL.create();
		MatrixEngineGLView glView = glView(view);
		glView.onSurfaceCreated(gl, null);
		glView.onSurfaceChanged(gl, glView.getWidth(), glView.getHeight());
		idle();
		return gl;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
