/*
 * Holds the inputs and options for one certificate path validation: the chain, a validation time,
 * an initial policy set, three initial policy flags, switches for status checking, signature
 * verification and undetermined status, the status and trust managers, and an HSM selection string
 * with a client object. It does no checking; the constructor sets only the chain, so each flag
 * starts false and each other reference null until its setter runs. CertPathValidator reads the
 * chain, the trust manager and the three initial policy flags, and hands the same context to every
 * chain entry it builds.
 */
package com.lordara.cpv;

import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.paccel.INISAFEPaccelClient;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

public class CertPathContext {

    /**
     * The validator reverses this array, so the last element must be the certificate issued by a
     * trusted certificate, and the first is processed last as the end of the path.
     */
    private X509Certificate[] certChain;

    private Date currentTime;

    private HashMap userInitialPolicySet;

    /**
     * For each of these three flags, false makes the validator start its counter at chain length
     * plus one and true starts it at zero.
     */
    private boolean initialPolicyMappingInhibit;

    private boolean initialExplicitPolicy;

    private boolean initialAnyPolicyInhibit;

    private boolean checkCertStatus;

    private boolean verifyCertSign;

    private boolean ignoreUndeterminedCertStatus;

    private CertStatusManager certStatusChecker;

    /**
     * Must be set before validating: the validator throws when it is null and uses it to find the
     * issuer of the first certificate it processes.
     */
    private TrustManager trustManager;

    private String HSMUseSelecte;

    private INISAFEPaccelClient paccel;

    public CertPathContext(X509Certificate[] certChain) {
        this.certChain = certChain;
    }

    public X509Certificate[] getCertChain() {
        return certChain;
    }

    /**
     * The validator reads the chain only when validate runs, so a chain set here applies to any
     * later run with this context.
     */
    public void setCertChain(X509Certificate[] certChain) {
        this.certChain = certChain;
    }

    public Date getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(Date currentTime) {
        this.currentTime = currentTime;
    }

    public boolean isInitialAnyPolicyInhibit() {
        return initialAnyPolicyInhibit;
    }

    public void setInitialAnyPolicyInhibit(boolean initialAnyPolicyInhibit) {
        this.initialAnyPolicyInhibit = initialAnyPolicyInhibit;
    }

    public boolean isInitialExplicitPolicy() {
        return initialExplicitPolicy;
    }

    public void setInitialExplicitPolicy(boolean initialExplicitPolicy) {
        this.initialExplicitPolicy = initialExplicitPolicy;
    }

    public boolean isInitialPolicyMappingInhibit() {
        return initialPolicyMappingInhibit;
    }

    public void setInitialPolicyMappingInhibit(boolean initialPolicyMappingInhibit) {
        this.initialPolicyMappingInhibit = initialPolicyMappingInhibit;
    }

    public HashMap getUserInitialPolicySet() {
        return userInitialPolicySet;
    }

    public void setUserInitialPolicySet(HashMap userInitialPolicySet) {
        this.userInitialPolicySet = userInitialPolicySet;
    }

    public boolean isCheckCertStatus() {
        return checkCertStatus;
    }

    public void setCheckCertStatus(boolean checkCertStatus) {
        this.checkCertStatus = checkCertStatus;
    }

    public CertStatusManager getCertStatusChecker() {
        return certStatusChecker;
    }

    public void setCertStatusChecker(CertStatusManager certStatusChecker) {
        this.certStatusChecker = certStatusChecker;
    }

    public TrustManager getTrustManager() {
        return trustManager;
    }

    public void setTrustManager(TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    public boolean isIgnoreUndeterminedCertStatus() {
        return ignoreUndeterminedCertStatus;
    }

    public void setIgnoreUndeterminedCertStatus(boolean ignoreUndeterminedCertStatus) {
        this.ignoreUndeterminedCertStatus = ignoreUndeterminedCertStatus;
    }

    public boolean isVerifyCertSign() {
        return verifyCertSign;
    }

    public void setVerifyCertSign(boolean verifyCertSign) {
        this.verifyCertSign = verifyCertSign;
    }

    /**
     * The setter and getter for this value carry different names; both act on HSMUseSelecte.
     */
    public void setHSMUseable(String HSMUseSelecte) {
        this.HSMUseSelecte = HSMUseSelecte;
    }

    public String getHSMSelecte() {
        return HSMUseSelecte;
    }

    public void setPaccelInitial(INISAFEPaccelClient paccel) {
        this.paccel = paccel;
    }

    public INISAFEPaccelClient getPaccelInitial() {
        return paccel;
    }

}
