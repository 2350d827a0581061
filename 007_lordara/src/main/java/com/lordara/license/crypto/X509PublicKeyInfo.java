/*
 * Models an X.509 public key info: a SEQUENCE that holds an AlgorithmID and a BIT STRING of key
 * bytes, cached as an ASN1Info. To parse, a constructor or decode(ASN1) fills the cache, and
 * decodePubKeyInfo reads the algorithm and passes the key bytes to the subclass's decode(byte[]).
 * To build, a subclass sets publicKeyAlgorithm and calls createPublicKeyInfo, which wraps the
 * output of encode(). getEncoded, toASN1 and writeTo all read the cache, so one of these paths
 * must run first.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.BitString;
import com.lordara.license.crypto.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public abstract class X509PublicKeyInfo {

	protected AlgorithmID publicKeyAlgorithm;
	
	/**
	 * Holds the parsed structure and its DER bytes; it stays null after the no-argument
	 * constructor until createPublicKeyInfo or a decode runs.
	 */
	private ASN1Info asn1PubKeyInfo;

	protected X509PublicKeyInfo() {
	}

	/**
	 * Each parsing constructor calls the subclass's decode(byte[]) from here, so that call runs
	 * before the subclass's own field initializers.
	 */
	public X509PublicKeyInfo( byte [] tbsPubKeyInfo ) throws CryptoException {
		try {
			asn1PubKeyInfo = new ASN1Info( tbsPubKeyInfo );
			decodePubKeyInfo();
		} catch( ASN1Exception ae ) {
			throw new CryptoException("공개키 정보가 없습니다: " + ae.toString());
		}
	}

	public X509PublicKeyInfo( InputStream in ) throws CryptoException, IOException {
		try {
			asn1PubKeyInfo = new ASN1Info( in );
			decodePubKeyInfo();
		} catch( ASN1Exception ae ) {
			throw new CryptoException("공개키 정보가 없습니다: " + ae.toString());
		}
	}

	public X509PublicKeyInfo( ASN1 tbsPubKeyInfo ) throws CryptoException {
		try {
			asn1PubKeyInfo = new ASN1Info( tbsPubKeyInfo );
			decodePubKeyInfo();
		} catch( ASN1Exception ae ) {
			throw new CryptoException("공개키 정보가 없습니다: " + ae.toString());
		}
	}

	/**
	 * The AlgorithmID must be added before the key BIT STRING, because decodePubKeyInfo reads them
	 * back at indexes 0 and 1.
	 */
	protected void createPublicKeyInfo() {
		ASN1 pubKeyInfo = null, algoID = null, pubKey = null;
		try {
			pubKeyInfo = new SEQUENCE();
			algoID = publicKeyAlgorithm.toASN1();
			pubKey = new BitString( this.encode() );
			pubKeyInfo.addComponent( algoID );
			pubKeyInfo.addComponent( pubKey );
			asn1PubKeyInfo = new ASN1Info( pubKeyInfo );
		} catch( com.lordara.license.crypto.asn1.ASN1Exception ae ) {
			throw new RuntimeException("ASN1Exception 발생!");
		}		
	}

	protected abstract void decode( byte [] encoded ) throws CryptoException ;
	
	/**
	 * Caches the given tree first, then decodes it; a CryptoException is rewrapped as
	 * ASN1Exception to fit this method's signature.
	 */
	public void decode( ASN1 tbsInfo ) throws ASN1Exception {
		asn1PubKeyInfo = new ASN1Info( tbsInfo );
		try {
			decodePubKeyInfo();
		} catch( CryptoException ce ) {
			throw new ASN1Exception( ce.toString() );
		}
	}

	/**
	 * Because this catches Exception, a missing component, or a second component whose value is
	 * not a byte array, is also reported as CryptoException.
	 */
	private void decodePubKeyInfo() throws CryptoException {
		try {
			publicKeyAlgorithm = new AlgorithmID( this.asn1PubKeyInfo.getComponentAt(0) );
			byte [] encodedPublicKey = (byte [])asn1PubKeyInfo.getComponentAt(1).getValue(); 
			decode( encodedPublicKey );
		} catch (Exception e) {
			throw new CryptoException("공개키 정보가 없습니다: " + e.toString());
		}
	}
	
	protected abstract byte [] encode() ;
	
	public abstract String getAlgorithm() ;

	public byte[] getEncoded() {
		return this.asn1PubKeyInfo.toByteArray();
	}

	public String getFormat() {
		return "X.509";
	}
	
	public ASN1 toASN1() {
		return asn1PubKeyInfo.toASN1();
	}
		
	/**
	 * Needs publicKeyAlgorithm to be set; RSA, DSA, KCDSA and DH get fixed wording, and any other
	 * algorithm falls back to its getName().
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("현재 공개키 정보는 ");
		if ( publicKeyAlgorithm.equals(AlgorithmID.rsaEncryption) ) 
			buf.append("RSA 공개키를 포함하고 있습니다.");
		else if ( publicKeyAlgorithm.equals(AlgorithmID.dsa) ) 
			buf.append("DSA 공개키를 포함하고 있습니다.");
		else if ( publicKeyAlgorithm.equals(AlgorithmID.kcdsa) )
			buf.append("KCDSA 공개키를 포함하고 있습니다.");
		else if ( publicKeyAlgorithm.equals(AlgorithmID.dhKeyAgreement) )
			buf.append("DH 공개키를 포함하고 있습니다.");
		else
			buf.append(publicKeyAlgorithm.getName() + " 키를 포함하고 있습니다.");
		
		return buf.toString();
	}
	
	private void writeObject( ObjectOutputStream out ) throws IOException {
		out.write( getEncoded() );
	}
	
	public void writeTo( OutputStream out ) throws IOException {
		asn1PubKeyInfo.writeTo( out );
	}
}
