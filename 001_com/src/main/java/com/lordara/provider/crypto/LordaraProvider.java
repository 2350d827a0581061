/*
 * Registers a JCA security provider that maps names for ciphers, key generators, key factories,
 * digests, MACs, signatures, algorithm parameters, a certificate factory and a random generator to
 * implementation class names. Loading the class runs a static block that logs where the class came
 * from and the JVM vendor. For one vendor string, that block also checks for or writes a
 * compiler-exclusion file in the working directory. Constructing an instance calls puts, which
 * fills the provider's property table, using putBlockCipher to expand each block cipher into mode
 * entries and aliases. addAsProvider installs an instance in the JVM's provider list, and
 * getImplementation resolves a name against any provider's table, following aliases, and
 * instantiates the class by reflection.
 */
package com.lordara.provider.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

/**
* INISAFE Crypto for Java
* @version 3.1.8
*/
public final class LordaraProvider extends java.security.Provider {
  
  /**
   * Provider name passed to the superclass constructor; lookups by provider name through Security
   * use this value.
   */
  public static String NAME    = "Lordara";
  
  
  /**
   * Three-part version used in info, log lines and getKryptonVersion; the numeric version handed
   * to the superclass is a separate literal.
   */
  public static String VERSION = "3.1.8";
  
  /**
   * INISAFE Crypto에 대한 간략한 설명.
   */
  public static String info = new StringBuffer("Lordara Security Provider(INISAFE Crypto) v").append(VERSION).append(", SEED, AES, RSA, DSA, ECDSA, KCDSA, MD5, SHA1, HAS160 etc. support").toString();
  
