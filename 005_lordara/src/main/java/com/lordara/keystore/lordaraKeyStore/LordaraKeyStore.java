/*
 * Puts a password-based MAC around a TBMKeyStore. Every entry method forwards to the held
 * TBMKeyStore, while decode, encode, mac and verify handle the outer sequence of store, MAC
 * algorithm and MAC value. A loaded store keeps the exact inner bytes it read, so verify checks
 * the MAC over those bytes. encode only checks that some MAC exists, so after entries change, mac
 * has to be called again before encode; otherwise the written MAC was computed over the old
 * content.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.keystore.EnhancedKeyStoreSpi;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.PBMAC1ParameterSpec;
import com.lordara.provider.pkcs.pkcs5.PBMAC1Data;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The Lordara EnhancedKeyStore: a TBMKeyStore with a MAC under a password.
 * <pre>
 * LordaraKeyStore ::= SEQUENCE {
 *     keyStore      TBMKeyStore,
 *     macAlgorithm  AlgorithmIdentifier,  -- PBMAC1 with its PBMAC1-params
 *     mac           OCTET STRING }
 * </pre>
 * The MAC covers the DER encoding of the TBMKeyStore. Without a MAC algorithm
 * set, PBMAC1 with HMACwithSHA256, a random salt and 2048 iterations is used.
 */
public class LordaraKeyStore extends EnhancedKeyStoreSpi {
	/**
	 * The store starts empty, so a new store can be filled and MACed without a decode call; decode
	 * replaces this object.
	 */
	private TBMKeyStore keyStore = new TBMKeyStore();
	/**
	 * This stays null until decode, setMacAlgorithm or mac sets it; mac fills in its default only
	 * while it is still null.
	 */
	private AlgorithmID macAlgorithm;
	/**
	 * This is null on a fresh store: encode throws and verify returns false until mac or decode
	 * sets it.
	 */
	private byte[] mac;
	/** the TBMKeyStore as it was decoded, which the MAC of a loaded keystore covers */
	private byte[] decoded;

	public boolean add(EncryptedPrivateKeyInfo key, Certificate[] certChain,
			String alias) {
		return keyStore.add(key, certChain, alias, null);
	}

	public boolean add(PrivateKey key, Certificate[] certChain,
			AlgorithmID algoID, char[] password, String alias)
			throws EnhancedKeyStoreException {
		return keyStore.add(key, certChain, algoID, password, alias, null);
	}

	public boolean add(Certificate cert, String alias) {
		return keyStore.add(cert, alias, null);
	}

	public boolean add(SecretKey key, byte[] keyID, AlgorithmID algoID,
			char[] password, String alias) throws EnhancedKeyStoreException {
		return keyStore.add(key, keyID, algoID, password, alias, null);
	}

	public boolean add(byte[] keyID, byte[] key, AlgorithmID algoID,
			String alias) {
		return keyStore.add(key, keyID, algoID, alias, null);
	}

	public boolean containsAlias(String alias) {
		return keyStore.containsAlias(alias);
	}

	/**
	 * The inner TBMKeyStore is taken as raw bytes first and parsed with its own DERDecoder, so the
	 * exact bytes read stay in decoded for verify.
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();
		decoded = dec.decodeAnyAsByteArray();
		keyStore = new TBMKeyStore();
		keyStore.decode(new DERDecoder(decoded));
		macAlgorithm = new AlgorithmID();
		macAlgorithm.decode(dec);
		mac = dec.decodeOctetString();
		// Closes the outer sequence after all three fields have been read; a decoding error
		// surfaces as ASN1Exception.
		dec.endOf(seq);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		if (mac == null)
			throw new ASN1Exception("the keystore has no MAC");
		// Unlike the MAC check on a loaded store, the TBMKeyStore is re-encoded here, so the
		// output reflects the current entries.
		int seq = enc.encodeSequence();
		enc.encodeAny(keyStore.getEncoded());
		macAlgorithm.encode(enc);
		enc.encodeOctetString(mac);
		enc.endOf(seq);
	}

	public String[] getAliasList() {
		return keyStore.getAliasList();
	}

	public String[] getAliasList(int entryType) {
		return keyStore.getAliasList(entryType);
	}

	public int getAliasType(String alias) {
		return keyStore.getAliasType(alias);
	}

	public Certificate[] getCertChain(IssuerAndSerialNumber issuerAndSN) {
		return keyStore.getCertChain(issuerAndSN);
	}

	public Certificate[] getCertChain(String alias) {
		return keyStore.getCertChain(alias);
	}

	public Certificate[] getCertChain(byte[] keyID) {
		return keyStore.getCertChain(keyID);
	}

	public Certificate getCertificate(IssuerAndSerialNumber issuerAndSN) {
		return keyStore.getCertificate(issuerAndSN);
	}

	public Certificate getCertificate(String alias) {
		return keyStore.getCertificate(alias);
	}

	public Certificate getCertificate(byte[] keyID) {
		return keyStore.getCertificate(keyID);
	}

	public String getCertificateAlias(Certificate cert) {
		return keyStore.getCertificateAlias(cert);
	}

	public Date getCertificateCreationDate(IssuerAndSerialNumber issuerAndSN) {
		return keyStore.getCertificateCreationDate(issuerAndSN);
	}

	public Date getCertificateCreationDate(byte[] keyID) {
		return keyStore.getCertificateCreationDate(keyID);
	}

	public int getCertificateSize() {
		return keyStore.getCertificateSize();
	}

	public Date getCreationDate(String alias) {
		return keyStore.getCreationDate(alias);
	}

	/**
	 * @return the TBMKeyStore that holds the entries.
	 */
	public Object getImplimentation() {
		return keyStore;
	}

