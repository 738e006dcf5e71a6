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
import android.view.Surface;

import host.EngineCalls;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineDeviceTest.Streams.class)
public class EngineDeviceTest {
	@Rule public EngineCalls engine = new EngineCalls();
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	private SensorManager sensors;

	/** The device's SoundPool: its streams are numbered apart from its samples; notes each stop and volume. */
	@Implements(SoundPool.class)
	public static class Streams extends ShadowSoundPool {
		static final List<String> calls = new ArrayList<>();

		@Override
		@Implementation
		protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
			super._play(soundID, leftVolume, rightVolume, priority, loop, rate);
			return soundID + 100;
		}

		@Implementation
		protected void stop(int streamID) {
			calls.add("stop " + streamID);
		}

		@Implementation
		protected void setVolume(int streamID, float leftVolume, float rightVolume) {
			calls.add("volume " + streamID);
		}
	}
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

		// a device held steadily on its side, its screen turned upside down: one screen-orientation change
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
		Sensor orientation = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		assertTrue(jnilib.embeddedSetState(MatrixEngineJniLib.ExCommand_OrientationSensor, 1));
		engine.clear();
		for (int i = 0; i < 30; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
					.setValues(new float[] { 0f, 0f, 90f }).build());
		}
		assertEquals(30, calls("exEventDeviceOrientationChange"));
		assertEquals(1, calls("exEventScreenOrientationChange"));
		assertTrue(engine.list().contains("exEventScreenOrientationChange(h, 1)"));

		// a device with no sensors pauses too
		shadowOf(sensors).removeSensor(accelerometer);
		shadowOf(sensors).removeSensor(orientation);
		MatrixEngineSetting setting = Engines.setting();
		setting.sensorManager = sensors;
		MatrixEngineView bare = Engines.show(Robolectric.buildActivity(Activity.class).setup().get(), setting);
		Engines.startSurface(bare);
		bare.onPause();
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

		// a sound in the content's assets opens from the package
		Object asset = jnilib.soundOpen("/assets/CubePuzzleForSP.mxra".getBytes());
		jnilib.soundPlay(asset);
		wait(110);
		assertTrue(jnilib.soundGetPlaying(asset));
		assertEquals(1000, jnilib.soundGetDuration(asset));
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
		jnilib.soundSetLoop(pooled, true);
		jnilib.soundPlay(pooled);
		assertEquals(-1, shadowOf((SoundPool) ReflectionHelpers.getField(jnilib, "spool")).getPathPlaybacks(path).get(0).loop);
		Streams.calls.clear();
		jnilib.soundSetVolume(pooled, 0.5f);
		jnilib.soundStop(pooled);
		assertEquals(Arrays.asList("volume 101", "stop 101"), Streams.calls);

		view.onPause();
		view.onResume();
		jnilib.soundPlay(pooled);
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(jnilib, "spool")).wasPathPlayed(path));
	}
}
