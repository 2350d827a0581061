package com.lordara.keystore;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.BEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.keystore.lordaraKeyStore.LordaraKeyStore;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;

import javax.crypto.SecretKey;

/**
 * This is a wrapper class of the EnhancedKeyStoreSpi.
 * This class provides the other APIs to use keystore, such as getInstance(String type) API.
 */
public class EnhancedKeyStore {

	/** Field for entry type */
	public final static int PUBLIC_KEY_ENTRY		= 0;
	/** Field for entry type */
	public final static int TRUSTED_CERT			= 1;
	/** Field for entry type */
	public final static int SECRET_KEY_ENTRY        = 2;
	
	// EnhancedKeyStoreSpi instance
	private EnhancedKeyStoreSpi spi;

	/**
	 * Private constructor
	 */
	private EnhancedKeyStore(EnhancedKeyStoreSpi spi) {
	    // Instances come only from getInstance. spi is never replaced afterwards, and every method
	    // delegates to it.
	    this.spi = spi;
	}
	
	/**
	 * Adds the encrypted private key to KeyStore.
	 * @param key IN The EncryptedPrivateKeyInfo to add
	 * @param certChain IN The Certificate chain of keyPair
	 * @param alias IN The alias
	 * @return <code>true</code>, if success, <code>false</code>, otherwise.
	 */
	public boolean add(
		EncryptedPrivateKeyInfo key,
		Certificate[] certChain,
		String alias) {
			
		// The key is already encrypted, so no password or algorithm is taken here.
		return spi.add(key, certChain, alias);
	}
	
	/**
	 * Adds the private key to KeyStore.
	 * 
	 * @param key IN The PrivateKey to add.
	 * @param certChain IN The Certificate chain for key.
	 * @param algoID IN The AlgorithmID to be used to encrypt.
	 * @param password IN The password to be used to encrypt.
	 * @param alias IN The given alias.
	 *
	 * @return <code>true</code>, if success, <code>false</code>, otherwise.
	 * 
	 * @throws EnhancedKeyStoreException  if any exception occurs.
	 */
	public boolean add(
		PrivateKey key, 
		Certificate[] certChain, 
		AlgorithmID algoID, 
		char[] password, 
		String alias)
		throws EnhancedKeyStoreException {
		
		// The spi encrypts the key with algoID and password before storing it.
		return spi.add(key, certChain, algoID, password, alias);			
	}
	
	/**
	 * Adds the certificate to KeyStore.
	 * 
	 * @param cert IN The Certificate to add.
	 * @param alias IN The alias to associate with certificate.
	 * 
	 * @return <code>true</code>, if success, <code>false</code>, otherwise.
	 */
	public boolean add(Certificate cert, String alias) {
		
		return spi.add(cert, alias);
	}

	/**
	 * Adds the secret key to KeyStore.
	 * @param key IN The secret Key to add
	 * @param KeyID IN The Key Identifier of Key to add.
	 * @param algoID IN The AlgorithmID to be used to encrypt.
	 * @param password IN The password to be used to encrypt.
	 * @param alias IN The alias
	 * @return <code>true</code>, if success, <code>false</code>, otherwise.
	 * @throws EnhancedKeyStoreException if any exception occurs
	 */
	public boolean add(
		SecretKey key,
		byte[] KeyID,
		AlgorithmID algoID,
		char[] password,
		String alias)
		throws EnhancedKeyStoreException {

		// The spi encrypts the key with algoID and password. KeyID is stored as given.
		return spi.add(key, KeyID, algoID, password, alias);
	}
	
	/**
	 * Adds the encrypted secret key to KeyStore.
	 * @param keyID IN The Key Identifier of Key to add.
	 * @param key IN The EncryptedKey to add
	 * @param algoID IN The AlgorithmID to be used to encrypt.
	 * @param alias IN The given alias.
	 * @return <code>true</code>, if success, <code>false</code>, otherwise.
	 */
	public boolean add(
		byte[] keyID,
		byte[] key,
		AlgorithmID algoID,
		String alias) {
        
		// The key bytes are already encrypted under algoID, so no password is involved.
		return spi.add(keyID, key, algoID, alias);
	}
	
	/**
	 * Checks if the certain alias is used.
	 * @param alias IN The alias to check.
	 * @return <code>true</code>, if success, <code>false</code>, otherwise.
	 */
	public boolean containsAlias(String alias) {
		
		return spi.containsAlias(alias);
	}

