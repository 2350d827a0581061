/*
 * Converts between SEED secret keys and key specifications for the provider framework.
 * SecretKeySpec input is accepted under the names SEED, SEEDX or SSSS, but every result is a
 * SeedKey, and a SeedKey's algorithm name is SEED. Specs produced from a key are also named SEED.
 * The spec classes used for matching are looked up once and kept in static fields.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.spec.SeedKeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public class SeedKeyFactory extends SecretKeyFactorySpi
{
    static Class secretKeySpecClass = null;
    static Class seedKeySpecClass   = null;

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

    public SeedKeyFactory()
    {
    }

    protected SecretKey engineGenerateSecret(KeySpec keySpec)
            throws InvalidKeySpecException
    {
        if (keySpec instanceof SeedKeySpec)
        {
            return new SeedKey(((SeedKeySpec)keySpec).getKey());
        }
        else if (keySpec instanceof SecretKeySpec)
        {
            SecretKeySpec spec = (SecretKeySpec)keySpec;
            if (!"SEED".equals(spec.getAlgorithm()) && !"SEEDX".equals(spec.getAlgorithm()) && !"SSSS".equals(spec.getAlgorithm()))
                throw new InvalidKeySpecException("SecretKeySpec not for SEED");
            if (!"RAW".equals(spec.getFormat()))
                throw new InvalidKeySpecException("Unknown encoding format in KeySpec");
            // SeedKey copies exactly the first 16 bytes it is given, so longer material is cut to
            // 16 bytes and shorter material makes its arraycopy throw.
            return new SeedKey(spec.getEncoded());
        }
        else
            throw new InvalidKeySpecException(keySpec.getClass().getName()+
                                                                 " not valid for SEED.");
    }

    protected KeySpec engineGetKeySpec(SecretKey key, java.lang.Class keySpecClass)
            throws InvalidKeySpecException
    {
        if (key instanceof SeedKey)
        {
            // True when keySpecClass is SecretKeySpec or a subclass of it; this test comes first,
            // so only other requests reach the SeedKeySpec branch.
            if ((secretKeySpecClass != null
                    ? secretKeySpecClass : (secretKeySpecClass = classForName("javax.crypto.spec.SecretKeySpec"))).isAssignableFrom(keySpecClass))
            {
                return new SecretKeySpec(key.getEncoded(), "SEED");
           }
            else if ((seedKeySpecClass != null
                    ? seedKeySpecClass : (seedKeySpecClass = classForName("com.lordara.provider.crypto.spec.SeedKeySpec"))).isAssignableFrom(keySpecClass))
            {
                try
                {
                    return new SeedKeySpec(key.getEncoded());
                }
                catch (InvalidKeyException e)
                {
                    throw new InvalidKeySpecException(e.toString());
                }
           }
        }
        // Reached for keys other than SeedKey and for requested classes that match neither test.
        throw new InvalidKeySpecException("not implemented");
    }

    protected SecretKey engineTranslateKey(SecretKey key)
            throws InvalidKeyException
    {
        // Only the exact name SEED passes, so a key reporting SEEDX or SSSS is refused here even
        // though engineGenerateSecret accepts those names.
        if (!key.getAlgorithm().equals("SEED"))
        {
            throw new InvalidKeyException("not a SEED key");
        }
        return new SeedKey(key.getEncoded());
    }
}
