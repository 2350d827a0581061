/*
 * Implements a cipher SPI by forwarding the work to a delegate Cipher while keeping its own copies
 * of mode, key, random source, block size and IV. The three init variants funnel into the
 * spec-based one. The plain init passes a null spec and then draws a random IV. The
 * AlgorithmParameters init tries to pull an IvParameterSpec out first; failing that, it hands the
 * parameters straight to the delegate and leaves them in delegationParams for the inner call.
 * Updates go straight to the delegate, while doFinal first resets iv to originalIV.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.provider.AutoJCE;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * AutoJCE method wrapper.
 */
public abstract class Wrapper extends CipherSpi {
    protected Cipher delegationCipher;
    protected int blockSize; // BLOCK SIZE VALUE
    protected int cipherMode = 0; // ENCRYPT MODE: 1, DECRYPT MODE: 2

    // VARIABLES FOR CONTEXT //////////////////////////////////
    protected SecureRandom random = null;
    protected Key key; // SECRET KEY
    protected byte[] iv; // INITIAL VECTOR VALUE
    protected byte[] originalIV; // INITIALIZE INITIAL VECTOR VALUE (IT CAN NOT BE CHANGED!)
    protected AlgorithmParameterSpec parameters;
    private AlgorithmParameters delegationParams; // the delegate's own parameters, see below

    public Wrapper(Cipher doerCip) {
        this.delegationCipher = doerCip;
    }

