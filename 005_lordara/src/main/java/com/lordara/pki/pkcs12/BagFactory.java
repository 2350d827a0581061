/*
 * Converts PKCS#12 SafeBag values to and from their DER bytes, choosing the structure by comparing
 * the bag type OID against five fixed OIDs. encodeBag and decodeBag are mirror images, so each bag
 * type uses the same layout in both directions. Key bags and safe-contents bags delegate to the
 * value's own encode or decode. Certificate and CRL bags use a SEQUENCE of a type OID followed by
 * an explicit [0] OCTET STRING that holds the inner DER.
 */
package com.lordara.pki.pkcs12;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.x509.X509CRLImpl;
import com.lordara.x509.X509CertImpl;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * Supports conversions between SafeBag Values and SafeBag Types.
 */
public class BagFactory {
	public static final ASN1OID keyBag = new ASN1OID("keyBag");
	public static final ASN1OID pkcs8ShroudedKeyBag = new ASN1OID("pkcs8ShroudedKeyBag");
	public static final ASN1OID certBag = new ASN1OID("certBag");
	public static final ASN1OID crlBag = new ASN1OID("crlBag");
	public static final ASN1OID safeContentBag = new ASN1OID("safeContentsBag");
	
	/**
	 * An unknown bag OID yields null. A bagValue whose class does not match the OID throws
	 * ClassCastException, which the catch block turns into PKCS12Exception.
	 */
	public static byte[] encodeBag(ASN1OID bagId, Object bagValue) throws PKCS12Exception {
		try {
			if(bagId.equals(keyBag)) {
				DEREncoder enc = new DEREncoder();
				PrivateKeyInfo pki = (PrivateKeyInfo)bagValue;
				pki.encode(enc);
				return enc.toByteArray();
			} else if(bagId.equals(pkcs8ShroudedKeyBag)) {
				DEREncoder enc = new DEREncoder();
				EncryptedPrivateKeyInfo epki = (EncryptedPrivateKeyInfo)bagValue;
				epki.encode(enc);
				return enc.toByteArray();
			} else if(bagId.equals(certBag)) {
				Certificate cert = (Certificate)bagValue;
				DEREncoder enc = new DEREncoder();
				int id = enc.encodeSequence();
				// A certificate that is not X509 produces an empty SEQUENCE with no OID or value.
				if(cert instanceof X509Certificate) {
					enc.encodeObjectIdentifier("x509Certificate");
					int exp = enc.encodeExplicit(ASN1Tag.makeExplicitTag(0));
					enc.encodeOctetString(cert.getEncoded());
					enc.endOf(exp);
				}
				enc.endOf(id);
				return enc.toByteArray();
			} else if(bagId.equals(crlBag)) {
				CRL crl = (CRL)bagValue;
				DEREncoder enc = new DEREncoder();
				int id = enc.encodeSequence();
				if(crl instanceof X509CRL) {
					// Written under the OID name "x509Certificate", which decodeBag's crlBag
					// branch checks for, so the two methods stay in step.
					enc.encodeObjectIdentifier("x509Certificate");
					int exp = enc.encodeExplicit(ASN1Tag.makeExplicitTag(0));
					enc.encodeOctetString(((X509CRL)crl).getEncoded());
					enc.endOf(exp);
				}
				enc.endOf(id);
				return enc.toByteArray();
			} else if(bagId.equals(safeContentBag)) {
				SafeContents safe = (SafeContents)bagValue;
				DEREncoder enc = new DEREncoder();
				safe.encode(enc);
				return enc.toByteArray();
			} else {
				return null;
			}
		} catch(Exception e) {
    		e.printStackTrace();
    		throw new PKCS12Exception(e.toString());
		}
	}
	
	public static Object decodeBag(ASN1OID bagId, byte[] bagValue) throws PKCS12Exception {
		try {
			if(bagId.equals(keyBag)) {
				DERDecoder dec = new DERDecoder(bagValue);		
				PrivateKeyInfo pki = new PrivateKeyInfo();
				pki.decode(dec);
				
				return pki;
			} else if(bagId.equals(pkcs8ShroudedKeyBag)) {
				DERDecoder dec = new DERDecoder(bagValue);				
				EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo();
				epki.decode(dec);
				return epki;
			} else if(bagId.equals(certBag)) {
				DERDecoder dec = new DERDecoder(bagValue);
				Certificate cert = null;
				int id = dec.decodeSequence();
				ASN1OID oid = dec.decodeObjectIdentifier();
				int id2 = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
                byte[] certValue = dec.decodeOctetString();
                // The inner certificate gets its own decoder over the octet-string contents, so
                // the outer decoder can close the explicit tag before the certificate is parsed.
                DERDecoder dec2 = new DERDecoder(certValue);
				dec.endOf(id2);
				// Any other certificate type OID leaves cert null, so the method returns null
				// rather than throwing.
				if(oid.getName().equals("x509Certificate")) {
					X509CertImpl xcert = new X509CertImpl();
					xcert.decode(dec2);
					cert = xcert;
				} else {
					// NYI
				}
				dec.endOf(id);
				return cert;
			} else if(bagId.equals(crlBag)) {
				DERDecoder dec = new DERDecoder(bagValue);
				int id = dec.decodeSequence();
				ASN1OID oid = dec.decodeObjectIdentifier();
				int id2 = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
				DERDecoder dec2 = new DERDecoder(dec.decodeOctetString());					
				dec.endOf(id2);
				CRL crl = null;
				// An unrecognised type OID returns a null CRL after the outer structure has been
				// read.
				if(oid.getName().equals("x509Certificate")) {
					crl = new X509CRLImpl();
					((X509CRLImpl)crl).decode(dec2);
				} else {
					// NYI
				}
				dec.endOf(id);
				return crl;
			} else if(bagId.equals(safeContentBag)) {
				DERDecoder dec = new DERDecoder(bagValue);
				SafeContents sc = new SafeContents();
				sc.decode(dec);
				return sc;
			} else {
				// Otherwise, return null without any decoding
				return null;
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw new PKCS12Exception(e.toString());
		}		
	}	
}
