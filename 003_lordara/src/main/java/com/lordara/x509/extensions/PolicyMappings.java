/*
 * Builds, encodes and decodes the policy mappings certificate extension, a list of pairs that each
 * map an issuer-domain policy OID to a subject-domain policy OID. Pairs come in through add,
 * through decoding the DER bytes held in extVal, or through loadExtension reading numbered
 * Properties. encodeExtValue writes them back as a SEQUENCE OF in insertion order. The extension
 * is created non-critical, and shouldOmitted reports true while the list is empty.
 */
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

public class PolicyMappings extends Extension implements MultiValueExtension {
    public static final String OID = "2.5.29.33";
    
    /**
     * A non-static inner class, so every instance, including those created while decoding, belongs
     * to an enclosing PolicyMappings.
     */
    public class PolicyMapping extends ASN1Object {
        protected ASN1OID issuer;
        protected ASN1OID subject;
        
        public PolicyMapping() {
            super();
            // Starting with empty OIDs means the getters return non-null objects even before set
            // or decode is called.
            issuer = new ASN1OID();
            subject = new ASN1OID();
        }
        
        public PolicyMapping(final ASN1OID issuer, final ASN1OID subject) {
            super();
            // The values are set into newly created ASN1OID objects instead of storing the
            // caller's references.
            this.issuer = new ASN1OID();
            this.subject = new ASN1OID();
            this.issuer.set(issuer);
            this.subject.set(subject);
            modified = true;
        }
        
        /*--------------------------
         * PolicyMapping ::= SEQUENCE {
         * issuerDomainPolicy      OBJECT IDENTIFIER,
         * subjectDomainPolicy     OBJECT IDENTIFIER }
         *--------------------------*/

        public ASN1OID getIssuerPolicy() {
            return issuer;
        }

        public ASN1OID getSubjectPolicy() {
            return subject;
        }
        
        public void setIssuerPolicy(final ASN1OID value) {
        	modified = true;
            issuer.set(value);
        }
        
        public void setSubjectPolicy(final ASN1OID value) {
        	modified = true;
            subject.set(value);
        }
        
        public void encode(ASN1Encoder enc)
        throws ASN1Exception {
			int seq = enc.encodeSequence();
			enc.encodeObjectIdentifier(issuer);
			enc.encodeObjectIdentifier(subject);
			enc.endOf(seq);
        }
        
        public void decode(ASN1Decoder dec)
        throws ASN1Exception {
			int seq = dec.decodeSequence();
			// Decoding replaces the issuer and subject objects with the ones the decoder returns,
			// so references taken earlier from the getters no longer follow this mapping.
			issuer = dec.decodeObjectIdentifier();
			subject = dec.decodeObjectIdentifier();
			dec.endOf(seq);
        }
        
        public String toString() {
			StringBuffer out = new StringBuffer(40);
			
			out.append("Issuer : ");
			out.append(issuer.get());
			out.append(' ');
			out.append('-');
			out.append(' ');
			out.append("Subject : ");
			out.append(subject.get());
			
			return new String(out);
        }
    }
    
    /**
     * Holds PolicyMapping elements in the order they were added or decoded; encoding and toString
     * both follow this order.
     */
    private Vector mappings;
    /**
     * Creates an empty Policy Mappings.
     */
    public PolicyMappings() {
        setExtensionID(OID);
        setCritical(false);
        mappings = new Vector(4);
    }
    
    /**
     * Unmarshalls the extension with the data located
	 * in the provided byte array.
     * @param value A byte array containing the encoded form of this extension.
     */    
    public PolicyMappings(byte[] value)
    throws ASN1Exception {
        this();
        extVal = (byte[])value.clone();
        // Decodes right away from a copy of the given bytes, filling mappings.
        decodeExtValue0();
    }
    
    public void add(final ASN1OID issuer, final ASN1OID subject) {
    	modified = true;
        mappings.addElement(new PolicyMapping(issuer, subject));
    }
    
    public void add(final PolicyMapping pm) {
    	modified = true;
        mappings.addElement(pm);
    }
    
    public Enumeration elements() {
        return mappings.elements();
    }
    
    public void clear() {
    	modified = true;
        mappings.removeAllElements();
    }
    
    public int size() {
        return mappings.size();
    }
    
    
    /*-----------------------------------------------------
	 * <pre>
	 *	PolicyMappings :: = SEQUENCE SIZE (1..MAX) OF SEQUENCE {
	 *		issuerDomainPolicy      OBJECT IDENTIFIER, 
	 *		subjectDomainPolicy     OBJECT IDENTIFIER 
	 *	}
	 * </pre>
	 *-----------------------------------------------------*/
	
    protected void encodeExtValue()
    throws ASN1Exception {
        DEREncoder ber = new DEREncoder();
        int tag = ber.encodeSequenceOf();

        for (int i = 0; i < mappings.size(); i++) {
            PolicyMapping mapping = (PolicyMapping)mappings.elementAt(i);
            mapping.encode(ber);
        }

        ber.endOf(tag);
        extVal = ber.toByteArray();
    }
    
    
    protected void decodeExtValue()
    throws ASN1Exception {
        // Clearing first makes a repeated decode replace the list instead of appending to it.
        mappings.removeAllElements();
        final DERDecoder ber = new DERDecoder(extVal);
        int tag = ber.decodeSequenceOf();

        // Reads mappings until endOf reports that the outer sequence has been consumed; an empty
        // sequence leaves the list empty.
        while (!ber.endOf(tag)) {
            final PolicyMapping mapping = new PolicyMapping();
            mapping.decode(ber);
            mappings.addElement(mapping);
        }
    }
    

    protected boolean shouldOmitted() {
        // Omitted when there is no mapping.
        if (mappings.size() == 0) return true;
        return false;
    }
    
    
    public boolean loadExtension(boolean critical, String oid, X509Certificate object, String prefix, Properties prop) {
        String value;
        String issuer;
        String subject;
        int i;
        
        // Existing mappings are discarded, so loading replaces the list rather than extending it.
        mappings.removeAllElements();
        
        setCritical(critical);
                
        // Reads prefix+"1", prefix+"2" and so on until one is missing. Each value is "issuer,
        // subject", split at the first comma and trimmed, so "1.2.3 , 4.5.6" maps 1.2.3 to 4.5.6.
        // A value with no comma makes indexOf return -1, and substring then throws.
        for (i = 1; (value = prop.getProperty(prefix + i)) != null; i++) {
            issuer = value.substring(0, value.indexOf(','));
            issuer = issuer.trim();
            subject = value.substring(value.indexOf(',') + 1);
            subject = subject.trim();
            add(new ASN1OID(issuer), new ASN1OID(subject));
        }
        
        // i is one past the last index read, so it is greater than 1 only when at least one
        // mapping was loaded.
        if (i > 1) return true;
        else return false;
    }
    
    public void toString(final StringBuffer out, int indent) {
        indent(out, indent);
        out.append("X509v3 Policy Mappings:");
        if (critical) out.append(" critical");
        out.append('\n');
        
        if (mappings.size() == 0) {
            indent(out, indent + 1);
            out.append("<empty>\n");
            return;
        }
        
        for (int i = 0; i < mappings.size(); i++) {
            indent(out, indent + 1);
            // Each element is appended through its own toString, giving lines such as "Issuer :
            // 1.2.3 - Subject : 4.5.6".
            out.append(mappings.elementAt(i));
            out.append('\n');
        }
    }
}
