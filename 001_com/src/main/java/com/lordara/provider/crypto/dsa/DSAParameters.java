package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * Implements DSA algorithm parameters. The parameter shall be represented by
 * the following ASN.1 structure.
 * <pre>
 * DSSParameter ::= SEQUENCE {
 *     p INTEGER,
 *     q INTEGER,
 *     g INTEGER
 * }
 * </pre>
 */
public class DSAParameters extends AlgorithmParametersSpi {
    
    /**
     * Precondition for engineGetEncoded, engineGetParameterSpec and engineToString: one of the
     * engineInit methods has set all three values.
     */
    protected BigInteger P;
    protected BigInteger Q;
    protected BigInteger G;
    
    /**
     * Returns the parameters encoded in the ASN.1 format.
     * @return ASN.1 format encoded parameters
     * @exception IOException Error encoding the parameters into the ASN.1
     * format
     */
    protected byte[] engineGetEncoded() throws IOException {
        // The SPI lets this method throw only IOException, so ASN.1 encoding errors are rethrown
        // as one, keeping the cause's text.
        try {
            return new DSAParameterData(P, Q, G).getEncoded();
        }
        catch (ASN1Exception ex) {
            throw new IOException(ex.toString());
        }
    }
    
    /**
     * Returns the parameters encoded in the ASN.1 format.
     * @param format the name of the encoding format
     * @return ASN.1 format encoded parameters
     * @exception IOException Error encoding the parameters into the ASN.1
     * format
     */
    protected byte[] engineGetEncoded(String format) throws IOException {
        // The format name is ignored; every format yields the same DER SEQUENCE of p, q and g.
        return engineGetEncoded();
    }
    
    /**
     * Returns the parameter specification of <TT>c</TT>.
     * @param c The class of the spec to return. Value of
     * this parameters should be <TT>DSAParameterSpec</TT>
     * @return The parameter specification of <TT>c</TT>.
     * @exception InvalidParameterSpecException There's no applicable
     * parameter specification for <TT>c</TT>.
     */
    protected java.security.spec.AlgorithmParameterSpec
        engineGetParameterSpec(Class c)
        throws java.security.spec.InvalidParameterSpecException {
        try {
            // isAssignableFrom accepts DSAParameterSpec or a subclass of it for c. The result is
            // always a plain DSAParameterSpec, and any other class is rejected.
            Class dsaSpecClass =
                Class.forName("java.security.spec.DSAParameterSpec");
            if (dsaSpecClass.isAssignableFrom(c)) {
                return new DSAParameterSpec(P, Q, G);
            }
            else {
                throw new InvalidParameterSpecException(
                    "Inappropriate parameter Specification");
            }
        }
        catch (ClassNotFoundException e) {
            throw new InvalidParameterSpecException(
                "Unsupported parameter specification: " + e.getMessage());
        }
    }
    
    /**
     * Initializes the parameters from <TT>paramSpec</TT>.
     * @param paramSpec Specification of the params.
     * @exception InvalidParameterSpecException If this parameter
     * specification is inappropriate for the parameters.
     */
    protected void engineInit(java.security.spec.AlgorithmParameterSpec
        paramSpec) throws java.security.spec.InvalidParameterSpecException {
        // Only a DSAParameterSpec is accepted. The three values are taken as they are, with no
        // range or primality check.
        if (!(paramSpec instanceof DSAParameterSpec)) {
            throw new InvalidParameterSpecException(
                "Inappropriate parameter specification");
        }
        P = ((DSAParameterSpec) paramSpec).getP();
        Q = ((DSAParameterSpec) paramSpec).getQ();
        G = ((DSAParameterSpec) paramSpec).getG();
    }
    
    /**
     * Reads ASN.1 DER encoded parameter from <TT>params</TT>.
     * @param params ASN.1 encoded parameters
     * @exception IOException If an error occurs during decoding
     */
    protected void engineInit(byte[] params) throws IOException {
        // Any failure, including runtime exceptions from malformed input, becomes an IOException.
        // The fields are assigned only after decoding succeeds, so they keep their old values on
        // failure.
        try {
            DSAParameterData paramData = new DSAParameterData(params);
            P = paramData.getP();
            Q = paramData.getQ();
            G = paramData.getG();
        }
        catch (Exception ex) {
            throw new IOException(ex.toString());
        }
    }
    
