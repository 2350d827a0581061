package com.lordara.pkcs.pkcs10;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Enumeration;

/**
 * The CertificationRequest class implements the CertificationRequest structure
 * specified in PKCS #10 Syntax.
 * <PRE>
 *   CertificationRequestInfo ::= SEQUENCE {
 *     version Version,
 *     subject Name,
 *     subjectPublicKeyInfo SubjectPublicKeyInfo,
 *     attributes [0] IMPLICIT Attributes OPTIONAL
 *   }
 * 
 *   CertificationRequest ::= SEQUENCE {
 *     certificationRequestInfo CertificationRequestInfo,
 *     signatureAlgorithm AlgorithmIdentifier,
 *     signature BIT STRING
 *   }
 * </PRE>
 */
public class CertificationRequest extends ASN1Object
{
	private int version = 0;
	
	private Name subject = new Name();

	private PublicKeyInfo pubKeyInfo = new PublicKeyInfo();
	
	private Attributes attrs = new Attributes();
	
	private byte[] tbsEncoded;
	
	/**
	 * Every setter of a CertificationRequestInfo field (subject, public key, attributes) must set
	 * this flag. If it does not, encodeTBSInfo() keeps returning the cached bytes, and both sign()
	 * and encode() then work on stale content.
	 */
	private boolean tbsModified = true;
	
	private AlgorithmID algorithm = new AlgorithmID();
	
	private ASN1BitString signature = new ASN1BitString();
	
	/**
	 * Creates a default <code>CertificationRequest</code> object.
	 */
	public CertificationRequest() {
		// Do Nothing.
	}
	
	/**
	 * Creates a <code>CertificationRequest</code> object from <code>data</code>
	 * which is encoded to DER scheme.
	 * 
	 * @param data The DER encoded data.
	 * @throws ASN1Exception
	 */
	public CertificationRequest(byte[] data) throws ASN1Exception
	{
		this();
		decode(new DERDecoder(data));
		// The input is cloned so later changes by the caller cannot alter the cached encoding.
		// With modified false, getEncoded() returns these bytes unchanged until a setter is
		// called.
		encoded = (byte[])data.clone();
		modified = false;
	}
	
	/** 
	 * Returns a value of the receiver object encoded by the DER default rule. 
	 */
	public byte[] getEncoded() throws ASN1Exception
	{
		// tbsModified is checked as well as modified because the subject, key and attribute
		// setters only raise tbsModified.
		if (tbsModified || modified || encoded == null) {
			super.getEncoded();
		}
		return encoded;
	}
	
	/**
	 * Return '<em>CertificationRequestInfo</em>' part of the receiver object as
	 * a byte array encoded by using DER rule.
	 * 
	 * @return the DER encoded byte array of '<em>CertificationRequestInfo</em>'
	 *         part of the receiver object.
	 */
	public byte[] getTBSInfo() {
		try {
			return encodeTBSInfo();
		} catch (ASN1Exception ae) {
			// Returns null, rather than throwing, when the info cannot be encoded.
			return null;
		}
	}
	
	private byte[] encodeTBSInfo() throws ASN1Exception
	{
		if (tbsModified || tbsEncoded == null)
		{
			DEREncoder enc = new DEREncoder();
			int pos = enc.encodeSequence();
			enc.encodeInteger(version);
			subject.encode(enc);
			// The key info is inserted as a ready-made DER element.
			enc.encodeAny(pubKeyInfo.getEncoded());
			// The attributes are always written under the implicit [0] tag, whatever their number.
			// decodeTBSInfo() expects that tag in the same position.
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			attrs.encode(enc);
			enc.endOf(pos);
			tbsEncoded = enc.toByteArray();
			enc.finish();
			tbsModified = false;
		}
		return tbsEncoded;
	}
	
