package com.lordara.pkcs.pkcs11.jce;

import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pki.util.XmlMapper;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds the tokens built from the rule file, keyed by slot ID.
 */
public class JCETokenManager {
	/** key store관련 */
	private String keyStorePath;
	private String keyStoreAlg;
	/** Map<Long, JCEToken> */
	private Hashtable tokens;
	
	/* Default 생성자 */
	public JCETokenManager() {
		tokens = new Hashtable();
	}
	
	public static void addRules(String prefix, String method, XmlMapper xh) {
		String rule = prefix + "token-manager";
		
		xh.addRule(rule, xh.objectCreate("com.lordara.pkcs.pkcs11.jce.JCETokenManager")); 
		xh.addRule(rule, xh.addChild(method, "com.lordara.pkcs.pkcs11.jce.JCETokenManager"));
		
		// Each token element creates a JCEToken and passes it to addToken. The child elements
		// below call its setters.
		xh.addRule(rule + "/token", xh.objectCreate("com.lordara.pkcs.pkcs11.jce.JCEToken"));
		xh.addRule(rule + "/token", xh.addChild("addToken", "com.lordara.pkcs.pkcs11.jce.JCEToken"));

		xh.addRule(rule + "/token/slot", xh.methodSetter("setSlotID", 0));
		
		// provider, path and algorithm become setKeyStore's parameters 0, 1 and 2, in that order.
		xh.addRule(rule + "/token/key-store", xh.methodSetter("setKeyStore", 3));
		xh.addRule(rule + "/token/key-store", xh.methodParam(0, "provider"));
		xh.addRule(rule + "/token/key-store", xh.methodParam(1, "path"));
		xh.addRule(rule + "/token/key-store", xh.methodParam(2, "algorithm"));
		
		xh.addRule(rule + "/token/signature", xh.methodSetter("setSignature", 1));
		xh.addRule(rule + "/token/signature", xh.methodParam(0, "provider"));
		
		xh.addRule(rule + "/token/message-digest", xh.methodSetter("setMessageDigest", 1));
		xh.addRule(rule + "/token/message-digest", xh.methodParam(0, "provider"));
		
		xh.addRule(rule + "/token/key-pair-generator", xh.methodSetter("setKeyPairGenerator", 1));
		xh.addRule(rule + "/token/key-pair-generator", xh.methodParam(0, "provider"));
		
		xh.addRule(rule + "/token/cipher", xh.methodSetter("setCipher", 1));
		xh.addRule(rule + "/token/cipher", xh.methodParam(0, "provider"));
		
		xh.addRule(rule + "/token/key-generator", xh.methodSetter("setKeyGenerator", 1));
		xh.addRule(rule + "/token/key-generator", xh.methodParam(0, "provider"));
		
		xh.addRule(rule + "/token/secure-random", xh.methodSetter("setSecureRandom", 1));
		xh.addRule(rule + "/token/secure-random", xh.methodParam(0, "provider"));
	}
	/**
	 *  Slot과 Token 초기화를 수행한다.
	 * 
	 * @param slotID
	 * @param pin
	 * @throws PKCS11Exception
	 */
	public void initToken(long slotID, char[] pin) throws PKCS11Exception {
		try {
			/** slotId에 해당한 JCEToken을 pool에서 추출 */
			JCEToken token = (JCEToken)tokens.get(new Long(slotID));
			// 경우의 수: token갯수와 실제 로딩된 slot갯수가 다른경우.
			if(token == null) {
				// A slot ID with no configured token, e.g. when the slot count and the token
				// entries differ.
				throw new PKCS11Exception("JCEToken 생성 중 에러 발생");
			}
			/** 추출된 JCEToken Object 초기화 함수 호출 */
			token.init(pin);
		}
		catch(Exception ex) {
			// This also wraps the PKCS11Exception thrown just above, so the message gains the
			// exception class name as a prefix.
			throw new PKCS11Exception(ex.toString());
		}
	}
	/**
	 * 지정된 JCEToken 객체를 Token pool에 추가
	 * @param token 추가할 JCEToken객체
	 */
	public void addToken(JCEToken token) {
		// Keyed by slotID at call time. A later token with the same slotID replaces the earlier
		// one.
		tokens.put(new Long(token.slotID), token);
	}
	/**
	 * 지정된 		slotID의 JCEToken pool내 해당한 JCEToken객체를 반환
	 * @param slotID
	 */
	public JCEToken getToken(long slotID) {
		return (JCEToken)tokens.get(new Long(slotID));
	}
	/**
	 * 사용가능한 slot list 조회 함수
	 * @return	등록된 token의 slot id 배열
	 */
	public long[] getSlotList() {
		// The order follows Hashtable enumeration and is not sorted. An empty manager gives an
		// empty array.
		long sids[] = new long[tokens.size()];
		Enumeration e = tokens.keys();
		int i = 0;
		while(e.hasMoreElements()) {
			Long l = (Long)e.nextElement();
			sids[i++] = l.longValue();
		}
		return sids;
	}
}
