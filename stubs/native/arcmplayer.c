/*
 * Stand-in for the native decoder / renderer library "arcmplayer" of both players.
 * It decodes nothing: the duration comes from the file size at a nominal bitrate, video files
 * report a fixed frame size (audio-only files 0x0), and the clock runs with wall time while
 * playing. One file is open at a time, shared by the JNI names of both player packages.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <time.h>

#define BYTES_PER_SECOND 16000 /* 128 kbit/s */
#define FRAME_WIDTH 320
#define FRAME_HEIGHT 240
#define NOMINAL_FPS 2500 /* frames per second x 100 */

static long long duration_ms = 0;
static long long base_ms = 0;
static long long started_ms = 0;
static int playing = 0;
static int width = 0;
static int height = 0;
static int sample_rate = 44100;

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static long long position_ms(void)
{
    return base_ms + (playing ? now_ms() - started_ms : 0);
}

static int is_audio(const char *path)
{
    static const char *audio[] = { ".mp3", ".aac", ".wav", ".wma", ".rma", ".amp", ".pls", NULL };
    const char *dot = strrchr(path, '.');
    for (int i = 0; dot != NULL && audio[i] != NULL; i++) {
        if (strcasecmp(dot, audio[i]) == 0) {
            return 1;
        }
    }
    return 0;
}

static jint open_media(JNIEnv *env, jstring jpath, jint rate)
{
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    struct stat st;
    int found = stat(path, &st) == 0 && S_ISREG(st.st_mode);
    int audio = is_audio(path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    playing = 0;
    base_ms = 0;
    if (!found) {
        duration_ms = 0;
        width = height = 0;
        return -1;
    }
    duration_ms = (long long) st.st_size * 1000 / BYTES_PER_SECOND;
    width = audio ? 0 : FRAME_WIDTH;
    height = audio ? 0 : FRAME_HEIGHT;
    sample_rate = rate > 0 ? rate : 44100;
    return 0;
}

static void close_media(void)
{
    playing = 0;
    base_ms = 0;
    duration_ms = 0;
    width = height = 0;
}

static void set_playing(jboolean play)
{
    if (play && !playing) {
        started_ms = now_ms();
        playing = 1;
    }
    else if (!play && playing) {
        base_ms = position_ms();
        playing = 0;
    }
}

static void seek(jlong position)
{
    base_ms = position < 0 ? 0 : position;
    started_ms = now_ms();
}

static jstring play_info(JNIEnv *env)
{
    char info[160];
    snprintf(info, sizeof(info), "Audio: mp4a[%dHz@2ch]\n", sample_rate);
    if (width > 0) {
        snprintf(info + strlen(info), sizeof(info) - strlen(info), "Video: avc1[%d*%d@25fps]\n", width, height);
    }
    return (*env)->NewStringUTF(env, duration_ms > 0 ? info : "");
}

/* NativeSurfaceView of both packages */
#define SURFACE(pkg, ret, result) \
    JNIEXPORT jint JNICALL Java_##pkg##_NativeSurfaceView_getVideoWidth(JNIEnv *env, jclass c) { return width; } \
    JNIEXPORT jint JNICALL Java_##pkg##_NativeSurfaceView_getVideoHeight(JNIEnv *env, jclass c) { return height; } \
    JNIEXPORT ret JNICALL Java_##pkg##_NativeSurfaceView_setSurfaceChanged(JNIEnv *env, jclass c, jobject s, jint w, jint h) { return result; }

SURFACE(sns_arcMediaPro_proInterface_buffer, void, (void) 0)
SURFACE(org_welrerio_android_cmplayer_v6, jint, 0)

/* the natives of both players */
#define PLAYER(cls) \
    JNIEXPORT jint JNICALL Java_##cls##_nativeOpen(JNIEnv *env, jobject o, jstring p, jint r) { return open_media(env, p, r); } \
    JNIEXPORT void JNICALL Java_##cls##_nativeClose(JNIEnv *env, jobject o) { close_media(); } \
    JNIEXPORT void JNICALL Java_##cls##_nativeSetPlaying(JNIEnv *env, jobject o, jboolean b) { set_playing(b); } \
    JNIEXPORT void JNICALL Java_##cls##_nativeSeek(JNIEnv *env, jobject o, jlong ms) { seek(ms); } \
    JNIEXPORT jlong JNICALL Java_##cls##_nativeGetCurrTime(JNIEnv *env, jobject o) { return duration_ms > 0 ? position_ms() : 0; } \
    JNIEXPORT jlong JNICALL Java_##cls##_nativeGetDuration(JNIEnv *env, jobject o) { return duration_ms; } \
    JNIEXPORT jint JNICALL Java_##cls##_nativeGetFPS(JNIEnv *env, jobject o) { return playing ? NOMINAL_FPS : 0; } \
    JNIEXPORT jstring JNICALL Java_##cls##_nativeGetPlayInfo(JNIEnv *env, jobject o) { return play_info(env); }

PLAYER(sns_arcMediaPro_proInterface_buffer_arcmPlayer)
PLAYER(org_welrerio_android_cmplayer_v6_CMPlayer)
