package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

/**
 * InhibitAnyPolicy extension of X509v3 certificate extension.<p>
 * Its extension oid(OID) is "<i>2.5.29.54</i>".
 * The critical option of this extension is defined to be set to <b>false</b>.<p>
 */
public class InhibitAnyPolicy extends Extension
{
	public static final String OID = "2.5.29.54";
	
	/**
	 * -1 marks no value; any negative value makes the extension omitted.
	 */
	private int skipCerts = -1;
	
	public InhibitAnyPolicy()
	{
		super();
		setExtensionID(OID);
		setCritical(false);
	}
	
	/**
	 * Constructs an InhibitAnyPolicy with the given skipCerts value.
	 */
	public InhibitAnyPolicy(int skipCerts)
	{
		this();
		// Not validated here. A negative argument leaves the extension empty, and shouldOmitted
		// reports it as such.
		this.skipCerts = skipCerts;
	}
	
	public InhibitAnyPolicy(byte[] value) throws ASN1Exception
	{
		this();

		extVal = (byte[])value.clone();
		decodeExtValue0();
	}

	/**
	 * Sets the value of the skipCerts of the InhibitAnyPolicy.
	 * @see #getSkipCerts
	 */
	public void setSkipCerts(int skipCerts)
	{
		modified = true;
		this.skipCerts = skipCerts;
	}

	/**
	 * Return the value of the skipCerts of the InhibitAnyPolicy.
	 * <b>-1</b> is returned if the InhibitAnyPolicy is empty. <p>
	 * @see #setSkipCerts
	 */
	public int getSkipCerts()
	{
		return skipCerts;
	}
	
	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		// The value is a bare INTEGER, with no surrounding SEQUENCE.
		enc.encodeInteger(skipCerts);
		extVal = enc.toByteArray();
	}
	
	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		// Read as an int by decodeIntegerAsInt.
		skipCerts = dec.decodeIntegerAsInt();
	}
	
	protected boolean shouldOmitted()
	{
		if (skipCerts < 0)
			return true;
		
		return false;
	}
	
	public void toString(StringBuffer buf, int nSpaces)
	{
		indent(buf, nSpaces);
		buf.append("X509v3 Inhibit Any Policy:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');
		indent(buf, nSpaces+1);
		
		// An empty value prints a marker instead of a number.
		if (shouldOmitted())	{
			buf.append("<empty>\n");
			return;
		}
		
		buf.append("Inhibit : ");
		buf.append(skipCerts);
		buf.append('\n');
	}
}
