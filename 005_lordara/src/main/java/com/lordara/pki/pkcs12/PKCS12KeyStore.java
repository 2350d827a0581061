/*
 * Implements a Java KeyStore provider backed by a PKCS#12 PFX structure. Private keys stay in
 * memory in their password-encrypted PKCS#8 form in the keys table and are decrypted inside
 * engineGetKey, standalone certificates go in the certs table, and totalAliases lists the names
 * from both for enumeration and lookups. engineLoad verifies the PFX MAC, decrypts encrypted
 * SafeContents and turns each one into one key entry (key bag first, chain bags after) or one
 * certificate entry, named from its localKeyId attribute. engineStore writes that same layout, one
 * SafeContents per entry, then sets the MAC parameters, computes the MAC and DER-encodes the
 * result to the stream.
 */
package com.lordara.pki.pkcs12;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.pki.INISAFEPKI;
import com.lordara.provider.crypto.spec.PBEKeySpec16;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Entries live in two Hashtables keyed by alias String: keys holds PrivateKeyEntry values and
 * certs holds CertificateEntry values.
 */
public class PKCS12KeyStore
    extends KeyStoreSpi
{
    /*
     *  hashtable for privatekeys
     */
    private Hashtable keys;

    /*
     *  hashtable for certificates
     */
    private Hashtable certs;

    /**
     * Alias list behind engineAliases, engineContainsAlias and engineGetCreationDate; setters add
     * to it through addToTotalAliases, and engineLoad fills it through makeTotalAliases.
     */
    private Vector totalAliases;
    /**
     * Counter for generated aliases of key bags that carry no localKeyId; it is set to zero only
     * in the constructor, so successive loads into one instance keep numbering upward.
     */
    private int specialKeyCount;

    private boolean debug = false;

    /*
     * make new KeyStore
     */
    public PKCS12KeyStore()
    {
	keys = new Hashtable();
	certs = new Hashtable();
	totalAliases = new Vector();
	specialKeyCount = 0;
    }

    /*
     * return the alias names
     * return Enumeration of Strings
     */
    public Enumeration engineAliases()
    {
	return totalAliases.elements();
    }

    /**
     * Appends every cert alias and then every key alias without checking for ones already present;
     * engineLoad calls it once after both tables are filled.
     */
    private void makeTotalAliases()
    {
	Enumeration certNames = certs.keys();
	Enumeration keyNames = keys.keys();

	while(certNames.hasMoreElements())
	{
	    totalAliases.add((String) certNames.nextElement());
	}

	while(keyNames.hasMoreElements())
	{
	    totalAliases.add((String) keyNames.nextElement());
	}

    }

    /**
     * Keeps the setters from listing an alias twice when an entry under it is replaced.
     */
    private void addToTotalAliases(String alias)
    {
	if(!totalAliases.contains(alias))
	{
	    totalAliases.add(alias);
	}
    }

    /*
     * is alias in this keystore
     */
    public boolean engineContainsAlias(String alias)
    {
	// Answers from the alias list rather than from the tables, so it agrees with what
	// engineAliases reports.
	return totalAliases.contains(alias);
    }

    /*
     * remove alias
     */
    public void engineDeleteEntry(String alias)
	throws KeyStoreException
    {
	// Removes the alias from both tables and from the list; an alias that is not present changes
	// nothing.
	certs.remove(alias);
	keys.remove(alias);
	totalAliases.remove(alias);
    }

    /*
     * return the certificate just on alias
     */
    public java.security.cert.Certificate engineGetCertificate(
	java.lang.String alias)
    {
	// A certificate entry takes precedence over a key entry under the same alias.
	CertificateEntry certEntry = (CertificateEntry)certs.get(alias);

	if(certEntry != null)
	{
	    return certEntry.getCertificate();
	}
	else
	{
	    PrivateKeyEntry pke = (PrivateKeyEntry)keys.get(alias);

	    if(pke == null)
	    {
		return null;
	    }

	    // For a key entry the certificate is the first element of its chain; an empty or absent
	    // chain gives null.
	    java.security.cert.Certificate chain[] = pke.getCertificateChain();
	    if(chain == null || chain.length == 0)
	    {
		return null;
	    }
	    return  chain[0];
	}
    }

    /*
     * what is certificate alias
     */
    public String engineGetCertificateAlias(
	java.security.cert.Certificate cert)
    {
	// Linear scan matching by encoded form, certificate entries first and then the first chain
	// element of each key entry; among several matches, which alias is returned depends on
	// Hashtable iteration order.
	Enumeration e = certs.keys();

	while(e.hasMoreElements())
	{
	    String k = (String)e.nextElement();
	    java.security.cert.Certificate c =
		((CertificateEntry)certs.get(k)).getCertificate();

	    try
	    {
		// A getEncoded failure on either side just skips that entry instead of ending the search.
		if(java.util.Arrays.equals(cert.getEncoded(),
		    c.getEncoded()))
		{
		    return k;
		}
	    }
	    catch(Exception ex)
	    {
	    }
	}

	e = keys.keys();

	while(e.hasMoreElements())
	{
	    String k = (String)e.nextElement();
	    PrivateKeyEntry pke = (PrivateKeyEntry)keys.get(k);

	    java.security.cert.Certificate chain[] = pke.getCertificateChain();
	    if(chain == null || chain.length == 0)
	    {
		continue;
	    }
	    java.security.cert.Certificate c = chain[0];

	    try
	    {
		if(java.util.Arrays.equals(cert.getEncoded(),
		    c.getEncoded()))
		{
		    return k;
		}
	    }
	    catch(Exception ex)
	    {
	    }
	}

	return null;
    }

    /*
     * return certificate chain
     */
    public java.security.cert.Certificate[] engineGetCertificateChain(
	java.lang.String alias)
    {
	// Only key entries have chains; a certificate entry gives null here even though
	// engineGetCertificate returns its certificate.
	PrivateKeyEntry pke = (PrivateKeyEntry)keys.get(alias);

	if(pke == null)
	{
	    return null;
	}
	
	return pke.getCertificateChain();
    }

    /*
     * return creation time of indicated alias
     */
    public Date engineGetCreationDate(java.lang.String alias)
    {
	// Checked against the alias list first, then looked up in the key table before the cert table.
	if(!totalAliases.contains(alias))
	{
	    return null;
	}

	KeyStoreEntry entry = (KeyStoreEntry)keys.get(alias);

	if(entry == null)
	{
	    entry = (KeyStoreEntry)certs.get(alias);
	}

	if(entry != null)
	{
	    return entry.getCreationDate();
	}

	return null;
    }

    /*
     * get key 
     */
    public java.security.Key engineGetKey(
	java.lang.String alias,
	char[] password)
	throws java.security.NoSuchAlgorithmException,
	java.security.UnrecoverableKeyException
    {
	// A wrong password, corrupt data or bad parameters all surface as UnrecoverableKeyException;
	// only NoSuchAlgorithmException is passed through unchanged.
	try
	{
	    PrivateKeyEntry pke = (PrivateKeyEntry)keys.get(alias);

	    if(pke == null)
	    {
		return null;
	    }

	    EncryptedPrivateKeyInfo epki = pke.getPrivateKey();

	    // get the encryption algorithm from epki
	    AlgorithmID aid = epki.getAlgorithmID();
	    String algorithm = aid.getAlgName();
	    // get the salt and iteration
	    byte param[] = aid.getParameter();
	    // The AlgorithmID parameters are a DER SEQUENCE of an OCTET STRING salt and an INTEGER
	    // iteration count, the same shape engineSetKeyEntry encodes, e.g. an 8-byte salt and 2048.
	    DERDecoder paramDecoder = new DERDecoder(param);
	    int id = paramDecoder.decodeSequence();
	    byte[] salt = paramDecoder.decodeOctetString();
	    int iteration = paramDecoder.decodeIntegerAsInt();
	    paramDecoder.endOf(id);

	    // get the SecretKey with password
	    PBEKeySpec16 keySpec = new PBEKeySpec16(password);
	    SecretKeyFactory secretKeyFactory = 
		SecretKeyFactory.getInstance(algorithm);

	    // The password alone makes the PBE key; the salt and iteration count only enter through
	    // the parameter spec at cipher init.
	    SecretKey secKey =
		secretKeyFactory.generateSecret(keySpec);

	    // make parameter spec with salt and iteration
	    PBEParameterSpec paramSpec = new PBEParameterSpec(salt, iteration);

	    // get the cipher with algorithm name, 2 is decrypt mode
	    Cipher cipher = Cipher.getInstance(algorithm);
	    cipher.init(Cipher.DECRYPT_MODE, secKey, paramSpec);

	    // Yields the plain PKCS#8 key bytes; a failure here or in the key parsing below becomes
	    // UnrecoverableKeyException.
	    byte[] decryptedData = cipher.doFinal(epki.getEncryptedData());

	    // get the key factory from enhanced pkcs8
	    EnhancedPKCS8EncodedKeySpec pkcs8Spec =
		new EnhancedPKCS8EncodedKeySpec(decryptedData);

	    // The spec itself supplies the KeyFactory for the decoded key, so the caller gives no key
	    // algorithm.
	    KeyFactory keyFactory = pkcs8Spec.getKeyFactory();
	    return keyFactory.generatePrivate(pkcs8Spec);
	}
	catch(NoSuchAlgorithmException ex)
	{
	    throw ex;	
	}
	catch(Exception ex)
	{
	    throw new UnrecoverableKeyException();
	}
    }

    public boolean engineIsCertificateEntry(java.lang.String alias)
    {
	return certs.containsKey(alias);
    }

    public boolean engineIsKeyEntry(java.lang.String alias)
    {
	return keys.containsKey(alias);
    }

    /*
     * for loading keystore from input stream
     */
    public void engineLoad(java.io.InputStream input, char[] password)
	throws java.io.IOException,
	java.security.NoSuchAlgorithmException,
	java.security.cert.CertificateException
    {
	// A null stream leaves the store as it is, which is how KeyStore.load(null, password) starts
	// an empty store.
	if(input == null)
	{
	    return;
	}

	try
	{
	    PFX pfx = new PFX();
	    BERDecoder decoder = new BERDecoder(input);

	    // The whole PFX is decoded before the MAC is checked against a copy of the password, so no
	    // entry is taken from data that fails the check.
	    pfx.decode(decoder);

	    // validate mac
	    if(!pfx.verify((char [])password.clone()))
	    {
		throw new IOException("MAC check failed: wrong password or altered data");
	    }

	    // Each SafeContents yields at most one entry, chosen by the type of its first bag; any
	    // other bag type is skipped.
	    Enumeration safeContentsEnum = pfx.elements();

	    while(safeContentsEnum.hasMoreElements())
	    {
		SafeContents safeContents = 
		    (SafeContents)safeContentsEnum.nextElement();

		// mode 2 is encrypted, mode 1 is plain
		if(safeContents.getMode() == 2)
		{
		    // Encrypted contents are decrypted with the same password that was used for the MAC.
		    safeContents.decrypt(password);
		}
		else if(safeContents.getMode() == 1)
		{
		}
		else
		{
		    throw new IOException("format is wrong");
		}

		// An empty SafeContents contributes nothing.
		if(safeContents.getSafeBagSize() < 1)
		{
		    continue;
		}

		SafeBag firstBag = safeContents.getSafeBagAt(0);

		if(firstBag == null)
		{
		    throw new IOException("firstbag is null");
		}

		Object obj = firstBag.getBagValue();

		if(obj instanceof EncryptedPrivateKeyInfo)
		{
		    // extract key
		    EncryptedPrivateKeyInfo epki = 
			(EncryptedPrivateKeyInfo)obj;

		    // get attributes "localKeyId" and "dateOfBirth"
		    Attributes attrs = firstBag.getBagAttr();

		    Enumeration attrEnum = attrs.elements();
		    String alias = "";
		    // Defaults when the bag lacks the attributes: an empty alias and the load time as the
		    // creation date; if an attribute repeats, its last value wins.
		    Date date = new Date();
		    int aliasCount = 0, dateCount = 0;

		    while(attrEnum.hasMoreElements())
		    {
			Attribute attr = (Attribute)attrEnum.nextElement();

			if(attr.getAttrName().equals("localKeyId"))
			{
			    // get value
			    byte[] attrValue = attr.attributeAt(0);

			    ByteArrayInputStream bais = 
				new ByteArrayInputStream(attrValue);
			    BERDecoder valueDecoder = new BERDecoder(bais);
			    byte[] aliasBytes = valueDecoder.decodeOctetString();

			    // The localKeyId octets become the alias through the platform default charset,
			    // matching alias.getBytes() in engineStore.
			    alias = new String(aliasBytes);
			    aliasCount++;
			}
			else if(attr.getAttrName().equals("dateOfBirth"))
			{
			    byte[] attrValue = attr.attributeAt(0);

			    ByteArrayInputStream bais =
				new ByteArrayInputStream(attrValue);
			    BERDecoder valueDecoder = new BERDecoder(bais);
			    date = valueDecoder.decodeGeneralizedTime();
			    dateCount++;
			}
		    }

		    if(aliasCount <= 0)
		    {
			// A key without localKeyId is named specialkey plus the counter, e.g. specialkey0 and
			// then specialkey1.
			alias = (new StringBuffer("specialkey")).append(
			    Integer.toString(specialKeyCount++)).toString();
		    }

		    Certificate[] certchain = null;

		    // Every bag after the key becomes the chain, in order, e.g. three bags give a
		    // two-element chain; a bag that is not a certificate fails the cast and the load ends
		    // in CertificateException.
		    if(safeContents.getSafeBagSize() > 1)
		    {
			certchain = new Certificate[ safeContents.getSafeBagSize()-1];
		    
			for(int j = 1; j < safeContents.getSafeBagSize(); j++)
			{
			    SafeBag certBag = safeContents.getSafeBagAt(j);

			    if(certBag == null)
			    {
				throw new IOException("SafeBag is null");
			    }

			    X509Certificate cert =
				(X509Certificate)certBag.getBagValue();

			    certchain[j-1] = cert;
			}
		    }

		    PrivateKeyEntry pentry = new PrivateKeyEntry(
			(EncryptedPrivateKeyInfo)obj,
			certchain,
			date);

		    // A later bag with the same alias replaces the earlier entry.
		    keys.put(alias, pentry);

		    // Optional progress logging controlled by a global flag.
		    if(INISAFEPKI.getInstance().isPrint)
		    {
			System.out.println(
			    (new StringBuffer("key entry ")).append(
			    alias).append("  loaded").toString());
		    }
		}
		else if(obj instanceof X509Certificate)
		{
		    Attributes attrs = firstBag.getBagAttr();

		    Enumeration attrEnum = attrs.elements();
		    String alias = "";
		    Date date = new Date();

		    int aliasCount = 0, dateCount = 0;

		    while(attrEnum.hasMoreElements())
		    {
			Attribute attr = (Attribute)attrEnum.nextElement();

			if(attr.getAttrName().equals("localKeyId"))
			{
			    // get value
			    byte[] attrValue = attr.attributeAt(0);

			    ByteArrayInputStream bais = 
				new ByteArrayInputStream(attrValue);
			    BERDecoder valueDecoder = new BERDecoder(bais);
			    byte[] aliasBytes = valueDecoder.decodeOctetString();

			    alias = new String(aliasBytes);
			    aliasCount++;
			}
			else if(attr.getAttrName().equals("dateOfBirth"))
			{
			    byte[] attrValue = attr.attributeAt(0);

			    ByteArrayInputStream bais = 
				new ByteArrayInputStream(attrValue);
			    BERDecoder valueDecoder = new BERDecoder(bais);
			    date = valueDecoder.decodeGeneralizedTime();
			    dateCount++;
			}
		    }

		    X509Certificate cert = (X509Certificate)obj;

		    // Without localKeyId the alias is the hex SHA-1 digest of the certificate encoding; if
		    // that computation throws, the alias stays empty.
		    if(aliasCount <= 0)
		    {
			try
			{
			    MessageDigest md = MessageDigest.getInstance("SHA1");
			    byte[] mdcert = md.digest(cert.getEncoded());
			    alias = com.lordara.cryptox.util.Hex.dumpHex(mdcert);
			}
			catch(Exception ex)
			{
			}
		    }

		    CertificateEntry centry = new CertificateEntry(cert,date);

		    // As with keys, a later certificate under the same alias replaces the earlier one.
		    certs.put(alias, centry);

		    if(INISAFEPKI.getInstance().isPrint)
		    {
			System.out.println(
			    (new StringBuffer("cert entry ")).append(
			    alias).append("  loaded").toString());
		    }
		}
	    }

	    // a key without a chain takes the certificate of its localKeyId
	    Enumeration keyAliases = keys.keys();
	    // Runs only after every SafeContents is read because the matching certificate may come
	    // before or after its key; the certificate entry is moved rather than copied, so
	    // engineSize does not count it twice.
	    while(keyAliases.hasMoreElements())
	    {
		String alias = (String)keyAliases.nextElement();
		PrivateKeyEntry pentry = (PrivateKeyEntry)keys.get(alias);
		if(pentry.getCertificateChain() == null && certs.containsKey(alias))
		{
		    keys.put(alias, new PrivateKeyEntry(pentry.getPrivateKey(),
			new Certificate[] {
			((CertificateEntry)certs.remove(alias)).getCertificate() },
			pentry.getCreationDate()));
		}
	    }

	    // Built last so the list reflects the merged tables.
	    makeTotalAliases();
	    // all keys and certs are in the hash tables keys and certs
	}
	catch(IOException ex)
	{
	    // IO errors, including a failed MAC, pass through; anything else, such as a cast or
	    // decoding fault, is printed and becomes CertificateException.
	    throw ex;
	}
	catch(Exception ex)
	{
	    ex.printStackTrace();
	    throw new CertificateException(ex.toString());
	}
    }

    /*
     * make certificate entry from certificate
     */
    public void engineSetCertificateEntry(String alias, 
	java.security.cert.Certificate cert)
	throws KeyStoreException
    {
	// Replaces any certificate entry under the alias and stamps the current time as its creation
	// date.
	certs.put(alias, new CertificateEntry(cert, new Date()));
	addToTotalAliases(alias);
    }

    public void engineSetKeyEntry(String alias, byte[] key, 
    java.security.cert.Certificate[] chain)
	throws KeyStoreException
    {
	try
	{
	    // The bytes must parse as an EncryptedPrivateKeyInfo and are stored still encrypted, so
	    // engineGetKey later needs the password they were made with.
	    EncryptedPrivateKeyInfo epki = 
		new EncryptedPrivateKeyInfo(key);

	    keys.put(alias, new PrivateKeyEntry(
		epki, chain, new Date()));

	    addToTotalAliases(alias);
	}
	catch(Exception ex)
	{
	    throw new KeyStoreException(ex.toString());
	}
    }

    public void engineSetKeyEntry(String alias, java.security.Key key,
	char[] password, java.security.cert.Certificate[] chain)
	throws KeyStoreException
    {
	try
	{
	    // Thrown inside the try but rethrown unchanged by the first catch.
	    if(!(key instanceof PrivateKey))
	    {
		throw new KeyStoreException("not a Private Key");
	    }

	    PrivateKey privkey = (PrivateKey)key;

	    // A fresh 8-byte salt and 2048 iterations on each call; the DER parameters built below are
	    // what engineGetKey decodes.
	    byte[] salt = randomSalt();
	    int iteration = 2048;

	    DEREncoder encoder = new DEREncoder();
	    int seqId = encoder.encodeSequence();
	    encoder.encodeOctetString(salt);
	    encoder.encodeInteger(iteration);
	    encoder.endOf(seqId);

	    // make a EncryptedPrivateKeyInfo
	    String algorithm = "PBEWithSHAAnd3KeyTripleDES";

	    // The key's default encoding, which for private keys is normally PKCS#8, is what gets
	    // encrypted.
	    byte[] unencryptedData = privkey.getEncoded();

	    // get the SecretKey with password
	    PBEKeySpec16 keySpec = new PBEKeySpec16(password);
	    SecretKeyFactory secretKeyFactory = 
		SecretKeyFactory.getInstance(algorithm);
	
	    SecretKey secKey =
		secretKeyFactory.generateSecret(keySpec);

	    // The algorithm name and its salt and iteration parameters travel with the ciphertext, so
	    // decryption needs only the password.
	    AlgorithmID algorithmID = new AlgorithmID(algorithm,
		encoder.toByteArray());

	    // make parameter spec with salt and iteration
	    PBEParameterSpec paramSpec = new PBEParameterSpec(salt, iteration);

	    // get the cipher with algorithm name, 1 is encrypt mode
	    Cipher cipher = Cipher.getInstance(algorithm);
	    cipher.init(Cipher.ENCRYPT_MODE, secKey, paramSpec);

	    byte[] encryptedData = cipher.doFinal(unencryptedData);

	    EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo();
	    epki.setEncryptedData(encryptedData);
	    epki.setAlgorithmID(algorithmID);

	    // Only the encrypted form is kept, together with the chain and the current time as the
	    // creation date.
	    keys.put(alias, new PrivateKeyEntry(epki,chain,new Date()));

	    addToTotalAliases(alias);
	}
	catch(KeyStoreException ex)
	{
	    throw ex;
	}
	catch(Exception ex)
	{
	    ex.printStackTrace();
	    throw new KeyStoreException(ex.toString());
	}
    }

    public int engineSize()
    {
	// Sums both tables, so an alias set as both a key entry and a certificate entry counts twice.
	return certs.size() + keys.size();
    }

    private static byte[] randomSalt()
    {
	// Eight bytes from a new SecureRandom, used both for key encryption salts and for the MAC
	// salt.
	byte[] salt = new byte[8];
	new SecureRandom().nextBytes(salt);
	return salt;
    }

    public void engineStore(java.io.OutputStream output,
    char[] password)
	throws java.io.IOException,
	java.security.NoSuchAlgorithmException,
	java.security.cert.CertificateException
    {
	try
	{
	    // Writes one SafeContents per key entry and then one per certificate entry, the layout
	    // engineLoad reads back.
	    PFX pfx = new PFX();
	    SafeContents safeContents;

	    Enumeration keyNames = keys.keys();

	    while(keyNames.hasMoreElements())
	    {
		safeContents = new SafeContents();

		String alias = (String)keyNames.nextElement();

		PrivateKeyEntry pke = (PrivateKeyEntry)keys.get(alias);

		DEREncoder enc = new DEREncoder();
		// localKeyId carries the alias bytes so that engineLoad can recover the alias.
		enc.encodeOctetString(alias.getBytes());

		Attribute localKID = new Attribute("localKeyId");
		localKID.add(enc.toByteArray());

		enc = new DEREncoder();
		enc.encodeGeneralizedTime(pke.getCreationDate());

		Attribute creationDate = new Attribute("dateOfBirth");
		creationDate.add(enc.toByteArray());

		Attributes attrs = new Attributes();
		attrs.add(localKID);
		attrs.add(creationDate);

		// The key bag goes first so that engineLoad recognises this SafeContents as a key entry.
		safeContents.addEncryptedPrivateKey(
		    pke.getPrivateKey(), attrs);

		// set certificate chain, cert for user and others
		java.security.cert.Certificate[] certchain =
		    pke.getCertificateChain();

		if(certchain != null && certchain.length != 0)
		{
		    // The chain head shares the key's attributes and the other certificates get an empty
		    // attribute set; on reload they are read back by position.
		    safeContents.addCertificate(
			certchain[0], attrs);

		    Attributes nullAttr = new Attributes();

		    for(int i = 1; i < certchain.length; i++)
		    {
			safeContents.addCertificate(
			    certchain[i], nullAttr);
		    }
		}

		// add safecontents in pfx
		pfx.addSafeContents(safeContents);
	    }

	    // set certificate, cert must be alone
	    keyNames = certs.keys();

	    // Each standalone certificate gets its own SafeContents so that its first bag is a
	    // certificate.
	    while(keyNames.hasMoreElements())
	    {
		safeContents = new SafeContents();

		String alias = (String)keyNames.nextElement();
		CertificateEntry certEntry = (CertificateEntry)certs.get(alias);

		DEREncoder enc = new DEREncoder();
		enc.encodeOctetString(alias.getBytes());

		Attribute localKID = new Attribute("localKeyId");
		localKID.add(enc.toByteArray());

		enc = new DEREncoder();
		enc.encodeGeneralizedTime(certEntry.getCreationDate());

		Attribute creationDate = new Attribute("dateOfBirth");
		creationDate.add(enc.toByteArray());

		Attributes attrs = new Attributes();
		attrs.add(localKID);
		attrs.add(creationDate);
    
		safeContents.addCertificate(
		    certEntry.getCertificate(), attrs);

		// add safecontents in pfx
		pfx.addSafeContents(safeContents);
	    }

	    // 공통의 파라미터는 이곳에
	    pfx.setMacParameter("SHA1", 2048, randomSalt());

	    // Runs only after every SafeContents and the MAC parameters are in place; engineLoad
	    // checks this MAC with the same password.
	    pfx.mac(password);

	    DEREncoder denc = new DEREncoder();
	    pfx.encode(denc);

	    // The whole DER encoding is written in one call, and the stream is left open.
	    output.write(denc.toByteArray());
	}
	catch(IOException ex)
	{
	    // IO errors pass through; other failures are printed and wrapped as IOException.
	    throw ex;
	}
	catch(Exception ex)
	{
	    ex.printStackTrace();
	    throw new IOException(ex.toString());
	}
    }

    /**
     * Pairs an encrypted private key with a date through plain getters.
     */
    private class PrivKeyAndDate
    {
	EncryptedPrivateKeyInfo epki;
	Date date;
	
	public PrivKeyAndDate(EncryptedPrivateKeyInfo epki, Date date)
	{
	    this.epki = epki;
	    this.date = date;
	}

	public EncryptedPrivateKeyInfo getPrivateKey()
	{
	    return epki;
	}

	public Date getDate()
	{
	    return date;
	}
    }
}
