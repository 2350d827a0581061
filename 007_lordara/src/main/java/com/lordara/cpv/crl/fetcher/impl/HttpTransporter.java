/*
 * Fetches a CRL over plain HTTP and parses it into an X509CRL. Constructors take the distribution
 * point as a string or URL, optionally with a format string that the superclass keeps as
 * crlformat. getCRL() converts the stored cdpUrl into a URL and delegates to getCRL(URL), which
 * opens a URLConnection, optionally sets a request header, and decodes the response body with the
 * X.509 factory of the "Lordara" provider, wrapping checked failures in TransportException.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.CRLDataTransporter;
import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

public class HttpTransporter extends AbstractCRLDataTransporter {

    public HttpTransporter(String cdpUrl) {
        super(cdpUrl);
    }

    public HttpTransporter(URL url) {
        super(url);
    }
    public HttpTransporter(String cdpUrl, String crlformat) {
        super(cdpUrl, crlformat);
    }

    public HttpTransporter(URL url, String crlformat) {
        super(url, crlformat);
    }

    public X509CRL getCRL() throws TransportException {
        try {
            URL url = new URL(cdpUrl);
            return getCRL(url);
        } catch (MalformedURLException e) {
            Debug.handleException(e);
            throw new TransportException(e);
        } catch (TransportException e) {
            // Failures from the delegate are already wrapped, so they are only logged again and
            // rethrown unchanged.
            Debug.handleException(e);
            throw e;
        }
    }

    public X509CRL getCRL(URL url) throws TransportException {
        String protocol = url.getProtocol();
        if (protocol.toLowerCase().equals("http")) {

            InputStream is = null;
            try {
                URLConnection urlc = url.openConnection();
                // When a format was given it is sent as the Content-type request header; with null
                // no header is added.
                if(this.crlformat != null)
                	urlc.setRequestProperty("Content-type", this.crlformat);
                is = urlc.getInputStream();
                CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");

               return (X509CRL) cf.generateCRL(is);
            } catch (CertificateException e) {
                Debug.handleException(e);
                throw new TransportException(e);
            } catch (CRLException e) {
                Debug.handleException(e);
                throw new TransportException(e);
            } catch (NoSuchProviderException e) {
                Debug.handleException(e);
                throw new TransportException(e);
            } catch (IOException e) {
                Debug.handleException(e);
                throw new TransportException(e);
            } finally {
                // Closing errors are ignored so they cannot mask the result or the wrapped
                // exception.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception ignored) {
                }
            }
        } else if (url.getProtocol().toLowerCase().equals("https")) {
            throw new UnsupportedOperationException("Protocol "  + protocol + " is not supported yet.");
        } else
            throw new UnsupportedOperationException("Protocol " + protocol + " is not supported.");


    }

    public static void main(String[] args) {
        try {
            Security.addProvider(new LordaraProvider());
            // Registers the provider that getCRL requests by name, then fetches through the
            // two-argument constructor so the header path is taken.
            CRLDataTransporter fetcher = new HttpTransporter("http://203.0.113.15:28088/CRL/TestCA.crl", "x-www-form-urlencoded");
            System.out.println(fetcher.getCRL().toString());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
