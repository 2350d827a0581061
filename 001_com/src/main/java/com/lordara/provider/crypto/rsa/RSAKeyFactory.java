/*
 * Converts RSA keys between key objects and key specifications for the JCA KeyFactory API. The two
 * generate methods build this package's key classes from component specs or from encoded forms:
 * X.509, PKCS#8, and a PKCS#1 private key that is first wrapped into PKCS#8. engineGetKeySpec goes
 * the other way. engineTranslateKey joins the two: it returns a key of this package's own class
 * unchanged, and it turns any other RSA key into a component spec through engineGetKeySpec, then
 * rebuilds it with the matching generate method. After the first lookup, some spec classes found
 * by name are kept in static fields.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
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
 * This class is implementatation of java.security.KeyFactorySpi for RSA
 */
public class RSAKeyFactory extends KeyFactorySpi {

    /**
     * These are lazily filled Class caches. Each starts null, is set by the first
     * engineTranslateKey or engineGetKeySpec call that needs it, and is reused afterwards. A
     * failed lookup raises NoClassDefFoundError and is not cached.
     */
    private static Class cachedRsaPublicKeySpecClass = null;
    private static Class cachedRsaPrivateKeySpecClass = null;
    private static Class cachedRsaPrivateCrtKeySpecClass = null;
    private static Class cachedPkcs1PrivateKeySpecClass = null;

    /**
     * Generate a private key object from the provided key specification.
     * <p/>
     *
     * @param keySpec The specification (key data) of the private key.
     * @return The private key object.
     * @throws InvalidKeySpecException if the key specification is not recognized.
     */
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
            throws InvalidKeySpecException {

        try {
            // This check comes before RSAPrivateKeySpec because RSAPrivateCrtKeySpec is its
            // subclass. In the other order, a CRT spec would take the two-component branch and
            // lose the primes and CRT values.
            if (keySpec instanceof RSAPrivateCrtKeySpec) {
                RSAPrivateCrtKeySpec spec =
                        (RSAPrivateCrtKeySpec) keySpec;

                return new RSAPrivateCrtKeyImpl(spec.getModulus(),
                        spec.getPublicExponent(),
                        spec.getPrivateExponent(),
                        spec.getPrimeP(),
                        spec.getPrimeQ(),
                        spec.getPrimeExponentP(),
                        spec.getPrimeExponentQ(),
                        spec.getCrtCoefficient());
            }

            if (keySpec instanceof RSAPrivateKeySpec) {
                RSAPrivateKeySpec spec =
                        (RSAPrivateKeySpec) keySpec;

                return new RSAPrivateKeyImpl(spec.getModulus(),
                        spec.getPrivateExponent());
            }

            // The encoding is tried first as a full CRT key. If RSAPrivateCrtKeyImpl rejects it
            // (wrong algorithm, missing fields or bad DER), the same bytes go to the
            // modulus-and-exponent class. A failure there reaches the outer catch.
            if (keySpec instanceof PKCS8EncodedKeySpec) {
                PKCS8EncodedKeySpec p8ks =
                        (PKCS8EncodedKeySpec) keySpec;

                try {
                    return new RSAPrivateCrtKeyImpl(p8ks.getEncoded());
                } catch (InvalidKeyException ex) {
                    return new RSAPrivateKeyImpl(p8ks.getEncoded());
                }

            }

            if (keySpec instanceof PKCS1EncodedPrivateKeySpec) {
                PKCS1EncodedPrivateKeySpec asn1private =
                        (PKCS1EncodedPrivateKeySpec) keySpec;

                // The spec carries only the bare RSA private key structure. It is wrapped in a
                // PrivateKeyInfo tagged with the RSA algorithm identifier, which gives the PKCS#8
                // bytes that both key constructors parse.
                PrivateKeyInfo pkinfo = new PrivateKeyInfo();

                pkinfo.setPrivateKey(asn1private.getEncoded());
                pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.113549.1.1.1"));

                // An ASN1Exception from encoding the wrapper becomes InvalidKeyException. As in
                // the PKCS#8 case, a CRT failure then falls through to the non-CRT attempt, and a
                // failure there goes on to the outer catch.
                try {
                    try {
                        return new RSAPrivateCrtKeyImpl(pkinfo.getEncoded());
                    } catch (ASN1Exception aex) {
                        throw new InvalidKeyException(aex.getMessage());
                    }
                } catch (InvalidKeyException ex) {
                    try {
                        return new RSAPrivateKeyImpl(pkinfo.getEncoded());
                    } catch (ASN1Exception aex) {
                        throw new InvalidKeyException(aex.getMessage());
                    }
                }

            }
            // Any other spec type reaches this point, and so does null, since instanceof is false
            // for null. The spec is raised as InvalidKeyException so that the single catch below
            // rewraps every failure the same way.
            throw new InvalidKeyException("Inappropriate key specification");
        } catch (InvalidKeyException e) {
            throw new InvalidKeySpecException
                    ("Inappropriate key specification: " + e.getMessage());
        }
    }


