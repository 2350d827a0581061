/*
 * Keeps private keys paired with certificates, plus loose certificates, in two alias-keyed tables,
 * and reads or writes them as a PKCS#12 PFX stream. load decodes a PFX, checks its MAC with the
 * password and decrypts encrypted safe contents. It then sorts each bag into certificates, private
 * keys (decrypting encrypted ones from their bag's PBE parameters) or CRLs, and finally pairs keys
 * and certificates that share an alias. store goes the other way: it encrypts each key, places
 * certificates in a separate encrypted safe contents, and MACs the whole PFX before DER-encoding
 * it. load adds to whatever the tables already hold, and both paths draw generated aliases from
 * one shared counter.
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
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.pkcs.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.pki.INISAFEPKI;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.spec.PBEKeySpec16;
import com.lordara.x509.X509CRLImpl;
import com.lordara.x509.X509CertImpl;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 *	Implimentation of PKCS12 API.
 */
public class PKCS12
{
	//Variables
	private Hashtable certs;
	/**
	 * Alias to CertificateAndPrivateKey; filled by addKeyPair and by load's pairing step, and each
	 * entry becomes an encrypted key bag plus a certificate bag in store.
	 */
	private Hashtable keyPairs = new Hashtable ();
	/**
	 * Counter behind the generated "special" aliases; addCertificate and load share it, so after
	 * two addCertificate calls load's first generated alias is "special2".
	 */
	private int aliasIndex = 0;
	/**
	 * Target file for CRL bags met during load; null makes load skip CRLs.
	 */
	private String filename;


	/*	constructor */
	public PKCS12 ()
	{
		// No CRL output file, so load ignores CRL bags.
		this (null);
	}


	public PKCS12 (String filename)
	{
		certs = new Hashtable ();
		this.filename = filename;
	}


	public void addKeyPair (String alias, PrivateKey key, Certificate cert)
	{
		// Hashtable.put replaces any pair already stored under the same alias and throws
		// NullPointerException for a null alias or value.
		keyPairs.put (alias, new CertificateAndPrivateKey (cert, key));
	}


	public void addCertificate (Certificate cert)
	{
		// Generated aliases take no part in key pairing, and store writes these certificates
		// without attributes.
		String alias = "special" + Integer.toString (aliasIndex++);
		certs.put (alias, cert);
	}


	public PrivateKey getPrivateKey (String alias)
	{
		return null;
	}


	public Certificate getCertificate (String alias)
	{
		return null;
	}


	public Enumeration getKeyPairs ()
	{
		return keyPairs.elements ();
	}


	public Enumeration getCertificates ()
	{
		return certs.elements ();
	}


