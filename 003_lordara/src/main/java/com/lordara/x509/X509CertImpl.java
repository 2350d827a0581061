/*
 * Represents an X.509 certificate that can be parsed from DER bytes or a stream, built up field by
 * field, signed, re-encoded and verified. Decoding keeps the raw TBSCertificate bytes so that
 * verify runs over exactly the bytes received. Each setter raises tbsModified, which makes
 * encodeTBSCertificate rebuild those bytes, while encoded and modified cache the whole certificate
 * for getEncoded. Public key, key usage and basic constraints are worked out lazily from keyInfo
 * and exts and then held in fields. A signature covers the TBS bytes as they were at sign time, so
 * any setter called after sign changes the signed content without re-signing it.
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
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.KeyUsage;
import com.lordara.x509.extensions.SubjectAltName;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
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

import javax.security.auth.x500.X500Principal;

public class X509CertImpl extends X509Certificate implements ASN1Type,
		X509SubjectName
{
	/**
	 * Holds the 1-based version (1, 2 or 3), not the 0-based INTEGER carried in DER; each TBS
	 * encode recomputes it from which optional fields are present.
	 */
	protected int version;
	protected BigInteger serial;
	/**
	 * Algorithm inside the TBSCertificate; signatureAlg is the outer copy, and verify refuses the
	 * certificate when their OIDs differ.
	 */
	protected AlgorithmID sigAlg;
	protected Name issuer;
	protected Time notBefore;
	protected Time notAfter;
	protected Name subject;
	protected PublicKeyInfo keyInfo;
	protected byte[] issuerUID;
	protected byte[] subjectUID;
	protected Extensions exts;
	protected AlgorithmID signatureAlg;
	protected ASN1BitString signature;
	/**
	 * Cache of the encoded TBSCertificate; tbsModified starts true so the first request always
	 * builds it.
	 */
	protected byte[] encodedTBSCert = null;
	protected boolean tbsModified = true;
	/**
	 * Cache of the full certificate; modified covers signature and algorithm changes that
	 * tbsModified alone does not.
	 */
	protected byte[] encoded;
	protected boolean modified;
	protected PublicKey pubKey;
	/**
	 * -2 means not yet computed; once computed it holds either -1 or the path length taken from
	 * the extension.
	 */
	protected int basicConstraints = -2;
	/**
	 * Null both before computation and when the extension is absent, so a certificate without key
	 * usage reparses on every call.
	 */
	protected boolean[] keyusage = null;

	/**
	 * Starts from empty components with version 1; serial stays null until it is set or decoded.
	 */
	public X509CertImpl() {
		this.version = 1;
		this.serial = null;
		this.sigAlg = new AlgorithmID();
		this.issuer = new Name();
		this.notBefore = new Time();
		this.notAfter = new Time();
		this.subject = new Name();
		this.keyInfo = new PublicKeyInfo();
		this.issuerUID = null;
		this.subjectUID = null;
		this.exts = new Extensions();
		this.signatureAlg = new AlgorithmID();
		this.signature = new ASN1BitString();
	}

	/**
	 * An IOException that arrives wrapped as the cause of an ASN1Exception is rethrown as is, so
	 * stream failures stay apart from malformed data; every other failure becomes a
	 * CertificateException.
	 */
	public X509CertImpl(InputStream in) throws CertificateException, IOException
	{
		this();
		try {
			this.decode(in);
		}
		catch (ASN1Exception ae) {
			Throwable t;
			if ((t = ae.getCause()) instanceof IOException)
				throw (IOException) t;
			throw new CertificateException("X509Certificate."
					+ ae.toString());
		}
		catch (Exception e) {
			throw new CertificateException("X509Certificate." + e.toString());
		}
	}

	public X509CertImpl(byte[] ctx) throws CertificateException {

		this();
		try {
			this.decode(ctx);
		}
		catch (Exception e) {
			throw new CertificateException("X509Certificate." + e.toString());
		}
	}

	/**
	 * After a successful parse a clone of the input is cached as encoded and both flags are clear,
	 * so getEncoded returns these exact bytes until a setter runs; cloning keeps later writes to
	 * the caller's array out of the cache.
	 */
	public void decode(byte[] ctx) throws ASN1Exception {
		try {
			DERDecoder in = new DERDecoder(ctx);
			this.decode(in);
			this.encoded = (byte[]) ctx.clone();
			this.modified = false;
		}
		catch (ASN1Exception e) {
			throw e;
		}
	}

	/**
	 * Unlike the byte[] variant this leaves encoded unset, so the first getEncoded re-encodes from
	 * the parsed fields.
	 */
	public void decode(InputStream in) throws ASN1Exception {
		try {
			DERDecoder der_in = new DERDecoder(in);
			this.decode(der_in);
		}
		catch (ASN1Exception e) {
			throw e;
		}
	}

	/**
	 * Returns the cached bytes when nothing changed; otherwise rebuilds them and clears
	 * tbsModified only once encoding has succeeded, so a failed attempt is retried on the next
	 * call.
	 */
	private byte[] encodeTBSCertificate() throws ASN1Exception {

		if ((!tbsModified) && (encodedTBSCert != null)) {
			return encodedTBSCert;
		}

		DEREncoder der_out = new DEREncoder();
		int seq = der_out.encodeSequence();

		/* Version */
		if (exts.size() > 0)
			version = 3;
		else if ((issuerUID == null) && (subjectUID == null))
			version = 1;
		else
			version = 2;
		// Version 1 is the DER default and is left out; for example no extensions plus a
		// subjectUID gives version 2, written as INTEGER 1 under explicit [0].
		if (version > 1) {
			int verTop = der_out.encodeExplicit(ASN1Tag
					.makeContextTag((byte) 0));
			{
				der_out.encodeInteger(version - 1);
			}
			der_out.endOf(verTop);
		}

		/* Serial Number */
		der_out.encodeInteger(serial);

		/* Algorithm */
		sigAlg.encode(der_out);

		/* Issuer */
		issuer.encode(der_out);

		/* Validation */
		int vTop = der_out.encodeSequence();
		{
			notBefore.encode(der_out);
			notAfter.encode(der_out);
		}
		der_out.endOf(vTop);

		/* Subject */
		subject.encode(der_out);

		/* Subject Public Key Info */
		der_out.encodeAny(keyInfo.getEncoded());

		/* Issuer Unique Identifier */
		if (issuerUID != null) {
			// Unique identifiers are written as octet strings under implicit tags [1] and [2].
			der_out.nextIsImplicit(ASN1Tag.makeContextTag((byte) 1));
			der_out.encodeOctetString(issuerUID, 0, issuerUID.length);
		}

		/* Subject Unique Identifier */
		if (subjectUID != null) {
			der_out.nextIsImplicit(ASN1Tag.makeContextTag((byte) 2));
			der_out.encodeOctetString(subjectUID, 0, subjectUID.length);
		}

		/* Extensions */
		if (exts.size() > 0) {
			// Extensions are wrapped in an explicit [3] and only written when at least one exists,
			// matching the version 3 choice above.
			int exTop = der_out.encodeExplicit(ASN1Tag
					.makeContextTag((byte) 3));
			{
				der_out.encodeAny(exts.getEncoded());
			}
			der_out.endOf(exTop);
		}

		der_out.endOf(seq);
		encodedTBSCert = der_out.toByteArray();
		der_out.finish();
		tbsModified = false;

		return encodedTBSCert;
	}

	/**
	 * Writes the outer SEQUENCE as the TBS bytes (cached or rebuilt), then sigAlg, then the
	 * signature bit string; after sign or setSigAlg, sigAlg and signatureAlg are clones of the
	 * same ID.
	 */
	public void encode(ASN1Encoder out) throws ASN1Exception {

		int seq = out.encodeSequence();
		{ // Certificate SEQUENCE

			out.encodeAny(this.encodeTBSCertificate());

			/* Signature Algorithm */
			sigAlg.encode(out);

			/* Signature */
			out.encodeBitString(signature);
		}
		out.endOf(seq);
	}

	/**
	 * Indefinite lengths are switched off for this parse and the caller's setting is put back at
	 * the end.
	 */
	public void decode(ASN1Decoder in) throws ASN1Exception {

		boolean save_mode = in.IndefiniteLengthAllowed();
		in.allowIndefiniteLength(false);

		int seq = in.decodeSequence();
		{ // Certificate sequence

			// The TBSCertificate is kept as raw bytes and parsed from a second decoder, so
			// getTBSCertificate and verify later see the exact signed bytes.
			encodedTBSCert = in.decodeAnyAsByteArray();
			tbsModified = false;
			DERDecoder der_in = new DERDecoder(encodedTBSCert);

			int cerSeq = der_in.decodeSequence();
			// An absent [0] means version 1; otherwise the stored 0-based value is incremented, so
			// INTEGER 2 becomes version 3.
			if (der_in.nextIsOptional(ASN1Tag.makeExplicitTag((byte) 0))) {
				this.version = 1;
			}
			else {
				int verTop = der_in.decodeExplicit(ASN1Tag
						.makeContextTag((byte) 0));
				{
					this.version = der_in.decodeIntegerAsInt();
				}
				der_in.endOf(verTop);
				this.version++;
			}
			this.serial = der_in.decodeInteger();

			/* Signature Algorithm */
			sigAlg.decode(der_in);

			/* Issuer */
			issuer.decode(der_in);

			int valTop = der_in.decodeSequence();
			{
				/* TBSCertificate.Validation */
				notBefore.decode(der_in);
				notAfter.decode(der_in);
			}
			der_in.endOf(valTop);

			/* Subject */
			subject.decode(der_in);

			/* Subject Public Key Info. */
			keyInfo.decode(der_in);

			/* Issuer Unique Identifier */
			if (der_in.nextIsOptional(ASN1Tag.makeContextTag((byte) 1)))
				this.issuerUID = null;
			else {
				der_in.nextIsImplicit(ASN1Tag.makeContextTag((byte) 1));
				this.issuerUID = der_in.decodeOctetString();
			}

			/* Subject Unique Identifier */
			if (der_in.nextIsOptional(ASN1Tag.makeContextTag((byte) 2)))
				this.subjectUID = null;
			else {
				der_in.nextIsImplicit(ASN1Tag.makeContextTag((byte) 2));
				this.subjectUID = der_in.decodeOctetString();
			}

			/* Extensions */
			if (der_in.nextIsOptional(ASN1Tag.makeExplicitTag((byte) 3)))
				exts.clear();
			else {
				int exTop = der_in.decodeExplicit(ASN1Tag
						.makeContextTag((byte) 3));
				{
					exts.decode(der_in);
				}
				der_in.endOf(exTop);
			}
			der_in.endOf(cerSeq);

			/* Signature Algorithm */
			signatureAlg.decode(in);

			/* Signature */
			signature = in.decodeBitString();
		}
		in.endOf(seq);

		in.allowIndefiniteLength(save_mode);
	}

	public byte[] getEncoded() throws CertificateEncodingException {

		try {
			// Rebuilds when the TBS changed, when the signature or algorithm changed, or when
			// nothing was encoded yet.
			if ((tbsModified) || (modified) || (encoded == null)) {
				DEREncoder der_out = new DEREncoder();
				this.encode(der_out);
				encoded = der_out.toByteArray();
				der_out.finish();
				this.modified = false;
			}
		}
		catch (ASN1Exception e) {
			throw new CertificateEncodingException(e.toString());
		}

		return encoded;
	}

	public void checkValidity() throws CertificateExpiredException,
			CertificateNotYetValidException {
		checkValidity(Calendar.getInstance().getTime());
	}

	/**
	 * Both bounds are inclusive: a date equal to notBefore or to notAfter passes.
	 */
	public void checkValidity(Date at) throws CertificateExpiredException,
			CertificateNotYetValidException {

		if (notBefore.getTime().after(at))
			throw new CertificateNotYetValidException();
		if (notAfter.getTime().before(at))
			throw new CertificateExpiredException();
	}

	public int getVersion() {
		return this.version;
	}

	public BigInteger getSerialNumber() {
		return this.serial;
	}

	public Principal getIssuerDN() {
		return this.issuer;
	}

	/**
	 * Builds the principal from the encoded Name; any failure yields null instead of an exception.
	 */
	public X500Principal getIssuerX500Principal() {
		try {
			return new X500Principal(this.issuer.getEncoded());
		}
		catch (Exception e) {
			return null;
		}
	}

	public Principal getSubjectDN() {
		return this.subject;
	}

	public X500Principal getSubjectX500Principal() {
		try {
			return new X500Principal(this.subject.getEncoded());
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns a new Date so callers cannot change the stored time.
	 */
	public Date getNotBefore() {
		return new Date(notBefore.getTime().getTime());
	}

	public Date getNotAfter() {
		// When notAfter lies before notBefore, 100 years are added in GMT: a notBefore in 2020
		// with a notAfter in 1925 returns 2025.
		if (notAfter.getTime().before(notBefore.getTime())) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTime(notAfter.getTime());
			cal.add(Calendar.YEAR, 100);
			return new Date(cal.getTime().getTime());
		}
		else
			return new Date(notAfter.getTime().getTime());
	}

	/**
	 * After decode, and while no setter has run, these are the received bytes rather than a
	 * re-encoding.
	 */
	public byte[] getTBSCertificate() throws CertificateEncodingException {
		byte[] tmp;
		try {
			tmp = this.encodeTBSCertificate();
		}
		catch (ASN1Exception ae) {
			throw new CertificateEncodingException(ae.toString());
		}
		if (tmp != null)
			return tmp;
		else
			throw new CertificateEncodingException(
					"Unable to encode TBSCertificate");
	}

	public byte[] getSignature() {
		return this.signature.getAsByteArray();
	}

	public String getSigAlgName() {
		return this.sigAlg.getAlgName();
	}

	public String getSigAlgOID() {
		return this.sigAlg.getAlg();
	}

	public byte[] getSigAlgParams() {
		return this.sigAlg.getParameter();
	}

	/**
	 * Only the signature changes, so the cached TBS bytes are kept and only the full encoding is
	 * rebuilt.
	 */
	public void setSignature(byte[] aSignature) {
		signature.setByteArray(aSignature);
		modified = true;
	}

	/**
	 * Inner and outer algorithms become independent clones; since the inner one is part of the
	 * TBS, any existing signature no longer covers the new content.
	 */
	public void setSigAlg(AlgorithmID aSigAlg) {
		sigAlg = (AlgorithmID) aSigAlg.clone();
		signatureAlg = (AlgorithmID) aSigAlg.clone();
		tbsModified = true;
		modified = true;
	}


	public boolean[] getIssuerUniqueID()
	{
		return null;
	}

	public boolean[] getSubjectUniqueID()
	{
		return null;
	}

	/**
	 * Parse failures are printed and reported as null, the same as an absent extension.
	 */
	public boolean[] getKeyUsage()
	{
		if (keyusage == null) {
			try {
				byte[] keyUsageValue = getExtensionValue(KeyUsage.OID);
				if (keyUsageValue == null) {
					keyusage = null;
				}
				else {
					keyusage = (new KeyUsage(keyUsageValue))
							.getBooleanArray();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				keyusage = null;
			}
		}

		return keyusage;
	}

	/**
	 * A CA with pathLen 2 gives 2; a non-CA, a missing extension or a parse error gives -1, and
	 * that answer is cached.
	 */
	public int getBasicConstraints() {
		if (this.basicConstraints == -2) {
			try {
				byte[] constValue = getExtensionValue(BasicConstraints.OID);
				if (constValue == null)
					this.basicConstraints = -1;
				else {
					BasicConstraints bc = new BasicConstraints(constValue);
					if (bc.isCA())
						this.basicConstraints = bc.getPathLen();
					else
						this.basicConstraints = -1;
				}
			}
			catch (Exception e) {
				this.basicConstraints = -1;
			}
		}
		return this.basicConstraints;
	}

	public void verify(PublicKey key) throws CertificateException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		verify(key, LordaraProvider.NAME);
	}

	/**
	 * A null provider falls back to the default provider lookup; the algorithm is chosen by
	 * sigAlg's name, and both algorithm OIDs must match before the signature over the TBS bytes is
	 * checked.
	 */
	public void verify(PublicKey key, String sigProvider)
			throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {

		Signature sig;
		boolean result;

		if (sigProvider == null)
			sig = Signature.getInstance(getSigAlgName());
		else
			sig = Signature.getInstance(getSigAlgName(), sigProvider);

		if (!sigAlg.getAlg().equals(signatureAlg.getAlg()))
			throw (new CertificateException("Unmatched signature algorithm"));

		sig.initVerify(key);
		sig.update(getTBSCertificate());

		if (!(result = sig.verify(getSignature())))
			throw (new CertificateException("Bad Signature"));
	}

	/**
	 * A failure is printed and leaves the field null, so the next call tries again.
	 */
	public PublicKey getPublicKey() {
		if (this.pubKey == null) {
			try {
				this.pubKey = this.keyInfo.getPublicKey();
			}
			catch (Exception e) {
				e.printStackTrace();
				this.pubKey = null;
			}
		}
		return this.pubKey;
	}

	/**
	 * keyInfo and the cached key are updated together so getPublicKey matches the encoded key.
	 */
	public void setPublicKey(PublicKey key) throws InvalidKeyException {
		tbsModified = true;
		keyInfo.setPublicKey(key);
		pubKey = key;
	}

	/**
	 * Changes only the algorithm in keyInfo; the cached pubKey is left as it was.
	 */
	public void setPublicKeyAlg(AlgorithmID id) {
		tbsModified = true;
		keyInfo.setAlgorithm(id);
	}

	public Set getCriticalExtensionOIDs() {
		return exts.getCriticalOIDs();
	}

	public byte[] getExtensionValue(ASN1OID aOID) {
		return exts.getExtensionValue(aOID);
	}

	public byte[] getExtensionValue(String aOID) {
		return exts.getExtensionValue(aOID);
	}

	public Set getNonCriticalExtensionOIDs() {
		return exts.getNonCriticalOIDs();
	}

	/**
	 * The builder turns known extensions into their own subclasses, so a critical one that comes
	 * back as plain Extension counts as unsupported; the first such entry returns true.
	 */
	public boolean hasUnsupportedCriticalExtension() {
		X509ExtensionBuilder builder = new X509ExtensionBuilder();
		for (int i = 0; i < exts.size(); i++) {
			Extension ext = exts.elementAt(i);
			if (ext.isCritical() && builder.build(ext).getClass() == Extension.class)
				return true;
		}
		return false;
	}

	/**
	 * Uses the same two fields as equals, serial and issuer, so equal certificates hash alike; the
	 * hash is 0 when either is null.
	 */
	public int hashCode() {

		int hash = 0;
		if (serial != null) {
			if (issuer != null)
				hash = ((serial.hashCode()) ^ (issuer.hashCode()));
		}
		return hash;
	}

	/**
	 * Compares with any X509Certificate, not just this class, by serial number and issuer DN
	 * alone.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof X509Certificate))
			return false;
		X509Certificate that = (X509Certificate) o;
		if (!this.serial.equals(that.getSerialNumber()))
			return false;
		if (!this.issuer.equals(that.getIssuerDN()))
			return false;
		return true;
	}

	public void sign(PrivateKey key, AlgorithmID id)
			throws CertificateException, InvalidKeyException,
			NoSuchAlgorithmException {
		sign(key, id, LordaraProvider.NAME);
	}

	/**
	 * The algorithm is looked up before any field changes, so an unknown provider leaves the
	 * certificate as it was; a NoSuchProviderException is turned into a CertificateException.
	 */
	public void sign(PrivateKey key, AlgorithmID id, String sigProvider)
			throws CertificateException, InvalidKeyException,
			NoSuchAlgorithmException {

		Signature sig;
		try {
			if (sigProvider == null)
				sig = Signature.getInstance(id.getAlgName());
			else
				sig = Signature.getInstance(id.getAlgName(), sigProvider);
		}
		catch (NoSuchProviderException nspe) {
			nspe.printStackTrace();
			throw new CertificateException(nspe.toString());
		}

		// Both algorithm fields are set and the TBS marked stale first, so the signed bytes
		// already name the new algorithm.
		sigAlg = (AlgorithmID) id.clone();
		signatureAlg = (AlgorithmID) id.clone();
		tbsModified = true;

		try {
			sig.initSign(key);
			sig.update(this.getTBSCertificate());
			signature.setByteArray(sig.sign());
		}
		catch (SignatureException se) {
			throw new CertificateException(se.toString());
		}
		// Forces getEncoded to rebuild so the new signature appears in the output.
		modified = true;
	}

	public Extension getExtension(String aOID) {
		return exts.getExtension(aOID);
	}

	public Extensions getExtensions() {
		return exts;
	}

	/**
	 * Each extension change marks the TBS stale; the first added extension also lifts the version
	 * to 3 at the next encode.
	 */
	public void addExtension(Extension aExt) {
		tbsModified = true;
		exts.add(aExt);
	}

	public void clearExtensions() {
		tbsModified = true;
		exts.clear();
	}

	public void removeExtension(String aOID) {
		tbsModified = true;
		exts.remove(aOID);
	}

	
	/**
	 * Compares only subject and issuer names; an empty DN on either side counts as not
	 * self-signed.
	 */
	public boolean isSelfSigned()
	{
		if (subject != null && issuer != null)
			if (!subject.isNullDN() && !issuer.isNullDN())
				return subject.equals(issuer);
		
		return false;
	}
	
	public void setSerialNumber(BigInteger aSerialNumber) {
		tbsModified = true;
		this.serial = aSerialNumber;
	}

	public void setNotBefore(Date aDate) {
		tbsModified = true;
		notBefore.setTime(aDate);
	}

	public void setNotAfter(Date aDate) {
		tbsModified = true;
		notAfter.setTime(aDate);
	}

	/**
	 * Applies to both validity times and marks the TBS stale because their encoding changes.
	 */
	public void setForceGeneralizedTime() {
		tbsModified = true;
		notBefore.setForceGeneralizedTime(true);
		notAfter.setForceGeneralizedTime(true);
	}

	/**
	 * Stores the given Name itself, without copying it.
	 */
	public void setIssuerDN(Name aIssuer) {
		tbsModified = true;
		this.issuer = aIssuer;
	}

	public void setIssuerDN(String aIssuer) {
		tbsModified = true;
		this.issuer = new Name(aIssuer);
	}

	public void setSubjectDN(Name aSubject) {
		tbsModified = true;
		this.subject = aSubject;
	}

	public void setSubjectDN(String aSubject) {
		tbsModified = true;
		this.subject = new Name(aSubject);
	}

	public Name getSubjectName() throws CertificateException
	{
		return this.subject;
	}

	/**
	 * Returns null when the extension is absent; parse failures are reported as a
	 * CertificateException carrying the original message.
	 */
	public SubjectAltName getSubjectAltName() throws CertificateException
	{
		try {
			byte[] altNameExt = this.getExtensionValue(SubjectAltName.OID);
			if (altNameExt == null)
				return null;
			return new SubjectAltName(altNameExt);
		} catch (Exception e) {
			throw new CertificateException (e.getMessage());
		}
	}

	/**
	 * Prints the serial in hex and passes each extension through the builder so known ones use
	 * their own formatting.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(1024);

		buf.append("Version : ");
		buf.append(version);
		buf.append('\n');

		buf.append("Serial Number : 0x");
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
		buf.append(Hex.prettyDump(keyInfo.getPublicKeyAsByteArray(), 48, ' ', 1));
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
			X509ExtensionBuilder builder = new X509ExtensionBuilder();
			buf.append("X509v3 Extensions :");
			buf.append('\n');
			for (int i = 0; i < exts.size(); i++) {
				Extension ext = builder.build(exts.elementAt(i));
				ext.toString(buf, 1);
			}
		}

		buf.append("SignatureAlgorithm : ");
		buf.append(signatureAlg.getAlgName());
		buf.append('\n');

		buf.append("Signature : ");
		buf.append(signature.getUnusedBits());
		buf.append(" unused bits\n");
		buf.append(Hex.prettyDump(signature.getAsByteArray(), 48, ' ', 1));
		buf.append('\n');

		return (new String(buf));
	}
}
