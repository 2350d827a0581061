/*
 * Holds one keystore entry and turns it to and from its ASN.1 form. Every value-taking constructor
 * goes through the private one, which fixes the type, alias and extensions and stamps the current
 * time. The type then decides which one of the three payload fields is filled, and the getters
 * delegate to that payload. encode writes the alias, the date, the payload under an explicit tag
 * equal to the type, then the extensions under tag 3 if present. decode reads them back in the
 * same order and finds the type by probing the tags.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extensions;
import com.lordara.keystore.EnhancedKeyStore;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.x509.X509CertImpl;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Date;

import javax.crypto.SecretKey;

/**
 * One entry of a TBMKeyStore: a private key with its certificate chain, a
 * trusted certificate or a secret key, under an alias.
 * <pre>
 * KeyStoreEntry ::= SEQUENCE {
 *     alias         UTF8String,
 *     creationDate  GeneralizedTime,
 *     entry         CHOICE {
 *         publicKeyEntry  [0] EXPLICIT PublicKeyEntry,
 *         trustedCert     [1] EXPLICIT Certificate,
 *         secretKeyEntry  [2] EXPLICIT SecretKeyEntry },
 *     extensions    [3] EXPLICIT Extensions OPTIONAL }
 * </pre>
 * The entry types are those of EnhancedKeyStore: PUBLIC_KEY_ENTRY (0),
 * TRUSTED_CERT (1) and SECRET_KEY_ENTRY (2).
 */
public class KeyStoreEntry implements ASN1Type {
	/**
	 * One of EnhancedKeyStore's PUBLIC_KEY_ENTRY, TRUSTED_CERT or SECRET_KEY_ENTRY. Its value is
	 * also written as the context tag number of the payload, so these constants must stay 0, 1 and
	 * 2.
	 */
	private int type;
	private String alias;
	private Date creationDate;
	private Extensions exts;

	/**
	 * Only the field that matches type is set, and the other two stay null.
	 */
	private PublicKeyEntry publicKeyEntry;
	private Certificate certificate;
	private SecretKeyEntry secretKeyEntry;

	/**
	 * Empty entry for decode to fill.
	 */
	public KeyStoreEntry() {
	}

	private KeyStoreEntry(int type, String alias, Extensions exts) {
		this.type = type;
		this.alias = alias;
		this.exts = exts;
		// The creation date is the moment this object is built, not when the keystore is saved;
		// decode replaces it with the stored date.
		this.creationDate = new Date();
	}

	public KeyStoreEntry(PrivateKey pKey, Certificate[] chain,
			AlgorithmID algParam, char[] password, String alias, Extensions exts)
			throws EnhancedKeyStoreException {
		this(EnhancedKeyStore.PUBLIC_KEY_ENTRY, alias, exts);
		publicKeyEntry = new PublicKeyEntry(pKey, chain, algParam, password);
	}

	/**
	 * The private key comes already in its PKCS#8 encrypted form, so no password is needed here.
	 */
	public KeyStoreEntry(EncryptedPrivateKeyInfo epki, Certificate[] chain,
			String alias, Extensions exts) {
		this(EnhancedKeyStore.PUBLIC_KEY_ENTRY, alias, exts);
		publicKeyEntry = new PublicKeyEntry(epki, chain);
	}

	public KeyStoreEntry(Certificate cert, String alias, Extensions exts) {
		this(EnhancedKeyStore.TRUSTED_CERT, alias, exts);
		certificate = cert;
	}

	public KeyStoreEntry(SecretKey sKey, byte[] skId, AlgorithmID algParam,
			char[] password, String alias, Extensions exts)
			throws EnhancedKeyStoreException {
		this(EnhancedKeyStore.SECRET_KEY_ENTRY, alias, exts);
		secretKeyEntry = new SecretKeyEntry(sKey, skId, algParam, password);
	}

