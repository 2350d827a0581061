/*
 * Holds KCDSA domain parameters and converts them between a KCDSAParameterSpec and a DER SEQUENCE.
 * The sequence holds P, Q and G, optionally followed by J, the seed as an OCTET STRING, and count.
 * The hash name travels only through the spec and is neither written to nor read from the DER
 * form.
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

public 
class KCDSAParameters extends AlgorithmParametersSpi {
protected BigInteger P, Q, G, J; // J: optional
protected byte[] seed; 
protected int count;
protected String hashName = null;


protected byte[] _engineGetEncoded() throws IOException {
	try {
		DEREncoder enc = new DEREncoder();
		int seq = enc.encodeSequence();
		enc.encodeInteger(P);
		enc.encodeInteger(Q);
		enc.encodeInteger(G);

		// The optional tail is written only when both J and seed are set; otherwise the encoding
		// holds just three INTEGERs.
		if (J != null && seed != null) {	// seed implies count
			enc.encodeInteger(J);
			enc.encodeOctetString(seed);
			enc.encodeInteger(count);
		}
		enc.endOf(seq);
		return enc.toByteArray();
	} catch (ASN1Exception ex) {
		throw new IOException(ex.getMessage());
	}

}


protected byte[] _engineGetEncoded(String s) throws IOException {
// s is ignored
	return _engineGetEncoded();
}


protected AlgorithmParameterSpec _engineGetParameterSpec(Class paramSpec)
throws InvalidParameterSpecException
{
	final String KPARAMSPEC_CLASS_NAME = "com.lordara.provider.crypto.spec."+
		"KCDSAParameterSpec";

	try {
		Class paramSpec2;

		paramSpec2 = Class.forName(KPARAMSPEC_CLASS_NAME);
		// The requested class must be KCDSAParameterSpec or a subclass of it, and the spec class
		// is looked up by name on every call.
		if (paramSpec2.isAssignableFrom(paramSpec)) {
			return new KCDSAParameterSpec(P, Q, G, J, seed, count, hashName);
		} else {
			throw new InvalidParameterSpecException(
				"Inappropriate parameter Specification");
		}
	} catch (ClassNotFoundException e) {
		throw new InvalidParameterSpecException(
			"Unsupported parameter specification: " + e.getMessage());
	}
}


protected void _engineInit(AlgorithmParameterSpec paramSpec)
throws InvalidParameterSpecException
{
	if (!(paramSpec instanceof KCDSAParameterSpec))
		throw new InvalidParameterSpecException(
			"Inappropriate parameter specification");

	P = ((KCDSAParameterSpec)paramSpec).getP();
	Q = ((KCDSAParameterSpec)paramSpec).getQ();
	G = ((KCDSAParameterSpec)paramSpec).getG();
	J = ((KCDSAParameterSpec)paramSpec).getJ();
	seed = ((KCDSAParameterSpec)paramSpec).getSeed();
	count = ((KCDSAParameterSpec)paramSpec).getCount();
	hashName=((KCDSAParameterSpec)paramSpec).getHashName();
}


protected void _engineInit(byte[] params) throws IOException {
	try {
		DERDecoder dec = new DERDecoder(params);
		int seq = dec.decodeSequence();
		P = dec.decodeInteger();
		Q = dec.decodeInteger();
		G = dec.decodeInteger();
		// If the sequence holds more than three INTEGERs, the tail is read in encode order. Fields
		// absent from the encoding, hashName included, keep their earlier values.
		if (!dec.endOf(seq)) {
			J = dec.decodeInteger();
			seed = dec.decodeOctetString();
			count = dec.decodeIntegerAsInt();
			dec.endOf(seq);
		}
	} catch (ASN1Exception ex) {
		throw new IOException(ex.getMessage());
	}

}


protected void _engineInit(byte[] params, String s) throws IOException {
// s is ignored
	_engineInit(params);
}


protected String _engineToString() {
	// Only p, q and g are printed, and with P, Q or G unset this throws NullPointerException.
	return "\n\tp: " + P.toString() +
	"\n\tq: " + Q.toString() +
	"\n\tg: " + G.toString() + "\n";
}
}
