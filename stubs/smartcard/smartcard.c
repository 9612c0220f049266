/*
 * Stand-in for the smartcard native library that
 * com.evvitec.luxtrust.signinglibrary.general.LibraryUtil unpacks and loads (the maker's
 * binary is not available). It implements the ten native methods of JNIInterface over a
 * PKCS #11 module opened with dlopen; the tests use Debian's softhsm2 as the token.
 *
 * - initialise, createSmartCardList and getSmartCardProps get no module name: they use the
 *   module last named by logIn/signSmartCard/authenticateSmartCard, at first DEFAULT_MODULE.
 * - The card is the first initialised token of the module. The signing key is the private key
 *   labelled "Signature", the authentication key the one labelled "Authentication".
 * - sign == true: the data is hashed with SHA-1 on the token (setHash gets the hash) and signed
 *   as a PKCS #1 DigestInfo; sign == false: the data is signed as given (CKM_RSA_PKCS).
 * - logIn keeps one logged-in session, used by authenticateSmartCardCachedPin and ended by
 *   logOut (for either value of authenticator).
 *   While it is open, signSmartCard and authenticateSmartCard return ERROR_LOGGED_IN (a
 *   PKCS #11 login holds for the whole token).
 *
 * Build: stubs/smartcard/build.sh
 */
#include <dlfcn.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jni.h>
#include <p11-kit/pkcs11.h>

#ifndef DEFAULT_MODULE
#define DEFAULT_MODULE "/usr/lib/softhsm/libsofthsm2.so"
#endif

/* JNIInterface.ERROR_* */
#define ERROR_UNKNOWN -1
#define ERROR_LOADING_LIBRARIES -2
#define ERROR_MEMORY_ALLOCATION -3
#define ERROR_NO_TOKEN -4
#define ERROR_INITIALIZATION -5
#define ERROR_FINALIZE -6
#define ERROR_PKCS11 -7
#define ERROR_INCORRECT_PIN -8
#define ERROR_NO_KEY -9
#define ERROR_OPERATION_CANCELLED -11
#define ERROR_PIN_LOCKED -12
#define ERROR_PIN_NOT_INITIALISED -13
#define ERROR_NOT_LOGGED_IN -14
#define ERROR_LOGGED_IN -15

#define JNI_NAME(name) Java_com_evvitec_luxtrust_signinglibrary_general_JNIInterface_##name

static void *module;
static char module_name[4096] = DEFAULT_MODULE;
static CK_FUNCTION_LIST_PTR p11;
static CK_SESSION_HANDLE cached_session = CK_INVALID_HANDLE;
static char last_error[512] = "no error";

static int fail(int code, const char *format, ...)
{
	va_list args;

	va_start(args, format);
	vsnprintf(last_error, sizeof(last_error), format, args);
	va_end(args);
	return code;
}

static const char *rv_name(CK_RV rv)
{
	switch (rv) {
	case CKR_PIN_INCORRECT: return "CKR_PIN_INCORRECT";
	case CKR_PIN_LEN_RANGE: return "CKR_PIN_LEN_RANGE";
	case CKR_PIN_LOCKED: return "CKR_PIN_LOCKED";
	case CKR_USER_PIN_NOT_INITIALIZED: return "CKR_USER_PIN_NOT_INITIALIZED";
	case CKR_USER_ALREADY_LOGGED_IN: return "CKR_USER_ALREADY_LOGGED_IN";
	case CKR_USER_NOT_LOGGED_IN: return "CKR_USER_NOT_LOGGED_IN";
	case CKR_FUNCTION_CANCELED: return "CKR_FUNCTION_CANCELED";
	case CKR_CRYPTOKI_NOT_INITIALIZED: return "CKR_CRYPTOKI_NOT_INITIALIZED";
	default: return "CKR";
	}
}

/* Maps a failed PKCS #11 call to a JNIInterface error code and records the text. */
static int p11_fail(const char *function, CK_RV rv)
{
	int code;

	switch (rv) {
	case CKR_PIN_INCORRECT:
	case CKR_PIN_LEN_RANGE: code = ERROR_INCORRECT_PIN; break;
	case CKR_PIN_LOCKED: code = ERROR_PIN_LOCKED; break;
	case CKR_USER_PIN_NOT_INITIALIZED: code = ERROR_PIN_NOT_INITIALISED; break;
	case CKR_USER_ALREADY_LOGGED_IN: code = ERROR_LOGGED_IN; break;
	case CKR_FUNCTION_CANCELED: code = ERROR_OPERATION_CANCELLED; break;
	default: code = ERROR_PKCS11;
	}
	return fail(code, "%s failed: %s (0x%lx)", function, rv_name(rv), (unsigned long) rv);
}

