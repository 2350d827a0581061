package com.lordara.core.util;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.cryptox.util.Hex;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

/**
 * OpenSSL 전통 PEM 형식(-----BEGIN RSA PRIVATE KEY-----)의 RSA 개인키를 읽는다.
 * "Proc-Type: 4,ENCRYPTED" 와 "DEK-Info: 알고리즘,IV" 헤더가 있으면 OpenSSL 의 EVP_BytesToKey(MD5, 반복 1회,
 * salt 는 IV 의 앞 8바이트)로 패스워드에서 키를 만들어 CBC 모드로 복호화한다.
 */
public class OpenSSLPEM {

	private static final String BEGIN = "-----BEGIN RSA PRIVATE KEY-----";
	private static final String END = "-----END RSA PRIVATE KEY-----";
	private static final String DEK_INFO = "DEK-Info:";

	/**
	 * PEM 문자열의 개인키를 패스워드로 복호화하여 리턴한다.
	 * @param pem OpenSSL PEM 개인키
	 * @param password 개인키 패스워드 (암호화되지 않은 키이면 쓰지 않는다)
	 * @return 개인키
	 */
	public static PrivateKey getDecryptedPrivateKey(String pem, PBEKeySpec password) throws Exception {
		int begin = pem.indexOf(BEGIN);
		int end = pem.indexOf(END);
		if (begin < 0 || end < begin)
			throw new InvalidKeyException("not an OpenSSL PEM RSA private key");
		String body = pem.substring(begin + BEGIN.length(), end);

		String dekInfo = null;
		int dek = body.indexOf(DEK_INFO);
		if (dek >= 0) {
			int eol = body.indexOf('\n', dek);
			dekInfo = body.substring(dek + DEK_INFO.length(), eol).trim();
			body = body.substring(eol + 1);
		}
		byte[] der = Base64Util.decode(body.trim().getBytes());

		if (dekInfo != null) {
			int comma = dekInfo.indexOf(',');
			der = decrypt(dekInfo.substring(0, comma).trim().toUpperCase(),
					Hex.hexToByteArray(dekInfo.substring(comma + 1).trim()),
					new String(password.getPassword()).getBytes(), der);
		}

		PrivateKeyInfo pki = new PrivateKeyInfo();
		pki.setPrivateKeyAlgorithm(AlgorithmID.rsaEncryption);
		pki.setPrivateKey(der);
		return new RSAPrivateCrtKeyImpl(pki.getEncoded());
	}

	private static byte[] decrypt(String dekAlg, byte[] iv, byte[] password, byte[] data) throws Exception {
		String alg;
		int keyLen;
		if (dekAlg.equals("DES-EDE3-CBC")) {
			alg = "DESede"; keyLen = 24;
		} else if (dekAlg.equals("DES-CBC")) {
			alg = "DES"; keyLen = 8;
		} else if (dekAlg.equals("SEED-CBC")) {
			alg = "SEED"; keyLen = 16;
		} else if (dekAlg.startsWith("AES-") && dekAlg.endsWith("-CBC")) {
			alg = "AES"; keyLen = Integer.parseInt(dekAlg.substring(4, 7)) / 8;
		} else {
			throw new NoSuchAlgorithmException("DEK-Info algorithm not supported: " + dekAlg);
		}

		// EVP_BytesToKey: D_i = MD5(D_(i-1) || password || salt)
		MessageDigest md = MessageDigest.getInstance("MD5", LordaraProvider.NAME);
		byte[] key = new byte[keyLen];
		byte[] d = new byte[0];
		for (int off = 0; off < keyLen; off += d.length) {
			md.update(d);
			md.update(password);
			md.update(iv, 0, 8);
			d = md.digest();
			System.arraycopy(d, 0, key, off, Math.min(d.length, keyLen - off));
		}

		SecretKeyFactory skf = SecretKeyFactory.getInstance(alg, LordaraProvider.NAME);
		Cipher cipher = Cipher.getInstance(alg + "/CBC/PKCS5Padding", LordaraProvider.NAME);
		cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new SecretKeySpec(key, alg)), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
