/*
 * Converts between RSA key specifications and this provider's RSA key objects, in both directions.
 * The generate methods choose a branch by the spec's runtime type and build RSAPrivateCrtKeyImpl,
 * RSAPrivateKeyImpl or RSAPublicKeyImpl. _engineGetKeySpec reads a key's fields or encoding back
 * into the requested spec class. _engineTranslateKey chains the two: it pulls a spec out of a
 * foreign RSA key and regenerates it, so the caller gets one of this package's implementations.
 * Spec classes are looked up by name, and four static fields cache some of those lookups after
 * first use.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.KeyFactorySpi;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA Key factory implementation
 */
public class RSAKeyFactory extends KeyFactorySpi {


    /**
     * Private Key 객체를 생성한다.
     */
    protected PrivateKey _engineGeneratePrivate(KeySpec keySpec)
            throws InvalidKeySpecException {
        // Every branch that fails with InvalidKeyException ends in the outer catch, so callers see
        // InvalidKeySpecException with the original message appended rather than
        // InvalidKeyException.
        try {
            // The CRT check must come before the plain RSAPrivateKeySpec check because
            // RSAPrivateCrtKeySpec extends it; in the other order, CRT specs would lose their
            // prime factors.
            if (keySpec instanceof RSAPrivateCrtKeySpec) {
                RSAPrivateCrtKeySpec spec = (RSAPrivateCrtKeySpec) keySpec;
                return new RSAPrivateCrtKeyImpl(spec.getModulus(),
                        spec.getPublicExponent(), spec.getPrivateExponent(), spec.getPrimeP(),
                        spec.getPrimeQ(), spec.getPrimeExponentP(), spec.getPrimeExponentQ(),
                        spec.getCrtCoefficient());
            } else if (keySpec instanceof RSAPrivateKeySpec) {
                RSAPrivateKeySpec spec = (RSAPrivateKeySpec) keySpec;
                // Only the modulus and private exponent are kept, so the resulting key has no CRT
                // parameters.
                return new RSAPrivateKeyImpl(spec.getModulus(), spec.getPrivateExponent());
            } else if (keySpec instanceof PKCS8EncodedKeySpec) {
                PKCS8EncodedKeySpec p8ks = (PKCS8EncodedKeySpec) keySpec;
                // The PKCS#8 bytes are first parsed as a full CRT key; if that is rejected, the
                // same bytes are parsed again as a modulus/exponent-only key, and that key's own
                // InvalidKeyException reaches the outer catch.
                try {
                    return new RSAPrivateCrtKeyImpl(p8ks.getEncoded());
                } catch (InvalidKeyException ex) {
                    return new RSAPrivateKeyImpl(p8ks.getEncoded());
                }
            } else if (keySpec instanceof PKCS1EncodedPrivateKeySpec) {
                PKCS1EncodedPrivateKeySpec asn1private = (PKCS1EncodedPrivateKeySpec) keySpec;
                // PKCS#1 bytes carry no algorithm identifier, so they are wrapped in a
                // PrivateKeyInfo with one set, giving the same encoded form the PKCS#8 branch
                // hands to the key constructors.
                PrivateKeyInfo pkinfo = new PrivateKeyInfo();
                pkinfo.setPrivateKey(asn1private.getEncoded());
                pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.113549.1.1.1"));
                try {
                    // The inner try turns an ASN1Exception from encoding the wrapper into
                    // InvalidKeyException, so an encoding failure also triggers the fallback
                    // below.
                    try {
                        return new RSAPrivateCrtKeyImpl(pkinfo.getEncoded());
                    } catch (ASN1Exception aex) {
                        throw new InvalidKeyException(aex.getMessage());
                    }
                } catch (InvalidKeyException ex) {
                    // The fallback mirrors the PKCS#8 branch; any failure here, including an
                    // encoding error, leaves the method as InvalidKeySpecException.
                    try {
                        return new RSAPrivateKeyImpl(pkinfo.getEncoded());
                    } catch (ASN1Exception aex) {
                        throw new InvalidKeyException(aex.getMessage());
                    }
                }
            } else {
                // Any other spec type lands here, and so does null, since instanceof is false for
                // null.
                throw new InvalidKeyException("Inappropriate key specification");
            }
        } catch (InvalidKeyException e) {
            throw new InvalidKeySpecException("Inappropriate key specification: " + e.getMessage());
        }
    }

