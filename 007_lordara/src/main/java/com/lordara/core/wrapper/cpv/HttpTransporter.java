/*
 * Fetches an X.509 CRL from a distribution point URL over plain HTTP and parses it with the
 * CertificateFactory of the provider registered as "Lordara". The no-argument getCRL turns the
 * stored cdpUrl string into a URL and hands it to getCRL(URL), which opens the connection, reads
 * and parses the response, and always closes the stream. Checked failures are passed to
 * Debug.handleException and rethrown as TransportException. The main method shows the required
 * order: register the provider first, then build a transporter and fetch.
 */
package com.lordara.core.wrapper.cpv;

import com.lordara.cpv.crl.fetcher.CRLDataTransporter;
import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.crl.fetcher.impl.AbstractCRLDataTransporter;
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

	/**
	 * Constructor for HttpTransporter.
	 */
	public HttpTransporter(String cdpUrl) {
		super(cdpUrl);
	}

	/**
	 * Constructor for HttpTransporter.
	 */
	public HttpTransporter(URL cdpUrl) {
		super(cdpUrl);
	}

	/**
	 * Constructor for HttpTransporter.
	 */
	public HttpTransporter(String cdpUrl, String crlformat) {
		super(cdpUrl, crlformat);
	}

	/**
	 * Constructor for HttpTransporter.
	 */
	public HttpTransporter(URL cdpUrl, String crlformat) {
		super(cdpUrl, crlformat);
	}

	/**
	 * Fetches a CRL from the CDP URL.
	 */
	public X509CRL getCRL() throws com.lordara.cpv.crl.fetcher.TransportException {
		try {
			// cdpUrl is the string kept by the superclass constructors; it is parsed again on
			// every call, so a malformed value fails here as a TransportException rather than at
			// construction.
			return getCRL(new URL(this.cdpUrl));
		} catch (MalformedURLException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		} catch (TransportException e) {
			Debug.handleException(e);
			throw e;
		}
	}

	public X509CRL getCRL(URL cdpUrl) throws com.lordara.cpv.crl.fetcher.TransportException {
		String protocol = cdpUrl.getProtocol();

		if (protocol.toLowerCase().equals("http")) {
			InputStream in = null;
			try {
				URLConnection con = cdpUrl.openConnection();
				// crlformat is optional; when it is null no Content-type request property is set.
				if (crlformat != null) {
					con.setRequestProperty("Content-type", crlformat);
				}
				in = con.getInputStream();
				// The provider is looked up by name, so if "Lordara" is not registered this throws
				// NoSuchProviderException, which becomes a TransportException below.
				CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
				return (X509CRL) cf.generateCRL(in);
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
				// Runs on success and on failure alike; an error from close is swallowed so it
				// cannot replace the parsed CRL or the exception already being thrown.
				if (in != null)
					try {
						in.close();
					} catch (Exception e) {
					}
			}
		} else if (cdpUrl.getProtocol().toLowerCase().equals("https")) {

			// Fetching a CRL over HTTPS is not implemented
			throw new java.lang.UnsupportedOperationException("Protocol " + protocol + " is not supported yet.");

		} else {
			// Any other scheme, for example ldap or file, ends in an unchecked exception rather
			// than TransportException, so callers that catch only TransportException will not
			// catch it.
			throw new java.lang.UnsupportedOperationException("Protocol " + protocol + " is not supported.");
		}
	}

	public static void main(String[] args) {
		try {
			// Registration must come before getCRL, because the fetch asks for the
			// CertificateFactory by the provider name "Lordara".
			Security.addProvider(new LordaraProvider()); 
			
			CRLDataTransporter transporter = new HttpTransporter(
					"http://203.0.113.15:28088/CRL/SAMPLECA.crl"
					, "x-www-form-urlencoded" );

			X509CRL crl = transporter.getCRL();

			System.out.println(crl.toString());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
