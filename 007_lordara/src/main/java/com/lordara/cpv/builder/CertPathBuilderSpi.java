package com.lordara.cpv.builder;

import com.lordara.cpv.CertPathContext;

import java.security.InvalidAlgorithmParameterException;

/**
 * The service provider interface of CertPathBuilder.
 */
public abstract class CertPathBuilderSpi {

    /**
     * Builds a CertPathContext with the given parameters.
     *
     * @param params the parameters for validation.
     * @return the CertPathContext instance.
     * @exception InvalidAlgorithmParameterException if the parameters do not
     *            suit this builder.
     */
    protected abstract CertPathContext engineBuild(CertPathBuilderParameters params)
            throws InvalidAlgorithmParameterException;
}
