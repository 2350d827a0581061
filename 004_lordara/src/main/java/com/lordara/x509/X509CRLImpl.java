/*
 * Holds an X.509 certificate revocation list as a DER-encodable object: it reads the CRL from
 * bytes or a stream, lets callers edit its fields, entries and extensions, and re-encodes, signs
 * and verifies it. Decoding fills the TBSCertList fields, the revoked entries, the signature
 * algorithm and the signature bit string. Encoding builds the TBSCertList first and caches it in
 * encodedTBSCertList, then wraps it with the algorithm and signature into the cached full
 * encoding. Two dirty flags decide when each cache is rebuilt: tbsModified for changes to signed
 * content and modified for changes to the signature alone.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.Time;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class X509CRLImpl extends X509CRL implements ASN1Type {

	/**
	 * Stored one-based as in the X509CRL API, so a decoded DER value 1 becomes version 2 here.
	 */
	protected int version;
	protected AlgorithmID sigAlg;
	protected Name issuer;
	protected Time thisUpdate;
	protected Time nextUpdate;
	protected Vector entries;
	protected Extensions extensions;

	protected AlgorithmID signatureAlg;
	protected ASN1BitString signature;

	/**
	 * Cached full DER encoding, rebuilt by getEncoded whenever tbsModified or modified is set.
	 */
	protected byte[] encoded;
	protected boolean modified;
	/**
	 * Cached TBSCertList bytes; these are the bytes sign feeds to the signer and verify checks the
	 * signature against.
	 */
	protected byte[] encodedTBSCertList;
	protected boolean tbsModified;

	/**
	 * Starts with tbsModified set so the first encode builds the TBSCertList; nextUpdate and
	 * signature stay null until decoded or set.
	 */
	public X509CRLImpl( ) {
		encodedTBSCertList = null;
		tbsModified = true;
		sigAlg = new AlgorithmID( );
		issuer = new Name( );
		thisUpdate = new Time( );
		nextUpdate = null;
		entries = new Vector( );
		extensions = new Extensions( );
		signatureAlg = new AlgorithmID( );
	}

	public X509CRLImpl( InputStream in ) throws CRLException, IOException {
		this( );
		try {
			decode( in );
		} catch (ASN1Exception e) {
			// An I/O failure wrapped inside the ASN.1 error is rethrown as the original
			// IOException; every other failure becomes a CRLException.
			Throwable reason = (Throwable)e.getCause();
			if (reason instanceof IOException) {
				throw (IOException)reason;
			} else {
				throw new CRLException("X509CRL." + e.toString());
			}
		} catch (Exception e) {
			throw new CRLException("X509CRL." + e.toString());
		}
	}

	public X509CRLImpl( byte[] encoded ) throws CRLException {
		this( );
		try {
			this.decode( encoded );
		} catch (Exception e) {
			throw new CRLException("X509CRL." + e.toString());
		}
	}

	public void add( X509CRLEntry entry ) {
		tbsModified = true;
		entries.addElement( entry );
	}

	public void addExtension( Extension extension ) {
		tbsModified = true;
		extensions.add( extension );
	}

	public void clearExtensions( ) {
		tbsModified = true;
		extensions.clear( );
	}

	public void decode( ASN1Decoder dec ) throws ASN1Exception {

		boolean t = dec.IndefiniteLengthAllowed( );
		// DER forbids indefinite lengths, so they are switched off while parsing and the caller's
		// setting is restored at the end.
		dec.allowIndefiniteLength( false );

		int b = dec.decodeSequence( ); // the whole CRL

		int save = dec.decodeSequence( ); // TBSCertList

		// optional INTEGER version
		if( dec.nextIsOptional( 2 ) ) {
			version = 1;
		} else {
			version = dec.decodeIntegerAsInt( );
			version += 1;
		}

		sigAlg.decode( dec );

		issuer.decode( dec );

		thisUpdate.decode( dec );

		// optional nextUpdate as UTCTime (23) or GeneralizedTime (24)
		int c = dec.peekNextTag( );
		if( (c == 23) || (c == 24) ) {
			if( nextUpdate == null ) {
				nextUpdate = new Time( );
			}
			nextUpdate.decode( dec );
		} else {
			nextUpdate = null;
		}

		// optional SEQUENCE of revoked certificates
		entries.removeAllElements( );
		if( dec.nextIsOptional( 16 ) == false ) {
			int revoked = dec.decodeSequenceOf( );
			while( dec.endOf( revoked ) == false ) {
				X509CRLEntryImpl entry = new X509CRLEntryImpl( );
				entry.decode( dec );
				entries.addElement( entry );
			}
		}
	 	
		// Extensions are present only inside an explicit [0] wrapper at the end of TBSCertList.
		if( dec.nextIsOptional( ASN1Tag.makeExplicitTag(0) ) == false ) {
			int exttag = dec.decodeExplicit( ASN1Tag.makeExplicitTag(0) );
			extensions.decode( dec );
			dec.endOf( exttag );
		}

		dec.endOf( save );

		signatureAlg.decode( dec );

		signature = dec.decodeBitString( );

		dec.endOf( b );

		dec.allowIndefiniteLength( t );

	}

	public void decode(InputStream in) throws ASN1Exception {
		decode( new DERDecoder(in) );
	}

	public void decode( byte[] enc ) throws ASN1Exception {
		DERDecoder dec = new DERDecoder( enc );
		decode( dec );
		// The input is cloned so later changes to the caller's array cannot alter the cached
		// encoding.
		encoded = (byte[])enc.clone( );
		modified = false;
	}

	public void encode( ASN1Encoder enc ) throws ASN1Exception {
		
		int b = enc.encodeSequence( );
		// The TBSCertList is inserted as ready-made bytes so the encoding matches exactly what was
		// signed.
		enc.encodeAny( encodeTBSCertList( ) );

		sigAlg.encode( enc );
		enc.encodeBitString( signature );

		enc.endOf( b );
	}

	private byte[] encodeTBSCertList( ) throws ASN1Exception {

		// Rebuilds only after a change to signed content or when nothing is cached yet; otherwise
		// the same array is returned again.
		if( tbsModified || (encodedTBSCertList == null) ) {
			DEREncoder enc = new DEREncoder( );
			int b = enc.encodeSequence( );
			// Extensions require v2, so any extension forces version 2; a version below 2 without
			// extensions is raised to 1.
			if( extensions.size( ) > 0 )
				version = 2;
			else if(version < 2)
				version = 1;
			// The version INTEGER is omitted for v1 and written as version-1 otherwise, so version
			// 2 is encoded as INTEGER 1.
			if( version > 1 ) {
				enc.encodeInteger( version-1 );
			}
			sigAlg.encode( enc );
			issuer.encode( enc );
			thisUpdate.encode( enc );
			if( nextUpdate != null ) {
				nextUpdate.encode( enc );
			}
			// An empty entry list omits the revoked-certificates SEQUENCE entirely rather than
			// writing an empty one.
			if( entries.size( ) > 0 ) {
				int revoked = enc.encodeSequenceOf();
				for( int i = 0; i < entries.size( ); i++ ) {
					X509CRLEntry entry = (X509CRLEntry)entries.elementAt( i );
					try {
						// Each entry supplies its own DER bytes; an encoding failure there is
						// rethrown as an ASN1Exception.
						enc.encodeAny( entry.getEncoded( ) );
					} catch (CRLException e) {
						throw new ASN1Exception(e.toString());
					}
				}
				enc.endOf( revoked );
			}
			if( extensions.size( ) > 0 ) {
				int exttag = enc.encodeExplicit( ASN1Tag.makeContextTag( 0 ) );
				enc.encodeAny( extensions.getEncoded( ) );
				enc.endOf( exttag );
			}
			enc.endOf( b );

			encodedTBSCertList = enc.toByteArray( );
			enc.finish( );
			tbsModified = false;
		}
		return encodedTBSCertList;
	}

	/**
	 * Compares this CRL for equality with the specified object.
	 */
	public boolean equals( Object other ) {
		// Two CRLs are equal when their full DER encodings match byte for byte; if either side
		// fails to encode, the result is false.
		if( !(other instanceof X509CRL) ) {
			return false;
		}
		byte b1[] = null, b2[] = null;
		try 
		{
			b1 = getEncoded( ); 
			b2 = ((X509CRL)other).getEncoded( );
		}
		catch( Exception e )
		{
			return false;
		}
		if( b1.length != b2.length ) {
			return false;
		}
		for( int i = 0; i < b1.length; i++ ) {
			if( b1[i] != b2[i] ) {
				return false;
			}
		}
		return true;
	}

	public Set getCriticalExtensionOIDs( ) {
		return extensions.getCriticalOIDs( );
	}

	public byte[] getEncoded( ) throws CRLException {
		try {
			// Rebuilt when either the signed content or the signature changed, or when no encoding
			// is cached.
			if( tbsModified || modified || (encoded == null) ) {
				DEREncoder enc = new DEREncoder( );
				encode( enc );
				encoded = enc.toByteArray( );
				enc.finish( );
				modified = false;
			}
		} catch (ASN1Exception e) {
			throw new CRLException(e.toString());
		}
		return encoded;
	}

	public Extension getExtension(String oid) {
		return extensions.getExtension(oid);
	}

	public byte[] getExtensionValue(String oid) {
		return extensions.getExtensionValue(oid);
	}

	public Principal getIssuerDN( ) {
		return issuer;
	}

	public Date getNextUpdate( ) {
		if(nextUpdate == null) {
			return null;
		}
		return nextUpdate.getTime( );
	}

	public Set getNonCriticalExtensionOIDs( ) {
		return extensions.getNonCriticalOIDs( );
	}

	/**
	 * Linear search comparing each entry's serial number; the first match is returned and null
	 * means not listed.
	 */
	public X509CRLEntry getRevokedCertificate( BigInteger serial ) {
		for( int i = 0; i < entries.size( ); i++ ) {
			X509CRLEntry entry = (X509CRLEntry)entries.elementAt( i );
			if( serial.equals( entry.getSerialNumber( ) ) ) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Returns a new set copied from the entry list, or null instead of an empty set when the CRL
	 * lists no revocations.
	 */
	public Set getRevokedCertificates( ) {

		if( entries.size( ) > 0 ) {
			return new HashSet(entries);
		} else {
			return null;
		}
	}

	public String getSigAlgName( ) {
		return sigAlg.getAlgName( );
	}

	public String getSigAlgOID( ) {
		return sigAlg.getAlg( );
	}

	public byte[] getSigAlgParams( ) {
		return sigAlg.getParameter( );
	}

	public byte[] getSignature( ) {
		return signature.getAsByteArray( );
	}

	public byte[] getTBSCertList( ) throws CRLException {
		byte[] b = null;

		try {
			b = encodeTBSCertList( );
		} catch (ASN1Exception e) {
			throw new CRLException(e.toString());
		}
		if( b == null ) {
			throw new CRLException("Unable to encode TBSCertList");
		}

		return b;
	}

	public Date getThisUpdate( ) {
		return thisUpdate.getTime( );
	}

	public int getVersion( ) {
		return this.version;
	}

	public boolean hasExtensions( ) {
		return extensions.size( ) > 0;
	}

	/**
	 * The builder maps an extension to a specialised class when it recognises it; a critical
	 * extension that comes back as the plain Extension class counts as unsupported.
	 */
	public boolean hasUnsupportedCriticalExtension( ) {
		/*
		 * return true if some critical extension is present obj identifier
		 * is not included in extension array list
		 */
		X509ExtensionBuilder builder = new X509ExtensionBuilder( );
		for( int i = 0; i < extensions.size( ); i++ ) {
			Extension ext = extensions.elementAt( i );
			if( ext.isCritical( ) && builder.build( ext ).getClass( ) == Extension.class )
				return true;
		}
		return false;
	}

	public boolean isRevoked( Certificate cert ) {
		X509CertImpl icert = null;

		// Other certificate implementations are re-parsed from their encoding, and a certificate
		// that cannot be parsed is reported as not revoked.
		if( cert instanceof X509CertImpl ) {
			icert = (X509CertImpl)cert;
		}
		else {
			try {
				icert = new X509CertImpl( cert.getEncoded( ) );
			}
			catch( Exception e ) {
				return false;
			}
		}

		// Issuers are compared by their string forms; a certificate from a different issuer is
		// never reported as revoked by this list.
		if( !icert.getIssuerDN( ).toString( ).equals( String.valueOf( this.getIssuerDN( ) ) ) ) {
			return false;
		}

		if( this.getRevokedCertificate( icert.getSerialNumber( ) ) != null ) {
			return true;
		}

		return false;
	}

	public void removeExtension(String oid) {
		tbsModified = true;
		extensions.remove(oid);
	}

	public void setIssuerDN( Name name ) {
		tbsModified = true;
		issuer = name;
	}

	public void setIssuerDN( String name ) {
		tbsModified = true;
		issuer.set( name );
	}

	public void setNextUpdate( Date time ) {
		tbsModified = true;
		if( nextUpdate == null ) {
			nextUpdate = new Time( );
		}
		nextUpdate.setTime( time );
	}

	public void setSigAlg(AlgorithmID sigAlg) {
		// The algorithm is cloned and both flags are set because it appears in both the
		// TBSCertList and the outer structure.
		this.sigAlg = (AlgorithmID)sigAlg.clone( );
		tbsModified = true;
		modified = true;
	}

	/**
	 * The bit string is created on first use; only modified is set because the signature is
	 * outside the signed TBSCertList.
	 */
	public void setSignature( byte[] signature ) {
		if( this.signature == null ) {
			this.signature = new ASN1BitString( );
		}
		this.signature.setByteArray( signature );
		modified = true;
	}

	public void setThisUpdate( Date time ) {
		tbsModified = true;
		thisUpdate.setTime( time );
	}

	public void setVersion( int version ) {
		tbsModified = true;
		this.version = version;
	}

	public void sign(PrivateKey key, AlgorithmID sigAlg) throws CRLException,InvalidKeyException,NoSuchAlgorithmException {
		sign(key,sigAlg,"Lordara");
	}

	public void sign(PrivateKey key,AlgorithmID sigAlg,String provider) throws CRLException,InvalidKeyException,NoSuchAlgorithmException {

		Signature sig = null;

		try {
			// A missing provider is reported as a CRLException; the sign overload without a
			// provider uses the provider name "Lordara".
			sig = Signature.getInstance( sigAlg.getAlgName( ), provider );
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			throw new CRLException(e.toString());
		}

		// tbsModified is set because the algorithm is part of the signed content, so the
		// TBSCertList is re-encoded with it before signing.
		this.sigAlg = sigAlg;
		tbsModified = true;
		try {
			sig.initSign(key);

			getTBSCertList( );

			sig.update( getTBSCertList( ) );
			byte[] s = sig.sign( );
			if(signature == null) {
				signature = new ASN1BitString( );
			}
			signature.setByteArray(s);
			// After signing, the outer signature algorithm and the modified flag are updated so
			// getEncoded rebuilds the full encoding with the new signature.
			this.signatureAlg = sigAlg;
			modified = true;
		} catch (SignatureException e) {
			throw new CRLException(e.toString());
		}
	} 

	public String toString( ) {
		// Always returns an empty string; no CRL fields are printed.
		return new String( "" );
	}

	public void verify( PublicKey key ) throws CRLException,
			NoSuchAlgorithmException,
			InvalidKeyException,
			NoSuchProviderException,
			SignatureException {

		verify( key, "Lordara" );
	}

	public void verify( PublicKey key, String providerName ) throws CRLException,
			NoSuchAlgorithmException,
			InvalidKeyException,
			NoSuchProviderException,
			SignatureException {

		// Uses the algorithm name from the TBSCertList field and checks the signature over the
		// re-encoded TBSCertList, throwing CRLException on a mismatch instead of returning a
		// boolean.
		Signature sig = Signature.getInstance( getSigAlgName( ), providerName );
		sig.initVerify( key );
		sig.update( getTBSCertList( ) );
		if( sig.verify( getSignature( ) ) == false ) {
			throw new CRLException("Bad Signature");
		}
	}

}
