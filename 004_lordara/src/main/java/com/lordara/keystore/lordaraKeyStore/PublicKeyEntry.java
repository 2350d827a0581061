/*
 * Stores a private key encrypted under a password together with its certificate chain and the
 * issuer name, serial number and subject key identifier of the first certificate, and reads and
 * writes all of it as one ASN.1 sequence. The two filled constructors sort the chain with
 * sortCertificate and take the identifying fields from its first element. The empty constructor
 * prepares the objects that decode then fills in place. encode writes the fields in the order
 * decode reads them, and getPrivateKey needs the password the key was encrypted with.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Name;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.crypto.spec.PBEKeySpec;

public class PublicKeyEntry implements ASN1Type {
	/**
	 * Private key kept only in encrypted form; getPrivateKey decrypts it again on each call.
	 */
	EncryptedPrivateKeyInfo privateKey;
	Name issuer;
	BigInteger serialNubmer;
	byte[] subjectKeyId;
	/**
	 * Ordered by sortCertificate when built from arguments; after decode it keeps the order found
	 * in the encoding.
	 */
	Certificate[] certs;

	/**
	 * decode calls decode on privateKey and issuer instead of replacing them, so it needs an entry
	 * built by this constructor.
	 */
	public PublicKeyEntry() {
		this.privateKey = new EncryptedPrivateKeyInfo();
		this.issuer = new Name();
	}

	public PublicKeyEntry(EncryptedPrivateKeyInfo epki, Certificate[] certChain) {
		privateKey = epki;
		this.certs = sortCertificate(certChain);
		// After sorting, certs[0] is the certificate chosen as the chain's start, so issuer,
		// serial and key id all describe it.
		IssuerAndSerialNumber ias = TBMKeyStore.getIssuerAndSerialNumber(certs[0]);
		issuer = ias.getName();
		serialNubmer = ias.getSerialNumber();
		subjectKeyId = TBMKeyStore.getSubjectKeyIdentifier(certs[0]);
	}

	/**
	 * Wraps the key as PrivateKeyInfo and encrypts it with a password key and aid; any failure is
	 * printed and rethrown as EnhancedKeyStoreException carrying only the cause's text.
	 */
	public PublicKeyEntry(PrivateKey prk, Certificate[] certChain, AlgorithmID aid, char[] pass)
			throws EnhancedKeyStoreException {
		try {
			PBEKeySpec pbeks = new PBEKeySpec(pass);
			PrivateKeyInfo pki = new PrivateKeyInfo(prk);
			privateKey = new EncryptedPrivateKeyInfo(pki, pbeks, aid);
			this.certs = sortCertificate(certChain);
			IssuerAndSerialNumber ias = TBMKeyStore.getIssuerAndSerialNumber(certs[0]);
			issuer = ias.getName();
			serialNubmer = ias.getSerialNumber();
			subjectKeyId = TBMKeyStore.getSubjectKeyIdentifier(certs[0]);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EnhancedKeyStoreException(e.toString());
		}
	}

	public void decode(ASN1Decoder in) throws ASN1Exception {
		int len, seq;
		Vector vc = new Vector();

		// Sequence of encrypted key, issuer, serial, key id, then a sequence of certificates read
		// until its end marker.
		len = in.decodeSequence();
		privateKey.decode(in);
		issuer.decode(in);
		serialNubmer = in.decodeInteger();
		subjectKeyId = in.decodeOctetString();
		seq = in.decodeSequenceOf();

		while (!in.endOf(seq)) {
			X509CertImpl x509 = new X509CertImpl();
			x509.decode(in);
			vc.addElement(x509);
		}
		this.certs = new Certificate[vc.size()];

		for (int i = 0; i < vc.size(); i++) {
			certs[i] = (Certificate) vc.elementAt(i);
		}
		in.endOf(len);
	}

	public void encode(ASN1Encoder out) throws ASN1Exception {
		int seq;
		int len = out.encodeSequence();
		privateKey.encode(out);
		issuer.encode(out);
		out.encodeInteger(serialNubmer);
		out.encodeOctetString(subjectKeyId);
		seq = out.encodeSequenceOf();

		try {
			for (int i = 0; i < certs.length; i++) {
				// Certificates of other classes are re-parsed from their encoded bytes so every
				// element is written as X509CertImpl; a failure becomes ASN1Exception.
				if (certs[i] instanceof X509CertImpl) {
					((X509CertImpl) certs[i]).encode(out);
				} else {
					byte[] encodedCert = certs[i].getEncoded();
					X509CertImpl x509Cert = new X509CertImpl(encodedCert);
					x509Cert.encode(out);
				}
			}
		} catch (Exception e) {
			throw new ASN1Exception(e.toString());
		}
		out.endOf(seq);
		out.endOf(len);
	}

	public Certificate[] getCertChain() {
		// Returns the stored array itself, so changes made by the caller alter this entry.
		return certs;
	}

	public PrivateKey getPrivateKey(char[] pass) throws EnhancedKeyStoreException {
		try {
			PBEKeySpec pbeks = new PBEKeySpec(pass);
			return privateKey.decrypt(pbeks);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EnhancedKeyStoreException(e.toString());
		}
	}

	// Orders the chain starting with the certificate that issued no other one, followed by its issuers.
	public static Certificate[] sortCertificate(Certificate[] certChain) {
		boolean isRoot = true;
		// An empty array fails here with ArrayIndexOutOfBoundsException, and entries that are not
		// X509Certificate fail the casts below.
		Certificate[] tmpcerts = new Certificate[certChain.length];
		tmpcerts[0] = null;
		int rootIndex = 0;

		// A certificate whose subject is no other certificate's issuer becomes the start; when
		// several qualify, the last one wins. rootIndex is set when a certificate's first match is
		// itself.
		for (int i = 0; i < certChain.length; i++) {
			X509Certificate x509 = (X509Certificate) certChain[i];
			for (int j = 0; j < certChain.length; j++) {
				isRoot = true;
				X509Certificate comp = (X509Certificate) certChain[j];
				if (x509.getSubjectDN().toString().equals(comp.getIssuerDN().toString())) {
					if (i == j) {
						rootIndex = i;
					}
					isRoot = false;
					break;
				}
			}
			if (isRoot) {
				tmpcerts[0] = certChain[i];
			}
		}

		// Nothing qualified, as with a lone self-signed certificate, so fall back to the
		// self-issued one or, failing that, index 0.
		if (tmpcerts[0] == null) {
			tmpcerts[0] = certChain[rootIndex];
		}

		// Each step appends the first certificate whose subject equals the current one's issuer.
		// Example: input [C, L] where C issued L gives L first, then C, so [L, C]. When no issuer
		// is found, the result is cut to the certificates placed so far.
		for (int i = 0; i < (certChain.length - 1); i++) {
			boolean notExistNext = true;
			X509Certificate topCert = (X509Certificate) tmpcerts[i];
			for (int j = 0; j < certChain.length; j++) {
				X509Certificate comp = (X509Certificate) certChain[j];
				if (topCert.getIssuerDN().toString().equals(comp.getSubjectDN().toString())) {
					tmpcerts[i + 1] = certChain[j];
					notExistNext = false;
					break;
				}
			}
			if (notExistNext) {
				Certificate[] found = new Certificate[i + 1];
				System.arraycopy(tmpcerts, 0, found, 0, i + 1);
				return found;
			}
		}
		return tmpcerts;
	}
}
