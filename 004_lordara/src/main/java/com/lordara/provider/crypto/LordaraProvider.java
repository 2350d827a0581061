/*
 * Fills this provider's property table with "Type.Name" entries that map service names to
 * implementation class names, and "Alg.Alias.Type.Name" entries that point one name at another.
 * The constructor runs puts, which calls putBlockCipher for each block cipher and writes the
 * remaining single entries itself. getImplementation reads that same table: it follows alias
 * entries until it reaches a class name, then builds an instance by reflection. addAsProvider
 * installs a new instance ahead of the other registered providers.
 */
package com.lordara.provider.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

/**
 * Security provider registering the Lordara cipher, key, digest,
 * MAC, signature, certificate and random implementations.
 */
public final class LordaraProvider extends Provider {

  /**
   * Description of this provider
   */
  public static String info =
      "Lordara Security Provider v2.0, SEED, RSA, MD5, SHA1, HAS160, support";

  /**
   *  Construct one. Creates the registration of services.
   */
  public LordaraProvider() {
    // "Lordara" is the name that provider-qualified lookups match, such as
    // KeyFactory.getInstance(algName, "Lordara") in EnhancedPKCS8EncodedKeySpec.getKeyFactory().
    super("Lordara", 2.0, info);
    // Registration has to come after the superclass constructor, because put writes into the
    // property table that Provider sets up.
    puts();
  }

  /**
   * Utility method to insert this provider
   * as a default provider. The provider is inserted at position 1.
   */
  public static void addAsProvider() {
    // Position 1 puts this provider ahead of the others in preference. Security.insertProviderAt
    // leaves the list unchanged and returns -1 if a provider named "Lordara" is already installed.
    // Each call builds a new instance.
    Security.insertProviderAt(new LordaraProvider(), 1);
  }

  /**
   * Utility method to fetch class associated with the algoritm name.
   * @param alias The name of the algorithm
   * @param algorithm The name of the type of this algorithm.
   * @param provider The provider
   * @exception NoSuchAlgorithmException If no algorithm is found.
   */
  public final static Object getImplementation(String alias,
      String algorithm, Provider provider) throws NoSuchAlgorithmException {
    // Direct entries are checked before aliases. For example, getImplementation("SEED", "Cipher",
    // p) finds no "Cipher.SEED" entry. It then finds "Alg.Alias.Cipher.SEED" set to "SEED/ECB" and
    // recurses, and that call finds "com.lordara.provider.crypto.cipher.Seedecb".
    String className = provider.getProperty( algorithm+"." + alias);
    if (className == null) {
      String aliasName = provider.getProperty("Alg.Alias."+
          algorithm+"."+alias);
      // An alias may point at another alias. Each recursive call resolves one step until a
      // concrete class entry is reached.
      if (aliasName != null)
        return getImplementation(aliasName, algorithm, provider);
      // Thrown when the name has neither a class entry nor an alias entry for this service type.
      throw new NoSuchAlgorithmException(
          "No such entry in provider db :" + algorithm + "." + alias);
    }
    try {
      // The class must have a public no-argument constructor. A missing class, a failed
      // constructor or an access failure all surface as NoSuchAlgorithmException naming the class.
      Class clazz = Class.forName(className);
      return clazz.newInstance();
    } catch (Exception ex) {
      throw new NoSuchAlgorithmException("Failed to load "+algorithm + "." + alias
          + " specified:" +className);
    }
  }

  /**
   * Returns the version string of this library.
   */
  public static String getKryptonVersion() {
    return "INICrypto4Java beta3 1.0.2";
  }

  /**
   * Prints that the provider is in the classpath and its version.
   */
  public static void main(String[] args) {
    // Running the class only prints these two lines, which confirms that the provider class can be
    // loaded from the classpath.
    System.out.println("LordaraProvider in classpath");
    System.out.println(getKryptonVersion());
  }

