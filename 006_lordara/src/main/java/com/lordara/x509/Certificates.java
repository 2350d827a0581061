/*
 * Holds an ordered list of X.509 certificates and reads or writes it as an ASN.1 SEQUENCE OF, each
 * element being one certificate's DER bytes. decode replaces the whole list with newly parsed
 * X509CertImpl objects, and encode writes the certificates in insertion order. The list itself is
 * handed to callers through getAsVector.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Defines an array of arbitrary X.509 certificates.
 */
public class Certificates implements ASN1Type 
{
	private Vector certList = new Vector() ;

	public void		add(X509Certificate cert)	{ certList.addElement(cert) ; }
	public int		size()				{ return certList.size() ; }
	public Enumeration	elements()			{ return certList.elements() ; }
	public void		clear()				{ certList.removeAllElements() ; }
	public Vector		getAsVector()			{ return certList ; }

	public X509Certificate[]	getCertificates() 
	{
		// Returns null, not an empty array, when the list is empty.
		X509Certificate[] ary = null;
		if(certList.size() > 0 )
		{
			ary=new X509Certificate[certList.size()];
			for (int i=0; i<certList.size(); i++)
				ary[i]=(X509Certificate)certList.elementAt(i) ;
		}
		return ary ;
	}

	public void decode(ASN1Decoder d) throws ASN1Exception 
	{
		// Clearing first makes a decode replace, rather than append to, earlier content.
		certList.removeAllElements() ;
		int end = d.decodeSequenceOf() ;
		while (!d.endOf(end)) {
			byte[] db = d.decodeAnyAsByteArray() ;
			X509CertImpl nCert = null;
			try {
				nCert = new X509CertImpl(db) ;
			}
			catch (CertificateException ce) {
				// A certificate that fails to parse aborts the decode, and the certificates before
				// it stay in the list.
				throw new ASN1Exception(ce) ;
			}
			certList.addElement(nCert) ;
		}
	}
  
	public void encode(ASN1Encoder e) throws ASN1Exception 
	{
		int end = e.encodeSequenceOf() ;
		for (int i = 0 ; i < certList.size() ; i++) {
			X509Certificate nCert = (X509Certificate)certList.elementAt(i) ;
			try {
				e.encodeAny(nCert.getEncoded()) ;
			}
			catch (CertificateEncodingException ce) {
				throw new ASN1Exception(ce) ;
			}
		}
		e.endOf(end) ;
	}
}
