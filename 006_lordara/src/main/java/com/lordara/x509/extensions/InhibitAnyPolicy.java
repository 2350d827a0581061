package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

/**
	X.509 Extension.<br>

	This class abstracts the function of Inhibit Any Policy <br>extension of X.509 Certificate.<br>

*/

public class InhibitAnyPolicy
	extends Extension {
	/** Object Identifier of Certificate Extension */
	public static final String OID = "2.5.29.54";

	/**
	 * -1 marks no value. Any negative count makes shouldOmitted true.
	 */
	private int skipCerts;


	/**
		Constructs Inhibit Any Policy Extension instance.
		Initially, this extension will have no number of certificate to skip.
	*/

	public InhibitAnyPolicy() {
		skipCerts = -1;
		setExtensionID (OID);
		setCritical (false);
	}

	/**
		Constructs Inhibit Any Policy Extension extension object with given number of skip certificates.
		@param	n number of certificate to skip.
	*/

	public InhibitAnyPolicy(int n) {
		this();
		// n is stored as given, so a negative n leaves the extension omitted.
		skipCerts = n;
	}

	/**
		Constructs Inhibit Any Policy Extension extension instance
			with the specified extension value.
		@param	value byte encoded value of this extension
		@exception ASN1Exception if there is any decoding problem
	*/

	public InhibitAnyPolicy(byte[] value) throws ASN1Exception {
		this();
		extVal = (byte[])value.clone();
		decodeExtValue0();
	}

	/**
		Set the number of certificate to skip allowing <anyPolicy>.
		@param	n number of certificate to skip
	*/

	public void setSkipCerts(int n) {
		modified = true;
		// Setting a negative count later also causes the extension to be omitted.
		skipCerts = n;
	}

	/**
		Get the number of certificate to skip allowing <anyPolicy>.
		@return number of certificate to skip
	*/

	public int getSkipCerts() {
		return skipCerts;
	}

	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder enc = new DEREncoder();

		// The value is a bare INTEGER.
		enc.encodeInteger(skipCerts);
		extVal = enc.toByteArray();
	}

	protected void decodeExtValue() throws ASN1Exception {
		DERDecoder dec = new DERDecoder(extVal);

		skipCerts = dec.decodeIntegerAsInt();
	}

	protected boolean shouldOmitted() {
		// Zero is a real count and is encoded; only negative values omit the extension.
		return skipCerts < 0;
	}

	public void toString (StringBuffer buf, int level) {
		indent (buf, level);
		buf.append ("X509v3 Inhibit Any Policy:");
		if (critical)
			buf.append (" critical");
		buf.append ('\n');

		indent (buf, level + 1);
		if (shouldOmitted())
			buf.append("<empty>\n");
		else {
			buf.append("Inhibit : ");
			buf.append (skipCerts);
			buf.append('\n');
		}
	}
}
