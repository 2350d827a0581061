package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;

/**
 * X.509 Policy Constraints extension. Each SkipCerts value is held as an int, with a negative
 * value meaning the field is absent.
 */
public class PolicyConstraints extends Extension implements SettableExtension {
	
    public static final String OID = "2.5.29.36";
    
	private int requireExplicitPolicy;
	private int inhibitPolicyMapping;
	
	/**
	 * Creates an empty Policy Constraints.
	 */
	public PolicyConstraints()
	{
		super();
		
		setExtensionID(OID);
      setCritical(false);  // This is NOT critical extension
      // -1 marks both fields absent. A default object encodes an empty SEQUENCE, and shouldOmitted
      // returns true for it.
      requireExplicitPolicy = -1;
      inhibitPolicyMapping = -1;
	}
	
	/**
	 * Creates an Policy Constraints with specified attributes 
	 * 
	 * @param requireExplicit The number of certificates that may appear before a required explicit policy.
	 * @param inhibitMapping The number of certificates that may appear before policy mapping 
	 */
	public PolicyConstraints(final int requireExplicit, final int inhibitMapping)
	{
		this();
		
		// Values are taken as given. A negative argument leaves that field out of the encoding.
		requireExplicitPolicy = requireExplicit;
		inhibitPolicyMapping = inhibitMapping;
		modified = true;
	}
	
	/**
	 * Unmarshalls the extension with the data located
	 * in the provided byte array.
	 * @param value A byte array containing the encoded form of this extension.
	 */
	public PolicyConstraints(final byte value[])
	throws ASN1Exception
	{
		this();
		extVal = (byte[])value.clone();
		decodeExtValue0();
	}
	
	/**
	 * Sets Require Explicit Policy
	 *
	 * @param requireExplicit the number of certificates 
	 */
	public void setRequireExplicitPolicy(final int requireExplicit) {
	    // Any int is accepted. A negative value drops this field from the encoding and the
	    // printout.
	    modified = true;
	    requireExplicitPolicy = requireExplicit;
	}

	/**
	 * Sets Inhibit Policy Mapping
	 *
	 * @param inhibitMapping the number of certificates 
	 */
	public void setInhibitPolicyMapping(final int inhibitMapping) {
	    modified = true;
	    inhibitPolicyMapping = inhibitMapping;
	}
	
	/**
	 * Gets The number of certificates that may appear before a required explicit policy.
	 * 
	 * @return Number of certificates
	 */
	public int getRequireExplicitPolicy() {
	    // Every negative value is reported as -1; for example, a stored -5 returns -1.
	    if (requireExplicitPolicy < 0) return -1;
	    else return requireExplicitPolicy;
	}
	
	/**
	 * Gets The number of certificates that may appear before policy mapping.
	 * @return Number of certificates
	 */
	public int getInhibitPolicyMapping() {
	    if (inhibitPolicyMapping < 0) return -1;
	    else return inhibitPolicyMapping;
	}
	
	/*-----------------------------------------------------
	 * <pre>
	 * PolicyConstraints :: = SEQUENCE {
	 *   requireExplicitPolicy [0] SkipCerts OPTIONAL,
	 *   inhibitPolicyMapping  [1] SkipCerts OPTIONAL
	 * }
	 * 
	 * SkipCerts :: = INTEGER
	 * 
	 * </pre>
	 *-----------------------------------------------------*/
	
	
	protected void encodeExtValue()
	throws ASN1Exception
	{
		DEREncoder ber = new DEREncoder();
		int tag = ber.encodeSequence();
		
		// Only non-negative values are written, because both fields are OPTIONAL.
		if (requireExplicitPolicy >= 0) {
		    ber.nextIsImplicit(ASN1Tag.makeContextTag(0));
		    ber.encodeInteger(requireExplicitPolicy);
		}
		
		if (inhibitPolicyMapping >= 0) {
		    ber.nextIsImplicit(ASN1Tag.makeContextTag(1));
		    ber.encodeInteger(inhibitPolicyMapping);
		}
		
		ber.endOf(tag);
		
		extVal = ber.toByteArray();
	}
	
	protected void decodeExtValue()
	throws ASN1Exception
	{
		DERDecoder ber = new DERDecoder(extVal);
		int tag = ber.decodeSequence();
		
		// An absent field resets to -1, so a value from before a re-decode does not survive. A
		// decoded negative integer is kept but treated as absent everywhere else.
		if (ber.nextIsOptional(ASN1Tag.makeContextTag(0))) {
		    requireExplicitPolicy = -1;
		} else {
		    ber.nextIsImplicit(ASN1Tag.makeContextTag(0));
		    requireExplicitPolicy = ber.decodeIntegerAsInt();
		}
		
		if (ber.nextIsOptional(ASN1Tag.makeContextTag(1))) {
		    inhibitPolicyMapping = -1;
		} else {
		    ber.nextIsImplicit(ASN1Tag.makeContextTag(1));
		    inhibitPolicyMapping = ber.decodeIntegerAsInt();
		}
		
		ber.endOf(tag);
	}
	
	protected boolean shouldOmitted()
	{
		// Omitted when neither constraint is set.
		if( requireExplicitPolicy < 0 && inhibitPolicyMapping < 0) return true;

		return false;
	}
	
	/**
	 * Applies only the critical flag. Both constraint values stay as they are, and the method
	 * always returns true.
	 */
	public boolean loadExtension(boolean critical, String prefix, X509Certificate object) {
	    setCritical(critical);
	    return true;
	}
	
	public void toString(final StringBuffer out, int indent)
	{
		indent(out, indent);
		out.append("X509v3 Policy Constraints:");
		if( critical )
		{
			out.append(" critical");
		}
		out.append('\n');

		// This is the same test as shouldOmitted.
		if (requireExplicitPolicy < 0 && inhibitPolicyMapping < 0) {
			indent(out, indent + 1);
			out.append("<empty>\n");

			return;
		}
		
		if (requireExplicitPolicy >= 0) {
			indent(out, indent + 1);
			out.append("Require Explicit Policy : ");
			out.append(requireExplicitPolicy);
			out.append('\n');
		}
		
		if (inhibitPolicyMapping >= 0) {
			indent(out, indent + 1);
			out.append("Inhibit Policy Mapping : ");
			out.append(inhibitPolicyMapping);
			out.append('\n');
		}
	}
}
