package com.lordara.keystore;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Date;

import javax.crypto.SecretKey;

/**
 * Defines 'Java Cryptography Arcitecture' Service Provider Interface
 * for the lordara extensible trusted key entry storage 
 */
public abstract class EnhancedKeyStoreSpi {

	/**
	 * Adds the encrypted private key to KeyStore.
	 * @param key IN The EncryptedPrivateKeyInfo to add
	 * @param certChain IN The Certificate Chain of keyPair
	 * @param alias IN The alias
	 * @return <code>true</code>, if success, <code>false</code>, otherwise.
	 */
	public abstract boolean add(
		EncryptedPrivateKeyInfo key,
		Certificate[] certChain,
		String alias);
	
		
	/**
	 * Adds the private key to KeyStore.
	 * 
	 * @param key IN The PrivateKey to add.
	 * @param certChain IN The Certificate Chain for key.
	 * @param algoID IN The AlgorithmID to be used to encrypt.
	 * @param password IN The password to be used to encrypt.
	 * @param alias IN The given alias.
	 *
	 * @return <code>true</code>, if success, <code>false</code>, otherwise.
	 * 
	 * @throws EnhancedKeyStoreException if any exception occurs.
	 */
	public abstract boolean add(
		PrivateKey key, 
		Certificate[] certChain, 
		AlgorithmID algoID, 
		char[] password, 
		String alias)
		throws EnhancedKeyStoreException;
		
	
	/**
	 * Adds the certificate to KeyStore.
	 * 
	 * @param cert IN The Certificate to add.
	 * @param alias IN The alias to associate with certificate.
	 * 
	 * @return <code>true</code>, if success, <code>false</code>, otherwise.
	 */
	public abstract boolean add(Certificate cert, String alias);
	
	
	/**
	 * Adds the secret key to KeyStore.
	 * 
	 * @param key IN The secret Key to add.
	 * @param keyID IN The Key Identifier of Key to add.
	 * @param algoID IN The AlgorithmID to be used to encrypt.
	 * @param password IN The password to be used to encrypt.
	 * @param alias IN The given alias.
	 * @return <code>true</code>, if success, <code>false</code>, otherwise.
	 */
	public abstract boolean add(
		SecretKey key,
		byte[] keyID,
		AlgorithmID algoID,
		char[] password,
		String alias)
		throws EnhancedKeyStoreException;
	
	
	/**
	 * Adds the encrypted secret key to KeyStore.
	 * 
	 * @param keyID IN The Key Identifier of Key to add.
	 * @param key IN The EncryptedKey to add
	 * @param algoID IN The AlgorithmID to be used to encrypt.
	 * @param alias IN The given alias.
	 * 
	 * @return <code>true</code>, if success, <code>false</code>, otherwise.
	 */
	public abstract boolean add(
		byte[] keyID,
		byte[] key,
		AlgorithmID algoID,
		String alias);
	
	
	/**
	 * Checks if the certain alias is used.
	 * @param alias IN The alias to check.
	 * @return <code>true</code>, if success, <code>false</code>, otherwise.
	 */
	public abstract boolean containsAlias(String alias);

	
	/**
	 * Decodes KeyStore.
	 * 
	 * @param dec   An {@link com.lordara.asn1.ASN1Decoder} to be used for decoding
	 * @exception com.lordara.asn1.ASN1Exception
	 *                if decoding has any error.
	 */
	public abstract void decode(com.lordara.asn1.ASN1Decoder dec)
		throws com.lordara.asn1.ASN1Exception;
	
	
	/**
	 * Encodes KeyStore.
	 * 
	 * @param enc   An {@link com.lordara.asn1.ASN1Encoder} to be used for encoding
	 * 
	 * @exception com.lordara.asn1.ASN1Exception if encoding has any error
	 */
	public abstract void encode(com.lordara.asn1.ASN1Encoder enc)
		throws com.lordara.asn1.ASN1Exception;

	
	/**
	 * Returns a list of alias.
	 * 
	 * @return array of strings, <code>null</code> if there is no alias in this KeyStore.
	 */
	public abstract String[] getAliasList();
	
	
	/**
	 * Returns a list of alias associated with specific entry type.
	 * @param entryType IN The entry type.
	 * @return array of strings, <code>null</code> if there is no alias in this KeyStore related with entry type.
	 */
	public abstract String[] getAliasList(int entryType);
	
	
	/**
	 * Returns the entry type of alias.
	 * @param alias IN The ailas.
	 * @return The entry type, -1 if <code>alias</code> is <code>null</code>, <code>""</code>, or does not exists
	 */
	public abstract int getAliasType(String alias);
	
	
	/**
	 * Returns the certificate chain associated with the specified 
	 * issuer and serialNumber.
	 * @param issuerAndSN An {@link com.lordara.asn1.useful.IssuerAndSerialNumber} representing the issuer and serialnumber of the subject
	 * @return certificate chain if exists and it is certificate, <code>null</code> if not exists or is not Certificate.
	 */
	public abstract Certificate[] getCertChain(IssuerAndSerialNumber issuerAndSN);
		
		
	/**
	 * Returns the certificate chain associated with the alias.
	 * @param alias IN The alias.
	 * @return certificate chain if exists and it is certificate, <code>null</code> if not exists or is not Certificate.
	 */
	public abstract Certificate[] getCertChain(String alias);
	
	
	/**
	 * Returns the certificate chain associated with the Key Identifier.
	 * @param KeyID IN The Key Identifier.
	 * @return certificate chain if exists and it is certificate, <code>null</code> if not exists or is not Certificate.
	 */
	public abstract Certificate[] getCertChain(byte[] KeyID);
	
	
	/**
	 * Returns the certificate associated with the specified 
	 * issuer and serialNumber.
	 * @param issuerAdnSN An {@link com.lordara.asn1.useful.IssuerAndSerialNumber} representing the issuer and serialnumber of the subject
	 * @return certificate if exists and it is certificate, <code>null</code> if not exists or is not Certificate.
	 */
	public abstract Certificate getCertificate(IssuerAndSerialNumber issuerAdnSN);


