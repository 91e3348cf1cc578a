/*
 * Stand-in for the camera's native device library "rtsp" (camera client, recorder and OpenGL
 * renderer), which can't be had here. It gives every native method of
 * com.dalberio.ipcamerapusher.RtspClass a plain answer so that the SDK's Java code runs:
 * logins hand out new handles, the renderer only checks that a frame holds one YUV 4:2:0
 * picture, BufferToByte really copies, DebugLog prints, and every other call answers 0.
 * No camera is reached and nothing is drawn.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define FN(name) Java_com_dalberio_ipcamerapusher_RtspClass_##name

static jlong lastHandle = 0;

/* 0 when size bytes hold a width x height YUV 4:2:0 picture, else -1 */
static jint checkFrame(jint size, jint width, jint height)
{
    return (jlong)size >= (jlong)width * height * 3 / 2 ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(InitCallback)(JNIEnv *env, jclass cls, jobject obj) { return 0; }

JNIEXPORT jint JNICALL FN(BufferToByte)(JNIEnv *env, jclass cls, jobject directBuffer,
                                        jbyteArray bytes, jint len, jint floatArrLen)
{
    jbyte *src = (*env)->GetDirectBufferAddress(env, directBuffer);
    (*env)->SetByteArrayRegion(env, bytes, 0, len, src);
    return len;
}

JNIEXPORT jint JNICALL FN(DisplayFrame)(JNIEnv *env, jclass cls, jlong handle, jbyteArray data,
                                        jint size, jint width, jint height, jint len)
{
    return checkFrame(size, width, height);
}

JNIEXPORT jint JNICALL FN(DisplayFrameEx)(JNIEnv *env, jclass cls, jlong handle, jbyteArray data,
                                          jint size, jint width, jint height, jint len,
                                          jint index, jint playIFrame)
{
    return checkFrame(size, width, height);
}

JNIEXPORT jint JNICALL FN(SetDisplayParam)(JNIEnv *env, jclass cls, jlong handle, jint videoIndex,
                                           jint x, jint y, jint width, jint height, jint ratio,
                                           jint horizontal, jint vertical) { return 0; }

JNIEXPORT jint JNICALL FN(StartRecord)(JNIEnv *env, jclass cls, jlong handle, jstring fileName,
                                       jint length, jint stream, jint type) { return 0; }

JNIEXPORT jint JNICALL FN(StopRecord)(JNIEnv *env, jclass cls, jlong handle, jint stream) { return 0; }

JNIEXPORT jint JNICALL FN(TakePicture)(JNIEnv *env, jclass cls, jlong handle, jstring boxId,
                                       jint width, jbyteArray imageBuf) { return 0; }

JNIEXPORT jint JNICALL FN(TakePictureEx)(JNIEnv *env, jclass cls, jlong handle, jstring boxId,
                                         jint width, jbyteArray imageBuf, jint quality) { return 0; }

JNIEXPORT jint JNICALL FN(WriteAUXStringEx)(JNIEnv *env, jclass cls, jlong handle, jstring type1,
                                            jstring key1, jstring type2, jstring key2) { return 0; }

JNIEXPORT jint JNICALL FN(RecvAIFaceReport)(JNIEnv *env, jclass cls, jlong handle, jint value) { return 0; }

/* a new non-zero handle on each call; 0 when the address is empty */
JNIEXPORT jlong JNICALL FN(Login)(JNIEnv *env, jclass cls, jint channel, jstring loginAddr,
                                  jstring loginName, jstring password, jint port, jobject obj)
{
    if (loginAddr == NULL || (*env)->GetStringLength(env, loginAddr) == 0)
        return 0;
    return ++lastHandle;
}

JNIEXPORT jint JNICALL FN(StartPush)(JNIEnv *env, jclass cls, jlong handle, jint streamType) { return 0; }

JNIEXPORT jint JNICALL FN(StopPush)(JNIEnv *env, jclass cls, jlong handle) { return 0; }

JNIEXPORT jint JNICALL FN(SetNetWorkDebug)(JNIEnv *env, jclass cls, jstring loginAddr,
                                           jstring password, jint port) { return 0; }

JNIEXPORT jint JNICALL FN(DebugLog)(JNIEnv *env, jclass cls, jstring msg)
{
    const char *text = (*env)->GetStringUTFChars(env, msg, NULL);
    fprintf(stderr, "%s\n", text);
    (*env)->ReleaseStringUTFChars(env, msg, text);
    return 0;
}

JNIEXPORT jint JNICALL FN(StartSearch)(JNIEnv *env, jclass cls, jstring networkCardInfo) { return 0; }

JNIEXPORT jint JNICALL FN(StopSearch)(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jint JNICALL FN(ChangeLanIp)(JNIEnv *env, jclass cls, jstring mac, jint dhcp, jstring ip,
                                       jstring netMask, jstring gateway, jstring dns,
                                       jstring altDns) { return 0; }

JNIEXPORT jint JNICALL FN(StopStream)(JNIEnv *env, jclass cls, jlong handle, jint streamType) { return 0; }

JNIEXPORT jlong JNICALL FN(StartStream)(JNIEnv *env, jclass cls, jlong handle, jint streamType) { return 0; }

JNIEXPORT jint JNICALL FN(StartPlayBackServer)(JNIEnv *env, jclass cls, jlong handle, jint port,
                                               jstring user, jstring passwd) { return 0; }

JNIEXPORT jint JNICALL FN(StopPlayBackServer)(JNIEnv *env, jclass cls, jlong handle) { return 0; }

JNIEXPORT jint JNICALL FN(StartPreRecordServer)(JNIEnv *env, jclass cls, jlong handle, jint port,
                                                jint onlyIFrame) { return 0; }

JNIEXPORT jint JNICALL FN(StopPreRecordServer)(JNIEnv *env, jclass cls, jlong handle,
                                               jint indexRecord) { return 0; }

JNIEXPORT jint JNICALL FN(UpgradeIPC)(JNIEnv *env, jclass cls, jlong handle, jint type,
                                      jstring filePath) { return 0; }

JNIEXPORT jint JNICALL FN(CropImage)(JNIEnv *env, jclass cls, jbyteArray src, jint w, jint h,
                                     jint left, jint right, jint width, jint height,
                                     jbyteArray dst, jint scale) { return 0; }

JNIEXPORT jint JNICALL FN(Logout)(JNIEnv *env, jclass cls, jlong handle) { return 0; }
