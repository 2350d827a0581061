package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.x509.CRLs;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * {@link EnhancedCRLCertStatusManager} 클래스에서 사용되는 필드들로 구성된 클래스이다.<br>
 * 설정 메소드를 통해 {@link EnhancedCRLCertStatusManager}를 사용하는 어플리케이션의 의도에 따라 필드 값이
 * 설정된다.
 * 
 * @see EnhancedCRLCertStatusManager
 */
public class EnhancedCRLCertStatusManagerParameters implements CertStatusManagerParameters{

	private boolean verifyCRL =	false;
	private boolean useDeltaCRL;
	private boolean useUserDefinedCRL;
	
	/**
	 * Keys are X509Certificate and values are CRLs. Lookups rely on the certificate's equals and
	 * hashCode, and the getters cast every value to CRLs.
	 */
	private HashMap userDefinedCompleteCRLs;
	private HashMap userDefinedDeltaCRLs;
	private TrustManager crlIssuerManager;
	
	/**
	 * Both default to true. So by default, certificates missing either extension, v1/v2
	 * certificates (when no user CRLs are used) and CA certificates are accepted without a CRL
	 * lookup.
	 */
	private boolean ignoreOldVersionCert = true;
	private boolean ignoreCACert = true;
	private boolean lookUpCRLWithNoDP;
	private String 	defaultDirectoryServerUrl;
	
	private int[]	concernedReason;
	
	public EnhancedCRLCertStatusManagerParameters(){
		// The maps start empty so the get and add methods need no null check. If a setter is given
		// null, later get or add calls throw NullPointerException.
		userDefinedCompleteCRLs	= new HashMap();
		userDefinedDeltaCRLs	= new HashMap();
	}
	
	/**
	 * 설정된 {@link TrustManager}를 반환한다.
	 *  
	 * @return {@link TrustManager}
	 * 
	 * @see #setCrlIssuerManager(TrustManager)
	 */
	public TrustManager getCrlIssuerManager() {
		return crlIssuerManager;
	}
	/**
	 * {@link EnhancedCRLCertStatusManager}가 사용할 CRL을 로딩할때 필요한
	 * CRL을 발급한 발급자의 인증서를 관리할 {@link TrustManager}를 설정한다.
	 *  
	 * @param crlIssuerManager {@link TrustManager}.
	 * 
	 * @see #getCrlIssuerManager()
	 */
	public void setCrlIssuerManager(TrustManager crlIssuerManager) {
		this.crlIssuerManager = crlIssuerManager;
	}
	public boolean isIgnoreCACert(){
		return ignoreCACert;
	}
	
	public void setIgnoreCACert(boolean ignoreCACert)
	{
		this.ignoreCACert = ignoreCACert;
	}
	
	public boolean isIgnoreOldVersionCert(){
		return ignoreOldVersionCert;
	}
	
	public void setIgnoreOldVersionCert(boolean ignoreOldVersionCert)
	{
		this.ignoreOldVersionCert = ignoreOldVersionCert;
	}
	
	/**
	 * 델타 CRL을 사용할 것인지 아닌지 알려준다.
	 * 
	 *  @return true - 델타 CRL을 사용할 경우,	false - 그렇지 않은 경우
	 * 
	 * @see #setUseDeltaCRL(boolean)
	 */
	public boolean isUseDeltaCRL() {
		return useDeltaCRL;
	}
	/**
	 * 델타 CRL을 사용할 것인지 아닌지 설정한다.
	 *  
	 * @param useDeltaCRL 
	 * 		델타 CRL을 사용할 경우에는 true, 그렇지 않은경우에는 false
	 * 
	 * @see #isUseDeltaCRL()
	 */
	public void setUseDeltaCRL(boolean useDeltaCRL) {
		this.useDeltaCRL = useDeltaCRL;
	}
	
