/*
 * Holds DSA domain parameters p, q and g for java.security.AlgorithmParameters, converting between
 * DSAParameterSpec, a DER encoding and text. The inner DSAParameterData is the ASN.1 form, a
 * SEQUENCE of three INTEGERs in the order p, q, g. decode reads that form and encode writes it.
 * engineInit from bytes decodes through DSAParameterData and copies the three values out.
 * engineGetEncoded builds a new DSAParameterData from the current values and returns its encoding.
 * The variants taking a format name ignore it and delegate to the untyped ones.
 */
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

public class DSAParameters extends AlgorithmParametersSpi {
    protected BigInteger P, Q, G;

    public class DSAParameterData extends ASN1Object {
	private BigInteger P = null;
	private BigInteger Q = null;
	private BigInteger G = null;

	protected DSAParameterData() {
	}
    
	protected DSAParameterData(BigInteger p, BigInteger q, BigInteger g) {
	    // Every setter and this constructor mark the object modified; only the byte-array
	    // constructor stores bytes as encoded and clears the flag.
	    modified = true;
	    P = p;
	    Q = q;
	    G = g;
	}

	/**
	 * Construct with a byte array.
	 * 
	 * @param encoded
	 *            byte array encoded.
	 * @exception ASN1Exception
	 *                decoding error.
	 */
	public DSAParameterData(byte[] encoded) throws ASN1Exception {
	    decode(new DERDecoder(encoded));
	    // Cloning keeps later changes to the caller's array out of the stored encoding.
	    this.encoded = (byte[])encoded.clone();
	    modified = false;
	}
   
	public void decode(ASN1Decoder dec) throws ASN1Exception {
	    int seq;
	    // The handle returned for the open sequence is passed to endOf to close it.
	    seq = dec.decodeSequence();

	    // The read order must match the write order in encode: p, then q, then g.
	    P = dec.decodeInteger();
	    Q = dec.decodeInteger();
	    G = dec.decodeInteger();
	    dec.endOf(seq);
	}
    
	public void encode(ASN1Encoder enc) throws ASN1Exception {
	    int seq;
	    seq = enc.encodeSequence();

	    enc.encodeInteger(P);
	    enc.encodeInteger(Q);
	    enc.encodeInteger(G);
	    enc.endOf(seq);
	}
    
	public BigInteger getG() { return G; }
	public BigInteger getP() { return P; }
	public BigInteger getQ() { return Q; }

	/**
	 * Set G needed for DSA.
	 * 
	 * @param g
	 *            G obtained
	 */
	public void setG(BigInteger g) {
            modified = true;
	    G = g;
	}

	/**
	 * Set P needed for DSA.
	 * 
	 * @param p
	 *            P obtained
	 */
	public void setP(BigInteger p) {
            modified = true;
	    P = p;
	}

	/**
	 * Set Q needed for DSA.
	 * 
	 * @param q
	 *            Q obtained
	 */
	public void setQ(BigInteger q) {
            modified = true;
	    Q = q;
	}	
    }
    
    protected byte[] engineGetEncoded() throws IOException
    {
	try {
	    DSAParameterData ps;
	    ps = new DSAParameterData(P, Q, G);
	    return ps.getEncoded();
	} catch (ASN1Exception ex) {
	    throw new IOException(ex.toString());
	}
    }
    
    protected byte[] engineGetEncoded(String type) throws IOException
    {
	return engineGetEncoded();
    }
    
    protected AlgorithmParameterSpec engineGetParameterSpec(Class cs) throws
	InvalidParameterSpecException
    {
	try {
	    Class dspSpec = Class.forName("java.security.spec.DSAParameterSpec");
	    
	    // Accepts DSAParameterSpec or a subclass of it; each call builds a new spec from the
	    // current values.
	    if(dspSpec.isAssignableFrom(cs))
		return new DSAParameterSpec(P, Q, G);
	    
	    throw new InvalidParameterSpecException("Inappropriate parameter Specification");
	} catch (ClassNotFoundException e) {
	    throw new InvalidParameterSpecException("Unsupported parameter specification: "+e.getMessage());
	}
    }
    
    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
    {
	if(paramSpec instanceof DSAParameterSpec) {
	    P = ((DSAParameterSpec)paramSpec).getP();
	    Q = ((DSAParameterSpec)paramSpec).getQ();
	    G = ((DSAParameterSpec)paramSpec).getG();
	} else {
	    throw new InvalidParameterSpecException("Inappropriate parameter specification");
	}
    }
    
    protected void engineInit(byte [] params) throws IOException {
	try {
	    DSAParameterData ps = new DSAParameterData(params);
	    P = ps.getP();
	    Q = ps.getQ();
	    G = ps.getG();
	} catch (Exception ex) {
	    throw new IOException(ex.toString());
	}
    }
    
    protected void engineInit(byte [] params, String type) throws IOException {
	engineInit(params);
    }
    
    protected String engineToString() {
	// Prints each value in decimal on its own tab-indented line.
	return "\n\tp: " + P.toString() + "\n\tq: " + Q.toString() + "\n\tg: " +  G.toString() + "\n";
    }
}
