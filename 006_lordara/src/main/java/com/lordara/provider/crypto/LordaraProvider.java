/*
 * Builds a Java security provider whose property table maps engine and algorithm names to
 * implementation class names, with two sets of services: a smaller set written by puts2 and a
 * fuller set written by puts. The static mode flag and PROVIDER_STATUS are shared by every
 * registration path. Each path sets the status to in-progress, calls Security.addProvider, then
 * sets it to finished. checkProviderObject polls that status, looks the provider up by NAME, and
 * registers one itself through addProvider when none is installed. getImplementation resolves a
 * name, following alias entries, to a class and instantiates it by reflection.
 */
package com.lordara.provider.crypto;

import com.lordara.cryptox.KSXRuntimeException;

import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;

public final class LordaraProvider extends java.security.Provider {

	/**
	 * NAME is the key used with Security.getProvider and Security.removeProvider, so every lookup
	 * and removal in this class depends on it matching the name passed to the superclass
	 * constructor.
	 */
	public static String	NAME	= "Lordara";
	public static String	VERSION	= "4.1.4";
	/**
	 * VERSION_DOUBLE is the version handed to the Provider constructor; VERSION is not passed
	 * there. The field is not final, so info and warnMsg read it during static initialisation in
	 * textual order, and declaring either of them above this line would build them with 0.0.
	 */
	public static double VERSION_DOUBLE = 4.1;
	public static String	info	= "Lordara Security Provider(INISAFE Crypto) v"+VERSION_DOUBLE+", SEED, ARIA, AES, 3DES, RSA, KCDSA, DSA, ECDSA, SHA2, MD5, SHA1, HAS160 etc. support";

	/**
	 * Printed to both stdout and stderr by the static block, only when logging is on and the class
	 * was loaded from a path containing /web-inf/lib.
	 */
	private static String warnMsg = "[WARNING!!] INISAFE Crypto for Java 모듈(INICrypto_v"+VERSION_DOUBLE+".jar)을 ~WEB-INF/lib 경로에 넣어서 사용하실 경우\n            정상작동을 보장할 수 없습니다. 본 모듈를 ~WEB-INF/lib 가 아닌 다른 폴더에 위치 시키시고\n            CLASSPATH 로 직접 경로를 설정하시거나, {JAVA_HOME}/jre/lib/ext 에 위치시켜서 사용하시기 바랍니다.\n";

	/**
	 * An unset static int starts at 0, which equals ADMIN, until setRole is called.
	 */
	private static int role;
	public final static int ADMIN = 0;
	public final static int USER = 1;
	
	/**
	 * Read by isProvenMode, printMode and addProvider. It is written by addAsProvider(),
	 * changeMode and the two-flag constructor, so the most recent of those calls decides the mode.
	 */
	private static boolean mode = true;// 검증된 알고리즘으로만 볼것인가 아닌가를 결정한다.
	
	/**
	 * Gates every diagnostic print in this class except the two messages in addProvider, which are
	 * printed unconditionally.
	 */
	public static boolean isPrint = false;
	
	static{
		// Only the value "on", in any letter case, enables logging. "off", a missing property and
		// any other text all leave isPrint false, so the two else branches give the same result.
		String tmp = System.getProperty("com.lordara.crypto.log", "off");
		if(tmp.equalsIgnoreCase("on")){
			isPrint = true;
		}else if(tmp.equalsIgnoreCase("off")){
			isPrint = false;
		}else{
			isPrint = false;	
		}
		if(isPrint)
			System.out.println("Lordara Crypto Provider v"+VERSION_DOUBLE+" load start!!!");
		
		Object obj = new Object();
		// Resolves the absolute resource path of this class file through the class of a plain
		// Object. A null URL skips the location check entirely.
		URL clsUrl = obj.getClass().getResource("/com/lordara/provider/crypto/LordaraProvider.class");
		if(clsUrl != null){
			// Lowercased so that a path containing "/WEB-INF/lib" in any case matches the
			// lowercase search below.
			String clsPath = clsUrl.toString().toLowerCase();
			if(isPrint)
				System.out.println("Lordara Crypto Library Path : "+clsPath);
			if(clsPath.indexOf("/web-inf/lib") >= 0){
				if(isPrint){
					System.out.println(warnMsg);
					System.err.println(warnMsg);
				}
			}
		}
	}
	
	/**
	 * Forces proven mode before registering. The no-arg constructor then registers the puts2 set
	 * only if the self-test allows it.
	 */
	public static void addAsProvider(){
		mode = true;
		PROVIDER_STATUS = PROVIDER_ING;
		Security.addProvider(new LordaraProvider());
		PROVIDER_STATUS = PROVIDER_END;
	}
	
	/**
	 * Uses the one-argument constructor, so the full puts set is registered without calling
	 * SelfTest.powerUp, and mode is left as it was.
	 */
	static void SelfTestProvider(){
		PROVIDER_STATUS = PROVIDER_ING;
		Security.addProvider(new LordaraProvider(true));
		PROVIDER_STATUS = PROVIDER_END;
	}
	
	// Provider 가 등록되어 있지 않을 때 현재 모드로 한 번만 직접 등록한다
	private synchronized static java.security.Provider addProvider(){
		if(!provider_work){
			if(mode){
				Security.addProvider(new LordaraProvider(true, true));
				System.out.println("LORDARA Provider 등록이 원활하지 않아 검증 모드로 등록 합니다.(Prove Mode)");
			}else{
				Security.addProvider(new LordaraProvider(false, false));
				System.out.println("LORDARA Provider 등록이 원활하지 않아 비검증 모드로 등록 합니다.(None Prove Mode)");
			}
			// Set only after registering, so later calls go straight to the lookup below. No other
			// method resets it.
			provider_work = true;
			PROVIDER_STATUS = PROVIDER_END;
		}
	
		return Security.getProvider(LordaraProvider.NAME);
	}
	
