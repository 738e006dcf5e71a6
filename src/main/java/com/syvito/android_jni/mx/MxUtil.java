/*
 * Reads the app's own package info through PackageManager in two ways. One checks whether the app
 * is flagged debuggable, and that result sets MatrixEngineGLView.DEBUG. The other looks up an
 * optional string in the application meta-data. If the package lookup fails, the first yields
 * false and the second null.
 */
package com.syvito.android_jni.mx;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MxUtil {
	protected static void setDebugConfigs(Context context) {
		boolean bDebug = isDebuggable(context);
		MatrixEngineGLView.DEBUG = bDebug;
	}
	
	protected static boolean isDebuggable(Context context) {
		boolean debuggable = false;

		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo(
					context.getPackageName(), 0);
			// Any nonzero result of masking with FLAG_DEBUGGABLE counts as debuggable.
			debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			/* debuggable variable will remain false */
		}

		return debuggable;
	}
	
	protected static String getJNILibraryAffixName(Context context, String metaTagName) {
		String affixName = null;
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (appinfo.metaData != null) {
				// getString gives null when the key is absent.
				affixName = appinfo.metaData.getString(metaTagName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			/* affixName will remain null */
		}
		return affixName;
	}

}