    /**
     * Public Key 객체를 생성한다.
     */
    protected PublicKey _engineGeneratePublic(KeySpec keySpec)
            throws InvalidKeySpecException {
        // Unlike the private path, this method also catches ASN1Exception from parsing the X.509
        // structure, and reports it with a fixed message that drops the parser's detail.
        try {
            if (keySpec instanceof RSAPublicKeySpec) {
                RSAPublicKeySpec spec = (RSAPublicKeySpec) keySpec;
                return new RSAPublicKeyImpl(spec.getModulus(), spec.getPublicExponent());
            } else if (keySpec instanceof X509EncodedKeySpec) {
                // The encoding is parsed here only to read its algorithm identifier; the same
                // bytes are then handed whole to the RSAPublicKeyImpl constructor.
                PublicKeyInfo spki = new PublicKeyInfo(((X509EncodedKeySpec) keySpec).getEncoded());
                String alg = spki.getAlg();
                // A mismatch throws InvalidKeySpecException directly, which neither catch below
                // handles, so its message reaches the caller without the prefix.
                if (!alg.equals("1.2.840.113549.1.1.1")) {
                    throw new InvalidKeySpecException("key is not RSA public key");
                }
                return new RSAPublicKeyImpl(((X509EncodedKeySpec) keySpec).getEncoded());
            } else if (keySpec instanceof X509EncodedKeySpec) {
                PublicKeyInfo spki = new PublicKeyInfo(((X509EncodedKeySpec) keySpec).getEncoded());
                String alg = spki.getAlg();
                if (!alg.equals("1.2.840.113549.1.1.1")) {
                    throw new InvalidKeySpecException("key is not RSA public key");
                }
                return new RSAPublicKeyImpl(((X509EncodedKeySpec) keySpec).getEncoded());
            } else {
                // Reached for null and for any spec type other than the ones tested above.
                throw new InvalidKeyException("Inappropriate key specification");
            }

        } catch (InvalidKeyException e) {
            throw new InvalidKeySpecException("Inappropriate key specification: " + e.getMessage());
        } catch (ASN1Exception e) {
            throw new InvalidKeySpecException("key spec is Illegal encoded spec");
        }

    }

