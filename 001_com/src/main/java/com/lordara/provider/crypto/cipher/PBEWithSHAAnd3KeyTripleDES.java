/*
 * Password-based three-key triple DES in CBC mode on DESedecbc. engineInit requests 24 key bytes
 * from PBKDFForPKCS12 with SHA1 and purpose byte 1, then cuts them into three 8-byte DES keys. A
 * separate 8-byte IV is derived with purpose byte 2. After PKCS5Padding is forced, the parent is
 * initialised with all three keys and the IV. engineGetKeySize returns 168 for any key, and the
 * spec-less overloads are refused.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.pkcs12.PBKDFForPKCS12;
import com.lordara.provider.crypto.pkcs5.PBEKey;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.PBEParameterSpec;

public class PBEWithSHAAnd3KeyTripleDES extends DESedecbc {
    public PBEWithSHAAnd3KeyTripleDES() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException {
        super();
    }

    @Override
    protected final int engineGetKeySize(Key key) throws InvalidKeyException {
        // Three 56-bit DES keys: 3 × 56 = 168, regardless of the key argument.
        return 168;
    }

    @Override
    public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws 
            InvalidKeyException, 
            InvalidAlgorithmParameterException {
        byte[] deskey1 = new byte[8];
        byte[] deskey2 = new byte[8];
        byte[] deskey3 = new byte[8];
        byte[] iv;

        // The casts below need the library's own PBEParameterSpec, so a javax.crypto one is
        // converted first; any other type fails the cast.
        if (params instanceof PBEParameterSpec) {
        	params = (AlgorithmParameterSpec) AutoJCE.toJCEX(params);
        }

        try {
            PBKDFForPKCS12 pbkdf = new PBKDFForPKCS12();

            // 24 bytes = three DES keys of 8 bytes each.
            byte[] tdeskey = pbkdf.process((PBEKey)key, (com.lordara.cryptox.spec.PBEParameterSpec)params, MessageDigest.getInstance("SHA1"), 24, (byte)1); 

            // Slices start at offsets 0, 8 and 16, so process() must return at least 24 bytes.
            System.arraycopy(tdeskey, 0, deskey1, 0, 8);
            System.arraycopy(tdeskey, 8, deskey2, 0, 8);
            System.arraycopy(tdeskey, 16, deskey3, 0, 8);
            // The IV is a separate derivation with purpose byte 2 and its own SHA1 instance.
            iv = pbkdf.process((PBEKey)key, (com.lordara.cryptox.spec.PBEParameterSpec)params, MessageDigest.getInstance("SHA1"), 8, (byte)2);
        }
        catch (NoSuchAlgorithmException e) {
            // Missing SHA1 becomes a parameter error, because engineInit cannot declare
            // NoSuchAlgorithmException.
            throw new InvalidAlgorithmParameterException("No SHA1");
        }

        try {
            // Forced on every init, replacing any padding chosen before.
            engineSetPadding("PKCS5Padding");
        }
        catch (NoSuchPaddingException pe) {
            throw new InvalidAlgorithmParameterException("PKCS5Padding needed");
        }

        super.engineInit(opmode, new DESedeKey(deskey1, deskey2, deskey3), new IvParameterSpec(iv), random);
    }

    @Override
    public void engineInit(int opmode, Key key, SecureRandom random) throws
            InvalidKeyException {
        // No key can be derived without a salt and iteration count.
        throw new InvalidKeyException("PBEParameterSpec is needed");
    }

    @Override
    public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws
            InvalidKeyException, 
            InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("PBEParameterSpec is needed");
    }
}
