/*
 * MPKCS11W: the JNI library behind jp.co.lorlalin.security.toolkit.pkcs11.wrapper.PKCS11.
 * initializeLibrary loads a PKCS#11 module with dlopen, keeps its handle in fLibraryHandle and
 * the addresses of its functions in fFunctionList (a CK_Function_List of byte[] addresses, in the
 * order of CK_FUNCTION_LIST); each C_ method takes its address from there and passes the call on.
 * Failures of the module raise PKCS11Exception(PKCS11_ERROR_TYPE, rv, function name); failures of
 * the wrapper itself raise PKCS11Exception(SYSTEM_ERROR_TYPE, wrapper code, message).
 * Attribute values travel as byte[], long[] (CK_ULONG), boolean[] (CK_BBOOL) or CK_Date.
 * Only the methods that the provider calls are implemented here.
 */
#include <dlfcn.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>
#include <jni.h>
#include <p11-kit/pkcs11.h>

#define PKG "jp/co/lorlalin/security/toolkit/pkcs11/wrapper/"
#define JNI(name) JNICALL Java_jp_co_lorlalin_security_toolkit_pkcs11_wrapper_PKCS11_##name

/* error types and wrapper codes of PKCS11Exception */
#define PKCS11_ERROR_TYPE 1
#define SYSTEM_ERROR_TYPE 2
#define INVALID_PARAMETER 0x1
#define FAILIURE_TO_LOAD_LIBRARY 0x11
#define FAILURE_TO_GET_ADDRESS_OF_FUNCTION 0x12
#define OUT_OF_MEMORY 0x101
#define LIBRARY_ALREADY_INITIALIZED 0x201
#define LIBRARY_NOT_INITIALIZED 0x202

/* number of function addresses in CK_FUNCTION_LIST and CK_Function_List */
#define FUNCTION_COUNT 68

/* A new object of the named wrapper class, made by the constructor of the given signature. */
static jobject newObject(JNIEnv *env, const char *name, const char *signature, ...)
{
	jobject o = NULL;
	va_list args;
	char className[128] = PKG;
	jclass c = (*env)->FindClass(env, strcat(className, name));
	va_start(args, signature);
	if (c != NULL) o = (*env)->NewObjectV(env, c, (*env)->GetMethodID(env, c, "<init>", signature), args);
	va_end(args);
	return o;
}

static void throwException(JNIEnv *env, jlong type, jlong code, const char *message)
{
	jobject e = newObject(env, "PKCS11Exception", "(JJLjava/lang/String;)V",
		type, code, (*env)->NewStringUTF(env, message));
	if (e != NULL) (*env)->Throw(env, (jthrowable) e);
}

/* Throws for a return value other than CKR_OK; returns non-zero when it threw. */
static int failed(JNIEnv *env, CK_RV rv, const char *function)
{
	if (rv == CKR_OK) return 0;
	throwException(env, PKCS11_ERROR_TYPE, (jlong) rv, function);
	return 1;
}

static void *allocate(JNIEnv *env, size_t size)
{
	void *p = calloc(1, size ? size : 1);
	if (p == NULL) throwException(env, SYSTEM_ERROR_TYPE, OUT_OF_MEMORY, "Out of memory.");
	return p;
}

static jbyteArray toBytes(JNIEnv *env, const void *data, jsize length)
{
	jbyteArray a = (*env)->NewByteArray(env, length);
	if (a != NULL) (*env)->SetByteArrayRegion(env, a, 0, length, (const jbyte *) data);
	return a;
}

/* Copies a Java byte[] into new memory; a null array gives NULL with length 0. */
static CK_BYTE_PTR fromBytes(JNIEnv *env, jbyteArray a, CK_ULONG *length)
{
	CK_BYTE_PTR p;
	*length = a == NULL ? 0 : (CK_ULONG) (*env)->GetArrayLength(env, a);
	if (a == NULL) return NULL;
	p = allocate(env, *length);
	if (p != NULL) (*env)->GetByteArrayRegion(env, a, 0, (jsize) *length, (jbyte *) p);
	return p;
}

static jfieldID field(JNIEnv *env, jobject o, const char *name, const char *signature)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, signature);
}

