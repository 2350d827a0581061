package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Zeroizable;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

/**
 * Private KCDSA key holding X, Y and the P, Q, G parameters, plus the optional XKEY and OUPRI
 * blocks. The PKCS#8 encoding is cached in pkinfo, and the modified flag decides whether
 * getEncoded may reuse it.
 */
public final class KCDSAPrivateKeyImpl implements Zeroizable, KCDSAPrivateKey {
    private BigInteger X, Y;

    private KCDSAParameterSpec spec;

    private byte[] XKEY, OUPRI;

    private PrivateKeyInfo pkinfo = new PrivateKeyInfo();

    /**
     * Starts true so the first getEncoded builds the encoding. Any change to X, Y or spec must set
     * it back to true, or a stale encoding is returned.
     */
    private boolean modified = true;

    public KCDSAPrivateKeyImpl() {
    }

    /**
     * Creates a KCDSA Private Key from its parts. The same as DSA.
     *
     * @param X
     *            KCDSA private key X
     * @param P
     *            A large prime, between 512 and 1024 bits, such that Q divides
     *            P-1.
     * @param Q
     *            A prime, 160 bits in length.
     * @param G
     *            The base generator, where A**((P-1)/Q) mod P.
     * @exception InvalidKeyException
     *                Thrown if any of the KCDSA parameters are invalid.
     */
    public KCDSAPrivateKeyImpl(BigInteger X, BigInteger Y, BigInteger P,
            BigInteger Q, BigInteger G) throws InvalidKeyException {
        // X and Y are stored as given. Nothing here checks that Y matches X.
        this.X = X;
        this.Y = Y;
        spec = new KCDSAParameterSpec(P, Q, G);
    }

    /**
     * Create user private key for GPKI
     *
     * @param X
     *            KCDSA private key X
     * @param P
     *            A large prime, between 512 and 1024 bits, such that Q divides
     *            P-1.
     * @param Q
     *            A prime, 160 bits in length.
     * @param G
     *            The base generator, where A**((P-1)/Q) mod P.
     * @param XKEY
     *            USK KM Encrypted structure
     * @param OUPRI
     *            USK OUPRI Encrtpted structure
     * @exception InvalidKeyException
     *                Thrown if any of the KCDSA parameters are invalid.
     */
    public KCDSAPrivateKeyImpl(BigInteger X, BigInteger Y, BigInteger P,
            BigInteger Q, BigInteger G, byte[] XKEY, byte[] OUPRI)
            throws InvalidKeyException {
        this.X = X;
        this.Y = Y;
        spec = new KCDSAParameterSpec(P, Q, G);
        // Both arrays are kept as passed, not copied, so later changes by the caller show through
        // getXKEY and getOUPRI.
        this.XKEY = XKEY;
        this.OUPRI = OUPRI;
    }

    /**
     * Creates a KCDSA Private Key from a PKCS#8 PrivateKeyInfo encoding whose
     * private key part is either:
     *
     * <pre>
     *
     *     SEQUENCE ::= {
     *       INTEGER X
     *       INTEGER Y
     *     }
     *
     * </pre>
     *
     * <p>or a single INTEGER X, in which case Y is computed from X and the
     * KCDSA parameters.
     *
     * @param privkey
     *            Encoded KCDSA private key as described above.
     * @exception InvalidKeyException
     *                Thrown if the key can not be decoded.
     */
    public KCDSAPrivateKeyImpl(byte[] privkey) throws InvalidKeyException {
        try {
        	
            pkinfo = new PrivateKeyInfo(privkey);

            // Only this algorithm identifier is accepted, the same one getEncoded writes. Any
            // other key is rejected before its parameters are read.
            if (!pkinfo.getAlgorithm().equals("1.2.410.200004.1.21")) {
                throw new InvalidKeyException("this algorithm is not KCDSA");
            }

            // P, Q and G come from the AlgorithmIdentifier parameters, parsed by this provider's
            // KCDSA AlgorithmParameters.
            AlgorithmParameters ap = AlgorithmParameters.getInstance("KCDSA",
                    LordaraProvider.NAME);
            ap.init(pkinfo.getParameters());
            spec = ap.getParameterSpec(KCDSAParameterSpec.class);

            DERDecoder dec = new DERDecoder(pkinfo.getPrivateKey());

            try {
                int seq = dec.decodeSequence();
                X = dec.decodeInteger();
                Y = dec.decodeInteger();
                dec.endOf(seq);
            }
            catch (Exception ex) {
                // not a SEQUENCE of X and Y: read a bare INTEGER X and derive Y
                if (X == null) {
                    // A fresh decoder reads from the first byte of the private key, not from
                    // wherever the failed SEQUENCE read stopped.
                    dec = new DERDecoder(pkinfo.getPrivateKey());
                    X = dec.decodeInteger();
                    // Y = G^(X^-1 mod Q) mod P. For example, with P=23, Q=11, G=4 and X=3: X^-1
                    // mod 11 is 4, so Y = 4^4 mod 23 = 3.
                    Y = generateY(spec.getG(), X, spec.getP(), spec.getQ());
                }
                else if (Y == null) {
                    // X was read from the SEQUENCE but Y was absent or unreadable, so Y is derived
                    // from X.
                    Y = generateY(spec.getG(), X, spec.getP(), spec.getQ());
                }
                else {
                    // Both values were read, so the failure came from the end of the SEQUENCE. The
                    // key is rejected.
                    throw ex;
                }
            }
            
            // Forces getEncoded to re-encode as a SEQUENCE of X and Y, even when the input held a
            // bare INTEGER X.
            modified = true;
        }
        catch (Exception e) {
            // Every failure, including a wrong algorithm, surfaces as InvalidKeyException carrying
            // the original exception's toString.
            throw new InvalidKeyException(e.toString());
        }
    }

