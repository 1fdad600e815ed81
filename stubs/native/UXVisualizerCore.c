/*
 * Stand-in for the native renderer libUXVisualizerCore, which the phone's firmware supplies. It
 * draws nothing: it prints each call it gets (all but the per-frame render) and keeps the lines
 * for RendererLog.take(), so the host's start and tests can read what the renderer was told, and
 * the play position it renders at for RendererLog.position().
 * Once music arrives while the theme is Albums, it asks once for a few cover arts.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CORE(name) Java_com_sonyericsson_musicvisualizer_UXVisualizerCore_##name
#define ALBUMS_THEME 4
#define COVER_ART_REQUEST 3

static const char *THEMES[] = { "Gate", "Balloon", "Glow", "Animal", "Albums", "Graffiti", "Sumi" };
static const char *PLAY_STATES[] = { "Play", "Pause", "Seek", "HeadPlay", "HeadPause" };
static const char *TTA_STATES[] = { "VersionMinus1", "Version0", "Version1", "Version2" };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *told = NULL;
static size_t told_length = 0;
static int theme = -1;
static int cover_art_request = 0;
static jlong play_position = -1;

static const char *name_of(const char **names, int count, int index) {
    return index >= 0 && index < count ? names[index] : "?";
}

/* Prints a line and keeps it for RendererLog.take(). */
static void say(const char *format, ...) {
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    pthread_mutex_lock(&lock);
    printf("[renderer] %s\n", line);
    fflush(stdout);
    size_t length = strlen(line);
    told = realloc(told, told_length + length + 2);
    memcpy(told + told_length, line, length);
    told_length += length;
    told[told_length++] = '\n';
    told[told_length] = '\0';
    pthread_mutex_unlock(&lock);
}

/* Copies a Java string into buffer, or "(null)". */
static const char *text(JNIEnv *env, jstring string, char *buffer, size_t size) {
    if (string == NULL) {
        return "(null)";
    }
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    snprintf(buffer, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return buffer;
}

static jsize length_of(JNIEnv *env, jarray array) {
    return array == NULL ? 0 : (*env)->GetArrayLength(env, array);
}

JNIEXPORT jint JNICALL CORE(UXNativeInitialize)(JNIEnv *env, jobject self) {
    say("initialize");
    return 0;
}

JNIEXPORT jint JNICALL CORE(UXNativeRender)(JNIEnv *env, jobject self, jlong position,
        jboolean dummy) {
    if (!dummy) {
        play_position = position;
    }
    return 0;
}

JNIEXPORT jint JNICALL CORE(UXNativeShutdown)(JNIEnv *env, jobject self) {
    say("shutdown");
    return 0;
}

JNIEXPORT jint JNICALL CORE(UXNativeOnThemeChanged)(JNIEnv *env, jobject self, jint newTheme) {
    theme = newTheme;
    say("theme %s", name_of(THEMES, 7, newTheme));
    return 0;
}

JNIEXPORT jint JNICALL CORE(UXNativeOnMusicChanged)(JNIEnv *env, jobject self, jint fps,
        jint arType, jint length, jstring title, jstring artist, jstring album,
        jbyteArray smfmf, jint numLyrics, jlongArray positions, jobjectArray lyrics,
        jbyteArray coverArt, jint playState, jint special, jlong normal) {
    char titleText[256], artistText[256], albumText[256];
    say("music title=%s artist=%s album=%s length=%d smfmf=%s(%d bytes) lyrics=%d coverart=%d bytes"
            " playstate=%s",
            text(env, title, titleText, sizeof titleText),
            text(env, artist, artistText, sizeof artistText),
            text(env, album, albumText, sizeof albumText),
            length, name_of(TTA_STATES, 4, arType), length_of(env, smfmf), numLyrics,
            length_of(env, coverArt), name_of(PLAY_STATES, 5, playState));
    if (numLyrics > 0 && lyrics != NULL && positions != NULL) {
        jlong first = 0;
        char lyricText[256];
        (*env)->GetLongArrayRegion(env, positions, 0, 1, &first);
        jstring line = (jstring) (*env)->GetObjectArrayElement(env, lyrics, 0);
        say("lyric %lld %s", (long long) first, text(env, line, lyricText, sizeof lyricText));
    }
    if (theme == ALBUMS_THEME) {
        cover_art_request = COVER_ART_REQUEST;
    }
    return 0;
}

JNIEXPORT jint JNICALL CORE(UXNativeOnScreenChanged)(JNIEnv *env, jobject self, jint width,
        jint height) {
    say("screen %dx%d", width, height);
    return 0;
}

JNIEXPORT jint JNICALL CORE(UXNativeCheckCoverArtRequest)(JNIEnv *env, jobject self) {
    int request = cover_art_request;
    cover_art_request = 0;
    if (request != 0) {
        say("request coverart %d", request);
    }
    return request;
}

JNIEXPORT jint JNICALL CORE(UXNativeOnCoverArtFetched)(JNIEnv *env, jobject self,
        jobjectArray coverArts) {
    jsize count = length_of(env, coverArts);
    jsize filled = 0;
    for (jsize i = 0; i < count; i++) {
        jobject data = (*env)->GetObjectArrayElement(env, coverArts, i);
        if (data != NULL) {
            jclass type = (*env)->GetObjectClass(env, data);
            jfieldID field = (*env)->GetFieldID(env, type, "coverArtByteArray", "[B");
            if (length_of(env, (*env)->GetObjectField(env, data, field)) > 0) {
                filled++;
            }
        }
    }
    say("coverart %d fetched, %d with art", count, filled);
    return 0;
}

JNIEXPORT jint JNICALL CORE(UXNativeOnTouch)(JNIEnv *env, jobject self, jint x, jint y) {
    say("touch %d,%d", x, y);
    return 0;
}

JNIEXPORT jint JNICALL CORE(UXNativeOnPlayStateChanged)(JNIEnv *env, jobject self,
        jint playState) {
    say("playstate %s", name_of(PLAY_STATES, 5, playState));
    return 0;
}

/* RendererLog.take(): the lines said since the last take. */
JNIEXPORT jstring JNICALL Java_com_sonyericsson_musicvisualizer_host_RendererLog_take(
        JNIEnv *env, jclass type) {
    pthread_mutex_lock(&lock);
    jstring lines = (*env)->NewStringUTF(env, told == NULL ? "" : told);
    told_length = 0;
    if (told != NULL) {
        told[0] = '\0';
    }
    pthread_mutex_unlock(&lock);
    return lines;
}

/* RendererLog.position(): the play position of the last frame rendered with music, or -1. */
JNIEXPORT jlong JNICALL Java_com_sonyericsson_musicvisualizer_host_RendererLog_position(
        JNIEnv *env, jclass type) {
    return play_position;
}
