package com.lordara.cpv.crl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.Name;
import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.crl.manager.CRLManagerException;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.CRLs;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CRLReason;
import com.lordara.x509.extensions.CertificateIssuer;
import com.lordara.x509.extensions.DistPoint;
import com.lordara.x509.extensions.FreshestCRL;
import com.lordara.x509.extensions.IssuingDistPoint;

import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * Finds the revocation status of one certificate from CRLs. These are either the user-supplied
 * CRLs or CRLs fetched for each CRL distribution point. The result is cached until reset().
 */
public class CRLChecker
{

    /**
     * 인증서
     */
    private X509Certificate cert;
    /**
     * CRL 서명자의 인증서를 검증하는데 사용할 TrustManager
     */
    private TrustManager cRLIssuerManager;
    /**
     * 사용자가 직접 지정한 CRL
     */
    private CRLs userCRLs;
    /**
     * 사용자가 직접 지정한 Delta CRL(올바르지 않을경우 무시된다.)
     */
    private CRLs userDeltaCRLs;

    /**
     * Delta CRL 을 지원하고 있는 CRL repository 를 사용할 경우, getCRL()을 호출할 때 baseCRL과 deltaCRL을 동시에 검색한다. 또한, 올바른 deltaCRL이 검색되었다는 가정하에, getStatus() 호출시에도 base와
     * delta를 함께 고려한다. default : no-use
     */
    private boolean useDeltaCRL;
    /**
     * 이 플래그를 true로 하면, CRL의 서명 및 유효성을 검사한다(CRLVerifier 사용). default : false
     */
    private boolean verifyCRL;
    /**
     * default : false. 인증서의 CDP 확장을 처리할 때 에러가 발생할 경우, 해당 인증서를 발급한 CA의 이름을
     * 배포지점으로 하여 CRL을 검색한다.
     */
    private boolean lookUpCRLWithNoDP;
    /**
     * 디폴트 디렉토리 서버의 URL
     */
    private String defaultDirectoryServerUrl;

    // 인증서 상태 확인 결과
    private CertStatusInfo info;
    // processCert()가 수행되었는지 여부
    private boolean processed;

    /**
     * Constructor
     * 
     * @param cert
     */
    public CRLChecker(X509Certificate cert) {
        this(cert, null);
    }

    /**
     * Constructor
     * 
     * @param cert
     */
    public CRLChecker(X509Certificate cert, TrustManager manager) {
        this(cert, manager, false, false);
    }

    /**
     * Constructor
     * 
     * @param cert
     * @param manager
     * @param verifyCRL
     * @param useDeltaCRL
     */
    public CRLChecker(X509Certificate cert, TrustManager manager, boolean verifyCRL, boolean useDeltaCRL) {
        this.cert = cert;
        this.cRLIssuerManager = manager;
        this.useDeltaCRL = useDeltaCRL;
        this.verifyCRL = verifyCRL;
        // This URL is passed to every CRLDPEntry built here for CRLManager lookups.
        this.defaultDirectoryServerUrl = "ldap://127.0.0.1";
    }

    /**
     * CRL을 검색하여 해당 인증서의 상태를 확인한다.
     * 
     * @return CertStatusInfo 객체
     * @throws CRLException
     */
    public CertStatusInfo getStatusInfo() throws CRLException {
        if (!processed) {
            this.processCert();
        }
        return info;
    }

    /**
     * @return 폐지인지 아닌지를 리턴한다.
     * @throws CRLException
     */
    public boolean isRevoked() throws CRLException {
        if (!processed) {
            this.processCert();
        }
        if (info == null) {
            return false;
        } else {
            // Status values are CRL reason codes, so any value other than UNREVOKED or
            // UNDETERMINED means revoked.
            return !(info.getStatus() == CertStatusInfo.CERT_STATUS_UNREVOKED ||
                    info.getStatus() == CertStatusInfo.CERT_STATUS_UNDETERMINED);
        }
    }

    /**
     * @return the status of the specified certificate.
     * @throws CRLException
     */
    public int getCertStatus() throws CRLException {
        if (!processed) {
            this.processCert();
        }
        if (info == null) {
            return CertStatusInfo.CERT_STATUS_UNREVOKED;
        } else {
            return info.getStatus();
        }
    }

