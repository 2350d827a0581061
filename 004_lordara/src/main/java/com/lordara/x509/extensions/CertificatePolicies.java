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

/**
 * X.509 Certificate Extensions - CertificatePolicies.
 * CertificatePolicies ::= SEQUENCE SIZE (1..MAX) OF PolicyInformation
 * (OID = 2.5.29.32)
 */
public class CertificatePolicies extends Extension
	implements MultiValueExtension {

	/**
	 * The OID of the CertificatePolicies extension.
	 */
	public static final String OID = "2.5.29.32";

	/**
	 * Kept in insertion order, which is the order the PolicyInformation entries are encoded in.
	 */
	private Vector policies;


	/**
	 * Creates an empty CertificatePolicies extension.
	 */
	public CertificatePolicies() {
		this.setExtensionID(OID);
		this.setCritical(false);
		policies = new Vector();
	}

	/**
	 * Creates a CertificatePolicies extension by decoding
	 * the DER encoded value.
	 * @param value the DER encoded value of the extension.
	 * @throws ASN1Exception if an error occurs while decoding the value.
	 */
	public CertificatePolicies(byte[] value) throws ASN1Exception {
		this();
		// Cloned so that later changes to the caller's array cannot alter the stored encoding.
		extVal = (byte[])value.clone();
		decodeExtValue();
	}

	/**
	 * Adds a PolicyInfo.
	 * @param pi the PolicyInfo to add.
	 */
	public void add(PolicyInfo pi) {
		modified = true;
		policies.addElement(pi);
	}

	/**
	 * Removes all PolicyInfos.
	 */
	public void clear() {
		modified = true;
		policies.removeAllElements();
	}

	/**
	 * Decodes the raw extension value.
	 */
	protected void decodeExtValue() throws ASN1Exception {
		// Cleared first so that decoding the same object again replaces the list instead of
		// appending to it.
		policies.removeAllElements();

		BERDecoder dec = new DERDecoder(extVal);

		int seq1 = dec.decodeSequenceOf();
		while (!dec.endOf(seq1)) {
			PolicyInfo info = new PolicyInfo();
			info.decode(dec);
			policies.addElement(info);
		}
	}

	/**
	 * Returns the list of PolicyInfos as an Enumeration.
	 * @return an Enumeration of PolicyInfos.
	 */
	public Enumeration elements() {
		return policies.elements();
	}

	/**
	 * Encodes the extension value to the extVal attribute.
	 */
	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder enc = new DEREncoder();

		// encode PolicyInformation's
		int seq = enc.encodeSequenceOf();
		// Entries are written in list order, so the encoding follows the order of add() and
		// loadExtension().
		for (int i = 0; i < policies.size(); i++) {
			((PolicyInfo)policies.elementAt(i)).encode(enc);
		}

		// close encoding
		enc.endOf(seq);

		// done
		extVal = enc.toByteArray();
	}

	/**
	 * Loads the CertificatePolicies extension.
	 * @param crit true to make this extension critical; otherwise false.
	 * @param issuerDN the distinguished name of the certificate issuer.
	 * @param subject the subject certificate.
	 * @param extVal a base prefix for extension values.
	 * @param extProp the Properties object containing the extension values.
	 * @return true if succeeded; otherwise false.
	 */
	public boolean loadExtension(boolean crit, String issuerDN,
		X509Certificate subject, String extVal, Properties extProp) {

		String value;
		PolicyInfo info;
		// Numbering starts at 1 and stops at the first missing index; for prefix "cp." the keys
		// are "cp.1.policyid", "cp.2.policyid", and so on.
		int idx = 1;

		this.setCritical(crit);

		while (true) {
			info = new PolicyInfo();
			value = extProp.getProperty(extVal + idx + ".policyid");
			if (value == null) break;
			info.setPolicyID(value);
			// Qualifiers for entry n are read under the prefix plus n plus ".qualifier.", for
			// example "cp.1.qualifier.".
			info.loadQualifiers(extVal + idx + ".qualifier.", extProp, info);
			policies.addElement(info);
			idx++;
		}

		// Entries are appended to any already held, so this is also true when no property was read
		// but the list was not empty.
		if (policies.size() > 0) return true;
		else return false;
	}

	/**
	 * Returns true if this extension is needed to be omitted.
	 * The CertificatePolicies does not allow empty values.
	 */
	protected boolean shouldOmitted() {
		// An empty SEQUENCE would break the SIZE (1..MAX) rule, so the extension is left out
		// instead.
		return (policies.size() == 0);
	}

	/**
	 * @return the number of PolicyInfos contained by this extension.
	 */
	public int size() {
		return policies.size();
	}
}