/* The address of one module function, read from fFunctionList. */
static void *function(JNIEnv *env, jobject self, const char *name)
{
	void *p = NULL;
	jbyteArray a;
	jobject list = (*env)->GetObjectField(env, self,
		field(env, self, "fFunctionList", "L" PKG "CK_Function_List;"));
	if (list == NULL) {
		throwException(env, SYSTEM_ERROR_TYPE, LIBRARY_NOT_INITIALIZED, "Library is not initialized.");
		return NULL;
	}
	a = (*env)->GetObjectField(env, list, field(env, list, name, "[B"));
	if (a != NULL) (*env)->GetByteArrayRegion(env, a, 0, sizeof p, (jbyte *) &p);
	if (p == NULL) throwException(env, SYSTEM_ERROR_TYPE, FAILURE_TO_GET_ADDRESS_OF_FUNCTION, name);
	return p;
}

#define GET_FUNCTION(name, ...) \
	CK_##name f = (CK_##name) function(env, self, "f" #name); \
	if (f == NULL) return __VA_ARGS__

static void setBoolean(JNIEnv *env, jobject self, const char *name, jboolean value)
{
	(*env)->SetBooleanField(env, self, field(env, self, name, "Z"), value);
}

static void *pointerField(JNIEnv *env, jobject self, const char *name)
{
	void *p = NULL;
	jbyteArray a = (*env)->GetObjectField(env, self, field(env, self, name, "[B"));
	if (a != NULL) (*env)->GetByteArrayRegion(env, a, 0, sizeof p, (jbyte *) &p);
	return p;
}

static jobject newVersion(JNIEnv *env, CK_VERSION v)
{
	return newObject(env, "CK_Version", "(BB)V", (jbyte) v.major, (jbyte) v.minor);
}

JNIEXPORT void JNI(initializeLibrary)(JNIEnv *env, jobject self, jbyteArray libraryName, jboolean flag)
{
	CK_ULONG length;
	CK_BYTE_PTR name;
	void *library;
	CK_C_GetFunctionList getFunctionList;
	CK_FUNCTION_LIST_PTR list = NULL;
	jobjectArray functions;
	jobject functionList;
	void **addresses;
	int i;

	if (pointerField(env, self, "fLibraryHandle") != NULL) {
		throwException(env, SYSTEM_ERROR_TYPE, LIBRARY_ALREADY_INITIALIZED, "Library is already initialized.");
		return;
	}
	if (libraryName == NULL) {
		throwException(env, SYSTEM_ERROR_TYPE, INVALID_PARAMETER, "Parameter (libraryName) is invalid.");
		return;
	}
	name = fromBytes(env, libraryName, &length);
	if (name == NULL) return;
	/* the bytes carry no terminating zero: copy them into a string */
	{
		char path[length + 1];
		memcpy(path, name, length);
		path[length] = '\0';
		free(name);
		library = dlopen(path, RTLD_NOW | RTLD_LOCAL);
	}
	if (library == NULL) {
		throwException(env, SYSTEM_ERROR_TYPE, FAILIURE_TO_LOAD_LIBRARY, dlerror());
		return;
	}
	getFunctionList = (CK_C_GetFunctionList) dlsym(library, "C_GetFunctionList");
	if (getFunctionList == NULL || getFunctionList(&list) != CKR_OK || list == NULL) {
		dlclose(library);
		throwException(env, SYSTEM_ERROR_TYPE, FAILURE_TO_GET_ADDRESS_OF_FUNCTION, "C_GetFunctionList");
		return;
	}

	/* CK_Function_List(CK_Version, byte[][]) in the order of CK_FUNCTION_LIST */
	functions = (*env)->NewObjectArray(env, FUNCTION_COUNT, (*env)->FindClass(env, "[B"), NULL);
	addresses = (void **) &list->C_Initialize;
	for (i = 0; functions != NULL && i < FUNCTION_COUNT; i++) {
		(*env)->SetObjectArrayElement(env, functions, i, toBytes(env, &addresses[i], sizeof(void *)));
	}
	functionList = newObject(env, "CK_Function_List", "(L" PKG "CK_Version;[[B)V",
		newVersion(env, list->version), functions);
	if ((*env)->ExceptionCheck(env)) {
		dlclose(library);
		return;
	}
	(*env)->SetObjectField(env, self, field(env, self, "fFunctionList", "L" PKG "CK_Function_List;"), functionList);
	(*env)->SetObjectField(env, self, field(env, self, "fLibraryHandle", "[B"),
		toBytes(env, &library, sizeof library));
}

