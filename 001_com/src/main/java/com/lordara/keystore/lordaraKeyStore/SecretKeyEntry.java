/*
 * Keeps a secret key encrypted under a password-based scheme named by aid, together with an
 * identifier, and reads and writes them as an ASN.1 SEQUENCE. encrypt and decrypt derive a PBE key
 * from the password through the "PKCS5" key factory and configure the cipher from aid's encoded
 * parameters, either as PBES2 data (salt, iteration count, inner encryption scheme, key length)
 * or, for any other name, as a generic PBE parameter set. Because the parameters travel inside
 * aid, an entry restored by decode can be decrypted with the same password, and getSecretKey turns
 * the result back into a key object.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.provider.crypto.pkcs5.PBES2Data;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Key store entry holding a password-encrypted secret key and its identifier.
 */

public class SecretKeyEntry implements ASN1Type {
	byte[] secretKeyId;
	AlgorithmID aid;
	/**
	 * Output of encrypt, or bytes supplied or decoded; must be non-null before encode.
	 */
	byte[] encryptedKey;
	/**
	 * Class object for PBEParameterSpec, loaded on first use by either branch and shared by all
	 * instances.
	 */
	static Class pbeParamSpecClass;

	public SecretKeyEntry() {
	}

	/**
	 * Encryption uses the aid argument and runs before any field is set, so a failure throws
	 * before the entry holds anything.
	 */
	public SecretKeyEntry(SecretKey secretKey, byte[] secretKeyId, AlgorithmID aid, char[] passwd) throws EnhancedKeyStoreException {
		encrypt(secretKey, aid, passwd);
		this.secretKeyId = secretKeyId;
		this.aid = aid;
	}

	/**
	 * decrypt reads only aid, so it must carry the parameters these bytes were encrypted with.
	 */
	public SecretKeyEntry(byte[] encryptedKey, byte[] secretKeyId, AlgorithmID aid) {
		this.encryptedKey = encryptedKey;
		this.secretKeyId = secretKeyId;
		this.aid = aid;
	}

	/**
	 * The decrypted bytes are wrapped under aid's algorithm name and passed through the factory of
	 * that same name; any failure becomes EnhancedKeyStoreException.
	 */
	public SecretKey getSecretKey(char[] passwd) throws EnhancedKeyStoreException {
		SecretKey ret = null;
		try {
			byte[] keyBytes = decrypt(passwd);
			SecretKeySpec sks = new SecretKeySpec(keyBytes, aid.getAlgName());
			SecretKeyFactory skf = SecretKeyFactory.getInstance(aid.getAlgName());
			ret = skf.generateSecret(sks);

		} catch (Exception e) {
			e.printStackTrace();
			throw new EnhancedKeyStoreException(e.toString());
		}
		return ret;
	}

