/*
 * Converts between Rijndael secret keys and key specifications for the provider framework.
 * engineGenerateSecret builds a RijndaelKey from either spec type, and engineGetKeySpec turns a
 * RijndaelKey back into the requested spec class. engineTranslateKey rebuilds any key whose
 * algorithm name is exactly Rijndael. The spec classes used for matching are looked up once and
 * kept in static fields.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.spec.RijndaelKeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public class RijndaelKeyFactory extends SecretKeyFactorySpi
{
    /**
     * Filled on the first engineGetKeySpec call and reused afterwards; null means the class has
     * not been looked up yet.
     */
    static Class secretKeySpecClass   = null;
    static Class rijndaelKeySpecClass = null;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need not
     * handle ClassNotFoundException.
     */
    static Class classForName(String clsname)
    {
        try
        {
            return Class.forName(clsname);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public RijndaelKeyFactory()
    {
    }

    protected SecretKey engineGenerateSecret(KeySpec keySpec)
            throws InvalidKeySpecException
    {
        if (keySpec instanceof RijndaelKeySpec)
        {
            return new RijndaelKey(((RijndaelKeySpec)keySpec).getKey());
        }
        else if (keySpec instanceof SecretKeySpec)
        {
            SecretKeySpec spec = (SecretKeySpec)keySpec;
            // The name check is exact and case-sensitive, so a spec made for rijndael or AES is
            // rejected; the raw bytes go to RijndaelKey unchanged.
            if (!"Rijndael".equals(spec.getAlgorithm()))
                throw new InvalidKeySpecException("SecretKeySpec not for Rijndael");
            if (!"RAW".equals(spec.getFormat()))
                throw new InvalidKeySpecException("Unknown encoding format in KeySpec");
            return new RijndaelKey(spec.getEncoded());
        }
        else
            throw new InvalidKeySpecException(keySpec.getClass().getName()+
                                                                 " not valid for Rijndael.");
    }

    protected KeySpec engineGetKeySpec(SecretKey key, java.lang.Class keySpecClass)
            throws InvalidKeySpecException
    {
        if (key instanceof RijndaelKey)
        {
            // True when keySpecClass is SecretKeySpec or a subclass of it, so that request gets a
            // SecretKeySpec; only other requests reach the RijndaelKeySpec test.
            if ((secretKeySpecClass != null
                    ? secretKeySpecClass : (secretKeySpecClass = classForName("javax.crypto.spec.SecretKeySpec"))).isAssignableFrom(keySpecClass))
            {
                return new SecretKeySpec(key.getEncoded(), "Rijndael");
            }
            else if ((rijndaelKeySpecClass != null
                    ? rijndaelKeySpecClass : (rijndaelKeySpecClass = classForName("com.lordara.provider.crypto.spec.RijndaelKeySpec"))).isAssignableFrom(keySpecClass))
            {
                try
                {
                    return new RijndaelKeySpec(key.getEncoded());
                }
                catch (InvalidKeyException e)
                {
                    throw new InvalidKeySpecException(e.toString());
                }
            }
        }
        // Reached for any key that is not a RijndaelKey and for any requested class that matches
        // neither test.
        throw new InvalidKeySpecException("not implemented");
    }

    protected SecretKey engineTranslateKey(SecretKey key)
            throws InvalidKeyException
    {
        // Only the algorithm name is checked; the encoded bytes are copied into a new RijndaelKey.
        if (!key.getAlgorithm().equals("Rijndael"))
        {
            throw new InvalidKeyException("not a Rijndael key");
        }
        return new RijndaelKey(key.getEncoded());
    }
}
