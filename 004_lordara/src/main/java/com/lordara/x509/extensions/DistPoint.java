package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.RDN;

/** 
 * PKIX Part I - DistributionPoint.
 *
 * <pre>
 * DistributionPoint ::= SEQUENCE {
 *     distributionPoint [0] DistributionPointName OPTIONAL,
 *     reasons [1] ReasonFlags OPTIONAL,
 *     cRLIssuer [2] GeneralNames OPTIONAL }
 * </pre> 
 *
 * Used by CRLDistributionPoints.
 */ 
public class DistPoint extends ASN1Object {

    private DPN dpn = null;
    private ReasonFlags reasons = null;
    /**
     * Never null; an empty list stands for an absent cRLIssuer and is not encoded.
     */
    private GeneralNames issuer = new GeneralNames();
  
    // context-specific, constructed, [0]
    private static final int DPN_TAG = 160;
    // context-specific, primitive, [1]
    private static final int REASON_TAG = 129;
    // context-specific, constructed, [2]
    private static final int ISSUER_TAG = 162;

    /**
     * Add a DistributionPointName's distributionPoint - fullName.
     * @param uri URI string.
     */
    protected void addDistPointURI(String uri) {
	modified = true;
	GeneralName gn = new GeneralName();
	gn.set(6, uri); // 6 = uniformResourceIdentifier
	if (dpn == null) dpn = new DPN();
	dpn.fullName.add(gn);
    }

    /**
     * Add an issuer of the cRLIssuer field in DistributionPoint.
     * @param dn an X.501 Distinguished Name.
     */
    public void addIssuer(Name dn) {
	modified = true;
	GeneralName gn = new GeneralName();
	gn.set(dn);
	issuer.add(gn);
    }

    /**
     * Add an issuer of the cRLIssuer field in DistributionPoint.
     * @param dn a DN String.
     */
    public void addIssuer(String dn) {
	modified = true;
	GeneralName gn = new GeneralName();
	gn.setFromString(dn);
	issuer.add(gn);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
	int seq = dec.decodeSequence();
	// Fields are tested in tag order [0], [1], [2] because DER keeps SEQUENCE components in that
	// order.
	if (dec.nextIsOptional(DPN_TAG)) dpn = null; // default null
	else {
	    dpn = new DPN();
	    // Explicit tagging because DistributionPointName is a CHOICE, and a tagged CHOICE is
	    // always explicit; 160 is 0xA0 (context class 0x80, constructed 0x20, number 0).
	    int set = dec.decodeExplicit(DPN_TAG);
	    dpn.decode(dec);
	    dec.endOf(set);
	}
	if (dec.nextIsOptional(REASON_TAG)) reasons = null; // default null
	else {
	    reasons = new ReasonFlags();
	    // Implicit and primitive (129 is 0x81) because ReasonFlags is a BIT STRING.
	    dec.nextIsImplicit(REASON_TAG);
	    reasons.decode(dec);
	}
	if (dec.nextIsOptional(ISSUER_TAG)) issuer.clear(); // default empty
	else {
	    // Implicit and constructed (162 is 0xA2) because GeneralNames is a SEQUENCE.
	    dec.nextIsImplicit(ISSUER_TAG);
	    issuer.decode(dec);
	}
	dec.endOf(seq);
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
	int seq = enc.encodeSequence();
	if (dpn != null) {
	    int set = enc.encodeExplicit(DPN_TAG);
	    dpn.encode(enc);
	    enc.endOf(set);
	}
	if (reasons != null) {
	    enc.nextIsImplicit(REASON_TAG);
	    reasons.encode(enc);
	}
	// An empty issuer list is never written, which matches the empty list that decoding an absent
	// field leaves.
	if (issuer.size() > 0) {
	    enc.nextIsImplicit(ISSUER_TAG);
	    issuer.encode(enc);
	}
	enc.endOf(seq);
    }

   /**
    * Gets the cRLIssuer field in CRLDistributionPoints.
    * @return a GeneralNames object.
    */
    public GeneralNames getIssuer() {
	return issuer;
    }

    // [0] DistributionPointName
    protected class DPN implements ASN1Type {
	
	/**
	 * Only one alternative is encoded; the other must stay empty for a decode and encode round
	 * trip to stay stable.
	 */
	protected GeneralNames fullName = new GeneralNames();
	protected RDN rname = new RDN();

	// [0] fullName, [1] nameRelativeToCRLIssuer
	private int[] taglist = {
	    160, 
	    161 
	};

	public void decode(ASN1Decoder dec) throws ASN1Exception {
	
	    fullName.clear();
	    rname.clear();
	    // Both alternatives are cleared above, so only the decoded one is left filled.
	    int tag = dec.decodeChoice(taglist);
	    
	    if (tag == taglist[0]) {
		dec.nextIsImplicit(taglist[0]);
		fullName.decode(dec);
	    } else if (tag == taglist[1]) {
		dec.nextIsImplicit(taglist[1]);
		rname.decode(dec); //RDN
	    } else throw new ASN1Exception
		("Unexpected tag: " + ASN1Tag.tagToString(tag));
	}
	
	public void encode(ASN1Encoder enc) throws ASN1Exception {
	    
	    // choice index
	    int idx = 0;
	    
	    enc.encodeChoice(idx, taglist);
	    // When an RDN is set it takes precedence, and any fullName entries are not encoded.
	    if (! rname.isNull()) { 
		enc.nextIsImplicit(taglist[1]); 
		rname.encode(enc); 	    
	    } else { 
		enc.nextIsImplicit(taglist[0]); 
		fullName.encode(enc); //GeneralNames
	    } 	
	}
    }

    /**
     * Test if the given reason matches the ReasonFlags in CRLDistributionPoints.
     */
    public boolean isAReason(int reason) {
	if (reasons == null) return false;
	else return reasons.isAReason(reason);	
    }

    /**
     * Add a DistributionPointName's distributionPoint - nameRelativeToCRLIssuer.
     * @param rdnstr dn string.
     */
    protected void setDistPointRDN(String rdnstr) {
	modified = true;
	// Shares the same DPN as addDistPointURI, so setting an RDN hides URIs added there when
	// encoding.
	if (dpn == null) dpn = new DPN();
	dpn.rname.set(rdnstr);
    }

    /**
     * Adds a reason to this ReasonFlags.
     * @param reason one of the reason fields of ReasonFlags. 
     */
    public void setReason(int reason) {
	modified = true;
	if (reasons == null) reasons = new ReasonFlags();
	reasons.set(reason);
    }

    /**
     * Sets reasons to this ReasonFlags.
     * @param reason a String representation of the reason field.
     */
    public void setReasons(String reason) {
	modified = true;
	if (reasons == null) reasons = new ReasonFlags();
	reasons.setReasons(reason);
    }

    /**
     * Returns true if this extension is needed to be omitted.
     */
    protected boolean shouldOmitted() {
	// Omitted only when all three fields are absent, since an empty SEQUENCE carries no
	// information.
	if (dpn == null 
	    && reasons == null
	    && issuer.size() == 0) 
	    return true;
	else 
	    return false;
    }

    /**
     * Removes a reason from this ReasonFlags.
     * @param reason one of the reason fields of ReasonFlags. 
     */
    public void unsetReason(int reason) {
	modified = true;
	if (reasons == null) reasons = new ReasonFlags();
	reasons.unset(reason);
    }
}
