/*
 * Registers a Java security provider whose table maps algorithm names and aliases to class names
 * of cipher, digest, MAC, signature, key, parameter and random implementations. The constructor
 * first looks up any provider already registered under NAME and compares its version with
 * VERSION_DOUBLE. An equal or newer provider, or an older one when no update is asked for, is kept
 * if a SHA-256 known-answer test passes; otherwise it is removed. To register, the constructor
 * fills the table through puts, which uses putBlockCipher for each block cipher, adds itself to
 * Security with retries, then drives SelfTest. The static PROVIDER_STATUS is shared with
 * checkProviderObject, which waits on it before lookup. getImplementation resolves a name through
 * this table, following alias entries, and instantiates the class found.
 */
package com.lordara.provider.crypto;

import com.lordara.cryptox.KSXRuntimeException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Provider for Korean Crypto Algorithm<br>
 * This provider contains
 * <ul>
 * <li>SEED, ARIA
 * <li>KCDSA, KCDSA1
 * <li>SM3
 * </ul>
 */
public final class LordaraProvider extends Provider {
  private static final long serialVersionUID     = 5895060222437845497L;
  
  /**
   * Name under which the provider is registered and looked up; the constructor,
   * checkProviderObject and providerVectorTest all go through it, and being a non-final public
   * static it can be changed before they run.
   */
  static public String      NAME          = "Lordara";
  public static final String VERSION       = "4.2.10";
  /**
   * Numeric version handed to the Provider base class and compared with the version of an already
   * registered provider to decide whether to keep or replace it.
   */
  public static final double VERSION_DOUBLE = 4.206;
  /**
   * Description string passed to the Provider base class and printed by printInfo.
   */
  public static final String INFO          = "Lordara Security Provider(INISAFE Crypto) v"+ VERSION +", SEED, ARIA, AES, 3DES, RSA, KCDSA, DSA, ECDSA, SHA and SecureRandom .... support";
  public static final String PRODUCT_NAME          = "LORDARA INISAFECryptoForJava";
  public static final String PRODUCT_UPDATE_DATE   = "2022.10.21";
  /**
   * Set only by the static initializer from a system property; nothing else in this class writes
   * it.
   */
  public static       boolean isPrint              = false;

  /**
   * Role constants; getRole always answers ADMIN and setRole ignores its argument.
   */
  public static final int    ADMIN         = 0;
  public static final int    USER          = 1;

  // Registration state: not started, in progress, done
  private static int         PROVIDER_NOT    = 0;
  private static int         PROVIDER_ING    = 1;
  private static int         PROVIDER_END    = 2;
  /**
   * Shared by every instance and thread: the constructor moves it to in-progress and then done,
   * and checkProviderObject polls it and can set it to done. It is never reset to not-started once
   * changed.
   */
  private static int         PROVIDER_STATUS = PROVIDER_NOT;

  /**
   * Copied from provenFlag by the constructor and used to pick which registration table fills this
   * instance.
   */
  private boolean            mode          = false;

  static {
    // The system property is read once when the class loads; any value other than on, compared
    // ignoring case, leaves logging off, and a missing property defaults to off.
    String tmp = System.getProperty("com.lordara.crypto.log", "off");
    if(tmp.equalsIgnoreCase("on"))
      isPrint = true;
  }

  /**
   * Runs the power-up self-test and keeps an already registered older provider instead of
   * replacing it.
   */
  public LordaraProvider() {
    this(true, false);
  }

  /**
   * The flag is passed through but the three-argument constructor overwrites it with false.
   */
  public LordaraProvider(boolean provenFlag) {
    this(true, provenFlag);
  }

  /**
   * @param selfTestFlag
   *            if 'true', it will do power-up self-test, else, nothing.
   * @param provenFlag
   *            ignored; the provider always runs in default mode.
   */
  public LordaraProvider(boolean selfTestFlag, boolean provenFlag) {
    // Never requests an update, so a registered provider of any version is kept when its vector
    // test passes.
    this(selfTestFlag, provenFlag, false);
  }