  /**
   * Printed to both output streams when the class is loaded from a path containing /web-inf/lib;
   * it embeds VERSION in the jar file name it mentions.
   */
  private static String warnMsg = "[WARNING!!] INISAFE Crypto for Java 모듈(INICrypto_v"+VERSION+".jar)을 ~WEB-INF/lib 경로에 넣어서 사용하실 경우\n            정상작동을 보장할 수 없습니다. 본 모듈를 ~WEB-INF/lib 가 아닌 다른 폴더에 위치 시키시고\n            CLASSPATH 로 직접 경로를 설정하시거나, {JAVA_HOME}/jre/lib/ext 에 위치시켜서 사용하시기 바랍니다.\n";
  
  
  static {
    // Runs once when the class is initialized, before any instance exists; every check below only
    // logs and none stops loading.
    System.out.println("Lordara Crypto Provider v"+VERSION+" load start!!!");
    
    // Looks up this class's own .class file by absolute resource path so the URL shows where it
    // was loaded from; when no resource is found the location check is skipped.
    URL clsUrl = new Object().getClass().getResource("/com/lordara/provider/crypto/LordaraProvider.class");
    if(clsUrl != null) {
      String clsPath = clsUrl.toString().toLowerCase();
      System.out.println("Lordara Crypto Library Path : "+clsPath);
      // The URL was lowercased, so WEB-INF/lib in any letter case matches.
      if(clsPath.indexOf("/web-inf/lib") >= 0) {
        System.out.println(warnMsg);
        System.err.println(warnMsg);
      }
    }
    
    // The empty default means a missing property simply fails the vendor match below.
    String vender = System.getProperty("java.vm.vendor", "");
    System.out.println("JVM Vender : "+vender);

    // HP JVMs need RSASignature.engineVerify excluded from Hotspot compilation
    if(vender.indexOf("Hewlett-Packard") >= 0) {
      // The exclusion file is resolved against the working directory; with no user.dir nothing is
      // written and only a reminder is printed.
      String userdir = System.getProperty("user.dir", "");
      if(!userdir.equals("")) {
        try {
          File f = new File(userdir, ".hotspot_compiler");
          // First run creates the file with the single exclude directive; later runs find it and
          // only verify its content.
          if(!f.exists()) {
            System.out.println("[WARNING!!] HP-UX 에 설치된 JVM 은 Hotspot 버그에 대한 패치를 꼭 해야 합니다.");
            System.out.println("[INFO!!] Hotspot 패치를 위해 .hotspot_compiler 파일을 생성합니다.");
            try {
              FileWriter fw = new FileWriter(f);
              // Excludes RSASignature.engineVerify, written in slash form, from just-in-time
              // compilation; the file is read only when the JVM starts in this directory, hence
              // the restart message.
              fw.write("exclude com/lordara/provider/crypto/rsa/RSASignature engineVerify\n");
              fw.close();
              System.out.println("[INFO!!] "+f.getAbsolutePath()+" 경로에 파일을 생성 했습니다.");
              System.out.println("         .hotspot_compiler 파일을 java 를 실행하는 경로(예 : startWebLogic.sh 경로)에 위치시키고");
              System.out.println("         다시 시작하시기 바랍니다."); 
            } catch(Exception e) {
              // A write failure is reported but not rethrown, so class initialization continues.
              System.out.println("[ERROR!!] "+f.getAbsolutePath()+" 경로에 파일 생성 도중 오류가 발생했습니다. 디렉토리에 쓰기 권한이 있는지 확인 바랍니다.");
            }
          } else {
            try {
              FileInputStream fi = new FileInputStream(f);
              // Reads the whole file into a buffer sized by available() and searches it for the
              // directive as a substring, so other lines in the file don't matter and the file is
              // never modified here.
              byte[] btmp = new byte[fi.available()];
              fi.read(btmp);
              fi.close();
              String content = new String(btmp);
              // A missing directive only produces instructions to add it by hand.
              if(content.indexOf("exclude com/lordara/provider/crypto/rsa/RSASignature engineVerify") < 0) {
                System.out.println("[WARNING!!] HP-UX 에 설치된 JVM 은 Hotspot 버그에 대한 패치를 꼭 해야 합니다. .hotspot_compiler 파일에 아래 내용을 추가하고 다시 시작하십시오.");
                System.out.println("            exclude com/lordara/provider/crypto/rsa/RSASignature engineVerify");
              }
            } catch(Exception e) {
              System.out.println("[WARNING!!] HP-UX 에 설치된 JVM 은 Hotspot 버그에 대한 패치를 꼭 해야 합니다.");
              System.out.println("[ERROR!!] Hotspot 패치 여부를 조사하는 도중 오류가 발생했습니다.");
              e.printStackTrace();
            }
          }
        } catch(Exception e) {
          // Any other failure during the check is logged with a stack trace and swallowed so the
          // provider still loads.
          System.out.println("[WARNING!!] HP-UX 에 설치된 JVM 은 Hotspot 버그에 대한 패치를 꼭 해야 합니다.");
          System.out.println("[ERROR!!] Hotspot 패치 여부를 조사하는 도중 오류가 발생했습니다.");
          e.printStackTrace();
        }
      } else {
        // Reached when user.dir is empty: no location for the file exists, so only an
        // informational reminder is printed.
        System.out.println("[INFO!!] Lordara Crypto Provider 를 시작합니다. 본, HP JVM 에서 INISAFE Crypto 모듈 사용시, 반드시 Hotspot 버그를 패치 후 사용하시가 바랍니다.");
      }
    }
  }
  
  
  /**
   * Security.addProvider appends to the end of the preference list and adds nothing if a provider
   * with the same name is already installed; its return value is ignored here.
   */
  public static void addAsProvider() {
    Security.addProvider(new LordaraProvider());
  }


  /**
   * Builds the version banner printed by main.
   */
  public static String getKryptonVersion() {
    return new StringBuffer("INISAFE Crypto for Java with JCEX Version ").append(VERSION).toString();
  }

  
  /**
  *Provider ID - lordara implementation
  */
  public LordaraProvider() {
    // The superclass receives the double 3.1, so getVersion on an instance reports 3.1 rather than
    // the three-part VERSION string.
    super(NAME, 3.1, info);
    // The table must be complete once construction ends, since JCA getInstance calls read services
    // from these properties.
    puts();
  }

