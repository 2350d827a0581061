/*
 * Holds one name-constraint subtree, a GeneralName base with a minimum and an optional maximum,
 * and reads and writes it as an ASN.1 SEQUENCE in which the two bounds carry implicit context tags
 * [0] and [1]. The setters normalize every bound, so encode, decode and equals all work on one
 * form: 0 for the default minimum and -1 for an absent maximum.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.cryptox.util.StringUtil;

/**
 *  Indicates the hierarchy distinguished name subtree and fully qualified subtree of general names
 *  as trustworthy PKI domain largely.
 *
 */


public class GeneralSubTree implements ASN1Type
{
	private GeneralName base = new GeneralName();
	/**
	 * Zero is the default minimum and is left out of the encoding; -1 in maximum marks that field
	 * as absent.
	 */
	private int minimum = 0;
	private int maximum = -1;
	
	
	public GeneralSubTree()
	{
		super();
	}
	
	public GeneralSubTree(GeneralName base, int minimum, int maximum)
	{
		super();
		this.base = base;
		// The bounds go through the setters so they are clamped, e.g. (base, -5, -3) is stored as
		// minimum 0 and maximum -1.
		setMinumum(minimum);
		setMaximum(maximum);
	}
	
	public GeneralName getName()
	{
		return base;
	}
	
	public GeneralName getBase()
	{
		return base;
	}
	
	public int getMinimum()
	{
		return minimum;
	}
	
	public int getMaximum()
	{
		return maximum;
	}
	
	public void setBase(GeneralName base)
	{
		this.base = base;
	}
	
	public void setMinumum(int minimum)
	{
		this.minimum = minimum > 0 ? minimum : 0;
	}
	
	public void setMaximum(int maximum)
	{
		this.maximum = maximum < 0 ? -1 : maximum;
	}
	
	public boolean equals(Object obj)
	{
		if ( !(obj instanceof GeneralSubTree))
			return false;
		GeneralSubTree gs = (GeneralSubTree)obj;
		
		if (!base.equals(gs.base))
			return false;
		if (minimum != gs.minimum)
			return false;
		if (maximum != gs.maximum)
			return false;		
	
		return true;
	}
	
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int oldIndex = enc.encodeSequence();
		base.encode(enc);
		
		// DER leaves out a field equal to its default, so a minimum of 0 writes nothing and decode
		// restores it as 0.
		if(minimum > 0)
		{
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			enc.encodeInteger(minimum);
		}
		
		if(maximum >= 0)
		{
			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			enc.encodeInteger(maximum);
		}
		enc.endOf(oldIndex);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int oldIndex = dec.decodeSequence();
		base.decode(dec);
		
		// If no [0] element is reported, minimum takes its default 0; otherwise the implicit tag
		// is declared before the integer is read.
		if(dec.nextIsDefault(ASN1Tag.makeContextTag(0)))
		{
				minimum = 0;
		}
		else
		{
				dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
				minimum = dec.decodeIntegerAsInt();
		}

		// A missing [1] element decodes as -1, the same value setMaximum stores for a negative
		// input.
		if(dec.nextIsOptional(ASN1Tag.makeContextTag(1)))
		{
				maximum = -1;
		}
		else
		{
				dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
				maximum = dec.decodeIntegerAsInt();
		}
		dec.endOf(oldIndex);
	}

	public void toString(StringBuffer buf, int nSpaces)
	{
		StringUtil.indent(buf, nSpaces);
		buf.append("Base : ");
		buf.append(base.toString(true, true));
		buf.append('\n');
		StringUtil.indent(buf, nSpaces);
		buf.append("Minimum : ");
		buf.append(minimum);
		buf.append('\n');
		// Minimum is printed even at its default, while maximum appears only when present.
		if(maximum >= 0)
		{
			StringUtil.indent(buf, nSpaces);
			buf.append("Maximum : ");
			buf.append(maximum);
			buf.append('\n');
		}
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer(40);
		toString(buf, 0);
		return new String(buf);
	}

}
