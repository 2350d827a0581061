/*
 * Represents the Subject Key Identifier certificate extension as a key identifier byte array. The
 * identifier is set directly, derived as the SHA-1 hash of a public key's bytes, or read back from
 * encoded extension bytes. encodeExtValue and decodeExtValue convert between keyId and the
 * inherited extVal as a single DER OCTET STRING with a one-byte length. getKID and the byte-array
 * setter copy arrays so that callers do not share keyId.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.util.Hex;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PublicKey;

/** X.509 V3 Extension: Subject Key Identifier **************************************
 ************************************************************************************
 * <PRE>
 * SubjectKeyIdentifier ::= KeyIdentifier   
 * KeyIdentifier        ::= OCTET STRING                      
 * </PRE>                                                                           
 ************************************************************************************/

public class SubjectKeyIdentifier extends Extension {
	public final static String
	OID = "2.5.29.14";

	private byte[] keyId = null;
	/**
	 * One digest instance is shared by every object of the class; setKID locks on it because
	 * MessageDigest keeps running state between update and digest.
	 */
	private static MessageDigest sha1Digest;
	static {
		try {
			sha1Digest = java.security.MessageDigest.getInstance ("SHA1");
		} catch (Exception e) {
		}
	}

	/** Constructor ***************************************************************
	 *
	 *********************************************************************************/
	public SubjectKeyIdentifier()
	{
		setExtensionID(OID);
		setCritical(false);
	}

	/** Constructor ***************************************************************
	 *
	 *********************************************************************************/
	public SubjectKeyIdentifier(byte[] extValue) throws ASN1Exception
	{
		this();

		extVal = (byte[])extValue.clone();
		decodeExtValue0();
	}

	public SubjectKeyIdentifier (PublicKey pubkey) throws InvalidKeyException
	{
		this();
		setKID (pubkey);
	}

	/** Set Key Identifier (SHA-1 of the public key bits) ***************************
	 *                                                                                *
	 *********************************************************************************/
	public synchronized void setKID (PublicKey pubkey) throws InvalidKeyException {
		byte[] pkBytes = pubkey.getEncoded ();
		if (pkBytes == null) throw new InvalidKeyException ();

		PublicKeyInfo pki = null;
		byte[] bits = null;
		try {
			// The encoded key is parsed by PublicKeyInfo and only the key bytes it returns are
			// hashed; a parse failure is rethrown as InvalidKeyException.
			pki = new PublicKeyInfo (pkBytes);
			bits = pki.getPublicKeyAsByteArray();
		} catch (ASN1Exception e) {
          throw new InvalidKeyException (e.toString());
		}

		synchronized (sha1Digest) {
			sha1Digest.update (bits);
			keyId = sha1Digest.digest ();
			// digest already resets the engine; the explicit reset leaves it clear for the next
			// caller either way.
			sha1Digest.reset ();
		}
		modified = true;
	}

	/** Set Key Identifier  *****************************************************
	 *                                                                                *
	 *********************************************************************************/
	public void setKID(byte[] kid)
	{
		modified = true;
		keyId = (byte[])kid.clone();
	}

	/** Get Key Identifier  ****************************************************
	 *                                                                                *
	 *********************************************************************************/
	public byte[] getKID()
	{
		if (keyId == null)
			return null;
		else
			return (byte[])keyId.clone();
	}

	protected void encodeExtValue() throws ASN1Exception
	{
		// Two header bytes (tag and length) come before the identifier; a 20-byte SHA-1 identifier
		// gives 04 14 followed by the 20 bytes, 22 bytes in all.
		byte[] buf = new byte[2 + keyId.length];
		buf[0] = (byte)0x04; // Octet string tag
		// Written as a single short-form length byte.
		buf[1] = (byte)keyId.length;
		System.arraycopy(keyId, 0, buf, 2, keyId.length);
		extVal = buf;
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		if (extVal.length < 2 || extVal[0] != 0x04) throw new ASN1Exception("Invalid Key ID");
		// The byte is signed, so a length byte of 0x80 or more reads as negative and is rejected
		// below; a long-form length therefore never decodes.
		int len = extVal[1];
		// The length may be shorter than the bytes present, and any trailing bytes are then
		// ignored; with 04 14 and 22 bytes in all, len 20 passes because 20 ≤ 20.
		if (len < 0 || len > extVal.length - 2) throw new ASN1Exception("Invalid Key ID");
		byte[] key = new byte[len];
		System.arraycopy(extVal, 2, key, 0, len);
		keyId = key;
	}

	protected boolean shouldOmitted()
	{
		if (keyId == null)
			return true;
		else
			return false;
	}

	public void toString(StringBuffer buf, int indent)
	{
		indent(buf, indent);
		buf.append("X509v3 Subject Key Identifier:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');

		indent(buf, indent + 1);
		buf.append("Key ID: ");
		Hex.dumpHex(buf, keyId, 0, keyId.length, ':');
		buf.append('\n');
	}
}