static void unload(void)
{
	if (p11 != NULL) {
		if (cached_session != CK_INVALID_HANDLE)
			p11->C_CloseSession(cached_session);
		p11->C_Finalize(NULL);
	}
	cached_session = CK_INVALID_HANDLE;
	p11 = NULL;
	if (module != NULL)
		dlclose(module);
	module = NULL;
}

/* Opens and initialises the module named name (NULL: the current one) unless it is open. */
static int load(JNIEnv *env, jstring name)
{
	CK_C_GetFunctionList get_function_list;
	CK_RV rv;

	if (name != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, name, NULL);

		if (chars == NULL)
			return fail(ERROR_MEMORY_ALLOCATION, "out of memory");
		if (strcmp(chars, module_name) != 0) {
			unload();
			snprintf(module_name, sizeof(module_name), "%s", chars);
		}
		(*env)->ReleaseStringUTFChars(env, name, chars);
	}
	if (p11 != NULL)
		return 0;
	module = dlopen(module_name, RTLD_NOW | RTLD_LOCAL);
	if (module == NULL)
		return fail(ERROR_LOADING_LIBRARIES, "cannot load %s: %s", module_name, dlerror());
	get_function_list = (CK_C_GetFunctionList) dlsym(module, "C_GetFunctionList");
	if (get_function_list == NULL || get_function_list(&p11) != CKR_OK) {
		p11 = NULL;
		unload();
		return fail(ERROR_LOADING_LIBRARIES, "%s has no C_GetFunctionList", module_name);
	}
	rv = p11->C_Initialize(NULL);
	if (rv != CKR_OK && rv != CKR_CRYPTOKI_ALREADY_INITIALIZED) {
		p11 = NULL;
		unload();
		return fail(ERROR_INITIALIZATION, "C_Initialize failed: 0x%lx", (unsigned long) rv);
	}
	return 0;
}

/* Label of a token without the blank padding. */
static void token_label(CK_TOKEN_INFO *info, char *label)
{
	int length = sizeof(info->label);

	memcpy(label, info->label, length);
	while (length > 0 && label[length - 1] == ' ')
		length--;
	label[length] = '\0';
}

/* Fills slots with the slots holding an initialised token; returns their count or an error. */
static int token_slots(CK_SLOT_ID **slots)
{
	CK_ULONG count = 0, i;
	int found = 0;
	CK_RV rv;

	if (p11 == NULL)
		return fail(ERROR_INITIALIZATION, "not initialised");
	rv = p11->C_GetSlotList(CK_TRUE, NULL, &count);
	if (rv != CKR_OK)
		return p11_fail("C_GetSlotList", rv);
	*slots = calloc(count + 1, sizeof(CK_SLOT_ID));
	if (*slots == NULL)
		return fail(ERROR_MEMORY_ALLOCATION, "out of memory");
	rv = p11->C_GetSlotList(CK_TRUE, *slots, &count);
	if (rv != CKR_OK) {
		free(*slots);
		return p11_fail("C_GetSlotList", rv);
	}
	for (i = 0; i < count; i++) {
		CK_TOKEN_INFO info;

		if (p11->C_GetTokenInfo((*slots)[i], &info) == CKR_OK && (info.flags & CKF_TOKEN_INITIALIZED))
			(*slots)[found++] = (*slots)[i];
	}
	if (found == 0) {
		free(*slots);
		return fail(ERROR_NO_TOKEN, "no token present");
	}
	return found;
}

/* Opens a session on the card and logs the user in with pin. */
static int open_session(JNIEnv *env, jstring pin, CK_SESSION_HANDLE *session)
{
	CK_SLOT_ID *slots;
	const char *chars;
	CK_RV rv;
	int result = token_slots(&slots);

	if (result < 0)
		return result;
	rv = p11->C_OpenSession(slots[0], CKF_SERIAL_SESSION | CKF_RW_SESSION, NULL, NULL, session);
	free(slots);
	if (rv != CKR_OK)
		return p11_fail("C_OpenSession", rv);
	chars = pin == NULL ? NULL : (*env)->GetStringUTFChars(env, pin, NULL);
	rv = p11->C_Login(*session, CKU_USER, (CK_UTF8CHAR_PTR) chars, chars == NULL ? 0 : strlen(chars));
	if (chars != NULL)
		(*env)->ReleaseStringUTFChars(env, pin, chars);
	if (rv != CKR_OK) {
		p11->C_CloseSession(*session);
		*session = CK_INVALID_HANDLE;
		return p11_fail("C_Login", rv);
	}
	return 0;
}

