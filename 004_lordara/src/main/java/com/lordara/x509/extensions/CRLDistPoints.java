/*
 * Keeps a list of DistPoint entries and encodes them in insertion order as a SEQUENCE OF;
 * decodeExtValue rebuilds the list from a DER value. Entries are added directly, built from URI,
 * reason and issuer arrays, or read from numbered properties in loadExtension. An empty list makes
 * shouldOmitted report true.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class CRLDistPoints extends Extension implements MultiValueExtension {

	public static final String OID = "2.5.29.31";
	private Vector distPts;

	public CRLDistPoints() {
		setExtensionID(OID);
		setCritical(false);
		distPts = new Vector();
	}

	public CRLDistPoints(byte[] extVal) throws ASN1Exception {
		this();
		this.extVal = (byte[]) extVal.clone();
		decodeExtValue0();
	}

	public void add(DistPoint distPt) {
		modified = true;
		distPts.addElement(distPt);
	}

	/**
	 * uris and issuers must be non-null, while reasons may be null. Each reason is passed to
	 * setReason one at a time, and the finished point is appended as a single entry.
	 */
	public void add(String[] uris, int[] reasons, String[] issuers) {
		modified = true;
		DistPoint point = new DistPoint();
		int i;
		for (i = 0; i < uris.length; i++) {
			point.addDistPointURI(uris[i]);
		}
		if (reasons != null) {
			for (i = 0; i < reasons.length; i++) {
				point.setReason(reasons[i]);
			}
		}
		for (i = 0; i < issuers.length; i++) {
			point.addIssuer(issuers[i]);
		}
		distPts.addElement(point);
	}

	public void clear() {
		modified = true;
		distPts.removeAllElements();
	}

	protected void decodeExtValue() throws ASN1Exception {
		DistPoint dPoint;

		distPts.removeAllElements();
		BERDecoder in = new DERDecoder(extVal);
		int end = in.decodeSequenceOf();
		while (!in.endOf(end)) {
			dPoint = new DistPoint();
			dPoint.decode(in);
			distPts.addElement(dPoint);
		}

	}

	public Enumeration elements() {
		return distPts.elements();
	}

	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder out = new DEREncoder();

		int end = out.encodeSequenceOf();
		for (int i = 0; i < distPts.size(); i++) {
			((DistPoint) distPts.elementAt(i)).encode(out);
		}
		out.endOf(end);
		extVal = out.toByteArray();
	}

	/**
	 * Reads keys of the form extprops + n + ".URI." + m, with n and m counting up from 1. A point
	 * ends at its first missing URI index, and the scan stops at the first n that has no URI 1.
	 * For example, keys 1.URI.1 and 2.URI.1 with no 3.URI.1 add two points. Reasons and numbered
	 * issuers are read only for a point that has a URI. Returns true when the list holds any entry
	 * afterwards.
	 */
	public boolean loadExtension(boolean critical, String oid, X509Certificate issuerCert, String extprops, Properties props) {
		String value;
		int dp_index;
		int uri_index;
		DistPoint distPt;

		for (dp_index = 1; ; dp_index++) {
			distPt = new DistPoint();
			for (uri_index = 1; ; uri_index++) {
				value = props.getProperty(extprops + dp_index + ".URI." + uri_index);
				if (value == null) {
					break;
				}
				distPt.addDistPointURI(value);
			}
			if (uri_index > 1) {
				value = props.getProperty(extprops + dp_index + ".reasons");
				if (value != null) {
					distPt.setReasons(value);
				}
				for (int issuer_index = 1; ; issuer_index++) {
					value = props.getProperty(extprops + dp_index + ".issuer." + issuer_index);
					if (value == null) {
						break;
					}
					distPt.addIssuer(value);
				}
				distPts.addElement(distPt);
			} else {
				break;
			}
		}

		if (distPts.size() > 0) {
			return true;
		}
		return false;
	}

	protected boolean shouldOmitted() {
		return distPts.size() == 0;
	}

	public int size() {
		return distPts.size();
	}

}