    /**
     * Reads ASN.1 DER encoded parameter from <TT>params</TT>. Ingores
     * <TT>format</TT> parameter.
     * @param params ASN.1 encoded parameters
     * @param format Format name of the parameters (ignored)
     * @exception IOException If an error occurs during decoding
     */
    protected void engineInit(byte[] params, String format)
        throws IOException {
        // DER is always assumed, whatever the format name.
        engineInit(params);
    }
    
    /**
     * Returns a formatted string describing the parameters.
     * @return A formatted string describing the parameters.
     */
    protected String engineToString() {
        // For p=23, q=11, g=4 this yields "\n\tp: 23\n\tq: 11\n\tg: 4\n".
        StringBuffer result = new StringBuffer();
        
        result.append("\n\tp: ");
        result.append(P.toString());
        result.append("\n\tq: ");
        result.append(Q.toString());
        result.append("\n\tg: ");
        result.append(G.toString());
        result.append("\n");
        return result.toString();
    }
    
    /**
     * This class represents the ASN.1 structure for the parameters of DSA
     * algorithm.
     */
    public class DSAParameterData extends ASN1Object {
        private BigInteger P = null;
        private BigInteger Q = null;
        private BigInteger G = null;
        
        /**
         * Basic constructor
         */
        protected DSAParameterData() {
            ;
        }
        
        /**
         * Constructor.
         * @param P P in the parameters.
         * @param Q Q in the parameters.
         * @param G G in the parameters.
         */
        protected DSAParameterData(BigInteger P, BigInteger Q, BigInteger G) {
            // Values given directly have no stored encoding, so the flag is raised. The byte[]
            // constructor instead keeps the input bytes and clears it.
            modified = true;
            this.P = P;
            this.Q = Q;
            this.G = G;
        }
        
        /**
         * Constructor.
         * @param encodedInfo ASN.1 encoded parameters
         * @exception ASN1Exception If an error occurs during decoding.
         */
        public DSAParameterData(byte[] encodedInfo) throws ASN1Exception {
            DERDecoder dec = new DERDecoder(encodedInfo);
            decode(dec);
            // A private copy of the input becomes the stored encoding, so later changes to the
            // caller's array do not alter it. The flag is cleared only after decode succeeded.
            encoded = (byte[]) encodedInfo.clone();
            modified = false;
        }
        
        /**
         * Sets <B>P</B> in the parameters.
         * @param P to be set.
         */
        public void setP(BigInteger P) {
            // Each setter raises the flag, so stored bytes from the byte[] constructor are not
            // taken as the encoding after a change.
            modified = true;
            this.P = P;
        }
        
        /**
         * Sets <B>Q</B> in the parameters.
         * @param Q to be set.
         */
        public void setQ(BigInteger Q) {
            modified = true;
            this.Q = Q;
        }
        
        /**
         * Sets <B>G</B> in the parameters.
         * @param G to be set.
         */
        public void setG(BigInteger G) {
            modified = true;
            this.G = G;
        }
        
        /**
         * Returns the P of the parameters.
         * @return The P of the parameters.
         */
        public BigInteger getP() {
            return P;
        }
        
        /**
         * Returns the Q of the parameters.
         * @return The Q of the parameters.
         */
        public BigInteger getQ() {
            return Q;
        }
        
        /**
         * Returns the G of the parameters.
         * @return The G of the parameters.
         */
        public BigInteger getG() {
            return G;
        }
        
        /**
         * Encodes the parameter using DER encoding rule.
         * @param enc Encoder
         * @exception ASN1Exception If an error occurs during encoding.
         */
        public void encode(ASN1Encoder enc) throws ASN1Exception {
            // The order p, q, g must match decode and the ASN.1 structure in the class comment.
            int id = enc.encodeSequence();
            enc.encodeInteger(P);
            enc.encodeInteger(Q);
            enc.encodeInteger(G);
            enc.endOf(id);
        }
        
        /**
         * Decodes the parameter using DER encoding rule.
         * @param dec Decoder
         * @exception ASN1Exception If an error occurs during decoding
         */
        public void decode(ASN1Decoder dec) throws ASN1Exception {
            // Reads in the same order as encode. endOf closes the SEQUENCE opened by
            // decodeSequence.
            int id = dec.decodeSequence();
            P = dec.decodeInteger();
            Q = dec.decodeInteger();
            G = dec.decodeInteger();
            dec.endOf(id);
        }
    }
}
