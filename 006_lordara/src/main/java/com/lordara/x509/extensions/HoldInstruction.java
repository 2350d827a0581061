package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

/**
	X.509 Extension.<br>

	This class abstracts the function of Hold Instruction <br>extension of X.509 Certificate.<br>

*/

public class HoldInstruction
	extends Extension {
	/** Object Identifier of Certificate Extension */
	public static final String OID = "2.5.29.23";

	/** Object Identifier of None Instruction Code */
	public static final ASN1OID none = new ASN1OID("1.2.840.10040.2.1");

	/** Object Identifier of Call Issuer Instruction Code */
	public static final ASN1OID callIssuer = new ASN1OID("1.2.840.10040.2.2");

	/** Object Identifier of Reject Instruction Code */
	public static final ASN1OID reject = new ASN1OID("1.2.840.10040.2.3");

	private ASN1OID code;

	/**
		Constructs Hold Instruction extension instance.
		Initially, this extension will not contain any instruction code.
	*/

	public HoldInstruction() {
		// Starts with an empty ASN1OID. shouldOmitted treats a null OID string as no instruction,
		// so the extension is left out until a code is set.
		code = new ASN1OID();
		setExtensionID (OID);
		setCritical (false);
	}

	/**
		Constructs Hold Instruction extension object with given instruction code.
		@param	insCode instruction code to set
	*/

	public HoldInstruction(String insCode) {
		this();
		code.set(insCode);
	}

	/**
		Constructs Hold Instruction extension object with given instruction code.
		@param	insCode instruction code to set
	*/

	public HoldInstruction(ASN1OID insCode) {
		this();
		// The given OID object itself is stored, so later changes to it show here.
		code = insCode;
	}

	/**
		Constructs Hold Instruction extension object from extension value.
		@param	value byte encoded value of this extension.
		@exception ASN1Exception if there is any decoding problem
	*/

	public HoldInstruction(byte[] value) throws ASN1Exception {
		this();
		// Cloned so the caller's array cannot change the stored encoding afterwards.
		extVal = (byte[])value.clone();
		decodeExtValue0();
	}

	/**
		Set the instruction code of this extension.
		@param	insCode instruction code to set
	*/

	public void setInstruction(ASN1OID insCode) {
		modified = true;
		code = insCode;
	}

	/**
		Get the instruction code of this extension.
		@return instruction code
	*/

	public ASN1OID getInstruction() {
		return code;
	}

	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder enc = new DEREncoder();

		// The value is a bare OBJECT IDENTIFIER, not wrapped in a SEQUENCE.
		enc.encodeObjectIdentifier(code);
		extVal = enc.toByteArray();
	}

	protected void decodeExtValue() throws ASN1Exception {
		DERDecoder dec = new DERDecoder(extVal);

		code = dec.decodeObjectIdentifier();
	}

	protected boolean shouldOmitted() {
		return code.get() == null;
	}

	public void toString (StringBuffer buf, int level) {
		indent (buf, level);
		buf.append ("X509v3 Hold Instruction:");
		if (critical)
			buf.append (" critical");
		buf.append ('\n');

		indent (buf, level + 1);
		if (shouldOmitted())
			buf.append("<empty>\n");
		else {
			// The three known codes print by name; any other OID prints in dotted form.
			if (code.equals(none))
				buf.append("None");
			else if (code.equals(callIssuer))
				buf.append("Call Issuer");
			else if (code.equals(reject))
				buf.append("Reject");
			else
				buf.append(code.get());
			buf.append('\n');
		}
	}
}
