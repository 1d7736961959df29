/*
 * Stand-in for the native cash-register core (libcashcore-lib), which is a separate program that
 * cannot be had here. runCashCore logs each argument through LogSender.sendMessage, the channel the
 * core logs through, then blocks until stopCashCore is called, and returns true.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t stopped = PTHREAD_COND_INITIALIZER;
static int stop_requested = 0;

static void log_message(JNIEnv *env, jstring msg) {
    jclass sender = (*env)->FindClass(env, "ru/dratavo/droidcashcore/LogSender");
    if (sender == NULL) return;
    jmethodID send = (*env)->GetStaticMethodID(env, sender, "sendMessage", "(Ljava/lang/String;)V");
    if (send != NULL) (*env)->CallStaticVoidMethod(env, sender, send, msg);
    (*env)->DeleteLocalRef(env, sender);
}

JNIEXPORT jboolean JNICALL
Java_ru_dratavo_droidcashcore_CashcoreService_runCashCore(JNIEnv *env, jobject self, jobjectArray argv) {
    jsize n = argv == NULL ? 0 : (*env)->GetArrayLength(env, argv);
    for (jsize i = 0; i < n && !(*env)->ExceptionCheck(env); i++) {
        jstring arg = (jstring) (*env)->GetObjectArrayElement(env, argv, i);
        const char *text = arg == NULL ? NULL : (*env)->GetStringUTFChars(env, arg, NULL);
        char line[1024];
        snprintf(line, sizeof line, "cashcore arg[%d]: %s\n", (int) i, text == NULL ? "(null)" : text);
        if (text != NULL) (*env)->ReleaseStringUTFChars(env, arg, text);
        jstring msg = (*env)->NewStringUTF(env, line);
        if (msg != NULL) log_message(env, msg);
        (*env)->DeleteLocalRef(env, msg);
        (*env)->DeleteLocalRef(env, arg);
    }
    pthread_mutex_lock(&lock);
    while (!stop_requested) pthread_cond_wait(&stopped, &lock);
    stop_requested = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_ru_dratavo_droidcashcore_CashcoreService_stopCashCore(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    stop_requested = 1;
    pthread_cond_broadcast(&stopped);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}
