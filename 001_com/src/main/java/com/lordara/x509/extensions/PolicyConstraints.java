package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;

/** PolicyConstraints for subject certificate.
*/
public class PolicyConstraints extends Extension implements SettableExtension
{
	/** OID for PolicyConstraints extension.
		<p>
		It consists of 2.5.29.36.
		<p>
	*/
	public static final String OID  = "2.5.29.36";

	/**
	 * -1 marks a field as absent: it is not encoded and is printed only as part of "<empty>".
	 */
	private int reqExpPol;
	private int inPolMap;

	/** Constructor
	*/
	public PolicyConstraints()
	{
		super();
		setExtensionID(OID);
		setCritical(false);
		// Both constraints start absent, so a bare instance is omitted when extensions are
		// written.
		reqExpPol=-1;inPolMap=-1;
	}

	/**Constructor
	@param r RequireExplicitPolicy value
	@param i InhibitPolicyMapping value
	*/
	public PolicyConstraints(int r, int i)
	{
		this();
		reqExpPol=r;
		inPolMap=i;
		// Marks the value as changed so it is re-encoded rather than reusing extVal.
		modified=true;
	}

	/** Constructor
	@param data binary value for PolicyConstraints.
	*/
	public PolicyConstraints(byte[] data) throws ASN1Exception
	{
		this();
		try
		{
			extVal = (byte[])data.clone ();
			decodeExtValue0();
		}
		catch(Throwable thrown)
		{
			// rethrows whatever was thrown, unchanged
			throw sneakyThrow(thrown);
		}
	}

	/** Sets RequireExplicitPolicy constraints.
	@param r RequireExplicitPolicy value
	*/
	public void setRequireExplicitPolicy(int r)
	{
		modified=true;
		reqExpPol=r;
	}

	/** Sets InhibitPolicyMapping constraints.
	@param i InhibitPolicyMapping value
	*/
	public void setInhibitPolicyMapping(int i)
	{
		modified=true;
		inPolMap=i;
	}

	/** Returns RequireExplicitPolicy value.
	@return RequireExplicitPolicy value
	*/
	public int getRequireExplicitPolicy()
	{
		// Any negative value set through the setters is reported as -1, the same as absent.
		return (reqExpPol<0?-1:reqExpPol);
	}

	/** Returns InhibitPolicyMapping value.
	@return InhibitPolicyMapping value
	*/
	public int getInhibitPolicyMapping()
	{
		return (inPolMap<0?-1:inPolMap);
	}

	/** Encodes this extension.
	*/
	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int id = enc.encodeSequence();

		// Only values of 0 or more are encoded; a negative value leaves its optional field out.
		if(reqExpPol>=0)
		{
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			enc.encodeInteger(reqExpPol);
		}

		if(inPolMap>=0)
		{
			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			enc.encodeInteger(inPolMap);
		}

		enc.endOf(id);
		extVal =  enc.toByteArray();
	}

	/** Decodes this extension.
	*/
	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		int id = dec.decodeSequence();

		// An absent field is stored as -1, so a decoded instance round-trips through
		// encodeExtValue.
		if(dec.nextIsOptional(ASN1Tag.makeContextTag(0)))
			reqExpPol=-1;
		else
		{
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			reqExpPol = dec.decodeIntegerAsInt();
		}

		if(dec.nextIsOptional(ASN1Tag.makeContextTag(1)))
			inPolMap=-1;
		else
		{
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			inPolMap = dec.decodeIntegerAsInt();
		}
		dec.endOf(id);
	}

	/** Determines if this extensions should be omitted.
	*/
	protected boolean shouldOmitted()
	{
		// Omitted only when both fields are absent.
		if( reqExpPol<0 && inPolMap<0 )
			return true;
		return false;
	}

	/** Loads this extension from configuration .
	@param critical if this extensions critical or not.
	@param rawValue raw input string.
	@param cacert CA certificate needed for extension making.
	@return a result of this operation
	*/
	public boolean loadExtension(boolean critical,
									String rawValue, X509Certificate cacert )
	{
		// Only the critical flag is taken from configuration; rawValue and cacert are not read,
		// and the result is always true.
		setCritical(critical);
		return true;
	}

	/** Returns human-readable String expression.
@param buf output buffer
@param i start level for indentation.
	*/
	public void toString(StringBuffer buf, int i)
	{
		indent(buf,i);buf.append("X509v3 Policy Constraints:");
		if(critical) buf.append(" critical");
		buf.append('\n');

		if(reqExpPol<0 && inPolMap<0)
		{
			indent(buf,i+1);buf.append("<empty>\n");
		}

		if(reqExpPol>=0)
		{
			indent(buf,i+1);
			buf.append("Require Explicit Policy : "); buf.append(reqExpPol);
			buf.append('\n');
		}
		if(inPolMap>=0)
		{
			indent(buf,i+1);
			buf.append("Inhibit Policy Mapping : ");  buf.append(inPolMap);
			buf.append('\n');
		}
	}

	/**
	 * The unchecked cast is erased, so the original throwable is rethrown unchanged. The return
	 * type lets callers write "throw sneakyThrow(...)".
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
