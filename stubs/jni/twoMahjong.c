/*
 * Stand-in for the game's native side (libtwoMahjong, cocos2d-x C++): the four JNI callbacks
 * that MainActivity declares. Each writes its name and arguments through android.util.Log with
 * tag "twoMahjong", so a run can read what reached the game.
 */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "twoMahjong"), (*env)->NewStringUTF(env, text));
}

/* copies a Java string (or "null") into buf */
static const char *text(JNIEnv *env, jstring str, char *buf, size_t size)
{
	if (str == NULL) {
		snprintf(buf, size, "null");
	} else {
		const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
		snprintf(buf, size, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, str, chars);
	}
	return buf;
}

JNIEXPORT void JNICALL Java_com_evteza_cocoa_twomahjong_cmge_MainActivity_nativeChargeCallBack(
		JNIEnv *env, jclass cls, jint statusCode, jstring desc)
{
	char line[1024], d[512];
	snprintf(line, sizeof line, "nativeChargeCallBack statusCode=%d desc=%s", (int) statusCode, text(env, desc, d, sizeof d));
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_evteza_cocoa_twomahjong_cmge_MainActivity_nativeLoginCallBack(
		JNIEnv *env, jclass cls, jint statusCode, jint userId, jstring userName, jstring desc,
		jstring strTimeStamp, jstring strSign, jstring amounts)
{
	char line[2048], n[256], d[512], t[64], s[128], a[256];
	snprintf(line, sizeof line, "nativeLoginCallBack statusCode=%d userId=%d userName=%s desc=%s strTimeStamp=%s strSign=%s amounts=%s",
			(int) statusCode, (int) userId, text(env, userName, n, sizeof n), text(env, desc, d, sizeof d),
			text(env, strTimeStamp, t, sizeof t), text(env, strSign, s, sizeof s), text(env, amounts, a, sizeof a));
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_evteza_cocoa_twomahjong_cmge_MainActivity_nativeVersionUpdataCallBack(
		JNIEnv *env, jclass cls, jint updateType)
{
	char line[128];
	snprintf(line, sizeof line, "nativeVersionUpdataCallBack updateType=%d", (int) updateType);
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_evteza_cocoa_twomahjong_cmge_MainActivity_nativeInputOk(JNIEnv *env, jclass cls)
{
	logLine(env, "nativeInputOk");
}
