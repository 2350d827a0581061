/*
 * Builds, parses and encodes a list of AccessDescription entries as one extension value. Entries
 * come from add, from a DER value passed to the byte constructor, or from numbered properties in
 * loadExtension. encodeExtValue writes them in insertion order as a SEQUENCE OF, and
 * decodeExtValue rebuilds the list from extVal. An empty list makes shouldOmitted report true.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class AuthorityInfoAccess extends Extension implements MultiValueExtension {

	public static final String OID = "1.3.6.1.5.5.7.1.1";

	private Vector acDescs;

	public AuthorityInfoAccess() {
		setExtensionID(OID);
		setCritical(false);
		acDescs = new Vector();
	}

	public AuthorityInfoAccess(byte[] extVal) throws ASN1Exception {
		this();
		this.extVal = (byte[]) extVal.clone();
		decodeExtValue0();
	}

	public void add(AccessDescription acDesc) {
		modified = true;
		acDescs.addElement(acDesc);
	}

	public void clear() {
		modified = true;
		acDescs.removeAllElements();
	}

	protected void decodeExtValue() throws ASN1Exception {
		AccessDescription acDesc;

		// Clearing first stops a repeated decode from appending to the entries already held.
		acDescs.removeAllElements();
		BERDecoder in = new DERDecoder(extVal);

		int end = in.decodeSequenceOf();
		while (!in.endOf(end)) {
			acDesc = new AccessDescription();
			acDesc.decode(in);
			acDescs.addElement(acDesc);
		}
	}

	public Enumeration elements() {
		return acDescs.elements();
	}

	/**
	 * Collects, in list order, every name whose method identifier equals the argument; with no
	 * match the result is an empty array, not null.
	 */
	public GeneralName[] get(ASN1OID method) {
		Vector names = new Vector();
		for (int i = 0; i < acDescs.size(); i++) {
			AccessDescription acDesc = (AccessDescription) acDescs.elementAt(i);
			if (acDesc.getMethod().equals(method)) {
				names.addElement(acDesc.getName());
			}
		}
		GeneralName[] ret = new GeneralName[names.size()];
		names.copyInto(ret);
		return ret;
	}

	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder out = new DEREncoder();
		int end = out.encodeSequenceOf();
		for (int i = 0; i < acDescs.size(); i++) {
			((AccessDescription) acDescs.elementAt(i)).encode(out);
		}
		out.endOf(end);
		extVal = out.toByteArray();
	}

	/**
	 * Reads properties extprops+1, extprops+2 and so on, stopping at the first missing index, so a
	 * gap ends the scan. Each value is split at its first comma: the trimmed text before it
	 * becomes the identifier, and the text after it goes to GeneralName.setFromString. The list is
	 * cleared first, and the method returns true only when at least one entry was read.
	 */
	public boolean loadExtension(boolean critical, String oid, X509Certificate issuerCert, String extprops, Properties props) {
		String value;
		GeneralName gname;
		int index;

		acDescs.removeAllElements();
		setCritical(critical);
		for (index = 1; ; index++) {
			value = props.getProperty(extprops + index);
			if (value == null) {
				break;
			}

			String oid2 = value.substring(0, value.indexOf(',')).trim();
			String gstr = value.substring(value.indexOf(',') + 1).trim();
			gname = new GeneralName();
			gname.setFromString(gstr);
			this.add(new AccessDescription(oid2, gname));
		}
		if (index > 1) {
			return true;
		}
		return false;
	}

	protected boolean shouldOmitted() {
		return acDescs.size() == 0;
	}

	public int size() {
		return acDescs.size();
	}

}
