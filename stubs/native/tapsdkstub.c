/* Stands in for the maker's native SDK library behind com.taptap.tapsdk.bindings.java: implements
 * every native that BindingsJNI, PlatformJNI and TapSDKJNI declare. Each native object is one
 * counted record of string, int and boolean fields; a setter keeps its value and the getter returns
 * it. new_ makes a record, delete_ drops a reference, and SetCurrent/GetCurrent hold and hand out
 * further references, so each owning wrapper frees its own. A director (Game, User, Device made in
 * Java) keeps a reference to its Java object, and a virtual call goes up to the Java method when a
 * subclass overrides it. Init, InitSDK, SetCurrentGame/User and the window notices are handed to
 * com.epicgames.ue4.NativeCalls (owner "TapSDK") for tests. Linked into libue4stub.so. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct rec { int refs; jobject self; jboolean weak; char *s[13]; jint n[2]; jboolean z; } rec;
#define R(p) ((rec *) (intptr_t) (p))
#define PKG "com/taptap/tapsdk/bindings/java/"

static rec *game, *user, *device, *config, *bconfig, *bgame, *buser;
static int foreground = 1;

static jlong make(void) {
    rec *o = calloc(1, sizeof *o);
    o->refs = 1;
    return (jlong) (intptr_t) o;
}

static void drop(JNIEnv *e, rec *o) {
    if (o == NULL || --o->refs > 0) return;
    for (int i = 0; i < 13; i++) free(o->s[i]);
    if (o->self) { if (o->weak) (*e)->DeleteWeakGlobalRef(e, o->self); else (*e)->DeleteGlobalRef(e, o->self); }
    free(o);
}

/* Holds o in *slot in place of what was there. */
static void hold(JNIEnv *e, rec **slot, jlong p) {
    if (R(p)) R(p)->refs++;
    drop(e, *slot);
    *slot = R(p);
}

static jlong share(rec *o) {
    if (o) o->refs++;
    return (jlong) (intptr_t) o;
}

static jstring sget(JNIEnv *e, jlong p, int k) {
    return R(p) && R(p)->s[k] ? (*e)->NewStringUTF(e, R(p)->s[k]) : NULL;
}

static void sset(JNIEnv *e, jlong p, int k, jstring v) {
    if (!R(p)) return;
    free(R(p)->s[k]);
    R(p)->s[k] = NULL;
    if (v) {
        const char *c = (*e)->GetStringUTFChars(e, v, NULL);
        R(p)->s[k] = strdup(c);
        (*e)->ReleaseStringUTFChars(e, v, c);
    }
}

static void note(JNIEnv *e, const char *method, jobject a, jobject b) {
    jclass nc = (*e)->FindClass(e, "com/epicgames/ue4/NativeCalls");
    if (nc == NULL) { (*e)->ExceptionClear(e); return; }
    jobjectArray args = (*e)->NewObjectArray(e, 2, (*e)->FindClass(e, "java/lang/Object"), NULL);
    (*e)->SetObjectArrayElement(e, args, 0, a);
    (*e)->SetObjectArrayElement(e, args, 1, b);
    jmethodID m = (*e)->GetStaticMethodID(e, nc, "record", "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V");
    (*e)->CallStaticVoidMethod(e, nc, m, (*e)->NewStringUTF(e, "TapSDK"), (*e)->NewStringUTF(e, method), args);
}

static jobject boxi(JNIEnv *e, jint v) {
    jclass c = (*e)->FindClass(e, "java/lang/Integer");
    return (*e)->CallStaticObjectMethod(e, c, (*e)->GetStaticMethodID(e, c, "valueOf", "(I)Ljava/lang/Integer;"), v);
}

/* The Java method of o's director when its class overrides the one declared in base, else NULL. */
static jmethodID over(JNIEnv *e, rec *o, jobject *self, const char *base, const char *name, const char *sig) {
    if (o == NULL || o->self == NULL || (*self = (*e)->NewLocalRef(e, o->self)) == NULL) return NULL;
    jclass c = (*e)->GetObjectClass(e, *self);
    jmethodID m = (*e)->GetMethodID(e, c, name, sig);
    jobject r = (*e)->ToReflectedMethod(e, c, m, JNI_FALSE);
    jmethodID dc = (*e)->GetMethodID(e, (*e)->FindClass(e, "java/lang/reflect/Method"), "getDeclaringClass", "()Ljava/lang/Class;");
    return (*e)->IsSameObject(e, (*e)->CallObjectMethod(e, r, dc), (*e)->FindClass(e, base)) ? NULL : m;
}

