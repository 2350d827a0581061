package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.util.Date;

/** 
 * X.509 Certificate Extensions - InvalidityDate.
 * InvalidityDate ::= GeneralizedTime
 * (OID = 2.5.29.24)
 */ 
public class InvalidityDate extends Extension {
    
    /** 
     * The OID of the InvalidityDate extension.
     */ 
    public static final String OID = "2.5.29.24";
	
    private Date invd;

    public InvalidityDate() {
	setExtensionID(OID); 
	setCritical(false); 
	// Defaults to the time of construction, so a new instance always has a date.
	invd = new Date(); 
    }

    /**
     * Creates a InvalidityDate extension with a Date object.
     * @param date the Date object.
     */
    public InvalidityDate(Date date) {
	this(); 
	// Copied because Date is mutable; a null date throws NullPointerException.
	invd = new Date(date.getTime()); 
    }

    public InvalidityDate(byte[] value) throws ASN1Exception { 

	this(); 
	extVal = (byte[])value.clone(); 
	decodeExtValue(); 
    } 

    /**
     * Decodes the raw extension value.
     */
    protected void decodeExtValue() throws ASN1Exception {
	DERDecoder dec = new DERDecoder(extVal);
	invd = dec.decodeGeneralizedTime();
    }

    /**
     * Encodes the extension value to the extVal attribute.
     */
    protected void encodeExtValue() throws ASN1Exception {
	DEREncoder enc = new DEREncoder();
	enc.encodeGeneralizedTime(invd);
	extVal = enc.toByteArray();
    }

    /**
     * Returns a Date object.
     * @return a Date object of this InvalidityDate.
     */
    public Date getInvalidityDate() {
	// Returns a copy so callers cannot change the stored date.
	return new Date(invd.getTime());
    }

    /**
     * Sets the date of this InvalidityDate.
     * @param date a Date object to set.
     */
    public void setInvalidityDate(Date date) {

	modified = true; 

	// Copied for the same reason as in the constructor.
	invd = new Date(date.getTime()); 
    }

    /** 
     * Returns true if this extension is needed to be omitted.
     * InvalidityDate does not allow empty value.
     */
    protected boolean shouldOmitted() {
	// Omitted only when no date is held.
	if (invd == null) return true;
	else return false;	
    }

}
