package com.lordara.core.x509;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;

public class IdentifyData {
	private String username = null;
	private VIDUserInfo uinfo = null;
	
	/**
	 * Construct
	 */
	public IdentifyData() {
		this.uinfo = new VIDUserInfo();
	}
	
	
	/**
	 * Reads a DER SEQUENCE holding a UTF8String user name followed by a VIDUserInfo. The fields
	 * must appear in that order, and the sequence is closed only after both are read.
	 */
	public void decode(byte[] ereq) throws ASN1Exception {
		DERDecoder d = new DERDecoder(ereq);
		int dReq = d.decodeSequence();
		
		/* decode username */
		this.username = d.decodeUTF8String();
		
		/* decode userinfo */
		this.uinfo.decode(d);
		d.endOf(dReq);
	}
	
	
	/**
	 * Get user name
	 * @return String
	 */
	public String getUserName() {
		return this.username;
	}	

	
	
	/**
	 * Get user information
	 * @return VIDUserInfo
	 */
	public VIDUserInfo getUserInfo() {
		return this.uinfo;
	}
	
}
