package com.syvito.android_jni.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import host.StandInGL;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextLayerTest {

	private MatrixEngineView view(int textMode, int scalingMode) {
		MatrixEngineSetting setting = Engines.setting();
		setting.textMode = textMode;
		setting.scalingMode = scalingMode;
		return Engines.show(Robolectric.buildActivity(Activity.class).setup().get(), setting);
	}

	private static Object text(MatrixEngineJniLib jnilib, String str, int width, int align, int x, int y, boolean visible) {
		Object text = jnilib.textCreate();
		jnilib.textSetProperty(text, str.getBytes(), false, width, 20, 0xff102030, 16, align);
		jnilib.textSetPos(text, x, y);
		jnilib.textSetVisible(text, visible);
		return text;
	}

	@Test
	public void rotatableLayerDrawsVisibleTextAlignedClippedAndFaded() {
		MatrixEngineView view = view(MatrixEngineSetting.TEXTMODE_ROTATABLE, MatrixEngineSetting.SCALING_V2_STAGE_SIZING);
		MatrixEngineJniLib jnilib = Engines.jnilib(view);
		Object centred = text(jnilib, "A", 100, 1, 10, 30, true);
		jnilib.textSetAlpha(centred, 0.5f);
		jnilib.textSetClipRect(centred, 0, 0, 50, 50);
		text(jnilib, "B", 100, 3, 10, 60, false);
		jnilib.textSetAlpha(text(jnilib, "C", 40, 5, 200, 100, true), 1f);
		// the global clip comes in content coordinates: 640x960 shown on 320x470
		assertEquals(4, jnilib.embeddedSetIntArray(MatrixEngineJniLib.ExCommand_TextLayerClipping, new int[] { 0, 0, 640, 480 }));
		assertTrue(jnilib.embeddedSetState(MatrixEngineJniLib.ExCommand_Gesture, 1));	// keeps the clip

		RecordingCanvas canvas = new RecordingCanvas();
		view.view2d.onDraw(canvas);
		assertEquals(Arrays.asList("A at 60 alpha 127 clip [0,0][50,50]", "C at 240 alpha 255 clip [0,0][320,235]"), canvas.drawn);

		assertTrue(jnilib.embeddedSetState(MatrixEngineJniLib.ExCommand_TextLayerClipping, 0));
		canvas = new RecordingCanvas();
		view.view2d.onDraw(canvas);
		assertEquals("C at 240 alpha 255 clip [0,0][320,470]", canvas.drawn.get(1));

		// the engine thread deletes A while C is drawn: D is drawn all the same
		text(jnilib, "D", 40, 5, 200, 130, true);
		canvas = new RecordingCanvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				super.drawText(text, x, y, paint);
				if (text.equals("C")) {
					Thread engineThread = new Thread(() -> jnilib.textDelete(centred));
					engineThread.start();
					try {
						engineThread.join(200);
					} catch (InterruptedException e) {
					}
				}
			}
		};
		view.view2d.onDraw(canvas);
		assertEquals(3, canvas.drawn.size());
	}

	@Test
	public void defaultLayerAppliesQueuedChangesAtTheEndOfTheFrame() {
		MatrixEngineView view = view(MatrixEngineSetting.TEXTMODE_DEFAULT, MatrixEngineSetting.SCALING_OFF);
		MatrixEngineJniLib jnilib = Engines.jnilib(view);
		int children = view.getChildCount();
		text(jnilib, "Hi", 80, Gravity.CENTER, 10, 20, true);
		text(jnilib, "Made hidden", 80, Gravity.CENTER, 10, 50, false);
		Engines.idle();
		assertEquals(children, view.getChildCount());

		jnilib.textLayerOnExitFrame();
		Engines.idle();
		TextView shown = (TextView) view.getChildAt(children);
		AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) shown.getLayoutParams();
		assertEquals("Hi", shown.getText().toString());
		assertEquals(Arrays.asList(10, 20, 80, 20), Arrays.asList(layout.x, layout.y, layout.width, layout.height));
		assertEquals(0xff102030, shown.getCurrentTextColor());
		assertEquals(Gravity.CENTER, shown.getGravity());
		assertEquals(View.INVISIBLE, view.getChildAt(children + 1).getVisibility());

		// both layers measure alike; the default one leaves 4 pixels more room
		MatrixEngineJniLib rotatable = Engines.jnilib(view(MatrixEngineSetting.TEXTMODE_ROTATABLE, MatrixEngineSetting.SCALING_OFF));
		assertEquals(rotatable.textGetFontWidth(16, false, "width".getBytes()) + 4, jnilib.textGetFontWidth(16, false, "width".getBytes()));
		assertEquals(rotatable.textGetFontHeight(24), jnilib.textGetFontHeight(24));
		assertTrue(jnilib.textGetFontWidth(16, true, "w\0i\0".getBytes()) < jnilib.textGetFontWidth(16, false, "width".getBytes()));
	}

	@Test
	public void renderedTextIsKeptAndRenderedAgainIntoANewTexture() {
		MatrixEngineView view = view(MatrixEngineSetting.TEXTMODE_ROTATABLE, MatrixEngineSetting.SCALING_OFF);
		MatrixEngineJniLib jnilib = Engines.jnilib(view);
		GL10 gl = Engines.startSurface(view);
		StandInGL device = StandInGL.of(gl);
		byte[][] lines = { "score".getBytes(), null, "100".getBytes() };
		jnilib.textCreateRenderToTextureBackup(4);

		jnilib.textRenderToTexture(1, 5, 128, 32, lines, false, 0, 0, -1, 12, 14, true);	// kept as a bitmap
		assertEquals(5, device.boundTexture);
		jnilib.textRenderToTexture(2, 6, 64, 16, lines, false, 0, 0, -1, 12, 14, false);	// drawn again
		assertEquals(6, device.boundTexture);

		// the GL context was lost: the engine asks for each cast again
		int first = jnilib.textReRenderToTexture(1);
		assertEquals(first, device.boundTexture);
		int second = jnilib.textReRenderToTexture(2);
		assertEquals(second, device.boundTexture);
		assertTrue(first != 5 && second != 6 && first != second);
		assertEquals(0, jnilib.textReRenderToTexture(3));
		jnilib.textRenderToTexture(1, 5, 128, 32, null, false, 0, 0, -1, 12, 14, true);
		assertEquals(0, jnilib.textReRenderToTexture(1));

		for (int[] size : new int[][] { { 100, 64 }, { 64, 100 }, { 4, 64 }, { 4096, 64 }, { 2048, 300 } }) {
			jnilib.textRenderToTexture(3, 9, size[0], size[1], lines, false, 0, 0, -1, 12, 14, false);
			assertEquals(size[0] + "x" + size[1], second, device.boundTexture);
		}
	}
}