	/**
	 * Decodes KeyStore.
	 * 
	 * @param dec   An {@link com.lordara.asn1.ASN1Decoder} to be used for decoding
	 * @exception com.lordara.asn1.ASN1Exception
	 *                if decoding has any error.
	 */
	public void decode(com.lordara.asn1.ASN1Decoder dec)
		throws com.lordara.asn1.ASN1Exception {
	    
		// This fills the spi's contents without checking the MAC. load performs the check.
		spi.decode(dec);
	}

	/**
	 * Encodes KeyStore.
	 * 
	 * @param enc   An {@link com.lordara.asn1.ASN1Encoder} to be used for encoding
	 * 
	 * @exception com.lordara.asn1.ASN1Exception if encoding has any error
	 */
	public void encode(com.lordara.asn1.ASN1Encoder enc)
		throws com.lordara.asn1.ASN1Exception {
	    
		spi.encode(enc);
	}

	/**
	 * Returns a list of alias.
	 * 
	 * @return array of strings, <code>null</code> if there is no alias in this KeyStore.
	 */
	public String[] getAliasList() {
		
		return spi.getAliasList();
	}
	
	/**
	 * Returns a list of alias associated with specific entry type.
	 * @param entryType IN The entry type.
	 * @return array of strings, <code>null</code> if there is no alias in this KeyStore related with entry type.
	 */
	public String[] getAliasList(int entryType) {
		
		// entryType is one of PUBLIC_KEY_ENTRY, TRUSTED_CERT or SECRET_KEY_ENTRY.
		return spi.getAliasList(entryType);
	}
	
	/**
	 * Returns the entry type of alias.
	 * @param alias IN The ailas.
	 * @return The entry type, -1 if <code>alias</code> is <code>null</code>, <code>""</code>, or does not exists
	 */
	public int getAliasType(String alias) {
	    
	    // -1 means no such alias, so test for it before comparing with the entry-type constants.
	    return spi.getAliasType(alias);
	}
	
	/**
	 * Returns the certificate chain associated with the specified 
	 * issuer and serialNumber.
	 * @param issuerAndSN An {@link com.lordara.asn1.useful.IssuerAndSerialNumber} representing the issuer and serialnumber of the subject
	 * @return certificate chain if exists and it is certificate.
	 */
	public Certificate[] getCertChain(IssuerAndSerialNumber issuerAndSN) {
	
		return spi.getCertChain(issuerAndSN);
	}
	
	/**
	 * Returns the certificate chain associated with the alias.
	 * @param alias IN The alias.
	 * @return certificate chain if exists and it is certificate.
	 */
	public Certificate[] getCertChain(String alias) {
		
		return spi.getCertChain(alias);
	}
	
	/**
	 * Returns the certificate chain associated with the Key Identifier.
	 * @param KeyID IN The Key Identifier.
	 * @return certificate chain if exists and it is certificate.
	 */
	public Certificate[] getCertChain(byte[] KeyID) {
		
		return spi.getCertChain(KeyID);
	}

	/**
	 * Returns the certificate associated with the specified 
	 * issuer and serialNumber.
	 * @param issuerAndSN An {@link com.lordara.asn1.useful.IssuerAndSerialNumber} representing the issuer and serialnumber of the subject
	 * @return certificate if exists and it is certificate.
	 */
	public Certificate getCertificate(IssuerAndSerialNumber issuerAndSN) {
		
		return spi.getCertificate(issuerAndSN);
	}
	
	/**
	 * Returns the certificate associated with the alias.
	 * @param alias IN The alias.
	 * @return certificate if exists and it is certificate.
	 */
	public Certificate getCertificate(String alias) {
		
		return spi.getCertificate(alias);
	}
	
	/**
	 * Returns the certificate associated with the Key Identifier.
	 * @param KeyID IN The Key Identifier.
	 * @return certificate if exists and it is certificate.
	 */
	public Certificate getCertificate(byte[] KeyID) {
		
		return spi.getCertificate(KeyID);
	}
	
	/**
	 * Gets the associated alias with certificate.
	 * @param cert IN The certificate.
	 * @return alias(name), if there is any associated with <code>cert</code>, <code>null</code> if no association exists.
	 */
	public String getCertificateAlias(Certificate cert) {
		
		return spi.getCertificateAlias(cert);
	}
	
