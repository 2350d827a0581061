/*
 * libjpkcs11: the JNI glue between com.lordara.pkcs.pkcs11.jni.PKCS11JNIImpl (and
 * Device.setMutexMethod0) and a PKCS#11 module. connectLibrary loads the module with
 * dlopen and takes its function list from C_GetFunctionList; each native method maps
 * its Java arguments to the Cryptoki call and back, and a return value other than
 * CKR_OK becomes a PKCS11Exception with that code.
 * Built by the Maven build with gcc (see pom.xml); Device loads it with
 * System.loadLibrary("jpkcs11").
 */
#include <jni.h>
#include <dlfcn.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <p11-kit/pkcs11.h>

#define IMPL(name) Java_com_lordara_pkcs_pkcs11_jni_PKCS11JNIImpl_##name
#define PKG "com/lordara/pkcs/pkcs11/"

/* ---- modules: one entry per connected PKCS11JNIImpl object ---- */

typedef struct module {
	jweak owner;
	void *handle;
	CK_FUNCTION_LIST_PTR fl;
	int initialized;  /* by C_Initialize with the MutexMethod's mutexes, not finalized yet */
	struct module *next;
} module;

static module *modules = NULL;
static pthread_mutex_t modules_lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *jvm = NULL;
static jobject mutexMethod = NULL;      /* set by Device.setMutexMethod */
static jobject initMutexMethod = NULL;  /* the one handed to the module in C_Initialize */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	jvm = vm;
	return JNI_VERSION_1_4;
}

/* ---- exceptions ---- */

static void throwCode(JNIEnv *env, CK_RV rv)
{
	jclass c = (*env)->FindClass(env, PKG "PKCS11Exception");
	jmethodID m;
	jobject ex;
	if (c == NULL) return;
	m = (*env)->GetMethodID(env, c, "<init>", "(J)V");
	if (m == NULL) return;
	ex = (*env)->NewObject(env, c, m, (jlong) rv);
	if (ex != NULL) (*env)->Throw(env, (jthrowable) ex);
}

