package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;

import java.util.Enumeration;

/**
 * The X.509 Extension CertificateIssuer.
 * <p>From RFC 3280:
 * <blockquote><pre>
 * id-ce-certificateIssuer   OBJECT IDENTIFIER ::= {id-ce 29}
 *
 * -- certificateIssuer ::= { GeneralNames }
 * </pre></blockquote>
 *
 */
public class 	CertificateIssuer extends Extension {

	/** OID */
	public static final String OID = "2.5.29.29";

	/**
	 * The GeneralNames constructor stores the given object itself, so changes made through either
	 * reference show in both. A null argument makes later calls throw NullPointerException.
	 */
	private GeneralNames names;


	/**
	 * Constructs a CertificateIssuer object.
	 */
	public 		CertificateIssuer() {
		super();
		setExtensionID(OID);
		setCritical(false);

		this.names = new GeneralNames();
	}


	/**
	 * Constructs a CertificateIssuer object with the given GeneralNames.
	 *
	 * @param names	the GeneralNames
	 */
	public 		CertificateIssuer(GeneralNames names) {
		// This constructor does not chain to this(), so it repeats the OID and criticality setup;
		// keep both constructors in step.
		super();
		setExtensionID(OID);
		setCritical(false);

		this.names = names;
	}


	/**
	 * Constructs a CertificateIssuer object with the given extension value and initializes 
	 * the internal structures with the decoded information.
	 * Note that the extension value must be the raw octet strings of DER encoding.
	 *
	 * @param extVal	The extension value
	 * @throws ASN1Exception	if error ocurred while decoding
	 */
	public 		CertificateIssuer(byte[] extVal) throws ASN1Exception {
		this();

		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();//decode extension value
	}


	/**
	 * Adds a GeneralName object.
	 *
	 * @param name	The name
	 */
	public void 	add(GeneralName name) {
		modified = true;
		names.add(name);
	}


	/**
	 * Adds a name with the given tag number.
	 *
	 * @param id	The tag number
	 * @param val	The string representation of one of GeneralName
	 */
	public void 	add(int id, String val) {
		modified = true;
		GeneralName	gn = new GeneralName();
		gn.set(id, val);
		names.add(gn);
	}


	/**
	 * Clears the internal GeneralNames.
	 */
	public void 	clear() {
		modified = true;
		names.clear();
	}


	/**
	 * Returns the number of GeneralName's in this object.
	 *
	 * @return	The number of GeneralNames
	 */
	public int 	size() {
		return names.size();
	}


	/**
	 * Returns an Enumeration object for the list of GeneralName's.
	 *
	 * @return	the Enumeration object
	 */
	public Enumeration 	elements() {
		return names.elements();
	}


	protected void 	encodeExtValue() throws ASN1Exception {
		DEREncoder enc = new DEREncoder();
		names.encode(enc);
		extVal = enc.toByteArray();
	}


	protected void 	decodeExtValue() throws ASN1Exception {
		DERDecoder dec = new DERDecoder(extVal);
		names.decode(dec);
	}


	protected boolean 	shouldOmitted() {
		// An empty name list counts as nothing to encode.
		if (names.size() == 0) return true;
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
		buf.append("X509v3 Certificate Issuer:");
		if (critical) buf.append(" critical");
		buf.append('\n');

		// An empty list prints "<empty>" rather than a blank section.
		if (shouldOmitted()) {
			indent(buf, n+1);
			buf.append("<empty>\n");
		} else {
			names.toString(buf, n+1, true);
		}
	}


}

// class CertificateIssuer