	/**
	 * Gets the creation date of certificate associated with KeyStore associated with the specified 
	 * issuer and serialNumber.
	 * @param issuerAndSN An {@link com.lordara.asn1.useful.IssuerAndSerialNumber} representing the issuer and serialnumber of the subject
	 * @return creation date of certificate if exists and it is certificate.
	 */
	public Date getCertificateCreationDate(IssuerAndSerialNumber issuerAndSN) {
		
		return spi.getCertificateCreationDate(issuerAndSN);
	}
	
	/**
	 * Gets the creation date of Certificate associated with Key Identifier.
	 * @param KeyID IN The Key Identifier
	 * @return creation date of Certificate associated with Key Identifier, <code>null</code> if no association.
	 */
	public Date getCertificateCreationDate(byte[] KeyID) {
		
		return spi.getCertificateCreationDate(KeyID);
	}
	
	/**
	 * Gets the number of Certificate.
	 * @return the number of Certificate.
	 */
	public int getCertificateSize() {
		
		return spi.getCertificateSize();
	}
	
	/**
	 * Gets the creation date of EnhancedKeyStore associated with the specific alias.
	 * @param alias IN The alias.
	 * @return Creation date of specific alias, <code>null</code> if not exists.
	 */
	public Date getCreationDate(String alias) {
		
		return spi.getCreationDate(alias);
	}

	/** 
	 * Return the pointer of object of EnhancedKeyStoreSpi implementation.
	 *
	 * @return EnhancedKeyStoreSpi implementation.
	 */
	public Object getImplimentation() {
	    
		return spi.getImplimentation();
	}
	
	/**
	 * Returns new EnhancedKeyStore object.
	 * Default EnhancedKeyStore is LordaraKeyStore
	 *
	 * @param type IN Not used.
	 *
	 * @exception NoSuchAlgorithmException if there is no provider registered on this system.
	 */
	public static EnhancedKeyStore getInstance(String type)
		throws NoSuchAlgorithmException {

		// type is ignored. Any system with at least one registered provider gets a
		// LordaraKeyStore.
		Provider[] provider = Security.getProviders();

		try {
			// With no providers registered, or if constructing the store throws, this falls
			// through to NoSuchAlgorithmException.
			if (provider.length > 0) {
				LordaraKeyStore keyStore = new LordaraKeyStore();

				return new EnhancedKeyStore(keyStore);
			}
		} catch (Exception e) {
			// falls through to the exception below
		}

		throw new NoSuchAlgorithmException("No Such EnhancedKeyStore algorithm");
	}
	
	/**
	 * Returns new EnhancedKeyStore object.
	 *
	 * @param type IN The type of KeyStore.
	 * @param provider IN The name of the Provider to look the type up in.
	 *
	 * @exception NoSuchAlgorithmException If the provider has no such EnhancedKeyStore type.
	 * @exception NoSuchProviderException If there is no such provider registered on this system.
	 */
	public static EnhancedKeyStore getInstance(String type, String provider)
		throws NoSuchAlgorithmException, NoSuchProviderException {
		
		Provider jceProvider = Security.getProvider(provider);
        // A missing provider is reported apart from a missing type.
        if (jceProvider == null)
            throw new NoSuchProviderException("No Such Provider");
        // Any failure in the lookup, including an implementation that is not an
        // EnhancedKeyStoreSpi, is reported as NoSuchAlgorithmException.
        try {
        	// Get EnhancedKeyStoreSpi object
        	EnhancedKeyStoreSpi spi = (EnhancedKeyStoreSpi)
        		LordaraProvider.getImplementation(
        		type, 
        		"EnhancedKeyStore", 
        		jceProvider);
        	
            return new EnhancedKeyStore(spi);
        } catch (Exception e) {
            throw new NoSuchAlgorithmException("No Such EnhancedKeyStore algorithm");
        }
	}

	/**
	 * Gets the Mac algorithm of EnhancedKeyStore.
	 * @return Mac algorithm of EnhancedKeyStore.
	 */
	public AlgorithmID getMacAlgorithm() {
	    
		return spi.getMacAlgorithm();
	}
		