	/**
	 * These three values must stay 0, 1 and 2, because checkProviderObject switches on those
	 * literal numbers rather than on these fields.
	 */
	private static int PROVIDER_NOT = 0;
	private static int PROVIDER_ING =1;
	private static int PROVIDER_END = 2;
	private static int PROVIDER_STATUS = PROVIDER_NOT;
	private static boolean provider_work = false;
	
	/**
	 * Waits while another thread is registering, then returns the installed provider or registers
	 * one. For example, with status stuck at in-progress and no provider installed, it polls for
	 * about five seconds and then falls through to addProvider.
	 */
	public static java.security.Provider checkProviderObject(){
		switch(PROVIDER_STATUS){
			case 0:
			case 1:
				// ing counts polls. The loop ends as soon as the status reaches PROVIDER_END, or
				// after 500 sleeps of 10 ms each, about 5 seconds in total.
				int ing = 0;
				try{
					while(true){
								if(PROVIDER_STATUS == PROVIDER_END)
									break;
								++ing;
								// An interruption during sleep is swallowed by the catch below,
								// which ends the wait early and continues to the lookup.
								Thread.sleep(10);
								if(ing >= 500)
									break;
					}
				}catch(Exception e){
					//Thread.sleep 하다가 exception 발생
				}
				break;
			case 2:
				break;
		}
		
		java.security.Provider prov = Security.getProvider(LordaraProvider.NAME);
		
		// A missing provider after the wait means no registration succeeded, so one is registered
		// here using the current mode.
		if(prov == null){
			prov = addProvider();
		}else{
			// An installed provider means registration already happened, so the status is marked
			// finished and later calls skip the wait.
			PROVIDER_STATUS = PROVIDER_END;
		}
		
		return prov;
	}
	
	/**
	 * The constructor called here also overwrites mode with provenFlag, so this is another way to
	 * switch modes.
	 */
	public static void addAsProvider(boolean selfTestFlag, boolean provenFlag){
		PROVIDER_STATUS = PROVIDER_ING;
		Security.addProvider(new LordaraProvider(selfTestFlag, provenFlag));
		PROVIDER_STATUS = PROVIDER_END;
	}

	/**
	 * Switches to the full, unproven service set. The provider is removed first because
	 * Security.addProvider does nothing when a provider with the same name is already installed.
	 * The new instance uses the one-argument constructor, so no self-test runs.
	 */
	public static void changeMode(){
		PROVIDER_STATUS = PROVIDER_ING;
		mode = false;
		if(isPrint)
			System.out.println("비검증용 모드로 전환합니다.");
		Security.removeProvider(NAME);
		Security.addProvider(new LordaraProvider(false));
		PROVIDER_STATUS = PROVIDER_END;
	}
	
	public static String getKryptonVersion() {
		return "INISAFE Crypto for Java with JCEX Version "+VERSION_DOUBLE;
	}
	
	/**
	 * Leaves mode unchanged. If SelfTest.isKSXRunnable returns false after powerUp, the provider
	 * is still constructed but its table holds no services.
	 */
	public LordaraProvider			()
	{
		super(NAME, VERSION_DOUBLE, info);
		SelfTest.powerUp();

		if(SelfTest.isKSXRunnable())
			puts2();
	}

	/**
	 * Sets mode first, then picks the service set. (true, true) runs the self-test and writes
	 * puts2. (true, false) runs the self-test and writes puts. (false, false) skips powerUp and
	 * writes puts. (false, true) matches no branch, so no services are registered.
	 */
	public LordaraProvider			(boolean selfTestFlag, boolean provenFlag)
	{
		super(NAME, VERSION_DOUBLE, info);

		mode = provenFlag;

		if(selfTestFlag && provenFlag)
		{
			SelfTest.powerUp();
			if(SelfTest.isKSXRunnable())
				puts2();
		}
		else if(selfTestFlag && !provenFlag)
		{
			SelfTest.powerUp();

			if(SelfTest.isKSXRunnable())
				puts();
		}
		else if(!selfTestFlag && !provenFlag)
		{
			// Passes 3 to SelfTest.setState in place of running powerUp before registering the
			// full set.
			SelfTest.setState(3);
			puts();
		}
	}

	/**
	 * The boolean argument is not read. It only distinguishes this overload, which always writes
	 * the full puts set with no self-test.
	 */
	LordaraProvider(boolean flag){
		super(NAME, VERSION_DOUBLE, info);
	
		puts();
	}
	
	/**
	 * Produces output only when isPrint is true, so with logging off it does nothing.
	 */
	public static void printMode(){
		if(mode){
			if(isPrint)
				System.out.println("암호검증용 모드입니다!");
		}else{
			if(isPrint)
				System.out.println("암호검증용 모드가 아닙니다!");
		}
	}
	public static boolean isProvenMode(){
		return mode;
	}
	
