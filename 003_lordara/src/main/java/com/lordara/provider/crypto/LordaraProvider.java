/*
 * Builds a JCA security provider whose service table maps names such as "Cipher.SEED/CBC" or
 * "Alg.Alias.Mac.HmacSHA1" to implementation class names, which are instantiated later by
 * reflection. Constructors choose between two tables. puts2 registers a smaller set: SEED, ARIA,
 * RSA, KCDSA, the SHA and HMAC families, and PBE ciphers. registerAllAlgorithms adds DES, DESede,
 * RC2, RC4, RC5, AES, DSA, ECDSA, DH, MD5 and more; both rely on registerAlgorithm for
 * block-cipher mode entries. Whether a table is loaded can depend on SelfTest.powerUp and
 * SelfTest.isKSXRunnable, while static fields hold the logging switch, the mode flag, the role and
 * a Class cached for checkKSXRandom.
 */
package com.lordara.provider.crypto;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.SelfTest;

import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;

/**
 * Declared final, so no subclass exists and the exact Class comparison in checkKSXRandom can only
 * match instances of this class as loaded by its own loader.
 */
public final class LordaraProvider extends java.security.Provider {
	/**
	 * NAME is also the key changeMode passes to Security.removeProvider, so renaming it changes
	 * which installed provider gets removed.
	 */
	public static String NAME = "Lordara";
	public static String VERSION = "4.0.23";
	/**
	 * VERSION_DOUBLE, not the VERSION string, is what each constructor hands to Provider as the
	 * version number; info and the warning text concatenate it once at class initialization, so
	 * reassigning it later does not change those strings.
	 */
	public static double VERSION_DOUBLE = 4.0;
	public static String info = "Lordara Security Provider(INISAFE Crypto) v" + VERSION_DOUBLE + ", SEED, ARIA, AES, RSA, DSA, ECDSA, KCDSA, MD5, SHA1, HAS160 etc. support";
	/**
	 * Printed only when logging is on and the class was resolved from a path containing
	 * "/web-inf/lib"; see the static initializer.
	 */
	private static String webInfWarning = "[WARNING!!] INISAFE Crypto for Java 모듈(INICrypto_v" + VERSION_DOUBLE + ".jar)을 ~WEB-INF/lib 경로에 넣어서 사용하실 경우\n"+
	                                      "            정상작동을 보장할 수 없습니다. 본 모듈를 ~WEB-INF/lib 가 아닌 다른 폴더에 위치 시키시고\n"+
	                                      "            CLASSPATH 로 직접 경로를 설정하시거나, {JAVA_HOME}/jre/lib/ext 에 위치시켜서 사용하시기 바랍니다.\n";
	/**
	 * Defaults to 0, which equals ADMIN, until setRole is called; setRole accepts only ADMIN or
	 * USER.
	 */
	private static int role;
	
	public static final int ADMIN = 0;
	public static final int USER = 1;

	/**
	 * Starts true. addAsProvider() resets it to true, addAsProvider(boolean, boolean) only ever
	 * lowers it to false, and changeMode sets it false. printMode reads it, while the constructors
	 * use their own parameter instead.
	 */
	public static boolean mode = true;
	/**
	 * Set once in the static initializer; every println in this class is gated on it.
	 */
	public static boolean isPrint = false;

	// Cached provider class used by checkKSXRandom
	private static Class providerClass;
	
	static {
		// Only the value "on", in any letter case, enables logging; "off", an absent property
		// (which defaults to "off") and any other text all leave isPrint false.
		String log = System.getProperty("com.lordara.crypto.log","off");
		if (log.equalsIgnoreCase("on")) {
			isPrint = true;
		} else if (log.equalsIgnoreCase("off")) {
			isPrint = false;
		} else {
			isPrint = false;
		}

		if (isPrint) {
			System.out.println("Lordara Crypto Provider v" + VERSION_DOUBLE + " load start!!!");
		}

		// The absolute resource path locates this class file; when it cannot be found the URL is
		// null and the path checks below are skipped.
		URL url = new Object().getClass().getResource("/com/lordara/provider/crypto/LordaraProvider.class");

		if (url != null) {
			// Lowercasing makes the "/web-inf/lib" test match regardless of case, e.g.
			// ".../WEB-INF/lib/..." becomes ".../web-inf/lib/...".
			String path = url.toString().toLowerCase();
			if (isPrint) {
				System.out.println("Lordara Crypto Library Path : " + path);
			}
			
			// ~WEB-INF/lib 에 INICrypto_vX.X.jar 가 존재하면 경고한다.
			if (path.indexOf("/web-inf/lib") >= 0 && isPrint) {
				// Written to both standard output and standard error, but only when isPrint is
				// true.
				System.out.println(webInfWarning);
				System.err.println(webInfWarning);
			}
		}
	}
	
	/**
	 * Each call constructs a new instance and so runs the self-test path of the no-argument
	 * constructor. Security.addProvider appends it at the lowest preference position, or ignores
	 * it and returns -1 if a provider with the same name is already installed.
	 */
	public static void addAsProvider() {
		mode = true;
		Security.addProvider(new LordaraProvider());
	}
	
	/**
	 * The static mode is written only when the argument is false, so a call with true leaves an
	 * earlier false in place. The instance is built with the two-flag constructor and added the
	 * same way as in addAsProvider().
	 */
	public static void addAsProvider(boolean verify, boolean mode) {
		if (mode == false) {
			LordaraProvider.mode = mode;
		}
		Security.addProvider(new LordaraProvider(verify, mode));
	}
	
