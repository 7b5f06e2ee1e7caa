/*
 * Stand-in for the native SIP stack (libua) and the operator's servers behind it, which can't be
 * had here. It implements only the natives that com.stack.threevaysuaJNI's callers use and answers
 * from its inputs and from two data files in the folder named by UA_DATA_DIR:
 *   accounts   user <TAB> password <TAB> balance text
 *   operators  opcode <TAB> out <TAB> sip <TAB> burl <TAB> header <TAB> footer <TAB> dbversion <TAB> ctrl
 * A registrar or media peer off this machine can't be reached: it answers as a timeout.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FIELD_LEN 2048
#define MAX_FIELDS 8

static jclass jni_class;
static jmethodID on_started, on_stopped, on_call, on_reg, on_balance, on_fetch, on_logging;
static jobject callback_obj;

static int started;
static int registered;
static char reg_user[256];
static char reg_host[256];
static int reg_port;
static int call_id;
static int call_up;

/* the native side of a StackAppCallback: its Java object, held weakly while Java owns it */
struct director {
    jobject obj;
    int weak;
};

/* ---------- callbacks into Java ---------- */

static jstring str(JNIEnv *env, const char *s) {
    return (*env)->NewStringUTF(env, s ? s : "");
}

static void cb_started(JNIEnv *env, const char *msg) {
    if (callback_obj) (*env)->CallStaticVoidMethod(env, jni_class, on_started, callback_obj, str(env, msg));
}

static void cb_stopped(JNIEnv *env, int err) {
    if (callback_obj) (*env)->CallStaticVoidMethod(env, jni_class, on_stopped, callback_obj, err);
}

static void cb_log(JNIEnv *env, int level, const char *msg) {
    if (callback_obj) (*env)->CallStaticVoidMethod(env, jni_class, on_logging, callback_obj, level, str(env, msg));
}

static void cb_reg(JNIEnv *env, int code, int expiry, const char *msg) {
    if (callback_obj) (*env)->CallStaticVoidMethod(env, jni_class, on_reg, callback_obj, code, expiry, str(env, msg));
}

static void cb_balance(JNIEnv *env, int status, const char *balance) {
    if (callback_obj) (*env)->CallStaticVoidMethod(env, jni_class, on_balance, callback_obj, status, str(env, balance));
}

/* state, SIP code, text, media host, media port, call id */
static void cb_call(JNIEnv *env, int state, int code, const char *text) {
    char id[32];
    snprintf(id, sizeof id, "call-%d", call_id);
    if (callback_obj)
        (*env)->CallStaticVoidMethod(env, jni_class, on_call, callback_obj, state, code, str(env, text),
                                     str(env, reg_host), reg_port, str(env, id));
}

static void cb_fetch(JNIEnv *env, int status, char f[][FIELD_LEN]) {
    if (!callback_obj) return;
    jstring s[7];
    for (int i = 0; i < 7; i++) s[i] = str(env, f ? f[i + 1] : "");
    (*env)->CallStaticVoidMethod(env, jni_class, on_fetch, callback_obj, status, s[0], s[1], s[2], s[3], s[4], s[5], s[6]);
}

/* ---------- data files ---------- */

/* Finds the line of `file` whose first field is `key` and splits it at tabs into f; 1 when found. */
static int find_line(const char *file, const char *key, char f[][FIELD_LEN]) {
    const char *dir = getenv("UA_DATA_DIR");
    char path[1024], line[MAX_FIELDS * FIELD_LEN];
    snprintf(path, sizeof path, "%s/%s", dir ? dir : ".", file);
    FILE *in = fopen(path, "r");
    if (!in) return 0;
    int found = 0;
    while (!found && fgets(line, sizeof line, in)) {
        line[strcspn(line, "\r\n")] = 0;
        char *rest = line;
        for (int n = 0; n < MAX_FIELDS; n++) {
            char *tab = rest ? strchr(rest, '\t') : NULL;
            if (tab) *tab = 0;
            snprintf(f[n], FIELD_LEN, "%.2047s", rest ? rest : "");
            rest = tab ? tab + 1 : NULL;
        }
        found = key[0] && strcmp(f[0], key) == 0;
    }
    fclose(in);
    return found;
}

static const char *chars(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (s && c) (*env)->ReleaseStringUTFChars(env, s, c);
}

/* ---------- module and callback objects ---------- */

