package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

/** 
 * X.509 Certificate Extensions - HoldInstruction.
 * HoldInstruction ::= OBJECT IDENTIFIER
 * (OID = 2.5.29.23)
 */ 
public class HoldInstruction extends Extension {
    
    /** 
     * The OID of the HoldInstruction extension.
     */ 
    public static final String OID = "2.5.29.23";

    /**
     * Starts as an empty OID, so shouldOmitted() tests its content rather than testing for null.
     */
    private ASN1OID code = new ASN1OID();


    public HoldInstruction() {
	setExtensionID(OID); 
	setCritical(false); 
    }

    /**
     * Creates a HoldInstruction extension with an ASN1OID object.
     * @param oid the instruction code.
     */
    public HoldInstruction(ASN1OID oid) {
	this(); 
	// The given object is stored without a copy, so later changes to it appear here.
	code = oid; 
    }

    /**
     * Creates a HoldInstruction extension with a OID String.
     * @param oid the instruction code as an OID string.
     */
    public HoldInstruction(String oid) {
	this(); 
	// Fills the default empty OID in place.
	code.set(oid);
    }

    public HoldInstruction(byte[] value) throws ASN1Exception { 

	this(); 
	extVal = (byte[])value.clone(); 
	decodeExtValue(); 
    } 

    /**
     * Decodes the raw extension value.
     */
    protected void decodeExtValue() throws ASN1Exception {
	DERDecoder dec = new DERDecoder(extVal);
	// Replaces the object instead of refilling it, so an ASN1OID passed in earlier is left
	// unchanged.
	code = dec.decodeObjectIdentifier();
    }

    /**
     * Encodes the extension value to the extVal attribute.
     */
    protected void encodeExtValue() throws ASN1Exception {
	DEREncoder enc = new DEREncoder();
	enc.encodeObjectIdentifier(code);
	extVal = enc.toByteArray();
    }

    /**
     * Returns the instruction code of this HoldInstruction.
     * @return an ASN1OID object of this HoldInstruction.
     */
    public ASN1OID getInstruction() {
	return code;
    }

    /**
     * Sets the instruction code of this HoldInstruction.
     * @param oid a ASN1OID object to set.
     */
    public void setInstruction(ASN1OID oid) {
	modified = true; 
	code = oid;	
    }

    /**
     * Returns true if this extension is needed to be omitted.
     * The HoldInstruction does not allow empty values.
     */
    protected boolean shouldOmitted() {
	// An OID with no value leaves the extension out instead of encoding an empty identifier.
	if (code.get() == null) return true;
	else return false;	
    }
}
