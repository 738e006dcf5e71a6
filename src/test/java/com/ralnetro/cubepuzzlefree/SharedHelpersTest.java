package com.ralnetro.cubepuzzlefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

	@Test
	public void releaseLogGoesToLogcatWithItsMarksAndNeverToTheFile() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Common.checkSDcardStatus(false);
		Clog.clearLogFile();
		Clog.e("Stage", "load failed");
		Clog.w("Stage", "slow frame %d ms", 40);
		Clog.i("Stage", "started");
		Clog.d("Stage", "hidden");
		Clog.v("Stage", "hidden too");
		List<String> logged = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Stage")) {
			logged.add(item.type + " " + item.msg);
		}
		assertEquals(Arrays.asList(Log.ERROR + " load failed!!!", Log.WARN + " slow frame 40 ms!", Log.INFO + " started"), logged);
		assertFalse(new File(Clog.LOG_FILE).exists());
	}

	@Test
	public void commonReportsSdCardStateDateAndFreeVersion() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Common.checkSDcardStatus(false);
		assertTrue(Common.getSDcardStatus());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		Common.checkSDcardStatus(false);
		assertFalse(Common.getSDcardStatus());
		Common.checkSDcardStatus(true);
		assertTrue(Common.getSDcardStatus());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Common.checkSDcardStatus(true);
		assertFalse(Common.getSDcardStatus());

		assertTrue(Common.getCalendarStr().matches("\\d{4}/[ 1]\\d/[ 1-3]\\d [ 12]\\d:[ 1-5]\\d:[ 1-5]\\d"));

		assertTrue(Common.checkFreeVer(RuntimeEnvironment.getApplication()));
		assertFalse(Common.checkFreeVer(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public String getPackageName() {
				return "com.ralnetro.cubepuzzle";
			}
		}));
	}

	@Test
	public void eachDialogShowsItsTextAndCallsTheListenerForItsButtons() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<String> heard = new ArrayList<>();
		CommonDialog.setDialogListener(new CommonDialog.OnDialogListener() {
			@Override public void onListSelected(int type, int which) { heard.add("list " + type); }
			@Override public void onPositiveClick(int type, int which) { heard.add("yes " + type); }
			@Override public void onNegativeClick(int type, int which) { heard.add("no " + type); }
		});
		int[][] kinds = {
				{ CommonDialog.DAIALOG_TYPE_EXIT, R.string.dialog_exit_title, R.string.dialog_exit_msg },
				{ CommonDialog.DAIALOG_TYPE_ERROR, R.string.dialog_error_title, R.string.dialog_error_msg },
				{ CommonDialog.DAIALOG_TYPE_CANCEL, R.string.dialog_cancel_title, R.string.dialog_cancel_msg },
				{ CommonDialog.DAIALOG_TYPE_SD_STATE, R.string.dialog_sd_state_title, R.string.dialog_sd_state_msg } };
		for (int[] kind : kinds) {
			AlertDialog dialog = show(activity, kind[0], null);
			assertEquals(activity.getString(kind[1]), shadowOf(dialog).getTitle());
			assertEquals(activity.getString(kind[2]), shadowOf(dialog).getMessage());
			assertEquals(activity.getString(R.string.yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
			boolean asks = kind[0] == CommonDialog.DAIALOG_TYPE_EXIT;
			assertEquals(asks ? View.VISIBLE : View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			dialog.getButton(asks ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
		assertEquals(Arrays.asList("no 1", "yes 2", "yes 3", "yes 4"), heard);

		AlertDialog error = show(activity, CommonDialog.DAIALOG_TYPE_ERROR, "Disk full");
		assertEquals("Disk full", shadowOf(error).getMessage());
		CommonDialog.removeDialogListener();
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(4, heard.size());
	}

	private static AlertDialog show(MainActivity activity, int type, String message) {
		CommonDialog.showCommonDialog(activity.getSupportFragmentManager(), type, message);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
