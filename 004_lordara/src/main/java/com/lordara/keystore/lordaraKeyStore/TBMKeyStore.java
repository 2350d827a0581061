/*
 * Holds a keystore of three kinds of entry: private keys with certificate chains, trusted
 * certificates and secret keys. It encodes and decodes the keystore as an ASN.1 sequence of
 * version, optional owner and creator names, the entries and optional extensions. Every entry sits
 * in the keystores vector and is also indexed in per-kind Hashtables, by alias, by key identifier
 * turned into a String by skidKey, and, for kinds that carry certificates, by issuer and serial
 * number. The public add methods reject an alias used by any kind, or a key already indexed within
 * their own kind, before they write. The remove methods recompute the same keys to clear the
 * indexes, while decoding fills the indexes through the private add without duplicate checks.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Name;
import com.lordara.keystore.EnhancedKeyStore;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.SecretKey;

public class TBMKeyStore implements ASN1Type {
	/**
	 * Always written by encode as an INTEGER; decode sets it to 0 when the decoder reports the
	 * default value.
	 */
	private int version;
	private Name owner;
	private Name creator;
	/**
	 * Every KeyStoreEntry in insertion order; encode writes this vector, not the maps, and getSize
	 * counts it.
	 */
	private Vector keystores;
	private Extensions exts;

	/**
	 * Private-key entries keyed by the issuer and serial number of the chain's first certificate;
	 * the three privKey maps point at the same KeyStoreEntry objects.
	 */
	private Hashtable privKeyByIASN;
	private Hashtable privKeyBySKID;
	private Hashtable privKeyByAlias;

	/**
	 * Trusted-certificate entries, indexed like the private-key maps but from the entry's single
	 * certificate.
	 */
	private Hashtable certByIASN;
	private Hashtable certBySKID;
	private Hashtable certByAlias;

	/**
	 * Secret-key entries have no certificate, so they are indexed only by alias and by the key id
	 * the caller supplies.
	 */
	private Hashtable secretBySKID;
	private Hashtable secretByAlias;

	public TBMKeyStore() {
		version = 0;
		owner = null;
		creator = null;
		keystores = new Vector();
		exts = null;

		privKeyByIASN = new Hashtable();
		privKeyBySKID = new Hashtable();
		privKeyByAlias = new Hashtable();

		certByIASN = new Hashtable();
		certBySKID = new Hashtable();
		certByAlias = new Hashtable();

		secretBySKID = new Hashtable();
		secretByAlias = new Hashtable();
	}

	/** a key id as a string of its octets, one char each, so that different ids stay different */
	private static String skidKey(byte[] id) {
		// Example: bytes {0x01, (byte) 0xFF} become the chars 1 and 255, so the String has the
		// same length as the array. Masking with 0xff keeps negative bytes in 0..255, and the
		// String compares by content, which a byte[] used as a Hashtable key would not. A null id
		// fails at id.length.
		char[] c = new char[id.length];
		for (int i = 0; i < id.length; i++)
			c[i] = (char) (id[i] & 0xff);
		return new String(c);
	}

	/**
	 * Indexes an entry by its type without the duplicate checks of the public add methods. A later
	 * entry with an alias or key that is already indexed replaces the earlier one in that map,
	 * while both stay in keystores.
	 */
	private void add(KeyStoreEntry kse) {
		keystores.addElement(kse);

		switch (kse.getType()) {
		case EnhancedKeyStore.PUBLIC_KEY_ENTRY: {
			Certificate[] chain = kse.getCertChain();
			// Private-key entries are indexed from the first certificate of the chain, the same
			// one removePrivateKey reads back to clear the indexes.
			Certificate cert = chain[0];
			privKeyByAlias.put(kse.getAlias(), kse);
			privKeyBySKID.put(skidKey(getSubjectKeyIdentifier(cert)), kse);
			privKeyByIASN.put(getIssuerAndSerialNumber(cert), kse);
			break;
		}
		case EnhancedKeyStore.TRUSTED_CERT: {
			Certificate cert = kse.getCertificate();
			certByAlias.put(kse.getAlias(), kse);
			certBySKID.put(skidKey(getSubjectKeyIdentifier(cert)), kse);
			certByIASN.put(getIssuerAndSerialNumber(cert), kse);
			break;
		}
		case EnhancedKeyStore.SECRET_KEY_ENTRY: {
			secretByAlias.put(kse.getAlias(), kse);
			secretBySKID.put(skidKey(kse.getSecretKeyId()), kse);
			break;
		}
		}

	}

	/**
	 * Adds an already encrypted private key. It returns false and stores nothing when the alias
	 * exists under any kind, or when the first certificate's SKID or issuer and serial number
	 * already index a private key.
	 */
	public boolean add(EncryptedPrivateKeyInfo epki, Certificate[] chain,
			String alias, Extensions exts) {
		// check for alias, SKID, IASN
		if (getKeyStoreEntry(alias) != null)
			return false;
		// Sorting comes before the checks, so the duplicate tests and the indexes both use the
		// sorted chain[0].
		chain = PublicKeyEntry.sortCertificate(chain);
		if (getCertChain(getSubjectKeyIdentifier(chain[0])) != null)
			return false;
		if (getCertChain(getIssuerAndSerialNumber(chain[0])) != null)
			return false;
		KeyStoreEntry kse = new KeyStoreEntry(epki, chain, alias, exts);
		keystores.addElement(kse);

		privKeyByAlias.put(alias, kse);
		privKeyBySKID.put(skidKey(getSubjectKeyIdentifier(chain[0])), kse);
		privKeyByIASN.put(getIssuerAndSerialNumber(chain[0]), kse);
		return true;
	}

	/**
	 * Same checks and indexing as the encrypted-key variant; the password and algorithm go to the
	 * KeyStoreEntry constructor, and if that throws, nothing has been stored yet.
	 */
	public boolean add(PrivateKey pKey, Certificate[] chain,
			AlgorithmID algParam, char[] password, String alias, Extensions exts)
			throws EnhancedKeyStoreException {
		// check for alias, SKID, IASN
		if (getKeyStoreEntry(alias) != null)
			return false;
		chain = PublicKeyEntry.sortCertificate(chain);
		if (getCertChain(getSubjectKeyIdentifier(chain[0])) != null)
			return false;
		if (getCertChain(getIssuerAndSerialNumber(chain[0])) != null)
			return false;
		KeyStoreEntry kse = new KeyStoreEntry(pKey, chain, algParam, password,
				alias, exts);
		keystores.addElement(kse);

		privKeyByAlias.put(alias, kse);
		privKeyBySKID.put(skidKey(getSubjectKeyIdentifier(chain[0])), kse);
		privKeyByIASN.put(getIssuerAndSerialNumber(chain[0]), kse);
		return true;
	}

	/**
	 * The SKID and issuer/serial checks look only at the trusted-certificate maps, so a
	 * certificate already present in a private-key chain can still be added here.
	 */
	public boolean add(Certificate cert, String alias, Extensions exts) {
		// check for alias, SKID, IASN
		if (getKeyStoreEntry(alias) != null)
			return false;
		if (certBySKID.get(skidKey(getSubjectKeyIdentifier(cert))) != null)
			return false;
		if (certByIASN.get(getIssuerAndSerialNumber(cert)) != null)
			return false;
		KeyStoreEntry kse = new KeyStoreEntry(cert, alias, exts);
		keystores.addElement(kse);

		certByAlias.put(alias, kse);
		certBySKID.put(skidKey(getSubjectKeyIdentifier(cert)), kse);
		certByIASN.put(getIssuerAndSerialNumber(cert), kse);
		return true;
	}

	/**
	 * Checks the alias across all kinds but checks skId only among secret keys; the index key is
	 * skidKey(skId), the raw id supplied by the caller.
	 */
	public boolean add(SecretKey sKey, byte[] skId, AlgorithmID algParam,
			char[] password, String alias, Extensions exts)
			throws EnhancedKeyStoreException {
		// check for alias, SKID
		if (getKeyStoreEntry(alias) != null)
			return false;
		if (secretBySKID.get(skidKey(skId)) != null)
			return false;
		KeyStoreEntry kse = new KeyStoreEntry(sKey, skId, algParam, password,
				alias, exts);
		keystores.addElement(kse);

		secretByAlias.put(alias, kse);
		secretBySKID.put(skidKey(skId), kse);
		return true;
	}

	/**
	 * Stores already encoded key bytes, so no password is involved and no
	 * EnhancedKeyStoreException is declared.
	 */
	public boolean add(byte[] sEncoded, byte[] skId, AlgorithmID algParam,
			String alias, Extensions exts) {
		// check for alias, SKID
		if (getKeyStoreEntry(alias) != null)
			return false;
		if (secretBySKID.get(skidKey(skId)) != null)
			return false;
		KeyStoreEntry kse = new KeyStoreEntry(sEncoded, skId, algParam, alias,
				exts);
		keystores.addElement(kse);

		secretByAlias.put(alias, kse);
		secretBySKID.put(skidKey(skId), kse);
		return true;
	}

	public boolean containsAlias(String alias) {
		if (getAliasType(alias) < 0)
			return false;
		else
			return true;
	}

	/**
	 * Reads the fields in the order encode writes them: version, owner in [0], creator in [1], the
	 * entry sequence, extensions in [2]. Entries are appended to whatever this instance already
	 * holds, because nothing is cleared first.
	 */
	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		int seq = decoder.decodeSequence();

		if (decoder.nextIsDefault(2)) {
			version = 0;
		} else {
			version = decoder.decodeIntegerAsInt();
		}

		if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			owner = null;
		} else {
			int ownerSeq = decoder.decodeExplicit(ASN1Tag.makeExplicitTag(0));
			owner = new Name();
			owner.decode(decoder);
			decoder.endOf(ownerSeq);
		}

		if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
			creator = null;
		} else {
			int creatorSeq = decoder.decodeExplicit(ASN1Tag.makeExplicitTag(1));
			creator = new Name();
			creator.decode(decoder);
			decoder.endOf(creatorSeq);
		}

		int keystoresSeq = decoder.decodeSequenceOf();
		while (true) {
			// endOf reports the end of the entry sequence, so an empty sequence adds no entries.
			if (decoder.endOf(keystoresSeq))
				break;
			KeyStoreEntry kse = new KeyStoreEntry();
			kse.decode(decoder);
			this.add(kse);
		}

		if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(2))) {
			exts = null;
		} else {
			int extsSeq = decoder.decodeExplicit(ASN1Tag.makeExplicitTag(2));
			exts = new Extensions();
			exts.decode(decoder);
			decoder.endOf(extsSeq);
		}
		decoder.endOf(seq);
	}

	/**
	 * The version is written even when 0; owner, creator and extensions are written only when set,
	 * each in its explicit tag, which matches the optional checks in decode.
	 */
	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		int seq = encoder.encodeSequence();
		encoder.encodeInteger(version);

		if (owner != null) {
			int ownerSeq = encoder.encodeExplicit(ASN1Tag.makeExplicitTag(0));
			owner.encode(encoder);
			encoder.endOf(ownerSeq);
		}
		if (creator != null) {
			int creatorSeq = encoder.encodeExplicit(ASN1Tag.makeExplicitTag(1));
			creator.encode(encoder);
			encoder.endOf(creatorSeq);
		}

		int keystoresSeq = encoder.encodeSequenceOf();
		for (int i = 0; i < keystores.size(); i++) {
			KeyStoreEntry kse = (KeyStoreEntry) keystores.elementAt(i);
			kse.encode(encoder);
		}
		encoder.endOf(keystoresSeq);
		if (exts != null) {
			int extsSeq = encoder.encodeExplicit(ASN1Tag.makeExplicitTag(2));
			exts.encode(encoder);
			encoder.endOf(extsSeq);
		}
		encoder.endOf(seq);
	}

	public String[] getAliasList() {
		// The array length is the sum of the three alias maps. The order is private keys, then
		// certificates, then secret keys, with Hashtable order inside each group.
		String[] aliases = new String[privKeyByAlias.size()
				+ certByAlias.size() + secretByAlias.size()];
		Enumeration em;
		int i = 0;

		em = privKeyByAlias.keys();
		while (em.hasMoreElements())
			aliases[i++] = (String) em.nextElement();

		em = certByAlias.keys();
		while (em.hasMoreElements())
			aliases[i++] = (String) em.nextElement();

		em = secretByAlias.keys();
		while (em.hasMoreElements())
			aliases[i++] = (String) em.nextElement();

		return aliases;
	}

	/**
	 * Returns null for any type other than the three entry constants.
	 */
	public String[] getAliasList(int type) {
		String[] aliases;
		Enumeration em;
		int i = 0;

		switch (type) {
		case EnhancedKeyStore.PUBLIC_KEY_ENTRY:
			aliases = new String[privKeyByAlias.size()];
			em = privKeyByAlias.keys();
			while (em.hasMoreElements())
				aliases[i++] = (String) em.nextElement();
			return aliases;
		case EnhancedKeyStore.TRUSTED_CERT:
			aliases = new String[certByAlias.size()];
			em = certByAlias.keys();
			while (em.hasMoreElements())
				aliases[i++] = (String) em.nextElement();
			return aliases;
		case EnhancedKeyStore.SECRET_KEY_ENTRY:
			aliases = new String[secretByAlias.size()];
			em = secretByAlias.keys();
			while (em.hasMoreElements())
				aliases[i++] = (String) em.nextElement();
			return aliases;
		default:
			return null;
		}
	}

	/**
	 * Checks private keys, then certificates, then secret keys, the same order getKeyStoreEntry
	 * uses, so the type returned matches the entry that method finds; -1 means no kind holds the
	 * alias.
	 */
	public int getAliasType(String alias) {
		if (privKeyByAlias.get(alias) != null)
			return EnhancedKeyStore.PUBLIC_KEY_ENTRY;
		if (certByAlias.get(alias) != null)
			return EnhancedKeyStore.TRUSTED_CERT;
		if (secretByAlias.get(alias) != null)
			return EnhancedKeyStore.SECRET_KEY_ENTRY;
		return -1;
	}

	/**
	 * Searches private-key entries only; a trusted certificate with this issuer and serial number
	 * is not found here.
	 */
	public Certificate[] getCertChain(IssuerAndSerialNumber iasn) {
		KeyStoreEntry kse = (KeyStoreEntry) privKeyByIASN.get(iasn);
		if (kse == null)
			return null;
		return kse.getCertChain();
	}

	public Certificate[] getCertChain(String alias) {
		KeyStoreEntry kse = (KeyStoreEntry) privKeyByAlias.get(alias);
		if (kse == null)
			return null;
		return kse.getCertChain();
	}

	public Certificate[] getCertChain(byte[] skid) {
		if (skid == null)
			return null;
		KeyStoreEntry kse = (KeyStoreEntry) privKeyBySKID.get(skidKey(skid));
		if (kse == null)
			return null;
		return kse.getCertChain();
	}

	/**
	 * Searches trusted-certificate entries only.
	 */
	public Certificate getCertificate(IssuerAndSerialNumber iasn) {
		// a null lookup key matches no entry
		if (iasn == null) {
			return null;
		}

		KeyStoreEntry kse = (KeyStoreEntry) certByIASN.get(iasn);
		if (kse == null)
			return null;
		return kse.getCertificate();
	}

	public Certificate getCertificate(String alias) {
		KeyStoreEntry kse = (KeyStoreEntry) certByAlias.get(alias);
		if (kse == null)
			return null;
		return kse.getCertificate();
	}

	public Certificate getCertificate(byte[] skid) {
		if (skid == null)
			return null;
		KeyStoreEntry kse = (KeyStoreEntry) certBySKID.get(skidKey(skid));
		if (kse == null)
			return null;
		return kse.getCertificate();
	}

	/**
	 * Finds the entry among trusted certificates by the issuer and serial number derived from the
	 * given certificate, so an entry is found only when its stored certificate yields an equal
	 * value.
	 */
	public String getCertificateAlias(Certificate cert) {
		KeyStoreEntry kse = (KeyStoreEntry) certByIASN
				.get(getIssuerAndSerialNumber(cert));
		if (kse == null)
			return null;
		return kse.getAlias();
	}

	public Date getCertificateCreationDate(IssuerAndSerialNumber iasn) {
		KeyStoreEntry kse = (KeyStoreEntry) certByIASN.get(iasn);
		if (kse == null)
			return null;
		return kse.getCreationDate();
	}

	public Date getCertificateCreationDate(byte[] skid) {
		KeyStoreEntry kse = (KeyStoreEntry) certBySKID.get(skidKey(skid));
		if (kse == null)
			return null;
		return kse.getCreationDate();
	}

	public Extensions getCertificateExts(IssuerAndSerialNumber iasn) {
		KeyStoreEntry kse = (KeyStoreEntry) certByIASN.get(iasn);
		if (kse == null)
			return null;
		return kse.getExtensions();
	}

	public Extensions getCertificateExts(byte[] skid) {
		KeyStoreEntry kse = (KeyStoreEntry) certBySKID.get(skidKey(skid));
		if (kse == null)
			return null;
		return kse.getExtensions();
	}

	/**
	 * Counts trusted-certificate aliases.
	 */
	public int getCertificateSize() {
		return certByAlias.size();
	}

	public Date getCreationDate(String alias) {
		KeyStoreEntry kse = getKeyStoreEntry(alias);
		if (kse == null)
			return null;
		return kse.getCreationDate();
	}

	public String getCreator() {
		if (creator == null)
			return null;
		return creator.toString();
	}

	/**
	 * DER encoding of the whole structure, produced by encode.
	 */
	public byte[] getEncoded() throws ASN1Exception {
		DEREncoder encoder = new DEREncoder();
		encode(encoder);
		return encoder.toByteArray();
	}

	public Extensions getExtensions() {
		return exts;
	}

	/**
	 * Builds the issuer-and-serial index key from the issuer DN string and the serial number. A
	 * certificate that is not X.509, or any exception while building, gives null after the stack
	 * trace is printed.
	 */
	public static IssuerAndSerialNumber getIssuerAndSerialNumber(Certificate cert) {
		if (!(cert instanceof X509Certificate))
			return null;
		X509Certificate x509Cert = (X509Certificate) cert;
		try {
			IssuerAndSerialNumber iasn = new IssuerAndSerialNumber();
			iasn.set(x509Cert.getIssuerDN().toString(), x509Cert
					.getSerialNumber());
			return iasn;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public KeyStoreEntry getKeyStoreEntry(String alias) {
		KeyStoreEntry kse;
		if ((kse = (KeyStoreEntry) privKeyByAlias.get(alias)) != null)
			return kse;
		if ((kse = (KeyStoreEntry) certByAlias.get(alias)) != null)
			return kse;
		if ((kse = (KeyStoreEntry) secretByAlias.get(alias)) != null)
			return kse;
		return null;
	}

	public Extensions getKeyStoreEntryExts(String alias) {
		KeyStoreEntry kse = getKeyStoreEntry(alias);
		if (kse == null)
			return null;
		return kse.getExtensions();
	}

	public String getOwner() {
		if (owner == null)
			return null;
		return owner.toString();
	}

	/**
	 * Decryption with the password happens in KeyStoreEntry.getPrivateKey; an unknown key gives
	 * null rather than an exception.
	 */
	public PrivateKey getPrivateKey(IssuerAndSerialNumber iasn, char[] password)
			throws EnhancedKeyStoreException {
		KeyStoreEntry kse = (KeyStoreEntry) privKeyByIASN.get(iasn);
		if (kse == null)
			return null;
		return kse.getPrivateKey(password);
	}

	public PrivateKey getPrivateKey(String alias, char[] password)
			throws EnhancedKeyStoreException {
		KeyStoreEntry kse = (KeyStoreEntry) privKeyByAlias.get(alias);
		if (kse == null)
			return null;
		return kse.getPrivateKey(password);
	}

	public PrivateKey getPrivateKey(byte[] skid, char[] password)
			throws EnhancedKeyStoreException {
		if (skid == null)
			return null;
		KeyStoreEntry kse = (KeyStoreEntry) privKeyBySKID.get(skidKey(skid));
		if (kse == null)
			return null;
		return kse.getPrivateKey(password);
	}

	public Date getPrivateKeyCreationDate(IssuerAndSerialNumber iasn) {
		KeyStoreEntry kse = (KeyStoreEntry) privKeyByIASN.get(iasn);
		if (kse == null)
			return null;
		return kse.getCreationDate();
	}

	public Date getPrivateKeyCreationDate(byte[] skid) {
		KeyStoreEntry kse = (KeyStoreEntry) privKeyBySKID.get(skidKey(skid));
		if (kse == null)
			return null;
		return kse.getCreationDate();
	}

	public Extensions getPrivateKeyExts(IssuerAndSerialNumber iasn) {
		KeyStoreEntry kse = (KeyStoreEntry) privKeyByIASN.get(iasn);
		if (kse == null)
			return null;
		return kse.getExtensions();
	}

	public Extensions getPrivateKeyExts(byte[] skid) {
		KeyStoreEntry kse = (KeyStoreEntry) privKeyBySKID.get(skidKey(skid));
		if (kse == null)
			return null;
		return kse.getExtensions();
	}

	public int getPrivateKeySize() {
		return privKeyByAlias.size();
	}

	public SecretKey getSecretKey(String alias, char[] password)
			throws EnhancedKeyStoreException {
		KeyStoreEntry kse = (KeyStoreEntry) secretByAlias.get(alias);
		if (kse == null)
			return null;
		return kse.getSecretKey(password);
	}

	public SecretKey getSecretKey(byte[] skid, char[] password)
			throws EnhancedKeyStoreException {
		if (skid == null)
			return null;
		KeyStoreEntry kse = (KeyStoreEntry) secretBySKID.get(skidKey(skid));
		if (kse == null)
			return null;
		return kse.getSecretKey(password);
	}

	public Date getSecretKeyCreationDate(byte[] skid) {
		KeyStoreEntry kse = (KeyStoreEntry) secretBySKID.get(skidKey(skid));
		if (kse == null)
			return null;
		return kse.getCreationDate();
	}

	public Extensions getSecretKeyExts(byte[] skid) {
		KeyStoreEntry kse = (KeyStoreEntry) secretBySKID.get(skidKey(skid));
		if (kse == null)
			return null;
		return kse.getExtensions();
	}

	public int getSecretKeySize() {
		return secretByAlias.size();
	}

	/**
	 * Counts the entry vector, which can also hold decoded entries whose index slots a later
	 * duplicate replaced.
	 */
	public int getSize() {
		return keystores.size();
	}

	public static byte[] getSubjectKeyIdentifier(Certificate cert) {
		if (!(cert instanceof X509Certificate))
			return null;
		X509Certificate x509Cert = (X509Certificate) cert;
		byte[] skidDer = x509Cert.getExtensionValue("2.5.29.14");
		if (skidDer == null) {
			// no SKID extension: use the SHA-1 hash of the encoded certificate
			try {
				byte[] certDer = cert.getEncoded();
				return MessageDigest.getInstance("SHA1").digest(certDer);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		try {
			// getExtensionValue returns the DER-encoded OCTET STRING wrapping of the extension;
			// SubjectKeyIdentifier takes that encoding and getKID supplies the id.
			SubjectKeyIdentifier skid = new SubjectKeyIdentifier(skidDer);
			return skid.getKID();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * getAliasType follows the same map order as getKeyStoreEntry, so the entry found goes to the
	 * matching remover; once kse is non-null the default branch is not reached.
	 */
	public boolean remove(String alias) {
		KeyStoreEntry kse = getKeyStoreEntry(alias);
		if (kse == null)
			return false;
		switch (getAliasType(alias)) {
		case EnhancedKeyStore.PUBLIC_KEY_ENTRY:
			removePrivateKey(kse);
			break;
		case EnhancedKeyStore.TRUSTED_CERT:
			removeCertificate(kse);
			break;
		case EnhancedKeyStore.SECRET_KEY_ENTRY:
			removeSecretKey(kse);
			break;
		default:
			return false;
		}
		return true;
	}

	public boolean removeCertificate(IssuerAndSerialNumber iasn) {
		return removeCertificate((KeyStoreEntry) certByIASN.get(iasn));
	}

	/**
	 * The index keys are recomputed from the stored certificate rather than kept, so they match
	 * only because getSubjectKeyIdentifier and getIssuerAndSerialNumber return the same value they
	 * gave when the entry was added. removeElement drops the first equal element of the vector.
	 */
	private boolean removeCertificate(KeyStoreEntry kse) {
		if (kse == null)
			return false;

		String alias = kse.getAlias();
		Certificate cert = kse.getCertificate();
		IssuerAndSerialNumber iasn;

		byte[] skid = getSubjectKeyIdentifier(cert);
		if (skid != null)
			certBySKID.remove(skidKey(skid));
		iasn = getIssuerAndSerialNumber(cert);
		certByIASN.remove(iasn);
		certByAlias.remove(alias);

		keystores.removeElement(kse);

		return true;
	}

	public boolean removeCertificate(byte[] skid) {
		return removeCertificate((KeyStoreEntry) certBySKID
				.get(skidKey(skid)));
	}

	public boolean removePrivateKey(IssuerAndSerialNumber iasn) {
		return removePrivateKey((KeyStoreEntry) privKeyByIASN.get(iasn));
	}

	/**
	 * Works like removeCertificate but derives the keys from the first certificate of the stored
	 * chain.
	 */
	private boolean removePrivateKey(KeyStoreEntry kse) {
		if (kse == null)
			return false;

		String alias = kse.getAlias();
		Certificate cert = kse.getCertChain()[0];
		IssuerAndSerialNumber iasn;

		byte[] skid = getSubjectKeyIdentifier(cert);
		if (skid != null)
			privKeyBySKID.remove(skidKey(skid));
		iasn = getIssuerAndSerialNumber(cert);
		privKeyByIASN.remove(iasn);
		privKeyByAlias.remove(alias);

		keystores.removeElement(kse);

		return true;
	}

	public boolean removePrivateKey(byte[] skid) {
		return removePrivateKey((KeyStoreEntry) privKeyBySKID.get(skidKey(skid)));
	}

	/**
	 * Uses the stored secret key id directly, just as the add methods indexed it.
	 */
	private boolean removeSecretKey(KeyStoreEntry kse) {
		if (kse == null)
			return false;

		String alias = kse.getAlias();
		byte[] skid = kse.getSecretKeyId();

		if (skid != null)
			secretBySKID.remove(skidKey(skid));
		secretByAlias.remove(alias);

		keystores.removeElement(kse);

		return true;
	}

	public boolean removeSecretKey(byte[] skid) {
		return removeSecretKey((KeyStoreEntry) secretBySKID.get(skidKey(skid)));
	}

	/**
	 * Creates the Name on first use; later calls pass the string to set on the same instance.
	 */
	public void setCreator(String creator) {
		if (this.creator == null) {
			this.creator = new Name();
		}
		this.creator.set(creator);
	}

	public void setExtensions(Extensions exts) {
		this.exts = exts;
	}

	/**
	 * Creates the owner Name lazily, just like setCreator does for the creator.
	 */
	public void setOwner(String owner) {
		if (this.owner == null) {
			this.owner = new Name();
		}
		this.owner.set(owner);
	}
}
