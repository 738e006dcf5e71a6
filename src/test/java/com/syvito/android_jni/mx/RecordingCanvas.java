package com.syvito.android_jni.mx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's canvas for the text layer: notes the matrix set, each clip and each text drawn.
 */
class RecordingCanvas extends Canvas {
	Matrix matrix = null;
	Rect clip = null;
	final List<String> drawn = new ArrayList<>();

	RecordingCanvas() {
		super(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
	}

	@Override
	public void setMatrix(Matrix m) {
		matrix = new Matrix(m);
	}

	@Override
	public boolean clipRect(Rect rect, Region.Op op) {
		clip = new Rect(rect);
		return true;
	}

	/** Each text as "text at x alpha a clip [l,t][r,b]". */
	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		drawn.add(text + " at " + (int) x + " alpha " + paint.getAlpha() + " clip " + clip.toShortString());
	}

	float[] scale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return new float[] { values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y] };
	}
}