static void throwText(JNIEnv *env, const char *msg)
{
	jclass c = (*env)->FindClass(env, PKG "PKCS11Exception");
	if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

/* Throws for rv != CKR_OK; returns true if it threw. */
static int failed(JNIEnv *env, CK_RV rv)
{
	if (rv == CKR_OK) return 0;
	throwCode(env, rv);
	return 1;
}

static module *find(JNIEnv *env, jobject obj)
{
	module *m;
	pthread_mutex_lock(&modules_lock);
	for (m = modules; m != NULL; m = m->next)
		if ((*env)->IsSameObject(env, m->owner, obj)) break;
	pthread_mutex_unlock(&modules_lock);
	if (m == NULL) throwText(env, "PKCS#11 module not connected");
	return m;
}

static CK_FUNCTION_LIST_PTR functions(JNIEnv *env, jobject obj)
{
	module *m = find(env, obj);
	return m != NULL ? m->fl : NULL;
}

/* ---- Java <-> C values ---- */

/* Copies len bytes of a Java array from off into a new buffer (NULL array: NULL, 0). */
static int getBytes(JNIEnv *env, jbyteArray a, jint off, jint len, CK_BYTE_PTR *out)
{
	*out = NULL;
	if (a == NULL) return 1;
	if (off < 0 || len < 0 || off > (*env)->GetArrayLength(env, a) - len) {
		jclass c = (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException");
		if (c != NULL) (*env)->ThrowNew(env, c, "offset or length out of the array");
		return 0;
	}
	*out = (CK_BYTE_PTR) malloc(len > 0 ? len : 1);
	if (*out == NULL) { throwCode(env, CKR_HOST_MEMORY); return 0; }
	(*env)->GetByteArrayRegion(env, a, off, len, (jbyte *) *out);
	return 1;
}

static jbyteArray newBytes(JNIEnv *env, const void *p, CK_ULONG len)
{
	jbyteArray a = (*env)->NewByteArray(env, (jsize) len);
	if (a != NULL && len > 0) (*env)->SetByteArrayRegion(env, a, 0, (jsize) len, (const jbyte *) p);
	return a;
}

static jlongArray newLongs(JNIEnv *env, const CK_ULONG *p, CK_ULONG n)
{
	jlongArray a = (*env)->NewLongArray(env, (jsize) n);
	CK_ULONG i;
	if (a == NULL) return NULL;
	for (i = 0; i < n; i++) {
		jlong v = (jlong) p[i];
		(*env)->SetLongArrayRegion(env, a, (jsize) i, 1, &v);
	}
	return a;
}

static jobject newObject(JNIEnv *env, const char *name, jclass *cls)
{
	jclass c = (*env)->FindClass(env, name);
	jmethodID m;
	if (c == NULL) return NULL;
	m = (*env)->GetMethodID(env, c, "<init>", "()V");
	if (m == NULL) return NULL;
	*cls = c;
	return (*env)->NewObject(env, c, m);
}

static void setLong(JNIEnv *env, jobject o, jclass c, const char *f, CK_ULONG v)
{
	jfieldID id = (*env)->GetFieldID(env, c, f, "J");
	if (id != NULL) (*env)->SetLongField(env, o, id, (jlong) v);
}

static void setObject(JNIEnv *env, jobject o, jclass c, const char *f, const char *sig, jobject v)
{
	jfieldID id = (*env)->GetFieldID(env, c, f, sig);
	if (id != NULL) (*env)->SetObjectField(env, o, id, v);
	(*env)->DeleteLocalRef(env, v);
}

static void setBytes(JNIEnv *env, jobject o, jclass c, const char *f, const void *p, CK_ULONG len)
{
	setObject(env, o, c, f, "[B", newBytes(env, p, len));
}

static jobject newVersion(JNIEnv *env, CK_VERSION v)
{
	jclass c;
	jobject o = newObject(env, PKG "data/CK_VERSION", &c);
	jfieldID id;
	if (o == NULL) return NULL;
	if ((id = (*env)->GetFieldID(env, c, "major", "B")) != NULL) (*env)->SetByteField(env, o, id, (jbyte) v.major);
	if ((id = (*env)->GetFieldID(env, c, "minor", "B")) != NULL) (*env)->SetByteField(env, o, id, (jbyte) v.minor);
	return o;
}

static void setVersion(JNIEnv *env, jobject o, jclass c, const char *f, CK_VERSION v)
{
	setObject(env, o, c, f, "L" PKG "data/CK_VERSION;", newVersion(env, v));
}

/* The Java type of an attribute's value: CK_ULONG -> Long, CK_BBOOL -> Boolean, others byte[]. */
static int isLongAttribute(CK_ATTRIBUTE_TYPE t)
{
	switch (t) {
	case CKA_CLASS: case CKA_CERTIFICATE_TYPE: case CKA_CERTIFICATE_CATEGORY:
	case CKA_JAVA_MIDP_SECURITY_DOMAIN: case CKA_KEY_TYPE: case CKA_MODULUS_BITS:
	case CKA_PRIME_BITS: case CKA_SUB_PRIME_BITS: case CKA_VALUE_BITS: case CKA_VALUE_LEN:
	case CKA_KEY_GEN_MECHANISM: case CKA_AUTH_PIN_FLAGS: case CKA_HW_FEATURE_TYPE:
	case CKA_MECHANISM_TYPE:
		return 1;
	}
	return 0;
}

static int isBooleanAttribute(CK_ATTRIBUTE_TYPE t)
{
	switch (t) {
	case CKA_TOKEN: case CKA_PRIVATE: case CKA_TRUSTED: case CKA_SENSITIVE: case CKA_ENCRYPT:
	case CKA_DECRYPT: case CKA_WRAP: case CKA_UNWRAP: case CKA_SIGN: case CKA_SIGN_RECOVER:
	case CKA_VERIFY: case CKA_VERIFY_RECOVER: case CKA_DERIVE: case CKA_EXTRACTABLE:
	case CKA_LOCAL: case CKA_NEVER_EXTRACTABLE: case CKA_ALWAYS_SENSITIVE: case CKA_MODIFIABLE:
	case CKA_COPYABLE: case CKA_DESTROYABLE: case CKA_SECONDARY_AUTH: case CKA_ALWAYS_AUTHENTICATE:
	case CKA_WRAP_WITH_TRUSTED: case CKA_RESET_ON_INIT: case CKA_HAS_RESET:
		return 1;
	}
	return 0;
}

static int isA(JNIEnv *env, jobject v, const char *name)
{
	jclass c = (*env)->FindClass(env, name);
	int ret = c != NULL && (*env)->IsInstanceOf(env, v, c);
	(*env)->DeleteLocalRef(env, c);
	return ret;
}

/* Sets p and len from a Java value (Long, Boolean, byte[], String or null); free *p after. */
static int toValue(JNIEnv *env, jobject v, CK_VOID_PTR *p, CK_ULONG *len)
{
	int isLong;
	*p = NULL;
	*len = 0;
	if (v == NULL) return 1;
	isLong = isA(env, v, "java/lang/Long");
	if (isLong || isA(env, v, "java/lang/Boolean")) {
		jclass c = (*env)->GetObjectClass(env, v);
		CK_ULONG u = 0;
		CK_BBOOL b = CK_FALSE;
		if (isLong) u = (CK_ULONG) (*env)->CallLongMethod(env, v, (*env)->GetMethodID(env, c, "longValue", "()J"));
		else b = (*env)->CallBooleanMethod(env, v, (*env)->GetMethodID(env, c, "booleanValue", "()Z")) ? CK_TRUE : CK_FALSE;
		(*env)->DeleteLocalRef(env, c);
		if ((*env)->ExceptionCheck(env)) return 0;
		*len = isLong ? sizeof(CK_ULONG) : sizeof(CK_BBOOL);
		*p = malloc(*len);
		if (*p == NULL) { throwCode(env, CKR_HOST_MEMORY); return 0; }
		if (isLong) *(CK_ULONG *) *p = u;
		else *(CK_BBOOL *) *p = b;
	} else if (isA(env, v, "[B")) {
		jint n = (*env)->GetArrayLength(env, (jbyteArray) v);
		if (!getBytes(env, (jbyteArray) v, 0, n, (CK_BYTE_PTR *) p)) return 0;
		*len = (CK_ULONG) n;
	} else if (isA(env, v, "java/lang/String")) {
		const char *s = (*env)->GetStringUTFChars(env, (jstring) v, NULL);
		if (s == NULL) return 0;
		*len = strlen(s);
		*p = malloc(*len > 0 ? *len : 1);
		if (*p != NULL) memcpy(*p, s, *len);
		(*env)->ReleaseStringUTFChars(env, (jstring) v, s);
		if (*p == NULL) { throwCode(env, CKR_HOST_MEMORY); return 0; }
	} else {
		throwCode(env, CKR_ATTRIBUTE_VALUE_INVALID);
		return 0;
	}
	return 1;
}

static jobject fromValue(JNIEnv *env, CK_ATTRIBUTE_TYPE t, CK_VOID_PTR p, CK_ULONG len)
{
	jclass c;
	jobject ret;
	if (p == NULL || len == CK_UNAVAILABLE_INFORMATION) return NULL;
	if (isLongAttribute(t) && len == sizeof(CK_ULONG)) {
		c = (*env)->FindClass(env, "java/lang/Long");
		ret = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(J)V"), (jlong) *(CK_ULONG *) p);
	} else if (isBooleanAttribute(t) && len == sizeof(CK_BBOOL)) {
		c = (*env)->FindClass(env, "java/lang/Boolean");
		ret = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(Z)V"),
			(jboolean) (*(CK_BBOOL *) p ? JNI_TRUE : JNI_FALSE));
	} else {
		return newBytes(env, p, len);
	}
	(*env)->DeleteLocalRef(env, c);
	return ret;
}

static void freeTemplate(CK_ATTRIBUTE_PTR t, CK_ULONG n)
{
	CK_ULONG i;
	if (t == NULL) return;
	for (i = 0; i < n; i++) free(t[i].pValue);
	free(t);
}

/* CK_ATTRIBUTE[] -> CK_ATTRIBUTE array (NULL Java array: NULL, 0). */
static int toTemplate(JNIEnv *env, jobjectArray a, CK_ATTRIBUTE_PTR *out, CK_ULONG *n)
{
	jclass c;
	jfieldID ft, fv;
	jsize i, len;
	*out = NULL;
	*n = 0;
	if (a == NULL) return 1;
	c = (*env)->FindClass(env, PKG "data/CK_ATTRIBUTE");
	if (c == NULL) return 0;
	ft = (*env)->GetFieldID(env, c, "type", "J");
	fv = (*env)->GetFieldID(env, c, "value", "Ljava/lang/Object;");
	len = (*env)->GetArrayLength(env, a);
	*out = (CK_ATTRIBUTE_PTR) calloc(len > 0 ? len : 1, sizeof(CK_ATTRIBUTE));
	if (*out == NULL) { throwCode(env, CKR_HOST_MEMORY); return 0; }
	for (i = 0; i < len; i++) {
		jobject at = (*env)->GetObjectArrayElement(env, a, i);
		jobject v;
		int ok;
		if (at == NULL) { freeTemplate(*out, i); throwCode(env, CKR_TEMPLATE_INCOMPLETE); return 0; }
		(*out)[i].type = (CK_ATTRIBUTE_TYPE) (*env)->GetLongField(env, at, ft);
		v = (*env)->GetObjectField(env, at, fv);
		ok = toValue(env, v, &(*out)[i].pValue, &(*out)[i].ulValueLen);
		(*env)->DeleteLocalRef(env, v);
		(*env)->DeleteLocalRef(env, at);
		if (!ok) { freeTemplate(*out, i); return 0; }
	}
	*n = (CK_ULONG) len;
	return 1;
}

/* CK_MECHANISM (type, param: null, byte[] or Long) -> CK_MECHANISM; free m->pParameter after. */
static int toMechanism(JNIEnv *env, jobject jm, CK_MECHANISM_PTR m)
{
	jclass c;
	jobject p;
	int ok;
	memset(m, 0, sizeof(*m));
	if (jm == NULL) { throwCode(env, CKR_MECHANISM_INVALID); return 0; }
	c = (*env)->GetObjectClass(env, jm);
	m->mechanism = (CK_MECHANISM_TYPE) (*env)->GetLongField(env, jm, (*env)->GetFieldID(env, c, "type", "J"));
	p = (*env)->GetObjectField(env, jm, (*env)->GetFieldID(env, c, "param", "Ljava/lang/Object;"));
	ok = toValue(env, p, &m->pParameter, &m->ulParameterLen);
	(*env)->DeleteLocalRef(env, p);
	return ok;
}

/* ---- library ---- */

JNIEXPORT void JNICALL IMPL(connectLibrary)(JNIEnv *env, jobject obj, jstring path)
{
	const char *p;
	void *h;
	CK_C_GetFunctionList getList;
	CK_FUNCTION_LIST_PTR fl = NULL;
	CK_RV rv;
	module *m;

	if (path == NULL) { throwText(env, "No PKCS#11 module path"); return; }
	p = (*env)->GetStringUTFChars(env, path, NULL);
	if (p == NULL) return;
	h = dlopen(p, RTLD_NOW | RTLD_LOCAL);
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (h == NULL) {
		char msg[512];
		const char *err = dlerror();
		snprintf(msg, sizeof(msg), "Failed to load PKCS#11 module : %s", err != NULL ? err : "");
		throwText(env, msg);
		return;
	}
	getList = (CK_C_GetFunctionList) dlsym(h, "C_GetFunctionList");
	if (getList == NULL) {
		dlclose(h);
		throwText(env, "Not a PKCS#11 module : no C_GetFunctionList");
		return;
	}
	rv = getList(&fl);
	if (rv != CKR_OK || fl == NULL) {
		dlclose(h);
		throwCode(env, rv != CKR_OK ? rv : CKR_GENERAL_ERROR);
		return;
	}
	m = (module *) malloc(sizeof(module));
	if (m == NULL) { dlclose(h); throwCode(env, CKR_HOST_MEMORY); return; }
	m->owner = (*env)->NewWeakGlobalRef(env, obj);
	m->handle = h;
	m->fl = fl;
	m->initialized = 0;
	pthread_mutex_lock(&modules_lock);
	m->next = modules;
	modules = m;
	pthread_mutex_unlock(&modules_lock);
}

JNIEXPORT void JNICALL IMPL(disconnectLibrary)(JNIEnv *env, jobject obj)
{
	module **pm, *m = NULL;
	pthread_mutex_lock(&modules_lock);
	for (pm = &modules; *pm != NULL; pm = &(*pm)->next)
		if ((*env)->IsSameObject(env, (*pm)->owner, obj)) { m = *pm; *pm = m->next; break; }
	pthread_mutex_unlock(&modules_lock);
	if (m == NULL) return;
	(*env)->DeleteWeakGlobalRef(env, m->owner);
	dlclose(m->handle);
	free(m);
}

/* ---- mutexes: CK_C_INITIALIZE_ARGS callbacks into the MutexMethod ---- */

/* The calling thread's JNIEnv, or NULL for a thread the VM doesn't know (e.g. at exit). */
static JNIEnv *callbackEnv(void)
{
	JNIEnv *env = NULL;
	if (jvm == NULL || initMutexMethod == NULL) return NULL;
	if ((*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_4) != JNI_OK) return NULL;
	return env;
}

static CK_RV callMutex(const char *method, CK_VOID_PTR mutex, CK_RV onError)
{
	JNIEnv *env = callbackEnv();
	jclass c;
	if (env == NULL) return CKR_OK;
	c = (*env)->GetObjectClass(env, initMutexMethod);
	(*env)->CallVoidMethod(env, initMutexMethod,
		(*env)->GetMethodID(env, c, method, "(Ljava/lang/Object;)V"), (jobject) mutex);
	(*env)->DeleteLocalRef(env, c);
	if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return onError; }
	return CKR_OK;
}

