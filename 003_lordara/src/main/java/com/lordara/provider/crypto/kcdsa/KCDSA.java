/*
 * Signs and verifies messages with KCDSA over a prime group (p, q, g). Key initialisation stores
 * the key values, lays the public value y into a 64-byte block, and feeds that block into the
 * message digest, so every message hash is taken over that block followed by the message bytes.
 * Signing finishes that hash, picks a random k below q, takes R as the second digest of g^k mod p,
 * sets E to (R xor hash) mod q and s to x(k − E) mod q, and encodes (R, s). Verification rebuilds
 * g^k as y^s·g^E mod p, hashes it and compares the result with R. After each sign or verify the
 * digest is reset and refed the y block, so the same object can handle the next message without a
 * new init.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.md.HAS160;
import com.lordara.provider.crypto.md.SHA1;

import java.math.BigInteger;
import java.security.DigestException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

/**
 * Signature Algorithm : KCDSA
 */

public class KCDSA extends Signature {
    protected String hashAlgorithm;

    //For Sign
    private byte[] paddedY;
    /**
     * Private value x, set only by the sign initialisers and used as the multiplier when computing
     * s.
     */
    private BigInteger privateExponent;
    /**
     * Public value y, set by both sign and verify init; it is the source of the 64-byte block that
     * prefixes every message hash.
     */
    private BigInteger publicValue;

    //For Key init
    private BigInteger p;
    /**
     * Group order; it bounds k, is the modulus for E and s, and sets the valid range for s during
     * verification.
     */
    private BigInteger q;
    private BigInteger g;

    //Message Digest & etc
    private MessageDigest messageDigest;
    /**
     * Second digest of the same algorithm, used only to hash the group element; keeping it
     * separate leaves the message digest's running state untouched.
     */
    private MessageDigest verifyDigest;
    /**
     * Buffers of digestLength bytes, allocated in initParams, so no signing or verifying works
     * before a key has been set.
     */
    private byte[] messageHash;
    private byte[] xorBuffer;
    /**
     * Fixed once in the constructor; it sets the size of R, of the message hash and of the XOR
     * buffer.
     */
    private int digestLength;

    // R Value
    private byte[] signatureR;
    private static BigInteger zero = BigInteger.valueOf(0L);
    /**
     * Chosen lazily by getRandom on the first k and then kept for the life of this object.
     */
    private SecureRandom random;
    private SecureRandom suppliedRandom;


    /**
     * Constructor
     */
    public KCDSA(String hash) throws NoSuchAlgorithmException {
        // The algorithm name is the hash name plus "withKCDSA", for example "HAS160withKCDSA".
        super(hash + "withKCDSA");
        this.hashAlgorithm = hash;
        try {
            // SHA1 and HAS160 are built directly; any other name is fetched from the provider
            // named LordaraProvider.NAME, and both digests always use the same algorithm so their
            // lengths match.
            if (hash.equalsIgnoreCase("SHA1")) {
                messageDigest = new SHA1();
                verifyDigest = new SHA1();
            } else if (hash.equalsIgnoreCase("HAS160")) {
                messageDigest = new HAS160();
                verifyDigest = new HAS160();
            } else {
                messageDigest = MessageDigest.getInstance(hash,
                        LordaraProvider.NAME);
                verifyDigest = MessageDigest.getInstance(hash,
                        LordaraProvider.NAME);
            }
            digestLength = messageDigest.getDigestLength();
        } catch (Exception e) {
            // Any failure, including an unknown hash, becomes an unchecked RuntimeException rather
            // than the declared NoSuchAlgorithmException.
            throw new RuntimeException(hash + " is not supported");
        }
    }

    /**
     * Init Algorithm for SIGN
     *
     * @param akey
     * @throws InvalidKeyException
     */
    protected void _engineInitSign(PrivateKey akey) throws InvalidKeyException {
        // The signer also needs y because the message hash is prefixed with y's padded bytes.
        if (akey instanceof KCDSAPrivateKey) {
            KCDSAPrivateKey kcdsaprivatekey = (KCDSAPrivateKey) akey;
            privateExponent = kcdsaprivatekey.getX();
            publicValue = kcdsaprivatekey.getY();
            initParams(kcdsaprivatekey.getParams());
        } else {
            throw new InvalidKeyException("not a KCDSA private key: " + akey);
        }
    }