    /**
     * @return revoked date
     * @throws CRLException
     */
    public Date getRevokeDate() throws CRLException {
        if (!processed) {
            this.processCert();
        }
        return info.getRevokeDate();
    }

    public CRLs getUserCRLs() {
        return userCRLs;
    }

    /**
     * 사용자가 직접 지정한 CRL을 이용하여 인증서를 검증한다. 주의 : base CRL과 delta CRL을 모두 지정할 경우, 반드시 각각의 CRL을 exclusively로 입력하여야 한다. CRL의 경우 : CRL 파일들은 서로 exclusive해야
     * 한다. (같은 CRL이 둘 이상 입력되지 않아야 한다.) 이곳에 CRL이 지정되면 네트워크로 검색하지 않고, 지정된 CRL만을 사용한다.
     */
    public void setUserCRLs(CRLs crls) {
        this.userCRLs = crls;
    }

    public CRLs getUserDeltaCRLs() {
        return userDeltaCRLs;
    }

    public void setUserDeltaCRLs(CRLs crls) {
        this.userDeltaCRLs = crls;
    }

    /**
     * 검증시, 폐지 사유(reason)값 중에서 관심있는 것만 세팅한다. 예를 들어, reason 2 만 고려한다면, setConcernedReason(2) 라고
     * 한다.
     */
    public void setConcernedReason(int theReason) {
        // A true mask means the reason is already handled or not of interest. The first call, with
        // nothing masked, masks all nine reasons and then unmasks theReason. Later calls only
        // unmask more reasons. For example, setConcernedReason(1) then setConcernedReason(2)
        // leaves only reasons 1 and 2 open. theReason must be 0..8.
        boolean none = true;
        for (int i = 0; i < this.reasonMasks.length; i++) {
            if (this.reasonMasks[i]) {
                none = false;
                break;
            }
        }
        if (none) {
            // If no item is masked then set other than the specified one masked
            for (int i = 0; i < this.reasonMasks.length; i++) {
                this.reasonMasks[i] = true;
            }
        }
        this.reasonMasks[theReason] = false;
    }

    public void setConcernedReasonMask(boolean[] mask) {
        // The array is kept by reference. It needs at least nine entries, because postGetCRL reads
        // indexes 0..8.
        this.reasonMasks = mask;
    }

    /**
     * 내부 정보를 모두 초기화한다.
     */
    public void reset() {
        this.info = null;
        this.statusDetermined = false;
        // All nine reasons are open again. The CRLs, flags and certificate are kept.
        this.reasonMasks = new boolean[9];
        this.processed = false;
    }

    // 이미 처리된(마스킹된) 폐지 사유
    private boolean[] reasonMasks = new boolean[9];
    private boolean statusDetermined;