  /**
   * Derives every class name from className plus a lowercase mode suffix inside the cipher
   * package. For example, algo "DES" with className "DES" maps "Cipher.DES/CBC" to
   * "com.lordara.provider.crypto.cipher.DEScbc", while NoPadding ECB maps to the bare class
   * "...cipher.DES".
   */
  private void putBlockCipher(String algo, String className) {
    put("Cipher."+algo+"/ECB/NoPadding","com.lordara.provider.crypto.cipher."+className);
    put("Cipher."+algo+"/ECB", "com.lordara.provider.crypto.cipher."+
        className+"ecb");
    put("Cipher."+algo+"/CBC", "com.lordara.provider.crypto.cipher."+
        className+"cbc");
    put("Cipher."+algo+"/OFB", "com.lordara.provider.crypto.cipher."+
        className+"ofb");
    put("Cipher."+algo+"/OFBISO", "com.lordara.provider.crypto.cipher."+
        className+"ofbiso");
    put("Cipher."+algo+"/CFB", "com.lordara.provider.crypto.cipher."+
        className+"cfb");
    // "OFB128" is only another name for the OFBISO mode, with no class of its own.
    put("Alg.Alias.Cipher."+algo+"/OFB128", algo+"/OFBISO");

    // A bare algorithm name resolves to ECB mode. The names with a lowercase suffix, such as
    // "SEEDcbc", resolve to their slash-mode forms.
    put("Alg.Alias.Cipher." + algo, algo + "/ECB");
    put("Alg.Alias.Cipher." + algo + "ecb", algo + "/ECB");
    put("Alg.Alias.Cipher." + algo + "cbc", algo + "/CBC");
    put("Alg.Alias.Cipher." + algo + "ofb", algo + "/OFB");
    put("Alg.Alias.Cipher." + algo + "ofbiso", algo + "/OFBISO");
    put("Alg.Alias.Cipher." + algo + "ofb128", algo + "/OFBISO");
    put("Alg.Alias.Cipher." + algo + "cfb", algo + "/CFB");
    // The key generator class is className plus "KeyGenerator", e.g. "...cipher.DESKeyGenerator".
    // Every mode-qualified name is then aliased back to this one entry.
    put("KeyGenerator."+algo,
        "com.lordara.provider.crypto.cipher."+className+"KeyGenerator");
    put("Alg.Alias.KeyGenerator."+algo+"/ECB", algo);
    put("Alg.Alias.KeyGenerator."+algo+"/CBC", algo);
    put("Alg.Alias.KeyGenerator."+algo+"/OFB", algo);
    put("Alg.Alias.KeyGenerator."+algo+"/CFB", algo);
    put("Alg.Alias.KeyGenerator." + algo + "ecb", algo);
    put("Alg.Alias.KeyGenerator." + algo + "cbc", algo);
    put("Alg.Alias.KeyGenerator." + algo + "ofb", algo);
    put("Alg.Alias.KeyGenerator." + algo + "cfb", algo);
    // Registered the same way as the key generator: one factory class named className plus
    // "KeyFactory", with each mode name aliased to it.
    put("SecretKeyFactory."+algo,
        "com.lordara.provider.crypto.cipher."+className+"KeyFactory");
    put("Alg.Alias.SecretKeyFactory."+algo+"/ECB", algo);
    put("Alg.Alias.SecretKeyFactory."+algo+"/CBC", algo);
    put("Alg.Alias.SecretKeyFactory."+algo+"/OFB", algo);
    put("Alg.Alias.SecretKeyFactory."+algo+"/CFB", algo);
    put("Alg.Alias.SecretKeyFactory." + algo + "ecb", algo);
    put("Alg.Alias.SecretKeyFactory." + algo + "cbc", algo);
    put("Alg.Alias.SecretKeyFactory." + algo + "ofb", algo);
    put("Alg.Alias.SecretKeyFactory." + algo + "cfb", algo);
  }

