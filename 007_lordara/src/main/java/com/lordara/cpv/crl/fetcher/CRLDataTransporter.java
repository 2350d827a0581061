package com.lordara.cpv.crl.fetcher;

import java.security.cert.X509CRL;

/**
 *  Fetches a CRL from one CDP(CRLDistributionPoint) URL.
 *  
 *  @see TransporterFactory
 */
public interface CRLDataTransporter {

    /**
     *  Fetches the CRL, or the delta CRL if so set.
     */
    public X509CRL getCRL() throws TransportException;

    /**
     *  Sets whether the delta CRL is fetched instead of the complete CRL.
     */
    public void setForDeltaCrl(boolean isForDeltaCrl);
}
