package com.lordara.pkcs.pkcs11.jce;

import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * One PKCS#11 session on a slot's token. It keeps its own JCE engine objects and, between
 * findObjectInit and findObjectFinal, the state of an object search.
 */
public class JCESession {
	public long slotID; 			// 소속 Slot의 ID
	public long sid; 				// Session의 고유 ID
	public long flags; 				// Session 생성 시 지정된 flag
	public long state; 				// 현재 session의 상태
	public JCEToken token; 			// 소속 Token 객체
	/** KeyPair Generator */
	public KeyPairGenerator keyPairGenerator;
	/** 메시지 다이제스트를 계산하는데 쓰임 */
	public MessageDigest messageDigest;
	/** digital 서명 오퍼레이션에 대한 추상화 */
	public Signature signature;
	/** 암복호화에 필요한 기능을 제공하는 추상화 */
	public Cipher cipher;
	/** keyGenerator */
	public KeyGenerator keyGenerator;
	/** SecureRandom */
	public SecureRandom secureRandom;
	/**
	 * Non-null only between findObjectInit and findObjectFinal; findObject throws when either is
	 * null.
	 */
	private CK_ATTRIBUTE[] findTmpl;
	private Enumeration objectEnum;

	/**
	 * Session class 생성자.
	 * @param slotID		JCESession이 속하게 될 JCEToken의 id 
	 * @param sid			생성될 JCESession의 id
	 * @param flags			CKF_RW_SESSION, CKF_SERIAL_SESSION 중 어느 flag가 설정되어있는지 체크하기 위해 
	 * @param token			JCESession의 클래스 멤버변수인 JCEToken을 파라미터로 받은 token으로 set한다.
	 * @param srandom		JCEToken의 멤버변수로 init된 secureRandom을 받아 JCESession의 secureRandom set
	 */
	public JCESession(long slotID, long sid, long flags, JCEToken token, SecureRandom srandom) {
		this.slotID = slotID;
		this.sid = sid;
		this.token = token;
		this.flags = flags;
		// Only the CKF_RW_SESSION bit decides the starting state; other flag bits are kept in
		// flags but ignored here. A session always starts in a public (not logged in) state.
		if((flags & PKCS11Constants.CKF_RW_SESSION) != 0)
			// RW Session
			state = PKCS11Constants.CKS_RW_PUBLIC_SESSION;
		else
			// RO Session
			state = PKCS11Constants.CKS_RO_PUBLIC_SESSION;
		this.secureRandom = srandom;
	}
	public void login(long type, byte[] pin) {
		
	}
	public void logout() {
		
	}
	public void findObjectInit(CK_ATTRIBUTE[] tmpl) throws PKCS11Exception {
		this.findTmpl = tmpl;
		// Later findObject calls share this enumeration, so each call resumes where the previous
		// one stopped.
		this.objectEnum = token.objManager.getObjectEnum();
	}
	/**
	 * Returns at most max matching handles, trimmed to the number found, or null when none match.
	 * Example: max 5 with 2 matches leaves idx 3 and returns a 2-element array. A max of 0 always
	 * returns null. Enumeration elements must be Long.
	 */
	public long[] findObject(long max) throws PKCS11Exception {
		if(findTmpl != null && objectEnum != null) {
			long idx = max;
			long tmpret[] = new long[(int)max];
			while(objectEnum.hasMoreElements() && idx != 0) {
				long oid = ((Long)objectEnum.nextElement()).longValue();
				CK_ATTRIBUTE ck_attribute[] = token.objManager.getAttribute(oid);
				// An object without attributes aborts the search. The enumeration has already
				// moved past it.
				if(ck_attribute == null) {
					throw new PKCS11Exception("ck_attribute is null");
				}
				else {
					if(matchCheck(findTmpl, ck_attribute)) {
						// max - idx is the number found so far, which is also the next free index.
						tmpret[(int)(max - idx)] = oid;
						idx--;
					}
				}
			}
			if(idx == max) { // nothing found
				return null;
			}
			else {
				long ret[] = null;
				if(idx != 0) {
					// 찾은 개수(max - idx)만큼만 반환
					ret = new long[(int)(max - idx)];
					System.arraycopy(tmpret, 0, ret, 0, ret.length);
				}
				else {
					// Exactly max matches: the full buffer is returned as is.
					ret = tmpret;
				}
				return ret;
			}
		}
		else {
			throw new PKCS11Exception("findObject not initialized");
		}
	}
	/**
	 * find할 템플릿 정보의 위치를 가변데이타처럼 지정 가능하기때문에,
	 * 한개의 attrs값을 구하기 위해 for문이 증첩되는 것이 특징이다.
	 * @param tmpl		검색 템플릿
	 * @param attrs		비교할 object의 attribute 목록
	 * @return			템플릿의 모든 attribute가 일치하면 true
	 */
	private static boolean matchCheck(CK_ATTRIBUTE[] tmpl, CK_ATTRIBUTE[] attrs) {
		// Every template attribute needs an object attribute of the same type and equal value.
		// byte[] values are compared by content, others by equals. An empty template matches every
		// object. Non-byte[] template values must be non-null.
		boolean allMatched = true; //최종
		for(int i=0; i<tmpl.length; i++) {
			boolean matched = false; //최종
			for(int j=0; j<attrs.length; j++) {
				if(tmpl[i].type == attrs[j].type) {
					if(tmpl[i].value instanceof byte[]  && attrs[j].value instanceof byte[]) {
						byte id1[] = (byte[]) tmpl[i].value;
						byte id2[] = (byte[]) attrs[j].value;
						if(id1.length == id2.length) {
							matched = true;
							for(int k=0; k<id1.length; k++) {
								if(id1[k] != id2[k]) {
									matched = false;
								}
							}
						}
					}
					else {
						if(tmpl[i].value.equals(attrs[j].value)) {
							matched = true;
						}
					}
				}
			}
			if(!matched) {
				allMatched = false;
			}
		}
		return allMatched;
	}
	public void findObjectFinal() throws PKCS11Exception {
		this.findTmpl = null;
		this.objectEnum = null;
	}
	/**
	 * signInit method Impl
	 * @param mech 			고유 mech값
	 * @param key 			서명에 사용할 key object의 handle
	 * @throws PKCS11Exception
	 */
	public void signInit(CK_MECHANISM mech, long key) throws PKCS11Exception {
		try {
			/** mechanism에 지정된 알고리즘을 사용하는 signture객체 생성. */
			String alg = JCEMechanismDictionary.getNamebyMechanism(mech);
			// Replaces any sign or verify operation in progress, because both use the same
			// signature field.
			signature = Signature.getInstance(alg);
			/** Private key를 얻어옴(기존에 load된 keyStore로 부터) */
			String alias = token.objManager.getAlias(key);
			// The handle is resolved to a keystore alias and the key is read with the token pin.
			// An alias without a private key fails the cast, and that is reported as a
			// PKCS11Exception.
			PrivateKey privkey = (PrivateKey)token.keyStore.getKey(alias, token.pin);
			/** KeyStore에서 불러온 key로 initSign  */
			signature.initSign(privkey, secureRandom);
		}
		catch(Exception ex) {
			// Every failure reaches the caller as a PKCS11Exception carrying only the cause's
			// toString text.
			throw new PKCS11Exception(ex.toString());
		}
	}
	/**
	 * signature객체를 이용, 입력받은 byte값으로 들어온 data를 가지고 update
	 * @param data			plain text byte 배열
	 * @param idx			데이터 시작 지점 offset
	 * @param len			byte 배열 포멧의 데이터 길이 
	 * @throws PKCS11Exception
	 */
	public void signUpdate(byte[] data, int idx, int len) throws PKCS11Exception {
		try {
			// signInit must come first; otherwise signature is null and the failure is wrapped.
			signature.update(data, idx, len);
		}
		catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
	}
	/**
	 * 선행되는 signUpdate호출을 통해 update된 signature객체(byte data math)가
	 * signFinal method에서 sign호출에 의해 rsa,dsa와 같이 생성될 알고리즘에 따라 
	 * 서명이 처리된다.
	 * @return			서명값
	 * @throws PKCS11Exception
	 */
	public byte[] signFinal() throws PKCS11Exception {
		try {
			// Under JCA, sign() resets the Signature to its post-initSign state, so another
			// signature with the same key can follow without a new signInit.
			return signature.sign();
		}
		catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
	}
	public void verifyInit(CK_MECHANISM mech, long key) throws PKCS11Exception {
		try {
			/** mechanism에 지정된 알고리즘을 사용하는 signture객체 생성. */
			String alg = JCEMechanismDictionary.getNamebyMechanism(mech);
			signature = Signature.getInstance(alg);
			String alias = token.objManager.getAlias(key); 
			// The public key comes from the certificate at the alias. If there is none, the first
			// (end-entity) certificate of the chain is used.
			Certificate cert = token.keyStore.getCertificate(alias);
			if(cert == null) {
				// 인증서 체인 로딩
				Certificate certChain[] = token.keyStore.getCertificateChain(alias);
				if(certChain != null)
					cert = certChain[0];
			}
			if(cert == null) {
				throw new PKCS11Exception("Certificate not found !!");
			}
			signature.initVerify(cert.getPublicKey());
		}
		catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
	}
	public void verifyUpdate(byte[] data, int idx, int len) throws PKCS11Exception {
		try {
			signature.update(data, idx, len);
		}
		catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
	}
	public boolean verifyFinal(byte[] sig, int idx, int len) throws PKCS11Exception {
		try {
			// Range check before copying. Example: length 128, idx 4, len 128 is rejected because
			// 132 > 128. A negative len fails at the array allocation and is wrapped.
			if(sig.length < len+idx)
				throw new PKCS11Exception("sig array is short("+sig.length+") than required length("+len+")");
			if(idx < 0) {
				throw new PKCS11Exception("idx is negative");
			}
			
			// 필요한 길이 만큼만 temporary 배열을 생성하여 새로운 데이터(SIG배열)를 생성한다.
			byte[] tmpsig = new byte[len];
			System.arraycopy(sig, idx, tmpsig, 0, len);
			
			return signature.verify(tmpsig); 
		}
		catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
	}
	public void seedRandom(byte[] seed) throws PKCS11Exception {
		try {
			// Under SecureRandom rules the seed adds to the existing state rather than replacing
			// it. The instance is the one given to the constructor, so every holder of it is
			// affected.
			secureRandom.setSeed(seed);
		}
		catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
	}
	public void generateRandom(byte[] data) throws PKCS11Exception {
		try {
			// Fills the whole array; an empty array is a no-op.
			secureRandom.nextBytes(data);
		}
		catch(Exception ex) {
			throw new PKCS11Exception(ex.toString());
		}
	}
}