static CK_RV createMutex(CK_VOID_PTR_PTR ppMutex)
{
	JNIEnv *env = callbackEnv();
	jclass c;
	jobject m;
	if (env == NULL) return CKR_GENERAL_ERROR;
	c = (*env)->GetObjectClass(env, initMutexMethod);
	m = (*env)->CallObjectMethod(env, initMutexMethod,
		(*env)->GetMethodID(env, c, "createMutex", "()Ljava/lang/Object;"));
	(*env)->DeleteLocalRef(env, c);
	if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return CKR_GENERAL_ERROR; }
	if (m == NULL) return CKR_HOST_MEMORY;
	*ppMutex = (CK_VOID_PTR) (*env)->NewGlobalRef(env, m);
	(*env)->DeleteLocalRef(env, m);
	return CKR_OK;
}

static CK_RV destroyMutex(CK_VOID_PTR mutex)
{
	JNIEnv *env = callbackEnv();
	CK_RV rv = callMutex("destroyMutex", mutex, CKR_GENERAL_ERROR);
	if (env != NULL) (*env)->DeleteGlobalRef(env, (jobject) mutex);
	return rv;
}

static CK_RV lockMutex(CK_VOID_PTR mutex)
{
	return callMutex("lockMutex", mutex, CKR_GENERAL_ERROR);
}

static CK_RV unlockMutex(CK_VOID_PTR mutex)
{
	return callMutex("unlockMutex", mutex, CKR_MUTEX_NOT_LOCKED);
}

/*
 * A module that runs on the MutexMethod's mutexes is finalized when the process exits,
 * before its own exit handlers run: the mutexes (Java objects) are gone by then, and a
 * module tearing itself down at exit (SoftHSM does) must not treat them as its own.
 */
static void finalizeAtExit(void)
{
	module *m;
	for (m = modules; m != NULL; m = m->next)
		if (m->initialized) { m->initialized = 0; m->fl->C_Finalize(NULL_PTR); }
}

static pthread_once_t atexit_once = PTHREAD_ONCE_INIT;

static void registerAtExit(void)
{
	atexit(finalizeAtExit);
}

JNIEXPORT void JNICALL Java_com_lordara_pkcs_pkcs11_Device_setMutexMethod0(JNIEnv *env, jclass cls, jobject mm)
{
	if (mutexMethod != NULL) (*env)->DeleteGlobalRef(env, mutexMethod);
	mutexMethod = mm != NULL ? (*env)->NewGlobalRef(env, mm) : NULL;
}

/* ---- general ---- */

