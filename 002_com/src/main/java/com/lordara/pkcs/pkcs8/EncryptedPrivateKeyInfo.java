package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.pkcs5.PBES2Data;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * The <code>EncryptedPrivateKeyInfo</code> class implements 
 * the <code>EncryptedPrivateKeyInfo</code> structure specified in 
 * PKCS #8: Private-Key Information Syntax Standard.
 * <PRE>
 * EncryptedPrivateKeyInfo ::= SEQUENCE {
 *    encryptionAlgorithm  EncryptionAlgorithmIdentifier,
 *    encryptedData        EncryptedData
 * }
 * 
 * EncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
 * 
 * EncryptedData ::= OCTET STRING
 * </PRE>
 * 
 */
public class EncryptedPrivateKeyInfo extends ASN1Object {

	  private AlgorithmID encryptionAlgorithm = new AlgorithmID();
	  private byte[] encryptedData;    //holds encrypted privateKey
	  private PrivateKeyInfo pkinfo;

	  /**
	   * Creates a default <code>EncryptedPrivateKeyInfo</code> Object.
	   */
	  public EncryptedPrivateKeyInfo() {
		  // Do Nothing.
	  }

	  /**
	   * Creates a <code>EncryptedPrivateKeyInfo</code> Object by BER decoding the 
	   * ASN1 encoded data in the argument.
	   * 
	   * @param rstream  an <code>InputStream</code> which contains the ASN1 encoded data.
	   * @exception ASN1Exception if decoding error occurs or if the data does not conform to the standard.
	   */
	  public EncryptedPrivateKeyInfo(InputStream rstream) throws ASN1Exception {
	    decode(new BERDecoder(rstream));
	    // The stream bytes are not kept, so the encoding must be rebuilt when it is requested.
	    modified = true;
	  }

	  /**
	   * Creates a <code>EncryptedPrivateKeyInfo</code> Object by BER decoding the ASN1 encoded data in the argument.
	   * 
	   * @param encEncoded  an byte[] which contains the ASN1 encoded data
	   * @exception ASN1Exception if decoding error occurs or if the data does not conform to the standard.
	   */
	  public EncryptedPrivateKeyInfo(byte[] encEncoded) throws ASN1Exception {
	    decode(new BERDecoder(encEncoded));
	    // The input is cloned and modified is cleared, so getEncoded() can return the given bytes
	    // without re-encoding.
	    encoded = (byte[])encEncoded.clone();
	    modified = false;
	  }
	  
	  /**
	   * Creates a <code>EncryptedPrivateKeyInfo</code> Object by encrypting the 
	   * <code>PrivateKeyInfo</code> Object in the first argument with password 
	   * string which is in the second argument. AlgorithmIdentfier for encryption is in the third argument.
	   * 
	   * @param pkinfo           <code>PrivateKeyInfo</code> which contains the ASN1 encoded data.
	   * @param pbespec          <code>PBEKeySpec</code> which contains the password string.
	   * @param encryptionAlgorithm    <code>AlgorithmID</code> which contains the encryption algorithm identifier.
	   * @exception NoSuchAlgorithmException if algorithm does not exist or is not supported.
	   * @exception IOException  if decoding error occurs.
	   * @exception InvalidKeySpecException if the given key specification is inappropriate for this key factory.
	   * @exception NoSuchPaddingException if the padding to be used which is given from <code>AlgorithmID</code> does not exist.
	   * @exception InvalidAlgorithmParameterException if the algorithm parameters are inappropriate for this cipher.
	   * @exception InvalidKeyException if the given key cannot be used  to initialize this cipher.
	   * @exception IllegalBlockSizeException if the length of data which has been provided to this cipher is not valid.
	   * @exception NoSuchProviderException if a specific provider is not available.
	   * @exception BadPaddingException if the resulting decrypted data is not bounded by valid padding.
	   * @exception InvalidParameterSpecException if the given <code>javax.crypto.spec.PBEParameterSpec</code> is inappropriate.
	   */
	  public EncryptedPrivateKeyInfo(PrivateKeyInfo pkinfo, PBEKeySpec pbespec, AlgorithmID encryptionAlgorithm) 
		  throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException, 
		  	InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, 
		  	NoSuchProviderException, BadPaddingException, InvalidParameterSpecException {

	    this.pkinfo = pkinfo;
	    this.encryptionAlgorithm = encryptionAlgorithm;
	    
      // encrypt and encode PrivateKeyInfo
      encrypt(this.pkinfo, pbespec, encryptionAlgorithm);
	  }

	  public byte[] getEncryptedData() {
	    return encryptedData;
	  }

	  public void setEncryptedData( byte[] encryptedData ) {
	    this.encryptedData = encryptedData;
	  }
	    
	  public AlgorithmID getAlgorithmID() {
	    return encryptionAlgorithm;
	  }

	  public void setAlgorithmID(AlgorithmID algid) {
	    encryptionAlgorithm = algid;
	  }

