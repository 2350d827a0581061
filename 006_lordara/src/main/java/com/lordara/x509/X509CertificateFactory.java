/*
 * Turns a byte stream into certificates or CRLs for the Java CertificateFactory framework, trying
 * binary DER first and falling back to PEM text. Each engine method wraps a stream without mark
 * support in a BufferedInputStream, marks it, tries a binary decode, and on failure resets to the
 * mark and decodes again through PEMInputStream with the expected label. The single-object methods
 * build X509CertImpl or X509CRLImpl directly. The collection methods run the inner dummyPKCS7
 * parser over PKCS7 data, in mode 0 for certificates or mode 1 for CRLs, and return what it
 * gathered.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.cryptox.util.PEMInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.Collection;

/**
 * X.509 CertificateFactory implementation.
 */
public class X509CertificateFactory extends CertificateFactorySpi {
	
	/**
 	 * Generate X509Certificate from Der or Pem encoded InputStream.
 	 */
	public Certificate engineGenerateCertificate(InputStream inStream)
		throws CertificateException 
	{
		X509CertImpl ret = null;
		InputStream in = null;
		// Only mark and reset can rewind the stream after a failed DER attempt, so a stream
		// without them is buffered first.
		if (inStream.markSupported())
			in = inStream;
		else
			in = new BufferedInputStream(inStream);
		
		// If the DER attempt reads past the 30-byte read limit, the reset below may fail, and that
		// failure reaches the caller as a CertificateException.
		in.mark(30);
		//Assume that InputStream is DER encoded.
		try {
			// Any exception from the DER parse is swallowed so the PEM path gets a chance; only a
			// failure of the PEM attempt reaches the caller.
			return new X509CertImpl(in);	
		} catch (Exception e) { } 

		//Assume InputStream is Base64 encoded.
		try {
			in.reset();
		} catch (IOException ex) {
			throw new CertificateException(ex.toString());
		}
		try {
			// Decodes the Base64 body from the rewound position, giving PEMInputStream the label
			// CERTIFICATE.
			PEMInputStream pin = new PEMInputStream(in,"CERTIFICATE");
			ret = new X509CertImpl(pin);
		} catch (Exception e) {
			throw new CertificateException("X509CertImpl.decode() :"
										   + e.toString());
		}
		return ret;
	}

	/**
	 * Generate X509Certificates from a DER or PEM encoded
	 * PKCS7 signed-data InputStream.
	 */
	public Collection engineGenerateCertificates(InputStream inStream)
		throws CertificateException 
	{
		InputStream in = null;
		if (inStream.markSupported()) 
			in = inStream;
		else 
			in = new BufferedInputStream(inStream);
		

		// Only an ASN1Exception from the binary attempt triggers the PEM fallback here; other
		// exceptions propagate.
		in.mark(30);
		dummyPKCS7 dummy = new dummyPKCS7();
		try {
			BERDecoder dec = new BERDecoder(in);
			dummy.decode(dec,0);
		} catch (ASN1Exception ex) {
			//reset inputStream.
			try {
				in.reset();
			} catch (IOException e) {
				throw new CertificateException(e.toString());
			}
			//assume BASE64 encoding.
			try {
				PEMInputStream pin = new PEMInputStream(in,"PKCS7");
				BERDecoder dec = new BERDecoder(pin);
				dummy.decode(dec,0);
			} catch (Exception ex1) {
				throw new CertificateException(ex1.toString());
			}
		}
		// Only the certificates gathered in mode 0 are returned; the crls list is not filled in
		// this mode.
		return dummy.certs.getAsVector();
	}

