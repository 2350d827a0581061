package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** 
 * X.509 Certificate Extensions - ExtKeyUsage.
 * ExtKeyUsage ::= SEQUENCE SIZE (1..MAX) OF KeyPurposeId
 * (OID = 2.5.29.37)
 */ 
public class ExtKeyUsage extends Extension 
	implements SettableExtension {

    /**
     * The OID of the ExtKeyUsage extension.
     */
    public static final String OID = "2.5.29.37"; 

    public static final String SERVER_AUTH = "1.3.6.1.5.5.7.3.1"; 
    public static final String CLIENT_AUTH = "1.3.6.1.5.5.7.3.2"; 
    public static final String CODE_SIGNING = "1.3.6.1.5.5.7.3.3"; 
    public static final String EMAIL_PROTECTION = "1.3.6.1.5.5.7.3.4"; 
    public static final String IPSEC_END_SYSTEM = "1.3.6.1.5.5.7.3.5"; 
    public static final String IPSEC_TUNNEL = "1.3.6.1.5.5.7.3.6"; 
    public static final String IPSEC_USER = "1.3.6.1.5.5.7.3.7"; 
    public static final String TIME_STAMPING = "1.3.6.1.5.5.7.3.8"; 
    public static final String OCSP_SIGNING = "1.3.6.1.5.5.7.3.9"; 

    /**
     * Keeps insertion order for encoding; lookup maps the dotted OID string to the same object for
     * membership checks.
     */
    private Vector ids;
    private Hashtable lookup;

    /** 
     * Creates an empty ExtKeyUsage extension.
     * The default criticality is "not critical". 
     * If you want to set the ExtKeyUsage "critical", use 
     * ExtKeyUsage(boolean critical) instead. 
     */ 
    public ExtKeyUsage() {
	this(false);
    }

    /** 
     * Creates a ExtKeyUsage extension with the given criticality. 
     * @param critical the criticality. 
     */ 
    public ExtKeyUsage(boolean critical) {
	this.ids = new Vector(); 
	this.lookup = new Hashtable(); 
	setExtensionID(OID); 
	setCritical(critical); 
    }

    /** 
     * Creates an ExtKeyUsage extension with the given value. 
     * @param value the DER encoded value. 
     */ 
    public ExtKeyUsage(byte[] value) throws ASN1Exception { 

	this(); 
	extVal = (byte[])value.clone(); 
	decodeExtValue(); 
    } 

    /** 
     * Adds an extended key usage. 
     * @param usage the OID of the key usage. 
     */
    public void addUsage(String usage) { 

	// Accepts either a dotted OID or a name known to OIDDictionary.
	String oid = usage;
	
	// check if it's an OID
	if (!ASN1OID.isOID(oid)) { 

	    // if not, try to resolve as a name
	    oid = OIDDictionary.getOIDbyName(usage); 
	    // Names that cannot be resolved are ignored, and modified is left unchanged.
	    if (oid == null) return; 
	} 

	modified = true; 
	ASN1OID roid = new ASN1OID(oid); 
	// Duplicates are kept in ids and encoded twice, while lookup holds only one entry per OID.
	ids.addElement(roid); 
	lookup.put(oid, roid); 
    }

    /**
     * Decodes the raw extension value.
     */
    protected void decodeExtValue() throws ASN1Exception {

	BERDecoder dec = new DERDecoder(extVal);

	// decode the sequence 
	ids.removeAllElements(); 	
	// Each entry is an OBJECT IDENTIFIER; anything else makes the decoder throw.
	int seq1 = dec.decodeSequenceOf();
	while (!dec.endOf(seq1)) {

	    ASN1OID id = dec.decodeObjectIdentifier(); 
	    ids.addElement(id);
	    lookup.put(id.get(), id);
	}
    }
      
    /**
     * Encodes the extension value to the extVal attribute.
     */
    protected void encodeExtValue() throws ASN1Exception {
	
	DEREncoder enc = new DEREncoder();

	int seq1 = enc.encodeSequenceOf();
	Enumeration e = ids.elements(); 
	while (e.hasMoreElements()) {
	    ASN1OID id = (ASN1OID)e.nextElement(); 
	    enc.encodeObjectIdentifier(id); 
	}
	enc.endOf(seq1);

	// done
	extVal = enc.toByteArray();
    }

    /**
     * Returns true if the given usage is found on this ExtKeyUsage.
     * @param usage the name or OID of the usage.
     * @return true if found; otherwise false.
     */
    public boolean  isProperUsage(String usage) {
	// Resolves names the same way as addUsage, so a name and its OID give the same answer.
	String oid = usage;
	
	// check if it's an OID
	if (!ASN1OID.isOID(oid)) { 
	    // if not, try to resolve as a name
	    oid = OIDDictionary.getOIDbyName(usage); 
	    if (oid == null) return false;
	}

	// Matching is by dotted string only; for example "1.3.6.1.5.5.7.3.1" matches SERVER_AUTH.
	if (lookup.get(oid) != null) {
	    return true; 
	}
	
	return false; 
    }

    /**
     * Loads this ExtKeyUsage extension.
     * @param str the descriptor string.
     * @return true if this extension is loaded successfully.
     */
    public boolean loadExtension(boolean crit, String str,
	X509Certificate subject) {

	setCritical(crit);

	// parse the list to fill ids
	StringTokenizer st = new StringTokenizer(str, "\t\n\r\f, ");
	while (st.hasMoreTokens()) {
	    // Tokens are split on whitespace and commas, so "1.3.6.1.5.5.7.3.1, 1.3.6.1.5.5.7.3.2"
	    // gives two usages.
	    String id = st.nextToken();

	    // check if it's an OID
	    if (!ASN1OID.isOID(id)) {
		// if not, try to resolve as a name
		id = OIDDictionary.getOIDbyName(id);
		if (id == null) continue;
	    }

	    // put into ids
	    addUsage(id);
	}

	// True when any usage is held, including ones added before this call.
	if (ids.size() > 0) return true;
	else return false;
    }

    /**
     * Returns true if this extension is needed to be omitted.
     * The ExtKeyUsage does not allow empty values.
     */
    protected boolean shouldOmitted() {
	return (ids.size() == 0);
    }
}
