package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.DigestException;

/** 
 * This MessageDigest class provides the functionality of a 
 * message digest algorithm.
 * Message digests are secure one-way hash functions that take arbitrary-sized
 * data and output a fixed-length hash value.
 *
 * <p> A MessageDigest object starts out initialized. The data is
 * processed through it using the <code>update</code>
 * methods. At any point <code>reset</code> can be called to reset the digest.
 * Once all the data to be updated has been updated, one of the
 * <code>digest</code> methods should be called to complete the hash computation.
 *
 * <p> Every engine method runs the KSX self-test check before delegating
 * to its <code>_engine</code> counterpart.
 */

public abstract class MessageDigest extends java.security.MessageDigest
{
    /**
     * Constructor
     * @param algorithm The name of algorithm to use.
     */
    protected MessageDigest(String algorithm)
    {
        // The name is kept by java.security.MessageDigest and returned by getAlgorithm.
        super(algorithm);
    }

    /**
     * Returns the length of the digest in bytes, or 0 if this operation is not
     * supported by the provider and the implementation is not cloneable.
     *
     * @return the digest length in bytes, or 0 if this operation is not
     * supported by the provider and the implementation is not cloneable.
     */
    protected int engineGetDigestLength()
    {
        // Checked before the subclass is asked for the length.
        SelfTest.checkKSXRunnable();
        return _engineGetDigestLength();
    }

    /**
     * The default falls back to the platform base class, which returns 0 unless a subclass
     * overrides this method.
     */
    protected int _engineGetDigestLength()
    {
        return super.engineGetDigestLength();
    }

    /**
     * Updates the digest using the specified byte.
     *
     * @param input the byte with which to update the digest.
     */
    protected void engineUpdate(byte input)
    {
        // Every update is checked, including single bytes.
        SelfTest.checkKSXRunnable();
        _engineUpdate(input);
    }

    abstract protected void _engineUpdate(byte input);

    /**
     * Updates the digest using the specified array of bytes, starting
     * at the specified offset.
     *
     * @param input the array of bytes.
     *
     * @param offset the offset to start from in the array of bytes.
     *
     * @param len the number of bytes to use, starting at 
     * <code>offset</code>.
     */
    protected void engineUpdate(byte[] input, int offset, int len)
    {
        SelfTest.checkKSXRunnable();
        _engineUpdate(input, offset, len);
    }

    abstract protected void _engineUpdate(byte[] input, int offset, int len);

    /**
     * Completes the hash computation by performing final operations
     * such as padding. The digest is reset after this call is made.
     *
     * @return the array of bytes for the resulting hash value.
     */
    protected byte[] engineDigest()
    {
        // The check runs before the final padding step, so a digest is never returned after the
        // check has failed.
        SelfTest.checkKSXRunnable();
        return _engineDigest();
    }

    abstract protected byte[] _engineDigest();

    /**
     * Completes the hash computation by performing final operations
     * such as padding. The digest is reset after this call is made.
     *
     * @param buf output buffer for the computed digest
     *
     * @param offset offset into the output buffer to begin storing
     * the digest
     *
     * @param len number of bytes within buf allotted for the digest
     *
     * @return the number of bytes placed into <code>buf</code>
     */
    protected int engineDigest(byte[] buf, int offset, int len)
        throws DigestException
    {
        SelfTest.checkKSXRunnable();
        return _engineDigest(buf, offset, len);
    }

    /**
     * The platform default computes the digest through engineDigest(), which is the checked method
     * in this class, so the self-test check runs a second time. It throws DigestException when len
     * is smaller than the digest length.
     */
    protected int _engineDigest(byte[] buf, int offset, int len)
        throws DigestException
    {
        return super.engineDigest(buf, offset, len);
    }

    /**
     * Resets the digest for further use.
     */
    protected void engineReset()
    {
        // A reset also needs the check to pass.
        SelfTest.checkKSXRunnable();
        _engineReset();
    }

    abstract protected void _engineReset();
}
