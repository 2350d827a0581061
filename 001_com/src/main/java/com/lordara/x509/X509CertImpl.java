/*
 * Represents an X.509 certificate that can be decoded from DER bytes or a stream, assembled field
 * by field through setters, signed with a private key and encoded again. Decoding keeps the raw
 * TBSCertificate bytes and parses them into fields. Encoding rebuilds those bytes only when a
 * setter has raised tbsModified, and the full encoding is cached in encoded until tbsModified or
 * modified is raised. Signing reads getTBSCertificate, so all TBS fields must be set first; any
 * later TBS setter makes the stored signature cover stale bytes. The public key, key usage and
 * basic constraints are derived lazily on first request and then cached.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.asn1.useful.Time;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.cryptox.util.Hex;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.KeyUsage;
import com.lordara.x509.extensions.SubjectAltName;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

/**
 * X509v3 compatible Certificate Implementation
 */
public class X509CertImpl extends X509Certificate implements ASN1Type,
        X509SubjectName {

    /** Version */
    protected int version;

    /** Serial Number */
    protected BigInteger serial;

    /** Signature Algorithm */
    protected AlgorithmID sigAlg;

    /** Issuer DN */
    protected Name issuer;

    /** From */
    protected Time notBefore;

    /** To */
    protected Time notAfter;

    /** Subject */
    protected Name subject;

    /** Public Key */
    protected PublicKeyInfo keyInfo;

    /** [1] (optional) */
    protected byte[] issuerUID;

    /** [2] (optional) */
    protected byte[] subjectUID;

    /** [3] (When version 3) */
    protected Extensions exts;

    /** Signature : should be equal to the signature algorithm */
    protected AlgorithmID signatureAlg;

    /** Signature */
    protected ASN1BitString signature;

    /** TBS Certificate */
    protected byte[] encodedTBSCert = null;

    /**
     * True means encodedTBSCert does not reflect the current fields. It starts true so a newly
     * built certificate is encoded on first use; decode clears it and every TBS setter raises it.
     */
    protected boolean tbsModified = true;

    /** Encoded certificate */
    protected byte[] encoded;

    /**
     * Raised when the signature or algorithm changes outside the TBS fields; getEncoded also
     * re-encodes when tbsModified is set or encoded is null.
     */
    protected boolean modified;

    /**
     * Key object cached by getPublicKey or stored directly by setPublicKey; setPublicKeyAlg leaves
     * it as is.
     */
    protected PublicKey pubKey;

    /** -2 not yet evaluated, -1 not a CA, otherwise the CA's path length */
    protected int basicConstraints = -2;

    /** array of boolean , key usage */
    protected boolean[] keyusage = null;

    /**
     * Default Constructor
     */
    public X509CertImpl() {

        // Only a starting value, since encodeTBSCert recomputes version from the extensions and
        // unique IDs each time it encodes.
        version = 1; // v1, when X509Certificate
        // Stays null until decode or setSerialNumber; hashCode returns 0 while it is null.
        serial = null;
        sigAlg = new AlgorithmID();
        issuer = new Name();
        notBefore = new Time();
        notAfter = new Time();
        subject = new Name();
        keyInfo = new PublicKeyInfo();

        // Null means the optional unique IDs are absent; setting either one raises the encoded
        // version to 2.
        issuerUID = null;
        subjectUID = null;

        // This one Extensions object is reused by decode and the extension setters; while it stays
        // empty the version cannot reach 3.
        exts = new Extensions();

        // Outer copy of the algorithm. sign and setSigAlg keep it equal to sigAlg, while decode
        // reads it separately so verify can compare the two.
        signatureAlg = new AlgorithmID();
        signature = new ASN1BitString();
    }

    /**
     * Constructor with an input stream
     * 
     * @exception CertificateException
     */
    public X509CertImpl(InputStream is) throws CertificateException,
            IOException {
        this();
        // Decode failures arrive as ASN1Exception; one caused by an IOException is unwrapped so a
        // stream read error reaches the caller as IOException.
        try {
            decode(is);
        } catch (ASN1Exception ex) {
            Throwable e = ex.getCause();
            if (e instanceof IOException) {
                // This IOException is not caught by the catch (Exception) clause below, because
                // sibling catch clauses do not cover each other.
                throw (IOException) e;
            } else {
                throw new CertificateException("X509Certificate.".concat(ex
                        .toString()));
            }
        } catch (Exception e) {
            // Every other failure, runtime ones included, becomes a CertificateException whose
            // message is prefixed with "X509Certificate.".
            throw new CertificateException("X509Certificate.".concat(e
                    .toString()));
        }
    }

    /**
     * Constructor with a byte array
     * 
     * @exception CertificateException
     */
    public X509CertImpl(byte[] array) throws CertificateException {
        this();
        try {
            // Any failure from the byte-array decode, runtime errors included, is wrapped in a
            // CertificateException.
            decode(array);
        } catch (Exception e) {
            throw new CertificateException("X509Certificate.".concat(e
                    .toString()));
        }
    }

    /**
     * ASN.1 Decoder
     */
    public void decode(byte[] array) throws ASN1Exception {
        try {
            DERDecoder dec = new DERDecoder(array);
            decode(dec);
            // A clone of the input is cached as the full encoding, so getEncoded returns these
            // exact bytes until a setter runs, and later edits to the caller's array do not change
            // it.
            encoded = (byte[]) array.clone();
            modified = false;
        } catch (Throwable e) {
            // rethrow throws e itself unchanged. The throw in front of the call only tells the
            // compiler the block ends there.
            throw rethrow(e);
        }
    }

    /**
     * ASN.1 Decoder
     */
    public void decode(java.io.InputStream in) throws ASN1Exception {
        // Unlike the byte-array form, this leaves encoded as it was, so getEncoded builds the
        // bytes from encodedTBSCert, sigAlg and signature.
        DERDecoder dec = new DERDecoder(in);
        decode(dec);
    }

    private void decodeTBSCert(byte[] b) throws ASN1Exception {
        DERDecoder dec = new DERDecoder(b);
        int tbsCert = dec.decodeSequence();

        // A missing [0] element means the DEFAULT version v1.
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            version = 1; // default_value = v1
        } else {
            int verExp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            version = dec.decodeIntegerAsInt();
            dec.endOf(verExp);
            // The field is zero-based, so an encoded INTEGER 2 becomes version 3.
            version++;
        }

        serial = dec.decodeInteger();

        sigAlg.decode(dec);

        issuer.decode(dec);

        // Validity is its own SEQUENCE holding notBefore then notAfter; its endOf must come before
        // subject is read.
        int valid = dec.decodeSequence();
        notBefore.decode(dec);
        notAfter.decode(dec);
        dec.endOf(valid);

        subject.decode(dec);
        keyInfo.decode(dec);

        if (dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
            issuerUID = null;
        } else {
            // The [1] tag replaces the universal tag of the value, so the decoder is told which
            // tag to expect before the octet-string read.
            dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
            issuerUID = dec.decodeOctetString();
        }

        if (dec.nextIsOptional(ASN1Tag.makeContextTag(2))) {
            subjectUID = null;
        } else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(2));
            subjectUID = dec.decodeOctetString();
        }

        // Without [3] the shared list is cleared, so extensions from an earlier decode on this
        // object do not carry over.
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(3))) {
            exts.clear();
        } else {
            int ext = dec.decodeExplicit(ASN1Tag.makeContextTag(3));
            exts.decode(dec);
            dec.endOf(ext);
        }
        dec.endOf(tbsCert);
    }

    private byte[] encodeTBSCert() throws ASN1Exception {
        // Returns cached bytes when no setter ran since the last encode or decode. For a decoded
        // certificate these are the exact bytes read, so verify checks the bytes the issuer
        // signed.
        if ((tbsModified == false) && (encodedTBSCert != null))
            return encodedTBSCert;

        DEREncoder enc = new DEREncoder();
        int tbsCert = enc.encodeSequence();

        // Version comes from the contents, not the stored field. For example, a certificate
        // decoded as v3 with no extensions and no unique IDs is written as v1 after any setter
        // runs.
        if (exts.size() > 0)
            version = 3;
        else if (issuerUID != null || subjectUID != null)
            version = 2;
        else
            version = 1;

        // v1 omits the field as its DEFAULT; otherwise it is stored zero-based, so v3 is written
        // as INTEGER 2 inside explicit [0].
        if (version > 1) {
            int verExp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            enc.encodeInteger(version - 1);
            enc.endOf(verExp);
        }

        enc.encodeInteger(serial);

        sigAlg.encode(enc);

        issuer.encode(enc);

        int valid = enc.encodeSequence();
        notBefore.encode(enc);
        notAfter.encode(enc);
        enc.endOf(valid);

        subject.encode(enc);

        // The key info goes in as ready DER bytes from keyInfo rather than through an encode call.
        enc.encodeAny(keyInfo.getEncoded());

        if (issuerUID != null) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
            enc.encodeOctetString(issuerUID, 0, issuerUID.length);
        }

        if (subjectUID != null) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(2));
            enc.encodeOctetString(subjectUID, 0, subjectUID.length);
        }

        // Extensions go in only when present, wrapped in explicit [3], which keeps them in step
        // with the version chosen above.
        if (exts.size() > 0) {
            int ext = enc.encodeExplicit(ASN1Tag.makeContextTag(3));
            enc.encodeAny(exts.getEncoded());
            enc.endOf(ext);
        }

        enc.endOf(tbsCert);

        // The bytes are taken before finish and cached, and the flag is cleared, so the next call
        // returns this array until another setter runs.
        encodedTBSCert = enc.toByteArray();
        enc.finish();

        tbsModified = false;
        return encodedTBSCert;
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int id = enc.encodeSequence();
        // The TBS part is inserted as raw bytes so it matches getTBSCertificate, which sign and
        // verify use. The outer algorithm is written from sigAlg, which sign and setSigAlg keep
        // equal to signatureAlg.
        enc.encodeAny(encodeTBSCert());
        sigAlg.encode(enc);
        enc.encodeBitString(signature);
        enc.endOf(id);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        boolean allow = dec.IndefiniteLengthAllowed();
        // Indefinite-length forms are refused while reading the certificate, and the caller's
        // setting is put back after the closing endOf.
        dec.allowIndefiniteLength(false);

        int id = dec.decodeSequence();

        // The TBS part is captured as raw bytes before it is parsed, so the exact signed bytes are
        // kept. Clearing tbsModified lets encodeTBSCert return them as they are.
        encodedTBSCert = dec.decodeAnyAsByteArray();
        tbsModified = false;

        decodeTBSCert(encodedTBSCert);

        // The outer algorithm goes into signatureAlg, not sigAlg, so verify can detect a mismatch
        // between the inner and outer copies.
        signatureAlg.decode(dec);
        signature = dec.decodeBitString();

        dec.endOf(id);
        dec.allowIndefiniteLength(allow);
    }

    /**
     * Returns the DER Encoded certificate
     */
    public byte[] getEncoded() throws CertificateEncodingException {
        try {
            // Re-encodes when either flag is set or nothing is cached yet, for example after sign
            // raises modified.
            if ((tbsModified == true) || (modified == true)
                    || (encoded == null)) {
                DEREncoder enc = new DEREncoder();
                encode(enc);
                encoded = enc.toByteArray();
                enc.finish();
                modified = false;
            }
        } catch (ASN1Exception ex) {
            throw new CertificateEncodingException(ex.toString());
        }
        return encoded;
    }

    /**
     * Checks validity of certificate based on Current System Time. For checking
     * validity on other date, please refer
     * {@link #checkValidity(java.util.Date)}.
     */
    public void checkValidity() throws CertificateExpiredException,
            CertificateNotYetValidException {
        Calendar date = Calendar.getInstance();
        checkValidity(date.getTime());
    }

    /**
     * Checks validity of certificate against a date
     */
    public void checkValidity(java.util.Date date)
            throws CertificateExpiredException, CertificateNotYetValidException {
        // Both ends are inclusive, because after and before are strict: a date equal to notBefore
        // or to notAfter passes.
        if (notBefore.getTime().after(date)) {
            throw new CertificateNotYetValidException();
        }
        if (notAfter.getTime().before(date)) {
            throw new CertificateExpiredException();
        }
    }

    public int getVersion() {
        return version;
    }

    public java.math.BigInteger getSerialNumber() {
        return serial;
    }

    public java.security.Principal getIssuerDN() {
        return issuer;
    }

    public javax.security.auth.x500.X500Principal getIssuerX500Principal() {
        try {
            return new javax.security.auth.x500.X500Principal(issuer
                    .getEncoded());
        } catch (Exception e) {
            return null;
        }

    }

    public java.security.Principal getSubjectDN() {
        return subject;
    }

    public javax.security.auth.x500.X500Principal getSubjectX500Principal() {
        try {
            return new javax.security.auth.x500.X500Principal(subject
                    .getEncoded());
        } catch (Exception e) {
            return null;
        }
    }

    public java.util.Date getNotBefore() {
        return new java.util.Date(notBefore.getTime().getTime());
    }

    public java.util.Date getNotAfter() {
        // A notAfter earlier than notBefore is moved forward 100 years in GMT. For example, one
        // lying 95 years before notBefore comes back 5 years after it. checkValidity compares the
        // stored value without this change.
        if (notAfter.getTime().before(notBefore.getTime())) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            cal.setTime(notAfter.getTime());
            cal.add(java.util.Calendar.YEAR, 100);
            return new Date(cal.getTime().getTime());
        } else
            return new java.util.Date(notAfter.getTime().getTime());
    }

    /**
     * to be verified.
     */
    public byte[] getTBSCertificate() throws CertificateEncodingException {
        // Returns the cached decoded bytes or a fresh encoding; a null result is turned into an
        // exception instead of being returned.
        byte[] ret = (byte[]) null;
        try {
            ret = encodeTBSCert();
        } catch (ASN1Exception ex) {
            throw new CertificateEncodingException(ex.toString());
        }
        if (ret == null)
            throw new CertificateEncodingException(
                    "Unable to encode TBSCertificate");
        return ret;
    }

    public byte[] getSignature() {
        // Raw bytes of the signature bit string, without its unused-bit count.
        return signature.getAsByteArray();
    }

    public String getSigAlgName() {
        // Reads the inner copy inside TBS; the outer copy is consulted only by verify and
        // toString.
        return sigAlg.getAlgName();
    }

    public String getSigAlgOID() {
        return sigAlg.getAlg();
    }

    public byte[] getSigAlgParams() {
        return sigAlg.getParameter();
    }

    public void setSignature(byte[] sig) {
        // Only modified is raised, since the signature lies outside the TBS bytes.
        signature.setByteArray(sig);
        modified = true;
    }

    /**
     * Set Signature Algorithm
     * 
     * @param sigAlgId
     */
    public void setSigAlg(AlgorithmID sigAlgId) {
        // Each copy is a separate clone, so later changes to the argument do not reach this
        // certificate and the two copies pass the equality check in verify. tbsModified is raised
        // because sigAlg is inside TBS.
        sigAlg = (AlgorithmID) sigAlgId.clone();
        signatureAlg = (AlgorithmID) sigAlgId.clone();
        tbsModified = true;
        modified = true;
    }

    public boolean[] getIssuerUniqueID() {
        // FIXME : not implemented
        return null;
    }

    public boolean[] getSubjectUniqueID() {
        // FIXME : not implemented
        return null;
    }

    public boolean[] getKeyUsage() {
        // Null stands both for not yet computed and for no usable extension, so a certificate
        // without key usage, or with an unparsable one, is looked up again on every call.
        if (keyusage == null) {
            try {
                byte[] v = getExtensionValue("2.5.29.15");
                if (v == null)
                    keyusage = null;
                else {
                    KeyUsage ku = new KeyUsage(v);
                    keyusage = ku.getBooleanArray();
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
                keyusage = null;
            }
        }
        return keyusage;
    }

    public int getBasicConstraints() {
        // -2 means not yet evaluated. A missing extension, a non-CA value and a parse failure each
        // store -1; a CA stores its path length. The result is computed once, and the extension
        // setters leave it as is.
        if (basicConstraints == -2) {
            try {
                byte[] v = getExtensionValue("2.5.29.19");
                if (v == null)
                    basicConstraints = -1;
                else {
                    BasicConstraints bc = new BasicConstraints(v);
                    if (bc.isCA())
                        basicConstraints = bc.getPathLen();
                    else
                        // Not a CA
                        basicConstraints = -1;
                }

            } catch (Exception ignore) {
                basicConstraints = -1;
            }
        }
        return basicConstraints;
    }

    public void verify(java.security.PublicKey key)
            throws java.security.cert.CertificateException,
            java.security.NoSuchAlgorithmException,
            java.security.InvalidKeyException,
            java.security.NoSuchProviderException,
            java.security.SignatureException {
        // Uses the provider name constant from the provider class; the two-argument form accepts
        // null to let the platform choose.
        verify(key, LordaraProvider.NAME);
    }

    public void verify(java.security.PublicKey key, String sigProvider)
            throws java.security.cert.CertificateException,
            java.security.NoSuchAlgorithmException,
            java.security.InvalidKeyException,
            java.security.NoSuchProviderException,
            java.security.SignatureException {

        Signature sig = null;
        // With a null provider, Signature.getInstance picks the first installed provider that
        // supports the algorithm name.
        if (sigProvider == null)
            sig = Signature.getInstance(getSigAlgName());
        else
            sig = Signature.getInstance(getSigAlgName(), sigProvider);

        // The inner and outer algorithm OIDs must match, or the signature is not checked at all.
        if (!sigAlg.getAlg().equals(signatureAlg.getAlg()))
            throw (new java.security.cert.CertificateException(
                    "Unmatched signature algorithm"));

        sig.initVerify(key);
        // After decode these are the original signed bytes. After any setter they are a fresh
        // encoding, which may differ from what the issuer signed.
        sig.update(getTBSCertificate());

        // A false result is turned into a CertificateException, so callers learn of success only
        // by the absence of an exception.
        boolean verify = sig.verify(getSignature());
        if (!verify)
            throw new java.security.cert.CertificateException("Bad Signature");
    }

    public PublicKey getPublicKey() {
        // Built lazily from keyInfo; a failure prints the trace and returns null, and the next
        // call tries again.
        if (pubKey == null) {
            try {
                pubKey = keyInfo.getPublicKey();
            } catch (Exception e) {
                e.printStackTrace();
                pubKey = null;
            }
        }
        return pubKey;
    }

    /**
     * Sets a new PublicKey
     * 
     * @exception InvalidKeyException
     */
    public void setPublicKey(java.security.PublicKey pkey)
            throws InvalidKeyException {
        // Updates both the key info written into TBS and the cached key object, so getPublicKey
        // returns pkey without decoding.
        tbsModified = true;
        keyInfo.setPublicKey(pkey);
        pubKey = pkey;
    }

    /**
     * Set Algorithm for a new PublicKey. It is used when a desired algorithm is
     * different from the one related to the PublicKey currently assigned.
     * 
     * @param alg
     */
    public void setPublicKeyAlg(AlgorithmID alg) {
        // Changes only the algorithm in keyInfo; the cached pubKey is kept.
        tbsModified = true;
        keyInfo.setAlgorithm(alg);
    }

    public Set getCriticalExtensionOIDs() {
        return exts.getCriticalOIDs();
    }

    public byte[] getExtensionValue(ASN1OID oid) {
        return exts.getExtensionValue(oid);
    }

    public byte[] getExtensionValue(String oid) {
        return exts.getExtensionValue(oid);
    }

    public Set getNonCriticalExtensionOIDs() {
        return exts.getNonCriticalOIDs();
    }

    public boolean hasUnsupportedCriticalExtension() {
        // returns true if the certificate has any critical extension not
        // supported here
        X509ExtensionBuilder builder = new X509ExtensionBuilder();
        // The builder returns a subclass for the extensions it handles, so a critical one that
        // comes back as exactly Extension.class counts as unsupported and the scan stops with
        // true.
        for (int i = 0; i < exts.size(); i++) {
            Extension ext = exts.elementAt(i);
            if (ext.isCritical() && builder.build(ext).getClass() == Extension.class)
                return true;
        }
        return false;
    }

    public int hashCode() {
        // Uses the same two fields as equals, so equal certificates share a hash; 0 while either
        // field is missing.
        if (serial == null || issuer == null)
            return 0;
        else
            return serial.hashCode() ^ issuer.hashCode();
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Any X509Certificate can match; only the serial number and issuer name are compared,
        // while the subject, key and signature are ignored.
        if (!(o instanceof X509Certificate))
            return false;
        X509Certificate other = (X509Certificate) o;
        if (!serial.equals(other.getSerialNumber()))
            return false;
        return issuer.equals(other.getIssuerDN());
    }

    /**
     * Sign a certificate with a matched key pair of sigAlg
     * 
     * @param key
     *            Signature key
     * @param ai
     *            Signature algorithm information
     * @exception CertificateException
     * @exception NoSuchAlgorithmException
     */
    public void sign(java.security.PrivateKey key, AlgorithmID ai)
            throws CertificateException, InvalidKeyException,
            NoSuchAlgorithmException {
        // Uses the provider name constant from the provider class; pass null to the three-argument
        // form to let the platform choose.
        sign(key, ai, LordaraProvider.NAME);
    }

    public void sign(PrivateKey key, AlgorithmID ai, String provider)
            throws CertificateException, InvalidKeyException,
            NoSuchAlgorithmException {

        Signature sig = null;

        try {
            // NoSuchProviderException is not among the declared exceptions, so it is printed and
            // wrapped in a CertificateException.
            if (provider == null)
                sig = Signature.getInstance(ai.getAlgName());
            else
                sig = Signature.getInstance(ai.getAlgName(), provider);
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            throw new CertificateException(e.toString());
        }

        // Both algorithm copies are replaced and tbsModified raised before getTBSCertificate, so
        // the signed bytes already carry the new algorithm. Reversing this order would sign TBS
        // bytes that name the old algorithm.
        sigAlg = (AlgorithmID) ai.clone();
        signatureAlg = (AlgorithmID) ai.clone();
        tbsModified = true;

        try {
            sig.initSign(key);
            sig.update(getTBSCertificate());
            signature.setByteArray(sig.sign());
        } catch (SignatureException e) {
            throw new CertificateException(e.toString());
        }

        // Makes getEncoded rebuild the full encoding around the new signature.
        modified = true;
    }

    /**
     * get Extension
     */
    public Extension getExtension(String oid) {
        return exts.getExtension(oid);
    }

    /**
     * get Extensions
     */
    public Extensions getExtensions() {
        // Returns the live list, not a copy; edits made through it do not raise tbsModified.
        return exts;
    }

    /**
     * Add an extension
     */
    public void addExtension(Extension ext) {
        tbsModified = true;
        // Adding the first extension makes the next encoding version 3.
        exts.add(ext);
    }

    /**
     * Clear all extensions
     */
    public void clearExtensions() {
        tbsModified = true;
        // With no extensions left, the next encoding drops to version 2 or 1, depending on the
        // unique IDs.
        exts.clear();
    }

    /**
     * Removes an extension
     */
    public void removeExtension(String oid) {
        tbsModified = true;
        exts.remove(oid);
    }

    /**
     * Checks whether the certificate is self-signed or not
     * 
     * @return true is the certificate is self-signed.
     */
    public boolean isSelfSigned() {
        // Compares names only and checks no signature; a null or null-DN name on either side gives
        // false.
        if (subject == null || issuer == null)
            return false;
        if (subject.isNullDN() || issuer.isNullDN())
            return false;
        return (subject.equals(issuer));
    }

    /**
     * Sets a new serial number
     * 
     * @param serial
     */
    public void setSerialNumber(BigInteger serial) {
        // Changes the TBS bytes, so any signature made earlier no longer covers them.
        tbsModified = true;
        this.serial = serial;
    }

    /**
     * Sets the Date from which the certificate is valid
     */
    public void setNotBefore(java.util.Date t) {
        tbsModified = true;
        // Stored through the existing Time object, so a generalized-time setting made earlier is
        // kept.
        notBefore.setTime(t);
    }

    /**
     * Sets the Date from which the certificate is not valid
     */
    public void setNotAfter(java.util.Date t) {
        tbsModified = true;
        notAfter.setTime(t);
    }

    /**
     * Force CertificateImpl to use Time type of Generalized Time. Note the
     * should be invoked before setting notBefore and notAfter.
     */
    public void setForceGeneralizedTime() {
        tbsModified = true;
        notBefore.setForceGeneralizedTime(true);
        notAfter.setForceGeneralizedTime(true);
    }

    /**
     * Sets an issuer's DN
     * 
     * @param d
     *            Issuer's DN
     */
    public void setIssuerDN(Name d) {
        // Keeps the caller's Name object itself, so later edits to it reach this certificate
        // without raising tbsModified.
        tbsModified = true;
        issuer = d;
    }

    /**
     * Sets an issuer's DN
     * 
     * @param d
     *            Issuer's DN
     */
    public void setIssuerDN(String d) {
        tbsModified = true;
        // The string is parsed by the Name constructor; a parse failure comes from there.
        issuer = new Name(d);
    }

    /**
     * Sets a subject's DN
     * 
     * @param d
     *            Subject's DN
     */
    public void setSubjectDN(Name d) {
        // Keeps the caller's Name object itself, as setIssuerDN(Name) does.
        tbsModified = true;
        subject = d;
    }

    /**
     * Sets a subject's DN
     * 
     * @param d
     *            Subject's DN
     */
    public void setSubjectDN(String d) {
        tbsModified = true;
        subject = new Name(d);
    }

    /**
     * Returns a subject's Name
     * 
     * @return Name subject name
     */
    public Name getSubjectName() throws CertificateException {
        return subject;
    }

    /**
     * Returns SubjectAltName from certificate
     * 
     * @throws CertificateException
     * 
     * @return SubjectAltName subject name list
     */
    public SubjectAltName getSubjectAltName() throws CertificateException {
        try {
            // A missing extension hands null to SubjectAltName. Any exception there, or in
            // parsing, is rethrown as a CertificateException with its message.
            byte[] b = getExtensionValue("2.5.29.17");
            SubjectAltName san = new SubjectAltName(b);
            return san;
        } catch (java.lang.Exception ex) {
            throw (new CertificateException(ex.getMessage()));
        }
    }

    public String toString() {
        // 1024 is only the starting capacity; the buffer grows as needed.
        StringBuffer buf = new StringBuffer(1024);
        buf.append("Version : ");
        buf.append(version);
        buf.append('\n');

        buf.append("Serial Number : 0x");
        // The serial is shown in hexadecimal; for example, 255 prints as "0xff".
        buf.append(serial.toString(16));
        buf.append('\n');

        buf.append("Signature Algorithm : ");
        buf.append(sigAlg.getAlgName());
        buf.append('\n');

        buf.append("Issuer : ");
        buf.append(issuer.toString());
        buf.append('\n');

        buf.append("Not Before : ");
        buf.append(notBefore.toString());
        buf.append('\n');

        buf.append("Not After : ");
        buf.append(notAfter.toString());
        buf.append('\n');

        buf.append("Subject : ");
        buf.append(subject.toString());
        buf.append('\n');

        buf.append("Public Key : ");
        buf.append(keyInfo.getAlgName());
        buf.append('\n');

        // The key bytes are hex-dumped after the algorithm name; Hex.prettyDump handles the
        // layout.
        buf.append(Hex.prettyDump(keyInfo.getPublicKeyAsByteArray(),
                48, ' ', 1));
        buf.append('\n');

        if (issuerUID != null) {
            buf.append("Issuer User Identifier : ");
            buf.append(Hex.dumpHex(issuerUID));
            buf.append('\n');
        }

        if (subjectUID != null) {
            buf.append("Subject User Identifier : ");
            buf.append(Hex.dumpHex(subjectUID));
            buf.append('\n');
        }
        if (exts.size() > 0) {
            // Each extension is passed through the builder so a subclass can render its own
            // fields, indented one level.
            X509ExtensionBuilder builder = new X509ExtensionBuilder();
            buf.append("X509v3 Extensions :");
            buf.append('\n');
            for (int i = 0; i < exts.size(); i++) {
                Extension ext = exts.elementAt(i);
                ext = builder.build(ext);
                ext.toString(buf, 1);
            }
        }

        buf.append("SignatureAlgorithm : ");
        // This line shows the outer algorithm copy, while the earlier line shows the inner sigAlg.
        buf.append(signatureAlg.getAlgName());
        buf.append('\n');

        buf.append("Signature : ");
        // The unused-bit count of the signature bit string comes before its hex dump.
        buf.append(signature.getUnusedBits());
        buf.append(" unused bits\n");
        buf.append(Hex.prettyDump(signature.getAsByteArray(), 48, ' ',
                1));
        buf.append('\n');

        return new String(buf);
    }

    /**
     * Rethrows any throwable unchanged, bypassing checked exception rules.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(
            Throwable thrown) throws T {
        // The cast is unchecked and T is erased, so the compiler treats the throwable as unchecked
        // and it leaves as is; the declared return value is never produced.
        throw (T) thrown;
    }

}