JNIEXPORT void JNICALL Java_com_stack_threevaysuaJNI_swig_1module_1init(JNIEnv *env, jclass cls) {
    jni_class = (*env)->NewGlobalRef(env, cls);
    const char *cb = "(Lcom/stack/StackAppCallback;";
    char sig[256];
#define STATIC_ID(var, name, args) \
    snprintf(sig, sizeof sig, "%s%s)V", cb, args); \
    var = (*env)->GetStaticMethodID(env, cls, "SwigDirector_StackAppCallback_" name, sig)
    STATIC_ID(on_started, "onStarted", "Ljava/lang/String;");
    STATIC_ID(on_stopped, "onStopped", "I");
    STATIC_ID(on_call, "onCallCallback", "IILjava/lang/String;Ljava/lang/String;ILjava/lang/String;");
    STATIC_ID(on_reg, "onRegCallback", "IILjava/lang/String;");
    STATIC_ID(on_balance, "onBalanceFetchCallback", "ILjava/lang/String;");
    STATIC_ID(on_fetch, "onFetchCallback",
              "ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;");
    STATIC_ID(on_logging, "stackLogging", "ILjava/lang/String;");
#undef STATIC_ID
}

JNIEXPORT jlong JNICALL Java_com_stack_threevaysuaJNI_new_1StackAppCallback(JNIEnv *env, jclass cls) {
    return (jlong)(intptr_t)calloc(1, sizeof(struct director));
}

static void drop_ref(JNIEnv *env, struct director *d) {
    if (!d->obj) return;
    if (d->weak) (*env)->DeleteWeakGlobalRef(env, d->obj);
    else (*env)->DeleteGlobalRef(env, d->obj);
    d->obj = NULL;
}

JNIEXPORT void JNICALL Java_com_stack_threevaysuaJNI_delete_1StackAppCallback(JNIEnv *env, jclass cls, jlong ptr) {
    struct director *d = (struct director *)(intptr_t)ptr;
    if (!d) return;
    drop_ref(env, d);
    free(d);
}

JNIEXPORT void JNICALL Java_com_stack_threevaysuaJNI_StackAppCallback_1director_1connect(
        JNIEnv *env, jclass cls, jobject obj, jlong ptr, jboolean mem_own, jboolean weak_global) {
    struct director *d = (struct director *)(intptr_t)ptr;
    if (!d) return;
    drop_ref(env, d);
    d->weak = weak_global;
    d->obj = d->weak ? (*env)->NewWeakGlobalRef(env, obj) : (*env)->NewGlobalRef(env, obj);
}

/* Java taking ownership leaves a weak reference here; giving it back makes the reference strong. */
JNIEXPORT void JNICALL Java_com_stack_threevaysuaJNI_StackAppCallback_1change_1ownership(
        JNIEnv *env, jclass cls, jobject obj, jlong ptr, jboolean take) {
    struct director *d = (struct director *)(intptr_t)ptr;
    if (!d) return;
    drop_ref(env, d);
    d->weak = take;
    d->obj = take ? (*env)->NewWeakGlobalRef(env, obj) : (*env)->NewGlobalRef(env, obj);
}

JNIEXPORT void JNICALL Java_com_stack_threevaysuaJNI_setCallbackObject(JNIEnv *env, jclass cls, jlong ptr, jobject obj) {
    if (callback_obj) (*env)->DeleteGlobalRef(env, callback_obj);
    callback_obj = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
}

/* The base implementations of the callbacks: the stack itself does nothing with them. */
#define BASE_CALLBACK(name, ...) \
    JNIEXPORT void JNICALL Java_com_stack_threevaysuaJNI_StackAppCallback_1##name( \
            JNIEnv *env, jclass cls, jlong ptr, jobject self, __VA_ARGS__) {} \
    JNIEXPORT void JNICALL Java_com_stack_threevaysuaJNI_StackAppCallback_1##name##SwigExplicitStackAppCallback( \
            JNIEnv *env, jclass cls, jlong ptr, jobject self, __VA_ARGS__) {}
BASE_CALLBACK(onStarted, jstring msg)
BASE_CALLBACK(onStopped, jint err)
BASE_CALLBACK(onCallCallback, jint a, jint b, jstring c, jstring d, jint e, jstring f)
BASE_CALLBACK(onRegCallback, jint a, jint b, jstring c)
BASE_CALLBACK(onBalanceFetchCallback, jint a, jstring b)
BASE_CALLBACK(onFetchCallback, jint a, jstring b, jstring c, jstring d, jstring e, jstring f, jstring g, jstring h)
BASE_CALLBACK(stackLogging, jint a, jstring b)

/* ---------- stack ---------- */

