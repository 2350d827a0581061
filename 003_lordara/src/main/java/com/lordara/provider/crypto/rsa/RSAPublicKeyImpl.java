/*
 * Holds an RSA public key as a modulus and public exponent, and converts it to and from an X.509
 * structure through PublicKeyInfo, whose inner key is a sequence of the two integers. Both
 * constructors leave the dirty flag set, so the first getEncoded rebuilds the structure from the
 * fields. Later calls reuse keyInfo until a setter or zeroize marks it stale. The two toString
 * methods give an indented, readable dump.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.Zeroizable;
import com.lordara.cryptox.util.Hex;
import com.lordara.cryptox.util.StringUtil;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;

/**
 * Public key implementation for use with RSA encryption.
 */
public class RSAPublicKeyImpl implements Zeroizable, RSAPublicKey {
	private BigInteger modulus;
	private BigInteger publicExponent;
	private PublicKeyInfo keyInfo;
	/**
	 * False by default, but each constructor sets it before returning.
	 */
	private boolean dirty = false;

	public RSAPublicKeyImpl(BigInteger modulus, BigInteger publicExponent) {
		// The field has no initializer, so this path must create the PublicKeyInfo that getEncoded
		// fills in.
		keyInfo = new PublicKeyInfo();
		setModulus(modulus);
		setPublicExponent(publicExponent);
	}

	public RSAPublicKeyImpl(byte[] encoding) throws InvalidKeyException {
		try {
			keyInfo = new PublicKeyInfo(encoding);
			if (!keyInfo.getAlg().equals("1.2.840.113549.1.1.1")) {
				throw new InvalidKeyException("this algorithm is not RSA");
			}

			DERDecoder dec = new DERDecoder(keyInfo.getPublicKeyAsByteArray());
			int mark = dec.decodeSequence();
			modulus = dec.decodeInteger();
			publicExponent = dec.decodeInteger();
			dec.endOf(mark);
			// Set so that the first getEncoded re-encodes from the parsed integers instead of
			// returning the parsed structure as it is.
			dirty = true;
		} catch (Exception e) {
			throw new InvalidKeyException(e.toString());
		}
	}

	public void setModulus(BigInteger val) {
		dirty = true;
		modulus = val;
	}

	public void setPublicExponent(BigInteger val) {
		dirty = true;
		publicExponent = val;
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public BigInteger getPublicExponent() {
		return publicExponent;
	}

	/**
	 * Return the encoding format of this key: "X.509"
	 */
	public String getFormat() {
		return "X.509";
	}

	/**
	 * Return the name of the algorithm for this keypair: "RSA"
	 */
	public String getAlgorithm() {
		return "RSA";
	}

	public byte[] getEncoded() {
		try {
			if (dirty) {
				// The algorithm is the RSA identifier with null parameters; the inner key is the
				// modulus and then the exponent, the order the byte constructor reads.
				keyInfo.setAlgName("1.2.840.113549.1.1.1");
				keyInfo.setAlgParameter(null);
				DEREncoder encoder = new DEREncoder();
				int mark = encoder.encodeSequence();
				encoder.encodeInteger(modulus);
				encoder.encodeInteger(publicExponent);
				encoder.endOf(mark);
				byte[] keybits = encoder.toByteArray();
				keyInfo.setPublicKey(keybits);
				byte[] encoding = keyInfo.getEncoded();
				dirty = false;
				return encoding;
			} else {
				return keyInfo.getEncoded();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean equals(Object o) {
		if (this == o) return true;

		// Matches any RSAPublicKey with the same modulus and exponent.
		if (!(o instanceof RSAPublicKey))
			return false;
		RSAPublicKey other = (RSAPublicKey)o;
		if (!modulus.equals(other.getModulus()))
			return false;
		if (!publicExponent.equals(other.getPublicExponent()))
			return false;
		return true;
	}

	public int hashCode() {
		if (modulus == null || publicExponent == null) {
			return 0;
		}
		return modulus.hashCode() * publicExponent.hashCode();
	}

	/**
	 * Appends a description indented at level ind, with the modulus dump two levels deeper. The
	 * exponent prints in decimal via intValue and in hex, so 65537 gives 65537(0x10001); intValue
	 * keeps only the low 32 bits of larger exponents.
	 */
	public void toString(StringBuffer buf, int ind) {
		StringUtil.indent(buf, ind);

		buf.append("Public Key Algorithm : rsaEncryption\n");
		StringUtil.indent(buf, ind);
		buf.append("RSA Public Key: (");
		buf.append(modulus.bitLength());
		buf.append(" bit)\n");

		StringUtil.indent(buf, ind+1);
		buf.append("Modulus (");
		buf.append(modulus.bitLength());
		buf.append(" bit)\n");

		buf.append(Hex.prettyDump(modulus.toByteArray(), 48, ':', ind+2));
		buf.append('\n');

		StringUtil.indent(buf, ind+1);
		buf.append("Exponent: ");
		buf.append(publicExponent.intValue());
		buf.append("(0x");
		buf.append(publicExponent.toString(16));
		buf.append(")\n");
	}

	public String toString() {
		StringBuffer out = new StringBuffer(80);
		toString(out, 0);
		return new String(out);
	}

	/**
	 * Clear out the key data.
	 */
	public void zeroize() {
		// keyInfo is kept, but dirty makes the next getEncoded overwrite it with the zero values.
		modulus = BigInteger.ZERO;
		publicExponent = BigInteger.ZERO;
		dirty = true;
	}
}
