package com.lordara.core.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

public class VIDUserInfo {
	private ASN1OID vidoid = null;
	private VID vid = null;
	
	/**
	 * Construct
	 */
	public VIDUserInfo() {
		this.vidoid = null;
		// vid is created here, so getVID never returns null, but its fields stay null until decode
		// runs.
		this.vid = new VID();
	}

	
	/**
	 * Decode
	 * @param d ASN1Decoder
	 * @throws ASN1Exception
	 */
	public void decode(ASN1Decoder d) throws ASN1Exception {
		// Expects two nested sequences, the inner one holding the VID OID followed by the VID.
		// They are closed innermost first.
		int v = d.decodeSequence();
		int v1 = d.decodeSequence();
		this.vidoid = d.decodeObjectIdentifier();
		this.vid.decode(d);
		d.endOf(v1);
		d.endOf(v);
	}

	/**
	 * Get VID OID
	 * @return ASN1OID
	 */
	public ASN1OID getVIDOID() {
		return this.vidoid;
	}	
	
	
	/**
	 * Get VID
	 * @return VID
	 */
	public VID getVID() {
		return this.vid;
	}
	
	
}
