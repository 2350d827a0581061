/*
 * Signs and verifies with RSA over a hash the caller has already computed, through the Signature
 * API. The update call supplies that hash, the hash algorithm name comes from a
 * NonHashedSignatureSpec passed to setParameter, and getT wraps both in a DER DigestInfo. Signing
 * encrypts that DigestInfo with the private key under the provider's RSA/ECB/PKCS1Padding cipher.
 * Verifying decrypts the signature with the public key and compares the result byte for byte with
 * a freshly built DigestInfo.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Cipher;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.NonHashedSignatureSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

public class NonHashedRSASignature extends Signature {

	RSAPrivateKey privkey; 

	RSAPublicKey pubkey;

	/**
	 * Holds only the bytes of the latest array update; each call replaces the earlier value
	 * instead of appending.
	 */
	byte data[]; // message digest

	/**
	 * Set only by engineSetParameter and used by getT, so it has to be set before signing or
	 * verifying.
	 */
	String algId;

	public NonHashedRSASignature() {
		super("RSA");
	}

	/**
	 * Copies are refused.
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	protected void engineInitSign(PrivateKey privateKey) 
		throws InvalidKeyException {
		if ( privateKey instanceof RSAPrivateKey ) {
			privkey = (RSAPrivateKey)privateKey;
		} else {
			throw new InvalidKeyException();
		}
	}

	protected void engineInitVerify(PublicKey publicKey) 
		throws InvalidKeyException {
		if ( publicKey instanceof RSAPublicKey ) {
			pubkey = (RSAPublicKey)publicKey;
		} else {
			throw new InvalidKeyException();
		}
	}
	
	/**
	 * Single-byte updates are rejected; the hash must arrive in one array update.
	 */
	protected void engineUpdate(byte b)
		throws SignatureException {
		throw new SignatureException("not supported method");
	}

	protected void engineUpdate(byte[] b, int off, int len)
		throws SignatureException {
		this.data = new byte[len];
		System.arraycopy(b, off, data, 0, len);
	}
	
	private byte[] getT() {
		byte[] H = data;
		DigestInfo di = new DigestInfo(algId, H);
		return di.getEncoded();
	}

	protected byte[] engineSign() throws SignatureException {

		byte[] T = getT();
		byte[] signature = null;


		try {
			// The private key is used in ENCRYPT_MODE, so the PKCS#1 padding is applied to the
			// DigestInfo bytes.
			Cipher cip = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
			cip.init(Cipher.ENCRYPT_MODE, this.privkey, this.appRandom);
			signature = cip.doFinal(T);
		} catch (Exception e ) {
			e.printStackTrace();
			// Any failure is printed, then reported as a SignatureException without the cause
			// attached.
			throw new SignatureException();
		}
		return signature;
	}

	protected int engineSign(byte[] outbuf, int offset, int len)
		throws SignatureException {
		byte[] T = getT();

		try {

			Cipher cip = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
			cip.init(Cipher.ENCRYPT_MODE, this.privkey, this.appRandom);
			// Returns the number of signature bytes written into outbuf at offset.
			return cip.doFinal(T, 0, T.length, outbuf, offset) ;

		} catch(Exception e ) {
			throw new SignatureException();
		}
	}


	protected boolean engineVerify(byte[] sigBytes)
		throws SignatureException {
		try {
			Cipher cip = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
			cip.init(Cipher.DECRYPT_MODE, this.pubkey, this.appRandom);

			byte[] T = cip.doFinal(sigBytes); // decrypt
			byte[] TT = getT(); // constructed T

			// for padding issue
			int zIndex = 0;
			// A single leading zero byte in the decrypted block is skipped, so a block one byte
			// longer than the rebuilt DigestInfo and starting with 0 can still match.
			if ( T[0] == 0 ) {
				zIndex = 1;
			}

			if ( T.length - zIndex != TT.length ) return false;
			
			for ( int i = 0; i < TT.length; i++ ) {
				if ( T[i+zIndex] != TT[i] ) return false;
			}

			return true;
		} catch ( Exception e ) {
			throw new SignatureException();
		}
	}

	protected void engineSetParameter(AlgorithmParameterSpec params) 
		throws InvalidAlgorithmParameterException {
		if ( params instanceof NonHashedSignatureSpec ) {
			NonHashedSignatureSpec sigSpec = 
				(NonHashedSignatureSpec)params;
			this.algId =  sigSpec.getHashAlgorithm();
		} else {
			throw new InvalidAlgorithmParameterException();
		}
	}

	/**
	 * String-keyed parameters are ignored without error.
	 */
	protected void engineSetParameter(String param, Object value)
		throws InvalidParameterException {
	}

	protected Object engineGetParameter(String param) 
		throws InvalidParameterException {
		throw new InvalidParameterException("this is deprecated method");
	}
}
