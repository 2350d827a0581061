package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;

/** 
 * X.509 Certificate Extensions - DeltaCRLIndicator.
 * DeltaCRLIndicator ::= BaseCRLNumber
 * BaseCRLNumber ::= CRLNumber
 * (OID = 2.5.29.27)
 */ 
public class DeltaCRLIndicator extends Extension {
    
    /**
     * The OID of the DeltaCRLIndicator extension.
     */
    public static final String OID = "2.5.29.27"; 
    
    /**
     * Null means no value; shouldOmitted() relies on this.
     */
    private BigInteger number = null;
	
    /** 
     * Creates a DeltaCRLIndicator extension.
     */ 
    public DeltaCRLIndicator() {
	setExtensionID(OID);
	// Critical by default, unlike the other extensions here.
	setCritical(true);
    }

    /**
     * Creates a DeltaCRLIndicator extension with a BigInteger.
     * @param num the initial BigInteger value.
     */
    public DeltaCRLIndicator(BigInteger num) {
	this();
	number = num;
    }
 
    /** 
     * Creates a DeltaCRLIndicator extension by decoding
     * the DER encoded value. 
     * @param value the DER encoded value of the extension.
     * @throws ASN1Exception if an error occurs while decoding the value.
     */ 
    public DeltaCRLIndicator(byte[] value) throws ASN1Exception {
	this();
	// Cloned so that later changes to the caller's array cannot alter the stored encoding.
	extVal = (byte[])value.clone();
	decodeExtValue();
    }
 
    /** 
     * Decodes the raw extension value.
     */
    protected void decodeExtValue() throws ASN1Exception {
	DERDecoder dec = new DERDecoder(extVal);
    	// Replaces any earlier number; the value may have any size because it is held as a
    	// BigInteger.
    	number = dec.decodeInteger();
    }

    /**
     * Encodes the extension value to the extVal attribute.
     */
    protected void encodeExtValue() throws ASN1Exception {
	DEREncoder enc = new DEREncoder();
	enc.encodeInteger(number);
	extVal = enc.toByteArray();
    }

    /**
     * Returns the value of this DeltaCRLIndicator.
     * @return a BigInteger value of this DeltaCRLIndicator.
     */
    public BigInteger getDeltaCRLIndicator() {
	return number;
    }

    /**
     * Sets the value of this DeltaCRLIndicator.
     * @param num a BigInteger value to set.
     */
    public void setDeltaCRLIndicator(BigInteger num) {
	modified = true;
	number = num;
    }

    /**
     * Returns true if this extension is needed to be omitted.
     * The DeltaCRLIndicator does not allow null values.
     */
    protected boolean shouldOmitted() {
	// A null number leaves the extension out rather than encoding an empty value.
	if (number == null) return true;
	else return false;
    }
}
