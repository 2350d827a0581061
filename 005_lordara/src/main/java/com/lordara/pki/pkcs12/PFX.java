package com.lordara.pki.pkcs12;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.pkcs.pkcs7.ContentInfo;
import com.lordara.pkcs.pkcs7.Data;
import com.lordara.pkcs.pkcs7.PKCS7Factory;
import com.lordara.provider.crypto.mac.HMACKey;
import com.lordara.provider.crypto.spec.PBEKeySpec16;
import com.lordara.provider.pkcs.pkcs5.PBEKey;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.PBEParameterSpec;

/**
 *	implements the PKCS12 PDUs
 */
public class PFX implements ASN1Type
{
	//Variables
	private int version = 3;
	private ContentInfo authSafe;
	private MacData macData = null;
	/**
	 * SafeContents kept in the order added or decoded; encodeAuthenticatedSafe writes them back in
	 * this order.
	 */
	private Vector safeContents = new Vector ();
	/**
	 * Encoded AuthenticatedSafe bytes that the MAC covers. Set by mac() or decode(), and reused by
	 * encode() so the written bytes are exactly the MAC'd bytes.
	 */
	private byte[] content;


	/**
	 *	PFX constructor
	 */
	public PFX ()
	{
		authSafe = new ContentInfo ();
		// Created up front so decode() can fill it in place and setMacParameter() only has to set
		// fields.
		macData = new MacData ();
	}


	/**
	 *	adds the SafeContents to authSafe
	 *
	 *	@param safeContent the authSafe
	 */
	public void addSafeContents (SafeContents safeContent)
	{
		safeContents.addElement (safeContent);
	}


	//	encodes the AuthenticatedSafe structure
	private byte[] encodeAuthenticatedSafe () throws PKCS12Exception
	{
		try
		{
			DEREncoder enc = new DEREncoder ();
			// With no SafeContents added this yields an empty SEQUENCE.
			int id = enc.encodeSequence ();
			for (int i = 0; i < safeContents.size (); i++)
			{
				SafeContents safe = (SafeContents)safeContents.elementAt (i);
				safe.encode (enc);
			}
			enc.endOf (id);
			return enc.toByteArray ();
		}
		// catch all exceptions for any encoding problems.
		catch (Exception e)
		{
			e.printStackTrace ();
			throw new PKCS12Exception (e.toString ());
		}
	}


	//	decodes the AuthenticatedSafe structure.
	private void decodeAuthenticatedSafe (byte[] bytes) throws PKCS12Exception
	{
		// catch all exceptions for any decoding problems.
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			BERDecoder dec = new BERDecoder (bais);
			int id = dec.decodeSequence ();
			// Reads SafeContents until the enclosing SEQUENCE ends. Results are appended to
			// whatever the list already holds.
			while (!dec.endOf (id))
			{
				SafeContents safe = new SafeContents ();
				safe.decode (dec);
				safeContents.addElement (safe);
			}
		}