	/**
	 * Returns the certificate associated with the alias.
	 * @param alias IN The alias.
	 * @return certificate if exists and it is certificate, <code>null</code> if not exists or is not Certificate.
	 */
	public abstract Certificate getCertificate(String alias);


	/**
	 * Returns the certificate associated with the Key Identifier.
	 * @param KeyID IN The Key Identifier.
	 * @return certificate if exists and it is certificate, <code>null</code> if not exists or is not Certificate.
	 */
	public abstract Certificate getCertificate(byte[] KeyID);

	
	/**
	 * Gets the associated alias(name) with certificate.
	 * @param cert IN The certificate.
	 * @return alias(name), if there is any associated with <code>cert</code>, <code>null</code> if no association exists.
	 */
	public abstract String getCertificateAlias(Certificate cert);

	
	/**
	 * Gets the creation date of certificate associated with KeyStore associated with the specified 
	 * issuer and serialNumber.
	 * @param issuerAndSN An {@link com.lordara.asn1.useful.IssuerAndSerialNumber} representing the issuer and serialnumber of the subject
	 * @return creation date of certificate if exists and it is certificate, <code>null</code> if not exists or is not Certificate.
	 */	
	public abstract Date getCertificateCreationDate(IssuerAndSerialNumber issuerAndSN);
	

