/*
 * Keeps an ordered list of X509CRL objects and maps it to an ASN.1 SEQUENCE OF whose elements are
 * whole DER-encoded CRLs: decode parses each element into an X509CRLImpl, and encode writes each
 * CRL's getEncoded bytes in list order.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;

import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Defines an array of arbitrary CRL file.
 */
public class CRLs implements ASN1Type 
{
	private Vector crlList = new Vector() ;

	public void		add(X509CRL crl)		{ crlList.addElement(crl) ; }
	public int		size()				{ return crlList.size() ; }
	public Enumeration	elements()			{ return crlList.elements() ; }
	public void		clear()				{ crlList.removeAllElements() ; }
	public Vector		getAsVector()			{ return crlList ; }

	public X509CRL[]   	getCRLs() 
	{
		// Stays null when the list is empty, so callers get null rather than a zero-length array.
		X509CRL[] ary = null;
		if(crlList.size() > 0 )
		{
			ary=new X509CRL[crlList.size()];
			for (int i=0; i<crlList.size(); i++)
				ary[i]=(X509CRL)crlList.elementAt(i) ;
		}
		return ary ;
	}

	public void decode(ASN1Decoder d) throws ASN1Exception 
	{
		// Cleared first so decoding replaces the contents rather than appending to them.
		crlList.removeAllElements() ;
		int end = d.decodeSequenceOf() ;
		while (!d.endOf(end)) {
			byte[] db = d.decodeAnyAsByteArray() ;
			X509CRLImpl nCRL = null;
			try {
				nCRL = new X509CRLImpl(db) ;
			}
			catch (CRLException ce) {
				// A CRL that fails to parse stops decoding and its CRLException is wrapped;
				// entries read before it remain in the list.
				throw new ASN1Exception(ce) ;
			}
			crlList.addElement(nCRL) ;
		}
	}
  
	public void encode(ASN1Encoder e) throws ASN1Exception 
	{
		int end = e.encodeSequenceOf() ;
		for (int i = 0 ; i < crlList.size() ; i++) {
			X509CRL nCRL = (X509CRL)crlList.elementAt(i) ;
			try {
				e.encodeAny(nCRL.getEncoded()) ;
			}
			catch (CRLException ce) {
				throw new ASN1Exception(ce) ;
			}
		}
		e.endOf(end) ;
	}
}
