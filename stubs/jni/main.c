/*
 * Stand-in for the game's native library libmain (engine and renderer), built for the JVM so the
 * Java side runs under Robolectric. Dual-screen mode answers the system property mml.dualScreen;
 * the presentation's calls report what they receive through android.util.Log, tag "MmlNative".
 */
#include <jni.h>
#include <stdio.h>

static void logInfo(JNIEnv *env, const char *msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "MmlNative"),
                                (*env)->NewStringUTF(env, msg));
}

JNIEXPORT jboolean JNICALL
Java_org_calrerix_MmlActivity_nativeIsDualScreenEnabled(JNIEnv *env, jobject self) {
    jclass booleanClass = (*env)->FindClass(env, "java/lang/Boolean");
    jmethodID get = (*env)->GetStaticMethodID(env, booleanClass, "getBoolean", "(Ljava/lang/String;)Z");
    return (*env)->CallStaticBooleanMethod(env, booleanClass, get, (*env)->NewStringUTF(env, "mml.dualScreen"));
}

JNIEXPORT void JNICALL
Java_org_calrerix_DualScreenPresentation_nativeSurfaceCreated(JNIEnv *env, jobject self, jobject surface) {
    logInfo(env, surface ? "surfaceCreated" : "surfaceCreated (no surface)");
}

JNIEXPORT void JNICALL
Java_org_calrerix_DualScreenPresentation_nativeSurfaceChanged(JNIEnv *env, jobject self, jint width, jint height) {
    char msg[64];
    snprintf(msg, sizeof msg, "surfaceChanged %dx%d", width, height);
    logInfo(env, msg);
}

JNIEXPORT void JNICALL
Java_org_calrerix_DualScreenPresentation_nativeSurfaceDestroyed(JNIEnv *env, jobject self) {
    logInfo(env, "surfaceDestroyed");
}

JNIEXPORT void JNICALL
Java_org_calrerix_DualScreenPresentation_nativeTouchEvent(JNIEnv *env, jobject self, jfloat touchX,
                                                           jfloat touchY, jint surfaceWidth, jint surfaceHeight) {
    char msg[96];
    snprintf(msg, sizeof msg, "touch %.1f,%.1f in %dx%d", touchX, touchY, surfaceWidth, surfaceHeight);
    logInfo(env, msg);
}