	/**
	 * Registers the smaller set: SEED and ARIA block ciphers, RSA and KCDSA keys and signatures,
	 * the SHA-2 digests, HMAC over SHA-2, the HashDRBG generators, X.509 certificates and PBES2.
	 * Names such as DES, MD5, SHA-1 and LEA are absent, so requesting them from a provider built
	 * this way fails.
	 */
	public void         puts2					()
	{
		putBlockCipher("SEED", "Seed");
		putBlockCipher("ARIA", "Aria");
		
		put("Cipher.RSA", "com.lordara.provider.crypto.cipher.RSA");
		put("KeyPairGenerator.RSA", "com.lordara.provider.crypto.rsa.RSAKeyPairGenerator");
		put("KeyPairGenerator.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAKeyPairGenerator");

		put("SecretKeyFactory.HMAC", "com.lordara.provider.crypto.mac.HMACKeyFactory");
		// These aliases send the HMAC-with-SHA-2 key factory names to the single HMAC key factory
		// class.
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA224", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA256", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA384", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA512", "HMAC");
		put("KeyFactory.RSA", "com.lordara.provider.crypto.rsa.RSAKeyFactory");
		put("KeyFactory.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
		put("KeyFactory.KCDSA1", "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");

		put("MessageDigest.SHA-224", "com.lordara.provider.crypto.md.SHA224");
		put("MessageDigest.SHA224", "com.lordara.provider.crypto.md.SHA224");
		put("MessageDigest.SHA-256", "com.lordara.provider.crypto.md.SHA256");
		put("MessageDigest.SHA256", "com.lordara.provider.crypto.md.SHA256");
		put("MessageDigest.SHA-384", "com.lordara.provider.crypto.md.SHA384");
		put("MessageDigest.SHA384", "com.lordara.provider.crypto.md.SHA384");
		put("MessageDigest.SHA-512", "com.lordara.provider.crypto.md.SHA512");
		put("MessageDigest.SHA512", "com.lordara.provider.crypto.md.SHA512");
		put("AlgorithmParameters.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
		put("AlgorithmParameters.KCDSA1", "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
		put("AlgorithmParameterGenerator.KCDSA",
				"com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");
		put("AlgorithmParameterGenerator.KCDSA1",
				"com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");
		put("AlgorithmParameters.SEED",
				"com.lordara.provider.crypto.cipher.SEEDParameters");
		put("Alg.Alias.AlgorithmParameters.SEEDecb", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDcbc", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDofb", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDcfb", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDctr", "SEED");
		put("AlgorithmParameters.ARIA",
				"com.lordara.provider.crypto.cipher.ARIAParameters");
		put("Alg.Alias.AlgorithmParameters.ARIAecb", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAcbc", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAofb", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAcfb", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIActr", "ARIA");
		put("Mac.HMACwithSHA224",
			 "com.lordara.provider.crypto.mac.HMACwithSHA224");
		put("Alg.Alias.Mac.HmacSHA224", "HMACwithSHA224");
		put("Mac.HMACwithSHA256",
			 "com.lordara.provider.crypto.mac.HMACwithSHA256");
		put("Alg.Alias.Mac.HmacSHA256", "HMACwithSHA256");
		put("Mac.HMACwithSHA384",
			 "com.lordara.provider.crypto.mac.HMACwithSHA384");
		put("Alg.Alias.Mac.HmacSHA384", "HMACwithSHA384");
		put("Mac.HMACwithSHA512",
			 "com.lordara.provider.crypto.mac.HMACwithSHA512");
		put("Alg.Alias.Mac.HmacSHA512", "HMACwithSHA512");
		put("Signature.SHA224withKCDSA",
			 "com.lordara.provider.crypto.kcdsa.SHA224withKCDSA");
		put("Signature.SHA256withKCDSA",
			 "com.lordara.provider.crypto.kcdsa.SHA256withKCDSA");
		put("Signature.SHA224withRSA",
			 "com.lordara.provider.crypto.rsa.SHA224withRSA");
		put("Signature.SHA256withRSA",
			 "com.lordara.provider.crypto.rsa.SHA256withRSA");
		put("SecureRandom.HashDRBG", "com.lordara.provider.crypto.random.HashDRBG");
		put("SecureRandom.HASHDRBGSHA224", "com.lordara.provider.crypto.random.HASHDRBGSHA224");
		put("SecureRandom.HASHDRBGSHA256", "com.lordara.provider.crypto.random.HASHDRBGSHA256");
		put("SecureRandom.HASHDRBGSHA384", "com.lordara.provider.crypto.random.HASHDRBGSHA384");
		put("SecureRandom.HASHDRBGSHA512", "com.lordara.provider.crypto.random.HASHDRBGSHA512");

		put("CertificateFactory.X.509", "com.lordara.x509.X509CertificateFactory");
		
		put("Cipher.PBES2",						"com.lordara.provider.crypto.cipher.PBES2");
		put("AlgorithmParameters.PBE",			"com.lordara.provider.crypto.cipher.PBEParameters");
		put("AlgorithmParameterGenerator.PBE",	"com.lordara.provider.crypto.cipher.PBEParameterGenerator");
		put("SecretKeyFactory.PKCS5",			"com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
	}

	/**
	 * Cache for checkKSXRandom, filled on the first call through classForName.
	 */
	private static Class providerClass = null;
	
	/**
	 * The parameter shadows the static field, hence the class-qualified assignment. Any value
	 * other than 0 or 1 throws KSXRuntimeException, and the stored role is left unchanged.
	 */
	public static void 	setRole(int role){
		if (role != USER && role != ADMIN) throw new KSXRuntimeException("not supported role");
		
		LordaraProvider.role = role;
	}
	
	public static int getRole(){
		return LordaraProvider.role;
	}
	
	public static void 	checkKSXRandom(SecureRandom sr){
		// Passes only when the SecureRandom came from an instance of exactly this class. A null
		// argument, or a generator from any other provider class including a subclass, throws
		// KSXRuntimeException.
		if(sr == null || (sr.getProvider().getClass() != (providerClass == null?providerClass = classForName("com.lordara.provider.crypto.LordaraProvider"):providerClass)  )){
			throw new KSXRuntimeException("KS X ISO/IEC 24759 표준에 따라 SecurenRandom의 생성자가 자신(LordaraProvider)인지 확인합니다.");
		}
	}
	
	/**
	 * Writes all mode entries for one block cipher by appending a mode suffix to className. For
	 * example, ("SEED", "Seed") maps "Cipher.SEED/CBC" to
	 * "com.lordara.provider.crypto.cipher.Seedcbc", and "Cipher.SEED/OFB" to
	 * "...cipher.Seedofbiso".
	 */
	private void 		putBlockCipher				(String cipherName, String className) {
		
		put("Cipher." + cipherName + "/ECB/NoPadding", "com.lordara.provider.crypto.cipher." + className);
		
		put("Cipher."+cipherName+"/ECB",
			"com.lordara.provider.crypto.cipher."+className+"ecb");
		put("Cipher."+cipherName+"/CBC",
			"com.lordara.provider.crypto.cipher."+className+"cbc");
		// OFB and OFBISO share the ofbiso class, and CFB, CFB8 and CFB128 below share the cfbiso
		// class.
		put("Cipher."+cipherName+"/OFB",
			"com.lordara.provider.crypto.cipher."+className+"ofbiso");
		put("Cipher."+cipherName+"/OFBISO",
			"com.lordara.provider.crypto.cipher."+className+"ofbiso");
		put("Cipher."+cipherName+"/CFB",
			"com.lordara.provider.crypto.cipher."+className+"cfbiso");	
		put("Cipher."+cipherName+"/CFB8",
			"com.lordara.provider.crypto.cipher."+className+"cfbiso");			
		put("Cipher."+cipherName+"/CFB128",
			"com.lordara.provider.crypto.cipher."+className+"cfbiso");
		put("Cipher."+cipherName+"/CTR",
			"com.lordara.provider.crypto.cipher."+className+"ctriso");
		
		// A bare cipher name is an alias for ECB. For example, a lookup of "SEED" resolves to
		// "SEED/ECB" and then to the ecb class.
		put("Alg.Alias.Cipher."+cipherName,
			cipherName+"/ECB");
		
		put("Alg.Alias.Cipher."+cipherName+"ecb",
			cipherName+"/ECB");
		put("Alg.Alias.Cipher."+cipherName+"cbc",
			cipherName+"/CBC");
		put("Alg.Alias.Cipher."+cipherName+"ofb",
			cipherName+"/OFB");
		// Same key as the line above. Because put replaces an existing entry, the ofb alias ends
		// up pointing at /OFBISO. Both targets name the same ofbiso class.
		put("Alg.Alias.Cipher."+cipherName+"ofb",
			cipherName+"/OFBISO");
		put("Alg.Alias.Cipher."+cipherName+"ofbiso",
			cipherName+"/OFBISO");
		put("Alg.Alias.Cipher."+cipherName+"ofb128",
			cipherName+"/OFBISO");
		// These alias names contain a slash, so mode strings such as "SEED/OFB64" or "SEED/OFB8"
		// all resolve to the OFBISO entry.
		put("Alg.Alias.Cipher."+cipherName+"/OFB128",
			cipherName+"/OFBISO");
		put("Alg.Alias.Cipher."+cipherName+"/OFB64",
			cipherName+"/OFBISO");
		put("Alg.Alias.Cipher."+cipherName+"/OFB32",
			cipherName+"/OFBISO");
		put("Alg.Alias.Cipher."+cipherName+"/OFB16",
			cipherName+"/OFBISO");
		put("Alg.Alias.Cipher."+cipherName+"/OFB8",
			cipherName+"/OFBISO");
		put("Alg.Alias.Cipher."+cipherName+"/CTR",
			cipherName+"/CTR");
		put("Alg.Alias.Cipher."+cipherName+"cfb",
			cipherName+"/CFB");
		put("Alg.Alias.Cipher."+cipherName+"/CFB8",
			cipherName+"/CFB");
		put("Alg.Alias.Cipher."+cipherName+"/CFB128",
			cipherName+"/CFB");

		// One key generator per cipher, named className plus "KeyGenerator". The aliases below let
		// mode-qualified names such as "SEED/CBC" or "SEEDcbc" reach it.
		put("KeyGenerator."+cipherName,
			"com.lordara.provider.crypto.cipher."+className+"KeyGenerator");

		put("Alg.Alias.KeyGenerator."+cipherName+"/CTR",
		    cipherName);
		put("Alg.Alias.KeyGenerator."+cipherName+"/ECB",
            cipherName);
		put("Alg.Alias.KeyGenerator."+cipherName+"/CBC",
            cipherName);
		put("Alg.Alias.KeyGenerator."+cipherName+"/OFB",
            cipherName);
		put("Alg.Alias.KeyGenerator."+cipherName+"/CFB",
            cipherName);
		put("Alg.Alias.KeyGenerator."+cipherName+"ecb",
            cipherName);
		put("Alg.Alias.KeyGenerator."+cipherName+"cbc",
            cipherName);
		put("Alg.Alias.KeyGenerator."+cipherName+"ofb",
            cipherName);
		put("Alg.Alias.KeyGenerator."+cipherName+"cfb",
			cipherName);

		// Same pattern as the key generator: one className plus "KeyFactory" class, reachable
		// through mode-qualified aliases.
		put("SecretKeyFactory."+cipherName,
			"com.lordara.provider.crypto.cipher."+className+"KeyFactory");

		put("Alg.Alias.SecretKeyFactory."+cipherName+"/CTR",
            	cipherName);
		put("Alg.Alias.SecretKeyFactory."+cipherName+"/ECB",
            	cipherName);
		put("Alg.Alias.SecretKeyFactory."+cipherName+"/CBC",
            	cipherName);
		put("Alg.Alias.SecretKeyFactory."+cipherName+"/OFB",
            	cipherName);
		put("Alg.Alias.SecretKeyFactory."+cipherName+"/CFB",
            	cipherName);
		put("Alg.Alias.SecretKeyFactory."+cipherName+"ecb",
            	cipherName);
		put("Alg.Alias.SecretKeyFactory."+cipherName+"cbc",
            	cipherName);
		put("Alg.Alias.SecretKeyFactory."+cipherName+"ofb",
            	cipherName);
		put("Alg.Alias.SecretKeyFactory."+cipherName+"cfb",
			cipherName);
	}

	/**
	 * Registers the fuller set, which adds LEA, DES, 3DES, RC2, RC4, RC5, AES, DH, DSA, ECDSA,
	 * MD5, SHA-1, HAS160, RIPEMD160, older random generators and PBE ciphers to the proven
	 * algorithms.
	 */
	private void		puts					()
	{
		
		putBlockCipher("SEED", "Seed");
		putBlockCipher("ARIA", "Aria");
		putBlockCipher("LEA", "Lea");
		
		put("SEED/CBC/PKCS5Padding", "com.lordara.provider.crypto.cipher.sun.Seedcbcpk5");
		
		// putBlockCipher writes SecretKeyFactory.SSSS and KeyGenerator.SSSS with SSSS-prefixed
		// classes. The two puts that follow replace them with the Seed key factory and key
		// generator.
		putBlockCipher("SSSS", "SSSS");
		
		put("SecretKeyFactory.SSSS", "com.lordara.provider.crypto.cipher.SeedKeyFactory");
		put("KeyGenerator.SSSS", "com.lordara.provider.crypto.cipher.SeedKeyGenerator");
		
		// SEEDX reuses the SSSS cipher classes, and its key factory and generator are likewise
		// replaced with the Seed ones right after.
		putBlockCipher("SEEDX", "SSSS");
		put("SecretKeyFactory.SEEDX", "com.lordara.provider.crypto.cipher.SeedKeyFactory");
		put("KeyGenerator.SEEDX", "com.lordara.provider.crypto.cipher.SeedKeyGenerator");
		
		putBlockCipher("DES", "DES");
		putBlockCipher("DESede", "DESede");
		putBlockCipher("RC2", "RC2");
		putBlockCipher("RC5", "RC5");
		putBlockCipher("Rijndael", "Rijndael");
		// AES reuses the Rijndael implementation classes, so "Cipher.AES/CBC" maps to
		// "com.lordara.provider.crypto.cipher.Rijndaelcbc".
		putBlockCipher("AES", "Rijndael");

		// The class name carries a package segment, so "Cipher.NSEED/CBC" becomes
		// "com.lordara.provider.crypto.cipher.jni.NSeedcbc".
		putBlockCipher("NSEED", "jni.NSeed");

		put("Cipher.RC4",			"com.lordara.provider.crypto.cipher.RC4");
		put("Cipher.RSA",			"com.lordara.provider.crypto.cipher.RSA");
		put("KeyGenerator.RC4",			"com.lordara.provider.crypto.cipher.RC4KeyGenerator");

		put("KeyAgreement.DH",			"com.lordara.provider.crypto.dh.DHKeyAgreement");
		put("KeyAgreement.ESDH",			"com.lordara.provider.crypto.dh.ESDHKeyAgreement");

		put("KeyPairGenerator.RSA",
			 "com.lordara.provider.crypto.rsa.RSAKeyPairGenerator");
		put("KeyPairGenerator.KCDSA",
			 "com.lordara.provider.crypto.kcdsa.KCDSAKeyPairGenerator");
		put("KeyPairGenerator.DH",		 "com.lordara.provider.crypto.dh.DHKeyPairGenerator");
		put("KeyPairGenerator.DSA",		 "com.lordara.provider.crypto.dsa.DSAKeyPairGenerator");
		put("KeyPairGenerator.ECDSA",
				 "com.lordara.provider.crypto.ecdsa.ECDSAKeyPairGenerator");

		// Signature names act as aliases for the DSA key pair generator.
		put("Alg.Alias.KeyPairGenerator.MD5withDSA", "DSA");
		put("Alg.Alias.KeyPairGenerator.SHA1withDSA", "DSA");

		put("SecretKeyFactory.RC4",			"com.lordara.provider.crypto.cipher.RC4KeyFactory");
		put("SecretKeyFactory.PKCS5",		"com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		put("SecretKeyFactory.PBEWithSHAAnd3KeyTripleDES", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		put("SecretKeyFactory.PBEWithSHAAnd2KeyTripleDES", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		put("SecretKeyFactory.PBEWithSHAAnd128BitRC2", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		put("SecretKeyFactory.PBEWithSHAAnd40BitRC2", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		put("SecretKeyFactory.DEScbc",		"com.lordara.provider.crypto.cipher.DESKeyFactory");
		put("SecretKeyFactory.DESedecbc",	"com.lordara.provider.crypto.cipher.DESedeKeyFactory");
		put("SecretKeyFactory.RC2cbc",		"com.lordara.provider.crypto.cipher.RC2KeyFactory");
		put("SecretKeyFactory.RC5cbc",		"com.lordara.provider.crypto.cipher.RC5KeyFactory");
		put("SecretKeyFactory.Rijndaelcbc",	"com.lordara.provider.crypto.cipher.RijndaelKeyFactory");
		// The PBE names resolve, through getImplementation or the provider's alias lookup, to the
		// PKCS5 key factory.
		put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndDES", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndRC2", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndDES", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndRC2", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndDES", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndRC2", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDES", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDESede", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDESede3", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndRC2", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndRC5", "PKCS5");
		put("SecretKeyFactory.HMAC",               "com.lordara.provider.crypto.mac.HMACKeyFactory");
		put("Alg.Alias.SecretKeyFactory.HMACwithMD5", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithHAS160", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA1", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA224", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA256", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA384", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA512", "HMAC");
		// These aliases point at the DES and DESede key factories written earlier by
		// putBlockCipher.
		put("Alg.Alias.SecretKeyFactory.MACwithDES", "DES");
		put("Alg.Alias.SecretKeyFactory.MACwithDESede", "DESede");

		put("KeyFactory.RSA",			 "com.lordara.provider.crypto.rsa.RSAKeyFactory");
		put("KeyFactory.KCDSA",			 "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
		put("KeyFactory.KCDSA1",			 "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
		put("KeyFactory.DH",			 "com.lordara.provider.crypto.dh.DHKeyFactory");
		put("KeyFactory.DSA",			 "com.lordara.provider.crypto.dsa.DSAKeyFactory");
		put("KeyFactory.ECDSA",
			"com.lordara.provider.crypto.ecdsa.ECDSAKeyFactory");

		put("MessageDigest.HAS160",		 "com.lordara.provider.crypto.md.HAS160");
		put("MessageDigest.SHA-1",		 "com.lordara.provider.crypto.md.SHA1");
		put("MessageDigest.SHA-256",		 "com.lordara.provider.crypto.md.SHA256");
		put("MessageDigest.SHA-384",		 "com.lordara.provider.crypto.md.SHA384");
		put("MessageDigest.SHA-512",		 "com.lordara.provider.crypto.md.SHA512");
		put("MessageDigest.SHA-224",		 "com.lordara.provider.crypto.md.SHA224");
		put("MessageDigest.SHA256",		 "com.lordara.provider.crypto.md.SHA256");
		put("MessageDigest.SHA384",		 "com.lordara.provider.crypto.md.SHA384");
		put("MessageDigest.SHA512",		 "com.lordara.provider.crypto.md.SHA512");
		put("MessageDigest.SHA224",		 "com.lordara.provider.crypto.md.SHA224");
		// Only SHA-1 has a dashless alias. The SHA-2 names are registered twice as real entries
		// instead.
		put("Alg.Alias.MessageDigest.SHA1",	 "SHA-1");
		put("MessageDigest.MD5",		"com.lordara.provider.crypto.md.MD5");
		put("MessageDigest.RIPEMD160",	"com.lordara.provider.crypto.md.RIPEMD160");
		put("AlgorithmParameters.KCDSA",
			 "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
		put("AlgorithmParameters.KCDSA1",
			 "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
		put("AlgorithmParameterGenerator.KCDSA",
			 "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");
		put("AlgorithmParameterGenerator.KCDSA1",
			 "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");
		put("AlgorithmParameters.DSA",
			 "com.lordara.provider.crypto.dsa.DSAParameters");
		put("AlgorithmParameterGenerator.DSA",
			 "com.lordara.provider.crypto.dsa.DSAParameterGenerator");
		put("AlgorithmParameters.DH",
			 "com.lordara.provider.crypto.dh.DHParameters");
		put("AlgorithmParameterGenerator.DH",
			 "com.lordara.provider.crypto.dh.DHParameterGenerator");
		put("AlgorithmParameters.PBE",		 "com.lordara.provider.crypto.cipher.PBEParameters");
		put("AlgorithmParameterGenerator.PBE", "com.lordara.provider.crypto.cipher.PBEParameterGenerator");
		put("AlgorithmParameters.AES",
			 "com.lordara.provider.crypto.cipher.RijndaelParameters");
		// The AES mode aliases resolve to the Rijndael entry, which maps to the same parameters
		// class as AlgorithmParameters.AES.
		put("Alg.Alias.AlgorithmParameters.AESecb", "Rijndael");
		put("Alg.Alias.AlgorithmParameters.AEScbc", "Rijndael");
		put("Alg.Alias.AlgorithmParameters.AESofb", "Rijndael");
		put("Alg.Alias.AlgorithmParameters.AEScfb", "Rijndael");
		put("AlgorithmParameters.Rijndael",
			 	"com.lordara.provider.crypto.cipher.RijndaelParameters");
		put("Alg.Alias.AlgorithmParameters.Rijndaelecb", "Rijndael");
		put("Alg.Alias.AlgorithmParameters.Rijndaelcbc", "Rijndael");
		put("Alg.Alias.AlgorithmParameters.Rijndaelofb", "Rijndael");
		put("Alg.Alias.AlgorithmParameters.Rijndaelcfb", "Rijndael");
		put("AlgorithmParameters.DES",
			 	"com.lordara.provider.crypto.cipher.DESParameters");
		put("Alg.Alias.AlgorithmParameters.DESecb", "DES");
		put("Alg.Alias.AlgorithmParameters.DEScbc", "DES");
		put("Alg.Alias.AlgorithmParameters.DESofb", "DES");
		put("Alg.Alias.AlgorithmParameters.DEScfb", "DES");
		put("AlgorithmParameters.SEED",
				"com.lordara.provider.crypto.cipher.SEEDParameters");
		put("Alg.Alias.AlgorithmParameters.SEEDecb", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDcbc", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDofb", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDcfb", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDctr", "SEED");

		put("AlgorithmParameters.ARIA",
			 	"com.lordara.provider.crypto.cipher.ARIAParameters");
		put("Alg.Alias.AlgorithmParameters.ARIAecb", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAcbc", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAofb", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAcfb", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIActr", "ARIA");

		put("AlgorithmParameters.LEA",
				"com.lordara.provider.crypto.cipher.LEAParameters");
		put("Alg.Alias.AlgorithmParameters.LEAecb", "LEA");
		put("Alg.Alias.AlgorithmParameters.LEAcbc", "LEA");
		put("Alg.Alias.AlgorithmParameters.LEAofb", "LEA");
		put("Alg.Alias.AlgorithmParameters.LEAcfb", "LEA");
		put("Alg.Alias.AlgorithmParameters.LEActr", "LEA");
		
		put("AlgorithmParameters.DESede",
			 "com.lordara.provider.crypto.cipher.DESedeParameters");
		put("Alg.Alias.AlgorithmParameters.DESedeecb", "DESede");
		put("Alg.Alias.AlgorithmParameters.DESedecbc", "DESede");
		put("Alg.Alias.AlgorithmParameters.DESedeofb", "DESede");
		put("Alg.Alias.AlgorithmParameters.DESedecfb", "DESede");
		put("AlgorithmParameters.RC2",
			 "com.lordara.provider.crypto.cipher.RC2Parameters");
		put("Alg.Alias.AlgorithmParameters.RC2cbc", "RC2");
		put("Alg.Alias.AlgorithmParameters.RC2ofb", "RC2");
		put("Alg.Alias.AlgorithmParameters.RC2cfb", "RC2");
		put("AlgorithmParameters.RC5",
			 "com.lordara.provider.crypto.cipher.RC5Parameters");
		put("Alg.Alias.AlgorithmParameters.RC5cbc", "RC5");
		put("Alg.Alias.AlgorithmParameters.RC5ofb", "RC5");
		put("Alg.Alias.AlgorithmParameters.RC5cfb", "RC5");

		put("Mac.HMACwithHAS160"  ,      "com.lordara.provider.crypto.mac.HMACwithHAS160" );
		put("Mac.HMACwithSHA1"  ,        "com.lordara.provider.crypto.mac.HMACwithSHA1" );
		put("Alg.Alias.Mac.HmacSHA1",    "HMACwithSHA1");
		put("Mac.HMACwithMD5"  ,         "com.lordara.provider.crypto.mac.HMACwithMD5" );
		put("Alg.Alias.Mac.HmacMD5", "HMACwithMD5");
		put("Mac.MACwithDES"  ,           "com.lordara.provider.crypto.mac.MACwithDES" );
		put("Mac.MACwithDESede"  ,        "com.lordara.provider.crypto.mac.MACwithDESede" );
		// MACwithTDES shares the DESede MAC implementation class.
		put("Mac.MACwithTDES"  ,          "com.lordara.provider.crypto.mac.MACwithDESede" );
		put("Mac.PBMAC1"  ,               "com.lordara.provider.crypto.mac.PBMAC1" );

		put("Mac.HMACwithSHA224",
			 "com.lordara.provider.crypto.mac.HMACwithSHA224");
		put("Alg.Alias.Mac.HmacSHA224", "HMACwithSHA224");
		put("Mac.HMACwithSHA256",
			 "com.lordara.provider.crypto.mac.HMACwithSHA256");
		put("Alg.Alias.Mac.HmacSHA256", "HMACwithSHA256");
		put("Mac.HMACwithSHA384",
			 "com.lordara.provider.crypto.mac.HMACwithSHA384");
		put("Alg.Alias.Mac.HmacSHA384", "HMACwithSHA384");
		put("Mac.HMACwithSHA512",
			 "com.lordara.provider.crypto.mac.HMACwithSHA512");
		put("Alg.Alias.Mac.HmacSHA512", "HMACwithSHA512");

		put("Signature.MD5withRSA",
			 "com.lordara.provider.crypto.rsa.MD5withRSA");
		put("Signature.SHA1withRSA",
			 "com.lordara.provider.crypto.rsa.SHA1withRSA");
		put("Signature.NonHashedRSASignature",
			 "com.lordara.provider.crypto.rsa.NonHashedRSASignature");

		put("Signature.MD5withDSA",
			 "com.lordara.provider.crypto.dsa.MD5withDSA");
		put("Signature.SHA1withDSA",
			 "com.lordara.provider.crypto.dsa.SHA1withDSA");
		put("Signature.NonHashedDSA",
					"com.lordara.provider.crypto.dsa.NonHashedDSA");

		put("Signature.SHA1withKCDSA",
			 "com.lordara.provider.crypto.kcdsa.SHA1withKCDSA");
		put("Signature.MD5withKCDSA",
			 "com.lordara.provider.crypto.kcdsa.MD5withKCDSA");
		put("Signature.HAS160withKCDSA",
			 "com.lordara.provider.crypto.kcdsa.HAS160withKCDSA");
		// The KCDSA1 signature names reuse the KCDSA implementation classes.
		put("Signature.SHA1withKCDSA1",
				 "com.lordara.provider.crypto.kcdsa.SHA1withKCDSA");
		put("Signature.HAS160withKCDSA1",
			 "com.lordara.provider.crypto.kcdsa.HAS160withKCDSA");
		put("Signature.SHA1withECDSA",
				"com.lordara.provider.crypto.ecdsa.SHA1withECDSA");
		put("Signature.SHA224withECDSA",
				"com.lordara.provider.crypto.ecdsa.SHA224withECDSA");
		put("Signature.SHA256withECDSA",
				"com.lordara.provider.crypto.ecdsa.SHA256withECDSA");
		put("Signature.SHA384withECDSA",
				"com.lordara.provider.crypto.ecdsa.SHA384withECDSA");
		put("Signature.SHA512withECDSA",
				"com.lordara.provider.crypto.ecdsa.SHA512withECDSA");
		put("Signature.SHA1withRSAPSS",   "com.lordara.provider.crypto.rsa.RSAPSSSignature");
		put("Signature.SHA1withRSAPKCS1v1_5",   "com.lordara.provider.crypto.rsa.RSAPKCS1v15Signature");

		put("Signature.SHA224withKCDSA",
				 "com.lordara.provider.crypto.kcdsa.SHA224withKCDSA");
		put("Signature.SHA256withKCDSA",
				 "com.lordara.provider.crypto.kcdsa.SHA256withKCDSA");
		put("Signature.SHA224withRSA",
				 "com.lordara.provider.crypto.rsa.SHA224withRSA");
		put("Signature.SHA256withRSA",
				 "com.lordara.provider.crypto.rsa.SHA256withRSA");

		put("SecureRandom.FIPS186-2Appendix3",
				 "com.lordara.provider.crypto.random.FIPS186_2Appendix3");

		put("SecureRandom.X9.17",
				 "com.lordara.provider.crypto.random.X9_17");

		put("SecureRandom.HashDRBG", "com.lordara.provider.crypto.random.HashDRBG");
		put("SecureRandom.HASHDRBGSHA1", "com.lordara.provider.crypto.random.HASHDRBGSHA1");
		put("SecureRandom.HASHDRBGSHA224", "com.lordara.provider.crypto.random.HASHDRBGSHA224");
		put("SecureRandom.HASHDRBGSHA256", "com.lordara.provider.crypto.random.HASHDRBGSHA256");
		put("SecureRandom.HASHDRBGSHA384", "com.lordara.provider.crypto.random.HASHDRBGSHA384");
		put("SecureRandom.HASHDRBGSHA512", "com.lordara.provider.crypto.random.HASHDRBGSHA512");

		put("CertificateFactory.X.509", "com.lordara.x509.X509CertificateFactory");

		// Two PBE-with-SEED variants come from separate vendor packages and are told apart by the
		// KICA suffix on the second name.
		put("Cipher.PBEWithSHA1AndSeedcbc",	"com.lordara.vendor.kftc.PBEWithSHA1AndSeedcbc");
		
		put("Cipher.PBEWithSHA1AndSeedcbcKICA",	"com.lordara.vendor.kica.PBEWithSHA1AndSeedcbc");	
		
		put("Cipher.PBEWithMD2AndDES",				"com.lordara.provider.crypto.cipher.PBEWithMD2AndDES");
		put("Cipher.PBEWithMD5AndDES",				"com.lordara.provider.crypto.cipher.PBEWithMD5AndDES");
		put("Cipher.PBEWithSHA1AndDES",				"com.lordara.provider.crypto.cipher.PBEWithSHA1AndDES");

		put("Cipher.PBEWithMD2AndRC2",				"com.lordara.provider.crypto.cipher.PBEWithMD2AndRC2");
		put("Cipher.PBEWithMD5AndRC2",				"com.lordara.provider.crypto.cipher.PBEWithMD5AndRC2");
		put("Cipher.PBEWithSHA1AndRC2",				"com.lordara.provider.crypto.cipher.PBEWithSHA1AndRC2");

		put("Cipher.PBEWithSHAAnd3KeyTripleDES",	"com.lordara.provider.crypto.cipher.PBEWithSHAAnd3KeyTripleDES");
		put("Cipher.PBEWithSHAAnd2KeyTripleDES",	"com.lordara.provider.crypto.cipher.PBEWithSHAAnd2KeyTripleDES");
		put("Cipher.PBEWithSHAAnd128BitRC2",		"com.lordara.provider.crypto.cipher.PBEWithSHAAnd128BitRC2");
		put("Cipher.PBEWithSHAAnd40BitRC2",			"com.lordara.provider.crypto.cipher.PBEWithSHAAnd40BitRC2");
		put("Cipher.PBES2",							"com.lordara.provider.crypto.cipher.PBES2");
		// These key factory and alias keys were already put above with identical values, as were
		// the PBE parameter entries and the PKCS5 factory below, so this block leaves the table
		// unchanged. PBES2 just above is the only new cipher here.
		put("SecretKeyFactory.PBEWithSHAAnd3KeyTripleDES", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		put("SecretKeyFactory.PBEWithSHAAnd2KeyTripleDES", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		put("SecretKeyFactory.PBEWithSHAAnd128BitRC2", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		put("SecretKeyFactory.PBEWithSHAAnd40BitRC2", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndDES", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndRC2", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndDES", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndRC2", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndDES", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndRC2", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDES", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDESede", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDESede3", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndRC2", "PKCS5");
		put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndRC5", "PKCS5");

		put("AlgorithmParameters.PBE",							"com.lordara.provider.crypto.cipher.PBEParameters");
		put("AlgorithmParameterGenerator.PBE",					"com.lordara.provider.crypto.cipher.PBEParameterGenerator");
		put("SecretKeyFactory.PKCS5",							"com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
	}

	/**
	 * Resolves a name the way the table is laid out. For example, ("SEEDcbc", "Cipher", p) finds
	 * no "Cipher.SEEDcbc", reads "Alg.Alias.Cipher.SEEDcbc" = "SEED/CBC", then "Cipher.SEED/CBC"
	 * gives the Seedcbc class, which is instantiated. A name found under neither key throws
	 * NoSuchAlgorithmException.
	 */
	public static final Object getImplementation(String alias, String engineType, java.security.Provider provider) throws java.security.NoSuchAlgorithmException
	{
		String key = engineType + "." + alias;
		String className = provider.getProperty(key);

		if (className == null)
		{
			key = "Alg.Alias." + engineType + "." + alias;
			String realName = provider.getProperty(key);
			if (realName != null)
			{
				// Recurses on the alias target, so chains of aliases are followed until a real
				// entry or a missing name is reached.
				Object theObject = getImplementation(realName, engineType, provider);
				return theObject;
			}
			else
			{
				throw new NoSuchAlgorithmException("No such entry in provider db :" + engineType + "." + alias);
			}
		}

		try
		{
			// The class needs an accessible no-arg constructor. Any failure, such as a missing
			// class or a constructor exception, prints the stack trace and becomes a
			// NoSuchAlgorithmException naming the alias and the class. The original exception only
			// appears in the printed trace.
			Object theObject = (Object) Class.forName(className).newInstance();
			return theObject;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new NoSuchAlgorithmException("Failed to load " + engineType + "." + alias + " specified:" + className);
		}
	}

	/**
	 * Prints only when the logging property is "on". Otherwise it does nothing.
	 */
	public static void main(String args[])
	{
		if(isPrint){
			System.out.println("LordaraProvider in classpath");
			System.out.println(getKryptonVersion());
		}
	}

	/**
	 * Loads a class by name. A ClassNotFoundException is wrapped in a NoClassDefFoundError so
	 * callers need not declare a checked exception.
	 */
	static Class classForName(java.lang.String name) {
		try {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				// initCause returns Throwable, so this throws a Throwable that the outer catch
				// intercepts and passes to rethrow.
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
