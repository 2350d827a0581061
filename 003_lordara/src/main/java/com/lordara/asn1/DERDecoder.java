/*
 * Decodes DER input by reusing BER decoding with indefinite lengths forbidden from construction
 * on, and by rejecting BOOLEAN contents that are not a single 0x00 or 0xFF octet.
 */
package com.lordara.asn1;

import java.io.InputStream;

public class DERDecoder extends BERDecoder {
	public DERDecoder(byte[] ba) {
		super(ba, 0, ba.length);							
		this.forbidIndef = true;
	}
	
	public DERDecoder(byte[] ba, int offset, int length) {				
		super(ba, offset, length);
		this.forbidIndef = true;
	}

	public DERDecoder(InputStream is) {
		super(is);
		this.forbidIndef = true;
	}	

	/**
	 * The argument is ignored, so indefinite lengths stay forbidden.
	 */
	public void allowIndefiniteLength(boolean allow) {
		return;	/* Disallow always */
	}

	/* DER ensures that TRUE is encoded as 0xFF */
	public boolean decodeBoolean() throws ASN1Exception
	{
		int v;

		this.decodeTagAndLength();
		this.checkTag(ASN1Tag.BOOLEAN); // BOOLEAN
		if ( this.valueLength > 1 ) {
			throw new ASN1Exception("Illegal boolean encoding in DER");
		}
		v = this.getOctet();
		// Any other octet throws here; for example, 0x01 is rejected.
		if ( (v != 0x00) && (v != 0xFF) ) {
			throw new ASN1Exception("Illegal boolean encoding in DER");
		}
		if ( v == 0x00 )
			return false;
		else
			return true;
	}
}
