/*
 * Turns a password key into a two-key triple DES CBC cipher. PBKDFForPKCS12, run with SHA-1 over
 * the PBEKey and the spec's salt and count, gives 16 key bytes and, in a second call, an 8-byte
 * IV. PKCS5Padding is then forced and the DESedecbc parent does the encryption. Only the overload
 * taking an AlgorithmParameterSpec can initialize it; the other two always throw.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.spec.IvParameterSpec;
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

public class PBEWithSHAAnd2KeyTripleDES extends DESedecbc {

    public PBEWithSHAAnd2KeyTripleDES()
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            NoSuchProviderException {
    }

    /**
     * Fixed at 112 bits, two 56-bit DES keys, whatever key is passed.
     */
    protected final int engineGetKeySize(Key key)
            throws InvalidKeyException {

        return 112;
    }

    public void engineInit(int encryptmode, Key key,
                           AlgorithmParameterSpec paramSpec, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {

        // Split of the derived material: bytes 0–7 go to key1 and bytes 8–15 to key2.
        byte [] key1 = new byte[8];
        byte [] key2 = new byte[8];
        // two-key triple DES reuses the first key as the third
        byte [] key3 = key1;

        // The derivation takes the cryptox form of the spec, so a JCE PBEParameterSpec is
        // converted here. Any other non-null spec type fails the cast below with
        // ClassCastException, and so does a key that is not a PBEKey.
        if (paramSpec instanceof PBEParameterSpec){
            paramSpec = (AlgorithmParameterSpec)AutoJCE.toJCEX(paramSpec);
        }

        byte[] iv;
        try {
            PBKDFForPKCS12 kdf = new PBKDFForPKCS12();

            byte [] tmpKey = kdf.process((PBEKey)key, (com.lordara.cryptox.spec.PBEParameterSpec)paramSpec,
                    MessageDigest.getInstance("SHA1"), 16, PBKDFForPKCS12.KEY_MATERIAL);

            System.arraycopy(tmpKey, 0, key1, 0, 8);
            System.arraycopy(tmpKey, 8, key2, 0, 8);

            // The IV comes from a second derivation call with the INITIAL_VECTOR purpose and
            // length 8, one DES block, rather than from the key output.
            iv = kdf.process((PBEKey)key, (com.lordara.cryptox.spec.PBEParameterSpec)paramSpec,
                            MessageDigest.getInstance("SHA1"), 8, PBKDFForPKCS12.INITIAL_VECTOR);

        } catch (NoSuchAlgorithmException nsae){
            throw new InvalidAlgorithmParameterException(
                    "No SHA1");
        }

        try {
            // Set on every init before the parent init runs, replacing any padding chosen earlier.
            engineSetPadding("PKCS5Padding");
        } catch (NoSuchPaddingException pae){
            throw new InvalidAlgorithmParameterException(
                    "PKCS5Padding needed");
        }
        super.engineInit(encryptmode, 
                new DESedeKey(key1, key2, key3), new IvParameterSpec(iv),
                random);  

    }

    /**
     * Without a parameter spec there is no salt or iteration count to derive from, so this
     * overload always refuses.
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
