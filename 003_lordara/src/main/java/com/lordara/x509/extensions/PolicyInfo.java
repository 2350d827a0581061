/*
 * Holds one certificate policy entry: a policy object identifier plus an ordered list of policy
 * qualifiers. It converts the entry to and from DER as a SEQUENCE of the OID followed by an
 * optional SEQUENCE OF qualifiers. An entry can be built directly, decoded from a decoder, or
 * filled from numbered Properties entries through loadQualifiers. Equality and hashing look only
 * at the policy OID, so two entries with different qualifiers compare equal.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.cryptox.util.StringUtil;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class PolicyInfo implements ASN1Type {
	public static final ASN1OID anyPolicy = new ASN1OID("2.5.29.32.0");
	public static final String ANY_POLICY = "2.5.29.32.0";
	
	private ASN1OID policyID;
	private Vector qualifiers;
	
	
	public PolicyInfo() {
		policyID = new ASN1OID();
		qualifiers = new Vector();
	}	
	
	public PolicyInfo(final ASN1OID oid) {
		this();
		policyID = (ASN1OID)oid.clone();
	}
	
	public PolicyInfo(final String oid) {
		this();
		policyID.set(oid);
	}
	
	public PolicyInfo(final String oid, final PolicyQualifier qualifier) {
		this();
		policyID.set(oid);
		qualifiers.addElement(qualifier);
	}
	
	public void clearQualifiers() {
		qualifiers.removeAllElements();
	}
	
	public int sizeQualifiers() {
		return qualifiers.size();
	}
	
	public Enumeration elementsQualifiers() {
		return qualifiers.elements();
	}
	
	public void setPolicyID(final ASN1OID oid) {
		policyID = (ASN1OID)oid.clone();
	}
	
	public void setPolicyID(final String oid) {
		policyID.set(oid);
	}
	
	public void addQualifier(final PolicyQualifier qualifier) {
		qualifiers.addElement(qualifier);
	}
	
	public ASN1OID getPolicyID() {
		return policyID;
	}
	
	public void encode(final ASN1Encoder ber)
	throws ASN1Exception {
		int tag = ber.encodeSequence();
		ber.encodeObjectIdentifier(policyID);
		
		// The qualifier SEQUENCE OF is written only when there is at least one qualifier, so an
		// empty list encodes as the OID alone.
		if (qualifiers.size() > 0) {
			int seqOfTag = ber.encodeSequenceOf();
		
			for (int i = 0; i < qualifiers.size(); i++) {
				final PolicyQualifier qualifier = (PolicyQualifier)qualifiers.elementAt(i);
				qualifier.encode(ber);
			}
			
			ber.endOf(seqOfTag);			
		}
		ber.endOf(tag);
	}
	
	public void decode(final ASN1Decoder ber)
	throws ASN1Exception {
		int tag = ber.decodeSequence();		
		policyID = ber.decodeObjectIdentifier();
		// Clearing before reading stops qualifiers from an earlier decode of the same instance
		// from mixing with the new ones.
		qualifiers.removeAllElements();
		// When nextIsOptional reports the tag-16 element absent, the entry ends after the OID and
		// the qualifier list stays empty.
		if (!ber.nextIsOptional(16)) {
			int seqOfTag = ber.decodeSequenceOf();			
			while (!ber.endOf(seqOfTag)) {
				final PolicyQualifier qualifier = new PolicyQualifier();
				qualifier.decode(ber);				
				qualifiers.addElement(qualifier);
			}
			ber.endOf(seqOfTag);							
		}
		ber.endOf(tag);
	}
	
	/**
	 * Reads qualifiers numbered from 1 upward and adds them to info rather than to this object.
	 * The loop stops at the first index where all four properties are missing, so a gap ends
	 * loading. For prefix "q." with only q.1.cps set, one CPS qualifier is added and index 2 stops
	 * the loop.
	 */
	protected void loadQualifiers(final String prefix, final Properties prop, final PolicyInfo info) {
		String cps;
		String explicitText;
		String org;
		String noticeNumbers;
		Vector v = new Vector();
		
		for (int i = 1; ; i++) {
			// RESET
			v.removeAllElements();
			// GET 
			cps = prop.getProperty(prefix + i + ".cps");
			explicitText = prop.getProperty(prefix + i + ".unotice.explicitText");
			org = prop.getProperty(prefix + i + ".unotice.noticeref.org");
			noticeNumbers = prop.getProperty(prefix + i + ".unotice.noticeref.noticenumber");
			
			if (cps == null && explicitText == null && org == null && noticeNumbers == null) break;
			
			// CREATE PolicyQualifier
			PolicyQualifier qualifier = new PolicyQualifier();
			// A CPS URI takes precedence over a user notice at the same index; the explicit text,
			// organisation and notice numbers are then ignored.
			if (cps != null) qualifier.setCPSURI(cps);
			else {
				// CONVERT noticeNumbers
				StringTokenizer token;
				String num;
				
				if (noticeNumbers != null) {
					// Notice numbers may be separated by spaces, commas, tabs or line breaks, so
					// "1, 2 3" yields 1, 2 and 3; a non-numeric token throws
					// NumberFormatException.
					token = new StringTokenizer(noticeNumbers, " ,\n\t\r");
					while (token.hasMoreTokens()) {
						num = token.nextToken();
						v.addElement(new Integer(num));
					}
				}
				qualifier.setUserNotice(explicitText, org, v);
			}
			info.addQualifier(qualifier);
		}
	}

	public boolean isAnyPolicy() {
		return policyID.equals(anyPolicy);
	}
	
	/**
	 * Matches either a bare ASN1OID or another PolicyInfo by policy identifier only; hashCode
	 * below uses the same field, so the two stay consistent.
	 */
	public boolean equals(final Object obj) {
		if (obj instanceof ASN1OID) {
			if (policyID.equals((ASN1OID)obj)) return true;
		} else if (obj instanceof PolicyInfo) {
			if (policyID.equals(((PolicyInfo)obj).getPolicyID())) return true;
		}
		return false;
	}
	
	public int hashCode() {
		return policyID.hashCode();
	}
	
	public void toString(final StringBuffer out, final int indent) {
		StringUtil.indent(out, indent);
		out.append("Policy Identifier : ");
		out.append(policyID.get());
		out.append('\n');
		
		if (qualifiers.size() > 0) {
			for (int i = 0; i < qualifiers.size(); i++) {
				final PolicyQualifier qualifier = (PolicyQualifier)qualifiers.elementAt(i);
				StringUtil.indent(out, indent + 1);
				out.append("Policy Qualifier:\n");
				qualifier.toString(out, indent + 2);
			}
		}
	}
	
	public String toString() {
		final StringBuffer buffer = new StringBuffer(80);
		toString(buffer, 0);

		return new String(buffer);
	}
}
