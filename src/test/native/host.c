/* The host's descriptor and environment calls that Robolectric leaves empty (see HostOs). */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

extern char **environ;

JNIEXPORT jint JNICALL Java_org_draradex_thor_HostOs_realDup2(JNIEnv *env, jclass c, jint from, jint to) {
    return dup2(from, to);
}

JNIEXPORT void JNICALL Java_org_draradex_thor_HostOs_realSetenv(JNIEnv *env, jclass c, jstring name,
                                                          jstring value, jboolean overwrite) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    setenv(n, v, overwrite);
    (*env)->ReleaseStringUTFChars(env, value, v);
    (*env)->ReleaseStringUTFChars(env, name, n);
}

JNIEXPORT jobjectArray JNICALL Java_org_draradex_thor_HostOs_realEnviron(JNIEnv *env, jclass c) {
    int n = 0;
    while (environ[n]) n++;
    jobjectArray out = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < n; i++) (*env)->SetObjectArrayElement(env, out, i, (*env)->NewStringUTF(env, environ[i]));
    return out;
}
