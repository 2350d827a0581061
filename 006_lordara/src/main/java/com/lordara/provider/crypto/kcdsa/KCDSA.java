package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.md.HAS160;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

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
 * KCDSA signature engine. The message digest is primed with Z, 64 bytes derived from Y, so H
 * covers Z followed by the message. A second digest of the same kind hashes W, so it never
 * disturbs that running message hash.
 */
public class KCDSA extends Signature {
    private MessageDigest dataSeed;
    private MessageDigest TMP_md;

    private KCDSAParams params;
    private BigInteger presetP;
    private BigInteger presetQ;
    private BigInteger presetG;
    private BigInteger presetX;
    private BigInteger presetY;
    private byte[] H;
    private byte[] E_byte;
    private byte[] R;
    private byte[] Z;
    private int digestLen;

    private SecureRandom signingRandom;
    private SecureRandom appRandom;

    protected String hashAlgorithm;

    static final BigInteger ZERO = BigInteger.valueOf(0);

    public KCDSA(String hashAlgorithm)
            throws NoSuchAlgorithmException {
        super(hashAlgorithm + "withKCDSA");

        this.hashAlgorithm = hashAlgorithm;
        try {

            // Names match case-insensitively. An unmatched name leaves dataSeed null, so
            // getDigestLength throws, and this is reported as a RuntimeException naming the
            // algorithm.
            if (hashAlgorithm.equalsIgnoreCase("SHA1")) {
                dataSeed = new SHA1();
                TMP_md = new SHA1();
            } else if (hashAlgorithm.equalsIgnoreCase("HAS160")) {
                dataSeed = new HAS160();
                TMP_md = new HAS160();
            } else if (hashAlgorithm.equalsIgnoreCase("SHA224")) {
                dataSeed = new SHA224();
                TMP_md = new SHA224();
            } else if (hashAlgorithm.equalsIgnoreCase("SHA256")) {
                dataSeed = new SHA256();
                TMP_md = new SHA256();
            } else if (hashAlgorithm.equalsIgnoreCase("SHA384")) {
                dataSeed = new SHA384();
                TMP_md = new SHA384();
            } else if (hashAlgorithm.equalsIgnoreCase("SHA512")) {
                dataSeed = new SHA512();
                TMP_md = new SHA512();
            }

            digestLen = dataSeed.getDigestLength();
        } catch (Exception ex) {
            throw new RuntimeException(hashAlgorithm + " is not supported");
        }
    }

