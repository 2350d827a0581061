/*
 * Base class for CRL transporters that stores the distribution-point URL, an optional format
 * string and a delta-CRL flag for subclasses to read.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.CRLDataTransporter;

import java.net.URL;

/**
 *  Holds the CDP URL and the options the transporters share.
 */
public abstract class AbstractCRLDataTransporter implements CRLDataTransporter {
    /**
     * Protected so subclasses read it directly; the URL constructors store url.toString() here.
     */
    protected String cdpUrl;
    /**
     * Stays null when a constructor without a format is used.
     */
    protected String crlformat;
    /**
     * Reached only through isForDeltaCrl and setForDeltaCrl; it starts false and no constructor
     * sets it.
     */
    private boolean forDeltaCrl;

    public AbstractCRLDataTransporter() { }

    public AbstractCRLDataTransporter(String cdpUrl) {
        this.cdpUrl = cdpUrl;
    }

    public AbstractCRLDataTransporter(URL url) {
        // A null URL throws NullPointerException here, before delegating.
        this(url.toString());
    }

    /**
     *  @param crlformat Content-type sent with the request, can be null.
     */
    public AbstractCRLDataTransporter(String cdpUrl, String crlformat) {
        this.cdpUrl = cdpUrl;
        this.crlformat = crlformat;
    }

    public AbstractCRLDataTransporter(URL url, String crlformat) {
        this(url.toString(), crlformat);
    }

    public boolean isForDeltaCrl() {
        return forDeltaCrl;
    }

    public void setForDeltaCrl(boolean isForDeltaCrl) {
        this.forDeltaCrl = isForDeltaCrl;
    }
}