	/**
 	 * Generate X509CRL from Der or Pem encoded InputStream.
 	 */
	public CRL engineGenerateCRL(InputStream inStream)
		throws CRLException 
	{
		// Same DER-then-PEM fallback as engineGenerateCertificate, using X509CRLImpl, the label
		// X509 CRL and CRLException.
		X509CRLImpl ret = null;
		InputStream in = null;
		if (inStream.markSupported())
			in = inStream;
		else
			in = new BufferedInputStream(inStream);
		
		in.mark(30);
		//Assume that InputStream is DER encoded.
		try {
			return new X509CRLImpl(in);	
		} catch (Exception e) { } 

		//Assume InputStream is Base64 encoded.
		try {
			in.reset();
		} catch (IOException ex) {
			throw new CRLException(ex.toString());
		}
		try {
			PEMInputStream pin = new PEMInputStream(in,"X509 CRL");
			ret = new X509CRLImpl(pin);
		} catch (Exception e) {
			throw new CRLException(
								   "X509CRLImpl.decode() :" 
								   + e.toString());
		}
		return ret;
	}

	/**
	 * Generate X509CRLs from a DER or PEM encoded
	 * PKCS7 signed-data InputStream.
	 */
	public Collection engineGenerateCRLs(InputStream inStream)
		throws CRLException 
	{
		InputStream in = null;
		if (inStream.markSupported()) 
			in = inStream;
		else 
			in = new BufferedInputStream(inStream);
		

		in.mark(30);
		dummyPKCS7 dummy = new dummyPKCS7();
		try {
			BERDecoder dec = new BERDecoder(in);
			// Mode 1 skips the certificates field and decodes the CRLs field instead.
			dummy.decode(dec,1);
		} catch (ASN1Exception ex) {
			//reset inputStream.
			try {
				in.reset();
			} catch (IOException e) {
				throw new CRLException(e.toString());
			}
			//assume BASE64 encoding.
			try {
				PEMInputStream pin = new PEMInputStream(in,"PKCS7");
				BERDecoder dec = new BERDecoder(pin);
				dummy.decode(dec,1);
			} catch (Exception ex1) {
				throw new CRLException(ex1.toString());
			}
		}
		return dummy.crls.getAsVector();
	}

	/**
	 * For reading PKCS7 Data.
	 * mode 0 reads certificates, mode 1 reads CRLs.
	 */
	protected class dummyPKCS7 {
		
		/**
		 * certs is filled only by mode 0 and crls only by mode 1; both start empty, so the unused
		 * one stays empty.
		 */
		Certificates certs;
		CRLs crls;
		public dummyPKCS7(){
			certs = new Certificates();
			crls = new CRLs();
		}

		/**
		 * Reads the outer SEQUENCE and content-type OID, then the explicit [0] wrapper and the
		 * signed-data SEQUENCE, skipping version, digest algorithms and inner content info unread.
		 */
		public void decode(ASN1Decoder dec,int mode) 
			throws ASN1Exception 
		{
			int ci = dec.decodeSequence();
			ASN1OID type = dec.decodeObjectIdentifier();
			// Any other content type raises an ASN1Exception, which in the collection methods
			// triggers the PEM fallback.
			if ("1.2.840.113549.1.7.2".equals(type.get())) {
				int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
				int sd = dec.decodeSequence();
				dec.skipNextTag();//version
				dec.skipNextTag();//digestAlgorithms
				dec.skipNextTag();//contentInfo
				// A false result from nextIsOptional means the [0] certificates field is present;
				// in mode 1 it is still skipped so the decoder stays aligned for the next field.
				if (
					!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) 
				{
					if (mode == 0)
					{
						dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
						certs.decode(dec);
					}
					else
						dec.skipNextTag();
				} 
				// The [1] CRLs field follows the same pattern: decoded in mode 1, skipped
				// otherwise.
				if (
					!dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) 
				{
					if (mode == 1)
					{
						dec.nextIsImplicit(ASN1Tag.makeExplicitTag(1));
						crls.decode(dec);
					}
					else
						dec.skipNextTag();
				} 
				// The endOf calls close the constructs innermost first (signed data, explicit
				// wrapper, then the outer sequence), the reverse of the order they were opened.
				dec.skipNextTag();//signerInfos.
				dec.endOf(sd);
				dec.endOf(exp);
				dec.endOf(ci);
			}
			else
				throw new ASN1Exception("no Certificates, Crl found");
		}

	}

}