JNIEXPORT jint JNICALL Java_com_stack_threevaysuaJNI_stackStart(JNIEnv *env, jclass cls, jstring agent, jint ptime, jint from, jint to) {
    const char *a = chars(env, agent);
    char msg[512];
    snprintf(msg, sizeof msg, "stack started: %s, ports %d-%d", a ? a : "", from, to);
    release(env, agent, a);
    started = 1;
    cb_started(env, msg);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_stack_threevaysuaJNI_stackRestart(JNIEnv *env, jclass cls, jstring agent, jint ptime, jint from, jint to) {
    return Java_com_stack_threevaysuaJNI_stackStart(env, cls, agent, ptime, from, to);
}

JNIEXPORT void JNICALL Java_com_stack_threevaysuaJNI_stackDestroy(JNIEnv *env, jclass cls) {
    started = registered = call_up = 0;
    cb_stopped(env, 0);
}

static int is_local(const char *host) {
    return strncmp(host, "127.", 4) == 0 || strcmp(host, "localhost") == 0;
}

JNIEXPORT jint JNICALL Java_com_stack_threevaysuaJNI_registerAccount(JNIEnv *env, jclass cls,
        jstring user, jstring password, jstring domain, jstring realm, jstring outbound,
        jstring extension, jint expiry, jstring mode, jstring codec) {
    if (!started) return -1;
    const char *u = chars(env, user), *p = chars(env, password), *o = chars(env, outbound);
    char host[256] = "", f[MAX_FIELDS][FIELD_LEN];
    int port = 5060;
    if (o) sscanf(o, "%255[^:]:%d", host, &port);
    registered = 0;
    if (!is_local(host)) {
        cb_reg(env, 408, 0, "Request Timeout");
    } else if (u && p && find_line("accounts", u, f) && strcmp(f[1], p) == 0) {
        registered = 1;
        snprintf(reg_user, sizeof reg_user, "%s", u);
        snprintf(reg_host, sizeof reg_host, "%s", host);
        reg_port = port;
        cb_reg(env, 200, expiry, "OK");
    } else {
        cb_reg(env, 403, 0, "Forbidden");
    }
    release(env, user, u);
    release(env, password, p);
    release(env, outbound, o);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_stack_threevaysuaJNI_unRegisterAccount(JNIEnv *env, jclass cls) {
    if (!started) return -1;
    registered = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_stack_threevaysuaJNI_fetchOpcode(JNIEnv *env, jclass cls, jstring out, jstring opcode) {
    if (!started) return -1;
    const char *op = chars(env, opcode);
    char f[MAX_FIELDS][FIELD_LEN];
    if (op && find_line("operators", op, f)) cb_fetch(env, 200, f);
    else cb_fetch(env, 404, NULL);
    release(env, opcode, op);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_stack_threevaysuaJNI_fetchbalance(JNIEnv *env, jclass cls, jstring outbound, jstring url) {
    if (!started) return -1;
    const char *u = chars(env, url);
    char f[MAX_FIELDS][FIELD_LEN];
    if (!registered) cb_balance(env, 401, "Error: not registered");
    else if (u && strstr(u, reg_user) && find_line("accounts", reg_user, f) && strstr(u, f[1])) cb_balance(env, 0, f[2]);
    else cb_balance(env, 404, "Error: invalid account");
    release(env, url, u);
    return 0;
}

/* ---------- calls ---------- */

JNIEXPORT jint JNICALL Java_com_stack_threevaysuaJNI_makeCall(JNIEnv *env, jclass cls, jstring number, jstring name,
        jstring params, jstring mode, jstring codec, jstring device, jstring flag) {
    if (!started) return -1;
    call_id++;
    if (!registered) {
        cb_call(env, 6, 403, "Forbidden");
        return -1;
    }
    call_up = 1;
    cb_call(env, 1, 100, "Trying");
    cb_call(env, 3, 180, "Ringing");
    cb_call(env, 5, 200, "OK");
    return call_id;
}

JNIEXPORT jint JNICALL Java_com_stack_threevaysuaJNI_is_1active_1call(JNIEnv *env, jclass cls) {
    return call_up;
}

JNIEXPORT jint JNICALL Java_com_stack_threevaysuaJNI_hangupCall(JNIEnv *env, jclass cls) {
    if (!started || !call_up) return -1;
    call_up = 0;
    cb_call(env, 6, 200, "Call ended");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_stack_threevaysuaJNI_sendDTMFDigits(JNIEnv *env, jclass cls, jstring digits) {
    if (!started || !call_up) return -1;
    const char *d = chars(env, digits);
    char msg[256];
    snprintf(msg, sizeof msg, "DTMF %s sent on call-%d", d ? d : "", call_id);
    release(env, digits, d);
    cb_log(env, 4, msg);
    return 0;
}

JNIEXPORT void JNICALL Java_com_stack_threevaysuaJNI_mute(JNIEnv *env, jclass cls, jboolean on) {
    if (!started || !call_up) return;
    char msg[64];
    snprintf(msg, sizeof msg, "call-%d %s", call_id, on ? "muted" : "unmuted");
    cb_log(env, 4, msg);
}
