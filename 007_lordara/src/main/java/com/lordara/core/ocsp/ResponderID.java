package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.Name;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.security.cert.X509Certificate;

/*
  ResponderID ::= CHOICE {
       byName               [1] Name,
       byKey                [2] KeyHash }
*/
public class ResponderID extends ASN1Object {
    Name byName;
    byte[] byKey;
    int selected;

    // explicit context tags [1] and [2]
    private static final int taglist[] = {
	161,
	162
    };

    public ResponderID() {
	byName = new Name();
	// The default choice is byName with an empty Name.
	selected = 1;
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
	int pos;

	// A selected value other than 1 or 2 writes nothing.
	if(selected == 1) {
	    pos = enc.encodeExplicit(ASN1Tag.makeContextTag(selected)); {
		byName.encode(enc);
	    } enc.endOf(pos);
	} else if(selected == 2) {
	    pos = enc.encodeExplicit(ASN1Tag.makeContextTag(selected)); {
		enc.encodeOctetString(byKey);
	    } enc.endOf(pos);
	}
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
	int tag, pos;

	// decodeChoice returns the tag it found. Anything other than the two listed values ends in an
	// ASN1Exception below.
	tag = dec.decodeChoice(taglist);
	if(tag == taglist[0]) {
	    pos = dec.decodeExplicit(taglist[0]); {
		byName.decode(dec);
	    } dec.endOf(pos);
	    selected = 1;
	} else if(tag == taglist[1]) {
	    pos = dec.decodeExplicit(taglist[1]); {
		byKey = dec.decodeOctetString();
	    } dec.endOf(pos);
	    selected = 2;
	} else {
	    throw new ASN1Exception("Unexpected tag: " + ASN1Tag.tagToString(tag));
	}
    }

    /**
     * Sets the subject name of the responder by using Name object.
     * 
     * @param name		the subject name of the responder.
     */
    public void setByName(Name name) {
	byName = name;
	selected = 1;
	modified = true;
    }

    /**
     * Sets the subject name of the responder by using X509Certificate object.
     * 
     * @param cert		certificate containing the subject name of the responder.
     */
    public void setByName(X509Certificate cert) {
	try {
	    Name n = null;

	    if(!(cert instanceof X509CertImpl)) {
		// Certificates of other implementations are re-parsed from their encoding to obtain a
		// Name.
		X509CertImpl x509 = new X509CertImpl(cert.getEncoded());
		n = (Name) x509.getSubjectDN();
	    } else {
		n = (Name) ((X509CertImpl) cert).getSubjectDN();
	    }
	    byName = n;
	    selected = 1;
	    modified = true;
	} catch(Exception e) {
	    // on failure the responder ID stays unchanged
	}
    }

    /**
     * Sets the key hash of the responder by using byte array.
     * 
     * @param key		byte array of the key hash.
     */
    public void setByKey(byte[] key) {
	// The given array is stored as is, without a copy.
	byKey = key;
	selected = 2;
	modified = true;
    }

    /**
     * Sets the key hash of the responder by using X509Certificate.
     * 
     * @param cert		certificate containing the subject key of the responder.
     */
    public void setByKey(X509Certificate cert) {
	try {
	    // subjectKeyIdentifier extension
	    byte[] v = cert.getExtensionValue("2.5.29.14");
	    SubjectKeyIdentifier skid = null;

	    // Uses the certificate's subject key identifier extension when present. Otherwise a key
	    // identifier is derived from the public key.
	    if(v != null) {
		skid = new SubjectKeyIdentifier(v);
	    } else {
		skid = new SubjectKeyIdentifier(cert.getPublicKey());
	    }

	    byKey = skid.getKID();
	    selected = 2;
	    modified = true;
	} catch(Exception e) {
	    // on failure the responder ID stays unchanged
	}
    }

}
