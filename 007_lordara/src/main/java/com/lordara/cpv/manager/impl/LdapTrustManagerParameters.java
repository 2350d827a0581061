package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.TrustManagerParameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * {@link LdapTrustManager}생성시 필요한 파라미터이다.<br>
 * 발급자 인증서를 찾을 디렉토리 서버의 URL 정보를 설정한다.
 * 
 */
public class LdapTrustManagerParameters implements
		TrustManagerParameters {
	/**
	 * URLs are kept in insertion order, which sets the order of the server search. Duplicates and
	 * nulls are not filtered.
	 */
	private ArrayList ldapServerUrls;
	
	/**
	 * 생성자
	 */
	public LdapTrustManagerParameters(){
		ldapServerUrls = new ArrayList();
	}

	/**
	 * LDAP 서버 주소 리스트 반환
	 * 
	 * @return List 반환 LDAP 서버 주소 정보
	 * @see com.lordara.cpv.manager.impl.LdapTrustManagerParameters
	 * 		#addServerUrl(String)
	 */
	public List getTrustCertList() {
		// The live list is returned, so changes made through it affect later lookups.
		return ldapServerUrls;
	}

	/**
	 * LDAP 서버 주소를 추가
	 * 
	 * @param ldapURL 서버 주소 
	 * @see com.lordara.cpv.manager.impl.LdapTrustManagerParameters
	 * 		#getTrustCertList()
	 */
	public void addServerUrl(String ldapURL) {
		ldapServerUrls.add(ldapURL);
	}

	/**
	 * LdapTrustManager walks this iterator to try each server in turn.
	 */
	protected Iterator elements() {
		return ldapServerUrls.iterator();
	}
}
