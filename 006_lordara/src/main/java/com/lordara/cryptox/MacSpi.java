package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class defines the Service Provider Interface (<b>SPI</b>) for the
 * <code>Mac</code> class (Message Authentication Code).
 * <p> All the abstract methods in this class must be implemented by each
 * cryptographic service provider who wishes to supply a MAC algorithm.
 * Every engine method runs the KSX self-test check before delegating
 * to its abstract counterpart.
 *
 * @see Mac
 */

public abstract class MacSpi extends javax.crypto.MacSpi implements
        Cloneable {

    /**
     * Returns the length of the MAC in bytes.
     * 
     * @return the MAC length in bytes.
     */
    protected int engineGetMacLength() {
        // The self-test check runs before any subclass code, so when it fails no MAC length is
        // read from the implementation.
        SelfTest.checkKSXRunnable();
        return _engineGetMacLength();
    }

    /**
     * Subclasses implement the underscore methods, while the engine methods stay here, so every
     * entry point goes through the self-test check first.
     */
    abstract protected int _engineGetMacLength();

    /**
     * Initializes the Mac with the given (secret) key and algorithm parameter
     * specification.
     * 
     * @param key
     *            the (secret) key.
     * @param params
     *            the algorithm parameter specification.
     * 
     * @exception InvalidKeyException
     *                if the given key is inappropriate for this Mac.
     * @exception InvalidAlgorithmParameterException
     *                if the given algorithm parameter is inappropriate for this
     *                Mac.
     */
    protected void engineInit(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        // The check comes before the key is handed to the subclass, so when it fails no key or
        // parameters are installed.
        SelfTest.checkKSXRunnable();
        _engineInit(key, params);
    }

    abstract protected void _engineInit(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException;

    /**
     * Processes the given byte.
     * 
     * @param input
     *            the input byte to be processed.
     */
    protected void engineUpdate(byte input) {
        // Single-byte updates are checked one by one, so a long byte-by-byte feed pays for the
        // check on every byte.
        SelfTest.checkKSXRunnable();
        _engineUpdate(input);
    }

    abstract protected void _engineUpdate(byte input);

    /**
     * Processes the given array of bytes.
     * 
     * @param input
     *            the input bytes to be processed.
     * @param offset
     *            the starting offset into <code>input</code>.
     * @param len
     *            the number of bytes to use, starting at <code>offset</code>.
     */
    protected void engineUpdate(byte[] input, int offset, int len) {
        SelfTest.checkKSXRunnable();
        _engineUpdate(input, offset, len);
    }

    abstract protected void _engineUpdate(byte[] input, int offset, int len);

    /**
     * Finishes performing the MAC operation.
     * 
     * @return the MAC result.
     */
    protected byte[] engineDoFinal() {
        // Checked before finishing, so no MAC value is produced once the check has failed.
        SelfTest.checkKSXRunnable();
        return _engineDoFinal();
    }

    abstract protected byte[] _engineDoFinal();

    /**
     * Sets the <code>MacSpi</code> object to its initial state.
     */
    protected void engineReset() {
        // A reset also needs the check to pass.
        SelfTest.checkKSXRunnable();
        _engineReset();
    }

    abstract protected void _engineReset();

    /**
     * Returns a clone <code>MacSpi</code> object if the object implements the
     * <code>Cloneable</code> interface. Otherwise, a
     * <code>CloneNotSupportedException</code> is thrown.
     * 
     * @return a clone <code>MacSpi</code> object.
     * @exception CloneNotSupportedException
     *                if the object is not cloneable.
     */
    public Object clone() throws CloneNotSupportedException {
        // This class implements Cloneable, so this branch is always taken. Object.clone copies
        // fields shallowly, so a subclass holding mutable state has to copy that state itself.
        if (this instanceof Cloneable) {
            return super.clone();
        } else {
            throw new CloneNotSupportedException();
        }
    }

}
