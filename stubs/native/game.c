/*
 * Stand-in for the game's native library (libgame), which can't be had here. It keeps the
 * settings behind org.draradex.thor.ThorBridge as "key = value" lines in settings.ini, prints its
 * arguments, the RECOMP_* environment and every input call to stdout (nativ.log once NativActivity
 * has redirected it), counts Select presses for menu(), and opens a text request on Y for ime().
 * The SDLActivity stand-in in stubs/ loads it, passes it the keys and joystick motion, and runs
 * its main.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_SETTINGS 128
#define KEYCODE_BUTTON_Y 100
#define KEYCODE_BUTTON_SELECT 109

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char ini[4096];
static char *keys[MAX_SETTINGS], *values[MAX_SETTINGS];
static int count;
static int menus, place;
static int ime_seq, ime_open;
static char ime_text[1024];

static void say(const char *format, ...) {
    va_list a;
    va_start(a, format);
    vprintf(format, a);
    va_end(a);
    putchar('\n');
    fflush(stdout);
}

static char *trim(char *s) {
    while (*s == ' ' || *s == '\t') s++;
    char *e = s + strlen(s);
    while (e > s && (e[-1] == ' ' || e[-1] == '\t' || e[-1] == '\r' || e[-1] == '\n')) *--e = 0;
    return s;
}

static int find(const char *key) {
    for (int i = 0; i < count; i++) if (strcmp(keys[i], key) == 0) return i;
    return -1;
}

static const char *get(const char *key) {
    int i = find(key);
    return i < 0 ? NULL : values[i];
}

static void put(const char *key, const char *value) {
    int i = find(key);
    if (i < 0) {
        if (count == MAX_SETTINGS) return;
        i = count++;
        keys[i] = strdup(key);
    } else free(values[i]);
    values[i] = strdup(value);
}

static void save(void) {
    FILE *f = fopen(ini, "w");
    if (!f) return;
    for (int i = 0; i < count; i++) fprintf(f, "%s = %s\n", keys[i], values[i]);
    fclose(f);
}

static void set(const char *key, const char *value) {
    pthread_mutex_lock(&lock);
    put(key, value);
    save();
    pthread_mutex_unlock(&lock);
}

/* Copies the setting into out, or returns 0 when there is none. */
static int lookup(const char *key, char *out, size_t size) {
    pthread_mutex_lock(&lock);
    const char *v = get(key);
    if (v) snprintf(out, size, "%s", v);
    pthread_mutex_unlock(&lock);
    return v != NULL;
}

static int get_int(const char *key, int fallback) {
    char v[256], *end;
    if (!lookup(key, v, sizeof v)) return fallback;
    long n = strtol(v, &end, 10);
    return end == v ? fallback : (int) n;
}

static void set_int(const char *key, int value) {
    char v[32];
    snprintf(v, sizeof v, "%d", value);
    set(key, v);
}

JNIEXPORT void JNICALL Java_org_libsdl_app_SDLActivity_nativeInit(JNIEnv *env, jclass c,
                                                                  jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&lock);
    snprintf(ini, sizeof ini, "%s", p);
    /* A new start reads its settings afresh. */
    for (int i = 0; i < count; i++) { free(keys[i]); free(values[i]); }
    count = 0;
    place = 0;
    ime_open = 0;
    (*env)->ReleaseStringUTFChars(env, path, p);
    FILE *f = fopen(ini, "r");
    char line[1024];
    while (f && fgets(line, sizeof line, f)) {
        char *eq = strchr(line, '=');
        if (!eq) continue;
        *eq = 0;
        char *key = trim(line);
        if (*key) put(key, trim(eq + 1));
    }
    if (f) fclose(f);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_org_libsdl_app_SDLActivity_nativeMain(JNIEnv *env, jclass c,
                                                                 jobjectArray args) {
    place = 3;
    jsize n = (*env)->GetArrayLength(env, args);
    for (jsize i = 0; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, args, i);
        const char *a = (*env)->GetStringUTFChars(env, s, NULL);
        say("arg %d: %s", (int) i, a);
        (*env)->ReleaseStringUTFChars(env, s, a);
    }
    /* The environment as the app's process sees it, read through android.system.Os. */
    jclass os = (*env)->FindClass(env, "android/system/Os");
    jmethodID get = os ? (*env)->GetStaticMethodID(env, os, "environ", "()[Ljava/lang/String;") : NULL;
    jobjectArray vars = get ? (*env)->CallStaticObjectMethod(env, os, get) : NULL;
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); vars = NULL; }
    for (jsize i = 0; vars && i < (*env)->GetArrayLength(env, vars); i++) {
        jstring s = (*env)->GetObjectArrayElement(env, vars, i);
        const char *e = (*env)->GetStringUTFChars(env, s, NULL);
        if (strncmp(e, "RECOMP_", 7) == 0) say("env %s", e);
        (*env)->ReleaseStringUTFChars(env, s, e);
    }
    place = 1;
    return 0;
}

