/*
 * Extends Diffie-Hellman key agreement so that the shared secret ZZ is stretched into keyLength
 * bytes of key material. For each counter value it DER-encodes an OtherInfo holding the algorithm
 * OID, a 4-byte counter, the optional UKM as party A info and the key length in bits. It then
 * appends SHA-1 of ZZ followed by that encoding. engineInit must run first and requires an
 * ESDHParameter, which supplies the algorithm name, key length and UKM.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.OIDDictionary;
import com.lordara.provider.crypto.spec.ESDHParameter;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class ESDHKeyAgreement extends DHKeyAgreement {
private String algorithm;
/**
 * Each successful engineInit replaces this default.
 */
private int keyLength = 24;
private byte[] ukm;

protected byte[] engineGenerateSecret() throws IllegalStateException 
{
	byte[] zz = super.engineGenerateSecret();

	// An unknown name fails only after the shared secret has been computed.
	String oid = OIDDictionary.getOIDbyName(algorithm);
	if (oid == null) 
		throw new IllegalStateException("a OID of this algorithm is not founded"); 

	// Set to one more than the number of 20-byte SHA-1 blocks, because the loop stops before
	// reaching it. For example, keyLength 24 gives round 3, so two blocks produce 40 bytes, of
	// which 24 are kept.
	int round = (keyLength + 19) / 20 + 1;

	byte[] ret = new byte[keyLength];
	for (int i = 1; i < round; i++) {
		KeySpecificInfo ksi = new KeySpecificInfo();
		ksi.setAlgorithm(oid);
		// The counter starts at 1 and becomes a 4-byte big-endian octet string, for example 00 00
		// 00 01.
		ksi.setCounter(new BigInteger(Integer.toString(i)));

		OtherInfo oi = new OtherInfo();
		oi.setKeyInfo(ksi);
		if (ukm != null) oi.setPartyAInfo(ukm);
		// Carries the key length in bits, for example 24 bytes becomes 192.
		oi.setSuppPubInfo(new BigInteger(Integer.toString(keyLength * 8)));

		byte[] otherInfo = null;
		byte[] roundHash = null;

		try {
			otherInfo = oi.getEncoded();
			MessageDigest md = MessageDigest.getInstance("SHA1", "Lordara");
			md.update(zz);
			md.update(otherInfo);
			roundHash = md.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Copies 20 bytes per round except the last, which copies keyLength minus 20(i-1). For 24
		// bytes, round 2 copies 4 bytes at offset 20.
		System.arraycopy(roundHash, 0, ret, 20 * (i - 1), Math.min(20, keyLength - 20 * (i - 1)));
	}
	return ret;
}

protected void engineInit(Key key, AlgorithmParameterSpec params, 
	SecureRandom random) 
	throws InvalidKeyException, InvalidAlgorithmParameterException
{
	// Null params also fail this instanceof test and are rejected here.
	if (!(params instanceof ESDHParameter)) 
		throw new InvalidAlgorithmParameterException("params is not ESDHParameter");

	if (params != null) {
		ESDHParameter p = (ESDHParameter)params;
		algorithm = p.getAlgorithm();
		keyLength = p.getKeyLength();
		// A null UKM leaves any UKM from an earlier init in place.
		if (p.getUKM() != null) 
			ukm = p.getUKM();
	}

	// Only key and random reach the plain DH init; the ESDH parameters stay in this class.
	super.engineInit(key, random);
}
}