	/**
	 * 주어진 인증서에 대해 사용자가 설정한 전체 CRL({@link CRLs})을 반환한다.
	 * 사용자가 CRL을 설정한 적이 없을 경우에는 빈 {@link CRLs}를 반환한다.
	 * 
	 * @return 사용자가 설정한 전체 CRL ({@link CRLs}),
	 * 		사용자가 설정한 CRL이 없을 경우 빈 {@link CRLs}.
	 * 
	 * @see #isUseUserDefinedCRL()
	 * @see #setUserDefinedCompleteCRLs(HashMap)
	 * @see #addUserDefinedCompleteCRL(X509Certificate, X509CRL)
	 */
	public CRLs getUserDefinedCompleteCRLs(X509Certificate cert) {
		CRLs crls = (CRLs)userDefinedCompleteCRLs.get(cert);
		// When nothing is registered, each call returns a new empty CRLs that is not stored, so
		// adding to it does not register anything.
		if(crls != null) return crls;
		else return new CRLs();
	}
	/**
	 * 사용자가 설정한 전체 CRL들을 설정한다.
	 * 
	 * @param userDefinedCompleteCRLs  인증서별 전체 CRL ({@link CRLs})
	 * 
	 * @see #isUseUserDefinedCRL()
	 * @see #getUserDefinedCompleteCRLs(X509Certificate)
	 * @see #addUserDefinedCompleteCRL(X509Certificate, X509CRL)
	 */
	public void setUserDefinedCompleteCRLs(HashMap userDefinedCompleteCRLs) {
		// The map is kept as given, not copied. Later changes by the caller show up here, and
		// values other than CRLs cause ClassCastException in the getters.
		this.userDefinedCompleteCRLs = userDefinedCompleteCRLs;
	}
	
	/**
	 * 사용자가 하나의 전체 CRL을 추가한다.
	 * 
	 * @param cert CRL을 연결할 인증서
	 * @param crl 추가할 전체 CRL ({@link X509CRL})
	 * 
	 * @see #isUseUserDefinedCRL()
	 * @see #getUserDefinedCompleteCRLs(X509Certificate)
	 * @see #setUserDefinedCompleteCRLs(HashMap)
	 */
	public void addUserDefinedCompleteCRL(X509Certificate cert, X509CRL crl){
		// The per-certificate list is created and stored on first use. Repeated calls for the same
		// certificate append to that list.
		CRLs crls = (CRLs)userDefinedCompleteCRLs.get(cert);
		if(crls == null){
			crls = new CRLs();
			userDefinedCompleteCRLs.put(cert, crls);
		}
		crls.add(crl);
		
	}
	
	/**
	 * 주어진 인증서에 대해 사용자가 설정한 전체 델타 CRL 들({@link CRLs})을 반환한다.
	 * 사용자가 설정한 적이 없을 경우에는 빈 {@link CRLs}를 반환한다.
	 * 
	 * @return 사용자가 설정한 전체 델타 CRL들 ({@link CRLs}),
	 * 		사용자가 설정한 전체 델타 CRL이 없을 경우 빈 {@link CRLs}.
	 * @see #isUseUserDefinedCRL()
	 * @see #setUserDefinedDeltaCRLs(HashMap)
	 * @see #addUserDefinedDeltaCRLs(X509Certificate, X509CRL)
	 */
	public CRLs getUserDefinedDeltaCRLs(X509Certificate cert) {
		CRLs crls = (CRLs)userDefinedDeltaCRLs.get(cert);
		if(crls != null) return crls;
		else return new CRLs();
	}
	/**
	 * 사용자가 설정한 전체 델타 CRL 들을 설정한다.
	 * 
	 * @param userDefinedDeltaCRLs 인증서별 전체 델타 CRL ({@link CRLs})
	 * 
	 * @see #isUseUserDefinedCRL()
	 * @see #getUserDefinedDeltaCRLs(X509Certificate)
	 * @see #addUserDefinedDeltaCRLs(X509Certificate, X509CRL)
	 */
	public void setUserDefinedDeltaCRLs(HashMap userDefinedDeltaCRLs) {
		// Kept as given, with the same rules as setUserDefinedCompleteCRLs.
		this.userDefinedDeltaCRLs = userDefinedDeltaCRLs;
	}
	/**
	 * 사용자가 전체 델타 CRL 을 추가한다.
	 * 
	 * @param cert 델타 CRL을 연결할 인증서
	 * @param deltaCrl 추가할 전체 델타 CRL ({@link X509CRL})
	 * 
	 * @see #isUseUserDefinedCRL()
	 * @see #setUserDefinedDeltaCRLs(HashMap)
	 * @see #getUserDefinedDeltaCRLs(X509Certificate)
	 */
	public void addUserDefinedDeltaCRLs(X509Certificate cert, X509CRL deltaCrl){
		// Same first-use creation as addUserDefinedCompleteCRL, but in the delta map.
		CRLs deltaCRLs = (CRLs)userDefinedDeltaCRLs.get(cert);
		if(deltaCRLs == null){
			deltaCRLs = new CRLs();
			userDefinedDeltaCRLs.put(cert, deltaCRLs);
		}
		deltaCRLs.add(deltaCrl);
	}
	
