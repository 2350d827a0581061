package com.lordara.provider.crypto.dsa;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Signature engine that takes the bytes given to update as the already computed digest H and does
 * no hashing itself. Signatures are the DER SEQUENCE of R and S.
 */
public class NonHashedDSA extends Signature {
    
    // message digest data to be signed/verified
    private byte[] data = null;
    
    private DSAParams params;
    
    // sign parameters
    private BigInteger presetP;
    /**
     * P, Q and G come from the key's parameters. X is set only by initSign and Y only by
     * initVerify; the other keeps its value from an earlier init.
     */
    private BigInteger presetQ;
    private BigInteger presetG;
    private BigInteger presetY;
    private BigInteger presetX;
    
    //auxiliary variables
    private SecureRandom signingRandom;
    /**
     * appRandom comes from initSign(key, random). signingRandom is chosen at the first signature
     * and then kept for the life of this object.
     */
    private SecureRandom appRandom;
    
    /**
     * Constructor.
     */
    public NonHashedDSA() throws NoSuchAlgorithmException {
        super("DSA");
    }
    
    /**
     * Initializes this object for signing. If this method is called
     * again with a different argument, it negates the effect of this call.
     *
     * @param privateKey The private key of the identity whose signature
     * will be generated.
     *
     * @exception InvalidKeyException If the key is invalid.
     */
    protected void engineInitSign(PrivateKey privateKey)
    throws InvalidKeyException {
        // get private_key
        if (!(privateKey instanceof DSAPrivateKey)) {
            throw new
                InvalidKeyException("not a DSA private key: " + privateKey);
        }
        DSAPrivateKey dsaPrivateKey = (DSAPrivateKey) privateKey;
        presetX = dsaPrivateKey.getX();
        initialize(dsaPrivateKey.getParams());
    }
    
    /**
     * Initializes this object for signing. If this method is called
     * again with a different argument, it negates the effect of this call.
     *
     * @param privateKey The private key of the identity whose signature
     * will be generated.
     * @param random The source of randomness for the signature.
     *
     * @exception InvalidKeyException If the key is invalid.
     */
    protected void engineInitSign(PrivateKey privateKey, SecureRandom random)
    throws InvalidKeyException {
        // Sets up the key first, then stores the random. getSigningRandom reads appRandom only
        // while signingRandom is still null.
        engineInitSign(privateKey);
        appRandom = random;
    }
    
    /**
     * Initilaize this object for verification. If this method is called
     * again with a different argument, it negates hte effect of this call.
     * 
     * @param publicKey The public key of the purspected signer.
     *
     * @exception InvalidKeyException If the key is invalid, such as having
     * the wrong algorithm, format, or be (@code null).
     */
    protected void engineInitVerify(PublicKey publicKey)
    throws InvalidKeyException {
        // get public key
        if (!(publicKey instanceof DSAPublicKey)) {
            throw new InvalidKeyException(
                "not a DSA public key: " + publicKey);
        }
        DSAPublicKey dsaPublicKey = (DSAPublicKey) publicKey;
        presetY = dsaPublicKey.getY();
        initialize(dsaPublicKey.getParams());
    }
    
    /**
     * Sets the value of the specified algorithm parameter. This method
     * provides a general mechanism for configuring a signature object with
     * algorithm-specific parameters. For example, if a signature implements
     * a probabilistic-signature scheme such as the RSASSA-PSS standard, this
     * method gives a means to supply parameters like a salt value or a mask
     * generation function.
     *
     * <p/> The parameter may be supplied either before or after initializing 
     * the signature object by calling a &quot;<code>engineInit</code>&quot;
     * method.
     *
     * @param name The parameter to set.
     * @param param the value of the parameter. It is recommended that 
     * parameter names contain only Latin characters (i.e., codes 0x00 to 0x7F).
     * 
     * @exception InvalidParameterException This method always throws
     * this exception because this provider does not support any
     * parameter to set.
     *
     * @deprecated The method <code>setParameter</code> is deprecated in 
     * favor of setting the parameter by using the
     * <code>engineSetParameter(AlgorithmParameterSpec)</code> method.
     * @see #engineSetParameter(java.security.spec.AlgorithmParameterSpec)
     */
    protected void engineSetParameter(String name, Object param)
    throws InvalidParameterException {
        throw new InvalidParameterException("this method is depecated.");
    }
    
