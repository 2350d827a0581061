/*
 * OCSP extension listing the response types a client accepts, encoded as a SEQUENCE OF object
 * identifiers. Types can be given as dotted OIDs or as names that OIDDictionary resolves. ids
 * keeps insertion order for encoding, while lookup maps each OID string to its ASN1OID for
 * membership tests.
 */
package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.Extension;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AcceptableResponses extends Extension {

	public final static String OID = "1.3.6.1.5.5.7.48.1.4";
	public final static String BASIC = "1.3.6.1.5.5.7.48.1.1";

	/**
	 * Shared instance preloaded with the basic response type and encoded once at class load; an
	 * encoding failure there is ignored.
	 */
	public final static AcceptableResponses RFC2560 = new AcceptableResponses();
	static {
			RFC2560.addAcceptableType(BASIC);
			try {
					RFC2560.getEncoded();
			} catch (Exception e) {}
	}

	private Vector ids = new Vector();
	private Hashtable lookup = new Hashtable();

	public AcceptableResponses() {
		this(false);
	}

	public AcceptableResponses(boolean critical) {
		setExtensionID(OID);
		setCritical(critical);
	}

	public AcceptableResponses(byte[] enc) throws ASN1Exception {
		this();
		extVal = (byte[])enc.clone();
		decodeExtValue0();
	}

	public boolean isAcceptableType(String id) {
		boolean res;
		String oid = id;

		// A string that is not a dotted OID is looked up as a name, and an unknown name counts as
		// not acceptable.
		if (!ASN1OID.isOID(oid)) {
			oid = OIDDictionary.getOIDbyName(id);
			if (oid == null) {
				return false;
			}
		}

		if (lookup.get(oid) == null) {
			res = false;
		} else {
			res = true;
		}

		return res;
	}

	public void addAcceptableType(String id) {
		String oid = id;

		if (!ASN1OID.isOID(oid)) {
			oid = OIDDictionary.getOIDbyName(id);
			// An unresolvable name is dropped without marking the object modified; adding the same
			// OID twice puts two entries in ids.
			if (oid == null) {
				return;
			}
		}

		modified = true;

		ASN1OID aoid = new ASN1OID(oid);
		ids.addElement(aoid);
		lookup.put(oid, aoid);
	}

	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder encoder = new DEREncoder();

		int sEID = encoder.encodeSequenceOf();
		Enumeration e = ids.elements();
		while (e.hasMoreElements()) {
			encoder.encodeObjectIdentifier((ASN1OID)e.nextElement());
		}
		encoder.endOf(sEID);

		extVal = encoder.toByteArray();
	}

	protected void decodeExtValue() throws ASN1Exception {
		DERDecoder decoder = new DERDecoder(extVal);

		ids.clear();
		int sEID = decoder.decodeSequenceOf();
		while (!decoder.endOf(sEID)) {
			ASN1OID t = decoder.decodeObjectIdentifier();
			ids.addElement(t);
			lookup.put(t.get(), t);
		}

	}

	protected boolean shouldOmitted() {
		return (ids.size() == 0);
	}

	public String[] getAcceptableTypes() {
		String[] types = new String[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			// Returns names from getName rather than dotted OID strings.
			types[i] = ((ASN1OID)ids.elementAt(i)).getName();
		}

		return types;
	}
}
