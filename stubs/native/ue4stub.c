/* Stands in for the Unreal engine's native side: implements every native method that the engine
 * wrappers (com.xd.*UE*), the engine bridge (BridgeExtension) and the GameActivity stand-in declare.
 * Each call boxes its arguments and hands them to com.epicgames.ue4.NativeCalls.record, which
 * prints and keeps them. */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

static jobject box(JNIEnv *e, const char *cls, const char *sig, jvalue v) {
    jclass c = (*e)->FindClass(e, cls);
    return (*e)->CallStaticObjectMethodA(e, c, (*e)->GetStaticMethodID(e, c, "valueOf", sig), &v);
}

/* shape: one letter per argument (Z boolean, I int, J long, F float, L object), "V" for none. */
static void rec(JNIEnv *e, const char *owner, const char *method, const char *shape, ...) {
    int n = strcmp(shape, "V") ? (int) strlen(shape) : 0;
    jobjectArray args = (*e)->NewObjectArray(e, n, (*e)->FindClass(e, "java/lang/Object"), NULL);
    va_list ap;
    va_start(ap, shape);
    for (int i = 0; i < n; i++) {
        jvalue v;
        jobject o;
        switch (shape[i]) {
        case 'Z': v.z = (jboolean) va_arg(ap, int); o = box(e, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", v); break;
        case 'I': v.i = va_arg(ap, jint); o = box(e, "java/lang/Integer", "(I)Ljava/lang/Integer;", v); break;
        case 'J': v.j = va_arg(ap, jlong); o = box(e, "java/lang/Long", "(J)Ljava/lang/Long;", v); break;
        case 'F': v.f = (jfloat) va_arg(ap, double); o = box(e, "java/lang/Float", "(F)Ljava/lang/Float;", v); break;
        default: o = va_arg(ap, jobject);
        }
        (*e)->SetObjectArrayElement(e, args, i, o);
    }
    va_end(ap);
    /* FindClass from a native method uses the class loader of that method's class (Robolectric's). */
    jclass nc = (*e)->FindClass(e, "com/epicgames/ue4/NativeCalls");
    if (nc == NULL) return;
    jmethodID m = (*e)->GetStaticMethodID(e, nc, "record", "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V");
    (*e)->CallStaticVoidMethod(e, nc, m, (*e)->NewStringUTF(e, owner), (*e)->NewStringUTF(e, method), args);
}

/* Parameters (P_) and arguments (A_) of each descriptor shape. */
#define P_V
#define A_V
#define P_I , jint a
#define A_I , a
#define P_L , jobject a
#define A_L , a
#define P_ZI , jboolean a, jint b
#define A_ZI , a, b
#define P_LI , jobject a, jint b
#define A_LI , a, b
#define P_IL , jint a, jobject b
#define A_IL , a, b
#define P_ZLI , jboolean a, jobject b, jint c
#define A_ZLI , a, b, c
#define P_ILI , jint a, jobject b, jint c
#define A_ILI , a, b, c
#define P_IIL , jint a, jint b, jobject c
#define A_IIL , a, b, c
#define P_JLLL , jlong a, jobject b, jobject c, jobject d
#define A_JLLL , a, b, c, d
#define P_JJIFL , jlong a, jlong b, jint c, jfloat d, jobject f
#define A_JJIFL , a, b, c, d, f

/* self is the jclass of a static native, the receiver of an instance one. */
#define NATIVE(pkg, cls, name, shape) \
    JNIEXPORT void JNICALL Java_##pkg##_##cls##_##name(JNIEnv *e, jobject self P_##shape) { rec(e, #cls, #name, #shape A_##shape); }

NATIVE(com_xd, XDGCommonUE, onInitSDKCompleted, ZLI)
NATIVE(com_xd, XDGCommonUE, onOpenWebPageCompleted, ILI)

NATIVE(com_xd, XDGAccountUE, onLoginSuccess, LI)
NATIVE(com_xd, XDGAccountUE, onLoginFail, LI)
NATIVE(com_xd, XDGAccountUE, onBindComplete, ZLI)
NATIVE(com_xd, XDGAccountUE, onUserStatusChange, IL)

NATIVE(com_xd, XDGPaymentUE, onPayWithParamsCompleted, ZLI)
NATIVE(com_xd, XDGPaymentUE, onQueryWithProductIdsCompleted, ZLI)
NATIVE(com_xd, XDGPaymentUE, onQueryRestoredPurchasesCompleted, ZLI)
NATIVE(com_xd, XDGPaymentUE, onHandlePendingPurchaseCompleted, ZLI)

NATIVE(com_xd, XDGAnnouncementUE, onPageAction, ILI)
NATIVE(com_xd, XDGAnnouncementUE, onUnreadSuccess, ZI)
NATIVE(com_xd, XDGAnnouncementUE, onUnreadFail, LI)

NATIVE(com_xd, XDGShareUE, nativeOnSuccess, I)
NATIVE(com_xd, XDGShareUE, nativeOnCancel, I)
NATIVE(com_xd, XDGShareUE, nativeOnFailed, ILI)

NATIVE(com_xd, XDShareUEIO, onSuccess, I)
NATIVE(com_xd, XDShareUEIO, onCancel, I)
NATIVE(com_xd, XDShareUEIO, onFail, IIL)

/* Kotlin object member without @JvmStatic: an instance native of BridgeExtension. */
NATIVE(com_xd_sdk_enginebridge, BridgeExtension, callUEFunction, JLLL)

NATIVE(com_epicgames_ue4, GameActivity, nativeUpdateDownloadProcess, JJIFL)
NATIVE(com_epicgames_ue4, GameActivity, nativeReportError, L)
NATIVE(com_epicgames_ue4, GameActivity, nativeReportException, L)
NATIVE(com_epicgames_ue4, GameActivity, nativeReconnect, V)
NATIVE(com_epicgames_ue4, GameActivity, nativeReportStorage, V)
