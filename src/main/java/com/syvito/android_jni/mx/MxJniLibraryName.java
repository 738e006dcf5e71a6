/*
 * Resolves the native library name and caches it in the shared static JNILibraryName, so whichever
 * of obtain or obtainDefault runs first fixes the result for later calls.
 */
package com.syvito.android_jni.mx;

import android.content.Context;

public class MxJniLibraryName {
	public static final String MX_JNI_LIBRARY_NAME = "mxengine-jni";
	public static final String MX_JNI_LIBRARY_TAGNAME = "MxJniLibraryAffix";
	public static String JNILibraryName = null;
	public static String obtain(Context context) {
		if (JNILibraryName == null) {
			JNILibraryName = MX_JNI_LIBRARY_NAME;
			String affixName = MxUtil.getJNILibraryAffixName(context, MX_JNI_LIBRARY_TAGNAME);
			// A missing or empty meta-data affix keeps the base name; an affix "x" gives
			// "mxengine-jni.x".
			if (affixName != null && affixName.length()>0) {
				JNILibraryName += "." + affixName;
			}
		}
		return JNILibraryName;
	}

	public static String obtainDefault() {
		if (JNILibraryName == null) {
			JNILibraryName = MX_JNI_LIBRARY_NAME;
		}
		return JNILibraryName;
	}
}
