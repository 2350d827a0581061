package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.RDN;
import com.lordara.cryptox.util.StringUtil;

/**
 * The X.509 DistributionPoint.
 * <p>From RFC 3280:
 * <blockquote><pre>
 *  DistributionPoint ::= SEQUENCE {
 *       distributionPoint       [0]     DistributionPointName OPTIONAL,
 *       reasons                 [1]     ReasonFlags OPTIONAL,
 *       cRLIssuer               [2]     GeneralNames OPTIONAL }
 *  
 *  DistributionPointName ::= CHOICE {
 *       fullName                [0]     GeneralNames,
 *       nameRelativeToCRLIssuer [1]     RelativeDistinguishedName }
 *
 * </pre></blockquote>
 */
public class 	DistPoint extends ASN1Object {


	/**
	 * dpn and reasons use null for absent. issuer is never null; an empty list means absent.
	 */
	private DPN dpn = null;
	private ReasonFlags reasons = null;
	private GeneralNames issuer = new GeneralNames();


	/**
	 * These are BER tags: 160 is context-specific constructed [0], 129 is context-specific
	 * primitive [1], and 162 is context-specific constructed [2].
	 */
	private static final int DPN_TAG = 160;
	private static final int REASON_TAG = 129;
	private static final int ISSUER_TAG = 162;


	/**
	 * Constructs a DistPoint object.
	 */
	public 		DistPoint() {
		super();
	}
	// Methods for ReasonFlags


	/**
	 * Sets the corresponding reason flag.
	 *
	 * @param flagname	The reason flag
	 */
	public void 	setReason(int flagname) {
		modified = true;
		// ReasonFlags is created on first use. Any call here makes the reasons field present in
		// the encoding.
		if (reasons == null) reasons = new ReasonFlags();
		reasons.set(flagname);
	}


	/**
	 * Clears the corresponding reason flag.
	 *
	 * @param flagname	The reason flag
	 */
	public void 	unsetReason(int flagname) {
		modified = true;
		// Even unsetting on an absent field creates an empty ReasonFlags, which encode() then
		// writes.
		if (reasons == null) reasons = new ReasonFlags();
		reasons.unset(flagname);
	}


	/**
	 * Sets the reason flags with the given string, overriding what was set by only
	 * the individual methods
	 *
	 * @param flags	The reason flags
	 */
	public void 	setReasons(String flags) {
		modified = true;
		if (reasons == null) reasons = new ReasonFlags();
		reasons.setReasons(flags);
	}


	/**
	 * Returns true if the given flag is in the reason.
	 *
	 * @param flagname	The reason flag.
	 * @return	true if the flag is in the reason; false otherwise
	 */
	public boolean 	isAReason(int flagname) {
		// With no reasons field, every reason counts as covered.
		if (reasons == null) return true;
		return reasons.isAReason(flagname);
	}
	// Methods for ReasonFlags

	// Methods for GeneralNames


	/**
	 * Adds an IssuerAltName given as a string.
	 *
	 * @param name The string format of one of GeneralName
	 */
	public void 	addIssuer(String name) {
		modified = true;

		GeneralName t = new GeneralName();
		t.setFromString(name);
		issuer.add(t);
	}


	/**
	 * Adds an IssuerAltName as a Name
	 *
	 * @param name	The Name
	 */
	public void 	addIssuer(Name name) {
		modified = true;

		GeneralName t = new GeneralName(name);
		issuer.add(t);
	}
	// Methods for GeneralNames

	// Methods for DPN

	// Methods for fullName


	/**
	 * Adds a URI pointing to the distribution point.
	 *
	 * @param uri List of uniform resource indicator
	 */
	public void 	addDistPointURI(String[] uri) {
		for (int i=0;i<uri.length;i++) addDistPointURI(uri[i]);
	}


	/**
	 * Adds a URI pointing to the distribution point.
	 *
	 * @param uri uniform resource indicator
	 */
	public void 	addDistPointURI(String uri) {
		modified = true;
		GeneralName name = new GeneralName();
		name.set(GeneralName.URI, uri);

		if (dpn == null) dpn = new DPN();
		dpn.fullName.add(name);
		// selected only steers the getters. DPN.encode still prefers rname if one was set earlier.
		dpn.selected = 0;
	}


	/**
	 * Adds a name pointing to the distribution point.
	 *
	 * @param n one of GeneralName in its string format
	 */
	public void 	addDistPointName(String n) {
		modified = true;
		GeneralName name = new GeneralName();
		// The string is always stored as a directoryName.
		name.set(GeneralName.directoryName, n);
		if (dpn == null) dpn = new DPN();
		dpn.fullName.add(name);
		dpn.selected = 0;
	}
	// Methods for fullName

