package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;

import java.security.cert.X509Certificate;

/**

Request is a separate, ASN.1 object. However, Request information is
generally sent as part of the two request formats.
Request          ::=     SEQUENCE {
    reqCert                    CertID,
    singleRequestExtensions    [0] EXPLICIT Extensions OPTIONAL }
*/


public class Request extends ASN1Object {
    // CertID contains four fields -- hashAlgorithm, nameHash,
    // keyHash and serialNumber.
    CertID cid;
    Extensions exts;

    /**
     * This form is meant for decoding: cid starts empty and decode fills it.
     */
    public Request() {
	exts = new Extensions();
	cid = new CertID();
    }

    public Request(String hashAlg, X509Certificate cert, X509Certificate issuerCert) 
	throws OCSPException {
	modified = true;
	exts = new Extensions();
	set(hashAlg, cert, issuerCert);
    }

    public void set(String hashAlg, X509Certificate cert, X509Certificate issuerCert) 
	throws OCSPException {
	// Names match exactly and case-sensitively. SHA1 and MD5 accept only that spelling, and the
	// SHA-2 names work with or without the hyphen. An unknown name throws before cid is assigned.
	if(hashAlg.equals("SHA1")) {
	    // CertID takes the issuer certificate before the subject certificate.
	    cid = new CertID(AlgorithmID.SHA1, issuerCert, cert);
	} else if (hashAlg.equals("SHA256") || hashAlg.equals("SHA-256")) {
	    cid = new CertID(AlgorithmID.SHA256, issuerCert, cert);
	} else if (hashAlg.equals("SHA384") || hashAlg.equals("SHA-384")) {
	    cid = new CertID(AlgorithmID.SHA384, issuerCert, cert);
	} else if (hashAlg.equals("SHA512") || hashAlg.equals("SHA-512")) {
	    cid = new CertID(AlgorithmID.SHA512, issuerCert, cert);
	} else if(hashAlg.equals("MD5")) {
	    cid = new CertID(AlgorithmID.MD5, issuerCert, cert);
	} else {
	    throw new OCSPException("No such algorithm exist");
	}
    }
    
    public CertID getCertID() {
	return cid;
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
	int pos, tagPos;

	pos = enc.encodeSequence(); {
	    cid.encode(enc);
	    // An empty extension set is omitted rather than written as an empty [0].
	    if(exts.size() > 0) {
		tagPos = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
		exts.encode(enc);
		enc.endOf(tagPos);
	    }
	} enc.endOf(pos);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
	int pos, tagPos;

	pos = dec.decodeSequence(); {
	    cid.decode(dec);
	    // Cleared first so that a reused object drops extensions left from an earlier decode.
	    exts.clear();
	    if(!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
		tagPos = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
		exts.decode(dec);
		dec.endOf(tagPos);
	    }
	} dec.endOf(pos);
    }

    /**
     * This return extension value with given OID as DER encoded data.
     * If there is no such extension, the return value is null.
     *
     * @param oid extension OID to search for.
     * @return DER encoded extension value.
     */
    public byte[] getExtensionValue(String oid) {
	Extension e = exts.getExtension(oid);
	if(e != null) {
	    return e.getExtValue();
	}
	return null;
    }

    /**
     * This adds extension to this data's extensions.
     *
     * @param e extension to be add.
     */
    public void addExtension(Extension e){
	modified = true;
	exts.add(e);
    }

    /**
     * This remove the all extensions of this object.
     */
    public void clearExtensions(){
	modified = true;
	exts.clear();
    }

    /**
     * This removes the extension with given OID from this object.
     *
     * @param oid extension oid to remove.
     */
    public void removeExtension(String oid) {
	modified = true;
	exts.remove(oid);
    }
}
