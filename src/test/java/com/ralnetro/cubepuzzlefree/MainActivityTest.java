package com.ralnetro.cubepuzzlefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLUtils;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.socdm.d.adgeneration.ADG;
import com.syvito.android_jni.mx.Engines;
import com.syvito.android_jni.mx.MatrixEngineGLView;
import com.syvito.android_jni.mx.MatrixEngineJniLib;
import com.syvito.android_jni.mx.MatrixEngineView;

import host.StandInGL;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.Upload.class)
public class MainActivityTest {
	// the script's commands, as the content sends them
	static final int GetDebugFlag = 0x05000011, LaunchGallery = 0x05000012, GetImageIndex = 0x05000013,
			GetImagePath = 0x05000014, SetCastInfo = 0x05000015, SetCastImage = 0x05000016,
			GetImageReload = 0x05000017, OutputCustomLog = 0x05000018, GetAppName = 0x05000019,
			GetAppVerName = 0x05000020, CheckFreeVer = 0x05000021, SendGaEvent = 0x05000022,
			SetGaEvCategory = 0x05000023, SetGaEvAction = 0x05000024, SetGaEvLabel = 0x05000025,
			SetGaEvValue = 0x05000026, LaunchPlayStore = 0x05000027, GetAppState = 0x05000028;

	@Rule public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private MatrixEngineView mxe;
	private MatrixEngineJniLib jnilib;

