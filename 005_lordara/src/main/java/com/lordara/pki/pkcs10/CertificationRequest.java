/*
 * Models a PKCS#10 certificate request: a to-be-signed part (version, subject, public key info,
 * attributes) wrapped with a signature algorithm and signature bits. The TBS part is cached in
 * tbsEncoded and guarded by tbsModified. Every TBS setter raises that flag, and encodeTBSInfo
 * rebuilds the bytes only when it is set. sign and verify both work on encodeTBSInfo's bytes. A
 * decoded request therefore verifies against the exact bytes received rather than a re-encoding.
 * The stored signature is not cleared by later setters, so sign should be the last call after
 * every TBS change.
 */
package com.lordara.pki.pkcs10;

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
 * Implementation of PKCS#10 Definition.
 */
public class CertificationRequest extends ASN1Object {
	private int version = 0;
	private Name subject = new Name();
	private PublicKeyInfo pubKeyInfo = new PublicKeyInfo();
	private Attributes attrs = new Attributes();

	private byte tbsEncoded[];
	private boolean tbsModified = true;

	private AlgorithmID algorithm = new AlgorithmID();
	private ASN1BitString signature = new ASN1BitString();

	public CertificationRequest() {
		super();
	}

	/**
	 * Keeps a copy of the input as the cached full encoding and clears modified, so getEncoded
	 * returns these bytes unchanged until a setter runs.
	 */
	public CertificationRequest(byte data[]) throws ASN1Exception {
		this();
		DERDecoder dec = new DERDecoder(data);
		decode(dec);
		this.encoded = (byte[]) data.clone();
		this.modified = false;
	}

	public byte[] getEncoded() throws ASN1Exception {
		// Re-encoding relies on the inherited getEncoded refreshing this.encoded; a TBS-only
		// change must also trigger it because the outer structure embeds the TBS bytes.
		if(tbsModified || modified || this.encoded == null) {
			super.getEncoded();
		}
		return this.encoded;
	}

	public byte[] getTBSInfo() {
		try {
			// Encoding failures are swallowed here, so callers get null instead of an
			// ASN1Exception.
			return encodeTBSInfo();
		} catch (ASN1Exception e) {
			return null;
		}
	}
	
	private byte[] encodeTBSInfo() throws ASN1Exception {
		if(tbsModified == false && tbsEncoded!=null)
			return tbsEncoded;
		
		DEREncoder enc = new DEREncoder();
		int id = enc.encodeSequence();
		enc.encodeInteger(version);
		subject.encode(enc);
		enc.encodeAny(pubKeyInfo.getEncoded());
		// The attributes are written under an implicit context tag [0] in place of their own SET
		// tag; decodeTBSInfo expects the same tag.
		enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
		attrs.encode(enc);
		enc.endOf(id);
		tbsEncoded = enc.toByteArray();
		enc.finish();
		tbsModified = false;
		return tbsEncoded;
	}
	
	public  void encode(ASN1Encoder enc) throws ASN1Exception {
		int id = enc.encodeSequence();
		enc.encodeAny(encodeTBSInfo());
		algorithm.encode(enc);
		enc.encodeBitString(signature);
		enc.endOf(id);
	}

	private void decodeTBSInfo(byte b[]) throws ASN1Exception {
		DERDecoder dec = new DERDecoder(b);
		int seq = dec.decodeSequence();
		version = dec.decodeIntegerAsInt();
		subject.decode(dec);
		pubKeyInfo.decode(dec);
		// Clears the current attributes so that values from an earlier state are not mixed with
		// the decoded ones.
		attrs.clear();
		dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
		attrs.decode(dec);
		dec.endOf(seq);
	}
	
