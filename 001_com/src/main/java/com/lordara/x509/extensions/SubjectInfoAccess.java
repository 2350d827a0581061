package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * SubjectInfoAccess extension contains a list of access method/location pairs.
 */
public class SubjectInfoAccess extends Extension implements MultiValueExtension {
public static final String OID = "1.3.6.1.5.5.7.1.11";
public static final ASN1OID timestamping = new ASN1OID("1.3.6.1.5.5.7.48.3");
public static final ASN1OID caRepository = new ASN1OID("1.3.6.1.5.5.7.48.5");
private Vector acDescs; // Vector of AccessDescription

public SubjectInfoAccess() {
	super();
	setExtensionID(OID);
	setCritical(false);
	acDescs = new Vector();
}
public SubjectInfoAccess(byte[] binary) throws ASN1Exception {
	this();
	// The input array is copied, so later changes by the caller do not reach the stored value.
	extVal = (byte[])binary.clone();
	decodeExtValue0();
}

/** Extension Specific Functions */

/**
 * Adds an AccessDescription.
 *
 * @param ai the AccessDescription to add.
 */
public void add(AccessDescription ai) {
	modified = true;
	acDescs.addElement(ai);
}
/**
 * Returns an enumeration which contains AccessDescriptions.
 *
 * @return an enumeration which contains AccessDescriptions.
 */
public Enumeration elements() {
	return acDescs.elements();
}
/**
 * Removes all AccessDescriptions.
 */
public void clear() {
	modified = true;
	acDescs.removeAllElements();
}
/**
 * Returns the size of this extension (number of AccessDescriptions).
 *
 * @return the size of this extension.
 */
public int size() {
	return acDescs.size();
}
/**
 * Encodes the extension values into the extVal field.
 *
 * @exception ASN1Exception thrown if any error occurred while encoding.
 */
protected void encodeExtValue() throws ASN1Exception {
	DEREncoder enc = new DEREncoder();
	// Encoded as a SEQUENCE OF AccessDescription, in the order the entries were added.
	int id = enc.encodeSequenceOf();
	for (int i = 0; i < acDescs.size(); i++) {
		AccessDescription ai = (AccessDescription)acDescs.elementAt(i);
		ai.encode(enc);
	}
	enc.endOf(id);
	extVal = enc.toByteArray();
}

/**
 * Decodes the extension values from the extVal byte array.
 *
 * @exception ASN1Exception thrown if any error occurred while decoding.
 */
protected void decodeExtValue() throws ASN1Exception {
	// Existing entries are dropped first, so decoding again replaces the list instead of appending
	// to it.
	acDescs.removeAllElements();
	DERDecoder dec = new DERDecoder(extVal);
	int id = dec.decodeSequenceOf();
	// An empty SEQUENCE decodes to zero entries, which shouldOmitted then reports as omittable.
	while (!dec.endOf(id)) {
		AccessDescription ai = new AccessDescription();
		ai.decode(dec);
		acDescs.addElement(ai);
	}
}

/** Extension Common Functions */

/**
 * Checks if this extension should be omitted. It will be omitted when it
 * has no AccessDescription.
 *
 * @return true if this extension should be omitted, otherwise false.
 */
protected boolean shouldOmitted() {
	if (acDescs.size() == 0)
		return true;
	return false;
}

/**
 * Loads the extension values from the properties.
 *
 * <p>Properties named by the prefix followed by an integer starting with 1
 * are read in turn, each holding "oid,generalName". Reading stops at the
 * first missing number. The method will return false if there is no
 * element to be added.
 *
 * @param critical true if this extension is critical, otherwise false.
 * @param rawValue unused.
 * @param cacert unused.
 * @param prefix the prefix of the property names which contain extension values.
 * @param props the properties which contain extension values.
 * @return true if succeeded, otherwise false.
 */
public boolean loadExtension(boolean critical, String rawValue,
	X509Certificate cacert, String prefix, Properties props) {
	// Loading replaces any entries already held rather than adding to them.
	acDescs.removeAllElements();
	setCritical(critical);
	int i;
	// Numbering starts at 1 and stops at the first gap: with prefix1, prefix2 and prefix4 set,
	// only two entries are loaded.
	for (i = 1; ; i++) {
		String name = props.getProperty(prefix + i);
		if (name == null)
			break;
		// Get oid and its value
		int index = name.indexOf(',');
		// Splits at the first comma only, so the general name part may itself contain commas.
		String oid = name.substring(0, index);
		oid = oid.trim();
		String val = name.substring(index + 1);
		val = val.trim();
		// Create a new AccessDescription
		GeneralName gn = new GeneralName();
		gn.setFromString(val);
		add(new AccessDescription(oid, gn));
	}
	// The counter ends one past the last number read, so a value above 1 means at least one entry
	// was added.
	if (i > 1)
		return true;
	return false;
}

/**
 * Returns a string representation of this extension with spaces for the
 * specified indentLevel.
 *
 * @param buf the string buffer to append the string.
 * @param indentLevel the level of the indentation.
 */
public void toString(StringBuffer buf, int indentLevel) {
	indent(buf, indentLevel);
	buf.append("X509v3 Subject Information Access:");
	if (critical)
		buf.append(" critical");
	buf.append('\n');
	// An empty list still prints the header, followed by an "<empty>" line.
	if (!shouldOmitted()) {
		for (int i = 0; i < acDescs.size(); i++) {
			AccessDescription ai = (AccessDescription)acDescs.elementAt(i);
			indent(buf, indentLevel + 1);
			buf.append(ai);
			buf.append('\n');
		}
	} else {
		indent(buf, indentLevel + 1);
		buf.append("<empty>\n");
	}
}
}
