/*
 * Holds one access description pair, made of an object identifier for the access method and a
 * GeneralName for the location. It reads or writes the pair as a two-element ASN.1 SEQUENCE
 * through the shared decoder and encoder.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.GeneralName;

import java.net.URL;

public class AccessDescription extends ASN1Object {
	private ASN1OID method;
	private GeneralName loc;

	public AccessDescription() {
		method = new ASN1OID();
		loc = new GeneralName();
	}

	public AccessDescription(ASN1OID method, GeneralName loc) {
		this.method = method;
		this.loc = loc;
	}

	public AccessDescription(ASN1OID oid, URL url) {
		method = oid;
		loc = new GeneralName();
		loc.set(url);
	}

	public AccessDescription(String oid, GeneralName loc) {
		this(new ASN1OID(oid), loc);
	}

	/**
	 * Reads the SEQUENCE header, then the identifier, then has the existing GeneralName decode
	 * itself in place. The order must match encode, and loc must be non-null, which the
	 * no-argument constructor ensures.
	 */
	public void decode(ASN1Decoder in) throws ASN1Exception {
		int size = in.decodeSequence();
		method = in.decodeObjectIdentifier();
		loc.decode(in);
		in.endOf(size);
	}

	public void encode(ASN1Encoder out) throws ASN1Exception {
		int size = out.encodeSequence();
		out.encodeObjectIdentifier(method);
		loc.encode(out);
		out.endOf(size);
	}

	public ASN1OID getMethod() {
		return method;
	}

	public GeneralName getName() {
		return loc;
	}

}
