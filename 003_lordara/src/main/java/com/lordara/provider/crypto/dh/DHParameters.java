/*
 * Holds Diffie-Hellman group parameters (prime P, generator G and exponent size L) for the
 * provider's AlgorithmParameters. It converts them to and from their DER form through the inner
 * DHParameterData. engineInit fills the fields from either a spec or encoded bytes. The format
 * arguments of the string overloads are ignored. The encoding is a SEQUENCE of p and g, followed
 * by l only when it is nonzero. Decoding also reads, and discards, optional trailing fields.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.cryptox.spec.DHParameterSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class DHParameters extends AlgorithmParametersSpi {
	/**
	 * P and G are null and exponentSize is 0 until an engineInit runs; an exponentSize of 0 means
	 * no L.
	 */
	protected BigInteger P, G;
	protected int exponentSize = 0;

	protected byte[] engineGetEncoded() throws IOException {
		try {
			final DHParameterData dpd = new DHParameterData(P, G, exponentSize);
			return dpd.getEncoded();
		} catch (final ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}

	protected byte[] engineGetEncoded(final String s) throws IOException {
		return engineGetEncoded();
	}

	protected AlgorithmParameterSpec engineGetParameterSpec(final Class c) throws InvalidParameterSpecException {
		try {
			// The requested class must be javax DHParameterSpec or a subtype of it. The object
			// returned is the cryptox spec, which DHPrivateKeyImpl's getParams shows is such a
			// subtype.
			final Class spec = Class.forName("javax.crypto.spec.DHParameterSpec");

			if (!spec.isAssignableFrom(c)) {
				throw new InvalidParameterSpecException(
						"Inappropriate parameter Specification");
			}
			return new DHParameterSpec(P, G, exponentSize);
		} catch (ClassNotFoundException e) {
			throw new InvalidParameterSpecException("Unsupported parameter specification: " + e.getMessage());
		} 	
	}

	protected void engineInit(final AlgorithmParameterSpec c) throws InvalidParameterSpecException {
		if (!(c instanceof DHParameterSpec)) {
			throw new InvalidParameterSpecException("Inappropriate parameter specification");
		}
		P = ((DHParameterSpec)c).getP();
		G = ((DHParameterSpec)c).getG();
		exponentSize = ((DHParameterSpec)c).getL();
	}

	protected void engineInit(final byte[] inParams) throws IOException {
		try {
			final DHParameterData dpd = new DHParameterData(inParams);
			P = dpd.getP();
			G = dpd.getG();
			// decode always assigns l (zero when the field is absent), so getL has a value on this
			// path.
			exponentSize = dpd.getL();
		} catch (final Exception exc) {		
			throw new IOException(exc.toString());
		}
	}

	protected void engineInit(final byte[] inParams, final String decode) throws IOException {
		engineInit(inParams);
	}

	protected String engineToString() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("\n\tp: ").append(P.toString()).append("\n\tl: ")
		.append(exponentSize).append("\n\tg: ").append(G.toString())
		.append("\n");

		return buffer.toString();
	}

	public class DHParameterData extends ASN1Object {
		private BigInteger p = null, g = null, l = null;

		public DHParameterData() {
		}

		public DHParameterData(final BigInteger P, final BigInteger G, final int exponent) {
			p = P;
			g = G;
			// An exponent of 0 leaves l null, so encode omits the field.
			if (exponent !=0) l = BigInteger.valueOf(exponent);
			modified = true;
		}

		protected DHParameterData(final byte[] data) throws ASN1Exception {
			decode(new DERDecoder(data));

			// Keeps a copy of the input as the current encoding and clears modified, so the
			// inherited encoding state matches the bytes just decoded.
			encoded = (byte[])data.clone();
			modified = false;
		}

		public void setP(final BigInteger p) {
			modified = true;
			this.p = p;
		}

		public void setG(final BigInteger g) {
			modified = true;
			this.g = g;
		}

		public void setL(final BigInteger l) {
			modified = true;
			this.l = l;
		}

		public BigInteger getP() {
			return p;
		}

		public int getL() {
			return l.intValue();
		}

		public BigInteger getG() {
			return g;
		}

		/**
		 * Decode an ASN.1 encoding into a DHParameterData object.
		 */
		public void decode(final ASN1Decoder d) throws ASN1Exception {
			final int end = d.decodeSequence();
			p = d.decodeInteger();
			g = d.decodeInteger();
			// tag 2: INTEGER
			if (d.nextIsOptional(ASN1Tag.INTEGER)) {
				l = new BigInteger("0");
			} else {
				l = d.decodeInteger();
			}
			// A further optional INTEGER is read and discarded.
			if (!d.nextIsOptional(ASN1Tag.INTEGER)) {
				d.decodeInteger();
			}
			// tag 16: SEQUENCE
			if (!d.nextIsOptional(ASN1Tag.SEQUENCE)) {
				final int end2 = d.decodeSequence();
				d.decodeBitString();
				d.decodeInteger();
				d.endOf(end2);

			}
			d.endOf(end);
		}

		/**
		 * Encode a DHParameterData object as a ASN.1 encoding.
		 */
		public void encode(final ASN1Encoder e) throws ASN1Exception {
			final int end = e.encodeSequence();

			e.encodeInteger(p);
			e.encodeInteger(g);
			// If null or if L==0, dont encode L.
			if (l != null && l.intValue() != 0){
				e.encodeInteger(l);
			}
			e.endOf(end);
		}
	}
}