JNIEXPORT void JNICALL Java_org_libsdl_app_SDLActivity_onNativeKey(JNIEnv *env, jclass c,
                                                                  jint code, jboolean down) {
    say("key %d %s", code, down ? "down" : "up");
    if (!down) return;
    pthread_mutex_lock(&lock);
    if (code == KEYCODE_BUTTON_SELECT) menus++;
    if (code == KEYCODE_BUTTON_Y && !ime_open) {
        ime_open = 1;
        ime_seq++;
        ime_text[0] = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_libsdl_app_SDLActivity_onNativeJoy(JNIEnv *env, jclass c,
                                                                  jfloat x, jfloat y) {
    say("joy %.3f %.3f", x, y);
}

JNIEXPORT jint JNICALL Java_org_draradex_thor_ThorBridge_getInt(JNIEnv *env, jclass c,
                                                               jstring name, jint fallback) {
    const char *k = (*env)->GetStringUTFChars(env, name, NULL);
    int v = get_int(k, fallback);
    (*env)->ReleaseStringUTFChars(env, name, k);
    return v;
}

JNIEXPORT jfloat JNICALL Java_org_draradex_thor_ThorBridge_getFloat(JNIEnv *env, jclass c,
                                                                   jstring name, jfloat fallback) {
    const char *k = (*env)->GetStringUTFChars(env, name, NULL);
    char v[256], *end;
    float f = fallback;
    if (lookup(k, v, sizeof v)) {
        f = strtof(v, &end);
        if (end == v) f = fallback;
    }
    (*env)->ReleaseStringUTFChars(env, name, k);
    return f;
}

JNIEXPORT jstring JNICALL Java_org_draradex_thor_ThorBridge_getString(JNIEnv *env, jclass c,
                                                                     jstring name,
                                                                     jstring fallback) {
    const char *k = (*env)->GetStringUTFChars(env, name, NULL);
    char v[1024];
    int found = lookup(k, v, sizeof v);
    (*env)->ReleaseStringUTFChars(env, name, k);
    return found ? (*env)->NewStringUTF(env, v) : fallback;
}

JNIEXPORT void JNICALL Java_org_draradex_thor_ThorBridge_setInt(JNIEnv *env, jclass c,
                                                               jstring name, jint value) {
    const char *k = (*env)->GetStringUTFChars(env, name, NULL);
    set_int(k, value);
    (*env)->ReleaseStringUTFChars(env, name, k);
}

JNIEXPORT void JNICALL Java_org_draradex_thor_ThorBridge_setFloat(JNIEnv *env, jclass c,
                                                                 jstring name, jfloat value) {
    const char *k = (*env)->GetStringUTFChars(env, name, NULL);
    char v[64];
    snprintf(v, sizeof v, "%g", value);
    set(k, v);
    (*env)->ReleaseStringUTFChars(env, name, k);
}

JNIEXPORT void JNICALL Java_org_draradex_thor_ThorBridge_setString(JNIEnv *env, jclass c,
                                                                  jstring name, jstring value) {
    const char *k = (*env)->GetStringUTFChars(env, name, NULL);
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    set(k, v);
    (*env)->ReleaseStringUTFChars(env, value, v);
    (*env)->ReleaseStringUTFChars(env, name, k);
}

JNIEXPORT jboolean JNICALL Java_org_draradex_thor_ThorBridge_fps(JNIEnv *env, jclass c) {
    return get_int("show_fps", 0) != 0;
}

JNIEXPORT void JNICALL Java_org_draradex_thor_ThorBridge_setFps(JNIEnv *env, jclass c,
                                                               jboolean on) {
    set_int("show_fps", on ? 1 : 0);
}

JNIEXPORT jint JNICALL Java_org_draradex_thor_ThorBridge_renderScale(JNIEnv *env, jclass c) {
    return get_int("render_scale", 1);
}

JNIEXPORT void JNICALL Java_org_draradex_thor_ThorBridge_setRenderScale(JNIEnv *env, jclass c,
                                                                       jint level) {
    set_int("render_scale", level);
}

JNIEXPORT jint JNICALL Java_org_draradex_thor_ThorBridge_menu(JNIEnv *env, jclass c) {
    return menus;
}

JNIEXPORT jint JNICALL Java_org_draradex_thor_ThorBridge_place(JNIEnv *env, jclass c) {
    return place;
}

JNIEXPORT void JNICALL Java_org_draradex_thor_ThorBridge_setPaused(JNIEnv *env, jclass c,
                                                                  jboolean paused) {
    say("paused %d", paused ? 1 : 0);
}

JNIEXPORT void JNICALL Java_org_draradex_thor_ThorBridge_setAway(JNIEnv *env, jclass c,
                                                                jboolean shut) {
    say("away %d", shut ? 1 : 0);
}

JNIEXPORT void JNICALL Java_org_draradex_thor_ThorBridge_trigger(JNIEnv *env, jclass c,
                                                                jint button, jfloat armed) {
    say("trigger %d %.3f", button, armed);
}

JNIEXPORT void JNICALL Java_org_draradex_thor_ThorBridge_rearTouch(JNIEnv *env, jclass c,
                                                                  jint finger, jfloat x, jfloat y,
                                                                  jboolean down) {
    say("rear %d %.3f %.3f %s", finger, x, y, down ? "down" : "up");
}

JNIEXPORT void JNICALL Java_org_draradex_thor_ThorBridge_motion(JNIEnv *env, jclass c,
                                                               jboolean gyro, jfloat x, jfloat y,
                                                               jfloat z, jlong nanos) {
    say("motion %s %.3f %.3f %.3f %lld", gyro ? "gyro" : "accel", x, y, z, (long long) nanos);
}

JNIEXPORT jstring JNICALL Java_org_draradex_thor_ThorBridge_ime(JNIEnv *env, jclass c) {
    char state[1200];
    pthread_mutex_lock(&lock);
    int open = ime_open;
    if (open) snprintf(state, sizeof state, "%d\t0\t32\t-\t0\tName\t%s", ime_seq, ime_text);
    pthread_mutex_unlock(&lock);
    return open ? (*env)->NewStringUTF(env, state) : NULL;
}

JNIEXPORT void JNICALL Java_org_draradex_thor_ThorBridge_imeText(JNIEnv *env, jclass c, jint id,
                                                                jstring text) {
    const char *t = (*env)->GetStringUTFChars(env, text, NULL);
    pthread_mutex_lock(&lock);
    if (ime_open && id == ime_seq) snprintf(ime_text, sizeof ime_text, "%s", t);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, text, t);
}

JNIEXPORT void JNICALL Java_org_draradex_thor_ThorBridge_imeAnswer(JNIEnv *env, jclass c,
                                                                  jint id, jboolean accepted,
                                                                  jstring text) {
    const char *t = (*env)->GetStringUTFChars(env, text, NULL);
    pthread_mutex_lock(&lock);
    int mine = ime_open && id == ime_seq;
    if (mine) ime_open = 0;
    pthread_mutex_unlock(&lock);
    if (mine) say("ime %d %s %s", id, accepted ? "ok" : "cancel", t);
    (*env)->ReleaseStringUTFChars(env, text, t);
}
