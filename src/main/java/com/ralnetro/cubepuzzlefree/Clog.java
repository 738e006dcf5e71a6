/*
 * Routes log messages to Android logcat and, in debug mode, to a UTF-8 text file on external
 * storage. Each of the level methods d, i, v, w and e has four overloads. In debug mode they
 * prefix the caller's line number and method name from getDebugInfo and hand the line to
 * putLogFile, which appends one timestamped entry per call. Outside debug mode d, v, sql and tract
 * do nothing, while i, w and e still reach logcat without the prefix. File writes also need
 * Common.checkSDcardStatus to have marked storage usable, and I/O errors are printed rather than
 * thrown.
 */
package com.ralnetro.cubepuzzlefree;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class Clog {

	/**
	 * Tag for the logger's own messages, such as the clear marker and a failed caller lookup;
	 * SQL_TAG and TRACE_TAG below label the sql and tract output.
	 */
	private static final String CUSTOM_TAG = "CustomLogClass";	// CustomLog用のTAG
	private static final String SQL_TAG = "SQL";
	private static final String TRACE_TAG = "TRACT";	

	/**
	 * Read once when the class loads, so later changes to the debug flag do not switch file output
	 * on or off; it gates both clearLogFile and putLogFile.
	 */
	private static boolean mFileOutput = Common.isDebuggable(); // ログファイルに出力するか
	/**
	 * Level labels written into the second column of each file line; all but the longer verbose
	 * label end in a tab so the following columns roughly line up.
	 */
	private static final String LOG_LV_VER = "<Verbose>";
	private static final String LOG_LV_INFO = "<Info>\t";
	private static final String LOG_LV_DBG = "<Debug>\t";
	private static final String LOG_LV_WARN = "<Warn>\t";
	private static final String LOG_LV_ERR = "<Error>\t";

	//----------------------------------------------------------------------
	// ログ保存ファイルのディレクトリ・ファイル名
	//----------------------------------------------------------------------
	public static final String LOG_DIR 
		= Environment.getExternalStorageDirectory().getPath() + "/log/";
	/**
	 * putLogFile creates LOG_DIR before opening this file, but clearLogFile only acts when the
	 * file already exists.
	 */
	public static final String LOG_FILE = LOG_DIR + "cubepuzzle_log.txt";	// ログ保存ファイル

	//----------------------------------------------------------------------
	// ログファイルをクリアする
	//----------------------------------------------------------------------
	public static void clearLogFile() {
		// ログ出力ができない時は無視します。
		if(!mFileOutput)
			return;

		// Clearing is skipped when the file does not exist.
		File logFile = new File(LOG_FILE);

		// ログファイルが存在しない時は無視します。
		if (!logFile.exists())
			return;

		// Opening with append set to false truncates the file, and one marker line is written
		// straight away, so a cleared file is never left empty.
		try {
			FileOutputStream	fOs = new FileOutputStream(LOG_FILE, false);
			// Closing the writer closes the file, on a failed write too.
			try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fOs, "UTF-8"))) {
				bw.append(Common.getCalendarStr() + "\t" + LOG_LV_INFO + "\t" + CUSTOM_TAG + "\t: "+ "<< clearLogFile >>" + "\n");
			}

			// ログを出力
			Log.i(CUSTOM_TAG, "<< clearLogFile >>");

		} catch (UnsupportedEncodingException e) {
			// All failures are printed and swallowed, so callers never learn that clearing failed.
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return;
	}// clearLogFile

	//----------------------------------------------------------------------
	// ログファイルに文字列を格納
	//----------------------------------------------------------------------
	public static void putLogFile(String logLv, String text) {
		// ログ出力ができない時やSDｶｰﾄﾞが使えない時は無視します。
		if(mFileOutput == false || Common.getSDcardStatus() == false)
			return;

		// Each call opens the file, appends one line and closes it again, so no handle is held
		// between log calls.
		try {
			// ログ出力ディレクトリを作成
			Clog.mkdir_p(LOG_DIR);

			// ファイル更新モードでファイルを開く
			FileOutputStream	fOs = new FileOutputStream(LOG_FILE, true);
			// try-with-resources closes the writer, and with it the file, even when the append
			// throws.
			try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fOs, "UTF-8"))) {
				// Line layout is timestamp, tab, level label, tab, text; the level methods pass
				// text as tag plus a tab and colon followed by the message.
				bw.append(Common.getCalendarStr() + "\t" + logLv + "\t" + text + "\n");
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return;
	}// putLogFile

	//------------------------------------------------------------------------------
	//
	//	Function	: mkdir_p(1)
	//	Purpose	: mkdir -p 機能
	//	Retval	: TRUE/FALSE  作成した/既に存在した
	//------------------------------------------------------------------------------
	public static boolean mkdir_p(String path) throws IOException {
		// Returns true only when the directory was created now and false when it already existed;
		// putLogFile ignores the result and relies on the exceptions.
		boolean create = false;
		File dir = new File(path);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {	// mkdir executes
				// mkdirs can create the missing parents and then fail on the last level; the
				// partial tree is left behind.
				throw new IOException("File.mkdirs() failed.");
			}
			create = true;
		} else if (!dir.isDirectory()) {
			// A plain file with the same name makes the path unusable as a directory, which is
			// reported as an IOException.
			throw new IOException("Cannot create path. " + dir.toString()
					+ " already exists and is not a directory.");
		}
		return create;
	}


	//=========================================================================
	//
	// Debug
	//
	//=========================================================================
	// DEBUG
	public static void d(String tag, String msg) {
		// Outside debug mode nothing is built or formatted, so the format and its arguments cost
		// nothing.
		if (!Common.isDebuggable())
			return;

		msg = getDebugInfo() + " : " + msg;
		Log.d(tag, msg);
		Clog.putLogFile(LOG_LV_DBG, tag + "\t: " + msg);
	}

	// DEBUG
	public static void d(String tag, String format, Object... args) {
		if (!Common.isDebuggable())
			return;

		// Formatting uses Common.getLocale, the default locale captured when Common loaded, so
		// digits and separators follow that locale.
		String msg = getDebugInfo() + " : " + String.format(Common.getLocale(),format, args);
		Log.d(tag, msg);
		Clog.putLogFile(LOG_LV_DBG, tag + "\t: " + msg);
	}

	// DEBUG
	public static void d(String tag, Throwable tr, String msg) {
		if (!Common.isDebuggable())
			return;

		msg = getDebugInfo() + " : " + msg;
		// The throwable reaches logcat only; the file gets just the message text, without the
		// stack trace.
		Log.d(tag, msg, tr);
		Clog.putLogFile(LOG_LV_DBG, tag + "\t: " + msg);
	}

	// DEBUG
	public static void d(String tag, Throwable tr, String format, Object... args) {
		if (!Common.isDebuggable())
			return;

		String msg = getDebugInfo() + " : " + String.format(Common.getLocale(),format, args);
		Log.d(tag, msg, tr);
		Clog.putLogFile(LOG_LV_DBG, tag + "\t: " + msg);
	}

	//=========================================================================
	//
	// Info
	//
	//=========================================================================
	// INFO
	public static void i(String tag, String msg) {
		// Info always reaches logcat; only in debug mode does it gain the caller prefix and a file
		// copy.
		if (Common.isDebuggable()) {

			msg = getDebugInfo() + " : " + msg;
			Log.i(tag, msg);
			Clog.putLogFile(LOG_LV_INFO, tag + "\t: " + msg);
		} else {
			Log.i(tag, msg);
		}
	}
	
	// INFO
	public static void i(String tag, String format, Object... args) {

		// Formatting happens before the branch, so a bad format string throws in release mode as
		// well.
		String msg =  String.format(Common.getLocale(),format, args);
		if (Common.isDebuggable()) {

			msg = getDebugInfo() + " : " + msg;
			Log.i(tag, msg);
			Clog.putLogFile(LOG_LV_INFO, tag + "\t: " + msg);

		} else {
			Log.i(tag, msg);
		}

	}
	
	// INFO
	public static void i(String tag, Throwable tr, String msg) {
		if (Common.isDebuggable()) {

			msg = getDebugInfo() + " : " + msg;
			Log.i(tag, msg, tr);
			Clog.putLogFile(LOG_LV_INFO, tag + "\t: " + msg);

		} else {
			Log.i(tag, msg, tr);
		}
	}
	
	// INFO
	public static void i(String tag, Throwable tr, String format, Object... args) {
		String msg = String.format(Common.getLocale(),format, args);

		if (Common.isDebuggable()) {
			msg = getDebugInfo() + " : " + msg;
			Log.i(tag, msg, tr);
			Clog.putLogFile(LOG_LV_INFO, tag + "\t: " + msg);
		} else {
			Log.i(tag, msg, tr);
		}
	}

	//=========================================================================
	//
	// Verbose
	//
	//=========================================================================
	// Verbose
	public static void v(String tag, String msg) {
		// Verbose follows the same pattern as debug: nothing at all outside debug mode.
		if (!Common.isDebuggable())
			return;

		msg = getDebugInfo() + " : " + msg;
		Log.v(tag, msg);
		Clog.putLogFile(LOG_LV_VER, tag + "\t: " + msg);
	}
	
	// Verbose
	public static void v(String tag, String format, Object... args) {
		if (!Common.isDebuggable())
			return;

		String msg = getDebugInfo() + " : " + String.format(Common.getLocale(),format, args);
		Log.v(tag, msg);
		Clog.putLogFile(LOG_LV_VER, tag + "\t: " + msg);

	}
	
	// Verbose
	public static void v(String tag, Throwable tr, String msg) {
		if (!Common.isDebuggable())
			return;

		msg = getDebugInfo() + " : " + msg;
		Log.v(tag, msg, tr);
		Clog.putLogFile(LOG_LV_VER, tag + "\t: " + msg);
	}
	
	// Verbose
	public static void v(String tag, Throwable tr, String format, Object... args) {
		if (!Common.isDebuggable())
			return;

		String msg = getDebugInfo() + " : " + String.format(Common.getLocale(),format, args);
		Log.v(tag, msg, tr);
		Clog.putLogFile(LOG_LV_VER, tag + "\t: " + msg);
	}

	//=========================================================================
	//
	// Waring
	//
	//=========================================================================
	// Waring
	public static void w(String tag, String msg) {
		if (Common.isDebuggable()) {
			// One "!" is added in both branches; in debug mode it sits inside msg, so the file
			// line carries it too.
			msg = getDebugInfo() + " : " + msg + "!";
			Log.w(tag, msg);
			Clog.putLogFile(LOG_LV_WARN, tag + "\t: " + msg);
		} else {
			Log.w(tag, msg + "!");
		}
	}

	// Waring
	public static void w(String tag, String format, Object... args) {
		String msg = String.format(Common.getLocale(),format, args);
		if (Common.isDebuggable()) {
			msg = getDebugInfo() + " : " + msg + "!";
			Log.w(tag, msg);
			Clog.putLogFile(LOG_LV_WARN, tag + "\t: " + msg);
		} else {
			Log.w(tag, msg + "!");
		}
	}

	// Waring
	public static void w(String tag, Throwable tr, String msg) {
		if (Common.isDebuggable()) {
			msg = getDebugInfo() + " : " + msg + "!";
			Log.w(tag, msg, tr);
			Clog.putLogFile(LOG_LV_WARN, tag + "\t: " + msg);
		} else {
			Log.w(tag, msg + "!", tr);
		}
	}

	// Waring
	public static void w(String tag, Throwable tr, String format, Object... args) {
		String msg = String.format(Common.getLocale(),format, args);
		if (Common.isDebuggable()) {
			msg = getDebugInfo() + " : " + msg + "!";
			Log.w(tag, msg, tr);
			Clog.putLogFile(LOG_LV_WARN, tag + "\t: " + msg);
		} else {
			Log.w(tag, msg + "!", tr);
		}
	}
	//=========================================================================
	//
	// Error
	//
	//=========================================================================
	// Error
	public static void e(String tag, String msg) {
		if (Common.isDebuggable()) {
			// Errors are marked with "!!!" the same way warnings get "!", in logcat and in the
			// file.
			msg = getDebugInfo() + " : " + msg + "!!!";
			Log.e(tag, msg);
			Clog.putLogFile(LOG_LV_ERR, tag + "\t: " + msg);
		} else {
			Log.e(tag, msg + "!!!");
		}
	}

	// Error
	public static void e(String tag, String format, Object... args) {

		String msg = String.format(Common.getLocale(),format, args);
		if (Common.isDebuggable()) {
			msg = getDebugInfo() + " : " + msg + "!!!";
			Log.e(tag, msg);
			Clog.putLogFile(LOG_LV_ERR, tag + "\t: " + msg);

		} else {
			Log.e(tag, msg + "!!!");
		}
	}

	// Error
	public static void e(String tag, Throwable tr, String msg) {
		if (Common.isDebuggable()) {
			msg = getDebugInfo() + " : " + msg + "!!!";
			Log.e(tag, msg, tr);
			Clog.putLogFile(LOG_LV_ERR, tag + "\t: " + msg);
		} else {
			Log.e(tag, msg + "!!!", tr);
		}
	}

	// Error
	public static void e(String tag, Throwable tr, String format, Object... args) {

		String msg = String.format(Common.getLocale(),format, args);
		if (Common.isDebuggable()) {
			msg = getDebugInfo() + " : " + msg + "!!!";
			Log.e(tag, msg, tr);
			Clog.putLogFile(LOG_LV_ERR, tag + "\t: " + msg);

		} else {
			Log.e(tag, msg + "!!!", tr);
		}
	}

	/**
	 * ログ出力メソッド名/行番号等を取得
	 */
	private static String getDebugInfo() {

		String traceLog = "";

		try {
			// Stacktrase配列のインデクスを"4"にするのは呼び出し元を取得するため
			traceLog += "L:" + String.format(Common.getLocale(), "%3d", Thread.currentThread().getStackTrace()[4].getLineNumber()) + " ";
			traceLog += Thread.currentThread().getStackTrace()[4].getMethodName();
		} catch (Exception e) {
			Log.d(CUSTOM_TAG,"行番号・メソッド名の取得に失敗しました。");
		}

		return traceLog;
	}
	
	//=========================================================================
	//
	// SQL
	//
	//=========================================================================
	// SQL
	public static void sql(String sql) {
		if (Common.isDebuggable()) {
			String msg = "";
			// sql calls both helpers from the same depth, so index 4 here names the caller of sql
			// and index 5 in getDebugInfoSql names that caller's caller, giving two lines per
			// statement.
			msg = getDebugInfo();
			Log.d(SQL_TAG, msg);
			Clog.putLogFile(LOG_LV_DBG, SQL_TAG + "\t: " + msg);
			msg = getDebugInfoSql() + " : " + sql;
			Log.d(SQL_TAG, msg);
			Clog.putLogFile(LOG_LV_DBG, SQL_TAG + "\t: " + msg);
		}
	}

	/**
	 * sql表示用 ログ出力メソッド名/行番号を取得
	 */
	private static String getDebugInfoSql() {

		// Gets a hook for method and linenumber
		String traceLog = "";

		try {
			traceLog += "L:"
					+ String.format(Common.getLocale(), "%3d", Thread
							.currentThread().getStackTrace()[5]
							.getLineNumber()) + " ";
			traceLog += Thread.currentThread().getStackTrace()[5]
					.getMethodName();
		} catch (Exception e) {
			// On failure the message itself replaces the prefix, so it is both logged here and
			// returned ahead of the SQL text.
			traceLog = "行番号・メソッド名の取得に失敗しました。";
			Log.d(SQL_TAG, traceLog);
			Clog.putLogFile(LOG_LV_DBG, SQL_TAG + "\t: " + traceLog);
		}

		return traceLog;
	}

	//=========================================================================
	//
	// TRACE : 中身のないリリースビルド時は無処理
	//
	//=========================================================================
	// TRACE
	public static void tract() {
		if (Common.isDebuggable()) {
			try {
				// A fresh Throwable records the current stack; element 0 is tract itself and is
				// skipped, so the output starts at its caller.
				final Throwable th = new Throwable();
				for (StackTraceElement ste : th.getStackTrace()) {
					if (th.getStackTrace()[0].equals(ste)) {
						continue;
					}
					// Each remaining frame becomes one line, for example "pkg.Game#onMove(120)",
					// written to logcat and the file.
					String traceLog = ste.getClassName() + "#"
							+ ste.getMethodName() + "(" + ste.getLineNumber()
							+ ")";
					Log.d(TRACE_TAG, traceLog);
					Clog.putLogFile(LOG_LV_DBG, TRACE_TAG + "\t: " + traceLog);

				}
			} catch (Throwable e) {
				// Any failure while walking the stack is logged as a warning and never propagates
				// to the caller.
				Clog.w(TRACE_TAG, "ログ出力エラー(処理には影響なし)");
			}
		}
	}

}
