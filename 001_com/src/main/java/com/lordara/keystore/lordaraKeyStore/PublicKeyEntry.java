/*
 * Stores a private key, encrypted under a password, with a certificate chain and the issuer,
 * serial number and subject key identifier of the chain's first certificate, and reads and writes
 * all of it as one ASN.1 SEQUENCE. The building constructors order the chain with sortCertificate
 * and then take those identifiers from TBMKeyStore helpers applied to certs[0]. The no-argument
 * constructor allocates empty members so that decode can fill every field, keeping the chain in
 * encoded order without re-sorting it.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Name;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Key store entry holding a password-encrypted private key together with its certificate chain.
 */

public class PublicKeyEntry implements ASN1Type {
	/**
	 * Holds the key only in encrypted PKCS#8 form; getPrivateKey decrypts it on each call.
	 */
	EncryptedPrivateKeyInfo privateKey;
	Name issuer;
	BigInteger serialNubmer;
	byte[] subjectKeyId;
	Certificate[] certs;

	public PublicKeyEntry() {
		privateKey = new EncryptedPrivateKeyInfo();
		issuer = new Name();
	}

	/**
	 * Any failure, including an empty certs array, is reported as EnhancedKeyStoreException
	 * carrying the cause's toString.
	 */
	public PublicKeyEntry(PrivateKey key,Certificate[] certs,AlgorithmID alg,char[] passwd) throws EnhancedKeyStoreException {

		try {
			PBEKeySpec keyspec = new PBEKeySpec(passwd);
			PrivateKeyInfo pki = new PrivateKeyInfo(key);
			privateKey = new EncryptedPrivateKeyInfo(pki,keyspec,alg);
			this.certs = sortCertificate(certs);
			IssuerAndSerialNumber iasn = TBMKeyStore.getIssuerAndSerialNumber(this.certs[0]);
			issuer = iasn.getName();
			serialNubmer = iasn.getSerialNumber();
			subjectKeyId = TBMKeyStore.getSubjectKeyIdentifier(this.certs[0]);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new EnhancedKeyStoreException(e.toString());
		}
	}

	/**
	 * Nothing is caught here, so a failure from sortCertificate or the TBMKeyStore lookups reaches
	 * the caller as is.
	 */
	public PublicKeyEntry(EncryptedPrivateKeyInfo epki,Certificate[] certs) {
		privateKey = epki;
		this.certs = sortCertificate(certs);
		IssuerAndSerialNumber iasn = TBMKeyStore.getIssuerAndSerialNumber(this.certs[0]);
		issuer = iasn.getName();
		serialNubmer = iasn.getSerialNumber();
		subjectKeyId = TBMKeyStore.getSubjectKeyIdentifier(this.certs[0]);
	}

	public PrivateKey getPrivateKey(char[] passwd) throws EnhancedKeyStoreException {
		try {
			return privateKey.decrypt(new PBEKeySpec(passwd));
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new EnhancedKeyStoreException(e.toString());
		}
	}

	public Certificate[] getCertChain() {
		return certs;
	}

	/**
	 * Writes SEQUENCE { encrypted key, issuer, serial INTEGER, key identifier OCTET STRING,
	 * SEQUENCE OF certificates }; decode reads the same order, so the two must change together.
	 */
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int id = enc.encodeSequence();
			privateKey.encode(enc);
			issuer.encode(enc);
			enc.encodeInteger(serialNubmer);
			enc.encodeOctetString(subjectKeyId);
			int seqId = enc.encodeSequenceOf();
			try {
				for (int i=0;i<certs.length;i++) {
					if (certs[i] instanceof X509CertImpl) {
						((X509CertImpl)certs[i]).encode(enc);
					}
					else {
						// Certificates of other classes are re-parsed from their encoded bytes so
						// that every element is written by X509CertImpl.
						byte[] certBytes = certs[i].getEncoded();
						X509CertImpl cert = new X509CertImpl(certBytes);
						cert.encode(enc);
					}
				}
			}
			catch (Exception e) {
				throw new ASN1Exception(e.toString());
			}
			enc.endOf(seqId);
		enc.endOf(id);
	}


	/**
	 * Needs privateKey and issuer already allocated, as the no-argument constructor does.
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int id = dec.decodeSequence();
			privateKey.decode(dec);
			issuer.decode(dec);
			serialNubmer = dec.decodeInteger();
			subjectKeyId = dec.decodeOctetString();
			int seqId = dec.decodeSequenceOf();
				Vector v = new Vector();
				// When endOf reports the end at once, certs becomes a zero-length array.
				while(!dec.endOf(seqId)) {
					X509CertImpl cert = new X509CertImpl();
					cert.decode(dec);
					v.addElement(cert);
				}
				certs = new Certificate[v.size()];
				for (int i=0;i<v.size();i++) {
					certs[i] = (Certificate)v.elementAt(i);
				}
			dec.endOf(id);
	}

	/**
	 * Orders the chain starting with the certificate that issued no other one,
	 * then following each certificate's issuer.
	 */
	public static Certificate[] sortCertificate(Certificate[] certs) {
		boolean flag = true;
		int self = 0;
		Certificate[] ret = new Certificate[certs.length];
		ret[0] = null;
		// A certificate whose subject matches no certificate's issuer issued nothing in the set
		// and becomes ret[0]; if several qualify, the last one scanned wins. Each scan includes
		// the certificate itself, so a self-signed one never qualifies and is recorded in self
		// when it matches itself first.
		for (int i=0;i<certs.length;i++){
			X509Certificate icert = (X509Certificate)certs[i];
			for (int j=0;j<certs.length;j++){
				X509Certificate jcert = (X509Certificate)certs[j];
				if (icert.getSubjectDN().toString().equals(jcert.getIssuerDN().toString())) {
					if (i == j) self = i;
					flag = false;
					break;
				}
				else {
					flag = true;
				}
			}
			if (flag) {
				ret[0] = certs[i];
			}
		}
		// When every certificate issued something, as with a lone self-signed one, the chain
		// starts at self, which stays 0 if no self-match was recorded.
		if (ret[0] == null) {
			ret[0] = certs[self];
		}
		// Each step appends the first certificate whose subject DN string equals the current
		// issuer's; with L issued by CA and CA by self-signed R, input [R, L, CA] gives [L, CA,
		// R].
		for (int i=0;i<certs.length-1;i++) {
			X509Certificate icert = (X509Certificate)ret[i];
			for (int j=0;j<certs.length;j++) {
				X509Certificate jcert = (X509Certificate)certs[j];
				if (icert.getIssuerDN().toString().equals(jcert.getSubjectDN().toString())) {
					ret[i+1] = certs[j];
					flag = false;
					break;
				}
				else {
					flag = true;
				}
			}
			// With no matching issuer the result is cut to the i+1 entries found so far.
			if (flag) {
				Certificate[] found = new Certificate[i+1];
				System.arraycopy(ret, 0, found, 0, i+1);
				return found;
			}
		}
		return ret;
	}
}
