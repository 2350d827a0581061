package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1StringFactory;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.cryptox.util.Hex;

/**
 * extVal holds the extnValue with its OCTET STRING header after a decode or encodeExtValue0().
 * After setExtension() it holds only the contents until they are wrapped, and extValRaw marks that
 * state.
 */
public class Extension extends ASN1Object
{
	/** extnID */	
	protected  ASN1OID extId    = new ASN1OID();
	/** critical */
	protected  boolean critical = false;
	/** extnValue */
	protected  byte[]  extVal   = null;
	/** true while extVal holds contents not yet wrapped in an OCTET STRING */
	private    boolean extValRaw = false;

	public Extension()
	{
	}
	
	public Extension(byte[] b) throws ASN1Exception
	{
		DERDecoder d = new DERDecoder(b);
		decode(d);
		// The copy keeps the cached encoding apart from the caller's array. The object starts out
		// unmodified.
		encoded = (byte[])b.clone();
		modified = false;
	}

	/**
	 * Decodes the Extension structure.
	 * @param d the DER decoder.
	 * @exception ASN1Exception on parsing error.
	 */
	public void decode(ASN1Decoder d) throws ASN1Exception
	{
		int tag = d.decodeSequence();
		
		extId = d.decodeObjectIdentifier();
		// tag 1: optional BOOLEAN critical flag
		if (d.nextIsOptional(ASN1Tag.BOOLEAN))
			critical = false;
		else
			critical = d.decodeBoolean();
		
		// Keeps the whole extnValue TLV, including the OCTET STRING header.
		extVal = d.decodeAnyAsByteArray();
		
		d.endOf(tag);

		// Runs after the outer SEQUENCE is finished, so subclass decoding sees the complete value.
		decodeExtValue0();
	}

	/**
	 * Encodes this Extension structure.
	 * @param e the DER encoder.
	 * @exception ASN1Exception on encoding error.
	 */
	public void encode(ASN1Encoder e) throws ASN1Exception
	{
		if (shouldOmitted()) return;

		// Subclasses rebuild and wrap extVal from their own fields on every encode.
		if (getClass() != Extension.class)
			encodeExtValue0();

		int tag = e.encodeSequence();
		e.encodeObjectIdentifier(extId);
		// Written only when true, because a DEFAULT FALSE value is left out in DER.
		if (critical)
			e.encodeBoolean(true);
		e.encodeAny(extVal);
		e.endOf(tag);
	}
	
	/**
	 * Returns whether or not this extension is marked as critical.
	 * @return true if this is a critical extension.
	 */
	public boolean isCritical()
	{
		return critical;
	}

	/**
	 * Returns the extension ID in symbolic name string (for example,
	 * SubjectDirectoryAttributes).
	 * @return the extension ID in symbolic name string.
	 */
	public String getExtName()
	{
		return extId.getName();
	}

	/**
	 * Returns the OID (dot-delimited decimal notation) of this extension.
	 * @return the dot-delimited decimal OID string.
	 */
	public String getExtOID()
	{
		return extId.get();
	}

	/**
	 * Returns the contents of the extnValue field of this extension as ASN.1
	 * byte[] structure.
	 * @return the DER encoded form of the extnValue structure.
	 */
	public byte[] getExtValue()
	{
		// Encodes again when there is no value yet, or when a change left subclass fields or raw
		// contents unwrapped. A failed encoding returns null instead of throwing.
		if (extVal == null || (modified && (getClass() != Extension.class || extValRaw)))
		{
			try
			{
				encodeExtValue0();
			}
			catch (Exception xe)
			{
				extVal = null;
			}
		}
		return extVal;
	}

	/**
	 * Marks whether or not this extension is critical.
	 * @param flag true if marking the extension as critical.
	 */
	public void setCritical(boolean flag)
	{
		modified = true;
		critical = flag;
	}

	/**
	 * Sets the object identifier(dot-delimited) of this extension
	 * from its string representation.
	 * @param val the dot-delimited string of the OID or name.
	 */
	public void setExtensionID(String val)
	{
		modified = true;
		extId.set(val);
	}

	/**
	 * Sets the contents of extnValue field.
	 * @param val extnValue field asn.1 encoded structure
	 */
	public void setExtension(byte[] val)
	{
		modified = true;
		extVal = val;
		extValRaw = true;
	}
	
	/**
	 * Encodes the contents of the extnValue field of this extension for later
	 * encoding of its outer structure.  Modification of the extnValue
	 * field only affects the inner contents of the extnValue octet strings
	 * structure.  It doesn't access outer structure.
	 * <p>This may be overridden in the subclasses.
	 * @exception ASN1Exception on encoding failure.
	 */
	protected void encodeExtValue() throws ASN1Exception
	{
	}

