/*
 * Collects CRLs for a certificate by reading its CRL distribution points extension and, for each
 * distribution point, trying its full names in order until one download succeeds. getCRLMap builds
 * a map from DistPoint to CRL, and getCRL(cert) returns only that map's values. The string-based
 * getCRL and getCRLByDirectoryName both ask TransporterFactory for a transporter chosen from the
 * location text, set the delta flag, then fetch.
 */
package com.lordara.cpv.crl.fetcher;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.DistPoint;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 *  This class fetches CRL from a CDP(CRLDistributionPoint).
 */
public class CRLFetcher {
   
    /**
     * Fetches a CRL for each distribution point of the cert.
     * 
     * @param cert
     * @return     		   map of DistPoint to the CRL fetched from its first reachable full name.
     *           
     * @throws TransportException
     */

    public static Map getCRLMap(X509Certificate cert) 
   		 throws TransportException, CRLException
    {
        Map cdpMap = new HashMap();
        
        byte[] CRLDistPointsExtension = cert.getExtensionValue(CRLDistPoints.OID);  

        CRLDistPoints cdps;
        try {
            // ASN.1 decode errors are logged and rethrown as CRLException, so callers see one
            // checked type for a bad extension.
            cdps = new CRLDistPoints(CRLDistPointsExtension);
        }
        catch(ASN1Exception ae) {
            Debug.handleException(ae);
            throw new CRLException(ae);
        }
        
        for(Enumeration e1 = cdps.elements(); e1.hasMoreElements();) {
            DistPoint dp = (DistPoint)e1.nextElement();
            GeneralNames fullNames = dp.getFullName();
            // Names are tried in order; the first that yields a CRL is stored and break skips the
            // rest, so each DistPoint maps to at most one CRL, and a point whose names all fail is
            // left out of the map.
            for(Enumeration e2 = fullNames.elements(); e2.hasMoreElements();) {
                GeneralName name = (GeneralName)e2.nextElement();
                try {
                    // The name's toString() text is used as the location, and the request is
                    // always for a full CRL, not a delta.
                    X509CRL crl = getCRL(name.toString(), false);
                    cdpMap.put(dp, crl);
                    break;
                }
                catch(Exception e) {
                    Debug.handleException(e);
                }
            }
        }
        return cdpMap;
    }
    
    
    public static X509CRL[] getCRL(X509Certificate cert) 
        throws TransportException, CRLException {
        Map cdpMap = getCRLMap(cert);
        // Array order follows HashMap iteration, not the order of points in the extension.
        return (X509CRL[])cdpMap.values().toArray(new X509CRL[0]);
    }
    
    public static X509CRL getCRLByDirectoryName(String crlPath, String directoryName, boolean isForDeltaCrl) 
        throws TransportException 
    {        
        CRLDataTransporter crltrn = TransporterFactory.getInstance(directoryName+"/"+crlPath);
        crltrn.setForDeltaCrl(isForDeltaCrl);
        return crltrn.getCRL();        
    }
    
    
    public static X509CRL getCRL(String url, boolean isForDeltaCrl) 
        throws TransportException 
    {        
        CRLDataTransporter crltrn = TransporterFactory.getInstance(url);
        crltrn.setForDeltaCrl(isForDeltaCrl);
        return crltrn.getCRL();
    }
}
