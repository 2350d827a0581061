package com.lordara.pki.pkcs12;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attributes;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.pkcs.pkcs7.ContentInfo;
import com.lordara.pkcs.pkcs7.Data;
import com.lordara.pkcs.pkcs7.EncryptedContentInfo;
import com.lordara.pkcs.pkcs7.EncryptedData;
import com.lordara.pkcs.pkcs7.PKCS7Factory;
import com.lordara.pkcs.pkcs7.PKCS7Type;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.provider.crypto.spec.PBEKeySpec16;

import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.spec.PBEParameterSpec;

/**
 *	a SafeContents (SEQUENCE OF SafeBag) of the AuthenticatedSafe, in its
 *	ContentInfo: Data when plain (mode 1), EncryptedData when encrypted with
 *	a password (mode 2); other content types are mode 0.
 */
public class SafeContents implements ASN1Type
{
	//Variables
	private int mode = 1;
	private Vector safeBags = new Vector ();
	private String algorithm;
	private EncryptedData encryptedData;


	public SafeContents ()
	{
	}


	/**
	 *	@return 1 plain, 2 encrypted, 0 other
	 */
	public int getMode ()
	{
		return mode;
	}


	/**
	 *	sets the PBE algorithm that encrypt(char[]) encrypts this safe with
	 *
	 *	@param algorithm PBE algorithm name, e.g. PBEWithSHAAnd40BitRC2
	 */
	public void setAlgorithm (String algorithm)
	{
		this.algorithm = algorithm;
	}


	public void addEncryptedPrivateKey (EncryptedPrivateKeyInfo epki, Attributes attrs)
	{
		safeBags.addElement (new SafeBag (BagFactory.pkcs8ShroudedKeyBag, epki, attrs));
	}


	public void addCertificate (Certificate cert, Attributes attrs)
	{
		safeBags.addElement (new SafeBag (BagFactory.certBag, cert, attrs));
	}


	public Enumeration elements ()
	{
		return safeBags.elements ();
	}


	public int getSafeBagSize ()
	{
		return safeBags.size ();
	}


	public SafeBag getSafeBagAt (int index)
	{
		return (SafeBag)safeBags.elementAt (index);
	}


	/**
	 *	encrypts the bags with the password, when an algorithm is set
	 *	(random 8-byte salt, 2048 iterations)
	 *
	 *	@param password the password
	 *	@exception PKCS12Exception on encoding or encryption problems
	 */
	public void encrypt (char[] password) throws PKCS12Exception
	{
		if (algorithm == null)
		{
			return;
		}
		try
		{
			byte[] salt = new byte[8];
			new SecureRandom ().nextBytes (salt);
			DEREncoder enc = new DEREncoder ();
			int id = enc.encodeSequence ();
			enc.encodeOctetString (salt);
			enc.encodeInteger (2048);
			enc.endOf (id);
			AlgorithmID aid = new AlgorithmID (algorithm, enc.toByteArray ());
			EncryptedData ed = new EncryptedData ();
			EncryptedContentInfo eci = ed.getEncryptedContentInfo ();
			eci.setContentType (PKCS7Factory.data);
			eci.setContentEncryptionAlgorithm (aid);
			eci.encrypt (pbeCipher (Cipher.ENCRYPT_MODE, aid, password), encodeSafeBags ());
			encryptedData = ed;
			mode = 2;
		}
		catch (Exception e)
		{
			throw new PKCS12Exception (e.toString ());
		}
	}


	/**
	 *	decrypts the bags of an encrypted safe
	 *
	 *	@param password the password
	 *	@exception PKCS12Exception on a wrong password or decoding problems
	 */
	public void decrypt (char[] password) throws PKCS12Exception
	{
		try
		{
			EncryptedContentInfo eci = encryptedData.getEncryptedContentInfo ();
			Cipher cip = pbeCipher (Cipher.DECRYPT_MODE, eci.getContentEncryptionAlgorithm (), password);
			decodeSafeBags (cip.doFinal (eci.getEncryptedContent ()));
			algorithm = eci.getContentEncryptionAlgorithm ().getAlgName ();
		}
		catch (Exception e)
		{
			throw new PKCS12Exception (e.toString ());
		}
	}


	//	the cipher for a PBE algorithm whose parameter is SEQUENCE {salt, iterations}
	private static Cipher pbeCipher (int opmode, AlgorithmID aid, char[] password) throws Exception
	{
		DERDecoder dec = new DERDecoder (aid.getParameter ());
		int id = dec.decodeSequence ();
		byte[] salt = dec.decodeOctetString ();
		int iteration = dec.decodeIntegerAsInt ();
		dec.endOf (id);
		SecretKeyFactory skf = SecretKeyFactory.getInstance (aid.getAlgName ());
		Cipher cip = Cipher.getInstance (aid.getAlgName ());
		cip.init (opmode, skf.generateSecret (new PBEKeySpec16 (password)), new PBEParameterSpec (salt, iteration));
		return cip;
	}


	private byte[] encodeSafeBags () throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder ();
		int id = enc.encodeSequenceOf ();
		for (int i = 0; i < safeBags.size (); i++)
		{
			getSafeBagAt (i).encode (enc);
		}
		enc.endOf (id);
		return enc.toByteArray ();
	}


	private void decodeSafeBags (byte[] bytes) throws ASN1Exception
	{
		BERDecoder dec = new BERDecoder (bytes);
		safeBags.removeAllElements ();
		int id = dec.decodeSequenceOf ();
		while (!dec.endOf (id))
		{
			SafeBag bag = new SafeBag ();
			bag.decode (dec);
			safeBags.addElement (bag);
		}
	}


	public void encode (ASN1Encoder enc) throws ASN1Exception
	{
		ContentInfo ci = new ContentInfo ();
		if (mode == 2)
		{
			ci.setContent (encryptedData);
		}
		else
		{
			ci.setContent (new Data (encodeSafeBags ()));
		}
		ci.encode (enc);
	}


	public void decode (ASN1Decoder dec) throws ASN1Exception
	{
		ContentInfo ci = new ContentInfo ();
		ci.decode (dec);
		PKCS7Type content = ci.getContent ();
		safeBags.removeAllElements ();
		if (content instanceof Data)
		{
			mode = 1;
			decodeSafeBags (((Data)content).getRawContent ());
		}
		else if (content instanceof EncryptedData)
		{
			mode = 2;
			encryptedData = (EncryptedData)content;
		}
		else
		{
			mode = 0;
		}
	}
}