JNIEXPORT void JNI(finalizeLibrary)(JNIEnv *env, jobject self)
{
	void *library = pointerField(env, self, "fLibraryHandle");
	if (library == NULL) {
		throwException(env, SYSTEM_ERROR_TYPE, LIBRARY_NOT_INITIALIZED, "Library is not initialized.");
		return;
	}
	(*env)->SetObjectField(env, self, field(env, self, "fFunctionList", "L" PKG "CK_Function_List;"), NULL);
	(*env)->SetObjectField(env, self, field(env, self, "fLibraryHandle", "[B"), NULL);
	dlclose(library);
}

JNIEXPORT void JNI(C_1Initialize)(JNIEnv *env, jobject self, jobject initArgs)
{
	CK_C_INITIALIZE_ARGS args;
	CK_RV rv;
	GET_FUNCTION(C_Initialize);
	/* only the flags of CK_C_Initialize_Args are handed on: with CKF_OS_LOCKING_OK the module
	   locks by itself, and no Java mutex callbacks are needed */
	memset(&args, 0, sizeof args);
	if (initArgs != NULL) {
		args.flags = (CK_FLAGS) (*env)->GetLongField(env, initArgs, field(env, initArgs, "fFlags", "J"));
	}
	rv = f(initArgs == NULL ? NULL : &args);
	if (!failed(env, rv, "C_Initialize")) setBoolean(env, self, "fIsC_InitializeCalled", JNI_TRUE);
}

JNIEXPORT void JNI(C_1Finalize)(JNIEnv *env, jobject self, jobject reserved)
{
	CK_RV rv;
	GET_FUNCTION(C_Finalize);
	rv = f(NULL);
	if (rv == CKR_OK || rv == CKR_CRYPTOKI_NOT_INITIALIZED) {
		setBoolean(env, self, "fIsC_InitializeCalled", JNI_FALSE);
	}
	failed(env, rv, "C_Finalize");
}

static jlongArray toLongs(JNIEnv *env, const CK_ULONG *values, CK_ULONG count)
{
	jlongArray a = (*env)->NewLongArray(env, (jsize) count);
	CK_ULONG i;
	for (i = 0; a != NULL && i < count; i++) {
		jlong v = (jlong) values[i];
		(*env)->SetLongArrayRegion(env, a, (jsize) i, 1, &v);
	}
	return a;
}

JNIEXPORT jlongArray JNI(C_1GetSlotList)(JNIEnv *env, jobject self, jboolean tokenPresent)
{
	CK_ULONG count = 0;
	CK_SLOT_ID_PTR slots;
	jlongArray result = NULL;
	GET_FUNCTION(C_GetSlotList, NULL);
	if (failed(env, f(tokenPresent, NULL, &count), "C_GetSlotList")) return NULL;
	slots = allocate(env, count * sizeof(CK_SLOT_ID));
	if (slots == NULL) return NULL;
	if (!failed(env, f(tokenPresent, slots, &count), "C_GetSlotList")) result = toLongs(env, slots, count);
	free(slots);
	return result;
}

JNIEXPORT jobject JNI(C_1GetTokenInfo)(JNIEnv *env, jobject self, jlong slotID)
{
	CK_TOKEN_INFO i;
	GET_FUNCTION(C_GetTokenInfo, NULL);
	if (failed(env, f((CK_SLOT_ID) slotID, &i), "C_GetTokenInfo")) return NULL;
	return newObject(env, "CK_Token_Info", "([B[B[B[BJJJJJJJJJJJL" PKG "CK_Version;L" PKG "CK_Version;[B)V",
		toBytes(env, i.label, sizeof i.label), toBytes(env, i.manufacturerID, sizeof i.manufacturerID),
		toBytes(env, i.model, sizeof i.model), toBytes(env, i.serialNumber, sizeof i.serialNumber),
		(jlong) i.flags, (jlong) i.ulMaxSessionCount, (jlong) i.ulSessionCount,
		(jlong) i.ulMaxRwSessionCount, (jlong) i.ulRwSessionCount, (jlong) i.ulMaxPinLen,
		(jlong) i.ulMinPinLen, (jlong) i.ulTotalPublicMemory, (jlong) i.ulFreePublicMemory,
		(jlong) i.ulTotalPrivateMemory, (jlong) i.ulFreePrivateMemory,
		newVersion(env, i.hardwareVersion), newVersion(env, i.firmwareVersion),
		toBytes(env, i.utcTime, sizeof i.utcTime));
}