	// Methods for nameRelativeToCRLIssuer


	/**
	 * Sets the RDN from a String in RFC 2253 format.
	 * An example is "C=US, O=XYZ Inc.".
	 *
	 * @param name	RDN string
	 * @throws IllegalArgumentException	if the name string is not in RFC 2253 format or if the name are null
	 */
	public void 	setDistPointRDN(String name) throws IllegalArgumentException {
		modified = true;
		if (dpn == null) dpn = new DPN();
		dpn.rname.set(name);
		dpn.selected = 1;
	}


	/**
	 * Returns the internal list. Changes made through it do not set modified.
	 */
	public GeneralNames 	getIssuer() {
		return issuer;
	}


	public boolean 	containsFullName() {
		// containsFullName() requires selected == 0 exactly, while the getters below only exclude
		// the other alternative.
		if (dpn == null || dpn.selected != 0) return false;
		return true;
	}


	public GeneralNames 	getFullName() {
		if (dpn == null || dpn.selected == 1) return null;
		return dpn.fullName;
	}


	public RDN		getRDN() {
		if (dpn == null || dpn.selected == 0) return null;
		return dpn.rname;
	}
	// Methods for nameRelativeToCRLIssuer

	// Methods for DPN

	// Methods for ASN.1 Encoding


	public void 	encode(ASN1Encoder enc) throws ASN1Exception {
		int id, exp;

		id = enc.encodeSequence();

		if (dpn != null) {
			// Explicit tagging, because DistributionPointName is a CHOICE, and a CHOICE cannot be
			// implicitly tagged.
			exp = enc.encodeExplicit(DPN_TAG);
			dpn.encode(enc);
			enc.endOf(exp);
		}

		if (reasons != null) {
			enc.nextIsImplicit(REASON_TAG);
			reasons.encode(enc);
		}

		// An empty issuer list leaves cRLIssuer out.
		if (issuer.size() > 0) {
			enc.nextIsImplicit(ISSUER_TAG);
			issuer.encode(enc);
		}

		// Fields are written in the order [0], [1], [2]; decode() reads them in the same order.
		enc.endOf(id);
	}


	public void 	decode(ASN1Decoder dec) throws ASN1Exception {
		int id, exp;

		id = dec.decodeSequence();

		// A true result means the field is absent; the matching member is reset.
		if (dec.nextIsOptional(DPN_TAG)) {
			dpn = null;
		} else {
			dpn = new DPN();
			exp = dec.decodeExplicit(DPN_TAG);
			dpn.decode(dec);
			dec.endOf(exp);
		}

		if (dec.nextIsOptional(REASON_TAG)) {
			reasons = null;
		} else {
			reasons = new ReasonFlags();
			dec.nextIsImplicit(REASON_TAG);
			reasons.decode(dec);
		}

		if (dec.nextIsOptional(ISSUER_TAG)) {
			// Cleared so that a reused object does not keep an earlier issuer list.
			issuer.clear();
		} else {
			dec.nextIsImplicit(ISSUER_TAG);
			issuer.decode(dec);
		}

		dec.endOf(id);
	}
	// Methods for ASN.1 Encoding

	// Methods for String representation


	protected boolean 	shouldOmitted() {
		// Omissible only when all three optional fields are absent.
		if (dpn == null && reasons == null && issuer.size() == 0) return true;
		return false;
	}


	public void 	toString(StringBuffer buf, int n) {
		if (dpn != null) {
			StringUtil.indent(buf, n);
			buf.append("Distribution Point Name:\n");
			dpn.toString(buf, n+1);
		}

		// A ReasonFlags that reports isClean() is not printed, yet encode() still writes it.
		if (reasons != null && !reasons.isClean()) {
			StringUtil.indent(buf, n);
			buf.append("Reasons :\n");
			StringUtil.indent(buf, n+1);
			buf.append(reasons.toString());
			buf.append('\n');
		}

		if (issuer.size() > 0) {
			StringUtil.indent(buf, n);
			buf.append("CRL Issuer :\n");
			issuer.toString(buf, n+1, true);
		}
	}


	/**
	 * String representation of this object.
	 *
	 * @return	A String representation
	 */
	public String 	toString() {
		StringBuffer buf = new StringBuffer(40);
		toString(buf, 0);
		return new String(buf);
	}
	// Methods for String representation


}

// class DistPoint
