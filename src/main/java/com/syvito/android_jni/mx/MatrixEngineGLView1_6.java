/*
 * Feeds single-pointer touch input from an Android view into the engine as mouse events. When
 * gesture mode is on and the gesture detector consumes a touch, the touch goes no further.
 * Otherwise, if raw touch mode is on, it becomes a button press or release followed by a move to
 * the touch position, all on one mouse ID.
 */
package com.syvito.android_jni.mx;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Single-touch event handling.
 *
 */
public class MatrixEngineGLView1_6 extends MatrixEngineGLView {

	public MatrixEngineGLView1_6(Context context, MatrixEngineView parentLayout,
			MatrixEngineSetting setting, MatrixEngineJniLib jnilib) {
		super(context, parentLayout, setting, jnilib);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (eventMode == MatrixEngineView.EVENTMODE_NONE) {
		} else {
			// bit 1: gesture detection, bit 0: raw touch events
			if ((eventMode & MatrixEngineView.EVENTMODE_GESTURE) != 0 && gestureDetector.onTouchEvent(event)) {
				result = true;
			} else if ((eventMode & MatrixEngineView.EVENTMODE_TOUCH) != 0) {
				int baseMouseID;
				if (trackballEnabled) {
					baseMouseID = 1;
				} else {
					baseMouseID = 0;
				}

				startRender();
				// Other actions, such as cancel, send no engine event but still return true.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					jnilib.mxeEventMouseDown(baseMouseID);
					jnilib.mxeEventMouseMove((int) event.getX(),
							(int) event.getY(), baseMouseID);
					break;
				case MotionEvent.ACTION_UP:
					jnilib.mxeEventMouseUp(baseMouseID);
					jnilib.mxeEventMouseMove((int) event.getX(),
							(int) event.getY(), baseMouseID);
					break;
				case MotionEvent.ACTION_MOVE:
					jnilib.mxeEventMouseMove((int) event.getX(),
							(int) event.getY(), baseMouseID);
					break;
				}
				result = true;
			}
		}
		return (result);
	}
}
