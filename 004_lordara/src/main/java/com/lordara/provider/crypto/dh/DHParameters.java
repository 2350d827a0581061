/*
 * Holds Diffie-Hellman parameters P, G and the private-value length l and converts them between
 * DHParameterSpec and a DER encoding. The inner DHParameterData is the ASN.1 form: encoding writes
 * P, G and a nonzero L, while decoding also accepts and skips further optional fields after L.
 * engineInit from a spec copies the three values, engineInit from bytes decodes them, and
 * engineGetEncoded builds a new DHParameterData from the current values each time. Format names
 * passed to the encoding and init overloads are ignored.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

public class DHParameters extends AlgorithmParametersSpi {

    protected BigInteger P;
    protected BigInteger G;
    public class DHParameterData extends ASN1Object {
    
        private BigInteger P = null;
        private BigInteger G = null;
        private BigInteger L = null;
    
        public DHParameterData() {
        }
    
        public DHParameterData(BigInteger p, BigInteger g, int l) {
            P = p;
            G = g;
            // A length of 0 leaves L null, which keeps it out of the encoding.
            if (l != 0) {
                L = BigInteger.valueOf(l);
            }
            // The modified flag comes from ASN1Object; it is set here because these values did not
            // come from an encoding.
            modified = true;
        }
    
        protected DHParameterData(byte[] keyObject) throws ASN1Exception {
            decode(new DERDecoder(keyObject));
            // The input bytes are copied and kept, and modified is cleared, since they already
            // match the decoded values.
            encoded = (byte[]) keyObject.clone();
            modified = false;
        }
    
        public void decode(ASN1Decoder decoder) throws ASN1Exception {
            int decodeSeq = decoder.decodeSequence();
            P = decoder.decodeInteger();
            G = decoder.decodeInteger();

            // When nextIsOptional(2) reports that the next element is not an INTEGER, L is set to
            // zero, so after decoding L is never null.
            if (decoder.nextIsOptional(2)) {
                L = new BigInteger("0");
            } else {
                L = decoder.decodeInteger();
            }
            // A second INTEGER after L is read and discarded.
            if (!decoder.nextIsOptional(2)) {
                // ignore it ;
                decoder.decodeInteger();
            }
            // An optional SEQUENCE holding a bit string and an integer is consumed the same way so
            // the outer sequence can be closed.
            if (!decoder.nextIsOptional(16)) {
                // validation parameters (bit string and integer) are read and ignored
                int seq = decoder.decodeSequence();
                decoder.decodeBitString();
                decoder.decodeInteger();
                decoder.endOf(seq);
            }
            decoder.endOf(decodeSeq);
        }
    
        public void encode(ASN1Encoder encoder) throws ASN1Exception {
            int s =encoder.encodeSequence();
            encoder.encodeInteger(P);
            encoder.encodeInteger(G);
            // L is written only when present and nonzero; data built with l = 0 encodes as just P
            // and G.
            if (L != null && L.intValue() != 0)
                encoder.encodeInteger(L);
            encoder.endOf(s);
        }
    
        public java.math.BigInteger getG() {
            return G;
        }
        public int getL() {
            return L.intValue();
        }
        public java.math.BigInteger getP() {
            return P;
        }
        public void setG(java.math.BigInteger newG) {
            modified = true;
            this.G = newG;
        }
        public void setL(java.math.BigInteger newL) {
            modified = true;
            this.L = newL;
        }
        public void setP(java.math.BigInteger newP) {
            modified = true;
            this.P = newP;
        }
    }

    /**
     * Zero means no private-value length was given.
     */
    protected int l = 0;
    
    protected byte[] engineGetEncoded() throws IOException
    {
        try {
            // P and G must have been set by one of the engineInit methods first.
            DHParameterData data = new DHParameterData(P, G, l);
            return data.getEncoded();
        } catch(com.lordara.asn1.ASN1Exception e) {
            throw new IOException(e.toString());
        }
    }
    
    protected byte[] engineGetEncoded(String format) throws IOException
    {
        return engineGetEncoded();
    }

    protected AlgorithmParameterSpec engineGetParameterSpec(
            Class paramSpec) throws InvalidParameterSpecException
    {
        try {
            // The requested class may be DHParameterSpec or a supertype such as
            // AlgorithmParameterSpec; both return a new DHParameterSpec.
            if (Class.forName("javax.crypto.spec.DHParameterSpec").isAssignableFrom(paramSpec))
                return new DHParameterSpec(P, G, l);
            else 
                throw new InvalidParameterSpecException("Inappropriate parameter Specification");
        } catch (ClassNotFoundException e) {
            throw new InvalidParameterSpecException("Unsupported parameter specification: " + e.getMessage());
        }
    }

    protected void engineInit(AlgorithmParameterSpec paramSpec)
            throws InvalidParameterSpecException {
        if (paramSpec instanceof DHParameterSpec) {
            P = ((DHParameterSpec) paramSpec).getP();
            G = ((DHParameterSpec) paramSpec).getG();
            l = ((DHParameterSpec) paramSpec).getL();
        } else {
            throw new InvalidParameterSpecException
            ("Inappropriate parameter specification");
        }
    }

    protected void engineInit(byte[] params) throws IOException
    {
        try {
            // Any decoding error, including a malformed or truncated encoding, is rethrown as
            // IOException carrying its text.
            DHParameterData data = new DHParameterData(params);
            P = data.getP();
            G = data.getG();
            // A missing length field comes back as 0 from decode.
            l = data.getL();
        } catch(Exception e) {
            throw new IOException(e.toString());
        }
    }

    protected void engineInit(byte[] params, String format) throws IOException
    {
        engineInit(params);
    }

    protected java.lang.String engineToString() {
        // Lists p, l and g on separate indented lines.
        return "\n\tp: " + P.toString() + "\n\tl: " + l + "\n\tg: "
                + G.toString() + "\n";        
    }
}
