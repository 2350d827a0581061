package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.PublicKeyInfo;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PublicKey;

/**
 * SubjectKeyIdentifier implements SubjectKeyIdentifier extension of X.509v3.
 * <p>
 * This extension identifies the key of the certified entity.
 * <p>
 * The SubjectKeyIdentifier extension is always non-critical and the extnValue
 * has the following type: <br>
 * <tt><br>
 *     &nbsp;&nbsp;&nbsp;SubjectKeyIdentifier ::= OCTET STRING
 * </tt>
 */
public class SubjectKeyIdentifier extends Extension {
	// used to compute Key ID
	private static MessageDigest md = null;

	/**
	 * The object ID of this extension (2.5.29.14)
	 */
	public static final String OID = "2.5.29.14";

	private byte[] id = null;

	static {
		try {
			md = MessageDigest.getInstance("SHA1");
		} catch (Exception e) {}
	}

	/**
	 * Constructs an empty extension.
	 *
	 * @see #decodeExtValue()
	 */
	public SubjectKeyIdentifier() {
		setExtensionID(OID);
		setCritical(false);
	}

	/**
	 * Constructs with the public key.
	 *
	 * @param publicKey The public key.
	 * @exception InvalidKeyException If the public key is not supported
	 */
	public SubjectKeyIdentifier(PublicKey publicKey) throws InvalidKeyException {
		this();

		setKID(publicKey);
	}

	/**
	 * Constructs with the encoded object.
	 *
	 * @param encoded The encoded object
	 * @exception ASN1Exception If there is an error in decoding
	 */
	public SubjectKeyIdentifier(byte[] encoded) throws ASN1Exception {
		this();

		extVal = (byte[]) (encoded.clone());
		decodeExtValue();
	}

	/**
	 * Reads the Key ID from the OCTET STRING in the extension value.
	 */
	protected void decodeExtValue() throws ASN1Exception {
		byte[] tmpArr;

		// 4 is the OCTET STRING tag
		if (extVal[0] != 4) {
			throw new ASN1Exception("Invalid Key ID");
		}

		// Only a single length byte is read, so the Key ID must be shorter than 128 bytes; a
		// 20-byte SHA-1 value arrives as 04 14 followed by 20 bytes.
		tmpArr = new byte[extVal[1]];
		System.arraycopy(extVal, 2, tmpArr, 0, extVal[1]);
		
		id = tmpArr;
	}

	/**
	 * Writes the Key ID as an OCTET STRING into the extension value.
	 */
	protected void encodeExtValue() throws ASN1Exception {
		byte[] tmp;

		// Tag, one length byte, then the ID: a 20-byte ID gives a 22-byte value.
		tmp = new byte[id.length + 2];
		tmp[0] = 4;
		tmp[1] = (byte) id.length;
		System.arraycopy(id, 0, tmp, 2, id.length);
		extVal = tmp;
	}

	/**
	 * Returns the Key ID.
	 *
	 * @return The Key ID
	 */
	public byte[] getKID() {
		if (id == null) {
			return null;
		}
		// Returns a copy so callers cannot alter the stored ID.
		return (byte[]) id.clone();
	}

	/**
	 * Sets the public key's ID.
	 *
	 * @param  publicKey The public key
	 * @exception InvalidKeyException If the public key is not supported
	 */
	public synchronized void setKID(PublicKey publicKey)
		throws InvalidKeyException {
		byte[] encodedKey = null, keyVal = null;

		encodedKey = publicKey.getEncoded();
		if (encodedKey == null) {
			throw new InvalidKeyException();
		}

		try {
			PublicKeyInfo pki = new PublicKeyInfo(encodedKey);
			// The ID is hashed over these bytes, not over the whole encoded key.
			keyVal = pki.getPublicKeyAsByteArray();
		} catch (ASN1Exception ae) {
			throw new InvalidKeyException(ae.toString());
		}

		//computing the identifier
		// the digest is shared by all instances
		synchronized (md) {
			// Holding the lock across update and digest keeps another thread's key bytes out of
			// this hash.
			md.update(keyVal);
			id = md.digest();

			md.reset(); //reset MessageDigest
		}

		modified = true;
	}

	/**
	 * Sets the public key's ID.
	 *
	 * @param  kid the public key's ID
	 */
	public void setKID(byte[] kid) {
		modified = true;
		this.id = (byte[]) kid.clone();
	}

	@Override
	protected boolean shouldOmitted() {
		// An extension whose ID was never set is left out.
		return (id == null);
	}
}
