/*
 * Holds one certificate policy entry: a policy OID plus an ordered list of PolicyQualifier
 * objects. encode and decode use the same layout, a SEQUENCE holding the OID and then, only when
 * qualifiers exist, a nested SEQUENCE OF qualifiers. loadQualifiers builds qualifiers from
 * numbered property groups and appends them to the PolicyInfo it is given. equals and hashCode
 * look only at the OID, so two instances with the same OID but different qualifiers compare equal.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.cryptox.util.StringUtil;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A class that represents PolicyInformation used by
 * "CertificatePolicies" extension.
 * Each instance of this class is initialized through
 * the DER encoded value according to definition by RFC3280.
 *
 * @see com.lordara.x509.extensions.CertificatePolicies
 * @see com.lordara.x509.extensions.PolicyQualifier
 */
public class PolicyInfo
    implements ASN1Type
{
    /** anyPolicy OID. */
    public static final ASN1OID anyPolicy = new ASN1OID("2.5.29.32.0");
    /** String representation of the anyPolicy. */
    public static final String ANY_POLICY = "2.5.29.32.0";

    /* Policy Identifier */
    private ASN1OID policyId = new ASN1OID();
    /* Policy Qualifier list */
    private Vector qualifiers = new Vector();


    public PolicyInfo()
    {
    }


    public PolicyInfo(ASN1OID id)
    {
        policyId = (ASN1OID) id.clone();
    }


    public PolicyInfo(String id)
    {
        // Sets the value on the OID object created by the field initializer rather than replacing
        // the field.
        policyId.set(id);
    }


    public PolicyInfo(String id, PolicyQualifier pq)
    {
        policyId.set(id);
        // A null pq is still added and only fails later, when encode or toString reaches it.
        qualifiers.addElement(pq);
    }


    public void clearQualifiers()
    {
        qualifiers.removeAllElements();
    }


    public int sizeQualifiers()
    {
        return (qualifiers.size());
    }


    public Enumeration elementsQualifiers()
    {
        return (qualifiers.elements());
    }


    public void setPolicyID(ASN1OID id)
    {
        policyId = (ASN1OID) id.clone();
    }


    public void setPolicyID(String id)
    {
        policyId.set(id);
    }


    public void addQualifier(PolicyQualifier pq)
    {
        qualifiers.addElement(pq);
    }


    public ASN1OID getPolicyID()
    {
        return (policyId);
    }


    public void encode(ASN1Encoder enc)
        throws ASN1Exception
    {
        int id = enc.encodeSequence();
        {
            enc.encodeObjectIdentifier(policyId);
            // No inner sequence is written for an empty list, so the optional qualifier field is
            // left out rather than encoded as an empty SEQUENCE OF.
            if (qualifiers.size() > 0)
            {
                int pqs = enc.encodeSequenceOf();
                {
                    for (int i = 0; i < qualifiers.size(); i++)
                    {
                        PolicyQualifier pq = (PolicyQualifier) qualifiers.elementAt(i);
                        pq.encode(enc);
                    }
                }
                enc.endOf(pqs);
            }
        }
        enc.endOf(id);
    }


    public void decode(ASN1Decoder dec)
        throws ASN1Exception
    {
        int id = dec.decodeSequence();
        {
            policyId = dec.decodeObjectIdentifier();
            // Clearing first keeps a reused instance from appending to the qualifiers of an
            // earlier decode.
            qualifiers.removeAllElements();
            // 16 is the SEQUENCE tag
            if (!dec.nextIsOptional(ASN1Tag.SEQUENCE))
            {
                int pqs = dec.decodeSequenceOf();
                // Each pass decodes one qualifier until the decoder reports the end of the inner
                // sequence; the outer endOf then closes the entry.
                while (!dec.endOf(pqs))
                {
                    PolicyQualifier pq = new PolicyQualifier();
                    pq.decode(dec);
                    qualifiers.addElement(pq);
                }
                dec.endOf(pqs);
            }
        }
        dec.endOf(id);
    }


    /**
     * Get Policy Qualifier strings from cert's Properties and put them into
     * the passed PolicyInfo.
     *
     * @param prefix  the prefix of property name e.g certX.xxx.yyy
     * @param prop    the certificate's additional properties.
     * @param info    the PolicyInfo which will have these qualifiers
     */
    protected void loadQualifiers(String prefix, Properties prop, PolicyInfo info)
    {
        // Groups are numbered from 1, and loading stops at the first number with none of the four
        // keys set, so with groups 1, 2 and 4 only 1 and 2 are loaded.
        int major = 1;
        Vector notNum = new Vector();

        while (true)
        {
            String expText = null;
            String cps = null;
            String org = null;
            String ns = null;
            // notNum is reused across groups, so it is emptied before each group's notice numbers
            // are gathered.
            notNum.removeAllElements();

            cps = prop.getProperty(prefix + major + ".cps");
            expText = prop.getProperty(prefix + major + ".unotice.explicitText");
            org = prop.getProperty(prefix + major + ".unotice.noticeref.org");
            ns = prop.getProperty(prefix + major + ".unotice.noticeref.noticenumber");

            // A group counts as present if any single one of the four keys is set.
            if (cps == null && expText == null && org == null && ns == null)
            {
                break;
            }

            // A CPS URI takes precedence over a user notice.
            PolicyQualifier pq = new PolicyQualifier();
            if (cps != null)
            {
                pq.setCPSURI(cps);
            }
            else
            {
                if (ns != null)
                {
                    // Numbers may be separated by spaces, commas, tabs or line breaks, so "1, 2"
                    // yields 1 and 2; a token that is not an integer makes the Integer constructor
                    // throw NumberFormatException.
                    StringTokenizer st = new StringTokenizer(ns, " ,\n\t\r");
                    while (st.hasMoreTokens())
                    {
                        notNum.addElement(new Integer(st.nextToken()));
                    }
                }
                // Any of explicitText, org and the number list may be absent here; they are passed
                // as they are.
                pq.setUserNotice(expText, org, notNum);
            }
            info.addQualifier(pq);
            major++;
        }
    }


    public boolean isAnyPolicy()
    {
        // True only when the OID equals 2.5.29.32.0, the value held by anyPolicy.
        return (policyId.equals(anyPolicy));
    }


    public boolean equals(Object obj)
    {
        // Accepts either a bare ASN1OID or another PolicyInfo and compares only the policy OID;
        // anything else, including null, gives false.
        if (obj instanceof ASN1OID)
        {
            if (policyId.equals((ASN1OID) obj))
            {
                return (true);
            }
        }
        else if (obj instanceof PolicyInfo)
        {
            if (policyId.equals(((PolicyInfo) obj).getPolicyID()))
            {
                return (true);
            }
        }
        return (false);
    }


    public int hashCode()
    {
        // Uses the same OID that equals compares, so PolicyInfo objects that are equal also share
        // a hash code.
        return (policyId.hashCode());
    }


    public void toString(StringBuffer buf, int indent)
    {
        StringUtil.indent(buf, indent);
        // Prints a line such as "Policy Identifier : 2.5.29.32.0", then each qualifier with a
        // header at indent + 1 and its details at indent + 2.
        buf.append("Policy Identifier : ").append(policyId.get()).append('\n');

        if (qualifiers.size() > 0)
        {
            for (int i = 0; i < qualifiers.size(); i++)
            {
                PolicyQualifier pq = (PolicyQualifier) qualifiers.elementAt(i);
                StringUtil.indent(buf, indent + 1);
                buf.append("Policy Qualifier:\n");
                pq.toString(buf, indent + 2);
            }
        }
    }


    public String toString()
    {
        StringBuffer buf = new StringBuffer(80);
        toString(buf, 0);
        return (new String(buf));
    }


}