	/**
	 * Decodes from an ASN.1 structure.
	 *
	 * @param dec the decoder
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int id = dec.decodeSequence();
		// The raw TBS element is kept before it is parsed, and tbsModified is cleared, so a later
		// verify hashes these original bytes.
		tbsEncoded = dec.decodeAnyAsByteArray();
		tbsModified = false;
		decodeTBSInfo(tbsEncoded);
		algorithm.decode(dec);
		signature = dec.decodeBitString();
		dec.endOf(id);
	}

	public void setSignatureAlgorithm(AlgorithmID ai) {
		modified = true;
		// The algorithm is cloned here, but getSignatureAlgorithm returns the live object, so
		// edits made through it do not set either flag.
		algorithm = (AlgorithmID) ai.clone();
	}

	public void setSignature(byte sig[]) {
		modified = true;
		signature.setByteArray(sig);
	}

	public AlgorithmID getSignatureAlgorithm() {
		return algorithm;
	}

	public byte[] getSignature() {
		return signature.getAsByteArray();
	}

	public void setPublicKey(PublicKey pkey) throws InvalidKeyException {
		tbsModified = true;
		pubKeyInfo.setPublicKey(pkey);
	}

	public PublicKey getPublicKey() {
		try {
			return pubKeyInfo.getPublicKey();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public byte[] getPublicKeyAsIdentifier() {
		return pubKeyInfo.getPublicKeyAsIdentifier();
	}

	/**
	 * Returns the live Name; edits made through it do not set tbsModified, so an already cached
	 * TBS encoding would still be reused.
	 */
	public Name getSubject() {
		return subject;
	}

	public void setSubject(Name name) {
		tbsModified = true;
		// Stores the caller's reference rather than a copy.
		subject = name;
	}

	public void setSubject(String name) {
		tbsModified = true;
		subject.set(name);
	}

	public void sign(PrivateKey key, String algorithmName)
			throws SignatureException, InvalidKeyException,
			NoSuchAlgorithmException {
		sign(key, algorithmName, LordaraProvider.NAME);
	}
	
	public void sign(PrivateKey key, String algorithmName, String providerName)
			throws SignatureException, InvalidKeyException,
			NoSuchAlgorithmException {
		sign(key, new AlgorithmID(algorithmName), providerName);
	}

	public void sign(PrivateKey key, AlgorithmID ai)
			throws SignatureException, InvalidKeyException,
			NoSuchAlgorithmException {
		sign(key, ai, LordaraProvider.NAME);
	}
	
	public void sign(PrivateKey key, AlgorithmID ai, String provider)
			throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
		Signature sig = null;
		try {
			// A missing provider is reported as SignatureException, so callers handle only the
			// three declared types.
			sig = Signature.getInstance(ai.getAlgName(), provider);
		} catch(NoSuchProviderException ex) {
			throw new SignatureException(ex.toString());
		}
		sig.initSign(key);
		try {
			sig.update(encodeTBSInfo());
		} catch (ASN1Exception ex) {
			throw new SignatureException(ex.toString());
		}
		signature.setByteArray(sig.sign());
		// The algorithm is recorded only after sig.sign() succeeds; a failure leaves the old
		// algorithm and signature in place.
		setSignatureAlgorithm(ai);
	}

	public boolean verify() throws SignatureException, InvalidKeyException {
		return verify(LordaraProvider.NAME);
	}
	
	/**
	 * Checks proof of possession: the signature is verified with the public key carried inside the
	 * request itself.
	 */
	public boolean verify(String provider) throws SignatureException, InvalidKeyException {
		PublicKey pkey = getPublicKey();
		// getPublicKey returns null when key conversion fails, so that case surfaces here as
		// InvalidKeyException.
		if (pkey == null)
			throw new InvalidKeyException();
		Signature sig = null;
		try {
			sig = Signature.getInstance(algorithm.getAlgName(), provider);
			sig.initVerify(pkey);
			sig.update(encodeTBSInfo());
			return sig.verify(signature.getAsByteArray());
		} catch (Exception ex) {
			throw new SignatureException(ex.toString());
		}
	}

	public void clearAttributes() {
		tbsModified = true;
		attrs.clear();
	}

	public void add(Attribute attr) {
		tbsModified = true;
		attrs.add(attr);
	}

	public Attribute getAttribute(String id) {
		return attrs.get(id);
	}

	public Enumeration getAttributes() {
		return attrs.elements();
	}
}
