package com.lordara.asn1;

import java.io.InputStream;

/*
 * DERDecoder goes alike with BERDecoder. Main difference between them is
 * boolean and length decoding part.
 * In DER, a BOOLEAN value must be encoded as 0x00 or 0xff.
 *
 * Also, indefinite length is not allowed in DER, hence
 * allowIndefiniteLength() is ignored.
 *
 */
public class DERDecoder extends BERDecoder {
	public DERDecoder(InputStream in) {
		super(in);
		// Both constructors set this after super(). allowIndefiniteLength cannot undo it, because
		// it is a no-op here.
		forbidIndef = true;
	}

	public DERDecoder(byte[] encoded) {
		this(encoded, 0, encoded.length);
	}

	public DERDecoder(byte[] encoded, int offset, int length) {
		super(encoded, offset, length);
		forbidIndef = true;
	}

	public void allowIndefiniteLength(boolean allow) {
        // ignored
	}

	public boolean decodeBoolean() throws ASN1Exception {

		decodeTagAndLength();
		checkTag(1);

		int booleanDec = 0;
		// Only a one-octet content of 0x00 or 0xFF is accepted. Any other octet, such as 0x01, is
		// rejected.
		if (valueLength > 1) {
			throw new ASN1Exception("Illegal boolean encoding in DER");
		} else {
			booleanDec = getOctet();
			if ((booleanDec == 0) ||
				(booleanDec == 0xff) ) {
				// Do nothing. just check condition
			} else {
				throw new ASN1Exception("Illegal boolean encoding in DER");
			}
		}
		return (booleanDec != 0);
	}

}