static void call_back(JNIEnv *env, jobject self, const char *setter, CK_BYTE_PTR bytes, CK_ULONG length)
{
	jbyteArray array = (*env)->NewByteArray(env, length);
	jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), setter, "([B)V");

	(*env)->SetByteArrayRegion(env, array, 0, length, (jbyte *) bytes);
	(*env)->CallVoidMethod(env, self, method, array);
}

/* Signs data with the private key labelled label, calling back setHash and setSignature. */
static int sign_data(JNIEnv *env, jobject self, CK_SESSION_HANDLE session, const char *label,
		jbyteArray data, jboolean sign)
{
	static const CK_BYTE sha1_prefix[] = { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e,
			0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14 };
	CK_OBJECT_CLASS key_class = CKO_PRIVATE_KEY;
	CK_ATTRIBUTE template[] = {
		{ CKA_CLASS, &key_class, sizeof(key_class) },
		{ CKA_LABEL, (void *) label, strlen(label) }
	};
	CK_MECHANISM digest = { CKM_SHA_1, NULL, 0 }, rsa = { CKM_RSA_PKCS, NULL, 0 };
	CK_OBJECT_HANDLE key;
	CK_ULONG found = 0, length = (*env)->GetArrayLength(env, data);
	CK_ULONG input_length, hash_length = 20, signature_length = 0;
	CK_BYTE_PTR input, signature;
	CK_BYTE block[sizeof(sha1_prefix) + 20];
	int result = 0;
	CK_RV rv;

	rv = p11->C_FindObjectsInit(session, template, 2);
	if (rv == CKR_OK) {
		rv = p11->C_FindObjects(session, &key, 1, &found);
		p11->C_FindObjectsFinal(session);
	}
	if (rv != CKR_OK)
		return p11_fail("C_FindObjects", rv);
	if (found == 0)
		return fail(ERROR_NO_KEY, "no private key labelled %s", label);
	input = malloc(length > 0 ? length : 1);
	if (input == NULL)
		return fail(ERROR_MEMORY_ALLOCATION, "out of memory");
	(*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) input);
	input_length = length;
	if (sign) {
		memcpy(block, sha1_prefix, sizeof(sha1_prefix));
		rv = p11->C_DigestInit(session, &digest);
		if (rv == CKR_OK)
			rv = p11->C_Digest(session, input, length, block + sizeof(sha1_prefix), &hash_length);
		if (rv != CKR_OK) {
			free(input);
			return p11_fail("C_Digest", rv);
		}
		call_back(env, self, "setHash", block + sizeof(sha1_prefix), hash_length);
		free(input);
		input = block;
		input_length = sizeof(block);
	}
	rv = p11->C_SignInit(session, &rsa, key);
	if (rv == CKR_OK)
		rv = p11->C_Sign(session, input, input_length, NULL, &signature_length);
	if (rv != CKR_OK)
		result = p11_fail("C_Sign", rv);
	else if ((signature = malloc(signature_length)) == NULL)
		result = fail(ERROR_MEMORY_ALLOCATION, "out of memory");
	else {
		rv = p11->C_Sign(session, input, input_length, signature, &signature_length);
		if (rv == CKR_OK)
			call_back(env, self, "setSignature", signature, signature_length);
		else
			result = p11_fail("C_Sign", rv);
		free(signature);
	}
	if (input != block)
		free(input);
	return result;
}

/* Logs in with pin on the module libName, signs with the key labelled label, logs out. */
static int sign_with_pin(JNIEnv *env, jobject self, const char *label, jbyteArray data, jboolean sign,
		jstring pin, jstring libName)
{
	CK_SESSION_HANDLE session;
	int result = load(env, libName);

	if (result == 0)
		result = open_session(env, pin, &session);
	if (result < 0)
		return result;
	result = sign_data(env, self, session, label, data, sign);
	p11->C_Logout(session);
	p11->C_CloseSession(session);
	return result;
}