    /**
     * Sets this object with the specified algorithm parameters.
     *
     * <p/> Before calling this method, a &quot;<code>engineInit</code>&quot;
     * method must be called.
     * 
     * @param params The parameters.
     *
     * @exception InvalidAlgorithmParameterException If the given parameters 
     * are inappropriate for this signature engine.
     *
     * @see #engineSetParameter(String, Object) The method is deprecated.
     */
    protected void engineSetParameter(AlgorithmParameterSpec params)
    throws InvalidAlgorithmParameterException {
        // Any spec that also implements DSAParams, such as DSAParameterSpec, replaces P, Q and G.
        // X, Y and the data are kept.
        if (params instanceof DSAParams) {
            setParams((DSAParams) params);
        }
        else {
            throw new InvalidAlgorithmParameterException();
        }
    }
    
    /**
     * Returns a string for the specified signature parameter.
     *
     * @param name The parameter to get.
     * @return The requested parameter value.
     * 
     * @exception InvalidParameterException Always throws this exception 
     * because this provider does not support any parameter to set.
     */
    protected Object engineGetParameter(String name)
    throws InvalidParameterException {
        throw new InvalidParameterException("this method is depecated.");
    }
    
    /**
     * Clones this <code>NonHashedDSA</code> object if the implementation is clonable.
     * 
     * @return A clone of this object.
     *
     * @exception CloneNotSupportedException This implementation does not 
     * support <code>clone</code>.
     */
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
    
    /**
     * Signs the data (which should be the DSA hash of some data to be signed)
     * and returns the signature bytes.
     *
     * @exception SignatureException If this signature is not initialized properly.
     */
    protected byte[] engineSign() throws SignatureException {
        Exception cause;
        
        try {
            // get k
            BigInteger H = generateH();
            // A fresh K is drawn for every signature, and the same K must feed both R and S.
            BigInteger K = generateK(presetQ);
            BigInteger R = generateR(presetG, K, presetP, presetQ);
            // Example with p=23, q=11, g=4, x=3, H=5, K=7: R = (4^7 mod 23) mod 11 = 8, and S =
            // 7^-1 * (5 + 3*8) mod 11 = 8 * 7 mod 11 = 1.
            BigInteger S = generateS(K, H, presetX, R, presetQ);
            
            DSASignedData sd = new DSASignedData(R, S);
            return sd.getEncoded();
        }
        
        catch (Exception ex) {
            cause = ex;
        }
        // Any failure, such as an engine that was never initialized, becomes a SignatureException
        // carrying the cause's text.
        throw new SignatureException(cause.toString());
    }
    
    /**
     * Finishes the signature operation and stores the resulting signature
     * bytes in the provided buffer <tt>outbuf</tt>, starting at <tt>offset</tt>.
     * The format of the signature depends on the underlying signature scheme.
     *
     * @param outbuf buffer for the signature result.
     * @param offset offset into <tt>outbuf</tt> where the signature is
     * stored.
     * @param len number of bytes within <tt>outbuf</tt> allotted for the
     * signature. 
     * @return  the number of bytes placed into <tt>outbuf</tt>.
     *
     * @exception SignatureException if this signature is not initialized 
     * properly, if this signature algorithm is unable to process the input 
     * data provided, or if <TT>outbuf</TT> is too short for the signature.
     */
    protected int engineSign(byte[] outbuf, int offset, int len)
    throws SignatureException {
        // get k
        BigInteger H = generateH();
        BigInteger K = generateK(presetQ);
        BigInteger R = generateR(presetG, K, presetP, presetQ);
        BigInteger S = generateS(K, H, presetX, R, presetQ);

        byte rbyte[] = R.toByteArray();
        byte sbyte[] = S.toByteArray();
        
        if (outbuf == null) {
            throw new SignatureException("buffer is null");
        }
        if (rbyte.length + sbyte.length > (outbuf.length - offset)) {
            throw new SignatureException("buffer length is too short");
        }

        try {
            DSASignedData sd = new DSASignedData(R, S);
            byte[] ret = sd.getEncoded();
            // The return value is the length of the DER encoding, which is the number of bytes
            // written at offset.
            System.arraycopy(ret, 0, outbuf, offset, ret.length);
            return ret.length;
        }
        catch (Exception ex) {
            throw new SignatureException("error encoding signature");
        }
    }
    
