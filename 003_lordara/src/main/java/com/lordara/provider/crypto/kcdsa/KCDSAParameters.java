/*
 * Converts KCDSA parameters between a KCDSAParameterSpec and a DER encoding, for use behind
 * AlgorithmParameters. The encoding is a SEQUENCE of P, Q and G, optionally followed by J, the
 * seed as an OCTET STRING, and count. Those three are written only when J and seed are both set,
 * and read only when the sequence continues after G. Either _engineInit form fills the fields,
 * which the encoder, the spec getter and the string form then read.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.AlgorithmParametersSpi;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * KCDSA parameter encoder and decoder.
 *
 * @see		com.lordara.asn1.DEREncoder
 * @see		com.lordara.asn1.DERDecoder
 * @see		java.security.AlgorithmParameters
 */

public class KCDSAParameters extends AlgorithmParametersSpi {
    /**
     * J, seed and count stay null or 0 unless a spec or encoding supplies them.
     */
    protected BigInteger P, Q, G;
    protected BigInteger J;
    protected byte[] seed;
    protected int count;

    /**
     * Default constructor : for delayed initializations.
     */
    public KCDSAParameters() {
    }

    /**
     * Returns the parameters in ASN.1 DER encoded form.
     */
    protected byte[] _engineGetEncoded() throws IOException {
        try {
            DEREncoder enc = new DEREncoder();

            int first = enc.encodeSequence();
            enc.encodeInteger(P);
            enc.encodeInteger(Q);
            enc.encodeInteger(G);

            // A spec without J, as the key classes build from raw values, encodes as just three
            // integers.
            if ((J != null) && (seed != null)) {
                enc.encodeInteger(J);
                enc.encodeOctetString(seed);
                enc.encodeInteger(count);
            }
            enc.endOf(first);

            return enc.toByteArray();
        } catch (ASN1Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * The format name is ignored and DER is always returned.
     */
    protected byte[] _engineGetEncoded(String format) throws IOException {
        return _engineGetEncoded();
    }

    /**
     * Returns a parameter specification for this algorithm parameters.
     */
    protected AlgorithmParameterSpec _engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
        try {
            Class t =
                    Class.forName("com.lordara.provider.crypto.spec.KCDSAParameterSpec");

            // Accepts KCDSAParameterSpec or any subclass as the requested type; the new spec
            // carries the optional fields as well.
            if (t.isAssignableFrom(paramSpec))
                return new KCDSAParameterSpec(P, Q, G, J, seed, count);
            else
                throw new InvalidParameterSpecException("Inappropriate parameter Specification");
        } catch (ClassNotFoundException ex) {
            throw new InvalidParameterSpecException("Unsupported parameter specification: " + ex.getMessage());
        }
    }

    /**
     * Initializes parameters from the specified parameter specification.
     */
    protected void _engineInit(AlgorithmParameterSpec spec)
            throws InvalidParameterSpecException {
        // The optional J, seed and count are copied exactly as the spec reports them, null
        // included.
        if (spec instanceof KCDSAParameterSpec) {
            this.P = ((KCDSAParameterSpec) spec).getP();
            this.Q = ((KCDSAParameterSpec) spec).getQ();
            this.G = ((KCDSAParameterSpec) spec).getG();

            this.J = ((KCDSAParameterSpec) spec).getJ();
            this.seed = ((KCDSAParameterSpec) spec).getSeed();
            this.count = ((KCDSAParameterSpec) spec).getCount();
        } else {
            throw new InvalidParameterSpecException("Inappropriate parameter specification");
        }
    }

    /**
     * Initializes parameters from ASN.1 DER decoded form.
     */
    protected void _engineInit(byte[] params) throws IOException {
        try {
            DERDecoder dec = new DERDecoder(params);

            int first = dec.decodeSequence();
            this.P = dec.decodeInteger();
            this.Q = dec.decodeInteger();
            this.G = dec.decodeInteger();

            // When the sequence is not finished after G, the optional fields are read in the order
            // the encoder writes them.
            if (!dec.endOf(first)) {
                this.J = dec.decodeInteger();
                this.seed = dec.decodeOctetString();
                this.count = dec.decodeIntegerAsInt();
                dec.endOf(first);
            }
        } catch (ASN1Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Returns lowercase hex with two digits per byte, or null for a null or empty array. Each byte
     * is masked to 0-255, prefixed with 0 and cut to its last two characters, so 0x0a gives "0a"
     * and 0xff gives "ff".
     */
    public static String byteArrayToHex(byte[] ba) {
        if ((ba == null) || (ba.length == 0)) {
            return null;
        }

        StringBuffer sb = new StringBuffer(ba.length << 1);

        for (int x = 0; x < ba.length; x++) {
            String s = "0" + Integer.toHexString(0xff & ba[x]);

            sb.append(s.substring(s.length() - 2));
        }

        return sb.toString();
    }

    /**
     * Initializes parameters from ASN.1 DER decoded form.
     * The format argument is ignored.
     */
    protected void _engineInit(byte[] params, String format) throws IOException {
        _engineInit(params);
    }

    /**
     * Converts the parameters to a readable string.
     */
    protected String _engineToString() {
        // Shows only p, q and g, in decimal; J, seed and count are left out.
        return
                ("\n\tp: " + P.toString() + "\n" +
                        "\tq: " + Q.toString() + "\n" +
                        "\tg: " + G.toString() + "\n");
    }
}
