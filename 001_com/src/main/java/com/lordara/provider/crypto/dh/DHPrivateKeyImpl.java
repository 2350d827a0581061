/*
 * Holds a Diffie-Hellman private value X together with its parameters P, G and L. It can be built
 * from those values directly or by parsing a PKCS#8 PrivateKeyInfo encoding. The modified flag
 * decides what getEncoded does: it either rebuilds pkinfo from spec and X, wrapping X as a DER
 * INTEGER and the parameters through the provider's DH AlgorithmParameters, or returns the
 * encoding cached earlier. Equality looks only at P, G and X.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.interfaces.DHPrivateKey;
import com.lordara.cryptox.spec.DHParameterSpec;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class DHPrivateKeyImpl implements DHPrivateKey {

	private DHParameterSpec	spec; 
	private BigInteger	X;
	/**
	 * Starts as an empty PrivateKeyInfo so that getEncoded can fill it in for keys built from raw
	 * values.
	 */
	private PrivateKeyInfo  pkinfo = new PrivateKeyInfo();
	/**
	 * True means pkinfo does not yet hold the encoding of spec and X. Every constructor except the
	 * no-argument one sets it, so the first getEncoded call rebuilds.
	 */
	private boolean		modified = false;

public DHPrivateKeyImpl() {}

public DHPrivateKeyImpl(BigInteger X, BigInteger P, BigInteger G, int L) 
	throws InvalidKeyException {
	this.X = X;
	this.spec = new DHParameterSpec(P, G, L);

	modified = true;
}

public DHPrivateKeyImpl(BigInteger X, BigInteger P, BigInteger G) 
	throws InvalidKeyException {
	this.X = X;
	this.spec = new DHParameterSpec(P, G, 0);

	modified = true;
}

public DHPrivateKeyImpl(byte[] privkey) throws InvalidKeyException {
	try {
		pkinfo = new PrivateKeyInfo(privkey);
		// Rejects any encoding whose algorithm identifier differs from the DH identifier that
		// getEncoded writes.
		if (!pkinfo.getAlgorithm().equals("1.2.840.10046.2.1")) 
			throw new InvalidKeyException("this algorithm is not DH");
		AlgorithmParameters ap =
		AlgorithmParameters.getInstance("DH", LordaraProvider.NAME);

		ap.init(pkinfo.getParameters());

		spec = (DHParameterSpec)ap.getParameterSpec(DHParameterSpec.class);

		// the private value X is stored as a DER INTEGER
		DERDecoder dec = new DERDecoder(pkinfo.getPrivateKey());	
		X = dec.decodeInteger();

		// Set even though pkinfo holds the parsed bytes, so the first getEncoded re-encodes from
		// spec and X instead of echoing the input.
		modified = true;
	} catch (Exception e) {
		// Every failure is rewrapped with only the cause's toString text, including the algorithm
		// mismatch thrown above.
		throw new InvalidKeyException(e.toString());
	}
}

public javax.crypto.spec.DHParameterSpec getParams() {
	return spec;
}

public BigInteger getX() {
	return X;
}

public String getAlgorithm() {
	return "DH";
}

public String getFormat() {
	return "PKCS#8";
}

public byte[] getEncoded() {
	try {
		if (!modified) return pkinfo.getEncoded();

		AlgorithmParameters param = AlgorithmParameters.getInstance("DH",
		LordaraProvider.NAME);
		param.init(spec);

		pkinfo.setPrivateKeyAlgorithm(new AlgorithmID(
				"1.2.840.10046.2.1", param.getEncoded()));

		DEREncoder enc = new DEREncoder();
		enc.encodeInteger(X);
		byte[] key = enc.toByteArray();
		pkinfo.setPrivateKey(key);
		byte[] ret = pkinfo.getEncoded();
		// Cleared only after a successful encode, so a failed attempt is retried in full on the
		// next call.
		modified = false;
		return ret;
	} catch (Exception e) {
		e.printStackTrace();
	}
	// Reached only when an exception was caught and printed above.
	return null;
}

public boolean equals(Object o) {
	if (this == o) return true;
	if (!(o instanceof DHPrivateKey)) return false;

	DHPrivateKey p = (DHPrivateKey) o;

	javax.crypto.spec.DHParameterSpec pa = p.getParams();
	// L is not compared, so keys that differ only in L are equal.
	if (!spec.getP().equals(pa.getP())) return false;
	if (!spec.getG().equals(pa.getG())) return false;

	return X.equals(p.getX());
}

public int hashCode() {
	// Uses X alone, which stays consistent with equals because equal keys always have equal X.
	if (X == null) return 0;
	return X.hashCode();
}
}
