/*
 * Stand-in for the engine itself, the native library mxengine-jni that MatrixEngineJniLib loads.
 * It runs no script and draws nothing: it keeps engines by handle, opens the content as the engine
 * would (assets through the MatrixEngineJniLib's own assetOpen/assetClose, other names as files),
 * keeps each engine's cast texture ids, hands scaling back through mxeScalingChanged, and accepts
 * every other call. Each call but update and getTextureId prints one line to System.out.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define MAX_ENGINES 16
#define MAX_TEXTURES 256
#define ERR_OK 0
#define ERR_SYSTEMERROR 1

typedef struct {
	jint type;
	jint num;
	jint id;
} Texture;

typedef struct {
	int used;
	int textureCount;
	Texture textures[MAX_TEXTURES];
} Engine;

static Engine engines[MAX_ENGINES];

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[1024];
	va_list ap;
	int n = snprintf(line, sizeof(line), "mxengine stand-in: ");
	va_start(ap, fmt);
	vsnprintf(line + n, sizeof(line) - n, fmt, ap);
	va_end(ap);

	jclass systemClass = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
	jclass streamClass = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, streamClass, "println", "(Ljava/lang/String;)V");
	jstring str = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, str);
	(*env)->DeleteLocalRef(env, str);
	(*env)->DeleteLocalRef(env, streamClass);
	(*env)->DeleteLocalRef(env, out);
	(*env)->DeleteLocalRef(env, systemClass);
}

static Engine *engine(jint handle)
{
	if (handle < 1 || handle > MAX_ENGINES || !engines[handle - 1].used) {
		return NULL;
	}
	return &engines[handle - 1];
}

/* The content opens when its asset (through the Java layer) or its file can be read. */
static int contentOpens(JNIEnv *env, jobject self, const char *name)
{
	if (strncmp(name, "/assets/", 8) == 0) {
		jclass cls = (*env)->GetObjectClass(env, self);
		jmethodID assetOpen = (*env)->GetMethodID(env, cls, "assetOpen", "([B)I");
		jmethodID assetClose = (*env)->GetMethodID(env, cls, "assetClose", "()V");
		jsize len = (jsize)strlen(name + 8);
		jbyteArray bytes = (*env)->NewByteArray(env, len);
		(*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *)(name + 8));
		jint result = (*env)->CallIntMethod(env, self, assetOpen, bytes);
		(*env)->CallVoidMethod(env, self, assetClose);
		(*env)->DeleteLocalRef(env, bytes);
		(*env)->DeleteLocalRef(env, cls);
		return result == 0;
	}
	FILE *fp = fopen(name, "rb");
	if (fp == NULL) {
		return 0;
	}
	fclose(fp);
	return 1;
}

#define FN(name) Java_com_syvito_android_1jni_mx_MatrixEngineJniLib_##name

JNIEXPORT jint JNICALL FN(open)(JNIEnv *env, jobject self, jstring fname, jobject view)
{
	jint handle = 0;
	const char *name = (fname == NULL) ? NULL : (*env)->GetStringUTFChars(env, fname, NULL);
	if (name != NULL && contentOpens(env, self, name)) {
		for (int i = 0; i < MAX_ENGINES; i++) {
			if (!engines[i].used) {
				memset(&engines[i], 0, sizeof(Engine));
				engines[i].used = 1;
				handle = i + 1;
				break;
			}
		}
	}
	say(env, "open(%s) = %d", (name == NULL) ? "null" : name, handle);
	if (name != NULL) {
		(*env)->ReleaseStringUTFChars(env, fname, name);
	}
	return handle;
}

JNIEXPORT void JNICALL FN(close)(JNIEnv *env, jobject self, jint handle)
{
	Engine *e = engine(handle);
	if (e != NULL) {
		e->used = 0;
	}
	say(env, "close(%d)", handle);
}

JNIEXPORT jint JNICALL FN(prepare)(JNIEnv *env, jobject self, jint handle)
{
	jint result = (engine(handle) != NULL) ? ERR_OK : ERR_SYSTEMERROR;
	say(env, "prepare(%d) = %d", handle, result);
	return result;
}