    /**
     * Generate a public key object from the provided key specification.
     *
     * @param keySpec The specification (key data) of the public key.
     * @return The public key object.
     * @throws InvalidKeySpecException if the key specification is not recognized.
     */
    protected PublicKey engineGeneratePublic(KeySpec keySpec)
            throws InvalidKeySpecException {

        try {
            if (keySpec instanceof RSAPublicKeySpec) {

                RSAPublicKeySpec spec =
                        (RSAPublicKeySpec) keySpec;

                return new RSAPublicKeyImpl(spec.getModulus(),
                        spec.getPublicExponent());
            }

            if (keySpec instanceof X509EncodedKeySpec) {

				/*
					if algorithm of the public key of given X509KeySpec is not "RSA"
					must raise InvalidKeySpecExcpetion.
				*/
                PublicKeyInfo spki = new PublicKeyInfo(((X509EncodedKeySpec) keySpec).getEncoded());
                // The SubjectPublicKeyInfo is decoded once here to read its algorithm identifier,
                // and the key class parses the same bytes again afterwards.
                String alg = spki.getAlg();

                // The mismatch is thrown as InvalidKeySpecException, so it bypasses the
                // InvalidKeyException catch below and keeps its own message.
                if (!alg.equals("1.2.840.113549.1.1.1"))
                    throw new InvalidKeySpecException("key is not RSA public key");


                return new RSAPublicKeyImpl(((X509EncodedKeySpec) keySpec).getEncoded());
            }
            throw new InvalidKeyException("Inappropriate key specification");
        } catch (InvalidKeyException e) {
            throw new InvalidKeySpecException
                    ("Inappropriate key specification: " + e.getMessage());
        } catch (com.lordara.asn1.ASN1Exception e) {
            // Malformed DER from either parse ends here with a fixed message; the ASN.1 detail is
            // not kept.
            throw new InvalidKeySpecException("key spec is Illegal encoded spec");
        }
    }


