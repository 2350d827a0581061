package com.lordara.pkcs.pkcs11.jce;

import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pki.util.XmlMapper;

import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * JCESession 객체 관리자 클래스
 *
 */
public class JCESessionManager implements PKCS11Constants {

	/** Map<Long, JCESession> */
	private Hashtable pool;
	/**
	 * counter is the next candidate sid.
	 */
	private long counter;
	private long currentSessionCount;

	public JCESessionManager() {
		pool = new Hashtable();
		counter = 1; // 초기엔 ID 1부터 이다.
		currentSessionCount = 0;
	}
	/**
	 * Pool에서 생성된 시퀀스를 사용하여 Unqie한 sid를 추출하여 구성된 값에 해당한 JCESession
	 * 객체를 생성, 반환한다.
	 * @param slotID 	sid값을 알고자하는 JCESession객체가 소속을 원하는 JCEToken의 slot id
	 * @param token 	추출할 sid가 속할 JCEToken의 객체
	 * @param flags		Session 생성할 keyspec값 (CKF_RW_SESSION, CKS)
	 * @param srandom	token이 가지고 있는 secuirty-random값을 set받기 위해 
	 * @return			생성된 JCESession의 sid
	 */
	public synchronized long createSession(long slotID, JCEToken token, long flags, SecureRandom srandom) {
		JCESession session = new JCESession(slotID, counter, flags, token, srandom);
		/** sid를 counter설정에 따라 조정한다 (이미 할당된 sid인지 체크하여 다른 값을 가지도록) */
		while(pool.get(new Long(counter)) != null) {
			counter++;
		}
		pool.put(new Long(counter), session);
		long ret = counter;
		// After reaching Long.MAX_VALUE the counter is set to 1 and then incremented, so the next
		// candidate is 2.
		if(counter >= Long.MAX_VALUE) {
			counter = 1;
		}
		counter++;
		currentSessionCount++;
		/** 생성된 JCESession의 SID를 반환한다. */
		return ret;
	}
	/**
	 * 주어진 값을 sid값으로 가지고 있는 session객체를 반환한다.
	 * @param sid
	 * @return		해당 JCESession 객체, 없으면 null
	 */
	public JCESession getSessionObject(long sid) {
		// Not synchronized, but each Hashtable method is synchronized on its own.
		return (JCESession)pool.get(new Long(sid));
	}
	/**
	 * sid값으로 구성된 JCESession의 객체를 Session pool에서 삭제한다.
	 * @param sid 삭제할 JCESession객체의 sid
	 */
	public synchronized void removeSession(long sid) {
		pool.remove(new Long(sid));
		currentSessionCount--;
	}
	/**
	 * @param slotID 에 속한 Session pool의 모든 session 객체 제거
	 */
	public synchronized void removeAllSession(long slotID) {
		Enumeration e = pool.keys();
		while(e.hasMoreElements()) {
			Object obj = e.nextElement();
			JCESession session = (JCESession)pool.get(obj);
			if(session.slotID == slotID) {
				pool.remove(obj);
			}
		}
		currentSessionCount = 0;
	}
	/**
	 * 
	 * @param prefix 		rule-file에서 정의된 내용 문자열이 삽입될 위치 or 규칙설정 root rule
	 * @param method 		rule-file에서 정의된 system.rule의 rule=method 속성값
	 * @param xh			rule을 등록할 XmlMapper
	 */
	public static void addRules(String prefix, String method, XmlMapper xh) {
		// Creates the manager at prefix + "session-manager" and hands it to the parent object
		// through method.
		String rule = prefix + "session-manager";
		/** root default object rule 확인 */
		xh.addRule(rule, xh.objectCreate("com.lordara.pkcs.pkcs11.jce.JCESessionManager")); 
		xh.addRule(rule, xh.addChild(method, "com.lordara.pkcs.pkcs11.jce.JCESessionManager"));
	}
}
