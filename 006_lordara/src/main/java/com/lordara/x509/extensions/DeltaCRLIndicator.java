package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;

/**
 * The X.509 Extension DeltaCRLIndicator.
 * <p>From RFC 3280:
 * <blockquote><pre>
 * id-ce-deltaCRLIndicator   OBJECT IDENTIFIER ::=  { id-ce 27 }
 *
 * -- deltaCRLIndicator ::= { BaseCRLNumber }
 *
 * BaseCRLNumber ::= CRLNumber
 * </pre></blockquote>
 *
 */
public class 	DeltaCRLIndicator extends Extension {

	/** OID */
	public static final String OID = "2.5.29.27";

	/**
	 * A null number means unset, which shouldOmitted() reports as absent.
	 */
	private BigInteger number = null;


	/**
	 * Constructs a DeltaCRLIndicator object. 
	 */
	public 		DeltaCRLIndicator() {
		super();
		setExtensionID(OID);
		// Starts critical, unlike the other extensions in this package, which start non-critical.
		setCritical(true);
	}


	/**
	 * Constructs a DeltaCRLIndicator object with the given CRL number.
	 *
	 * @param number	The CRL number
	 */
	public 		DeltaCRLIndicator(BigInteger number) {
		this();
		this.number = number;
	}


	/**
	 * Constructs a DeltaCRLIndicator object with the given extension value and initializes 
	 * the internal structures with the decoded information.
	 * Note that the extension value must be the raw octet strings of DER encoding.
	 *
	 * @param extVal	The extension value
	 * @throws ASN1Exception	if error ocurred while decoding
	 */
	public 		DeltaCRLIndicator(byte[] extVal) throws ASN1Exception {
		this();

		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();//decode extension value
	}


	/**
	 * Sets the DeltaCRLIndicator to the given value.
	 *
	 * @param number	The CRL number
	 */
	public void 	setDeltaCRLIndicator(BigInteger number) {
		modified = true;
		this.number = number;
	}


	/**
	 * Returns the internal CRL number of this object.
	 *
	 * @return	The CRL number
	 */
	public BigInteger 	getDeltaCRLIndicator() {
		return number;
	}


	protected void 	encodeExtValue() throws ASN1Exception {
		DEREncoder enc = new DEREncoder();
		// The number is written as a single INTEGER.
		enc.encodeInteger(number);
		extVal = enc.toByteArray();
	}


	protected void 	decodeExtValue() throws ASN1Exception {
		DERDecoder dec = new DERDecoder(extVal);
		number = dec.decodeInteger();
	}


	protected boolean 	shouldOmitted() {
		if (number == null) return true;
		return false;
	}


	/**
	 * Returns a string representation of this extension 
	 * and place it to the StringBuffer <em>buf</em>.
	 * 
	 * @param buf	the StringBuffer
	 * @param n	the indentation level
	 */
	public void 	toString(StringBuffer buf, int n) {
		indent(buf, n);
		buf.append("X509v3 Delta CRL Indicator:");
		if (critical) buf.append(" critical");
		buf.append('\n');

		indent(buf, n+1);
		if (shouldOmitted()) {
			buf.append("<empty>\n");
		} else {
			buf.append("0x");
			// Printed in hex: 255 shows as "0xff", and -255 as "0x-ff".
			buf.append(number.toString(16));
			buf.append('\n');
		}
	}


}

// class DeltaCRLIndicator
