/*
 * Bundles what a CRL lookup needs: the distribution point, the certificate issuer's name, a flag
 * saying the lookup is for a delta CRL, and a fallback directory server. CRLChecker builds one for
 * each distribution point and passes it to CRLManager.getCRL.
 */
package com.lordara.cpv.crl;

import com.lordara.asn1.useful.Name;
import com.lordara.x509.extensions.DistPoint;

public class CRLDPEntry
{
    private DistPoint dp;
    private Name issuerName;
    private boolean forDeltaCRL;
    private String defaultDirectoryServer;

    /**
     * Leaves every field null or false until the setters fill them.
     */
    public CRLDPEntry() {
    }

    /**
     * Defaults to a base-CRL lookup, using the same loopback directory URL that CRLChecker sets by
     * default.
     */
    public CRLDPEntry(DistPoint dp, Name issuerName) {
        this(dp, issuerName, false, "ldap://127.0.0.1");
    }

    public CRLDPEntry(DistPoint dp, Name issuerName, boolean forDeltaCRL, String defaultDirectoryServer) {
        this.dp = dp;
        this.issuerName = issuerName;
        this.forDeltaCRL = forDeltaCRL;
        this.defaultDirectoryServer = defaultDirectoryServer;
    }
    public String getDefaultDirectoryServer() {
        return defaultDirectoryServer;
    }

    public void setDefaultDirectoryServer(String defaultDirectoryServer) {
        this.defaultDirectoryServer = defaultDirectoryServer;
    }
    public DistPoint getDp() {
        return dp;
    }
    public void setDp(DistPoint dp) {
        this.dp = dp;
    }
    public boolean isForDeltaCRL() {
        return forDeltaCRL;
    }
    public void setForDeltaCRL(boolean forDeltaCRL) {
        this.forDeltaCRL = forDeltaCRL;
    }
    public Name getIssuerName() {
        return issuerName;
    }
    public void setIssuerName(Name issuerName) {
        this.issuerName = issuerName;
    }
}
