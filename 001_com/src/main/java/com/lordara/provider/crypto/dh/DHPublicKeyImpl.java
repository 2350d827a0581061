/*
 * Holds a Diffie-Hellman public value Y with its parameters, encoded in an X.509-style
 * PublicKeyInfo. It is the public counterpart of the private key class. Keys come from Y plus a
 * spec or P, G and L, or from parsing an encoding. Every constructor sets modified, so the first
 * getEncoded rebuilds kinfo from spec and Y; later calls return kinfo's cached encoding. Equality
 * compares P, G and Y, and hashing uses Y only.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.interfaces.DHPublicKey;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

import javax.crypto.spec.DHParameterSpec;

public final class DHPublicKeyImpl implements DHPublicKey {
        private DHParameterSpec  spec;
        private BigInteger      Y;
	private PublicKeyInfo	kinfo;
	/**
	 * Once false, getEncoded no longer consults spec or Y.
	 */
	private boolean 	modified = false;

public DHPublicKeyImpl() {
	// Leaves spec and Y null while marking the key modified, unlike the private key's no-argument
	// constructor.
	kinfo = new PublicKeyInfo();
	modified = true;
}

public DHPublicKeyImpl(BigInteger Y, com.lordara.cryptox.spec.DHParameterSpec spec) {
	this.Y = Y;
	// Keeps the caller's spec object itself rather than a copy.
	this.spec = spec;
	kinfo = new PublicKeyInfo();
	modified = true;
}

public DHPublicKeyImpl(BigInteger Y, BigInteger P, BigInteger G, int L)
	throws InvalidKeyException {
	this.Y = Y;
	this.spec = new com.lordara.cryptox.spec.DHParameterSpec(P, G, L);
	kinfo = new PublicKeyInfo();

	modified = true;
}

public DHPublicKeyImpl(BigInteger Y, BigInteger P, BigInteger G)
	throws InvalidKeyException {
	this.Y = Y;
	// The three-argument form fixes L at 0.
	this.spec = new com.lordara.cryptox.spec.DHParameterSpec(P, G, 0);
	kinfo = new PublicKeyInfo();

	modified = true;
}

public DHPublicKeyImpl(byte[] pubkey) throws InvalidKeyException {
	try {
		kinfo = new PublicKeyInfo(pubkey);
		// The algorithm identifier must match the one getEncoded writes; otherwise the key is
		// rejected.
		if (!kinfo.getAlg().equals("1.2.840.10046.2.1"))
			throw new InvalidKeyException("this algorithm is not DH");
		AlgorithmParameters ap =
		AlgorithmParameters.getInstance("DH", LordaraProvider.NAME);

		ap.init(kinfo.getAlgParameter());

		spec = (com.lordara.cryptox.spec.DHParameterSpec)ap.getParameterSpec(
				com.lordara.cryptox.spec.DHParameterSpec.class);

		DERDecoder dec = new DERDecoder(kinfo.getPublicKeyAsByteArray());	
		Y = dec.decodeInteger();
		// Forces a re-encode from the parsed values on the first getEncoded instead of returning
		// the input bytes.
		modified = true;
	} catch (Exception e) {
		// The mismatch exception above is also caught here and rewrapped with only its toString
		// text.
		throw new InvalidKeyException(e.toString());
	}
}

public DHParameterSpec getParams() {
	return spec;
}

public BigInteger getY() {
	return Y;
}

public String getAlgorithm() {
	return "DH";
}

public String getFormat() {
	return "X.509";
}

public byte[] getEncoded() {
	try {
		if (!modified) return kinfo.getEncoded();
		AlgorithmParameters param = AlgorithmParameters.getInstance("DH",
		LordaraProvider.NAME);
		param.init(spec);

		// The algorithm name and its DER parameters are set through two separate calls, whereas
		// the private key passes a single AlgorithmID.
		kinfo.setAlgName("1.2.840.10046.2.1");
		kinfo.setAlgParameter(param.getEncoded());

		DEREncoder enc = new DEREncoder();
		// Y is wrapped as a DER INTEGER, matching how the byte-array constructor decodes it with
		// decodeInteger.
		enc.encodeInteger(Y);
		byte[] key = enc.toByteArray();
		kinfo.setPublicKey(key);
		byte[] ret = kinfo.getEncoded();
		// Cleared only on success, so a failure retries the full rebuild next time.
		modified = false;
		return ret;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return null;
}

public boolean equals(Object o) {
	if (this == o) return true;
	if (!(o instanceof DHPublicKey)) return false;

	DHPublicKey p = (DHPublicKey) o;

	DHParameterSpec pa = p.getParams();
	// L is ignored, as in the private key's equals.
	if (!spec.getP().equals(pa.getP())) return false;
	if (!spec.getG().equals(pa.getG())) return false;

	return Y.equals(p.getY());
}

public int hashCode() {
	if (Y == null) return 0;
	return Y.hashCode();
}
}
