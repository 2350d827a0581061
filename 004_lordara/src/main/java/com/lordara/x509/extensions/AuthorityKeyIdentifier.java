/*
 * Holds the three optional parts of an authority key identifier value: a key identifier byte
 * array, issuer names and an issuer serial number. decodeExtValue and encodeExtValue map each part
 * to tag 0, 1 or 2 and write only the parts that are set. shouldOmitted reports true when none is
 * set. The key identifier can be copied in, hashed from a public key, or taken from a certificate
 * by setFromCertificate, whose path depends on the issuer flag that loadExtension sets.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.PublicKeyInfo;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class AuthorityKeyIdentifier extends Extension implements SettableExtension {

	public static final String OID = "2.5.29.35";
	private byte[] id = null;
	private GeneralNames aci = new GeneralNames();
	private BigInteger acsn;
	private boolean issuer = false;
	/**
	 * One SHA-1 digest is shared by every instance, and setKID(PublicKey) locks on the class while
	 * using it.
	 */
	private static MessageDigest md;

	static {
		try {
			md = MessageDigest.getInstance("SHA1");
		} catch (Exception e) {
		}
	}

	public AuthorityKeyIdentifier() {
		setExtensionID(OID);
		setCritical(false);
	}

	public AuthorityKeyIdentifier(PublicKey pubKey) throws InvalidKeyException {
		this();
		setKID(pubKey);
	}

	public AuthorityKeyIdentifier(byte[] extVal) throws ASN1Exception {
		this();
		this.extVal = (byte[]) extVal.clone();
		decodeExtValue0();
	}

	public void addCertIssuer(GeneralName cISSUER) {
		modified = true;
		aci.add(cISSUER);
	}

	public void clearCertIssuer() {
		modified = true;
		aci.clear();
	}

	/**
	 * Each optional part is checked in tag order 0, 1, 2. An absent part is reset to null or
	 * emptied, so no value from an earlier decode survives.
	 */
	protected void decodeExtValue() throws ASN1Exception {
		BERDecoder in = new DERDecoder(extVal);
		int end = in.decodeSequence();
		if (in.nextIsOptional(ASN1Tag.makeContextTag(0))) {
			id = null;
		} else {
			in.nextIsImplicit(ASN1Tag.makeContextTag(0));
			id = in.decodeOctetString();
		}
		if (in.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
			aci.clear();
		} else {
			in.nextIsImplicit(ASN1Tag.makeExplicitTag(1));
			aci.decode(in);
		}
		if (in.nextIsOptional(ASN1Tag.makeContextTag(2))) {
			acsn = null;
		} else {
			in.nextIsImplicit(ASN1Tag.makeContextTag(2));
			acsn = in.decodeInteger();
		}
		in.endOf(end);
	}

	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder out = new DEREncoder();
		int end = out.encodeSequence();
		if (id != null) {
			out.nextIsImplicit(ASN1Tag.makeContextTag(0));
			out.encodeOctetString(id);
		}
		if (aci.size() > 0) {
			out.nextIsImplicit(ASN1Tag.makeExplicitTag(1));
			aci.encode(out);
		}
		if (acsn != null) {
			out.nextIsImplicit(ASN1Tag.makeContextTag(2));
			out.encodeInteger(acsn);
		}
		out.endOf(end);
		extVal = out.toByteArray();
	}

	public Enumeration getCertIssuer() {
		return aci.elements();
	}

	public BigInteger getCertSerial() {
		return acsn;
	}

	public byte[] getKID() {
		if (id == null) {
			return null;
		}
		return (byte[]) id.clone();
	}

	/**
	 * Only a case-insensitive match of the whole text issuer:always turns issuer mode on; any
	 * other text leaves the flag as it was.
	 */
	public boolean loadExtension(boolean critical, String cIssuerType, X509Certificate cer) {
		setCritical(critical);
		if (cIssuerType.toLowerCase().equals("issuer:always")) {
			issuer = true;
		}
		setFromCertificate(cer);
		return true;
	}

	public void setCertSerial(BigInteger c) {
		modified = true;
		acsn = c;
	}

	/**
	 * In issuer mode, this records the certificate's issuer DN and its serial number. Otherwise
	 * the key identifier is copied from the certificate's subject key identifier extension when
	 * that is present, or else hashed from its public key. A failure in either path leaves id
	 * unchanged.
	 */
	public void setFromCertificate(X509Certificate cer) {
		if (issuer == true) {
			GeneralName g = new GeneralName();
			// 4 = directoryName
			g.set(GeneralName.directoryName, cer.getIssuerDN().toString());
			aci.add(g);
			acsn = cer.getSerialNumber();
		} else {
			// subject key identifier extension
			byte[] b = cer.getExtensionValue(SubjectKeyIdentifier.OID);
			if (b == null) {
				PublicKey pubKey = cer.getPublicKey();
				try {
					setKID(pubKey);
				} catch (Exception e) {}
			} else {
				try {
					SubjectKeyIdentifier s =
						new SubjectKeyIdentifier(b);
					id = s.getKID();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Hashes only the key bits taken from the encoded SubjectPublicKeyInfo, not the whole
	 * encoding. The digest is reset after use so the next caller starts from an empty state.
	 */
	public synchronized void setKID(PublicKey pubKey) throws InvalidKeyException {
		byte[] in = pubKey.getEncoded();
		if (in == null) {
			throw new InvalidKeyException();
		}
		byte[] subKey;
		try {
			PublicKeyInfo subInfo = new PublicKeyInfo(in);
			subKey = subInfo.getPublicKeyAsByteArray();
		} catch (ASN1Exception e) {
			throw new InvalidKeyException(e.toString());
		}
		synchronized (AuthorityKeyIdentifier.class) {
			md.update(subKey);
			id = md.digest();
			md.reset();
		}
	}

	public void setKID(byte[] b) {
		modified = true;
		id = (byte[]) b.clone();
	}

	protected boolean shouldOmitted() {
		return id == null && aci.size() == 0 && acsn == null;
	}

}
