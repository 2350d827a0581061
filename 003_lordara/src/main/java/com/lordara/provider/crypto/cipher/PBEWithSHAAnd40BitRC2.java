/*
 * Sets up 40-bit RC2 in CBC mode from a password. PBKDFForPKCS12 with SHA-1 derives 5 key bytes
 * and an 8-byte IV from the PBEKey and the spec's salt and count. PKCS5Padding is then forced and
 * the RC2cbc parent performs the cipher. Only the AlgorithmParameterSpec overload initializes; the
 * other two always throw.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.spec.RC2ParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.pkcs12.PBKDFForPKCS12;
import com.lordara.provider.pkcs.pkcs5.PBEKey;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.PBEParameterSpec;

public class PBEWithSHAAnd40BitRC2 extends RC2cbc {

    public PBEWithSHAAnd40BitRC2()
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            NoSuchProviderException {
    }

    protected final int engineGetKeySize(Key key)
            throws InvalidKeyException {

        // 40 bits matches the 5 derived key bytes (5 × 8 = 40), whatever key is passed.
        return 40;
    }

    public void engineInit(int encryptmode, Key key,
                           AlgorithmParameterSpec paramSpec, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {

        byte[] buf;
        byte[] iv;
        // Converted because the derivation needs the cryptox spec; other spec types, or a key that
        // is not a PBEKey, fail the casts below with ClassCastException.
        if (paramSpec instanceof PBEParameterSpec){
            paramSpec = (AlgorithmParameterSpec)AutoJCE.toJCEX(paramSpec);
        }

        try {
            PBKDFForPKCS12 kdf = new PBKDFForPKCS12();
            buf = kdf.process((PBEKey)key, (com.lordara.cryptox.spec.PBEParameterSpec)paramSpec,
                    MessageDigest.getInstance("SHA1"), 5, PBKDFForPKCS12.KEY_MATERIAL);
            // The IV uses the INITIAL_VECTOR purpose and 8 bytes, one RC2 block.
            iv = kdf.process((PBEKey)key, (com.lordara.cryptox.spec.PBEParameterSpec)paramSpec,
                    MessageDigest.getInstance("SHA1"), 8, PBKDFForPKCS12.INITIAL_VECTOR);
        } catch (NoSuchAlgorithmException nsae){
            throw new InvalidAlgorithmParameterException(
                    "No SHA1");
        }

        try {
            engineSetPadding("PKCS5Padding");
        } catch (NoSuchPaddingException pae){
            throw new InvalidAlgorithmParameterException(
                    "PKCS5Padding needed");
        }
        // The 40 passed with the IV sets RC2's effective key bits, consistent with the key size
        // reported above.
        super.engineInit(encryptmode,
                new RC2Key(buf), new RC2ParameterSpec(40, iv),
                random);

    }

    /**
     * Without a spec there is no salt or iteration count to derive from.
     */
    public void engineInit(int encryptmode, Key key, SecureRandom random)
            throws InvalidKeyException {

        throw new InvalidKeyException("PBEParameterSpec is needed");
    }

    public void engineInit(int encryptmode, Key key,
                           AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("PBEParameterSpec is needed");
    }

}