JNIEXPORT jint JNICALL FN(update)(JNIEnv *env, jobject self, jint handle)
{
	return (engine(handle) != NULL) ? ERR_OK : ERR_SYSTEMERROR;
}

JNIEXPORT void JNICALL FN(restoreTexture)(JNIEnv *env, jobject self, jint handle)
{
	say(env, "restoreTexture(%d)", handle);
}

JNIEXPORT void JNICALL FN(setOptionInt)(JNIEnv *env, jobject self, jint handle, jint optID, jint optValue)
{
	say(env, "setOptionInt(%d, 0x%x, %d)", handle, optID, optValue);
}

JNIEXPORT void JNICALL FN(setOptionObject)(JNIEnv *env, jobject self, jint handle, jint optID, jobject optValue)
{
	say(env, "setOptionObject(%d, 0x%x, %s)", handle, optID, (optValue == NULL) ? "null" : "object");
}

JNIEXPORT void JNICALL FN(setScalingParams)(JNIEnv *env, jobject self, jint handle, jint mode,
		jint w, jint h, jfloat scaleX, jfloat scaleY)
{
	say(env, "setScalingParams(%d, %d, %d, %d, %g, %g)", handle, mode, w, h, scaleX, scaleY);
	if (engine(handle) != NULL) {
		jclass cls = (*env)->GetObjectClass(env, self);
		jmethodID changed = (*env)->GetMethodID(env, cls, "mxeScalingChanged", "(FF)V");
		(*env)->CallVoidMethod(env, self, changed, scaleX, scaleY);
		(*env)->DeleteLocalRef(env, cls);
	}
}

JNIEXPORT void JNICALL FN(eventKeyDown)(JNIEnv *env, jobject self, jint handle, jint keyCode, jint reserved)
{
	say(env, "eventKeyDown(%d, %d, %d)", handle, keyCode, reserved);
}

JNIEXPORT void JNICALL FN(eventKeyUp)(JNIEnv *env, jobject self, jint handle, jint keyCode, jint reserved)
{
	say(env, "eventKeyUp(%d, %d, %d)", handle, keyCode, reserved);
}

JNIEXPORT void JNICALL FN(eventKeyTrigger)(JNIEnv *env, jobject self, jint handle, jint keyCode, jint reserved)
{
	say(env, "eventKeyTrigger(%d, %d, %d)", handle, keyCode, reserved);
}

JNIEXPORT void JNICALL FN(eventMouseMove)(JNIEnv *env, jobject self, jint handle, jint x, jint y, jint mouseID)
{
	say(env, "eventMouseMove(%d, %d, %d, %d)", handle, x, y, mouseID);
}

JNIEXPORT void JNICALL FN(eventMouseDown)(JNIEnv *env, jobject self, jint handle, jint mouseID)
{
	say(env, "eventMouseDown(%d, %d)", handle, mouseID);
}

JNIEXPORT void JNICALL FN(eventMouseUp)(JNIEnv *env, jobject self, jint handle, jint mouseID)
{
	say(env, "eventMouseUp(%d, %d)", handle, mouseID);
}

JNIEXPORT void JNICALL FN(exEventDeviceOrientationChange)(JNIEnv *env, jobject self, jint handle,
		jint accuracy, jfloat azimuth, jfloat pitch, jfloat roll)
{
	say(env, "exEventDeviceOrientationChange(%d, %d, %g, %g, %g)", handle, accuracy, azimuth, pitch, roll);
}

JNIEXPORT void JNICALL FN(exEventScreenOrientationChange)(JNIEnv *env, jobject self, jint handle, jint orientation)
{
	say(env, "exEventScreenOrientationChange(%d, %d)", handle, orientation);
}

JNIEXPORT void JNICALL FN(exEventAccelerometerChange)(JNIEnv *env, jobject self, jint handle,
		jint accuracy, jfloat gx, jfloat gy, jfloat gz)
{
	say(env, "exEventAccelerometerChange(%d, %d, %g, %g, %g)", handle, accuracy, gx, gy, gz);
}

