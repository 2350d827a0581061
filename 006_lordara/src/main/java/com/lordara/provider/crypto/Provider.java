/*
 * Maps algorithm names to implementation class names in a java.security.Provider, so the JCA can
 * find this package's ciphers, key generators and factories, digests, MACs, signatures,
 * parameters, a certificate factory and a random generator. The constructor calls puts(), which
 * adds single entries directly and calls putBlockCipher() for each block cipher to add its mode,
 * key-generator, key-factory and alias entries. Class initialization first loads an OID dictionary
 * class and sets a name on LordaraProvider, and a failure there stops this class from loading.
 * addAsProvider() installs a new instance at top preference, and getImplementation() looks up a
 * name in an instance's table, following alias entries, and instantiates the class it finds.
 */
package com.lordara.provider.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.Security;

/**
 * Security provider for Krypton algorithm implementions.
 */
public final class Provider
    extends java.security.Provider
{
    static {
            // Loads and initializes the OID dictionary before the provider is used.
            oidDictionaryClass = classForName("com.lordara.asn1.OIDDictionary");
            // The static block runs before the field initializers below, because static
            // initializers run in text order. This assignment sets the field on LordaraProvider,
            // not this class's NAME, which its own initializer sets afterwards.
            LordaraProvider.NAME = "LORDARA";
    }
    
    /**
     * Dynamically adds this provider to the returning list of providers in
     * Security.getProviders() and at position 1.
     *
     * @see java.security.Security#getProviders
     */
    public static  void addAsProvider()
    {
        // Position 1 is the most preferred slot, so this provider is consulted before earlier ones
        // for names they share. A new instance, and so a full puts() pass, is built on every call.
        // If a provider with the same name is already installed, insertProviderAt returns -1 and
        // nothing is added.
        Security.insertProviderAt(new Provider(), 1);
    }

    /**
     * Not final, so the constructor uses whatever value is here when it runs. Changing it before
     * construction changes the name that providers are registered and looked up under.
     */
    public static String NAME = "LORDARA";
    /**
     * Passed to the superclass constructor as the provider's description string.
     */
    public static String info =
        "Lordara Security Provider(INISAFE Crypto) v3.1.9, SEED, AES, RSA, DSA, ECDSA, KCDSA, MD5, SHA1, HAS160 etc. support";

	/**
	 * Set by the static block through classForName and declared without an initializer, so the
	 * later field-initialization pass leaves that value in place.
	 */
	static Class oidDictionaryClass;


    /**
     * Returns a fixed string that does not depend on info or the version number given to the
     * superclass.
     */
    public static  String getKryptonVersion()
    {
        return "INISAFE Crypto for Java with JCEX Version 3.1.5";
    }
 
    public Provider()
    {
        // The provider version is fixed at 2.0 here. The name and description come from the static
        // fields at the moment of construction.
        super(NAME, 2.0, info);
        // The table must be filled during construction, because getImplementation and JCA lookups
        // read only the entries present in the instance.
        puts();
    }
    
    /**
     * Derives every entry from two inputs: cipherName is the public algorithm name and className
     * is a class-name stem under the cipher package, and it may include a subpackage.
     */
    private  void putBlockCipher(String cipherName, String className)
    {
        // Only the ECB form with NoPadding uses the bare stem. For example, ("SEED", "Seed") maps
        // "Cipher.SEED/ECB/NoPadding" to ...cipher.Seed and "Cipher.SEED/CBC" to
        // ...cipher.Seedcbc.
        put("Cipher." + cipherName + "/ECB" + "/NoPadding",
            "com.lordara.provider.crypto.cipher." + className);
        put("Cipher." + cipherName + "/ECB" ,
            "com.lordara.provider.crypto.cipher." + className + "ecb");
        put("Cipher." + cipherName + "/CBC" ,
            "com.lordara.provider.crypto.cipher." + className + "cbc");
        put("Cipher." + cipherName + "/OFB" ,
            "com.lordara.provider.crypto.cipher." + className + "ofb");
        put("Cipher." + cipherName + "/OFBISO" ,
            "com.lordara.provider.crypto.cipher." + className + "ofbiso");
        put("Cipher." + cipherName + "/CFB" ,
            "com.lordara.provider.crypto.cipher." + className + "cfb");
        // Alias entries name another algorithm, not a class. For example,
        // "Alg.Alias.Cipher.SEED/OFB128" resolves to "SEED/OFBISO", and "Alg.Alias.Cipher.SEED"
        // makes a plain "SEED" request use the ECB class.
        put("Alg.Alias.Cipher." + cipherName + "/OFB128",cipherName + "/OFBISO");
        put("Alg.Alias.Cipher." + cipherName,cipherName + "/ECB");
        put("Alg.Alias.Cipher." + cipherName + "ecb",cipherName +  "/ECB");
        put("Alg.Alias.Cipher." + cipherName + "cbc",cipherName +  "/CBC");
        put("Alg.Alias.Cipher." + cipherName + "ofb",cipherName +  "/OFB");
        put("Alg.Alias.Cipher." + cipherName + "ofbiso",cipherName +  "/OFBISO");
        put("Alg.Alias.Cipher." + cipherName + "ofb128",cipherName +  "/OFBISO");
        put("Alg.Alias.Cipher." + cipherName + "cfb",cipherName +  "/CFB");

        // A single key generator serves all modes, and the aliases below let a mode-qualified name
        // such as "SEED/CBC" or "SEEDcbc" reach it.
        put("KeyGenerator." + cipherName,
            "com.lordara.provider.crypto.cipher." + className + "KeyGenerator");
        put("Alg.Alias.KeyGenerator." + cipherName + "/ECB" , cipherName);
        put("Alg.Alias.KeyGenerator." + cipherName + "/CBC" , cipherName);
        put("Alg.Alias.KeyGenerator." + cipherName + "/OFB" , cipherName);
        put("Alg.Alias.KeyGenerator." + cipherName + "/CFB" , cipherName);
        put("Alg.Alias.KeyGenerator." + cipherName + "ecb" , cipherName);
        put("Alg.Alias.KeyGenerator." + cipherName + "cbc" , cipherName);
        put("Alg.Alias.KeyGenerator." + cipherName + "ofb" , cipherName);
        put("Alg.Alias.KeyGenerator." + cipherName + "cfb" , cipherName);

        // The key factory follows the same pattern as the key generator, with the stem plus
        // "KeyFactory" as its class name.
        put("SecretKeyFactory." + cipherName,
            "com.lordara.provider.crypto.cipher." + className + "KeyFactory");
        put("Alg.Alias.SecretKeyFactory." + cipherName + "/ECB" , cipherName);
        put("Alg.Alias.SecretKeyFactory." + cipherName + "/CBC" , cipherName);
        put("Alg.Alias.SecretKeyFactory." + cipherName + "/OFB" , cipherName);
        put("Alg.Alias.SecretKeyFactory." + cipherName + "/CFB" , cipherName);
        put("Alg.Alias.SecretKeyFactory." + cipherName + "ecb" , cipherName);
        put("Alg.Alias.SecretKeyFactory." + cipherName + "cbc" , cipherName);
        put("Alg.Alias.SecretKeyFactory." + cipherName + "ofb" , cipherName);
        put("Alg.Alias.SecretKeyFactory." + cipherName + "cfb" , cipherName);
    }

    private void puts()
    {
        putBlockCipher("SEED", "Seed");
        put("SEED/CBC/PKCS5Padding",
                "com.lordara.provider.crypto.cipher.sun.Seedcbcpk5");
        // The explicit SecretKeyFactory and KeyGenerator entries that follow must come after
        // putBlockCipher. put replaces the value stored under an existing key, so they override
        // the SSSSKeyFactory and SSSSKeyGenerator entries it just wrote with the Seed classes.
        putBlockCipher("SSSS", "SSSS");
        put("SecretKeyFactory." + "SSSS",
                "com.lordara.provider.crypto.cipher.SeedKeyFactory");
        put("KeyGenerator." + "SSSS",
                "com.lordara.provider.crypto.cipher.SeedKeyGenerator");

        // Like SSSS, SEEDX uses the SSSS cipher classes but the Seed key factory and generator,
        // because of the overrides below.
        putBlockCipher("SEEDX", "SSSS");
        put("SecretKeyFactory." + "SEEDX",
                "com.lordara.provider.crypto.cipher.SeedKeyFactory");
        put("KeyGenerator." + "SEEDX",
                "com.lordara.provider.crypto.cipher.SeedKeyGenerator");
        putBlockCipher("DES", "DES");
        putBlockCipher("DESede", "DESede");
        putBlockCipher("RC2", "RC2");
        putBlockCipher("RC5", "RC5");
        putBlockCipher("Rijndael", "Rijndael");
        // AES is registered with the Rijndael stem, so "Cipher.AES/CBC" maps to the same
        // ...cipher.Rijndaelcbc class as "Cipher.Rijndael/CBC".
        putBlockCipher("AES", "Rijndael");

        // The stem includes a subpackage, so for example "Cipher.NSEED/CBC" maps to
        // ...cipher.jni.NSeedcbc.
        putBlockCipher("NSEED", "jni.NSeed");

        // RC4 and RSA are registered without putBlockCipher, so they get no mode or alias entries.
        put("Cipher.RC4", "com.lordara.provider.crypto.cipher.RC4");
        put("Cipher.RSA", "com.lordara.provider.crypto.cipher.RSA");

        // The two PBE SEED entries load classes from different vendor packages, and the KICA
        // suffix on the algorithm name keeps them apart.
        put("Cipher.PBEWithSHA1AndSeedcbc",
                "com.lordara.vendor.kftc.PBEWithSHA1AndSeedcbc");
        put("Cipher.PBEWithSHA1AndSeedcbcKICA",
                "com.lordara.vendor.kica.PBEWithSHA1AndSeedcbc");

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
        put("Cipher.PBES2","com.lordara.provider.crypto.cipher.PBES2");
        put("KeyGenerator.RC4",
            "com.lordara.provider.crypto.cipher.RC4KeyGenerator");
        put("KeyAgreement.DH", "com.lordara.provider.crypto.dh.DHKeyAgreement");
        put("KeyAgreement.ESDH", "com.lordara.provider.crypto.dh.ESDHKeyAgreement");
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

        // These aliases let a signature-style name such as "SHA1withDSA" obtain the DSA key pair
        // generator.
        put("Alg.Alias.KeyPairGenerator.MD5withDSA", "DSA");
        put("Alg.Alias.KeyPairGenerator.SHA1withDSA", "DSA");

        put("SecretKeyFactory.RC4",
            "com.lordara.provider.crypto.cipher.RC4KeyFactory");

        put("SecretKeyFactory.PKCS5",
            "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");

        // Four PBE names point straight at the PKCS5 key factory class, while the names listed
        // below reach the same class through aliases to "PKCS5".
        put("SecretKeyFactory.PBEWithSHAAnd3KeyTripleDES",
            "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
        put("SecretKeyFactory.PBEWithSHAAnd2KeyTripleDES",
            "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
        put("SecretKeyFactory.PBEWithSHAAnd128BitRC2",
            "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
        put("SecretKeyFactory.PBEWithSHAAnd40BitRC2",
            "com.lordara.provider.crypto.cipher.PKCS5KeyFactory");

        put("SecretKeyFactory.DEScbc",
            "com.lordara.provider.crypto.cipher.DESKeyFactory");
        put("SecretKeyFactory.DESedecbc",
            "com.lordara.provider.crypto.cipher.DESedeKeyFactory");
        put("SecretKeyFactory.RC2cbc",
            "com.lordara.provider.crypto.cipher.RC2KeyFactory");
        put("SecretKeyFactory.RC5cbc",
            "com.lordara.provider.crypto.cipher.RC5KeyFactory");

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

        put("SecretKeyFactory.HMAC",
            "com.lordara.provider.crypto.mac.HMACKeyFactory");
        put("Alg.Alias.SecretKeyFactory.HMACwithSHA1", "HMAC");
        put("Alg.Alias.SecretKeyFactory.HMACwithMD5", "HMAC");
        put("Alg.Alias.SecretKeyFactory.HMACwithHAS160", "HMAC");

        // These aliases resolve to the SecretKeyFactory.DES and SecretKeyFactory.DESede entries
        // that putBlockCipher created earlier.
        put("Alg.Alias.SecretKeyFactory.MACwithDES", "DES");
        put("Alg.Alias.SecretKeyFactory.MACwithDESede", "DESede");

        put("KeyFactory.RSA",
            "com.lordara.provider.crypto.rsa.RSAKeyFactory");

        put("KeyFactory.KCDSA",
            "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");

        // KCDSA1 shares the key factory, parameter and signature classes registered for KCDSA, so
        // the two names are served by the same implementations.
        put("KeyFactory.KCDSA1",
            "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");

        put("KeyFactory.DH",
            "com.lordara.provider.crypto.dh.DHKeyFactory");

        put("KeyFactory.DSA",
            "com.lordara.provider.crypto.dsa.DSAKeyFactory");

        put("KeyFactory.ECDSA",
            "com.lordara.provider.crypto.ecdsa.ECDSAKeyFactory");

        put("MessageDigest.HAS160", "com.lordara.provider.crypto.md.HAS160");
        put("MessageDigest.SHA-1", "com.lordara.provider.crypto.md.SHA1");
        put("Alg.Alias.MessageDigest.SHA1", "SHA-1");
        put("MessageDigest.MD5",  "com.lordara.provider.crypto.md.MD5");
        put("MessageDigest.RIPEMD160",  "com.lordara.provider.crypto.md.RIPEMD160");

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

        put("AlgorithmParameters.PBE",
            "com.lordara.provider.crypto.cipher.PBEParameters");

        put("AlgorithmParameterGenerator.PBE",
            "com.lordara.provider.crypto.cipher.PBEParameterGenerator");

        put("AlgorithmParameters.DES",
            "com.lordara.provider.crypto.cipher.DESParameters");
        put("Alg.Alias.AlgorithmParameters.DEScbc", "DES");
        put("Alg.Alias.AlgorithmParameters.DESofb", "DES");
        put("Alg.Alias.AlgorithmParameters.DEScfb", "DES");

        put("AlgorithmParameters.SEED",
            "com.lordara.provider.crypto.cipher.SEEDParameters");
         put("Alg.Alias.AlgorithmParameters.SEEDecb", "SEED");
        put("Alg.Alias.AlgorithmParameters.SEEDcbc", "SEED");
        put("Alg.Alias.AlgorithmParameters.SEEDofb", "SEED");
        put("Alg.Alias.AlgorithmParameters.SEEDcfb", "SEED");

        put("AlgorithmParameters.DESede",
            "com.lordara.provider.crypto.cipher.DESedeParameters");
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

        put("Mac.HMACwithHAS160",
            "com.lordara.provider.crypto.mac.HMACwithHAS160");

        put("Mac.HMACwithSHA1",
            "com.lordara.provider.crypto.mac.HMACwithSHA1");
        // These aliases accept the "HmacSHA1" and "HmacMD5" spellings and map them to the entries
        // registered under this provider's own names.
        put("Alg.Alias.Mac.HmacSHA1", "HMACwithSHA1");

        put("Mac.HMACwithMD5",
            "com.lordara.provider.crypto.mac.HMACwithMD5");
        put("Alg.Alias.Mac.HmacMD5", "HMACwithMD5");

        put("Mac.MACwithDES",
            "com.lordara.provider.crypto.mac.MACwithDES");

        put("Mac.MACwithDESede",
            "com.lordara.provider.crypto.mac.MACwithDESede");
        // MACwithTDES is a second direct entry for the MACwithDESede class, not an alias.
        put("Mac.MACwithTDES",
            "com.lordara.provider.crypto.mac.MACwithDESede");

        put("Mac.PBMAC1",
            "com.lordara.provider.crypto.mac.PBMAC1");

        put("Signature.MD5withRSA",
            "com.lordara.provider.crypto.rsa.MD5withRSA");
        put("Signature.SHA1withRSA",
            "com.lordara.provider.crypto.rsa.SHA1withRSA");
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

        put("Signature.SHA1withKCDSA1",
            "com.lordara.provider.crypto.kcdsa.SHA1withKCDSA");

        put("Signature.HAS160withKCDSA1",
            "com.lordara.provider.crypto.kcdsa.HAS160withKCDSA");

        put("Signature.SHA1withECDSA",
            "com.lordara.provider.crypto.ecdsa.SHA1withECDSA");

        put("CertificateFactory.X.509",
            "com.lordara.x509.X509CertificateFactory");

        put("SecureRandom.X9.17",
            "com.lordara.provider.crypto.random.X9_17");
    }

    public static final Object getImplementation(
        String alg,
        String engineName,
        Provider p)
        throws NoSuchAlgorithmException {
        // Keys are built as "<engine>.<algorithm>" and matched exactly, so case and separators
        // must agree with the registered strings.
        String key = engineName + "." + alg;
        String className = p.getProperty(key);
        if (className == null) {
            // Resolve through an alias entry.
            key = "Alg.Alias." + engineName + "." + alg;
            // An alias value is treated as a new algorithm name for the same engine and resolved
            // by recursion. For example, ("SEED", "Cipher") misses "Cipher.SEED", finds alias
            // "SEED/ECB", and then loads ...cipher.Seedecb.
            String ptr = p.getProperty(key);
            if (ptr != null) {
                return getImplementation(ptr, engineName, p);
            }
            // Reached only when neither a direct entry nor an alias exists for the name.
            throw new NoSuchAlgorithmException("No such entry in provider db :"
                                               + engineName + "." +
                                               alg);
        }
        try {
            // Class.forName initializes the named class, and each call returns a new instance
            // built with the no-argument constructor.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            // Any Exception from loading or instantiation becomes a NoSuchAlgorithmException that
            // names the configured class, and the caught exception is not attached. Errors such as
            // NoClassDefFoundError are not caught and propagate unchanged.
            throw new NoSuchAlgorithmException("Failed to load "
                                               + engineName + "." +
                                               alg + " specified:" + className);
        }
    }

    public static void main(String[] args)
    {
        // Calling main initializes this class first, so the static block's OID dictionary load
        // runs and can fail before this check is reached.
        if (LordaraProvider.isPrint) {
            System.out.println("LordaraProvider in classpath") ;
            System.out.println(Provider.getKryptonVersion()) ;
        }
	}

    /**
     * Turns the checked ClassNotFoundException into an unchecked error that carries it as the
     * cause, so the static initializer can call this without a try block. An error thrown there
     * makes initialization of this class fail.
     */
    static Class classForName(String name) {
	    try {
		    return Class.forName(name);
	    } catch (ClassNotFoundException e) {
		    throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
	    }
    }



}