JNIEXPORT jint JNICALL JNI_NAME(initialise)(JNIEnv *env, jobject self)
{
	return load(env, NULL);
}

JNIEXPORT jint JNICALL JNI_NAME(createSmartCardList)(JNIEnv *env, jobject self)
{
	CK_SLOT_ID *slots;
	int count = token_slots(&slots), i;
	jobjectArray list;

	if (count < 0)
		return count;
	list = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (i = 0; i < count; i++) {
		CK_TOKEN_INFO info;
		char label[sizeof(info.label) + 1] = "";

		if (p11->C_GetTokenInfo(slots[i], &info) == CKR_OK)
			token_label(&info, label);
		(*env)->SetObjectArrayElement(env, list, i, (*env)->NewStringUTF(env, label));
	}
	free(slots);
	(*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self),
			"setSmartCardList", "([Ljava/lang/String;)V"), list);
	return count;
}

JNIEXPORT jint JNICALL JNI_NAME(getSmartCardProps)(JNIEnv *env, jobject self, jstring smartCardName)
{
	CK_SLOT_ID *slots;
	int count = token_slots(&slots), i, result;
	const char *name;

	if (count < 0)
		return count;
	name = (*env)->GetStringUTFChars(env, smartCardName, NULL);
	result = fail(ERROR_NO_TOKEN, "no token named %s", name);
	for (i = 0; i < count; i++) {
		CK_TOKEN_INFO info;
		char label[sizeof(info.label) + 1];

		if (p11->C_GetTokenInfo(slots[i], &info) != CKR_OK)
			continue;
		token_label(&info, label);
		if (strcmp(label, name) == 0) {
			result = (int) info.flags;
			break;
		}
	}
	(*env)->ReleaseStringUTFChars(env, smartCardName, name);
	free(slots);
	return result;
}

JNIEXPORT jint JNICALL JNI_NAME(logIn)(JNIEnv *env, jobject self, jstring pin, jstring libName)
{
	int result = load(env, libName);

	if (result < 0)
		return result;
	if (cached_session != CK_INVALID_HANDLE)
		return fail(ERROR_LOGGED_IN, "already logged in");
	return open_session(env, pin, &cached_session);
}

JNIEXPORT jint JNICALL JNI_NAME(signSmartCard)(JNIEnv *env, jobject self, jbyteArray data, jboolean sign,
		jstring pin, jstring libName)
{
	return sign_with_pin(env, self, "Signature", data, sign, pin, libName);
}

JNIEXPORT jint JNICALL JNI_NAME(authenticateSmartCard)(JNIEnv *env, jobject self, jbyteArray data,
		jboolean sign, jstring pin, jstring libName)
{
	return sign_with_pin(env, self, "Authentication", data, sign, pin, libName);
}

JNIEXPORT jint JNICALL JNI_NAME(authenticateSmartCardCachedPin)(JNIEnv *env, jobject self, jbyteArray data,
		jboolean sign)
{
	if (cached_session == CK_INVALID_HANDLE)
		return fail(ERROR_NOT_LOGGED_IN, "not logged in");
	return sign_data(env, self, cached_session, "Authentication", data, sign);
}

JNIEXPORT jint JNICALL JNI_NAME(logOut)(JNIEnv *env, jobject self, jstring pin, jboolean authenticator)
{
	CK_RV rv;

	if (cached_session == CK_INVALID_HANDLE)
		return fail(ERROR_NOT_LOGGED_IN, "not logged in");
	rv = p11->C_Logout(cached_session);
	p11->C_CloseSession(cached_session);
	cached_session = CK_INVALID_HANDLE;
	return rv == CKR_OK ? 0 : p11_fail("C_Logout", rv);
}

JNIEXPORT jstring JNICALL JNI_NAME(getLastError)(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, last_error);
}

JNIEXPORT void JNICALL JNI_NAME(finish)(JNIEnv *env, jobject self)
{
	CK_RV rv = CKR_OK;

	if (p11 != NULL && cached_session != CK_INVALID_HANDLE)
		p11->C_CloseSession(cached_session);
	cached_session = CK_INVALID_HANDLE;
	if (p11 != NULL)
		rv = p11->C_Finalize(NULL);
	if (rv != CKR_OK)
		fail(ERROR_FINALIZE, "C_Finalize failed: 0x%lx", (unsigned long) rv);
	p11 = NULL;
	unload();
}