	  protected byte[] encrypt(PrivateKeyInfo pkinfo, PBEKeySpec pbespec,
				     AlgorithmID aid) 
	  	throws NoSuchAlgorithmException, IOException, 
	  			InvalidKeySpecException, NoSuchPaddingException,
	  			InvalidAlgorithmParameterException, InvalidKeyException, 
	  			InvalidParameterSpecException, BadPaddingException,
	  			IllegalBlockSizeException, NoSuchProviderException
	  {
		
		Cipher pbeCipher;
		SecretKeyFactory skeyfac;
    byte[] pkey;
    try {
      // Encoding failures of the key info are reported as IOException to fit the declared
      // exceptions.
      pkey = pkinfo.getEncoded();
    } catch (ASN1Exception e) {
      throw new IOException(e.toString());
    }
    String algInit = aid.getAlgName();
            
    // Create Cipher
    pbeCipher = Cipher.getInstance(algInit, LordaraProvider.NAME);
        
    // Create SecretKey
		skeyfac = SecretKeyFactory.getInstance("PKCS5", LordaraProvider.NAME);
		// Both branches derive the key with the provider's PKCS5 factory, from the password in
		// pbespec.
		SecretKey skey = skeyfac.generateSecret(pbespec);
        
    if (algInit.equals("PBES2")) {
      PBES2Data pbes2Data;
      try {
        pbes2Data = new PBES2Data(aid.getParameter());
      }
      catch (ASN1Exception ex) {
        throw new IOException(ex.toString());
      }
      
            // For PBES2 the salt and iteration count come from the PBES2 parameters. The inner
            // scheme's own parameters go to the cipher through PBES2ParameterSpec, not through
            // PBEParameterSpec.
            PBEParameterSpec pbeParam = new PBEParameterSpec(pbes2Data.getSalt(), pbes2Data.getIterationCount());
            
            AlgorithmID encAlg = pbes2Data.getEncryptionScheme();
            String algorithm = encAlg.getAlgName();
            AlgorithmParameters algParam = AlgorithmParameters.getInstance(algorithm, LordaraProvider.NAME);
            algParam.init(encAlg.getParameter());
            
            int keyLength = pbes2Data.getKeyLength();
            // Same defaulting as in decrypt(): 8, 24 or 16 bytes by inner cipher, otherwise
            // InvalidAlgorithmParameterException.
            if (keyLength == -1) {
                if (algorithm.equals("DEScbc")) keyLength = 8;
                else if (algorithm.equals("DESedecbc")) keyLength = 24;
                else if (algorithm.equals("SEEDcbc")) keyLength = 16;
                else throw new InvalidAlgorithmParameterException("Key Length needed");
            }
            
            pbeCipher.init(Cipher.ENCRYPT_MODE, skey, new PBES2ParameterSpec(pbeParam, algorithm, keyLength, algParam));
            
        }
    else {
			// For other schemes the whole parameter field is read as generic PBE parameters and
			// turned into a PBEParameterSpec.
			byte[] aids = aid.getParameter();
      // initialize PBE Cipher with key and parameters
      AlgorithmParameters ap = AlgorithmParameters.getInstance("PBE", LordaraProvider.NAME);
      ap.init(aids);
      // The PBEParameterSpec class is looked up once and cached in a static field. Two threads may
      // both perform the lookup, and both get the same class.
      pbeCipher.init(Cipher.ENCRYPT_MODE, skey, ap.getParameterSpec(pbeParameterSpecClass == null ? (pbeParameterSpecClass = classForName("javax.crypto.spec.PBEParameterSpec")) : pbeParameterSpecClass));
    }
    
    // Encrypt PrivateKey
    encryptedData = pbeCipher.doFinal(pkey);
        
		// Encode to ASN1 Object
		DEREncoder enc = new DEREncoder();
    try {
      int pos = enc.encodeSequence();
      aid.encode(enc);
      enc.encodeOctetString(encryptedData);
      enc.endOf(pos);
      // Returns the DER of SEQUENCE { algorithm, OCTET STRING encryptedData }, the same layout
      // encode() writes.
      return enc.toByteArray();
    }
    catch (ASN1Exception ex) {
      throw new IOException(ex.toString());
    }
	}