    /**
     * Updates the data to be signed or verified, using the specified byte.
     * 
     * @param b the byte to use for the update.
     *
     * @exception SignatureException If this signature is not initialized properly.
     */
    protected void engineUpdate(byte b) throws SignatureException {
        // Single-byte updates are refused, so the digest must arrive as an array.
        throw new SignatureException("not supported");
    }
    
    /**
     * Updates the data to be signed or verified, using the specified array of bytes.
     * 
     * @param b the array of bytes.
     * @param off the offset to start from in the array of bytes.
     * @param len the number of bytes to use, starting at offset.
     * 
     * @exception SignatureException If this signature is not initialized properly.
     */
    protected void engineUpdate(byte[] b, int off, int len)
    throws SignatureException {
        // Each call replaces the data with a copy of the given range, so the whole digest must be
        // passed in one call.
        data = new byte[len];
        System.arraycopy(b, off, data, 0, len);
    }
    
    /**
     * Verifies the passed-in signature.
     *
     * @param sigBytes the signature bytes to be verified.
     * @return true if the signature was verified, false if not.
     *
     * @exception SignatureException if this signature is not initialized properly,
     * or if the passed-in signature is improperly encoded or of the wrong type, etc.
     */
    protected boolean engineVerify(byte[] sigBytes)
    throws SignatureException {
        BigInteger RR, SS;
        
        try {
            // Bytes that do not decode as a SEQUENCE of two INTEGERs raise an exception rather
            // than returning false.
            DSASignedData sd = new DSASignedData(sigBytes);
            RR = sd.getR();
            SS = sd.getS();
        }
        catch (Exception ex) {
            throw new SignatureException("invalid encoding for signature");
        }
        
        // R and S must lie in 1..Q-1. This also keeps S invertible mod the prime Q for generateW.
        if (!isInRange(RR, presetQ) || !isInRange(SS, presetQ)) {
            return false;
        }
        
        BigInteger HH = generateH();
        BigInteger W = generateW(SS, presetQ);
        BigInteger U1 = generateU(HH, W, presetQ);
        BigInteger U2 = generateU(RR, W, presetQ);
        // With the signing example (y = 4^3 mod 23 = 18, R=8, S=1): W=1, U1=5, U2=8, V = (4^5 *
        // 18^8 mod 23) mod 11 = (12 * 16 mod 23) mod 11 = 8, which equals R.
        BigInteger V = generateV(presetG, U1, presetY, U2, presetP, presetQ);
        return isEqual(RR, V);
    }
    
    /*
     * checks whether two objects are mathmatically equals. 
     * Types of W and R are BigInteger. Theirs values are positive.
     *
     * @return whether W and R are mathmatically equal
     */
    private boolean isEqual(BigInteger W, BigInteger R) {
        if (R.compareTo(W) == 0) {
            return true;
        }
        return false;
    }
    
    /*
     * checks whether 0 < V < Q.
     *
     * @return whether V lies strictly between zero and Q
     */
    private boolean isInRange(BigInteger V, BigInteger Q) {
        // A null value counts as out of range.
        return V != null && V.signum() > 0 && V.compareTo(Q) < 0;
    }
    
    /*
     * generates K value for DSA signing.
     * Algorithm : returns K such that 0 < K < q
     *
     * @param Q A BigInteger as a prime denominator
     * @return K value for DSA signature.
     */
    private BigInteger generateK(BigInteger Q) {
        BigInteger K;
        // One byte for every 8 bits of Q, rounded up. For example, a 160-bit Q gives (160+7)/8 =
        // 20 bytes.
        byte[] rand = new byte[(Q.bitLength() + 7) / 8];
        SecureRandom rand_gen = getSigningRandom();
        
        do {
            rand_gen.nextBytes(rand);
            // The sign argument 1 reads the bytes as unsigned, so K is never negative.
            K = new BigInteger(1, rand);
        }
        while (K.compareTo(Q) != -1 || K.compareTo(new BigInteger("0")) == 0);
        
        return K;
    }
    
    /*
     * generates W value for DSA verification.
     * Operation : W = S^-1 mod Q 
     *
     * @param S A value of signature
     * @param Q A parameter for DSA verification
     * @return W value for the verification.
     */
    private BigInteger generateW(BigInteger S, BigInteger Q) {
        // modInverse throws ArithmeticException unless S and Q are coprime; the range check in
        // engineVerify ensures this.
        BigInteger W = S.modInverse(Q);
        return W;
    }
    
