package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.TrustManagerParameters;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * <tt>DefaultTrustManagerParameters</tt> 의 객체는 사용자가 신뢰할 대상을 직접 정해주는 
 * default 정책을 적용할때에 신뢰할 인증서를 셋팅하여 <tt>DefaultTrustManager</tt> 의 생성자에서 사용하기 위한 객체이다.
 *</p>
 */
public class DefaultTrustManagerParameters implements TrustManagerParameters{
	/**
	 * Holds X509Certificate objects, and DefaultTrustManager scans them in insertion order.
	 * Duplicates are kept.
	 */
	private ArrayList trustCerts;
    /**빈 신뢰 인증서 리스트로 파라미터를 생성한다.*/
	public DefaultTrustManagerParameters()
	{
		trustCerts = new ArrayList();
	}
	
	/**
	 * 신뢰할 인증서를 파라미터에 저장하기 위한 메소드
	 * @param cert <tt> java.security.cert.X509Certificate</tt> 양식으로 저장된 인증서이다.
	 * 
	 */
	public void addTrustCert(X509Certificate cert)
	{
		trustCerts.add(cert);
	}

	/**
	 * 저장된 파라미터에저장된 신뢰할 수 있는 인증서 리스트를 리턴한다.
	 * @return <tt> java.util.List</tt> 이다.
	 * 
	 */
    public List getTrustCertList()
    {
        // Returns the live list, not a copy, so changes to it affect later issuer lookups.
        return trustCerts;
    }
    
	/**
	 * 파라미터의 TrustList를 처리하기 위한 메소드 이다.
	 * @return <tt>Iterator</tt>을 리턴한다.
	 * 
	 */
	protected Iterator elements()
	{
		return trustCerts.iterator();
	}
}
