package com.lordara.cpv.builder;

/**
 * Parameters of a CertPathBuilder (for example DefaultCertPathBuilderParameters).
 */
public interface CertPathBuilderParameters {
}