	/**
	 * Builds a descriptive string from VERSION_DOUBLE; main prints it when logging is on.
	 */
	public static String getKryptonVersion() {
		return "INISAFE Crypto for Java with JCEX Version " + VERSION_DOUBLE;
	}
	
	/**
	 * Runs SelfTest.powerUp first and registers the puts2 table only if SelfTest.isKSXRunnable()
	 * then returns true; otherwise the provider exists with an empty service table and offers no
	 * algorithms.
	 */
	public LordaraProvider() {
		super(NAME, VERSION_DOUBLE, info);
		SelfTest.powerUp();
		if(SelfTest.isKSXRunnable()){
			puts2();
		}
	}
	
	/**
	 * verify decides whether the self-test gate runs and mode decides which table is loaded.
	 * Trace: verify=true, mode=false runs powerUp and, if runnable, loads registerAllAlgorithms;
	 * verify=false, mode=true skips powerUp, calls SelfTest.setState(3) and loads puts2
	 * unconditionally. The four branches cover every combination, so exactly one runs.
	 */
	public LordaraProvider(boolean verify, boolean mode) {
		super(NAME, VERSION_DOUBLE, info);
		if (verify && mode) { // 일반모드
			SelfTest.powerUp();
			if(SelfTest.isKSXRunnable()){
				puts2();
			}
		} else if (verify && !mode) {
			SelfTest.powerUp();
			if(SelfTest.isKSXRunnable()){
				registerAllAlgorithms();
			}
		} else if (!verify && mode) { // 비 검증용
			// Without verify, the self-test state is set directly before loading puts2, with no
			// isKSXRunnable check.
			SelfTest.setState(3);
			puts2();
		} else if (!verify && !mode) { // 비 검증용
			SelfTest.setState(3);
			registerAllAlgorithms();
		}
	}
	
	/**
	 * The argument's value is ignored: this constructor always loads registerAllAlgorithms without
	 * calling SelfTest, and changeMode relies on that.
	 */
	public LordaraProvider(boolean test) {
		super(NAME, VERSION_DOUBLE, info);
		registerAllAlgorithms();
	}
	
	/**
	 * Order matters here. The existing entry under NAME must be removed first because
	 * Security.addProvider does nothing while a provider with the same name is installed. The
	 * replacement carries the full table and is appended at the lowest preference position, not
	 * the position the removed one held.
	 */
	public static void changeMode() {
		mode = false;
		if (isPrint) {
			System.out.println("비검증용 모드로 전환합니다.");
		}

		Security.removeProvider(NAME);
		Security.addProvider(new LordaraProvider(false));
	}
	
	/**
	 * Only reports the static mode flag; nothing is printed unless isPrint is true.
	 */
	public static void printMode() {
		if (mode) {
			if (isPrint) {
				System.out.println("암호검증용 모드입니다!");
			}
		} else {
			if (isPrint) {
				System.out.println("암호검증용 모드가 아닙니다!");
			}
		}
	}