JNIEXPORT jlong JNI(C_1OpenSession)(JNIEnv *env, jobject self, jlong slotID, jlong flags,
	jobject application, jobject notify)
{
	CK_SESSION_HANDLE session = 0;
	GET_FUNCTION(C_OpenSession, 0);
	/* no notification callback is handed on */
	failed(env, f((CK_SLOT_ID) slotID, (CK_FLAGS) flags, NULL, NULL, &session), "C_OpenSession");
	return (jlong) session;
}

JNIEXPORT void JNI(C_1CloseSession)(JNIEnv *env, jobject self, jlong session)
{
	GET_FUNCTION(C_CloseSession);
	failed(env, f((CK_SESSION_HANDLE) session), "C_CloseSession");
}

JNIEXPORT jobject JNI(C_1GetSessionInfo)(JNIEnv *env, jobject self, jlong session)
{
	CK_SESSION_INFO i;
	GET_FUNCTION(C_GetSessionInfo, NULL);
	if (failed(env, f((CK_SESSION_HANDLE) session, &i), "C_GetSessionInfo")) return NULL;
	return newObject(env, "CK_Session_Info", "(JJJJ)V", (jlong) i.slotID, (jlong) i.state, (jlong) i.flags, (jlong) i.ulDeviceError);
}

JNIEXPORT void JNI(C_1Login)(JNIEnv *env, jobject self, jlong session, jlong userType, jbyteArray pin)
{
	CK_ULONG length;
	CK_BYTE_PTR p;
	GET_FUNCTION(C_Login);
	p = fromBytes(env, pin, &length);
	if ((*env)->ExceptionCheck(env)) return;
	failed(env, f((CK_SESSION_HANDLE) session, (CK_USER_TYPE) userType, p, length), "C_Login");
	free(p);
}

JNIEXPORT void JNI(C_1Logout)(JNIEnv *env, jobject self, jlong session)
{
	GET_FUNCTION(C_Logout);
	failed(env, f((CK_SESSION_HANDLE) session), "C_Logout");
}

JNIEXPORT void JNI(C_1SetPin)(JNIEnv *env, jobject self, jlong session, jbyteArray oldPin, jbyteArray newPin)
{
	CK_ULONG oldLength, newLength;
	CK_BYTE_PTR o, n = NULL;
	GET_FUNCTION(C_SetPIN);
	o = fromBytes(env, oldPin, &oldLength);
	if (!(*env)->ExceptionCheck(env)) n = fromBytes(env, newPin, &newLength);
	if (!(*env)->ExceptionCheck(env)) {
		failed(env, f((CK_SESSION_HANDLE) session, o, oldLength, n, newLength), "C_SetPIN");
	}
	free(o);
	free(n);
}

/* The Java type of an attribute's value: 'Z' CK_BBOOL, 'J' CK_ULONG, 'D' CK_DATE, else bytes. */
static char attributeKind(CK_ATTRIBUTE_TYPE type)
{
	switch (type) {
	case CKA_TOKEN: case CKA_PRIVATE: case CKA_TRUSTED: case CKA_SENSITIVE: case CKA_ENCRYPT:
	case CKA_DECRYPT: case CKA_WRAP: case CKA_UNWRAP: case CKA_SIGN: case CKA_SIGN_RECOVER:
	case CKA_VERIFY: case CKA_VERIFY_RECOVER: case CKA_DERIVE: case CKA_EXTRACTABLE: case CKA_LOCAL:
	case CKA_NEVER_EXTRACTABLE: case CKA_ALWAYS_SENSITIVE: case CKA_MODIFIABLE: case CKA_SECONDARY_AUTH:
		return 'Z';
	case CKA_CLASS: case CKA_CERTIFICATE_TYPE: case CKA_KEY_TYPE: case CKA_MODULUS_BITS:
	case CKA_KEY_GEN_MECHANISM: case CKA_AUTH_PIN_FLAGS:
		return 'J';
	case CKA_START_DATE: case CKA_END_DATE:
		return 'D';
	default:
		return 'B';
	}
}