    /**
     * Init Algorithm for SIGN
     *
     * @param akey
     * @param secureRandom
     * @throws InvalidKeyException
     */
    protected void _engineInitSign(PrivateKey akey, SecureRandom secureRandom)
            throws InvalidKeyException {
        if (akey instanceof KCDSAPrivateKey) {
            KCDSAPrivateKey kcdsaprivatekey = (KCDSAPrivateKey) akey;
            privateExponent = kcdsaprivatekey.getX();
            publicValue = kcdsaprivatekey.getY();
            // getRandom consults this only while no generator has been chosen yet; once one is in
            // place it keeps being used.
            this.suppliedRandom = secureRandom;
            initParams(kcdsaprivatekey.getParams());
        } else {
            throw new InvalidKeyException("not a KCDSA private key: " + akey);
        }
    }


    /**
     * Initialize Algorithm for VERIFY
     *
     * @param key
     * @throws InvalidKeyException
     */
    protected void _engineInitVerify(PublicKey key) throws InvalidKeyException {
        // Only the reported algorithm name is checked before the cast to KCDSAPublicKey.
        if (key.getAlgorithm().equals("KCDSA")
                || key.getAlgorithm().equals("kcdsa")) {
            KCDSAPublicKey kcdsapublickey = (KCDSAPublicKey) key;
            publicValue = kcdsapublickey.getY();
            initParams(kcdsapublickey.getParams());
        } else {
            throw new InvalidKeyException("not a KCDSA public key: " + key);
        }
    }

    /**
     * Set Parameter of Algorithm
     *
     * @param s
     * @param obj
     * @throws InvalidParameterException
     */
    protected void _engineSetParameter(String s, Object obj)
            throws InvalidParameterException {
        throw new InvalidParameterException("this method is depecated.");
    }

    /**
     * Initialize Parameter for Algorithm
     *
     * @param algorithmParameterSpec
     * @throws InvalidAlgorithmParameterException
     */
    protected void _engineSetParameter(AlgorithmParameterSpec
            algorithmParameterSpec)
            throws InvalidAlgorithmParameterException {
        // Only p, q and g are replaced here; the next key initialisation overwrites all three from
        // the key's own parameters.
        if (algorithmParameterSpec instanceof KCDSAParams) {
            KCDSAParams kcdsaparams = (KCDSAParams) algorithmParameterSpec;
            this.p = kcdsaparams.getP();
            this.q = kcdsaparams.getQ();
            this.g = kcdsaparams.getG();
        } else {
            throw new InvalidAlgorithmParameterException();
        }
    }


    /**
     * Get Parameter for Algorithm
     *
     * @param s
     * @return
     * @throws InvalidParameterException
     */
    protected Object _engineGetParameter(String s)
            throws InvalidParameterException {
        throw new InvalidParameterException("this method is depecated.");
    }

    /**
     * clone
     *
     * @return Object
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Sign
     *
     * @return byte[]
     * @throws SignatureException
     */
    protected byte[] _engineSign() throws SignatureException {

        byte[] result = null;
        try {

            // Hash the message
            messageDigest.digest(messageHash, 0, digestLength);

            // Generate K
            BigInteger k = generateK();

            computeR(k);

            BigInteger e = computeE();

            // k − E can be negative; BigInteger.mod still gives a value in [0, q). Example: q =
            // 11, x = 3, k = 4, E = 7 gives a = 3·(−3) = −9, and −9 mod 11 = 2.
            BigInteger a = privateExponent.multiply(k.subtract(e));

            BigInteger s = a.mod(q);
            // Check Zero
            while (s.compareTo(zero) == 0) {
                k = generateK();
                computeR(k);
                e = computeE();
                a = privateExponent.multiply(k.subtract(e));
                s = a.mod(q);
            }
            KCDSASignedData kcdsaSignedData = new KCDSASignedData(signatureR,
                    s);
            result = kcdsaSignedData.getEncoded();
        } catch (Exception exception) {
            // Every failure is rethrown as a SignatureException that carries only the original
            // message.
            throw new SignatureException(exception.getMessage());
        }

        // Restart the digest with the padded public value for the next signature
        messageDigest.reset();
        messageDigest.update(paddedY);
        return result;
    }

