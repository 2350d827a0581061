package com.lordara.provider.crypto.ecdsa;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * This class implements java.security.KeyFactorySpi.
 */
public class ECDSAKeyFactory extends KeyFactorySpi {

    /**
     * Generates a PrivateKey object from a PKCS#8 encoded
     * key spec.
     *
     * @throws InvalidKeySpecException if the given key spec
     * is inappropriate for this key factory to produce a
     * private key.
     */
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec_)
    throws InvalidKeySpecException {
        // The wrong-spec exception is caught by this same handler and rewrapped, so its text ends
        // up inside the new exception's message.
        try {
            if (!(keySpec_ instanceof PKCS8EncodedKeySpec)) {
                throw new InvalidKeySpecException(
                                "only support PKCS8EncodedKeySpec");
            }

            return new ECDSA_Fp_PrivateKeyImpl(((PKCS8EncodedKeySpec)
                            keySpec_).getEncoded());
        } catch (Exception e) {
            throw new InvalidKeySpecException(e.toString());
        }
    }

    /**
     * Generates a PublicKey object from an X.509 encoded
     * key spec.
     *
     * @throws InvalidKeySpecException if the given key spec
     * is inappropriate for this key factory to produce a
     * public key.
     */
    protected PublicKey engineGeneratePublic(KeySpec keySpec_)
    throws InvalidKeySpecException {
        try {
            if (!(keySpec_ instanceof X509EncodedKeySpec)) {
                throw new InvalidKeySpecException(
                                "only support X509EncodedKeySpec");
            }

            return new ECDSA_Fp_PublicKeyImpl(((X509EncodedKeySpec)
                            keySpec_).getEncoded());
        } catch (Exception e) {
            // Public-key errors keep only the message, while private-key errors use toString and
            // so include the exception class name.
            throw new InvalidKeySpecException(e.getMessage());
        }
    }

    /**
     * Unimplemented.
     */
    protected java.security.spec.KeySpec engineGetKeySpec(Key key_,
        Class keySpec_)
    throws InvalidKeySpecException {
        // This throws an unchecked exception rather than InvalidKeySpecException, so callers
        // catching only the declared type will not handle it.
        throw new UnsupportedOperationException();
    }

    /**
     * Unimplemented.
     */
    protected Key engineTranslateKey(Key key_)
    throws InvalidKeyException {
        // Translation is not provided; the unchecked exception bypasses the declared
        // InvalidKeyException.
        throw new UnsupportedOperationException();
    }

}
