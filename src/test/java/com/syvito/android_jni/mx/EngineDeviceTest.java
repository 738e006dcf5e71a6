package com.syvito.android_jni.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;

import host.EngineCalls;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EngineDeviceTest {
	@Rule public EngineCalls engine = new EngineCalls();
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	private SensorManager sensors;
	private MatrixEngineView view;
	private MatrixEngineJniLib jnilib;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		MatrixEngineSetting setting = Engines.setting();
		setting.sensorManager = sensors;
		setting.textureRestoreMode = MatrixEngineSetting.TRM_FROM_MEMORY;
		view = Engines.show(activity, setting);
		jnilib = Engines.jnilib(view);
		Engines.startSurface(view);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 10));
	}

	private static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private long calls(String name) {
		return engine.list().stream().filter(call -> call.startsWith(name + "(")).count();
	}

	@Test
	public void sensorCommandsRegisterAndEventsReachTheEngine() {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		assertTrue(jnilib.embeddedSetState(MatrixEngineJniLib.ExCommand_AccelerometerSensor, 3));
		assertEquals(1, shadowOf(sensors).getListeners().size());
		view.onPause();
		assertEquals(0, shadowOf(sensors).getListeners().size());
		view.onResume();
		assertEquals(1, shadowOf(sensors).getListeners().size());

		engine.clear();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setAccuracy(3).setValues(new float[] { 0.5f, -1f, 9.75f }).build());
		assertEquals(Arrays.asList("exEventAccelerometerChange(h, 3, 0.5, -1, 9.75)"), engine.list());
		assertTrue(jnilib.embeddedSetState(MatrixEngineJniLib.ExCommand_AccelerometerSensor, 0));
		assertEquals(0, shadowOf(sensors).getListeners().size());

		// a device held steadily on its side: one screen-orientation change
		Sensor orientation = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		assertTrue(jnilib.embeddedSetState(MatrixEngineJniLib.ExCommand_OrientationSensor, 1));
		engine.clear();
		for (int i = 0; i < 30; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
					.setValues(new float[] { 0f, 0f, 90f }).build());
		}
		assertEquals(30, calls("exEventDeviceOrientationChange"));
		assertEquals(1, calls("exEventScreenOrientationChange"));
	}

	@Test
	public void mediaPlayerPlaysPausesSeeksAndEnds() throws Exception {
		Object player = jnilib.soundOpen(folder.newFile("se.ogg").getPath().getBytes());
		assertNull(jnilib.soundOpen((folder.getRoot() + "/missing.ogg").getBytes()));
		jnilib.soundPlay(player);
		wait(110);
		assertTrue(jnilib.soundGetPlaying(player));
		jnilib.soundPauseOnly(player);
		assertFalse(jnilib.soundGetPlaying(player));
		jnilib.soundPause(player);	// pause on a paused player plays on
		assertTrue(jnilib.soundGetPlaying(player));
		jnilib.soundSeek(player, 500);
		Engines.idle();
		assertEquals(500, jnilib.soundGetPosition(player));
		assertEquals(1000, jnilib.soundGetDuration(player));

		wait(600);
		assertFalse(jnilib.soundGetPlaying(player));
		assertTrue(jnilib.soundGetPlayEnd(player));
		jnilib.soundClearPlayEnd(player);
		assertFalse(jnilib.soundGetPlayEnd(player));

		// an app pause and resume plays on from where it was
		jnilib.soundPlay(player);
		wait(300);
		view.onPause();
		view.onResume();
		wait(20);
		assertTrue(jnilib.soundGetPlaying(player));
		assertTrue(jnilib.soundGetPosition(player) >= 300);
	}

	@Test
	public void playerSwitchedToTheSoundPoolPlaysThere() throws Exception {
		String path = folder.newFile("jingle.ogg").getPath();
		Object player = jnilib.soundOpen(path.getBytes());
		assertTrue(jnilib.soundChangeToSoundPool(player) == player);	// no pool yet
		assertTrue(jnilib.soundCreateSoundPool(4));
		assertFalse(jnilib.soundCreateSoundPool(4));
		Object pooled = jnilib.soundChangeToSoundPool(player);
		assertTrue(pooled instanceof CustomSoundPool);
		jnilib.soundPlay(pooled);
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(jnilib, "spool")).wasPathPlayed(path));

		view.onPause();
		view.onResume();
		jnilib.soundPlay(pooled);
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(jnilib, "spool")).wasPathPlayed(path));
	}
}