	public KeyStoreEntry(byte[] sEncoded, byte[] skId, AlgorithmID algParam,
			String alias, Extensions exts) {
		this(EnhancedKeyStore.SECRET_KEY_ENTRY, alias, exts);
		secretKeyEntry = new SecretKeyEntry(sEncoded, skId, algParam);
	}

	public int getType() {
		return type;
	}

	public String getAlias() {
		return alias;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public Extensions getExtensions() {
		return exts;
	}

	/**
	 * Valid only for PUBLIC_KEY_ENTRY entries, since for the other types publicKeyEntry is null.
	 */
	public Certificate[] getCertChain() {
		return publicKeyEntry.getCertChain();
	}

	public Certificate getCertificate() {
		return certificate;
	}

	public PrivateKey getPrivateKey(char[] password)
			throws EnhancedKeyStoreException {
		return publicKeyEntry.getPrivateKey(password);
	}

	public SecretKey getSecretKey(char[] password)
			throws EnhancedKeyStoreException {
		return secretKeyEntry.getSecretKey(password);
	}

	public byte[] getSecretKeyId() {
		return secretKeyEntry.getSecretKeyId();
	}

	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		int seq = encoder.encodeSequence();
		encoder.encodeUTF8String(alias);
		encoder.encodeGeneralizedTime(creationDate);

		int entry = encoder.encodeExplicit(ASN1Tag.makeExplicitTag(type));
		if (type == EnhancedKeyStore.PUBLIC_KEY_ENTRY) {
			publicKeyEntry.encode(encoder);
		} else if (type == EnhancedKeyStore.TRUSTED_CERT) {
			try {
				// The certificate's own encoding is written as is, and the
				// CertificateEncodingException is rewrapped because encode may only throw
				// ASN1Exception.
				encoder.encodeAny(certificate.getEncoded());
			} catch (CertificateEncodingException e) {
				throw new ASN1Exception(e.toString());
			}
		} else {
			secretKeyEntry.encode(encoder);
		}
		encoder.endOf(entry);

		if (exts != null) {
			int extsSeq = encoder.encodeExplicit(ASN1Tag.makeExplicitTag(3));
			exts.encode(encoder);
			encoder.endOf(extsSeq);
		}
		encoder.endOf(seq);
	}

	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		int seq = decoder.decodeSequence();
		alias = decoder.decodeUTF8String();
		creationDate = decoder.decodeGeneralizedTime();

		// nextIsOptional returns true when the tagged element is absent, so the loop stops at the
		// first tag that matches. For example, a trusted certificate fails the [0] probe, matches
		// [1] and leaves type 1, while a secret key matches neither and leaves type 2 without a
		// probe of its own.
		for (type = 0; type < 2; type++) {
			if (!decoder.nextIsOptional(ASN1Tag.makeExplicitTag(type)))
				break;
		}
		int entry = decoder.decodeExplicit(ASN1Tag.makeExplicitTag(type));
		if (type == EnhancedKeyStore.PUBLIC_KEY_ENTRY) {
			publicKeyEntry = new PublicKeyEntry();
			publicKeyEntry.decode(decoder);
		} else if (type == EnhancedKeyStore.TRUSTED_CERT) {
			// Trusted certificates are read back as X509CertImpl.
			X509CertImpl cert = new X509CertImpl();
			cert.decode(decoder);
			certificate = cert;
		} else {
			secretKeyEntry = new SecretKeyEntry();
			secretKeyEntry.decode(decoder);
		}
		decoder.endOf(entry);

		// True here means the [3] element is absent, so exts becomes null just as encode left it
		// out.
		if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(3))) {
			exts = null;
		} else {
			int extsSeq = decoder.decodeExplicit(ASN1Tag.makeExplicitTag(3));
			exts = new Extensions();
			exts.decode(decoder);
			decoder.endOf(extsSeq);
		}
		decoder.endOf(seq);
	}
}