    /*
     * generates U value for DSA verification.
     * Operation : U = A * W mod Q 
     *
     * @param A A parameter for DSA verification.
     * @param W A parameter for DSA verification.
     * @param Q A parameter for DSA verification.
     * @return U value for the verification. 
     */
    private BigInteger generateU(BigInteger A, BigInteger W, BigInteger Q) {
        BigInteger U = ((A.multiply(W)));
        U = U.mod(Q);
        return U;
    }
    
    /*
     * generates V value for DSA verification.
     * Operation: V = (G^U1 * Y^U2} mod P mod Q 
     *
     * @param G A parameter for DSA verification.
     * @param U1 A parameter for DSA verification.
     * @param Y A parameter for DSA verification.
     * @param U2 A parameter for DSA verification.
     * @param P A parameter for DSA verification.
     * @param Q A parameter for DSA verification.
     * @return V value for the verification.
     */
    private BigInteger generateV(BigInteger G, BigInteger U1, 
        BigInteger Y, BigInteger U2,
        BigInteger P, BigInteger Q) {
        BigInteger V;
        BigInteger temp1, temp2;
        
        temp1 = G.modPow(U1, P);
        temp2 = Y.modPow(U2, P);
        V = (temp1.multiply(temp2));
        
        // Reduce mod P before mod Q. Reversing the order gives a different value.
        V = V.mod(P);
        V = V.mod(Q);
        return V;
    }
    
    
    /*
     * generates R value for DSA signing. 
     * Operation: R = (G^k mod P) mod Q 
     *
     * @param G A parameter for DSA signing.
     * @param K A parameter for DSA signing.
     * @param P A parameter for DSA signing.
     * @param Q A parameter for DSA signing.
     * @return signature value for the R.
     */
    private BigInteger generateR(BigInteger G, BigInteger K, 
        BigInteger P, BigInteger Q) {
        BigInteger R;
        // Reduce mod P before mod Q, matching generateV.
        R = G.modPow(K, P).mod(Q);
        return R;
    }
    
    /*
     * generates S value for DSA signing. Operation: 
     * S = k^-1 ( H+ X*R ) mod Q
     *
     * @param K A parameter for DSA signing.
     * @param H A parameter for DSA signing.
     * @param X A parameter for DSA signing.
     * @param R A parameter for DSA signing.
     * @param Q A parameter for DSA signing.
     * @return signature value for the S.
     */
    private BigInteger generateS(BigInteger K, BigInteger H, 
        BigInteger X, BigInteger R, BigInteger Q) {
        BigInteger S, kinv, hPlusXR;
        
        // H enters as the full integer and only the final mod Q reduces it, so H and H mod Q give
        // the same S.
        hPlusXR = H.add((X.multiply(R)));
        kinv = K.modInverse(Q);
        S = (kinv.multiply(hPlusXR)).mod(Q);
        return S;
    }
    
    /*
     * calcuates H by modify a value of message.
     * @return a H of signing 
     */
    private BigInteger generateH() {
        // The sign argument 1 reads the bytes as unsigned big-endian, so a leading 0x80 byte does
        // not make H negative.
        BigInteger H = new BigInteger(1, data);
        return H;
    }
    
    /*
     * returns a secure random number.
     *
     * @return A secure random number.
     */
    private SecureRandom getSigningRandom() {
        // The first choice is kept. A random given to a later initSign is stored but not used
        // here.
        if (signingRandom == null) {
            if (appRandom != null) {
                signingRandom = appRandom;
            }
            else {
                signingRandom = new SecureRandom();
            }
        }
        return signingRandom;
    }
    
    
    /*
     * reset a value of H for signing
     */
    private void reset() {
        data = null;
    }
    
    /*
     * sets key parameters and reset variables.
     *
     * @param dsaparams A DSA parameters for signing or verification.
     */
    private void initialize(DSAParams dsaparams) {
        // The data is cleared before the new parameters are set, so a digest from an earlier
        // operation is not signed or verified after re-init.
        reset();
        setParams(dsaparams);
    }
    
    /*
     * sets key parameters of AlgorithmParameterSpec.
     *
     * @param dsaParameterSpec A DSA parameters for signing. 
     */
    private void setParams(DSAParams dsaParameterSpec) {
        presetP = dsaParameterSpec.getP();
        presetQ = dsaParameterSpec.getQ();
        presetG = dsaParameterSpec.getG();
    }
}
