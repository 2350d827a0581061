/*
 * Stand-in for libinijce, the vendor's native crypto library (not available): the JNI
 * natives of com.lordara.provider.crypto.cipher.jni.NativeBlockCipher, which the NSEED
 * ciphers (jni.NSeed*) run on. NativeBlockCipher buffers its input and hands the whole
 * operation over at doFinal: the direction (1 encrypt, else decrypt), the algorithm name
 * its subclass gave (a transformation such as "SEED/CBC/PKCS5Padding"), the raw key, the
 * IV and the input. This library does the operation with the provider's own Java cipher
 * of that transformation, com.lordara.cryptox.Cipher.getInstance(name, LordaraProvider.NAME),
 * initialised with the key as a SecretKeySpec of the algorithm and the IV as an
 * IvParameterSpec; that cipher's exceptions (a refused key, a bad padding, a short
 * output buffer) go on to the caller. This thread's Cipher.modeName, which the CFB wrapper
 * reads for its segment size, is left as the caller's getInstance set it ("CFB8", ...).
 * Built by the Maven build with gcc (see pom.xml); NativeBlockCipher loads it with
 * System.loadLibrary("inijce").
 */
#include <jni.h>
#include <string.h>

#define IMPL(name) Java_com_lordara_provider_crypto_cipher_jni_NativeBlockCipher_##name

static jclass cipherClass, keySpecClass, ivSpecClass, providerClass;
static jmethodID getInstance, init, doFinal, doFinalTo, newKeySpec, newIvSpec, localGet, localSet;
static jfieldID modeName, providerName;

static jclass global(JNIEnv *env, const char *name)
{
	jclass c = (*env)->FindClass(env, name);
	return c == NULL ? NULL : (*env)->NewGlobalRef(env, c);
}

/* static native void a(): looks up the Java classes and members the operations use */
JNIEXPORT void JNICALL IMPL(a__)(JNIEnv *env, jclass cls)
{
	jclass localClass;

	if ((cipherClass = global(env, "com/lordara/cryptox/Cipher")) == NULL
			|| (localClass = (*env)->FindClass(env, "java/lang/ThreadLocal")) == NULL
			|| (keySpecClass = global(env, "com/lordara/cryptox/spec/SecretKeySpec")) == NULL
			|| (ivSpecClass = global(env, "com/lordara/cryptox/spec/IvParameterSpec")) == NULL
			|| (providerClass = global(env, "com/lordara/provider/crypto/LordaraProvider")) == NULL)
		return;
	if ((getInstance = (*env)->GetStaticMethodID(env, cipherClass, "getInstance",
			"(Ljava/lang/String;Ljava/lang/String;)Lcom/lordara/cryptox/Cipher;")) == NULL
			|| (init = (*env)->GetMethodID(env, cipherClass, "init",
			"(ILjava/security/Key;Ljava/security/spec/AlgorithmParameterSpec;)V")) == NULL
			|| (doFinal = (*env)->GetMethodID(env, cipherClass, "doFinal", "([B)[B")) == NULL
			|| (doFinalTo = (*env)->GetMethodID(env, cipherClass, "doFinal", "([BII[BI)I")) == NULL
			|| (modeName = (*env)->GetStaticFieldID(env, cipherClass, "modeName", "Ljava/lang/ThreadLocal;")) == NULL
			|| (localGet = (*env)->GetMethodID(env, localClass, "get", "()Ljava/lang/Object;")) == NULL
			|| (localSet = (*env)->GetMethodID(env, localClass, "set", "(Ljava/lang/Object;)V")) == NULL
			|| (newKeySpec = (*env)->GetMethodID(env, keySpecClass, "<init>", "([BLjava/lang/String;)V")) == NULL
			|| (newIvSpec = (*env)->GetMethodID(env, ivSpecClass, "<init>", "([B)V")) == NULL)
		return;
	providerName = (*env)->GetStaticFieldID(env, providerClass, "NAME", "Ljava/lang/String;");
}

/* the provider's cipher for the transformation, initialised; NULL with an exception pending */
static jobject start(JNIEnv *env, jint mode, jstring algname, jbyteArray key, jbyteArray iv)
{
	const char *name;
	char alg[64];
	size_t n;
	jobject cipher, keySpec, ivSpec = NULL, local;
	jstring provider, saved, keyAlg;
	jthrowable failure;

	/* the key's algorithm: the transformation up to the first '/' */
	if ((name = (*env)->GetStringUTFChars(env, algname, NULL)) == NULL)
		return NULL;
	n = strcspn(name, "/");
	if (n >= sizeof(alg))
		n = sizeof(alg) - 1;
	memcpy(alg, name, n);
	alg[n] = 0;
	(*env)->ReleaseStringUTFChars(env, algname, name);

	provider = (*env)->GetStaticObjectField(env, providerClass, providerName);
	local = (*env)->GetStaticObjectField(env, cipherClass, modeName);
	saved = (*env)->CallObjectMethod(env, local, localGet);
	cipher = (*env)->CallStaticObjectMethod(env, cipherClass, getInstance, algname, provider);
	failure = (*env)->ExceptionOccurred(env);
	if (failure != NULL)
		(*env)->ExceptionClear(env);
	(*env)->CallVoidMethod(env, local, localSet, saved);
	if (failure != NULL) {
		(*env)->Throw(env, failure);
		return NULL;
	}

	if ((keyAlg = (*env)->NewStringUTF(env, alg)) == NULL)
		return NULL;
	keySpec = (*env)->NewObject(env, keySpecClass, newKeySpec, key, keyAlg);
	if (keySpec == NULL)
		return NULL;
	if (iv != NULL && (ivSpec = (*env)->NewObject(env, ivSpecClass, newIvSpec, iv)) == NULL)
		return NULL;
	/* NativeBlockCipher passes 1 for encryption; Cipher.ENCRYPT_MODE 1, DECRYPT_MODE 2 */
	(*env)->CallVoidMethod(env, cipher, init, mode == 1 ? 1 : 2, keySpec, ivSpec);
	return (*env)->ExceptionCheck(env) ? NULL : cipher;
}

/* native byte[] a(int mode, String algname, byte[] key, byte[] iv, byte[] in): the output */
JNIEXPORT jbyteArray JNICALL IMPL(a__ILjava_lang_String_2_3B_3B_3B)(JNIEnv *env, jobject self,
		jint mode, jstring algname, jbyteArray key, jbyteArray iv, jbyteArray in)
{
	jobject cipher = start(env, mode, algname, key, iv);

	if (cipher == NULL)
		return NULL;
	return (*env)->CallObjectMethod(env, cipher, doFinal, in);
}

/* native int a(..., byte[] in, byte[] out, int off): the output into out at off, its length */
JNIEXPORT jint JNICALL IMPL(a__ILjava_lang_String_2_3B_3B_3B_3BI)(JNIEnv *env, jobject self,
		jint mode, jstring algname, jbyteArray key, jbyteArray iv, jbyteArray in,
		jbyteArray out, jint off)
{
	jobject cipher = start(env, mode, algname, key, iv);

	if (cipher == NULL)
		return 0;
	return (*env)->CallIntMethod(env, cipher, doFinalTo, in, 0, (*env)->GetArrayLength(env, in),
			out, off);
}