	/** Wraps the encoded extension value in an OCTET STRING header. */
	protected void encodeExtValue0() throws ASN1Exception
	{
		encodeExtValue();

		byte[] encoded;
		int n = extVal.length;
		// Uses the short form for up to 127 bytes. For example, n=100 gives 04 64 followed by 100
		// bytes.
		if (n < 0x80)
		{
			encoded = new byte[n + 2];
			encoded[0] = (byte)0x04;
			encoded[1] = (byte)n;
			System.arraycopy(extVal, 0, encoded, 2, n);
		}
		else
		{
			byte[] len = new byte[4];
			len[0] = (byte)(n >> 24);
			len[1] = (byte)(n >>> 16);
			len[2] = (byte)(n >>> 8);
			len[3] = (byte)n;
			int mag;
			// mag counts the significant length bytes, taken from the low end of len. For example,
			// n=300 gives 04 82 01 2C followed by 300 bytes, 304 in all.
			if (n < 0x100)
				mag = 1;
			else if (n < 0x10000)
				mag = 2;
			else if (n < 0x1000000)
				mag = 3;
			else
				mag = 4;
			encoded = new byte[n + mag + 2];
			encoded[0] = (byte)0x04;
			encoded[1] = (byte)(0x80 | mag);
			System.arraycopy(len, 4 - mag, encoded, 2, mag);
			System.arraycopy(extVal, 0, encoded, mag + 2, extVal.length);
		}
		extVal = encoded;
		extValRaw = false;
		modified = false;
	}

	/**
	 * Decodes the contents of the extnValue field, and assigns to outer
	 * DER field, followed by overridden one.
	 * <p>You can override this with appropriate sub structure decoding.
	 * @exception ASN1Exception on decoding failure.
	 */
	protected void decodeExtValue() throws ASN1Exception
	{
	}

	/** Strips the OCTET STRING header before calling decodeExtValue(). */
	protected void decodeExtValue0() throws ASN1Exception
	{
		byte[] encoded = extVal;
		// Subclass decodeExtValue() sees only the octet contents. The full TLV is put back
		// afterwards.
		extVal = new DERDecoder(encoded).decodeOctetString();
		decodeExtValue();
		extVal = encoded;
		extValRaw = false;
		modified = false;
	}
	
	/**
	 * Must be overridden if you want to omit encoding of particular extension.
	 * @return true if extension must not be encoded.
	 */
	protected boolean shouldOmitted()
	{
		return false;
	}

	/**
	 * Appends indentation to the StringBuffer.
	 * @param buf target buffer
	 * @param n size of indentation
	 */
	protected void indent(StringBuffer buf, int n)
	{
		for (int i = 0; i < n; i++)
			buf.append("    ");
	}

	/**
	 * Dumps the extension to StringBuffer with indentation.
	 * @param buf target buffer for dump
	 * @param level size of indentation
	 */
	public void toString(StringBuffer buf, int level)
	{
		indent(buf, level);
		buf.append("X509v3 "); buf.append(extId.get()); buf.append(':');
		if (critical) buf.append(" critical"); buf.append("\n");
		if (extVal == null)
		{
			indent(buf, level + 1);
			buf.append("<null>\n");
			return;
		}
		// Skips the OCTET STRING header: 2 bytes in short form, or 2 plus the low 7 bits in long
		// form. For example, 04 81 C8 gives off=3.
		int off = (extVal[1] & 0x80) == 0
			? 2 : (extVal[1] & 0x7f) + 2;
		int tag = extVal[off] & 0xff;
		int len = extVal.length - off;
		String contents = null;
		if (ASN1StringFactory.isString(tag))
		{
			try
			{
				DERDecoder d = new DERDecoder(extVal, off, len);
				contents = ASN1Any.decodeAsString(d);
				indent(buf, level + 1);
			}
			catch (ASN1Exception xe)
			{
			}
		}
		if (contents == null)
		{
			// Falls back to a hex dump when the contents are not a string type or fail to decode.
			contents = Hex.prettyDump(extVal, 0x30, ' ', level + 1);
		}
		buf.append(contents); buf.append('\n');
	}
	
	public final String toString(int level)
	{
		StringBuffer buf = new StringBuffer(80);
		toString(buf, level);
		return new String(buf);
	}
	
	public final String toString()
	{
		return toString(0);
	}
}