JNIEXPORT void JNICALL IMPL(C_1Initialize)(JNIEnv *env, jobject obj, jboolean useMultithread)
{
	module *m = find(env, obj);
	CK_C_INITIALIZE_ARGS args;
	if (m == NULL) return;
	if (!useMultithread) { failed(env, m->fl->C_Initialize(NULL_PTR)); return; }
	memset(&args, 0, sizeof(args));
	if (mutexMethod == NULL) {
		args.flags = CKF_OS_LOCKING_OK;
		failed(env, m->fl->C_Initialize(&args));
		return;
	}
	if (initMutexMethod != NULL) (*env)->DeleteGlobalRef(env, initMutexMethod);
	initMutexMethod = (*env)->NewGlobalRef(env, mutexMethod);
	args.CreateMutex = createMutex;
	args.DestroyMutex = destroyMutex;
	args.LockMutex = lockMutex;
	args.UnlockMutex = unlockMutex;
	if (failed(env, m->fl->C_Initialize(&args))) return;
	m->initialized = 1;
	pthread_once(&atexit_once, registerAtExit);
}

JNIEXPORT void JNICALL IMPL(C_1Finalize)(JNIEnv *env, jobject obj)
{
	module *m = find(env, obj);
	if (m == NULL || failed(env, m->fl->C_Finalize(NULL_PTR))) return;
	m->initialized = 0;
}

JNIEXPORT jobject JNICALL IMPL(C_1GetInfo)(JNIEnv *env, jobject obj)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_INFO info;
	jclass c;
	jobject o;
	if (fl == NULL || failed(env, fl->C_GetInfo(&info))) return NULL;
	if ((o = newObject(env, PKG "data/CK_INFO", &c)) == NULL) return NULL;
	setVersion(env, o, c, "cryptokiVersion", info.cryptokiVersion);
	setBytes(env, o, c, "manufacturerID", info.manufacturerID, sizeof(info.manufacturerID));
	setLong(env, o, c, "flags", info.flags);
	setBytes(env, o, c, "libraryDescription", info.libraryDescription, sizeof(info.libraryDescription));
	setVersion(env, o, c, "libraryVersion", info.libraryVersion);
	return o;
}

/* ---- slots and tokens ---- */

JNIEXPORT jlongArray JNICALL IMPL(C_1GetSlotList)(JNIEnv *env, jobject obj, jboolean present)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_ULONG n = 0;
	CK_SLOT_ID_PTR list;
	jlongArray ret;
	if (fl == NULL || failed(env, fl->C_GetSlotList(present ? CK_TRUE : CK_FALSE, NULL_PTR, &n))) return NULL;
	list = (CK_SLOT_ID_PTR) malloc((n > 0 ? n : 1) * sizeof(CK_SLOT_ID));
	if (list == NULL) { throwCode(env, CKR_HOST_MEMORY); return NULL; }
	if (failed(env, fl->C_GetSlotList(present ? CK_TRUE : CK_FALSE, list, &n))) { free(list); return NULL; }
	ret = newLongs(env, list, n);
	free(list);
	return ret;
}

JNIEXPORT jobject JNICALL IMPL(C_1GetSlotInfo)(JNIEnv *env, jobject obj, jlong slot)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_SLOT_INFO info;
	jclass c;
	jobject o;
	if (fl == NULL || failed(env, fl->C_GetSlotInfo((CK_SLOT_ID) slot, &info))) return NULL;
	if ((o = newObject(env, PKG "data/CK_SLOT_INFO", &c)) == NULL) return NULL;
	setBytes(env, o, c, "slotDescription", info.slotDescription, sizeof(info.slotDescription));
	setBytes(env, o, c, "manufacturerID", info.manufacturerID, sizeof(info.manufacturerID));
	setLong(env, o, c, "flags", info.flags);
	setVersion(env, o, c, "hardwareVersion", info.hardwareVersion);
	setVersion(env, o, c, "firmwareVersion", info.firmwareVersion);
	return o;
}

JNIEXPORT jobject JNICALL IMPL(C_1GetTokenInfo)(JNIEnv *env, jobject obj, jlong slot)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_TOKEN_INFO info;
	jclass c;
	jobject o;
	if (fl == NULL || failed(env, fl->C_GetTokenInfo((CK_SLOT_ID) slot, &info))) return NULL;
	if ((o = newObject(env, PKG "data/CK_TOKEN_INFO", &c)) == NULL) return NULL;
	setBytes(env, o, c, "label", info.label, sizeof(info.label));
	setBytes(env, o, c, "manufacturerID", info.manufacturerID, sizeof(info.manufacturerID));
	setBytes(env, o, c, "model", info.model, sizeof(info.model));
	setBytes(env, o, c, "serialNumber", info.serialNumber, sizeof(info.serialNumber));
	setLong(env, o, c, "flags", info.flags);
	setLong(env, o, c, "ulMaxSessionCount", info.ulMaxSessionCount);
	setLong(env, o, c, "ulSessionCount", info.ulSessionCount);
	setLong(env, o, c, "ulMaxRwSessionCount", info.ulMaxRwSessionCount);
	setLong(env, o, c, "ulRwSessionCount", info.ulRwSessionCount);
	setLong(env, o, c, "ulMaxPinLen", info.ulMaxPinLen);
	setLong(env, o, c, "ulMinPinLen", info.ulMinPinLen);
	setLong(env, o, c, "ulTotalPublicMemory", info.ulTotalPublicMemory);
	setLong(env, o, c, "ulFreePublicMemory", info.ulFreePublicMemory);
	setLong(env, o, c, "ulTotalPrivateMemory", info.ulTotalPrivateMemory);
	setLong(env, o, c, "ulFreePrivateMemory", info.ulFreePrivateMemory);
	setVersion(env, o, c, "hardwareVersion", info.hardwareVersion);
	setVersion(env, o, c, "firmwareVersion", info.firmwareVersion);
	return o;
}

JNIEXPORT void JNICALL IMPL(C_1InitToken)(JNIEnv *env, jobject obj, jlong slot, jbyteArray soPin, jbyteArray label)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_BYTE_PTR pin, lb;
	CK_UTF8CHAR padded[32];
	jint pinLen = soPin != NULL ? (*env)->GetArrayLength(env, soPin) : 0;
	jint lbLen = label != NULL ? (*env)->GetArrayLength(env, label) : 0;
	if (fl == NULL || !getBytes(env, soPin, 0, pinLen, &pin)) return;
	if (!getBytes(env, label, 0, lbLen, &lb)) { free(pin); return; }
	/* the label is 32 characters, padded with blanks */
	memset(padded, ' ', sizeof(padded));
	if (lb != NULL) memcpy(padded, lb, lbLen < 32 ? lbLen : 32);
	failed(env, fl->C_InitToken((CK_SLOT_ID) slot, pin, (CK_ULONG) pinLen, padded));
	free(pin);
	free(lb);
}