  /**
   * Expands one block cipher into its entries. With ("DES","DES"): Cipher.DES/ECB/NoPadding maps
   * to ...cipher.DES, Cipher.DES/CBC to ...cipher.DEScbc, and the ecb, ofb, ofbiso and cfb
   * suffixes likewise; then come aliases plus KeyGenerator.DES and SecretKeyFactory.DES mapped to
   * DESKeyGenerator and DESKeyFactory. className may carry a subpackage prefix.
   */
  private void putBlockCipher(String cipherName, String className) {
    // Only the NoPadding ECB transformation maps to the unsuffixed class; the plain mode names map
    // to suffixed classes.
    put(new StringBuffer("Cipher.").append(cipherName).append("/ECB/NoPadding").toString(), new StringBuffer("com.lordara.provider.crypto.cipher.").append(className).toString());
    put(new StringBuffer("Cipher.").append(cipherName).append("/ECB").toString(), new StringBuffer("com.lordara.provider.crypto.cipher.").append(className).append("ecb").toString());
    put(new StringBuffer("Cipher.").append(cipherName).append("/CBC").toString(), new StringBuffer("com.lordara.provider.crypto.cipher.").append(className).append("cbc").toString());
    put(new StringBuffer("Cipher.").append(cipherName).append("/OFB").toString(), new StringBuffer("com.lordara.provider.crypto.cipher.").append(className).append("ofb").toString());
    put(new StringBuffer("Cipher.").append(cipherName).append("/OFBISO").toString(), new StringBuffer("com.lordara.provider.crypto.cipher.").append(className).append("ofbiso").toString());
    put(new StringBuffer("Cipher.").append(cipherName).append("/CFB").toString(), new StringBuffer("com.lordara.provider.crypto.cipher.").append(className).append("cfb").toString());

    // OFB128 is an alias of the OFBISO transformation, not of OFB.
    put(new StringBuffer("Alg.Alias.Cipher.").append(cipherName).append("/OFB128").toString(), new StringBuffer(cipherName).append("/OFBISO").toString());

    // The bare cipher name is aliased to the ECB entry.
    put(new StringBuffer("Alg.Alias.Cipher.").append(cipherName).toString(), new StringBuffer(cipherName).append("/ECB").toString());
    // Lowercase-suffix spellings such as SEEDcbc are aliases that resolve to the slash-form
    // entries.
    put(new StringBuffer("Alg.Alias.Cipher.").append(cipherName).append("ecb").toString(), new StringBuffer(cipherName).append("/ECB").toString());
    put(new StringBuffer("Alg.Alias.Cipher.").append(cipherName).append("cbc").toString(), new StringBuffer(cipherName).append("/CBC").toString());
    put(new StringBuffer("Alg.Alias.Cipher.").append(cipherName).append("ofb").toString(), new StringBuffer(cipherName).append("/OFB").toString());
    put(new StringBuffer("Alg.Alias.Cipher.").append(cipherName).append("ofbiso").toString(), new StringBuffer(cipherName).append("/OFBISO").toString());
    put(new StringBuffer("Alg.Alias.Cipher.").append(cipherName).append("ofb128").toString(), new StringBuffer(cipherName).append("/OFBISO").toString());
    put(new StringBuffer("Alg.Alias.Cipher.").append(cipherName).append("cfb").toString(), new StringBuffer(cipherName).append("/CFB").toString());

    // One key generator class per cipher, reachable under every mode spelling through the aliases
    // that follow.
    put(new StringBuffer("KeyGenerator.").append(cipherName).toString(), new StringBuffer("com.lordara.provider.crypto.cipher.").append(className).append("KeyGenerator").toString());

    put(new StringBuffer("Alg.Alias.KeyGenerator.").append(cipherName).append("/ECB").toString(), cipherName);
    put(new StringBuffer("Alg.Alias.KeyGenerator.").append(cipherName).append("/CBC").toString(), cipherName);
    put(new StringBuffer("Alg.Alias.KeyGenerator.").append(cipherName).append("/OFB").toString(), cipherName);
    put(new StringBuffer("Alg.Alias.KeyGenerator.").append(cipherName).append("/CFB").toString(), cipherName);
    put(new StringBuffer("Alg.Alias.KeyGenerator.").append(cipherName).append("ecb").toString(), cipherName);
    put(new StringBuffer("Alg.Alias.KeyGenerator.").append(cipherName).append("cbc").toString(), cipherName);
    put(new StringBuffer("Alg.Alias.KeyGenerator.").append(cipherName).append("ofb").toString(), cipherName);
    put(new StringBuffer("Alg.Alias.KeyGenerator.").append(cipherName).append("cfb").toString(), cipherName);

    // Same pattern for the secret key factory: all mode spellings alias to the bare cipher name.
    put(new StringBuffer("SecretKeyFactory.").append(cipherName).toString(), new StringBuffer("com.lordara.provider.crypto.cipher.").append(className).append("KeyFactory").toString());

    put(new StringBuffer("Alg.Alias.SecretKeyFactory.").append(cipherName).append("/ECB").toString(), cipherName);
    put(new StringBuffer("Alg.Alias.SecretKeyFactory.").append(cipherName).append("/CBC").toString(), cipherName);
    put(new StringBuffer("Alg.Alias.SecretKeyFactory.").append(cipherName).append("/OFB").toString(), cipherName);
    put(new StringBuffer("Alg.Alias.SecretKeyFactory.").append(cipherName).append("/CFB").toString(), cipherName);
    put(new StringBuffer("Alg.Alias.SecretKeyFactory.").append(cipherName).append("ecb").toString(), cipherName);
    put(new StringBuffer("Alg.Alias.SecretKeyFactory.").append(cipherName).append("cbc").toString(), cipherName);
    put(new StringBuffer("Alg.Alias.SecretKeyFactory.").append(cipherName).append("ofb").toString(), cipherName);
    put(new StringBuffer("Alg.Alias.SecretKeyFactory.").append(cipherName).append("cfb").toString(), cipherName);
  }

