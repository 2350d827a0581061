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

/** Class for PolicyInfo.
	It is used for list element in CertificatePolicies for processor.
*/
public class PolicyInfo implements ASN1Type
{
	/** anyPolicy Policy OID. */
	public static final ASN1OID anyPolicy = new ASN1OID("2.5.29.32.0" );
	/** anyPolicy Policy OID string representation. */
	public static final String ANY_POLICY =  "2.5.29.32.0";

	/**
	 * Starts as an empty OID and holds PolicyQualifier elements, in the order they were added.
	 */
	private ASN1OID policyId = new ASN1OID();
	private Vector qualifiers = new Vector();

	/** Constructor */
	public PolicyInfo()
	{
	}

	/** Constructor
	@param id Policy IDentifier
	*/
	public PolicyInfo(ASN1OID id)
	{
		// The OID is cloned, so later changes to id do not affect this policy.
		policyId=(ASN1OID)id.clone();
	}

	/** Constructor
	@param id Policy IDentifier OID
	*/
	public PolicyInfo(String id)
	{
		// The OID is updated in place. getPolicyID returns this same object, so earlier callers
		// see the change.
		policyId.set(id );
	}

	/**Constructor
	@param id Policy IDentifier OID value.
	@param pq a PolicyQualifier.
	*/
	public PolicyInfo(String id, PolicyQualifier pq)
	{
		policyId.set(id );
		qualifiers.addElement(pq);
	}

	/** Resets policy qualifiers.*/
	public void clearQualifiers()
	{
		qualifiers.removeAllElements();
	}

	/** Returns size of the policy qualifiers.
	@return size of the list.
	*/
	public int sizeQualifiers()
	{
		return qualifiers.size();
	}

	/** Returns policy qualifiers handle.
	@return list handle.
	*/
	public Enumeration elementsQualifiers()
	{
		return qualifiers.elements();
	}

	/** Sets new policy IDentifier.
	@param id policy OID
	*/
	public void setPolicyID(ASN1OID id)
	{
		policyId=(ASN1OID)id.clone();
	}
	/** Sets new policy IDentifier.
	@param id policy OID string
	*/
	public void setPolicyID(String id)
	{
		policyId.set (id);
	}
	/** Adds policy qualifier.
	@param pq policy qualifier.
	*/
	public void addQualifier(PolicyQualifier pq)
	{
		qualifiers.addElement(pq);
	}

	/** Returns policy OID object.
	@return policy OID.
	*/
	public ASN1OID getPolicyID()
	{
		// Returns the held OID itself, not a copy.
		return policyId;
	}

	/** DER-encoding for PolicyInfo.
@see com.lordara.asn1.ASN1Type#encode
*/
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int seq = enc.encodeSequence();
		enc.encodeObjectIdentifier(policyId);

