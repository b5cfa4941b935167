/*
 * Stand-in for the app's native library hello-jni, whose source is not in this repository. It
 * gives the update server stand-in's FTP host, user and password, and a stand-in DES key; the
 * password and the key come behind the five characters that their callers cut off.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_japanese_minano_common_Adfadfhkj_adfjaksldjflkKAJSjdkl(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "#####standin-key");
}

JNIEXPORT jstring JNICALL
Java_japanese_minano_common_GetInfor_adfjaksldjflkKAJSjdkl(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "#####minano-pass");
}

JNIEXPORT jstring JNICALL
Java_japanese_minano_common_GetInfor_getHost(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "127.0.0.1");
}

JNIEXPORT jstring JNICALL
Java_japanese_minano_common_GetInfor_getUser(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "minano");
}