    private void processCert() throws CRLException {
        if (processed && info != null) {
            return;
        }

        // User CRLs replace the network lookup entirely.
        if ((userCRLs != null) && (userCRLs.size() > 0)) {
            this.processCertBySpecifiedCRL();
            return;
        }

        // Whereby user specified which CRL to use, do not have to look up the CRL.
        // ..................................................................................
        Name certIssuer = new Name(cert.getIssuerDN().toString());
        byte[] cDPValByte = this.cert.getExtensionValue(CRLDistPoints.OID);
        CRLDistPoints cRLDistPoints = null;

        try {
            cRLDistPoints = new CRLDistPoints(cDPValByte);
        } catch (Exception e) {
            Debug.handleException(e);

            // When the CDP extension cannot be parsed, the issuer DN serves as the only
            // distribution point, but only if lookUpCRLWithNoDP is set. Otherwise the error
            // propagates.
            if (lookUpCRLWithNoDP) {
                cRLDistPoints = new CRLDistPoints();
                DistPoint singleDP = new DistPoint();
                singleDP.addDistPointName(certIssuer.toString(true));
                cRLDistPoints.add(singleDP);
            } else {
                throw new CRLException(e);
            }
        }

        Enumeration dps = cRLDistPoints.elements();

        while (dps.hasMoreElements()) {
            // If the 'statusDetermined' is defaulted false, we have to go over the cycle as
            // many times as the CRL Distribution Points' entries.
            X509CRL baseCRL = null, deltaCRL = null;
            DistPoint dp = (DistPoint)dps.nextElement();
            CRLDPEntry cRLDPEntry = new CRLDPEntry(dp, certIssuer, false, defaultDirectoryServerUrl);

            try {
                // Any failure fetching or verifying the base CRL skips this distribution point
                // without recording a status.
                baseCRL = this.getCRL(cRLDPEntry);
            } catch (CRLManagerException e1) {
                Debug.handleException(e1);
                // Drop illegal CRL(timelled) or inhibited CRL
                continue;
            } catch (CRLVerifyException e) {
                Debug.handleException(e);
                // Drop illegal CRL(timelled) or inhibited CRL
                continue;
            } catch (Exception e) {
                // CDP의 URL로 CRL을 가져올 수 없는 경우 등은 무시하고 다음 배포지점을 본다.
                continue;
            }
            if (useDeltaCRL) {
                // base CRL 이 Delta CRL 이 가능하다면, 다시 기존의 delta CRL을 검색하고, 검증한다.
                byte[] freshestCRLExtByteBase = baseCRL.getExtensionValue(FreshestCRL.OID);
                byte[] freshestCRLExtByteCert = cert.getExtensionValue(FreshestCRL.OID);

                try {
                    if (freshestCRLExtByteBase != null) {
                        FreshestCRL freshestCRL = new FreshestCRL(freshestCRLExtByteBase);

                        Enumeration freshestCRLDps = freshestCRL.elements();
                        while (freshestCRLDps.hasMoreElements()) {
                            DistPoint fcDp = (DistPoint)freshestCRLDps.nextElement();
                            CRLDPEntry fcCRLDPEntry = new CRLDPEntry(fcDp, certIssuer, true, defaultDirectoryServerUrl);
                            // An exception here ends the whole delta search in the catches below
                            // with deltaCRL null. The base CRL is still processed.
                            deltaCRL = getCRL(fcCRLDPEntry);
                            try {
                                if (CRLManager.checkCRLMatch(baseCRL, deltaCRL)) {
                                    break;
                                }
                            } catch (CRLManagerException ce) {
                                Debug.handleException(ce);
                            }
                            // Cleared so that a delta that does not match the base is never used.
                            deltaCRL = null;
                        }
                    }

                    if (deltaCRL == null && freshestCRLExtByteCert != null) {
                        FreshestCRL freshestCRL = new FreshestCRL(freshestCRLExtByteCert);
                        Enumeration freshestCRLDps = freshestCRL.elements();
                        while (freshestCRLDps.hasMoreElements()) {
                            DistPoint fcDp = (DistPoint)freshestCRLDps.nextElement();
                            CRLDPEntry fcCRLDPEntry = new CRLDPEntry(fcDp, certIssuer, true, defaultDirectoryServerUrl);
                            deltaCRL = getCRL(fcCRLDPEntry);
                            try {
                                if (CRLManager.checkCRLMatch(baseCRL, deltaCRL)) {
                                    break;
                                }
                            } catch (CRLManagerException ce) {
                                Debug.handleException(ce);
                            }
                            deltaCRL = null;
                        }
                    }

                    if ((deltaCRL == null) && (freshestCRLExtByteBase == null) && (freshestCRLExtByteCert == null)) {
                        // Delta CRL 엔트리가 하나도 없는 경우
                        // - try once
                        cRLDPEntry = new CRLDPEntry(dp, certIssuer, true, defaultDirectoryServerUrl);
                        try {
                            deltaCRL = getCRL(cRLDPEntry);
                        } catch (CRLManagerException cme) {
                            deltaCRL = null;
                        }
                        if (!CRLManager.checkCRLMatch(baseCRL, deltaCRL)) {
                            deltaCRL = null;
                        }
                    }
                } catch (ASN1Exception ae) {
                    Debug.handleException(ae);
                    deltaCRL = null;
                } catch (CRLManagerException cme) {
                    // Drop illegal CRL(timelled) or inhibited CRL
                    Debug.handleException(cme);
                    deltaCRL = null;
                } catch (CRLVerifyException cve) {
                    Debug.handleException(cve);
                    deltaCRL = null;
                }
            }
            // ..................................................................................
            postGetCRL(baseCRL, deltaCRL, dp);
            // postGetCRL sets statusDetermined on a revocation or once every reason has been
            // covered.
            if (statusDetermined) {
                // When CertStatusInfo.status is specified, do not have to use
                // other CRL if exist
                break;
            }
        }
        // UNREVOKED survives only when all nine reasons were covered. A partial check, or one with
        // no usable CRL at all, ends as UNDETERMINED.
        if ((info == null) || !statusDetermined) {
            // either info.status is ACTIVE or not-determined
            // specifying it is not necessary.
            // And 'info' should be created.
            if (info == null) {
                info = new CertStatusInfo();
            }
            info.setStatus(CertStatusInfo.CERT_STATUS_UNDETERMINED);
        }
        processed = true;
    }

