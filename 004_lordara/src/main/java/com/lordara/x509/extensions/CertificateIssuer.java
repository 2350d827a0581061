/*
 * Holds a GeneralNames collection and encodes it directly as the extension value, with no wrapper
 * of its own. Names are added one at a time, either ready-made or built from a type code and a
 * string. An empty collection makes shouldOmitted report true.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;

import java.util.Enumeration;

public class CertificateIssuer extends Extension {

	public static final String OID = "2.5.29.29";
	private GeneralNames names;

	public CertificateIssuer() {
		setExtensionID(OID);
		setCritical(false);
		names = new GeneralNames();
	}

	/**
	 * Uses the given collection itself as its store, so later add or clear calls also change the
	 * caller's object.
	 */
	public CertificateIssuer(GeneralNames names) {
		setExtensionID(OID);
		setCritical(false);
		this.names = names;
	}

	public CertificateIssuer(byte[] extVal) throws ASN1Exception {
		this();
		this.extVal = (byte[]) extVal.clone();
		decodeExtValue();
	}

	/**
	 * dir is the GeneralName type code, passed to GeneralName.set together with the name text.
	 */
	public void add(int dir, String name) {
		modified = true;
		GeneralName in2 = new GeneralName();
		in2.set(dir, name);
		names.add(in2);
	}

	public void add(GeneralName name) {
		modified = true;
		names.add(name);
	}

	public void clear() {
		modified = true;
		names.clear();
	}

	protected void decodeExtValue() throws ASN1Exception {
		DERDecoder in = new DERDecoder(extVal);
		names.decode(in);
	}

	public Enumeration elements() {
		return names.elements();
	}

	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder out = new DEREncoder();
		names.encode(out);
		extVal = out.toByteArray();
	}

	protected boolean shouldOmitted() {
		return names.size() == 0;
	}

	public int size() {
		return names.size();
	}

}