    /**
     * Key정보를 기반으로 해당하는 keySpec 객체를 생성한다.
     * @param key
     *            키 객체
     * @param keySpec
     *            생성할 키 스펙 클래스
     * @return 생성된 키 스펙 객체.
     */
    protected KeySpec _engineGetKeySpec(Key key, Class keySpec)
            throws InvalidKeySpecException {
        // Only ClassNotFoundException is translated here; unsupported key or spec combinations
        // throw InvalidKeySpecException directly, without a prefix.
        try {
            // Branch order matters: an RSAPrivateCrtKey is also an RSAPrivateKey, so testing the
            // CRT type first keeps its CRT fields.
            if (key instanceof RSAPublicKey) {
                // key is rsa public key object
                Class publicKeySpecClass = Class.forName("java.security.spec.RSAPublicKeySpec");
                Class x509SpecClass = Class.forName("java.security.spec.X509EncodedKeySpec");
                // isAssignableFrom accepts RSAPublicKeySpec or any supertype of it, so a request
                // for KeySpec.class also yields an RSAPublicKeySpec.
                if (publicKeySpecClass.isAssignableFrom(keySpec)) {
                    RSAPublicKey pubkey = (RSAPublicKey) key;
                    return new RSAPublicKeySpec(pubkey.getModulus(), pubkey.getPublicExponent());
                } else if (x509SpecClass.isAssignableFrom(keySpec)) {
                    // The key's own getEncoded output is wrapped as it is; its format is not
                    // checked here.
                    return new X509EncodedKeySpec(key.getEncoded());
                }
                // 지원하지 않는 keyspec 요청
                throw new InvalidKeySpecException("Inappropriate key specification");

            } else if (key instanceof RSAPrivateCrtKey) {
                // key is rsa private-crt key object
                RSAPrivateCrtKey privkey = (RSAPrivateCrtKey) key;
                Class privateKeySpecClass = Class.forName("java.security.spec.RSAPrivateKeySpec");
                // RSAPrivateCrtKeySpec extends RSAPrivateKeySpec, so a request for either one, or
                // for KeySpec, returns the full CRT spec with all eight values. The next test
                // loads the PKCS#1 spec class through classForName and keeps it in a static field
                // for later calls.
                if (privateKeySpecClass.isAssignableFrom(keySpec)) {
                    return new RSAPrivateCrtKeySpec(privkey.getModulus(),
                            privkey.getPublicExponent(), privkey.getPrivateExponent(), privkey
                            .getPrimeP(), privkey.getPrimeQ(), privkey.getPrimeExponentP(),
                            privkey.getPrimeExponentQ(), privkey.getCrtCoefficient());
                } else if ((RSAKeyFactory.pkcs1EncodedPrivateKeySpecClass == null?
                							(RSAKeyFactory.pkcs1EncodedPrivateKeySpecClass =
                								classForName("com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec")):
                								RSAKeyFactory.pkcs1EncodedPrivateKeySpecClass)
                						.isAssignableFrom(keySpec)) {
                    // The key is copied into this package's CRT implementation to get its PKCS#8
                    // encoding. The PrivateKeyInfo wrapper is then parsed off, and only the inner
                    // private-key bytes become the PKCS#1 spec, the reverse of the wrapping in
                    // _engineGeneratePrivate.
                    RSAPrivateCrtKeyImpl rsapkey = new RSAPrivateCrtKeyImpl(privkey.getModulus(),
                            privkey.getPublicExponent(), privkey.getPrivateExponent(), privkey
                            .getPrimeP(), privkey.getPrimeQ(), privkey.getPrimeExponentP(),
                            privkey.getPrimeExponentQ(), privkey.getCrtCoefficient());
                    try {
                        PrivateKeyInfo pkinfo = new PrivateKeyInfo(rsapkey.getEncoded());
                        return new PKCS1EncodedPrivateKeySpec(pkinfo.getPrivateKey());
                    } catch (ASN1Exception aex) {
                        return null;
                    }
                } else {
                    throw new InvalidKeySpecException("Inappropriate key specification");
                }

            } else if (key instanceof RSAPrivateKey) {
                // key is rsa private key object
                Class privateKeySpecClass = Class.forName("java.security.spec.RSAPrivateKeySpec");
                Class x509SpecClass = Class.forName("java.security.spec.X509EncodedKeySpec");
                // As in the public branch, any supertype of RSAPrivateKeySpec, including KeySpec,
                // selects the spec with only the modulus and private exponent.
                if (privateKeySpecClass.isAssignableFrom(keySpec)) {
                    RSAPrivateKey privkey = (RSAPrivateKey) key;
                    return new RSAPrivateKeySpec(privkey.getModulus(), privkey.getPrivateExponent());
                } else if (x509SpecClass.isAssignableFrom(keySpec)) {
                    return new X509EncodedKeySpec(key.getEncoded());
                }
                // 지원하지 않는 keyspec 요청
                throw new InvalidKeySpecException("Inappropriate key specification");
            } else {

                // 지원하지 않는 key
                throw new InvalidKeySpecException("Inappropriate key specification");

            }

        } catch (ClassNotFoundException e) {
            // Lookups here use fixed class names, so this is reached only if one of those classes
            // cannot be loaded.
            throw new InvalidKeySpecException("Unsupported key specification: " + e.getMessage());
        }


    }

