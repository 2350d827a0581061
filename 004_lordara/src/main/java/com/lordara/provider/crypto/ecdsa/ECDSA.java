/*
 * Implements ECDSA signing and verification over a prime-field curve as a JCA Signature engine. A
 * key passed to initSign or initVerify supplies the curve parameters and either the secret scalar
 * or the public point, and it restarts the message digest. Update calls then feed that digest, and
 * sign or verify consumes it. Signing draws a random k, takes r from the x-coordinate of k·G and s
 * from the digest, and hands r and s to ECDSASigValue for DER encoding. Verification decodes the
 * same structure and recomputes the point u1·G + u2·Q.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.provider.crypto.interfaces.ECDSAParams;
import com.lordara.provider.crypto.interfaces.ECDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.ECDSAPublicKey;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

public class ECDSA extends Signature {
    /**
     * Running digest of the message. Every update lands here, and sign or verify drains it through
     * generateE, whose digest() call also resets it for the next message.
     */
    private MessageDigest dataSeed;
    /**
     * appRandom is whatever the caller passed to initSign; signingRandom is the generator actually
     * used, chosen lazily by getSigningRandom and kept once set.
     */
    private SecureRandom appRandom;
    private SecureRandom signingRandom;
    private byte[] certData;
    /**
     * Curve and key values copied at init time: presetPrime is the field modulus, presetA the
     * curve coefficient used in point arithmetic, presetGx/presetGy the base point, presetOrder
     * its order n, presetX/presetY the public point and presetD the private scalar.
     */
    private BigInteger presetPrime;
    private BigInteger presetA;
    private BigInteger presetGx;
    private BigInteger presetGy;
    private BigInteger presetOrder;
    private BigInteger presetX;
    private BigInteger presetY;
    private BigInteger presetD;
    private ECDSAParams params;
    private int KByteLen;
    private BigInteger constLimit;
    protected String hashAlgorithm;

    /**
     * The hash name is both the digest to load and the prefix of the algorithm name, so "SHA-256"
     * gives "SHA-256withECDSA". An unknown digest becomes a RuntimeException rather than the
     * declared NoSuchAlgorithmException.
     */
    public ECDSA(String algName) throws NoSuchAlgorithmException {
        super(new StringBuffer(String.valueOf(algName)).append("withECDSA").toString());
        this.hashAlgorithm = algName;
        try {
            this.dataSeed = MessageDigest.getInstance(algName);
        }
        catch (Exception ex) {
            throw new RuntimeException(new StringBuffer(String.valueOf(algName)).append(" is not supported").toString());
        }
        this.certData = null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    @Override
    protected Object engineGetParameter(String param) throws InvalidParameterException {
        throw new InvalidParameterException("this method is depecated.");
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (!(privateKey instanceof ECDSAPrivateKey)) {
            throw new InvalidKeyException(new StringBuffer("not a ECDSA private key: ").append(privateKey).toString());
        }
        // Only the private scalar is kept here. initialize then loads the curve from the key's
        // parameters and restarts the digest, discarding any bytes updated before this call.
        final ECDSAPrivateKey pKey = (ECDSAPrivateKey)(Object)privateKey;
        this.presetD = pKey.getD();
        this.initialize(pKey.getParams());
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
        // The key is loaded first and the random stored afterwards; getSigningRandom consults
        // appRandom only while no signing generator has been chosen yet.
        this.engineInitSign(privateKey);
        this.appRandom = random;
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        if (!(publicKey instanceof ECDSAPublicKey)) {
            throw new InvalidKeyException(new StringBuffer("not a ECDSA public key: ").append(publicKey).toString());
        }
        final ECDSAPublicKey pKey = (ECDSAPublicKey)publicKey;
        // Verification needs the public point and the curve; the digest is reset the same way as
        // for signing.
        this.presetX = pKey.getX();
        this.presetY = pKey.getY();
        this.initialize(pKey.getParams());
    }

    @Override
    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
        throw new InvalidParameterException("this method is depecated.");
    }

    @Override
    protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (params instanceof ECDSAParams) {
            this.setParams((ECDSAParams)params);
            return;
        }
        throw new InvalidAlgorithmParameterException();
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        try {
            // Digesting comes first because generateE drains the bytes updated so far; then k and
            // r are drawn and s = k⁻¹(e + d·r) mod n. Any failure, including one from encoding, is
            // rethrown as a SignatureException carrying the cause's text.
            final BigInteger e = this.generateE();
            final BigInteger[] k_r = this.generateKnR();
            final BigInteger s = this.generateS(k_r[0], k_r[1], e);
            final ECDSASigValue sv = new ECDSASigValue(k_r[1], s);
            return sv.getEncoded();
        }
        catch (Exception e2) {
            throw new SignatureException(e2.toString());
        }
    }

    @Override
    protected int engineSign(byte[] outbuf, int offset, int len) throws SignatureException {
        // Same computation as the array-returning sign, except that the DER encoding is copied
        // into outbuf at offset and the count of bytes written is returned. R and S serve only the
        // first size check, which adds up the raw integer bytes without the DER header.
        final BigInteger e = this.generateE();
        final BigInteger[] k_r = this.generateKnR();
        final BigInteger s = this.generateS(k_r[0], k_r[1], e);
        final byte[] R = k_r[1].toByteArray();
        final byte[] S = s.toByteArray();
        if (R.length + S.length > outbuf.length - offset) {
            throw new SignatureException("buffer length is too short");
        }
        if (outbuf == null) {
            throw new SignatureException("buffer is null");
        }
        int rLen = 0;
        try {
            final ECDSASigValue sv = new ECDSASigValue(k_r[1], s);
            final byte[] encode = sv.getEncoded();
            // len is the caller's room; a longer encoding throws instead of being truncated.
            if (encode.length > len) {
                throw new SignatureException("buffer length is too short");
            }
            System.arraycopy(encode, 0, outbuf, offset, encode.length);
            rLen = encode.length;
        }
        catch (SignatureException e2) {
            throw e2;
        }
        catch (Exception e2) {
            throw new SignatureException("error encoding signature");
        }
        return rLen;
    }

    @Override
    protected void engineUpdate(byte b) throws SignatureException {
        try {
            this.dataSeed.update(b);
        }
        catch (Exception ex) {
            throw new SignatureException(ex.toString());
        }
    }

    @Override
    protected void engineUpdate(byte[] msg, int offset, int len) throws SignatureException {
        try {
            this.dataSeed.update(msg, offset, len);
        }
        catch (Exception ex) {
            throw new SignatureException(ex.toString());
        }
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        ECPoint Q = null;
        ECPoint P1 = null;
        ECPoint P2 = null;
        ECDSASigValue sv = null;
        BigInteger r = null;
        BigInteger s = null;
        try {
            // Undecodable bytes throw instead of returning false; only well-formed signatures
            // reach the range checks.
            sv = new ECDSASigValue(sigBytes);
            r = sv.getR();
            s = sv.getS();
        }
        catch (Exception e) {
            throw new SignatureException("invalid encoding for signature");
        }
        // Both r and s must lie in [1, n−1], and any value outside that range returns false.
        if (r.compareTo(BigInteger.valueOf(1L)) >= 0 && r.compareTo(this.constLimit) <= 0) {
            if (s.compareTo(BigInteger.valueOf(1L)) >= 0 && s.compareTo(this.constLimit) <= 0) {
                final BigInteger e2 = this.generateE();
                // With c = s⁻¹ mod n, u1 = e·c and u2 = r·c. The point u1·G + u2·Q has an
                // x-coordinate congruent to r mod n when s was made from this digest and the
                // matching private key.
                final BigInteger c = s.modInverse(this.presetOrder);
                final BigInteger u1 = e2.multiply(c).mod(this.presetOrder);
                final BigInteger u2 = r.multiply(c).mod(this.presetOrder);
                P1 = new ECPoint(this.presetGx, this.presetGy);
                P1 = P1.scalarMultiply(u1, this.presetPrime, this.presetA);
                P2 = new ECPoint(this.presetX, this.presetY);
                P2 = P2.scalarMultiply(u2, this.presetPrime, this.presetA);
                Q = P1.add(P2, this.presetPrime, this.presetA);
                // The point at infinity has no x-coordinate, so it is rejected before the
                // comparison.
                if (Q.equals(ECPoint.INFINITY)) {
                    return false;
                }
                return r.equals(Q.getX().mod(this.presetOrder));
            }
            return false;
        }
        else {
            return false;
        }
    }

    private BigInteger generateE() {
        // Signum 1 makes the digest a non-negative big-endian integer whatever its top bit is;
        // digest() also resets the hash for the next message.
        return new BigInteger(1, this.dataSeed.digest());
    }

    private BigInteger[] generateKnR() {
        // Example: if n−1 is 255, its two's-complement form is 0x00FF, so two random bytes are
        // drawn. That gives signed values from −32768 to 32767, of which only 1 to 255 are
        // accepted; negative and oversized draws loop again.
        final byte[] randomWord = new byte[this.KByteLen];
        BigInteger k = null;
        BigInteger r = null;
        final SecureRandom s = this.getSigningRandom();
        // retry until k lies in [1, n-1] and r is non-zero
        while (true) {
            s.nextBytes(randomWord);
            k = new BigInteger(randomWord);
            if (k.compareTo(this.constLimit) <= 0 && k.compareTo(BigInteger.valueOf(1L)) >= 0) {
                // r is the x-coordinate of k·G reduced mod n.
                r = new ECPoint(this.presetGx, this.presetGy).scalarMultiply(k, this.presetPrime, this.presetA).getX().mod(this.presetOrder);
                if (!r.equals(BigInteger.valueOf(0L))) {
                    return new BigInteger[] { k, r };
                }
            }
        }
    }

    private BigInteger generateS(BigInteger k, BigInteger r, BigInteger e) {
        // k lies in [1, n−1], so for a prime n its inverse mod n exists.
        final BigInteger inv = k.modInverse(this.presetOrder);
        // s = (d·r + e)·k⁻¹ mod n, the value that verification undoes with s⁻¹.
        final BigInteger s = this.presetD.multiply(r).add(e);
        return s.multiply(inv).mod(this.presetOrder);
    }

    private SecureRandom getSigningRandom() {
        // The first call fixes the generator: the caller's random if one was given before this
        // point, otherwise a fresh SecureRandom. Later calls reuse it.
        if (this.signingRandom == null) {
            if (this.appRandom != null) {
                this.signingRandom = this.appRandom;
            }
            else {
                this.signingRandom = new SecureRandom();
            }
        }
        return this.signingRandom;
    }

    private void initialize(ECDSAParams params) {
        // The digest is reset before the parameters are loaded, so bytes fed under a previous key
        // or message do not enter the next digest. When certData is set, it is hashed first as a
        // prefix of the message.
        this.dataSeed.reset();
        this.setParams(params);
        if (this.certData != null) {
            this.dataSeed.update(this.certData);
        }
    }

    private void reset() {
        this.dataSeed.reset();
    }

    private void setParams(ECDSAParams params) {
        this.presetA = params.getA();
        this.presetGx = params.getGx();
        this.presetGy = params.getGy();
        this.presetOrder = params.getOrder();
        // n−1 is the inclusive upper bound used when checking k, r and s, and its byte length
        // sizes the random draws for k.
        this.constLimit = this.presetOrder.subtract(BigInteger.valueOf(1L));
        this.KByteLen = this.constLimit.toByteArray().length;
        // Only a prime-field spec carries a modulus; any other parameter type leaves presetPrime
        // null for the point arithmetic.
        if (params instanceof ECDSA_Fp_ParameterSpec) {
            this.presetPrime = ((ECDSA_Fp_ParameterSpec)params).getPrime();
        }
        else {
            this.presetPrime = null;
        }
    }
}