static void freeTemplate(CK_ATTRIBUTE_PTR t, CK_ULONG count)
{
	CK_ULONG i;
	for (i = 0; t != NULL && i < count; i++) free(t[i].pValue);
	free(t);
}

static void copyBytes(JNIEnv *env, jobject o, const char *name, CK_CHAR *to, jsize length)
{
	jbyteArray a = (*env)->GetObjectField(env, o, field(env, o, name, "[B"));
	jsize n = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
	if (n > 0) (*env)->GetByteArrayRegion(env, a, 0, n < length ? n : length, (jbyte *) to);
}

/* Turns CK_Attribute[] into CK_ATTRIBUTEs holding copies of the values. */
static CK_ATTRIBUTE_PTR toTemplate(JNIEnv *env, jobjectArray template, CK_ULONG *count)
{
	CK_ATTRIBUTE_PTR t;
	CK_ULONG i, j;
	jclass dateClass = (*env)->FindClass(env, PKG "CK_Date");
	*count = template == NULL ? 0 : (CK_ULONG) (*env)->GetArrayLength(env, template);
	t = allocate(env, *count * sizeof(CK_ATTRIBUTE));
	for (i = 0; t != NULL && i < *count; i++) {
		jobject a = (*env)->GetObjectArrayElement(env, template, (jsize) i);
		jobject v;
		jsize n;
		if (a == NULL) {
			throwException(env, SYSTEM_ERROR_TYPE, INVALID_PARAMETER, "Parameter (template) is invalid.");
			break;
		}
		t[i].type = (CK_ATTRIBUTE_TYPE) (*env)->GetLongField(env, a, field(env, a, "fType", "J"));
		v = (*env)->GetObjectField(env, a, field(env, a, "fValue", "Ljava/lang/Object;"));
		if (v == NULL) continue;
		if ((*env)->IsInstanceOf(env, v, dateClass)) {
			CK_DATE *d = allocate(env, sizeof(CK_DATE));
			if (d == NULL) break;
			copyBytes(env, v, "fYear", d->year, sizeof d->year);
			copyBytes(env, v, "fMonth", d->month, sizeof d->month);
			copyBytes(env, v, "fDay", d->day, sizeof d->day);
			t[i].pValue = d;
			t[i].ulValueLen = sizeof(CK_DATE);
			continue;
		}
		n = (*env)->GetArrayLength(env, (jarray) v);
		if ((*env)->IsInstanceOf(env, v, (*env)->FindClass(env, "[J"))) {
			CK_ULONG *u = allocate(env, n * sizeof(CK_ULONG));
			jlong *l = (*env)->GetLongArrayElements(env, (jlongArray) v, NULL);
			for (j = 0; u != NULL && j < (CK_ULONG) n; j++) u[j] = (CK_ULONG) l[j];
			(*env)->ReleaseLongArrayElements(env, (jlongArray) v, l, JNI_ABORT);
			t[i].pValue = u;
			t[i].ulValueLen = n * sizeof(CK_ULONG);
		} else if ((*env)->IsInstanceOf(env, v, (*env)->FindClass(env, "[Z"))) {
			CK_BBOOL *b = allocate(env, n);
			jboolean *z = (*env)->GetBooleanArrayElements(env, (jbooleanArray) v, NULL);
			for (j = 0; b != NULL && j < (CK_ULONG) n; j++) b[j] = z[j] ? CK_TRUE : CK_FALSE;
			(*env)->ReleaseBooleanArrayElements(env, (jbooleanArray) v, z, JNI_ABORT);
			t[i].pValue = b;
			t[i].ulValueLen = n;
		} else {
			t[i].pValue = fromBytes(env, (jbyteArray) v, &t[i].ulValueLen);
		}
		if ((*env)->ExceptionCheck(env)) break;
	}
	if ((*env)->ExceptionCheck(env)) {
		freeTemplate(t, *count);
		return NULL;
	}
	return t;
}