	/** The device's GLUtils: notes the size and the making of the bitmap uploaded last. */
	@Implements(GLUtils.class)
	public static class Upload {
		static String last = null;

		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			last = bitmap.getWidth() + "x" + bitmap.getHeight() + ": " + shadowOf(bitmap).getDescription();
		}
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		mxe = (MatrixEngineView) content().getChildAt(0);
		jnilib = Engines.jnilib(mxe);
	}

	private ViewGroup content() {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	private int state(int command) {
		int[] value = { -1 };
		return jnilib.embeddedGetState(command, value) ? value[0] : -1;
	}

	private String string(int command) {
		byte[][] value = new byte[1][];
		return jnilib.embeddedGetString(command, value) ? new String(value[0]) : null;
	}

	private AlertDialog dialog() {
		Engines.idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void press(int button) {
		dialog().getButton(button).performClick();
		Engines.idle();
	}

	@Test
	public void launchShowsTheLogoThenTheEngineWithTheBannerAtTheBottom() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		ImageView logo = activity.findViewById(R.id.MatrixEngine_logo);
		assertTrue(logo.isShown() && logo.getDrawable() != null);
		assertTrue(logo.getAnimation() instanceof AlphaAnimation);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		mxe = (MatrixEngineView) content().getChildAt(0);
		assertTrue(mxe.getChildAt(0) instanceof MatrixEngineGLView);
		assertEquals("MatrixEngine2DView", mxe.getChildAt(1).getClass().getSimpleName());
		ADG adg = (ADG) ((RelativeLayout) mxe.getChildAt(2)).getChildAt(0);
		assertEquals(mxe.getHeight(), adg.getBottom());
		assertEquals(mxe.getWidth() / 2, (adg.getLeft() + adg.getRight()) / 2);
	}

	@Test
	public void surfaceChangeMarksCastImagesForReloadAndContentsFinishedEndsTheApp() {
		start();
		assertFalse(jnilib.embeddedGetState(GetImageReload, new int[1]));
		GL10 gl = Engines.startSurface(mxe);
		Engines.glView(mxe).onDrawFrame(gl);
		assertTrue(jnilib.embeddedGetState(GetImageReload, new int[1]));
		assertFalse(jnilib.embeddedGetState(GetImageReload, new int[1]));

		activity.contentsFinished(mxe, 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theScriptReadsTheStateTheAppCameFrom() throws Exception {
		start();
		File bgm = folder.newFile("bgm.ogg");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 10));
		Object player = jnilib.soundOpen(bgm.getPath().getBytes());
		jnilib.soundPlay(player);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, state(GetAppState));	// idle, before the first resume
		assertEquals(1, state(GetAppState));

		controller.pause();
		assertFalse(jnilib.soundGetPlaying(player));
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(jnilib.soundGetPlaying(player));
		activity.onWindowFocusChanged(false);
		assertEquals(2, state(GetAppState));
		assertEquals(2, state(GetAppState));
		activity.onWindowFocusChanged(true);
		assertEquals(2, state(GetAppState));
		assertEquals(1, state(GetAppState));
	}

	@Test
	public void backAsksBeforeTheAppEnds() {
		start();
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.dialog_exit_title), shadowOf(dialog()).getTitle());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gaEventIsSentOnceWithItsParameters() {
		start();
		assertTrue(ShadowLog.getLogsForTag("GAV3").get(0).msg.startsWith("activityStart"));
		assertTrue(jnilib.embeddedSetString(SetGaEvCategory, "stage".getBytes()));
		assertTrue(jnilib.embeddedSetString(SetGaEvAction, "clear".getBytes()));
		assertTrue(jnilib.embeddedSetString(SetGaEvLabel, "3x3".getBytes()));
		assertTrue(jnilib.embeddedSetState(SetGaEvValue, 42));
		assertTrue(jnilib.embeddedSetState(SendGaEvent, 0));
		assertEquals("hit {&t=event, &ec=stage, &ea=clear, &el=3x3, &ev=42}",
				ShadowLog.getLogsForTag("GAV3").get(1).msg);

		jnilib.embeddedSetString(SetGaEvAction, "again".getBytes());
		assertFalse(jnilib.embeddedSetState(SendGaEvent, 0));
		controller.pause().stop();
		assertTrue(ShadowLog.getLogsForTag("GAV3").get(2).msg.startsWith("activityStop"));
	}

	@Test
	public void galleryPickHandsThePathAndTheIndexToTheScriptOnce() {
		start();
		assertTrue(jnilib.embeddedSetState(LaunchGallery, 3));
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("vnd.android.cursor.dir/image", pick.intent.getType());
		assertEquals(-1, state(GetImageIndex));	// not before the picker returns

		ContentValues row = new ContentValues();	// MediaStore's row for the picked image
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "face.jpg");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertFalse(jnilib.embeddedGetState(GetImageReload, new int[1]));	// a path waits
		assertTrue(string(GetImagePath).matches("/.*/face[^/]*\\.jpg"));
		assertNull(string(GetImagePath));
		assertEquals(3, state(GetImageIndex));
		assertEquals(-1, state(GetImageIndex));

		// a cancelled pick only shows the notice, which closes and leaves the app running
		jnilib.embeddedSetState(LaunchGallery, 4);
		pick = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals(activity.getString(R.string.dialog_cancel_title), shadowOf(dialog()).getTitle());
		assertNull(string(GetImagePath));
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void castImageUploadsTheCentredSquareIntoTheCastsTexture() throws Exception {
		start();
		GL10 gl = Engines.startSurface(mxe);
		File photo = folder.newFile("photo.png");
		ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", photo);

		mxe.setTextureId(1, 4, 77);	// the content's texture for cast 4
		assertEquals(1, jnilib.embeddedSetIntArray(SetCastInfo, new int[] { 1, 4 }));
		assertTrue(jnilib.embeddedSetString(SetCastImage, photo.getPath().getBytes()));
		assertTrue(Upload.last, Upload.last.matches("256x256: .*/photo.png at \\(100,0\\) with width 400 and height 400 .*"));
		assertEquals(77, StandInGL.of(gl).boundTexture);

		mxe.setTextureId(2, 5, 78);
		jnilib.embeddedSetIntArray(SetCastInfo, new int[] { 2, 5 });
		assertTrue(jnilib.embeddedSetString(SetCastImage, "/res/drawable/cthx.png".getBytes()));
		assertEquals("128x128: Bitmap for resource:com.ralnetro.cubepuzzlefree:drawable/cthxb", Upload.last);
		assertEquals(78, StandInGL.of(gl).boundTexture);

		jnilib.embeddedSetIntArray(SetCastInfo, new int[] { 1, 9 });	// no texture for this cast
		assertFalse(jnilib.embeddedSetString(SetCastImage, photo.getPath().getBytes()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void storePageOpensTheFullVersionsMarketLink() {
		start();
		assertTrue(jnilib.embeddedSetState(LaunchPlayStore, 0));
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.ralnetro.cubepuzzle", intent.getDataString());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);	// no store app
		assertFalse(jnilib.embeddedSetState(LaunchPlayStore, 0));
	}

	@Test
	public void scriptQueriesAnswerFromTheApp() {
		start();
		assertEquals(activity.getString(R.string.app_name) + " ", string(GetAppName));
		assertEquals("1.0", string(GetAppVerName));
		assertFalse(jnilib.embeddedGetState(GetDebugFlag, new int[1]));
		assertTrue(jnilib.embeddedGetState(CheckFreeVer, new int[1]));
		assertTrue(jnilib.embeddedSetString(OutputCustomLog, "stage 3".getBytes()));
		assertFalse(jnilib.embeddedSetString(OutputCustomLog, new byte[0]));
	}
}