	/**
	 * Returns the MAC check result, but bags are still read and added when it is false; any
	 * exception becomes an IOException, and entries added before the failure stay in the tables.
	 */
	public boolean load (char[] password, InputStream is) throws IOException
	{
		try
		{
			PFX pfx = new PFX ();
			BERDecoder dec = new BERDecoder (is);
			pfx.decode (dec);
			boolean ret = pfx.verify (password);
			Enumeration enu = pfx.elements ();
			// Decoded keys wait here until the final loop matches them to certificates by alias.
			Hashtable keys = new Hashtable ();
			while (enu.hasMoreElements ())
			{
				SafeContents safe = (SafeContents)enu.nextElement ();
				switch (safe.getMode ())
				{
					// encrypted safe contents
					case 2:
					{
						// Encrypted safe contents use the same password as the MAC.
						safe.decrypt (password);
					} break;
					default:
					{
					} break;
				}
				Enumeration enu2 = safe.elements ();
				int j = 0;
				while (enu2.hasMoreElements ())
				{
					SafeBag bag = (SafeBag)enu2.nextElement ();
					Object obj = bag.getBagValue ();
					String alias = null;
					// A certificate's alias is the hex dump of the OCTET STRING inside the first
					// localKeyId value; without that attribute it gets a generated alias and so
					// can never pair with a key.
					if ((obj instanceof X509Certificate) || (obj instanceof X509CertImpl))
					{
						Attributes attrs = bag.getBagAttr ();
						if (attrs != null)
						{
							Enumeration enu3 = attrs.elements ();
							if (enu3.hasMoreElements ())
							{
								Attribute attr = attrs.get ("localKeyId");
								if (attr != null)
								{
									byte[] attrValue = attr.attributeAt (0);
									ByteArrayInputStream bais = new ByteArrayInputStream (attrValue);
									BERDecoder dec2 = new BERDecoder (bais);
									byte[] keyId = dec2.decodeOctetString ();
									alias = Hex.dumpHex (keyId);
								}
								else
								{
									alias = "special" + Integer.toString (aliasIndex++);
								}
							}
							else
							{
								alias = "special" + Integer.toString (aliasIndex++);
							}
						}
						else
						{
							alias = "special" + Integer.toString (aliasIndex++);
						}
						X509Certificate cert = (X509Certificate)obj;
						certs.put (alias, cert);
					}
					else if (obj instanceof PrivateKeyInfo)
					{
						// Keys without localKeyId keep the empty alias, overwrite one another in
						// keys, and are skipped by the pairing loop.
						alias = "";
						Attributes attrs = bag.getBagAttr ();
						if (attrs != null)
						{
							Enumeration enu3 = attrs.elements ();
							if (enu3.hasMoreElements ())
							{
								Attribute attr = attrs.get ("localKeyId");
								if (attr != null)
								{
									byte[] attrValue = attr.attributeAt (0);
									ByteArrayInputStream bais = new ByteArrayInputStream (attrValue);
									BERDecoder dec2 = new BERDecoder (bais);
									byte[] keyId = dec2.decodeOctetString ();
									alias = Hex.dumpHex (keyId);
								}
							}
						}
						PrivateKeyInfo epki = (PrivateKeyInfo)obj;
						// The spec supplies a KeyFactory matching the encoded key's algorithm,
						// which then builds the PrivateKey.
						EnhancedPKCS8EncodedKeySpec epkcsspec = new EnhancedPKCS8EncodedKeySpec (epki.getEncoded ());
							KeyFactory kf = epkcsspec.getKeyFactory ();
						PrivateKey privkey = kf.generatePrivate (epkcsspec);
						keys.put (alias, privkey);
					}
					else if (obj instanceof EncryptedPrivateKeyInfo)
					{
						alias = "";
						Attributes attrs = bag.getBagAttr ();
						if (attrs != null)
						{
							Enumeration enu3 = attrs.elements ();
							if (enu3.hasMoreElements ())
							{
								Attribute attr = attrs.get ("localKeyId");
								if (attr != null)
								{
									byte[] attrValue = attr.attributeAt (0);
									ByteArrayInputStream bais = new ByteArrayInputStream (attrValue);
									BERDecoder dec2 = new BERDecoder (bais);
									byte[] keyId = dec2.decodeOctetString ();
									alias = Hex.dumpHex (keyId);
								}
							}
						}
						EncryptedPrivateKeyInfo epki = (EncryptedPrivateKeyInfo)obj;
						AlgorithmID aid = epki.getAlgorithmID ();
						String algorithm = aid.getAlgName ();
						// The parameters are parsed as SEQUENCE { salt OCTET STRING, iterations
						// INTEGER }, the same layout store writes.
						byte[] param = aid.getParameter ();
						DERDecoder dec3 = new DERDecoder (param);
						int id = dec3.decodeSequence ();
						byte[] salt = dec3.decodeOctetString ();
						int iteration = dec3.decodeIntegerAsInt ();
						dec3.endOf (id);
						// The key is derived from the same password used for the MAC and for the
						// encrypted safe contents.
						PBEKeySpec16 keySpec = new PBEKeySpec16 (password);
						SecretKeyFactory skf = SecretKeyFactory.getInstance (algorithm);
						SecretKey secKey = skf.generateSecret (keySpec);
						PBEParameterSpec paramSpec = new PBEParameterSpec (salt, iteration);
						Cipher cip = Cipher.getInstance (algorithm);
						// 2: decrypt mode
						cip.init (Cipher.DECRYPT_MODE, secKey, paramSpec);
						// A wrong password surfaces here as an exception, which load rethrows as
						// IOException.
						byte[] decryptedData = cip.doFinal (epki.getEncryptedData ());
						EnhancedPKCS8EncodedKeySpec epkcsspec = new EnhancedPKCS8EncodedKeySpec (decryptedData);
							KeyFactory kf = epkcsspec.getKeyFactory ();
						PrivateKey privkey = kf.generatePrivate (epkcsspec);
						keys.put (alias, privkey);
					}
					else if (obj instanceof CRL)
					{
						if (filename == null)
						{
							continue;
						}
						// The cast requires the CRL to be an X509CRLImpl; FileOutputStream
						// truncates, so each CRL replaces the one written before.
						X509CRLImpl crl = (X509CRLImpl)obj;
						FileOutputStream fos = new FileOutputStream (filename);
						fos.write (crl.getEncoded ());
						fos.close ();

						byte[] enc = crl.getEncoded ();
					}
					else
					{
						// Unrecognised bags are dropped, and printed only when the flag is set.
						if (INISAFEPKI.getInstance ().isPrint)
						{
							System.out.println ("Unknown: " + bag.getBagId ());
						}
					}
				}
			}
			// Only aliases found in both tables are moved into keyPairs; unmatched keys are lost
			// with the local table, while unmatched certificates stay in certs.
			Enumeration aliases = keys.keys ();
			while (aliases.hasMoreElements ())
			{
				String alias = (String)aliases.nextElement ();
				if (alias.equals (""))
				{
					continue;
				}
				if (certs.get (alias) == null)
				{
					continue;
				}
				Certificate cert = (Certificate)certs.remove (alias);
				PrivateKey privkey = (PrivateKey)keys.remove (alias);
				CertificateAndPrivateKey capk = new CertificateAndPrivateKey (cert, privkey);
				keyPairs.put (alias, capk);
			}
			return ret;
		}
		//catch all exceptions
		catch (Exception e)
		{
			e.printStackTrace ();
			throw new IOException (e.toString ());
		}
	}