		catch (Exception e)
		{
			e.printStackTrace ();
			throw new PKCS12Exception (e.toString ());
		}
	}


	/**
	 *	returns the safe elements
	 *
	 *	@return the safe elements
	 */
	public Enumeration elements ()
	{
		return safeContents.elements ();
	}


	/**
	 *	encodes PFX
	 *
	 *	@param enc the ASN1Encoder
	 *	@exception ASN1Exception on encoding problems
	 */
	public void encode (ASN1Encoder enc) throws ASN1Exception
	{
		int id = enc.encodeSequence (true);
		enc.encodeInteger (version);

		try
		{
			Data data = new Data ();
			// A fresh ContentInfo is built on every call, so the output content type is always
			// data.
			authSafe = new ContentInfo ();
			authSafe.setContent (data);
			// Only encoded here when neither mac() nor decode() has set it. Once it is set,
			// SafeContents added later are not written.
			if (content == null)
			{
				content = encodeAuthenticatedSafe ();
			}
			data.setContent (content);
			authSafe.encode (enc);
			if (macData != null)
			{
				macData.encode (enc);
			}
		}
		// catch all exceptions for any encoding problems.
		catch (Exception e)
		{
			e.printStackTrace ();
			throw new ASN1Exception (e.toString ());
		}
		enc.endOf (id);
	}


	/**
	 *	decodes PFX
	 *
	 *	@param dec the ASN1Decoder
	 *	@exception ASN1Exception on decoding problems
	 */
	public void decode (ASN1Decoder dec) throws ASN1Exception
	{
		int id = dec.decodeSequence ();
		version = dec.decodeIntegerAsInt();
		// catch all exceptions for any decoding problems.
		try
		{
			authSafe = new ContentInfo ();
			authSafe.decode (dec);

			/*
			   The pfx.authSafe is a ContentInfo
			   which can have the values signedData or data according to the spec.
			*/
			if (!authSafe.getContentType ().equals (PKCS7Factory.data))
			{
				// Only the data content type is handled. Any other type, such as signedData, ends
				// decoding and surfaces as ASN1Exception.
				throw new RuntimeException ("PKCS12: sign data is not yet supported");
			}
			else
			{
				Data data = (Data)authSafe.getContent ();
				if (data == null)
				{
					throw new ASN1Exception ("data is null");
				}
				// The raw received bytes are kept so verify() computes the HMAC over the exact
				// input encoding rather than a re-encoding.
				content =  data.getRawContent ();
				decodeAuthenticatedSafe (content);
			}
			boolean isMac = true;
			// macData is mandatory on input: a PFX that ends right after authSafe is rejected.
			if (dec.endOf (id))
			{
				isMac = false;
				throw new ASN1Exception ("PKCS12: mac data is missing");
			}

			macData.decode (dec);
			isMac = true;
			dec.endOf (id);
		}
		// catch all exceptions for any decoding problems.
		catch (Exception e)
		{
			e.printStackTrace ();
			// Every failure, including the RuntimeException above, becomes an ASN1Exception
			// carrying only the message text.
			throw new ASN1Exception (e.toString ());
		}

	}


	/**
	 *	sets mac parameter
	 *
	 *	@param algorithm the mac algorithm
	 *	@param iteration the iteration count
	 *	@param salt the salt byte[]
	 */
	public void setMacParameter (String algorithm, int iteration, byte[] salt)
	{
		if (macData == null)
		{
			macData = new MacData ();
		}
		// These values are read by mac() when deriving the key, so call this before mac().
		macData.setAlgorithm (algorithm);
		macData.setIteration (iteration);
		macData.setSalt (salt);
	}


	/**
	 *	compute MAC
	 *
	 *	@param password the password
	 *	@exception PKCS12Exception PKCS12Exception
	 */
	public void mac (char[] password) throws PKCS12Exception
	{
		// Each SafeContents is encrypted before encoding, so the MAC covers the encrypted form.
		// content is then fixed for encode().
		for (int i = 0; i < safeContents.size (); i++)
		{
			((SafeContents)safeContents.elementAt (i)).encrypt (password);
		}
		content = encodeAuthenticatedSafe ();
		try {
			if (macData == null)
			{
				macData = new MacData ();
				macData.setAlgorithm ("SHA1");
				macData.setSalt ("Lordara.".getBytes ());
				macData.setIteration (2048);
			}
			byte[] salt = macData.getSalt ();
			String algorithm = macData.getAlgorithm ();
			int iteration = macData.getIteration ();
			PBEKeySpec16 keySpec = new PBEKeySpec16 (password);
			SecretKeyFactory kf = SecretKeyFactory.getInstance ("PKCS5");
			PBEKey pbeKey = (PBEKey)kf.generateSecret (keySpec);
			PBEParameterSpec paramSpec = new PBEParameterSpec (salt, iteration);
			PBKDFForPKCS12 pbkdf = new PBKDFForPKCS12 ();
			MessageDigest md = MessageDigest.getInstance (algorithm);
			// PKCS#12 key derivation with the MAC-key purpose. The key length equals the digest
			// length, e.g. 20 bytes for SHA1.
			byte[] dkey = pbkdf.process (pbeKey, paramSpec, md, md.getDigestLength (), PBKDFForPKCS12.MAC_KEY_MATERIAL);
			HMACKey secretkey = new HMACKey (dkey);
			Mac mac = null;
			try
			{
				// The Mac name is built from the digest name, e.g. "HMACwithSHA1". Only
				// NoSuchProviderException triggers the retry under the other provider spelling.
				mac = Mac.getInstance ("HMACwith" + algorithm, "Lordara");
			}
			catch (NoSuchProviderException nspe)
			{
				mac = Mac.getInstance ("HMACwith" + algorithm, "LORDARA");
			}
			mac.init (secretkey);
			byte[] macedContent = mac.doFinal (content);
			// Stored in macData and written out by encode().
			macData.setDigest (macedContent);
		}
		// catch all exceptions for any MAC computation problems.
		catch (Exception e)
		{
			e.printStackTrace ();
			throw new PKCS12Exception (e.toString ());
		}
	}


	/**
	 *	verify the MAC
	 *
	 *	@param password the password
	 *	@return the success/failure
	 *	@exception PKCS12Exception PKCS12Exception
	 */
	public boolean verify (char[] password) throws PKCS12Exception
	{
		try
		{
			// Requires a prior decode(), which supplies macData and content. The derivation must
			// match mac() step for step, or files written by mac() will not verify.
			String algorithm = macData.getAlgorithm ();
			byte[] salt = macData.getSalt ();
			int iteration = macData.getIteration ();
			byte[] macedContent = macData.getDigest ();

			PBEKeySpec16 keySpec = new PBEKeySpec16 (password);
			SecretKeyFactory kf = null;
			try
			{
				kf = SecretKeyFactory.getInstance ("PKCS5", "Lordara");
			}
			catch (NoSuchProviderException nspe)
			{
				kf = SecretKeyFactory.getInstance ("PKCS5", "LORDARA");
			}
			PBEKey pbeKey = (PBEKey)kf.generateSecret (keySpec);
			PBEParameterSpec paramSpec = new PBEParameterSpec (salt, iteration);

			PBKDFForPKCS12 pbkdf = new PBKDFForPKCS12 ();
			MessageDigest md = MessageDigest.getInstance (algorithm);
			byte[] dkey = pbkdf.process (pbeKey, paramSpec, md, md.getDigestLength (), PBKDFForPKCS12.MAC_KEY_MATERIAL);

			HMACKey secretkey = new HMACKey (dkey);

			Mac mac = null;
			try
			{
				mac = Mac.getInstance ("HMACwith" + algorithm, "Lordara");
			}
			catch (NoSuchProviderException nspe)
			{
				mac = Mac.getInstance ("HMACwith" + algorithm, "LORDARA");
			}
			mac.init (secretkey);
			byte[] computedMac = mac.doFinal (content);

			// A wrong password gives false here rather than an exception.
			return byteArrayCompare (computedMac, macedContent);
		}
		// catch all exceptions for any MAC verification problems.
		catch (Exception e)
		{
			e.printStackTrace ();
			throw new PKCS12Exception (e.toString ());
		}
	}


	// Compare the two byte arrays for equality of each value.
	public static boolean byteArrayCompare (byte[] first, byte[] second)
	{
		// Sanity check.
		if (first.length != second.length)
		{
			// Arrays of different length never match. A null argument throws NullPointerException.
			return false;
		}

		// Compare value each byte.
		for (int i=0; i<first.length; i++)
		{
			if (first[i] != second[i])
			{
				return false;
			}
		}

		return true;
	}
}