	/**
	 * Gets the creation date of Certificate associated with Key Identifier.
	 * @param KeyID IN The Key Identifier
	 * @return creation date of Certificate associated with Key Identifier, <code>null</code> if no association.
	 */	
	public abstract Date getCertificateCreationDate(byte[] KeyID);

	
	/**
	 * Gets the number of Certificate.
	 * @return the number of Certificate.
	 */	
	public abstract int getCertificateSize();

	
	/**
	 * Gets the creation date of EnhancedKeyStore associated with the specific alias.
	 * @param alias IN The alias.
	 * @return Creation date of specific alias, <code>null</code> if not exists.
	 */
	public abstract Date getCreationDate(String alias);

	
	/** 
	 * Return the pointer of object of EnhancedKeyStoreSpi implementation.
	 *
	 * @return EnhancedKeyStoreSpi implementation.
	 */
	public abstract Object getImplimentation();

	
	/**
	 * Gets the Mac algorithm of EnhancedKeyStore.
	 * @return Mac algorithm of EnhancedKeyStore.
	 */
	public abstract AlgorithmID getMacAlgorithm();
	
	
	/**
	 * Returns the private key associated with the specified 
	 * issuer and serialNumber.
	 * @param issuerAndSN An {@link com.lordara.asn1.useful.IssuerAndSerialNumber} representing the issuer and serialnumber of the subject
	 * @param password The password for protecting private key.
	 * @return privateKey if exists and it is private key, <code>null<code> or throw EnhancedKeyStoreException.
	 */
	public abstract PrivateKey getPrivateKey(
		IssuerAndSerialNumber issuerAndSN,
		char[] password)
		throws EnhancedKeyStoreException;

	
	/**
	 * Returns the private key associated with the alias.
	 * @param alias IN The alias.
	 * @param password The password for protecting private key.
	 * @return privateKey if exists and it is private key, <code>null<code> or throw EnhancedKeyStoreException.
	 */
	public abstract PrivateKey getPrivateKey(String alias, char[] password)
		throws EnhancedKeyStoreException;
	
	
	/**
	 * Returns the private key associated with the Key Identifier.
	 * @param KeyID IN The Key Identifier.
	 * @param password The password for protecting private key.
	 * @return privateKey if exists and it is private key, <code>null<code> or throw EnhancedKeyStoreException.
	 */
	public abstract PrivateKey getPrivateKey(byte[] KeyID, char[] password)
		throws EnhancedKeyStoreException;
	