    private void processCertBySpecifiedCRL() {
        boolean statusDetermined = false;
        Enumeration targetCRLs = userCRLs.elements();

        while (targetCRLs.hasMoreElements()) {
            X509CRL baseCRL = (X509CRL)targetCRLs.nextElement();
            // A CRL of another issuer can list this certificate only as an indirect CRL
            if (!new Name(cert.getIssuerDN().toString()).equals(new Name(baseCRL.getIssuerDN().toString()))
                    && !isIndirectCRL(baseCRL)) {
                continue;
            }

            // CRL check
            try {
                this.verifyCRL(baseCRL);
            } catch (CRLVerifyException e) {
                Debug.handleException(e);
                continue;
            }

            X509CRL deltaCRL = null;
            // Deltas are tried in the order given. The first one that verifies and matches the
            // base is used.
            if (useDeltaCRL && userDeltaCRLs != null && userDeltaCRLs.size() > 0) {
                // User specified that he or she wants to use delta CRL,
                // and delta CRL list has at least one element too.
                Enumeration targetDeltaCRLs = userDeltaCRLs.elements();
                while (targetDeltaCRLs.hasMoreElements()) {
                    deltaCRL = (X509CRL)targetDeltaCRLs.nextElement();
                    try {
                        verifyCRL(deltaCRL);
                        if (CRLManager.checkCRLMatch(baseCRL, deltaCRL)) {
                            break;
                        }
                    } catch (CRLManagerException e) {
                        Debug.handleException(e);
                    } catch (CRLVerifyException e) {
                        Debug.handleException(e);
                    }
                    deltaCRL = null;
                }
            }

            postGetCRL(baseCRL, deltaCRL, null);
            if (this.statusDetermined) {
                // When CertStatusInfo.status is specified, do not have to use
                // other CRL even though exist.
                break;
            }
        }
        if ((info == null) || statusDetermined) {
            // 'info' should be created.
            if (info == null) {
                info = new CertStatusInfo();
            }
            info.setStatus(CertStatusInfo.CERT_STATUS_UNDETERMINED);
        }
        processed = true;
    }

