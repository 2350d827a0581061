/*
 * Resolves a transformation string such as "AES/CBC/PKCS5Padding" to a CipherSpi engine through
 * LordaraProvider.getImplementation and wraps it in a Cipher that forwards every operation to that
 * engine. Lookup tries the full name first, then names with the padding or mode left out, and in
 * those cases sets the missing part on the engine afterwards. The mode part is also stored in a
 * per-thread variable. An init overload must succeed before update, doFinal, getBlockSize, wrap or
 * unwrap; until then these throw IllegalStateException.
 */
package com.lordara.cryptox;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

public class Cipher {
/**
 * Operation modes passed to init and stored in opMode; wrap accepts only WRAP_MODE (3) and unwrap
 * only UNWRAP_MODE (4).
 */
public static final int ENCRYPT_MODE      = 1;
public static final int DECRYPT_MODE      = 2;
public static final int WRAP_MODE         = 3;
public static final int UNWRAP_MODE       = 4;

/**
 * Key types accepted as wrappedKeyType by unwrap; any other value is rejected there.
 */
public static final int PUBLIC_KEY        = 1;
public static final int PRIVATE_KEY       = 2;
public static final int SECRET_KEY        = 3;

/** The mode of the last transformation this thread asked for ("CFB8", ...); the mode wrappers take it when they are initialised. */
public static final ThreadLocal modeName = new ThreadLocal() {
	// Each thread starts with an empty string until a getInstance call on that thread stores a
	// mode.
	protected Object initialValue() {
		return "";
	}
};

/**
 * Set only after an engineInit call returns normally, so a failed first init leaves the cipher
 * unusable.
 */
private boolean isInit;
/**
 * The opmode of the last successful init, or 0 before any; wrap and unwrap check it.
 */
private int opMode;
private String transformation;

/**
 * The engine that every data, parameter and wrap call is delegated to; it is fixed at
 * construction.
 */
CipherSpi cipherSpi;
private Provider provider;

/**
 * Starts uninitialised, so data methods throw until one of the init overloads has run.
 */
protected Cipher(CipherSpi cipherSpi, Provider provider, String transformation) {
	this.cipherSpi = cipherSpi;
	this.provider  = provider;
	this.transformation = transformation;
	this.isInit    = false;
}

/**
 * With slashes, names are tried from most to least specific: for "AES/CBC/PKCS5Padding" it tries
 * that name, then "AES/CBC" (and later sets padding "PKCS5Padding"), then "AES//PKCS5Padding" (and
 * sets mode "CBC"), then "AES" (and sets both). A NoSuchAlgorithmException from each lookup moves
 * to the next; one from the last lookup propagates.
 */
private static final Cipher getInstance(String transformation,
					Provider provider)
	throws NoSuchAlgorithmException, NoSuchPaddingException {

	if (transformation == null) {
		throw new NoSuchPaddingException("No transform given");
	}

	int numToken = 0;
	boolean isSetPadding, isSetMode;

	String ctoken[] = new String[3];
	isSetPadding = false;
	isSetMode = false;

	// The split uses the first and last slash, so "A/B/C/D" yields algorithm "A", mode "B/C" and
	// padding "D".
	int firstIndex = transformation.indexOf('/');
	int lastIndex = transformation.lastIndexOf('/');

	CipherSpi cSpi;

	if (firstIndex != -1) { /* contains '/' */

		if (lastIndex == -1) {
			throw new NoSuchAlgorithmException("Wrong transformation format");
		}

		// algorithm

		ctoken[0] = transformation.substring(0, firstIndex);

		// mode

		if (firstIndex + 1 <= lastIndex) {
			// With a single slash the two indices are equal, so the mode is empty and everything
			// after the slash lands in ctoken[2].
			ctoken[1] = transformation.substring(firstIndex+1, lastIndex);
		} else {
			ctoken[1] = "";
		}

		// padding

		if (lastIndex + 1 <= transformation.length()) {
			// A trailing slash, as in "AES/CBC/", gives an empty padding string.
			ctoken[2] = transformation.substring(lastIndex+1, transformation.length());
		} else {
			ctoken[2] = "";
		}

		try {
			cSpi = (CipherSpi)LordaraProvider.getImplementation(transformation, "Cipher", provider);
		} catch (NoSuchAlgorithmException ex1) {
			try {
				cSpi = (CipherSpi)LordaraProvider.getImplementation(
					ctoken[0] + "/" + ctoken[1], "Cipher", provider);
				isSetPadding = true;
			} catch (NoSuchAlgorithmException ex2) {
				try {
					cSpi = (CipherSpi)LordaraProvider.getImplementation(
						ctoken[0] + "//" + ctoken[2], "Cipher", provider);
					isSetMode = true;
				} catch (NoSuchAlgorithmException ex3) {
					cSpi = (CipherSpi)LordaraProvider.getImplementation(ctoken[0], "Cipher", provider);
					isSetMode = true;
					isSetPadding = true;
				}
			}
		}

	} else {
		// Without a slash the whole string is the algorithm name, and no mode or padding is set on
		// the engine.
		cSpi = (CipherSpi)LordaraProvider.getImplementation(transformation,
			"Cipher", provider);
	}

	// The Cipher keeps the full transformation string as given, not only the name that matched.
	Cipher cipher = new Cipher(cSpi, provider, transformation);
	// "ALG/MODE" names its mode in the last part
	modeName.set((firstIndex == -1) ? "" : (firstIndex == lastIndex) ? ctoken[2] : ctoken[1]);

	// The mode variable above is already set for this thread when these setters run.
	if (isSetMode)
		cipher.cipherSpi.engineSetMode(ctoken[1]);
	if (isSetPadding)
		cipher.cipherSpi.engineSetPadding(ctoken[2]);

	return cipher;
}

/**
 * Providers are tried in the order Security.getProviders returns them; any exception from one
 * provider, including a lookup or setter failure, just moves on to the next. If none succeeds, or
 * no provider is installed, a NoSuchAlgorithmException naming the transformation is thrown.
 */
public static final Cipher getInstance(String transformation)
	throws NoSuchAlgorithmException, NoSuchPaddingException {

	Provider[] prov = Security.getProviders();

	for (int i = 0; i < prov.length; i++) {
		try {
			return getInstance(transformation, prov[i]);
		} catch (Exception ex2) {
			continue;
		}
	}
	throw new NoSuchAlgorithmException(transformation);
}

public static final Cipher getInstance(String transformation,
					String provider)
	throws NoSuchAlgorithmException, NoSuchPaddingException,
	       NoSuchProviderException {

	// Security.getProvider returns null for a name that is not installed, which is reported as
	// NoSuchProviderException.
	Provider p = Security.getProvider(provider);
	if (p == null) {
		throw new NoSuchProviderException(transformation + " for " + provider);
	}
	return getInstance(transformation, p);
}

/**
 * Returns the whole transformation string, e.g. "AES/CBC/PKCS5Padding", not only "AES".
 */
public final String getAlgorithm() {
	return this.transformation;
}
public final int getBlockSize() throws IllegalStateException {
	if (!this.isInit) {
		throw new IllegalStateException();
	}
	return cipherSpi.engineGetBlockSize();
}

/**
 * Unlike getBlockSize, this and the next two getters do not check the initialised flag and ask the
 * engine directly.
 */
public final byte[] getIV() {
	return cipherSpi.engineGetIV();
}

public final int getOutputSize(int inputLen) {
	return cipherSpi.engineGetOutputSize(inputLen);
}

public final AlgorithmParameters getParameters() {
	return cipherSpi.engineGetParameters();
}

public final Provider getProvider() {
	return this.provider;
}

/**
 * The engine is initialised before the state is recorded, so if engineInit throws, opMode and
 * isInit keep their earlier values. The overloads without a SecureRandom create a new one for each
 * call.
 */
public final void init(int opmode, Key key) throws InvalidKeyException {
	cipherSpi.engineInit(opmode, key, new SecureRandom());
	this.opMode = opmode;
	this.isInit = true;
}

public final void init(int opmode, Key key, SecureRandom random)
	throws InvalidKeyException {
	cipherSpi.engineInit(opmode, key, random);
	this.opMode = opmode;
	this.isInit = true;
}

public final void init(int opmode, Key key, AlgorithmParameterSpec params)
	throws InvalidKeyException, InvalidAlgorithmParameterException {
	cipherSpi.engineInit(opmode, key, params, new SecureRandom());
	this.opMode = opmode;
	this.isInit = true;
}

public final void init(int opmode, Key key, 
		       AlgorithmParameterSpec params,
		       SecureRandom random)
	throws InvalidKeyException, InvalidAlgorithmParameterException {
	cipherSpi.engineInit(opmode, key, params, random);
	this.opMode = opmode;
	this.isInit = true;
}

public final void init(int opmode, Key key, AlgorithmParameters params)
	throws InvalidKeyException, InvalidAlgorithmParameterException {
	cipherSpi.engineInit(opmode, key, params, new SecureRandom());
	this.opMode = opmode;
	this.isInit = true;
}

public final void init(int opmode, Key key, AlgorithmParameters params,
		       SecureRandom random)
	throws InvalidKeyException, InvalidAlgorithmParameterException {
	cipherSpi.engineInit(opmode, key, params, random);
	this.opMode = opmode;
	this.isInit = true;
}

public final byte[] update(byte[] input) throws IllegalStateException {
	if (!this.isInit) {
		throw new IllegalStateException("Cipher is not initialized");
	}
	if (input == null) {
		throw new IllegalArgumentException("input is null");
	}
	return cipherSpi.engineUpdate(input, 0, input.length);
}

/**
 * The range check rejects offset 4 with length 7 on a 10-byte array (4 + 7 > 10) but accepts
 * length 6.
 */
public final byte[] update(byte[] input, int inputOffset, int inputLen)
	throws IllegalStateException {
	if (!this.isInit) {
		throw new IllegalStateException("Cipher is not initialized");
	}
	if (input == null) {
		throw new IllegalArgumentException("input is null");
	}
	if (inputOffset < 0) {
		throw new IllegalArgumentException("input offset is negative");
	}
	if (inputOffset + inputLen > input.length) {
		throw new IllegalArgumentException("inputLength is too big");
	}
	return cipherSpi.engineUpdate(input, inputOffset, inputLen);
}

/**
 * Output is written starting at index 0 of the output array.
 */
public final int update(byte[] input, int inputOffset, int inputLen,
			byte[] output)
	throws IllegalArgumentException, ShortBufferException {
	if (!this.isInit) {
		throw new IllegalStateException("Cipher is not initialized");
	}
	if (input == null) {
		throw new IllegalArgumentException("input is null");
	}
	if (inputOffset < 0) {
		throw new IllegalArgumentException("input offset is negative");
	}
	if (inputOffset + inputLen > input.length) {
		throw new IllegalArgumentException("inputLength is too big");
	}
	return cipherSpi.engineUpdate(input, inputOffset, inputLen, output, 0);
}

/**
 * Unlike the overload above, a negative output offset is rejected here before the engine is
 * called.
 */
public final int update(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset)
	throws IllegalArgumentException, ShortBufferException {
	if (!this.isInit) {
		throw new IllegalStateException("Cipher is not initialized");
	}
	if (input == null) {
		throw new IllegalArgumentException("input is null");
	}
	if (inputOffset < 0) {
		throw new IllegalArgumentException("input offset is negative");
	}
	if (inputOffset + inputLen > input.length) {
		throw new IllegalArgumentException("inputLength is too big");
	}
	if (outputOffset < 0) {
		throw new IllegalArgumentException("update2:output offset is negative");
	}
	getOutputSize(inputLen);
	return cipherSpi.engineUpdate(input, inputOffset, inputLen,
				      output, outputOffset);
}

/**
 * Passing a null input with length 0 tells the engine there is no further data, so it finishes
 * with whatever it already buffered.
 */
public final byte[] doFinal()
	throws IllegalStateException, BadPaddingException,
	       IllegalBlockSizeException {
	if (!this.isInit) {
		throw new IllegalStateException("Cipher is not initialized");
	}
	return cipherSpi.engineDoFinal(null, 0, 0);
}

/**
 * The result is the number of bytes the engine wrote into output from outputOffset on.
 */
public final int doFinal(byte[] output, int outputOffset)
	throws IllegalStateException, BadPaddingException,
	       ShortBufferException, IllegalBlockSizeException {
	if (!this.isInit) {
		throw new IllegalStateException("Cipher is not initialized");
	}
	if (outputOffset < 0) {
		throw new IllegalArgumentException("output offset is negative");
	}
	return cipherSpi.engineDoFinal(null, 0, 0, output, outputOffset);
}

public final byte[] doFinal(byte[] input)
	throws IllegalStateException, BadPaddingException,
	       IllegalBlockSizeException {
	if (!this.isInit) {
		throw new IllegalStateException("Cipher is not initialized");
	}
	if (input == null) {
		throw new IllegalArgumentException("input is null");
	}
	return cipherSpi.engineDoFinal(input, 0, input.length);
}

public final byte[] doFinal(byte[] input, int inputOffset, int inputLen)
	throws IllegalStateException, BadPaddingException,
	       IllegalBlockSizeException {
	if (!this.isInit) {
		throw new IllegalStateException("Cipher is not initialized");
	}
	if (input == null) {
		throw new IllegalArgumentException("input is null");
	}
	if (inputOffset < 0) {
		throw new IllegalArgumentException("input offset is negative");
	}
	if (inputOffset + inputLen > input.length) {
		throw new IllegalArgumentException("inputLength is too big");
	}
	return cipherSpi.engineDoFinal(input, inputOffset, inputLen);
}

/**
 * As in the matching update overload, the result is written from index 0 of output.
 */
public final int doFinal(byte[] input, int inputOffset, int inputLen,
			 byte[] output)
	throws IllegalArgumentException, ShortBufferException,
	       IllegalBlockSizeException, BadPaddingException {
	if (!this.isInit) {
		throw new IllegalStateException("Cipher is not initialized");
	}
	if (input == null) {
		throw new IllegalArgumentException("input is null");
	}
	if (inputOffset < 0) {
		throw new IllegalArgumentException("input offset is negative");
	}
	if (inputOffset + inputLen > input.length) {
		throw new IllegalArgumentException("inputLength is too big");
	}
	return cipherSpi.engineDoFinal(input, inputOffset, inputLen, output, 0);
}

public final int doFinal(byte[] input, int inputOffset, int inputLen,
			 byte[] output, int outputOffset)
	throws IllegalArgumentException, ShortBufferException,
	       IllegalBlockSizeException, BadPaddingException {
	if (!this.isInit) {
		throw new IllegalStateException("Cipher is not initialized");
	}
	if (input == null) {
		throw new IllegalArgumentException("input is null");
	}
	if (inputOffset < 0) {
		throw new IllegalArgumentException("input offset is negative");
	}
	if (inputOffset + inputLen > input.length) {
		throw new IllegalArgumentException("inputLength is too big");
	}
	if (outputOffset < 0) {
		throw new IllegalArgumentException("output offset is negative");
	}
	return cipherSpi.engineDoFinal(input, inputOffset, inputLen,
				       output, outputOffset);
}

/**
 * An instance of NullCipher skips the initialised check, but the operation mode must still equal
 * WRAP_MODE.
 */
public final byte[] wrap(Key key)
	throws IllegalBlockSizeException, IllegalStateException,
	       InvalidKeyException, NoSuchAlgorithmException {
	if (!this.isInit && !(this instanceof NullCipher)) {
		throw new IllegalStateException("Cipher not initialized");
	}
	if (this.opMode != WRAP_MODE) {
		throw new IllegalStateException("Cipher not initiailzed for " +
						"wrapping keys");
	}
	return cipherSpi.engineWrap(key);
}

/**
 * The key type must be SECRET_KEY, PRIVATE_KEY or PUBLIC_KEY; any other value fails with the
 * unchecked InvalidParameterException before the engine is called.
 */
public final Key unwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,
			int wrappedKeyType)
	throws IllegalStateException, InvalidKeyException, NoSuchAlgorithmException {
	if (!this.isInit && !(this instanceof NullCipher)) {
		throw new IllegalStateException("Cipher not initialized");
	}
	if (this.opMode != UNWRAP_MODE) {
		throw new IllegalStateException("Cipher not initiailzed for " +
						"unwrapping keys");
	}
	if (wrappedKeyType != SECRET_KEY && wrappedKeyType != PRIVATE_KEY && wrappedKeyType != PUBLIC_KEY) {
		throw new InvalidParameterException("Invalid key type");
	}
	return cipherSpi.engineUnwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
}
}