	/**
	 * Gets the creation date of private key associated with the specified 
	 * issuer and serialNumber.
	 * @param issuerAndSN An {@link com.lordara.asn1.useful.IssuerAndSerialNumber} representing the issuer and serialnumber of the subject
	 * @return creation date of private key if exists and it is private key, <code>null</code> if not exists or is not private key.
	 */	
	public abstract Date getPrivateKeyCreationDate(IssuerAndSerialNumber issuerAndSN);

	
	/**
	 * Gets the creation date of PrivateKey associated with Key Identifier.
	 * @param KeyID IN The Key Identifier
	 * @return creation date of PrivateKey associated with Key Identifier, <code>null</code> if no association.
	 */	
	public abstract Date getPrivateKeyCreationDate(byte[] KeyID);

	
	/**
	 * Gets the number of PrivateKey.
	 * @return the number of PrivateKey.
	 */	
	public abstract int getPrivateKeySize();
	
	
	/**
	 * Returns the SecretKey associated with the alias.
	 * @param alias IN The alias.
	 * @param password The password for protecting private key.
	 * @return SecretKey if exists and it is secret key, <code>null</code> or throw EnhancedKeyStoreException.
	 */
	public abstract SecretKey getSecretKey(String alias, char[] password)
		throws EnhancedKeyStoreException;
	
	
	/**
	 * Returns the SecretKey associated with the Key Identifier.
	 * @param KeyID IN The Key Identifier.
	 * @param password The password for protecting private key.
	 * @return SecretKey if exists and it is secret key, <code>null</code> or throw EnhancedKeyStoreException.
	 */
	public abstract SecretKey getSecretKey(byte[] KeyID, char[] password)
		throws EnhancedKeyStoreException;
	
	
	/**
	 * Gets the creation date of SecretKey associated with Key Identifier.
	 * @param KeyID IN The Key Identifier
	 * @return creation date of SecretKey associated with Key Identifier, <code>null</code> if no association.
	 */	
	public abstract Date getSecretKeyCreationDate(byte[] KeyID);
	
	
	/**
	 * Gets the number of SecretKey.
	 * @return the number of SecretKey.
	 */	
	public abstract int getSecretKeySize();
	
	
	/**
	 * Gets the number of entries of EnhancedKeyStore
	 * @return the number of entries of EnhancedKeyStore
	 */
	public abstract int getSize();

	
	/**
	 * Returns the type of EnhancedKeyStore.
	 * @return the type of EnhancedKeyStore.
	 */
	public abstract String getType();

	
    /**
     * Generates MAC for EnhancedKeyStore.
     * @param password IN The password for MAC generation
     * @exception ASN1Exception if any ASN.1 encoding error occurs
     * @exception EnhancedKeyStoreException if any error occurs on MAC generation
     */
    public abstract void mac(char[] password)
        throws ASN1Exception, EnhancedKeyStoreException;
    
    
	/** 
	 * Removes the alias entry in KeyStore.
	 * @param alias IN The alias to remove
	 * @return <code>true</code>, if success, <code>false</code>, otherwise.
	 */
	public abstract boolean remove(String alias);

	
	/**
	 * Removes the Certificate which the specified 
	 * issuer and serialNumber associated with.
	 * @param issuerAndSN An {@link com.lordara.asn1.useful.IssuerAndSerialNumber} representing the issuer and serialnumber of the subject
	 * @return <code>true</code>, if removal is successful, <code>false<code> otherwise.
	 */	
	public abstract boolean removeCertificate(IssuerAndSerialNumber issuerAndSN);

	
	/**
	 * Removes the Certificate which the Key Identifier associated with.
	 * Similar remove() but the paramter of this is the BER encoded ASN.1 OCTET STRING data of KeyIdentifier.
	 * @param KeyID IN The identifier data.
	 * @return <code>true</code>, if removal is successful, <code>false<code> otherwise.
	 */	
	public abstract boolean removeCertificate(byte[] KeyID);

	
	/**
	 * Removes the PrivateKey which the specified 
	 * issuer and serialNumber associated with.
	 * @param issuerAndSN An {@link com.lordara.asn1.useful.IssuerAndSerialNumber} representing the issuer and serialnumber of the subject
	 * @return <code>true</code>, if removal is successful, <code>false<code> otherwise.
	 */	
	public abstract boolean removePrivateKey(IssuerAndSerialNumber issuerAndSN);
	

	/**
	 * Removes the PrivateKey which the Key Identifier associated with.
	 * Similar remove() but the paramter of this is the BER encoded ASN.1 OCTET STRING data of KeyIdentifier.
	 * @param KeyID IN The identifier data.
	 * @return <code>true</code>, if removal is successful, <code>false<code> otherwise.
	 */	
	public abstract boolean removePrivateKey(byte[] KeyID);
	

	/**
	 * Removes the SecretKey which the Key Identifier associated with.
	 * Similar remove() but the paramter of this is the BER encoded ASN.1 OCTET STRING data of KeyIdentifier.
	 * @param KeyID IN The identifier data.
	 * @return <code>true</code>, if removal is successful, <code>false<code> otherwise.
	 */	
	public abstract boolean removeSecretKey(byte[] KeyID);


	/**
	 * Sets the mac algorithm of EnhancedKeyStore.
	 * @param algorithm IN The algorithm will be used to compute MAC.
	 */	
	public abstract void setMacAlgorithm(AlgorithmID algorithm);
	
	
    /**
     * Verifies MAC for EnhancedKeyStore.
     * @param password IN The password for MAC verification
     * @return true, if verification succeed, false, otherwise
     * @exception ASN1Exception if any ASN.1 encoding error occurs
     * @exception EnhancedKeyStoreException if any error occurs on MAC verification
     */
    public abstract boolean verify(char[] password)
        throws ASN1Exception, EnhancedKeyStoreException;

}