  /**
   * Order matters where a key is written twice, because put replaces the earlier value, as with
   * the SSSS and SEEDX key factory and generator entries below.
   */
  private void puts() {

    //SEED
    putBlockCipher("SEED", "Seed");
    put("SEED/CBC/PKCS5Padding", "com.lordara.provider.crypto.cipher.sun.Seedcbcpk5");
    
    // SSSS is first expanded with SSSS key classes, then its SecretKeyFactory and KeyGenerator
    // entries are overwritten to point at the SEED classes.
    putBlockCipher("SSSS", "SSSS");
    put("SecretKeyFactory.SSSS", "com.lordara.provider.crypto.cipher.SeedKeyFactory");
    put("KeyGenerator.SSSS", "com.lordara.provider.crypto.cipher.SeedKeyGenerator");    
    
    // SEEDX reuses the SSSS cipher classes and, after the overwrites below, the SEED key classes.
    putBlockCipher("SEEDX", "SSSS");
    put("SecretKeyFactory.SEEDX", "com.lordara.provider.crypto.cipher.SeedKeyFactory");
    put("KeyGenerator.SEEDX", "com.lordara.provider.crypto.cipher.SeedKeyGenerator");
    
    //DES
    putBlockCipher("DES", "DES");
    
    //DESede
    putBlockCipher("DESede", "DESede");
    
    //RC2
    putBlockCipher("RC2", "RC2");
    
    //RC5
    putBlockCipher("RC5", "RC5");
    
    //Rijndael
    putBlockCipher("Rijndael", "Rijndael");
    // AES is registered with the Rijndael classes, so both names give the same implementations.
    putBlockCipher("AES", "Rijndael");

    // The jni. prefix yields class names such as ...cipher.jni.NSeedcbc.
    putBlockCipher("NSEED", "jni.NSeed");
    //RC4
    put("Cipher.RC4", "com.lordara.provider.crypto.cipher.RC4");
    
    //RSA
    put("Cipher.RSA", "com.lordara.provider.crypto.cipher.RSA");
    
    //PBE
    put("Cipher.PBEWithSHA1AndSeedcbc", "com.lordara.vendor.kftc.PBEWithSHA1AndSeedcbc");
    // Same algorithm name as the entry above plus a suffix, implemented by a class from a
    // different package.
    put("Cipher.PBEWithSHA1AndSeedcbcKICA", "com.lordara.vendor.kica.PBEWithSHA1AndSeedcbc");
    put("Cipher.PBEWithMD2AndDES", "com.lordara.provider.crypto.cipher.PBEWithMD2AndDES");
    put("Cipher.PBEWithMD5AndDES", "com.lordara.provider.crypto.cipher.PBEWithMD5AndDES");
    put("Cipher.PBEWithSHA1AndDES", "com.lordara.provider.crypto.cipher.PBEWithSHA1AndDES");
    put("Cipher.PBEWithMD2AndRC2", "com.lordara.provider.crypto.cipher.PBEWithMD2AndRC2");
    put("Cipher.PBEWithMD5AndRC2", "com.lordara.provider.crypto.cipher.PBEWithMD5AndRC2");
    put("Cipher.PBEWithSHA1AndRC2", "com.lordara.provider.crypto.cipher.PBEWithSHA1AndRC2");

    // These four names also have direct SecretKeyFactory entries pointing at PKCS5KeyFactory
    // below.
    put("Cipher.PBEWithSHAAnd3KeyTripleDES", "com.lordara.provider.crypto.cipher.PBEWithSHAAnd3KeyTripleDES");
    put("Cipher.PBEWithSHAAnd2KeyTripleDES", "com.lordara.provider.crypto.cipher.PBEWithSHAAnd2KeyTripleDES");
    put("Cipher.PBEWithSHAAnd128BitRC2", "com.lordara.provider.crypto.cipher.PBEWithSHAAnd128BitRC2");
    put("Cipher.PBEWithSHAAnd40BitRC2", "com.lordara.provider.crypto.cipher.PBEWithSHAAnd40BitRC2");

    put("Cipher.PBES2", "com.lordara.provider.crypto.cipher.PBES2");

    
    put("KeyGenerator.RC4", "com.lordara.provider.crypto.cipher.RC4KeyGenerator");
  
    //KeyAgreement
    put("KeyAgreement.DH", "com.lordara.provider.crypto.dh.DHKeyAgreement");
    put("KeyAgreement.ESDH", "com.lordara.provider.crypto.dh.ESDHKeyAgreement");

    //KeyPairGenerator
    put("KeyPairGenerator.RSA", "com.lordara.provider.crypto.rsa.RSAKeyPairGenerator");
    put("KeyPairGenerator.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAKeyPairGenerator");
    put("KeyPairGenerator.DH", "com.lordara.provider.crypto.dh.DHKeyPairGenerator");
    put("KeyPairGenerator.DSA", "com.lordara.provider.crypto.dsa.DSAKeyPairGenerator");
    put("KeyPairGenerator.ECDSA", "com.lordara.provider.crypto.ecdsa.ECDSAKeyPairGenerator");
    put("Alg.Alias.KeyPairGenerator.MD5withDSA", "DSA");
    put("Alg.Alias.KeyPairGenerator.SHA1withDSA", "DSA");


    //SecretKeyFactory
    put("SecretKeyFactory.RC4", "com.lordara.provider.crypto.cipher.RC4KeyFactory");
    // PKCS5KeyFactory serves PKCS5 and the four PBEWithSHAAnd names directly; the other PBE names
    // reach it only through aliases.
    put("SecretKeyFactory.PKCS5", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
    put("SecretKeyFactory.PBEWithSHAAnd3KeyTripleDES", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
    put("SecretKeyFactory.PBEWithSHAAnd2KeyTripleDES", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
    put("SecretKeyFactory.PBEWithSHAAnd128BitRC2", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
    put("SecretKeyFactory.PBEWithSHAAnd40BitRC2", "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");

    put("SecretKeyFactory.DEScbc", "com.lordara.provider.crypto.cipher.DESKeyFactory");
    put("SecretKeyFactory.DESedecbc", "com.lordara.provider.crypto.cipher.DESedeKeyFactory");
    put("SecretKeyFactory.RC2cbc", "com.lordara.provider.crypto.cipher.RC2KeyFactory");
    put("SecretKeyFactory.RC5cbc", "com.lordara.provider.crypto.cipher.RC5KeyFactory");

    // Alias targets are service names, not classes: PBEWithSHA1AndDES resolves to
    // SecretKeyFactory.PKCS5.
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


    // The three HMAC key factory names share this one class through the aliases that follow.
    put("SecretKeyFactory.HMAC", "com.lordara.provider.crypto.mac.HMACKeyFactory");

    put("Alg.Alias.SecretKeyFactory.HMACwithSHA1", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithMD5", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithHAS160", "HMAC");
    // MAC key factories reuse the DES and DESede key factories registered by putBlockCipher.
    put("Alg.Alias.SecretKeyFactory.MACwithDES", "DES");
    put("Alg.Alias.SecretKeyFactory.MACwithDESede", "DESede");

    put("KeyFactory.RSA", "com.lordara.provider.crypto.rsa.RSAKeyFactory");
    put("KeyFactory.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
    // KCDSA1 reuses the KCDSA classes for key factory, parameters, parameter generation and
    // signatures.
    put("KeyFactory.KCDSA1", "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
    put("KeyFactory.DH", "com.lordara.provider.crypto.dh.DHKeyFactory");
    put("KeyFactory.DSA", "com.lordara.provider.crypto.dsa.DSAKeyFactory");
    put("KeyFactory.ECDSA", "com.lordara.provider.crypto.ecdsa.ECDSAKeyFactory");

    //MessageDigest
    put("MessageDigest.HAS160", "com.lordara.provider.crypto.md.HAS160");
    put("MessageDigest.SHA-1", "com.lordara.provider.crypto.md.SHA1");
    // Only SHA-1 has an alias; MD5, HAS160 and RIPEMD160 are reachable by one name each.
    put("Alg.Alias.MessageDigest.SHA1", "SHA-1");
    put("MessageDigest.MD5", "com.lordara.provider.crypto.md.MD5");
    put("MessageDigest.RIPEMD160", "com.lordara.provider.crypto.md.RIPEMD160");

    //AlgorithmParameters
    put("AlgorithmParameters.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
    put("AlgorithmParameters.KCDSA1", "com.lordara.provider.crypto.kcdsa.KCDSAParameters");

    //AlgorithmParameterGenerator
    put("AlgorithmParameterGenerator.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");
    put("AlgorithmParameterGenerator.KCDSA1", "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");

    //AlgorithmParameters
    put("AlgorithmParameters.DSA", "com.lordara.provider.crypto.dsa.DSAParameters");

    //AlgorithmParameterGenerator
    put("AlgorithmParameterGenerator.DSA", "com.lordara.provider.crypto.dsa.DSAParameterGenerator");

    //AlgorithmParameters
    put("AlgorithmParameters.DH", "com.lordara.provider.crypto.dh.DHParameters");

    //AlgorithmParameterGenerator
    put("AlgorithmParameterGenerator.DH", "com.lordara.provider.crypto.dh.DHParameterGenerator");
    

    // PBE and block cipher parameters
    put("AlgorithmParameters.PBE", "com.lordara.provider.crypto.cipher.PBEParameters");
    put("AlgorithmParameterGenerator.PBE", "com.lordara.provider.crypto.cipher.PBEParameterGenerator");
    put("AlgorithmParameters.DES", "com.lordara.provider.crypto.cipher.DESParameters");
    // Parameter aliases use the lowercase mode suffixes; among them only SEED also has an ecb
    // alias.
    put("Alg.Alias.AlgorithmParameters.DEScbc", "DES");
    put("Alg.Alias.AlgorithmParameters.DESofb", "DES");
    put("Alg.Alias.AlgorithmParameters.DEScfb", "DES");

    put("AlgorithmParameters.SEED", "com.lordara.provider.crypto.cipher.SEEDParameters");
    put("Alg.Alias.AlgorithmParameters.SEEDecb", "SEED");
    put("Alg.Alias.AlgorithmParameters.SEEDcbc", "SEED");
    put("Alg.Alias.AlgorithmParameters.SEEDofb", "SEED");
    put("Alg.Alias.AlgorithmParameters.SEEDcfb", "SEED");

    put("AlgorithmParameters.DESede", "com.lordara.provider.crypto.cipher.DESedeParameters");
    put("Alg.Alias.AlgorithmParameters.DESedecbc", "DESede");
    put("Alg.Alias.AlgorithmParameters.DESedeofb", "DESede");
    put("Alg.Alias.AlgorithmParameters.DESedecfb", "DESede");

    put("AlgorithmParameters.RC2", "com.lordara.provider.crypto.cipher.RC2Parameters");
    put("Alg.Alias.AlgorithmParameters.RC2cbc", "RC2");
    put("Alg.Alias.AlgorithmParameters.RC2ofb", "RC2");
    put("Alg.Alias.AlgorithmParameters.RC2cfb", "RC2");

    put("AlgorithmParameters.RC5", "com.lordara.provider.crypto.cipher.RC5Parameters");
    put("Alg.Alias.AlgorithmParameters.RC5cbc", "RC5");
    put("Alg.Alias.AlgorithmParameters.RC5ofb", "RC5");
    put("Alg.Alias.AlgorithmParameters.RC5cfb", "RC5");


    //Mac
    put("Mac.HMACwithHAS160", "com.lordara.provider.crypto.mac.HMACwithHAS160");
    put("Mac.HMACwithSHA1", "com.lordara.provider.crypto.mac.HMACwithSHA1");
    // The Hmac spellings are aliases of the HMACwith entries; no Hmac alias exists for HAS160.
    put("Alg.Alias.Mac.HmacSHA1", "HMACwithSHA1");
    put("Mac.HMACwithMD5", "com.lordara.provider.crypto.mac.HMACwithMD5");
    put("Alg.Alias.Mac.HmacMD5", "HMACwithMD5");
    put("Mac.MACwithDES", "com.lordara.provider.crypto.mac.MACwithDES");
    put("Mac.MACwithDESede", "com.lordara.provider.crypto.mac.MACwithDESede");
    // MACwithTDES is a second primary entry for the DESede MAC class, not an alias.
    put("Mac.MACwithTDES", "com.lordara.provider.crypto.mac.MACwithDESede");
    put("Mac.PBMAC1", "com.lordara.provider.crypto.mac.PBMAC1");
    
    
    //Signature
    put("Signature.MD5withRSA", "com.lordara.provider.crypto.rsa.MD5withRSA");
    put("Signature.SHA1withRSA", "com.lordara.provider.crypto.rsa.SHA1withRSA");
    // The bare RSA signature name maps to NonHashedRSASignature, separate from the digest-named
    // RSA signatures.
    put("Signature.RSA", "com.lordara.provider.crypto.rsa.NonHashedRSASignature");
    put("Signature.MD5withDSA", "com.lordara.provider.crypto.dsa.MD5withDSA");
    put("Signature.SHA1withDSA", "com.lordara.provider.crypto.dsa.SHA1withDSA");
    put("Signature.NonHashedDSA", "com.lordara.provider.crypto.dsa.NonHashedDSA");
    put("Signature.SHA1withKCDSA", "com.lordara.provider.crypto.kcdsa.SHA1withKCDSA");
    put("Signature.MD5withKCDSA", "com.lordara.provider.crypto.kcdsa.MD5withKCDSA");
    put("Signature.HAS160withKCDSA", "com.lordara.provider.crypto.kcdsa.HAS160withKCDSA");
    // KCDSA1 signature names map to the same classes as their KCDSA counterparts; there is no MD5
    // variant for KCDSA1.
    put("Signature.SHA1withKCDSA1", "com.lordara.provider.crypto.kcdsa.SHA1withKCDSA");
    put("Signature.HAS160withKCDSA1", "com.lordara.provider.crypto.kcdsa.HAS160withKCDSA");
    put("Signature.SHA1withECDSA", "com.lordara.provider.crypto.ecdsa.SHA1withECDSA");

    // The dots inside X.509 and X9.17 are part of the algorithm names, so keys like
    // CertificateFactory.X.509 contain extra dots.
    put("CertificateFactory.X.509", "com.lordara.x509.X509CertificateFactory");
    put("SecureRandom.X9.17", "com.lordara.provider.crypto.random.X9_17");
    
  }


  /**
   * Resolves a service without the JCA engine classes. Example: ("SHA1", "MessageDigest", p)
   * misses MessageDigest.SHA1, finds Alg.Alias.MessageDigest.SHA1 = SHA-1, recurses, finds
   * MessageDigest.SHA-1 and returns a new ...md.SHA1 as an Object for the caller to cast.
   */
  public static final Object getImplementation(String alias, String engineType, java.security.Provider provider)
      throws NoSuchAlgorithmException {
    Object theObject;
    // A null engineType or alias is appended as the text "null", so the lookups miss and the
    // method ends in NoSuchAlgorithmException.
    String key = new StringBuffer(String.valueOf(engineType)).append(".").append(alias).toString();
    // Works on any provider through getProperty; the provider need not be an instance of this
    // class.
    String className = provider.getProperty(key);
    if(className == null) {
    	key = new StringBuffer("Alg.Alias.").append(engineType).append(".").append(alias).toString();
    	String realName = provider.getProperty(key);
    	if(realName != null) {
    		// Each hop restarts the full lookup, so an alias may point at another alias.
    		theObject = getImplementation(realName, engineType, provider);
    		return theObject;
    	}
    	// Reached only when neither a direct entry nor an alias exists for the name.
    	throw new NoSuchAlgorithmException("No such entry in provider db :"+engineType+"."+alias);
    }

    try {
      // Needs a public no-argument constructor; each call creates a fresh instance and nothing is
      // cached.
      theObject = Class.forName(className).newInstance();
      return theObject;
    } catch(Exception e) {
      // Load or construction failures are printed, then turned into the exception below, so
      // callers see only NoSuchAlgorithmException naming the class.
      e.printStackTrace();
    }
    throw new NoSuchAlgorithmException("Failed to load "+engineType+"."+alias+" specified:"+className);
  }


  /**
   * Running the class directly triggers the static block's logging and checks, then prints the
   * banner; it does not register the provider.
   */
  public static void main(String[] args) {
    System.out.println("LordaraProvider in classpath");
    System.out.println(getKryptonVersion());
  }

}
