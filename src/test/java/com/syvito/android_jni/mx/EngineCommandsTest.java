package com.syvito.android_jni.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EngineCommandsTest {
	private final List<String> forwarded = new ArrayList<>();
	private Activity activity;
	private MatrixEngineView view;
	private MatrixEngineJniLib jnilib;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		MatrixEngineSetting setting = Engines.setting(forwarded);	// the app handles none of them
		setting.textMode = MatrixEngineSetting.TEXTMODE_ROTATABLE;
		view = Engines.show(activity, setting);
		jnilib = Engines.jnilib(view);
	}

	private void pressOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Engines.idle();
	}

	@Test
	public void messageBoxWaitsForOkAndRestoresRendering() {
		jnilib.messageBox("first".getBytes());
		jnilib.messageBox("second".getBytes());
		Engines.idle();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("first", shadowOf(box).getMessage());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());

		pressOk();
		assertFalse(box.isShowing());
		assertEquals("second", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
		pressOk();
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
		assertEquals(2, ShadowDialog.getShownDialogs().size());

		// a pause closes the open box once; the one waiting still holds rendering
		jnilib.messageBox("third".getBytes());
		jnilib.messageBox("fourth".getBytes());
		Engines.idle();
		view.onPause();
		Engines.idle();
		assertEquals("fourth", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
	}

	@Test
	public void builtInCommandsAreHandledAndUserCommandsForwarded() {
		String start = "android.intent.action.MAIN com.example.game com.example.game.Menu";
		assertTrue(jnilib.embeddedSetString(MatrixEngineJniLib.ExCommand_StartActivity, start.getBytes()));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, intent.getAction());
		assertEquals("com.example.game.Menu", intent.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
		assertFalse(jnilib.embeddedSetString(MatrixEngineJniLib.ExCommand_StartActivity, "com.example.game".getBytes()));

		String documents = activity.getApplicationInfo().dataDir + "/mxe_data";
		byte[][] path = new byte[1][];
		assertTrue(jnilib.embeddedGetString(MatrixEngineJniLib.ExCommand_AppDocumentsPath, path));
		assertEquals(documents, new String(path[0]));
		assertTrue(new File(documents).isDirectory());
		byte[] buffer = new byte[256];
		assertEquals(documents.length(), jnilib.embeddedGetByteString(MatrixEngineJniLib.ExCommand_AppDocumentsPath, buffer));
		assertEquals(documents, new String(buffer, 0, documents.length()));
		assertEquals(0, jnilib.embeddedGetByteString(MatrixEngineJniLib.ExCommand_AppDocumentsPath, new byte[4]));

		// the angle comes scaled by 10000 and is drawn at the end of the frame
		shadowOf(view.view2d).clearWasInvalidated();
		assertEquals(2, jnilib.embeddedSetIntArray(MatrixEngineJniLib.ExCommand_TextRotate, new int[] { 900000, 0 }));
		jnilib.textLayerOnExitFrame();
		Engines.idle();
		assertTrue(shadowOf(view.view2d).wasInvalidated());
		RecordingCanvas canvas = new RecordingCanvas();
		view.view2d.onDraw(canvas);
		float[] values = new float[9];
		canvas.matrix.getValues(values);
		assertEquals(-1f, values[Matrix.MSKEW_X], 0.0001f);

		jnilib.embeddedSetState(MatrixEngineJniLib.ExCommand_Gesture, 1);
		Engines.idle();
		assertEquals(MatrixEngineView.EVENTMODE_TOUCH | MatrixEngineView.EVENTMODE_GESTURE, view.getEventMode());
		jnilib.embeddedSetState(MatrixEngineJniLib.ExCommand_Gesture, 0);
		Engines.idle();
		assertEquals(MatrixEngineView.EVENTMODE_TOUCH, view.getEventMode());

		assertFalse(jnilib.embeddedSetState(0x05800010, 1));
		assertFalse(jnilib.embeddedGetString(MatrixEngineJniLib.ExCommand_StartActivity, path));
		jnilib.embeddedSetState(0x05000026, 1);
		jnilib.embeddedGetString(0x05000019, path);
		jnilib.embeddedSetFloatArray(0x05800000, new float[1]);
		assertEquals(Arrays.asList("embeddedSetState(" + 0x05000026 + ")", "embeddedGetString(" + 0x05000019 + ")",
				"embeddedSetFloatArray(" + 0x05800000 + ")"), forwarded);
	}

	@Test
	public void helpersServeTheEngine() throws Exception {
		jnilib.urlExecute("http://example.com/help".getBytes());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/help", intent.getDataString());
		shadowOf(activity.getApplication()).checkActivities(true);
		jnilib.urlExecute("http://example.com/help".getBytes());	// no app handles it

		byte[] sjis = "キューブ".getBytes("Shift_JIS");
		assertEquals("キューブ", new String(jnilib.convertSJIStoUTF8(sjis), "UTF-8"));
		assertEquals(12, jnilib.getSizeSJIStoUTF8(sjis));

		File temp = new File(new String(jnilib.getTemporaryPath()));
		assertTrue(new File(temp, "a.tmp").createNewFile());
		assertTrue(new File(temp, "sub").mkdir());
		assertTrue(new File(temp, "sub/b.tmp").createNewFile());
		jnilib.deleteTemporaryAll();
		assertEquals(Arrays.asList("sub"), Arrays.asList(temp.list()));
		assertTrue(new File(temp, "sub/b.tmp").exists());

		Bundle metaData = new Bundle();
		metaData.putString(MxJniLibraryName.MX_JNI_LIBRARY_TAGNAME, "armv7");
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
		String loaded = MxJniLibraryName.JNILibraryName;
		MxJniLibraryName.JNILibraryName = null;
		try {
			assertEquals("mxengine-jni.armv7", MxJniLibraryName.obtain(activity));
		} finally {
			MxJniLibraryName.JNILibraryName = loaded;
		}
	}
}
