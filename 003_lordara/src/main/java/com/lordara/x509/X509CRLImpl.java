/*
 * Represents an X.509 certificate revocation list that can be parsed from DER, edited through
 * setters, signed and encoded again. Decoding keeps the raw TBSCertList bytes and the whole
 * encoding, and two flags decide when those caches are rebuilt: tbsModified marks the to-be-signed
 * part stale and modified marks the outer encoding stale. Setters for TBS fields set tbsModified,
 * so getTBSCertList, verify and getEncoded then re-encode from the fields; otherwise they reuse
 * the cached bytes. sign encodes the TBS part, signs it through a JCA Signature and stores the
 * result for the next getEncoded.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.Time;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;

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
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

public class X509CRLImpl extends X509CRL implements ASN1Type {

	/**
	 * Held 1-based: 1 means no version field (v1) and 2 means v2, so the encoded INTEGER is always
	 * one less than this value.
	 */
	protected int version;
	/**
	 * Algorithm inside the TBSCertList; encode also writes it in the outer signatureAlgorithm
	 * position.
	 */
	protected AlgorithmID sigAlg;
	protected Name issuer;
	protected Time thisUpdate;
	protected Time nextUpdate;
	protected Vector entries;
	protected Extensions extensions;
	/**
	 * Outer algorithm as read by decode or set by setSigAlg and sign; toString prints this one.
	 */
	protected AlgorithmID signatureAlg;
	protected ASN1BitString signature;
	/**
	 * Cached full DER, returned by getEncoded only while modified and tbsModified are both false.
	 */
	protected byte[] encoded;
	protected boolean modified;
	
	/**
	 * Signing and verification run over exactly these bytes, so a decoded list is checked against
	 * the bytes it arrived with.
	 */
	protected byte[] encodedTBSCertList = null;
	/**
	 * Starts true so a newly built list encodes its fields on first use.
	 */
	protected boolean tbsModified = true;

	/**
	 * nextUpdate stays null because that field is optional and null means absent; signature stays
	 * null until decode, setSignature or sign runs.
	 */
	public X509CRLImpl() {
		sigAlg = new AlgorithmID();
		issuer = new Name();
		thisUpdate = new Time();
		nextUpdate = null;
		entries = new Vector();
		extensions = new Extensions();
		signatureAlg = new AlgorithmID();
	}

	public X509CRLImpl(InputStream i) throws CRLException, IOException {
		this();
		try {
			decode(i);
		}
		catch (ASN1Exception e) {
			// A stream read failure wrapped in ASN1Exception is rethrown as the underlying
			// IOException; any other failure becomes a CRLException.
			Throwable thr = e.getCause();
			if (thr instanceof IOException)
				throw (IOException)thr;
			else
				throw new CRLException("X509CRL."+e.toString());
		}
		catch (Exception e) {

			throw new CRLException("X509CRL."+e.toString());
		}
	}

	public X509CRLImpl(byte[] b) throws CRLException {
		this();
		try {
			decode(b);
		}
		catch (Exception e) {
			throw new CRLException("X509CRL."+e.toString());
		}
	}
	
	public void decode(byte[] bytes) throws ASN1Exception {
		decode(new DERDecoder(bytes));

		// The clone keeps later changes to the caller's array out of the cache, so getEncoded
		// returns the input bytes as given.
		encoded = (byte[])bytes.clone();
		modified = false;
	}

	public void decode(InputStream in) throws ASN1Exception {
		// Unlike the byte-array form this leaves encoded unset, so the first getEncoded builds it
		// from the fields and the TBS bytes captured during decoding.
		decode(new DERDecoder(in));
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int l;
		boolean indefAllowed = dec.IndefiniteLengthAllowed();

		// Indefinite lengths are refused while parsing, and the caller's setting is put back once
		// the outer sequence ends.
		dec.allowIndefiniteLength(false);
		l = dec.decodeSequence();
		{
			// The TBSCertList is taken as raw bytes first and then parsed by a separate decoder,
			// so the exact signed bytes are kept.
			encodedTBSCertList = dec.decodeAnyAsByteArray();
			tbsModified = false;
			DERDecoder cd = new DERDecoder(encodedTBSCertList);
			int cl;
			cl = cd.decodeSequence();

			// version is optional (INTEGER, tag 2); stored as 1-based
			if (cd.nextIsOptional(ASN1Tag.INTEGER))
				version = 1;
			else {
				// Example: an encoded INTEGER 1 (v2) is stored as version 2.
				version = cd.decodeIntegerAsInt();
				version++;
			}

			sigAlg.decode(cd);

			issuer.decode(cd);

			thisUpdate.decode(cd);

			// nextUpdate is present if the next tag is UTCTime (23) or GeneralizedTime (24)
			int t = cd.peekNextTag();
			if (t == 23 || t == 24) {
				if (nextUpdate == null)
					nextUpdate = new Time();
				nextUpdate.decode(cd);
			}
			else
				nextUpdate = null;

			// Emptied so decoding twice into one object does not pile up entries.
			entries.removeAllElements();
			// revoked certificates are an optional SEQUENCE (tag 16)
			if (!cd.nextIsOptional(ASN1Tag.SEQUENCE)) {
				int ll;
				ll = cd.decodeSequenceOf();
				while (!cd.endOf(ll)) {
					X509CRLEntryImpl entry = new X509CRLEntryImpl();
					entry.decode(cd);
					entries.addElement(entry);
				}
			}

			// Extensions sit inside an explicit [0] wrapper and are optional.
			if (!cd.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
				int dl = cd.decodeExplicit(ASN1Tag.makeExplicitTag(0));
				extensions.decode(cd);
				cd.endOf(dl);
			}
			
			cd.endOf(cl);
		}
		// The outer signatureAlgorithm and signature value follow the TBSCertList in the outer
		// sequence.
		signatureAlg.decode(dec);
		signature = dec.decodeBitString();
		
		dec.endOf(l);
		dec.allowIndefiniteLength(indefAllowed);
	}

	
	private byte[] encodeTBSCertList() throws ASN1Exception {
		if (!tbsModified && encodedTBSCertList != null)
			return encodedTBSCertList;
		
		int l, sl;
		DEREncoder e = new DEREncoder();
		l = e.encodeSequence();
		{
			// Any extension forces v2, and values below 2 become 1. Example: setVersion(0) with no
			// extensions yields 1 and no INTEGER is written; version 2 without extensions stays 2
			// and writes INTEGER 1.
			if (extensions.size() > 0)
				version = 2;
			else if (version < 2)
				version = 1;

			if (version > 1)
				e.encodeInteger(version-1);

			sigAlg.encode(e);
			issuer.encode(e);
			thisUpdate.encode(e);
			if (nextUpdate != null)
				nextUpdate.encode(e);
			if (entries.size() > 0) {
				sl = e.encodeSequenceOf();
				{
					for (int i = 0; i < entries.size(); i++) {
						X509CRLEntry entry = (X509CRLEntry)entries.elementAt(i);

						try {
							// Each entry supplies its own DER; a CRLException from an entry is
							// turned into an ASN1Exception.
							e.encodeAny(entry.getEncoded());
						}
						catch (CRLException x) {
							throw new ASN1Exception(x.toString());
						}
					}
				}
				e.endOf(sl);
			}

			if (extensions.size() > 0) {
				sl = e.encodeExplicit(ASN1Tag.makeContextTag(0));
					e.encodeAny(extensions.getEncoded());
				e.endOf(sl);
			}
		}
		e.endOf(l);
		encodedTBSCertList = e.toByteArray();
		e.finish();
		
		tbsModified = false;
		return encodedTBSCertList;
	}
	
	
	/**
	 * Outer SEQUENCE of the TBSCertList bytes, sigAlg and the signature bit string.
	 */
	public void encode(ASN1Encoder e) throws ASN1Exception {
		int l;
		l = e.encodeSequence();
		{
			e.encodeAny(encodeTBSCertList());
			sigAlg.encode(e);
			e.encodeBitString(signature);
		}
		e.endOf(l);
	}
	
	/**
	 * Equality compares the full DER byte by byte; if either side fails to encode, the lists count
	 * as unequal.
	 */
	public boolean equals(Object o) {
		if (o instanceof X509CRL) {
			byte[] my, his;
			try {
				my = getEncoded();
				his = ((X509CRL)o).getEncoded();
			}
			catch (Exception e) {
				return false;
			}
			if (my.length != his.length)
				return false;
			for (int i = 0; i < my.length; i++)
				if (my[i] != his[i])
					return false;
			return true;
		}
		else
			return false;
	}

	public int getVersion() {
		return version;
	}

	public Principal getIssuerDN() {
		return issuer;
	}

	/**
	 * Built from the issuer's DER; any failure yields null rather than an exception.
	 */
	public X500Principal getIssuerX500Principal() {
		try {
			return new X500Principal(issuer.getEncoded());
		}
		catch (Exception e) {
			return null;
		}
	}
	
	public Date getNextUpdate() {
		if (nextUpdate == null)
			return null;
		// A nextUpdate earlier than thisUpdate is moved forward 100 years on a GMT calendar before
		// it is returned.
		if (nextUpdate.getTime().before(thisUpdate.getTime())) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

			cal.setTime(nextUpdate.getTime());
			cal.add(Calendar.YEAR, 100);
			return new Date((cal.getTime()).getTime());
		}
		return nextUpdate.getTime();
	}

	public Date getThisUpdate() {
		return thisUpdate.getTime();
	}
	
	public byte[] getTBSCertList() throws CRLException {
		byte[] b;
		try {
			b = encodeTBSCertList();
		}
		catch (ASN1Exception e) {
			throw new CRLException(e.toString());
		}
		// Turns a null result into a CRLException, so callers never receive null.
		if (b == null)
			throw new CRLException("Unable to encode TBSCertList");
		return b;
	}

	public byte[] getSignature() {
		return signature.getAsByteArray();
	}

	public String getSigAlgName() {
		return sigAlg.getAlgName();
	}

	public String getSigAlgOID() {
		return sigAlg.getAlg();
	}

	public byte[] getSigAlgParams() {
		return sigAlg.getParameter();
	}

	/**
	 * Marks only the outer encoding stale, since the signature is not part of the TBS bytes.
	 */
	public void setSignature(byte[] e) {
		if (signature == null)
			signature = new ASN1BitString();
		signature.setByteArray(e);
		
		modified = true;
	}

	/**
	 * Both copies are clones, so later changes to the caller's object do not reach this list; the
	 * TBS bytes go stale because they contain sigAlg.
	 */
	public void setSigAlg(AlgorithmID sigAlg) {
		this.sigAlg = (AlgorithmID)sigAlg.clone();
		this.signatureAlg = (AlgorithmID)sigAlg.clone();
		tbsModified = true;
		
		modified = true;
	}

	/**
	 * Linear scan that returns the first entry with an equal serial number, or null when none
	 * matches.
	 */
	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
		for (int i = 0; i < entries.size(); i++) {
			X509CRLEntry entry = (X509CRLEntry)entries.elementAt(i);

			if (serialNumber.equals(entry.getSerialNumber()))
				return entry;
		}
		return null;
	}

	/**
	 * Returns a new set built from the entries, or null when there are none.
	 */
	public Set getRevokedCertificates() {
		if (entries.size() > 0)
			return new HashSet(entries);
		else
			return null;
	}

	/**
	 * A certificate of another class is re-parsed from its encoding, and a parse failure gives
	 * false. It counts as revoked only when its issuer equals this list's issuer and its serial
	 * number has an entry.
	 */
	public boolean isRevoked(Certificate cert) {
		X509CertImpl c;

		if (cert instanceof X509CertImpl)
			c = (X509CertImpl)cert;
		else {
			try {
				c = new X509CertImpl(cert.getEncoded());
			}
			catch (Exception e) {
				return false;
			}
		}
		if (!issuer.equals(c.getIssuerDN()))
			return false;
		if (getRevokedCertificate(c.getSerialNumber()) != null)
			return true;
		else
			return false;
	}
	
	
	
	
	public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
		// Uses the provider registered under LordaraProvider.NAME; pass null to the other overload
		// for default lookup.
		verify(key, LordaraProvider.NAME);
	}
	
	public void verify(PublicKey key, String provider) throws CRLException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
		Signature sig;
		// A null provider lets the JCA choose any installed provider for the algorithm named by
		// sigAlg.
		if (provider == null)
			sig = Signature.getInstance(getSigAlgName());
		else
			sig = Signature.getInstance(getSigAlgName(), provider);
		sig.initVerify(key);
		sig.update(getTBSCertList());
		boolean verified = sig.verify(getSignature());
		// A mismatch is reported by throwing, not by a return value.
		if (!verified)
			throw new CRLException("Bad Signature");
	}
	
	public boolean hasExtensions() {
		if (extensions.size() > 0)
			return true;
		else
			return false;
	}

	public byte[] getEncoded() throws CRLException {
		try {
			// Re-encodes when either flag is set or nothing is cached; encodeTBSCertList clears
			// tbsModified along the way, so both flags end up false.
			if (tbsModified || modified || encoded == null) {
				DEREncoder e = new DEREncoder();
				encode(e);
				encoded = e.toByteArray();
				e.finish();
				modified = false;
			}
		}
		catch (ASN1Exception e) {
			throw new CRLException(e.toString());
		}
		return encoded;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer(1024*8);

		sb.append("Version : ");
		sb.append(version);
		sb.append('\n');
		sb.append("Signature Algorithm : ");
		sb.append(sigAlg.getAlgName());
		sb.append('\n');
		sb.append("Issuer : ");
		sb.append(issuer.toString());
		sb.append('\n');
		sb.append("This Update : ");
		sb.append(thisUpdate.toString());
		sb.append('\n');
		if (nextUpdate != null) {
			sb.append("Next Update : ");
			sb.append(nextUpdate.toString());
			sb.append('\n');
		}

		sb.append("CRL Entries : ");
		sb.append(entries.size());
		sb.append(" entries\n");
		for (int i = 0; i < entries.size(); i++) {
			Object o = entries.elementAt(i);
			// Entries of this package's class print with one level of indent; others use their own
			// toString.
			if (o instanceof X509CRLEntryImpl)
				((X509CRLEntryImpl)o).toString(sb, 1);
			else
				sb.append(o.toString());
		}
		if (extensions.size() > 0) {
			X509ExtensionBuilder x509extBuilder = new X509ExtensionBuilder();
			sb.append("X509v3 Extensions :\n");
			for (int i = 0; i < extensions.size(); i++) {
				// Each extension goes through the builder so its typed form can print itself.
				Extension extension = x509extBuilder.build(extensions.elementAt(i));
				extension.toString(sb, 1);
			}
		}
		sb.append("SignatureAlgorithm : ");
		sb.append(signatureAlg.getAlgName());
		sb.append('\n');
		sb.append("Signature : ");
		sb.append(signature.getUnusedBits());
		sb.append(" unused bits\n");
		// Signature bytes are dumped as hex, indented one level.
		sb.append(Hex.prettyDump(signature.getAsByteArray(), 3*16, ' ', 1));
		sb.append('\n');

		return new String(sb);
	}

	public Set getCriticalExtensionOIDs() {
		return extensions.getCriticalOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return extensions.getExtensionValue(oid);
	}

	public Set getNonCriticalExtensionOIDs() {
		return extensions.getNonCriticalOIDs();
	}

	public boolean hasUnsupportedCriticalExtension() {
		X509ExtensionBuilder builder = new X509ExtensionBuilder();
		for (int i = 0; i < extensions.size(); i++) {
			Extension ext = extensions.elementAt(i);
			// A critical extension counts as unsupported when the builder returns an object whose
			// class is exactly Extension rather than a subclass.
			if (ext.isCritical() && builder.build(ext).getClass() == Extension.class)
				return true;
		}
		return false;
	}

	
	public void sign(PrivateKey key, AlgorithmID sigAlg) throws CRLException, InvalidKeyException, NoSuchAlgorithmException {
		// Signs with the provider registered under LordaraProvider.NAME.
		sign(key, sigAlg, LordaraProvider.NAME);
	}
	
	public void sign(PrivateKey key, AlgorithmID sigAlg, String provider) throws CRLException, InvalidKeyException, NoSuchAlgorithmException {
		Signature sig;

		try {
			if (provider == null)
				sig = Signature.getInstance(sigAlg.getAlgName());
			else
				sig = Signature.getInstance(sigAlg.getAlgName(), provider);
		}
		catch (NoSuchProviderException e) {
			// A missing provider is printed and then raised as a CRLException.
			e.printStackTrace();
			throw new CRLException(e.toString());
		}
		// Unlike setSigAlg, this stores the caller's object without cloning it. Setting
		// tbsModified makes the next TBS encoding include the new algorithm before it is signed.
		this.sigAlg = sigAlg;
		tbsModified = true;
		try {
			sig.initSign(key);
			getTBSCertList();
			sig.update(getTBSCertList());
			byte[] sign = sig.sign();
			if (signature == null)
				signature = new ASN1BitString();
			signature.setByteArray(sign);
			// signatureAlg is changed only after signing succeeds.
			signatureAlg = sigAlg;
		}
		catch (SignatureException e) {
			throw new CRLException(e.toString());
		}
		// Marks the outer encoding stale so getEncoded picks up the new signature.
		modified = true;
	}

	public Extensions getExtensions() {
		return extensions;
	}
	
	public Extension getExtension(String oid) {
		return extensions.getExtension(oid);
	}
	
	/**
	 * Adding, removing or clearing extensions also changes the version written on the next
	 * encoding.
	 */
	public void addExtension(Extension ext) {
		tbsModified = true;
		extensions.add(ext);
	}
	
	public void clearExtensions() {
		tbsModified = true;
		extensions.clear();
	}
	
	public void removeExtension(String oid) {
		tbsModified = true;
		extensions.remove(oid);
	}
	
	public void setVersion(int version) {
		tbsModified = true;
		this.version = version;
	}
	
	public void setThisUpdate(Date date) {
		tbsModified = true;
		thisUpdate.setTime(date);
	}
	public void setNextUpdate(Date date) {
		tbsModified = true;
		if (nextUpdate == null)
			nextUpdate = new Time();
		nextUpdate.setTime(date);
	}
	/**
	 * This overload keeps the caller's Name by reference, while the String overload changes the
	 * existing Name in place.
	 */
	public void setIssuerDN(Name name) {
		tbsModified = true;
		issuer = name;
	}
	public void setIssuerDN(String dn) {
		tbsModified = true;
		issuer.set(dn);
	}
	/**
	 * No check for duplicate serial numbers; getRevokedCertificate returns the first match.
	 */
	public void add(X509CRLEntry e) {
		tbsModified = true;
		entries.addElement(e);
	}
	
	public int getCRLEntrySize() {
		return entries.size();
	}
	

}
