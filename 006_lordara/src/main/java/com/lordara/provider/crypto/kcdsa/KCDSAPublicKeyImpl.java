package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.Zeroizable;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

/**
 * Public KCDSA key holding Y and the P, Q, G parameters, with an X.509 SubjectPublicKeyInfo
 * encoding cached in kinfo.
 */
public final class KCDSAPublicKeyImpl implements Zeroizable, KCDSAPublicKey {
    private BigInteger Y;

    private KCDSAParameterSpec spec;

    private PublicKeyInfo kinfo;

    private boolean modified = false;

    public KCDSAPublicKeyImpl() {
        kinfo = new PublicKeyInfo();
    }

    /**
     * Creates a KCDSA Public Key from its parts. The same as DSA.
     *
     * @param Y
     *            KCDSA public value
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
    public KCDSAPublicKeyImpl(BigInteger Y, BigInteger P, BigInteger Q,
            BigInteger G) throws InvalidKeyException {
        this.Y = Y;
        spec = new KCDSAParameterSpec(P, Q, G);
        kinfo = new PublicKeyInfo();

        // Ensures the first getEncoded builds the encoding from Y and spec.
        modified = true;
    }

    /**
     * Creates a KCDSA Public Key from a raw encoded byte string such that the
     * PublicKeyInfo structure describes:
     *
     * <pre>
     *
     *       SubjectPublicKeyInfo  ::=  SEQUENCE  {
     *            algorithm            AlgorithmIdentifier,
     *            publicKey            BIT STRING  }
     *
     *       AlgorithmIdentifier  ::=  SEQUENCE  {
     *            algorithm            OBJECT IDENTIFIER,
     *            parameters           ANY DEFINED BY algorithm OPTIONAL  }
     *
     *       KCDSAPublicKeyAlgorithm ::= SEQUENCE {
     *            P        INTEGER,  --  p  --
     *            Q        INTEGER,  --  q  --
     *            G        INTEGER,  --  g  --
     *       }
     *
     *       PublicKey ::= INTEGER  --  y  --
     *
     * </pre>
     *
     * @param pubkey
     *            Encoded KCDSA public key as described above.
     * @exception InvalidKeyException
     *                Thrown if the key can not be decoded.
     */
    public KCDSAPublicKeyImpl(byte[] pubkey) throws InvalidKeyException {
        try {
            kinfo = new PublicKeyInfo(pubkey);
            String keyAlg = kinfo.getAlg();
            if (!keyAlg.equals("1.2.410.200004.1.21")) {
                throw new InvalidKeyException("this algorithm is not KCDSA");
            }

            // The parameter algorithm name comes from the OID dictionary here, while getEncoded
            // asks for "KCDSA" directly.
            String alg = OIDDictionary.getNamebyOID(keyAlg);

            AlgorithmParameters ap = AlgorithmParameters.getInstance(alg,
                    LordaraProvider.NAME);
            ap.init(kinfo.getAlgParameter());
            spec = ap.getParameterSpec(KCDSAParameterSpec.class);

            // The public key bit string holds a DER INTEGER y with no enclosing SEQUENCE.
            DERDecoder dec = new DERDecoder(kinfo.getPublicKeyAsByteArray());

            Y = dec.decodeInteger();
            // The encoding is rebuilt on the first getEncoded rather than copied from the input
            // bytes.
            modified = true;
        }
        catch (Exception ex) {
            // Only the message is kept. The cause is not attached and the message may be null.
            throw new InvalidKeyException(ex.getMessage());
        }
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
     * KCDSAPublicKey Interface
     * ------------------------------------------------------------------------
     */
    /**
     * Returns the Y value.
     *
     * @return The Y value
     */
    public BigInteger getY() {
        return Y;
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
     * Returns the external encoding format for this key, which is "X.509".
     *
     * @return The string "X.509".
     */
    public String getFormat() {
        return "X.509";
    }

    /**
     * Returns the encoded raw KCDSA public key described by this type of key.
     * The SubjectPublicKeyInfo structure is defined as follows:
     *
     * <pre>
     *
     *       SubjectPublicKeyInfo  ::=  SEQUENCE  {
     *            algorithm            AlgorithmIdentifier,
     *            publicKey            BIT STRING  }
     *
     *       AlgorithmIdentifier  ::=  SEQUENCE  {
     *            algorithm            OBJECT IDENTIFIER,
     *            parameters           ANY DEFINED BY algorithm OPTIONAL  }
     *
     *       Dss-Parms  ::=  SEQUENCE  {
     *            p             INTEGER,  --  p  --
     *            q             INTEGER,  --  q  --
     *            g             INTEGER  }
     *
     *       DSAPublicKey ::= INTEGER  --  y  --
     *
     * </pre>
     *
     * @return The default encoding as described which is always ASN.1.
     */
    public byte[] getEncoded() {
        try {
            // Returns the cached encoding while nothing has changed.
            if (!modified) {
                return kinfo.getEncoded();
            }

            AlgorithmParameters param = AlgorithmParameters.getInstance(
                    "KCDSA", LordaraProvider.NAME);
            param.init(spec);

            kinfo.setAlgName("1.2.410.200004.1.21");
            kinfo.setAlgParameter(param.getEncoded());

            DEREncoder enc = new DEREncoder();
            // Y is written as a bare INTEGER, the same form the byte-array constructor reads.
            enc.encodeInteger(Y);

            byte[] key = enc.toByteArray();

            kinfo.setPublicKey(key);

            byte[] ret = kinfo.getEncoded();
            modified = false;

            return ret;

        }
        catch (Exception ex) {
            // Any failure is printed and the method returns null.
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Zeroize the contents of this public key.
     */
    public void zeroize() {
        // Marks the key modified so the next getEncoded encodes zero instead of returning the old
        // Y.
        Y = BigInteger.ZERO;

        modified = true;
    }
}
