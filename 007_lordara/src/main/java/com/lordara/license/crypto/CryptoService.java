/*
 * Signs and verifies data with SHA-1 RSA and issues six-digit challenges. getSignature derives a
 * date-dependent HMAC one-time value from the challenge and uses it to decode the supplied
 * password. With that password it decrypts the private key bundled as signPri.key, then signs.
 * verifySignature checks a Base64 signature against the public key from signCert.der, which is
 * loaded once and cached in a static field.
 */
package com.lordara.license.crypto;

import com.lordara.license.KSDateFormat;
import com.lordara.license.LocalSystem;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.ASN1Util;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.INTEGER;
import com.lordara.license.crypto.asn1.OctetString;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Date;

public class CryptoService {
	private static RSAPublicKey pubKey = null;
	private static HOTP sha1OTP = null;
	private static byte[] otpSKey = "OTP_SECRET_KEY_PLACEHOLDER".getBytes();

	public synchronized static String getSignature(long challenge, String password, byte[] data) throws IOException, CryptoException {
		long otpVal = generateOTP(challenge);
		
		PermutationTable permTable = new PermutationTable((int)otpVal);
		String newPass = permTable.decode(password);
		
		InputStream keyIn = null;
		byte[] cipherByte = null;
		
		try {
			keyIn = LocalSystem.getLocalJarInputStream("signPri.key");
			
			// Component 0 is an algorithm identifier whose parameters hold the salt, then the
			// iteration count; component 1 holds the encrypted key bytes.
			ASN1Info encryptedPrivateKey = new ASN1Info( keyIn );
			AlgorithmID algInfo = new AlgorithmID( encryptedPrivateKey.getComponentAt(0) );
			
			OctetString OctSalt = (OctetString)algInfo.getParameter().getComponentAt(0);
			INTEGER IntIteCount = (INTEGER)algInfo.getParameter().getComponentAt(1);
			
			byte[] encryptedPrivateKeyBytes = (byte[])encryptedPrivateKey.getComponentAt(1).getValue();
			byte[] saltByte = (byte[])OctSalt.getValue();
			int iteCount = ((BigInteger)IntIteCount.getValue()).intValue();
			
			PBEWithSHAAndSEED pbeWithSHAAndSEED = new PBEWithSHAAndSEED(newPass.toCharArray(),saltByte,iteCount);
			
			byte[] privateKeyBytes = pbeWithSHAAndSEED.decrypt(encryptedPrivateKeyBytes);
			RSAPrivateKey privateKey = new RSAPrivateKey( privateKeyBytes );
		
			SHA1WithRSA sha1WithRSA = new SHA1WithRSA();
			sha1WithRSA.engineInitSign( privateKey );
			sha1WithRSA.engineUpdate(data, 0, data.length);
			cipherByte = sha1WithRSA.engineSign();
			
		} catch (ASN1Exception ae){
			// ASN.1 parse errors become CryptoException; IOException passes through unchanged.
			throw new CryptoException( ae.getMessage() );
		} finally {
			try {
				if ( keyIn != null )
					keyIn.close();
			} catch( Exception e ){
				// no op
			}
		}
		
		return ASN1Util.toBase64String(cipherByte);
	}
	
	public synchronized static boolean verifySignature( String verifySignature, byte[] plainText ) throws CryptoException {
		if (CryptoService.pubKey == null) {
			CryptoService.pubKey = new ServerPublicKeyReader(LocalSystem.getLocalJarInputStream("signCert.der")).getPublicKey();
		}
		
		SHA1WithRSA sha1WithRSA = new SHA1WithRSA();
		sha1WithRSA.engineInitVerify(pubKey);
		sha1WithRSA.engineUpdate( plainText, 0, plainText.length );
		
		byte[] signedByte = ASN1Util.base64ToBytes(verifySignature);
		
		// A null decode result is reported as an exception rather than as false.
		if (signedByte == null) {
			throw new CryptoException( "signedByte is null" );
		}
		
		return sha1WithRSA.engineVerify( signedByte );
	}

	public static long generateChall() {
		SecureRandom rand = BaseSecureRandom.getDefault();
		rand.setSeed( System.currentTimeMillis() );
		rand.setSeed( rand.nextLong() );
		
		// Values under 100000 get a leading digit of 1 to 8 added, e.g. 4321 plus 3 × 100000 gives
		// 304321.
		int challInt = rand.nextInt(999999);
		if(challInt < 100000){
			// pick a non-zero leading digit so the challenge has six digits
			int addNum = 0;
			while(addNum <= 0){
				addNum = rand.nextInt(9);
			}
			challInt += addNum * 100000;
		}
		return challInt;
	}
	
	private static int generateOTP(long otpValue) {
		if (sha1OTP == null)
			sha1OTP = new HOTP();
		
		KSDateFormat df = new KSDateFormat( "yyyyMMdd" );
		long date = Long.parseLong(df.format( new Date() ));
		
		// The moving factor is the yyyyMMdd number times 100000 plus the challenge, so it changes
		// with both the day and the challenge.
		date = date * 100000;
		date += otpValue;
		// Six digits with truncation offset 16; parseInt drops leading zeros, so "004217" becomes
		// 4217.
		return Integer.parseInt(sha1OTP.generateOTP(otpSKey, date, 6, false, 16));
	}
	
}
