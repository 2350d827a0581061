/*
 * Implements PKCS#5 PBES2 as a cipher engine. It derives a secret key from a password and hands
 * all data processing to an inner cipher. Only the AlgorithmParameterSpec form of _engineInit does
 * real work: it runs PBKDF2 with a MAC named by the spec's PRF, turns the derived bytes into a key
 * for the spec's algorithm, and creates and initializes delegationCipher with that key. The
 * update, doFinal and query methods forward straight to delegationCipher, so a successful
 * spec-based init must come first. The other two init forms always throw.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF2;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.ShortBufferException;

/**
 * This class is the pkcs#5 PBES2 implementation.
 */

public class PBES2 extends CipherSpi
{
    /**
     * Stored by _engineSetMode and _engineSetPadding; _engineInit picks the inner cipher from the
     * spec's algorithm name alone.
     */
    protected String    mode;
    protected String    padding;

    /**
     * Inner cipher that performs every encryption and decryption step. It stays null until the
     * spec-based _engineInit succeeds, and each successful call replaces it.
     */
    protected Cipher    delegationCipher;

    protected void _engineSetMode( String mode )
    throws NoSuchAlgorithmException
    {
        this.mode = mode;
    }

    protected void _engineSetPadding( String padding )
    throws NoSuchPaddingException
    {
        this.padding = padding;
    }

    /**
     * The spec type is checked before the key type, so a call that is wrong in both reports
     * InvalidAlgorithmParameterException. Lookup failures for the MAC, key factory, cipher,
     * padding or provider are all rewrapped as InvalidAlgorithmParameterException carrying the
     * original exception's text. An InvalidKeyException from the inner cipher's init propagates
     * unchanged.
     */
    protected void _engineInit( int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random )
    throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if( !(params instanceof PBES2ParameterSpec) )
            throw new InvalidAlgorithmParameterException( "PBES2ParameterSpec needed");

        if( !(key instanceof PBEKey) )
            throw new InvalidKeyException( "PBEKey is needed" );

        SecretKeyFactory    skf;
        SecretKeySpec       skeySpec;
        SecretKey           skey;
        PBES2ParameterSpec  pbes2Spec;
        PBEParameterSpec    pbeSpec;
        AlgorithmParameters aparam;
        String              algorithm;
        int                 dkLen;

        pbes2Spec = (PBES2ParameterSpec)params;
        algorithm = pbes2Spec.getAlgorithm();
        pbeSpec = pbes2Spec.getPBEParameterSpec();
        aparam = pbes2Spec.getCipherParameters();
        // dkLen sets how many bytes PBKDF2 returns, and so the length of the raw key given to the
        // algorithm's key factory.
        dkLen = pbes2Spec.getDkLen();

        try {
            // derive key bytes with PBKDF2

            PBKDF2      pbkdf2 = new PBKDF2( (PBEKey)key, pbeSpec,
                    javax.crypto.Mac.getInstance( pbes2Spec.getPRFAlgorithm(), LordaraProvider.NAME ), dkLen );
            byte[]      keyBytes = pbkdf2.process();

            // The raw bytes are labelled with the spec's algorithm name and run through that
            // algorithm's LordaraProvider SecretKeyFactory. The inner cipher therefore receives a
            // key produced by the provider's factory.
            skeySpec = new SecretKeySpec( keyBytes, algorithm );
            skf = SecretKeyFactory.getInstance( algorithm, LordaraProvider.NAME );
            skey = skf.generateSecret( skeySpec );

            // initialize delegation cipher

            delegationCipher = Cipher.getInstance( algorithm, LordaraProvider.NAME );
            // opmode, the spec's cipher AlgorithmParameters (for example an IV) and random pass
            // through unchanged. The one algorithm name chooses both the key factory and the
            // cipher, so LordaraProvider must register both under it.
            delegationCipher.init( opmode, skey, aparam, random );
        }
        catch( NoSuchAlgorithmException nsae ) {
            throw new InvalidAlgorithmParameterException( nsae.toString() );
        }
        catch( InvalidKeySpecException iks )        {
            throw new InvalidAlgorithmParameterException( iks.toString() );
        }
        catch( javax.crypto.NoSuchPaddingException nspe ) {
            throw new InvalidAlgorithmParameterException( nspe.toString() );
        }
        catch( NoSuchProviderException nspe ) {
            throw new InvalidAlgorithmParameterException( nspe.toString() );
        }
    }

    /**
     * Always fails. This form is never converted into a PBES2ParameterSpec, so callers must use
     * the AlgorithmParameterSpec overload.
     */
    protected void _engineInit( int opmode, java.security.Key key, java.security.AlgorithmParameters params, java.security.SecureRandom random )
    throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException
    {
        // needs PBES2ParameterSpec

        throw new InvalidAlgorithmParameterException( "Need PBES2ParameterSpec!!" );
    }

    protected void _engineInit( int opmode, java.security.Key key, java.security.SecureRandom random )
    throws java.security.InvalidKeyException
    {
        // no default parameters

        throw new InvalidKeyException( "No default parameters for PBES2, need PBES2ParameterSpec" );
    }

    /**
     * Like every data and query method below, this forwards to delegationCipher. It throws
     * NullPointerException if no spec-based init has succeeded.
     */
    protected byte[] _engineDoFinal( byte[] _in, int _inOffset, int _inLen )
    throws IllegalBlockSizeException, BadPaddingException
    {
        return delegationCipher.doFinal( _in, _inOffset, _inLen );
    }

    protected int _engineDoFinal( byte[] _in, int inOffset, int inLen, byte[] out, int outOffset )
    throws IllegalBlockSizeException, BadPaddingException, IllegalStateException, IllegalArgumentException, ShortBufferException
    {
        try {
            return delegationCipher.doFinal( _in, inOffset, inLen, out, outOffset );
        }
        catch( com.lordara.cryptox.ShortBufferException sbe ) {
            // A short output buffer in the inner cipher reaches the caller as
            // IllegalBlockSizeException carrying the original exception's text.
            throw new IllegalBlockSizeException( sbe.toString() );
        }
    }

    /**
     * Block size, IV, output size and parameters all come from the inner cipher, so they describe
     * the spec's algorithm.
     */
    protected int _engineGetBlockSize()
    {
        return delegationCipher.getBlockSize();
    }

    protected byte[] _engineGetIV()
    {
        return delegationCipher.getIV();
    }

    protected int _engineGetOutputSize( int inLen )
    {
        return delegationCipher.getOutputSize( inLen );
    }

    protected AlgorithmParameters _engineGetParameters()
    {
        return delegationCipher.getParameters();
    }

    protected byte[] _engineUpdate( byte[] _in, int _inOffset, int _inLen )
    {
        return delegationCipher.update( _in, _inOffset, _inLen );
    }

    protected int _engineUpdate( byte[] _in, int inOffset, int inLen, byte[] out, int outOffset )
    throws IllegalArgumentException, ShortBufferException
    {
        return delegationCipher.update( _in, inOffset, inLen, out, outOffset );
    }
}
