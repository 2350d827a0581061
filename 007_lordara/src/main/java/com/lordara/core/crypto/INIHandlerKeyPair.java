/*
 * Loads, creates, converts and re-encrypts asymmetric key material. It reads password-encrypted
 * private keys, either as DER PKCS #8 or as PEM text, and writes RSA public keys as PEM. It
 * generates RSA and KCDSA key pairs and packs or unpacks PKCS #12 containers. The class keeps no
 * fields of its own: its shared state is provider registration and the mode flags in the core
 * class, set by the static initializer and again by each PKCS #12 loader. Most methods log a
 * failure to the core logger and rethrow it wrapped in INICoreException, and the PKCS #12 loaders
 * call getEncryptedPrivateKey so every key they return is re-encrypted under the container
 * password.
 */
package com.lordara.core.crypto;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.cryptox.util.PEMInputStream;
import com.lordara.core.util.PEMOutputStream;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.pki.pkcs12.CertificateAndPrivateKey;
import com.lordara.pki.pkcs12.LordaraPKCS12Provider;
import com.lordara.pki.pkcs12.PKCS12;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl;
import com.lordara.provider.crypto.rsa.RSAPublicKeyImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Only static methods; nothing is cached between calls, so each method depends only on its
 * arguments, the files it reads and the provider state set at class load.
 */
public class INIHandlerKeyPair {
	static {
		// Runs once when the class loads, so the provider is registered before any method below
		// asks for an algorithm or provider by name.
		LordaraProvider.addAsProvider();
		// The mode is switched only when both core flags are set. Clearing cryptoMode afterwards
		// records the switch in shared core state, so other code that checks the same pair of
		// flags does not switch again.
		if(INISAFECore.changeMode == true && INISAFECore.cryptoMode)
		{
			try {
				LordaraProvider.changeMode();
				INISAFECore.cryptoMode = false;
			}
			catch(NoSuchMethodError me) {
				// If changeMode does not exist, the switch is skipped, cryptoMode stays true and a
				// checklist goes to standard output instead of class loading failing.
				System.out.println("");
				System.out.println("[Checklist]");
				System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
				System.out.println("Must use over version 1.4 of JDK/JRE.");
				System.out.println("");
			}
		}
	}

