/*
 * Holds one password-protected secret key as an ASN.1 SEQUENCE of an identifier octet string, an
 * algorithm identifier and an encrypted-key octet string. An entry is built in one of three ways:
 * by encrypting a plain key with a password, by wrapping ciphertext that is already encrypted, or
 * empty and then filled by decode. getSecretKey runs decrypt and rebuilds a key object from the
 * recovered bytes. encrypt and decrypt set up parameters the same way and differ only in cipher
 * mode: a password key from the "PKCS5" factory, then either PBES2 parameters parsed from the
 * algorithm identifier or generic PBE parameters.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;
import com.lordara.provider.pkcs.pkcs5.PBES2Data;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

public class SecretKeyEntry implements ASN1Type 
{
	/**
	 * Opaque identifier written as the first octet string; this class only stores and returns it.
	 */
	byte[] secretKeyId;		
	/**
	 * The algorithm name selects the Cipher, and the parameter bytes carry the salt and iteration
	 * count, plus the inner encryption scheme for PBES2.
	 */
	AlgorithmID aid;  /* PBE or PBES2 */			
	/**
	 * Ciphertext of the key's encoded bytes; it stays null until encrypt, decode or the
	 * three-argument constructor sets it.
	 */
	byte[] encryptedKey;
	
	/**
	 * Empty entry that decode is expected to fill.
	 */
	public SecretKeyEntry()
	{
	}
	
	/**
	 * encrypt is given the aid argument rather than the field, so the fields can be assigned after
	 * it returns; if encryption fails the exception propagates and no entry is built.
	 */
	public SecretKeyEntry(SecretKey secretKey, byte[] secretKeyId, AlgorithmID aid, char[] passwd) throws EnhancedKeyStoreException
	{
		/* encrypt */
		this.encrypt(secretKey, aid, passwd);
		this.secretKeyId = secretKeyId;
		this.aid = aid;
	}
	
	/**
	 * Takes ciphertext already produced elsewhere, for example read back from storage, without
	 * checking it.
	 */
	public SecretKeyEntry(byte[] encryptedKey, byte[] secretKeyId, AlgorithmID aid)
	{
		this.encryptedKey = encryptedKey;
		this.secretKeyId = secretKeyId;
		this.aid = aid;
	}


	/**
	 * Decrypts with the password and names both the key spec and the factory after the aid's
	 * algorithm name; any failure in either step is rethrown as EnhancedKeyStoreException carrying
	 * the original exception text.
	 */
	public SecretKey getSecretKey(char[] passwd) throws EnhancedKeyStoreException
	{
		SecretKey ret = null;
		byte[] keyBytes = null;

		try
		{
			keyBytes = decrypt(passwd);

			SecretKeySpec sks = new SecretKeySpec(keyBytes, aid.getAlgName());
			SecretKeyFactory skf = SecretKeyFactory.getInstance(aid.getAlgName());
			ret = skf.generateSecret(sks);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new EnhancedKeyStoreException(e.toString());
		}

		return ret;
	}


	public byte[] getSecretKeyId()
	{
		return secretKeyId;
	}


	/**
	 * Fields are written in the same order decode reads them; because the id and aid are written
	 * before the null check, a missing ciphertext throws partway through the sequence.
	 */
	public void encode(ASN1Encoder enc) throws com.lordara.asn1.ASN1Exception
	{
		int id = enc.encodeSequence();

		enc.encodeOctetString(secretKeyId);
		aid.encode(enc);
		if (encryptedKey == null)
			throw new com.lordara.asn1.ASN1Exception("encrypted key is null");
		
		enc.encodeOctetString(encryptedKey);

		enc.endOf(id);
	}


	/**
	 * An aid object that is already set is reused and overwritten; otherwise a new one is created
	 * before reading.
	 */
	public void decode(ASN1Decoder dec) throws com.lordara.asn1.ASN1Exception
	{
		int id =dec.decodeSequence();

		secretKeyId = dec.decodeOctetString();
		if (aid == null)
			aid = new AlgorithmID();
		aid.decode(dec);
		encryptedKey = dec.decodeOctetString();
		dec.endOf(id);
	}
	
	/**
	 * Encrypts secretKey.getEncoded() under a key derived from passwd and stores the result in
	 * encryptedKey.
	 */
	public void encrypt(SecretKey secretKey, AlgorithmID aid, char[] passwd) throws EnhancedKeyStoreException
	{
		try  
		{
			byte[] dataToBeEncrypted = secretKey.getEncoded();
			
			PBEKeySpec pbeKeySpec = new PBEKeySpec(passwd);
			
			String cipherName = aid.getAlgName();
			
			Cipher pbeCipher = Cipher.getInstance(cipherName);
			
			// Both branches use the same password key from the "PKCS5" factory; only the parameter
			// spec passed to init differs.
			SecretKeyFactory sKeyFactory =SecretKeyFactory.getInstance("PKCS5");
			SecretKey pbeKey = sKeyFactory.generateSecret(pbeKeySpec);
			
			PBES2Data pbes2asn1;
			// PBES2 branch: the aid parameter is parsed as PBES2Data to obtain the salt, iteration
			// count, optional key length and inner encryption scheme.
			if(cipherName.equals("PBES2")) {
				
				try {
					pbes2asn1 = new PBES2Data(aid.getParameter());
				} catch (com.lordara.asn1.ASN1Exception e) {
					throw new EnhancedKeyStoreException(e.toString());
				}			
				PBEParameterSpec kdfParams = new PBEParameterSpec(pbes2asn1.getSalt(), pbes2asn1.getIterationCount());
				
				AlgorithmID encryptionAlgorithm = pbes2asn1.getEncryptionScheme();
				String encAlgName = encryptionAlgorithm.getAlgName();
				AlgorithmParameters encAlgParam = AlgorithmParameters.getInstance(encAlgName);
				encAlgParam.init(encryptionAlgorithm.getParameter());
				
				int keyLength = pbes2asn1.getKeyLength();
				// A key length of -1 means none was encoded, so it is taken from the scheme name:
				// 8 bytes for "DEScbc", 24 for "DESedecbc"; any other scheme stops with "Key
				// Length needed".
				if(keyLength == -1){
					if (encAlgName.equals("DEScbc"))
						keyLength = 8;			
					else if (encAlgName.equals("DESedecbc"))
						keyLength = 24;
					else 
						throw new EnhancedKeyStoreException("Key Length needed");
				}
				
				AlgorithmParameterSpec pbes2param = new PBES2ParameterSpec(kdfParams, encAlgName, keyLength, encAlgParam);
		
				pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbes2param);
			} else {
				// Non-PBES2 branch: the aid parameter is decoded as generic "PBE" parameters and
				// then converted to a PBEParameterSpec.
				byte[] encodedParameter = aid.getParameter();
				
				AlgorithmParameters algParam = AlgorithmParameters.getInstance("PBE");
				algParam.init(encodedParameter);

				
				AlgorithmParameterSpec algParamSpec = null;
				// The spec class is looked up by name once and cached in a static field; a failed
				// lookup becomes NoClassDefFoundError, which is an Error, so the outer catch for
				// Exception does not wrap it.
				Class specClass = pbeParameterSpecClass;
				if (specClass == null) {
					try {
						specClass = Class.forName("com.lordara.cryptox.spec.PBEParameterSpec");
					}
					catch (ClassNotFoundException e)
					{
						throw new NoClassDefFoundError(e.getMessage());
					}
					pbeParameterSpecClass = specClass;
				}
				algParamSpec = (AlgorithmParameterSpec)algParam.getParameterSpec(specClass);
				
				pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, algParamSpec);
				
			}
			// encryptedKey changes only if doFinal succeeds; any earlier failure leaves the old
			// value in place.
			encryptedKey = pbeCipher.doFinal(dataToBeEncrypted);

		} catch (Exception e) {
			e.printStackTrace();
			throw new EnhancedKeyStoreException(e.toString());
		}
	}
	
	/**
	 * Decrypt secret key when extracting it.
	 */
	public byte[] decrypt(char[] passwd) throws EnhancedKeyStoreException
	{
		// Repeats the parameter setup of encrypt step for step in DECRYPT_MODE, so the two must
		// stay in step or entries written by one cannot be read by the other; unlike encrypt, it
		// wraps failures without printing a stack trace.
		try
		{
			PBEKeySpec pbeKeySpec = new PBEKeySpec(passwd);
			
			String cipherName = aid.getAlgName();
			Cipher pbeCipher = Cipher.getInstance(cipherName);
			SecretKeyFactory sKeyFactory =SecretKeyFactory.getInstance("PKCS5");
			SecretKey pbeKey = sKeyFactory.generateSecret(pbeKeySpec);
			
			PBES2Data pbes2asn1;
			if(cipherName.equals("PBES2")) {
				
				try {
					pbes2asn1 = new PBES2Data(aid.getParameter());
				} catch (com.lordara.asn1.ASN1Exception e) {
					throw new EnhancedKeyStoreException(e.toString());
				}			
				PBEParameterSpec kdfParams = new PBEParameterSpec(pbes2asn1.getSalt(), pbes2asn1.getIterationCount());
				
				AlgorithmID encryptionAlgorithm = pbes2asn1.getEncryptionScheme();
				String encAlgName = encryptionAlgorithm.getAlgName();
				AlgorithmParameters encAlgParam = AlgorithmParameters.getInstance(encAlgName);
				encAlgParam.init(encryptionAlgorithm.getParameter());
				
				int keyLength = pbes2asn1.getKeyLength();
				// The default key lengths here must match the ones in encrypt, or PBES2 entries
				// without an encoded length will not decrypt.
				if(keyLength == -1){
					if (encAlgName.equals("DEScbc"))
						keyLength = 8;			
					else if (encAlgName.equals("DESedecbc"))
						keyLength = 24;
					else
						throw new EnhancedKeyStoreException("Key Length needed");
				}
				
				AlgorithmParameterSpec pbes2param = new PBES2ParameterSpec(kdfParams, encAlgName, keyLength, encAlgParam);
		
				pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, pbes2param);
			} else {
				byte[] encodedParameter = aid.getParameter();
				
				
				AlgorithmParameters algParam = AlgorithmParameters.getInstance("PBE");
				algParam.init(encodedParameter);

				AlgorithmParameterSpec algParamSpec = null;
				Class specClass = pbeParameterSpecClass;
				if (specClass == null) {
					try {
						specClass = Class.forName("com.lordara.cryptox.spec.PBEParameterSpec");
					}
					catch (ClassNotFoundException e)
					{
						throw new NoClassDefFoundError(e.getMessage());
					}
					pbeParameterSpecClass = specClass;
				}
				algParamSpec = (AlgorithmParameterSpec)algParam.getParameterSpec(specClass);
				
				pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, algParamSpec);
				
			}
			// Returns the raw key bytes, so encryptedKey must already be set.
			return pbeCipher.doFinal(encryptedKey);
		} catch (Exception e) {
			throw new EnhancedKeyStoreException(e.toString());
		}
		
	}
	/* cached PBEParameterSpec class, looked up on first use */
	static Class pbeParameterSpecClass;
}
