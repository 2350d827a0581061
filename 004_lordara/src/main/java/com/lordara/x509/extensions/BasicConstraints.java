/*
 * Holds a CA flag and a path length limit, where -1 means no limit is recorded, and maps them to a
 * SEQUENCE. Each field is written only when it differs from its default. decodeExtValue restores
 * the defaults for missing fields, and shouldOmitted reports true when both fields are at their
 * defaults.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;

public class BasicConstraints extends Extension implements SettableExtension {

	public static final String OID = "2.5.29.19";
	private boolean ca = false;
	private int pathlen = -1;

	/**
	 * Defaults to a critical extension with the CA flag off and no path length.
	 */
	public BasicConstraints() {
		this(true, false, -1);
	}

	public BasicConstraints(boolean critical, boolean ca, int pathlen) {
		setExtensionID(OID);
		setCritical(critical);
		setCA(ca);
		setPathLen(pathlen);
	}

	public BasicConstraints(byte[] extVal) throws ASN1Exception {
		this();
		this.extVal = (byte[]) extVal.clone();
		decodeExtValue0();
	}

	protected void decodeExtValue() throws ASN1Exception {
		DERDecoder in = new DERDecoder(extVal);
		int end = in.decodeSequence();
		// 1 = BOOLEAN tag
		if (in.nextIsDefault(1)) {
			ca = false;
		} else {
			ca = in.decodeBoolean();
		}
		// 2 = INTEGER tag
		if (in.nextIsOptional(ASN1Tag.INTEGER)) {
			pathlen = -1;
		} else {
			pathlen = in.decodeIntegerAsInt();
		}
		in.endOf(end);
	}

	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder out = new DEREncoder();
		int end = out.encodeSequence();
		if (ca == true) {
			out.encodeBoolean(ca);
		}
		if (pathlen >= 0) {
			out.encodeInteger(pathlen);
		}
		out.endOf(end);
		extVal = out.toByteArray();
	}

	public int getPathLen() {
		return pathlen;
	}

	public boolean isCA() {
		return ca;
	}

	/**
	 * Matches without regard to case: ca:true anywhere turns the flag on, and the digits right
	 * after pathlen: set the limit, so "CA:TRUE, pathlen:3" gives ca true and pathlen 3. If no
	 * digit follows pathlen:, parseInt throws and pathlen becomes -1. Nothing here turns the flag
	 * off.
	 */
	public boolean loadExtension(boolean critical, String info, X509Certificate cer) {
		setCritical(critical);
		String lcinfo = info.toLowerCase();
		int index = lcinfo.indexOf("ca:true");
		if (index >= 0) {
			ca = true;
		}
		index = lcinfo.indexOf("pathlen:");
		if (index >= 0) {
			try {
				int stop = index + 8;
				while (stop < lcinfo.length() && Character.isDigit(lcinfo.charAt(stop))) {
					stop++;
				}
				pathlen = Integer.parseInt(lcinfo.substring(index + 8, stop));
			} catch (Exception e) {
				pathlen = -1;
			}
		}
		return true;
	}

	public void setCA(boolean ca) {
		modified = true;
		this.ca = ca;
	}

	public void setPathLen(int pathlen) {
		modified = true;
		this.pathlen = pathlen;
	}

	protected boolean shouldOmitted() {
		return ca == false && pathlen < 0;
	}

}