    /**
     * Get a specification (key data) of an RSA private
     * or an RSA public key object.
     *
     * @param key      The RSA key object.
     * @param keySpec  The specification class.
     * @return The specification of the key.
     * @throws InvalidKeySpecException if the key specification is not recognized.
     */
    protected KeySpec engineGetKeySpec(Key key, Class keySpec)
            throws InvalidKeySpecException {

        // Dispatch goes first on the key's interface, then on the requested class.
        // isAssignableFrom accepts the named spec class or any subclass of it, so asking for
        // RSAPrivateCrtKeySpec passes an RSAPrivateKeySpec test.
        try {
            if (key instanceof RSAPublicKey) {
                RSAPublicKey pubkey;


                Class rsaPublicSpecClass =
                        Class.forName("java.security.spec.RSAPublicKeySpec");

                Class x509SpecClass =
                        Class.forName("java.security.spec.X509EncodedKeySpec");

                if (rsaPublicSpecClass.isAssignableFrom(keySpec)) {
                    pubkey = (RSAPublicKey) key;
                    return new RSAPublicKeySpec(pubkey.getModulus(),
                            pubkey.getPublicExponent());
                }
                if (x509SpecClass.isAssignableFrom(keySpec)) {
                    return new X509EncodedKeySpec(key.getEncoded());
                }
                throw new InvalidKeySpecException
                        ("Inappropriate key specification");
            }


            // This test comes before RSAPrivateKey because RSAPrivateCrtKey extends it. If a CRT
            // key reached the later branch, it could only give the two-component spec.
            if (key instanceof RSAPrivateCrtKey) {
                RSAPrivateCrtKey privkey;

                privkey = (RSAPrivateCrtKey) key;

                Class rsaPrivateSpecClass =
                        Class.forName("java.security.spec.RSAPrivateKeySpec");

                // A request for RSAPrivateKeySpec or any subclass gets the full
                // RSAPrivateCrtKeySpec, which satisfies both a plain and a CRT request.
                // engineTranslateKey relies on this when it casts the result to
                // RSAPrivateCrtKeySpec.
                if (rsaPrivateSpecClass.isAssignableFrom(keySpec)) {
                    return new RSAPrivateCrtKeySpec(privkey.getModulus(),
                            privkey.getPublicExponent(),
                            privkey.getPrivateExponent(),
                            privkey.getPrimeP(),
                            privkey.getPrimeQ(),
                            privkey.getPrimeExponentP(),
                            privkey.getPrimeExponentQ(),
                            privkey.getCrtCoefficient());
                }

                // The class is loaded once and cached. An absent class is raised as an Error, not
                // as an unsupported spec.
                Class pkcs1SpecClass = cachedPkcs1PrivateKeySpecClass;

                if (pkcs1SpecClass == null) {
                    try {
                        pkcs1SpecClass =
                                Class.forName("com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec");
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    cachedPkcs1PrivateKeySpecClass = pkcs1SpecClass;
                }

                if (pkcs1SpecClass.isAssignableFrom(keySpec)) {
                    // The components are copied into this package's CRT class, whatever the key's
                    // own class, so that its PKCS#8 encoding can be made. Parsing that encoding
                    // back and taking the inner private key octets gives the bare PKCS#1
                    // structure, the inverse of the wrapping in engineGeneratePrivate.
                    RSAPrivateCrtKeyImpl rsapkey =
                            new RSAPrivateCrtKeyImpl(privkey.getModulus(),
                                    privkey.getPublicExponent(),
                                    privkey.getPrivateExponent(),
                                    privkey.getPrimeP(),
                                    privkey.getPrimeQ(),
                                    privkey.getPrimeExponentP(),
                                    privkey.getPrimeExponentQ(),
                                    privkey.getCrtCoefficient());

                    try {
                        PrivateKeyInfo pkinfo = new PrivateKeyInfo(rsapkey.getEncoded());

                        return new PKCS1EncodedPrivateKeySpec(pkinfo.getPrivateKey());
                    } catch (ASN1Exception aex) {
                        // An ASN1Exception while re-parsing gives null, not an exception.
                        return null;
                    }
                }
                throw new InvalidKeySpecException
                        ("Inappropriate key specification");
            }

            if (key instanceof RSAPrivateKey) {
                RSAPrivateKey privkey;
                Class rsaPrivateSpecClass =
                        Class.forName("java.security.spec.RSAPrivateKeySpec");

                Class x509SpecClass =
                        Class.forName("java.security.spec.X509EncodedKeySpec");

                // Only non-CRT private keys arrive here, so the spec holds just the modulus and
                // the private exponent.
                if (rsaPrivateSpecClass.isAssignableFrom(keySpec)) {
                    privkey = (RSAPrivateKey) key;
                    return new RSAPrivateKeySpec(privkey.getModulus(),
                            privkey.getPrivateExponent());
                }
                if (x509SpecClass.isAssignableFrom(keySpec)) {
                    return new X509EncodedKeySpec(key.getEncoded());
                }
                throw new InvalidKeySpecException
                        ("Inappropriate key specification");
            }

        } catch (ClassNotFoundException e) {
            // A Class.forName failure for one of the standard spec classes comes out as
            // InvalidKeySpecException.
            throw new InvalidKeySpecException
                    ("Unsupported key specification: " + e.getMessage());
        }
        // This is reached when the key implements none of the three RSA interfaces, which includes
        // a null key.
        throw new InvalidKeySpecException
                ("Inappropriate key specification");
    }


    /**
     * Translate a key object of possibly another provider
     * into an RSA key object.
     * <p/>
     *
     * @param key The RSA key.
     * @return  The translated key for this factory.
     * @throws InvalidKeyException if the key is not
     * an RSA private or RSA public key.
     */
    protected Key engineTranslateKey(Key key)
            throws InvalidKeyException {
        Class specClass;

        try {

            // A foreign public key goes through engineGetKeySpec and then engineGeneratePublic
            // with an RSAPublicKeySpec, so the result is always a new RSAPublicKeyImpl.
            if (key instanceof RSAPublicKey) {
                if (key instanceof RSAPublicKeyImpl)
                    return key;

                specClass = cachedRsaPublicKeySpecClass;
                if (specClass == null) {
                    try {
                        specClass =
                                Class.forName("java.security.spec.RSAPublicKeySpec");
                    } catch (ClassNotFoundException e) {
                        throw new
                                NoClassDefFoundError(e.getMessage());
                    }
                    cachedRsaPublicKeySpecClass = specClass;
                }
                RSAPublicKeySpec keySpec =
                        (RSAPublicKeySpec) engineGetKeySpec(key, specClass);
                return engineGeneratePublic(keySpec);
            }

            // This check comes before the plain RSAPrivateKey branch because every
            // RSAPrivateCrtKey is also an RSAPrivateKey. A foreign CRT key therefore keeps its CRT
            // values through the RSAPrivateCrtKeySpec round trip.
            if (key instanceof RSAPrivateCrtKey) {
                if (key instanceof RSAPrivateCrtKeyImpl)
                    return key;

                specClass = cachedRsaPrivateCrtKeySpecClass;

                if (specClass == null) {
                    try {
                        specClass =
                                Class.forName("java.security.spec.RSAPrivateCrtKeySpec");
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    cachedRsaPrivateCrtKeySpecClass = specClass;
                }

                RSAPrivateCrtKeySpec keySpec =
                        (RSAPrivateCrtKeySpec) engineGetKeySpec
                                (key, specClass);

                return engineGeneratePrivate(keySpec);
            }

            // Only non-CRT private keys reach this branch. The RSAPrivateKeySpec round trip makes
            // a new RSAPrivateKeyImpl holding the modulus and private exponent.
            if (key instanceof RSAPrivateKey) {
                if (key instanceof RSAPrivateKeyImpl)
                    return key;

                specClass = cachedRsaPrivateKeySpecClass;

                if (specClass == null) {
                    try {
                        specClass =
                                Class.forName("java.security.spec.RSAPrivateKeySpec");
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    cachedRsaPrivateKeySpecClass = specClass;
                }

                RSAPrivateKeySpec keySpec =
                        (RSAPrivateKeySpec) engineGetKeySpec
                                (key, specClass);

                return engineGeneratePrivate(keySpec);
            }
        } catch (InvalidKeySpecException e) {
            // Spec failures from either helper are rewrapped, so callers of translateKey see only
            // InvalidKeyException.
            throw new InvalidKeyException
                    ("Cannot translate key: " + e.getMessage());
        }
        // Keys of another algorithm, and null, fall through to here.
        throw new InvalidKeyException("Wrong algorithm type");
    }

}