/* The Java value of one attribute read from the module. */
static jobject toValue(JNIEnv *env, CK_ATTRIBUTE_PTR a)
{
	CK_ULONG i, n;
	CK_DATE *d = a->pValue;
	switch (attributeKind(a->type)) {
	case 'Z': {
		jbooleanArray z = (*env)->NewBooleanArray(env, (jsize) a->ulValueLen);
		for (i = 0; z != NULL && i < a->ulValueLen; i++) {
			jboolean b = ((CK_BBOOL *) a->pValue)[i] ? JNI_TRUE : JNI_FALSE;
			(*env)->SetBooleanArrayRegion(env, z, (jsize) i, 1, &b);
		}
		return z;
	}
	case 'J':
		n = a->ulValueLen / sizeof(CK_ULONG);
		return toLongs(env, a->pValue, n);
	case 'D':
		if (a->ulValueLen < sizeof(CK_DATE)) return NULL;
		return newObject(env, "CK_Date", "([B[B[B)V", toBytes(env, d->year, sizeof d->year), toBytes(env, d->month, sizeof d->month),
			toBytes(env, d->day, sizeof d->day));
	default:
		return toBytes(env, a->pValue, (jsize) a->ulValueLen);
	}
}

JNIEXPORT void JNI(C_1GetAttributeValue)(JNIEnv *env, jobject self, jlong session, jlong object,
	jobjectArray template)
{
	CK_ULONG count, i;
	CK_ATTRIBUTE_PTR t;
	GET_FUNCTION(C_GetAttributeValue);
	t = toTemplate(env, template, &count);
	if (t == NULL) return;
	/* the values asked for are read back into the array: ask for the lengths first */
	for (i = 0; i < count; i++) {
		free(t[i].pValue);
		t[i].pValue = NULL;
	}
	if (!failed(env, f((CK_SESSION_HANDLE) session, (CK_OBJECT_HANDLE) object, t, count), "C_GetAttributeValue")) {
		for (i = 0; i < count && !(*env)->ExceptionCheck(env); i++) {
			if (t[i].ulValueLen != CK_UNAVAILABLE_INFORMATION) t[i].pValue = allocate(env, t[i].ulValueLen);
		}
		if (!(*env)->ExceptionCheck(env)
			&& !failed(env, f((CK_SESSION_HANDLE) session, (CK_OBJECT_HANDLE) object, t, count), "C_GetAttributeValue")) {
			for (i = 0; i < count && !(*env)->ExceptionCheck(env); i++) {
				jobject a = (*env)->GetObjectArrayElement(env, template, (jsize) i);
				jobject v = t[i].pValue == NULL ? NULL : toValue(env, &t[i]);
				(*env)->SetObjectField(env, a, field(env, a, "fValue", "Ljava/lang/Object;"), v);
			}
		}
	}
	freeTemplate(t, count);
}

JNIEXPORT void JNI(C_1FindObjectsInit)(JNIEnv *env, jobject self, jlong session, jobjectArray template)
{
	CK_ULONG count;
	CK_ATTRIBUTE_PTR t;
	GET_FUNCTION(C_FindObjectsInit);
	t = toTemplate(env, template, &count);
	if (t == NULL) return;
	failed(env, f((CK_SESSION_HANDLE) session, t, count), "C_FindObjectsInit");
	freeTemplate(t, count);
}

/* Answers the handles found, or null when nothing is left. */
JNIEXPORT jlongArray JNI(C_1FindObjects)(JNIEnv *env, jobject self, jlong session, jlong maxObjectCount)
{
	CK_ULONG count = 0;
	CK_OBJECT_HANDLE_PTR objects;
	jlongArray result = NULL;
	GET_FUNCTION(C_FindObjects, NULL);
	objects = allocate(env, (CK_ULONG) maxObjectCount * sizeof(CK_OBJECT_HANDLE));
	if (objects == NULL) return NULL;
	if (!failed(env, f((CK_SESSION_HANDLE) session, objects, (CK_ULONG) maxObjectCount, &count), "C_FindObjects")
		&& count > 0) {
		result = toLongs(env, objects, count);
	}
	free(objects);
	return result;
}

