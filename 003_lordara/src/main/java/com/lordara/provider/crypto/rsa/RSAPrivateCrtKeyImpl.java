/*
 * Holds an RSA private key in Chinese-remainder form and converts it to and from a PKCS#8
 * encoding. A key is built either from its components, starting at version 0, or from encoded
 * bytes parsed into the same fields. Every setter marks the cached PrivateKeyInfo stale, and
 * getEncoded rebuilds it only then, so a parsed key keeps its original structure until a setter
 * runs. zeroize replaces the components with zero and discards the cached encoding.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Zeroizable;
import com.lordara.cryptox.util.Hex;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;

public class RSAPrivateCrtKeyImpl implements Zeroizable, RSAPrivateCrtKey {
	private int version;
	private BigInteger modulus;
	private BigInteger publicExponent;
	private BigInteger privateExponent;
	private BigInteger primeP;
	private BigInteger primeQ;
	private BigInteger primeExponentP;
	private BigInteger primeExponentQ;
	private BigInteger crtCoefficient;
	private PrivateKeyInfo keyInfo = new PrivateKeyInfo();
	/**
	 * True when the fields differ from what keyInfo holds; setters set it, and parsing and
	 * encoding clear it.
	 */
	private boolean dirty = true;

	public RSAPrivateCrtKeyImpl(BigInteger modulus, BigInteger publicExponent,
								BigInteger privateExponent, BigInteger primeP,
								BigInteger primeQ, BigInteger primeExponentP,
								BigInteger primeExponentQ, BigInteger crtCoefficient) {
		// Version 0 becomes the leading integer of the encoded sequence.
		setVersion(0);
		setModulus(modulus);
		setPublicExponent(publicExponent);
		setPrivateExponent(privateExponent);
		setPrimeP(primeP);
		setPrimeQ(primeQ);
		setPrimeExponentP(primeExponentP);
		setPrimeExponentQ(primeExponentQ);
		setCrtCoefficient(crtCoefficient);
	}

	public RSAPrivateCrtKeyImpl(byte[] encoding) throws InvalidKeyException {
		try {
			// Any parse error, including the algorithm check just below, is caught and rethrown as
			// an InvalidKeyException carrying the original exception's text.
			keyInfo = new PrivateKeyInfo(encoding);

			if (!keyInfo.getAlgorithm().equals("1.2.840.113549.1.1.1")) {
				throw new InvalidKeyException("this algorithm is not RSA");
			}

			// The inner key holds a version and then eight integers, read in the same order
			// getEncoded writes them.
			DERDecoder decoder = new DERDecoder(keyInfo.getPrivateKey());
			int mark = decoder.decodeSequence();
			version = decoder.decodeIntegerAsInt();
			modulus = decoder.decodeInteger();
			publicExponent = decoder.decodeInteger();
			privateExponent = decoder.decodeInteger();
			primeP = decoder.decodeInteger();
			primeQ = decoder.decodeInteger();
			primeExponentP = decoder.decodeInteger();
			primeExponentQ = decoder.decodeInteger();
			crtCoefficient = decoder.decodeInteger();
			decoder.endOf(mark);

			// The parsed keyInfo now matches the fields, so getEncoded can return it without
			// re-encoding.
			dirty = false;
		} catch (Exception e) {
			throw new InvalidKeyException(e.toString());
		}
	}

	public void setVersion(int val) {
		dirty = true;
		version = val;
	}

	public void setModulus(BigInteger val) {
		dirty = true;
		modulus = val;
	}

	public void setPublicExponent(BigInteger val) {
		dirty = true;
		publicExponent = val;
	}

	public void setPrivateExponent(BigInteger val) {
		dirty = true;
		privateExponent = val;
	}

	public void setPrimeP(BigInteger val) {
		dirty = true;
		primeP = val;
	}

	public void setPrimeQ(BigInteger val) {
		dirty = true;
		primeQ = val;
	}

	public void setPrimeExponentP(BigInteger val) {
		dirty = true;
		primeExponentP = val;
	}

	public void setPrimeExponentQ(BigInteger val) {
		dirty = true;
		primeExponentQ = val;
	}

	public void setCrtCoefficient(BigInteger val) {
		dirty = true;
		crtCoefficient = val;
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public BigInteger getPublicExponent() {
		return publicExponent;
	}

	public BigInteger getPrivateExponent() {
		return privateExponent;
	}

	public BigInteger getPrimeP() {
		return primeP;
	}

	public BigInteger getPrimeQ() {
		return primeQ;
	}

	public BigInteger getPrimeExponentP() {
		return primeExponentP;
	}

	public BigInteger getPrimeExponentQ() {
		return primeExponentQ;
	}

	public BigInteger getCrtCoefficient() {
		return crtCoefficient;
	}

	public String getFormat() {
		return "PKCS#8";
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public byte[] getEncoded() {
		try {
			if (dirty) {
				// Rebuilds with the RSA algorithm identifier and no parameters, writing the
				// integers in the order the byte constructor reads them.
				keyInfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.113549.1.1.1", null));
				DEREncoder encoder = new DEREncoder();
				int mark = encoder.encodeSequence();
				encoder.encodeInteger(version);
				encoder.encodeInteger(modulus);
				encoder.encodeInteger(publicExponent);
				encoder.encodeInteger(privateExponent);
				encoder.encodeInteger(primeP);
				encoder.encodeInteger(primeQ);
				encoder.encodeInteger(primeExponentP);
				encoder.encodeInteger(primeExponentQ);
				encoder.encodeInteger(crtCoefficient);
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
			// Any encoding failure is printed and null is returned, so callers must check for
			// null.
			e.printStackTrace();
			return null;
		}
	}

	public boolean equals(Object o) {
		if (this == o) return true;

		// Equality uses only the modulus and private exponent and accepts any RSAPrivateKey, so a
		// CRT key equals a plain RSAPrivateKeyImpl with the same n and d.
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
		// Built from the same two values as equals, so equal keys hash alike; a missing value
		// gives 0.
		if (modulus == null || privateExponent == null)
			return 0;
		return modulus.hashCode() * privateExponent.hashCode();
	}

	public String toString() {
		// Prints the modulus and public exponent in hex and replaces every other component with a
		// placeholder.
		String out = "Modules :\n";
		out += Hex.prettyDump(modulus.toByteArray(), 40, ':');
		out += "\n\nPublicExponent :\n";
		out += Hex.prettyDump(publicExponent.toByteArray(), 40, ':');
		out += "\n\nPrivateExponent :\n";
		out += "<not shown>";
		out += "\n\nPrime P:\n";
		out += "<not shown>";
		out += "\n\nPrime Q:\n";
		out += "<not shown>";
		out += "\n\nPrime P exponent:\n";
		out += "<not shown>";
		out += "\n\nPrime Q exponent:\n";
		out += "<not shown>";
		out += "\n\nChReminder coeff:\n";
		out += "<not shown>";
		return out;
	}

	public void zeroize() {
		// The version is left as it was. Setting dirty makes the next getEncoded encode the zeroed
		// values rather than return the discarded structure.
		modulus = BigInteger.ZERO;
		publicExponent = BigInteger.ZERO;
		privateExponent = BigInteger.ZERO;
		primeP = BigInteger.ZERO;
		primeQ = BigInteger.ZERO;
		primeExponentP = BigInteger.ZERO;
		primeExponentQ = BigInteger.ZERO;
		crtCoefficient = BigInteger.ZERO;
		keyInfo = new PrivateKeyInfo();
		dirty = true;
	}
}
