/*
 * Turns a DefaultCertPathBuilderParameters object into a CertPathContext by copying each setting
 * across one to one: the certificate chain, trust and status managers, validation time, status and
 * signature flags, initial policy inputs, and the HSM selection and accelerator client.
 * CertPathBuilder.build reaches it by delegating to engineBuild. No certificate is checked here;
 * the context only carries the settings for later validation steps.
 */
package com.lordara.cpv.builder.impl;

import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.builder.CertPathBuilderParameters;
import com.lordara.cpv.builder.CertPathBuilderSpi;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;

/**
 * This is the default implementation of CertPathBuilderSpi.
 */
public class DefaultCertPathBuilder extends CertPathBuilderSpi {
    public DefaultCertPathBuilder() {}

    /**
     * Builds a CertPathContext instance.
     *
     * @param param  the parameters for validation.
     * @return the CertPathContext instance.
     * @exception InvalidAlgorithmParameterException  if there is an invalid
     *      parameter for the building of a CertPathContext.
     */
    @Override
    protected CertPathContext engineBuild(CertPathBuilderParameters param)
            throws InvalidAlgorithmParameterException {
        // Any other CertPathBuilderParameters implementation, and null, fails this instanceof
        // test, so the cast below cannot throw and no getter runs on bad input.
        if (!(param instanceof DefaultCertPathBuilderParameters)) {
            throw new InvalidAlgorithmParameterException("Parameters must " +
                                                         "be " +
                                                         "DefaultCertPathBuilde" +
                                                         "rParameters.");
        }
        DefaultCertPathBuilderParameters myParam =
                (DefaultCertPathBuilderParameters) param;
        // getCertChain builds a new array from the parameters' list, so certificates added to the
        // parameters after this call do not reach this context.
        X509Certificate[] certChain = myParam.getCertChain();
        TrustManager tm = myParam.getTrustManager();
        CertStatusManager statusChecker = myParam.getCertStatusChecker();
        boolean ignoreUndeterminedCert =
                myParam.isIgnoreUndeterminedCertStatus();

        CertPathContext cpc = new CertPathContext(certChain);
        cpc.setTrustManager(tm);
        cpc.setCertStatusChecker(statusChecker);
        // The time defaults to the moment the parameters object was constructed, not the moment of
        // this build call, unless the caller set it.
        cpc.setCurrentTime(myParam.getCurrentTime());
        cpc.setCheckCertStatus(myParam.isCheckCertStatus());
        cpc.setVerifyCertSign(myParam.isVerifyCertSign());
        cpc.setIgnoreUndeterminedCertStatus(myParam.isIgnoreUndeterminedCertStatus());
        cpc.setInitialAnyPolicyInhibit(myParam.isInitialAnyPolicyInhibit());
        cpc.setInitialExplicitPolicy(myParam.isInitialExplicitPolicy());
        cpc.setInitialPolicyMappingInhibit(myParam.isInitialPolicyMappingInhibit());
        // The map object itself is handed over, since getUserInitialPolicySet returns its stored
        // field without copying.
        cpc.setUserInitialPolicySet(myParam.getUserInitialPolicySet());
        // HSM usage and hardware accelerator client
        
        cpc.setHSMUseable(myParam.getHSMSelecte());
        // Both values pass through unchanged: "0" and null when the caller never set them.
        cpc.setPaccelInitial(myParam.getPaccelInitial());
        
        // Each call makes a new context, so one parameters object can be built several times.
        return cpc;
    }
}
