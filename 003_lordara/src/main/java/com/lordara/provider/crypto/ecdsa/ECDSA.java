/*
 * Implements ECDSA signing and verification over a prime-field curve as a java.security.Signature.
 * Bytes passed to the engineUpdate methods go into one MessageDigest. engineSign or engineVerify
 * then finishes that digest through hashToInteger, so each result covers all data since the last
 * init or finish. An init method must run first: it loads the curve fields through setParams and
 * the key fields (privateValue, or publicX and publicY), which the arithmetic helpers read
 * directly. Signing draws a nonce in generateSignatureComponents, derives s in computeSignatureS
 * and DER-encodes (r, s) through ECDSASigValue; verification decodes that same structure.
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
     * Digest name given to the constructor, which also forms the algorithm name: SHA256 gives
     * SHA256withECDSA.
     */
    public String hashAlgorithm;
    private MessageDigest digest;
    private byte[] pendingData;

    /**
     * Output of the most recent digest, overwritten by each hashToInteger call.
     */
    private byte[] hash;
    private PrivateKey privateKey              = null;
    private BigInteger privateValue;
    private BigInteger curveA;
    private BigInteger baseX;
    private BigInteger baseY;
    private BigInteger order;
    /**
     * Holds n-1, the upper bound of the range [1, n-1] that nonces must meet when signing and that
     * r and s must meet when verifying.
     */
    private BigInteger orderMinusOne;
    /**
     * Field prime p, set only when the parameters are an ECDSA_Fp_ParameterSpec and null
     * otherwise; every ECPoint operation uses it as the modulus.
     */
    private BigInteger prime;
    private BigInteger publicX;
    private BigInteger publicY;
    /**
     * Size in bytes of each nonce draw, taken from the two's-complement encoding of n-1; for a
     * 256-bit order with its top bit set this is 33 bytes, because toByteArray adds a sign byte.
     */
    private int byteLength;

    /**
     * getRandom picks this generator once and reuses it for every later signature on this
     * instance; userRandom is read only while this field is still null.
     */
    private SecureRandom random;
    private SecureRandom userRandom;

    //--------------------------------------------------------------------

    public ECDSA(String mdAlg_) throws NoSuchAlgorithmException {
        // The digest must come from one named provider; any failure there becomes an unchecked
        // RuntimeException, not the declared NoSuchAlgorithmException.
        super(mdAlg_ + "withECDSA");

        hashAlgorithm = mdAlg_;
        try {
            this.digest = MessageDigest.getInstance(hashAlgorithm, "Lordara");
        } catch (Exception e) {
            throw new RuntimeException(hashAlgorithm + " is not supported");
        }

        pendingData = null;
    }

    //--------------------------------------------------------------------

    public void engineInitSign(PrivateKey privateKey_)
    throws InvalidKeyException {
        // Checks the key type before the cast below, so a foreign key type fails with
        // InvalidKeyException instead of ClassCastException.
        if (!(privateKey_ instanceof ECDSAPrivateKey)) {
            throw new InvalidKeyException("not a ECDSA private key: "
                    + privateKey_);
        }

        // Passing the very same key object again (checked by reference) only resets the digest and
        // keeps the loaded curve; a different object, even one with equal contents, reloads
        // everything.
        if (this.privateKey != null && this.privateKey == privateKey_) {
            this.digest.reset();
            return;
        }

        ECDSAPrivateKey key = (ECDSAPrivateKey) privateKey_;
        this.privateValue = key.getD();

        ECDSAParams params = key.getParams();
        this.digest.reset();
        // A null params leaves the previously loaded curve in place; signing needs these fields
        // for the nonce size and range.
        setParams(params);

        // Kept only for the reference check above.
        this.privateKey = privateKey_;
    }

    //--------------------------------------------------------------------

    public void engineInitSign(PrivateKey privateKey_,
            SecureRandom random_)
    throws InvalidKeyException {
        engineInitSign(privateKey_);
        // Stored after the key is loaded; getRandom reads it only if no generator has been cached
        // yet.
        userRandom = random_;
    }

    //--------------------------------------------------------------------

    public void engineInitVerify(PublicKey publicKey_)
    throws InvalidKeyException {
        if (!(publicKey_ instanceof ECDSAPublicKey)) {
            throw new InvalidKeyException("not a ECDSA public key: "
                    + publicKey_);
        }
        ECDSAPublicKey key = (ECDSAPublicKey) publicKey_;

        // Q is used in engineVerify as the base of the second scalar multiplication.
        publicX = key.getX();
        publicY = key.getY();
        ECDSAParams params = key.getParams();
        this.digest.reset();
        setParams(params);
    }

    //--------------------------------------------------------------------

    public void engineInitVerify2(ECDSA_Fp_PublicKeyImpl publicKey_)
    throws InvalidKeyException {
        // Does the same as engineInitVerify but takes the concrete key class, so no type check is
        // needed.
        publicX = publicKey_.getX();
        publicY = publicKey_.getY();
        ECDSAParams params = publicKey_.getParams();
        this.digest.reset();
        setParams(params);
    }

    //--------------------------------------------------------------------

    public void engineSetParameter(String param_,
            Object value_)
    throws InvalidParameterException {
        throw new InvalidParameterException("this method is depecated.");
    }

    //--------------------------------------------------------------------

    public void engineSetParameter(AlgorithmParameterSpec params_)
    throws InvalidAlgorithmParameterException {
        // Replaces the curve fields only; the key values and the digest state are left as they
        // are.
        if (params_ instanceof ECDSAParams) {
            setParams((ECDSAParams) params_);
        } else {
            throw new InvalidAlgorithmParameterException();
        }
    }

    //--------------------------------------------------------------------

    public Object engineGetParameter(String param_)
    throws InvalidParameterException {
        throw new InvalidParameterException("this method is depecated.");
    }

    //--------------------------------------------------------------------

    public Object clone()
    throws CloneNotSupportedException {
        // Cloning is refused, so a signer cannot be copied part-way through its input.
        throw new CloneNotSupportedException();
    }

    //--------------------------------------------------------------------

    public byte[] engineSign()
    throws SignatureException {
        // hashToInteger must run before anything else: it finishes and resets the digest, so the
        // signature covers exactly the data updated since init.
        try {
            // Generate the signature
            BigInteger h = hashToInteger();
            // sig[0] is the nonce k and sig[1] is r, the x-coordinate of kG reduced mod n.
            BigInteger[] sig = generateSignatureComponents();
            BigInteger s = computeSignatureS(sig[0], sig[1], h);

            // Encode it
            ECDSASigValue sigVal = new ECDSASigValue(sig[1], s);
            // Any failure in signing or encoding is rewrapped as SignatureException carrying the
            // original exception's text.
            return sigVal.getEncoded();
        } catch (Exception e) {
            throw new SignatureException(e.toString());
        }
    }

    //--------------------------------------------------------------------

    public int engineSign(byte[] buffer_,
            int offset_,
            int len_)
    throws SignatureException {
        // Generate the signature
        BigInteger h = hashToInteger();
        // The signature is computed before the buffer checks, so the digest is used up even when
        // the buffer is then rejected.
        BigInteger[] sig = generateSignatureComponents();
        BigInteger s = computeSignatureS(sig[0], sig[1], h);

        // Encode it
        byte[] rBytes               = sig[1].toByteArray();
        byte[] sBytes               = s.toByteArray();
        if (buffer_ == null) {
            throw new SignatureException("buffer is null");
        }

        // Rough pre-check of the raw r and s lengths against the space after offset_; the exact
        // DER length is checked against len_ below.
        if ((rBytes.length + sBytes.length) > (buffer_.length - offset_)) {
            throw new SignatureException("buffer length is too short");
        }

        try {
            ECDSASigValue sigVal = new ECDSASigValue(sig[1], s);
            byte[] tmp = sigVal.getEncoded();
            // The DER form adds headers: with 32-byte r and s it is 2 + (2+32) + (2+32) = 70
            // bytes, and it must fit in len_.
            if (tmp.length > len_) {
                throw new SignatureException("buffer length is too short");
            }
            System.arraycopy(tmp, 0, buffer_, offset_, tmp.length);
            // Returns the number of bytes actually written, not the caller's len_.
            len_ = tmp.length;
        } catch (SignatureException e) {
            // Rethrows the length error unchanged so the generic encoding message does not replace
            // it.
            throw e;
        } catch (Exception e) {
            throw new SignatureException("error encoding signature");
        }

        return (len_);
    }

    //--------------------------------------------------------------------

    public void engineUpdate(byte data_)
    throws SignatureException {
        // Updates go straight into the digest; nothing is buffered in this class.
        try {
            this.digest.update(data_);
        } catch (Exception e) {
            throw new SignatureException(e.toString());
        }
    }

    //--------------------------------------------------------------------

    public void engineUpdate(byte[] data_)
    throws SignatureException {
        try {
            this.digest.update(data_);
        } catch (Exception e) {
            throw new SignatureException(e.toString());
        }
    }

    //--------------------------------------------------------------------

    public void engineUpdate(byte[] data_,
            int offset_,
            int len_) throws SignatureException {
        try {
            this.digest.update(data_, offset_, len_);
        } catch (Exception e) {
            throw new SignatureException(e.toString());
        }
    }

    //--------------------------------------------------------------------

    public boolean engineVerify(byte[] signature_)
    throws SignatureException {
        BigInteger r;
        BigInteger s;

        // The digest is finished before the signature is decoded, so even a malformed signature
        // uses up the pending data.
        BigInteger h = hashToInteger();
        try {
            // Any decoding exception becomes SignatureException; out-of-range values return false
            // below instead of throwing.
            ECDSASigValue sigVal = new ECDSASigValue(signature_);
            r = sigVal.getR();
            s = sigVal.getS();
        } catch (Exception e) {
            throw new SignatureException("invalid encoding for signature");
        }

        // Check the component's range
        if (r.compareTo(BigInteger.valueOf(1)) < 0 || r.compareTo(orderMinusOne) > 0) {
            return false;
        }

        // Applies the same [1, n-1] rule to s; for a prime order this also ensures s is invertible
        // mod n, so modInverse below succeeds.
        if (s.compareTo(BigInteger.valueOf(1)) < 0 || s.compareTo(orderMinusOne) > 0) {
            return false;
        }

        // Computes w = s^-1, u1 = h·w and u2 = r·w mod n; the signature holds when x(u1·G + u2·Q)
        // mod n equals r.
        BigInteger w = s.modInverse(order);
        BigInteger u1 = h.multiply(w).mod(order);
        BigInteger u2 = r.multiply(w).mod(order);

        ECPoint g = new ECPoint(baseX, baseY);
        ECPoint y = new ECPoint(publicX, publicY);
        ECPoint aa = g.scalarMultiply(u1, prime, curveA);
        ECPoint bb = y.scalarMultiply(u2, prime, curveA);
        ECPoint S = aa.add(bb, prime, curveA);

        // A sum at the point at infinity has no x-coordinate, so it always fails.
        if (! S.equals(ECPoint.INFINITY)) {
            BigInteger v = S.getX();
            // The reduction matters when x ≥ n: with n = 7 and x = 9, v = 2 is compared to r.
            v = v.mod(order);

            if (r.equals(v)) {
                return true;
            }
        }

        return false;
    }

    //--------------------------------------------------------------------

    // the message digest as an integer, cut to the bit length of the order
    private BigInteger hashToInteger() {
        // digest() also resets the digest, so the next sign or verify starts from empty input.
        hash = this.digest.digest();
        BigInteger h = new BigInteger(1, hash);
        // Keeps the leftmost bits when the hash is longer than the order: a 512-bit hash with a
        // 256-bit order gives excess 256 and a right shift of 256; a shorter hash is used whole.
        int excess = hash.length * 8 - order.bitLength();

        return (excess > 0) ? h.shiftRight(excess) : h;
    }

    //--------------------------------------------------------------------

    private BigInteger[] generateSignatureComponents() {
        // Each draw fills byteLength bytes, so candidates cover the full size of the order.
        byte[] rnBytes = new byte[byteLength];
        BigInteger rn;
        BigInteger r;
        SecureRandom randomTmp = getRandom();
        ECPoint point = null;

        // A fresh random nonce is drawn for every signature
        while (true) {
            // rn must be in the range [1,n-1]
            randomTmp.nextBytes(rnBytes);
            // The one-argument constructor reads two's complement, so a draw with its top bit set
            // is negative and is rejected below, as are zero and values above n-1.
            rn = new BigInteger(rnBytes);

            if (rn.compareTo(orderMinusOne) > 0
                    || rn.compareTo(BigInteger.valueOf(1)) < 0) {
                continue;
            }

            ECPoint g = new ECPoint(baseX, baseY);
            point = g.scalarMultiply(rn, prime, curveA);
            // An r of zero cannot be used, so the loop draws a fresh nonce instead.
            r = point.getX().mod(order);

            if (!r.equals(BigInteger.ZERO)) {
                break;
            }
        }

        BigInteger[] value = new BigInteger[2];

        // Returned as {k, r}; callers read k from index 0 and r from index 1.
        value[0] = rn;
        value[1] = r;

        return value;
    }

    //--------------------------------------------------------------------

    private BigInteger computeSignatureS(BigInteger rn_,
            BigInteger r_,
            BigInteger h_) {
        // Computes s = k^-1(h + d·r) mod n, reducing only at the end: with n = 7, k = 3, d = 2, r
        // = 5, h = 1, k^-1 = 5 and s = (10 + 1)·5 mod 7 = 6.
        BigInteger ln = rn_.modInverse(order);        // (1/rn) mod n
        BigInteger dr = privateValue.multiply(r_);    // d * r

        BigInteger hdr = dr.add(h_);                  // (dr + H(m))
        BigInteger s = hdr.multiply(ln).mod(order);   // (1/rn) * (dr + H(m)) % n

        return s;
    }

    //--------------------------------------------------------------------

    private SecureRandom getRandom() {
        // Chosen once: the generator given to engineInitSign if there is one, otherwise a new
        // SecureRandom; the cached choice then stays for the life of the instance.
        if (random == null) {
            if (userRandom != null) {
                random = userRandom;
            } else {
                random = new SecureRandom();
            }
        }

        return random;
    }

    //--------------------------------------------------------------------

    private void setParams(ECDSAParams params_) {
        // A null spec is ignored, leaving whatever curve was loaded before.
        if (params_ == null) {
            return;
        }
        curveA = params_.getA();
        baseX = params_.getGx();
        baseY = params_.getGy();
        order = params_.getOrder();
        // n-1 and the nonce size are derived once here so that sign and verify need not recompute
        // them.
        orderMinusOne = order.subtract(BigInteger.valueOf(1));
        byteLength = orderMinusOne.toByteArray().length;

        // Only prime-field specs supply p; any other ECDSAParams leaves prime null.
        if (params_ instanceof ECDSA_Fp_ParameterSpec) {
            prime = ((ECDSA_Fp_ParameterSpec) params_).getPrime();
        } else {
            prime = null;
        }
    }

}