	/**
	 * Fills the smaller table used when mode is true. Keys follow the Provider convention, where
	 * "Type.Algorithm" maps to a class name and "Alg.Alias.Type.Alias" maps to another algorithm
	 * name of that type. Entries are plain strings, so a misspelled class name fails only at
	 * lookup time, not here.
	 */
	public final void puts2() {
		// SEED and ARIA get their full set of mode, key generator and key factory entries from
		// registerAlgorithm; see that method for the generated names.
		registerAlgorithm("SEED", "Seed");
		registerAlgorithm("ARIA", "Aria");

		put("Cipher.RSA", "com.lordara.provider.crypto.cipher.RSA");
		put("KeyPairGenerator.RSA", "com.lordara.provider.crypto.rsa.RSAKeyPairGenerator");
		put("KeyPairGenerator.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAKeyPairGenerator");
		put("SecretKeyFactory.HMAC", "com.lordara.provider.crypto.mac.HMACKeyFactory");
		// Alias values name another algorithm of the same type, so "HMACwithSHA1" resolves to the
		// "SecretKeyFactory.HMAC" entry just above.
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA1", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithHAS160", "HMAC");
		put("KeyFactory.RSA", "com.lordara.provider.crypto.rsa.RSAKeyFactory");
		put("KeyFactory.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
		put("KeyFactory.KCDSA1", "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
		put("MessageDigest.HAS160", "com.lordara.provider.crypto.md.HAS160");
		put("MessageDigest.SHA-1", "com.lordara.provider.crypto.md.SHA1");
		put("Alg.Alias.MessageDigest.SHA1", "SHA-1");
		put("MessageDigest.SHA-256", "com.lordara.provider.crypto.md.SHA256");
		// The dashless names are separate entries pointing at the same class rather than aliases,
		// so each can be changed independently.
		put("MessageDigest.SHA256", "com.lordara.provider.crypto.md.SHA256");
		put("MessageDigest.SHA-512", "com.lordara.provider.crypto.md.SHA512");
		put("MessageDigest.SHA512", "com.lordara.provider.crypto.md.SHA512");
		put("MessageDigest.SHA-384", "com.lordara.provider.crypto.md.SHA384");
		put("MessageDigest.SHA384", "com.lordara.provider.crypto.md.SHA384");
		put("AlgorithmParameters.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
		put("AlgorithmParameters.KCDSA1", "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
		put("AlgorithmParameterGenerator.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");
		put("AlgorithmParameterGenerator.KCDSA1", "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");
		put("AlgorithmParameters.SEED", "com.lordara.provider.crypto.cipher.SEEDParameters");
		// These suffixed names let a parameter lookup that passes a mode-specific name such as
		// "SEEDcbc" reach the single SEED parameters class.
		put("Alg.Alias.AlgorithmParameters.SEEDecb", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDcbc", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDofb", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDcfb", "SEED");
		put("AlgorithmParameters.ARIA", "com.lordara.provider.crypto.cipher.ARIAParameters");
		put("Alg.Alias.AlgorithmParameters.ARIAecb", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAcbc", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAofb", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAcfb", "ARIA");
		put("Mac.HMACwithHAS160", "com.lordara.provider.crypto.mac.HMACwithHAS160");
		put("Alg.Alias.Mac.HmacHAS160", "HMACwithHAS160");
		put("Mac.HMACwithSHA1", "com.lordara.provider.crypto.mac.HMACwithSHA1");
		put("Alg.Alias.Mac.HmacSHA1", "HMACwithSHA1");
		
		put("Mac.HMACwithSHA256", "com.lordara.provider.crypto.mac.HMACwithSHA256");
		put("Alg.Alias.Mac.HmacSHA256", "HMACwithSHA256");
		put("Mac.HMACwithSHA384", "com.lordara.provider.crypto.mac.HMACwithSHA384");
		put("Alg.Alias.Mac.HmacSHA384", "HMACwithSHA384");
		put("Mac.HMACwithSHA512", "com.lordara.provider.crypto.mac.HMACwithSHA512");
		put("Alg.Alias.Mac.HmacSHA512", "HMACwithSHA512");

		put("Signature.SHA1withRSA", "com.lordara.provider.crypto.rsa.SHA1withRSA");
		// Both SHA1-named entries map to generic RSA signature classes rather than to a
		// SHA1-specific one.
		put("Signature.SHA1withRSAPSS","com.lordara.provider.crypto.rsa.RSAPSSSignature");
		put("Signature.SHA1withRSAPKCS1v1_5","com.lordara.provider.crypto.rsa.RSAPKCS1v15Signature");

		
		put("Signature.SHA1withKCDSA", "com.lordara.provider.crypto.kcdsa.SHA1withKCDSA");
		put("Signature.SHA256withKCDSA", "com.lordara.provider.crypto.kcdsa.SHA256withKCDSA");
		put("Signature.SHA256withRSA", "com.lordara.provider.crypto.rsa.SHA256withRSA");
		put("Signature.SHA384withRSA", "com.lordara.provider.crypto.rsa.SHA384withRSA");
		put("Signature.SHA512withRSA", "com.lordara.provider.crypto.rsa.SHA512withRSA");
		put("Signature.HAS160withKCDSA", "com.lordara.provider.crypto.kcdsa.HAS160withKCDSA");
		// The "KCDSA1" names reuse the same implementation classes as the plain KCDSA names.
		put("Signature.SHA1withKCDSA1", "com.lordara.provider.crypto.kcdsa.SHA1withKCDSA");
		put("Signature.HAS160withKCDSA1", "com.lordara.provider.crypto.kcdsa.HAS160withKCDSA");

		put("SecureRandom.FIPS186-2Appendix3", "com.lordara.provider.crypto.random.FIPS186_2Appendix3");
		put("SecureRandom.X9.17", "com.lordara.provider.crypto.random.X9_17");
		put("CertificateFactory.X.509", "com.lordara.x509.X509CertificateFactory");
		
		// One algorithm name family is mapped to two classes in different vendor packages; the
		// "KICA" suffix selects the second.
		put("Cipher.PBEWithSHA1AndSeedcbc", "com.lordara.vendor.kftc.PBEWithSHA1AndSeedcbc");
		put("Cipher.PBEWithSHA1AndSeedcbcKICA", "com.lordara.vendor.kica.PBEWithSHA1AndSeedcbc");
		put("Cipher.PBEWithMD2AndDES", "com.lordara.provider.crypto.cipher.PBEWithMD2AndDES");
		put("Cipher.PBEWithMD5AndDES", "com.lordara.provider.crypto.cipher.PBEWithMD5AndDES");
		put("Cipher.PBEWithSHA1AndDES", "com.lordara.provider.crypto.cipher.PBEWithSHA1AndDES");
		put("Cipher.PBEWithMD2AndRC2", "com.lordara.provider.crypto.cipher.PBEWithMD2AndRC2");
		put("Cipher.PBEWithMD5AndRC2", "com.lordara.provider.crypto.cipher.PBEWithMD5AndRC2");
		put("Cipher.PBEWithSHA1AndRC2", "com.lordara.provider.crypto.cipher.PBEWithSHA1AndRC2");
		put("Cipher.PBEWithSHAAnd3KeyTripleDES", "com.lordara.provider.crypto.cipher.PBEWithSHAAnd3KeyTripleDES");
		put("Cipher.PBEWithSHAAnd2KeyTripleDES", "com.lordara.provider.crypto.cipher.PBEWithSHAAnd2KeyTripleDES");
		put("Cipher.PBEWithSHAAnd128BitRC2", "com.lordara.provider.crypto.cipher.PBEWithSHAAnd128BitRC2");
		put("Cipher.PBEWithSHAAnd40BitRC2", "com.lordara.provider.crypto.cipher.PBEWithSHAAnd40BitRC2");
		put("Cipher.PBES2", "com.lordara.provider.crypto.cipher.PBES2");

		put("SecretKeyFactory.PBEWithSHAAnd3KeyTripleDES", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		put("SecretKeyFactory.PBEWithSHAAnd2KeyTripleDES", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		put("SecretKeyFactory.PBEWithSHAAnd128BitRC2", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		put("SecretKeyFactory.PBEWithSHAAnd40BitRC2", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		// These aliases point to "PKCS5", whose own entry is written at the end of this method;
		// order does not matter because aliases are resolved only at lookup.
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

		put("AlgorithmParameters.PBE", "com.lordara.provider.crypto.cipher.PBEParameters");
		put("AlgorithmParameterGenerator.PBE", "com.lordara.provider.crypto.cipher.PBEParameterGenerator");
		put("SecretKeyFactory.PKCS5", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
	}

	/**
	 * Rejects any value other than ADMIN (0) or USER (1) with KSXRuntimeException before storing,
	 * so e.g. setRole(2) leaves role unchanged.
	 */
	public static void setRole(int role) {
		if (role != USER && role != ADMIN) {
			throw new KSXRuntimeException("not supported role");
		}
		LordaraProvider.role = role;
	}

	/**
	 * Returns ADMIN until setRole has been called, because the field's default is 0.
	 */
	public static int getRole() {
		return role;
	}

	/**
	 * KS X ISO/IEC 24759 표준에 따라 SecurenRandom의 생성자가 자신(LordaraProvider)인지를 확인한다.
	 * @param random
	 */
	public static void checkKSXRandom(SecureRandom random) {
		// Throws when random is null or its provider's class is not exactly this class, so a
		// SecureRandom from any other provider is refused. The class is looked up by name on first
		// use and cached in providerClass; concurrent first calls may each load it, but
		// Class.forName yields the same Class for the same loader.
		if (random == null || random.getProvider().getClass()
				!= (providerClass == null ? (providerClass = loadClassByName("com.lordara.provider.crypto.LordaraProvider")) : providerClass)) {
			throw new KSXRuntimeException("KS X ISO/IEC 24759 표준에 따라 SecurenRandom의 생성자가 자신(LordaraProvider)인지 확인합니다.");
		}
	}
	
	/**
	 * Generates the standard entries for one block cipher from two names: alg is the public
	 * algorithm name and className is the prefix of classes in the cipher package. Example:
	 * ("SEED", "Seed") maps "Cipher.SEED/CBC" to "com.lordara.provider.crypto.cipher.Seedcbc" and
	 * "KeyGenerator.SEED" to "...cipher.SeedKeyGenerator".
	 */
	private void registerAlgorithm(String alg, String className) {
		// Put ciphers down
		put("Cipher." + alg + "/ECB/NoPadding", "com.lordara.provider.crypto.cipher." + className);
		// The "/ECB/NoPadding" entry above uses the bare className class, while "/ECB" uses the
		// "ecb"-suffixed class, so these two names are backed by different implementations.
		put("Cipher." + alg + "/ECB", "com.lordara.provider.crypto.cipher." + className + "ecb");
		put("Cipher." + alg + "/CBC", "com.lordara.provider.crypto.cipher." + className + "cbc");
		// OFB and OFBISO map to the same "ofbiso" class.
		put("Cipher." + alg + "/OFB", "com.lordara.provider.crypto.cipher." + className + "ofbiso");
		put("Cipher." + alg + "/OFBISO", "com.lordara.provider.crypto.cipher." + className + "ofbiso");
		put("Cipher." + alg + "/CFB", "com.lordara.provider.crypto.cipher." + className + "cfb");

		// A bare algorithm name resolves through this alias to the "/ECB" entry, e.g. "SEED" ->
		// "SEED/ECB" -> "...Seedecb".
		put("Alg.Alias.Cipher." + alg, alg + "/ECB");
		put("Alg.Alias.Cipher." + alg + "ecb", alg + "/ECB");
		put("Alg.Alias.Cipher." + alg + "cbc", alg + "/CBC");
		put("Alg.Alias.Cipher." + alg + "ofb", alg + "/OFB");
		// This put uses the same key as the line above, so the later value wins and the "ofb"
		// alias resolves to "/OFBISO"; both targets reach the same class anyway.
		put("Alg.Alias.Cipher." + alg + "ofb", alg + "/OFBISO");
		put("Alg.Alias.Cipher." + alg + "ofbiso", alg + "/OFBISO");
		put("Alg.Alias.Cipher." + alg + "ofb128", alg + "/OFBISO");
		// Every feedback-width variant from 8 to 128 resolves to the one OFBISO entry; no width is
		// passed on, so any width handling rests with the implementation class.
		put("Alg.Alias.Cipher." + alg + "/OFB128", alg + "/OFBISO");
		put("Alg.Alias.Cipher." + alg + "/OFB64", alg + "/OFBISO");
		put("Alg.Alias.Cipher." + alg + "/OFB32", alg + "/OFBISO");
		put("Alg.Alias.Cipher." + alg + "/OFB16", alg + "/OFBISO");
		put("Alg.Alias.Cipher." + alg + "/OFB8", alg + "/OFBISO");
		put("Alg.Alias.Cipher." + alg + "cfb", alg + "/CFB");
		// In the same way, all CFB widths collapse onto the single "/CFB" entry.
		put("Alg.Alias.Cipher." + alg + "/CFB8", alg + "/CFB");
		put("Alg.Alias.Cipher." + alg + "/CFB16", alg + "/CFB");
		put("Alg.Alias.Cipher." + alg + "/CFB32", alg + "/CFB");
		put("Alg.Alias.Cipher." + alg + "/CFB64", alg + "/CFB");
		put("Alg.Alias.Cipher." + alg + "/CFB128", alg + "/CFB");

		// Put key generator down
		put("KeyGenerator." + alg, "com.lordara.provider.crypto.cipher." + className + "KeyGenerator");

		// Mode-qualified names resolve to the one key generator, since the key does not depend on
		// the cipher mode.
		put("Alg.Alias.KeyGenerator." + alg + "/ECB", alg);
		put("Alg.Alias.KeyGenerator." + alg + "/CBC", alg);
		put("Alg.Alias.KeyGenerator." + alg + "/OFB", alg);
		put("Alg.Alias.KeyGenerator." + alg + "/CFB", alg);
		put("Alg.Alias.KeyGenerator." + alg + "ecb", alg);
		put("Alg.Alias.KeyGenerator." + alg + "cbc", alg);
		put("Alg.Alias.KeyGenerator." + alg + "ofb", alg);
		put("Alg.Alias.KeyGenerator." + alg + "cfb", alg);

		// Put factory down
		put("SecretKeyFactory." + alg, "com.lordara.provider.crypto.cipher." + className + "KeyFactory");
		// Mode-qualified secret key factory names map to the single "SecretKeyFactory." + alg
		// entry in the same way.
		put("Alg.Alias.SecretKeyFactory." + alg + "/ECB", alg);
		put("Alg.Alias.SecretKeyFactory." + alg + "/CBC", alg);
		put("Alg.Alias.SecretKeyFactory." + alg + "/OFB", alg);
		put("Alg.Alias.SecretKeyFactory." + alg + "/CFB", alg);
		put("Alg.Alias.SecretKeyFactory." + alg + "ecb", alg);
		put("Alg.Alias.SecretKeyFactory." + alg + "cbc", alg);
		put("Alg.Alias.SecretKeyFactory." + alg + "ofb", alg);
		put("Alg.Alias.SecretKeyFactory." + alg + "cfb", alg);
	}

	/**
	 * Fills the broader table used when mode is false and by the single-boolean constructor. It
	 * repeats most puts2 entries and adds ciphers, key agreements, signatures and digests that
	 * puts2 omits.
	 */
	private void registerAllAlgorithms() {
		registerAlgorithm("SEED", "Seed");
		registerAlgorithm("ARIA", "Aria");

		put("SEED/CBC/PKCS5Padding", "com.lordara.provider.crypto.cipher.sun.Seedcbcpk5");
		// "SSSS" uses SSSS-prefixed class names for its modes, but the two puts after it replace
		// the key factory and key generator that registerAlgorithm wrote with the Seed classes.
		// They must stay after the call, or the call would overwrite them.
		registerAlgorithm("SSSS", "SSSS");
		put("SecretKeyFactory.SSSS", "com.lordara.provider.crypto.cipher.SeedKeyFactory");
		put("KeyGenerator.SSSS", "com.lordara.provider.crypto.cipher.SeedKeyGenerator");
		// "SEEDX" reuses the SSSS mode classes and gets the same key factory and key generator
		// replacement.
		registerAlgorithm("SEEDX", "SSSS");
		put("SecretKeyFactory.SEEDX", "com.lordara.provider.crypto.cipher.SeedKeyFactory");
		put("KeyGenerator.SEEDX", "com.lordara.provider.crypto.cipher.SeedKeyGenerator");

		registerAlgorithm("DES", "DES");
		registerAlgorithm("DESede", "DESede");	
		registerAlgorithm("RC2", "RC2");
		registerAlgorithm("RC5", "RC5");

		registerAlgorithm("Rijndael", "Rijndael");
		// AES is registered with the Rijndael classes, so "AES/CBC" and "Rijndael/CBC" create the
		// same class.
		registerAlgorithm("AES", "Rijndael");
		// The dotted className puts these classes in a subpackage, e.g. "Cipher.NSEED/CBC" maps to
		// "com.lordara.provider.crypto.cipher.jni.NSeedcbc".
		registerAlgorithm("NSEED", "jni.NSeed");

		// Put RC4 cipher down
		put("Cipher.RC4", "com.lordara.provider.crypto.cipher.RC4");

		// Put RSA cipher down
		put("Cipher.RSA", "com.lordara.provider.crypto.cipher.RSA");

		// Put vendor PBE ciphers down
		put("Cipher.PBEWithSHA1AndSeedcbc", "com.lordara.vendor.kftc.PBEWithSHA1AndSeedcbc");
		put("Cipher.PBEWithSHA1AndSeedcbcKICA", "com.lordara.vendor.kica.PBEWithSHA1AndSeedcbc");
		// Put PBE ciphers down
		put("Cipher.PBEWithMD2AndDES", "com.lordara.provider.crypto.cipher.PBEWithMD2AndDES");
		put("Cipher.PBEWithMD5AndDES", "com.lordara.provider.crypto.cipher.PBEWithMD5AndDES");
		put("Cipher.PBEWithSHA1AndDES", "com.lordara.provider.crypto.cipher.PBEWithSHA1AndDES");
		put("Cipher.PBEWithMD2AndRC2", "com.lordara.provider.crypto.cipher.PBEWithMD2AndRC2");
		put("Cipher.PBEWithMD5AndRC2", "com.lordara.provider.crypto.cipher.PBEWithMD5AndRC2");
		put("Cipher.PBEWithSHA1AndRC2", "com.lordara.provider.crypto.cipher.PBEWithSHA1AndRC2");
		put("Cipher.PBEWithSHAAnd3KeyTripleDES", "com.lordara.provider.crypto.cipher.PBEWithSHAAnd3KeyTripleDES");
		put("Cipher.PBEWithSHAAnd2KeyTripleDES", "com.lordara.provider.crypto.cipher.PBEWithSHAAnd2KeyTripleDES");
		put("Cipher.PBEWithSHAAnd128BitRC2", "com.lordara.provider.crypto.cipher.PBEWithSHAAnd128BitRC2");
		put("Cipher.PBEWithSHAAnd40BitRC2", "com.lordara.provider.crypto.cipher.PBEWithSHAAnd40BitRC2");
		put("Cipher.PBES2", "com.lordara.provider.crypto.cipher.PBES2");
		// Put RC4 key generator down
		put("KeyGenerator.RC4", "com.lordara.provider.crypto.cipher.RC4KeyGenerator");

		// Put DH KeyAgreement down
		put("KeyAgreement.DH", "com.lordara.provider.crypto.dh.DHKeyAgreement");
		// Put ESDH KeyAgreement down
		put("KeyAgreement.ESDH", "com.lordara.provider.crypto.dh.ESDHKeyAgreement");

		// Put RSA key pair generator down
		put("KeyPairGenerator.RSA", "com.lordara.provider.crypto.rsa.RSAKeyPairGenerator");
		// Put KCDSA key pair generator down
		put("KeyPairGenerator.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAKeyPairGenerator");
		// Put DH key pair generator down
		put("KeyPairGenerator.DH", "com.lordara.provider.crypto.dh.DHKeyPairGenerator");
		// Put DSA key pair generator down
		put("KeyPairGenerator.DSA", "com.lordara.provider.crypto.dsa.DSAKeyPairGenerator");
		// Put ECDSA key pair generator down
		put("KeyPairGenerator.ECDSA", "com.lordara.provider.crypto.ecdsa.ECDSAKeyPairGenerator");

		// Put alias of DSA key pair generator down
		put("Alg.Alias.KeyPairGenerator.MD5withDSA", "DSA");
		// Signature-style names are aliased to the DSA key pair generator.
		put("Alg.Alias.KeyPairGenerator.SHA1withDSA", "DSA");

		// Put RC4 key factory down
		put("SecretKeyFactory.RC4", "com.lordara.provider.crypto.cipher.RC4KeyFactory");

		// PKCS5 key factory
		put("SecretKeyFactory.PKCS5", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		// PBE key factories
		put("SecretKeyFactory.PBEWithSHAAnd3KeyTripleDES", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
		// As in puts2, these four PBE names map directly to the PKCS5 factory class rather than
		// through an alias.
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

		// Put DES key factory down
		put("SecretKeyFactory.DEScbc", "com.lordara.provider.crypto.cipher.DESKeyFactory");
		// Put DESede key factory down
		put("SecretKeyFactory.DESedecbc", "com.lordara.provider.crypto.cipher.DESedeKeyFactory");
		// Put RC2 key factory down
		put("SecretKeyFactory.RC2cbc", "com.lordara.provider.crypto.cipher.RC2KeyFactory");
		// Put RC5 key factory down
		put("SecretKeyFactory.RC5cbc", "com.lordara.provider.crypto.cipher.RC5KeyFactory");
		// Put HMAC key factory down
		put("SecretKeyFactory.HMAC", "com.lordara.provider.crypto.mac.HMACKeyFactory");
		put("Alg.Alias.SecretKeyFactory.HMACwithSHA1", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithMD5", "HMAC");
		put("Alg.Alias.SecretKeyFactory.HMACwithHAS160", "HMAC");
		// These aliases target "DES" and "DESede", the secret key factory entries that
		// registerAlgorithm created earlier in this method.
		put("Alg.Alias.SecretKeyFactory.MACwithDES", "DES");
		put("Alg.Alias.SecretKeyFactory.MACwithDESede", "DESede");

		// RSA key factory
		put("KeyFactory.RSA", "com.lordara.provider.crypto.rsa.RSAKeyFactory");
		// KCDSA key factory
		put("KeyFactory.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
		// As in puts2, the "1"-suffixed name shares the plain KCDSA class.
		put("KeyFactory.KCDSA1", "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
		// DH key factory
		put("KeyFactory.DH", "com.lordara.provider.crypto.dh.DHKeyFactory");
		// DSA key factory
		put("KeyFactory.DSA", "com.lordara.provider.crypto.dsa.DSAKeyFactory");
		// ECDSA key factory
		put("KeyFactory.ECDSA", "com.lordara.provider.crypto.ecdsa.ECDSAKeyFactory");

		// HAS160 Hash
		put("MessageDigest.HAS160", "com.lordara.provider.crypto.md.HAS160");
		// SHA
		put("MessageDigest.SHA-1", "com.lordara.provider.crypto.md.SHA1");
		put("MessageDigest.SHA-256", "com.lordara.provider.crypto.md.SHA256");
		put("MessageDigest.SHA-384", "com.lordara.provider.crypto.md.SHA384");
		put("MessageDigest.SHA-512", "com.lordara.provider.crypto.md.SHA512");
		// SHA-224 appears only in this table, not in puts2.
		put("MessageDigest.SHA-224", "com.lordara.provider.crypto.md.SHA224");
		put("MessageDigest.SHA256", "com.lordara.provider.crypto.md.SHA256");
		put("MessageDigest.SHA384", "com.lordara.provider.crypto.md.SHA384");
		put("MessageDigest.SHA512", "com.lordara.provider.crypto.md.SHA512");
		put("MessageDigest.SHA224", "com.lordara.provider.crypto.md.SHA224");
		put("Alg.Alias.MessageDigest.SHA1", "SHA-1");
		// MD5 Hash
		put("MessageDigest.MD5", "com.lordara.provider.crypto.md.MD5");
		// RIPEMD160 Hash
		put("MessageDigest.RIPEMD160","com.lordara.provider.crypto.md.RIPEMD160");

		// Put KCDSA Algorithm Parameter down
		put("AlgorithmParameters.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
		put("AlgorithmParameters.KCDSA1", "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
		// Put KCDSA Algorithm Parameter Generator down
		put("AlgorithmParameterGenerator.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");
		put("AlgorithmParameterGenerator.KCDSA1","com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");
		// Put DSA Algorithm Parameter down
		put("AlgorithmParameters.DSA", "com.lordara.provider.crypto.dsa.DSAParameters");
		// Put DSA Algorithm Parameter Generator down
		put("AlgorithmParameterGenerator.DSA", "com.lordara.provider.crypto.dsa.DSAParameterGenerator");
		// Put DH Algorithm Parameter
		put("AlgorithmParameters.DH", "com.lordara.provider.crypto.dh.DHParameters");
		// Put DH Algorithm Parameter Generator
		put("AlgorithmParameterGenerator.DH", "com.lordara.provider.crypto.dh.DHParameterGenerator");
		// Put PBE Algorithm Parameter
		put("AlgorithmParameters.PBE", "com.lordara.provider.crypto.cipher.PBEParameters");
		// Put PBE Algorithm Parameter Generator
		put("AlgorithmParameterGenerator.PBE", "com.lordara.provider.crypto.cipher.PBEParameterGenerator");
		// Put DES Algorithm Parameter
		put("AlgorithmParameters.DES", "com.lordara.provider.crypto.cipher.DESParameters");
		// The mode-suffixed aliases all resolve to the single DES parameters class; the SEED,
		// ARIA, DESede, RC2 and RC5 groups below follow the same pattern.
		put("Alg.Alias.AlgorithmParameters.DEScbc", "DES");
		put("Alg.Alias.AlgorithmParameters.DESofb", "DES");
		put("Alg.Alias.AlgorithmParameters.DEScfb", "DES");
		// Put SEED Algorithm Parameter
		put("AlgorithmParameters.SEED", "com.lordara.provider.crypto.cipher.SEEDParameters");
		put("Alg.Alias.AlgorithmParameters.SEEDecb", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDcbc", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDofb", "SEED");
		put("Alg.Alias.AlgorithmParameters.SEEDcfb", "SEED");
		// Put ARIA Algorithm Parameter
		put("AlgorithmParameters.ARIA", "com.lordara.provider.crypto.cipher.ARIAParameters");
		put("Alg.Alias.AlgorithmParameters.ARIAecb", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAcbc", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAofb", "ARIA");
		put("Alg.Alias.AlgorithmParameters.ARIAcfb", "ARIA");
		//PUT DESede Algorithm Parameter
		put("AlgorithmParameters.DESede","com.lordara.provider.crypto.cipher.DESedeParameters");
		put("Alg.Alias.AlgorithmParameters.DESedecbc","DESede");
		put("Alg.Alias.AlgorithmParameters.DESedeofb","DESede");
		put("Alg.Alias.AlgorithmParameters.DESedecfb","DESede");
		//PUT RC2 Algorithm Parameter
		put("AlgorithmParameters.RC2","com.lordara.provider.crypto.cipher.RC2Parameters");
		put("Alg.Alias.AlgorithmParameters.RC2cbc","RC2");
		put("Alg.Alias.AlgorithmParameters.RC2ofb","RC2");
		put("Alg.Alias.AlgorithmParameters.RC2cfb","RC2");
		//PUT RC5 Algorithm Parameter
		put("AlgorithmParameters.RC5","com.lordara.provider.crypto.cipher.RC5Parameters");
		put("Alg.Alias.AlgorithmParameters.RC5cbc","RC5");
		put("Alg.Alias.AlgorithmParameters.RC5ofb","RC5");
		put("Alg.Alias.AlgorithmParameters.RC5cfb","RC5");
		// Put MAC Algorithm
		put("Mac.HMACwithHAS160", "com.lordara.provider.crypto.mac.HMACwithHAS160");
		put("Mac.HMACwithSHA1", "com.lordara.provider.crypto.mac.HMACwithSHA1");
		put("Alg.Alias.Mac.HmacSHA1", "HMACwithSHA1");

		put("Mac.HMACwithMD5", "com.lordara.provider.crypto.mac.HMACwithMD5");
		put("Alg.Alias.Mac.HmacMD5", "HMACwithMD5");

		put("Mac.MACwithDES", "com.lordara.provider.crypto.mac.MACwithDES");
		put("Mac.MACwithDESede", "com.lordara.provider.crypto.mac.MACwithDESede");
		// "MACwithTDES" is a second name for the DESede MAC class, registered as its own entry
		// rather than as an alias.
		put("Mac.MACwithTDES", "com.lordara.provider.crypto.mac.MACwithDESede");

        put("Mac.PBMAC1", "com.lordara.provider.crypto.mac.PBMAC1");
        
		put("Mac.HMACwithSHA256", "com.lordara.provider.crypto.mac.HMACwithSHA256");
		put("Alg.Alias.Mac.HmacSHA256", "HMACwithSHA256");

		put("Mac.HMACwithSHA384", "com.lordara.provider.crypto.mac.HMACwithSHA384");
		put("Alg.Alias.Mac.HmacSHA384", "HMACwithSHA384");

		put("Mac.HMACwithSHA512", "com.lordara.provider.crypto.mac.HMACwithSHA512");
		put("Alg.Alias.Mac.HmacSHA512", "HMACwithSHA512");
		put("Mac.HMACwithSHA224", "com.lordara.provider.crypto.mac.HMACwithSHA224");
		put("Alg.Alias.Mac.HmacSHA224", "HMACwithSHA224");
		// Put Signatures
		put("Signature.MD5withRSA", "com.lordara.provider.crypto.rsa.MD5withRSA");
		put("Signature.SHA1withRSA", "com.lordara.provider.crypto.rsa.SHA1withRSA");
		// A raw RSA signature without a digest step, registered under the plain name "RSA".
		put("Signature.RSA", "com.lordara.provider.crypto.rsa.NonHashedRSASignature");

		put("Signature.MD5withDSA", "com.lordara.provider.crypto.dsa.MD5withDSA");
		put("Signature.SHA1withDSA", "com.lordara.provider.crypto.dsa.SHA1withDSA");
		put("Signature.NonHashedDSA", "com.lordara.provider.crypto.dsa.NonHashedDSA");

		put("Signature.SHA1withKCDSA", "com.lordara.provider.crypto.kcdsa.SHA1withKCDSA");
		put("Signature.MD5withKCDSA", "com.lordara.provider.crypto.kcdsa.MD5withKCDSA");
		put("Signature.HAS160withKCDSA", "com.lordara.provider.crypto.kcdsa.HAS160withKCDSA");
		put("Signature.SHA1withKCDSA1", "com.lordara.provider.crypto.kcdsa.SHA1withKCDSA");
		put("Signature.HAS160withKCDSA1","com.lordara.provider.crypto.kcdsa.HAS160withKCDSA");

		put("Signature.SHA1withECDSA", "com.lordara.provider.crypto.ecdsa.SHA1withECDSA");
		put("Signature.SHA224withECDSA", "com.lordara.provider.crypto.ecdsa.SHA224withECDSA");
		put("Signature.SHA256withECDSA", "com.lordara.provider.crypto.ecdsa.SHA256withECDSA");
		put("Signature.SHA384withECDSA", "com.lordara.provider.crypto.ecdsa.SHA384withECDSA");
		put("Signature.SHA512withECDSA", "com.lordara.provider.crypto.ecdsa.SHA512withECDSA");
		
		// The same generic PSS and PKCS#1 v1.5 classes as in puts2.
		put("Signature.SHA1withRSAPSS","com.lordara.provider.crypto.rsa.RSAPSSSignature");
		put("Signature.SHA1withRSAPKCS1v1_5","com.lordara.provider.crypto.rsa.RSAPKCS1v15Signature");
		
		put("Signature.SHA256withKCDSA", "com.lordara.provider.crypto.kcdsa.SHA256withKCDSA");
		
		put("Signature.SHA224withRSA", "com.lordara.provider.crypto.rsa.SHA224withRSA");
		put("Signature.SHA256withRSA", "com.lordara.provider.crypto.rsa.SHA256withRSA");
		put("Signature.SHA384withRSA", "com.lordara.provider.crypto.rsa.SHA384withRSA");
		put("Signature.SHA512withRSA", "com.lordara.provider.crypto.rsa.SHA512withRSA");

		// The X.509 certificate factory and the two SecureRandom algorithms come last.
		// checkKSXRandom accepts SecureRandom objects created from such entries because their
		// provider is this class.
		put("CertificateFactory.X.509", "com.lordara.x509.X509CertificateFactory");
		put("SecureRandom.FIPS186-2Appendix3", "com.lordara.provider.crypto.random.FIPS186_2Appendix3");
		put("SecureRandom.X9.17", "com.lordara.provider.crypto.random.X9_17");
	}

	/**
	 *
	 * 
	 * @param algName
	 * @param serviceType 예) Signature, Mac, MessageDigest, Cipher
	 * @param p
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	public final static Object getImplementation(String algName, String serviceType,
			java.security.Provider p) throws java.security.NoSuchAlgorithmException {
		String prop = null;
		// Looks up "serviceType.algName" directly first, e.g. "Mac.HmacSHA1", which has no direct
		// entry in either table.
		prop = p.getProperty(serviceType + "." + algName);
		if (prop == null) {
			// On a miss, the alias value names another algorithm of the same type, and the
			// recursion adds the prefix again: "HmacSHA1" -> "HMACwithSHA1" -> "Mac.HMACwithSHA1"
			// -> class name. When neither key is present, NoSuchAlgorithmException names the key
			// that was looked up.
			prop = p.getProperty("Alg.Alias." + serviceType + "." + algName);

			if (prop != null) {
				return (getImplementation(prop, serviceType, p));
			} else {
				throw new NoSuchAlgorithmException(
						"No such entry in provider db :"
								+ serviceType + "." + algName);
			}

		}

		try {
			// Class.forName loads through this class's loader, and newInstance needs an accessible
			// no-argument constructor. Any failure, including a missing class, prints a stack
			// trace and is rethrown as NoSuchAlgorithmException quoting the class name. The caller
			// receives an untyped Object and must cast it to the service type.
			return Class.forName(prop).newInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw (new NoSuchAlgorithmException("Failed to load "
					+ serviceType + "." + algName + " specified:" + prop));
		}
	}

	/**
	 * Prints only when logging is on; with the default property value it produces no output.
	 */
	public static void main(String args[]) {
		if (isPrint) {
			System.out.println("LordaraProvider in classpath");
			System.out.println(getKryptonVersion());
		}
	}
	
	/**
	 * Turns a ClassNotFoundException into a NoClassDefFoundError with the original as its cause;
	 * initCause returns Throwable, hence the cast. Being private, it is used only by
	 * checkKSXRandom.
	 */
	private static Class loadClassByName(String className){
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError noClassDefFoundError = new NoClassDefFoundError();
			throw (NoClassDefFoundError)noClassDefFoundError.initCause(e);
		}
	}
}
