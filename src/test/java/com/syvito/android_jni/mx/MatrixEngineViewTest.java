package com.syvito.android_jni.mx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.ralnetro.cubepuzzlefree.MainActivity;

import host.EngineCalls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrixEngineViewTest {
	@Rule public EngineCalls engine = new EngineCalls();
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	// ScreenWidth 480, a format byte to skip, ScreenHeight 800
	private static final byte[] PROPERTIES = { 16, (byte) 0xe0, 1, 0, 0, (byte) 250, 1, 17, 0x20, 3, 0, 0 };

	private File content(String signature, byte[]... parts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(signature.getBytes());
		bytes.write(new byte[12]);
		for (byte[] part : parts) {
			bytes.write(part);
		}
		File file = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes.toByteArray());
		}
		return file;
	}

	private static byte[] zlib(byte[] data) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
			out.write(data);
		}
		return bytes.toByteArray();
	}

	private MatrixEngineView view(int scalingMode, int maxMultiTouch) {
		MatrixEngineSetting setting = Engines.setting();
		setting.scalingMode = scalingMode;
		setting.maxMultiTouch = maxMultiTouch;
		return Engines.show(Robolectric.buildActivity(Activity.class).setup().get(), setting);
	}

	@Test
	public void stageSizeIsReadFromPlainAndZlibPropertyChunks() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int[] size = { 480, 800 };
		byte[] packed = zlib(PROPERTIES);
		assertArrayEquals(size, MxCheckStageSize.getStageSize(activity,
				content("MXENGINEMXR", new byte[] { 0 }, PROPERTIES).getPath()));
		assertArrayEquals(size, MxCheckStageSize.getStageSize(activity,
				content("DIGILOCAPLY", new byte[] { 17, (byte) packed.length }, packed).getPath()));
		assertArrayEquals(size, MxCheckStageSize.getStageSize(activity,
				content("MXENGINEMXR", new byte[] { 18, 0, 0, 0, 0 }, packed).getPath()));
		assertNull(MxCheckStageSize.getStageSize(activity, content("NOTACONTENT", new byte[] { 0 }, PROPERTIES).getPath()));
		assertArrayEquals(new int[] { 640, 960 }, MxCheckStageSize.getStageSize(activity, "/assets/CubePuzzleForSP.mxra"));
	}

	@Test
	public void glViewIsLaidOutForEachScalingMode() {
		// content 640x960 on a 320x470 window
		MatrixEngineGLView glView = Engines.glView(view(MatrixEngineSetting.SCALING_OFF, 1));
		assertEquals(Arrays.asList(640, 960), Arrays.asList(glView.getWidth(), glView.getHeight()));

		MatrixEngineView view = view(MatrixEngineSetting.SCALING_FIXED_ASPECT_RATIO, 1);
		glView = Engines.glView(view);
		assertEquals(Arrays.asList(313, 470), Arrays.asList(glView.getWidth(), glView.getHeight()));
		assertEquals(view.scalingParams.scaleX, view.scalingParams.scaleY, 0f);

		view = view(MatrixEngineSetting.SCALING_FIT_TO_SCREEN, 1);
		glView = Engines.glView(view);
		assertEquals(Arrays.asList(320, 470), Arrays.asList(glView.getWidth(), glView.getHeight()));
		assertEquals(0.5f, view.scalingParams.scaleX, 0f);
		assertEquals(470f / 960f, view.scalingParams.scaleY, 0f);
	}

	/** One event with the given pointers (ids 0, 1, 2 ...) as x, y pairs. */
	private static MotionEvent event(int action, int... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i * 2];
			coords[i].y = xy[i * 2 + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	private static int pointer(int action, int index) {
		return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	@Test
	public void touchesBecomeMouseEventsWithStableIds() {
		MatrixEngineGLView glView = Engines.glView(view(MatrixEngineSetting.SCALING_FIT_TO_SCREEN, 2));
		engine.clear();
		glView.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 20));
		glView.onTouchEvent(event(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 10, 20, 30, 40));
		glView.onTouchEvent(event(pointer(MotionEvent.ACTION_POINTER_DOWN, 2), 10, 20, 30, 40, 50, 60));
		glView.onTouchEvent(event(MotionEvent.ACTION_MOVE, 11, 21, 31, 41, 51, 61));
		glView.onTouchEvent(event(pointer(MotionEvent.ACTION_POINTER_UP, 1), 11, 21, 31, 41));
		glView.onTouchEvent(event(MotionEvent.ACTION_UP, 11, 21));
		assertEquals(Arrays.asList(
				"eventMouseDown(h, 0)", "eventMouseMove(h, 10, 20, 0)",
				"eventMouseDown(h, 1)", "eventMouseMove(h, 30, 40, 1)",
				"eventMouseMove(h, 11, 21, 0)", "eventMouseMove(h, 31, 41, 1)",	// the third finger is past max_multi_touch
				"eventMouseUp(h, 1)", "eventMouseMove(h, 31, 41, 1)",
				"eventMouseUp(h, 0)", "eventMouseMove(h, 11, 21, 0)"), engine.list());

		engine.clear();
		glView.setEventMode(MatrixEngineView.EVENTMODE_NONE);
		assertFalse(glView.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 20)));
		assertEquals(Arrays.asList(), engine.list());

		glView = Engines.glView(view(MatrixEngineSetting.SCALING_FIT_TO_SCREEN, 1));
		assertTrue(glView instanceof MatrixEngineGLView1_6);
		engine.clear();
		glView.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 20));
		glView.onTouchEvent(event(MotionEvent.ACTION_UP, 12, 22));
		assertEquals(Arrays.asList("eventMouseDown(h, 0)", "eventMouseMove(h, 10, 20, 0)",
				"eventMouseUp(h, 0)", "eventMouseMove(h, 12, 22, 0)"), engine.list());
	}

	@Test
	public void viewDeclaredInALayoutTakesItsSettingFromTheAttributes() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String dataDir = activity.getApplicationInfo().dataDir;
		try (FileOutputStream out = new FileOutputStream(dataDir + "/stage.mxra")) {
			out.write(Arrays.copyOf("MXENGINEMXR".getBytes(), 23));
			out.write(0);
			out.write(PROPERTIES);
		}
		int layout = activity.getResources().getIdentifier("engine_view", "layout", activity.getPackageName());
		MatrixEngineView view = (MatrixEngineView) LayoutInflater.from(activity).inflate(layout, null);
		activity.setContentView(view);
		Engines.relayout(view);

		MatrixEngineGLView glView = Engines.glView(view);
		assertTrue(glView instanceof MatrixEngineGLView2_0);	// max_multi_touch 2
		assertTrue(view.getChildAt(1) instanceof MatrixEngine2DView);	// TEXTMODE_ROTATABLE
		// SCALING_FIXED_ASPECT_RATIO: 480x800 in 320x470
		assertEquals(Arrays.asList(282, 469), Arrays.asList(glView.getWidth(), glView.getHeight()));
		engine.clear();
		Engines.startSurface(view);
		assertTrue(engine.list().get(0).startsWith("open(" + dataDir + "/stage.mxra) = "));
		assertTrue(engine.list().contains("setOptionInt(h, 0x1004, 1)"));	// TRM_CONTENTS_RELOAD
		// the activity is the callback: its surface change marked the cast images for reload
		assertTrue(view.jnilib.embeddedGetState(0x05000017, new int[1]));

		// without a file name the view is laid out empty
		view = new MatrixEngineView(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(view);
		Engines.relayout(view);
		assertEquals(0, view.getChildCount());
	}
}
