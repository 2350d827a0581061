package com.lordara.core.wrapper.pkcs.pkcs5;

import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF1;
import com.lordara.provider.pkcs.pkcs5.PBKDF2;

import java.security.MessageDigest;

import javax.crypto.Mac;

/**
 * PKCS #5 키 유도 함수(PBKDF1, PBKDF2)로 패스워드에서 키를 만든다.
 */
public class PKCS5Manager {

	/**
	 * PBKDF1으로 키를 유도한다. 키 길이는 다이제스트 길이이다.
	 * @param password 패스워드
	 * @param salt 솔트
	 * @param msgDigest 다이제스트 알고리즘 명(Ex. SHA1, MD5)
	 * @param iterCount 반복 횟수
	 * @return 유도된 키
	 */
	public byte[] createDerivedKey1(byte[] password, String salt, String msgDigest, int iterCount) throws Exception {
		MessageDigest md = MessageDigest.getInstance(msgDigest, LordaraProvider.NAME);
		return new PBKDF1(new PBEKey(password), new PBEParameterSpec(salt.getBytes(), iterCount), md).process();
	}

	/**
	 * PBKDF2로 키를 유도한다. 키 길이는 PRF(MAC)의 출력 길이이다.
	 * @param password 패스워드
	 * @param salt 솔트
	 * @param prfAlgorithm PRF로 쓰는 MAC 알고리즘 명(Ex. HMACwithSHA1)
	 * @param iterCount 반복 횟수
	 * @return 유도된 키
	 */
	public byte[] createDerivedKey2(byte[] password, String salt, String prfAlgorithm, int iterCount) throws Exception {
		Mac mac = Mac.getInstance(prfAlgorithm, LordaraProvider.NAME);
		return new PBKDF2(new PBEKey(password), new PBEParameterSpec(salt.getBytes(), iterCount), mac,
				mac.getMacLength()).process();
	}
}