    /**
     * Key정보를 기반으로 해당하는 RSA key 객체를 생성한다.
     * @param key
     *            키 객체
     * @return 생성된 키 객체.
     */
    protected Key _engineTranslateKey(Key key) throws InvalidKeyException {
        // A key that is already this package's type is returned as the same object. Any other RSA
        // key makes a round trip through _engineGetKeySpec and then the matching generate method,
        // giving a fresh implementation object with the same numbers.
        try {
            if (key instanceof RSAPublicKey) {
                // already RSAPublicKeyImpl Object
                if (key instanceof RSAPublicKeyImpl) {
                    return key;
                }
                // RSAPublicKeyImpl Object 로 변환
                RSAPublicKeySpec keySpec = (RSAPublicKeySpec) _engineGetKeySpec(key,
                			RSAKeyFactory.rsaPublicKeySpecClass == null?
                				(RSAKeyFactory.rsaPublicKeySpecClass =
                        				classForName("java.security.spec.RSAPublicKeySpec")):
                    			RSAKeyFactory.rsaPublicKeySpecClass);
                // The cast above holds because asking for RSAPublicKeySpec selects the first
                // public-key branch, which returns exactly that type. The spec class comes from
                // the static cache, so a class that cannot be loaded surfaces as
                // NoClassDefFoundError, not InvalidKeyException.
                return _engineGeneratePublic(keySpec);
            } else if (key instanceof RSAPrivateCrtKey) {
                // already RSAPrivateCrtKeyImpl Object
                if (key instanceof RSAPrivateCrtKeyImpl) {
                    return key;
                }
                // RSAPrivateCrtKeyImpl Object 로 변환
                RSAPrivateCrtKeySpec keySpec = (RSAPrivateCrtKeySpec) _engineGetKeySpec(key,
                			RSAKeyFactory.rsaPrivateCrtKeySpecClass == null?
				                (RSAKeyFactory.rsaPrivateCrtKeySpecClass =
				                		classForName("java.security.spec.RSAPrivateCrtKeySpec")):
				                			RSAKeyFactory.rsaPrivateCrtKeySpecClass);
                // Asking a CRT key for RSAPrivateCrtKeySpec returns an RSAPrivateCrtKeySpec, so
                // regeneration takes the CRT branch and keeps every factor.
                return _engineGeneratePrivate(keySpec);

            } else if (key instanceof RSAPrivateKey) {
                // already RSAPrivateKeyImpl Object
                if (key instanceof RSAPrivateKeyImpl) {
                    return key;
                }
                // RSAPrivateKeyImpl Object 로 변환
                RSAPrivateKeySpec keySpec = (RSAPrivateKeySpec) _engineGetKeySpec(key,
                			RSAKeyFactory.rsaPrivateKeySpecClass == null?
                				(RSAKeyFactory.rsaPrivateKeySpecClass =
                        				classForName("java.security.spec.RSAPrivateKeySpec")):
                    			RSAKeyFactory.rsaPrivateKeySpecClass);
                // For a key without CRT fields, the RSAPrivateKeySpec request yields only the
                // modulus and exponent, and regeneration takes the plain branch.
                return _engineGeneratePrivate(keySpec);

            } else {
                // 지원하지 않는 key
                throw new InvalidKeyException("Wrong algorithm type");
            }
        } catch (InvalidKeySpecException e) {
            // Spec errors from either half of the round trip are reported as InvalidKeyException,
            // the only checked exception this method declares.
            throw new InvalidKeyException("Cannot translate key: " + e.getMessage());
        }
    }

	/**
	 * Cached java.security.spec.RSAPrivateCrtKeySpec class, loaded on first use.
	 */
	static Class rsaPrivateCrtKeySpecClass;

	/**
	 * Cached java.security.spec.RSAPrivateKeySpec class, loaded on first use.
	 */
	static Class rsaPrivateKeySpecClass;

	/**
	 * Cached java.security.spec.RSAPublicKeySpec class, loaded on first use.
	 */
	static Class rsaPublicKeySpecClass;

	/**
	 * Cached com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec
	 * class, loaded on first use.
	 */
	static Class pkcs1EncodedPrivateKeySpecClass;

	/**
	 * Loads a class by name, turning a missing class into NoClassDefFoundError.
	 */
	static Class classForName(String className) {
		// Unlike Class.forName, this throws an unchecked error, which lets it run inside the
		// conditional expressions that fill the cache fields without a try block.
		try{
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError)
					new NoClassDefFoundError().initCause(ex);
		}
	}
}