	/**
	 * 개인 키 파일을 지목된 패스워드를 이용하여 PKCS #8 포맷의 개인키를 전달한다.
	 * @param path 키 로딩 경로
     * @param password 키를 로딩할 key파일의 password
	 * @return 복호화된 개인키
     * @exception com.lordara.core.exception.INICoreException
	 */
	public static PrivateKey loadPrivateKey(String path, String password) throws INICoreException {
		// Reads the whole file as raw DER, parses it as an EncryptedPrivateKeyInfo and decrypts it
		// with a key derived from the password; PEM text is not accepted here.
		FileInputStream fis = null;
		DataInputStream dis = null;
		try {
			File fKeyFile = new File(path);
			// Checking first sends a missing file to the FileNotFoundException handler, which logs
			// the path that was tried.
			if (!fKeyFile.exists())
				throw new FileNotFoundException(path);		
			// A null password throws NullPointerException here, which no handler below catches, so
			// it reaches the caller unwrapped.
			char [] cPassword = password.toCharArray();		
			fis = new FileInputStream(path);
			dis = new DataInputStream(fis);
			
			byte[] baKeyDer = null;
			// On a freshly opened file stream, available() reports the bytes left, used here as
			// the file length; an empty file yields a zero-length array passed on to the parser.
			int contentLen = dis.available();
			if(contentLen > Integer.MAX_VALUE || contentLen < Integer.MIN_VALUE)
				throw new INICoreException();
        	baKeyDer = new byte[contentLen];
        	// readFully either fills the whole array or throws EOFException, which the IOException
        	// handler logs and wraps.
        	dis.readFully(baKeyDer);
			
			
			EncryptedPrivateKeyInfo pkinfo = new EncryptedPrivateKeyInfo(baKeyDer);
			return pkinfo.decrypt(new PBEKeySpec(cPassword));
		} catch (java.io.FileNotFoundException fe) {
			// Each handler logs a category message and rethrows INICoreException carrying the
			// original exception's text, so the caller sees one exception type for every parse or
			// decryption failure.
			INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 파일을 찾을 수 없습니다. (개인키 파일 경로 : " + path + ")");
			throw new INICoreException("FileNotFoundException : " +fe.toString());
		} catch (java.io.IOException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "파일을 여는 중 에러가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("IOException : "+e.toString());
		} catch (com.lordara.asn1.ASN1Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "잘못된 형식의 개인키 파일입니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("ASN1Exception : "+e.toString());
		} catch (java.security.InvalidKeyException e) { 
			INISAFECore.CoreLogger(INISAFECore.ERROR, "잘못된 형식의 개인키 파일입니다.");
			throw new INICoreException("InvalidKeyException : "+e.toString());
		} catch (java.security.NoSuchAlgorithmException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "지원하지 않는 알고리즘 입니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("NoSuchAlgorithmException : "+e.toString());
		} catch (java.security.spec.InvalidKeySpecException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger ,e);
			throw new INICoreException("InvalidKeySpecException : "+e.toString());
		} catch (javax.crypto.NoSuchPaddingException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "지원하지 않는 패딩 형식입니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	    	throw new INICoreException("NoSuchPaddingException : "+e.toString());
		} catch (java.security.InvalidAlgorithmParameterException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("InvalidAlgorithmParameterException : "+e.toString());
		} catch (javax.crypto.IllegalBlockSizeException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("IllegalBlockSizeException : "+e.toString());
		} catch (java.security.NoSuchProviderException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("NoSuchProviderException : "+e.toString());
		} catch (javax.crypto.BadPaddingException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("BadPaddingException : "+e.toString());
		} catch (java.security.spec.InvalidParameterSpecException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("InvalidParameterSpecException : "+e.toString());
		} finally {
			// Only the file stream is closed; the DataInputStream wraps it and holds no resource
			// of its own.
			if(fis != null) {
				try {
					fis.close();
				}
				catch (IOException e) {}
			}
		}
	}

    
	/**
	 * 바이트 배열에서 지목된 패스워드를 이용하여 PKCS #8 포맷의 개인키를 전달한다.
	 * @param byteKeyData 개인키 데이터
	 * @param password 개인키의 password
	 * @return 복호화된 개인키
     * @exception com.lordara.cryptox.IllegalBlockSizeException
     * @exception java.security.NoSuchProviderException
     * @exception com.lordara.cryptox.BadPaddingException
     * @exception java.security.spec.InvalidParameterSpecException
     * @exception com.lordara.asn1.ASN1Exception
     * @exception java.io.IOException
     * @exception com.lordara.core.exception.INICoreException
	 */  
    public static PrivateKey loadPrivateKey(byte[] byteKeyData, String password)
    	throws java.security.InvalidKeyException,
    		   java.security.NoSuchAlgorithmException, 
               java.security.spec.InvalidKeySpecException, 
               com.lordara.cryptox.NoSuchPaddingException,
               java.security.InvalidAlgorithmParameterException, 
               com.lordara.cryptox.IllegalBlockSizeException,
               java.security.NoSuchProviderException, 
               com.lordara.cryptox.BadPaddingException,
               java.security.spec.InvalidParameterSpecException,
               com.lordara.asn1.ASN1Exception, 
               java.io.IOException,
               INICoreException
    {
    	// Converts the password and delegates to the byte[]/char[] overload. Any failure,
    	// including a null password, is logged and wrapped again, so an INICoreException from the
    	// inner call arrives wrapped twice.
    	char [] cPassword = null;
    	try {
    		cPassword = password.toCharArray();
    		return loadPrivateKey(byteKeyData, cPassword);
    	} catch (Exception e) {
    		INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 로딩 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);			
    	}
    }

    /**
     * Reads a PEM file whose block label is ENCRYPTED PRIVATE KEY; the PEM stream supplies the
     * block's content, which is buffered and then decrypted by the byte[]/char[] overload.
     */
    public static PrivateKey loadPrivateKey(String path, char [] password)
    	throws INICoreException
    {
    	FileInputStream fis = null;
    	PEMInputStream pis = null;
    	try {
    		fis = new FileInputStream(path);
    		pis = new PEMInputStream(fis, "ENCRYPTED PRIVATE KEY");
    		
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		byte[] buffer = new byte[1024];
    		int n;
    		// Reads in 1 KB chunks until read returns zero or -1; the whole key is held in memory
    		// before it is parsed.
    		while ((n = pis.read(buffer)) > 0)
    			bos.write(buffer, 0, n);
    		
    		return loadPrivateKey(bos.toByteArray(), password);
    	} catch (Exception e) {
    		INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 로딩 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);			
    	} finally {
    		try { if (fis != null) fis.close();} catch (Exception fisE) { /* ignore */};
    		try { if (pis != null) pis.close();} catch (Exception pisE) { /* ignore */}; 
    	}
    }

    /**
     * Shared decryption step for the PKCS #8 loaders: it parses the DER bytes, builds a PBEKeySpec
     * from the password and decrypts. Every failure is caught, logged and wrapped, so the checked
     * exceptions in the throws list do not escape the body.
     */
    public static PrivateKey loadPrivateKey(byte[] byteKeyData, char [] password)
		throws java.security.InvalidKeyException,
			   java.security.NoSuchAlgorithmException, 
			   java.security.spec.InvalidKeySpecException, 
			   com.lordara.cryptox.NoSuchPaddingException,
			   java.security.InvalidAlgorithmParameterException, 
			   com.lordara.cryptox.IllegalBlockSizeException,
			   java.security.NoSuchProviderException, 
			   com.lordara.cryptox.BadPaddingException,
			   java.security.spec.InvalidParameterSpecException,
			   com.lordara.asn1.ASN1Exception, 
			   java.io.IOException,
			   INICoreException
	{
    	EncryptedPrivateKeyInfo eInfo = null; 
        PrivateKey pk = null;
        try {
	    	eInfo = new EncryptedPrivateKeyInfo(byteKeyData);
	        pk = eInfo.decrypt(new PBEKeySpec(password));
			return pk;
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 복호화 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);			
		}
    }
    
    /**
     * Loads an OpenSSL-style PEM key in two phases, reading the file and then decrypting its text.
     * A read failure is thrown as INICoreException and a decryption failure as a plain Exception,
     * so callers see different types for the two phases.
     */
    public static PrivateKey loadPrivateKeyOfPEM(String path, String password)
    	throws Exception
    {
    	FileInputStream fis = null;
    	DataInputStream dis = null;

    	byte[] baKeyDer = null;
    	try {
    		fis = new FileInputStream(path);
    		dis = new DataInputStream(fis);
    		
    		// The file length comes from available() on the freshly opened stream, as in the DER
    		// loader.
    		int contentLen = dis.available();
    		if(contentLen > Integer.MAX_VALUE || contentLen < Integer.MIN_VALUE)
    			throw new Exception();
    		
    		baKeyDer = new byte[contentLen];
    		dis.readFully(baKeyDer);	
    		
    	} catch (Exception e) {
    		INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 로딩 중 오류가 발생했습니다.");
    		INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 파일 경로: " + path );
    		LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("It cannot load a private key");
    	} finally {
    		try { if (dis != null) dis.close();} catch (Exception disE) { /* ignore */};
    		try { if (fis != null) fis.close();} catch (Exception fisE) { /* ignore */};
    	}
    	
    	PrivateKey pk = null;
    	
    	try{
    		char [] cPassword = password.toCharArray();
    		PBEKeySpec ps = new PBEKeySpec(cPassword);
    		// The bytes become a String in the platform default charset; PEM armour and Base64 are
    		// ASCII, so the text converts unchanged.
    		pk = com.lordara.core.util.OpenSSLPEM.getDecryptedPrivateKey(new String(baKeyDer), ps);
    		return pk;
    	} catch (Exception e) {
    		INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 복호화 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception("It cannot load a private key");			
    	}
    }
    
    
    /**
     * Same file-to-PEM decryption as loadPrivateKeyOfPEM, done in a single try. IOException and
     * every other failure are logged under different messages with the path, and both are thrown
     * as INICoreException.
     */
    public static PrivateKey loadUserPrivateKey(String path, String password) throws INICoreException {
    	FileInputStream fis = null;
    	try {
    		fis = new FileInputStream(path);
    		byte[] baKeyDer = null;
    		int contentLen = fis.available();
    		if(contentLen > Integer.MAX_VALUE || contentLen < Integer.MIN_VALUE)
    			throw new INICoreException();
        	baKeyDer = new byte[contentLen];
        	fis.read(baKeyDer);
        	return com.lordara.core.util.OpenSSLPEM.getDecryptedPrivateKey(new String(baKeyDer), new PBEKeySpec(password.toCharArray()));		
		} catch(java.io.IOException ie) { 
			INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 파일을 읽는 중 오류가 발생했습니다. 개인키 경로:"+path);
	    	LogUtil.writeStackTrace(INISAFECore.CoreLogger, ie);
	    	throw new INICoreException(ie);
		} catch (Exception e) {
	    	INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 복호화 중 오류가 발생했습니다. 개인키 경로:"+path);
	    	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	    	throw new INICoreException(e);
		} finally {
			try { if (fis != null) fis.close();} catch (Exception fisE) { /* ignore */};
		}
    }
    
    /**
     * Converts the password, then goes through the byte[]/char[] and String/char[] overloads. Each
     * layer catches and wraps, so a decryption failure reaches the caller as INICoreException
     * nested three deep.
     */
    public static PrivateKey loadUserPrivateKey(byte[] byteKeyData, String password) throws INICoreException {
    	char [] passwd = null;
    	try {
    		passwd = password.toCharArray();
    		return loadUserPrivateKey(byteKeyData, passwd);
    	} catch (Exception e) {
    		INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 로딩 중 오류가 발생했습니다.");
    		LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
    		throw new INICoreException(e);
    	}
    }

    /**
     * Treats the bytes as PEM text in the default charset, not as DER.
     */
    public static PrivateKey loadUserPrivateKey(byte[] byteKeyData, char [] password) throws INICoreException {
    	try {
    		return loadUserPrivateKey(new String(byteKeyData), password);
    	} catch (Exception e) {
    		INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 로딩 중 오류가 발생했습니다.");
    		LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
    		throw new INICoreException(e);
    	}
    }

    /**
     * Last step of the loadUserPrivateKey chain: OpenSSLPEM parses the PEM text and decrypts it
     * with the password.
     */
    public static PrivateKey loadUserPrivateKey(String keyPEMData, char [] password) throws INICoreException {
    	try {
    		return com.lordara.core.util.OpenSSLPEM.getDecryptedPrivateKey(keyPEMData, new PBEKeySpec(password));    		
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "개인키 복호화 중 오류가 발생했습니다.");
	    	LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
	    	throw new INICoreException(e);
		}
    }
    
    
    /**
     * Encodes the key as a DER SEQUENCE of modulus and then public exponent, the PKCS #1
     * RSAPublicKey layout, and wraps it in PEM armour labelled RSA PUBLIC KEY.
     */
    public static byte[] encodePemPubKey(java.security.interfaces.RSAPublicKey pubKey) 
		throws com.lordara.asn1.ASN1Exception, java.io.IOException 
	{
    	DEREncoder encoder = new DEREncoder();
		// encodeSequence returns a marker that endOf uses to close the sequence. Both integers
		// must be written between the two calls, in this order, for decodePemPubKey to read them
		// back.
		int encSeqOpti = encoder.encodeSequence();
		encoder.encodeInteger(pubKey.getModulus());
		encoder.encodeInteger(pubKey.getPublicExponent());
		encoder.endOf(encSeqOpti);

		ByteArrayOutputStream boStream = new ByteArrayOutputStream();
		PEMOutputStream pemOut = new PEMOutputStream( boStream,"RSA PUBLIC KEY");
		pemOut.write(encoder.toByteArray());
		// Flushed before toByteArray so that any output still buffered in the PEM stream is
		// included.
		pemOut.flush();

		return boStream.toByteArray();
    }

    /**
     * Inverse of encodePemPubKey: it takes the text between the first KEY----- and the first
     * -----END, Base64-decodes it and reads the modulus and then the exponent.
     */
    public static RSAPublicKey decodePemPubKey(String pemPubKey) 
		throws java.io.IOException, java.security.InvalidKeyException, com.lordara.asn1.ASN1Exception
	{

		// For input such as -----BEGIN RSA PUBLIC KEY-----, then a Base64 body, then -----END RSA
		// PUBLIC KEY-----, begin points at the K of KEY-----. Adding 8 skips those eight
		// characters, so the substring is the Base64 body with its line breaks. A missing END
		// marker makes substring throw StringIndexOutOfBoundsException.
		int begin = pemPubKey.indexOf("KEY-----");
		int end = pemPubKey.indexOf("-----END");

		byte[] publicKeyAsn1Blob = pemPubKey.substring(begin + 8, end).getBytes();
		publicKeyAsn1Blob = Base64Util.decode(publicKeyAsn1Blob);

		DERDecoder decoder = new DERDecoder(publicKeyAsn1Blob);
		int seqOpt = decoder.decodeSequence();

		BigInteger modulus = decoder.decodeInteger();
		BigInteger exponent = decoder.decodeInteger();

		decoder.endOf(seqOpt);

		PublicKey pubKey = new RSAPublicKeyImpl(modulus, exponent);

		return (RSAPublicKey)pubKey; 		
    }
    

	/**
	 * Wraps the key as PKCS #8 PrivateKeyInfo and encrypts it under the password with the
	 * algorithm identified by the OID below, a fresh 8-byte salt and 2048 iterations. It returns
	 * the DER encoding, and the PKCS #12 loaders use it to re-encrypt each key they extract.
	 */
	public static byte[] getEncryptedPrivateKey(PrivateKey privateKey, String password) throws Exception {
		 
        PrivateKeyInfo pkInfo = new PrivateKeyInfo(privateKey);
		PBEKeySpec ps = new PBEKeySpec(password.toCharArray());
		
		AlgorithmID epkAlgID = new AlgorithmID("1.2.410.200004.1.15");
		
		// The PBE parameters carry only salt and iteration count. Their DER encoding becomes the
		// AlgorithmID parameters, so a later decrypt can recover both from the encrypted key
		// itself.
		AlgorithmParameters pEncryptDesAlgorithmParams = AlgorithmParameters.getInstance("PBE");

		// The random source is requested from the named provider. If that provider is not
		// registered, NoSuchProviderException reaches the caller unchanged, because this method
		// declares throws Exception.
		SecureRandom sprand = SecureRandom.getInstance("FIPS186-2Appendix3", "Lordara");
		byte[] nSalt = new byte[8];
		sprand.nextBytes(nSalt);

		// Each call draws a new salt, so encrypting the same key twice gives different bytes.
		PBEParameterSpec params = new PBEParameterSpec(nSalt, 2048);
		pEncryptDesAlgorithmParams.init(params);

		epkAlgID.setParameter(pEncryptDesAlgorithmParams.getEncoded());

		EncryptedPrivateKeyInfo epkInfo = new EncryptedPrivateKeyInfo(pkInfo, ps, epkAlgID);

		return epkInfo.getEncoded();
	}
    
	/**
	 * Generates a 2048-bit RSA pair and returns {public key, EncryptedPrivateKeyInfo}. Unlike
	 * getEncryptedPrivateKey, the second element is the object itself, not its encoding.
	 */
	public static final Object[] generateWithPKCS8(String password)
		throws Exception
	{
		try{

			Object[] kp = generate();
			PublicKey pub = (PublicKey)(kp[0]);
			PrivateKey priv = (PrivateKey)(kp[1]);
			AlgorithmParameters parameters = AlgorithmParameters.getInstance("PBE");
			AlgorithmID epkAlgID = new AlgorithmID("1.2.410.200004.1.15");
			SecureRandom sprand = SecureRandom.getInstance("FIPS186-2Appendix3", "Lordara");
			byte[] nSalt = new byte[8];
			sprand.nextBytes(nSalt);
			parameters.init(new PBEParameterSpec(nSalt, 2048));
			epkAlgID.setParameter(parameters.getEncoded());
	
			PrivateKeyInfo pki = new PrivateKeyInfo(priv);
	
	
			// Sets the inner key's algorithm identifier to rsaEncryption, which matches the RSA
			// pair that generate() produced.
			pki.setPrivateKeyAlgorithm(AlgorithmID.rsaEncryption);
	
			// This overload receives the standard javax.crypto PBEKeySpec, not the library's own
			// spec used elsewhere in this class.
			EncryptedPrivateKeyInfo epkInfo =
				new EncryptedPrivateKeyInfo(pki, new javax.crypto.spec.PBEKeySpec(password.toCharArray()),
								   epkAlgID);
	
			Object[] kp2 = new Object[2];
			kp2[0] = pub;
			kp2[1] = epkInfo;
	
			return kp2;
	
		}
		catch(Exception e){
			// Only the stack trace is logged, with no message, before the exception is wrapped.
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		}
	}
	

    /**
     * 2048 비트 RSA key pair를 생성한다. 
     * @return key pair. []Dimension의 첫 번째는 public key이고, 두번째는 private key이다.
     */ 
    public final static Object[] generate() throws
    NoSuchAlgorithmException, NoSuchProviderException
    {
    	// 2048 bits is the default RSA size, also used by generateWithPKCS8.
    	return generate(2048);
    }
    public final static Object[] generate(int keysize) throws
        NoSuchAlgorithmException, NoSuchProviderException        
    {
    	// No provider is named for this lookup, unlike the other random sources here, so the first
    	// registered provider that offers this algorithm supplies it.
    	SecureRandom sr = SecureRandom.getInstance("FIPS186-2Appendix3");
        KeyPairGenerator kpg 
            = KeyPairGenerator.getInstance("RSA", LordaraProvider.NAME);
        kpg.initialize(keysize, sr);
        KeyPair kp = kpg.generateKeyPair();
        PublicKey pub = kp.getPublic();
        PrivateKey priv = kp.getPrivate();
        // Array layout: index 0 holds the public key and index 1 the private key.
        // generateWithPKCS8 casts by that order, and getKCDSAKeyPair returns the same layout.
        Object[] kp2 = new Object[2];
        kp2[0] = pub;
        kp2[1] = priv;
        return kp2;    	
    }    

    
    public static byte[] doPrivateKeyChangePassword(String fPath, String oldPW, String newPW)
    	throws INICoreException
    {
    	// Re-encrypts a DER PKCS #8 key file under a new password and returns the new bytes
    	// without rewriting the file. The AlgorithmID read from the file is passed unchanged to
    	// the new EncryptedPrivateKeyInfo.
    	File fKeyFile = new File(fPath);
    	FileInputStream fIn = null;
    	EncryptedPrivateKeyInfo pkinfo = null;
    	AlgorithmID algID = null;
    	PrivateKey pk = null;
    	EncryptedPrivateKeyInfo encryptedInfo = null;
    	PBEKeySpec pbks = null;
    	PrivateKeyInfo pki = null;
    	try {
    		fIn = new FileInputStream(fKeyFile);
			pkinfo = new EncryptedPrivateKeyInfo(fIn);
			algID = pkinfo.getAlgorithmID();
			// A wrong old password surfaces here as one of the decryption exceptions handled
			// below, each of which is logged and wrapped in INICoreException.
			pk = pkinfo.decrypt(new PBEKeySpec(oldPW.toCharArray()));
			pbks = new PBEKeySpec(newPW.toCharArray());
			pki = new PrivateKeyInfo(pk);
			String pkalg = pk.getAlgorithm();
			// The key's algorithm name, such as RSA, is turned into an AlgorithmID and set on the
			// PrivateKeyInfo before encryption.
			AlgorithmID tAlgId = new AlgorithmID(pkalg);
			pki.setPrivateKeyAlgorithm(tAlgId);
			encryptedInfo = new EncryptedPrivateKeyInfo(pki, pbks, algID);
			return encryptedInfo.getEncoded();
    	} catch(java.io.FileNotFoundException fe) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, fe);
			throw new INICoreException(fe);
		} catch (com.lordara.asn1.ASN1Exception e) {		
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (java.security.InvalidKeyException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);	
		} catch (java.security.NoSuchAlgorithmException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (java.security.spec.InvalidKeySpecException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (javax.crypto.NoSuchPaddingException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (java.security.InvalidAlgorithmParameterException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (javax.crypto.IllegalBlockSizeException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (java.security.NoSuchProviderException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (javax.crypto.BadPaddingException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (java.security.spec.InvalidParameterSpecException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} catch (IOException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} finally {
			try { if (fIn != null) fIn.close();} catch (Exception fInE) { /* ignore */};
		}
    }
    
    
    /**
     * 개인키 파일에서 VID 랜덤값을 얻는다.
     * @param keyPath
     * @param password
     * @throws INICoreException
     */
    public static byte[] getVIDRandom(String keyPath, String password) 
		throws INICoreException
	{
    	// Loads the DER-encrypted key through loadPrivateKey and returns its VID random
    	// Base64-encoded, or null when the key has none.
    	byte[] result = null;
    	PrivateKey pKey = null;
    	
    	try {
    		pKey = loadPrivateKey(keyPath, password);
    		result = getVIDRandom(pKey);
    	} catch (INICoreException e) {
    		LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
    		// The INICoreException from loading is wrapped once more, so the caller gets it nested
    		// one level deeper.
    		throw new INICoreException(e);
    	}
    	return result;
    }
    
    public static byte[] getVIDRandom(PrivateKey privateKey) throws INICoreException {
    	// Defaults to Base64 output.
    	return getVIDRandom(privateKey, true);
    }
    
    /**
     * Looks up the attribute with the OID below among the key's PKCS #8 attributes and decodes its
     * first value as a BIT STRING. A missing attribute and a decoding failure both return null,
     * while a failure to re-parse the key's encoding throws INICoreException.
     */
    public static byte[] getVIDRandom(PrivateKey privateKey, boolean isBase64) 
		throws INICoreException
	{
    	byte[] result = null;
    	PrivateKeyInfo pki = null;
    	Attribute vidAt = null;
    	try {
        	// Re-parses the key's encoding so that attributes carried in its PKCS #8 form can be
        	// read.
        	pki = new PrivateKeyInfo(privateKey.getEncoded());
        	vidAt = pki.getAttribute("1.2.410.200004.10.1.1.3");
    		// The non-empty case falls through to decoding below; only the else branch acts,
    		// returning null after an info log.
    		if (vidAt != null && vidAt.size() > 0) { // VID가 존재
    		} else {
          		INISAFECore.CoreLogger(INISAFECore.INFO, "랜덤값(R)이 존재하지 않습니다.");
          		// 개인키에 VID가 존재하지 않을때는 null로 리턴한다.
          		return null; 
        	}
    	} catch (ASN1Exception e) {
    		LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
    		throw new INICoreException(e);
    	} catch (Exception e) {
    		LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
    		throw new INICoreException(e);
    	}
        BERDecoder berDecoder = null;
        try {
        	// Only the first value of the attribute is decoded; any further values are ignored.
        	berDecoder = new BERDecoder(vidAt.attributeAt(0));
            byte[] bitStringBytes = berDecoder.decodeBitString().getAsByteArray();
            if (isBase64) {
            	bitStringBytes = Base64Util.encode(bitStringBytes, false);
            }
            result = bitStringBytes;
        } catch(Exception secE) {
          	// VID 디코딩에 실패하면 null을 리턴한다.
        	result = null;
        }
        return result;
    }
    
    
    /**
     * Expects Base64 text, decodes it, parses it as an EncryptedPrivateKeyInfo and returns the
     * re-encoded DER, so the structure is checked while it is converted.
     */
    public static byte[] getEncryptedPrivateKeyInfo (byte[] derKey) throws INICoreException {
    	EncryptedPrivateKeyInfo epkInfo = null;
    	try {
    		epkInfo = new EncryptedPrivateKeyInfo (Base64Util.decode(derKey));
    		return epkInfo.getEncoded();
    	} catch (Exception e) {
    		LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
    		throw new INICoreException(e);
    	}
    }
    

    /**
     * Parses the bytes as an RSA CRT private key. On InvalidKeyException it prints the stack trace
     * and returns null instead of throwing, so callers must check the result for null.
     */
    public static PrivateKey getPrivateKey (byte[] keyData) {
    	PrivateKey pk = null;
        try {
			pk = new RSAPrivateCrtKeyImpl (keyData);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return pk;
	}

	static public Object[] getKCDSAKeyPair() throws INICoreException{
		// Default sizes 2048 and 224 are passed as ln and ls to the parameter generation spec.
		return getKCDSAKeyPair(2048, 224);
	}
	/**
	 * Generates domain parameters with an AlgorithmParameterGenerator, extracts them as
	 * KCDSAParameterSpec and initialises the key pair generator with them. Parameters are
	 * generated fresh on every call, and the result has the same {public, private} layout as
	 * generate().
	 */
	static public Object[] getKCDSAKeyPair(int ln, int ls) throws INICoreException {
        Object[] kp = new Object[2];
		try{
			com.lordara.provider.crypto.spec.KCDSAGenParameterSpec paramSpecKCDSA 
				= new com.lordara.provider.crypto.spec.KCDSAGenParameterSpec(ln, ls);
			java.security.SecureRandom r = java.security.SecureRandom.getInstance("FIPS186-2Appendix3", LordaraProvider.NAME);
			AlgorithmParameterGenerator apg = java.security.AlgorithmParameterGenerator.getInstance("KCDSA", LordaraProvider.NAME);
			apg.init(paramSpecKCDSA);
			java.security.AlgorithmParameters params = apg.generateParameters();
			com.lordara.provider.crypto.spec.KCDSAParameterSpec params2 = 
				(com.lordara.provider.crypto.spec.KCDSAParameterSpec)params.getParameterSpec(com.lordara.provider.crypto.spec.KCDSAParameterSpec.class);
	    	KeyPairGenerator key 
    	    			= KeyPairGenerator.getInstance("KCDSA", LordaraProvider.NAME);
    	    key.initialize(params2, r);
    	    KeyPair kp2 = key.generateKeyPair() ;
    	    kp[0] = kp2.getPublic();
    	    kp[1] = kp2.getPrivate();
		}catch(Exception e){
			// Failures are wrapped without being logged, unlike most methods here.
			throw new INICoreException(e);
		}
		return kp;

	}
	/**
	 * Reads a DER SEQUENCE in the PKCS #1 RSAPrivateKey order: version, modulus, public exponent,
	 * private exponent, p, q, the two CRT exponents and the CRT coefficient. The fields must be
	 * decoded in exactly this order.
	 */
	public static RSAPrivateCrtKey decodeRSAPrivateKey(byte[] privateKeyAsn1Blob)
		throws INICoreException 
	{
		try {
		    DERDecoder decoder = new DERDecoder(privateKeyAsn1Blob);
			int seqOpt = decoder.decodeSequence();
			int version = decoder.decodeIntegerAsInt();
			BigInteger publicModulus = decoder.decodeInteger();
			BigInteger publicExponent = decoder.decodeInteger();
			BigInteger privateExponent = decoder.decodeInteger();
			BigInteger primeP = decoder.decodeInteger();
			BigInteger primeQ = decoder.decodeInteger();
			BigInteger exponentP = decoder.decodeInteger();
			BigInteger exponentQ = decoder.decodeInteger();
			BigInteger coefficient = decoder.decodeInteger();
			decoder.endOf(seqOpt);
			return new RSAPrivateCrtKeyImpl(publicModulus, publicExponent,
				privateExponent, primeP, primeQ, exponentP, exponentQ, coefficient);
		} catch (Exception ioe) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ioe);
			// The original exception type is lost; only its message survives, inside the brackets
			// of the INICoreException text.
			throw new INICoreException("decodeRSAPrivateKey:" + "Exception" + ":[" + ioe.getMessage() + "]");
		}
	}
	
	/**
	 * Builds an in-memory PKCS12 KeyStore holding one key entry under the alias User, with the
	 * entry and the store both protected by the same password, and returns its serialized bytes.
	 */
	public static byte[] savePKCS12(Certificate[] chainCert, PrivateKey privateKey, String password) throws Exception {
		try {
			final String alias = "User";
			
			LordaraPKCS12Provider.addAsProvider();
			// getInstance throws NoSuchProviderException unless a provider registered under
			// exactly this name is present.
			KeyStore storeImport = KeyStore.getInstance("PKCS12", "InitechPKCS12Provider");
			// load(null, null) initialises an empty keystore, which KeyStore requires before
			// setKeyEntry.
			storeImport.load(null, null);
			String pwd = password;
			storeImport.setKeyEntry(alias, privateKey, pwd.toCharArray(), chainCert);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			storeImport.store(baos, pwd.toCharArray());
			return baos.toByteArray();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
	}
	
	/**
	 * Pairs chainCert[i] with privateKey[i] under the aliases User_0, User_1 and so on. For
	 * example, two certificates give User_0 and User_1. The loop runs to chainCert.length, so a
	 * shorter privateKey array raises ArrayIndexOutOfBoundsException, which is then wrapped and
	 * rethrown.
	 */
	public static byte[] savePKCS12(Certificate[] chainCert, PrivateKey[] privateKey, String password) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final String alias = "User_";
		try {
			PKCS12 p12 = new PKCS12();
			for (int i = 0; i < chainCert.length; i++) {
				p12.addKeyPair(alias + i, privateKey[i], chainCert[i]);
			}
			
			p12.store(password.toCharArray(), baos);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		
		return baos.toByteArray();
	}
	
	/**
	 * Returns {DER certificate, encrypted PKCS #8 key} for the first key pair only, with the key
	 * re-encrypted under the container's password through getEncryptedPrivateKey.
	 */
	public static byte[][] loadPKCS12(String path, String password) throws Exception {
		byte[][] result = new byte[2][];
		LordaraProvider.addAsProvider();
		// changeMode is called unconditionally here, unlike the flag-guarded call in the static
		// initializer, and cryptoMode is left unchanged.
		LordaraProvider.changeMode();
		LordaraPKCS12Provider.addAsProvider();
		FileInputStream fin = new FileInputStream(path);
		PKCS12 p12 = new PKCS12();
		
		// A false result from load is treated as a failed integrity check and reported as invalid
		// mac.
		if (p12.load(password.toCharArray(), fin) == false) {
			throw new Exception("invalid mac");
		};
		Enumeration pe = p12.getKeyPairs();
		// A container with no key pairs makes nextElement throw NoSuchElementException, as the
		// Enumeration contract specifies.
		CertificateAndPrivateKey cp = (CertificateAndPrivateKey) pe.nextElement();
	
		result[0] = ((X509Certificate) cp.getCertificate()).getEncoded();
		result[1] = getEncryptedPrivateKey(cp.getPrivateKey(), password);
	
		return result;
	}

	/**
	 * Works like loadPKCS12 but returns every key pair, each as a byte[2][] {certificate,
	 * encrypted key}, in enumeration order.
	 */
	public static Vector loadsPKCS12fromFile(String path, String password) throws Exception {
		LordaraProvider.addAsProvider();
		LordaraProvider.changeMode();
		LordaraPKCS12Provider.addAsProvider();
		FileInputStream fin = new FileInputStream(path);
		PKCS12 p12 = new PKCS12();
		Vector vectorResult = new Vector();
		try {
			if (p12.load(password.toCharArray(), fin) == false) {
				throw new Exception("invalid mac");
			}
			
			Enumeration pe = p12.getKeyPairs();
			while (pe.hasMoreElements()) {
				byte[][] result = new byte[2][];
				CertificateAndPrivateKey cp = (CertificateAndPrivateKey) pe.nextElement();
			
				result[0] = ((X509Certificate) cp.getCertificate()).getEncoded();
				result[1] = getEncryptedPrivateKey(cp.getPrivateKey(), password);
			
				vectorResult.add(result);
			}
		
		} catch(IOException ie)
		{
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ie);
			
			// The IOException is replaced by a bare Exception named after the first cause found in
			// its text, checked in this order. For example, text containing both
			// BadPaddingException and ASN1Exception yields BadPaddingException.
			if (ie.toString().indexOf("BadPaddingException") > -1) 
			{
				throw new Exception("BadPaddingException");
			} 
			else if (ie.toString().indexOf("NoSuchAlgorithmException") > -1) 
			{
				throw new Exception("NoSuchAlgorithmException");
			} 
			else if (ie.toString().indexOf("NoSuchProviderException") > -1) 
			{
				throw new Exception("NoSuchProviderException");
			}
			else if (ie.toString().indexOf("ASN1Exception") > -1) 
			{
				throw new Exception("ASN1Exception");
			} 
			else if (ie.toString().indexOf("PKCS12Exception") > -1) 
			{
				throw new Exception("PKCS12Exception");
			}
			else
			{
				throw new Exception(ie.toString()+", PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
			}
		} catch (Exception e) {
			// Exceptions thrown from the IOException branch are not caught here, because a catch
			// clause does not cover throws from a sibling catch. Others are wrapped with the
			// suffix appended; for example, invalid mac becomes java.lang.Exception: invalid mac
			// followed by the load-error text.
			INISAFECore.CoreLogger(INISAFECore.ERROR, " PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(e.toString()+", PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
		}
	
		return vectorResult;
	}
	
	/**
	 * Same as loadsPKCS12fromFile, except the container arrives as Base64 text and is decoded in
	 * memory, so no file is opened.
	 */
	public static Vector loadsPKCS12(String pkcs12str, String password) throws Exception {
		LordaraProvider.addAsProvider();
		LordaraProvider.changeMode();
	
		LordaraPKCS12Provider.addAsProvider();
		PKCS12 p12 = new PKCS12();
		Vector vectorResult = new Vector();

		try {
			// getBytes uses the default charset; Base64 text is ASCII, so the bytes match the
			// characters.
			ByteArrayInputStream fin = new ByteArrayInputStream (Base64Util.decode(pkcs12str.getBytes()));
			if (p12.load(password.toCharArray(), fin) == false) {
				throw new Exception("invalid mac");
			}
			
			Enumeration pe = p12.getKeyPairs();
			while (pe.hasMoreElements()) {
				byte[][] result = new byte[2][];
				CertificateAndPrivateKey cp = (CertificateAndPrivateKey) pe.nextElement();
			
				result[0] = ((X509Certificate) cp.getCertificate()).getEncoded();
				result[1] = getEncryptedPrivateKey(cp.getPrivateKey(), password);
			
				vectorResult.add(result);
			}
		
		} catch(IOException ie)
		{
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ie);
			
			// Same text-based mapping as the file loader: the first match in this order wins, and
			// these throws bypass the general handler below.
			if (ie.toString().indexOf("BadPaddingException") > -1) 
			{
				throw new Exception("BadPaddingException");
			} 
			else if (ie.toString().indexOf("NoSuchAlgorithmException") > -1) 
			{
				throw new Exception("NoSuchAlgorithmException");
			} 
			else if (ie.toString().indexOf("NoSuchProviderException") > -1) 
			{
				throw new Exception("NoSuchProviderException");
			}
			else if (ie.toString().indexOf("ASN1Exception") > -1) 
			{
				throw new Exception("ASN1Exception");
			} 
			else if (ie.toString().indexOf("PKCS12Exception") > -1) 
			{
				throw new Exception("PKCS12Exception");
			}
			else
			{
				throw new Exception(ie.toString()+", PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
			}
		} catch (Exception e) {
			// Failures other than IOException, such as invalid mac or a missing key pair, are
			// logged and rethrown with the load-error suffix appended to their text.
			INISAFECore.CoreLogger(INISAFECore.ERROR, " PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(e.toString()+", PKCS12 인증서 로드 중에 오류가 발생했습니다. ");
		}
		
		return vectorResult;
	}	
}
