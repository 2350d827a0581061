/*
 * Carries the outcome of a path validation: the root of the valid policy tree, the working public
 * key at the end of the path, and the trust anchor certificate. CertPathValidator builds it with
 * the empty constructor and fills it through the protected setters, which only same-package code
 * or subclasses can call.
 */
package com.lordara.cpv;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class CertPathValidateResult {

    private PolicyNode rootPolicyNode;

    private PublicKey publicKey;

    private X509Certificate trustAnchorCert;

    public CertPathValidateResult() {
    }

    public CertPathValidateResult(PolicyNode rootPolicyNode, PublicKey publicKey, X509Certificate trustAnchorCert) {
        this.rootPolicyNode = rootPolicyNode;
        this.publicKey = publicKey;
        this.trustAnchorCert = trustAnchorCert;
    }

    public Object clone() {
        return null;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Null when no valid policy remained after the last certificate.
     */
    public PolicyNode getPolicyTree() {
        return rootPolicyNode;
    }

    public X509Certificate getTrustAnchorCert() {
        return trustAnchorCert;
    }

    public String toString() {
        return null;
    }

    protected void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    protected void setPolicyTree(PolicyNode rootPolicyNode) {
        this.rootPolicyNode = rootPolicyNode;
    }

    protected void setTrustAnchorCert(X509Certificate trustAnchorCert) {
        this.trustAnchorCert = trustAnchorCert;
    }
}
