package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;

/** 
 * X.509 Certificate Extensions - Issuer Alternative Name.
 * IssuerAltName ::= SEQUENCE SIZE (1..MAX) OF GeneralName
 * (OID = 2.5.29.18) 
 */ 
public class IssuerAltName extends Extension 
	implements MultiValueExtension  {

    /**
     * The OID of the IssuerAltName extension.
     */
    public static final String OID = "2.5.29.18"; 

    /**
     * Entries are encoded in insertion order.
     */
    private GeneralNames names;

    /** 
     * Creates an empty IssuerAltName extension.
     * The default criticality is "not critical". 
     */ 
    public IssuerAltName() {
	setExtensionID(OID);
	setCritical(false);
	names = new GeneralNames();
    }

    /**
     * Creates a IssuerAltName extension with a GeneralNames object.
     * @param gns the GeneralNames.
     */
    public IssuerAltName(GeneralNames gns) {
	setExtensionID(OID);
	setCritical(false);
	// The given GeneralNames is stored without a copy, so add() and clear() also change the
	// caller's object.
	names = gns;
    }


    /** 
     * Creates a IssuerAltName extension by decoding
     * the DER encoded value. 
     * @param value the DER encoded value of the extension.
     * @throws ASN1Exception if an error occurs while decoding the value.
     */ 
    public IssuerAltName(byte[] value) throws ASN1Exception { 
	this(); 
	// Cloned so that later changes to the caller's array cannot alter the stored encoding.
	extVal = (byte[])value.clone(); 
	decodeExtValue(); 
    } 

    /**
     * Adds a general name field to this IssuerAltName
     *
     * @param type The type of the value added to IssuerAltName, as defined in
     *   com.lordara.asn1.useful.GeneralName.
     * @param value The string representation of the name field to be added.
     *   Its format depends on the type (e.g. dns name).
     */
    public void add(int type, String value) {
	modified = true;
	GeneralName gn = new GeneralName();
	gn.set(type, value);
	names.add(gn);
    }

    /**
     * Adds a general name field to this IssuerAltName.
     * @param gn one of those in GeneralName class.
     */
    public void add(GeneralName gn) {
	modified = true;
	names.add(gn);
    }

    /**
     * Removes all GeneralName's in this IssuerAltName.
     */
    public void clear() {
	modified = true;
	names.clear();
    }

    /**
     * Decodes the raw extension value.
     */
    protected void decodeExtValue() throws ASN1Exception {
	DERDecoder dec = new DERDecoder(extVal);
	// The decoded names go into the current GeneralNames object.
	names.decode(dec);
    }

    /**
     * Returns the GeneralName at the specified position.
     * @return a GeneralName at the specified position.
     */
    public GeneralName elementAt(int index) {
	return names.elementAt(index);
    }

    /**
     * Returns the list of names as an Enumeration.
     */
    public Enumeration elements() {
	return names.elements();
    }

    /**
     * Encodes the extension value to the extVal attribute.
     */
    protected void encodeExtValue() throws ASN1Exception {
	DEREncoder enc = new DEREncoder();
	names.encode(enc);
	extVal = enc.toByteArray();
    }

    /**
     * Loads the IssuerAltName extension.
     * @param crit true to make this extension critical; otherwise false.
     * @param issuerDN the distinguished name of the certificate issuer.
     * @param subject the subject certificate.
     * @param extVal a base prefix for extension values.
     * @param extProp the Properties object containing the extension values.
     * @return true if succeeded; otherwise false.
     */
    public boolean loadExtension(boolean crit, String issuerDN,
    	X509Certificate subject, String extVal, Properties extProp) {
    
    	setCritical(crit);

    	String value;
    	// Keys are the prefix followed by 1, 2, and so on; for prefix "ian." that means "ian.1",
    	// "ian.2", and reading stops at the first missing number.
    	int idx = 1;

    	while (true) {
    	    value = extProp.getProperty(extVal + idx);
    	    if (value == null) break;
    	    GeneralName gn = new GeneralName();
    	    gn.setFromString(value);
    	    // Appended to any names already held.
    	    names.add(gn);
    	    idx++;
    	}

    	// True when at least one property was read, whether or not names were held before.
    	if (idx > 1) return true;
    	else return false;
    }

    /**
     * Returns true if this extension is needed to be omitted.
     * The IssuerAltName does not allow empty values.
     */
    protected boolean shouldOmitted() {
	// An empty SEQUENCE would break the SIZE (1..MAX) rule, so the extension is left out instead.
	return (names.size() == 0);
    }

    /**
     * Returns the number of general names in this IssuerAltName.
     */
    public int size() {
	return names.size();
    }
}
