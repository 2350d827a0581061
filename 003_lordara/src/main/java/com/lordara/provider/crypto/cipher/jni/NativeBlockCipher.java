/*
 * Implements a block cipher SPI whose work is done in native code. Update only appends input to a
 * byte buffer. doFinal adds the last input, empties the buffer and passes all of it, with the
 * mode, algorithm name, key bytes and IV, to a native method. Init stores the encoded secret key,
 * zeroing any earlier key first, and either copies a given IV or draws a random one. The native
 * library is loaded once when the class is initialized.
 */
package com.lordara.provider.crypto.cipher.jni;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.ShortBufferException;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class NativeBlockCipher extends CipherSpi {

	private int mode;
	private int blockSize;
	private String algorithm;

	private byte[] key;
	private byte[] iv;

	/**
	 * Collects all input since the last doFinal, which resets it.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private SecureRandom random;
	private AlgorithmParameterSpec spec;

	public NativeBlockCipher(String algorithm, int blockSize) {
		this.algorithm = algorithm;
		this.blockSize = blockSize;
	}

	protected void _engineSetMode(String modes_padding)
			throws NoSuchAlgorithmException {
		// does nothing.
	}

	protected void _engineSetPadding(String modes_padding)
			throws NoSuchPaddingException {
		// does nothing.
	}

	protected int _engineGetBlockSize() {
		return blockSize;
	}

	protected int _engineGetOutputSize(int inputLen) {
		// Rounds buffered plus new bytes up to the next block multiple, adding a whole block when
		// already aligned: with a 16-byte block, 20 bytes give 32 and 32 give 48.
		int tot = buffer.size() + inputLen;

		if (tot % blockSize == 0)
			return (tot + blockSize);
		else {
			for (; tot % blockSize != 0; tot++)
				;
			return tot;
		}
	}

	protected byte[] _engineGetIV() {
		return iv;
	}

	protected AlgorithmParameters _engineGetParameters() {
		return null;
	}

	protected final void _engineInit(int mode, Key key, SecureRandom rnd)
			throws InvalidKeyException {
		try {
			// Delegates to engineInit with a null spec; a parameter exception from it is reported
			// as InvalidKeyException since this signature cannot declare it.
			engineInit(mode, key, (AlgorithmParameterSpec) null, rnd);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(
					"NativeBlockCipher: InvalidAlgorithmParameterException: "
							+ e.getMessage());
		}
	}

	protected final void _engineInit(int mode, Key key,
			AlgorithmParameterSpec params, SecureRandom rnd)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// Encrypt mode 1 is kept as 1; decrypt and every other mode value becomes 0 for the native
		// call.
		if (mode == 1)
			this.mode = 1;
		else
			this.mode = 0;

		this.random = rnd;

		if (key instanceof SecretKey) {
			// The previous key bytes are zeroed before the field takes the new encoding.
			if (this.key != null) {
				for (int i = 0; i < this.key.length; i++) {
					this.key[i] = 0;
				}
			}

			this.key = key.getEncoded();
		} else {
			throw new InvalidKeyException();
		}

		if (params != null) {
			if (params instanceof com.lordara.cryptox.spec.IvParameterSpec) {
				iv = new byte[blockSize];
				try {
					// Copies exactly blockSize bytes; a longer IV is cut and a shorter one ends in
					// the exception below.
					System.arraycopy(
                            ((com.lordara.cryptox.spec.IvParameterSpec) params)
                                    .getIV(), 0, iv, 0, blockSize);
				} catch (ArrayIndexOutOfBoundsException e) {
					throw new InvalidAlgorithmParameterException(
							"Given initial vector is too short");
				}
				spec = params;
			} else {
				throw new InvalidAlgorithmParameterException(
						"NativeBlockCipher receives only IvParameterSpec");
			}
		} else {
			// With no spec, a random one-block IV is drawn, creating a SecureRandom if none was
			// given, and it is wrapped as the stored spec.
			if (random == null) {
				random = new SecureRandom();
			}
			iv = new byte[blockSize];
			random.nextBytes(iv);
			spec = new com.lordara.cryptox.spec.IvParameterSpec(iv);
		}
	}

	private static Class ivSpecClass;
	
	@SuppressWarnings("unchecked")
    protected final void _engineInit(int mode, Key key,
			AlgorithmParameters params, SecureRandom rnd)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		AlgorithmParameterSpec IVECParams = null;

		if (params != null) {
			try {
				// Looks up the provider's IvParameterSpec class, cached after the first lookup;
				// any failure to convert becomes InvalidAlgorithmParameterException, and null
				// params pass a null spec on.
				Class c = ivSpecClass == null ? (ivSpecClass=loadClass("com.lordara.cryptox.spec.IvParameterSpec")) : ivSpecClass;
				IVECParams = (AlgorithmParameterSpec) params
						.getParameterSpec(c);
			} catch (Exception e) {
				throw new InvalidAlgorithmParameterException(
						"NativeBlockCipher: " + e.getMessage());
			}
		}
		engineInit(mode, key, IVECParams, rnd);
	}

	protected final byte[] _engineUpdate(byte[] input, int inputOffset,
			int inputLen) {
		buffer.write(input, inputOffset, inputLen);
		return null;
	}

	protected final int _engineUpdate(byte[] input, int inputOffset,
			int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException {

		try {
			buffer.write(input, inputOffset, inputLen);

		} catch (Exception e) {
		}

		return 0;
	}

	// Input is only buffered by update; the native code processes it all at doFinal.
	private native int a(int mode, String algname, byte[] key,
			byte[] iv, byte[] in, byte[] out, int out_off);
	
	private native byte[] a(int mode, String algname, byte[] key,
			byte[] iv, byte[] in);

	protected final byte[] _engineDoFinal(byte[] in, int inOff, int len)
			throws IllegalBlockSizeException, BadPaddingException {

		buffer.write(in, inOff, len);
	
		// The buffer is copied and reset before the native call, so the next operation starts
		// empty while key and IV stay set.
		byte[] b = buffer.toByteArray();
		buffer.reset();

		return a(mode, algorithm, key, iv, b);
	}

	protected final int _engineDoFinal(byte[] in, int inOff, int len,
			byte[] out, int out_off) throws ShortBufferException,
			IllegalBlockSizeException, BadPaddingException {

		
		buffer.write(in, inOff, len);
	
		byte[] b = buffer.toByteArray();
		buffer.reset();

		return a(mode, algorithm, key, iv, b, out, out_off);
	}

	private static native void a();

	static {
		// The library must be loaded before any native method of this class is called, so it is
		// loaded here ahead of the static native call.
		System.loadLibrary("inijce");
		a();
	}

	protected void finalize() throws Throwable {
		// Wipes the key bytes and drops the buffer when the object is collected.
		if (this.key != null) {
			for (int i = 0; i < this.key.length; i++) {
				this.key[i] = 0;
			}
		}

		key = null;

		if (buffer != null) {
			buffer.close();
		}
		buffer = null;
	}
	
	private static Class loadClass(String name){
		try {
			return Class.forName(name);
		} catch(ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
