/*
 * Implements RSA encryption and decryption one block at a time, with PKCS#1 v1.5, OAEP (two block
 * layouts), raw, and auto-detected padding. The constructor selects PKCS1 padding and ECB mode.
 * _engineInit records the mode, the random source, the key and any OAEP parameters, sets the
 * digest length hLen, and then calls setKey to derive keySize in bytes. _engineUpdate and
 * _engineDoFinal join buffered bytes with new input, cut the result into blocks of
 * _engineGetBlockSize, and hand each block to encryptBlock or decryptBlock, which pad or unpad and
 * apply modPow or the CRT path. Block size depends on padding, mode and key, so init must run
 * before any update, and the OAEP and MGF1 routines rewrite the shared hLen and hashAlg fields on
 * every call.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.random.HashDRBG;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class RSA extends CipherSpi {
	/**
	 * Codes kept in the padding field. _engineSetPadding maps both the "OAEPPadding" and
	 * "OAEP21Padding" names to OAEPPadding.
	 */
	public static final int PKCS1Padding = 0;
	public static final int OAEPPadding = 1;
	public static final int NoPadding = 2;
	public static final int AutoPadding = 3;
	public static final int OAEP20Padding = 4;
	public static final int OAEP21Padding = 5;
	/**
	 * Digest length in bytes used to size OAEP blocks. Init sets it to the SHA-256 length or to
	 * the OAEP digest's length, and each OAEP encode or decode and each MGF1 call sets it again
	 * from the digest it just used.
	 */
	public int hLen;

	protected SecureRandom random;
	/**
	 * Digest name that MGF1 looks up through the provider. Init resets it, and the OAEP routines
	 * replace it with the algorithm from oaepparam before they call MGF1.
	 */
	private String hashAlg = "SHA256";
	public Key key;
	/**
	 * keySize is the modulus length in bytes, rounded up from bits by setKey, and stays 0 until a
	 * key is set. padding holds one of the codes above.
	 */
	int keySize = 0, padding = 0;
	protected int cipherMode;
	/**
	 * Holds input left over between update calls that is shorter than one block. bufferedLength is
	 * how many leading bytes of it are valid.
	 */
	protected byte[] bufferedData;
	protected int bufferedLength;
	/**
	 * PKCS#1 v1.5 overhead: one 0x00, one type byte, at least eight pad bytes, and a 0x00
	 * separator. For a 2048-bit key this gives 256 - 11 = 245 message bytes per block.
	 */
	public static final int PKCS1PAD_LEN = 11;
	private static final BigInteger ONE = BigInteger.valueOf(1);
	/**
	 * Stays null unless init received an OAEP parameter spec. When set, it supplies the digest
	 * name and can supply a fixed seed.
	 */
	protected RSAOAEPParameterSpec oaepparam;

	private boolean debug = false;

	/**
	 * Both literal names are accepted by the setters, so the empty catch blocks are not reached
	 * for these values.
	 */
	public RSA() {
		try {
			this._engineSetPadding("PKCS1Padding");
			this._engineSetMode("ECB");
		} catch (NoSuchPaddingException e) {
		} catch (NoSuchAlgorithmException e) {
		}
	}

	/**
	 * Reallocates the buffer whenever the block size has changed since it was created, and the old
	 * contents are dropped. For example, a 256-byte key with PKCS1 padding has a 245-byte block
	 * when encrypting and a 256-byte block when decrypting, so switching modes resets the buffer.
	 */
	protected void checkBufferedData() {
		if (bufferedData == null
				|| bufferedData.length != this._engineGetBlockSize()) {
			bufferedData = new byte[this._engineGetBlockSize()];
			bufferedLength = 0;
		}
	}

	protected int getBufferedDataLength() {
		checkBufferedData();
		return bufferedLength;
	}

	/**
	 * Copies the buffered bytes into output and empties the buffer. output needs room for
	 * bufferedLength bytes from offset.
	 */
	protected void getBufferedData(byte output[], int offset) {
		checkBufferedData();
		System.arraycopy(bufferedData, 0, output, offset, bufferedLength);
		bufferedLength = 0;
	}

	/**
	 * Appends to the buffer without a bounds check of its own, so System.arraycopy throws if
	 * length exceeds the space left. _engineUpdate empties the buffer first and then adds fewer
	 * than blockSize bytes.
	 */
	protected int addToBufferedData(byte input[], int offset, int length) {
		checkBufferedData();
		System.arraycopy(input, offset, bufferedData, bufferedLength, length);

		bufferedLength += length;
		return bufferedLength;
	}

	/**
	 * Accepts only "ECB" or the empty string. Each RSA block is processed independently, so no
	 * other mode is offered.
	 */
	public void _engineSetMode(String _mode) throws NoSuchAlgorithmException {
		if (!_mode.equals("ECB") && !_mode.equals(""))
			throw new NoSuchAlgorithmException(
					"RSA only uses ECB mode. Cannot use: " + _mode);
	}

	/**
	 * Rounds the modulus bit length up to whole bytes: 2048 bits gives 256, and 1023 bits gives
	 * (1023+7)/8 = 128. OAEP rejects decrypting with a public key and encrypting with a private
	 * key. It reads cipherMode, so the mode must be set before this is called.
	 */
	protected void setKey(Key key) {
		int temp = 0;

		if (key instanceof RSAPublicKey) {
			if (padding == OAEPPadding && cipherMode == Cipher.DECRYPT_MODE)
				throw new IllegalArgumentException(
						"can't Decrypt by public key on OAEPPadding");
			temp = ((RSAPublicKey) key).getModulus().bitLength();
		} else if (key instanceof RSAPrivateKey) {
			if (padding == OAEPPadding && cipherMode == Cipher.ENCRYPT_MODE) {
				throw new IllegalArgumentException(
						"can't Encrypt by private key on OAEPPadding");
			}
			temp = ((RSAPrivateKey) key).getModulus().bitLength();
		} else if (key instanceof RSAPrivateCrtKey) {
			if (padding == OAEPPadding && cipherMode == Cipher.ENCRYPT_MODE) {
				throw new IllegalArgumentException(
						"can't Encrypt by private key on OAEPPadding");
			}
			temp = ((RSAPrivateCrtKey) key).getModulus().bitLength();
		}

		// A key of none of the checked types leaves temp at 0, so keySize becomes 0.
		keySize = (temp + 7) / 8;
		this.key = key;
	}

	/**
	 * Matches names exactly with String.equals, so the case must match. Changing the padding
	 * changes the block size, and checkBufferedData reacts to that on the next buffer access.
	 */
	public void _engineSetPadding(String _padding)
			throws NoSuchPaddingException {
		if (_padding.equals("PKCS1Padding"))
			padding = PKCS1Padding;
		else if (_padding.equals("OAEPPadding"))
			padding = OAEPPadding;
		else if (_padding.equals("NoPadding"))
			padding = NoPadding;
		else if (_padding.equals("AutoPadding"))
			padding = AutoPadding;
		else if (_padding.equals("OAEP21Padding"))
			padding = OAEPPadding;
		else if (_padding.equals("OAEP20Padding"))
			padding = OAEP20Padding;
		else
			throw new NoSuchPaddingException("Unsupported padding " + _padding);
	}

	/**
	 * Uses the same bit-to-byte rounding as setKey but throws InvalidKeyException for other key
	 * types and changes no state.
	 */
	public int _engineGetKeySize(Key key) throws InvalidKeyException {
		int temp = 0;
		if (key instanceof RSAPublicKey) {
			temp = ((RSAPublicKey) key).getModulus().bitLength();
		} else if (key instanceof RSAPrivateKey) {
			temp = ((RSAPrivateKey) key).getModulus().bitLength();
		} else {
			throw new InvalidKeyException();
		}
		return (temp + 7) / 8;
	}

	/**
	 * Returns how many input bytes make up one block. Decryption takes whole keySize ciphertexts.
	 * For OAEP encryption with a 256-byte key and SHA-256 (hLen 32), the block is 256 - 2 - 64 =
	 * 190 bytes. NoPadding and AutoPadding use keySize in both modes.
	 */
	public int _engineGetBlockSize() {
		if (padding == PKCS1Padding) {
			if (cipherMode == Cipher.DECRYPT_MODE) {
				return keySize;
			} else {
				return keySize - PKCS1PAD_LEN;
			}
		}
		if (padding == OAEPPadding || padding == OAEP20Padding) {
			if (cipherMode == Cipher.DECRYPT_MODE) {
				return keySize;
			} else {
				return (keySize - 2 - 2 * hLen);
			}
		}
		if (padding == NoPadding) {
			return keySize;
		} else {
			return keySize;
		}
	}

	/**
	 * Includes the buffered bytes. When decrypting, whole blocks times the payload per block: 512
	 * bytes with a 256-byte PKCS1 key gives 2 × (256 - 11) = 490. When encrypting, blocks rounded
	 * up times keySize: 300 bytes with a 245-byte block gives 2 × 256 = 512.
	 */
	public int _engineGetOutputSize(int inputLen) {
		int blockSize = _engineGetBlockSize();
		int hSize = 0;
		inputLen += this.getBufferedDataLength();

		if (padding == PKCS1Padding) {
			hSize = PKCS1PAD_LEN;
		} else if (padding == OAEPPadding) {
			// Only PKCS1Padding and OAEPPadding subtract overhead. Other paddings count the full
			// block, which can make the estimate larger than the actual output.
			hSize = 2 + 2 * hLen;
		}
		if (cipherMode == Cipher.DECRYPT_MODE) {
			return (inputLen / blockSize) * (blockSize-hSize);
		} else {
			return ((inputLen + blockSize - 1) / blockSize) * keySize;
		}
	}

	/**
	 * RSA in ECB form has no IV, so null is returned.
	 */
	public byte[] _engineGetIV() {
		return null;
	}

	public AlgorithmParameters _engineGetParameters() {
		return null;
	}

	/**
	 * Delegates with no parameter spec and reports a parameter error as InvalidKeyException, so
	 * callers of this form see a single exception type.
	 */
	public void _engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException {
		try {
			_engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException("InvalidAlgorithmParameterException: "
					+ e.getMessage());
		}
	}

	/**
	 * The AlgorithmParameters argument is not read here. Initialisation goes ahead as if no
	 * parameters were given.
	 */
	public void _engineInit(int opmode, Key key, AlgorithmParameters params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		_engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
	}

	public void _engineInit(int opmode, Key key, AlgorithmParameterSpec params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		// cipherMode is stored before setKey at the end, because setKey and the block-size
		// calculation both read it. If setKey then throws, these three fields already hold the new
		// values.
		this.cipherMode = opmode;
		this.random = random;
		this.key = key;

		// Clears the OAEP settings left by any earlier init, so a re-init without parameters falls
		// back to SHA-256 and random seeds.
		oaepparam = null;
		hashAlg = "SHA256";
		if (params instanceof OAEPParameterSpec) {
			// the JDK's form: this cipher's MGF1 hashes with the OAEP digest, and its label is empty
			OAEPParameterSpec spec = (OAEPParameterSpec) params;
			// The casts assume MGF1ParameterSpec and PSource.PSpecified. A spec holding other
			// types throws ClassCastException instead of the parameter exception.
			if (!spec.getDigestAlgorithm().equalsIgnoreCase(((MGF1ParameterSpec) spec.getMGFParameters()).getDigestAlgorithm())
					|| ((PSource.PSpecified) spec.getPSource()).getValue().length > 0)
				throw new InvalidAlgorithmParameterException("OAEP with MGF1 over its own digest and an empty label only");
			// Rewraps the spec as the provider's own spec with a null seed, so encoding draws a
			// fresh random seed for each block.
			params = new RSAOAEPParameterSpec(spec.getDigestAlgorithm(), null);
		}
		if (params != null && params instanceof RSAOAEPParameterSpec) {
			oaepparam = (RSAOAEPParameterSpec) params;
			if (debug) {
				System.out.println("paramAlg: " + oaepparam.getAlgorithm());
				System.out.println("paramSeed: "
						+ Hex.dumpHex(oaepparam.getSeed()));
			}
		}
		// Defaults to the SHA-256 length (32 bytes). It is replaced by the OAEP digest's length
		// only when the provider can create that digest.
		hLen = new SHA256().getDigestLength();
		if (oaepparam != null) {
			try {
				hLen = MessageDigest.getInstance(oaepparam.getAlgorithm(), LordaraProvider.NAME).getDigestLength();
			} catch (Exception e) {
				// keeps the default digest length; encoding reports an unsupported algorithm
			}
		}

		// Runs last because it needs cipherMode and padding already set, and it fixes keySize,
		// which the block size depends on.
		setKey(key);
	}

	/**
	 * Pads one block, turns it into a non-negative integer, checks it is below n, raises it to the
	 * key's exponent, and writes exactly keySize bytes. With a public key, PKCS1 uses type-2
	 * random padding, OAEP builds keySize bytes from emLen keySize-1, and OAEP20 builds keySize-1
	 * bytes from emLen keySize-2. With a private key, PKCS1 uses deterministic type-1 padding.
	 */
	protected final int encryptBlock(byte[] in, int inoff, int len, byte[] out,
			int outoff) throws IllegalBlockSizeException {
		int i = 0;
		byte[] buffer = null;
		BigInteger n, k;

		if (key instanceof RSAPublicKey) {
			if (padding == PKCS1Padding) {
				buffer = this.EME_PKCS1v1_5Encode(in, inoff, len, keySize - 1);
			} else if (padding == OAEPPadding || padding == OAEP21Padding) {
				buffer = this.EME_OAEPEncode(in, inoff, len, null, keySize - 1);
			} else if (padding == OAEP20Padding) {
				buffer = this.EME_OAEPEncode20(in, inoff, len, null,
						keySize - 2);
			} else if (padding == NoPadding) {
				buffer = new byte[len];
				System.arraycopy(in, inoff, buffer, 0, len);
			}
			n = ((RSAPublicKey) key).getModulus();
			k = ((RSAPublicKey) key).getPublicExponent();
		} else {
			if (padding == PKCS1Padding) {
				buffer = this.EMSA_PKCS1v1_0Encode(in, inoff, len, keySize - 1);
			} else if (padding == NoPadding) {
				buffer = new byte[len];
				System.arraycopy(in, inoff, buffer, 0, len);
			}
			n = ((RSAPrivateKey) key).getModulus();
			k = ((RSAPrivateKey) key).getPrivateExponent();
		}
		// The signum of 1 makes the bytes an unsigned magnitude, so a leading 0x00 or a high first
		// byte never makes the value negative.
		BigInteger plainText = new BigInteger(1, buffer);
		BigInteger cipherText;
		// A value at or above n would come back reduced mod n after decryption, so such a block is
		// rejected instead of being silently changed.
		if (plainText.compareTo(n) >= 0)
			throw new IllegalBlockSizeException("RSA: the block is not below the modulus");

		// ENC = PT^e mod n
		if (key instanceof RSAPrivateCrtKey) {
			// Only keys that are RSAPrivateCrtKey instances take the CRT route. All other keys use
			// a single modPow with the exponent read above.
			cipherText = crtProcess(plainText);
		} else {
			cipherText = plainText.modPow(k, n);
		}

		// toByteArray can add a 0x00 sign byte, giving keySize+1 bytes, so only the last keySize
		// bytes are kept. Shorter results are zero-filled at the front: a 255-byte result for a
		// 256-byte key gets one leading zero.
		byte[] cipByte = cipherText.toByteArray();

		if (cipByte.length > keySize) {
			System.arraycopy(cipByte, cipByte.length - keySize, out, outoff,
					keySize);
			return keySize;
		}

		for (i = outoff; i < outoff + keySize - cipByte.length; i++) {
			out[i] = 0;
		}

		System.arraycopy(cipByte, 0, out, outoff + keySize - cipByte.length,
				cipByte.length);

		return keySize;
	}

	protected final int decryptBlock(byte[] in, int inoff, int len, byte[] out,
			int outoff) throws IllegalBlockSizeException, BadPaddingException {
		// Ciphertext blocks must be exactly keySize bytes, matching what encryptBlock writes.
		if (len != keySize) {
			throw new IllegalBlockSizeException(
					"Check input length before performing RSA!!!!");
		}

		BigInteger n, k;
		if (key instanceof RSAPublicKey) {
			n = ((RSAPublicKey) key).getModulus();
			k = ((RSAPublicKey) key).getPublicExponent();
		} else {
			n = ((RSAPrivateKey) key).getModulus();
			k = ((RSAPrivateKey) key).getPrivateExponent();
		}

		byte[] buffer = new byte[len];

		System.arraycopy(in, inoff, buffer, 0, len);
		BigInteger cipherText = new BigInteger(1, buffer);
		BigInteger plainText;

		// PT = ENC^d mod n
		if (key instanceof RSAPrivateCrtKey) {
			plainText = crtProcess(cipherText);
		} else {
			plainText = cipherText.modPow(k, n);
		}

		// toByteArray drops leading zero bytes, so a PKCS1 block 00 02 ... arrives as 02 ... with
		// keySize-1 bytes. That is why the decoders check index 0 for 0x02 or 0x01 rather than
		// index 1.
		byte[] plainByte = plainText.toByteArray();
		if (padding == NoPadding) { // the whole block of keySize bytes, as encryptBlock takes it
			// Right-aligns the value in keySize bytes. A 250-byte result for keySize 256 lands at
			// offset 6, and a 257-byte result with a sign byte is copied from index 1, so the sign
			// byte is dropped.
			byte[] block = new byte[keySize];
			int count = Math.min(plainByte.length, keySize);
			System.arraycopy(plainByte, plainByte.length - count, block, keySize - count, count);
			plainByte = block;
		}

		// A public key only undoes private-key encryption, so only type-1 PKCS1 or NoPadding is
		// accepted. Anything else throws IllegalArgumentException.
		if (key instanceof RSAPublicKey) {
			if (padding == PKCS1Padding) {
				buffer = this.EMSA_PKCS1v1_0Decode(plainByte, 0,
						plainByte.length);
				System.arraycopy(buffer, 0, out, outoff, buffer.length);
			} else if (padding == NoPadding) {
				System.arraycopy(plainByte, 0, out, outoff, plainByte.length);
			} else {
				throw new IllegalArgumentException("inappropriate key:"
						+ key.toString());
			}
		} else if (key instanceof RSAPrivateKey) {
			if (padding == PKCS1Padding) {
				buffer = this.EME_PKCS1v1_5Decode(plainByte, 0,
						plainByte.length);
				System.arraycopy(buffer, 0, out, outoff, buffer.length);
			} else if (padding == OAEPPadding || padding == OAEP21Padding) {
				// Brings the block to keySize-1 bytes, which is the OAEP encoding without its
				// leading 0x00, so the decoder starts at the masked seed. Shorter values get zeros
				// at the front: with keySize 256, a 250-byte value goes at offset 5 of the
				// 255-byte array. Longer values are cut from the front.
				byte[] pbyte = new byte[keySize - 1];
				if ((keySize - 1) - plainByte.length > 0) {
					System.arraycopy(plainByte, 0, pbyte, pbyte.length
							- plainByte.length, plainByte.length);
				} else {
					System.arraycopy(plainByte,
							(plainByte.length - pbyte.length), pbyte, 0,
							pbyte.length);
				}
				buffer = this.EME_OAEPDecode(pbyte, 0, pbyte.length, null);
				System.arraycopy(buffer, 0, out, outoff, buffer.length);
			} else if (padding == OAEP20Padding) {
				// OAEP20 encoding already produced keySize-1 bytes with no leading zero, so the
				// same normalisation lines it up with EME_OAEPDecode20.
				byte[] pbyte = new byte[keySize - 1];
				if ((keySize - 1) - plainByte.length > 0) {
					System.arraycopy(plainByte, 0, pbyte, pbyte.length
							- plainByte.length, plainByte.length);
				} else {
					System.arraycopy(plainByte,
							(plainByte.length - pbyte.length), pbyte, 0,
							pbyte.length);
				}
				buffer = this.EME_OAEPDecode20(pbyte, 0, pbyte.length, null);
				System.arraycopy(buffer, 0, out, outoff, buffer.length);
			} else if (padding == NoPadding) {
				// After the normalisation above, plainByte is keySize bytes, so the whole raw
				// block is returned. The early return is needed because buffer still holds the
				// ciphertext copy at this point.
				System.arraycopy(plainByte, 0, out, outoff, plainByte.length);
				return plainByte.length;
			} else if (padding == AutoPadding) {
				// getVersion returns either "1.5" or "2.1", so one of the two branches below
				// always runs.
				String version = getVersion(plainByte);
				if (version.equals("1.5")) { // PKCS#1 v1.5
					buffer = this.EME_PKCS1v1_5Decode(plainByte, 0,
							plainByte.length);
					System.arraycopy(buffer, 0, out, outoff, buffer.length);
				} else if (version.equals("2.1")) { // OAEP
					byte[] pbyte = new byte[keySize - 1];
					if ((keySize - 1) - plainByte.length > 0) {
						System.arraycopy(plainByte, 0, pbyte, pbyte.length
								- plainByte.length, plainByte.length);
					} else {
						System.arraycopy(plainByte,
								(plainByte.length - pbyte.length), pbyte, 0,
								pbyte.length);
					}
					buffer = this.EME_OAEPDecode(pbyte, 0, pbyte.length, null);
					System.arraycopy(buffer, 0, out, outoff, buffer.length);
				}
			} else {
				throw new IllegalArgumentException("inappropriate key:"
						+ key.toString());
			}
		}
		// On every path that reaches here, buffer holds the decoded message, and its length is the
		// number of bytes written to out.
		return buffer.length;
	}

	/**
	 * Builds 00 02 PS 00 M with emLen+1 bytes. encryptBlock passes keySize-1, so the result is
	 * exactly keySize bytes. Requiring mlen <= emLen-10 leaves at least eight pad bytes: with
	 * keySize 256, emLen is 255 and the longest message is 245 bytes.
	 */
	private final byte[] EME_PKCS1v1_5Encode(byte[] M, int moff, int mlen,
			int emLen) throws IllegalBlockSizeException {
		int i;

		if (mlen > emLen - 10) {
			throw new IllegalBlockSizeException(
					"EME_PKCS1v1_5Encode: message too long");
		}

		byte[] ret = new byte[emLen + 1];

		try {
			// Fills the whole array from a SHA-224 Hash DRBG. The header, separator and message
			// then overwrite their positions, leaving random bytes only in PS. Any failure to set
			// up the generator becomes a RuntimeException.
			HashDRBG random = new HashDRBG("SHA224");
			random.nextBytes(ret);
		} catch (Exception e) {
			throw new RuntimeException("can not used SystemRandom");
		}

		// make PS of non-zero bytes
		for (i = 2; i < emLen - mlen; i++) {
			// Setting the low bit makes every PS byte non-zero, so the decoder's search for the
			// first zero finds the separator and not a pad byte.
			ret[i] |= (byte)(1);
		}

		ret[0] = 0x00; // first, octet string is prefixed with '0'
		ret[1] = 0x02; // '2' is followed
		// PS runs from index 2 to emLen-mlen-1. The separator sits at emLen-mlen, and M starts one
		// byte later at ret.length-mlen.
		ret[emLen - mlen] = 0x00; // after randomly selected bytes,
									// octect string is concatenated with '0'
		System.arraycopy(M, moff, ret, ret.length - mlen, mlen);

		return ret;
	}

	/**
	 * Expects the decrypted integer bytes without the leading 00, so EM[0] must be 0x02 and mlen
	 * is keySize-1. The scan stops at the first zero byte, which is the separator because PS
	 * contains no zeros. Callers pass moff 0, and everything after that zero is returned as the
	 * message.
	 */
	private final byte[] EME_PKCS1v1_5Decode(byte[] EM, int moff, int mlen)
			throws BadPaddingException {
		int i;
		int emLen = mlen - 1;

		if (emLen < 10) {
			throw new BadPaddingException(
					" EME_PKCS1v1_5Decode: decoding error: length");
		}

		if ((int) EM[0] != 0x02) {
			throw new BadPaddingException(
					" EME_PKCS1v1_5Decode: decoding error: 0x02");
		}

		for (i = moff; i < mlen; i++) {
			if ((int) EM[i] == 0)
				break;

		}

		// Reaching the end without finding a zero means there is no separator, which is reported
		// as BadPaddingException.
		if (mlen == i) {
			throw new BadPaddingException(
					" EME_PKCS1v1_5Decode: decoding error: 0x00 ");
		}

		i++;
		byte[] ret = new byte[mlen - i];
		System.arraycopy(EM, moff + i, ret, 0, ret.length);
		return ret;
	}

	/**
	 * Builds the deterministic type-1 block 00 01 FF..FF 00 M, used when encrypting with a private
	 * key. It has the same length rule as the type-2 encoder but throws RuntimeException when the
	 * message is too long.
	 */
	private final byte[] EMSA_PKCS1v1_0Encode(byte[] M, int moff, int mlen,
			int emLen) {
		if (mlen > emLen - 10) {
			throw new RuntimeException(
					" EME_PKCS1v1_5Encode: message too long");
		}

		byte[] ret = new byte[emLen + 1];
		int i;

		for (i = 2; i < emLen - mlen; i++)
			ret[i] = (byte) 0xff;

		ret[0] = 0x00; // first, octet string is prefixed with '0'
		ret[1] = 0x01; // '1' is followed
		ret[emLen - mlen] = 0x00; // after the 0xff padding bytes,
									// octect string is concatenated with '0'
		System.arraycopy(M, moff, ret, ret.length - mlen, mlen);

		return ret;

	}

	/**
	 * Reverses the type-1 block: EM[0] must be 0x01 (the leading 00 is gone after toByteArray),
	 * and the message is whatever follows the first zero byte.
	 */
	private final byte[] EMSA_PKCS1v1_0Decode(byte[] EM, int moff, int mlen)
			throws BadPaddingException {
		int i;
		int emLen = mlen - 1;

		if (emLen < 10) {
			throw new BadPaddingException(
					" EME_PKCS1v1_5Decode: decoding error(1)");
		}

		if ((int) EM[0] != 0x01) {
			throw new BadPaddingException(
					" EME_PKCS1v1_5Decode: decoding error(2)");
		}

		for (i = moff; i < mlen; i++) {
			if ((int) EM[i] == 0)
				break;

		}

		if (mlen == i) {
			throw new BadPaddingException(
					" EME_PKCS1v1_5Decode: decoding error: 0x00 ");
		}

		i++;
		byte[] ret = new byte[mlen - i];
		System.arraycopy(EM, moff + i, ret, 0, ret.length);
		return ret;

	}

	/**
	 * Builds seed || DB with no leading zero byte, where DB = lHash || PS || 01 || M, giving
	 * emLen+1 bytes. encryptBlock passes keySize-2, so the result is keySize-1 bytes. With keySize
	 * 256 and hLen 32, emLen is 254 and at most 254 - 64 = 190 message bytes fit, which equals the
	 * block size.
	 */
	private final byte[] EME_OAEPEncode20(byte[] M, int moff, int mlen,
			byte[] P, int emLen) {
		MessageDigest md = new SHA256();

		if (oaepparam != null) {
			try {
				String hashAlg = oaepparam.getAlgorithm();
				this.hashAlg = hashAlg;
				md = MessageDigest.getInstance(hashAlg,
						LordaraProvider.NAME);
			} catch (Exception e) {
				throw new RuntimeException("\uf9de?????\uf9de? ???? ??\u6028?\u7531\u044a???????: "
						+ oaepparam.getAlgorithm(), e);
			}
		}

		hLen = md.getDigestLength();

		if (mlen > emLen - 2 * hLen) {
			throw new RuntimeException(" OAEPEncode:message too long");
		}

		if (emLen < 2 * hLen + 1) {
			throw new RuntimeException(" OAEPEncode:key size too small");
		}

		byte[] PS = new byte[emLen - mlen - 2 * hLen];

		for (int i = 0; i < PS.length; i++)
			PS[i] = 0;

		byte[] ret = new byte[emLen + 1];

		try {
			if (P == null) {
				// A null label means the label hash is the digest of zero bytes, and the decoders
				// check against the same value.
				md.update("".getBytes());
			} else {
				md.update(P);
			}
			byte[] n = md.digest();
			System.arraycopy(n, 0, ret, hLen, hLen);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
		byte[] seed = new byte[hLen];

		// A seed fixed in oaepparam is used as is. Otherwise hLen random bytes are drawn, creating
		// a SecureRandom first if init was given null.
		if (oaepparam != null) {
			if (oaepparam.getSeed() == null) {
				if (random == null) {
					random = new SecureRandom();
				}
				random.nextBytes(seed);
			} else {
				seed = oaepparam.getSeed();
			}
		} else {
			if (random == null) {
				random = new SecureRandom();
			}
			random.nextBytes(seed);
		}

		System.arraycopy(seed, 0, ret, 0, seed.length);
		System.arraycopy(PS, 0, ret, 2 * hLen, PS.length);
		ret[2 * hLen + PS.length] = 0x01;

		System.arraycopy(M, moff, ret, 2 * hLen + PS.length + 1, mlen);

		if (debug) {
			System.out.println("ret : " + Hex.dumpHex(ret));
			System.out.println("dbMaskLength: " + (emLen - hLen));
		}

		// The mask length emLen-hLen+1 equals DB's length, because DB runs from index hLen to the
		// end of the emLen+1-byte array.
		byte[] dbMask = MGF1(seed, 0, seed.length, emLen - hLen + 1);

		if (debug) {
			System.out.println("dbMask: " + Hex.dumpHex(dbMask));
		}

		byteXor(ret, hLen, dbMask, 0, ret, hLen, dbMask.length);

		if (debug) {
			System.out.println("maskDB: " + Hex.dumpHex(ret));
		}

		// The seed mask is derived from the already masked DB, so DB must be masked before the
		// seed, and the decoders undo the two steps in reverse order.
		byte[] seedMask = MGF1(ret, hLen, emLen - hLen + 1, hLen);

		if (debug) {
			System.out.println("seedMask: " + Hex.dumpHex(seedMask));
		}

		byteXor(ret, 0, seedMask, 0, ret, 0, seedMask.length);

		if (debug) {
			System.out.println("encode-EM: " + Hex.dumpHex(ret));
		}

		return ret;
	}

	/**
	 * Builds 00 || maskedSeed || maskedDB of emLen+1 = keySize bytes, with DB = lHash || PS || 01
	 * || M starting at hLen+1. The leading 00 keeps the integer below the modulus. The message
	 * limit emLen-2hLen-1 gives 255 - 64 - 1 = 190 for a 256-byte key with SHA-256.
	 */
	private final byte[] EME_OAEPEncode(byte[] M, int moff, int mlen, byte[] P,
			int emLen) {
		MessageDigest md = new SHA256();

		if (oaepparam != null) {
			try {
				String hashAlg = oaepparam.getAlgorithm();

				if (debug) {
					System.out.println("hashAlg: " + hashAlg);
				}

				this.hashAlg = hashAlg;
				md = MessageDigest.getInstance(hashAlg, LordaraProvider.NAME);
			} catch (Exception e) {
				throw new RuntimeException("\uf9de?????\uf9de? ???? ??\u6028?\u7531\u044a???????: "
						+ oaepparam.getAlgorithm(), e);
			}
		}

		hLen = md.getDigestLength();

		if (mlen > emLen - 2 * hLen - 1) {
			throw new RuntimeException(" OAEPEncode:message too long");
		}

		if (emLen < 2 * hLen + 1) {
			throw new RuntimeException(" OAEPEncode:key size too small");
		}

		byte[] PS = new byte[emLen - mlen - 2 * hLen - 1];

		for (int i = 0; i < PS.length; i++)
			PS[i] = 0;

		byte[] ret = new byte[emLen + 1];

		try {
			if (P == null) {
				md.update("".getBytes());
			} else {
				md.update(P);
			}
			byte[] n = md.digest();
			System.arraycopy(n, 0, ret, hLen + 1, hLen);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}

		byte[] seed = new byte[hLen];

		if (oaepparam != null) {
			if (oaepparam.getSeed() == null) {
				if (random == null) {
					random = new SecureRandom();
				}
				random.nextBytes(seed);
			} else {
				seed = oaepparam.getSeed();
			}
		} else {
			if (random == null) {
				random = new SecureRandom();
			}
			random.nextBytes(seed);
		}

		ret[0] = 0x00;
		System.arraycopy(seed, 0, ret, 1, seed.length);
		System.arraycopy(PS, 0, ret, 2 * hLen + 1, PS.length);
		// The 0x01 marks where PS ends and the message begins. The decoder finds the message by
		// searching for this byte after lHash.
		ret[2 * hLen + 1 + PS.length] = 0x01;

		System.arraycopy(M, moff, ret, 2 * hLen + 2 + PS.length, mlen);

		if (debug) {
			System.out.println("ret: " + Hex.dumpHex(ret));
		}

		byte[] dbMask = MGF1(seed, 0, seed.length, emLen - hLen);

		// Masking DB before computing the seed mask matters, because the seed mask is taken over
		// the masked DB bytes.
		byteXor(ret, hLen + 1, dbMask, 0, ret, hLen + 1, dbMask.length);

		byte[] seedMask = MGF1(ret, hLen + 1, emLen - hLen, hLen);

		byteXor(ret, 1, seedMask, 0, ret, 1, seedMask.length);

		if (debug) {
			System.out.println("encode-EM: " + Hex.dumpHex(ret));
		}

		return ret;
	}

	// private ops for oaep padding
	// for RSA inverse ops
	private byte[] EME_OAEPDecode20(byte[] EM, int moff, int mlen, byte[] P)
			throws BadPaddingException {
		// Decodes seed || DB of mlen bytes: it unmasks the seed using MGF1 over the masked DB,
		// unmasks DB with MGF1 over the seed, checks that DB begins with the label hash, and
		// returns the bytes after the first 0x01 that follows it.
		int emLen = mlen;
		MessageDigest md = new SHA256();

		if (oaepparam != null) {
			try {
				String hashAlg = oaepparam.getAlgorithm();
				this.hashAlg = hashAlg;
				md = MessageDigest.getInstance(hashAlg,
						LordaraProvider.NAME);
			} catch (Exception e) {
				throw new RuntimeException("\uf9de?????\uf9de? ???? ??\u6028?\u7531\u044a???????: "
						+ oaepparam.getAlgorithm(), e);
			}
		}

		hLen = md.getDigestLength();

		// For this layout the input must hold at least the seed and the label hash, that is 2·hLen
		// bytes.
		if (emLen < 2 * hLen) {
			throw new BadPaddingException(" OAEPDecode:decoding error:length");
		}

		byte[] seedMask = MGF1(EM, moff + hLen, emLen - hLen, hLen);
		byte[] seed = new byte[seedMask.length];
		byteXor(EM, moff, seedMask, 0, seed, 0, seed.length);

		byte[] dbMask = MGF1(seed, 0, seed.length, emLen - hLen);
		byte[] DB = new byte[emLen - hLen];

		byteXor(EM, moff + hLen, dbMask, 0, DB, 0, DB.length);

		byte[] pHash = null;
		md.reset();

		try {
			if (P == null) {
				md.update("".getBytes());
			} else {
				md.update(P);
			}
			pHash = md.digest();
		} catch (Exception e) {
			throw new RuntimeException(
					"failed EME_OAEPDecode cause of SHA1", e);
		}

		// Compares the first hLen bytes of DB with the label hash. A different label, a different
		// digest or a wrong key all fail here with BadPaddingException.
		if (!(byteEqual(pHash, 0, DB, 0, pHash.length))) {
			throw new BadPaddingException(
					" OAEPDecode:decoding error:hash value");
		}

		int i;

		for (i = hLen; i < DB.length; i++) {
			if ((int) DB[i] == 0x01)
				break;
		}

		byte[] ret = new byte[DB.length - i - 1];
		System.arraycopy(DB, i + 1, ret, 0, ret.length);
		return ret;

	}

	// for rsa 2.1 ops
	// for RSA inverse ops
	private byte[] EME_OAEPDecode(byte[] EM, int moff, int mlen, byte[] P)
			throws BadPaddingException {
		// Decodes keySize-1 bytes that decryptBlock has already stripped of the leading zero, so
		// the input starts directly at the masked seed, as in the OAEP20 decoder.
		int emLen = mlen;
		MessageDigest md = new SHA256();

		if (oaepparam != null) {
			try {
				String hashAlg = oaepparam.getAlgorithm();
				this.hashAlg = hashAlg;
				md = MessageDigest.getInstance(hashAlg,
						LordaraProvider.NAME);
			} catch (Exception e) {
				throw new RuntimeException("\uf9de?????\uf9de? ???? ??\u6028?\u7531\u044a???????: "
						+ oaepparam.getAlgorithm(), e);
			}
		}

		hLen = md.getDigestLength();

		// Requires room for the seed, the label hash and at least the 0x01 marker.
		if (emLen < 2 * hLen + 1) {
			throw new BadPaddingException(" OAEPDecode:decoding error:length");
		}

		byte[] seedMask = MGF1(EM, moff + hLen, emLen - hLen, hLen);
		byte[] seed = new byte[seedMask.length];
		byteXor(EM, moff, seedMask, 0, seed, 0, seed.length);

		byte[] dbMask = MGF1(seed, 0, seed.length, emLen - hLen);
		byte[] DB = new byte[emLen - hLen];

		byteXor(EM, moff + hLen, dbMask, 0, DB, 0, DB.length);

		byte[] pHash = null;
		md.reset();

		try {
			if (P == null) {
				md.update("".getBytes());
			} else {
				md.update(P);
			}
			pHash = md.digest();
		} catch (Exception e) {
			throw new RuntimeException("failed EME_OAEPDecode cause of hash", e);
		}

		if (!(byteEqual(pHash, 0, DB, 0, pHash.length))) {
			throw new BadPaddingException(
					" OAEPDecode:decoding error:hash value");
		}

		int i;

		// The search starts after the label hash. Zero bytes of PS are skipped until the first
		// 0x01, and the message is the rest of DB.
		for (i = hLen; i < DB.length; i++) {
			if ((int) DB[i] == 0x01)
				break;
		}

		byte[] ret = new byte[DB.length - i - 1];
		System.arraycopy(DB, i + 1, ret, 0, ret.length);
		if (debug) {
			System.out.println("decode-DB: " + Hex.dumpHex(DB, ' '));
		}
		return ret;

	}

	/**
	 * Compares the first len bytes of both arrays and returns false at the first mismatch.
	 */
	private final boolean byteEqual(byte[] a, int aoff, byte[] b, int boff,
			int len) {
		for (int i = 0; i < len; i++) {
			if (a[i] != b[i])
				return false;
		}
		return true;
	}

	/**
	 * Writes c[coff+i] only after reading a[aoff+i], so the output may be the same array and range
	 * as a, which the OAEP routines use to mask in place.
	 */
	private final void byteXor(byte[] a, int aoff, byte[] b, int boff,
			byte[] c, int coff, int l) {
		for (int i = 0; i < l; i++) {
			c[coff + i] = (byte) ((a[aoff + i] ^ b[boff + i]) & 0xff);
		}
	}

	/**
	 * Produces l mask bytes as digest(Z || counter) for counters 0, 1, 2, ..., each a 4-byte
	 * big-endian value, and concatenates the outputs. The last output is cut short. The digest is
	 * looked up by hashAlg through the provider, and the starting SHA-256 instance is kept if that
	 * lookup fails.
	 */
	public final void MGF1(byte[] Z, int zoff, int zlen, byte[] mask, int moff,
			int l) {
		MessageDigest md = new SHA256();
		try {
			md = MessageDigest.getInstance(hashAlg,
					LordaraProvider.NAME);
		} catch (Exception e) {
			if (md == null) {
				try {
					md = new SHA256();
				} catch (Exception e2) {
					throw new RuntimeException("\uf9de?????\uf9de? ???? ??\u6028?\u7531\u044a???????: "
							+ hashAlg, e2);
				}
			}
		}
		int outlen = 0, k;
		byte[] cnt = new byte[4];
		byte[] ret;

		if ((mask.length) < moff + l)
			throw new RuntimeException("MGF1: too small mask");

		// With l 223 and hLen 32, six rounds copy 192 bytes and the seventh copies the remaining
		// 31, after which outlen equals l and the loop stops.
		for (k = 0; outlen < l; k++) {
			cnt[0] = (byte) ((k >> 24) & 0xff);
			cnt[1] = (byte) ((k >> 16) & 0xff);
			cnt[2] = (byte) ((k >> 8) & 0xff);
			cnt[3] = (byte) ((k) & 0xff);
			md.reset();
			try {
				md.update(Z, zoff, zlen);
				md.update(cnt);
				ret = md.digest();
			} catch (Exception e) {
				throw new RuntimeException("failed MGF1 cause of SHA256", e);
			}
			// Overwrites the shared hLen with this digest's length, so the OAEP callers and MGF1
			// agree on the digest size.
			hLen = md.getDigestLength();

			if ((outlen + hLen <= l)) {
				System.arraycopy(ret, 0, mask, outlen + moff, hLen);
				outlen += hLen;
			} else {
				System.arraycopy(ret, 0, mask, outlen + moff, l - outlen);
				outlen = l;
			}
		}
	}

	/**
	 * Allocates a fresh l-byte mask and fills it from offset 0.
	 */
	public byte[] MGF1(byte[] Z, int zoff, int zlen, int l) {
		byte[] mask = new byte[l];
		MGF1(Z, zoff, zlen, mask, 0, l);
		return mask;
	}

	/**
	 * Sizes the array from _engineGetOutputSize, then copies it to a shorter array if fewer bytes
	 * were written. A ShortBufferException from the block form becomes IllegalStateException.
	 */
	public byte[] _engineUpdate(byte[] input, int inputOffset, int inputLength) {
		int length = 0;

		byte[] out = new byte[_engineGetOutputSize(inputLength)];
		try {
			length = _engineUpdate(input, inputOffset, inputLength, out, 0);
		} catch (ShortBufferException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}

		if (length < out.length) {
			byte[] shorter = new byte[length];
			System.arraycopy(out, 0, shorter, 0, length);
			out = shorter;
		}

		return out;
	}

	/**
	 * Processes only whole blocks and keeps the remainder buffered for the next call. For example,
	 * with a 245-byte block, 100 buffered bytes and 400 new bytes give 500 in total, so two blocks
	 * are encrypted into 512 bytes and 10 bytes stay buffered.
	 */
	public int _engineUpdate(byte[] input, int inputOffset, int inputLength,
			byte[] output, int outputOffset) throws ShortBufferException {
		int sBufferLength = getBufferedDataLength();
		byte[] totalInput = new byte[inputLength + sBufferLength];
		// The buffer is emptied here before the remainder is added back. Adding first would append
		// the remainder after the stale buffered bytes.
		getBufferedData(totalInput, 0);
		System.arraycopy(input, inputOffset, totalInput, sBufferLength,
				inputLength);

		int blockSize = _engineGetBlockSize();
		int lastblockSize = totalInput.length % blockSize;
		int lastblockOffset = totalInput.length - lastblockSize;
		int outputLength = 0;
		addToBufferedData(totalInput, lastblockOffset, lastblockSize);

		try {
			if (cipherMode == Cipher.ENCRYPT_MODE) {
				for (int i = 0; i < lastblockOffset; i += blockSize) {
					outputLength += encryptBlock(totalInput, i, blockSize,
							output, outputOffset + outputLength);
				}
			} else if (cipherMode == Cipher.DECRYPT_MODE) {
				for (int i = 0; i < lastblockOffset; i += blockSize) {
					outputLength += decryptBlock(totalInput, i, blockSize,
							output, outputOffset + outputLength);
				}
			}
		} catch (IllegalBlockSizeException e) {
			// Block-size and padding failures from a block are reported as ShortBufferException,
			// the only checked exception this form declares.
			throw new ShortBufferException(e.getMessage());
		} catch (BadPaddingException e) {
			throw new ShortBufferException(e.getMessage());
		}

		return outputLength;

	}

	public byte[] _engineDoFinal(byte[] input, int inputOffset, int inputLength)
			throws IllegalBlockSizeException, BadPaddingException {
		int length = 0;

		// Same pattern as update. Block-size and padding exceptions reach the caller unchanged.
		byte[] out = new byte[_engineGetOutputSize(inputLength)];
		length = _engineDoFinal(input, inputOffset, inputLength, out, 0);
		if (length < out.length) {
			byte[] shorter = new byte[length];
			System.arraycopy(out, 0, shorter, 0, length);
			out = shorter;
		}

		return out;
	}

	/**
	 * Takes the buffered bytes plus the final input and encrypts whole blocks, then the leftover
	 * as one shorter block whose padding fills it out. For example, 500 bytes with a 245-byte
	 * block give two full blocks and a 10-byte block, 768 output bytes in total. Decryption steps
	 * through keySize blocks. The buffer is emptied at the start, so the next message begins
	 * clean.
	 */
	public int _engineDoFinal(byte[] input, int inputOffset, int inputLength,
			byte[] output, int outputOffset) throws IllegalBlockSizeException,
			BadPaddingException {
		int sBufferLength = getBufferedDataLength();
		byte[] totalInput = new byte[inputLength + sBufferLength];
		int blockSize = _engineGetBlockSize();

		getBufferedData(totalInput, 0);
		if (inputLength > 0) {
			System.arraycopy(input, inputOffset, totalInput, sBufferLength,
					inputLength);
		}
		int outputLength = 0;
		try {
			if (cipherMode == Cipher.ENCRYPT_MODE) {
				int blockCount = totalInput.length / blockSize;
				int startIndex = 0;

				for (int i = 0; i < blockCount; i++) {
					outputLength += encryptBlock(totalInput, startIndex,
							blockSize, output, outputOffset + outputLength);
					startIndex += blockSize;
				}

				// A remainder of zero adds no block, so empty final input with an empty buffer
				// produces no output.
				if ((totalInput.length % blockSize) > 0) {
					outputLength += encryptBlock(totalInput, startIndex,
							totalInput.length % blockSize, output, outputOffset
									+ outputLength);
				}
			} else if (cipherMode == Cipher.DECRYPT_MODE) {
				for (int i = 0; i < totalInput.length; i += blockSize) {
					outputLength += decryptBlock(totalInput, i, blockSize,
							output, outputOffset + outputLength);
				}
			}
		} catch (IllegalBlockSizeException e) {
			throw e;
		} catch (BadPaddingException e) {
			throw e;
		} catch (Exception e) {

			// Exceptions other than the two declared ones are wrapped in RuntimeException, keeping
			// the original as the cause.
			throw new RuntimeException("failed to rsa cipher : " + e.getMessage(), e);
		}

		return outputLength;

	}

	/**
	 * Computes input^d mod pq from the two prime residues, reducing the exponent by p-1 and q-1,
	 * and recombines them with the CRT coefficient qInv: h = (mp - mq)·qInv mod p, result = mq +
	 * q·h. Example with p=5, q=3, d=3, input 7: mp=3, mq=1, qInv=2, h=4, result 13, which equals
	 * 7^3 mod 15.
	 */
	private final BigInteger crtProcess(BigInteger input) {
		RSAPrivateCrtKey rsaPrivateCrtKey = (RSAPrivateCrtKey) key;
		BigInteger d = rsaPrivateCrtKey.getPrivateExponent();
		BigInteger p = rsaPrivateCrtKey.getPrimeP();
		BigInteger q = rsaPrivateCrtKey.getPrimeQ();
		rsaPrivateCrtKey.getPrimeExponentP();
		rsaPrivateCrtKey.getPrimeExponentQ();
		BigInteger qInv = rsaPrivateCrtKey.getCrtCoefficient();

		BigInteger p2 = input.mod(p).modPow(d.mod(p.subtract(ONE)), p);
		BigInteger q2 = input.mod(q).modPow(d.mod(q.subtract(ONE)), q);

		// Equal residues give h = 0, so the q-residue is already the full result.
		if (p2.equals(q2)) {
			return q2;
		}
		BigInteger k = (p2.subtract(q2)).mod(p).multiply(qInv).mod(p);
		return q.multiply(k).add(q2);
	}

	// Guesses the padding scheme (PKCS#1 v1.5 or OAEP) of a decrypted block
	private String getVersion(byte[] plainText) {

		int mLen, k, i, psLen;

		// A block starting with 0x02 that does not decode as OAEP is taken as PKCS#1 v1.5. Any
		// other block, including a 0x02-led block that also decodes as OAEP, is treated as OAEP.
		if ((int) (plainText[0]) == 0x02) {
			for (i = 1; i < plainText.length; i++) {
				if ((int) plainText[i] == 0)
					break;
			}
			k = engineGetBlockSize();
			mLen = k - i - 1;
			psLen = i - 2;
			if (!isOAEPBlock(plainText)) {
				return "1.5";
			}
		}
		return "2.1";

	}

	/**
	 * Tries a full OAEP decode after the same keySize-1 normalisation decryptBlock uses, and turns
	 * any exception into false. The trial sets hLen and, when oaepparam is present, hashAlg as a
	 * side effect.
	 */
	private boolean isOAEPBlock(byte[] plainByte) {
		byte[] pbyte = new byte[keySize - 1];
		if ((keySize - 1) - plainByte.length > 0) {
			System.arraycopy(plainByte, 0, pbyte, pbyte.length
					- plainByte.length, plainByte.length);
		} else {
			System.arraycopy(plainByte,
					(plainByte.length - pbyte.length), pbyte, 0,
					pbyte.length);
		}
		try {
			this.EME_OAEPDecode(pbyte, 0, pbyte.length, null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
