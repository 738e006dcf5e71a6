/*
 * Turns multi-pointer Android touch input into engine mouse events, giving each active pointer its
 * own mouse ID. A private table maps Android pointer IDs to slots 0 up to setting.maxMultiTouch
 * minus one. The touch handler fills, frees and clears that table as pointers go down, go up or
 * are cancelled, and it adds the trackball offset before calling the engine. Secondary pointers
 * that find no free slot get no down, move or up events.
 */
package com.syvito.android_jni.mx;

import android.content.Context;
import android.view.MotionEvent;

import java.util.Arrays;

/**
 * Multi-touch event handling.
 *
 */
public class MatrixEngineGLView2_0 extends MatrixEngineGLView {

	/**
	 * Created in the constructor with one slot per allowed simultaneous touch.
	 */
	MouseIdTable mouseIdTable = null;

	public MatrixEngineGLView2_0(Context context, MatrixEngineView parentLayout,
			MatrixEngineSetting setting, MatrixEngineJniLib jnilib) {
		super(context, parentLayout, setting, jnilib);
		mouseIdTable = new MouseIdTable(setting.maxMultiTouch);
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

				int motionAction = event.getAction();
				int pointerIndex;
				int pointerID;
				int mouseID;

				startRender();
				switch (motionAction & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
					// The index of the pointer that changed is packed into the action bits; for
					// example, an action of 0x0105 is ACTION_POINTER_DOWN (5) for pointer index 1.
					pointerIndex = ((motionAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
					pointerID = event.getPointerId(pointerIndex);
					mouseID = mouseIdTable.setPointer(pointerID);
					if (mouseID >= 0) {
						mouseID += baseMouseID;
						jnilib.mxeEventMouseDown(mouseID);
						jnilib.mxeEventMouseMove((int) event.getX(pointerIndex),
								(int) event.getY(pointerIndex), mouseID);
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					pointerIndex = ((motionAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
					pointerID = event.getPointerId(pointerIndex);
					mouseID = mouseIdTable.removePointer(pointerID);
					if (mouseID >= 0) {
						mouseID += baseMouseID;
						if (pointerIndex >= 0) {
							jnilib.mxeEventMouseUp(mouseID);
							jnilib.mxeEventMouseMove(
									(int) event.getX(pointerIndex),
									(int) event.getY(pointerIndex), mouseID);
						}
					}
					break;
				case MotionEvent.ACTION_DOWN:
					pointerIndex = 0;
					pointerID = event.getPointerId(pointerIndex);
					// The first pointer always reports as baseMouseID and ignores the slot
					// setPointer returns; after an UP or CANCEL has cleared the table, that slot
					// is 0.
					mouseIdTable.setPointer(pointerID);
					mouseID = baseMouseID;
					jnilib.mxeEventMouseDown(mouseID);
					jnilib.mxeEventMouseMove((int) event.getX(pointerIndex),
							(int) event.getY(pointerIndex), mouseID);
					break;
				case MotionEvent.ACTION_UP:
					pointerIndex = 0;
					pointerID = event.getPointerId(pointerIndex);
					// The pointer is looked up before the table is cleared, because clearing first
					// would make the lookup return -1 and no up event would be sent.
					mouseID = mouseIdTable.getMouseId(pointerID);
					mouseIdTable.clear();
					if (mouseID >= 0) {
						mouseID += baseMouseID;
						jnilib.mxeEventMouseUp(mouseID);
						jnilib.mxeEventMouseMove((int) event.getX(pointerIndex),
								(int) event.getY(pointerIndex), mouseID);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// MOVE events carry every pointer currently down, so each tracked one is sent
					// its own position.
					for (pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++) {
						pointerID = event.getPointerId(pointerIndex);
						mouseID = mouseIdTable.getMouseId(pointerID);
						// An untracked pointer gets no move; the pointers after it still do.
						if (mouseID < 0) {
							continue;
						}
						mouseID += baseMouseID;
						jnilib.mxeEventMouseMove((int) event.getX(pointerIndex),
								(int) event.getY(pointerIndex), mouseID);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// Cancel drops all mappings without sending any mouse-up to the engine.
					mouseIdTable.clear();
					break;
				}
				result = true;
			}
		}
		return (result);
	}

	/**
	 * Fixed-size map from mouse slot to Android pointer ID; useTable marks which slots hold a live
	 * pointer, and idTable values in unused slots are ignored.
	 */
	private class MouseIdTable {

		private int[] idTable;
		private boolean[] useTable;

		MouseIdTable(int maxMultiTouch) {
			idTable = new int[maxMultiTouch];
			useTable = new boolean[maxMultiTouch];
			Arrays.fill(useTable, false);
		}

		void clear() {
			Arrays.fill(useTable, false);
		}

		int getMouseId(int pointerID) {
			int result = -1;
			for (int mouseID = 0; mouseID < useTable.length; mouseID++) {
				if (useTable[mouseID]) {
					if (idTable[mouseID] == pointerID) {
						result = mouseID;
						break;
					}
				}
			}
			return (result);
		}

		/**
		 * Takes the lowest free slot and returns it, or returns -1 when all slots are in use; for
		 * example, with slots 0 and 2 taken, a new pointer gets slot 1.
		 */
		int setPointer(int pointerID) {
			int result = -1;
			for (int mouseID = 0; mouseID < useTable.length; mouseID++) {
				if (!useTable[mouseID]) {
					useTable[mouseID] = true;
					idTable[mouseID] = pointerID;
					result = mouseID;
					break;
				}
			}
			return (result);
		}

		/**
		 * Frees the slot holding pointerID and returns its number, or returns -1 if the pointer
		 * was not tracked, so the caller then sends no up event.
		 */
		int removePointer(int pointerID) {
			int result = -1;
			for (int mouseID = 0; mouseID < useTable.length; mouseID++) {
				if (useTable[mouseID]) {
					if (idTable[mouseID] == pointerID) {
						useTable[mouseID] = false;
						result = mouseID;
						break;
					}
				}
			}
			return (result);
		}
	}
}
