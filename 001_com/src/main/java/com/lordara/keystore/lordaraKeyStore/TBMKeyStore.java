/*
 * Holds private keys with certificate chains, trusted certificates and secret keys as entries, and
 * converts the whole collection to and from an ASN.1 sequence. Every entry sits in one ordered
 * vector that drives encoding and counting. Each entry is also indexed in hashtables by alias and
 * by key identifier, and by issuer and serial number for the two kinds that carry certificates.
 * The public add methods check these tables for clashes, build the entry, and fill both the vector
 * and the tables for its kind. The remove methods clear the same tables and the vector, so the two
 * structures must be kept in step. Lookups by alias, identifier or issuer and serial go through
 * the tables, and any password is handed to the entry to obtain the key.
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
import com.lordara.cryptox.SecretKey;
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

public class TBMKeyStore implements ASN1Type {
    /**
     * Always written by encode, even when zero; decode sets it to 0 when the decoder reports the
     * field as defaulted.
     */
    private int version = 0;
    private Name owner = null;
    private Name creator = null;

    /**
     * Every stored entry in insertion order, including decoded entries whose type matches no
     * table. Encode walks this vector and getSize counts it, so the count can exceed the sum of
     * the three per-kind sizes.
     */
    private Vector keystores = new Vector();
    private Extensions exts = null;

    /**
     * Indexes for type-0 entries, a private key with its chain. Every key here is derived from the
     * first certificate of the entry's chain, and the SKID keys are strings built by skidKey.
     */
    private Hashtable privKeyByIASN = new Hashtable();
    private Hashtable privKeyBySKID = new Hashtable();
    private Hashtable privKeyByAlias = new Hashtable();

    /**
     * Indexes for type-1 entries, one trusted certificate each. These are kept apart from the
     * private-key tables, so one certificate can be indexed in both without a clash.
     */
    private Hashtable certByIASN = new Hashtable();
    private Hashtable certBySKID = new Hashtable();
    private Hashtable certByAlias = new Hashtable();

    /**
     * Indexes for type-2 entries. There is no issuer-and-serial table because a secret key carries
     * only the identifier the caller supplied.
     */
    private Hashtable secretBySKID = new Hashtable();
    private Hashtable secretByAlias = new Hashtable();

    public TBMKeyStore() {
    }

    private static String skidKey(byte[] id) {
        char[] c = new char[id.length];
        for (int i = 0; i < id.length; i++) c[i] = (char) (id[i] & 0xff);
        return new String(c);
    }

    /**
     * Creates the Name on first use and then overwrites it through set, so repeated calls reuse
     * one object.
     */
    public void setOwner(String owner) {
        if (this.owner == null) {
            this.owner = new Name();
        }
        this.owner.set(owner);
    }

    /**
     * Null until setOwner or decode supplies an owner.
     */
    public String getOwner() {
        if (owner == null) {
            return null;
        }
        return owner.toString();
    }

    public void setCreator(String creator) {
        if (this.creator == null) {
            this.creator = new Name();
        }
        this.creator.set(creator);
    }

    public String getCreator() {
        if (creator == null) {
            return null;
        }
        return creator.toString();
    }

    public Extensions getExtensions() {
        return exts;
    }

    public void setExtensions(Extensions exts) {
        this.exts = exts;
    }

    /**
     * True when the alias appears in any of the three alias tables.
     */
    public boolean containsAlias(String alias) {
        if (getAliasType(alias) < 0) return false;
        return true;
    }

    /**
     * Consults only the trusted-certificate table, so a certificate held only in a private key's
     * chain is not found here.
     */
    public String getCertificateAlias(Certificate cert) {
        KeyStoreEntry keystore = (KeyStoreEntry) certByIASN.get(getIssuerAndSerialNumber(cert));
        if (keystore == null) {
            return null;
        }
        return keystore.getAlias();
    }

    /**
     * Counts the vector, not the tables.
     */
    public int getSize() {
        return keystores.size();
    }

    public int getPrivateKeySize() {
        return privKeyByAlias.size();
    }

    public int getCertificateSize() {
        return certByAlias.size();
    }

    public int getSecretKeySize() {
        return secretByAlias.size();
    }

    /**
     * Resolved through getKeyStoreEntry, so the alias is searched in the private-key, certificate
     * and secret-key tables in that order.
     */
    public Date getCreationDate(String alias) {
        KeyStoreEntry keystore = getKeyStoreEntry(alias);
        if (keystore == null) {
            return null;
        }
        return keystore.getCreationDate();
    }

    /**
     * Looks only among private-key entries. The identifier must match, byte for byte, the one
     * taken from the entry's first chain certificate.
     */
    public Date getPrivateKeyCreationDate(byte[] subjectKeyId) {
        KeyStoreEntry keystore = (KeyStoreEntry) privKeyBySKID.get(skidKey(subjectKeyId));
        if (keystore == null) {
            return null;
        }
        return keystore.getCreationDate();
    }

    public Date getPrivateKeyCreationDate(IssuerAndSerialNumber iasn) {
        KeyStoreEntry keystore = (KeyStoreEntry) privKeyByIASN.get(iasn);
        if (keystore == null) {
            return null;
        }
        return keystore.getCreationDate();
    }

    public Date getCertificateCreationDate(byte[] subjectKeyId) {
        KeyStoreEntry keystore = (KeyStoreEntry) certBySKID.get(skidKey(subjectKeyId));
        if (keystore == null) {
            return null;
        }
        return keystore.getCreationDate();
    }

    public Date getCertificateCreationDate(IssuerAndSerialNumber iasn) {
        KeyStoreEntry keystore = (KeyStoreEntry) certByIASN.get(iasn);
        if (keystore == null) {
            return null;
        }
        return keystore.getCreationDate();
    }

    public Date getSecretKeyCreationDate(byte[] secretKeyId) {
        KeyStoreEntry keystore = (KeyStoreEntry) secretBySKID.get(skidKey(secretKeyId));
        if (keystore == null) {
            return null;
        }
        return keystore.getCreationDate();
    }

    /**
     * The array length is the sum of the three alias tables. Private-key aliases come first, then
     * certificate aliases, then secret-key aliases; within each group the order is whatever the
     * Hashtable enumeration gives.
     */
    public String[] getAliasList() {
        String[] rets = new String[privKeyByAlias.size() + certByAlias.size() + secretByAlias.size()];
        Enumeration privalias, certalias, secretalias;
        int i = 0;
        for (privalias = privKeyByAlias.keys(); privalias.hasMoreElements();) {
            rets[i++] = (String) privalias.nextElement();
        }
        for (certalias = certByAlias.keys(); certalias.hasMoreElements();) {
            rets[i++] = (String) certalias.nextElement();
        }
        for (secretalias = secretByAlias.keys(); secretalias.hasMoreElements();) {
            rets[i++] = (String) secretalias.nextElement();
        }
        return rets;
    }

    /**
     * The type follows the getAliasType codes: 0 for private keys, 1 for certificates, 2 for
     * secret keys. Any other value returns null rather than an empty array.
     */
    public String[] getAliasList(int type) {
        int i = 0;
        Enumeration privalias, certalias, secretalias;
        switch (type) {
            case 0:
                String[] rets0 = new String[privKeyByAlias.size()];
                for (privalias = privKeyByAlias.keys(); privalias.hasMoreElements();) {
                    rets0[i++] = (String) privalias.nextElement();
                }
                return rets0;
            case 1:
                String[] rets1 = new String[certByAlias.size()];
                for (certalias = certByAlias.keys(); certalias.hasMoreElements();) {
                    rets1[i++] = (String) certalias.nextElement();
                }
                return rets1;
            case 2:
                String[] rets2 = new String[secretByAlias.size()];
                for (secretalias = secretByAlias.keys(); secretalias.hasMoreElements();) {
                    rets2[i++] = (String) secretalias.nextElement();
                }
                return rets2;
            default:
                return null;
        }
    }

    /**
     * Checks private-key, then certificate, then secret-key aliases and returns the code of the
     * first match, or -1 when none holds the alias. The remove method relies on this order
     * matching getKeyStoreEntry.
     */
    public int getAliasType(String alias) {
        if (privKeyByAlias.get(alias) != null) {
            return 0;
        } else if (certByAlias.get(alias) != null) {
            return 1;
        } else if (secretByAlias.get(alias) != null) {
            return 2;
        } else {
            return -1;
        }
    }

    public KeyStoreEntry getKeyStoreEntry(String alias) {
        KeyStoreEntry keystore;
        if ((keystore = (KeyStoreEntry) privKeyByAlias.get(alias)) != null) {
            return keystore;
        } else if ((keystore = (KeyStoreEntry) certByAlias.get(alias)) != null) {
            return keystore;
        } else if ((keystore = (KeyStoreEntry) secretByAlias.get(alias)) != null) {
            return keystore;
        } else {
            return null;
        }
    }

    /**
     * Returns null when the alias names no private-key entry, including when it names a
     * certificate or secret key. Otherwise the entry produces the key from the password, and any
     * EnhancedKeyStoreException it throws reaches the caller.
     */
    public PrivateKey getPrivateKey(String alias, char[] passwd) throws EnhancedKeyStoreException {
        KeyStoreEntry keystore = (KeyStoreEntry) privKeyByAlias.get(alias);
        if (keystore == null) {
            return null;
        } else {
            return keystore.getPrivateKey(passwd);
        }
    }

    public PrivateKey getPrivateKey(IssuerAndSerialNumber iasn, char[] passwd) throws EnhancedKeyStoreException {
        KeyStoreEntry keystore = (KeyStoreEntry) privKeyByIASN.get(iasn);
        if (keystore == null) {
            return null;
        } else {
            return keystore.getPrivateKey(passwd);
        }
    }

    /**
     * A null identifier returns null before skidKey is reached.
     */
    public PrivateKey getPrivateKey(byte[] subjectKeyId, char[] passwd) throws EnhancedKeyStoreException {
        if (subjectKeyId == null) return null;
        KeyStoreEntry keystore = (KeyStoreEntry) privKeyBySKID.get(skidKey(subjectKeyId));
        if (keystore == null) return null;
        else return keystore.getPrivateKey(passwd);
    }

    /**
     * Only private-key entries carry a chain, so a trusted-certificate alias gives null here;
     * getCertificate reaches those instead.
     */
    public Certificate[] getCertChain(String alias) {
        KeyStoreEntry keystore = (KeyStoreEntry) privKeyByAlias.get(alias);
        if (keystore == null) {
            return null;
        } else {
            return keystore.getCertChain();
        }
    }

    public Certificate[] getCertChain(IssuerAndSerialNumber iasn) {
        KeyStoreEntry keystore = (KeyStoreEntry) privKeyByIASN.get(iasn);
        if (keystore == null) {
            return null;
        } else {
            return keystore.getCertChain();
        }
    }

    public Certificate[] getCertChain(byte[] subjectKeyId) {
        if (subjectKeyId == null) return null;

        KeyStoreEntry keystore = (KeyStoreEntry) privKeyBySKID.get(skidKey(subjectKeyId));
        if (keystore == null) return null;
        else return keystore.getCertChain();
    }

    /**
     * Searches only trusted-certificate entries; chain certificates of private-key entries are
     * reached through getCertChain.
     */
    public Certificate getCertificate(String alias) {
        KeyStoreEntry keystore = (KeyStoreEntry) certByAlias.get(alias);
        if (keystore == null) {
            return null;
        } else {
            return keystore.getCertificate();
        }
    }

    /**
     * A null key returns null before the table is consulted.
     */
    public Certificate getCertificate(IssuerAndSerialNumber iasn) {
        if (iasn == null) {
            return null;
        }
        KeyStoreEntry keystore = (KeyStoreEntry) certByIASN.get(iasn);
        if (keystore == null) {
            return null;
        } else {
            return keystore.getCertificate();
        }
    }

    public Certificate getCertificate(byte[] subjectKeyId) {
        if (subjectKeyId == null) return null;

        KeyStoreEntry keystore = (KeyStoreEntry) certBySKID.get(skidKey(subjectKeyId));
        if (keystore == null) return null;
        else return keystore.getCertificate();
    }

    public SecretKey getSecretKey(String alias, char[] passwd) throws EnhancedKeyStoreException {
        KeyStoreEntry keystore = (KeyStoreEntry) secretByAlias.get(alias);
        if (keystore == null) {
            return null;
        } else {
            return keystore.getSecretKey(passwd);
        }
    }

    public SecretKey getSecretKey(byte[] subjectKeyId, char[] passwd) throws EnhancedKeyStoreException {
        if (subjectKeyId == null) return null;

        KeyStoreEntry keystore = (KeyStoreEntry) secretBySKID.get(skidKey(subjectKeyId));
        if (keystore == null) return null;
        else return keystore.getSecretKey(passwd);
    }

    /**
     * Recomputes the identifiers from the entry's first chain certificate, the same source add
     * used, so the same keys leave all three private-key tables before the entry leaves the
     * vector. Returns false only for a null entry.
     */
    private boolean removePrivateKey(KeyStoreEntry keystore) {
        if (keystore == null) return false;

        String alias = keystore.getAlias();
        Certificate cert = keystore.getCertChain()[0];

        byte[] subjectId = getSubjectKeyIdentifier(cert);
        if (subjectId != null) {
            privKeyBySKID.remove(skidKey(subjectId));
        }

        IssuerAndSerialNumber iasn = getIssuerAndSerialNumber(cert);

        privKeyByIASN.remove(iasn);
        privKeyByAlias.remove(alias);

        keystores.removeElement(keystore);
        return true;
    }

    /**
     * Works like the private-key case, but the identifiers come from the entry's single
     * certificate.
     */
    private boolean removeCertificate(KeyStoreEntry keystore) {
        if (keystore == null) return false;

        String alias = keystore.getAlias();
        Certificate cert = keystore.getCertificate();

        byte[] subjectId = getSubjectKeyIdentifier(cert);
        if (subjectId != null) {
            certBySKID.remove(skidKey(subjectId));
        }

        IssuerAndSerialNumber iasn = getIssuerAndSerialNumber(cert);

        certByIASN.remove(iasn);
        certByAlias.remove(alias);

        keystores.removeElement(keystore);
        return true;
    }

    public boolean removePrivateKey(IssuerAndSerialNumber iasn) {
        KeyStoreEntry keystore = (KeyStoreEntry) privKeyByIASN.get(iasn);
        return removePrivateKey(keystore);
    }

    /**
     * Resolves the entry by identifier and then removes it from every private-key table, including
     * the alias table.
     */
    public boolean removePrivateKey(byte[] subjectKeyId) {
        KeyStoreEntry keystore = (KeyStoreEntry) privKeyBySKID.get(skidKey(subjectKeyId));
        return removePrivateKey(keystore);
    }

    public boolean removeCertificate(IssuerAndSerialNumber iasn) {
        KeyStoreEntry keystore = (KeyStoreEntry) certByIASN.get(iasn);
        return removeCertificate(keystore);
    }

    public boolean removeCertificate(byte[] subjectKeyId) {
        KeyStoreEntry keystore = (KeyStoreEntry) certBySKID.get(skidKey(subjectKeyId));
        return removeCertificate(keystore);
    }

    /**
     * Uses the identifier stored in the entry rather than one derived from a certificate. There is
     * no issuer-and-serial index to clear.
     */
    private boolean removeSecretKey(KeyStoreEntry keystore) {
        if (keystore == null) return false;

        String alias = keystore.getAlias();

        byte[] subjectId = keystore.getSecretKeyId();
        if (subjectId != null) {
            secretBySKID.remove(skidKey(subjectId));
        }
        secretByAlias.remove(alias);
        keystores.removeElement(keystore);
        return true;
    }

    public boolean removeSecretKey(byte[] secretKeyId) {
        KeyStoreEntry keystore = (KeyStoreEntry) secretBySKID.get(skidKey(secretKeyId));
        return removeSecretKey(keystore);
    }

    /**
     * getKeyStoreEntry and getAliasType search the tables in the same order, so the type chosen
     * matches the entry found.
     */
    public boolean remove(String alias) {
        // checking null

        KeyStoreEntry keystore = getKeyStoreEntry(alias);
        if (keystore == null) return false;

        // decide type

        switch (getAliasType(alias)) {
            case 0:
                return removePrivateKey(keystore);
            case 1:
                return removeCertificate(keystore);
            case 2:
                return removeSecretKey(keystore);
        }
        // Not reached in practice, since an entry found above always yields 0, 1 or 2.
        return false;
    }

    /**
     * Returns the extensions of the entry itself, which are separate from the store-wide ones
     * returned by getExtensions.
     */
    public Extensions getKeyStoreEntryExts(String alias) {
        KeyStoreEntry keystore = getKeyStoreEntry(alias);
        if (keystore == null) {
            return null;
        } else {
            return keystore.getExtensions();
        }
    }

    public Extensions getPrivateKeyExts(IssuerAndSerialNumber iasn) {
        KeyStoreEntry keystore = (KeyStoreEntry) privKeyByIASN.get(iasn);
        if (keystore == null) {
            return null;
        } else {
            return keystore.getExtensions();
        }
    }

    public Extensions getPrivateKeyExts(byte[] subjectKeyId) {
        KeyStoreEntry keystore = (KeyStoreEntry) privKeyBySKID.get(skidKey(subjectKeyId));
        if (keystore == null) {
            return null;
        } else {
            return keystore.getExtensions();
        }
    }

    public Extensions getCertificateExts(IssuerAndSerialNumber iasn) {
        KeyStoreEntry keystore = (KeyStoreEntry) certByIASN.get(iasn);
        if (keystore == null) {
            return null;
        } else {
            return keystore.getExtensions();
        }
    }

    public Extensions getCertificateExts(byte[] subjectKeyId) {
        KeyStoreEntry keystore = (KeyStoreEntry) certBySKID.get(skidKey(subjectKeyId));
        if (keystore == null) {
            return null;
        } else {
            return keystore.getExtensions();
        }
    }

    public Extensions getSecretKeyExts(byte[] secretKeyId) {
        KeyStoreEntry keystore = (KeyStoreEntry) secretBySKID.get(skidKey(secretKeyId));
        if (keystore == null) {
            return null;
        } else {
            return keystore.getExtensions();
        }
    }

    /**
     * Indexes a decoded entry by the type it reports, with no clash checks. A repeated alias or
     * identifier makes the later entry replace the earlier one in that table. A type outside 0..2
     * is still appended to the vector but indexed nowhere.
     */
    private void add(KeyStoreEntry keystore) {
        // adding shared place

        keystores.addElement(keystore);

        switch (keystore.getType()) {
            case 0:

                // addtion by certificate

                Certificate cert = keystore.getCertChain()[0];
                this.privKeyByAlias.put(keystore.getAlias(), keystore);
                this.privKeyBySKID.put(
                        skidKey(getSubjectKeyIdentifier(cert)),
                        keystore);
                this.privKeyByIASN.put(getIssuerAndSerialNumber(cert), keystore);
                break;
            case 1:

                // addtion by cert

                cert = keystore.getCertificate();
                this.certByAlias.put(keystore.getAlias(), keystore);
                this.certBySKID.put(
                        skidKey(getSubjectKeyIdentifier(cert)),
                        keystore);
                this.certByIASN.put(getIssuerAndSerialNumber(cert), keystore);
                break;
            case 2:

                // addtion by secret key

                this.secretByAlias.put(keystore.getAlias(), keystore);
                this.secretBySKID.put(
                        skidKey(keystore.getSecretKeyId()),
                        keystore);
                break;
            default:

                // nothing to do

                break;
        }
    }

    /**
     * Rejects the entry when any kind already uses the alias, or when the first chain
     * certificate's identifier or issuer and serial already indexes a private key. That first
     * certificate supplies every index key, and the entry itself is built from the key, algorithm
     * and password.
     */
    public boolean add(PrivateKey key, Certificate [] certs, AlgorithmID aid, char[] passwd, String alias, Extensions exts) throws EnhancedKeyStoreException {
        // check it has same tag like preserved.

        if (getKeyStoreEntry(alias) != null) return false;
        // getCertChain(byte[]) returns null for a null identifier, so this check passes when no
        // identifier can be derived.
        if (getCertChain(getSubjectKeyIdentifier(certs[0])) != null) return false;
        if (getCertChain(getIssuerAndSerialNumber(certs[0])) != null) return false;

        KeyStoreEntry keystore = new KeyStoreEntry(key, certs, aid, passwd, alias, exts);
        keystores.addElement(keystore);

        this.privKeyByAlias.put(alias, keystore);
        this.privKeyBySKID.put(
                skidKey(getSubjectKeyIdentifier(certs[0])),
                keystore);
        this.privKeyByIASN.put(getIssuerAndSerialNumber(certs[0]), keystore);

        return true;
    }

    /**
     * Same clash checks and indexing as the variant above, but the key arrives already wrapped as
     * EncryptedPrivateKeyInfo, so no password or algorithm is taken.
     */
    public boolean add(EncryptedPrivateKeyInfo epki, Certificate [] certs, String alias, Extensions exts) {
        // check it has same tag like preserved.

        if (getKeyStoreEntry(alias) != null) return false;
        if (getCertChain(getSubjectKeyIdentifier(certs[0])) != null) return false;
        if (getCertChain(getIssuerAndSerialNumber(certs[0])) != null) return false;

        KeyStoreEntry keystore = new KeyStoreEntry(epki, certs, alias, exts);
        keystores.addElement(keystore);

        this.privKeyByAlias.put(alias, keystore);
        this.privKeyBySKID.put(
                skidKey(getSubjectKeyIdentifier(certs[0])),
                keystore);
        this.privKeyByIASN.put(getIssuerAndSerialNumber(certs[0]), keystore);

        return true;
    }

    /**
     * Besides the alias, the clash checks cover only the certificate tables, so a certificate that
     * also heads a private key's chain is accepted.
     */
    public boolean add(Certificate trustedCert, String alias, Extensions exts) {
        // check it has same tag like preserved.

        if (getKeyStoreEntry(alias) != null) return false;
        if (certBySKID.get(
                    skidKey(getSubjectKeyIdentifier(trustedCert))) != null) {
            return false;
        }
        if (certByIASN.get(
                    getIssuerAndSerialNumber(trustedCert)) != null) {
            return false;
        }

        KeyStoreEntry keystore = new KeyStoreEntry(trustedCert, alias, exts);
        keystores.addElement(keystore);

        this.certByAlias.put(alias, keystore);
        this.certBySKID.put(
                skidKey(getSubjectKeyIdentifier(trustedCert)),
                keystore);

        this.certByIASN.put(getIssuerAndSerialNumber(trustedCert), keystore);

        return true;
    }

    /**
     * The caller supplies the identifier rather than it being derived. Only the alias and the
     * secret-key identifier table are checked for clashes.
     */
    public boolean add(SecretKey secretKey, byte[] secretKeyId, AlgorithmID aid, char[] passwd, String alias, Extensions exts) throws EnhancedKeyStoreException {
        // check it has same tag like preserved.

        if (getKeyStoreEntry(alias) != null) return false;
        if (secretBySKID.get(skidKey(secretKeyId)) != null) return false;

        KeyStoreEntry keystore = new KeyStoreEntry(secretKey, secretKeyId, aid, passwd, alias, exts);
        keystores.addElement(keystore);

        this.secretByAlias.put(alias, keystore);
        this.secretBySKID.put(skidKey(secretKeyId), keystore);

        return true;
    }

    /**
     * Stores key bytes given in their stored form together with their algorithm, so no password is
     * involved here.
     */
    public boolean add(byte[] encryptedKey, byte[] secretKeyId, AlgorithmID id, String alias, Extensions exts) {
        // check it has same tag like preserved.

        if (getKeyStoreEntry(alias) != null) return false;
        if (secretBySKID.get(skidKey(secretKeyId)) != null) return false;

        KeyStoreEntry keystore = new KeyStoreEntry(encryptedKey, secretKeyId,id, alias, exts);
        keystores.addElement(keystore);

        this.secretByAlias.put(alias, keystore);
        this.secretBySKID.put(skidKey(secretKeyId), keystore);

        return true;
    }

    /**
     * Writes SEQUENCE { version, [0] owner if set, [1] creator if set, SEQUENCE OF entries in
     * vector order, [2] store extensions if set }. Each explicit tag wraps one field, and its
     * endOf must close it before the next field starts.
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int id = enc.encodeSequence();

        enc.encodeInteger(version);

        int expId;

        if (owner != null) {
            expId = enc.encodeExplicit(ASN1Tag.makeExplicitTag(0));
            owner.encode(enc);
            enc.endOf(expId);
        }

        if (creator != null) {
            expId = enc.encodeExplicit(ASN1Tag.makeExplicitTag(1));
            creator.encode(enc);
            enc.endOf(expId);
        }

        // The entry list is always written, even when it is empty.
        int seqId = enc.encodeSequenceOf();

        for (int i = 0; i < keystores.size(); i++) {
            KeyStoreEntry keystore = (KeyStoreEntry) keystores.elementAt(i);
            keystore.encode(enc);
        }
        enc.endOf(seqId);

        if (exts != null) {
            expId = enc.encodeExplicit(ASN1Tag.makeExplicitTag(2));
            exts.encode(enc);
            enc.endOf(expId);
        }

        enc.endOf(id);
    }

    /**
     * Reads the fields in the same order encode writes them. The tables and the vector are not
     * cleared first, so decoding into a store that already holds entries adds to them.
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int id = dec.decodeSequence();

        if (dec.nextIsDefault(2)) {
            this.version = 0;
        } else {
            this.version = dec.decodeIntegerAsInt();
        }

        int expId;
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            owner = null;
        } else {
            expId = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
            owner = new Name();
            owner.decode(dec);
            dec.endOf(expId);
        }

        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
            creator = null;
        } else {
            expId = dec.decodeExplicit(ASN1Tag.makeExplicitTag(1));
            creator = new Name();
            creator.decode(dec);
            dec.endOf(expId);
        }

        int seqId = dec.decodeSequenceOf();
        // endOf returns true once the SEQUENCE OF is exhausted, so entries are read until the list
        // ends. Each one goes through the private add, which indexes it by its type.
        while (dec.endOf(seqId) != true) {
            KeyStoreEntry keystore = new KeyStoreEntry();
            keystore.decode(dec);
            add(keystore);
        }

        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(2))) {
            exts = null;
        } else {
            expId = dec.decodeExplicit(ASN1Tag.makeExplicitTag(2));
            // An existing Extensions object is reused and decoded into.
            if (exts == null) {
                exts = new Extensions();
            }
            exts.decode(dec);
            dec.endOf(expId);
        }
        dec.endOf(id);
    }

    /**
     * Returns null for a non-X.509 certificate, or on any failure after printing the stack trace.
     * The value comes from the X.509 subject key identifier extension. When that extension is
     * absent, the 20-byte SHA-1 digest of the certificate's encoding is used instead, so add and
     * remove derive the same value for the same certificate.
     */
    public static byte[] getSubjectKeyIdentifier(Certificate cert) {
        if (!(cert instanceof X509Certificate)) return null;

        byte[] extByte = ((X509Certificate) cert).getExtensionValue("2.5.29.14");

        // if ski extension == null, use the SHA1 hash of the certificate

        if (extByte == null) {

            try {
                byte[] certBytes = cert.getEncoded();
                MessageDigest md = MessageDigest.getInstance("SHA1");
                return md.digest(certBytes);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // extension present: take the key id from it

        try {
            SubjectKeyIdentifier ski = new SubjectKeyIdentifier(extByte);
            return ski.getKID();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the index key from the string form of the issuer DN and the serial number. Returns
     * null for a non-X.509 certificate, or when building fails after printing the stack trace.
     */
    public static IssuerAndSerialNumber getIssuerAndSerialNumber(Certificate cert) {
        if (!(cert instanceof X509Certificate)) return null;

        X509Certificate xcert = (X509Certificate) cert;

        try {
            IssuerAndSerialNumber iasn = new IssuerAndSerialNumber();

            iasn.set(xcert.getIssuerDN().toString(), xcert.getSerialNumber());
            return iasn;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Produces the DER encoding of the whole store through encode.
     */
    public byte[] getEncoded() throws ASN1Exception {
        DEREncoder enc = new DEREncoder();
        encode(enc);
        return enc.toByteArray();
    }
}
