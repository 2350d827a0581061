package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Cipher;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.NonHashedSignatureSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Non hashed rsa signature 
 *
 */
public class NonHashedRSASignature extends Signature {

    private RSAPrivateKey privateKey;
    private RSAPublicKey publicKey;
    private byte[] data;
    private String hashAlgorithm;
    

    /**
     * Creates a Signature object for the non hashed RSA algorithm.
     * Only callers whose class name contains "lordara" are allowed.
     */
    public NonHashedRSASignature() throws NoSuchAlgorithmException, NoSuchProviderException {
        super("RSA");
        // Returns the lowercased frame that called Signature.getInstance, or, if there is none,
        // the last frame examined.
        String returnValue = findCaller();
        System.out.println("return : " + returnValue);
        // The match is effectively case-insensitive because the frame text was lowercased.
        if (returnValue.indexOf("lordara") == -1){
            throw new NoSuchAlgorithmException();
        }
        
    }
    /**
     * Searches the current stack for Signature.getInstance and describes the frame just after it
     * as "class.method() Line n".
     */
    private static String findCaller() {
        String returnValue = "";
        String targets = "java.security.signature.getinstance";
        Throwable caller = new Throwable();
        StackTraceElement[] stack = null;
        caller.fillInStackTrace();  // recording where we are

        stack = caller.getStackTrace();
        if (stack != null) {
            for (int i = 0; i < stack.length; i++) {
                StackTraceElement sElement = (StackTraceElement) stack[i];
                String className = sElement.getClassName();
                String methodName = sElement.getMethodName();
                int lineNumber = sElement.getLineNumber();

                returnValue = className + "." + methodName + "() Line "
                        + lineNumber;
                returnValue = returnValue.toLowerCase();

                // Frames are compared in lowercase, so the target string is written in lowercase
                // too.
                if (returnValue.indexOf(targets) != -1) {
                    sElement = (StackTraceElement) stack[i + 1];
                    className = sElement.getClassName();
                    methodName = sElement.getMethodName();
                    lineNumber = sElement.getLineNumber();

                    returnValue = className + "." + methodName + "() Line "
                            + lineNumber;
                    returnValue = returnValue.toLowerCase();
                    return returnValue;
                }
            }
        }

        return returnValue;
    }
    
    /**
     * Do not allow calling clone() method.
     */
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Initializes this object for signing.
     * @param privateKey the signer's private key.
     * @throws InvalidKeyException if the key is invalid.
     */
    protected void engineInitSign(PrivateKey privateKey)
        throws InvalidKeyException
    {
        if (privateKey instanceof RSAPrivateKey) {
            this.privateKey = (RSAPrivateKey) privateKey;
        }
        else {
            throw new InvalidKeyException();
        }
    }

    /**
     * Initializes this object for verification.
     * @param publicKey  the verifier's public key.
     * @throws InvalidKeyException  if the key is invalid.
     */
    protected void engineInitVerify(PublicKey publicKey)
        throws InvalidKeyException
    {
        if (publicKey instanceof RSAPublicKey) {
            this.publicKey = (RSAPublicKey) publicKey;
        }
        else {
            throw new InvalidKeyException();
        }
    }

    /**
     * Updates the data to be signed or verified.
     * @param b  the byte to add.
     * @throws SignatureException  if this signature object not
     *  initialized properly, or if this variation does not allow updating
     *  the data to be signed or verified.
     */
    protected void engineUpdate(byte b)
        throws SignatureException
    {
        // Single-byte updates are rejected. Input must arrive as one array call holding the
        // complete value.
        throw new SignatureException("not supported method");
    }

    /**
     * Updates the data to be signed or verified.
     * @param buf  the buffer.
     * @param off  the offset on the buffer.
     * @param len  the length of bytes to update.
     * @throws SignatureException  if this signature object not
     *  initialized properly, or if this variation does not allow updating
     *  the data to be signed or verified.
     */
    protected void engineUpdate(byte[] buf, int off, int len)
        throws SignatureException
    {
        // Each call replaces the stored bytes rather than appending, so only the last update is
        // signed or verified.
        this.data = new byte[len];
        System.arraycopy(buf, off, this.data, 0, len);
    }