    /**
     * Sign
     *
     * @param abyte0
     * @param i
     * @param j
     * @return int
     * @throws SignatureException
     */
    protected int _engineSign(byte[] abyte0, int i, int j)
            throws SignatureException {
        byte[] signBytes = null;
        int k;
        try {
            // Hash the message
            messageDigest.digest(messageHash, 0, digestLength);

            // Generate K
            BigInteger k1 = generateK();
            computeR(k1);
            BigInteger e = computeE();
            BigInteger a = privateExponent.multiply(k1.subtract(e));
            BigInteger s = a.mod(q);

            while (s.compareTo(zero) == 0) {
                k1 = generateK();
                computeR(k1);
                e = computeE();
                a = privateExponent.multiply(k1.subtract(e));
                s = a.mod(q);
            }

            KCDSASignedData kcdsaSignedData = new KCDSASignedData(signatureR,
                    s);
            signBytes = kcdsaSignedData.getEncoded();

            // Free space is measured from offset i to the end of abyte0. Example: a 100-byte array
            // with i = 60 leaves 40 bytes, so a 48-byte signature throws.
            if (signBytes.length > abyte0.length - i) {
                throw new SignatureException("Too Short Buffer");
            }
            System.arraycopy(signBytes, 0, abyte0, i, signBytes.length);
            // Returns the number of signature bytes written at offset i.
            k = signBytes.length;

        } catch (Exception exception) {
            throw new SignatureException(exception.getMessage());
        }
        // Restart the digest with the padded public value for the next signature
        messageDigest.reset();
        messageDigest.update(paddedY);
        return k;
    }


    /**
     * Update for Core (Use Hash Only)
     *
     * @param byte0
     * @throws SignatureException
     */
    protected void _engineUpdate(byte byte0) throws SignatureException {
        try {
            // Message bytes go into the digest after the y block that was fed at init or after the
            // last sign or verify.
            messageDigest.update(byte0);
        } catch (Exception e) {
            throw new SignatureException(e.toString());
        }
    }

    /**
     * Update
     *
     * @param abyte0
     * @param i
     * @param j
     * @throws SignatureException
     */
    protected void _engineUpdate(byte[] abyte0, int i, int j)
            throws SignatureException {
        try {
            messageDigest.update(abyte0, i, j);
        } catch (Exception e) {
            throw new SignatureException(e.toString());
        }
    }

    /**
     * verify
     *
     * @param abyte0
     * @return boolean
     * @throws SignatureException
     */
    protected boolean _engineVerify(byte[] abyte0) throws SignatureException {
        try {
            // Splits the encoded signature into the raw R bytes and the integer s.
            KCDSASignedData signedData = new KCDSASignedData(abyte0);
            byte[] r = signedData.getR();
            BigInteger s = signedData.getS();
            // Verify the length
            if (r.length != digestLength) {
                // The digest is reset and refed before the exception so the next message still
                // starts from the y block.
                messageDigest.reset();
                messageDigest.update(paddedY);
                throw new SignatureException("Invalid R length");
            }
            // Verify the Range of S
            else if (s.compareTo(q) >= 0 || s.compareTo(zero) <= 0) {
                messageDigest.reset();
                messageDigest.update(paddedY);
                throw new SignatureException("Invalid S");
            }

            // R is copied into the shared buffer that computeE reads.
            System.arraycopy(r, 0, signatureR, 0, digestLength);
            messageDigest.digest(messageHash, 0, digestLength);
            BigInteger e = computeE();

            // With y = g^(x^-1 mod q), as the key pair generator builds it, y^s = g^(k − E), so
            // multiplying by g^E gives back the g^k that produced R at signing.
            BigInteger input = publicValue.modPow(s, p).multiply(
                    g.modPow(e, p));
            input = input.mod(p);
            messageDigest.reset();
            messageDigest.update(paddedY);

            // toByteArray can add a leading zero sign byte; it is dropped when the next byte has
            // its top bit set. Example: 0x80 encodes as {0x00, 0x80} and becomes {0x80}.
            byte[] tmpBuf = input.toByteArray();
            if (tmpBuf[0] == 0 && (tmpBuf[1] & 0xFFFFFF80) != 0) {
                byte[] tmpBuf2 = new byte[tmpBuf.length - 1];
                System.arraycopy(tmpBuf, 1, tmpBuf2, 0, tmpBuf2.length);
                tmpBuf = tmpBuf2;
            }
            // The value is left-padded with zeros to the byte length of p (128 bytes for a
            // 1024-bit p), which matches the layout used in computeR.
            byte[] output = new byte[(p.bitLength() + 7) / 8];
            System.arraycopy(tmpBuf, 0, output, output.length - tmpBuf.length, tmpBuf.length);
            verifyDigest.update(output);
            output = verifyDigest.digest();
            // Arrays.equals also compares lengths, so R has to match all digestLength bytes.
            return Arrays.equals(output, signatureR);
        } catch (Exception exception) {
            throw new SignatureException(
                    "invalid encoding for signature");
        }
    }

