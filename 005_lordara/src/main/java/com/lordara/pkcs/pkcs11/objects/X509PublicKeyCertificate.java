/*
 * Represents an X.509 certificate object on a token as five byte-array attributes added to those
 * of Certificate. An instance can be read from a token by handle or built from a certificate. In
 * that case subject, issuer, serial number, key identifier and the full encoding are taken from
 * the parsed X509CertImpl. getCkAttributes lists the present attributes for the module, and the
 * two getAsX509Certificate methods parse the stored encoding back into a JCA certificate.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Name;
import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Class that represents a X509 Public Key Certificate.
 */
public class X509PublicKeyCertificate
		extends Certificate
{
	/**
	 * value holds the whole encoded certificate, which the conversion methods below require.
	 */
	protected ByteArrayAttribute subject;
	protected ByteArrayAttribute kid;
	protected ByteArrayAttribute issuer;
	protected ByteArrayAttribute serial;
	protected ByteArrayAttribute value;
	
	/**
	 * Create a new  X509PublicKeyCertificate
	 */	  
	public X509PublicKeyCertificate(){
		super();
		
		setCertificateType(0L);
		
		subject = new ByteArrayAttribute(257L);
		kid = new ByteArrayAttribute(258L);
		issuer = new ByteArrayAttribute(129L);
		serial = new ByteArrayAttribute(130L);
		value = new ByteArrayAttribute(17L);
	}

	/**
	 * Create an X509PublicKeyCertificate from an existing PKCS#11 Object
	 */	  	
	protected X509PublicKeyCertificate(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		// The attribute objects are created before the reads below fill them from the token.
		super(module,sid,object);

		setCertificateType(0L);
		
		subject = new ByteArrayAttribute(257L);
		kid = new ByteArrayAttribute(258L);
		issuer = new ByteArrayAttribute(129L);
		serial = new ByteArrayAttribute(130L);
		value = new ByteArrayAttribute(17L);
		
		getAttributeValue(module,sid,object,subject);
		getAttributeValue(module,sid,object,kid);
		getAttributeValue(module,sid,object,issuer);
		getAttributeValue(module,sid,object,serial);
		getAttributeValue(module,sid,object,value);
	}	
	
	/**
	 * Create an X509PublicKeyCertificate from an existing certificate.
	 */	   
	public X509PublicKeyCertificate(X509CertImpl cert)
		throws CertificateException
	{
		// this() creates every attribute and sets the certificate type before the setters here
		// fill them.
		this();
		
		// Relies on the implementation returning its own Name type for both the subject and the
		// issuer DN, whose encoding is stored as is.
		Name name = (Name) cert.getSubjectDN();
		subject.setBytes(name.getEncoded());
	
		//get the skid from the extension
		byte bkid[] = cert.getExtensionValue("2.5.29.14");
		
		//if there is no skid, create one from the public key
		SubjectKeyIdentifier skid = null;
		
		// Falls back to a key identifier derived from the public key both when the extension is
		// absent and when its bytes fail ASN.1 decoding. Only an unusable public key aborts
		// construction.
		try{
			if(bkid == null)
				skid =  new SubjectKeyIdentifier(cert.getPublicKey());
			else{
				try{
					skid = new SubjectKeyIdentifier(bkid);
				}catch(ASN1Exception asn1ex){
					skid = new SubjectKeyIdentifier(cert.getPublicKey());
				}
			}
		}catch(InvalidKeyException ex){
			throw new CertificateException("Certificate contains invalid public key");
		}
		
		kid.setBytes(skid.getKID());
		
		name = (Name) cert.getIssuerDN();
		issuer.setBytes(name.getEncoded());
		
		// The serial number is stored as a DER INTEGER encoding, not as raw magnitude bytes.
		try{
			DEREncoder enc = new DEREncoder();
			enc.encodeInteger(cert.getSerialNumber());
			serial.setBytes(enc.toByteArray());
		}catch(ASN1Exception ex){
			throw new CertificateException("Failed to encode serial number");
		}
			
		value.setBytes(cert.getEncoded());
	}
	
	//access methods
	public ByteArrayAttribute getSubject(){
		return subject;
	}
	
	public ByteArrayAttribute getKeyID(){
		return kid;
	}
	
	public ByteArrayAttribute getIssuer(){
		return issuer;
	}
	
	public ByteArrayAttribute getSerial(){
		return serial;
	}
	
	public ByteArrayAttribute getValue(){
		return value;
	}

	public void setSubject(byte[] b){
		subject.setBytes(b);
	}
	
	public void setKeyID(byte[] b){
		kid.setBytes(b);
	}
	
	public void setIssuer(byte[] b){
		issuer.setBytes(b);
	}
	
	public void setSerial(byte[] b){
		serial.setBytes(b);
	}
	
	public void setValue(byte[] b){
		value.setBytes(b);
	}
	
	/**
	 * The superclass attributes come first; absent attributes are skipped.
	 */
	public Vector getCkAttributes(){
		Vector ret = super.getCkAttributes();
		
		if(subject.isPresent()) ret.addElement(subject.getCkAttribute());
		if(kid.isPresent()) ret.addElement(kid.getCkAttribute());
		if(issuer.isPresent()) ret.addElement(issuer.getCkAttribute());
		if(serial.isPresent()) ret.addElement(serial.getCkAttribute());
		if(value.isPresent()) ret.addElement(value.getCkAttribute());
				
		return ret;
	}

    /**
     * create instance of X509 certificate object which represtent PKCS#11 certificate.
     */
	public static PKCS11Object getInstance(PKCS11 mod,
                long sid, long hObj) 
                    throws PKCS11Exception {
        return new X509PublicKeyCertificate(mod,sid,hObj);
    }

	public static PKCS11Object getInstance(
                X509Certificate obj) throws PKCS11Exception {
        
        try {
            // An X509CertImpl is used directly; any other implementation is re-parsed from its
            // encoding.
            if(obj instanceof X509CertImpl) {
                return new X509PublicKeyCertificate((X509CertImpl)obj);
            }

            byte[] cert = obj.getEncoded();
       
            X509CertImpl x509cert = new X509CertImpl(cert);

            return new X509PublicKeyCertificate(x509cert);
		} catch(Exception e) {
			throw new PKCS11Exception("X509 decoding fail!!");
        }
    }
	
    public X509Certificate getAsX509Certificate()
        throws CertificateException
    {
		// Without the stored encoding there is nothing to parse, so this throws instead of
		// returning null.
		if(!value.isPresent())
			throw new CertificateException("Unable to convert to java.security.X509Certificate");
			
		// Uses the highest-priority provider offering X.509; the overload below names the provider
		// explicitly.
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		ByteArrayInputStream bais = new ByteArrayInputStream(value.getBytes());
		X509Certificate cert = (X509Certificate)cf.generateCertificate( bais);
		// Closing a byte array stream releases nothing, so any error here is ignored.
		try{ bais.close();}catch(Exception e){;}
		
		return cert;
    }

    public X509Certificate getAsX509Certificate(String provider)
        throws CertificateException, NoSuchProviderException
    {
		if(!value.isPresent())
			throw new CertificateException("Unable to convert to java.security.X509Certificate");
			
		CertificateFactory cf = CertificateFactory.getInstance("X.509",provider);
		ByteArrayInputStream bais = new ByteArrayInputStream(value.getBytes());
		X509Certificate cert = (X509Certificate)cf.generateCertificate( bais);
		try{ bais.close();}catch(Exception e){;}
		
		return cert;
    }

}