JNIEXPORT jlongArray JNICALL IMPL(C_1GetMechanismList)(JNIEnv *env, jobject obj, jlong slot)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_ULONG n = 0;
	CK_MECHANISM_TYPE_PTR list;
	jlongArray ret;
	if (fl == NULL || failed(env, fl->C_GetMechanismList((CK_SLOT_ID) slot, NULL_PTR, &n))) return NULL;
	list = (CK_MECHANISM_TYPE_PTR) malloc((n > 0 ? n : 1) * sizeof(CK_MECHANISM_TYPE));
	if (list == NULL) { throwCode(env, CKR_HOST_MEMORY); return NULL; }
	if (failed(env, fl->C_GetMechanismList((CK_SLOT_ID) slot, list, &n))) { free(list); return NULL; }
	ret = newLongs(env, list, n);
	free(list);
	return ret;
}

JNIEXPORT jobject JNICALL IMPL(C_1GetMechanismInfo)(JNIEnv *env, jobject obj, jlong slot, jlong type)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_MECHANISM_INFO info;
	jclass c;
	jobject o;
	if (fl == NULL || failed(env, fl->C_GetMechanismInfo((CK_SLOT_ID) slot, (CK_MECHANISM_TYPE) type, &info))) return NULL;
	if ((o = newObject(env, PKG "data/CK_MECHANISM_INFO", &c)) == NULL) return NULL;
	setLong(env, o, c, "ulMinKeySize", info.ulMinKeySize);
	setLong(env, o, c, "ulMaxKeySize", info.ulMaxKeySize);
	setLong(env, o, c, "flags", info.flags);
	return o;
}

/* ---- sessions ---- */

JNIEXPORT jlong JNICALL IMPL(C_1OpenSession)(JNIEnv *env, jobject obj, jlong slot, jlong flags, jobject app, jobject notify)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_SESSION_HANDLE h = 0;
	/* application callbacks are not passed on */
	if (fl == NULL || failed(env, fl->C_OpenSession((CK_SLOT_ID) slot, (CK_FLAGS) flags, NULL_PTR, NULL_PTR, &h))) return 0;
	return (jlong) h;
}

JNIEXPORT void JNICALL IMPL(C_1CloseSession)(JNIEnv *env, jobject obj, jlong h)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	if (fl != NULL) failed(env, fl->C_CloseSession((CK_SESSION_HANDLE) h));
}

JNIEXPORT void JNICALL IMPL(C_1CloseAllSessions)(JNIEnv *env, jobject obj, jlong slot)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	if (fl != NULL) failed(env, fl->C_CloseAllSessions((CK_SLOT_ID) slot));
}

JNIEXPORT jobject JNICALL IMPL(C_1GetSessionInfo)(JNIEnv *env, jobject obj, jlong h)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_SESSION_INFO info;
	jclass c;
	jobject o;
	if (fl == NULL || failed(env, fl->C_GetSessionInfo((CK_SESSION_HANDLE) h, &info))) return NULL;
	if ((o = newObject(env, PKG "data/CK_SESSION_INFO", &c)) == NULL) return NULL;
	setLong(env, o, c, "slotID", info.slotID);
	setLong(env, o, c, "state", info.state);
	setLong(env, o, c, "flags", info.flags);
	setLong(env, o, c, "ulDeviceError", info.ulDeviceError);
	return o;
}

JNIEXPORT void JNICALL IMPL(C_1Login)(JNIEnv *env, jobject obj, jlong h, jlong userType, jbyteArray pin)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_BYTE_PTR p;
	jint n = pin != NULL ? (*env)->GetArrayLength(env, pin) : 0;
	if (fl == NULL || !getBytes(env, pin, 0, n, &p)) return;
	failed(env, fl->C_Login((CK_SESSION_HANDLE) h, (CK_USER_TYPE) userType, p, (CK_ULONG) n));
	free(p);
}

JNIEXPORT void JNICALL IMPL(C_1Logout)(JNIEnv *env, jobject obj, jlong h)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	if (fl != NULL) failed(env, fl->C_Logout((CK_SESSION_HANDLE) h));
}

/* ---- objects ---- */

JNIEXPORT jlong JNICALL IMPL(C_1CreateObject)(JNIEnv *env, jobject obj, jlong h, jobjectArray tmpl)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_ATTRIBUTE_PTR t;
	CK_ULONG n;
	CK_OBJECT_HANDLE o = 0;
	if (fl == NULL || !toTemplate(env, tmpl, &t, &n)) return 0;
	failed(env, fl->C_CreateObject((CK_SESSION_HANDLE) h, t, n, &o));
	freeTemplate(t, n);
	return (jlong) o;
}

JNIEXPORT jlong JNICALL IMPL(C_1CopyObject)(JNIEnv *env, jobject obj, jlong h, jlong src, jobjectArray tmpl)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_ATTRIBUTE_PTR t;
	CK_ULONG n;
	CK_OBJECT_HANDLE o = 0;
	if (fl == NULL || !toTemplate(env, tmpl, &t, &n)) return 0;
	failed(env, fl->C_CopyObject((CK_SESSION_HANDLE) h, (CK_OBJECT_HANDLE) src, t, n, &o));
	freeTemplate(t, n);
	return (jlong) o;
}

JNIEXPORT void JNICALL IMPL(C_1DestroyObject)(JNIEnv *env, jobject obj, jlong h, jlong o)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	if (fl != NULL) failed(env, fl->C_DestroyObject((CK_SESSION_HANDLE) h, (CK_OBJECT_HANDLE) o));
}

JNIEXPORT jlong JNICALL IMPL(C_1GetObjectSize)(JNIEnv *env, jobject obj, jlong h, jlong o)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_ULONG size = 0;
	if (fl == NULL || failed(env, fl->C_GetObjectSize((CK_SESSION_HANDLE) h, (CK_OBJECT_HANDLE) o, &size))) return 0;
	return (jlong) size;
}

