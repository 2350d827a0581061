/*
 * Holds the inputs that DefaultCertPathBuilder copies into a CertPathContext: the certificate
 * chain, validation time, initial policy settings, status and signature flags, the two managers,
 * and the HSM selection and accelerator client. The constructor fills in defaults, so a caller
 * only adds certificates and sets the managers it needs. Certificates stay in an untyped list in
 * the order added and become an array only when getCertChain is called. The getters return the
 * stored list and map themselves, so later changes made through them show up in later builds.
 */
package com.lordara.cpv.builder.impl;

import com.lordara.asn1.ASN1OID;
import com.lordara.cpv.builder.CertPathBuilderParameters;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.paccel.INISAFEPaccelClient;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The default CertPathBuilderParameters implementation.
 */
public class DefaultCertPathBuilderParameters
        implements CertPathBuilderParameters {
    /**
     * Only X509Certificate elements may go in, because getCertChain asks toArray for an
     * X509Certificate[] and any other element type makes it throw ArrayStoreException.
     */
    private ArrayList certChainList;
    private Date currentTime;

    /**
     * Used as a set: each key maps to itself, so putting the same ASN1OID object twice leaves one
     * entry.
     */
    private HashMap userInitialPolicySet;
    private boolean initialPolicyMappingInhibit;
    private boolean initialExplicitPolicy;
    private boolean initialAnyPolicyInhibit;

    private boolean checkCertStatus;
    private boolean verifyCertSign;
    private boolean ignoreUndeterminedCertStatus;
    private CertStatusManager certStatusChecker;
    private TrustManager trustManager;
    
    // HSM usage selection ("0" by default) and hardware accelerator client
    private String HSMUseSelecte;
    private INISAFEPaccelClient paccel;

    /**
     * Creates parameters with the default settings.
     */
    public DefaultCertPathBuilderParameters() {
        certChainList = new ArrayList();
        // Fixed at construction, so a parameters object kept and reused later still validates at
        // its creation time unless setCurrentTime is called.
        currentTime = new Date();
        userInitialPolicySet = new HashMap();
        initialAnyPolicyInhibit = false;
        // Defaults: explicit policy required, status checking and signature verification on,
        // undetermined status not ignored, and both inhibits off.
        initialExplicitPolicy = true;
        initialPolicyMappingInhibit = false;
        checkCertStatus = true;
        verifyCertSign = true;
        ignoreUndeterminedCertStatus = false;
        HSMUseSelecte = "0";
    }

    public ArrayList getCertChainList() {
        return certChainList;
    }

    /**
     * Replaces the list outright; passing null makes getCertChain, setCertChain and addCert throw
     * NullPointerException.
     */
    public void setCertChainList(ArrayList list) {
        certChainList = list;
    }

    public X509Certificate[] getCertChain() {
        return (X509Certificate[])certChainList.toArray(new X509Certificate[0]);
    }

    /**
     * Appends rather than replaces, so two calls with two certificates each leave four in the
     * list; a null array is ignored.
     */
    public void setCertChain(X509Certificate[] certs) {
        if (certs == null) {
            return;
        }

        for (int i = 0; i < certs.length; i++) {
            certChainList.add(certs[i]);
        }
    }

    public void addCert(X509Certificate cert) {
        certChainList.add(cert);
    }

    public CertStatusManager getCertStatusChecker() {
        return certStatusChecker;
    }

    public void setCertStatusChecker(CertStatusManager certStatusChecker) {
        this.certStatusChecker = certStatusChecker;
    }

    public boolean isIgnoreUndeterminedCertStatus() {
        return ignoreUndeterminedCertStatus;
    }

    public void setIgnoreUndeterminedCertStatus(boolean ignore) {
        ignoreUndeterminedCertStatus = ignore;
    }

    public TrustManager getTrustManager() {
        return trustManager;
    }

    public void setTrustManager(TrustManager tm) {
        trustManager = tm;
    }

    public Date getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(Date date) {
        currentTime = date;
    }

    public boolean isInitialAnyPolicyInhibit() {
        return initialAnyPolicyInhibit;
    }

    public void setInitialAnyPolicyInhibit(boolean inhibit) {
        initialAnyPolicyInhibit = inhibit;
    }

    public boolean isInitialExplicitPolicy() {
        return initialExplicitPolicy;
    }

    public void setInitialExplicitPolicy(boolean explicit) {
        initialExplicitPolicy = explicit;
    }

    public boolean isInitialPolicyMappingInhibit() {
        return initialPolicyMappingInhibit;
    }

    public void setInitialPolicyMappingInhibit(boolean inhibit) {
        initialPolicyMappingInhibit = inhibit;
    }

    public HashMap getUserInitialPolicySet() {
        return userInitialPolicySet;
    }

    public void setUserInitialPolicySet(HashMap policySet) {
        userInitialPolicySet = policySet;
    }

    public void addUserInitialPolicy(ASN1OID policy) {
        userInitialPolicySet.put(policy, policy);
    }

    /**
     * Builds a new ASN1OID from the string and stores it as both key and value, like the overload
     * above.
     */
    public void addUserInitialPolicy(String policy) {
        ASN1OID oid = new ASN1OID(policy);
        userInitialPolicySet.put(oid, oid);
    }

    public boolean isCheckCertStatus() {
        return checkCertStatus;
    }

    public void setCheckCertStatus(boolean check) {
        checkCertStatus = check;
    }

    public boolean isVerifyCertSign() {
        return verifyCertSign;
    }

    public void setVerifyCertSign(boolean verify) {
        verifyCertSign = verify;
    }
    
    /**
     * The builder passes this string unchanged to the context's setHSMUseable; the constructor
     * sets it to "0".
     */
    public void setHSMUseable(String _HSMUseSelecte){
        this.HSMUseSelecte = _HSMUseSelecte;
    }
    
    public String getHSMSelecte(){
        return this.HSMUseSelecte;
    }
    
    /**
     * The constructor never sets this, so it stays null until this is called.
     */
    public void setPaccelInitial(INISAFEPaccelClient _paccel){
    	this.paccel = _paccel;
    }
    
    public INISAFEPaccelClient getPaccelInitial(){
    	return this.paccel;
    }
}
