/*
 * Computes an HMAC over one of several built-in digests, or over any digest the provider supplies.
 * The constructor picks an inner digest, an outer digest and a block size. Init keys both digests
 * with the key XORed with the inner and outer pads. Updates go only to the inner digest. doFinal
 * hashes the inner result with the outer digest, then feeds the pads back in so the same key
 * serves the next message. Update and doFinal throw IllegalStateException until init has run.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.MacSpi;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.md.HAS160;
import com.lordara.provider.crypto.md.MD5;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

public class HMAC extends MacSpi {
	public String algorithm = "SHA";
	private byte[] key;
	private byte[] ipad;
	private byte[] opad;
	private byte[] buffer;
	private MessageDigest mdi;
	private MessageDigest mdo;
	/**
	 * Block size in bytes of the chosen digest; it sizes both pads and is the limit above which a
	 * key is hashed first.
	 */
	private int hashBlockSize;
	private boolean isInit = false;

	public HMAC(String alg) {
		this.algorithm = alg;

		// Names outside this chain reach the else branch, whose RuntimeException is caught below
		// so the provider lookup is tried instead.
		try {
			if (alg.equalsIgnoreCase("SHA1")) {
				this.mdi = new SHA1(); this.mdo = new SHA1();
				this.hashBlockSize = 64;
				this.ipad = new byte[hashBlockSize]; this.opad = new byte[hashBlockSize];
			}
			else if (alg.equalsIgnoreCase("HAS160")) {
				this.mdi = new HAS160(); this.mdo = new HAS160();
				this.hashBlockSize = 64;
				this.ipad = new byte[hashBlockSize]; this.opad = new byte[hashBlockSize];
			}
			else if (alg.equalsIgnoreCase("SHA224")) {
				this.mdi = new SHA224(); this.mdo = new SHA224();
				this.hashBlockSize = 64;
				this.ipad = new byte[hashBlockSize]; this.opad = new byte[hashBlockSize];
			}
			else if (alg.equalsIgnoreCase("SHA256")) {
				this.mdi = new SHA256(); this.mdo = new SHA256();
				this.hashBlockSize = 64;
				this.ipad = new byte[hashBlockSize]; this.opad = new byte[hashBlockSize];
			}
			else if (alg.equalsIgnoreCase("SHA384")) {
				this.mdi = new SHA384(); this.mdo = new SHA384();
				this.hashBlockSize = 128;
				this.ipad = new byte[hashBlockSize]; this.opad = new byte[hashBlockSize];
			}
			else if (alg.equalsIgnoreCase("SHA512")) {
				this.mdi = new SHA512(); this.mdo = new SHA512();
				this.hashBlockSize = 128;
				this.ipad = new byte[hashBlockSize]; this.opad = new byte[hashBlockSize];
			}
			else if (alg.equalsIgnoreCase("MD5")) {
				this.mdi = new MD5(); this.mdo = new MD5();
				this.hashBlockSize = 64;
				this.ipad = new byte[hashBlockSize]; this.opad = new byte[hashBlockSize];
			}
			else {
				throw new RuntimeException(algorithm + " is not supported");
			}
		} catch (Exception e) {
			try {
				mdi = java.security.MessageDigest.getInstance(alg,LordaraProvider.NAME);
				mdo = java.security.MessageDigest.getInstance(alg,LordaraProvider.NAME);
				// SHA3-n: block = 200 - 2 * n/8 bytes; LSH256-n: 128 bytes; LSH512-n: 256 bytes
				this.hashBlockSize = alg.startsWith("LSH") ? (alg.startsWith("LSH256") ? 128 : 256) : 200 - 2 * mdo.getDigestLength();
				this.ipad = new byte[hashBlockSize]; this.opad = new byte[hashBlockSize];
			}
			catch (Exception ex) {
				throw new RuntimeException(algorithm + " is not installed");
			}
		}
		this.buffer=new byte[mdo.getDigestLength()];
	}

	protected int _engineGetMacLength() {
		return mdo.getDigestLength();
	}

	protected void _engineInit(java.security.Key key, java.security.spec.AlgorithmParameterSpec params)
		throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {

		// Clearing the stored key keeps the reset below from re-keying with the old key, and the
		// reset zeroes the pads so a short key is zero-padded.
		this.key = null;
		_engineReset();
		if (key == null) {
			throw new java.security.InvalidKeyException("hmac key is null");
		}

		if (!(key instanceof HMACKey)) {
			if (!(key instanceof com.lordara.cryptox.spec.SecretKeySpec)) {
				throw new java.security.InvalidKeyException("not hmac key");
			}
		}

		// Only an HMACKey or the lordara SecretKeySpec reaches this point; params is never read.
		this.key = key.getEncoded();
		setKey(this.key);
		isInit = true;
	}

	private void setKey(byte[] key) {
		// A key longer than one block is replaced by its digest, looked up by algorithm name,
		// before padding.
		if (key.length > hashBlockSize) {
			try {
				MessageDigest md = MessageDigest.getInstance(algorithm);
				md.update(key);
				key = md.digest();
			} catch (Exception e) {
			}
		}
		// The key bytes cover the start of the zeroed pads; a 20-byte key with a 64-byte block
		// leaves 44 bytes that become 0x36 and 0x5c after the XOR.
		System.arraycopy(key, 0, ipad, 0, key.length);
		System.arraycopy(key, 0, opad, 0, key.length);
		for (int i = 0; i < hashBlockSize; i++) {
			ipad[i] ^= 0x36;
			opad[i] ^= 0x5c;
		}
		// Both digests start from their padded key, so later updates only add message bytes to the
		// inner one.
		mdi.update(ipad);
		mdo.update(opad);
	}

	protected void _engineReset() {
		for (int i = 0; i < hashBlockSize; i++) {
			ipad[i] = 0;
			opad[i] = 0;
		}
		this.isInit = false;
		mdi.reset();
		mdo.reset();
		// as JCA's Mac.doFinal and reset expect: ready again under the same key
		if (key != null) {
			setKey(key);
			isInit = true;
		}
	}

	protected void _engineUpdate(byte input) {
		if (!isInit) {
			throw new IllegalStateException("MAC not initialized.");
		}

		mdi.update(input);
	}

	protected void _engineUpdate(byte[] input, int offset, int len) {
		if (!isInit) {
			throw new IllegalStateException("MAC not initialized.");
		}

		mdi.update(input, offset, len);
	}

	protected byte[] _engineDoFinal() {
		if (!isInit) {
			throw new IllegalStateException("MAC not initialized.");
		}

		byte[] outterPadded;

		try {
			// Writes the inner hash into buffer and resets the inner digest; the outer digest then
			// hashes that buffer after the opad it already holds.
			mdi.digest(buffer, 0, buffer.length);

			mdo.update(buffer);
			outterPadded = mdo.digest();

			// Feeding the pads in again lets the next message under the same key start without a
			// new init.
			mdi.update(ipad);
			mdo.update(opad);
		} catch (Exception ignore) {
			return null;
		}

		return outterPadded;
	}

}