    /**
     * CRL을 검색한 다음에 처리해야 할 부분을 떼어놓았다.
     * 
     * 여러개의 CRL에 관해서 그 결과를 보관하는 역할을 수행한다. 실제 CRL 처리는 getCertStatusInfo()에서 수행하며, 이 메소드는 IDP와 배포지점의 폐지 사유를
     * 비교하여 처리할 CRL인지 판단한다. '폐지'로 판정되면 statusDetermined를 세팅하고, 그 이후의 CRL 처리는 무의미하다.
     * 폐지가 아니면 처리한 사유를 reasonMasks에 표시하고, 모든 사유가 마스킹되면 statusDetermined를 세팅한다.
     */
    private void postGetCRL(X509CRL baseCRL, X509CRL deltaCRL, DistPoint dp) {
        // An empty DistPoint stands in for a user-supplied CRL.
        if (dp == null) {
            // i.e. Called by processCertBySpecifiedCRL()
            dp = new DistPoint();
        }
        IssuingDistPoint issuingDP = null;
        boolean[] processedReasons = new boolean[9];

        // An IDP extension that cannot be parsed drops this CRL without changing info or the
        // masks.
        byte[] idpExtVal = baseCRL.getExtensionValue(IssuingDistPoint.OID);
        if (idpExtVal != null) {
            try {
                issuingDP = new IssuingDistPoint(idpExtVal);
            } catch (ASN1Exception e3) {
                Debug.handleException(e3);
                return;
            }
        }

        // The reasons this CRL covers are those named by both the IDP and the distribution point,
        // or by the distribution point alone when there is no IDP.
        for (int i = 0; i <= 8; i++) {
            if (issuingDP != null) {
                if (issuingDP.containReason(i) && dp.isAReason(i)) {
                    processedReasons[i] = true;
                }
            } else {
                if (dp.isAReason(i)) {
                    processedReasons[i] = true;
                }
            }
        }
        // Check if any one in the specified concerned reason
        boolean wantToProcess = false;
        // The CRL is consulted only if it covers at least one reason that is still unmasked.
        for (int i = 0; i <= 8; i++) {
            if (processedReasons[i] && !reasonMasks[i]) {
                wantToProcess = true;
            }
        }
        if (!wantToProcess) {
            return;
        }
        try {
            info = getCertStatusInfo(cert, baseCRL, deltaCRL);
        } catch (CRLException e1) {
            Debug.handleException(e1);
            return;
        }
        // Any revoked status is final, and later CRLs are skipped.
        if (info.getStatus() != CertStatusInfo.CERT_STATUS_UNREVOKED) {
            // 폐지 상태일 경우
            statusDetermined = true;
            return;
        }
        for (int i = 0; i <= 8; i++) {
            if (processedReasons[i]) {
                // 이 CRL로 처리한 사유는 마스킹한다.
                reasonMasks[i] = true;
            }
        }
        // process next CRL if it should be used
        boolean allreasonsMasked = true;

        for (int i = 0; i <= 8; i++) {
            if (!reasonMasks[i]) {
                allreasonsMasked = false;
            }
        }
        // Once all nine reasons are masked, the UNREVOKED result is final.
        if (allreasonsMasked) {
            statusDetermined = true;
        }
    }

    private CertStatusInfo getCertStatusInfo(X509Certificate c, X509CRL baseCRL, X509CRL deltaCRL)
            throws CRLException {
        Name certIssuer = new Name(c.getIssuerDN().toString());
        CertStatusInfo statusInfo = new CertStatusInfo();

        // The delta is checked first. The base is read only while the status is still UNREVOKED.
        // For example, a delta entry with reason 8 keeps the base from being read, and the status
        // then becomes UNREVOKED below.
        if (useDeltaCRL && (deltaCRL != null)) {
            setStatusInfo0(statusInfo, c, deltaCRL);
        }
        // deltaCRL에서 폐지 정보를 찾지 못한 경우 baseCRL을 사용한다.
        if (statusInfo.getStatus() == CertStatusInfo.CERT_STATUS_UNREVOKED) {
            setStatusInfo0(statusInfo, c, baseCRL);
        }
        // 사유 코드 8 은 폐지가 아닌 것으로 처리하여,
        // postGetCRL과 processCert()에서 다음 CRL을 계속 순회할 수 있도록 한다.
        if (statusInfo.getStatus() == CRLReason.REMOVE_FROM_CRL) {
            statusInfo.setStatus(CertStatusInfo.CERT_STATUS_UNREVOKED);
        }

        return statusInfo;
    }

    /**
     * The CRL from CRLManager is verified against its distribution point only when verifyCRL is
     * set.
     */
    private X509CRL getCRL(CRLDPEntry dp) throws CRLManagerException, CRLVerifyException {
        X509CRL crl = CRLManager.getCRL(dp);
        // CRL check
        verifyCRL(crl, dp.getDp());
        return crl;
    }

    private void verifyCRL(X509CRL crl, DistPoint dp) throws CRLVerifyException {
        if (crl == null) {
            return;
        }
        if (verifyCRL) {
            CRLVerifier cv = new CRLVerifier(crl, dp, cert, cRLIssuerManager);
            cv.verify();
        }
    }

    private void verifyCRL(X509CRL crl) throws CRLVerifyException {
        verifyCRL(crl, null);
    }

