/*
 * Converts between key specs and PBEKey objects for password-based ciphers. A PBEKeySpec password
 * becomes bytes: one byte per char, or for PBEKeySpec16 two big-endian bytes per char plus a zero
 * pair. A SecretKeySpec is accepted only for algorithm "PBE" in RAW format. engineGetKeySpec goes
 * the other way, and both translate methods rewrap any key whose algorithm is "PBE". The static
 * encoders are public and work without a factory instance.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.spec.PBEKeySpec16;
import com.lordara.provider.crypto.spec.PBEKeySpec8;
import com.lordara.provider.pkcs.pkcs5.PBEKey;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PKCS5KeyFactory extends SecretKeyFactorySpi {

    /**
     * Class objects looked up by name on the first engineGetKeySpec call that needs them and
     * reused afterwards; a missing class surfaces as NoClassDefFoundError.
     */
    private static Class cachedSecretKeySpecClass;
    private static Class cachedPBEKeySpecClass;

    protected SecretKey engineGenerateSecret(KeySpec keySpec)
            throws InvalidKeySpecException {
        return (SecretKey) engineGenerateSecretX(keySpec);
    }


    protected com.lordara.cryptox.SecretKey engineGenerateSecretX(
            KeySpec keySpec) throws InvalidKeySpecException {
        // Build a PBE key from a password spec or a raw secret key spec.
        if (keySpec instanceof PBEKeySpec)
            return new PBEKey(getPBEKey((PBEKeySpec) keySpec));

        // The JCE spec is converted to its cryptox form first. The algorithm must equal "PBE"
        // exactly, case included, and the format must be "RAW". The encoded bytes then become the
        // key unchanged.
        if (keySpec instanceof SecretKeySpec) {
            com.lordara.cryptox.spec.SecretKeySpec specx = (com.lordara.cryptox.spec.SecretKeySpec)
                    AutoJCE.toJCEX(keySpec);
            String keyAlgor = specx.getAlgorithm();

            if (!"PBE".equals(keyAlgor))
                throw new InvalidKeySpecException("SecretKeySpec not for SEED");

            String format = specx.getFormat();

            if (!"RAW".equals(format))
                throw new InvalidKeySpecException("Unknown encoding format in KeySpec");

            return new PBEKey(specx.getEncoded());
        }
        // A null keySpec also reaches this line and fails with NullPointerException on getClass.
        throw new InvalidKeySpecException(keySpec.getClass().getName()
                + " not valid for PKCS#5 Key.");
    }

    protected KeySpec engineGetKeySpec(com.lordara.cryptox.SecretKey key,
                                       Class keySpecClass)
            throws InvalidKeySpecException {

        // The requested class is matched with isAssignableFrom, so it must be the named spec class
        // or a subclass of it; SecretKeySpec is tried first.
        if (key instanceof PBEKey) {
            // key plain text, algor, format = "RAW"
            if ((cachedSecretKeySpecClass == null ?
                    cachedSecretKeySpecClass = classForName("com.lordara.cryptox.spec.SecretKeySpec") :
                    (Class) cachedSecretKeySpecClass).isAssignableFrom(keySpecClass))
                return new com.lordara.cryptox.spec.SecretKeySpec(key.getEncoded(), "PBE");
            else if ((cachedPBEKeySpecClass == null ?
                    cachedPBEKeySpecClass = classForName("javax.crypto.spec.PBEKeySpec") :
                    (Class) cachedPBEKeySpecClass).isAssignableFrom(keySpecClass)) {
                byte[] bkey = key.getEncoded();
                char[] ckey = new char[bkey.length];
                for (int i = 0; i < bkey.length; i++)
                    ckey[i] = (char) bkey[i];

                // PBEKeySpec8 makes getPBEKey choose the one-byte encoding if this spec is turned
                // back into a key.
                return new PBEKeySpec8(ckey);
            }
        }

        throw new InvalidKeySpecException("Not a PKCS#5 PBEKey");

    }

    protected SecretKey engineTranslateKey(SecretKey key)
            throws InvalidKeyException{
        // Only the algorithm name is checked, case-sensitively, and a null name throws
        // NullPointerException. The encoded bytes go into a new PBEKey as they are; the overload
        // below applies the same rule to cryptox keys.
        if (!key.getAlgorithm().equals("PBE"))
            throw new InvalidKeyException("Not a PKCS#5 PBEKey");

        return new PBEKey(key.getEncoded());
    }

    protected com.lordara.cryptox.SecretKey engineTranslateKey(
            com.lordara.cryptox.SecretKey key)
            throws InvalidKeyException {
        if (!key.getAlgorithm().equals("PBE"))
            throw new InvalidKeyException("Not a PKCS#5 PBEKey");

        return new PBEKey(key.getEncoded());
    }

    /**
     * Keeps the low 8 bits of each char and zeroes each char of the array returned by getPassword
     * as it goes. For example, 'A' (0x0041) becomes 0x41 and '€' (0x20AC) becomes 0xAC; an empty
     * password gives an empty key.
     */
    public static byte[] getPBEKey8(PBEKeySpec spec) {
        char[] pwd = spec.getPassword();
        byte[] key = new byte[pwd.length];

        for (int i = 0; i < pwd.length; i++) {
            key[i] = (byte) pwd[i];
            pwd[i] = (char) 0;
        }

        return key;
    }

    /**
     * Two bytes per char, high byte first, followed by two zero bytes. For example, "ab" gives 00
     * 61 00 62 00 00, length 2 × 2 + 2 = 6, and an empty password gives just 00 00.
     */
    public static byte[] getPBEKey16(PBEKeySpec spec) {
        char[] pwd = spec.getPassword();
        byte[] key = new byte[2 * pwd.length + 2];

        for (int i = 0; i < pwd.length; i++) {
            key[2 * i] = (byte)(pwd[i] >>> 8);
            key[2 * i + 1] = (byte)pwd[i];
            pwd[i] = (char) 0;
        }
        key[key.length - 1] = 0;
        key[key.length - 2] = 0;

        return key;
    }


    /**
     * Anything that is not a PBEKeySpec16, a plain PBEKeySpec included, gets the one-byte
     * encoding.
     */
    public static byte[] getPBEKey(PBEKeySpec spec) {
        if (spec instanceof PBEKeySpec16)
            return getPBEKey16(spec);
        else if (spec instanceof PBEKeySpec8)
            return getPBEKey8(spec);
        else
            return getPBEKey8(spec);
    }

    /**
     * Wraps the checked ClassNotFoundException as the cause of an unchecked NoClassDefFoundError,
     * so the conditional expressions in engineGetKeySpec need no try block.
     */
    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }


}
