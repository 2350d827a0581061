/*
 * Chooses a CRLDataTransporter implementation from the leading text of a distribution point
 * location. The main method runs that choice against four sample locations and prints each fetched
 * CRL.
 */
package com.lordara.cpv.crl.fetcher;

import com.lordara.cpv.crl.fetcher.impl.FileTransporter;
import com.lordara.cpv.crl.fetcher.impl.FtpTransporter;
import com.lordara.cpv.crl.fetcher.impl.HttpTransporter;
import com.lordara.cpv.crl.fetcher.impl.LdapTransporter;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.Security;
import java.security.cert.X509CRL;

public class TransporterFactory {

    public static CRLDataTransporter getInstance(String cdp) {
    	if(cdp == null) 
    		throw new IllegalArgumentException("CDP url must be present.");

    	cdp = cdp.trim();
    	CRLDataTransporter crlTransporter = null;

    	// Only the prefix is tested; "https" is checked before "http", but both branches build an
    	// HttpTransporter.
    	if(cdp.toLowerCase().startsWith("https")) {
    		crlTransporter =  new HttpTransporter(cdp);
    	}else if(cdp.toLowerCase().startsWith("http")) {
    		crlTransporter =  new HttpTransporter(cdp);
    	}else if(cdp.toLowerCase().startsWith("ldap")) {
    		crlTransporter =  new LdapTransporter(cdp);
    	}else if(cdp.toLowerCase().startsWith("ftp")) {
    		crlTransporter =  new FtpTransporter(cdp);
    	} else if(cdp.toLowerCase().startsWith("file")) {
            // Text starting with "file" is handed to FtpTransporter, the same class used for
            // "ftp".
            crlTransporter =  new FtpTransporter(cdp);            
        }else {
    		// Any text without a recognized prefix, such as a bare path, goes to FileTransporter.
    		crlTransporter =  new FileTransporter(cdp);
    	}
    	
        return crlTransporter;
    }
    
    public static void main(String[] args) {
        // The provider is registered before any CRL is fetched; the first exception stops the
        // remaining fetches and prints its stack trace.
        try {
            // install provider
            Security.addProvider(new LordaraProvider());
            
            String cdp1 = "http://crl.verisign.com/pca3.crl";
            CRLDataTransporter crlTransporter = getInstance(cdp1);
            X509CRL crl = crlTransporter.getCRL();
            System.out.println(crl.toString());
            System.out.println();

            String cdp2 = "ldap://203.0.113.35:389/ou=dp2p12438,ou=LicensedCA,o=yessign," +
                "c=kr";
            crlTransporter = getInstance(cdp2);
            crl = crlTransporter.getCRL();
            System.out.println(crl.toString());
            System.out.println();
            
            String cdp3 = "ftp://ftp.example/pub/TestCA.crl";
            crlTransporter = getInstance(cdp3);
            crl = crlTransporter.getCRL();
            System.out.println(crl.toString());
            System.out.println();
            
            // With no scheme prefix, this path falls through to FileTransporter.
            String cdp4 = "D:/eclipse/workspace/Carbon/crls/TestCA.crl";
            crlTransporter = getInstance(cdp4);
            crl = crlTransporter.getCRL();
            System.out.println(crl.toString());
            System.out.println();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
