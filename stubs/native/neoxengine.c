/*
 * Stand-in for the NeoX engine's native side (JNI): the video player's touch calls are recorded with
 * their handle in an engine log, and NativeOnCrash hands back that log's path for the crash report.
 * The log is the file named by the Java system property neox.engine.log; without it no log is written.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>

static int engine_log_path(JNIEnv *env, char *path, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get_property, (*env)->NewStringUTF(env, "neox.engine.log"));
    if (value == NULL) {
        return 0;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(path, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return 1;
}

static void record_touch(JNIEnv *env, const char *what, jlong handle) {
    char path[4096];
    if (!engine_log_path(env, path, sizeof path)) {
        return;
    }
    FILE *log = fopen(path, "a");
    if (log != NULL) {
        fprintf(log, "%s %lld\n", what, (long long) handle);
        fclose(log);
    }
}

JNIEXPORT void JNICALL Java_com_netease_neox_NeoXVideoPlayerWindowed_nativeOnTouchInside(JNIEnv *env, jclass cls, jlong handle) {
    record_touch(env, "touch_inside", handle);
}

JNIEXPORT void JNICALL Java_com_netease_neox_NeoXVideoPlayerWindowed_nativeOnTouchOutside(JNIEnv *env, jclass cls, jlong handle) {
    record_touch(env, "touch_outside", handle);
}

/* The engine's files for the crash report: the engine log, or null when no log was written. */
JNIEXPORT jobjectArray JNICALL Java_com_netease_neox_PluginCrashHunter_NativeOnCrash(JNIEnv *env, jclass cls) {
    char path[4096];
    if (!engine_log_path(env, path, sizeof path) || access(path, F_OK) != 0) {
        return NULL;
    }
    jobjectArray paths = (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, "java/lang/String"), NULL);
    (*env)->SetObjectArrayElement(env, paths, 0, (*env)->NewStringUTF(env, path));
    return paths;
}
