/*
 * Wraps javax.crypto.CipherSpi so that each cipher operation first runs the KSX module check and
 * then calls an abstract underscore method that the subclass implements. Where the JDK signature
 * allows, the overrides narrow checked exceptions to the com.lordara.cryptox types. The hooks for
 * the output-buffer forms of update and doFinal still throw the JDK ShortBufferException, which
 * toCryptox converts on the way out. By default, key size, wrapping and unwrapping fall back to
 * the JDK base class.
 */
package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class defines the Service Provider Interface (<b>SPI</b>) for the
 * <code>Cipher</code> class. It is a <code>javax.crypto.CipherSpi</code>, so
 * the JDK can use it too.
 * <p> Every engine method runs the KSX self-test check before delegating
 * to its <code>_engine</code> counterpart. The engine methods throw the
 * cryptox exceptions.
 *
 * @see Cipher
 */

public abstract class CipherSpi extends javax.crypto.CipherSpi {

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        SelfTest.checkKSXRunnable();
        _engineSetMode(mode);
    }

    abstract protected void _engineSetMode(String mode)
            throws NoSuchAlgorithmException;

    /**
     * The override may declare the cryptox NoSuchPaddingException because that class extends the
     * JDK one named by the overridden method.
     */
    protected void engineSetPadding(String padding)
            throws NoSuchPaddingException {
        SelfTest.checkKSXRunnable();
        _engineSetPadding(padding);
    }

    abstract protected void _engineSetPadding(String padding)
            throws NoSuchPaddingException;

    /**
     * Even a block-size query runs the check, so it fails whenever the check fails.
     */
    protected int engineGetBlockSize() {
        SelfTest.checkKSXRunnable();
        return _engineGetBlockSize();
    }

    abstract protected int _engineGetBlockSize();

    protected int engineGetOutputSize(int inputLen) {
        SelfTest.checkKSXRunnable();
        return _engineGetOutputSize(inputLen);
    }

    abstract protected int _engineGetOutputSize(int inputLen);

    protected byte[] engineGetIV() {
        SelfTest.checkKSXRunnable();
        return _engineGetIV();
    }

    abstract protected byte[] _engineGetIV();

    protected AlgorithmParameters engineGetParameters() {
        SelfTest.checkKSXRunnable();
        return _engineGetParameters();
    }

    abstract protected AlgorithmParameters _engineGetParameters();

    /**
     * The three init overloads differ only in how the parameters arrive: none, as a spec, or as an
     * AlgorithmParameters object. Each runs the check before the subclass sees the key.
     */
    protected void engineInit(int opmode, Key key, SecureRandom random)
            throws InvalidKeyException {
        SelfTest.checkKSXRunnable();
        _engineInit(opmode, key, random);
    }

    abstract protected void _engineInit(int opmode, Key key,
            SecureRandom random) throws InvalidKeyException;

    protected void engineInit(int opmode, Key key,
            AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        SelfTest.checkKSXRunnable();
        _engineInit(opmode, key, params, random);
    }

    abstract protected void _engineInit(int opmode, Key key,
            AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException;

    protected void engineInit(int opmode, Key key, AlgorithmParameters params,
            SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        SelfTest.checkKSXRunnable();
        _engineInit(opmode, key, params, random);
    }

    abstract protected void _engineInit(int opmode, Key key,
            AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException;

    /**
     * This form returns a new array and declares no checked exception, so there is nothing to
     * convert.
     */
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        SelfTest.checkKSXRunnable();
        return _engineUpdate(input, inputOffset, inputLen);
    }

    abstract protected byte[] _engineUpdate(byte[] input, int inputOffset,
            int inputLen);

    protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
            byte[] output, int outputOffset) throws ShortBufferException {
        SelfTest.checkKSXRunnable();
        try {
            // The hook declares the JDK ShortBufferException, which this narrowed override may not
            // throw, so the catch converts it.
            return _engineUpdate(input, inputOffset, inputLen, output,
                    outputOffset);
        } catch (javax.crypto.ShortBufferException e) {
            throw toCryptox(e);
        }
    }

    abstract protected int _engineUpdate(byte[] input, int inputOffset,
            int inputLen, byte[] output, int outputOffset)
            throws javax.crypto.ShortBufferException;

    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
            throws IllegalBlockSizeException, BadPaddingException {
        SelfTest.checkKSXRunnable();
        // _engineDoFinal already declares the cryptox IllegalBlockSizeException and
        // BadPaddingException, so they pass through unchanged.
        return _engineDoFinal(input, inputOffset, inputLen);
    }

    abstract protected byte[] _engineDoFinal(byte[] input, int inputOffset,
            int inputLen) throws IllegalBlockSizeException, BadPaddingException;

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
            byte[] output, int outputOffset) throws ShortBufferException,
            IllegalBlockSizeException, BadPaddingException {
        SelfTest.checkKSXRunnable();
        try {
            return _engineDoFinal(input, inputOffset, inputLen, output,
                    outputOffset);
        } catch (javax.crypto.ShortBufferException e) {
            throw toCryptox(e);
        }
    }

    abstract protected int _engineDoFinal(byte[] input, int inputOffset,
            int inputLen, byte[] output, int outputOffset)
            throws javax.crypto.ShortBufferException,
            IllegalBlockSizeException, BadPaddingException;

    protected int engineGetKeySize(Key key) throws InvalidKeyException {
        SelfTest.checkKSXRunnable();
        return _engineGetKeySize(key);
    }

    /**
     * Returns the key size in bits; not supported unless overridden.
     */
    protected int _engineGetKeySize(Key key) throws InvalidKeyException {
        // javax.crypto.CipherSpi's own engineGetKeySize throws UnsupportedOperationException.
        return super.engineGetKeySize(key);
    }

    protected byte[] engineWrap(Key key) throws IllegalBlockSizeException,
            InvalidKeyException {
        SelfTest.checkKSXRunnable();
        try {
            // There is no underscore hook for wrapping, so this calls the JDK default, which
            // throws UnsupportedOperationException. A subclass that wraps keys overrides this
            // method, and the check runs only if that override calls it.
            return super.engineWrap(key);
        } catch (javax.crypto.IllegalBlockSizeException e) {
            // Only the message is carried over to the cryptox exception; the original is not
            // attached as a cause.
            throw new IllegalBlockSizeException(e.getMessage());
        }
    }

    protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,
            int wrappedKeyType) throws InvalidKeyException,
            NoSuchAlgorithmException {
        SelfTest.checkKSXRunnable();
        // Unwrapping also goes straight to the JDK default; its exceptions are java.security
        // types, so none need converting.
        return super.engineUnwrap(wrappedKey, wrappedKeyAlgorithm,
                wrappedKeyType);
    }

    private static ShortBufferException toCryptox(
            javax.crypto.ShortBufferException e) {
        // The instanceof test compiles only because the cryptox ShortBufferException extends the
        // JDK one. An exception that is already that type is returned as is, which keeps its stack
        // trace. Any other becomes a new cryptox exception that carries only the message.
        if (e instanceof ShortBufferException)
            return (ShortBufferException) e;
        return new ShortBufferException(e.getMessage());
    }
}
