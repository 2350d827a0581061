package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.util.Hex;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PublicKey;

/**
 * Use the SubjectKeyIdentifier to identify certificates that contain a
 * public key.
 */
public class SubjectKeyIdentifier extends Extension {
public static final String OID = "2.5.29.14";
private byte[] id;
/**
 * One digest instance is shared by every object of this class; it is only used under the class
 * lock in setKID.
 */
private static MessageDigest md;
static {
	try {
		md = MessageDigest.getInstance("SHA1");
	} catch (Exception e) {
		// Nothing to do
	}
}

public SubjectKeyIdentifier() {
	super();
	id = null;
	setExtensionID(OID);
	setCritical(false);
}
public SubjectKeyIdentifier(byte[] binary) throws ASN1Exception {
	this();
	extVal = (byte[])binary.clone();
	decodeExtValue0();
}
public SubjectKeyIdentifier(PublicKey pk) throws InvalidKeyException {
	this();
	setKID(pk);
}

/** Extension Specific Functions */

/**
 * Sets KeyID from a public key by hashing the public key with SHA-1.
 *
 * @param pk the public key instance.
 * @exception InvalidKeyException if there is not public key encoded in
 *            the PublicKey instance or the encoded value is invalid.
 */
public synchronized void setKID(PublicKey pk) throws InvalidKeyException {
	byte[] encodedKey = pk.getEncoded();
	if (encodedKey == null)
		throw new InvalidKeyException();
	PublicKeyInfo pki;
	try {
		// Only the public key bits are hashed, not the algorithm identifier around them.
		pki = new PublicKeyInfo(encodedKey);
		// Use public key only
		encodedKey = pki.getPublicKeyAsByteArray();
	} catch (ASN1Exception e) {
		throw new InvalidKeyException(e.toString());
	}
	// The method's own lock covers only this instance, so the class lock is needed to keep update,
	// digest and reset on the shared digest from interleaving.
	synchronized (SubjectKeyIdentifier.class) {
		md.update(encodedKey);
		id = md.digest();
		md.reset();
	}
	modified = true;
}
/**
 * Sets KeyID from the byte array of the KeyIdentifier.
 *
 * @param kid the KeyID to set.
 */
public void setKID(byte[] kid) {
	modified = true;
	// Stored as a copy, so the caller cannot change the ID afterwards.
	id = (byte[])kid.clone();
}
/**
 * Returns the KeyID.
 *
 * @return the KeyID.
 */
public byte[] getKID() {
	if (id == null)
		return null;
	// A copy is returned so callers cannot alter the stored ID.
	return (byte[]) id.clone();
}
/**
 * Encodes the extension values into the extVal field.
 *
 * @exception ASN1Exception thrown if any error occurred while encoding.
 */
protected void encodeExtValue() throws ASN1Exception {
	// Uses a one-byte short-form DER length: a 20-byte SHA-1 ID encodes as 0x04, 0x14, then the 20
	// bytes, 22 bytes in all.
	byte[] val = new byte[2 + id.length];
	val[0] = (byte)0x04;	// Type (OCTET STRING)
	val[1] = (byte)id.length; // Length
	System.arraycopy(id, 0, val, 2, id.length);
	extVal = val;
}

/**
 * Decodes the extension values from the extVal byte array.
 *
 * @exception ASN1Exception thrown if any error occurred while decoding.
 */
protected void decodeExtValue() throws ASN1Exception {
	// At least the tag and length bytes must be present.
	if (extVal == null || extVal.length < 2)
		throw new ASN1Exception("Invalid Key ID");
	if (extVal[0] != (byte)0x04) // Type is OCTET STRING
		throw new ASN1Exception("Invalid Key ID");
	// The byte is signed, so lengths of 0x80 or more come out negative and are rejected; only
	// short-form lengths are accepted.
	int len = extVal[1];
	if (len < 0 || len > extVal.length - 2)
		throw new ASN1Exception("Invalid Key ID");
	byte[] val = new byte[len];
	System.arraycopy(extVal, 2, val, 0, len);
	id = val;
}

/** Extension Common Functions */

/**
 * Checks if this extension should be omitted. It will be omitted when it
 * has no KeyID.
 *
 * @return true if this extension should be omitted, otherwise false.
 */
protected boolean shouldOmitted() {
	if (id == null)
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
	buf.append("X509v3 Subject Key Identifier:");
	if (critical)
		buf.append(" critical");
	buf.append('\n');
	indent(buf, indentLevel + 1);
	buf.append("Key ID: ");
	Hex.dumpHex(buf, id, 0, id.length, ':');
	buf.append('\n');
}
}
