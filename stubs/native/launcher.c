/* Stand-in for the launcher's native library "launcher": a plain replacement, not the real one.
 * decodeInfoJson would decode the hidden assets/egret.mc; it decodes nothing and gives back an
 * empty array (no egret.mc ships). */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_org_egret_launcher_egret_1android_1launcher_NativeLoader_decodeInfoJson(JNIEnv *env, jclass cls, jbyteArray in)
{
    return (*env)->NewByteArray(env, 0);
}
