/*
 * Password-based DES in CBC mode, built on DEScbc. engineInit derives 16 bytes with PBKDF1 over
 * MD5 from a PBEKey and a salt-and-count spec. The first 8 bytes become the DES key and the last 8
 * the IV. Padding is then forced to PKCS5Padding and both values go to the parent's engineInit.
 * The overloads that carry no parameter spec are refused, since nothing can be derived without
 * salt and count.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.pkcs5.PBEKey;
import com.lordara.provider.crypto.pkcs5.PBKDF1;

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

public class PBEWithMD5AndDES extends DEScbc {
    public PBEWithMD5AndDES() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException {
        super();
    }

    @Override
    public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws 
            InvalidKeyException, 
            InvalidAlgorithmParameterException {
        byte[] deskey = new byte[8];
        byte[] iv = new byte[8];
        
        // The cast below expects the library's own PBEParameterSpec, so a standard javax.crypto
        // one is converted first; any other spec type fails that cast with a ClassCastException.
        if (params instanceof PBEParameterSpec) {
        	params = (AlgorithmParameterSpec) AutoJCE.toJCEX(params);
        }

        try {
            PBKDF1 pbkdf = new PBKDF1((PBEKey)key, (com.lordara.cryptox.spec.PBEParameterSpec)params, MessageDigest.getInstance("MD5"), 16);
            byte[] source = pbkdf.process();
            // Both copies read up to index 15, so process() must return at least 16 bytes.
            System.arraycopy(source, 0, deskey, 0, 8);
            System.arraycopy(source, 8, iv, 0, 8);
            // Wipes the joined key and IV bytes once they have been split.
            for (int i=0; i<source.length; i++) {
                source[i] = 0;
            }
        }
        catch (NoSuchAlgorithmException e) {
            // engineInit cannot declare NoSuchAlgorithmException, so a missing MD5 is reported as
            // a parameter error.
            throw new InvalidAlgorithmParameterException("No MD5");
        }

        try {
            // Set on every init, overriding any padding chosen earlier.
            engineSetPadding("PKCS5Padding");
        }
        catch (NoSuchPaddingException pe) {
            throw new InvalidAlgorithmParameterException("PKCS5Padding needed");
        }

        super.engineInit(opmode, new DESKey(deskey), new IvParameterSpec(iv), random);
    }

    @Override
    public void engineInit(int opmode, Key key, SecureRandom random) throws 
            InvalidKeyException {
        // Refused because no key can be derived without a salt and iteration count.
        throw new InvalidKeyException("PBEParameterSpec is needed");
    }

    @Override
    public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws 
            InvalidKeyException, 
            InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("PBEParameterSpec is needed");
    }
}