  /**
   * @param selfTestFlag 
   *            if 'true', it will do power-up self-test, else, nothing. 
   * @param provenFlag
   *            ignored; the provider always runs in default mode.
   * @param updateFlag
   *            if 'true', a registered provider of an older version is
   *            replaced by this one.
   */
  public LordaraProvider(boolean selfTestFlag, boolean provenFlag, boolean updateFlag) {
	// The base class records name, version and description here; the algorithm table stays empty
	// until puts runs, so a constructor that returns early leaves an instance with no entries.
	super(NAME, VERSION_DOUBLE, INFO);

	synchronized(this) {
		// provider holds whatever is already registered under NAME; checkProvider holds the result
		// of the registration attempt and tells the error handler whether there is something to
		// remove.
		Provider provider =null;
		Provider checkProvider =null;
		// Overwritten unconditionally, so mode below is always false and the full table from puts
		// is the one registered.
		provenFlag = false;

		// Any exception from the lookup is logged as a warning and treated as if no provider were
		// registered, so registration continues.
		try {
			provider = Security.getProvider(NAME);
		} catch (Exception e) {
			Provider old_provider = Security.getProvider(NAME);
			System.out.println("WARN : "+e);
			System.out.println("WARN : " + "Other Version Lordara Provider was Added - remove other version crypto module(jar) "+old_provider);
			provider =null;
		}
		
		// Only when some provider already holds NAME does the keep-or-replace decision run;
		// otherwise control goes straight to registration.
		if(provider != null){
			// The registered provider's numeric version, compared below with this class's
			// VERSION_DOUBLE.
			double beforeVersion = provider.getVersion();
			// Keep the registered provider if it is not older than this one, or if no update was requested.
			// Otherwise, delete the registered (old) provider and add the new one.
			if(beforeVersion >= VERSION_DOUBLE || (beforeVersion < VERSION_DOUBLE && !updateFlag)){
				try {
					// Runs a SHA-256 known-answer test against whatever provider Security returns
					// for NAME, so it checks the registered provider, not this unregistered
					// instance.
					Boolean ret = providerVectorTest();
					if(ret == false)
						throw new RuntimeException("Provider vector test value is invalid.");
					// On success the constructor returns at once: this instance is never
					// registered, never filled, and PROVIDER_STATUS is left as it was.
					System.out.println("Lordara Provider("+ beforeVersion +") is already working.");
					return;
				} catch (NoSuchAlgorithmException e) {
					// Each failure of the vector test is logged, then control falls through to
					// remove the registered provider so this instance can take its place.
					System.out.println("Failed to selfVectorTest. The provider("+ beforeVersion +")will be deleted and re-registered. errorMessage : " + e.getMessage());
				} catch (NoSuchProviderException e) {
					System.out.println("Failed to selfVectorTest. The provider("+ beforeVersion +")will be deleted and re-registered. errorMessage : " + e.getMessage());
				} catch (RuntimeException e) {
					System.out.println("Failed to selfVectorTest. The provider("+ beforeVersion +")will be deleted and re-registered. errorMessage : " + e.getMessage());
				}
				// Removal by name, so after this the registration loop below can install this
				// instance under the same name.
				Security.removeProvider(NAME);
			} else {
				// An older provider with updateFlag true is replaced without testing it first.
				System.out.println(new StringBuilder()
					.append("It will delete the old provider(")
					.append(beforeVersion)
					.append(") and register the new one(")
					.append(VERSION_DOUBLE)
					.append(").")
					.toString()
				);
				Security.removeProvider(NAME);
			}
		}

          try {
            // Marks registration as in progress so that checkProviderObject, in any thread, waits
            // instead of looking up a half-built provider.
            PROVIDER_STATUS = PROVIDER_ING;
            // With provenFlag forced to false, puts fills the table; puts2 is the smaller table
            // chosen only when mode is true.
            this.mode = provenFlag;
            if(mode){
            	puts2();
            }else{
            	puts();
            }
            
            // Tries up to 10 times, sleeping 10 ms after each attempt that leaves the name
            // unresolved, so at most about 100 ms of sleeping before giving up.
            int i = 0;
            for(; i <10; i++){
            	// Appends the provider at the lowest preference position; the call does nothing if
            	// some provider with the same name is already installed.
            	Security.addProvider(this);
                // Success is judged by looking the name up again rather than by addProvider's
                // return value.
                checkProvider = Security.getProvider(NAME);
                if(checkProvider != null){
                	break;
                }
                try {
                	Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            
            // Reaching here with nothing registered after all attempts sends control to the catch
            // block below.
            if(checkProvider == null)
              throw new KSXRuntimeException();
            
            // Set only after the provider is visible in Security, releasing any thread waiting in
            // checkProviderObject.
            PROVIDER_STATUS = PROVIDER_END;
            // The self-test runs only after registration, so anything it looks up by NAME can
            // already be resolved.
            if (selfTestFlag) {
              SelfTest.setState(SelfTest.ON_STATE);
              SelfTest.powerUp();
            }
            // Reached whether or not the self-test ran, leaving SelfTest in its ready state for
            // later calls.
            SelfTest.setState(SelfTest.READY_STATE);
            System.out.println("Lordara Crypto Provider v" + VERSION + " succeeded in adding provider.");
          } catch (KSXRuntimeException e) {
        	// Any failure in registration or self-test is reported here and the constructor
        	// returns normally without throwing; PROVIDER_STATUS stays in progress, so
        	// checkProviderObject waits its full limit.
        	String errorString = "Failed to addProvider LordaraProvider V" + VERSION + ".";
        	System.out.println("ERROR : " + errorString + " " + e.getMessage());
            // A non-null checkProvider means registration succeeded and a later step, such as the
            // self-test, failed, so the provider is taken out of Security again.
            if(checkProvider != null){
            	Security.removeProvider(NAME);
            }
            // The wrapped exception is only printed, never thrown, so callers learn of the failure
            // from the log alone.
            KSXRuntimeException ksx = new KSXRuntimeException(errorString + " " + e.getMessage(), e);
            ksx.printStackTrace();
          }
        }
    }

  /**
   * Reports which table filled this instance; false means puts.
   */
  public boolean getMode() {
    return this.mode;
  }

  /**
   * Constructs a provider for its registration side effect and discards the object; update is not
   * requested.
   */
  public static void addAsProvider(boolean selfTestFlag, boolean provenFlag) {
    new LordaraProvider(selfTestFlag, provenFlag);
  }
  
  /**
   * Same as the two-argument form but passes updateFalg on, so an older registered provider can be
   * replaced.
   */
  public static void addAsProvider(boolean selfTestFlag, boolean provenFlag, boolean updateFalg) {
    new LordaraProvider(selfTestFlag, provenFlag, updateFalg);
  }

  /**
   * Builds a banner of product name, version, release date string, current time and INFO, then
   * prints it to standard output in one call.
   */
  private static void printInfo() {
    DateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm ss");
    StringBuffer sb = new StringBuffer();
    sb.append("\n");
    sb.append("\n#################################################");
    sb.append("\n#######      LORDARA Product Info     #######");
    sb.append("\n");
    sb.append("\n    Package Name : " + PRODUCT_NAME);
    sb.append("\n    Version Info : " + VERSION + " release");
    sb.append("\n    Update Date  : " + PRODUCT_UPDATE_DATE);
    sb.append("\n    Current Time : " + dateformat.format(new Date()));
    sb.append("\n");
    sb.append("\n#######" + " " + INFO + " #######");
    sb.append("\n##################################################");
    sb.append("\n\n");
    System.out.println(sb.toString());
  }

  /**
   * Default entry point: self-test on, update off.
   */
  public static void addAsProvider() {
    addAsProvider(true, false);
  }


  /**
   * Used by checkProviderObject when nothing is registered; skips the self-test.
   */
  private static Provider addProvider() {
    return new LordaraProvider(false, false);
  }

  /**
   * Registers again with the self-test off; if a provider is already registered and passes the
   * vector test, nothing changes.
   */
  public static void changeMode() {
    addAsProvider(false, false);
  }
  /**
   * Looks up under the default NAME.
   */
  public static Provider checkProviderObject() {
		return checkProviderObject(NAME);
	}

  /**
   * Waits while another constructor may be registering, then returns the provider found under
   * providerName, creating and registering one if none exists.
   */
  public static Provider checkProviderObject(String providerName){
	  // The cases 0 and 1 match PROVIDER_NOT and PROVIDER_ING; when status is already done, the
	  // wait is skipped.
	  switch (PROVIDER_STATUS) {
		case 0:
		case 1:
			try{
			  int ing = 0;
			  while(true){
				  // Polls every 10 ms; ing counts polls, so 1000 polls give at most about 10
				  // seconds of waiting.
				  if(PROVIDER_STATUS != PROVIDER_END){
					  ing++;
					  // Logs progress at 500 and at 1000 polls, about every 5 seconds.
					  if(ing % 500 == 0){
						  System.out.println("[" + PROVIDER_STATUS + "]Add Provider waiting......" + ing);
					  }
					  Thread.sleep(10);
					  // Stops waiting after the 1000th poll even if registration never finished,
					  // then falls through to the lookup.
					  if(ing >= 1000 ){
						  break;
					  }
					  continue;
				  }
				  break;
			  }
			}catch(Exception e){}
			break;
		default:
			break;
		}

	  // Looked up by the given name, while any provider created below is registered under NAME.
	  Provider prov = Security.getProvider(providerName);
	    if (prov == null) {
	      // Constructing the provider registers it as a side effect; the returned object may be an
	      // unregistered, empty instance if another provider passed the vector test in the
	      // meantime.
	      prov = addProvider();
	    } else {
    	  // Finding a registered provider is taken as proof that registration finished, which also
    	  // ends future waits.
    	  PROVIDER_STATUS = PROVIDER_END;
	    }
	    return prov;
	}

  /**
   * Logs that self-test mode is entered, then re-registers without the self-test through
   * changeMode.
   */
  static void SelfTestProvider() {
    System.out.println("LORDARA Provider SelfTest Mode");
    changeMode();
  }

  /**
   * The version string is built from the numeric VERSION_DOUBLE, not the dotted VERSION.
   */
  public static String getKryptonVersion() {
    return "INISAFE Crypto for Java with JCEX Version " + VERSION_DOUBLE;
  }
  
  /**
   * Only prints a notice; it reads and changes no state.
   */
  public static void printMode(){
	  System.out.println("Deprecated method");
  }

  /**
   * Answers false regardless of mode.
   */
  public static boolean isProvenMode(){
  	return false;
  }
  
  
  /**
   * Fills a smaller table than puts: SEED and ARIA block ciphers, RSA and KCDSA keys and
   * signatures, SHA-2, SHA-3, LSH and SM3 digests, HMACs on those digests, hash DRBGs, X.509 and
   * PBE entries.
   */
  public void puts2() {
    putBlockCipher("SEED", "Seed");
    putBlockCipher("ARIA","Aria");
    
    // RSA
    put("Cipher.RSA", "com.lordara.provider.crypto.cipher.RSA");

    // RSAKeyPairGen
    put("KeyPairGenerator.RSA", "com.lordara.provider.crypto.rsa.RSAKeyPairGenerator");
    // Key classes are registered by name only; JCA resolves each type.name pair to the class name
    // at instantiation time.
    put("KeyPairGenerator.RSASSA-PSS", "com.lordara.provider.crypto.rsa.RSAPSSKeyPairGenerator");

    // KCDSA Key Pairs
    put("KeyPairGenerator.KCDSA", 
        "com.lordara.provider.crypto.kcdsa.KCDSAKeyPairGenerator");

    
    // HMAC
    put("SecretKeyFactory.HMAC", "com.lordara.provider.crypto.mac.HMACKeyFactory");

    // Every HMAC variant shares one secret-key factory; getImplementation resolves, for example,
    // SecretKeyFactory.HMACwithSHA256 through this alias to HMACKeyFactory.
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA224", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA256", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA384", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA512", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA3_224", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA3_256", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA3_384", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA3_512", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithLSH256_224", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithLSH256_256", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithLSH512_224", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithLSH512_256", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithLSH512_384", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithLSH512_512", "HMAC");

    // RSA public
    put("KeyFactory.RSA", "com.lordara.provider.crypto.rsa.RSAKeyFactory");
    put("KeyFactory.RSASSA-PSS", "com.lordara.provider.crypto.rsa.RSAPSSKeyFactory");

    // K(EC)-DSA
    put("KeyFactory.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
    put("KeyFactory.KCDSA1", "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
    
    // SHA224, 256, 384, 512
    put("MessageDigest.SHA-224", "com.lordara.provider.crypto.md.SHA224");
    // Both the hyphenated and bare names map straight to the same class, so neither relies on
    // alias resolution.
    put("MessageDigest.SHA224", "com.lordara.provider.crypto.md.SHA224");
    put("MessageDigest.SHA-256", "com.lordara.provider.crypto.md.SHA256");
    put("MessageDigest.SHA256", "com.lordara.provider.crypto.md.SHA256");
    put("MessageDigest.SHA-384", "com.lordara.provider.crypto.md.SHA384");
    put("MessageDigest.SHA384", "com.lordara.provider.crypto.md.SHA384");
    put("MessageDigest.SHA-512", "com.lordara.provider.crypto.md.SHA512");
    put("MessageDigest.SHA512", "com.lordara.provider.crypto.md.SHA512");
    
    
    // SM3
    put("MessageDigest.SM3","com.lordara.provider.crypto.md.SM3");
    
    // SHA3/LSH       
    put("MessageDigest.SHA3-224","com.lordara.provider.crypto.md.SHA3_224");
    put("MessageDigest.SHA3-256","com.lordara.provider.crypto.md.SHA3_256");
    put("MessageDigest.SHA3-384","com.lordara.provider.crypto.md.SHA3_384");
    put("MessageDigest.SHA3-512","com.lordara.provider.crypto.md.SHA3_512");
    
    // A bare LSH256 or LSH-256 selects the 256-bit output class; LSH512 names below likewise
    // default to the 512-bit output class.
    put("MessageDigest.LSH256","com.lordara.provider.crypto.md.LSH256_256");
    put("MessageDigest.LSH-256","com.lordara.provider.crypto.md.LSH256_256");
    put("MessageDigest.LSH256-256","com.lordara.provider.crypto.md.LSH256_256");
    put("MessageDigest.LSH256-224","com.lordara.provider.crypto.md.LSH256_224");
    
    put("MessageDigest.LSH512","com.lordara.provider.crypto.md.LSH512_512");
    put("MessageDigest.LSH-512","com.lordara.provider.crypto.md.LSH512_512");
    put("MessageDigest.LSH512-512","com.lordara.provider.crypto.md.LSH512_512");
    put("MessageDigest.LSH512-384","com.lordara.provider.crypto.md.LSH512_384");
    put("MessageDigest.LSH512-256","com.lordara.provider.crypto.md.LSH512_256");
    put("MessageDigest.LSH512-224","com.lordara.provider.crypto.md.LSH512_224");
    
    // KCDSA
    put("AlgorithmParameters.KCDSA",
        "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
    put("AlgorithmParameters.KCDSA1",
        "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
    put("AlgorithmParameterGenerator.KCDSA",
        "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");   
    put("AlgorithmParameterGenerator.KCDSA1",
        "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");

    // SEED
    put("AlgorithmParameters.SEED", 
        "com.lordara.provider.crypto.cipher.SEEDParameters");
    // Mode-suffixed names such as SEEDcbc share the single SEED parameters class.
    put("Alg.Alias.AlgorithmParameters.SEEDecb", "SEED");
    put("Alg.Alias.AlgorithmParameters.SEEDcbc", "SEED");
    put("Alg.Alias.AlgorithmParameters.SEEDofb", "SEED");
    put("Alg.Alias.AlgorithmParameters.SEEDcfb", "SEED");
    put("Alg.Alias.AlgorithmParameters.SEEDctr", "SEED");
    
    // ARIA
    put("AlgorithmParameters.ARIA", 
    		"com.lordara.provider.crypto.cipher.ARIAParameters");
    put("Alg.Alias.AlgorithmParameters.ARIAecb", "ARIA");
    put("Alg.Alias.AlgorithmParameters.ARIAcbc", "ARIA");
    put("Alg.Alias.AlgorithmParameters.ARIAofb", "ARIA");
    put("Alg.Alias.AlgorithmParameters.ARIAcfb", "ARIA");
    put("Alg.Alias.AlgorithmParameters.ARIActr", "ARIA");
    
    // HMAC
    put("Mac.HMACwithSHA224",
        "com.lordara.provider.crypto.mac.HMACwithSHA224");
    // Adds the Hmac-style spelling as an alias to the HMACwith name, so both select
    // HMACwithSHA224.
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
    
    put("Mac.HMACwithSHA3_224",
    		"com.lordara.provider.crypto.mac.HMACwithSHA3_224");
    put("Alg.Alias.Mac.HmacSHA3-224", "HMACwithSHA3_224");
    put("Mac.HMACwithSHA3_256",
    		"com.lordara.provider.crypto.mac.HMACwithSHA3_256");
    put("Alg.Alias.Mac.HmacSHA3-256", "HMACwithSHA3_256");
    put("Mac.HMACwithSHA3_384",
    		"com.lordara.provider.crypto.mac.HMACwithSHA3_384");
    put("Alg.Alias.Mac.HmacSHA3-384", "HMACwithSHA3_384");
    put("Mac.HMACwithSHA3_512",
    		"com.lordara.provider.crypto.mac.HMACwithSHA3_512");
    put("Alg.Alias.Mac.HmacSHA3-512", "HMACwithSHA3_512");    
    
    put("Mac.HMACwithLSH256_224",
        "com.lordara.provider.crypto.mac.HMACwithLSH256_224");
    put("Alg.Alias.Mac.HmacLSH256-224", "HMACwithLSH256_224");
    put("Mac.HMACwithLSH256_256",
        "com.lordara.provider.crypto.mac.HMACwithLSH256_256");
    put("Alg.Alias.Mac.HmacLSH256-256", "HMACwithLSH256_256");
    put("Mac.HMACwithLSH512_224",
        "com.lordara.provider.crypto.mac.HMACwithLSH512_224");
    put("Alg.Alias.Mac.HmacLSH512-224", "HMACwithLSH512_224");
    put("Mac.HMACwithLSH512_256",
        "com.lordara.provider.crypto.mac.HMACwithLSH512_256");
    put("Alg.Alias.Mac.HmacLSH512-256", "HMACwithLSH512_256");
    put("Mac.HMACwithLSH512_384",
        "com.lordara.provider.crypto.mac.HMACwithLSH512_384");
    put("Alg.Alias.Mac.HmacLSH512-384", "HMACwithLSH512_384");
    put("Mac.HMACwithLSH512_512",
        "com.lordara.provider.crypto.mac.HMACwithLSH512_512");
    put("Alg.Alias.Mac.HmacLSH512-512", "HMACwithLSH512_512");    
    
    
    // RSASSA-PSS
    put("Signature.SHA256withRSAPSS", "com.lordara.provider.crypto.rsa.RSAPSSSignatureSHA256");
    // The MGF1 spelling names the same PSS class as SHA256withRSAPSS.
    put("Signature.SHA256withRSAandMGF1", "com.lordara.provider.crypto.rsa.RSAPSSSignatureSHA256");
    
    // KCDSA
    put("Signature.SHA224withKCDSA",
        "com.lordara.provider.crypto.kcdsa.SHA224withKCDSA");
    put("Signature.SHA256withKCDSA",
        "com.lordara.provider.crypto.kcdsa.SHA256withKCDSA");

    // RSAwithSHA-2
    put("Signature.SHA224withRSA", "com.lordara.provider.crypto.rsa.SHA224withRSA");
    put("Signature.SHA256withRSA", "com.lordara.provider.crypto.rsa.SHA256withRSA");
    
    // HashDRBG
    put("SecureRandom.HashDRBG", "com.lordara.provider.crypto.random.HashDRBG");
    // Hyphenated DRBG names are separate direct entries to the same class rather than Alg.Alias
    // entries.
    put("SecureRandom.HASHDRBGSHA224", "com.lordara.provider.crypto.random.HASHDRBGSHA224");
    put("SecureRandom.HASHDRBGSHA-224", "com.lordara.provider.crypto.random.HASHDRBGSHA224");//alias  
    put("SecureRandom.HASHDRBGSHA256", "com.lordara.provider.crypto.random.HASHDRBGSHA256");
    put("SecureRandom.HASHDRBGSHA-256", "com.lordara.provider.crypto.random.HASHDRBGSHA256");//alias  
    put("SecureRandom.HASHDRBGSHA384", "com.lordara.provider.crypto.random.HASHDRBGSHA384");
    put("SecureRandom.HASHDRBGSHA-384", "com.lordara.provider.crypto.random.HASHDRBGSHA384");//alias  
    put("SecureRandom.HASHDRBGSHA512", "com.lordara.provider.crypto.random.HASHDRBGSHA512");
    put("SecureRandom.HASHDRBGSHA-512", "com.lordara.provider.crypto.random.HASHDRBGSHA512");//alias  

    // For Certificate
    put("CertificateFactory.X.509", "com.lordara.x509.X509CertificateFactory");

    // PBES2 cipher
    put("Cipher.PBES2", "com.lordara.provider.crypto.cipher.PBES2");

    // PBE Parameters
    put("AlgorithmParameters.PBE", "com.lordara.provider.crypto.cipher.PBEParameters");
    put("AlgorithmParameterGenerator.PBE", "com.lordara.provider.crypto.cipher.PBEParameterGenerator");
    // PBE KeyFactory. For PKCS5 cipher
    put("SecretKeyFactory.PKCS5", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");

    // PEOBE Parameters
    put("AlgorithmParameters.PEOBE", "com.lordara.provider.crypto.cipher.PEOBEParameters");
    // The PEOBE cipher class lives in a package outside the provider's cipher package.
    put("Cipher.PEOBEWithSHA1AndSeedcbc", "com.lordara.vendor.lordara.PEOBEWithSHA1AndSeedcbc");
  }


  /**
   * Accepts any role and keeps nothing.
   */
  public static void setRole(int role) {
  }

  /**
   * Always ADMIN, whatever setRole was given.
   */
  public static int getRole() {
	  return ADMIN;
  }

  /**
   * Check whether the given SecureRandom object is acquired from LordaraProvider.
   * If it's not, throw KSXRuntimeException.
   */
  public static void checkKSXRandom(SecureRandom random) {
    // Rejects null before the provider check, which would otherwise dereference it.
    if (random == null)
      throw new KSXRuntimeException(
          "KS X ISO/IEC 24759 - SecurenRandom is null");
    // Accepts only an instance of this provider class; a generator from any other provider, even
    // one with the same NAME, fails and its class name is put in the message.
    if (!(random.getProvider() instanceof LordaraProvider))
      throw new KSXRuntimeException(
          "KS X ISO/IEC 24759 - SecurenRandom is not LordaraProvider : "
              + random.getProvider().getClass().getName());
  }

  /**
   * Registers one block cipher under many names. cipherName is the JCA name and className the
   * class prefix in the cipher package; for ARIA and Aria, Cipher.ARIA/CBC maps to cipher.Ariacbc
   * and a bare ARIA aliases to ARIA/ECB, giving cipher.Ariaecb.
   */
  private void putBlockCipher(String cipherName, String className) {

    // NoPadding ECB uses the bare prefix class, while plain ECB below uses the class ending in
    // ecb.
    this.put("Cipher." + cipherName + "/ECB/NoPadding", "com.lordara.provider.crypto.cipher." + className);    
    this.put("Cipher." + cipherName + "/ECB", "com.lordara.provider.crypto.cipher." + className + "ecb");
    this.put("Cipher." + cipherName + "/CBC", "com.lordara.provider.crypto.cipher." + className + "cbc");
    // OFB and OFBISO both map straight to the ofbiso class, and CFB, CFB8, CFB128 and CFBISO all
    // map to the cfbiso class, so the feedback width is not chosen by name here.
    this.put("Cipher." + cipherName + "/OFB", "com.lordara.provider.crypto.cipher." + className + "ofbiso");
    this.put("Cipher." + cipherName + "/OFBISO", "com.lordara.provider.crypto.cipher." + className + "ofbiso");
    this.put("Cipher." + cipherName + "/CFB", "com.lordara.provider.crypto.cipher." + className + "cfbiso");
    this.put("Cipher." + cipherName + "/CFB8", "com.lordara.provider.crypto.cipher." + className + "cfbiso");
    this.put("Cipher." + cipherName + "/CFB128", "com.lordara.provider.crypto.cipher." + className + "cfbiso");
    // CTR and CTRISO share the ctriso class.
    this.put("Cipher." + cipherName + "/CTR", "com.lordara.provider.crypto.cipher." + className + "ctriso");
    this.put("Cipher." + cipherName + "/CTRISO", "com.lordara.provider.crypto.cipher." + className + "ctriso");
    this.put("Cipher." + cipherName + "/CFBISO", "com.lordara.provider.crypto.cipher." + className + "cfbiso");
    // A bare cipher name resolves to ECB; for example, SEED reaches SEED/ECB and then the Seedecb
    // class.
    this.put("Alg.Alias.Cipher." + cipherName, cipherName + "/ECB");
    this.put("Alg.Alias.Cipher." + cipherName + "ecb", cipherName + "/ECB");
    this.put("Alg.Alias.Cipher." + cipherName + "cbc", cipherName + "/CBC");

    // Both lines use the same key and a Provider keeps one value per key, so the second put wins
    // and, for example, SEEDofb resolves to SEED/OFBISO.
    this.put("Alg.Alias.Cipher." + cipherName + "ofb", cipherName + "/OFB");
    this.put("Alg.Alias.Cipher." + cipherName + "ofb", cipherName + "/OFBISO");
    this.put("Alg.Alias.Cipher." + cipherName + "ofbiso", cipherName+  "/OFBISO");
    this.put("Alg.Alias.Cipher." + cipherName + "ofb128",cipherName +  "/OFBISO");
    // OFB with 128, 64, 32, 16 or 8 bits has no direct entry, so each resolves through this alias
    // to the single OFBISO class.
    this.put("Alg.Alias.Cipher." + cipherName + "/OFB128",cipherName +  "/OFBISO");
    this.put("Alg.Alias.Cipher." + cipherName + "/OFB64",cipherName + "/OFBISO");
    this.put("Alg.Alias.Cipher." + cipherName + "/OFB32",cipherName + "/OFBISO");
    this.put("Alg.Alias.Cipher." + cipherName + "/OFB16",cipherName + "/OFBISO");
    this.put("Alg.Alias.Cipher." + cipherName + "/OFB8",cipherName + "/OFBISO");
    // A direct Cipher entry for /CTR, /CFB8 and /CFB128 already exists above, and
    // getImplementation checks direct keys first, so these aliases are not reached by it.
    this.put("Alg.Alias.Cipher." + cipherName + "/CTR",cipherName + "/CTRISO");
    this.put("Alg.Alias.Cipher." + cipherName + "cfb",cipherName + "/CFBISO");
    this.put("Alg.Alias.Cipher." + cipherName + "/CFB8",cipherName + "/CFBISO");
    this.put("Alg.Alias.Cipher." + cipherName + "/CFB128",cipherName + "/CFBISO");


    // Key Generators

    this.put("KeyGenerator." + cipherName, "com.lordara.provider.crypto.cipher." + className + "KeyGenerator");
    this.put("Alg.Alias.KeyGenerator." + cipherName + "/CTR", cipherName);
    this.put("Alg.Alias.KeyGenerator." + cipherName + "/ECB", cipherName);
    this.put("Alg.Alias.KeyGenerator." + cipherName + "/CBC", cipherName);
    this.put("Alg.Alias.KeyGenerator." + cipherName + "/OFB", cipherName);
    this.put("Alg.Alias.KeyGenerator." + cipherName + "/CFB", cipherName);
    this.put("Alg.Alias.KeyGenerator." + cipherName + "ecb", cipherName);
    this.put("Alg.Alias.KeyGenerator." + cipherName + "cbc", cipherName);
    this.put("Alg.Alias.KeyGenerator." + cipherName + "ofb", cipherName);
    this.put("Alg.Alias.KeyGenerator." + cipherName + "cfb", cipherName);

    // Key Factories (Secret Keys)
    this.put("SecretKeyFactory." + cipherName, "com.lordara.provider.crypto.cipher." + className + "KeyFactory");
    this.put("Alg.Alias.SecretKeyFactory." + cipherName + "/CTR", cipherName);
    this.put("Alg.Alias.SecretKeyFactory." + cipherName + "/ECB", cipherName);
    this.put("Alg.Alias.SecretKeyFactory." + cipherName + "/CBC", cipherName);
    this.put("Alg.Alias.SecretKeyFactory." + cipherName + "/OFB", cipherName);
    this.put("Alg.Alias.SecretKeyFactory." + cipherName + "/CFB", cipherName);
    this.put("Alg.Alias.SecretKeyFactory." + cipherName + "ecb", cipherName);
    this.put("Alg.Alias.SecretKeyFactory." + cipherName + "cbc", cipherName);
    this.put("Alg.Alias.SecretKeyFactory." + cipherName + "ofb", cipherName);
    this.put("Alg.Alias.SecretKeyFactory." + cipherName + "cfb", cipherName);
  }
  
  
  /**
   * Fills the full table used when mode is false. Entries are written in order and a later put
   * with the same key replaces the earlier value, so order matters where puts repeats keys or
   * overrides putBlockCipher.
   */
  private void puts() {

    // /////////////////////////////////////////////////////////////////////
    // /
    // / Ciphers
    // / Block Ciphers: ECB, CBC, OFB, CFB Modes
    // / Non-Block Ciphers: RC4 and RSA
    // /
    // /////////////////////////////////////////////////////////////////////

    // SEED
    putBlockCipher("SEED", "Seed");
    
    // ARIA
    putBlockCipher("ARIA", "Aria");
    
    // LEA gets the same mode, key generator and key factory names as the other block ciphers, with
    // classes prefixed Lea.
    putBlockCipher("LEA", "Lea");
    
    // SSSS and SEEDX share the SSSS class prefix, so their ciphers are the same classes.
    putBlockCipher("SSSS", "SSSS");

    // SEEDX
    putBlockCipher("SEEDX", "SSSS");

    // DES
    putBlockCipher("DES", "DES");

    // TDES
    putBlockCipher("DESede", "DESede");

    // RC2
    putBlockCipher("RC2", "RC2");

    // RC5
    putBlockCipher("RC5", "RC5");

    // RIJNDAEL
    putBlockCipher("Rijndael", "Rijndael");

    // AES
    putBlockCipher("AES", "Rijndael");
    
    // The class prefix contains a subpackage, so NSEED/CBC maps to cipher.jni.NSeedcbc.
    putBlockCipher("NSEED", "jni.NSeed");
    
    put("SEED/CBC/PKCS5Padding", 
        "com.lordara.provider.crypto.cipher.sun.Seedcbcpk5");

    // KeyFactories
    put("SecretKeyFactory.SSSS", "com.lordara.provider.crypto.cipher.SeedKeyFactory");
    put("KeyGenerator.SSSS", "com.lordara.provider.crypto.cipher.SeedKeyGenerator");

    // Same override for SEEDX, which putBlockCipher had pointed at the SSSS key classes.
    put("SecretKeyFactory.SEEDX", "com.lordara.provider.crypto.cipher.SeedKeyFactory");
    put("KeyGenerator.SEEDX", "com.lordara.provider.crypto.cipher.SeedKeyGenerator");

    // RC4
    put("Cipher.RC4", "com.lordara.provider.crypto.cipher.RC4");

    // RSA
    put("Cipher.RSA", "com.lordara.provider.crypto.cipher.RSA");

    // KeyGenerator
    put("KeyGenerator.RC4", "com.lordara.provider.crypto.cipher.RC4KeyGenerator");

    // KeyAgreement
    put("KeyAgreement.DH", "com.lordara.provider.crypto.dh.DHKeyAgreement");
    put("KeyAgreement.ESDH", "com.lordara.provider.crypto.dh.ESDHKeyAgreement");

    // RSAKeyPairGen
    put("KeyPairGenerator.RSA", "com.lordara.provider.crypto.rsa.RSAKeyPairGenerator");
    put("KeyPairGenerator.RSASSA-PSS", "com.lordara.provider.crypto.rsa.RSAPSSKeyPairGenerator");

    // KCDSA Key Pairs
    put("KeyPairGenerator.KCDSA",
        "com.lordara.provider.crypto.kcdsa.KCDSAKeyPairGenerator");

    // DH Key Pairs
    put("KeyPairGenerator.DH",
        "com.lordara.provider.crypto.dh.DHKeyPairGenerator");

    // DSA Key Pairs
    put("KeyPairGenerator.DSA",
        "com.lordara.provider.crypto.dsa.DSAKeyPairGenerator");

    // ECDSA Key Pairs
    put("KeyPairGenerator.ECDSA",
	    "com.lordara.provider.crypto.ecdsa.ECDSAKeyPairGenerator");
    // DSA signature names passed to KeyPairGenerator resolve to the plain DSA generator.
    put("Alg.Alias.KeyPairGenerator.MD5withDSA", "DSA");
    put("Alg.Alias.KeyPairGenerator.SHA1withDSA", "DSA");
	        
    // ///////////////////////////////////////////////////////////////////////////
    // /
    // / Secret Key Factories
    // / Cipher: RC4, PBE
    // / Mac: HMAC, MAC_DES, MAC_DESede
    // ///////////////////////////////////////////////////////////////////////////

    // RC4
    put("SecretKeyFactory.RC4", "com.lordara.provider.crypto.cipher.RC4KeyFactory");

    // PKCS5
    put("SecretKeyFactory.PKCS5", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");

    // These four entries are written again further down with the same values, so the repeat
    // changes nothing.
    put("SecretKeyFactory.PBEWithSHAAnd3KeyTripleDES", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
    put("SecretKeyFactory.PBEWithSHAAnd2KeyTripleDES", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
    put("SecretKeyFactory.PBEWithSHAAnd128BitRC2", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
    put("SecretKeyFactory.PBEWithSHAAnd40BitRC2", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");

    // DES (CBC)
    put("SecretKeyFactory.DEScbc", "com.lordara.provider.crypto.cipher.DESKeyFactory");

    // TripleDES (CBC)
    put("SecretKeyFactory.DESedecbc", "com.lordara.provider.crypto.cipher.DESedeKeyFactory");

    // RC2 (CBC)
    put("SecretKeyFactory.RC2cbc", "com.lordara.provider.crypto.cipher.RC2KeyFactory");

    // RC5 (CBC)
    put("SecretKeyFactory.RC5cbc", "com.lordara.provider.crypto.cipher.RC5KeyFactory");

    // Rijndael (CBC)
    put("SecretKeyFactory.Rijndaelcbc",
        "com.lordara.provider.crypto.cipher.RijndaelKeyFactory");

    // PBE aliases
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

    // HMACKeyFactory
    put("SecretKeyFactory.HMAC", "com.lordara.provider.crypto.mac.HMACKeyFactory");

    // As in puts2, every HMAC name shares HMACKeyFactory; this table adds MD5, HAS160 and SHA-1
    // variants.
    put("Alg.Alias.SecretKeyFactory.HMACwithMD5", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithHAS160", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA1", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA224", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA256", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA384", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA512", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA3_224", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA3_256", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA3_384", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA3_512", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithLSH256_224", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithLSH256_256", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithLSH512_224", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithLSH512_256", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithLSH512_384", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithLSH512_512", "HMAC");

    // MAC/DESKeyFactory
    put("Alg.Alias.SecretKeyFactory.MACwithDES", "DES");

    // MAC/DESedeKeyFactory
    put("Alg.Alias.SecretKeyFactory.MACwithDESede", "DESede");

    // RSA public
    put("KeyFactory.RSA", "com.lordara.provider.crypto.rsa.RSAKeyFactory");
    put("KeyFactory.RSASSA-PSS", "com.lordara.provider.crypto.rsa.RSAPSSKeyFactory");

    // K(EC)-DSA
    put("KeyFactory.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
    put("KeyFactory.KCDSA1", "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
    
    // Diffie-Hellman
    put("KeyFactory.DH", "com.lordara.provider.crypto.dh.DHKeyFactory");

    // Digital Signature Algorithm
    put("KeyFactory.DSA", "com.lordara.provider.crypto.dsa.DSAKeyFactory");

    // ECDSA
    put("KeyFactory.ECDSA", "com.lordara.provider.crypto.ecdsa.ECDSAKeyFactory");

    // ///////////////////////////////////////////////////////////////////////////
    // /
    // / Message Digest
    // /
    // ///////////////////////////////////////////////////////////////////////////

    // HAS160
    put("MessageDigest.HAS160", "com.lordara.provider.crypto.md.HAS160");

    // SHA1
    put("MessageDigest.SHA-1", "com.lordara.provider.crypto.md.SHA1");
    // Each SHA-2 digest is reachable by its hyphenated and bare name through direct entries, while
    // SHA1 below is an alias to SHA-1.
    put("MessageDigest.SHA-256", "com.lordara.provider.crypto.md.SHA256");
    put("MessageDigest.SHA-384", "com.lordara.provider.crypto.md.SHA384");
    put("MessageDigest.SHA-512", "com.lordara.provider.crypto.md.SHA512");
    put("MessageDigest.SHA-224", "com.lordara.provider.crypto.md.SHA224");
    put("MessageDigest.SHA256", "com.lordara.provider.crypto.md.SHA256");
    put("MessageDigest.SHA384", "com.lordara.provider.crypto.md.SHA384");
    put("MessageDigest.SHA512", "com.lordara.provider.crypto.md.SHA512");
    put("MessageDigest.SHA224", "com.lordara.provider.crypto.md.SHA224");

    // Only SHA-1 has an alias here; getImplementation turns SHA1 into SHA-1 and loads the SHA1
    // class.
    put("Alg.Alias.MessageDigest.SHA1", "SHA-1");

    put("MessageDigest.MD5", "com.lordara.provider.crypto.md.MD5");
    
    put("MessageDigest.RIPEMD160", "com.lordara.provider.crypto.md.RIPEMD160");

    // SM3
    put("MessageDigest.SM3","com.lordara.provider.crypto.md.SM3");
    
   // SHA3/LSH    
    put("MessageDigest.SHA3-224","com.lordara.provider.crypto.md.SHA3_224");
    put("MessageDigest.SHA3-256","com.lordara.provider.crypto.md.SHA3_256");
    put("MessageDigest.SHA3-384","com.lordara.provider.crypto.md.SHA3_384");
    put("MessageDigest.SHA3-512","com.lordara.provider.crypto.md.SHA3_512");

    put("MessageDigest.LSH256","com.lordara.provider.crypto.md.LSH256_256");
    put("MessageDigest.LSH-256","com.lordara.provider.crypto.md.LSH256_256");
    put("MessageDigest.LSH256-256","com.lordara.provider.crypto.md.LSH256_256");
    put("MessageDigest.LSH256-224","com.lordara.provider.crypto.md.LSH256_224");
    
    put("MessageDigest.LSH512","com.lordara.provider.crypto.md.LSH512_512");
    put("MessageDigest.LSH-512","com.lordara.provider.crypto.md.LSH512_512");
    put("MessageDigest.LSH512-512","com.lordara.provider.crypto.md.LSH512_512");
    put("MessageDigest.LSH512-384","com.lordara.provider.crypto.md.LSH512_384");
    put("MessageDigest.LSH512-256","com.lordara.provider.crypto.md.LSH512_256");
    put("MessageDigest.LSH512-224","com.lordara.provider.crypto.md.LSH512_224");
    
      
    // ///////////////////////////////////////////////////////////////////////////
    // /
    // / Algorithm Parameters
    // /
    // ///////////////////////////////////////////////////////////////////////////

    // KCDSA
    put("AlgorithmParameters.KCDSA",
        "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
    put("AlgorithmParameters.KCDSA1",
        "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
    put("AlgorithmParameterGenerator.KCDSA",
        "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");
    put("AlgorithmParameterGenerator.KCDSA1",
        "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");

    // DSA
    put("AlgorithmParameters.DSA",
        "com.lordara.provider.crypto.dsa.DSAParameters");
    put("AlgorithmParameterGenerator.DSA",
        "com.lordara.provider.crypto.dsa.DSAParameterGenerator");

    // DH
    put("AlgorithmParameters.DH",
        "com.lordara.provider.crypto.dh.DHParameters");
    put("AlgorithmParameterGenerator.DH",
        "com.lordara.provider.crypto.dh.DHParameterGenerator");
    

    // PBE Parameters
    put("AlgorithmParameters.PBE", "com.lordara.provider.crypto.cipher.PBEParameters");
    put("AlgorithmParameterGenerator.PBE", "com.lordara.provider.crypto.cipher.PBEParameterGenerator");

    // AES
    put("AlgorithmParameters.AES",
        "com.lordara.provider.crypto.cipher.RijndaelParameters");
    // AES parameter aliases point at Rijndael, not AES, so AEScbc ends at RijndaelParameters by
    // way of the Rijndael entry; AES itself maps there directly.
    put("Alg.Alias.AlgorithmParameters.AESecb", "Rijndael");
    put("Alg.Alias.AlgorithmParameters.AEScbc", "Rijndael");
    put("Alg.Alias.AlgorithmParameters.AESofb", "Rijndael");
    put("Alg.Alias.AlgorithmParameters.AEScfb", "Rijndael");

    // Rijndael
    put("AlgorithmParameters.Rijndael",
        "com.lordara.provider.crypto.cipher.RijndaelParameters");
    put("Alg.Alias.AlgorithmParameters.Rijndaelecb", "Rijndael");
    put("Alg.Alias.AlgorithmParameters.Rijndaelcbc", "Rijndael");
    put("Alg.Alias.AlgorithmParameters.Rijndaelofb", "Rijndael");
    put("Alg.Alias.AlgorithmParameters.Rijndaelcfb", "Rijndael");

    // DES
    put("AlgorithmParameters.DES",
        "com.lordara.provider.crypto.cipher.DESParameters");
    put("Alg.Alias.AlgorithmParameters.DESecb", "DES");
    put("Alg.Alias.AlgorithmParameters.DEScbc", "DES");
    put("Alg.Alias.AlgorithmParameters.DESofb", "DES");
    put("Alg.Alias.AlgorithmParameters.DEScfb", "DES");

    // SEED
    put("AlgorithmParameters.SEED",
        "com.lordara.provider.crypto.cipher.SEEDParameters");
    put("Alg.Alias.AlgorithmParameters.SEEDecb", "SEED");
    put("Alg.Alias.AlgorithmParameters.SEEDcbc", "SEED");
    put("Alg.Alias.AlgorithmParameters.SEEDofb", "SEED");
    put("Alg.Alias.AlgorithmParameters.SEEDcfb", "SEED");
    put("Alg.Alias.AlgorithmParameters.SEEDctr", "SEED");
    
    // ARIA
    put("AlgorithmParameters.ARIA",
            "com.lordara.provider.crypto.cipher.ARIAParameters");
        // ARIA parameter names mirror SEED's, including a ctr alias that DES and RC2 lack.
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
    

    // TDES
    put("AlgorithmParameters.DESede",
        "com.lordara.provider.crypto.cipher.DESedeParameters");
    put("Alg.Alias.AlgorithmParameters.DESedeecb", "DESede");
    put("Alg.Alias.AlgorithmParameters.DESedecbc", "DESede");
    put("Alg.Alias.AlgorithmParameters.DESedeofb", "DESede");
    put("Alg.Alias.AlgorithmParameters.DESedecfb", "DESede");

    // RC2
    put("AlgorithmParameters.RC2",
        "com.lordara.provider.crypto.cipher.RC2Parameters");
    put("Alg.Alias.AlgorithmParameters.RC2cbc", "RC2");
    put("Alg.Alias.AlgorithmParameters.RC2ofb", "RC2");
    put("Alg.Alias.AlgorithmParameters.RC2cfb", "RC2");

    // RC5
    put("AlgorithmParameters.RC5",
        "com.lordara.provider.crypto.cipher.RC5Parameters");
    put("Alg.Alias.AlgorithmParameters.RC5cbc", "RC5");
    put("Alg.Alias.AlgorithmParameters.RC5ofb", "RC5");
    put("Alg.Alias.AlgorithmParameters.RC5cfb", "RC5");

    // ///////////////////////////////////////////////////////////////////////////
    // /
    // / MAC
    // /
    // ///////////////////////////////////////////////////////////////////////////
    // HMACwithHAS160
    put("Mac.HMACwithHAS160",
        "com.lordara.provider.crypto.mac.HMACwithHAS160");

    // HMACwithSHA1
    put("Mac.HMACwithSHA1",
        "com.lordara.provider.crypto.mac.HMACwithSHA1");
    put("Alg.Alias.Mac.HmacSHA1", "HMACwithSHA1");

    // HMACwithMD5
    put("Mac.HMACwithMD5",
        "com.lordara.provider.crypto.mac.HMACwithMD5");
    put("Alg.Alias.Mac.HmacMD5", "HMACwithMD5");

    // MACwithDES
    put("Mac.MACwithDES",
        "com.lordara.provider.crypto.mac.MACwithDES");

    // MACwithDESede
    put("Mac.MACwithDESede",
        "com.lordara.provider.crypto.mac.MACwithDESede");

    // TDES and DESede spellings share one MAC class.
    put("Mac.MACwithTDES",
        "com.lordara.provider.crypto.mac.MACwithDESede");

    // PBMAC1
    put("Mac.PBMAC1",
        "com.lordara.provider.crypto.mac.PBMAC1");

    // HMACwithSHA224
    put("Mac.HMACwithSHA224",
        "com.lordara.provider.crypto.mac.HMACwithSHA224");
    put("Alg.Alias.Mac.HmacSHA224", "HMACwithSHA224");

    // HMACwithSHA256
    put("Mac.HMACwithSHA256",
        "com.lordara.provider.crypto.mac.HMACwithSHA256");
    put("Alg.Alias.Mac.HmacSHA256", "HMACwithSHA256");

    // HMACwithSHA384
    put("Mac.HMACwithSHA384",
        "com.lordara.provider.crypto.mac.HMACwithSHA384");
    put("Alg.Alias.Mac.HmacSHA384", "HMACwithSHA384");

    // HMACwithSHA512
    put("Mac.HMACwithSHA512",
        "com.lordara.provider.crypto.mac.HMACwithSHA512");
    put("Alg.Alias.Mac.HmacSHA512", "HMACwithSHA512");
    
    // HMACwithSHA3_224
    put("Mac.HMACwithSHA3_224",
    		"com.lordara.provider.crypto.mac.HMACwithSHA3_224");
    put("Alg.Alias.Mac.HmacSHA3-224", "HMACwithSHA3_224");

    // HMACwithSHA3_256
    put("Mac.HMACwithSHA3_256",
    		"com.lordara.provider.crypto.mac.HMACwithSHA3_256");
    put("Alg.Alias.Mac.HmacSHA3-256", "HMACwithSHA3_256");

    // HMACwithSHA3_384
    put("Mac.HMACwithSHA3_384",
    		"com.lordara.provider.crypto.mac.HMACwithSHA3_384");
    put("Alg.Alias.Mac.HmacSHA3-384", "HMACwithSHA3_384");

    // HMACwithSHA3_512
    put("Mac.HMACwithSHA3_512",
    		"com.lordara.provider.crypto.mac.HMACwithSHA3_512");
    put("Alg.Alias.Mac.HmacSHA3-512", "HMACwithSHA3_512");
    
    // HMACwithLSH256_224
    put("Mac.HMACwithLSH256_224",
    		"com.lordara.provider.crypto.mac.HMACwithLSH256_224");
    put("Alg.Alias.Mac.HmacLSH256-224", "HMACwithLSH256_224");

    // HMACwithLSH256_256
    put("Mac.HMACwithLSH256_256",
    		"com.lordara.provider.crypto.mac.HMACwithLSH256_256");
    put("Alg.Alias.Mac.HmacLSH256-256", "HMACwithLSH256_256");

    // HMACwithLSH512_224
    put("Mac.HMACwithLSH512_224",
    		"com.lordara.provider.crypto.mac.HMACwithLSH512_224");
    put("Alg.Alias.Mac.HmacLSH512-224", "HMACwithLSH512_224");

    // HMACwithLSH512_256
    put("Mac.HMACwithLSH512_256",
    		"com.lordara.provider.crypto.mac.HMACwithLSH512_256");
    put("Alg.Alias.Mac.HmacLSH512-256", "HMACwithLSH512_256");
    
    // HMACwithLSH512_384
    put("Mac.HMACwithLSH512_384",
    		"com.lordara.provider.crypto.mac.HMACwithLSH512_384");
    put("Alg.Alias.Mac.HmacLSH512-384", "HMACwithLSH512_384");
    
    // HMACwithLSH512_512
    put("Mac.HMACwithLSH512_512",
    		"com.lordara.provider.crypto.mac.HMACwithLSH512_512");
    put("Alg.Alias.Mac.HmacLSH512-512", "HMACwithLSH512_512");    
    
    
    // Each HMAC now has a direct entry under both spellings plus aliases in both directions.
    // getImplementation tries the direct key first, so a lookup such as Mac.HmacSHA1 hits its
    // class at once and the two-way aliases never send it back and forth.
    put("Mac.HmacSHA1", "com.lordara.provider.crypto.mac.HMACwithSHA1");
    put("Alg.Alias.Mac.HMACwithSHA1", "HmacSHA1");
    put("Mac.HmacSHA224", "com.lordara.provider.crypto.mac.HMACwithSHA224");
    put("Alg.Alias.Mac.HMACwithSHA224", "HmacSHA224");
    put("Mac.HmacSHA256", "com.lordara.provider.crypto.mac.HMACwithSHA256");
    put("Alg.Alias.Mac.HMACwithSHA256", "HmacSHA256");
    put("Mac.HmacSHA384", "com.lordara.provider.crypto.mac.HMACwithSHA384");
    put("Alg.Alias.Mac.HMACwithSHA384", "HmacSHA384");
    put("Mac.HmacSHA512", "com.lordara.provider.crypto.mac.HMACwithSHA512");
    put("Alg.Alias.Mac.HMACwithSHA512", "HmacSHA512");
    
    put("Mac.HmacSHA3-224", "com.lordara.provider.crypto.mac.HMACwithSHA3_224");
    put("Alg.Alias.Mac.HMACwithSHA3_224", "HmacSHA3-224");
    put("Mac.HmacSHA3-256", "com.lordara.provider.crypto.mac.HMACwithSHA3_256");
    put("Alg.Alias.Mac.HMACwithSHA3_256", "HmacSHA3-256");
    put("Mac.HmacSHA3-384", "com.lordara.provider.crypto.mac.HMACwithSHA3_384");
    put("Alg.Alias.Mac.HMACwithSHA3_384", "HmacSHA3-384");
    put("Mac.HmacSHA3-512", "com.lordara.provider.crypto.mac.HMACwithSHA3_512");
    put("Alg.Alias.Mac.HMACwithSHA3_512", "HmacSHA3-512");
    
    put("Mac.HmacLSH256-224", "com.lordara.provider.crypto.mac.HMACwithLSH256_224");
    put("Alg.Alias.Mac.HMACwithLSH256_224", "HmacLSH256-224");
    put("Mac.HmacLSH256-256", "com.lordara.provider.crypto.mac.HMACwithLSH256_256");
    put("Alg.Alias.Mac.HMACwithLSH256_256", "HmacLSH256-256");
    put("Mac.HmacLSH512-224", "com.lordara.provider.crypto.mac.HMACwithLSH512_224");
    put("Alg.Alias.Mac.HMACwithLSH512_224", "HmacLSH512-224");
    put("Mac.HmacLSH512-256", "com.lordara.provider.crypto.mac.HMACwithLSH512_256");
    put("Alg.Alias.Mac.HMACwithLSH512_256", "HmacLSH512-256");
    put("Mac.HmacLSH512-384", "com.lordara.provider.crypto.mac.HMACwithLSH512_384");
    put("Alg.Alias.Mac.HMACwithLSH512_384", "HmacLSH512-384");
    put("Mac.HmacLSH512-512", "com.lordara.provider.crypto.mac.HMACwithLSH512_512");
    put("Alg.Alias.Mac.HMACwithLSH512_512", "HmacLSH512-512");    
    
    

    // ///////////////////////////////////////////////////////////////////////////
    // /
    // / Signature
    // /
    // ///////////////////////////////////////////////////////////////////////////

    // rsa
    put("Signature.MD5withRSA", "com.lordara.provider.crypto.rsa.MD5withRSA");
    put("Signature.SHA1withRSA", "com.lordara.provider.crypto.rsa.SHA1withRSA");
    // Signature.RSA and NonHashedRSASignature name the same class, which by its name signs input
    // without hashing.
    put("Signature.RSA", "com.lordara.provider.crypto.rsa.NonHashedRSASignature");
    put("Signature.NonHashedRSASignature", "com.lordara.provider.crypto.rsa.NonHashedRSASignature");

    // dsa
    put("Signature.MD5withDSA", "com.lordara.provider.crypto.dsa.MD5withDSA");
    put("Signature.SHA1withDSA", "com.lordara.provider.crypto.dsa.SHA1withDSA");
    put("Signature.NonHashedDSA", "com.lordara.provider.crypto.dsa.NonHashedDSA");
    
    // KCDSA
    put("Signature.SHA1withKCDSA", "com.lordara.provider.crypto.kcdsa.SHA1withKCDSA");
    put("Signature.MD5withKCDSA", "com.lordara.provider.crypto.kcdsa.MD5withKCDSA");
    put("Signature.HAS160withKCDSA", "com.lordara.provider.crypto.kcdsa.HAS160withKCDSA");
    // The KCDSA1 names reuse the KCDSA signature classes, as KeyFactory.KCDSA1 and the KCDSA1
    // parameter entries above reuse theirs.
    put("Signature.SHA1withKCDSA1", "com.lordara.provider.crypto.kcdsa.SHA1withKCDSA");
    put("Signature.HAS160withKCDSA1", "com.lordara.provider.crypto.kcdsa.HAS160withKCDSA");
    
    // ECDSA
    put("Signature.SHA1withECDSA", "com.lordara.provider.crypto.ecdsa.SHA1withECDSA");
    put("Signature.SHA224withECDSA", "com.lordara.provider.crypto.ecdsa.SHA224withECDSA");
    put("Signature.SHA256withECDSA", "com.lordara.provider.crypto.ecdsa.SHA256withECDSA");
    put("Signature.SHA384withECDSA", "com.lordara.provider.crypto.ecdsa.SHA384withECDSA");
    put("Signature.SHA512withECDSA", "com.lordara.provider.crypto.ecdsa.SHA512withECDSA");
    put("Signature.SM3withECDSA", "com.lordara.provider.crypto.ecdsa.SM3withECDSA");
    	
    // RSASSA-PSS
    put("Signature.SHA1withRSAPSS", "com.lordara.provider.crypto.rsa.RSAPSSSignatureSHA1");
    put("Signature.SHA256withRSAPSS", "com.lordara.provider.crypto.rsa.RSAPSSSignatureSHA256");
    put("Signature.SHA1withRSAandMGF1", "com.lordara.provider.crypto.rsa.RSAPSSSignatureSHA1");
    put("Signature.SHA256withRSAandMGF1", "com.lordara.provider.crypto.rsa.RSAPSSSignatureSHA256");
    
    // RSAPKCS1v15withSHA
    put("Signature.SHA1withRSAPKCS1v1_5", "com.lordara.provider.crypto.rsa.RSAPKCS1v15Signature");
    
    // KCDSA
    put("Signature.SHA224withKCDSA",
        "com.lordara.provider.crypto.kcdsa.SHA224withKCDSA");
    put("Signature.SHA256withKCDSA",
        "com.lordara.provider.crypto.kcdsa.SHA256withKCDSA");

    // RSAwithSHA-2
    put("Signature.SHA224withRSA", "com.lordara.provider.crypto.rsa.SHA224withRSA");
    put("Signature.SHA256withRSA", "com.lordara.provider.crypto.rsa.SHA256withRSA");
    
    
    // ///////////////////////////////////////////////////////////////////////////
    // /
    // / Random Source
    // /
    // ///////////////////////////////////////////////////////////////////////////

    // Random Number Generators (NIST FIPS 186-2 Appendix 3)
    put("SecureRandom.FIPS186-2Appendix3",
        "com.lordara.provider.crypto.random.FIPS186_2Appendix3");

    // X9.17 Random Number Generator
    put("SecureRandom.X9.17", "com.lordara.provider.crypto.random.X9_17");
    
    // HashDRBG
    put("SecureRandom.HashDRBG", "com.lordara.provider.crypto.random.HashDRBG");
    // This table adds the SHA-1 DRBG, which puts2 does not register.
    put("SecureRandom.HASHDRBGSHA1", "com.lordara.provider.crypto.random.HASHDRBGSHA1");
    put("SecureRandom.HASHDRBGSHA-1", "com.lordara.provider.crypto.random.HASHDRBGSHA1"); //alias
    put("SecureRandom.HASHDRBGSHA224", "com.lordara.provider.crypto.random.HASHDRBGSHA224");
    put("SecureRandom.HASHDRBGSHA-224", "com.lordara.provider.crypto.random.HASHDRBGSHA224");//alias  
    put("SecureRandom.HASHDRBGSHA256", "com.lordara.provider.crypto.random.HASHDRBGSHA256");
    put("SecureRandom.HASHDRBGSHA-256", "com.lordara.provider.crypto.random.HASHDRBGSHA256");//alias  
    put("SecureRandom.HASHDRBGSHA384", "com.lordara.provider.crypto.random.HASHDRBGSHA384");
    put("SecureRandom.HASHDRBGSHA-384", "com.lordara.provider.crypto.random.HASHDRBGSHA384");//alias  
    put("SecureRandom.HASHDRBGSHA512", "com.lordara.provider.crypto.random.HASHDRBGSHA512");
    put("SecureRandom.HASHDRBGSHA-512", "com.lordara.provider.crypto.random.HASHDRBGSHA512");//alias  


    // ///////////////////////////////////////////////////////////////////////////
    // /
    // / For Certificate
    // /
    // ///////////////////////////////////////////////////////////////////////////
    put("CertificateFactory.X.509", "com.lordara.x509.X509CertificateFactory");
    // Registered under a service type outside the standard JCA engine names, so it is reachable by
    // a direct lookup such as getImplementation with that type.
    put("EnhancedKeyStore.LordaraKeyStore", "com.lordara.keystore.lordaraKeyStore.LordaraKeyStore");

    // The two PBE-with-SEED names select same-named classes from different vendor packages.
    put("Cipher.PBEWithSHA1AndSeedcbc",
        "com.lordara.vendor.kftc.PBEWithSHA1AndSeedcbc");
    put("Cipher.PBEWithSHA1AndSeedcbcKICA",
        "com.lordara.vendor.kica.PBEWithSHA1AndSeedcbc");
    // for PBE
    put("Cipher.PBEWithMD2AndDES",
        "com.lordara.provider.crypto.cipher.PBEWithMD2AndDES");
    put("Cipher.PBEWithMD5AndDES",
        "com.lordara.provider.crypto.cipher.PBEWithMD5AndDES");
    put("Cipher.PBEWithSHA1AndDES",
        "com.lordara.provider.crypto.cipher.PBEWithSHA1AndDES");
    put("Cipher.PBEWithMD2AndRC2",
        "com.lordara.provider.crypto.cipher.PBEWithMD2AndRC2");
    put("Cipher.PBEWithMD5AndRC2",
        "com.lordara.provider.crypto.cipher.PBEWithMD5AndRC2");
    put("Cipher.PBEWithSHA1AndRC2",
        "com.lordara.provider.crypto.cipher.PBEWithSHA1AndRC2");
    put("Cipher.PBEWithSHAAnd3KeyTripleDES",
        "com.lordara.provider.crypto.cipher.PBEWithSHAAnd3KeyTripleDES");
    put("Cipher.PBEWithSHAAnd2KeyTripleDES",
        "com.lordara.provider.crypto.cipher.PBEWithSHAAnd2KeyTripleDES");
    put("Cipher.PBEWithSHAAnd128BitRC2",
        "com.lordara.provider.crypto.cipher.PBEWithSHAAnd128BitRC2");
    put("Cipher.PBEWithSHAAnd40BitRC2",
        "com.lordara.provider.crypto.cipher.PBEWithSHAAnd40BitRC2");
    put("Cipher.PBES2", "com.lordara.provider.crypto.cipher.PBES2");

    // Repeats the earlier PBE key-factory entries with identical values.
    put("SecretKeyFactory.PBEWithSHAAnd3KeyTripleDES",
        "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
    put("SecretKeyFactory.PBEWithSHAAnd2KeyTripleDES",
        "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
    put("SecretKeyFactory.PBEWithSHAAnd128BitRC2",
        "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
    put("SecretKeyFactory.PBEWithSHAAnd40BitRC2",
        "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");

    // PBE Parameters
    put("AlgorithmParameters.PBE",
        "com.lordara.provider.crypto.cipher.PBEParameters");
    put("AlgorithmParameterGenerator.PBE",
        "com.lordara.provider.crypto.cipher.PBEParameterGenerator");
    // PBE KeyFactory. For PKCS5 cipher
    put("SecretKeyFactory.PKCS5",
        "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");

    // PEOBE Parameters
    put("AlgorithmParameters.PEOBE",
        "com.lordara.provider.crypto.cipher.PEOBEParameters");
    put("Cipher.PEOBEWithSHA1AndSeedcbc",
        "com.lordara.vendor.lordara.PEOBEWithSHA1AndSeedcbc");
  }
  
  /**
   * Resolves engineType plus alias against the given provider's table and instantiates the class.
   * Example: SEED with Cipher finds no Cipher.SEED, follows Alg.Alias.Cipher.SEED to SEED/ECB, and
   * loads the Seedecb class.
   */
  static public final Object getImplementation(String alias, String engineType,
      Provider provider) throws NoSuchAlgorithmException {

    // The SelfTest check runs before every lookup, including each recursive alias step.
    SelfTest.checkKSXRunnable();
    // Direct entries are tried first, so a name with both a direct and an alias entry always uses
    // the direct one.
    String key = engineType + "." + alias;
    String className = provider.getProperty(key);
    if (className == null) {
      // When no direct entry exists, the alias entry gives the real name, and the recursion
      // repeats the whole lookup with it.
      key = "Alg.Alias." + engineType + "." + alias;
      String realName = provider.getProperty(key);
      if (realName != null) {
        return getImplementation(realName, engineType, provider);
      } else {
        // A name with neither a direct nor an alias entry fails with the full type-qualified name
        // in the message.
        String msg = "No such entry in provider db :" + engineType + "." + alias;
        throw new NoSuchAlgorithmException(msg);
      }
    }

    try {
      // Needs a public no-argument constructor; a fresh instance is made for each call.
      return java.lang.Class.forName(className).newInstance();
    } catch (Exception e) {
    	e.printStackTrace();
        // Any load or construction failure is printed and rethrown as NoSuchAlgorithmException
        // naming the class it tried.
        String msg = "Failed to load " + engineType+ "." + alias + " specified:" + className;
        throw new NoSuchAlgorithmException(msg);
    }
  }

  /**
   * Known-answer test: hashes a fixed input with SHA256 from the provider registered under NAME
   * and compares the digest with a stored constant.
   */
  private static final Boolean providerVectorTest() throws NoSuchAlgorithmException,
      NoSuchProviderException {
    // Throws NoSuchAlgorithmException or NoSuchProviderException when the registered provider
    // lacks the digest or NAME is not registered; the constructor catches both and replaces the
    // provider.
    MessageDigest md = MessageDigest.getInstance("SHA256", LordaraProvider.NAME);

    byte[] input = com.lordara.cryptox.util.Hex.parseHexaString("51b85221c6f06d6ef07b752e9473e3ab524da1da");
    
    String hashedtext = "edd3b2b52cf10582c56491ccce2ee54c9fd429c7e9c7aff2b5456cebabf83715";

    md.update(input, 0, input.length);

    byte[] data = md.digest();
    
    // A mismatch throws an unchecked exception, which the constructor's RuntimeException handler
    // catches before removing the provider.
    if (!Arrays.equals(com.lordara.cryptox.util.Hex.parseHexaString(hashedtext), data))
      throw new KSXRuntimeException("Failed provider vector test(SHA256) ");

    // Reached only when the digest matches, so the method either returns true or throws.
    return true;
  }
}