	/**
	 * Encodes the receiver object with the specific encoding rule by the encoder.
	 * 
	 * @param enc An <code>ASN1Encoder</code> to encode the receiver object with.
	 */
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int pos = enc.encodeSequence();
		enc.encodeAny(encodeTBSInfo());
		algorithm.encode(enc);
		enc.encodeBitString(signature);
		enc.endOf(pos);
	}
	
	private void decodeTBSInfo(byte[] tbsInfo) throws ASN1Exception
	{
		BERDecoder dec = new DERDecoder(tbsInfo);
		int pos = dec.decodeSequence();
		version = dec.decodeIntegerAsInt();
		subject.decode(dec);
		pubKeyInfo.decode(dec);
		// Clearing first keeps attributes held before this decode from mixing with the decoded
		// ones.
		attrs.clear();
		dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
		attrs.decode(dec);
		dec.endOf(pos);
	}
	
	/**
	 * Decodes the specific encoded data by the decoder using the default decoding rule.
	 * 
	 * @param dec An <code>ASN1Decoder</code> from which decoding data come.
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int pos = dec.decodeSequence();
		// The received TBS bytes are kept as they are, not re-encoded, so verify() checks the
		// signature over exactly the bytes that were signed. Clearing tbsModified here keeps
		// encodeTBSInfo() from rebuilding them.
		tbsEncoded = dec.decodeAnyAsByteArray();
		tbsModified = false;
		decodeTBSInfo(tbsEncoded);
		algorithm.decode(dec);
		signature = dec.decodeBitString();
		dec.endOf(pos);
	}
	
	/**
	 * Sets the signature algorithm object of the receiver object to a new value.
	 * 
	 * @param algorithm the signature algorithm object.
	 */
	public void setSignatureAlgorithm(AlgorithmID algorithm) {
		modified = true;
		// The ID is cloned so that later changes to the caller's object do not alter the encoded
		// algorithm.
		this.algorithm = (AlgorithmID) algorithm.clone();
	}
	
	/**
	 * Sets the value of the signature field of the receiver object to a new value.
	 * 
	 * @param signature the signature byte array
	 */
	public void setSignature(byte[] signature) {
		modified = true;
		this.signature.setByteArray(signature);
	}
	
	/**
	 * Returns the signature algorithm object.
	 * 
	 * @return the signature algorithm object of the receiver object.
	 */
	public AlgorithmID getSignatureAlgorithm() {
		return algorithm;
	}
	
	/**
	 * Returns the value of the signature field of the receiver object as
	 * a byte array.
	 * 
	 * @return the signature field of the receiver object.
	 */
	public byte[] getSignature() {
		byte[] sig = signature.getAsByteArray();
		return (sig == null) ? null : sig;
	}

	/**
	 * Sets the public key field of the receiver object.
	 * 
	 * @param publicKey the public <code>Key</code> object to be set as the 
	 *                  public key of the receiver object.
	 */
	public void setPublicKey(PublicKey publicKey) throws InvalidKeyException
	{
		tbsModified = true;
		pubKeyInfo.setPublicKey(publicKey);
	}
	
	/**
	 * Returns the public key field of the receiver object as 
	 * a <code>PublicKey</code> object.
	 * 
	 * @return the public <code>PublicKey</code> object of the receiver object.
	 */
	public PublicKey getPublicKey()
	{
		try {
			return pubKeyInfo.getPublicKey();
		} catch (Exception ex) {
			// Any failure prints a stack trace and yields null. verify() relies on that null.
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the public key identifier value.
	 * 
	 * @return the public key identifier byte array
	 */
	public byte[] getPublicKeyAsIdentifier()
	{
		return pubKeyInfo.getPublicKeyAsIdentifier();
	}

	/**
	 * Returns the subject <code>Name</code> object of the receiver object.
	 * 
	 * @return the subject of the receiver object as a <code>Name</code> object.
	 */
	public Name getSubject() {
		// The live Name is returned. Edits made through it do not raise tbsModified, so call
		// setSubject() afterwards before signing or encoding.
		return subject;
	}
	
	/**
	 * Sets the subject name of the receiver object to the new value.
	 * 
	 * @param name the new subject <code>Name</code> object.
	 */
	public void setSubject(Name name) {
		tbsModified = true;
		subject = name;
	}
	
	/**
	 * Sets the subject name of the receiver object to the new value.
	 * 
	 * @param name the new subject in String.
	 */
	public void setSubject(String name) {
		tbsModified = true;
		// This changes the held Name in place. If that Name was passed to setSubject(Name), the
		// caller's object changes too.
		subject.set(name);
	}
	
	/**
	 * Signs on this <code>CertificationRequest</code> with the private key 
	 * and signature algorithm in parameter using the default crypto provider. 
	 * 
	 * @param sKey           The private key to sign the certification request with.
	 * @param signatureAlgID The signature algorithm to sign the certification request with.
	 * @exception SignatureException if it fails to sign the certification request.
	 * @exception InvalidKeyException if the private key passed is not valid.
	 * @exception NoSuchAlgorithmException if <code>signatureAlgID</code> is not supported.
	 */
	public void sign(PrivateKey sKey, String signatureAlgID)
		throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
		sign(sKey, signatureAlgID, LordaraProvider.NAME);
	}
	
	/**
	 * Signs on this <code>CertificationRequest</code> with the private key and signature
	 * algorithm in parameter using <code>provider</code> crypto provider.
	 * 
	 * @param sKey
	 *            The private key to sign the certification request with.
	 * @param signatureAlgID
	 *            The signature algorithm in String to sign the certification
	 *            request with.
	 * @param provider
	 *            The provider name.
	 * @exception SignatureException
	 *                if it fails to sign the certification request, or
	 *                <code>provider</code> does not have the crypt provider.
	 * @exception InvalidKeyException
	 *                if the private key passed is not valid.
	 * @exception NoSuchAlgorithmException
	 *                if <code>signatureAlgID</code> is not supported.
	 */
	public void sign(PrivateKey sKey, String signatureAlgID, String provider)
		throws SignatureException, InvalidKeyException, NoSuchAlgorithmException 
	{
		sign(sKey, new AlgorithmID(signatureAlgID), provider);
	}

	/**
	 * Signs on this <code>CertificationRequest</code> with the private key 
	 * and signature algorithm in parameter using the default crypto provider.
	 * 
	 * @param sKey           The private key to sign the certification request with.
	 * @param signatureAlgID The signature algorithm to sign the certification request with
	 * @exception SignatureException if it fails to sign the certification request.
	 * @exception InvalidKeyException if the private key passed is not valid.
	 * @exception NoSuchAlgorithmException if <code>signatureAlgID</code> is not supported.
	 */
	public void sign(PrivateKey sKey, AlgorithmID signatureAlgID)
		throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
		sign(sKey, signatureAlgID, LordaraProvider.NAME);
	}
	
	/**
	 * Signs on this <code>CertificationRequest</code> with the private key and signature
	 * algorithm in parameter using <code>provider</code> crypto provider.
	 * 
	 * @param sKey
	 *            The private key to sign the certification request with.
	 * @param signatureAlgID
	 *            The signature algorithm to sign the certification request with.
	 * @param provider
	 *            The provider name.
	 * @exception SignatureException
	 *                if it fails to sign the certification request, or
	 *                <code>provider</code> does not have the crypt provider.
	 * @exception InvalidKeyException
	 *                if the private key passed is not valid.
	 * @exception NoSuchAlgorithmException
	 *                if <code>signatureAlgID</code> is not supported.
	 */
	public void sign(PrivateKey sKey, AlgorithmID signatureAlgID, String provider)
		throws SignatureException, InvalidKeyException, NoSuchAlgorithmException 
	{
		Signature sig = null;
		try {
			// An unknown provider name is reported as SignatureException, since this method does
			// not declare NoSuchProviderException.
			sig = Signature.getInstance(signatureAlgID.getAlgName(), provider);
		} catch (NoSuchProviderException npe) {
			throw new SignatureException(npe.toString());
		}
		sig.initSign(sKey);
		try {
			// The current info is signed. It is re-encoded first if any field changed since the
			// last encoding.
			sig.update(encodeTBSInfo());
		} catch (ASN1Exception ase) {
			throw new SignatureException(ase.toString());
		}
		// The signature is stored before the algorithm. setSignatureAlgorithm() raises modified,
		// so it also covers this change to the signature.
		signature.setByteArray(sig.sign());
		setSignatureAlgorithm(signatureAlgID);
	}
	
	/**
	 * Verify this <code>CertificationRequest</code> with its public key using 
	 * the default crypt provider.
	 * @return <code>true</code> if the <code>CertificationRequest</code> is verified, 
	 *         <code>false</code> otherwise 
	 * @exception SignatureException if it fails to verify the certification request.
	 * @exception InvalidKeyException if the public key is not available in 
	 *                                <code>CertificationRequest</code>.
	 */
	public boolean verify()
		throws SignatureException, InvalidKeyException {
		return verify(LordaraProvider.NAME);
	}
	
	/**
	 * Verify this <code>CertificationRequest</code> with its public key using
	 * <code>provider</code> crypt provider.
	 * 
	 * @param provider The provider name.
	 * @return <code>true</code> if the <code>CertificationRequest</code> is
	 *         verified, <code>false</code> otherwise
	 * @exception SignatureException
	 *                if it fails to verify the certification request or
	 *                <code>provider</code> does not have the crypt provider.
	 * @exception InvalidKeyException
	 *                if the public key is not available in
	 *                <code>CertificationRequest</code>.
	 */
	public boolean verify(String provider)
		throws SignatureException, InvalidKeyException 
	{
		// getPublicKey() returns null on any failure. That null is turned into
		// InvalidKeyException, and every later failure, including an unknown provider or
		// algorithm, becomes SignatureException. A false result only means the signature did not
		// match.
		PublicKey pubKey = getPublicKey();
		if (pubKey == null) {
			throw new InvalidKeyException();
		}
		
		Signature sig = null;
		try {
			sig = Signature.getInstance(algorithm.getAlgName(), provider);
			sig.initVerify(pubKey);
			sig.update(encodeTBSInfo());
			return sig.verify(signature.getAsByteArray());
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}
	
	/**
	 * Clears all the <code>Attribute</code>s held in this <code>CertificationRequest</code>.
	 */
	public void clearAttributes() {
		tbsModified = true;
		attrs.clear();
	}
	
	/**
	 * Adds an <code>Attribute</code> to the receiver object.
	 * 
	 * @param attr An <code>Attribute</code> to be added. 
	 */
	public void add(Attribute attr) {
		tbsModified = true;
		attrs.add(attr);
	}
	
	/**
	 * Gets an <code>Attribute</code> held in the receiver object corresponding to 
	 * the type passed by the parameter.
	 * 
	 * @param typeId The <em>type</em> of an <code>Attribute</code> to find.
	 */
	public Attribute getAttribute(String typeId) {
		return attrs.get(typeId);
	}

	/**
	 * Gets <code>Enumeration</code> of all the <code>Attribute</code>s 
	 * held in the receiver object.
	 * 
	 * @return An <code>Enumeration</code> of all the <code>Attribute</code>s 
	 * in the receiver object.
	 */
	public Enumeration getAttributes() {
		return attrs.elements();
	}
}