  /**
   * Decrypts the <code>EncryptedPrivateKeyInfo</code> and returns its <em>PrivateKey</em>.
   * <ul>
   * <li>Decrypts <em>encryptedData</em>.
   * <li>Decodes decrypted data as a PKCS #8 encoded key.
   * <li>Returns the resulting <em>PrivateKey</em>.
   * </ul>
   * 
   * @param pbespec The <code>PBEKeySpec</code> used to decrypt the <em>encryptedData</em>.
   * @return the decrypted <code>PrivateKey</code>.
   * @exception ASN1Exception if the <em>Algorithm</em> is not supported.
   * @exception IOException if decoding the algorithm parameters failed.
   * @exception InvalidKeySpecException if the decrypting key is not valid.
   * @exception NoSuchAlgorithmException if the <em>Algorithm</em> does not exist.
   * @exception NoSuchPaddingException if the padding specified does not exist.
   * @exception InvalidAlgorithmParameterException if the algorithm parameters are invalid.
   * @exception InvalidKeyException if the decryption key is invalid.
   * @exception IllegalBlockSizeException if the decrypting data size is invalid.
   * @exception NoSuchProviderException if the provider specified is not found.
   * @exception BadPaddingException if bad padding is found.
   * @exception InvalidParameterSpecException if the parameters specified which is needed by algorithm is missing.
   */
  public PrivateKey decrypt(PBEKeySpec  pbespec) throws
		NoSuchAlgorithmException,
		IOException, InvalidKeySpecException,
		NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException,
		IllegalBlockSizeException, NoSuchProviderException, BadPaddingException, 
		InvalidParameterSpecException, ASN1Exception
	{
		Cipher pbeCipher;
		SecretKeyFactory skeyfac;
		String algorithm = encryptionAlgorithm.getAlgName();
		// A bare SEEDcbc identifier is mapped to the provider's PBE cipher name before the lookup.
		// The PBES2 test below then sees the mapped name.
		if (algorithm.equals("SEEDcbc")) algorithm = "PBEWithSHA1AndSeedcbcKICA";
            
		// Create Cipher
		pbeCipher = Cipher.getInstance(algorithm, LordaraProvider.NAME);
   
		// Create SecretKey
		skeyfac = SecretKeyFactory.getInstance("PKCS5", LordaraProvider.NAME);
		SecretKey skey = skeyfac.generateSecret(pbespec);
      
	                    
		if(algorithm.equals("PBES2"))
		{
                        PBES2Data pbes2Data;
			try {
				pbes2Data = new PBES2Data(encryptionAlgorithm.getParameter());
			} catch (ASN1Exception ex) { throw new IOException(ex.toString()); }
            
			PBEParameterSpec pbeParam = new PBEParameterSpec(pbes2Data.getSalt(), pbes2Data.getIterationCount());
            
			AlgorithmID encAlg = pbes2Data.getEncryptionScheme();
			algorithm = encAlg.getAlgName();
			AlgorithmParameters algParam = AlgorithmParameters.getInstance(algorithm, LordaraProvider.NAME);
			algParam.init(encAlg.getParameter());
            
			int keyLength = pbes2Data.getKeyLength();
			// A key length of -1 is filled in from the inner cipher name: 8 bytes for DEScbc, 24
			// for DESedecbc, 16 for SEEDcbc. Any other cipher with no stated length is rejected.
			if (keyLength == -1) {
                                if (algorithm.equals("DEScbc")) keyLength = 8;
			        else if (algorithm.equals("DESedecbc")) keyLength = 24;
                                else if (algorithm.equals("SEEDcbc")) keyLength = 16;
				else throw new InvalidAlgorithmParameterException("Key Length needed");
			}
            
			pbeCipher.init(Cipher.DECRYPT_MODE, skey, new PBES2ParameterSpec(pbeParam, algorithm, keyLength, algParam));
		}
        else {
			byte[] aids = encryptionAlgorithm.getParameter();
      // initialize PBE Cipher with key and parameters
      AlgorithmParameters ap = AlgorithmParameters.getInstance("PBE", LordaraProvider.NAME);
      ap.init(aids);
      pbeCipher.init(Cipher.DECRYPT_MODE, skey, ap.getParameterSpec(pbeParameterSpecClass == null ? (pbeParameterSpecClass = classForName("javax.crypto.spec.PBEParameterSpec")) : pbeParameterSpecClass));
    }
    
		// Decrypt PrivateKey
		byte[] encoded = pbeCipher.doFinal(encryptedData);
       
     // Create PrivateKey from decrypted data
		EnhancedPKCS8EncodedKeySpec pk8ks = new EnhancedPKCS8EncodedKeySpec(encoded);
    return pk8ks.getKeyFactory(LordaraProvider.NAME).generatePrivate(pk8ks);
   }
    
  /**
   * Returns Algorithm Name of the <code>PrivateKeyInfo</code> held by the receiver object.
   * 
   * @return The private key algorithm in the <code>PrivateKeyInfo</code>
   */
  String getPrivateKeyAlg() {
    // pkinfo is only set by the encrypting constructor. On a decoded object it is null and this
    // call throws NullPointerException.
    return pkinfo.getAlgorithm();
  }

  public void decode(ASN1Decoder dec) throws ASN1Exception {
    int pos = dec.decodeSequence();
    encryptionAlgorithm.decode(dec);
    // Decoding replaces the algorithm and the ciphertext only. pkinfo is left as it was.
    encryptedData = dec.decodeOctetString();
    dec.endOf(pos);
  }

  public void encode(ASN1Encoder enc) throws ASN1Exception {
    encryptionAlgorithm.getAlgName();
    encryptionAlgorithm.getAlg();
    int pos = enc.encodeSequence();
    encryptionAlgorithm.encode(enc);
    enc.encodeOctetString(encryptedData);
    enc.endOf(pos);
  }

  static Class classForName(String s) {
    Class local = null;
    try {
      local = Class.forName(s);
    }
    catch (ClassNotFoundException ex) {
      // A missing class is raised as an Error, since callers are not prepared for a checked
      // exception here.
      throw new NoClassDefFoundError(ex.getMessage());
    }
    return local;
  }

  static Class pbeParameterSpecClass;
}
