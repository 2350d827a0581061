/*
 * Derives a key of keyLength bytes from the Diffie-Hellman shared secret computed by the parent
 * class. engineInit must run first, taking the algorithm name, key length and optional user keying
 * material from an ESDHParameter. engineGenerateSecret then makes one SHA1 hash per 20-byte block
 * over the secret followed by a DER OtherInfo. That OtherInfo holds the algorithm OID, the block
 * counter, the keying material and the key length in bits. The first keyLength bytes of the joined
 * blocks are returned.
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

/**
 * ESDHKeyAgreement is implementation class which implements ESDH Agreement like 
 * Diffie-Hellman agreement.
 * @see DHKeyAgreement
 */
public class ESDHKeyAgreement extends DHKeyAgreement {
	private String algorithm;
	/**
	 * Length in bytes of the derived key; replaced by engineInit.
	 */
	private int keyLength = 24;
	private byte[] ukm;
	
	protected byte[] engineGenerateSecret() throws IllegalStateException {
		byte[] sk = super.engineGenerateSecret();
		
		String alg = OIDDictionary.getOIDbyName(this.algorithm);
		
		if (alg == null)
			throw new IllegalStateException("a OID of this algorithm is not founded");
		
		int length = 20;		// because we use SHA1
		// One more than the block count, since the loop starts at 1. For keyLength 24,
		// (24+19)/20+1 = 3, so two blocks fill 40 bytes and the first 24 are returned; keyLength 0
		// gives no blocks and an empty key.
		int iterator = (keyLength + length - 1) / length + 1;
		
		byte[] final_sk = new byte[(iterator - 1) * length];
		
		MessageDigest md = null;
		
		for (int i = 1; i < iterator; i++) {
			KeySpecificInfo keyInfo = new KeySpecificInfo();
			keyInfo.setAlgorithm(alg);
			keyInfo.setCounter(new BigInteger(Integer.toString(i)));
			OtherInfo otherInfo = new OtherInfo();
			otherInfo.setKeyInfo(keyInfo);
			if (ukm != null)
				otherInfo.setPartyAInfo(ukm);
			// Key length in bits, so 24 bytes gives 192.
			otherInfo.setSuppPubInfo(new BigInteger(Integer.toString(this.keyLength * 8)));
			
			byte[] enc = null;
			byte[] hash = null;
			
			try {
				enc = otherInfo.getEncoded();
				
				md = MessageDigest.getInstance("SHA1");
				md.update(sk);
				md.update(enc);
				hash = md.digest();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			System.arraycopy(hash, 0, final_sk, length * (i - 1), length);
		}
		
		byte[] out_sk = new byte[keyLength];
		System.arraycopy(final_sk, 0, out_sk, 0, keyLength);
		return out_sk;
	}

	protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random)
	throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (!(params instanceof ESDHParameter))
			throw new InvalidAlgorithmParameterException("params is not ESDHParameter");
		
		if (params != null) {
			ESDHParameter espar = (ESDHParameter) params;
			this.algorithm = espar.getAlgorithm();
			this.keyLength = espar.getKeyLength();
			if (espar.getUKM() != null)
				this.ukm = espar.getUKM();
		}
		
		// The parameters are stored before the parent init, so the later generate call sees them.
		super.engineInit(key, random);
	}
}
