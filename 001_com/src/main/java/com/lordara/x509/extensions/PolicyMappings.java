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

/** PolicyMappings for subject certificate.
*/
public class PolicyMappings extends Extension implements MultiValueExtension
{
	/** OID for PolicyMappings extension.
		<p>
		It consists of 2.5.29.33.
		<p>
	*/
	public static final String OID  = "2.5.29.33";

	/**
	 * Holds PolicyMapping elements in insertion order; an empty list makes the extension omitted.
	 */
	private Vector mapping;

	public PolicyMappings()
	{
		super();
		setExtensionID(OID);
		setCritical(false);
		mapping = new Vector(4);
	}

	/** Constructor
	@param data binary value for PolicyMappings.
	*/
	public PolicyMappings(byte[] data) throws ASN1Exception
	{
		this();
		try
		{
			// The input is cloned, so later changes to the caller's array do not reach extVal. A
			// null array is rethrown as is.
			extVal = (byte[])data.clone ();
			decodeExtValue0();
		}
		catch(Throwable thrown)
		{
			// rethrows whatever was thrown, unchanged
			throw sneakyThrow(thrown);
		}
	}

	/** Adds a policy mapping.
	@param issuer issuer's policy OID
	@param subject subject's policy OID
	*/
	public void add(ASN1OID issuer, ASN1OID subject)
	{
		modified=true;
		mapping.addElement(new PolicyMapping(issuer, subject));
	}

	/** Adds a policy mapping.
	@param pm PolicyMapping object
	*/
	public void add(PolicyMapping pm)
	{
		modified=true;
		mapping.addElement(pm);
	}
	/** Returns list of policy mappings.
	@return policy mapping list.
	*/
	public Enumeration elements()
	{
		return mapping.elements();
	}

	/** Resets list.
	*/
	public void clear()
	{
		modified=true;
		mapping.removeAllElements();
	}

	/** Returns size of the policy mapping list.
	@return size of the policy mapping list.
	*/
	public int size()
	{
		return mapping.size();
	}

	/** Encodes this extension.
	*/
	protected void encodeExtValue() throws ASN1Exception
	{
		//compose PolicyMappings ASN.1 structure.
		DEREncoder enc = new DEREncoder();
		int id = enc.encodeSequenceOf();
		for(int i=0; i<mapping.size(); i++)
		{
			PolicyMapping pm = (PolicyMapping)mapping.elementAt(i);
			pm.encode(enc);
		}
		enc.endOf(id);
		extVal = enc.toByteArray();
	}

	/** Decodes this extension.
	*/
	protected void decodeExtValue() throws ASN1Exception
	{
		PolicyMapping pm;

		// Cleared first so decoding replaces, rather than extends, the list.
		mapping.removeAllElements();
		//parse PolicyMappings ASN.1 structure.
		DERDecoder dec = new DERDecoder(extVal);
		int id = dec.decodeSequenceOf();
		while(!dec.endOf(id))
		{
			pm = new PolicyMapping();
			pm.decode(dec);
			mapping.addElement(pm);
		}
	}

	/** Determines if this extensions should be omitted.
	*/
	protected boolean shouldOmitted()
	{
		if(mapping.size()==0)
			return true;
		return false;
	}

	/** Loads this extension from configuration .
	@param critical if this extension critical or not.
	@param rawValue raw input string.
	@param cacert CA certificate needed for extension making.
	@param label property label for this extension
	@param props property for setting.
	@return a result of this operation
	*/
	public boolean loadExtension(boolean critical, String rawValue, X509Certificate cacert,
									String label, Properties props )
	{
		String value;
		String issuer;
		String subject;
		int i=1;

		// Any mappings already held are replaced by those from props.
		mapping.removeAllElements();
		setCritical(critical);

		while(true)
		{
			// Keys are label+"1", label+"2" and so on. Reading stops at the first missing index.
			value = props.getProperty(new StringBuffer().append(label).append(i).toString() );
			if(value == null)	break;
			// A value must look like "1.2.3, 4.5.6", giving issuer 1.2.3 and subject 4.5.6.
			// Without a comma, indexOf returns -1 and substring throws.
			issuer= value.substring(0,value.indexOf(','));
			issuer=issuer.trim();
			subject=value.substring(value.indexOf(',')+1);
			subject=subject.trim();
			add(new ASN1OID(issuer), new ASN1OID(subject) );
			i++;
		}
		// Returns true when at least one mapping was loaded.
		if(i>1)
			return true;
		else
			return false;
	}

	public void toString(StringBuffer buf, int i)
	{
		buf.append("X509v3 Policy Mappings:");
		if(critical) buf.append(" critical");
		buf.append('\n');

		if(mapping.size() != 0)
		{
			for(int j=0; j< mapping.size(); j++)
			{
				indent(buf,i+1);
				buf.append(mapping.elementAt(j));
				buf.append('\n');
			}
		}
		else
		{
			indent(buf,i+1);buf.append("<empty>\n");
		}
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/**
	 * This is an inner, non-static class, so instances need an enclosing PolicyMappings.
	 */
	public class PolicyMapping extends ASN1Object
	{
		protected ASN1OID issuer = new ASN1OID();
		protected ASN1OID subject = new ASN1OID();

		public PolicyMapping()
		{
		}

		public PolicyMapping(ASN1OID i, ASN1OID s)
		{
			// The OIDs are copied into the fields' own objects, so the arguments stay independent
			// of this mapping.
			issuer.set(i);
			subject.set(s);
			modified=true;
		}

		/** Returns issuer's policy OID.
		@return issuer's policy OID
		*/
		public ASN1OID getIssuerPolicy(){ return issuer;}
		/** Returns subject's policy OID.
		@return subject's policy OID
		*/
		public ASN1OID getSubjectPolicy(){ return subject;}

		/** Sets issuer's policy OID.
		*/
		public void setIssuerPolicy(ASN1OID i){ modified=true; issuer.set(i);}
		/** Sets subject's policy OID.
		*/
		public void setSubjectPolicy(ASN1OID i){ modified=true; subject.set(i);}

		public void encode(ASN1Encoder enc) throws ASN1Exception
		{
			int id = enc.encodeSequence();
			enc.encodeObjectIdentifier(issuer);
			enc.encodeObjectIdentifier(subject);
			enc.endOf(id);
		}

		public void decode(ASN1Decoder dec) throws ASN1Exception
		{
			int id = dec.decodeSequence();
			// The field objects are replaced by the decoded OIDs rather than updated in place.
			issuer=dec.decodeObjectIdentifier();
			subject=dec.decodeObjectIdentifier();
			dec.endOf(id);
		}

		public String toString()
		{
			StringBuffer buf = new StringBuffer(40);
			// For example, "Issuer : 1.2.3 - Subject : 4.5.6".
			buf.append("Issuer : "); buf.append(issuer.get());
			buf.append(' ');
			buf.append('-');
			buf.append(' ');
			buf.append("Subject : "); buf.append(subject.get());
			return new String(buf);
		}
	}
}
