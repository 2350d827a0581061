/*
 * Holds a certification request as an outer sequence with three parts: the signed info, the
 * signature algorithm and the signature bit string. The signed info is version, subject, public
 * key info and attributes tagged [0]. Two flags track staleness. tbsModified covers the signed
 * info and its cached DER, and the inherited modified flag covers the outer encoding. sign and
 * verify both run over the bytes from encodeTBSInfo, so any change to subject, key or attributes
 * must happen before signing.
 */
package com.lordara.pkcs.pkcs10;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Enumeration;

public class CertificationRequest extends ASN1Object {
	private int version = 0;
	private Name subject = new Name();
	private PublicKeyInfo pubKeyInfo = new PublicKeyInfo();
	private Attributes attrs = new Attributes();
	/**
	 * Caches the DER of the signed info, and tbsModified marks that cache stale; because the flag
	 * starts true, the first encodeTBSInfo always builds the bytes.
	 */
	private byte[] tbsEncoded = null;
	private boolean tbsModified = true;
	private AlgorithmID algorithm = new AlgorithmID();
	private ASN1BitString signature = new ASN1BitString();

	public CertificationRequest() {
	}

	/**
	 * Keeps a copy of the input as the outer encoding. The inner cache stays empty and tbsModified
	 * stays true, so sign and verify work over a fresh DER encoding of the decoded fields.
	 */
	public CertificationRequest(byte[] bytes) throws ASN1Exception {
		this();
		this.decode(new DERDecoder(bytes));
		this.encoded = (byte[])bytes.clone();
		this.modified = false;
	}

	public void add(Attribute attribute) {
		this.tbsModified = true;
		this.attrs.add(attribute);
	}

	public void clearAttributes() {
		this.tbsModified = true;
		this.attrs.clear();
	}

	/**
	 * Reads the outer sequence, then the inner signed-info sequence, whose attributes carry
	 * context tag [0] in place of their own tag, then the algorithm and signature after the inner
	 * end.
	 */
	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		int outerSequence = decoder.decodeSequence();
		int infoSequence = decoder.decodeSequence();
		this.version = decoder.decodeIntegerAsInt();
		this.subject.decode(decoder);
		this.pubKeyInfo.decode(decoder);
		this.attrs.clear();
		decoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
		this.attrs.decode(decoder);
		decoder.endOf(infoSequence);
		this.algorithm.decode(decoder);
		this.signature = decoder.decodeBitString();
		decoder.endOf(outerSequence);
	}

	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		int sequence = encoder.encodeSequence();
		// The signed info goes in as pre-encoded bytes, so the outer encoding holds exactly the
		// bytes that sign hashed if nothing changed since.
		encoder.encodeAny(this.encodeTBSInfo());
		this.algorithm.encode(encoder);
		encoder.encodeBitString(this.signature);
		encoder.endOf(sequence);
	}

	/**
	 * Returns the cached array itself unless a setter has flagged it stale; callers and later
	 * encodings share that array.
	 */
	private byte[] encodeTBSInfo() throws ASN1Exception {
		if(!this.tbsModified && this.tbsEncoded != null) {
			return this.tbsEncoded;
		} else {
			DEREncoder encoder = new DEREncoder();
			int sequence = encoder.encodeSequence();
			encoder.encodeInteger(this.version);
			this.subject.encode(encoder);
			encoder.encodeAny(this.pubKeyInfo.getEncoded());
			encoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
			this.attrs.encode(encoder);
			encoder.endOf(sequence);
			this.tbsEncoded = encoder.toByteArray();
			encoder.finish();
			this.tbsModified = false;
			return this.tbsEncoded;
		}
	}

	public Attribute getAttribute(String name) {
		return this.attrs.get(name);
	}

	public Enumeration getAttributes() {
		return this.attrs.elements();
	}

	public byte[] getEncoded() throws ASN1Exception {
		// Either flag forces a fresh outer encoding through the superclass; otherwise the cached
		// bytes are returned as they stand.
		if(this.tbsModified || this.modified || this.encoded == null) {
			super.getEncoded();
		}

		return this.encoded;
	}

	/**
	 * Any failure while building the key is printed and turned into null, and verify reports null
	 * as InvalidKeyException.
	 */
	public PublicKey getPublicKey() {
		try {
			return this.pubKeyInfo.getPublicKey();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public byte[] getPublicKeyAsIdentifier() {
		return this.pubKeyInfo.getPublicKeyAsIdentifier();
	}

	public byte[] getSignature() {
		return this.signature.getAsByteArray();
	}

	public AlgorithmID getSignatureAlgorithm() {
		return this.algorithm;
	}

	public Name getSubject() {
		return this.subject;
	}

	public void setPublicKey(PublicKey key) throws InvalidKeyException {
		this.tbsModified = true;
		this.pubKeyInfo.setPublicKey(key);
	}

	public void setSignature(byte[] bytes) {
		this.modified = true;
		this.signature.setByteArray(bytes);
	}

	/**
	 * Flags only the outer encoding, because the signature algorithm lies outside the signed info.
	 */
	public void setSignatureAlgorithm(AlgorithmID id) {
		this.modified = true;
		this.algorithm = (AlgorithmID)id.clone();
	}

	/**
	 * Keeps the given Name by reference, so changing it afterwards does not set tbsModified.
	 */
	public void setSubject(Name subject) {
		this.tbsModified = true;
		this.subject = subject;
	}

	public void setSubject(String subject) {
		this.tbsModified = true;
		this.subject.set(subject);
	}

	public void sign(PrivateKey key, AlgorithmID id) throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
		this.sign(key, id, "Lordara");
	}

	/**
	 * Provider lookup and encoding errors are raised as SignatureException. The new signature is
	 * stored first, and setSignatureAlgorithm then marks the outer encoding stale.
	 */
	public void sign(PrivateKey key, AlgorithmID id, String provider) throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
		Signature signer;
		try {
			signer = Signature.getInstance(id.getAlgName(), provider);
		} catch (NoSuchProviderException e) {
			throw new SignatureException(e.toString());
		}

		signer.initSign(key);

		try {
			byte[] tbs = this.encodeTBSInfo();
			signer.update(tbs);
		} catch (ASN1Exception e) {
			throw new SignatureException(e.toString());
		}

		this.signature.setByteArray(signer.sign());
		this.setSignatureAlgorithm(id);
	}

	public void sign(PrivateKey key, String algorithm) throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
		this.sign(key, (String)algorithm, "Lordara");
	}

	public void sign(PrivateKey key, String algorithm, String provider) throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
		this.sign(key, new AlgorithmID(algorithm), provider);
	}

	public boolean verify() throws SignatureException, InvalidKeyException {
		return this.verify("Lordara");
	}

	/**
	 * Checks the stored signature against the request's own public key and recorded algorithm. Any
	 * failure after the key check becomes SignatureException, while a return of false means only
	 * that the signature did not match.
	 */
	public boolean verify(String provider) throws SignatureException, InvalidKeyException {
		PublicKey publicKey = this.getPublicKey();
		if(publicKey == null) {
			throw new InvalidKeyException();
		} else {
			Object unused = null;

			try {
				Signature verifier = Signature.getInstance(this.algorithm.getAlgName(), provider);
				verifier.initVerify(publicKey);
				byte[] tbs = this.encodeTBSInfo();
				verifier.update(tbs);
				return verifier.verify(this.signature.getAsByteArray());
			} catch (Exception e) {
				throw new SignatureException(e.toString());
			}
		}
	}
}