		// The qualifier list is optional and is left out when empty.
		if(qualifiers.size() > 0)
		{
			int pqs = enc.encodeSequenceOf();
			for(int i=0; i<qualifiers.size(); i++)
			{
				PolicyQualifier pq= (PolicyQualifier)qualifiers.elementAt(i);
				pq.encode(enc);
			}
			enc.endOf(pqs);
		}
		enc.endOf(seq);
	}

	/** DER-decoding for PolicyInfo.
@see com.lordara.asn1.ASN1Type#decode
*/
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int seq = dec.decodeSequence();
		policyId = dec.decodeObjectIdentifier();

		// Cleared before reading, so decoding into a reused instance does not append to old
		// qualifiers.
		qualifiers.removeAllElements();
		// 16: universal SEQUENCE tag of the optional qualifier list
		if( !dec.nextIsOptional(16) )
		{
			int pqs = dec.decodeSequenceOf();
			while(!dec.endOf(pqs))
			{
				PolicyQualifier pq = new PolicyQualifier();
				pq.decode(dec);
				qualifiers.addElement(pq);
			}
			dec.endOf(pqs);
		}
		dec.endOf(seq);
	}

	/** Loads policy qualifiers from properties file.
	@param label property label for policy qualifier element.
	@param prop properties set
	@param pi PolicyInfo object
	*/
	protected void loadQualifiers(String label, Properties prop, PolicyInfo pi)
	{
		// Reads label+i+".cps" and the ".unotice.*" keys for i = 1, 2, and so on. Stops at the
		// first index with none of the four keys present.
		int i=1;
		String expText=null;
		String cps=null;
		String org=null;
		String ns=null;
		Vector notNum = new Vector();

		while(true)
		{
			expText = null;cps=null;org=null;ns=null;
			notNum.removeAllElements();
			cps = prop.getProperty(new StringBuffer().append(label).append(i).append(".cps").toString());
			expText = prop.getProperty(new StringBuffer().append(label).append(i).append(".unotice.explicitText").toString());
			org = prop.getProperty(new StringBuffer().append(label).append(i).append(".unotice.noticeref.org").toString());
			ns=prop.getProperty(new StringBuffer().append(label).append(i).append(".unotice.noticeref.noticenumber").toString());
			if(cps==null && expText==null && org == null && ns == null)
				break;
			PolicyQualifier pq = new PolicyQualifier();
			// A CPS URI takes precedence; the user-notice keys of the same index are then ignored.
			if(cps != null)
			{
				pq.setCPSURI(cps);
			}
			else
			{
				if(ns!=null)
				{
					// For example, "1, 2 3" gives notice numbers 1, 2 and 3. A token that is not
					// an integer throws NumberFormatException.
					StringTokenizer st = new StringTokenizer(ns," ,\n\t\r");
					while(st.hasMoreTokens())
					{
						notNum.addElement(new Integer(st.nextToken()));
					}
				}
				// notNum is reused and cleared on every pass through the loop.
				pq.setUserNotice(expText,org,notNum);
			}
			pi.addQualifier(pq);
			i++;
		}
	}

	/** Determine if this policy info is anyPolicy or not.
	@return if policy OID is anyPolicy or not.
	*/
	public boolean isAnyPolicy()
	{
		return policyId.equals(anyPolicy);
	}
	/** Determine if the policy information is as same as given one.
	@param obj PolicyInfo or ASN1OID instance.
	@return if policy information is corresponding to given instance.
	*/
	public boolean equals(Object obj)
	{
		// Equality is decided by the policy OID alone, so qualifiers are ignored. A bare ASN1OID
		// also compares equal.
		if(obj instanceof ASN1OID)
		{
			if(policyId.equals((ASN1OID)obj))
				return true;
		}
		else if(obj instanceof PolicyInfo)
		{
			if(policyId.equals(((PolicyInfo)obj).getPolicyID()))
				return true;
		}
		return false;
	}

	/** Returns hash code value of this object.
	@return hash code of this object.
	*/
	public int hashCode()
	{
		// Hashes the OID only, matching equals.
		return policyId.hashCode();
	}

	/** Returns human-readable String expression.
@param buf output buffer
@param i start level for indentation.
	*/
	public void toString(StringBuffer buf, int i)
	{
		StringUtil.indent(buf,i);buf.append("Policy Identifier : ");
			buf.append(policyId.get());
			buf.append('\n');
		if(qualifiers.size()>0)
		{
			for(int j=0; j<qualifiers.size(); j++)
			{
				PolicyQualifier pq= (PolicyQualifier)qualifiers.elementAt(j);
				StringUtil.indent(buf,i+1);buf.append("Policy Qualifier:\n");
					pq.toString(buf, i+2);
			}
		}
	}

	/** Returns human-readable String expression.
@return human-readable String expression.
	*/
	public String toString()
	{
		StringBuffer buf = new StringBuffer(80);
		toString(buf, 0);
		return new String(buf);
	}
}