JNIEXPORT jobjectArray JNICALL IMPL(C_1GetAttributeValue)(JNIEnv *env, jobject obj, jlong h, jlong o, jlongArray types)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_ATTRIBUTE_PTR t;
	jsize i, n;
	jclass c;
	jfieldID ft, fv;
	jmethodID init;
	jobjectArray ret = NULL;
	if (fl == NULL) return NULL;
	if (types == NULL) { throwCode(env, CKR_TEMPLATE_INCOMPLETE); return NULL; }
	n = (*env)->GetArrayLength(env, types);
	t = (CK_ATTRIBUTE_PTR) calloc(n > 0 ? n : 1, sizeof(CK_ATTRIBUTE));
	if (t == NULL) { throwCode(env, CKR_HOST_MEMORY); return NULL; }
	for (i = 0; i < n; i++) {
		jlong v;
		(*env)->GetLongArrayRegion(env, types, i, 1, &v);
		t[i].type = (CK_ATTRIBUTE_TYPE) v;
	}
	/* first the lengths, then the values */
	if (failed(env, fl->C_GetAttributeValue((CK_SESSION_HANDLE) h, (CK_OBJECT_HANDLE) o, t, (CK_ULONG) n))) goto out;
	for (i = 0; i < n; i++) {
		if (t[i].ulValueLen == CK_UNAVAILABLE_INFORMATION) continue;
		t[i].pValue = malloc(t[i].ulValueLen > 0 ? t[i].ulValueLen : 1);
		if (t[i].pValue == NULL) { throwCode(env, CKR_HOST_MEMORY); goto out; }
	}
	if (failed(env, fl->C_GetAttributeValue((CK_SESSION_HANDLE) h, (CK_OBJECT_HANDLE) o, t, (CK_ULONG) n))) goto out;
	c = (*env)->FindClass(env, PKG "data/CK_ATTRIBUTE");
	if (c == NULL) goto out;
	ft = (*env)->GetFieldID(env, c, "type", "J");
	fv = (*env)->GetFieldID(env, c, "value", "Ljava/lang/Object;");
	init = (*env)->GetMethodID(env, c, "<init>", "()V");
	ret = (*env)->NewObjectArray(env, n, c, NULL);
	for (i = 0; ret != NULL && i < n; i++) {
		jobject a = (*env)->NewObject(env, c, init);
		jobject v;
		if (a == NULL) { ret = NULL; break; }
		(*env)->SetLongField(env, a, ft, (jlong) t[i].type);
		v = fromValue(env, t[i].type, t[i].pValue, t[i].ulValueLen);
		(*env)->SetObjectField(env, a, fv, v);
		(*env)->SetObjectArrayElement(env, ret, i, a);
		(*env)->DeleteLocalRef(env, v);
		(*env)->DeleteLocalRef(env, a);
	}
out:
	freeTemplate(t, (CK_ULONG) n);
	return ret;
}

JNIEXPORT void JNICALL IMPL(C_1SetAttributeValue)(JNIEnv *env, jobject obj, jlong h, jlong o, jobjectArray tmpl)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_ATTRIBUTE_PTR t;
	CK_ULONG n;
	if (fl == NULL || !toTemplate(env, tmpl, &t, &n)) return;
	failed(env, fl->C_SetAttributeValue((CK_SESSION_HANDLE) h, (CK_OBJECT_HANDLE) o, t, n));
	freeTemplate(t, n);
}

JNIEXPORT void JNICALL IMPL(C_1FindObjectsInit)(JNIEnv *env, jobject obj, jlong h, jobjectArray tmpl)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_ATTRIBUTE_PTR t;
	CK_ULONG n;
	if (fl == NULL || !toTemplate(env, tmpl, &t, &n)) return;
	failed(env, fl->C_FindObjectsInit((CK_SESSION_HANDLE) h, t, n));
	freeTemplate(t, n);
}

JNIEXPORT jlongArray JNICALL IMPL(C_1FindObjects)(JNIEnv *env, jobject obj, jlong h, jlong max)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	CK_OBJECT_HANDLE_PTR list;
	CK_ULONG n = 0;
	jlongArray ret;
	if (fl == NULL) return NULL;
	if (max < 0) max = 0;
	list = (CK_OBJECT_HANDLE_PTR) malloc((max > 0 ? max : 1) * sizeof(CK_OBJECT_HANDLE));
	if (list == NULL) { throwCode(env, CKR_HOST_MEMORY); return NULL; }
	if (failed(env, fl->C_FindObjects((CK_SESSION_HANDLE) h, list, (CK_ULONG) max, &n))) { free(list); return NULL; }
	ret = newLongs(env, list, n);
	free(list);
	return ret;
}

JNIEXPORT void JNICALL IMPL(C_1FindObjectsFinal)(JNIEnv *env, jobject obj, jlong h)
{
	CK_FUNCTION_LIST_PTR fl = functions(env, obj);
	if (fl != NULL) failed(env, fl->C_FindObjectsFinal((CK_SESSION_HANDLE) h));
}

/* ---- operations: the shapes shared by sign, verify, encrypt, decrypt and digest ---- */

typedef CK_RV (*InitFn)(CK_SESSION_HANDLE, CK_MECHANISM_PTR, CK_OBJECT_HANDLE);
typedef CK_RV (*OneFn)(CK_SESSION_HANDLE, CK_BYTE_PTR, CK_ULONG, CK_BYTE_PTR, CK_ULONG_PTR);
typedef CK_RV (*PartFn)(CK_SESSION_HANDLE, CK_BYTE_PTR, CK_ULONG);
typedef CK_RV (*FinalFn)(CK_SESSION_HANDLE, CK_BYTE_PTR, CK_ULONG_PTR);

static void opInit(JNIEnv *env, InitFn fn, jlong h, jobject jm, jlong key)
{
	CK_MECHANISM m;
	if (!toMechanism(env, jm, &m)) return;
	failed(env, fn((CK_SESSION_HANDLE) h, &m, (CK_OBJECT_HANDLE) key));
	free(m.pParameter);
}

/* in -> out in one call, the output length asked for first; returns a new array. */
static jbyteArray opOne(JNIEnv *env, OneFn fn, jlong h, jbyteArray in, jint off, jint len)
{
	CK_BYTE_PTR data, out;
	CK_ULONG n = 0;
	jbyteArray ret = NULL;
	if (!getBytes(env, in, off, len, &data)) return NULL;
	if (!failed(env, fn((CK_SESSION_HANDLE) h, data, (CK_ULONG) len, NULL_PTR, &n))) {
		out = (CK_BYTE_PTR) malloc(n > 0 ? n : 1);
		if (out == NULL) throwCode(env, CKR_HOST_MEMORY);
		else {
			if (!failed(env, fn((CK_SESSION_HANDLE) h, data, (CK_ULONG) len, out, &n))) ret = newBytes(env, out, n);
			free(out);
		}
	}
	free(data);
	return ret;
}

/* in -> out written into a Java array from outOff; returns the length written. */
static jlong opOneInto(JNIEnv *env, OneFn fn, jlong h, jbyteArray in, jint off, jint len, jbyteArray outArr, jint outOff)
{
	CK_BYTE_PTR data, out;
	CK_ULONG n;
	jint cap;
	jlong ret = 0;
	if (outArr == NULL || outOff < 0 || outOff > (cap = (*env)->GetArrayLength(env, outArr))) {
		throwCode(env, CKR_ARGUMENTS_BAD);
		return 0;
	}
	n = (CK_ULONG) (cap - outOff);
	if (!getBytes(env, in, off, len, &data)) return 0;
	out = (CK_BYTE_PTR) malloc(n > 0 ? n : 1);
	if (out == NULL) throwCode(env, CKR_HOST_MEMORY);
	else {
		if (!failed(env, fn((CK_SESSION_HANDLE) h, data, (CK_ULONG) len, out, &n))) {
			(*env)->SetByteArrayRegion(env, outArr, outOff, (jsize) n, (jbyte *) out);
			ret = (jlong) n;
		}
		free(out);
	}
	free(data);
	return ret;
}

static void opPart(JNIEnv *env, PartFn fn, jlong h, jbyteArray in, jint off, jint len)
{
	CK_BYTE_PTR data;
	if (!getBytes(env, in, off, len, &data)) return;
	failed(env, fn((CK_SESSION_HANDLE) h, data, (CK_ULONG) len));
	free(data);
}