    /**
     * X must be invertible modulo Q. If X is zero mod Q, modInverse throws ArithmeticException.
     */
    public BigInteger generateY(BigInteger G, BigInteger X, BigInteger P,
            BigInteger Q) {
        BigInteger x_inv = X.modInverse(Q);
        return G.modPow(x_inv, P);
    }

    /*
     * ------------------------------------------------------------------------
     * KCDSAKey Interface
     * ------------------------------------------------------------------------
     */
    /**
     * Returns the KCDSA specific parameters. For KCDSA these parameters are:
     *
     * <ul> <li>P - A large prime, between 512 and 1024 bits, such that Q
     * divides P-1. <li>Q - A prime, 160 bits in length. <li>G - The base
     * generator, where G**((P-1)/Q) mod P. </ul>
     *
     * @return The KCDSA parameters
     */
    public KCDSAParams getParams() {
        return spec;
    }

    /*
     * ------------------------------------------------------------------------
     * KCDSAPrivateKey Interface
     * ------------------------------------------------------------------------
     */
    /**
     * Returns the X value associated with this KCDSA key.
     *
     * @return The X value
     */
    public BigInteger getX() {
        return X;
    }

    public BigInteger getY() {
        return Y;
    }

    /**
     * 사용자를 위한 개인키의 경우, KM Encrypted structure 값을 돌려준다.
     *
     * @return Encrypted KM structure encoded as follows:
     *
     * <pre>
     *
     *         EncryptedData
     *          encryptionAlgorithm.algorithm = id-CMS-seedCBC
     *          encryptionAlgorithm.parameters = OCTET STRING
     *          encryptedContent = OCTET STRING
     *          encryptedContentInfo.algorithm = id-data
     *
     * </pre>
     *
     */
    public byte[] getXKEY() {
        return XKEY;
    }

    /**
     * 사용자를 위한 개인키의 경우, OUPRI Encrypted structure 값을 돌려준다.
     *
     * @return Encrypted OUPRI structure encoded as follows:
     *
     * <pre>
     *
     *         EncryptedData
     *          encryptionAlgorithm.algorithm = id-kcdsa-OneAndOnlyKey
     *          encryptionAlgorithm.parameters = OCTET STRING
     *          encryptedContent = OCTET STRING
     *          encryptedContentInfo.algorithm = id-data
     *
     * </pre>
     *
     */
    public byte[] getOUPRI() {
        return OUPRI;
    }

    /**
     * Returns the standard algorithm name "KCDSA" which this key is valid for.
     *
     * @return The string "KCDSA".
     */
    public String getAlgorithm() {
        return "KCDSA";
    }

    /**
     * Returns the external encoding format for this key, which is "PKCS#8".
     *
     * @return The string "PKCS#8".
     */
    public String getFormat() {
        return "PKCS#8";
    }

    /**
     * Returns the encoded raw KCDSA private key described by this type of key.
     * The PrivateKeyInfo structure is defined as follows:
     *
     * <pre>
     *
     *         PrivateKeyInfo ::= SEQUENCE {
     *           version                      Version,
     *           privateKeyAlgorithm          AlgorithmIdentifier,
     *           privateKey                   PrivateKey,
     *           attributes           [0]     IMPLICIT Attributes OPTIONAL
     *         }
     *
     *         Version ::= INTEGER
     *
     *         PrivateKey ::= OCTET STRING
     *
     *         Attributes ::= SET OF Attribute
     *
     *
     * </pre>
     *
     * @return The default encoding as described which is always ASN.1.
     */
    public byte[] getEncoded() {
        try {
            // Reuses the cached encoding when nothing has changed since it was built.
            if (!modified)
                return pkinfo.getEncoded();

            AlgorithmParameters param = AlgorithmParameters.getInstance(
                    "KCDSA", LordaraProvider.NAME);
            param.init(spec);

            pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.410.200004.1.21", param
                    .getEncoded()));

            DEREncoder enc = new DEREncoder();

            // Always writes the SEQUENCE form with X first, then Y, which is the first form the
            // byte-array constructor accepts.
            int seq = enc.encodeSequence();
            enc.encodeInteger(X);
            enc.encodeInteger(Y);
            enc.endOf(seq);

            byte[] key = enc.toByteArray();
            pkinfo.setPrivateKey(key);
            byte[] ret = pkinfo.getEncoded();

            modified = false;
            return ret;
        }
        catch (Exception e) {
            // Any failure is printed and the method returns null, so callers must handle null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Zeroize the contents of this private key.
     */
    public void zeroize() {
        // Marks the key modified so a later getEncoded encodes the zeros instead of returning the
        // cached bytes. XKEY, OUPRI and the parameters are left as they are.
        X = Y = BigInteger.ZERO;

        modified = true;
    }
}