    protected void _engineInit(int mode, Key key, AlgorithmParameterSpec params,
            SecureRandom random) throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        try {
            this.cipherMode = mode;
            this.random = random;
            this.key = key;

            // Parameters are converted through AutoJCE first, so the type checks below apply to
            // the converted spec, not the caller's object.
            AlgorithmParameterSpec cParams = (AlgorithmParameterSpec)AutoJCE.toJCEX(params);
            if (cParams == null || cParams instanceof IvParameterSpec || cParams instanceof com.lordara.cryptox.spec.IvParameterSpec) {
                // With no spec or an IV spec the delegate gets only key and random, unless the
                // AlgorithmParameters path has left its parameters in delegationParams.
                if (delegationParams == null)
                    delegationCipher.init(mode, key, random);
                else
                    delegationCipher.init(mode, key, delegationParams, random);

                if (cParams != null) {
                    int blockSize = delegationCipher.getBlockSize();

                    // Only the provider's own IvParameterSpec is accepted here; the javax
                    // IvParameterSpec reaches the else branch and is rejected.
                    if (cParams instanceof com.lordara.cryptox.spec.IvParameterSpec) {
                        iv = new byte[blockSize];
                        try {
                            // Takes exactly blockSize bytes: a longer IV is cut, and a shorter one
                            // makes arraycopy fail, e.g. an 8-byte IV with a 16-byte block gives
                            // the exception below.
                            System.arraycopy(((com.lordara.cryptox.spec.IvParameterSpec) cParams).getIV(), 0, iv, 0, blockSize);
                            originalIV = (byte[]) iv.clone();
                        } catch (ArrayIndexOutOfBoundsException e) {
                            throw new InvalidAlgorithmParameterException("Given initial vector is too short");
                        }
                        this.parameters = cParams;
                    } else { // IvParameterSpec
                        throw new InvalidAlgorithmParameterException("Wrapper receives only IvParameterSpec");
                    }
                }
            } else {
                // When given params has no IVParameterSpec
                delegationCipher.init(mode, key, cParams, random);
                // For any other spec the IV is read back from the delegate once it has been
                // initialized with that spec.
                iv = delegationCipher.getIV();
                originalIV = (byte[]) iv.clone();
            }

            // Taken from the delegate after init, so the plain init can size its new IV from it.
            blockSize = delegationCipher.getBlockSize();
        } catch (java.security.InvalidKeyException e) {
            throw e;
        } catch (java.security.InvalidAlgorithmParameterException e) {
            throw e;
        }
    }

    protected void _engineInit(int mode, Key key, SecureRandom random) throws InvalidKeyException {
        try {
            this.key = key;
            try {
                // A null spec sends the delegate through the key-only init; a parameter exception
                // is reported as InvalidKeyException because this signature cannot declare it.
                _engineInit(mode, key, (AlgorithmParameterSpec) null, random);
            } catch (InvalidAlgorithmParameterException e) {
                throw new InvalidKeyException("Wrapper: InvalidAlgorithmParameterException: " + e.getMessage());
            }
            // Runs after the nested init so blockSize is already set; the random IV then replaces
            // whatever iv held.
            iv = new byte[blockSize];
            random.nextBytes(iv);
            originalIV = (byte[]) iv.clone();
        } catch (java.security.InvalidKeyException e) {
            throw e;
        }
    }

    protected void _engineInit(int mode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        AlgorithmParameterSpec IVECParams = null;
        this.key = key;

        if (params != null) {
            try {
                Class c = ivSpecClass == null ? (ivSpecClass = loadClass("javax.crypto.spec.IvParameterSpec"))
                        : ivSpecClass;
                IVECParams = (AlgorithmParameterSpec) params.getParameterSpec(c);
            } catch (Exception e) {
                // If the parameters cannot give an IvParameterSpec, the delegate is initialized
                // directly with them and the IV is read back from it.
                try {
                    this.cipherMode = mode;
                    this.random = random;
                    delegationCipher.init(mode, key, params, random);
                    iv = delegationCipher.getIV();
                    originalIV = (byte[]) iv.clone();
                    delegationParams = params; // kept when the delegate is initialized again below
                } catch (Exception e1) {
                    throw new InvalidAlgorithmParameterException("Wrapper: IvParameterSpec convert error: " + e + "|" + e1);
                }
            }
        }
        try {
            // IVECParams is null on the fallback path, so this call initializes the delegate again
            // with delegationParams; the finally clears them so a later init does not reuse them.
            _engineInit(mode, key, IVECParams, random);
        } finally {
            delegationParams = null;
        }
    }

    protected byte[] _engineGetIV() {
        // A copy is returned so callers cannot alter the IV that doFinal restores.
        return (byte[]) originalIV.clone();
    }

    protected int _engineGetOutputSize(int inputLen) {
        return delegationCipher.getOutputSize(inputLen);
    }

    protected int _engineGetKeySize(Key key) throws InvalidKeyException {
        byte[] byteEncode = key.getEncoded();

        // Key size in bits is the encoded length times eight, e.g. a 16-byte key gives 128.
        return (byteEncode.length << 3);
    }

    protected int _engineGetBlockSize() {
        return blockSize;
    }

    protected byte[] _engineDoFinal(byte[] input, int inputOff, int inputLen)
            throws IllegalStateException, BadPaddingException,
            IllegalBlockSizeException {
        byte[] out = null;

        // Restore the initial vector before finishing
        if (originalIV != null) {
            // iv is reset from the copy made at init, so later reads of iv see the starting IV.
            iv = (byte[]) originalIV.clone();
        }

        out = delegationCipher.doFinal(input, inputOff, inputLen);

        return out;
    }

    protected int _engineDoFinal(byte[] input, int inputOff, int inputLen,
            byte[] output, int outputOff) throws IllegalArgumentException,
            ShortBufferException, IllegalBlockSizeException,
            BadPaddingException {
        int outputLen = -1;

        // Restore the initial vector before finishing
        if (originalIV != null) {
            iv = (byte[]) originalIV.clone();
        }
        try {
            outputLen = delegationCipher.doFinal(input, inputOff, inputLen,
                    output, outputOff);
        } catch (com.lordara.cryptox.ShortBufferException e) {
            // The provider's ShortBufferException is reported as IllegalBlockSizeException, a type
            // this method declares.
            throw new IllegalBlockSizeException(e.toString());
        }

        return outputLen;
    }

    protected AlgorithmParameters _engineGetParameters() {
        throw new RuntimeException("Not implemented....");
    }

    protected byte[] _engineUpdate(byte[] input, int inputOff, int inputLen) {
        return delegationCipher.update(input, inputOff, inputLen);
    }

    protected int _engineUpdate(byte[] input, int inputOff, int inputLen, byte[] output, int outputOff)
            throws IllegalArgumentException, ShortBufferException {
        return delegationCipher.update(input, inputOff, inputLen, output, outputOff);
    }

    protected void _engineSetPadding(String modes_padding) throws NoSuchPaddingException {
        // Null and NoPadding are accepted and change nothing; any other name is refused.
        if (modes_padding == null || modes_padding.equals("NoPadding")) {
            return;
        } else
            throw new NoSuchPaddingException("This is NoPadding mode. Cannot change to " + modes_padding);

    }

    protected void _engineSetMode(String modes_padding) throws NoSuchAlgorithmException {
        // Only ECB or an empty name passes; a null name throws NullPointerException from equals.
        if (modes_padding.equals("ECB") || modes_padding.equals("")) {
            return;
        } else
            throw new NoSuchAlgorithmException("This is ECB mode. Cannot change to " + modes_padding);
    }

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an Error carrying the original exception as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static Class ivSpecClass;
}