	/**
	 * 사용자 정의 CRL을 사용할 것인지를 알려준다.
	 * 
	 * @return true 사용자 정의 CRL을 사용할 경우,
	 * 		false 사용자 정의 CRL을 사용하지 않을 경우.
	 * 
	 * @see #setUseUserDefinedCRL(boolean)
	 */
	public boolean isUseUserDefinedCRL() {
		return useUserDefinedCRL;
	}
	/**
	 * 사용자 정의 CRL을 사용할 것인지를 설정한다.
	 * 
	 * @param useUserDefinedCRL 
	 * 		사용자 정의 CRL을 사용할 경우 true,
	 * 		사용자 정의 CRL을 사용하지 않을 경우 false.
	 * 
	 * @see #isUseUserDefinedCRL()
	 */
	public void setUseUserDefinedCRL(boolean useUserDefinedCRL) {
		this.useUserDefinedCRL = useUserDefinedCRL;
	}
	
	public boolean isVerifyCRL() {
		return verifyCRL;
	}
	public void setVerifyCRL(boolean verifyCRL) {
		this.verifyCRL = verifyCRL;
	}
	
	/**
	 * CRL 로딩에 필요한 정보가 없는 경우에 사용할<br>
	 * 디렉토리 서버의 URL을 설정한다.<br>
	 * 
	 * @param url 디렉토리 서버의 URL 정보
	 * 
	 * @see #setLookUpCRLWithNoDP(boolean)
	 */
	public void setDefaultDirectoryServerUrl(String url){
		this.defaultDirectoryServerUrl = url;
	}
	
	/**
	 * {@link #setDefaultDirectoryServerUrl(String)} 메소드로
	 * 설정한 디렉토리 서버 정보를 반환한다.
	 * 
	 * @return String 설정된 디렉토리 서버 URL
	 */
	public String getDefaultDirectoryServerUrl(){
		return defaultDirectoryServerUrl;
	}
	
	/**
	 * 인증서 검증중에 CRL 로딩이 실패(CRL 로딩에 필요한 정보가 없는 경우)했을 경우,<br>
	 * {@link #setDefaultDirectoryServerUrl(String)} 메소드로 설정된 디렉토리 서버에서<br>
	 * CRL을 로딩할 것인지 아닌지를 설정한다.<br>
	 * 
	 * @param lookUpCRLWithNoDP - CRL 정보가 없을 경우, 디렉토리 검색(true)
	 */
	public void setLookUpCRLWithNoDP(boolean lookUpCRLWithNoDP){
		this.lookUpCRLWithNoDP = lookUpCRLWithNoDP;
	}
	
	/**
	 * {@link #setLookUpCRLWithNoDP(boolean)}로 설정된 값을 반환한다.
	 * 
	 * @return - CRL 정보가 없을 경우, 디렉토리 검색(true), 디렉토리 검색을 하지 않을 경우(false)
	 */
	public boolean isLookUpCRLWithNoDP(){
		return lookUpCRLWithNoDP;
	}
	
	/**
	 * 인증서 검증시 CRL의 폐지 사유 중 검증을 원하는 폐지 사유를 지정한다.
	 * 
	 * @param reason - 폐지 사유 목록
	 */
	public void setConcernedReason(int[] reason){
		// The array is stored by reference. Null means no reason is passed to CRLChecker.
		this.concernedReason = reason;
	}
	
	public int[] getConcernedReason(){
		return concernedReason;
	}
}