	/**
	 * Returns the private key associated with the specified 
	 * issuer and serialNumber.
	 * @param issuerAndSN An {@link com.lordara.asn1.useful.IssuerAndSerialNumber} representing the issuer and serialnumber of the subject
	 * @param password The password for protecting private key.
	 * @return privateKey if exists and it is private key, throw EnhancedKeyStoreException, otherwise.
	 */
	public PrivateKey getPrivateKey(IssuerAndSerialNumber issuerAndSN, char[] password)
		throws EnhancedKeyStoreException {

		// The spi contract allows a null result as well as an exception, so callers should handle
		// both.
		return spi.getPrivateKey(issuerAndSN, password);
	}
	
	/**
	 * Returns the private key associated with the alias.
	 * @param alias IN The alias.
	 * @param password The password for protecting private key.
	 * @return privateKey if exists and it is private key, throw EnhancedKeyStoreException, otherwise.
	 */
	public PrivateKey getPrivateKey(String alias, char[] password)
		throws EnhancedKeyStoreException {

		return spi.getPrivateKey(alias, password);
	}
	
	/**
	 * Returns the private key associated with the Key Identifier.
	 * @param KeyID IN The Key Identifier.
	 * @param password The password for protecting private key.
	 * @return privateKey if exists and it is private key, throw EnhancedKeyStoreException, otherwise.
	 */
	public PrivateKey getPrivateKey(byte[] KeyID, char[] password)
		throws EnhancedKeyStoreException {

		return spi.getPrivateKey(KeyID, password);
	}
	
	/**
	 * Gets the creation date of private key associated with the specified 
	 * issuer and serialNumber.
	 * @param issuerAndSN An {@link com.lordara.asn1.useful.IssuerAndSerialNumber} representing the issuer and serialnumber of the subject
	 * @return creation date of private key if exists and it is private key.
	 */
	public Date getPrivateKeyCreationDate(IssuerAndSerialNumber issuerAndSN) {

		return spi.getPrivateKeyCreationDate(issuerAndSN);
	}
	
	/**
	 * Gets the creation date of PrivateKey associated with Key Identifier.
	 * @param KeyID IN The Key Identifier
	 * @return creation date of PrivateKey associated with Key Identifier.
	 */
	public Date getPrivateKeyCreationDate(byte[] KeyID) {

		return spi.getPrivateKeyCreationDate(KeyID);
	}
	
	/**
	 * Gets the number of PrivateKey.
	 * @return the number of PrivateKey.
	 */
	public int getPrivateKeySize() {
		
		return spi.getPrivateKeySize();
	}
	
	/**
	 * Returns the SecretKey associated with the alias.
	 * @param alias IN The alias.
	 * @param password The password for protecting private key.
	 * @return SecretKey if exists and it is secret key, throw EnhancedKeyStoreException, otherwise.
	 */
	public SecretKey getSecretKey(String alias, char[] password)
		throws EnhancedKeyStoreException {

		// The spi contract allows a null result as well as an exception, so callers should handle
		// both.
		return spi.getSecretKey(alias, password);
	}
	
	/**
	 * Returns the SecretKey associated with the Key Identifier.
	 * @param KeyID IN The Key Identifier.
	 * @param password The password for protecting private key.
	 * @return SecretKey if exists and it is secret key, throw EnhancedKeyStoreException, otherwise.
	 */
	public SecretKey getSecretKey(byte[] KeyID, char[] password)
		throws EnhancedKeyStoreException {

		return spi.getSecretKey(KeyID, password);
	}
	
	/**
	 * Gets the creation date of SecretKey associated with Key Identifier.
	 * @param KeyID IN The Key Identifier
	 * @return creation date of SecretKey associated with Key Identifier.
	 */
	public Date getSecretKeyCreationDate(byte[] KeyID) {

		return spi.getSecretKeyCreationDate(KeyID);
	}
	
	/**
	 * Gets the number of SecretKey.
	 * @return the number of SecretKey.
	 */
	public int getSecretKeySize() {
		
		return spi.getSecretKeySize();
	}
	
	/**
	 * Gets the number of entries of EnhancedKeyStore
	 * @return the number of entries of EnhancedKeyStore
	 */
	public int getSize() {
		
		return spi.getSize();
	}

	/**
	 * Returns the type of KeyStore.
	 * @return the type of KeyStore.
	 */
	public final String getType() {
		
		return spi.getType();
	}

