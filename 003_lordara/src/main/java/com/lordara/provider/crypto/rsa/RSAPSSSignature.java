/*
 * Signs and verifies RSA-PSS signatures. Update calls feed a single MessageDigest; sign encodes
 * that digest with EMSAPSSCodec and raises it to the private exponent, and verify raises the
 * signature to the public exponent and passes the recovered block to the codec. _engineInitSign or
 * _engineInitVerify must run first, because they store the key and reset the digest that both
 * paths share. An RSAPSSParameterSpec set beforehand applies to one operation only: sign reads its
 * salt, verify reads its salt size, and both then clear it.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

public class RSAPSSSignature extends Signature {
	private RSAPrivateKey privateKey;
	private RSAPublicKey publicKey;
	private MessageDigest digest;
	private String digestName, algorithmOid;
	private EMSAPSSCodec codec;
	/**
	 * One-shot options set through _engineSetParameter and cleared after the next sign or verify,
	 * so any operation without a fresh spec falls back to defaults.
	 */
	private RSAPSSParameterSpec params = null;

	public RSAPSSSignature() throws NoSuchAlgorithmException, NoSuchProviderException {
		this("SHA1");
	}

	public RSAPSSSignature(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException {
		super(algorithm + "withRSAPSS");
		digestName = algorithm;
		algorithmOid = "1.2.840.113549.1.1.10";
		try {
			// The digest comes from this package's provider, and a missing algorithm is rethrown
			// with only the digest name.
			digest = MessageDigest.getInstance(digestName, LordaraProvider.NAME);
			codec = new EMSAPSSCodec(digest);
		} catch (NoSuchAlgorithmException nsae) {
			throw new NoSuchAlgorithmException("NoSuchAlgorithm: " + digestName);
		}
	}

	public RSAPSSSignature(MessageDigest hash) throws NoSuchAlgorithmException, NoSuchProviderException {
		super(hash.getAlgorithm() + "withRSAPSS");
		// The caller's MessageDigest instance is held directly, so updates through this object and
		// through the caller's reference act on the same state.
		digest = hash;
		digestName = hash.getAlgorithm();
		algorithmOid = "1.2.840.113549.1.1.10";
		codec = new EMSAPSSCodec(digest);
	}

	/**
	 * Returns the pending spec whatever name is asked for, or null when none is pending.
	 */
	protected Object _engineGetParameter(String param) throws InvalidParameterException {
		return params;
	}

	protected void _engineSetParameter(AlgorithmParameterSpec param) throws InvalidAlgorithmParameterException {
		// The spec must be an RSAPSSParameterSpec; it supplies the salt for the next sign or the
		// salt size for the next verify.
		params = (RSAPSSParameterSpec)param;
	}

	protected void _engineSetParameter(String param, Object value) throws InvalidParameterException {
	}

	protected void _engineInitSign(PrivateKey key) throws InvalidKeyException {
		if (key instanceof RSAPrivateKey) {
			privateKey = (RSAPrivateKey)key;
			// Resetting drops any data fed before init, so the signature covers only later
			// updates.
			digest.reset();
		} else {
			throw new InvalidKeyException();
		}
	}

	protected void _engineInitVerify(PublicKey key) throws InvalidKeyException {
		if (key instanceof RSAPublicKey) {
			publicKey = (RSAPublicKey)key;
			digest.reset();
		} else {
			throw new InvalidKeyException();
		}
	}

	protected byte[] _engineSign() throws SignatureException {
		byte[] salt = null;
		int emlen = 0;
		BigInteger em;


		byte[] random;

		// Without a spec, the salt is fresh random bytes as long as the digest output, for example
		// 20 bytes for SHA1.
		if(params == null) {
			random = new byte[digest.getDigestLength()];
			try {
				SecureRandom sr = SecureRandom.getInstance("FIPS186-2Appendix3", LordaraProvider.NAME);
				sr.nextBytes(random);


			} catch (NoSuchAlgorithmException nsae) {
				// If the provider lacks that named generator, the platform default SecureRandom
				// fills the salt instead; any other failure aborts signing.
				SecureRandom r = new SecureRandom();
				r.nextBytes(random);


			} catch (Exception e) {
				throw new SignatureException("fail to generate salt");
			}
			params = new RSAPSSParameterSpec( random );
		}

		salt = params.getSalt();
		// Clearing here makes the spec single-use, even if encoding later fails.
		params = null;

		// emlen is the modulus size in bits. The codec gets emlen-1 bits, so the encoded value
		// stays below the modulus, and the output is (emlen+7)/8 bytes; for example, 2048 bits
		// gives 2047 encoded bits and 256 output bytes.
		emlen = privateKey.getModulus().bitLength();


		int len = 0;

		try {
			// digest() returns the hash of everything updated since init and resets the digest for
			// the next message.
			em = new BigInteger(1, codec.encode(digest.digest(), emlen-1, salt));
		} catch (CloneNotSupportedException e) {
			throw new SignatureException("digiest-"+digestName+" is not clonable class");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}

		// RSA primitive: the representative must lie in [0, n-1]
		BigInteger modulus = privateKey.getModulus();
		if(em.compareTo(BigInteger.ZERO) >= 0 && em.compareTo(modulus.subtract(BigInteger.ONE)) <= 0) {
			// Plain modular exponentiation with the private exponent; CRT components are not used
			// even if the key carries them.
			em = em.modPow(privateKey.getPrivateExponent(), privateKey.getModulus());
		} else throw new IllegalArgumentException();

		len = (emlen+7)/8;

		return I2OSP(em, len);
	}

	protected void _engineUpdate(byte x) throws SignatureException {
		digest.update(x);
	}

	protected void _engineUpdate(byte[] x, int o, int l)
	throws SignatureException {
		digest.update(x, o, l);
	}

	/**
	 * Converts to a fixed-size big-endian array: shorter values are left-padded with zeros, and
	 * longer ones may lose only leading zero bytes, such as the sign byte toByteArray adds. For
	 * example, value 1 with size 4 gives 00 00 00 01, and a 128-byte value with its top bit set
	 * arrives as 129 bytes whose leading 00 is dropped.
	 */
	public byte[] I2OSP(BigInteger in, int size) {
		byte[] buffer = in.toByteArray();
		if (buffer.length < size) {
			byte[] out = new byte[size];
			System.arraycopy(buffer, 0, out, size-buffer.length, buffer.length);
			buffer = out;
		} else if (buffer.length > size) {
			int leftmost = buffer.length - size;

			for (int i=0; i<leftmost; i++) {
				if (buffer[i] != 0) {
					throw new IllegalArgumentException("integer too large");
				}
			}
			byte[] temp = new byte[size];
			System.arraycopy(buffer, leftmost, temp, 0, size);
			buffer = temp;
		}
		return buffer;
	}

	protected boolean _engineVerify(byte[] signature)
	throws SignatureException {

		BigInteger m;
		byte[] em;
		boolean valid = false;
		int emlen, modlen;

		// With no spec, the expected salt length defaults to the digest length.
		if(params == null) {
			params = new RSAPSSParameterSpec( digest.getDigestLength() );
		}

		modlen = publicKey.getModulus().bitLength();
		emlen = (modlen + 7)/8;
		// A signature must be exactly the modulus byte length, for example 256 bytes for a
		// 2048-bit modulus; any other length returns false without throwing.
		if (signature.length != emlen) {
			return false;
		}

		m = new BigInteger(1, signature);

		// RSA primitive: the representative must lie in [0, n-1]
		BigInteger modulus = publicKey.getModulus();
		if(m.compareTo(BigInteger.ZERO) >= 0 && m.compareTo(modulus.subtract(BigInteger.ONE)) <= 0) {
			m = m.modPow(publicKey.getPublicExponent(), modulus);
		} else return false;

		// The encoded block covers modBits-1 bits, so its byte length can drop by one: a 2049-bit
		// modulus needs 257 signature bytes but only a 256-byte block.
		modlen--;
		emlen = (modlen + 7)/8;

		em = m.toByteArray();

		// Recovered values longer than the block are rejected, and shorter ones are left-padded
		// with zeros to the full block length.
		if (em.length > emlen) {
			return false;
		} else if (em.length < emlen) {
			byte[] temp = new byte[emlen];
			System.arraycopy(em,
					0, temp, emlen-em.length, em.length);
			em = temp;
		}

		try {
			// Any exception from decoding counts as an invalid signature.
			byte[] mHash = digest.digest();
			valid = codec.decode(mHash, em, modlen, params.getSize());
		} catch (Exception e) {
			e.printStackTrace();
			valid = false;
		}
		params = null;
		return valid;
	}
}
