package com.syvito.android_jni.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import host.EngineCalls;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MatrixEngineGLViewTest {
	@Rule public EngineCalls engine = new EngineCalls();
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	private final List<String> heard = new ArrayList<>();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A view on the given content whose callback notes each call. */
	private MatrixEngineView view(String filename, int textMode) {
		MatrixEngineSetting setting = Engines.setting(heard);
		setting.filename = filename;
		setting.textMode = textMode;
		setting.scalingMode = MatrixEngineSetting.SCALING_FIT_TO_SCREEN;
		setting.maxMultiTouch = 2;
		return Engines.show(activity, setting);
	}

	@Test
	public void surfaceAndFramesReachTheEngineAndTheCallbackInOrder() {
		MatrixEngineView view = view(Engines.CONTENT, 1);
		GL10 gl = Engines.startSurface(view);
		Engines.glView(view).onDrawFrame(gl);

		assertEquals(Arrays.asList("onSurfaceCreated(StandInGL)", "onSurfaceChanged(StandInGL)",
				"onEnterDrawFrame(StandInGL)", "onExitDrawFrame(StandInGL)"), heard);
		assertTrue(engine.list().get(0).matches("open\\(/assets/CubePuzzleForSP.mxra\\) = [1-9]\\d*"));
		assertTrue(engine.list().contains("setOptionInt(h, 0x1004, 1)"));
		assertTrue(engine.list().contains("prepare(h) = 0"));
		assertTrue(engine.list().contains("setScalingParams(h, 2, 320, 470, 0.5, 0.489583)"));
		assertTrue(view.getCurrentGL() == gl);

		// a later surface (context lost in a pause) restores the textures instead of opening again
		engine.clear();
		Engines.startSurface(view);
		assertEquals("restoreTexture(h)", engine.list().get(0));
	}

	@Test
	public void contentThatCantBeOpenedFinishesOnTheUiThread() {
		MatrixEngineView view = view(folder.getRoot() + "/missing.mxra", 0);
		Engines.glView(view).onSurfaceCreated(host.StandInGL.create(), null);
		assertEquals(Arrays.asList(), heard);

		Engines.idle();
		assertEquals(Arrays.asList("contentsFinished(" + MatrixEngineCallback.ERR_FILENOTFOUND + ")"), heard);
		assertFalse(Engines.jnilib(view).mxeIsOpened());
	}

	@Test
	public void theScaleReachesTheTextLayerThroughTheEngine() {
		MatrixEngineView view = view(Engines.CONTENT, 1);
		Engines.startSurface(view);
		// the 2D layer draws scaled: content 640x960 fit to 320x470
		RecordingCanvas canvas = new RecordingCanvas();
		view.view2d.onDraw(canvas);
		assertEquals(0.5f, canvas.scale()[0], 0.0001f);
		assertEquals(0.489583f, canvas.scale()[1], 0.0001f);
	}

	@Test
	public void soundPlaysAgainAfterPauseAndResume() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 10));
		File file = folder.newFile("bgm.ogg");
		MatrixEngineView view = view(Engines.CONTENT, 1);
		MatrixEngineJniLib jnilib = Engines.jnilib(view);
		Object player = jnilib.soundOpen(file.getPath().getBytes());
		jnilib.soundPlay(player);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(jnilib.soundGetPlaying(player));

		view.onPause();
		assertFalse(jnilib.soundGetPlaying(player));
		view.onResume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(jnilib.soundGetPlaying(player));
	}

	@Test
	public void aTouchAfterStopRenderRendersContinuouslyAgain() {
		MatrixEngineView view = view(Engines.CONTENT, 1);
		Engines.startSurface(view);
		assertTrue(Engines.jnilib(view).embeddedSetState(MatrixEngineJniLib.ExCommand_StopRender, 0));
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());

		touch(view, MotionEvent.ACTION_DOWN, 10, 20);
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
	}

	@Test
	public void withGesturesOnATapGoesToTheEngineAsAGesture() {
		MatrixEngineView view = view(Engines.CONTENT, 1);
		Engines.startSurface(view);
		Engines.jnilib(view).embeddedSetState(MatrixEngineJniLib.ExCommand_Gesture, 1);
		Engines.idle();
		engine.clear();

		touch(view, MotionEvent.ACTION_DOWN, 10, 20);
		touch(view, MotionEvent.ACTION_UP, 10, 20);
		assertEquals(Arrays.asList("exEventGesture(h, 3, 10, 20, 0, 0, 0, 0)", "exEventGesture(h, 7, 10, 20, 0, 0, 0, 0)"), engine.list());
	}

	static void touch(MatrixEngineView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		Engines.glView(view).onTouchEvent(event);
		event.recycle();
	}
}