    /**
     * @param privateKey KCDSA instance that include private key
     * @throws InvalidKeyException This is thrown if given PrivateKey is invalid
     */
    @Override
    protected void _engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (!(privateKey instanceof KCDSAPrivateKey))
            throw new InvalidKeyException("not a KCDSA private key: " + privateKey);
        KCDSAPrivateKey kcdsaPrivateKey = (KCDSAPrivateKey) privateKey;
        presetX = kcdsaPrivateKey.getX();
        presetY = kcdsaPrivateKey.getY();
        initialize(kcdsaPrivateKey.getParams());
    }

    /**
     * @param privateKey KCDSA instance that include private key
     * @param random     the source of randomness
     * @throws InvalidKeyException This is thrown if given PrivateKey is invalid
     */
    @Override
    protected void _engineInitSign(PrivateKey privateKey, SecureRandom random)
            throws InvalidKeyException {
        if (!(privateKey instanceof KCDSAPrivateKey))
            throw new InvalidKeyException("not a KCDSA private key: " + privateKey);

        KCDSAPrivateKey kcdsaPrivateKey = (KCDSAPrivateKey) privateKey;

        presetX = kcdsaPrivateKey.getX();
        presetY = kcdsaPrivateKey.getY();
        // appRandom is only taken up while no signing generator exists yet. Once one has been
        // created, later inits keep it.
        appRandom = random;
        initialize(kcdsaPrivateKey.getParams());
    }

    /**
     * @param publicKey KCDSA instance that include public key
     * @throws InvalidKeyException Thrown if given PublicKey is invalid
     */
    @Override
    protected void _engineInitVerify(PublicKey publicKey)
            throws InvalidKeyException {
        // Only the reported algorithm name is checked, in exactly these two spellings. The cast
        // still needs the key to implement KCDSAPublicKey.
        if ((!publicKey.getAlgorithm().equals("KCDSA")) && (!publicKey.getAlgorithm().equals("kcdsa")))
            throw new InvalidKeyException("not a KCDSA public key: " + publicKey);
        KCDSAPublicKey kcdsaPublicKey = (KCDSAPublicKey) publicKey;
        presetY = kcdsaPublicKey.getY();
        initialize(kcdsaPublicKey.getParams());
    }

    /**
     * deprecated.
     *
     * @param s     deprecated
     * @param obj   deprecated
     * @throws InvalidParameterException always
     */
    @Override
    protected void _engineSetParameter(String s, Object obj)
            throws InvalidParameterException {
        throw new InvalidParameterException("this method is depecated.");
    }

    /**
     * @param params KCDSAParams that include p, q , g
     * @throws InvalidAlgorithmParameterException if params isn't KCDSAParams instance
     */
    @Override
    protected void _engineSetParameter(AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException {
        if (params instanceof KCDSAParams) {
            // Only p, q and g change. Z, the buffers and the primed digest stay as the last init
            // set them.
            setParams((KCDSAParams) params);
        } else {
            throw new InvalidAlgorithmParameterException();
        }
    }

    /**
     * deprecated, always throws.
     *
     * @param params deprecated
     * @return never returns
     * @throws InvalidParameterException always
     */
    @Override
    protected Object _engineGetParameter(String params)
            throws InvalidParameterException {
        throw new InvalidParameterException("this method is depecated.");
    }

    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Generate signature.
     *
     * @return generated signature, encoded the R, S
     * @throws SignatureException This is thrown if fail to generate signature
     */
    @Override
    protected byte[] _engineSign()
            throws SignatureException {
        byte[] sig = null;
        try {
            KCDSASignedData sd;
            BigInteger S;
            BigInteger K2;
            BigInteger E;
            // H must come first. Digesting finishes the hash of Z and the message and resets
            // dataSeed, which reset() primes again afterwards.
            generateH();

            // A fresh K is drawn whenever S comes out zero, since verification rejects a zero S.
            do {
                K2 = generateK();
                generateR(K2);
                E = generateE();
                S = generateS(K2, E);
            } while (S.compareTo(ZERO) == 0);

            sd = new KCDSASignedData(R, S);
            sig = sd.getEncoded();
        } catch (Exception e) {
            throw new SignatureException(e.getMessage());
        }
        // The digest is primed with Z again, so the next message is hashed under the same prefix.
        this.reset();
        return sig;
    }

    /**
     * Generate signature, and store result into given @param outbuf
     *
     * @param outbuf including result of signature
     * @param offset index to be stored
     * @param len    max length of result
     * @return signature length
     * @throws SignatureException if signing fails or the buffer is too short
     */
    @Override
    protected int _engineSign(byte[] outbuf, int offset, int len)
            throws SignatureException {
        byte[] sig = null;
        try {
            KCDSASignedData sd;
            BigInteger S;
            BigInteger K2;
            BigInteger E;

            generateH();

            do {
                K2 = generateK();
                generateR(K2);
                E = generateE();
                S = generateS(K2, E);
            } while (S.compareTo(ZERO) == 0);

            sd = new KCDSASignedData(R, S);
            sig = sd.getEncoded();

            // The check is against the space after offset. The signature is already computed when
            // this throws.
            if (sig.length > (outbuf.length - offset)) {
                throw new SignatureException("Too Short Buffer");
            }
            System.arraycopy(sig, 0, outbuf, offset, sig.length);

        } catch (Exception e) {
            throw new SignatureException(e.getMessage());
        }
        this.reset();
        return sig.length;
    }

    /**
     * update data into MessageDigester
     *
     * @param b the data for digesting
     * @throws SignatureException if the digest update fails
     */
    @Override
    protected void _engineUpdate(byte b)
            throws SignatureException {
        try {
            dataSeed.update(b);
        } catch (Exception ex) {
            throw new SignatureException(ex.toString());
        }
    }

    /**
     * update data into MessageDigester
     *
     * @param b   the data for digesting
     * @param off offset
     * @param len length
     * @throws SignatureException if the digest update fails
     */
    @Override
    protected void _engineUpdate(byte[] b, int off, int len)
            throws SignatureException {
        try {
            dataSeed.update(b, off, len);
        } catch (Exception ex) {
            throw new SignatureException(ex.toString());
        }
    }

    /**
     * Verify Signature.
     *
     * @param sigBytes generated signature for verification
     * @return true if the signature is valid
     * @throws SignatureException if the signature can't be checked
     */
    @Override
    protected boolean _engineVerify(byte[] sigBytes)
            throws SignatureException {
        BigInteger WW = null;
        BigInteger EE = null;
        byte[] RR = null;
        BigInteger SS = null;

        KCDSASignedData sd;
        try {
            // Every failure in this block, including the length and range checks below, surfaces
            // as the same "invalid encoding" SignatureException.
            sd = new KCDSASignedData(sigBytes);
            RR = sd.getR();
            SS = sd.getS();

            // R must be exactly digestLen bytes and S must lie in 1..q-1.
            if (RR.length != digestLen) {
                throw new SignatureException("Invalid R length");
            }
            if (SS.compareTo(presetQ) >= 0 || SS.compareTo(ZERO) <= 0) {
                throw new SignatureException("Invalid S");
            }
            // The received R goes into the field R, so generateE and isEqual both work from it.
            System.arraycopy(RR, 0, R, 0, digestLen);
            generateH();
            EE = generateE();
            WW = generateWW(SS, EE);
            // Reset before returning so the next update starts after Z.
            reset();
            return isEqual(WW);
        } catch (Exception e) {
            reset();
            throw new SignatureException("invalid encoding for signature");
        }
    }

    /**
     * compare hashed data of W with R.
     *
     * @param W value recomputed from the signature.
     * @return if true, the signature is valid.
     */
    private boolean isEqual(BigInteger W) {
        // toByteArray adds a leading zero when the top bit is set. Stripping it and left-padding
        // to p's byte length must match generateR exactly, or valid signatures stop matching.
        byte[] w = W.toByteArray();

        // drop the leading sign byte
        if (w[0] == 0x0 && ((w[1] & 0x80) != 0)) {
            byte[] w2 = new byte[w.length - 1];
            System.arraycopy(w, 1, w2, 0, w2.length);
            w = w2;
        }

        // Example: a 2048-bit p gives 256, so a 255-byte W gets one leading zero.
        int p_len = presetP.bitLength() / 8;
        int w_len = w.length;
        if (w_len < p_len) {
            byte[] w2 = new byte[p_len];
            System.arraycopy(w, 0, w2, p_len - w_len, w_len);
            w = w2;
        }

        TMP_md.update(w);
        byte[] r = TMP_md.digest();

        return Arrays.equals(r, R);
    }

    /**
     * generate K, the random value.
     *
     * @return random value K.
     */
    private BigInteger generateK() {
        // This is q's length in bytes: a 256-bit q gives 32. Values at or above q are drawn again,
        // so K lies in 0..q-1.
        byte[] r = new byte[presetQ.bitLength() / 8];
        BigInteger K = null;

        // Called for its side effect of setting the signingRandom field.
        getSigningRandom();
        do {
            signingRandom.nextBytes(r);
            K = new BigInteger(1, r);
        } while (K.compareTo(presetQ) != -1);
        return K;
    }

    /**
     * Computes Y^S * G^E mod p. If Y = G^(X^-1 mod q), then with S = X(K-E) this equals G^K, the W
     * used when signing.
     */
    private BigInteger generateWW(BigInteger S, BigInteger E) {
        BigInteger YS = presetY.modPow(S, presetP);
        BigInteger GE = presetG.modPow(E, presetP);
        BigInteger YSGE = YS.multiply(GE);
        return YSGE.mod(presetP);
    }

    /**
     * generate R
     *
     * @param K random value
     * @throws DigestException if the digest can't be written into R
     */
    private void generateR(BigInteger K) throws DigestException {
        BigInteger W = presetG.modPow(K, presetP);
        byte[] w = W.toByteArray();
        // drop the leading sign byte
        if (w[0] == 0x0 && ((w[1] & 0x80) != 0)) {
            byte[] w2 = new byte[w.length - 1];
            System.arraycopy(w, 1, w2, 0, w2.length);
            w = w2;
        }
        int p_len = presetP.bitLength() / 8;
        int w_len = w.length;
        if (w_len < p_len) {
            byte[] w2 = new byte[p_len];
            System.arraycopy(w, 0, w2, p_len - w_len, w_len);
            w = w2;
        }
        TMP_md.update(w);
        // Writes digestLen bytes straight into R, which initialize sized to digestLen. digest also
        // resets TMP_md for its next use.
        TMP_md.digest(R, 0, digestLen);
    }

    /**
     * generate H
     *
     * @throws DigestException if the digest can't be written into H
     */
    private void generateH() throws DigestException {
        // digest resets dataSeed and drops the Z prefix, so callers must call reset() afterwards.
        dataSeed.digest(H, 0, digestLen);
    }

    /**
     * generate E
     *
     * @return E value
     */
    private BigInteger generateE() {
        for (int i = 0; i < digestLen; i++) {
            // E is R xor H, read as an unsigned integer and reduced mod q.
            E_byte[i] = (byte) (R[i] ^ H[i]);
        }
        BigInteger t = new BigInteger(1, E_byte);
        return t.mod(presetQ);
    }

    /**
     * generate S.
     *
     * @param K random value
     * @param E generated from generateE method
     * @return S value
     */
    private BigInteger generateS(BigInteger K, BigInteger E) {
        // mod returns a value in 0..q-1 even when K-E is negative. Example: X 2, K 3, E 5, q 7
        // give 2*(-2) = -4, which becomes 3.
        BigInteger KE = K.subtract(E);
        BigInteger XKE = presetX.multiply(KE);
        return XKE.mod(presetQ);
    }

    /**
     * get the SecureRandom used for signing, creating one if none is set.
     *
     * @return SecureRandom
     */
    private SecureRandom getSigningRandom() {
        // Created once, then cached for the life of this object.
        if (signingRandom == null) {
            if (appRandom != null) {
                signingRandom = appRandom;
            } else {
                signingRandom = new SecureRandom();
            }
        }
        return signingRandom;
    }

    /**
     * initialize for generating signature.
     *
     * @param kcdsaParameterSpec domain parameters p, q, g
     */
    private void initialize(KCDSAParams kcdsaParameterSpec) {
        H = new byte[digestLen];
        E_byte = new byte[digestLen];
        R = new byte[digestLen];
        Z = new byte[64];

        // Z holds the last 64 bytes of Y's two's-complement encoding, left-padded with zeros when
        // shorter. A 257-byte encoding keeps bytes 193 to 256; a 40-byte one lands in Z[24..63].
        // presetY must be set before this runs.
        byte[] t = presetY.toByteArray();
        int tIdx = t.length > 64 ? t.length - 64 : 0;
        int zIdx = t.length > 64 ? 0 : 64 - t.length;
        int zLen = (t.length > 64 ? 64 : t.length);
        System.arraycopy(t, tIdx, Z, zIdx, zLen);

        dataSeed.reset();
        dataSeed.update(Z);

        setParams(kcdsaParameterSpec);
    }

    private void reset() {
        dataSeed.reset();
        dataSeed.update(Z);
    }

    /**
     * set p, q, g
     *
     * @param kcdsaParameterSpec domain parameters p, q, g
     */
    private void setParams(KCDSAParams kcdsaParameterSpec) {
        presetP = kcdsaParameterSpec.getP();
        presetQ = kcdsaParameterSpec.getQ();
        presetG = kcdsaParameterSpec.getG();
    }
}
