/*
 * Loads a password-protected PKCS#8 private key from a file, parses X.509 certificates from PEM or
 * DER bytes, and runs SEED/CBC/PKCS5Padding encryption and decryption. seedEncrypt and seedDecrypt
 * both delegate to doSymmetricCipher, which builds a fresh key and cipher on every call. The
 * byte-array loadCertificate strips PEM armor and then hands off to the stream overload. Every
 * lookup names the provider "Lordara", so it must be registered first, as main does before
 * anything else.
 */
package com.lordara.inibase.helper;

import com.lordara.asn1.ASN1Exception;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.cryptox.util.Hex;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

public final class INICryptoHelper
{
	public static final String PEM_BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";
	public static final String PEM_END_CERTIFICATE = "-----END CERTIFICATE-----";

	/**
	 * 암호화된 PKCS#8 개인키 파일을 비밀번호로 복호화해서 리턴한다.
	 * @param filePath 개인키 파일 경로
	 * @param password 개인키 비밀번호
	 * @return 복호화된 개인키. 패딩/블럭 오류 시 null.
	 */
	public static PrivateKey loadPrivateKey( String filePath, String password) 
		throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchProviderException, BadPaddingException, InvalidParameterSpecException, ASN1Exception, IOException
	{
		PrivateKey pkey = null;
		
		FileInputStream in = null;
		DataInputStream dis = null;

		try
		{
			try
			{
				File keyFile = new File(filePath);

				// A missing file raises FileNotFoundException rather than returning null.
				if (keyFile.exists())
				{
					char[] pw = password.toCharArray();

					in = new FileInputStream(filePath);
					dis = new DataInputStream(in);
					// The buffer size comes from available(), and readFully then fills exactly
					// that many bytes, so the whole key file is read in one pass.
					int len = dis.available();
					if (len > Integer.MAX_VALUE || len < Integer.MIN_VALUE)
					{
						throw new IOException();
					}
					byte[] fileBytes = new byte[len];

					dis.readFully(fileBytes);

					EncryptedPrivateKeyInfo encPKInfo = new EncryptedPrivateKeyInfo(fileBytes);
					
					// The password becomes a PBE key spec, and the encrypted info derives the
					// decryption key from it.
					pkey = encPKInfo.decrypt(new PBEKeySpec(pw));
					
				}
				else
				{
					throw new FileNotFoundException(filePath);
				}
			}
			catch (javax.crypto.NoSuchPaddingException e)
			{
				// Padding and block-size failures from javax.crypto are printed and swallowed
				// here, so the method returns null instead of throwing.
				e.printStackTrace();
			}
			catch (javax.crypto.IllegalBlockSizeException e)
			{
				e.printStackTrace();
			}
			catch (javax.crypto.BadPaddingException e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			// Only the file stream is closed; dis wraps that same stream.
			if (in != null)
			{
				in.close();
			}
		}

		return pkey;
	}
	

	/**
	 * SEED/CBC/PKCS5Padding 암호화.
	 * @param key SEED 암.복호화 키
	 * @param iv CBC 모드의 IV 값
	 * @param plain 암호화 할 평문 데이터
	 * @return 암호화 된 데이터
	 */
	public static byte[] seedEncrypt( byte[] key, byte[] iv, byte[] plain)
		throws NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, InvalidKeySpecException, NoSuchProviderException, IllegalStateException
	{
		// opmode 1 : 암호화
		return doSymmetricCipher( "SEED", "SEED/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, key, iv, plain);
	}

	
	/**
	 * SEED/CBC/PKCS5Padding 복호화.
	 * @param key SEED 암.복호화 키
	 * @param iv CBC 모드의 IV 값
	 * @param cipher 복호화 할 암호문 데이터
	 * @return 복호화 된 데이터
	 */
	public static byte[] seedDecrypt( byte[] key, byte[] iv, byte[] cipher)
		throws NoSuchProviderException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, IllegalStateException
	{
		// opmode 2 : 복호화
		return doSymmetricCipher( "SEED", "SEED/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, key, iv, cipher);
	}

	
	/**
	 * Shared by both SEED methods; opmode selects encryption or decryption, while the key, IV and
	 * algorithm names are the same for both.
	 */
	private static byte[] doSymmetricCipher( String keyAlgorithm, String cipherAlgorithm, int opmode, byte[] key, byte[] iv, byte[] data)
		throws NoSuchProviderException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, IllegalStateException
	{
		byte[] result = null;
		
		SecretKeyFactory skf = null;
		SecretKey skey = null;

		skf = SecretKeyFactory.getInstance( keyAlgorithm, "Lordara");
		SecretKeySpec ks = new SecretKeySpec( key, keyAlgorithm);
		// Raw key bytes are wrapped in a SecretKeySpec and passed through the provider's factory
		// to get a key object the provider's cipher accepts.
		skey = skf.generateSecret( ks);

		Cipher cipher= null;
		cipher = Cipher.getInstance( cipherAlgorithm, "Lordara");

		// The IV must be one SEED block, 16 bytes, for CBC mode.
		IvParameterSpec paramSpec = new IvParameterSpec( iv);
		cipher.init( opmode, skey, paramSpec);
		// One-shot call. When encrypting, PKCS5 padding rounds the length up to the next multiple
		// of 16, so 45 bytes of plaintext become 48 and 16 bytes become 32.
		result = cipher.doFinal( data);
		
		return result;
	}


	/**
	 * PEM 으로 인코딩된 인증서를 실제 X509Certificate 로 리턴한다.
	 * @param retBuffer PEM 또는 DER 인증서 데이터
	 * @return (X509Certificate)x509
	 * @throws CertificateException
	 * @throws NoSuchProviderException
	 * @throws IOException 
	 */
	public static X509Certificate loadCertificate( byte[] retBuffer) 
		throws CertificateException, NoSuchProviderException, IOException
	{
		// Bytes are decoded with the platform charset, only so the text can be checked for the PEM
		// header.
		String ret = new String( retBuffer);
		
		// PEM is detected only when the data starts exactly with the header; anything else goes to
		// the parser unchanged, as DER.
		if( ret.startsWith( PEM_BEGIN_CERTIFICATE))	{
			// The header is 27 characters, so from is 28, which skips one line-break character
			// after the header.
			int from = PEM_BEGIN_CERTIFICATE.length()+1;
			
			// The -1 drops the single character just before the END marker, which assumes a
			// one-character line break there.
			String strCert = ret.substring( from, ret.indexOf( PEM_END_CERTIFICATE)-1);
			retBuffer = Base64Util.decode( strCert.getBytes());
		}
		
		return loadCertificate( new ByteArrayInputStream( retBuffer));
	}


	/**
	 * 스트림에서 X.509 인증서를 읽어서 리턴한다.
	 * @param in 인증서 데이터 스트림
	 * @return (X509Certificate)x509
	 * @throws CertificateException
	 * @throws NoSuchProviderException
	 */
	public static X509Certificate loadCertificate( InputStream in) 
		throws CertificateException, NoSuchProviderException
	{

		CertificateFactory certf = null;

		certf = CertificateFactory.getInstance( "X.509", "Lordara");
		// generateCertificate reads one certificate from the stream.
		return (X509Certificate) certf.generateCertificate( in);
	}


	public static void main( String args[]) throws Exception
	{
		// Registers the provider that every "Lordara" lookup in this class relies on.
		LordaraProvider.addAsProvider();
		
		// The same 16-byte string supplies both the key and the IV, matching the SEED key size and
		// block size.
		String iv_string = "0123456789012345"; // 16byte 짜리 넣어야 함.
		String encode = "euc-kr";

		// Little Endian
		String encodeLE = "UTF-16LE";
	    byte[] key = iv_string.getBytes();
	    byte[] iv  = iv_string.getBytes();
	    String dec = "<?xml version=\"1.0\" encoding=\"euc-kr\" ?>한글테스트<end>";
	    // The plaintext is encoded as UTF-16LE, so each character takes two bytes before
	    // encryption.
	    byte[] rec = dec.getBytes( encodeLE);
	    byte[] rec2 = INICryptoHelper.seedEncrypt( key, iv, rec);

	    String   enc  = Hex.dumpHex( rec2);
	    String    enc2    = Hex.dumpHex( key);
	    String    enc3    = Hex.dumpHex( iv);
	    // Decodes the same UTF-16LE bytes as euc-kr, printed alongside the UTF-16LE decoding for
	    // comparison.
	    String    enc4    = new java.lang.String( rec, encode);
	    String    enc5    = new java.lang.String( rec, encodeLE);
	    String    enc6    = Hex.dumpHex( rec);
	    // Base64 form of the ciphertext, printed next to the hex dump.
	    String    enc7    = new String( Base64Util.encode( rec2));         // Encoding : Base64
	    
	    System.out.println( "Key[Hex] : " + enc2);
	    System.out.println( "IV[Hex] : " + enc3);
	    System.out.println( "Plain [String, " + encode + "] : " + enc4);
	    System.out.println( "Plain [String, " + encodeLE + "] : " + enc5);
	    System.out.println( "Plain [Hex] : " + enc6);
	    System.out.println( "Encrypt [Hex,SEED/CBC/PKCS5] : " + enc);
	    System.out.println( "Encrypt [Base64,SEED/CBC/PKCS5] : " + enc7);
	}
}
