/*
 * Holds process-wide static settings shared by the logger and other classes: a debug flag, the
 * locale used for formatting, and an external-storage flag that checkSDcardStatus sets and
 * getSDcardStatus reads. It also builds the timestamp string for log entries and tells whether the
 * running package is the free edition. Although the class extends Activity, every member shown is
 * static.
 */
package com.ralnetro.cubepuzzlefree;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.util.Calendar;
import java.util.Locale;

public class Common extends Activity {
	protected static final String CLASS_TAG = Common.class.getSimpleName();

	private static final String FREE_APP_PACKAGE_NAME = "com.ralnetro.cubepuzzlefree";

	private static boolean mDebuggable = false;		// true:Debug版, false:Release版
	private static Locale mLocale = Locale.getDefault();
	private static boolean mSdEnabled = false; 
	/**
	 * Freeﾊﾞｰｼﾞｮﾝか判定
	 */
	public static boolean checkFreeVer(Context context) {
		boolean ret = false;
		
		String packageName = context.getPackageName();
		// Only an exact package-name match counts as the free edition.
		ret = FREE_APP_PACKAGE_NAME.equals(packageName);
		Clog.d(CLASS_TAG, "= " + ret);
		return ret;
	}
	
	/**
	 * DEBUG版か判定する
	 */
	public static boolean isDebuggable() {
		return mDebuggable;
	}
	
	public static Locale getLocale() {
		return mLocale;
	}

	/**
	 * getCalendarStr: 日時の文字列を取得する
	 *
	 * @return   日時の文字列
	 */
	public static String getCalendarStr() {
		// 日時のstringを作成
		Calendar calendar = Calendar.getInstance();
		// Month is zero-based and gets 1 added, and "%2d" pads with a space rather than a zero, so
		// a month value of 2 prints as " 3" and 7 seconds as " 7".
		String CalStr = calendar.get(Calendar.YEAR) + "/"
				+ String.format(Common.getLocale(), "%2d", calendar.get(Calendar.MONTH)+1) + "/"
				+ String.format(Common.getLocale(), "%2d", calendar.get(Calendar.DAY_OF_MONTH)) + " "
				+ String.format(Common.getLocale(), "%2d", calendar.get(Calendar.HOUR_OF_DAY)) + ":"
				+ String.format(Common.getLocale(), "%2d", calendar.get(Calendar.MINUTE)) + ":"
				+ String.format(Common.getLocale(), "%2d", calendar.get(Calendar.SECOND));
		return CalStr;
	}
	
	
	public static void checkSDcardStatus(boolean readOnly) {
		boolean	ret =false;
		String state = Environment.getExternalStorageState();
		Clog.d(CLASS_TAG, state);

		// 読み込み・書き込み可能な場合有効にする
		ret = Environment.MEDIA_MOUNTED.equals(state);

		// 読み取りのみでよい場合、書き込み不可でも読み取り可能なら有効にする
		if (readOnly && (ret == false)) { 
			// A read-only mount counts only when the caller asked for read access.
			if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				ret = true;
			}
		}
		// Any other state, such as unmounted or removed, leaves the flag false; putLogFile stays
		// silent until a call here sets it true.
		mSdEnabled=ret;
	}
	
	
	public static boolean getSDcardStatus() {
		return mSdEnabled;
	}
	

}
