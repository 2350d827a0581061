/*
 * Signs and verifies RSA-PSS signatures. Message bytes from either update method go into one
 * shared MessageDigest. Sign or verify then finishes that digest, hands it to the EMSAPSSCodec
 * (which wraps the same digest), and applies the raw RSA exponentiation with the key stored by the
 * matching init call. Because init sets the key and resets the digest, it must come before update
 * and sign or verify. A parameter spec set in advance gives the salt for signing or the salt size
 * for verifying. It is cleared after sign and after a verify that reaches decoding; without it, a
 * fresh salt or size equal to the digest length is used.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

/**
 * RSAPSSSignature is signature algorithm wrapper class using RSA-PSS
 * signature.
 * 
 */
public class RSAPSSSignature extends Signature {

    /**
     * Set by _engineInitSign and read by _engineSign and RSADP; stays null until signing is
     * initialised.
     */
    private RSAPrivateKey privateKey;
    /**
     * Set by _engineInitVerify and read by _engineVerify and RSAEP.
     */
    private RSAPublicKey publicKey;
    /**
     * Every update feeds this one digest, and the PSS codec is built around the same instance.
     */
    private MessageDigest hash;
    private String hashAlg;
    private String algId;
    private EMSAPSSCodec pss;

    /**
     * Holds the parameters for the next operation only; null means the default salt or salt size
     * of one digest length.
     */
    RSAPSSParameterSpec pssparm = null;

    /**
     * RSAPSSSignature starts with default SHA-1
     */
    public RSAPSSSignature() throws NoSuchAlgorithmException,
            NoSuchProviderException {
        // Delegates with SHA1, so the signature name becomes "SHA1withRSAPSS".
        this("SHA1");
    }

