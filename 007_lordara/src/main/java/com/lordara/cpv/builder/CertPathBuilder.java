package com.lordara.cpv.builder;

import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.builder.impl.DefaultCertPathBuilder;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;

/**
 * The CertPathBuilder class
 */
public class CertPathBuilder {
    private CertPathBuilderSpi builderSpi;

    /**
     * Creates a CertPathBuilder.
     *
     * @param builder the implementation of CertPathBuilderSpi.
     */
    public CertPathBuilder(CertPathBuilderSpi builder) {
        builderSpi = builder;
    }

    /**
     * Creates a CertPathBuilder instance based on the provided algorithm.
     * Only the "Default" algorithm (or null) is accepted.
     *
     * @param algorithm  the required algorithm.
     * @return the CertPathBuilder instance based on the required algorithm.
     * @exception NoSuchAlgorithmException  if the required algorithm is not
     *      available.
     */
    public static CertPathBuilder getInstance(String algorithm)
            throws NoSuchAlgorithmException {
        // Only null or the exact, case-sensitive name "Default" is accepted, and every call
        // returns a new builder wrapping a new DefaultCertPathBuilder.
        if (algorithm == null || algorithm.equals("Default")) {
            return new CertPathBuilder(new DefaultCertPathBuilder());
        } else {
            // Unknown names fail here with an exception rather than returning null.
            throw new NoSuchAlgorithmException("CertPathBuilder : " +
                                               "Algorithm " + algorithm +
                                               " does not exist.");
        }
    }

    /**
     * Builds a CertPathContext with the given parameters.
     *
     * @param params the parameters for validation.
     * @return the CertPathContext instance with the given parameters.
     * @exception InvalidAlgorithmParameterException if there is an invalid
     *            parameter for the creation of a CertPathContext.
     */
    public CertPathContext build(CertPathBuilderParameters params)
            throws InvalidAlgorithmParameterException {
        // The result and any exception come straight from the implementation passed to the
        // constructor; a null implementation fails here with NullPointerException, not at
        // construction.
        return builderSpi.engineBuild(params);
    }
}
