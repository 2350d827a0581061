/*
 * Holds an ECDSA public point with its prime-field curve parameters and converts it to and from a
 * PublicKeyInfo structure in X.509 format. The byte-array constructor parses that structure,
 * checks the algorithm identifier, and decodes the curve through AlgorithmParameters and the point
 * from an OCTET STRING. The value constructor records raw values and defers encoding until
 * getEncoded, which builds the structure once and afterwards returns the stored bytes.
 * ECDSA.engineInitVerify reads getX, getY and getParams.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.interfaces.ECDSAParams;
import com.lordara.provider.crypto.interfaces.ECDSAPublicKey;
import com.lordara.provider.crypto.spec.ECDSAParameterSpec;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class ECDSA_Fp_PublicKeyImpl implements ECDSAPublicKey
{
    private BigInteger X;
    private BigInteger Y;
    private ECDSA_Fp_ParameterSpec spec;
    private PublicKeyInfo kinfo;
    /**
     * True when kinfo must be rebuilt from X, Y and spec before encoding.
     */
    private boolean modified = false;

    public ECDSA_Fp_PublicKeyImpl() {
        this.kinfo = new PublicKeyInfo();
    }

    public ECDSA_Fp_PublicKeyImpl(final BigInteger x, final BigInteger y, final BigInteger prime, final BigInteger a, final BigInteger b, final BigInteger gx, final BigInteger gy, final BigInteger order) throws InvalidKeyException {
        this.X = x;
        this.Y = y;
        this.spec = new ECDSA_Fp_ParameterSpec(prime, a, b, gx, gy, order);
        this.kinfo = new PublicKeyInfo();
        this.modified = true;
    }

    public ECDSA_Fp_PublicKeyImpl(final byte[] encoded) throws InvalidKeyException {
        try {
            this.kinfo = new PublicKeyInfo(encoded);
            // A different algorithm identifier is rejected before any parameter decoding.
            if (!this.kinfo.getAlg().equals("1.2.840.10045.4.1.2.1")) {
                throw new InvalidKeyException("this algorithm is not ECDSA");
            }
            // Unlike the lookup in getEncoded, this one names no provider. The cast requires the
            // returned spec to be the prime-field type, and a mismatch ends as an
            // InvalidKeyException through the catch below.
            final AlgorithmParameters p = AlgorithmParameters.getInstance("ECDSA");
            p.init(this.kinfo.getAlgParameter());
            this.spec = (ECDSA_Fp_ParameterSpec)p.getParameterSpec(ECDSAParameterSpec.class);
            // The key bytes are a DER OCTET STRING whose content is the point encoding that
            // ECPoint parses into x and y.
            final DERDecoder d = new DERDecoder(this.kinfo.getPublicKeyAsByteArray());
            final byte[] x = d.decodeOctetString();
            final ECPoint point = new ECPoint(x);
            this.X = point.getX();
            this.Y = point.getY();
            // The parsed input is already held in kinfo, so getEncoded returns it unchanged.
            this.modified = false;
        }
        catch (Exception ex) {
            // Every parsing failure, including a wrong parameter type, surfaces as an
            // InvalidKeyException with the cause's text.
            throw new InvalidKeyException(ex.toString());
        }
    }

    @Override
    public String getAlgorithm() {
        return "ECDSA";
    }

    @Override
    public byte[] getEncoded() {
        try {
            if (!this.modified) {
                return this.kinfo.getEncoded();
            }
            final AlgorithmParameters p = AlgorithmParameters.getInstance("ECDSA", "Lordara");
            p.init(this.spec);
            this.kinfo.setAlgName("1.2.840.10045.4.1.2.1");
            this.kinfo.setAlgParameter(p.getEncoded());
            final DEREncoder encoder = new DEREncoder();
            final ECPoint point = new ECPoint(this.X, this.Y);
            // The point is serialized with the field prime passed in and wrapped in an OCTET
            // STRING, mirroring what the byte-array constructor unwraps.
            final byte[] d = point.toByteArray(this.spec.getPrime());
            encoder.encodeOctetString(d);
            final byte[] byteArray = encoder.toByteArray();
            this.kinfo.setPublicKey(byteArray);
            final byte[] encoded = this.kinfo.getEncoded();
            this.modified = false;
            return encoded;
        }
        catch (Exception ex) {
            // Failures print a stack trace and yield null instead of an exception.
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public ECDSAParams getParams() {
        return this.spec;
    }

    @Override
    public BigInteger getX() {
        return this.X;
    }

    @Override
    public BigInteger getY() {
        return this.Y;
    }
}
