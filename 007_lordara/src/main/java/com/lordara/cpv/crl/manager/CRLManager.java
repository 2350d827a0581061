package com.lordara.cpv.crl.manager;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Name;
import com.lordara.cpv.crl.CRLDPEntry;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.CRLNumber;
import com.lordara.x509.extensions.DeltaCRLIndicator;

import java.security.cert.X509CRL;

/**
 * CRLChecker 와 x509CertificateInfo 가 CRL 을 얻는 창구. CRL 은 {@link CRLStoreManager} 의 캐시(메모리, 디스크)에서
 * 꺼내고, 없거나 nextUpdate 가 지났으면 배포지점에서 다시 받는다.
 */
public class CRLManager {

	private static String storeManagerConfigPath;

	/**
	 * CRLStoreManager 설정 파일(StoreManager.properties)의 경로를 지정한다.
	 * CRLStoreManager 는 처음 만들어질 때의 경로만 쓴다.
	 */
	public static void setStoreManagerConfigPath(String path) {
		storeManagerConfigPath = path;
	}

	/**
	 * 배포지점의 CRL (entry.isForDeltaCRL() 이면 delta CRL) 을 리턴한다.
	 *
	 * @throws CRLManagerException 쓸 수 있는 CRL 을 찾지 못했을 때
	 */
	public static X509CRL getCRL(CRLDPEntry entry) throws CRLManagerException {
		return CRLStoreManager.getInstance(storeManagerConfigPath).loadCRL(entry);
	}

	/**
	 * delta CRL 이 base CRL 에 맞는지 확인한다 (RFC 5280 5.2.4): 발급자가 같고,
	 * delta 의 DeltaCRLIndicator (BaseCRLNumber) 가 base 의 CRLNumber 보다 크지 않아야 한다.
	 *
	 * @return 맞으면 true. delta 가 null 이거나 delta CRL 이 아니거나 base 에 CRLNumber 가 없으면 false.
	 * @throws CRLManagerException 확장을 읽을 수 없을 때
	 */
	public static boolean checkCRLMatch(X509CRL base, X509CRL delta) throws CRLManagerException {
		if (base == null || delta == null) {
			return false;
		}
		byte[] indicator = delta.getExtensionValue(DeltaCRLIndicator.OID);
		byte[] number = base.getExtensionValue(CRLNumber.OID);
		if (indicator == null || number == null) {
			return false;
		}
		if (!new Name(base.getIssuerDN().toString()).equals(new Name(delta.getIssuerDN().toString()))) {
			return false;
		}
		try {
			return new CRLNumber(number).getCRLNumber()
					.compareTo(new DeltaCRLIndicator(indicator).getDeltaCRLIndicator()) >= 0;
		} catch (ASN1Exception e) {
			Debug.handleException(e);
			throw new CRLManagerException(e);
		}
	}
}