	public AlgorithmID getMacAlgorithm() {
		return macAlgorithm;
	}

	public PrivateKey getPrivateKey(IssuerAndSerialNumber issuerAndSN,
			char[] password) throws EnhancedKeyStoreException {
		return keyStore.getPrivateKey(issuerAndSN, password);
	}

	public PrivateKey getPrivateKey(String alias, char[] password)
			throws EnhancedKeyStoreException {
		return keyStore.getPrivateKey(alias, password);
	}

	public PrivateKey getPrivateKey(byte[] keyID, char[] password)
			throws EnhancedKeyStoreException {
		return keyStore.getPrivateKey(keyID, password);
	}

	public Date getPrivateKeyCreationDate(IssuerAndSerialNumber issuerAndSN) {
		return keyStore.getPrivateKeyCreationDate(issuerAndSN);
	}

	public Date getPrivateKeyCreationDate(byte[] keyID) {
		return keyStore.getPrivateKeyCreationDate(keyID);
	}

	public int getPrivateKeySize() {
		return keyStore.getPrivateKeySize();
	}

	public SecretKey getSecretKey(String alias, char[] password)
			throws EnhancedKeyStoreException {
		return keyStore.getSecretKey(alias, password);
	}

	public SecretKey getSecretKey(byte[] keyID, char[] password)
			throws EnhancedKeyStoreException {
		return keyStore.getSecretKey(keyID, password);
	}

	public Date getSecretKeyCreationDate(byte[] keyID) {
		return keyStore.getSecretKeyCreationDate(keyID);
	}

	public int getSecretKeySize() {
		return keyStore.getSecretKeySize();
	}

	public int getSize() {
		return keyStore.getSize();
	}

	public String getType() {
		return "LordaraKeyStore";
	}

	public void mac(char[] password) throws ASN1Exception,
			EnhancedKeyStoreException {
		// Only a null algorithm gets the default. An algorithm from decode or setMacAlgorithm is
		// reused with its own salt on every later call, so the salt changes only on a store that
		// never had one.
		if (macAlgorithm == null) {
			byte[] salt = new byte[16];
			new SecureRandom().nextBytes(salt);
			macAlgorithm = new AlgorithmID("PBMAC1", new PBMAC1Data(salt, 2048,
					new AlgorithmID("HMACwithSHA256"), 32).getEncoded());
		}
		// The MAC covers a fresh encoding of the current entries.
		mac = computeMac(password, keyStore.getEncoded());
		// Clearing decoded makes verify re-encode, which matches the bytes this MAC was just
		// computed over.
		decoded = null;
	}

	private byte[] computeMac(char[] password, byte[] data)
			throws ASN1Exception, EnhancedKeyStoreException {
		try {
			// The stored algorithm must carry PBMAC1 parameters. The salt, iteration count, inner
			// MAC name and key length all come from them, and the outer Mac is looked up by the
			// AlgorithmID's own name.
			PBMAC1Data params = new PBMAC1Data(macAlgorithm.getParameter());
			Mac pbmac1 = Mac.getInstance(macAlgorithm.getAlgName(),
					LordaraProvider.NAME);
			// The password becomes key material through the provider's PKCS5 SecretKeyFactory;
			// derivation then happens inside the PBMAC1 Mac using the parameter spec.
			pbmac1.init(SecretKeyFactory.getInstance("PKCS5",
					LordaraProvider.NAME).generateSecret(new PBEKeySpec(password)),
					new PBMAC1ParameterSpec(new com.lordara.cryptox.spec.PBEParameterSpec(
							params.getSalt(), params.getIterationCount()), params
							.getmessageAuthScheme().getAlgName(), params.getKeyLength(), null));
			return pbmac1.doFinal(data);
		} catch (ASN1Exception e) {
			throw e;
		} catch (Exception e) {
			throw new EnhancedKeyStoreException(e.toString());
		}
	}

	public boolean remove(String alias) {
		return keyStore.remove(alias);
	}

	public boolean removeCertificate(IssuerAndSerialNumber issuerAndSN) {
		return keyStore.removeCertificate(issuerAndSN);
	}

	public boolean removeCertificate(byte[] keyID) {
		return keyStore.removeCertificate(keyID);
	}

	public boolean removePrivateKey(IssuerAndSerialNumber issuerAndSN) {
		return keyStore.removePrivateKey(issuerAndSN);
	}

	public boolean removePrivateKey(byte[] keyID) {
		return keyStore.removePrivateKey(keyID);
	}

	public boolean removeSecretKey(byte[] keyID) {
		return keyStore.removeSecretKey(keyID);
	}

	/**
	 * The new algorithm takes effect at the next mac or verify call; because computeMac parses its
	 * parameter as PBMAC1Data, it must hold PBMAC1 parameters.
	 */
	public void setMacAlgorithm(AlgorithmID algorithm) {
		macAlgorithm = algorithm;
	}

	public boolean verify(char[] password) throws ASN1Exception,
			EnhancedKeyStoreException {
		// A store that was never MACed or decoded reports false instead of throwing.
		if (mac == null)
			return false;
		// While decoded is set, that is, after decode and before any mac call, the stored bytes
		// are checked, even if entries were added since.
		byte[] data = (decoded != null) ? decoded : keyStore.getEncoded();
		// A wrong password yields a different MAC and so returns false rather than throwing.
		return MessageDigest.isEqual(mac, computeMac(password, data));
	}
}