  /**
   * Entries are written in order, and a later put on the same key replaces the earlier value. The
   * SSSS and SEEDX overrides below depend on that order.
   */
  private void puts() {
    // Ciphers

    putBlockCipher("SEED", "Seed");
    // putBlockCipher has just registered "SecretKeyFactory.SSSS" and "KeyGenerator.SSSS" as
    // SSSSKeyFactory and SSSSKeyGenerator. The next two puts replace them with the SEED classes,
    // so these lines must stay after the putBlockCipher call.
    putBlockCipher("SSSS", "SSSS");
    put("SecretKeyFactory.SSSS",
        "com.lordara.provider.crypto.cipher.SeedKeyFactory");
    put("KeyGenerator.SSSS",
        "com.lordara.provider.crypto.cipher.SeedKeyGenerator");
    // SEEDX reuses the SSSS cipher classes, and like SSSS its key factory and generator are then
    // switched to the SEED classes.
    putBlockCipher("SEEDX", "SSSS");
    put("SecretKeyFactory.SEEDX",
        "com.lordara.provider.crypto.cipher.SeedKeyFactory");
    put("KeyGenerator.SEEDX",
        "com.lordara.provider.crypto.cipher.SeedKeyGenerator");
    putBlockCipher("DES", "DES");
    putBlockCipher("DESede", "DESede");
    putBlockCipher("RC2", "RC2");
    putBlockCipher("RC5", "RC5");
    putBlockCipher("Rijndael", "Rijndael");
    // AES and Rijndael both map to the same Rijndael* classes, so either name yields the same
    // implementation.
    putBlockCipher("AES", "Rijndael");
    // The className carries a subpackage, so the classes resolve under cipher.jni, e.g.
    // "...cipher.jni.NSeedcbc" and "...cipher.jni.NSeedKeyGenerator".
    putBlockCipher("NSEED", "jni.NSeed");
    // RC4 and RSA are registered only under their bare names, with no mode variants or aliases.
    put("Cipher.RC4",
        "com.lordara.provider.crypto.cipher.RC4");
    put("Cipher.RSA",
        "com.lordara.provider.crypto.cipher.RSA");

    // This cipher's implementation lives outside the provider's cipher package.
    put("Cipher.PBEWithSHA1AndSeed",
      "com.lordara.vendor.kftc.PBEWithSHA1AndSeed");
    // PBEs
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

	// PKCS12
	put("Cipher.PBEWithSHAAnd3KeyTripleDES",
	    "com.lordara.provider.crypto.cipher.PBEWithSHAAnd3KeyTripleDES");
	put("Cipher.PBEWithSHAAnd2KeyTripleDES",
	    "com.lordara.provider.crypto.cipher.PBEWithSHAAnd2KeyTripleDES");
	put("Cipher.PBEWithSHAAnd128BitRC2",
	    "com.lordara.provider.crypto.cipher.PBEWithSHAAnd128BitRC2");
	put("Cipher.PBEWithSHAAnd40BitRC2",
	    "com.lordara.provider.crypto.cipher.PBEWithSHAAnd40BitRC2");

    put("Cipher.PBES2",
        "com.lordara.provider.crypto.cipher.PBES2");

    // Key Generators
    put("KeyGenerator.RC4",
        "com.lordara.provider.crypto.cipher.RC4KeyGenerator");

    // Key Agreement
    put("KeyAgreement.DH",
        "com.lordara.provider.crypto.dh.DHKeyAgreement");
    put("KeyAgreement.ESDH",
        "com.lordara.provider.crypto.dh.ESDHKeyAgreement");

    // KeyPairGenerator
    put("KeyPairGenerator.RSA",
        "com.lordara.provider.crypto.rsa.RSAKeyPairGenerator");
    put("KeyPairGenerator.KCDSA",
        "com.lordara.provider.crypto.kcdsa.KCDSAKeyPairGenerator");
    put("KeyPairGenerator.DH",
        "com.lordara.provider.crypto.dh.DHKeyPairGenerator");
    put("KeyPairGenerator.DSA",
        "com.lordara.provider.crypto.dsa.DSAKeyPairGenerator");
    put("KeyPairGenerator.ECDSA",
        "com.lordara.provider.crypto.ecdsa.ECDSAKeyPairGenerator");

    // KeyPairGenerator - alias :
    put("Alg.Alias.KeyPairGenerator.MD5withDSA", "DSA");
    // Both DSA signature names give the plain DSA key pair generator.
    put("Alg.Alias.KeyPairGenerator.SHA1withDSA", "DSA");

    // Secret Key Factory
    put("SecretKeyFactory.RC4",
        "com.lordara.provider.crypto.cipher.RC4KeyFactory");
    // The PKCS12 names below are registered as direct entries to PKCS5KeyFactory rather than as
    // aliases. They reach the same class without the alias step in getImplementation.
    put("SecretKeyFactory.PKCS5",
        "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");

	// Secret Key Factory For PKCS12
	put("SecretKeyFactory.PBEWithSHAAnd3KeyTripleDES",
	    "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
	put("SecretKeyFactory.PBEWithSHAAnd2KeyTripleDES",
	    "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
	put("SecretKeyFactory.PBEWithSHAAnd128BitRC2",
	    "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
	put("SecretKeyFactory.PBEWithSHAAnd40BitRC2",
	    "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");

    // putBlockCipher already aliases these "cbc" names to the plain factory. Because
    // getImplementation checks direct entries first, these entries win, and they name the same
    // classes the aliases would reach.
    put("SecretKeyFactory.DEScbc",
        "com.lordara.provider.crypto.cipher.DESKeyFactory");
    put("SecretKeyFactory.DESedecbc",
        "com.lordara.provider.crypto.cipher.DESedeKeyFactory");
    put("SecretKeyFactory.RC2cbc",
        "com.lordara.provider.crypto.cipher.RC2KeyFactory");
    put("SecretKeyFactory.RC5cbc",
        "com.lordara.provider.crypto.cipher.RC5KeyFactory");

    // PBE aliases
    put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndDES", "PKCS5");
    // Each PBE name resolves through getImplementation to "SecretKeyFactory.PKCS5", i.e.
    // PKCS5KeyFactory.
    put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndRC2", "PKCS5");
    put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndDES", "PKCS5");
    put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndRC2", "PKCS5");
    put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndDES", "PKCS5");
    put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndRC2", "PKCS5");

	// The PBE names with an HMAC-SHA1 prefix also share the single PKCS5 key factory.
	put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDES", "PKCS5");
	put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDESede", "PKCS5");
	put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDESede3", "PKCS5");
	put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndRC2", "PKCS5");
	put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndRC5", "PKCS5");

    // Secret Key Factory for HMAC
    put("SecretKeyFactory.HMAC",
        "com.lordara.provider.crypto.mac.HMACKeyFactory");
    // All three HMAC digests share one key factory, HMACKeyFactory.
    put("Alg.Alias.SecretKeyFactory.HMACwithSHA1", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithMD5", "HMAC");
    put("Alg.Alias.SecretKeyFactory.HMACwithHAS160", "HMAC");

    // Secret Key Factory for MAC
    put("Alg.Alias.SecretKeyFactory.MACwithDES", "DES");
    // These aliases point at factory entries written earlier by putBlockCipher("DES") and
    // putBlockCipher("DESede"), so they resolve only while those calls stay in puts.
    put("Alg.Alias.SecretKeyFactory.MACwithDESede", "DESede");

    // KeyFactory
    put("KeyFactory.RSA",
        "com.lordara.provider.crypto.rsa.RSAKeyFactory");
    put("KeyFactory.KCDSA",
        "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
    put("KeyFactory.DH",
        "com.lordara.provider.crypto.dh.DHKeyFactory");
    put("KeyFactory.DSA",
        "com.lordara.provider.crypto.dsa.DSAKeyFactory");
    put("KeyFactory.ECDSA",
        "com.lordara.provider.crypto.ecdsa.ECDSAKeyFactory");

    // Message Digest
    put("MessageDigest.HAS160",
        "com.lordara.provider.crypto.md.HAS160");
    put("MessageDigest.SHA1",
        "com.lordara.provider.crypto.md.SHA1");
    put("MessageDigest.MD5",
        "com.lordara.provider.crypto.md.MD5");
    put("MessageDigest.RIPEMD160",
        "com.lordara.provider.crypto.md.RIPEMD160");

    // Algorithm parameter
    put("AlgorithmParameters.KCDSA",
        "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
    put("AlgorithmParameterGenerator.KCDSA",
        "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");
    put("AlgorithmParameters.DSA",
        "com.lordara.provider.crypto.dsa.DSAParameters");
    put("AlgorithmParameterGenerator.DSA",
        "com.lordara.provider.crypto.dsa.DSAParameterGenerator");

    put("AlgorithmParameters.DH",
        "com.lordara.provider.crypto.dh.DHParameters");
    put("AlgorithmParameterGenerator.DH",
        "com.lordara.provider.crypto.dh.DHParameterGenerator");

	put("AlgorithmParameterGenerator.ECDSA",
	    "com.lordara.provider.crypto.ecdsa.ECDSAParameterGenerator");

	// For PBE
	put("AlgorithmParameters.PBE",
	    "com.lordara.provider.crypto.cipher.PBEParameters");
	put("AlgorithmParameterGenerator.PBE",
	    "com.lordara.provider.crypto.cipher.PBEParameterGenerator");

    put("AlgorithmParameters.DES",
        "com.lordara.provider.crypto.cipher.DESParameters");
    // Mode-suffixed parameter names share the algorithm's single parameters class; the same
    // pattern repeats for DESede, RC2 and RC5.
    put("Alg.Alias.AlgorithmParameters.DEScbc","DES");
    put("Alg.Alias.AlgorithmParameters.DESofb","DES");
    put("Alg.Alias.AlgorithmParameters.DEScfb","DES");

    put("AlgorithmParameters.DESede",
        "com.lordara.provider.crypto.cipher.DESedeParameters");
    put("Alg.Alias.AlgorithmParameters.DESedecbc","DESede");
    put("Alg.Alias.AlgorithmParameters.DESedeofb","DESede");
    put("Alg.Alias.AlgorithmParameters.DESedecfb","DESede");

    put("AlgorithmParameters.RC2",
        "com.lordara.provider.crypto.cipher.RC2Parameters");
    put("Alg.Alias.AlgorithmParameters.RC2cbc","RC2");
    put("Alg.Alias.AlgorithmParameters.RC2ofb","RC2");
    put("Alg.Alias.AlgorithmParameters.RC2cfb","RC2");


    put("AlgorithmParameters.RC5",
        "com.lordara.provider.crypto.cipher.RC5Parameters");
    put("Alg.Alias.AlgorithmParameters.RC5cbc","RC5");
    put("Alg.Alias.AlgorithmParameters.RC5ofb","RC5");
    put("Alg.Alias.AlgorithmParameters.RC5cfb","RC5");

    // Mac
    put("Mac.HMACwithHAS160",
        "com.lordara.provider.crypto.mac.HMACwithHAS160");
    put("Mac.HMACwithSHA1",
        "com.lordara.provider.crypto.mac.HMACwithSHA1");
    put("Mac.HMACwithMD5",
        "com.lordara.provider.crypto.mac.HMACwithMD5");

	put("Mac.MACwithDES",
	    "com.lordara.provider.crypto.mac.MACwithDES");
	put("Mac.MACwithDESede",
	    "com.lordara.provider.crypto.mac.MACwithDESede");
	// "MACwithTDES" is a second direct entry for the MACwithDESede class, not an alias.
	put("Mac.MACwithTDES",
	    "com.lordara.provider.crypto.mac.MACwithDESede");

	put("Mac.PBMAC1",
	    "com.lordara.provider.crypto.mac.PBMAC1");

    // Signature
    put("Signature.MD5withRSA",
        "com.lordara.provider.crypto.rsa.MD5withRSA");
    put("Signature.SHA1withRSA",
        "com.lordara.provider.crypto.rsa.SHA1withRSA");
    // The bare "RSA" name selects the signature class that does not hash its input, unlike
    // MD5withRSA and SHA1withRSA.
    put("Signature.RSA",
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

    // SHA1 is the only digest registered with ECDSA signatures here, while KCDSA has three and RSA
    // and DSA have two each.
    put("Signature.SHA1withECDSA",
        "com.lordara.provider.crypto.ecdsa.SHA1withECDSA");

	// Certificate Factory
	put("CertificateFactory.X.509",
	    "com.lordara.x509.X509CertificateFactory");

	// SecureRandom
	put("SecureRandom.X9.17",
	    "com.lordara.provider.crypto.random.X9_17");

  }
}
