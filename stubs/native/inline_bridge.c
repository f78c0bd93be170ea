/*
 * Stand-in for the native proxy core library libinline-bridge, loaded by
 * com.proxy.inline.Bridge (src/main/java/com/proxy/inline/Bridge.kt).
 * It is NOT the real core: it runs no proxy and opens no sockets. It only checks
 * its input and keeps a little state so that the app's start / reload / stop
 * calls can be observed through snapshot().
 *
 * Bridge is a Kotlin object, so every function takes (JNIEnv *, jobject thiz, ...).
 *
 * snapshot() layout (int[6]):
 *   [0] running        1 while started, 0 otherwise
 *   [1] fd             TUN fd given to the current start, -1 when not running
 *   [2] start count    successful start() calls
 *   [3] reload count   successful reload() calls
 *   [4] config length  bytes of the current config (kept after stop)
 *   [5] loadUID count  loadUID() calls
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SNAPSHOT_SIZE 6

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int running = 0;
static int tun_fd = -1;
static int start_count = 0;
static int reload_count = 0;
static int uid_count = 0;
static char *config = NULL;

/* Copies a Java string into a malloc'd C string ("" for null); caller frees. */
static char *copy_string(JNIEnv *env, jstring s) {
    const char *chars;
    char *out;
    if (s == NULL) {
        return strdup("");
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL) {
        return strdup("");
    }
    out = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return out;
}

/* Parses a non-negative decimal number; returns -1 when it is not one. */
static int parse_fd(const char *s) {
    long value = 0;
    if (s[0] == '\0') {
        return -1;
    }
    for (; *s != '\0'; s++) {
        if (*s < '0' || *s > '9') {
            return -1;
        }
        value = value * 10 + (*s - '0');
        if (value > 0x7fffffffL) {
            return -1;
        }
    }
    return (int) value;
}

static void replace_config(char *text) {
    free(config);
    config = text;
}

JNIEXPORT jstring JNICALL
Java_com_proxy_inline_Bridge_start(JNIEnv *env, jobject thiz, jboolean encrypt, jstring fd,
                                   jstring logLevel, jstring logOutput, jstring conf,
                                   jstring resourceDir, jstring mixedPort, jobject callback) {
    char error[160] = "";
    char *fd_text = copy_string(env, fd);
    char *conf_text = copy_string(env, conf);
    int fd_value = parse_fd(fd_text);
    (void) thiz; (void) encrypt; (void) logLevel; (void) logOutput;
    (void) resourceDir; (void) mixedPort; (void) callback;

    pthread_mutex_lock(&lock);
    if (fd_value < 0) {
        snprintf(error, sizeof error, "invalid fd: %.100s", fd_text);
    } else if (conf_text[0] == '\0') {
        snprintf(error, sizeof error, "config is empty");
    } else if (running) {
        snprintf(error, sizeof error, "already running");
    } else {
        running = 1;
        tun_fd = fd_value;
        start_count++;
        replace_config(conf_text);
        conf_text = NULL;
    }
    pthread_mutex_unlock(&lock);

    free(fd_text);
    free(conf_text);
    return (*env)->NewStringUTF(env, error);
}

JNIEXPORT jstring JNICALL
Java_com_proxy_inline_Bridge_reload(JNIEnv *env, jobject thiz, jstring conf) {
    char error[64] = "";
    char *conf_text = copy_string(env, conf);
    (void) thiz;

    pthread_mutex_lock(&lock);
    if (!running) {
        snprintf(error, sizeof error, "not running");
    } else if (conf_text[0] == '\0') {
        snprintf(error, sizeof error, "config is empty");
    } else {
        reload_count++;
        replace_config(conf_text);
        conf_text = NULL;
    }
    pthread_mutex_unlock(&lock);

    free(conf_text);
    return (*env)->NewStringUTF(env, error);
}

JNIEXPORT void JNICALL
Java_com_proxy_inline_Bridge_stop(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    pthread_mutex_lock(&lock);
    running = 0;
    tun_fd = -1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jintArray JNICALL
Java_com_proxy_inline_Bridge_snapshot(JNIEnv *env, jobject thiz) {
    jint values[SNAPSHOT_SIZE];
    jintArray result;
    (void) thiz;

    pthread_mutex_lock(&lock);
    values[0] = running;
    values[1] = tun_fd;
    values[2] = start_count;
    values[3] = reload_count;
    values[4] = config == NULL ? 0 : (jint) strlen(config);
    values[5] = uid_count;
    pthread_mutex_unlock(&lock);

    result = (*env)->NewIntArray(env, SNAPSHOT_SIZE);
    if (result != NULL) {
        (*env)->SetIntArrayRegion(env, result, 0, SNAPSHOT_SIZE, values);
    }
    return result;
}

JNIEXPORT void JNICALL
Java_com_proxy_inline_Bridge_loadUID(JNIEnv *env, jobject thiz, jstring uidList) {
    (void) env; (void) thiz; (void) uidList;
    pthread_mutex_lock(&lock);
    uid_count++;
    pthread_mutex_unlock(&lock);
}
