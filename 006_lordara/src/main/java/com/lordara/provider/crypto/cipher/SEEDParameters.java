/*
 * Holds the initialization vector for SEED algorithm parameters and converts it between an
 * IvParameterSpec and an ASN.1 OCTET STRING. Encoding writes DER and decoding reads BER, both
 * through encode and decode, and the engine methods turn ASN1Exception into IOException. Format
 * arguments are ignored. The vector is stored as given with no length check, and it stays null
 * until an init or decode sets it.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.AlgorithmParametersSpi;

import java.io.IOException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

public class SEEDParameters extends AlgorithmParametersSpi implements ASN1Type {
	protected byte[] initialVector;

	public static int keysize = 16;

	public SEEDParameters() {
	}
	/**
	 * Parses a BER-encoded OCTET STRING straight into the vector; unlike _engineInit, a decoding
	 * failure surfaces here as ASN1Exception.
	 */
	public SEEDParameters(byte[] params) throws ASN1Exception {
		ASN1Decoder decoder = new BERDecoder(params);
		this.decode(decoder);
	}
	/**
	 * Writes the vector as one DER OCTET STRING; the IOException carries only the text of the
	 * ASN.1 error.
	 */
	protected byte[] _engineGetEncoded() throws IOException {
		DEREncoder encoder = new DEREncoder();
		try {
			this.encode(encoder);
			return encoder.toByteArray();
		} catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}
	protected byte[] _engineGetEncoded(String format) throws IOException {
		return _engineGetEncoded();
	}
	/**
	 * Cached class object, resolved on first use and reused afterwards.
	 */
	static Class ivParameterSpecClass;
	protected java.security.spec.AlgorithmParameterSpec _engineGetParameterSpec(
			Class ps) throws InvalidParameterSpecException {

		// Only IvParameterSpec or a subclass of it counts as a match here; any other requested
		// class, such as a plain AlgorithmParameterSpec, ends in the exception below.
		if (((ivParameterSpecClass == null) ? (ivParameterSpecClass = SEEDParameters
				.classForName("javax.crypto.spec.IvParameterSpec"))
				: ivParameterSpecClass).isAssignableFrom(ps)) {
			return new IvParameterSpec(initialVector);
		} else
			throw new InvalidParameterSpecException(
					"Not a IvParameterSpec assignable spec");

	}
	protected void _engineInit(java.security.spec.AlgorithmParameterSpec ps)
			throws InvalidParameterSpecException {
		if (ps instanceof IvParameterSpec) {
			initialVector = ((IvParameterSpec) ps).getIV();
		} else
			throw new InvalidParameterSpecException("Not a IvParameterSpec");
	}
	protected void _engineInit(byte[] params) throws IOException {
		try {
			ASN1Decoder decoder = new BERDecoder(params);
			decode(decoder);
		} catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}
	protected void _engineInit(byte[] params, String format) throws IOException {
		_engineInit(params);
	}
	protected String _engineToString() {
		return "Lordara SEEDParameter";
	}
	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		initialVector = decoder.decodeOctetString();
	}
	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		encoder.encodeOctetString(initialVector);
	}

	/**
	 * Turns a missing class into an unchecked NoClassDefFoundError with the original exception
	 * kept as its cause.
	 */
	static Class classForName(String clazz) {
		try {
			return Class.forName(clazz);
		} catch (ClassNotFoundException x) {
			throw (NoClassDefFoundError) new NoClassDefFoundError()
					.initCause(x);
		}
	}
}
