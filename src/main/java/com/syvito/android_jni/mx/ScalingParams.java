/*
 * Works out how content is scaled into a view for a MatrixEngineSetting mode bitmask. calcParams
 * stores its inputs and resets the scales and the GL view size. It derives per-axis scales, and
 * when the aspect ratio is fixed it reduces both to the smaller one. It then fills in the virtual
 * stage and GL view sizes and returns this for chaining.
 */
package com.syvito.android_jni.mx;

public class ScalingParams {
	public int mode = 0;
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	public int virtualStageWidth = 0;
	public int virtualStageHeight = 0;
	public int glviewWidth = 0;
	public int glviewHeight = 0;
	
	public int contentWidth = 0;
	public int contentHeight = 0;
	public int viewWidth = 0;
	public int viewHeight = 0;
	public int vpWidth = 0;
	public int vpHeight = 0;

	ScalingParams calcParams(int mode, int contentWidth, int contentHeight,
			int viewWidth, int viewHeight, int vpWidth, int vpHeight) {
		this.mode = mode;
		this.contentWidth = contentWidth;
		this.contentHeight = contentHeight;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.vpWidth = vpWidth;
		this.vpHeight = vpHeight;
		
		scaleX = scaleY = 1.0f;
		// Modes that are neither fixed-aspect nor SCALING_OFF leave the GL view size at 0, and the
		// virtualStage fields are not reset here, so they keep their earlier values.
		glviewWidth = glviewHeight = 0;
		
		// Either bit gives a per-axis scale; SCALING_SPECIFIED_VP measures against the viewport. A
		// zero base leaves scale 1.
		if ((mode & MatrixEngineSetting.SCALING_FIXED_ASPECT_RATIO) != 0
				|| (mode & MatrixEngineSetting.SCALING_FIT_TO_SCREEN) != 0) {
			float baseWidth = contentWidth;
			float baseHeight = contentHeight;
			// This is an exact equality check, not a bit test, so only a mode equal to
			// SCALING_SPECIFIED_VP measures against the viewport.
			if (mode == MatrixEngineSetting.SCALING_SPECIFIED_VP) {
				baseWidth = vpWidth;
				baseHeight = vpHeight;
			}
			if (baseWidth != 0 && baseHeight != 0) {
				scaleX = (float) viewWidth / baseWidth;
				scaleY = (float) viewHeight / baseHeight;
			}
		}

		// calculate scaling rate
		if ((mode & MatrixEngineSetting.SCALING_FIXED_ASPECT_RATIO) != 0) {
			// Keeps the aspect ratio: content 480x320 in view 960x800 gives 2.0 and 2.5, so both
			// become 2.0.
			if (scaleX > scaleY) {
				scaleX = scaleY;
			} else {
				scaleY = scaleX;
			}
		}

		// calculate virtual stage size
		if ((mode & MatrixEngineSetting.SCALING_FIXED_ASPECT_RATIO) != 0) {
			// The int cast truncates. With content 480x320 at scale 2.0, the virtual stage and GL
			// view are 960x640.
			virtualStageWidth = (int) ((float) contentWidth * scaleX);
			virtualStageHeight = (int) ((float) contentHeight * scaleY);

			glviewWidth = (int) ((float) contentWidth * scaleX);
			glviewHeight = (int) ((float) contentHeight * scaleY);

			// Only the GL view is clamped to the view size; the virtual stage keeps the unclamped
			// size.
			if (glviewWidth > viewWidth) {
				glviewWidth = viewWidth;
			}
			if (glviewHeight > viewHeight) {
				glviewHeight = viewHeight;
			}
		}

		// glview size
		else if (mode == MatrixEngineSetting.SCALING_OFF) {
			glviewWidth = contentWidth;
			glviewHeight = contentHeight;
		}
		return this;
	}

}
