package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

/** 
 * This Signature class provides the functionality of a 
 * digital signature algorithm.
 *
 * <p> Every engine method runs the KSX self-test check before delegating
 * to its <code>_engine</code> counterpart.
 */

public abstract class Signature extends java.security.Signature
{
    /**
     * Constructor
     * @param algorithm The name of the algorithm to use.
     */
    protected Signature(String algorithm)
    {
        // The name is kept by java.security.Signature and returned by getAlgorithm.
        super(algorithm);
    }

    /**
     * Initialize this object for verification.
     *
     * @param publicKey the public key of the identity whose signature is
     * going to be verified.
     *
     * @exception InvalidKeyException if the key is invalid.
     */
    protected void engineInitVerify(PublicKey publicKey)
        throws InvalidKeyException
    {
        // The check comes before the public key reaches the subclass, so when it fails no
        // verification state is set.
        SelfTest.checkKSXRunnable();
        _engineInitVerify(publicKey);
    }

    abstract protected void _engineInitVerify(PublicKey publicKey)
        throws InvalidKeyException;

    /**
     * Initializes this object for signing.
     *
     * @param privateKey the private key of the identity whose signature
     * will be generated.
     *
     * @exception InvalidKeyException if the key is invalid.
     */
    protected void engineInitSign(PrivateKey privateKey)
        throws InvalidKeyException
    {
        // The check comes before the private key reaches the subclass.
        SelfTest.checkKSXRunnable();
        _engineInitSign(privateKey);
    }

    abstract protected void _engineInitSign(PrivateKey privateKey)
        throws InvalidKeyException;

    /**
     * Initializes this object for signing with the given source of
     * randomness.
     *
     * @param privateKey the private key of the identity whose signature
     * will be generated.
     *
     * @param random the source of randomness for this signature.
     *
     * @exception InvalidKeyException if the key is invalid.
     */
    protected void engineInitSign(PrivateKey privateKey, SecureRandom random)
        throws InvalidKeyException
    {
        SelfTest.checkKSXRunnable();
        _engineInitSign(privateKey, random);
    }

    /**
     * The platform default stores random and then calls engineInitSign(privateKey), the checked
     * method in this class. The check therefore runs twice before _engineInitSign(privateKey) is
     * reached.
     */
    protected void _engineInitSign(PrivateKey privateKey, SecureRandom random)
        throws InvalidKeyException 
    {
        super.engineInitSign(privateKey, random);
    }

    /**
     * Updates the data to be signed or verified using the specified
     * byte.
     *
     * @param b the byte to use for the update.
     *
     * @exception SignatureException if the engine is not initialized
     * properly.
     */
    protected void engineUpdate(byte b)
        throws SignatureException
    {
        // Every update is checked, including single bytes.
        SelfTest.checkKSXRunnable();
        _engineUpdate(b);
    }

    abstract protected void _engineUpdate(byte b)
        throws SignatureException;

    /**
     * Updates the data to be signed or verified, using the
     * specified array of bytes, starting at the specified offset.
     *
     * @param b the array of bytes
     * @param off the offset to start from in the array of bytes
     * @param len the number of bytes to use, starting at offset
     *
     * @exception SignatureException if the engine is not initialized
     * properly
     */
    protected void engineUpdate(byte[] b, int off, int len)
        throws SignatureException
    {
        SelfTest.checkKSXRunnable();
        _engineUpdate(b, off, len);
    }

    abstract protected void _engineUpdate(byte[] b, int off, int len)
        throws SignatureException;

    /**
     * Returns the signature bytes of all the data
     * updated so far.
     * The format of the signature depends on the underlying
     * signature scheme.
     *
     * @return the signature bytes of the signing operation's result.
     *
     * @exception SignatureException if the engine is not
     * initialized properly or if this signature algorithm is unable to
     * process the input data provided.
     */
    protected byte[] engineSign()
        throws SignatureException
    {
        // The check runs before signing, so no signature is produced after it has failed.
        SelfTest.checkKSXRunnable();
        return _engineSign();
    }

    abstract protected byte[] _engineSign()
        throws SignatureException;

    /**
     * Finishes the signature operation and stores the resulting signature
     * bytes in the provided buffer <tt>outbuf</tt>, starting at
     * <tt>offset</tt>.
     * The format of the signature depends on the underlying
     * signature scheme.
     *
     * @param outbuf buffer for the signature result.
     *
     * @param offset offset into <tt>outbuf</tt> where the signature is
     * stored.
     *
     * @param len number of bytes within <tt>outbuf</tt> allotted for the
     *   signature.
     *
     * @return the number of bytes placed into <tt>outbuf</tt>.
     *
     * @exception SignatureException if the engine is not
     * initialized properly, if this signature algorithm is unable to
     * process the input data provided, or if <tt>len</tt> is less
     * than the actual signature length.
     */
    protected int engineSign(byte[] outbuf, int offset, int len)
        throws SignatureException
    {
        SelfTest.checkKSXRunnable();
        return _engineSign(outbuf, offset, len);
    }

