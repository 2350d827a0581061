/*
 * Implements password-based RC2-CBC with a 128-bit key. It uses the PKCS#12 key derivation with
 * SHA-1 rather than PBKDF1: two separate derivation runs produce a 16-byte RC2 key and an 8-byte
 * IV. The inherited RC2cbc engine then does all processing. Only the AlgorithmParameterSpec init
 * derives material, and engineGetKeySize is fixed at 128.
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

/**
 * PBEWithSHAAnd128BitRC2 implementation.
 */
public class PBEWithSHAAnd128BitRC2
    extends RC2cbc
{
    public PBEWithSHAAnd128BitRC2()
    throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
    {
        super();
    }

    /**
     * Reports 128 bits for any key, without inspecting it. The real RC2 key is the 16 bytes (16 ×
     * 8 = 128 bits) derived in engineInit.
     */
    protected final int engineGetKeySize( Key key )
    throws InvalidKeyException
    {
        return 128;
    }

    /**
     * Requires a PBEKey and a PBE spec. A javax.crypto spec is converted via AutoJCE.toJCEX, and
     * other types fail at the casts with ClassCastException.
     */
    public void engineInit( int encryptMode, Key key, AlgorithmParameterSpec params, SecureRandom random )
    throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        byte[] buf;
        byte[] iv;
        PBKDFForPKCS12 kdf;

        if( params instanceof PBEParameterSpec )
            params = (AlgorithmParameterSpec)AutoJCE.toJCEX( params );

        try {
            // ID 1 derives the key, ID 2 the IV
            buf = (kdf = new PBKDFForPKCS12()).process( (PBEKey)key, (com.lordara.cryptox.spec.PBEParameterSpec)params, MessageDigest.getInstance( "SHA1" ), 16, PBKDFForPKCS12.KEY_MATERIAL );
            iv = kdf.process( (PBEKey)key, (com.lordara.cryptox.spec.PBEParameterSpec)params, MessageDigest.getInstance( "SHA1" ), 8, PBKDFForPKCS12.INITIAL_VECTOR );
        }
        catch( NoSuchAlgorithmException e ) {
            // SHA1 comes from the installed providers, and a failed lookup is reported as
            // InvalidAlgorithmParameterException.
            throw new InvalidAlgorithmParameterException( "No SHA1" );
        }

        try {
            // PKCS5Padding is set on every init, before RC2cbc is initialized.
            // RC2ParameterSpec(128, iv) below gives 128 effective bits, matching the 16-byte key.
            engineSetPadding( "PKCS5Padding" );
        }
        catch( NoSuchPaddingException e ) {
            throw new InvalidAlgorithmParameterException( "PKCS5Padding needed" );
        }

        // delegate key, params to RC2cbc

        super.engineInit( encryptMode, new RC2Key(buf), new RC2ParameterSpec(128, iv), random );
    }

    public void engineInit( int encryptMode, Key key, SecureRandom random )
    throws InvalidKeyException
    {
        // PBEParameterSpec needed
        throw new InvalidKeyException( "PBEParameterSpec is needed" );
    }

    /**
     * Always fails. Only an AlgorithmParameterSpec carrying the salt and iteration count is
     * accepted.
     */
    public void engineInit( int encryptMode, Key key, AlgorithmParameters params, SecureRandom random )
    throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // PBEParameterSpec needed
        throw new InvalidAlgorithmParameterException( "PBEParameterSpec is needed" );
    }
}
