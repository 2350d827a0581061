/*
 * Models one revoked-certificate entry of a revocation list: a serial number, a revocation time
 * and optional extensions, read from and written to DER as a SEQUENCE. Every setter and extension
 * mutator raises the modified flag, and getEncoded re-encodes only when that flag is set or no
 * bytes are cached, so the cached bytes follow the fields. Equality and the byte-array constructor
 * both rely on that cache, and text output turns each raw extension into a typed one through
 * X509ExtensionBuilder.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.Time;
import com.lordara.cryptox.util.StringUtil;
import com.lordara.x509.extensions.CRLReason;

import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

/**
 * Defines a single entry of a certificate revocation list.
 */
public 
class X509CRLEntryImpl extends X509CRLEntry implements ASN1Type
{
    private BigInteger serialNumber = null ;
    private Time revocationTime = new Time() ;
    private Extensions extensions = new Extensions() ;
  
    /**
     * Cached DER form of the entry; modified starts true so the first getEncoded call builds it.
     */
    protected byte[] encoded = null;
    protected boolean modified = true ;

    public X509CRLEntryImpl()				{}
    /**
     * Keeps a copy of the input as the cache and clears modified, so getEncoded hands back these
     * exact bytes instead of re-encoding them.
     */
    public X509CRLEntryImpl(byte[] data) throws ASN1Exception { this() ; decode(new DERDecoder(data)) ; encoded = (byte[])data.clone() ; modified = false ; }
		   
    public X509CRLEntryImpl(BigInteger ser, Date revDate)	{ this() ; serialNumber = ser ; revocationTime.setTime(revDate) ; modified = true ; }

    public void decode(ASN1Decoder d) throws ASN1Exception {
	int end = d.decodeSequence() ;
	serialNumber = d.decodeInteger() ;
	revocationTime.decode(d) ;
	// Clearing first stops extensions left from an earlier decode on the same object from mixing
	// with the new ones.
	extensions.clear() ;
	// 48 (0x30) is the constructed SEQUENCE tag of the optional extensions
	if (!d.nextIsOptional(48))
		extensions.decode(d) ;
	d.endOf(end) ;
    }
    
    public void encode(ASN1Encoder e) throws ASN1Exception {
	int end = e.encodeSequence() ;
	e.encodeInteger(serialNumber) ;
	revocationTime.encode(e) ;
	// An empty extension set is left out entirely, since decode treats the field as optional.
	if (extensions.size() > 0)
		e.encodeAny(extensions.getEncoded()) ;

	e.endOf(end) ;
    }

    /**
     * Equality compares full DER encodings byte by byte; null, a non-entry, or an encoding failure
     * on either side gives false rather than an exception.
     */
    public boolean equals(Object crl) {
	if (crl instanceof X509CRLEntry) {
		byte[] me = null, it = null;
		try {
			me = getEncoded();
			it = ((X509CRLEntry)crl).getEncoded();
		}catch(Exception e) {
			return false;
		}
		if (me.length != it.length) return false ;
		for (int i = 0 ; i < me.length ; i++) {
			if (me[i] != it[i]) return false ;
		}
		return true ;
	}
	return false ;
    }

    public BigInteger getSerialNumber() 	{ return serialNumber ; }
    public Date       getRevocationDate()	{ return revocationTime.getTime() ; }

    public boolean hasExtensions() {
	if (extensions.size() > 0) return true ;
	return false ;
    }
				  
    public void setSerial(BigInteger serial)	{ modified = true ; serialNumber = serial ; }
    public void setRevDate(Date revDate)	{ modified = true ; revocationTime.setTime(revDate) ; }
    /**
     * Goes through addExtension so the reason change also marks the entry modified.
     */
    public void setReason(int reason)		{ addExtension( new CRLReason(reason) ); }
    
    public byte[] getEncoded() throws CRLException { 
		try {
			// Rebuilds only after a change or when nothing is cached yet; afterwards repeated
			// calls reuse the same array.
			if (modified || encoded == null) {
				DEREncoder e = new DEREncoder() ;
				encode(e) ;
				encoded = e.toByteArray() ;
				modified = false ;
			}
		}
		catch (ASN1Exception ae) {
			throw new CRLException(ae.toString()) ;
		}
		return encoded ;
    }
  
    /**
     * The serial is printed in hexadecimal, so 255 appears as "Serial : 0xff", and each extension
     * is printed one tab deeper than the entry.
     */
    public void toString(StringBuffer target, int tab) {
		StringUtil.indent(target, tab) ;
		target.append("Serial : 0x") ;
		target.append(serialNumber.toString(16)) ;
		target.append('\n') ;
		
		StringUtil.indent(target, tab) ;
		target.append("Revoked At : ") ;
		target.append(revocationTime.getTime()) ;
		target.append('\n') ;
		
		if (extensions.size() > 0) {
			X509ExtensionBuilder builder = new X509ExtensionBuilder() ;
			Extension extn = null ;
			StringUtil.indent(target, tab) ;
			target.append("X509v3 Extensions :") ;
			target.append('\n') ;
			for (int i = 0 ; i < extensions.size() ; i++) {
				extn = builder.build(extensions.elementAt(i)) ;
				extn.toString(target, tab+1) ;
			}
		}
	}
	
    public String toString(int tab) {
	StringBuffer s = new StringBuffer(64) ;
	toString(s, tab) ;
	return new String(s) ;
    }
    
    public String toString() { return toString(0) ; }

    public Set getCriticalExtensionOIDs() { return extensions.getCriticalOIDs(); }

    public byte[] getExtensionValue(String oid) { return extensions.getExtensionValue(oid); }
        
    public Set getNonCriticalExtensionOIDs() { return extensions.getNonCriticalOIDs();}
  
    public boolean hasUnsupportedCriticalExtension() {
	X509ExtensionBuilder builder = new X509ExtensionBuilder() ;
	for (int i = 0 ; i < extensions.size() ; i++) {
		Extension ext = extensions.elementAt(i) ;
		// A critical extension counts as unsupported when the builder returns only the plain
		// Extension class, meaning no specific subclass handled it.
		if (ext.isCritical() && builder.build(ext).getClass() == Extension.class) return true ;
	}
	return false ;
    }
        
    public Extension getExtension(String oidname) { return extensions.getExtension(oidname); }
  
    /**
     * Each mutator sets modified so the next getEncoded reflects the change.
     */
    public void addExtension(Extension e) {
	modified = true ;
	extensions.add(e) ;
    }
    
    public void clearExtension() {
	modified = true ;
	extensions.clear() ;
    }
    
    public void removeExtension(String name) {
	modified = true ;
	extensions.remove(name) ;
    }
}