    /**
     * The platform default first computes the whole signature through the checked engineSign() and
     * then throws SignatureException if len is smaller than its length. A buffer that is too short
     * still uses up the signing state.
     */
    protected int _engineSign(byte[] outbuf, int offset, int len)
        throws SignatureException
    {
        return super.engineSign(outbuf, offset, len);
    }

    /**
     * Verifies the passed-in signature.
     *
     * @param sigBytes the signature bytes to be verified.
     *
     * @return true if the signature was verified, false if not.
     *
     * @exception SignatureException if the engine is not
     * initialized properly, the passed-in signature is improperly
     * encoded or of the wrong type, if this signature algorithm is unable to
     * process the input data provided, etc.
     */
    protected boolean engineVerify(byte[] sigBytes)
        throws SignatureException
    {
        // The check runs before any comparison is made.
        SelfTest.checkKSXRunnable();
        return _engineVerify(sigBytes);
    }

    abstract protected boolean _engineVerify(byte[] sigBytes)
        throws SignatureException;

    /**
     * Verifies the passed-in signature in the specified array
     * of bytes, starting at the specified offset.
     *
     * @param sigBytes the signature bytes to be verified.
     * @param offset the offset to start from in the array of bytes.
     * @param length the number of bytes to use, starting at offset.
     *
     * @return true if the signature was verified, false if not.
     *
     * @exception SignatureException if the engine is not
     * initialized properly, the passed-in signature is improperly
     * encoded or of the wrong type, if this signature algorithm is unable to
     * process the input data provided, etc.
     */
    protected boolean engineVerify(byte[] sigBytes, int offset, int length) 
        throws SignatureException
    {
        SelfTest.checkKSXRunnable();
        return _engineVerify(sigBytes, offset, length);
    }

    /**
     * The platform default copies the given range into a new array and calls the checked
     * engineVerify(byte[]), so the check runs again.
     */
    protected boolean _engineVerify(byte[] sigBytes, int offset, int length) 
        throws SignatureException
    {
        return super.engineVerify(sigBytes, offset, length);
    }

    /**
     * Sets the specified algorithm parameter to the specified
     * value.
     *
     * @param param the string identifier of the parameter.
     *
     * @param value the parameter value.
     *
     * @exception InvalidParameterException if <code>param</code> is an
     * invalid parameter for this signature algorithm engine,
     * the parameter is already set
     * and cannot be set again, a security exception occurs, and so on.
     */
    protected void engineSetParameter(String param, Object value)
        throws InvalidParameterException
    {
        // This string-keyed form is routed through the same check as every other engine method.
        SelfTest.checkKSXRunnable();
        _engineSetParameter(param, value);
    }

    abstract protected void _engineSetParameter(String param, Object value)
        throws InvalidParameterException;

    /**
     * Initializes this signature engine with the specified parameter set.
     *
     * @param params the parameters
     *
     * @exception InvalidAlgorithmParameterException if the given parameters
     * are inappropriate for this signature engine
     */
    protected void engineSetParameter(AlgorithmParameterSpec params)
        throws InvalidAlgorithmParameterException
    {
        SelfTest.checkKSXRunnable();
        _engineSetParameter(params);
    }

    /**
     * The platform default throws UnsupportedOperationException, so subclasses that accept
     * parameter specs must override this method.
     */
    protected void _engineSetParameter(AlgorithmParameterSpec params)
        throws InvalidAlgorithmParameterException
    {
        super.engineSetParameter(params);
    }

    /**
     * Returns the parameters used with this signature engine, or null
     * if this signature engine does not use any parameters.
     *
     * @return the parameters used with this signature engine, or null if this
     * signature engine does not use any parameters
     */
    protected AlgorithmParameters engineGetParameters()
    {
        SelfTest.checkKSXRunnable();
        return _engineGetParameters();
    }

    /**
     * The platform default throws UnsupportedOperationException instead of returning null, so
     * subclasses must override this method to report their parameters.
     */
    protected AlgorithmParameters _engineGetParameters()
    {
        return super.engineGetParameters();
    }

    /**
     * Gets the value of the specified algorithm parameter.
     *
     * @param param the string name of the parameter.
     *
     * @return the object that represents the parameter value, or null if
     * there is none.
     *
     * @exception InvalidParameterException if <code>param</code> is an
     * invalid parameter for this engine, or another exception occurs while
     * trying to get this parameter.
     */
    protected Object engineGetParameter(String param)
        throws InvalidParameterException
    {
        // Reading a parameter also needs the check to pass.
        SelfTest.checkKSXRunnable();
        return _engineGetParameter(param);
    }

    abstract protected Object _engineGetParameter(String param)
        throws InvalidParameterException;
}