JNIEXPORT void JNI(C_1FindObjectsFinal)(JNIEnv *env, jobject self, jlong session)
{
	GET_FUNCTION(C_FindObjectsFinal);
	failed(env, f((CK_SESSION_HANDLE) session), "C_FindObjectsFinal");
}

/* CK_Mechanism carries no parameter (it refuses any), so only its type is handed on. */
static CK_MECHANISM toMechanism(JNIEnv *env, jobject mechanism)
{
	CK_MECHANISM m = { 0, NULL, 0 };
	if (mechanism != NULL) {
		m.mechanism = (CK_MECHANISM_TYPE) (*env)->GetLongField(env, mechanism, field(env, mechanism, "fMechanism", "J"));
	}
	return m;
}

JNIEXPORT void JNI(C_1SignInit)(JNIEnv *env, jobject self, jlong session, jobject mechanism, jlong key)
{
	CK_MECHANISM m = toMechanism(env, mechanism);
	GET_FUNCTION(C_SignInit);
	failed(env, f((CK_SESSION_HANDLE) session, &m, (CK_OBJECT_HANDLE) key), "C_SignInit");
}

JNIEXPORT void JNI(C_1DecryptInit)(JNIEnv *env, jobject self, jlong session, jobject mechanism, jlong key)
{
	CK_MECHANISM m = toMechanism(env, mechanism);
	GET_FUNCTION(C_DecryptInit);
	failed(env, f((CK_SESSION_HANDLE) session, &m, (CK_OBJECT_HANDLE) key), "C_DecryptInit");
}

/* C_Sign and C_Decrypt share one form: input bytes in, output bytes out, length asked first. */
typedef CK_RV (*SinglePart)(CK_SESSION_HANDLE, CK_BYTE_PTR, CK_ULONG, CK_BYTE_PTR, CK_ULONG_PTR);

static jbyteArray singlePart(JNIEnv *env, SinglePart f, const char *name, jlong session, jbyteArray data)
{
	CK_ULONG inLength, outLength = 0;
	CK_BYTE_PTR in, out = NULL;
	jbyteArray result = NULL;
	in = fromBytes(env, data, &inLength);
	if ((*env)->ExceptionCheck(env)) return NULL;
	if (!failed(env, f((CK_SESSION_HANDLE) session, in, inLength, NULL, &outLength), name)
		&& (out = allocate(env, outLength)) != NULL
		&& !failed(env, f((CK_SESSION_HANDLE) session, in, inLength, out, &outLength), name)) {
		result = toBytes(env, out, (jsize) outLength);
	}
	free(in);
	free(out);
	return result;
}

JNIEXPORT jbyteArray JNI(C_1Sign)(JNIEnv *env, jobject self, jlong session, jbyteArray data)
{
	GET_FUNCTION(C_Sign, NULL);
	return singlePart(env, f, "C_Sign", session, data);
}

JNIEXPORT jbyteArray JNI(C_1Decrypt)(JNIEnv *env, jobject self, jlong session, jbyteArray encryptedData)
{
	GET_FUNCTION(C_Decrypt, NULL);
	return singlePart(env, f, "C_Decrypt", session, encryptedData);
}

JNIEXPORT void JNI(C_1SeedRandom)(JNIEnv *env, jobject self, jlong session, jbyteArray seed)
{
	CK_ULONG length;
	CK_BYTE_PTR p;
	GET_FUNCTION(C_SeedRandom);
	p = fromBytes(env, seed, &length);
	if ((*env)->ExceptionCheck(env)) return;
	failed(env, f((CK_SESSION_HANDLE) session, p, length), "C_SeedRandom");
	free(p);
}

/* Fills the given array in place; a null array asks for nothing. */
JNIEXPORT void JNI(C_1GenerateRandom)(JNIEnv *env, jobject self, jlong session, jbyteArray randomData)
{
	CK_ULONG length;
	CK_BYTE_PTR p;
	GET_FUNCTION(C_GenerateRandom);
	if (randomData == NULL) return;
	p = fromBytes(env, randomData, &length);
	if (p == NULL) return;
	if (!failed(env, f((CK_SESSION_HANDLE) session, p, length), "C_GenerateRandom")) {
		(*env)->SetByteArrayRegion(env, randomData, 0, (jsize) length, (jbyte *) p);
	}
	free(p);
}
