/*
 * Holds an ECDSA public point Q = (x, y) with its prime-field curve, and converts it to and from
 * an X.509 PublicKeyInfo. The curve comes from a name or OID through LordaraECDSACurve, from
 * explicit parameters, or from the algorithm parameters of an encoded key. ECPoint parses and
 * serialises the point against that curve, and ECDSA's verify initialisers read getX, getY and
 * getParams.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.interfaces.ECDSAParams;
import com.lordara.provider.crypto.interfaces.ECDSAPublicKey;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;
import com.lordara.provider.crypto.spec.LordaraECDSACurve;

import java.math.BigInteger;
import java.security.InvalidKeyException;

public final class ECDSA_Fp_PublicKeyImpl implements ECDSAPublicKey {
    /**
     * Null for keys built from explicit parameters; getEncoded then writes null algorithm
     * parameters.
     */
    private String oid = null;
    private ECDSA_Fp_ParameterSpec paramSpec;
    private BigInteger pointX;
    private BigInteger pointY;
    private PublicKeyInfo keyInfo;
    private boolean needsEncode = false;

    public ECDSA_Fp_PublicKeyImpl() {
        keyInfo = new PublicKeyInfo();
    }

    public ECDSA_Fp_PublicKeyImpl(BigInteger x_,
                    BigInteger y_,
                    BigInteger prime_,
                    BigInteger a_,
                    BigInteger b_,
                    BigInteger baseX_,
                    BigInteger baseY_,
                    BigInteger order_)
    throws InvalidKeyException {

        keyInfo = new PublicKeyInfo();

        this.pointX = x_;
        this.pointY = y_;

        // Explicit curve values leave oid null.
        paramSpec = new ECDSA_Fp_ParameterSpec(prime_,
                                               a_,
                                               b_,
                                               baseX_,
                                               baseY_,
                                               order_);

        needsEncode = true;
    }

    public ECDSA_Fp_PublicKeyImpl(BigInteger x_,
                    BigInteger y_,
                    String nameOrOid_) {
        keyInfo = new PublicKeyInfo();

        LordaraECDSACurve curveTmp = new LordaraECDSACurve(nameOrOid_);
        paramSpec = curveTmp.make_Fp_ParameterSpec();
        this.oid = curveTmp.getOID();
        this.pointX = x_;
        this.pointY = y_;
    }

    public ECDSA_Fp_PublicKeyImpl(byte[] encoded_)
    throws InvalidKeyException {
        try {
            keyInfo = new PublicKeyInfo(encoded_);
            // Keys whose algorithm identifier differs from the one getEncoded writes are rejected.
            if (!keyInfo.getAlg().equals("1.2.840.10045.2.1")) {
                throw new InvalidKeyException("this algorithm is not ECDSA");
            }

            LordaraECDSACurve curveTmp =
                            new LordaraECDSACurve(keyInfo.getAlgParameter());

            paramSpec = curveTmp.make_Fp_ParameterSpec();
            this.oid = curveTmp.getOID();

            byte[] rawPublicKey = keyInfo.getPublicKeyAsByteArray();
            // The point bytes are decoded against the curve spec resolved just above, so the curve
            // must be known before the point can be read.
            ECPoint point = new ECPoint(rawPublicKey, paramSpec);
            this.pointX = point.getX();
            this.pointY = point.getY();

            needsEncode = false;
        } catch (Exception e) {
            throw new InvalidKeyException(e.toString());
        }
    }

    public final ECDSAParams getParams() {
        return paramSpec;
    }

    public final BigInteger getX() {
        return pointX;
    }

    public final BigInteger getY() {
        return pointY;
    }

    public final String getAlgorithm() {
        return "ECDSA";
    }

    public final String getFormat() {
        return "X.509";
    }

    public final byte[] getEncoded() {
        DEREncoder enc;
        byte[] ret = null;

        try {
            enc = new DEREncoder();
            enc.encodeObjectIdentifier(oid);
            keyInfo.setAlgName("1.2.840.10045.2.1");

            // The encoded OID becomes the algorithm parameters only when an oid is set; otherwise
            // null parameters are written.
            if (oid != null) {
                keyInfo.setAlgParameter(enc.toByteArray());
            } else {
                keyInfo.setAlgParameter(null);
            }

            ECPoint ecp = new ECPoint(pointX, pointY);
            // The point is serialised using the field prime from paramSpec, so a curve must be set
            // before encoding.
            byte[] rawstream = ecp.toByteArray(paramSpec.getPrime());
            keyInfo.setPublicKey(rawstream);
            ret = keyInfo.getEncoded();
            needsEncode = false;
        } catch (Exception e) {
            // Failures are printed and returned as null.
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }
}