static jbyteArray opFinal(JNIEnv *env, FinalFn fn, jlong h)
{
	CK_BYTE_PTR out;
	CK_ULONG n = 0;
	jbyteArray ret = NULL;
	if (failed(env, fn((CK_SESSION_HANDLE) h, NULL_PTR, &n))) return NULL;
	out = (CK_BYTE_PTR) malloc(n > 0 ? n : 1);
	if (out == NULL) { throwCode(env, CKR_HOST_MEMORY); return NULL; }
	if (!failed(env, fn((CK_SESSION_HANDLE) h, out, &n))) ret = newBytes(env, out, n);
	free(out);
	return ret;
}

static jlong opFinalInto(JNIEnv *env, FinalFn fn, jlong h, jbyteArray outArr, jint outOff)
{
	CK_BYTE_PTR out;
	CK_ULONG n;
	jint cap;
	jlong ret = 0;
	if (outArr == NULL || outOff < 0 || outOff > (cap = (*env)->GetArrayLength(env, outArr))) {
		throwCode(env, CKR_ARGUMENTS_BAD);
		return 0;
	}
	n = (CK_ULONG) (cap - outOff);
	out = (CK_BYTE_PTR) malloc(n > 0 ? n : 1);
	if (out == NULL) { throwCode(env, CKR_HOST_MEMORY); return 0; }
	if (!failed(env, fn((CK_SESSION_HANDLE) h, out, &n))) {
		(*env)->SetByteArrayRegion(env, outArr, outOff, (jsize) n, (jbyte *) out);
		ret = (jlong) n;
	}
	free(out);
	return ret;
}

/* CKR_OK: true; a signature that doesn't match: false; other codes throw. */
static jboolean verified(JNIEnv *env, CK_RV rv)
{
	if (rv == CKR_SIGNATURE_INVALID || rv == CKR_SIGNATURE_LEN_RANGE) return JNI_FALSE;
	return failed(env, rv) ? JNI_FALSE : JNI_TRUE;
}

#define FL_OR_RETURN(r) CK_FUNCTION_LIST_PTR fl = functions(env, obj); if (fl == NULL) return r

/* sign */

JNIEXPORT void JNICALL IMPL(C_1SignInit)(JNIEnv *env, jobject obj, jlong h, jobject m, jlong key)
{ FL_OR_RETURN(); opInit(env, fl->C_SignInit, h, m, key); }

JNIEXPORT jbyteArray JNICALL IMPL(C_1Sign)(JNIEnv *env, jobject obj, jlong h, jbyteArray d, jint off, jint len)
{ FL_OR_RETURN(NULL); return opOne(env, fl->C_Sign, h, d, off, len); }

JNIEXPORT void JNICALL IMPL(C_1SignUpdate)(JNIEnv *env, jobject obj, jlong h, jbyteArray d, jint off, jint len)
{ FL_OR_RETURN(); opPart(env, fl->C_SignUpdate, h, d, off, len); }

JNIEXPORT jbyteArray JNICALL IMPL(C_1SignFinal)(JNIEnv *env, jobject obj, jlong h)
{ FL_OR_RETURN(NULL); return opFinal(env, fl->C_SignFinal, h); }

/* verify */

JNIEXPORT void JNICALL IMPL(C_1VerifyInit)(JNIEnv *env, jobject obj, jlong h, jobject m, jlong key)
{ FL_OR_RETURN(); opInit(env, fl->C_VerifyInit, h, m, key); }

JNIEXPORT jboolean JNICALL IMPL(C_1Verify)(JNIEnv *env, jobject obj, jlong h, jbyteArray d, jint off, jint len,
	jbyteArray sig, jint sigOff, jint sigLen)
{
	CK_BYTE_PTR data, s;
	jboolean ret = JNI_FALSE;
	FL_OR_RETURN(JNI_FALSE);
	if (!getBytes(env, d, off, len, &data)) return JNI_FALSE;
	if (getBytes(env, sig, sigOff, sigLen, &s)) {
		ret = verified(env, fl->C_Verify((CK_SESSION_HANDLE) h, data, (CK_ULONG) len, s, (CK_ULONG) sigLen));
		free(s);
	}
	free(data);
	return ret;
}

JNIEXPORT void JNICALL IMPL(C_1VerifyUpdate)(JNIEnv *env, jobject obj, jlong h, jbyteArray d, jint off, jint len)
{ FL_OR_RETURN(); opPart(env, fl->C_VerifyUpdate, h, d, off, len); }

JNIEXPORT jboolean JNICALL IMPL(C_1VerifyFinal)(JNIEnv *env, jobject obj, jlong h, jbyteArray sig, jint off, jint len)
{
	CK_BYTE_PTR s;
	jboolean ret;
	FL_OR_RETURN(JNI_FALSE);
	if (!getBytes(env, sig, off, len, &s)) return JNI_FALSE;
	ret = verified(env, fl->C_VerifyFinal((CK_SESSION_HANDLE) h, s, (CK_ULONG) len));
	free(s);
	return ret;
}

/* encrypt and decrypt: the same seven natives each */

