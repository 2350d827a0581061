/*
 * Holds an RSA private key as only a modulus and private exponent, and converts it to and from a
 * PKCS#8 encoding whose inner key is a sequence of those two integers. A dirty flag, set by both
 * setters and cleared by parsing or encoding, decides whether getEncoded rebuilds the
 * PrivateKeyInfo or returns the cached one.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.util.Hex;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateKey;

public
class RSAPrivateKeyImpl implements RSAPrivateKey  {
	private BigInteger modulus;
	private BigInteger privateExponent;
	private PrivateKeyInfo keyInfo = new PrivateKeyInfo();
	private boolean dirty = true;

	public RSAPrivateKeyImpl(BigInteger modulus, BigInteger privateExponent) {
		setModulus(modulus);
		setPrivateExponent(privateExponent);
	}

	public RSAPrivateKeyImpl(byte[] encoding) throws InvalidKeyException {
		try {
			// Parse errors and the non-RSA check both surface as an InvalidKeyException carrying
			// the original exception's text.
			keyInfo = new PrivateKeyInfo(encoding);

			if (!keyInfo.getAlgorithm().equals("1.2.840.113549.1.1.1")) {
				throw new InvalidKeyException("this algorithm is not RSA");
			}

			DERDecoder decoder = new DERDecoder(keyInfo.getPrivateKey());
			int mark = decoder.decodeSequence();
			modulus = decoder.decodeInteger();
			privateExponent = decoder.decodeInteger();
			decoder.endOf(mark);

			// The parsed structure matches the fields, so getEncoded returns it unchanged until a
			// setter runs.
			dirty = false;
		} catch (Exception e) {
			throw new InvalidKeyException(e.toString());
		}
	}

	public void setModulus(BigInteger val) {
		dirty = true;
		modulus = val;
	}

	public void setPrivateExponent(BigInteger val) {
		dirty = true;
		privateExponent = val;
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public BigInteger getPrivateExponent() {
		return privateExponent;
	}

	public String getFormat() {
		return "PKCS#8";
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public byte[] getEncoded() {
		try {
			// Writes the modulus and then the private exponent, the order the byte constructor
			// reads; on failure the error is printed and null is returned.
			if (dirty) {
				keyInfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.113549.1.1.1", null));
				DEREncoder encoder = new DEREncoder();
				int mark = encoder.encodeSequence();
				encoder.encodeInteger(modulus);
				encoder.encodeInteger(privateExponent);
				encoder.endOf(mark);
				byte[] keybits = encoder.toByteArray();
				keyInfo.setPrivateKey(keybits);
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

		// Matches any RSAPrivateKey with the same modulus and private exponent, CRT keys included.
		if (!(o instanceof RSAPrivateKey))
			return false;
		RSAPrivateKey other = (RSAPrivateKey)o;
		if (!modulus.equals(other.getModulus()))
			return false;
		if (!privateExponent.equals(other.getPrivateExponent()))
			return false;
		return true;
	}

	public int hashCode() {
		if (modulus == null || privateExponent == null)
			return 0;
		return modulus.hashCode() * privateExponent.hashCode();
	}

	public String toString() {
		// Unlike the CRT key, this prints the private exponent in hex alongside the modulus.
		String out = "Modules :\n";
		out += Hex.prettyDump(modulus.toByteArray(), 40, ':');
		out += "\n\nPrivateExponent :\n";
		out += Hex.prettyDump(privateExponent.toByteArray(), 40, ':');
		return out;
	}
}
