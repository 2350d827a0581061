/*
 * Implements password-based RC2-CBC with 64 effective key bits. An MD5 PBKDF1 run yields 16 bytes,
 * split into an 8-byte RC2 key and an 8-byte IV, and the inherited RC2cbc engine then does all
 * processing. Only the AlgorithmParameterSpec init derives this material; the key-only and
 * AlgorithmParameters forms always throw.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.spec.RC2ParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF1;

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

/**
 * PBEWithMD5AndRC2 implementation.
 */
public class PBEWithMD5AndRC2
    extends RC2cbc
{
    public PBEWithMD5AndRC2()
    throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
    {
        super();
    }

    /**
     * Requires a PBEKey and a PBE spec. A javax.crypto PBEParameterSpec is converted by
     * AutoJCE.toJCEX first, and anything else fails at the casts with ClassCastException.
     */
    public void engineInit( int encryptMode, Key key, AlgorithmParameterSpec params, SecureRandom random )
    throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // Because the key and IV are copied into their own 8-byte arrays, the 16-byte derived
        // result can be cleared right after the split.
        byte[] buf = new byte[8];
        byte[] iv = new byte[8];
        PBKDF1 kdf;
        MessageDigest md;
        byte[] result;

        if( params instanceof PBEParameterSpec )
            params = (AlgorithmParameterSpec)AutoJCE.toJCEX( params );

        try {
            md = MessageDigest.getInstance( "MD5" );
            kdf = new PBKDF1( (PBEKey)key, (com.lordara.cryptox.spec.PBEParameterSpec)params, md, 16 );
            result = kdf.process();
            // Example: derived bytes 0–7 become the RC2 key and bytes 8–15 the IV. 8 key bytes
            // equal 64 bits, matching the 64 effective bits passed to RC2ParameterSpec.
            System.arraycopy( result, 0, buf, 0, 8 );
            System.arraycopy( result, 8, iv, 0, 8 );

            // clear intermediate results
            for( int i = 0; i < result.length; i++ )
                result[i] = 0;
        }
        catch( NoSuchAlgorithmException e ) {
            // MD5 comes from the default provider search, and its absence is reported as an
            // invalid parameter.
            throw new InvalidAlgorithmParameterException( "No MD5" );
        }

        try {
            // PKCS5Padding is set each time, before RC2cbc is initialized.
            engineSetPadding( "PKCS5Padding" );
        }
        catch( NoSuchPaddingException e ) {
            throw new InvalidAlgorithmParameterException( "PKCS5Padding needed" );
        }

        // delegate key, params to RC2cbc

        super.engineInit( encryptMode, new RC2Key(buf), new RC2ParameterSpec(64, iv), random );
    }

    public void engineInit( int encryptMode, Key key, SecureRandom random )
    throws InvalidKeyException
    {
        // PBEParameterSpec needed
        throw new InvalidKeyException( "PBEParameterSpec is needed" );
    }

    public void engineInit( int encryptMode, Key key, AlgorithmParameters params, SecureRandom random )
    throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // PBEParameterSpec needed
        throw new InvalidAlgorithmParameterException( "PBEParameterSpec is needed" );
    }
}
