/*
 * Reads a certificate revocation list from a local file and parses it into an X509CRL. The cdpUrl
 * string held by the superclass is used directly as a filesystem path, not parsed as a URL, and
 * the URL constructor refuses to build an instance. Every checked failure, from a missing file to
 * an unparsable CRL or an unregistered provider, is logged through Debug.handleException and
 * rethrown as TransportException.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.CRLDataTransporter;
import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

public class FileTransporter extends AbstractCRLDataTransporter {

    public FileTransporter(String cdpUrl) {
        super(cdpUrl);
    }

    public FileTransporter(URL url) {
        // Always throws, so instances can only be built from a path string.
        throw new UnsupportedOperationException("Not supported");
    }

    public X509CRL getCRL() throws TransportException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(cdpUrl);
            // The factory is requested from the provider named "Lordara", so that provider must
            // already be registered; otherwise NoSuchProviderException is wrapped and thrown.
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
            return (X509CRL) cf.generateCRL(fis);
        } catch (FileNotFoundException e) {
            Debug.handleException(e);
            throw new TransportException(e);
        } catch (CertificateException e) {
            Debug.handleException(e);
            throw new TransportException(e);
        } catch (NoSuchProviderException e) {
            Debug.handleException(e);
            throw new TransportException(e);
        } catch (CRLException e) {
            Debug.handleException(e);
            throw new TransportException(e);
        } finally {
            // Close errors are swallowed so they cannot replace the returned CRL or the
            // TransportException already being thrown.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ignored) {
            } 
        }
    }

    public static void main(String[] args) {
        try {
            Security.addProvider(new LordaraProvider());
            CRLDataTransporter fetcher = new FileTransporter("D:/eclipse/workspace/Carbon/crls/TestCA.crl");
            System.out.println(fetcher.getCRL().toString());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
