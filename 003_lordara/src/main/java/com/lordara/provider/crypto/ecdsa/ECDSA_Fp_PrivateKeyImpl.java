/*
 * Holds an ECDSA private scalar d together with its prime-field curve, and converts it to and from
 * a PKCS#8 PrivateKeyInfo. The curve comes either from a name or OID resolved by
 * LordaraECDSACurve, which also records the OID used when encoding, or from explicit p, a, b, G
 * and n. Decoding checks the algorithm identifier, resolves the curve from the algorithm
 * parameters, then reads an inner DER SEQUENCE of a version INTEGER and an OCTET STRING holding d.
 * getEncoded writes that same shape, and getPublic derives Q = d·G as a matching public key.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.interfaces.ECDSAParams;
import com.lordara.provider.crypto.interfaces.ECDSAPrivateKey;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;
import com.lordara.provider.crypto.spec.LordaraECDSACurve;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PublicKey;

public final class ECDSA_Fp_PrivateKeyImpl implements ECDSAPrivateKey {
    /**
     * Curve identifier string, set only when the curve was resolved through LordaraECDSACurve; it
     * stays null for keys built from explicit parameters.
     */
    private String oid                 = null;
    private ECDSA_Fp_ParameterSpec paramSpec;
    private BigInteger privateScalar;             // private scalar
    private boolean needsEncode        = false;
    /**
     * Reused by getEncoded, which overwrites its algorithm and key fields; the byte[] constructor
     * replaces it with the decoded structure.
     */
    private PrivateKeyInfo keyInfo     = new PrivateKeyInfo();

    public ECDSA_Fp_PrivateKeyImpl() {
    }

    public ECDSA_Fp_PrivateKeyImpl(BigInteger privateScalar_,
                    String nameOrOid_) {
        // When no spec is produced, privateScalar stays null rather than holding an unreduced
        // value.
        LordaraECDSACurve curveTmp = new LordaraECDSACurve(nameOrOid_);
        paramSpec = curveTmp.make_Fp_ParameterSpec();
        this.oid = curveTmp.getOID();
        if (paramSpec != null) {
            // d is reduced mod n, so d = n + 5 is stored as 5; a negative input becomes its
            // positive residue, because BigInteger.mod never returns a negative value.
            privateScalar = privateScalar_.mod(paramSpec.getOrder());
        }
        needsEncode = true;
    }

    public ECDSA_Fp_PrivateKeyImpl(BigInteger privateScalar_,
                    byte[] oid_) {
        LordaraECDSACurve curveTmp = new LordaraECDSACurve(oid_);
        paramSpec = curveTmp.make_Fp_ParameterSpec();
        this.oid = curveTmp.getOID();
        if (paramSpec != null) {
            privateScalar = privateScalar_.mod(paramSpec.getOrder());
        }
        needsEncode = true;
    }

    public ECDSA_Fp_PrivateKeyImpl(BigInteger privateScalar_,
                    BigInteger prime_,
                    BigInteger a_,
                    BigInteger b_,
                    BigInteger baseX_,
                    BigInteger baseY_,
                    BigInteger order_)
    throws InvalidKeyException {
        // Explicit parameters leave oid null, and getPublic uses that to choose the
        // explicit-parameter public key constructor.
        paramSpec = new ECDSA_Fp_ParameterSpec(prime_,
                                               a_,
                                               b_,
                                               baseX_,
                                               baseY_,
                                               order_);
        privateScalar = privateScalar_.mod(paramSpec.getOrder());
        needsEncode = true;
    }

    public ECDSA_Fp_PrivateKeyImpl(byte[] encoded_)
    throws InvalidKeyException {
        try {

            keyInfo = new PrivateKeyInfo(encoded_);
            // Only keys whose algorithm identifier matches the one getEncoded writes are accepted.
            if (!keyInfo.getAlgorithm().equals("1.2.840.10045.2.1")) {
                throw new InvalidKeyException("this algorithm is not ECDSA");
            }

            LordaraECDSACurve curveTmp =
                            new LordaraECDSACurve(keyInfo.getParameters());

            paramSpec = curveTmp.make_Fp_ParameterSpec();
            this.oid = curveTmp.getOID();

            byte[] rawPrivateKey = keyInfo.getPrivateKey();

            DERDecoder dec = new DERDecoder(rawPrivateKey);
            // The inner key must start with a SEQUENCE, and a return value that is not positive is
            // treated as a bad format.
            int seq = dec.decodeSequence();
            if (seq <= 0) {
                throw new InvalidKeyException("this format is not ECDSA");
            }

            // version
            dec.decodeInteger();

            // The version read just above is discarded; this OCTET STRING holds d as big-endian
            // bytes.
            byte[] privateKey = dec.decodeOctetString();

            if (privateKey == null) {
                throw new InvalidKeyException("ECDSA private key is null");
            }

            // Sign 1 reads the bytes as unsigned, so a leading 0x80 byte still gives a positive d;
            // unlike the other constructors, this one does not reduce d mod n.
            privateScalar = new BigInteger(1, privateKey);

        } catch (Exception e) {
            // Every failure, including the InvalidKeyExceptions thrown above, is printed and then
            // rewrapped, so its message becomes the original exception's toString text.
            e.printStackTrace();
            throw new InvalidKeyException(e.toString());
        }
    }

    /**
     * Replaces the curve but leaves d unchanged, so a scalar reduced for an earlier curve is not
     * reduced again.
     */
    public final void setParam(String nameOrOid_) {
        LordaraECDSACurve curveTmp = new LordaraECDSACurve(nameOrOid_);
        paramSpec = curveTmp.make_Fp_ParameterSpec();
        this.oid = curveTmp.getOID();
        needsEncode = true;
    }

    public final void setParam(byte[] oid_) {
        LordaraECDSACurve curveTmp = new LordaraECDSACurve(oid_);
        paramSpec = curveTmp.make_Fp_ParameterSpec();
        this.oid = curveTmp.getOID();
        needsEncode = true;
    }

    /**
     * Stores d as given, without the mod-n reduction the constructors apply.
     */
    public final void setD(BigInteger d_) {
        this.privateScalar = d_;
        needsEncode = true;
    }

    public final ECDSAParams getParams() {
        return paramSpec;
    }

    public final BigInteger getD() {
        return privateScalar;
    }

    public final String getAlgorithm() {
        return "ECDSA";
    }

    public final String getFormat() {
        return "PKCS#8";
    }

    /**
     * Gets the corresponding public key.
     * <p>
     * the public key (Q = d * G) is derived from the private key.
     *
     * return the corresponding public key.
     */
    public final PublicKey getPublic() {
        // Returns null when the curve or d is missing, and also when building the public key
        // throws.
        if (paramSpec != null && privateScalar != null) {
            ECPoint g = new ECPoint(paramSpec.getGx(), paramSpec.getGy());
            ECPoint ecp = g.scalarMultiply(privateScalar,
                                           paramSpec.getPrime(),
                                           paramSpec.getA());

            try {
                // A named-curve key yields a public key with the same OID; an explicit-parameter
                // key copies p, a, b, G and n instead.
                return (oid != null) ? new ECDSA_Fp_PublicKeyImpl(
                                ecp.getX(), ecp.getY(), oid)
                                : new ECDSA_Fp_PublicKeyImpl(ecp.getX(),
                                                             ecp.getY(),
                                                             paramSpec.getPrime(),
                                                             paramSpec.getA(),
                                                             paramSpec.getB(),
                                                             paramSpec.getGx(),
                                                             paramSpec.getGy(),
                                                             paramSpec.getOrder());

            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public final byte[] getEncoded() {
        DEREncoder enc;
        byte[] ret = null;

        try {
            enc = new DEREncoder();
            // The DER-encoded curve OID becomes the algorithm parameters of the PrivateKeyInfo.
            enc.encodeObjectIdentifier(oid);
            AlgorithmID algId = new AlgorithmID("1.2.840.10045.2.1",
                            enc.toByteArray());
            keyInfo.setPrivateKeyAlgorithm(algId);

            enc = new DEREncoder();
            int savedST = enc.encodeSequence();
            // Version 1 comes before d, matching the structure the byte[] constructor reads.
            enc.encodeInteger(1);
            // toByteArray uses two's complement, so a d whose top bit is set gains a leading zero
            // byte; the unsigned read in the decoder accepts both forms.
            enc.encodeOctetString(privateScalar.toByteArray());
            enc.endOf(savedST);

            byte[] rawstream = enc.toByteArray();
            keyInfo.setPrivateKey(rawstream);

            ret = keyInfo.getEncoded();
            needsEncode = false;

        } catch (Exception e) {
            // Errors are printed and reported as a null result rather than thrown.
            e.printStackTrace();
            ret = null;
        }
        return ret;

    }
}
