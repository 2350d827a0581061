/*
 * Holds the status of one certificate and converts it to and from ASN.1. encode writes the CertID,
 * then one of three context-tagged status choices, then thisUpdate, then an optional [0]
 * nextUpdate and an optional [1] extension list. decode reads these parts back in the same order.
 * Setters mark the object modified and copy incoming dates. status is a plain int that must be
 * good, revoked or unknown by the time encode runs.
 */
package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;

import java.util.Date;

public class SingleResponse extends ASN1Object{
	
	/**
	 * These values double as context tag numbers in encode and as indexes into taglist in decode,
	 * so their order must match taglist.
	 */
	public final static int good = 0;
	public final static int revoked = 1;
	public final static int unknown = 2;

	// CHOICE tags for good [0], revoked [1] (constructed) and unknown [2]
	private static int[] taglist = {128, 161, 130};

	CertID cid = new CertID();
	int status = good;
	Date revocationTime = null;
	int reason = 0;
	/**
	 * True whenever a revocation reason will be written; decode clears it when the optional reason
	 * is missing.
	 */
	boolean reasonExist;
	Date thisUpdate = null;
	Date nextUpdate = null;
	Extensions exts = new Extensions();


	public void setCertID(CertID cid) {
		modified = true;
		this.cid = cid;
	}

	public CertID getCertID() {
		return cid;
	}

	public void setThisUpdate(Date thisUpdate) {
		modified = true;
		this.thisUpdate = new Date(thisUpdate.getTime());
	}

	public Date getThisUpdate() {
		return new Date(thisUpdate.getTime());
	}

	public void setNextUpdate(Date nextUpdate) {
		modified = true;
		this.nextUpdate = new Date(nextUpdate.getTime());
	}

	public Date getNextUpdate() {
		if (nextUpdate == null) {
			return null;
		} else {
			return new Date(nextUpdate.getTime());
		}
	}

	/**
	 * Accepts any int; a value other than 0, 1 or 2 is only rejected later, when encode throws
	 * "Inconsistent State".
	 */
	public void setStatus(int st) {
		modified = true;
		status = st;
	}

	public void setStatusGood(){
		modified = true;
		status=good;
	}

	public void setStatusUnknown(){
		modified = true;
		status=unknown;
	}

	/**
	 * Still marks a reason as present, so encode writes an explicit reason of 0.
	 */
	public void setStatusRevoked(Date revDate){
		setStatusRevoked(revDate, 0);
        }
	public void setStatusRevoked(Date revDate, int rs){
		modified = true;
		revocationTime = new Date(revDate.getTime());
		reason = rs;
		reasonExist = true;
		status = revoked;
	}

	public boolean isStatusGood(){
		return (status==good);
	}

	public boolean isStatusUnknown(){
		return (status==unknown);
	}

	public boolean isStatusRevoked(){
		return (status==revoked);
	}

	/**
	 * Returns null unless the status is revoked, so a revocation time left over from an earlier
	 * revoked state stays hidden after setStatusGood.
	 */
	public Date getRevocationTime(){
		if (status==revoked && revocationTime != null) {
			return new Date(revocationTime.getTime());
		} else {
			return null;
		}
	}

	public int getRevocationReason(){
		return reason;
	}

	public byte[] getExtensionValue(String id) {
		byte[] v = null;
		Extension e = exts.getExtension(id);

		if (e != null) {
			v = e.getExtValue();
		}

		return v;
	}

	public void addExtension(Extension e) {
		modified = true;
		exts.add(e);
	}

	public void clearExtensions() {
		modified = true;
		exts.clear();
	}

	public void removeExtension(String oid) {
		modified = true;
		exts.remove(oid);
	}


	public void encode(ASN1Encoder e) throws ASN1Exception {
		int sEID = e.encodeSequence();

		cid.encode(e);

		// Good and unknown both carry an implicitly tagged NULL, and the tag number equals the
		// status value, so unknown becomes [2].
		if (status == good || status == unknown) {
			e.nextIsImplicit(ASN1Tag.makeContextTag(status));
			e.encodeNull();
		} else if (status == revoked) {
			e.nextIsImplicit(ASN1Tag.makeContextTag(status));
			int sID = e.encodeSequence();
			e.encodeGeneralizedTime(revocationTime);

			if (reasonExist) {
				int eID = e.encodeExplicit(ASN1Tag.makeContextTag(0));
				e.encodeEnumeration(reason);
				e.endOf(eID);
			}

			e.endOf(sID);
		} else {
			throw new ASN1Exception("Inconsistent State");
		}

		// A missing thisUpdate is filled with the current time and kept, so later encodes and
		// getThisUpdate return that same instant.
		if (thisUpdate == null) {
			thisUpdate = new Date();
		}
		e.encodeGeneralizedTime(thisUpdate);

		if (nextUpdate != null) {
			int eID = e.encodeExplicit(ASN1Tag.makeContextTag(0));
			e.encodeGeneralizedTime(nextUpdate);
			e.endOf(eID);
		}

		if (exts.size() > 0) {
			int eID = e.encodeExplicit(ASN1Tag.makeContextTag(1));
			exts.encode(e);
			e.endOf(eID);
		}

		e.endOf(sEID);
	}

	public void decode(ASN1Decoder d) throws ASN1Exception {
		int sEID = d.decodeSequence();

		cid.decode(d);

		// decodeChoice yields the matched entry of taglist, and a result of 0 is treated as no
		// match.
		int choiceTag = d.decodeChoice(taglist);

		if (choiceTag == 0) {
			throw new ASN1Exception("Unexpected tag");
		} else if (choiceTag == taglist[good]) {
			d.nextIsImplicit(choiceTag);
			d.decodeNull();
			status = good;
		} else if (choiceTag == taglist[revoked]) {
			d.nextIsImplicit(choiceTag);

			int sID = d.decodeSequence();
			revocationTime = d.decodeGeneralizedTime();

			// A true result means the [0] reason is absent; reason is reset to 0 so no value from
			// an earlier decode remains.
			if (d.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
				reason = 0;
				reasonExist = false;
			} else {
				int eID = d.decodeExplicit(ASN1Tag.makeContextTag(0));
				reason = d.decodeEnumeration();
				reasonExist = true;
				d.endOf(eID);
			}

			d.endOf(sID);
			status = revoked;
		} else {  
			d.nextIsImplicit(choiceTag);
			d.decodeNull();
			status = unknown;
		}

		thisUpdate = d.decodeGeneralizedTime();

		if (d.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			nextUpdate = null;
		} else {
			int eID = d.decodeExplicit(ASN1Tag.makeContextTag(0));
			nextUpdate = d.decodeGeneralizedTime();
			d.endOf(eID);
		}

		// Cleared first so that decoding into a reused object does not keep extensions from
		// before.
		exts.clear();
		if (!d.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
			int eID = d.decodeExplicit(ASN1Tag.makeContextTag(1));
			exts.decode(d);
			d.endOf(eID);
		}

		d.endOf(sEID);
	}

}