	/**
	 * Writes the DER encoding to os without closing it.
	 */
	public void store (char[] password, OutputStream os) throws IOException
	{
		try
		{
			SafeContents privSC = new SafeContents ();
			SafeContents certSC = new SafeContents ();
			PBEKeySpec keySpec = new PBEKeySpec (password);
			Attribute attr;
			Enumeration enu = keyPairs.keys ();
			while (enu.hasMoreElements ())
			{
				String alias = (String)enu.nextElement ();
				CertificateAndPrivateKey capk =
					(CertificateAndPrivateKey)keyPairs.get (alias);
				PrivateKey privkey = capk.getPrivateKey ();
				// Each key gets a fresh random 8-byte salt and 2048 iterations, DER-encoded so
				// that load's parameter parser can read them back.
				byte[] salt = new byte[8];
				new SecureRandom ().nextBytes (salt);
				int iteration = 2048;
				DEREncoder enc = new DEREncoder ();
				int seqId = enc.encodeSequence ();
				enc.encodeOctetString (salt);
				enc.encodeInteger (iteration);
				enc.endOf (seqId);
				String algorithm = "PBEWithSHAAnd3KeyTripleDES";
				byte[] unencryptedData = privkey.getEncoded ();
				PBEKeySpec16 keySpec16 = new PBEKeySpec16 (password);
				SecretKeyFactory skf = SecretKeyFactory.getInstance (algorithm);
				SecretKey secKey = skf.generateSecret (keySpec16);
				// The parameters travel inside the AlgorithmID, which is how load later recovers
				// the salt and iteration count.
				AlgorithmID algorithmID = new AlgorithmID (algorithm, enc.toByteArray ());
				PBEParameterSpec paramSpec = new PBEParameterSpec (salt, iteration);
				Cipher cip = Cipher.getInstance (algorithm);
				// 1: encrypt mode
				cip.init (Cipher.ENCRYPT_MODE, secKey, paramSpec);
				byte[] encryptedData = cip.doFinal (unencryptedData);
				EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo ();
				epki.setEncryptedData (encryptedData);
				epki.setAlgorithmID (algorithmID);

				enc = new DEREncoder ();
				// localKeyId holds the alias bytes in the platform charset; one Attributes object
				// is attached to both the key bag and the certificate bag, and this is what links
				// them on reload.
				enc.encodeOctetString (alias.getBytes ());
				attr = new Attribute ("localKeyId");
				attr.add (enc.toByteArray ());
				Attributes attrs = new Attributes ();
				attrs.add (attr);
				privSC.addEncryptedPrivateKey (epki, attrs);
				Certificate cert = capk.getCertificate ();
				certSC.addCertificate (cert, attrs);
			}
			// Loose certificates are written without attributes, so a later load gives them
			// generated aliases.
			enu = certs.elements ();
			while (enu.hasMoreElements ())
			{
				Certificate cert = (Certificate)enu.nextElement ();
				certSC.addCertificate (cert, null);
			}

			// Only the certificate safe contents gets an algorithm set here; keys are already
			// encrypted one by one above.
			certSC.setAlgorithm ("PBEWithSHAAnd40BitRC2");
			PFX pfx = new PFX ();
			pfx.addSafeContents (privSC);
			pfx.addSafeContents (certSC);
			byte[] macSalt = new byte[8];
			new SecureRandom ().nextBytes (macSalt);
			// MAC parameters must be set before mac(password), and the MAC must be computed before
			// encode so that it is part of the output.
			pfx.setMacParameter ("SHA1", 2048, macSalt);
			pfx.mac (password);
			DEREncoder enc = new DEREncoder ();
			pfx.encode (enc);
			// The whole encoding is built in memory and written in one call.
			os.write (enc.toByteArray ());
		}
		//catch all exceptions
		catch (Exception e)
		{
			e.printStackTrace ();
			throw new IOException (e.toString ());
		}
	}
}
