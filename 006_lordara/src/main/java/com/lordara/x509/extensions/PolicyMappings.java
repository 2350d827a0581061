package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * A class that represents "Policy Mappings" extension.
 * It is defined as follow by RFC3280.
 * <pre>
 *        id-ce-policyMappings OBJECT IDENTIFIER ::=  { id-ce 33 }
 *
 *        PolicyMappings ::= SEQUENCE SIZE (1..MAX) OF SEQUENCE {
 *        issuerDomainPolicy      CertPolicyId,
 *        subjectDomainPolicy     CertPolicyId }
 *
 *        CertPolicyId ::= OBJECT IDENTIFIER
 * </pre>
 * <p>
 * This extension may, at most, be marked critical.
 * <p>
 * This extension can be used in CA certificates. It is to list pairs
 * of OIDs where the first represents a policy of the issuing CA and
 * the second represents an equivalent policy in the subject CA domain.
 */
public class PolicyMappings
    extends Extension
    implements MultiValueExtension
{
    /** OID of the extension. */
    public static final String OID = "2.5.29.33";

    /* The vector of PolicyMapping element */
    private Vector mapping;


    public PolicyMappings()
    {
        setExtensionID(PolicyMappings.OID);
        setCritical(false);
        // Mappings are kept in insertion order and encoded in that order.
        mapping = new Vector(4);
    }


    /**
     * Initialize this extension and fill it with DER encoded bytes
     * contained in the passed byte array.
     *
     * @param  val                   the byte array that contains
     *                               an PolicyMappings extension value.
     * @throws ASN1Exception         if an encoding error occurs.
     * @throws CertificateException  if the actual extension value
     *                               has invalid ASN.1 notation.
     */
    public PolicyMappings(byte[] val)
        throws ASN1Exception
    {
        this();
        try
        {
            extVal = (byte[]) val.clone();
            decodeExtValue0();
        }
        catch (Throwable t)
        {
            throw rethrowUnchecked(t);
        }
    }


    /**
     * Add a PolicyMapping element which is constructed from the passed
     * parameters.
     *
     * @param  issuer   an issuerDomainPolicy.
     * @param  subject  the corresponding subjectDomainPolicy.
     */
    public void add(ASN1OID issuer, ASN1OID subject)
    {
        modified = true;
        mapping.addElement(new PolicyMapping(issuer, subject));
    }


    /**
     * Add a PolicyMapping element.
     *
     * @param    pm  a PolicyMapping.
     */
    public void add(PolicyMapping pm)
    {
        modified = true;
        mapping.addElement(pm);
    }


    /**
     * Return an enumeration of the PolicyMapping elements in
     * this PolicyMappings.
     */
    public Enumeration elements()
    {
        return (mapping.elements());
    }


    /**
     * Remove all PolicyMapping elements from this PolicyMappings.
     */
    public void clear()
    {
        modified = true;
        mapping.removeAllElements();
    }


    /**
     * Return the number of PolicyMapping elements in vector this object has.
     */
    public int size()
    {
        return (mapping.size());
    }


    protected void encodeExtValue()
        throws ASN1Exception
    {
        DEREncoder enc = new DEREncoder();
        // An empty list encodes as an empty SEQUENCE OF, although shouldOmitted keeps an empty
        // extension from being encoded.
        int id = enc.encodeSequenceOf();
        {
            for (int i = 0; i < mapping.size(); i++)
            {
                PolicyMapping pm = (PolicyMapping) mapping.elementAt(i);
                pm.encode(enc);
            }
        }
        enc.endOf(id);
        extVal = enc.toByteArray();
    }


    protected void decodeExtValue()
        throws ASN1Exception
    {
        // Existing mappings are dropped first, so a decode replaces them rather than adding to
        // them.
        mapping.removeAllElements();

        DERDecoder dec = new DERDecoder(extVal);
        int id = dec.decodeSequenceOf();
        {
            while (!dec.endOf(id))
            {
                PolicyMapping pm = new PolicyMapping();
                pm.decode(dec);
                mapping.addElement(pm);
            }
        }
    }


    /**
     * Returns true if this Extension should not be encoded.
     * This Method usually return true when this Extension is no
     * longer needed to be encoded.
     *
     * @return  true if this Extension should not be encoded.
     */
    protected boolean shouldOmitted()
    {
        // With no mappings the extension is not encoded, since PolicyMappings must hold at least
        // one pair.
        return (mapping.size() == 0);
    }


    /**
     * Load the PolicyMappings from the certificate's Property.
     * If the PolicyMappings is successfully loaded, it returns a boolean
     * value "true", otherwise it returns "false".
     *
     * @param  critical the critical bit of this extension.
     * @param  rawValue the extension value.
     * @param  caCert   the CA's X509Certificate of this extension.
     * @param  prefix   the prefix of Extension properties.
     * @param  props    the certificate's additional Properties.
     */
    public boolean loadExtension(boolean critical, String rawValue,
                                 X509Certificate caCert, String prefix, Properties props)
    {
        String value;
        int i;

        // Existing mappings are cleared before loading. rawValue and caCert are not used.
        mapping.removeAllElements();
        setCritical(critical);

        // Properties are read as prefix+1, prefix+2 and so on, stopping at the first missing
        // index. Each value is "issuerOID, subjectOID".
        for (i = 1; (value = props.getProperty(prefix + i)) != null; i++)
        {
            // The value is split at the first comma and both parts are trimmed, so "1.2.3, 1.2.4"
            // gives issuer 1.2.3 and subject 1.2.4. A value with no comma throws
            // StringIndexOutOfBoundsException.
            String issuer = value.substring(0, value.indexOf(','));
            issuer = issuer.trim();
            String subject = value.substring(value.indexOf(',') + 1);
            subject = subject.trim();
            add(new ASN1OID(issuer), new ASN1OID(subject));
        }
        // i is above 1 only if at least one mapping was read.
        if (i > 1)
        {
            return (true);
        }
        return (false);
    }


    public void toString(StringBuffer buf, int indent)
    {
        indent(buf, indent);
        buf.append("X509v3 Policy Mappings:");
        if (critical)
        {
            buf.append(" critical");
        }
        buf.append('\n');

        if (mapping.size() == 0)
        {
            indent(buf, indent + 1);
            buf.append("<empty>\n");
        }
        else
        {
            for (int i = 0; i < mapping.size(); i++)
            {
                indent(buf, indent + 1);
                // Each line uses PolicyMapping.toString, e.g. "Issuer : 1.2.3 - Subject : 1.2.4".
                buf.append(mapping.elementAt(i)).append('\n');
            }
        }
    }


    /* Passes checked exceptions through without declaring them. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown)
        throws T
    {
        throw (T) thrown;
    }


    /**
     * This is an inner class, not a static nested one, so each instance belongs to an enclosing
     * PolicyMappings. Code outside the class creates one with outer.new PolicyMapping().
     */
    public class PolicyMapping
        extends ASN1Object
    {
        /* Issuer's Policy OID */
        protected ASN1OID issuer = new ASN1OID();
        /* Subject's Policy OID */
        protected ASN1OID subject = new ASN1OID();


        public PolicyMapping()
        {
        }


        public PolicyMapping(ASN1OID i, ASN1OID s)
        {
            // The passed OIDs are given to set on OID objects this instance created, not stored as
            // they are.
            issuer.set(i);
            subject.set(s);
            modified = true;
        }


        /**
         * Get the issuerDomainPolicy of this PolicyMapping.
         */
        public ASN1OID getIssuerPolicy()
        {
            return (issuer);
        }


        /**
         * Get the subjectDomainPolicy of this PolicyMapping.
         */
        public ASN1OID getSubjectPolicy()
        {
            return (subject);
        }


        /**
         * Set the issuerDomainPolicy of this PolicyMapping.
         */
        public void setIssuerPolicy(ASN1OID i)
        {
            modified = true;
            issuer.set(i);
        }


        /**
         * Set the subjectDomainPolicy of this PolicyMapping.
         */
        public void setSubjectPolicy(ASN1OID i)
        {
            modified = true;
            subject.set(i);
        }


        public void encode(ASN1Encoder enc)
            throws ASN1Exception
        {
            int id = enc.encodeSequence();
            {
                enc.encodeObjectIdentifier(issuer);
                enc.encodeObjectIdentifier(subject);
            }
            enc.endOf(id);
        }


        public void decode(ASN1Decoder dec)
            throws ASN1Exception
        {
            int id = dec.decodeSequence();
            {
                // Both OIDs are replaced by the objects the decoder returns, in
                // issuer-then-subject order as in the ASN.1 definition.
                issuer = dec.decodeObjectIdentifier();
                subject = dec.decodeObjectIdentifier();
            }
            dec.endOf(id);
        }


        public String toString()
        {
            StringBuffer buf = new StringBuffer(40);
            buf.append("Issuer : ").append(issuer.get()).append(' ');
            buf.append('-').append(' ');
            buf.append("Subject : ").append(subject.get());
            return (new String(buf));
        }
    }

}