    /**
     * Creates RSAPSS signature instance.
     * 
     * @param alg
     *            hash algorithm name
     */
    public RSAPSSSignature(String alg) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        // The name is the hash name plus "withRSAPSS", e.g. "SHA256" gives "SHA256withRSAPSS".
        super(alg + "withRSAPSS");
        hashAlg = alg;
        algId = "1.2.840.113549.1.1.10";
        try {
            // The digest comes from the Lordara provider by name, so a missing provider surfaces
            // as NoSuchProviderException, which is not caught here.
            hash = MessageDigest.getInstance(hashAlg, LordaraProvider.NAME);

            pss = new EMSAPSSCodec(hash);
        } catch (NoSuchAlgorithmException e) {
            // Rethrown with the requested hash name in the message.
            throw new NoSuchAlgorithmException("NoSuchAlgorithm: " + hashAlg);
        }

    }

    /**
     * Creates RSAPSS signature instance.
     * 
     * @param md
     *            message digest to use
     */
    public RSAPSSSignature(MessageDigest md) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        // The caller's digest instance is used directly, so it is shared with whatever else holds
        // it.
        super(md.getAlgorithm() + "withRSAPSS");
        hash = md;
        hashAlg = md.getAlgorithm();
        algId = "1.2.840.113549.1.1.10";
        pss = new EMSAPSSCodec(md);
    }

    protected Object _engineGetParameter(String param)
            throws InvalidParameterException {
        // Returns the pending spec whatever name is asked for; this is null before any spec is set
        // and after an operation has used it.
        return pssparm;
    }

    /**
     * If no parameter is set, the salt length defaults to the digest length
     * and the salt is generated with a HASHDRBG generator.
     */
    protected void _engineSetParameter(AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException {
        // Any spec other than RSAPSSParameterSpec fails the cast with ClassCastException; passing
        // null restores the defaults.
        pssparm = (RSAPSSParameterSpec) params;
    }

    protected void _engineInitSign(PrivateKey privateKey)
            throws InvalidKeyException {

        if (privateKey instanceof RSAPrivateKey) {
            this.privateKey = (RSAPrivateKey) privateKey;
            // The reset drops any bytes hashed before this init, so a new message starts clean.
            hash.reset();
        } else
            throw new InvalidKeyException();
    }

    protected void _engineInitVerify(PublicKey publicKey)
            throws InvalidKeyException {
        if (publicKey instanceof RSAPublicKey) {
            this.publicKey = (RSAPublicKey) publicKey;
            hash.reset();
        } else
            throw new InvalidKeyException();
    }

    protected void _engineSetParameter(String param, Object value)
            throws InvalidParameterException {
    }

    protected byte[] _engineSign() throws SignatureException {
        if (pssparm == null) {
            // The default salt is as long as the digest, e.g. 20 bytes for SHA1.
            byte[] salt = new byte[hash.getDigestLength()];
            try {
                // The generator name joins "HASHDRBG" with the hash name, e.g. "HASHDRBGSHA1"; any
                // failure to get it or draw bytes becomes SignatureException.
                SecureRandom sr = SecureRandom.getInstance("HASHDRBG"
                        + hashAlg, LordaraProvider.NAME);
                sr.nextBytes(salt);
            } catch (Exception e) {
                throw new SignatureException("fail to generate salt");
            }
            pssparm = new RSAPSSParameterSpec(salt);
        }
        byte[] salt = pssparm.getSalt();
        // Cleared so the next signature draws a new salt unless a new spec is set first.
        pssparm = null;

        int modBits = privateKey.getModulus().bitLength();
        byte[] EM = null;
        try {
            // digest() finishes the message and resets the digest for the next one. Encoding into
            // modBits - 1 bits keeps the encoded integer below the modulus; a 2048-bit modulus
            // gives 2047 bits.
            EM = pss.encode(hash.digest(), modBits - 1, salt);
        } catch (CloneNotSupportedException e) {
            throw new SignatureException("digiest-" + hashAlg
                    + " is not clonable class");
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex.toString());
        }

        BigInteger m = new BigInteger(1, EM);
        BigInteger s = RSADP(m);

        // Signature length in bytes, rounded up: a 2048-bit modulus gives (2048+7)/8 = 256.
        int k = (modBits + 7) / 8;
        return I2OSP(s, k);
    }

    // RSA private-key operation used for signing
    private BigInteger RSADP(BigInteger c) {
        // Accepts only 0 <= c <= n-1 and computes c^d mod n with the private exponent alone,
        // without the CRT components.
        BigInteger n = privateKey.getModulus();
        if (c.compareTo(BigInteger.ZERO) >= 0
                && c.compareTo(n.subtract(BigInteger.ONE)) <= 0) {
            return c.modPow(privateKey.getPrivateExponent(),
                    privateKey.getModulus());
        } else
            throw new IllegalArgumentException();

    }

    // RSA public-key operation used for verification
    private BigInteger RSAEP(BigInteger m) {
        // Same range rule as RSADP; computes m^e mod n.
        BigInteger n = publicKey.getModulus();
        if (m.compareTo(BigInteger.ZERO) >= 0
                && m.compareTo(n.subtract(BigInteger.ONE)) <= 0) {
            BigInteger e = publicKey.getPublicExponent();
            return m.modPow(e, n);
        } else
            throw new IllegalArgumentException();
    }

    /**
     * Converts a BigInteger to octet string of length k (in big endian).
     */
    public byte[] I2OSP(BigInteger s, int k) {
        // toByteArray gives a minimal two's-complement form, which can be shorter than k or carry
        // one extra leading 0x00 sign byte.
        byte[] result = s.toByteArray();
        if (result.length < k) {
            // Too short: the bytes are right-aligned in a zero-filled array of k bytes.
            byte[] newResult = new byte[k];
            System.arraycopy(result, 0, newResult, k - result.length,
                    result.length);
            result = newResult;
        } else if (result.length > k) {
            // Too long: only leading zero bytes may be dropped. For example, a 256-byte value with
            // its top bit set comes back as 257 bytes, limit is 1, and that 0x00 is removed.
            int limit = result.length - k;
            for (int i = 0; i < limit; ++i)
                if (result[i] != 0) {
                    throw new IllegalArgumentException("integer too large");
                }
            byte[] newResult = new byte[k];
            System.arraycopy(result, limit, newResult, 0, k);
            result = newResult;
        }
        return result;
    }

    protected void _engineUpdate(byte b) throws SignatureException {

        // Only the digest sees the data; no message bytes are kept here.
        hash.update(b);

    }

    protected void _engineUpdate(byte[] b, int off, int len)
            throws SignatureException {
        hash.update(b, off, len);
    }

    protected boolean _engineVerify(byte[] sigBytes) throws SignatureException {
        if (pssparm == null) {
            // Without a spec, the expected salt size is the digest length, which matches signing's
            // default.
            pssparm = new RSAPSSParameterSpec(hash.getDigestLength());
        }

        int modBits = publicKey.getModulus().bitLength();
        int k = (modBits + 7) / 8;
        // A signature must be exactly k bytes, e.g. 256 for a 2048-bit modulus; any other length
        // fails without an exception.
        if (sigBytes.length != k) {
            return false;
        }
        BigInteger s = new BigInteger(1, sigBytes);
        // Values at or above the modulus are rejected here, because RSAEP would throw on them.
        if (s.compareTo(publicKey.getModulus()) >= 0) {
            return false;
        }
        BigInteger m = RSAEP(s);
        // emLen rounds emBits up to bytes: a 2048-bit modulus gives emBits 2047 and emLen 256.
        int emBits = modBits - 1;
        int emLen = (emBits + 7) / 8;
        byte[] EM = m.toByteArray();

        // Rejects the recovered value if its toByteArray form, counting any sign byte, is longer
        // than emLen.
        if (EM.length > emLen) {
            return false;
        }

        if (EM.length < emLen) {
            // Shorter results are left-padded with zeros so the codec always receives emLen bytes.
            byte[] newEM = new byte[emLen];
            System.arraycopy(EM, 0, newEM, emLen - EM.length, EM.length);
            EM = newEM;
        }
        boolean result = false;
        try {
            byte[] mHash = hash.digest();
            // Any exception from digesting or decoding is counted as a failed verification.
            result = pss.decode(mHash, EM, emBits, pssparm.getSize());
        } catch (Exception x) {
            x.printStackTrace();

            result = false;
        }
        // Runs only when decoding was reached; the early false returns above leave the pending
        // spec in place.
        pssparm = null;
        return result;

    }

}
