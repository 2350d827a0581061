package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

/**
 * InstructionCode of X509v3 certificate extension.
 * Its extension oid(OID) is "<i>2.5.29.23</i>".
 * The critical option of this extension is defined to be set to <b>false</b>.<p>
 */
public class HoldInstruction extends Extension
{
	public static final String OID = "2.5.29.23";
	
	/**
	 * These three instruction codes are printed by name in toString; other OIDs print in dotted
	 * form.
	 */
	public final static ASN1OID	none = new ASN1OID("1.2.840.10040.2.1");
	public final static ASN1OID	callIssuer = new ASN1OID("1.2.840.10040.2.2");
	public final static ASN1OID	reject = new ASN1OID("1.2.840.10040.2.3");
	
	/**
	 * shouldOmitted treats an OID whose get() is null as empty.
	 */
	private ASN1OID instruction = new ASN1OID();
	
	public HoldInstruction()
	{
		super();
		setExtensionID(OID);
		setCritical(false);
	}
	
	/**
	 * Constructs a HoldInstruction extension with the given instruction
	 * in its string form.
	 * @param instruction OID value of an instruction.
	 */
	public HoldInstruction(String instruction)
	{
		this();
		// Sets the value on the field's own ASN1OID instance; modified is not set here.
		this.instruction.set(instruction);
	}
	
	/**
	 * Constructs a HoldInstruction extension with the given instruction.
	 * @param instruction OID value of an instruction.
	 */
	public HoldInstruction(ASN1OID instruction)
	{
		this();
		// Keeps the caller's reference, so later changes to that object show through.
		this.instruction = instruction;
	}
	
	public HoldInstruction(byte[] value) throws ASN1Exception
	{
		this();

		extVal = (byte[])value.clone();
		decodeExtValue0();
	}

	/**
	 * Sets the instruction of the HoldInstruction.
	 * @see #getInstruction
	 */
	public void setInstruction(ASN1OID instruction)
	{
		modified = true;
		this.instruction = instruction;
	}

	/**
	 * Returns the instruction of the HoldInstruction.
	 * @see #setInstruction
	 */
	public ASN1OID getInstruction()
	{
		return instruction;
	}
	
	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		enc.encodeObjectIdentifier(instruction);
		extVal = enc.toByteArray();
	}
	
	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		// The value is the bare OID, with no surrounding SEQUENCE.
		instruction = dec.decodeObjectIdentifier();
	}
	
	protected boolean shouldOmitted()
	{
		if (instruction.get() == null)
			return true;
		
		return false;
	}
		
	public void toString(StringBuffer buf, int nSpaces)
	{
		indent(buf, nSpaces);
		buf.append("X509v3 Hold Instruction:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');
		indent(buf, nSpaces+1);
		
		// An empty instruction prints a marker instead of a value.
		if (shouldOmitted())	{
			buf.append("<empty>\n");
			return;
		}
		
		if(instruction.equals(none))
			buf.append("None");
		else if(instruction.equals(callIssuer))
			buf.append("Call Issuer");
		else if(instruction.equals(reject))
			buf.append("Reject");
		else
			buf.append(instruction.get());

		buf.append('\n');
	}
}