    /**
     * signs a data with the private key.
     * @return  the signed data.
     * @throws SignatureException  if this signature object not
     *  initialized properly.
     */
    protected byte[] engineSign()
        throws SignatureException
    {
        byte[] data = this.data;
        
        // The stored bytes are treated as a digest that has already been computed and are wrapped
        // unhashed. hashAlgorithm must be set through setParameter first.
        DigestInfo digestInfo = new DigestInfo(hashAlgorithm, data);
        // null here if encoding failed.
        byte[] encopdedDigest = digestInfo.getEncoded();

        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
            // Mode 1 with the private key; appRandom is the SecureRandom given to initSign, if
            // any.
            rsa.init(1 /* encrypt */, this.privateKey, this.appRandom);
            return rsa.doFinal(encopdedDigest);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SignatureException();
        }
    }

    /**
     * Finishes the signature operation storing the result into the
     * output buffer starting at <tt>offset</tt>.
     * @param outBuffer  the buffer.
     * @param offset  the offset in the buffer.
     * @param len  the length of the buffer.
     * @return  the length of the signed data.
     * @throws SignatureException  if this signature object not
     *  initialized properly or the passed-in buffer is too short to
     *  hold the signature.
     */
    protected int engineSign(byte[] outBuffer, int offset, int len)
        throws SignatureException
    {
        byte[] data = this.data;
        
        DigestInfo digestInfo = new DigestInfo(hashAlgorithm, data);
        byte[] encopdedDigest = digestInfo.getEncoded();

        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
            rsa.init(1 /* encrypt */, this.privateKey, this.appRandom);
            // Returns the byte count from doFinal written at offset in outBuffer.
            return rsa.doFinal(encopdedDigest, 0, encopdedDigest.length, outBuffer, offset);
        }
        catch (Exception e) {
            throw new SignatureException();
        }
    }

    /**
     * Verifies the passed-in signature.
     * @param signature  the signature bytes to be verified.
     * @return true if the signature was verified, false if not.
     * @throws SignatureException  if this signature object is not
     *  initialized properly, the passed-in signature is improperly
     *  encoded or of the wrong type, if this signature algorithm is
     *  unable to process the input data provided, etc.
     */
    protected boolean engineVerify(byte[] signature)
        throws SignatureException
    {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
            // Mode 2 with the public key recovers the DigestInfo the signer wrapped.
            rsa.init(2 /* decrypt */, this.publicKey, this.appRandom);

            byte[] decryptedSig = rsa.doFinal(signature);

            DigestInfo digestInfo = new DigestInfo(hashAlgorithm, this.data);
            byte[] encoded = digestInfo.getEncoded();

            int offset = 0;
            // One leading zero byte is skipped. Example: recovered 36 bytes starting with 0
            // against a 35-byte encoding compares bytes 1..35.
            if (decryptedSig[0] == (byte) 0) {
                offset = 1;
            }
            if ((decryptedSig.length - offset) != encoded.length) {
                return false;
            }

            for (int i = 0; i < encoded.length; i++) {
                if (decryptedSig[i+offset] != encoded[i]) {
                    return false;
                }        
            }

            return true;
        }
        catch (Exception e) {
            // Any failure, including bad padding or an uninitialized key, becomes a
            // SignatureException without a cause.
            throw new SignatureException();
        }
    }

    /**
     * Sets the signature engine with the specified <tt>AlgorithmParameters</tt>.
     * @param params  the parameters to be set.
     * @throws InvalidAlgorithmParameterException  if setting the parameters fails
     *  for any reason.
     */
    protected void engineSetParameter(AlgorithmParameterSpec params)
        throws InvalidAlgorithmParameterException
    {
        if (params instanceof NonHashedSignatureSpec) {
            // This is the only place hashAlgorithm is set; other spec types are rejected.
            this.hashAlgorithm = ((NonHashedSignatureSpec)params).getHashAlgorithm();
        }
        else {
            throw new InvalidAlgorithmParameterException();
        }
    }

    /**
     * @deprecated
     * @param param  the parameter name.
     * @param value  the parameter value.
     * @throws InvalidParameterException  if the parameter is invalid.
     */
    protected void engineSetParameter(String param, Object value)
        throws InvalidParameterException
    {
        // This method has been deprecated
    }

    /**
     * @deprecated
     * @param param  the parameter name
     * @return  the parameter value.
     */
    protected Object engineGetParameter(String param)
        throws InvalidParameterException
    {
        throw new InvalidParameterException("this is deprecated method");
    }


}