	/**
	 * Loads the EnhancedKeyStore from an InputStream, which verifies MAC with the given password.
	 * @param stream IN Input stream. 
	 * @param password IN The password to be used when verifying MAC.
	 * @return true, if verify is successful, false, otherwise.
	 * @throws IOException If any I/O, decoding or verification error occurs.
	 */
	public boolean load(InputStream stream, char[] password)
		throws IOException {

		try {
			// Decoding happens before MAC verification. The contents stay loaded in the spi even
			// when verify returns false, so callers must check the result.
			decode(new BERDecoder(stream));
			return spi.verify(password);
		} catch (Exception e) {
			// All failures, including ASN.1 and MAC errors, become IOException carrying only the
			// original exception's text.
			throw new IOException(e.toString());
		}
	}

	/**
	 * Removes the alias entry in KeyStore.
	 * 
	 * @param alias IN The alias to remove
	 * @return <code>true</code>, if success, <code>false</code>, otherwise.
	 */
	public boolean remove(String alias) {
		
		return spi.remove(alias);
	}
	
	/**
	 * Removes the Certificate which the specified 
	 * issuer and serialNumber associated with.
	 * @param issuerAndSN An {@link com.lordara.asn1.useful.IssuerAndSerialNumber} representing the issuer and serialnumber of the subject
	 * @return <code>true</code>, if removal is successful, <code>false<code> otherwise.
	 */
	public boolean removeCertificate(IssuerAndSerialNumber issuerAndSN) {

		return spi.removeCertificate(issuerAndSN);
	}
	
	/**
	 * Removes the Certificate which the Key Identifier associated with.
	 * Similar remove() but the paramter of this is the BER encoded ASN.1 OCTET STRING data of KeyIdentifier.
	 * @param KeyID IN The identifier data.
	 * @return <code>true</code>, if removal is successful, <code>false<code> otherwise.
	 */
	public boolean removeCertificate(byte[] KeyID) {

		return spi.removeCertificate(KeyID);
	}	
	
	/**
	 * Removes the PrivateKey which the specified 
	 * issuer and serialNumber associated with.
	 * @param issuerAndSN An {@link com.lordara.asn1.useful.IssuerAndSerialNumber} representing the issuer and serialnumber of the subject
	 * @return <code>true</code>, if removal is successful, <code>false<code> otherwise.
	 */
	public boolean removePrivateKey(IssuerAndSerialNumber issuerAndSN) {

		return spi.removePrivateKey(issuerAndSN);
	}
	
	/**
	 * Removes the PrivateKey which the Key Identifier associated with.
	 * Similar remove() but the paramter of this is the BER encoded ASN.1 OCTET STRING data of KeyIdentifier.
	 * @param KeyID IN The identifier data.
	 * @return <code>true</code>, if removal is successful, <code>false<code> otherwise.
	 */
	public boolean removePrivateKey(byte[] KeyID) {
		
		return spi.removePrivateKey(KeyID);
	}	
	
	/**
	 * Removes the SecretKey which the Key Identifier associated with.
	 * Similar remove() but the paramter of this is the BER encoded ASN.1 OCTET STRING data of KeyIdentifier.
	 * @param KeyID IN The identifier data.
	 * @return <code>true</code>, if removal is successful, <code>false<code> otherwise.
	 */
	public boolean removeSecretKey(byte[] KeyID) {
		
		return spi.removeSecretKey(KeyID);
	}
	
	/**
	 * Sets the mac algorithm of EnhancedKeyStore.
	 * @param algorithm IN The algorithm will be used to compute MAC.
	 */
	public void setMacAlgorithm(AlgorithmID algorithm) {
	    
		spi.setMacAlgorithm(algorithm);
	}

	/**
	 * Stores the EnhancedKeyStore into the OutputStream.
	 * @param out IN The output stream.
	 * @param password IN The password to be used when generating MAC.
	 *
	 * @exception IOException if any I/O error occurs.
	 */	
	public void store(OutputStream out, char[] password)
		throws IOException {

		try { 
			// The MAC is computed before encoding, so the written form carries it. If mac throws,
			// nothing is written to out.
			spi.mac(password);
			// If encoding fails partway, part of the store may already be in out.
			encode(new BEREncoder(out));
		} catch (Exception e) {
			// Failures are wrapped as in load.
			throw new IOException(e.toString());
		}
	}
}
