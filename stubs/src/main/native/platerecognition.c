/*
 * Stand-in for the plate recognition libraries (libhikplaterecognition.so / libPR.so) that park.GetCarNumberLib loads:
 * the native recogniser is not to be had, so this one reports the plate the frame carries: GBK plate text, the first
 * character being the plate colour ("蓝浙A12345"; the screen drops that character), written at the start of the frame's
 * luma plane and ended by a zero byte within 16 bytes. It reports it through GetCarNumberLib.JnicallBack(byte[]), and
 * nothing for a frame that carries none. Built with gcc as both library names (see build.sh).
 */
#include <jni.h>

static jint frameWidth = 640, frameHeight = 480;

static jint intField(JNIEnv *env, jobject obj, const char *name, jint def) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I");
    if (id == NULL) {
        (*env)->ExceptionClear(env);
        return def;
    }
    return (*env)->GetIntField(env, obj, id);
}

JNIEXPORT void JNICALL Java_com_pelnezo_ivms8700_park_GetCarNumberLib_init(JNIEnv *env, jclass cls, jobject param) {
    if (param != NULL) {
        frameWidth = intField(env, param, "width", 640);
        frameHeight = intField(env, param, "height", 480);
    }
}

JNIEXPORT void JNICALL Java_com_pelnezo_ivms8700_park_GetCarNumberLib_plateRecognize(JNIEnv *env, jobject thiz, jbyteArray frame) {
    /* an NV21 preview frame holds width * height * 3 / 2 bytes; anything shorter is not a frame */
    if (frame == NULL || (*env)->GetArrayLength(env, frame) < frameWidth * frameHeight * 3 / 2) {
        return;
    }
    /* the plate text ends at the first zero byte; a frame starting with one, or with no end within 16 bytes, has none */
    jbyte plate[16];
    jsize length = 0;
    (*env)->GetByteArrayRegion(env, frame, 0, sizeof(plate), plate);
    while (length < (jsize) sizeof(plate) && plate[length] != 0) {
        length++;
    }
    if (length == 0 || length == (jsize) sizeof(plate)) {
        return;
    }
    jbyteArray text = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, text, 0, length, plate);
    jmethodID callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "JnicallBack", "([B)V");
    if (callback != NULL) {
        (*env)->CallVoidMethod(env, thiz, callback, text);
    }
}