    /**
     * CRL에 해당 인증서가 폐지되어 있으면 폐지 일자와 사유를 statusInfo에 설정한다.
     * 
     * @param statusInfo
     * @param c
     * @param crl
     * @throws CRLException
     */
    private void setStatusInfo0(CertStatusInfo statusInfo, X509Certificate c, X509CRL crl) throws CRLException {
        // CRL issuer가 cert issuer와 일치하면, 
        // CRL이 certificate을 커버하는 경우에
        // statusInfo에 CRL 내 certificate의 revocation 관련 정보를 설정한다. 
        Name certIssuer = new Name(c.getIssuerDN().toString());
        Name crlIssuer = new Name(crl.getIssuerDN().toString());
        BigInteger certSerial = c.getSerialNumber();
        X509CRLEntry ce;
        // The lookup is by serial number alone, so the entry's issuer is confirmed separately.
        ce = crl.getRevokedCertificate(certSerial);

        if (ce != null) {
            if (isSameIssuer(ce, certIssuer, crlIssuer)) {
                statusInfo.setRevokeDate(ce.getRevocationDate());
                try {
                    byte[] crlReasonExtVal = ce.getExtensionValue(CRLReason.OID);
                    if (crlReasonExtVal != null) {
                        CRLReason reason = new CRLReason(crlReasonExtVal);
                        statusInfo.setStatus(reason.getCRLReason());
                    } else {
                        // If reason extension is null, then reason code 0 (unspecified) is applied
                        statusInfo.setStatus(CRLReason.UNSPECIFIED);
                    }
                } catch (ASN1Exception ae) {
                    Debug.handleException(ae);
                    throw new CRLException(ae);
                }
            }
        }
    }

    private boolean isIndirectCRL(X509CRL crl) {
        byte[] idpExtVal = crl.getExtensionValue(IssuingDistPoint.OID);
        try {
            return (idpExtVal != null) && new IssuingDistPoint(idpExtVal).isIndirect();
        } catch (ASN1Exception e) {
            Debug.handleException(e);
            return false;
        }
    }

    /**
     * When the entry has a CertificateIssuer extension, only its names are matched. Otherwise the
     * CRL issuer must equal the certificate issuer.
     */
    private boolean isSameIssuer(X509CRLEntry ce, Name certIssuer, Name crlIssuer) {
        if (ce == null || certIssuer == null) {
            return false;
        }
        byte[] ext = ce.getExtensionValue(CertificateIssuer.OID);
        if (ext != null) {
            try {
                // CertificateIssuer, GeneralName... for non-direct CRL
                CertificateIssuer ci = new CertificateIssuer(ext);
                Enumeration ges = ci.elements();
                while (ges.hasMoreElements()) {
                    GeneralName gn = (GeneralName)ges.nextElement();
                    if (gn.equals(certIssuer)) {
                        return true;
                    }
                }
            } catch (ASN1Exception e2) {
                Debug.handleException(e2);
                return false;
            }
            return false;
        } else {
            // direct CRL
            if (certIssuer.equals(crlIssuer)) {
                return true;
            }
            return false;
        }
    }

    public X509Certificate getCert() {
        return cert;
    }

    public void setCert(X509Certificate cert) {
        this.cert = cert;
    }

    public TrustManager getCRLIssuerManager() {
        return cRLIssuerManager;
    }

    public void setCRLIssuerManager(TrustManager issuerTrustManager) {
        cRLIssuerManager = issuerTrustManager;
    }

    public boolean isUseDeltaCRL() {
        return useDeltaCRL;
    }

    public void setUseDeltaCRL(boolean useDeltaCRL) {
        this.useDeltaCRL = useDeltaCRL;
    }

    public boolean isVerifyCRL() {
        return verifyCRL;
    }

    public void setVerifyCRL(boolean verifyCRL) {
        this.verifyCRL = verifyCRL;
    }

    public boolean isLookUpCRLWithNoDP() {
        return lookUpCRLWithNoDP;
    }

    public void setLookUpCRLWithNoDP(boolean lookUpCRLWithNoDP) {
        this.lookUpCRLWithNoDP = lookUpCRLWithNoDP;
    }

    public String getDefaultDirectoryServerUrl() {
        return defaultDirectoryServerUrl;
    }

    public void setDefaultDirectoryServerUrl(String defaultDirectoryServerUrl) {
        this.defaultDirectoryServerUrl = defaultDirectoryServerUrl;
    }

}