JNIEXPORT void JNICALL FN(exEventMagneticFieldChange)(JNIEnv *env, jobject self, jint handle,
		jint accuracy, jfloat x, jfloat y, jfloat z)
{
	say(env, "exEventMagneticFieldChange(%d, %d, %g, %g, %g)", handle, accuracy, x, y, z);
}

JNIEXPORT void JNICALL FN(exEventLightChange)(JNIEnv *env, jobject self, jint handle, jint accuracy, jfloat value)
{
	say(env, "exEventLightChange(%d, %d, %g)", handle, accuracy, value);
}

JNIEXPORT void JNICALL FN(exEventProximityChange)(JNIEnv *env, jobject self, jint handle, jint accuracy, jfloat value)
{
	say(env, "exEventProximityChange(%d, %d, %g)", handle, accuracy, value);
}

JNIEXPORT void JNICALL FN(exEventTemperatureChange)(JNIEnv *env, jobject self, jint handle, jint accuracy, jfloat value)
{
	say(env, "exEventTemperatureChange(%d, %d, %g)", handle, accuracy, value);
}

JNIEXPORT void JNICALL FN(exEventGesture)(JNIEnv *env, jobject self, jint handle, jint gestureId,
		jfloat x0, jfloat y0, jfloat x1, jfloat y1, jfloat x2, jfloat y2)
{
	say(env, "exEventGesture(%d, %d, %g, %g, %g, %g, %g, %g)", handle, gestureId, x0, y0, x1, y1, x2, y2);
}

JNIEXPORT void JNICALL FN(exEventWallpaperOffsetChange)(JNIEnv *env, jobject self, jint handle,
		jfloat xoffset, jfloat yoffset, jfloat xstep, jfloat ystep, jint xpixel, jint ypixel)
{
	say(env, "exEventWallpaperOffsetChange(%d, %g, %g, %g, %g, %d, %d)", handle, xoffset, yoffset,
			xstep, ystep, xpixel, ypixel);
}

/* The index of the cast's texture id, or textureCount when the cast has none yet. */
static int textureIndex(Engine *e, jint castType, jint castNum)
{
	int i = 0;
	while (i < e->textureCount && !(e->textures[i].type == castType && e->textures[i].num == castNum)) {
		i++;
	}
	return i;
}

JNIEXPORT jint JNICALL FN(getTextureId)(JNIEnv *env, jobject self, jint handle, jint castType, jint castNum)
{
	Engine *e = engine(handle);
	if (e == NULL) {
		return 0;
	}
	int i = textureIndex(e, castType, castNum);
	return (i < e->textureCount) ? e->textures[i].id : 0;
}

JNIEXPORT void JNICALL FN(setTextureId)(JNIEnv *env, jobject self, jint handle, jint castType, jint castNum, jint texId)
{
	say(env, "setTextureId(%d, %d, %d, %d)", handle, castType, castNum, texId);
	Engine *e = engine(handle);
	if (e == NULL) {
		return;
	}
	int i = textureIndex(e, castType, castNum);
	if (i == MAX_TEXTURES) {
		return;
	}
	if (i == e->textureCount) {
		e->textureCount++;
	}
	e->textures[i].type = castType;
	e->textures[i].num = castNum;
	e->textures[i].id = texId;
}

JNIEXPORT jboolean JNICALL FN(checkStageSize)(JNIEnv *env, jobject self, jstring fname, jintArray size)
{
	say(env, "checkStageSize()");
	return JNI_FALSE;
}

JNIEXPORT void JNICALL FN(httpSetConnectionStatus)(JNIEnv *env, jobject self, jint nativeHandle,
		jint status, jint consumed, jint total)
{
	say(env, "httpSetConnectionStatus(%d, %d, %d, %d)", nativeHandle, status, consumed, total);
}

JNIEXPORT void JNICALL FN(httpSetResultStatus)(JNIEnv *env, jobject self, jint nativeHandle, jint status)
{
	say(env, "httpSetResultStatus(%d, %d)", nativeHandle, status);
}
