/*
 * Stand-in for the native library libfortress_android (the real one cannot be had here).
 * Every call fails through Fortress.newFailureResult(new FortressException(...)); it encodes
 * and decodes nothing.
 */
#include <jni.h>

static jobject fail(JNIEnv *env, const char *what) {
    jclass exClass = (*env)->FindClass(env, "lego/fortress/android/FortressException");
    jmethodID exInit = (*env)->GetMethodID(env, exClass, "<init>", "(Ljava/lang/String;)V");
    jobject ex = (*env)->NewObject(env, exClass, exInit, (*env)->NewStringUTF(env, what));
    jclass fortress = (*env)->FindClass(env, "lego/fortress/android/Fortress");
    jmethodID factory = (*env)->GetStaticMethodID(env, fortress, "newFailureResult",
            "(Llego/fortress/android/FortressException;)Llego/fortress/android/FortressResult;");
    return (*env)->CallStaticObjectMethod(env, fortress, factory, ex);
}

JNIEXPORT jobject JNICALL
Java_lego_fortress_android_Fortress_nativeDecrypt(JNIEnv *env, jobject self, jstring str) {
    return fail(env, "fortress_android stand-in: decrypt is not available");
}

JNIEXPORT jobject JNICALL
Java_lego_fortress_android_Fortress_nativeEncrypt(JNIEnv *env, jobject self, jstring str) {
    return fail(env, "fortress_android stand-in: encrypt is not available");
}