static jstring vstr(JNIEnv *e, jlong p, const char *base, const char *name, int k) {
    jobject self;
    jmethodID m = over(e, R(p), &self, base, name, "()Ljava/lang/String;");
    return m ? (*e)->CallObjectMethod(e, self, m) : sget(e, p, k);
}

static void connect(JNIEnv *e, jobject self, jlong p, jboolean weak) {
    if (!R(p)) return;
    R(p)->weak = weak;
    R(p)->self = weak ? (*e)->NewWeakGlobalRef(e, self) : (*e)->NewGlobalRef(e, self);
}

/* Java owning the object: native holds its Java half weakly; native owning it: strongly. */
static void own(JNIEnv *e, jobject self, jlong p, jboolean take) {
    if (!R(p) || !R(p)->self) return;
    if (R(p)->weak) (*e)->DeleteWeakGlobalRef(e, R(p)->self); else (*e)->DeleteGlobalRef(e, R(p)->self);
    connect(e, self, p, take);
}

#define FN(cls, name) JNICALL Java_com_taptap_tapsdk_bindings_java_##cls##_##name
#define NEW(cls, name) \
    JNIEXPORT jlong FN(cls, new_1##name)(JNIEnv *e, jclass c) { return make(); } \
    JNIEXPORT void FN(cls, delete_1##name)(JNIEnv *e, jclass c, jlong p) { drop(e, R(p)); }
#define STR(cls, name, k) \
    JNIEXPORT jstring FN(cls, name##_1get)(JNIEnv *e, jclass c, jlong p, jobject w) { return sget(e, p, k); } \
    JNIEXPORT void FN(cls, name##_1set)(JNIEnv *e, jclass c, jlong p, jobject w, jstring v) { sset(e, p, k, v); }
#define INT(cls, name, k) \
    JNIEXPORT jint FN(cls, name##_1get)(JNIEnv *e, jclass c, jlong p, jobject w) { return R(p) ? R(p)->n[k] : 0; } \
    JNIEXPORT void FN(cls, name##_1set)(JNIEnv *e, jclass c, jlong p, jobject w, jint v) { if (R(p)) R(p)->n[k] = v; }
#define BOOL(cls, name) \
    JNIEXPORT jboolean FN(cls, name##_1get)(JNIEnv *e, jclass c, jlong p, jobject w) { return R(p) ? R(p)->z : 0; } \
    JNIEXPORT void FN(cls, name##_1set)(JNIEnv *e, jclass c, jlong p, jobject w, jboolean v) { if (R(p)) R(p)->z = v; }
#define CONST(cls, name, v) JNIEXPORT jint FN(cls, name##_1get)(JNIEnv *e, jclass c) { return v; }
#define DIRECTOR(cls, name) \
    JNIEXPORT void FN(cls, name##_1change_1ownership)(JNIEnv *e, jclass c, jobject s, jlong p, jboolean take) { own(e, s, p, take); } \
    JNIEXPORT void FN(cls, name##_1director_1connect)(JNIEnv *e, jclass c, jobject s, jlong p, jboolean mine, jboolean weak) { connect(e, s, p, weak); }
#define CURRENT(cls, name, slot) \
    JNIEXPORT jlong FN(cls, name##_1GetCurrent)(JNIEnv *e, jclass c) { return share(slot); } \
    JNIEXPORT void FN(cls, name##_1SetCurrent)(JNIEnv *e, jclass c, jlong p, jobject w) { hold(e, &slot, p); }

/* BindingsJNI */
NEW(BindingsJNI, BridgeUser)
STR(BindingsJNI, BridgeUser_1user_1id, 0)
BOOL(BindingsJNI, BridgeUser_1contain_1tap_1info)
NEW(BindingsJNI, BridgeGame)
STR(BindingsJNI, BridgeGame_1client_1id, 0)
STR(BindingsJNI, BridgeGame_1identify, 1)
NEW(BindingsJNI, BridgeConfig)
CONST(BindingsJNI, DEV_1TYPE_1LOCAL, 0)
CONST(BindingsJNI, DEV_1TYPE_1SANDBOX, 1)
CONST(BindingsJNI, DEV_1TYPE_1CLOUD, 2)
CONST(BindingsJNI, REGION_1CN, 0)
CONST(BindingsJNI, REGION_1GLOBAL, 1)
CONST(BindingsJNI, REGION_1RND, 2)
STR(BindingsJNI, BridgeConfig_1ca_1dir, 0)
STR(BindingsJNI, BridgeConfig_1cache_1dir, 1)
INT(BindingsJNI, BridgeConfig_1device_1type, 0)
STR(BindingsJNI, BridgeConfig_1device_1id, 2)
STR(BindingsJNI, BridgeConfig_1engine, 3)
STR(BindingsJNI, BridgeConfig_1model, 4)
STR(BindingsJNI, BridgeConfig_1platform, 5)
STR(BindingsJNI, BridgeConfig_1sdk_1version, 6)
BOOL(BindingsJNI, BridgeConfig_1enable_1duration_1statistics)
INT(BindingsJNI, BridgeConfig_1region, 1)

JNIEXPORT void FN(BindingsJNI, InitSDK)(JNIEnv *e, jclass c, jlong p, jobject w) {
    hold(e, &bconfig, p);
    note(e, "InitSDK", sget(e, p, 6), boxi(e, R(p) ? R(p)->n[1] : -1));
}
JNIEXPORT void FN(BindingsJNI, SetCurrentGame)(JNIEnv *e, jclass c, jlong p, jobject w) {
    hold(e, &bgame, p);
    note(e, "SetCurrentGame", sget(e, p, 0), NULL);
}
JNIEXPORT void FN(BindingsJNI, SetCurrentUser)(JNIEnv *e, jclass c, jlong p, jobject w) {
    hold(e, &buser, p);
    note(e, "SetCurrentUser", sget(e, p, 0), NULL);
}

static void window(JNIEnv *e, int fg) {
    foreground = fg;
    note(e, fg ? "OnForeground" : "OnBackground", NULL, NULL);
}
JNIEXPORT void FN(BindingsJNI, OnWindowForeground)(JNIEnv *e, jclass c) { window(e, 1); }
JNIEXPORT void FN(BindingsJNI, OnWindowBackground)(JNIEnv *e, jclass c) { window(e, 0); }

/* PlatformJNI */
NEW(PlatformJNI, DeviceInfo)
STR(PlatformJNI, DeviceInfo_1platform, 0)
STR(PlatformJNI, DeviceInfo_1os_1version, 1)
STR(PlatformJNI, DeviceInfo_1network_1type, 2)
STR(PlatformJNI, DeviceInfo_1model, 3)
STR(PlatformJNI, DeviceInfo_1engine, 4)
STR(PlatformJNI, DeviceInfo_1device_1version, 5)
STR(PlatformJNI, DeviceInfo_1cpu_1info, 6)
STR(PlatformJNI, DeviceInfo_1ram_1size, 7)
STR(PlatformJNI, DeviceInfo_1rom_1size, 8)
STR(PlatformJNI, DeviceInfo_1mobile_1type, 9)
STR(PlatformJNI, DeviceInfo_1android_1id, 10)
STR(PlatformJNI, DeviceInfo_1app_1package_1name, 11)
STR(PlatformJNI, DeviceInfo_1app_1version, 12)
NEW(PlatformJNI, Window)
JNIEXPORT void FN(PlatformJNI, Window_1OnForeground)(JNIEnv *e, jclass c) { window(e, 1); }
JNIEXPORT void FN(PlatformJNI, Window_1OnBackground)(JNIEnv *e, jclass c) { window(e, 0); }
NEW(PlatformJNI, Device)
DIRECTOR(PlatformJNI, Device)
CURRENT(PlatformJNI, Device, device)
JNIEXPORT jstring FN(PlatformJNI, Device_1GetDeviceID)(JNIEnv *e, jclass c, jlong p, jobject w) { return vstr(e, p, PKG "Device", "GetDeviceID", 0); }
JNIEXPORT jstring FN(PlatformJNI, Device_1GetCaCertDir)(JNIEnv *e, jclass c, jlong p, jobject w) { return vstr(e, p, PKG "Device", "GetCaCertDir", 1); }
JNIEXPORT jstring FN(PlatformJNI, Device_1GetCacheDir)(JNIEnv *e, jclass c, jlong p, jobject w) { return vstr(e, p, PKG "Device", "GetCacheDir", 2); }
JNIEXPORT jint FN(PlatformJNI, Device_1GetDeviceTypeSwigExplicitDevice)(JNIEnv *e, jclass c, jlong p, jobject w) { return R(p) ? R(p)->n[0] : 0; }
JNIEXPORT jint FN(PlatformJNI, Device_1GetDeviceType)(JNIEnv *e, jclass c, jlong p, jobject w) {
    jobject self;
    jmethodID m = over(e, R(p), &self, PKG "Device", "GetDeviceType", "()L" PKG "DeviceType;");
    if (!m) return R(p) ? R(p)->n[0] : 0;
    jobject t = (*e)->CallObjectMethod(e, self, m);
    return t ? (*e)->CallIntMethod(e, t, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, t), "getValue", "()I")) : 0;
}
/* A fresh copy of the device's info, which the caller owns. */
JNIEXPORT jlong FN(PlatformJNI, Device_1GetDeviceInfo)(JNIEnv *e, jclass c, jlong p, jobject w) {
    jobject self;
    jmethodID m = over(e, R(p), &self, PKG "Device", "GetDeviceInfo", "()L" PKG "DeviceInfo;");
    jobject info = m ? (*e)->CallObjectMethod(e, self, m) : NULL;
    if (info == NULL) return 0;
    rec *from = R((*e)->GetLongField(e, info, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, info), "cPtr", "J")));
    jlong copy = make();
    for (int i = 0; from && i < 13; i++) R(copy)->s[i] = from->s[i] ? strdup(from->s[i]) : NULL;
    return copy;
}
/* The stand-in caches no class or method ids; each call looks them up. */
JNIEXPORT void FN(PlatformJNI, swig_1module_1init)(JNIEnv *e, jclass c) { }

/* TapSDKJNI */
CONST(TapSDKJNI, Region_1CN, 0)
CONST(TapSDKJNI, Region_1Global, 1)
CONST(TapSDKJNI, Region_1RND, 2)
NEW(TapSDKJNI, Config)
STR(TapSDKJNI, Config_1sdk_1version, 0)
BOOL(TapSDKJNI, Config_1enable_1duration_1statistics)
INT(TapSDKJNI, Config_1region, 0)
JNIEXPORT jboolean FN(TapSDKJNI, Init)(JNIEnv *e, jclass c, jlong p, jobject w) {
    hold(e, &config, p);
    note(e, "Init", sget(e, p, 0), boxi(e, R(p) ? R(p)->n[0] : -1));
    return p != 0;
}
NEW(TapSDKJNI, Game)
DIRECTOR(TapSDKJNI, Game)
CURRENT(TapSDKJNI, Game, game)
JNIEXPORT jstring FN(TapSDKJNI, Game_1GetGameID)(JNIEnv *e, jclass c, jlong p, jobject w) { return vstr(e, p, PKG "Game", "GetGameID", 0); }
JNIEXPORT jstring FN(TapSDKJNI, Game_1GetPackageName)(JNIEnv *e, jclass c, jlong p, jobject w) { return vstr(e, p, PKG "Game", "GetPackageName", 1); }
JNIEXPORT jlong FN(TapSDKJNI, new_1TDSUser_1_1SWIG_10)(JNIEnv *e, jclass c, jstring id) {
    jlong p = make();
    sset(e, p, 0, id);
    return p;
}
JNIEXPORT jlong FN(TapSDKJNI, new_1TDSUser_1_1SWIG_11)(JNIEnv *e, jclass c) { return make(); }
JNIEXPORT void FN(TapSDKJNI, delete_1TDSUser)(JNIEnv *e, jclass c, jlong p) { drop(e, R(p)); }
DIRECTOR(TapSDKJNI, TDSUser)
CURRENT(TapSDKJNI, TDSUser, user)
JNIEXPORT jboolean FN(TapSDKJNI, TDSUser_1ContainTapInfo)(JNIEnv *e, jclass c, jlong p, jobject w) {
    jobject self;
    jmethodID m = over(e, R(p), &self, PKG "User", "ContainTapInfo", "()Z");
    return m ? (*e)->CallBooleanMethod(e, self, m) : R(p) ? R(p)->z : 0;
}
JNIEXPORT jstring FN(TapSDKJNI, TDSUser_1GetUserId)(JNIEnv *e, jclass c, jlong p, jobject w) { return vstr(e, p, PKG "User", "GetUserId", 0); }
JNIEXPORT jstring FN(TapSDKJNI, TDSUser_1GetUserIdSwigExplicitTDSUser)(JNIEnv *e, jclass c, jlong p, jobject w) { return sget(e, p, 0); }
JNIEXPORT jstring FN(TapSDKJNI, TDSUser_1GetUserName)(JNIEnv *e, jclass c, jlong p, jobject w) { return vstr(e, p, PKG "User", "GetUserName", 1); }