    /**
     * generate k
     * 0 < k < q
     *
     * @return BigInteger
     */
    private BigInteger generateK() {
        // The buffer holds q.bitLength()/8 bytes (20 for a 160-bit q); candidates are redrawn
        // while they are not below q.
        byte[] tmpBuf = new byte[q.bitLength() / 8];
        BigInteger k = null;

        // Get Random
        getRandom();

        do {
            random.nextBytes(tmpBuf);
            k = new BigInteger(1, tmpBuf);
        } while (k.compareTo(q) != -1);


        return k;
    }

    /**
     * compute R
     *
     * @param k
     * @throws DigestException
     */
    private void computeR(BigInteger k) throws DigestException {
        // g^k mod p is serialised exactly as in verification, so both sides hash identical bytes.
        BigInteger tmp = g.modPow(k, p);
        byte[] tmpBuf = tmp.toByteArray();
        if (tmpBuf[0] == 0 && (tmpBuf[1] & 0xFFFFFF80) != 0) {
            byte[] tmpBuf2 = new byte[tmpBuf.length - 1];
            System.arraycopy(tmpBuf, 1, tmpBuf2, 0, tmpBuf2.length);
            tmpBuf = tmpBuf2;
        }
        byte[] output = new byte[(p.bitLength() + 7) / 8];
        System.arraycopy(tmpBuf, 0, output, output.length - tmpBuf.length, tmpBuf.length);
        verifyDigest.update(output);
        // digest writes the hash into signatureR and resets verifyDigest for its next use.
        verifyDigest.digest(signatureR, 0, digestLength);
    }

    /**
     * Compute E
     *
     * @return
     */
    private BigInteger computeE() {
        // XORs the first digestLength bytes of R with the message hash into the scratch buffer.
        for (int i = 0; i < digestLength; i++)
            xorBuffer[i] = (byte) (signatureR[i] ^ messageHash[i]);

        // The XOR result is read as an unsigned integer and reduced mod q.
        BigInteger e = (new BigInteger(1, xorBuffer)).mod(q);
        return e;
    }

    /**
     * get SecureRandom
     *
     * @return SecureRandom
     */
    private SecureRandom getRandom() {
        // The first call decides the generator: the one given to initSign if present, otherwise a
        // new SecureRandom.
        if (this.random == null) {
            if (suppliedRandom != null) {
                random = suppliedRandom;
            } else {
                random = new SecureRandom();
            }
        }
        return random;
    }

    /**
     * initialize the KCDSA Parameters
     *
     * @param params
     */
    private void initParams(KCDSAParams params) {
        // Buffers are sized from the digest chosen in the constructor.
        messageHash = new byte[digestLength];
        xorBuffer = new byte[digestLength];
        signatureR = new byte[digestLength];

        /*
		  Key Init
		*/
        paddedY = new byte[64];
        // y's bytes are right-aligned in 64 bytes. When longer than 64 only the last 64 bytes are
        // kept; when shorter they are zero-padded on the left. Example: 20 bytes land at offset
        // 44.
        byte[] mod = publicValue.toByteArray();
        int srcPos = mod.length > 64 ? mod.length - 64 : 0;
        int destPos = mod.length > 64 ? 0 : 64 - mod.length;
        int length = mod.length > 64 ? 64 : mod.length;
        System.arraycopy(mod, srcPos, paddedY, destPos, length);
        // Resetting discards any data already fed to the digest before the y block goes in.
        messageDigest.reset();
        messageDigest.update(paddedY);
        // p, q and g from the key replace any values set through _engineSetParameter.
        this.p = params.getP();
        this.q = params.getQ();
        this.g = params.getG();
    }

}