	public byte[] getSecretKeyId() {
		return secretKeyId;
	}
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int id = enc.encodeSequence();
		enc.encodeOctetString(secretKeyId);
		aid.encode(enc);
		// An entry made with the no-argument constructor cannot be encoded until decode or encrypt
		// fills encryptedKey.
		if(encryptedKey != null)
			enc.encodeOctetString(encryptedKey);
		else
			throw new ASN1Exception("encrypted key is null");
		enc.endOf(id);
	}


	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int id = dec.decodeSequence();
		secretKeyId = dec.decodeOctetString();
		// Allocates an AlgorithmID only when none exists, so decode works on an empty entry.
		if (aid == null)
			aid = new AlgorithmID();
		aid.decode(dec);
		encryptedKey = dec.decodeOctetString();
		dec.endOf(id);
	}


  	/**
  	 * Sets only encryptedKey; the caller stores aid separately, and the two must be kept together.
  	 */
  	public void encrypt(SecretKey secretKey, AlgorithmID aid, char[] passwd) throws EnhancedKeyStoreException {
	    try {
		    byte [] dataToBeEncrypted = secretKey.getEncoded();
		    PBEKeySpec pbeKeySpec=new PBEKeySpec(passwd);
		    String cipherName = aid.getAlgName();
		    Cipher pbeCipher = Cipher.getInstance(cipherName);

		    SecretKeyFactory sKeyFactory = SecretKeyFactory.getInstance("PKCS5");
			SecretKey pbeKey = sKeyFactory.generateSecret(pbeKeySpec);

			  if(cipherName.equals("PBES2")){
			  	PBES2Data pbes2asn1=null;
			  	try{
			  		pbes2asn1 = new PBES2Data(aid.getParameter());
			  	}catch(ASN1Exception e){
			  		// This is thrown inside the outer try, so it is caught below and wrapped
			  		// again, nesting the first exception's text in the message.
			  		throw new EnhancedKeyStoreException(e.toString());
			  	}
			  	PBEParameterSpec kdfParams=new PBEParameterSpec(pbes2asn1.getSalt(), pbes2asn1.getIterationCount());
			  	AlgorithmID encryptionAlgorithm=pbes2asn1.getEncryptionScheme();
			  	String encAlgName=encryptionAlgorithm.getAlgName();
			  	AlgorithmParameters encAlgParam=AlgorithmParameters.getInstance(encAlgName);
			  	encAlgParam.init(encryptionAlgorithm.getParameter());

			  	int keyLength=pbes2asn1.getKeyLength();
			  	// -1 means the PBES2 data gave no key length; the DES and triple-DES key sizes of
			  	// 8 and 24 bytes fill in for those two schemes, and any other scheme needs an
			  	// explicit length.
			  	if(keyLength==-1){
					if(encAlgName.equals("DEScbc")){
			  			keyLength=8;
			  		}
			  		else if(encAlgName.equals("DESedecbc")){
			  			keyLength=24;
			  		}
			  		else{
				  		throw new EnhancedKeyStoreException("Key Length needed");
			  		}
			  	}

			  	AlgorithmParameterSpec pbes2param=new PBES2ParameterSpec(kdfParams, encAlgName,keyLength, encAlgParam);
			  	// 1 = encrypt mode
	      		pbeCipher.init(1, pbeKey, pbes2param);
			  }else{
		    	byte[] encodedParameter = aid.getParameter();
		    	
		    	// Other scheme names read aid's parameter bytes as a generic PBE parameter set,
		    	// converted below to a PBEParameterSpec.
		    	AlgorithmParameters algParam = AlgorithmParameters.getInstance("PBE");
		    	algParam.init(encodedParameter);

		    	Class specClass = pbeParamSpecClass;
		    	if (specClass == null) {
		    		try {
		    			specClass = Class.forName("com.lordara.cryptox.spec.PBEParameterSpec");
		    		} catch (ClassNotFoundException e) {
		    			// NoClassDefFoundError is an Error, so it passes the catch (Exception)
		    			// below without being wrapped.
		    			throw new NoClassDefFoundError(e.getMessage());
		    		}
		    		pbeParamSpecClass = specClass;
		    	}
		    				    						    	
		    	AlgorithmParameterSpec algParamSpec = algParam.getParameterSpec(specClass);		    				    	
		    	
		    	// 1 = encrypt mode
		    	pbeCipher.init(1, pbeKey, algParamSpec);
			  }
	    	    // Encrypts the whole encoded key in one call, replacing any earlier encryptedKey.
	    	    encryptedKey = pbeCipher.doFinal(dataToBeEncrypted);
	    } catch (Exception e) {
	    	e.printStackTrace();
	      throw new EnhancedKeyStoreException(e.toString());
	    }
	  }
 
	/**
	 * Mirrors encrypt step for step in decrypt mode, but prints no stack trace before wrapping a
	 * failure.
	 */
	public byte[] decrypt(char[] passwd)  throws EnhancedKeyStoreException {
		try {
			PBEKeySpec pbeKeySpec=new PBEKeySpec(passwd);
			String cipherName = aid.getAlgName();
			Cipher pbeCipher = Cipher.getInstance(cipherName);

			SecretKeyFactory sKeyFactory = SecretKeyFactory.getInstance("PKCS5");
			SecretKey pbeKey = sKeyFactory.generateSecret(pbeKeySpec);
			
			 if(cipherName.equals("PBES2")){
			  	PBES2Data pbes2asn1=null;
			  	try{
			  		pbes2asn1 = new PBES2Data(aid.getParameter());
			  	}catch(ASN1Exception e){
			  		throw new EnhancedKeyStoreException(e.toString());
			  	}
			  	PBEParameterSpec kdfParams=new PBEParameterSpec(pbes2asn1.getSalt(), pbes2asn1.getIterationCount());
			  	AlgorithmID encryptionAlgorithm=pbes2asn1.getEncryptionScheme();
			  	String encAlgName=encryptionAlgorithm.getAlgName();
			  	AlgorithmParameters encAlgParam=AlgorithmParameters.getInstance(encAlgName);
			  	encAlgParam.init(encryptionAlgorithm.getParameter());
			  	
			  	int keyLength=pbes2asn1.getKeyLength();
			  	// Same defaults as encrypt; changing one side alone would decrypt with a different
			  	// key length.
			  	if(keyLength==-1){
					if(encAlgName.equals("DEScbc")){
			  			keyLength=8;
			  		}
			  		else if(encAlgName.equals("DESedecbc")){
			  			keyLength=24;
			  		}
			  		else{
				  		throw new EnhancedKeyStoreException("Key Length needed");
			  		}
			  	}
			  	
			  	AlgorithmParameterSpec pbes2param=new PBES2ParameterSpec(kdfParams, encAlgName,keyLength, encAlgParam);
			  	// 2 = decrypt mode
	      		pbeCipher.init(2, pbeKey, pbes2param);
			  }
			  else{
		    	byte[] encodedParameter = aid.getParameter();
		    	
		    	AlgorithmParameters algParam = AlgorithmParameters.getInstance("PBE");
		    	algParam.init(encodedParameter);
		    	
		    	Class specClass = pbeParamSpecClass;
		    	if (specClass == null) {
		    		try {
		    			specClass = Class.forName("com.lordara.cryptox.spec.PBEParameterSpec");
		    		} catch (ClassNotFoundException e) {
		    			throw new NoClassDefFoundError(e.getMessage());
		    		}
		    		pbeParamSpecClass = specClass;
		    	}
		    				    						    	
		    	AlgorithmParameterSpec algParamSpec = algParam.getParameterSpec(specClass);		    				    	
		    	
		    	// 2 = decrypt mode
		    	pbeCipher.init(2, pbeKey, algParamSpec);
			  }
	    	// Returns the raw encoded key bytes; getSecretKey turns them into a key object.
	    	return pbeCipher.doFinal(encryptedKey);
		} catch (Exception e) {
			throw new EnhancedKeyStoreException(e.toString());
		}
	}
}