#define CIPHER_NATIVES(Op) \
JNIEXPORT void JNICALL IMPL(C_1##Op##Init)(JNIEnv *env, jobject obj, jlong h, jobject m, jlong key) \
{ FL_OR_RETURN(); opInit(env, fl->C_##Op##Init, h, m, key); } \
\
JNIEXPORT jbyteArray JNICALL IMPL(C_1##Op##__J_3BII)(JNIEnv *env, jobject obj, jlong h, jbyteArray d, jint off, jint len) \
{ FL_OR_RETURN(NULL); return opOne(env, fl->C_##Op, h, d, off, len); } \
\
JNIEXPORT jlong JNICALL IMPL(C_1##Op##__J_3BII_3BI)(JNIEnv *env, jobject obj, jlong h, jbyteArray d, jint off, jint len, \
	jbyteArray out, jint outOff) \
{ FL_OR_RETURN(0); return opOneInto(env, fl->C_##Op, h, d, off, len, out, outOff); } \
\
JNIEXPORT jlong JNICALL IMPL(C_1##Op##Update__J_3BII_3BI)(JNIEnv *env, jobject obj, jlong h, jbyteArray d, jint off, jint len, \
	jbyteArray out, jint outOff) \
{ FL_OR_RETURN(0); return opOneInto(env, fl->C_##Op##Update, h, d, off, len, out, outOff); } \
\
JNIEXPORT jbyteArray JNICALL IMPL(C_1##Op##Update__J_3BII)(JNIEnv *env, jobject obj, jlong h, jbyteArray d, jint off, jint len) \
{ FL_OR_RETURN(NULL); return opOne(env, fl->C_##Op##Update, h, d, off, len); } \
\
JNIEXPORT jlong JNICALL IMPL(C_1##Op##Final__J_3BI)(JNIEnv *env, jobject obj, jlong h, jbyteArray out, jint outOff) \
{ FL_OR_RETURN(0); return opFinalInto(env, fl->C_##Op##Final, h, out, outOff); } \
\
JNIEXPORT jbyteArray JNICALL IMPL(C_1##Op##Final__J)(JNIEnv *env, jobject obj, jlong h) \
{ FL_OR_RETURN(NULL); return opFinal(env, fl->C_##Op##Final, h); }

CIPHER_NATIVES(Encrypt)
CIPHER_NATIVES(Decrypt)

/* digest */

JNIEXPORT void JNICALL IMPL(C_1DigestInit)(JNIEnv *env, jobject obj, jlong h, jobject jm)
{
	CK_MECHANISM m;
	FL_OR_RETURN();
	if (!toMechanism(env, jm, &m)) return;
	failed(env, fl->C_DigestInit((CK_SESSION_HANDLE) h, &m));
	free(m.pParameter);
}

JNIEXPORT jbyteArray JNICALL IMPL(C_1Digest)(JNIEnv *env, jobject obj, jlong h, jbyteArray d, jint off, jint len)
{ FL_OR_RETURN(NULL); return opOne(env, fl->C_Digest, h, d, off, len); }

JNIEXPORT void JNICALL IMPL(C_1DigestUpdate)(JNIEnv *env, jobject obj, jlong h, jbyteArray d, jint off, jint len)
{ FL_OR_RETURN(); opPart(env, fl->C_DigestUpdate, h, d, off, len); }

JNIEXPORT jbyteArray JNICALL IMPL(C_1DigestFinal)(JNIEnv *env, jobject obj, jlong h)
{ FL_OR_RETURN(NULL); return opFinal(env, fl->C_DigestFinal, h); }

/* ---- keys ---- */

JNIEXPORT jlong JNICALL IMPL(C_1GenerateKey)(JNIEnv *env, jobject obj, jlong h, jobject jm, jobjectArray tmpl)
{
	CK_MECHANISM m;
	CK_ATTRIBUTE_PTR t;
	CK_ULONG n;
	CK_OBJECT_HANDLE key = 0;
	FL_OR_RETURN(0);
	if (!toMechanism(env, jm, &m)) return 0;
	if (toTemplate(env, tmpl, &t, &n)) {
		failed(env, fl->C_GenerateKey((CK_SESSION_HANDLE) h, &m, t, n, &key));
		freeTemplate(t, n);
	}
	free(m.pParameter);
	return (jlong) key;
}

JNIEXPORT jlongArray JNICALL IMPL(C_1GenerateKeyPair)(JNIEnv *env, jobject obj, jlong h, jobject jm,
	jobjectArray pubTmpl, jobjectArray privTmpl)
{
	CK_MECHANISM m;
	CK_ATTRIBUTE_PTR pt, st;
	CK_ULONG pn, sn;
	CK_OBJECT_HANDLE keys[2] = { 0, 0 };
	jlongArray ret = NULL;
	FL_OR_RETURN(NULL);
	if (!toMechanism(env, jm, &m)) return NULL;
	if (toTemplate(env, pubTmpl, &pt, &pn)) {
		if (toTemplate(env, privTmpl, &st, &sn)) {
			if (!failed(env, fl->C_GenerateKeyPair((CK_SESSION_HANDLE) h, &m, pt, pn, st, sn, &keys[0], &keys[1])))
				ret = newLongs(env, keys, 2);
			freeTemplate(st, sn);
		}
		freeTemplate(pt, pn);
	}
	free(m.pParameter);
	return ret;
}

JNIEXPORT jbyteArray JNICALL IMPL(C_1WrapKey)(JNIEnv *env, jobject obj, jlong h, jobject jm, jlong wrapping, jlong key)
{
	CK_MECHANISM m;
	CK_BYTE_PTR out;
	CK_ULONG n = 0;
	jbyteArray ret = NULL;
	FL_OR_RETURN(NULL);
	if (!toMechanism(env, jm, &m)) return NULL;
	if (!failed(env, fl->C_WrapKey((CK_SESSION_HANDLE) h, &m, (CK_OBJECT_HANDLE) wrapping, (CK_OBJECT_HANDLE) key, NULL_PTR, &n))) {
		out = (CK_BYTE_PTR) malloc(n > 0 ? n : 1);
		if (out == NULL) throwCode(env, CKR_HOST_MEMORY);
		else {
			if (!failed(env, fl->C_WrapKey((CK_SESSION_HANDLE) h, &m, (CK_OBJECT_HANDLE) wrapping, (CK_OBJECT_HANDLE) key, out, &n)))
				ret = newBytes(env, out, n);
			free(out);
		}
	}
	free(m.pParameter);
	return ret;
}

JNIEXPORT jlong JNICALL IMPL(C_1UnwrapKey)(JNIEnv *env, jobject obj, jlong h, jobject jm, jlong unwrapping,
	jbyteArray wrapped, jint off, jint len, jobjectArray tmpl)
{
	CK_MECHANISM m;
	CK_BYTE_PTR w;
	CK_ATTRIBUTE_PTR t;
	CK_ULONG n;
	CK_OBJECT_HANDLE key = 0;
	FL_OR_RETURN(0);
	if (!toMechanism(env, jm, &m)) return 0;
	if (getBytes(env, wrapped, off, len, &w)) {
		if (toTemplate(env, tmpl, &t, &n)) {
			failed(env, fl->C_UnwrapKey((CK_SESSION_HANDLE) h, &m, (CK_OBJECT_HANDLE) unwrapping, w, (CK_ULONG) len, t, n, &key));
			freeTemplate(t, n);
		}
		free(w);
	}
	free(m.pParameter);
	return (jlong) key;
}

/* ---- random ---- */

JNIEXPORT void JNICALL IMPL(C_1SeedRandom)(JNIEnv *env, jobject obj, jlong h, jbyteArray seed)
{
	CK_BYTE_PTR s;
	jint n;
	FL_OR_RETURN();
	n = seed != NULL ? (*env)->GetArrayLength(env, seed) : 0;
	if (!getBytes(env, seed, 0, n, &s)) return;
	failed(env, fl->C_SeedRandom((CK_SESSION_HANDLE) h, s, (CK_ULONG) n));
	free(s);
}

JNIEXPORT void JNICALL IMPL(C_1GenerateRandom)(JNIEnv *env, jobject obj, jlong h, jbyteArray data)
{
	CK_BYTE_PTR out;
	jint n;
	FL_OR_RETURN();
	if (data == NULL) { throwCode(env, CKR_ARGUMENTS_BAD); return; }
	n = (*env)->GetArrayLength(env, data);
	out = (CK_BYTE_PTR) malloc(n > 0 ? n : 1);
	if (out == NULL) { throwCode(env, CKR_HOST_MEMORY); return; }
	if (!failed(env, fl->C_GenerateRandom((CK_SESSION_HANDLE) h, out, (CK_ULONG) n)))
		(*env)->SetByteArrayRegion(env, data, 0, n, (jbyte *) out);
	free(out);
}
