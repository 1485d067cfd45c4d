/*
 * Stand-in for the plate recognition libraries (libhikplaterecognition.so / libPR.so) that park.GetCarNumberLib loads:
 * the native recogniser is not to be had, so this one checks the frame it is given and reports one fixed plate
 * through GetCarNumberLib.JnicallBack(byte[]) as GBK text, the first character being the plate colour
 * ("蓝浙A12345"; the screen drops that character). Built with gcc as both library names (see build.sh).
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
    static const jbyte plate[] = {(jbyte) 0xC0, (jbyte) 0xB6, (jbyte) 0xD5, (jbyte) 0xE3, 'A', '1', '2', '3', '4', '5'};
    jbyteArray text = (*env)->NewByteArray(env, sizeof(plate));
    (*env)->SetByteArrayRegion(env, text, 0, sizeof(plate), plate);
    jmethodID callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "JnicallBack", "([B)V");
    if (callback != NULL) {
        (*env)->CallVoidMethod(env, thiz, callback, text);
    }
}
