package com.lordara.pkcs.pkcs11.jce;

import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

/**
 * JCEToken 객체
 *
 */
public class JCEToken {
	/**
	 * A slot's keystore and JCE providers. The rule-file setters fill in class names and paths,
	 * then init builds the objects.
	 */
	public long slotID;
	// JCETokenInfo
	public String keyStorePath;
	public String keyStoreAlg;
	public String keyStoreProviderName;
	public String signatureProviderName;
	public String messageDigestProviderName;
	public String keyPairGeneratorProviderName;
	public String cipherProviderName;
	public String keyGeneratorProviderName;
	public String secureRandomProviderName;
	
	// JCEToken
	/** Security provider objects */
	public Provider keyStoreProvider;
	public Provider signatureProvider;
	public Provider messageDigestProvider;
	public Provider keyPairGeneratorProvider;
	public Provider cipherProvider;
	public Provider keyGeneratorProvider;
	public Provider secureRandomProvider;
	/** KeyStore관련 */
	public KeyStore keyStore;
	/** Object 관리자 */
	public JCEObjectManager objManager;
	/** user pin */
	public char[] pin;
	
	/**
	 * 지정된 slot 및 token을 초기화하는 작업을 수행
	 * 
	 * @param pin Key Store가 처리될 때 사용하는 password
	 * @throws PKCS11Exception
	 */
	public void init(char[] pin) throws PKCS11Exception {
		FileInputStream fis = null;
		try {
			// Providers must be registered before step 2, because KeyStore.getInstance looks its
			// provider up by name. checkAndSetProvider runs on every init but only adds names not
			// yet registered.
			this.pin = pin;
			// 1.Initialize Security Provider
			//initialize all the presupplied security provider objects (function 사용)
			if (keyStoreProvider == null) initProvider(); // made once: initProvider drops the class names
			//check and setting each security provider objects (guide)
			checkAndSetProvider();
			
			// 2.Initialize KeyStore
			keyStore = KeyStore.getInstance(keyStoreAlg, keyStoreProvider.getName());
			// keyStorePath must name an existing keystore file; init never creates one.
			fis = new FileInputStream(keyStorePath);
			// The same pin checks the keystore and is kept for later getKey and store calls.
			keyStore.load(fis, pin);
			
			// 3.Initialize ObjectManager
			objManager = new JCEObjectManager();
			// ObjectManager에 keyStore와 pin 값을 전달한다.
			objManager.init(keyStore, pin);
		}
		catch(Exception ex) {
			ex.printStackTrace();
			throw new PKCS11Exception(ex.toString());
		}
		finally {
			// Close errors are ignored so they cannot replace the exception already thrown.
			try { if(fis != null) { fis.close(); } } catch(Exception ex) {}
		}
	}
	/**
	 * 작업이 완료된 이후 token을 release하기 위해 사용
	 * (keyStore 저장 목적)
	 * @throws PKCS11Exception
	 */
	public void finalize() throws PKCS11Exception {
		// This overrides Object.finalize, so the garbage collector may call it too. Each call
		// rewrites the file at keyStorePath using pin.
		FileOutputStream fos = null;
		try {
			// store the key store to the file
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The keystore is written to memory first, so the existing file is opened for writing
			// only after store has succeeded.
			keyStore.store(bos, pin);
			fos = new FileOutputStream(keyStorePath);
			fos.write(bos.toByteArray());
		}
		catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
		finally {
			try { if(fos != null) { fos.close(); } } catch(Exception ex) {}
		}
	}
	/**
	 * provider 초기화 함수.
	 * @throws Exception
	 */
	public void initProvider() throws Exception {
		// Each class must extend Provider and have a public no-argument constructor. Each name is
		// cleared once loaded, so a later call gets null names.
		Class c = Class.forName(keyStoreProviderName);
		keyStoreProviderName 			= null;
		keyStoreProvider 				= (Provider) c.newInstance();
		c 								= Class.forName(signatureProviderName);
		signatureProviderName 			= null;
		signatureProvider 				= (Provider) c.newInstance();
		c 								= Class.forName(messageDigestProviderName);
		messageDigestProviderName 		= null;
		messageDigestProvider 			= (Provider) c.newInstance();
		c 								= Class.forName(keyPairGeneratorProviderName);
		keyPairGeneratorProviderName 	= null;
		keyPairGeneratorProvider 		= (Provider) c.newInstance();
		c 								= Class.forName(cipherProviderName);
		cipherProviderName 				= null;
		cipherProvider 					= (Provider) c.newInstance();
		c 								= Class.forName(keyGeneratorProviderName);
		keyGeneratorProviderName 		= null;
		keyGeneratorProvider 			= (Provider) c.newInstance();
		c 								= Class.forName(secureRandomProviderName);
		secureRandomProviderName 		= null;
		secureRandomProvider 			= (Provider) c.newInstance();
	}
	/**
	 * SecurityProvider 등록 여부 확인 함수
	 * Security class의 Static method를 통해 각 securityProvider 타입의 등록 여부 확인.
	 * 미등록 SecurityProvider 객체를 찾게되면 Security class <method>addProvider함수를 통해
	 * 등록시킨다.
	 */
	public void checkAndSetProvider() {
		// The lookup is by name. If a provider with that name is already registered, it is used
		// instead of this instance. addProvider appends at the lowest priority.
		if(Security.getProvider(keyStoreProvider.getName()) == null) {
			Security.addProvider(keyStoreProvider);
		}
		if(Security.getProvider(signatureProvider.getName()) == null) {
			Security.addProvider(signatureProvider);
		}
		if(Security.getProvider(messageDigestProvider.getName()) == null) {
			Security.addProvider(messageDigestProvider);
		}
		if(Security.getProvider(keyPairGeneratorProvider.getName()) == null) {
			Security.addProvider(keyPairGeneratorProvider);
		}
		if(Security.getProvider(cipherProvider.getName()) == null) {
			Security.addProvider(cipherProvider);
		}
		if(Security.getProvider(keyGeneratorProvider.getName()) == null) {
			Security.addProvider(keyGeneratorProvider);
		}
		if(Security.getProvider(secureRandomProvider.getName()) == null) {
			Security.addProvider(secureRandomProvider);
		}
	}
	/* setters for rule file */
	public void setSlotID(String strSlotID) {
		// Non-numeric text throws NumberFormatException.
		slotID = Long.parseLong(strSlotID);
	}
	/**
	 * One setter for three values, matching the three-parameter key-store rule.
	 */
	public void setKeyStore(String prov, String path, String alg) {
		keyStoreProviderName 	= prov;
		keyStorePath 			= path;
		keyStoreAlg 			= alg;
	}
	public void setSignature(String prov) {
		signatureProviderName 	= prov;
	}
	public void setMessageDigest(String prov) {
		messageDigestProviderName = prov;
	}
	public void setKeyPairGenerator(String prov) {
		keyPairGeneratorProviderName = prov;
	}
	public void setCipher(String prov) {
		cipherProviderName = prov;
	}
	/**
	 * KeyGenerator provider 클래스명 설정.
	 * @param prov	provider 클래스명
	 */
	public void setKeyGenerator(String prov) {
		keyGeneratorProviderName = prov;
	}
	public void setSecureRandom(String prov) {
		secureRandomProviderName = prov;
	}
}
