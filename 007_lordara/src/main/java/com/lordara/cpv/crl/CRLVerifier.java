package com.lordara.cpv.crl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.asn1.useful.RDN;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.DistPoint;
import com.lordara.x509.extensions.IssuingDistPoint;
import com.lordara.x509.extensions.KeyUsage;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 *  This class verifies given CRL and CRL DistributionPoint(DP), and 
 *  it thorws CRLVerifyException in case of fail. CRL supports three methods 
 *  as follows :<p>
 *  1. Direct CRL : CRL's issuer is CA<br>
 *  2. Indirect CRL  : CRL's issuer is not CA<br>
 *  3. CA-less CRL : CRL's issuer has not relation with entity cert.'s issuer<br><br>
 *  
 *  CRL verification case is as follows :
 *  <pre>
 *  1. Direct CRL verification : CRL issuer name and entity cert. issuer name must be same. 
 *                  And the signcertchain must have the certificate which has the same name as CRL issuer name.
 *                  
 *  2. Indirect CRL verification : CRL issuer name and entity cert. issuer name is different. 
 *                  And cRLIssuer field in CRLDP extension is present in entity certificate.
 *                  And the signcertchain must have the cert matches cRLIssuer field.
 *  </pre>
 *  
 *  @see CRLVerifyException
 */
public class CRLVerifier { 
    private X509CRL    crl;
	private TrustManager cRLIssuerManager;
	private X509Certificate entityCert;
	private DistPoint dp;

    /**
     *  Constructor
     *  @param crl X509CRL
     *  @param dp DisrPoint in entity certificate, can be null.
     *  @param entityCert X509Certificate
     *  @param cRLIssuerManager trust manger of CRL Issuer.
     *  @exception CRLVerifyException 
     */
	public CRLVerifier(X509CRL crl, DistPoint dp, X509Certificate entityCert, TrustManager cRLIssuerManager) 
		throws CRLVerifyException
    {
        this.crl = crl;
        this.dp = dp;
        this.cRLIssuerManager = cRLIssuerManager;
        this.entityCert = entityCert;
        
        // Only the entity certificate and the issuer manager are required here. The CRL is not
        // checked for null, and dp may be null, which skips the distribution point checks.
        if(this.entityCert == null)
            throw new CRLVerifyException("Entity's ceritificate required to verify CRL.");
        
        if(this.cRLIssuerManager == null)
            throw new CRLVerifyException("CRL Issuer's ceritificate manager required to verify CRL.");            
    }
	
	
    /**
     *  Verifies CRL, and CRL DP(DistributionPoint)
     *  
     *  @exception CRLVerifyException
     */
	public void verify() throws CRLVerifyException {
        // The distribution point check runs first, so a CRL whose scope or issuer does not fit is
        // rejected before any issuer lookup or signature work.
        if(dp != null)
            verfyCRLDP();
        
        verfyCRL();
    }
    
    
    /**
     *  Verifies CRL(X509CRL)
     *  <pre>
     *  1. Checks CRL is valid
     *  2. Gets valid CRL Issuer certificate, using cRLIssuerManager.
     *  3. Checks Key Usage, if Key Usage OID exists in getted certifiate.
     *  4. Verifies CRL.
     *  </pre>
     *  
     *  @exception CRLVerifyException
     */
    private void verfyCRL() throws CRLVerifyException {
        try {
            // An X509CRL without a nextUpdate field returns null here. The resulting exception is
            // wrapped by the generic catch at the end.
            if(crl.getNextUpdate().before(new Date())) {
                throw new CRLVerifyException("This CRL is expired.");
            }
			X509Certificate     tbv = null;
			tbv = cRLIssuerManager.findIssuerCert(crl);
			if(tbv == null)
				throw new CRLVerifyException("CRL Issuer certiticate cannot be found.");

			// verifies crl's signature with crl issuer's cert.
			// checks key usage in issuer's cert when key usage exits in it.
			byte[] keyUsageValue = tbv.getExtensionValue(KeyUsage.OID);
			// A missing key usage extension places no restriction on the issuer. Only when it is
			// present must the cRLSign bit be set.
			if (keyUsageValue != null) {
				// 512 : cRLSign bit
				if (!new KeyUsage(keyUsageValue).isProperUsage(KeyUsage.CRL_SIGN)) {
					throw new CRLVerifyException("CRL issuer certificate's key usage is not correct : " +
						"Key usage does not include cRLSign bit.");
				}
			}
            
            // The first attempt uses the issuer key as found. Success returns at once.
            try {
                crl.verify(tbv.getPublicKey());
                return;
            } catch(Exception e) {
                Debug.handleException(e);
                
                // Only a NullPointerException starts the fallback. The issuer key may lack
                // algorithm parameters, so the chain is walked upward for an X.509 key of the same
                // algorithm that carries them. Those parameters are copied into the issuer key and
                // verification is retried.
                if(e instanceof NullPointerException) {
                    // check diffence between CRL and certificate in algParameter of PublicKey
                    PublicKeyInfo cacertPublicInfo = new PublicKeyInfo(tbv.getPublicKey().getEncoded());
                    
                    X509Certificate tbv2 = cRLIssuerManager.findIssuerCert(tbv);
                    while(tbv2 != null) {
                        if(tbv2.getPublicKey().getFormat().equals("X.509")==false) {
                            tbv2 = cRLIssuerManager.findIssuerCert(tbv2); 
                            continue;
                        }
                        if(tbv2.getPublicKey().getAlgorithm().equals(tbv.getPublicKey().getAlgorithm())==false) {
                            tbv2 = cRLIssuerManager.findIssuerCert(tbv2); 
                            continue;
                        }
                        
                        PublicKeyInfo pkinfo = new PublicKeyInfo(tbv2.getPublicKey().getEncoded());

                        // Ancestor keys without parameters are passed over, and the walk moves up
                        // one more issuer.
                        if(pkinfo.getAlgParameter() != null) {
                            cacertPublicInfo.setAlgParameter(pkinfo.getAlgParameter());
                            try {
                                crl.verify(cacertPublicInfo.getPublicKey());
                                return;
                            } catch(Exception e2) {
                                Debug.handleException(e2);
                                tbv2 = cRLIssuerManager.findIssuerCert(tbv2);
                            }
                        }else {
                            tbv2 = cRLIssuerManager.findIssuerCert(tbv2); 
                        }
                    }
                }
                // This is reached when every attempt failed or the failure was not a
                // NullPointerException.
                throw new CRLVerifyException("Failed to verify CRL's signature");
            }
        }
        catch(CRLVerifyException cve) {
            // Rethrown unchanged so the generic catch below does not wrap it a second time.
            throw cve; // for keeping original error message.
        }
        catch(Exception e) {
            Debug.handleException(e);
            throw new CRLVerifyException(e);
        }
    }
    
    
    /**
     *  Verifies CRL DistributionPoint
     *  <pre>
     *  1. Checks CRL Issuer certificate and CRL issuer match or not
     *  2. Checks dp's cRLIssuer field is in cert or not when cRLIssuer field is determined.
     *  3. Checks IDP extension is valid or not when CRL Issuer and Cert issuer is different.
     *  4. Checks IntersectionOfMatch
     *  5. Checks OnlyContainsXXXCerts in IDP
     *  </pre>
     *  
     *  @exception CRLVerifyException
     */
    private void verfyCRLDP() throws CRLVerifyException {
        try {
            // [ (DP.cRLIssuer field is empty)
            //     where CRL Issuer == Entity cert issuer
            // = (DP.cRLIssuer field is exist) 
            //     where CRL Issuer == DP.cRLIssuer
            // ]
            
            Name       crlIssuerName = new Name(crl.getIssuerDN().getName());
            // Stays null when the CRL has no IDP extension.
            IssuingDistPoint idp = null;

            try {
                byte[] extensionValue = crl.getExtensionValue(IssuingDistPoint.OID);
                if(extensionValue != null)
                    idp = new IssuingDistPoint(extensionValue);
            }
            catch(ASN1Exception ae) {
                Debug.handleException(ae);
                throw new CRLVerifyException("Failed to get IDP extension.");
            }
            
            // An absent or empty cRLIssuer field means a direct CRL, and the names must be equal.
            // Otherwise the CRL issuer must be listed in cRLIssuer and the IDP must mark the CRL
            // indirect.
            if (dp.getIssuer() == null || dp.getIssuer().size() <= 0 ) {
                if(crlIssuerName.equals(new Name(entityCert.getIssuerDN().getName())) == false)
                    throw new CRLVerifyException("CRL issuer's name is different with certificate issuer's name");
            } 
            else {
                // cRLIssuer fiends is not empty.
                if(dp.getIssuer().contains(crlIssuerName) == false) {
                    throw new CRLVerifyException("DistributionPoint names not contains CRLIssuer's name");
                }
                if(idp == null)
                    throw new CRLVerifyException("IDP extension required, but not exist.");
                
                if(idp.isIndirect() == false)
                    throw new CRLVerifyException("CRL is not indirect CRL. When DistributionPoint contains cRLIssuer field, IDP must have indirectCRL field.");
            }
            
            // Without an IDP the scope checks are skipped entirely.
            if(idp != null) {
                boolean isIntersectionOfMatched = false;
                
                GeneralNames dpName = null;
                // The DP name is the full name if it is non-empty. Otherwise the DP relative name
                // is appended to a base name. For example, base "O=Example, CN=CA1" plus RDN
                // "CN=CRL1" gives "O=Example, CN=CRL1 under CA1" as one absolute name.
                if(dp.containsFullName()==true && dp.getFullName().size() > 0) {
                    dpName = dp.getFullName();
                }
                else {
                    RDN rdn = dp.getRDN();
                    dpName = dp.getIssuer();
                    if(rdn != null) {
                        // With no cRLIssuer, the entity certificate issuer is the base name.
                        if(dpName == null || dpName.size() == 0) {
                            if(dpName == null)
                                dpName = new GeneralNames();
                            Name absoluteName = new Name(entityCert.getIssuerDN().getName());
                            absoluteName.add(rdn);
                            GeneralName relativeDistPoint = new GeneralName(absoluteName);
                            dpName.add(relativeDistPoint);
                        }
                        else if(dpName != null) {
                            // With exactly one cRLIssuer name, that name is the base. With several
                            // names, the list is compared as it stands.
                            if(dpName.size() == 1) {
                                // The name is cloned before the RDN is appended to it.
                                Name absoluteName = (Name)((Name)dpName.elementAt(0).getGeneralNameInterface()).clone();
                                absoluteName.add(rdn);
                                GeneralName relativeDistPoint = new GeneralName(absoluteName);
                                dpName.clear();
                                dpName.add(relativeDistPoint);                            
                            }
                        }
                    }
                }
                
                // An IDP full name matches if any one of its names appears in the DP name.
                if(idp.containsFullName() && idp.getFullName().size() > 0) {
                    for(Enumeration e = idp.elementDistPoint();
                        e.hasMoreElements();) {
                        GeneralName gn = (GeneralName)e.nextElement();
                        if(dpName!=null && dpName.contains(gn))
                            isIntersectionOfMatched = true;
                    }
                }
                else {
                    // The IDP relative name is appended to the CRL issuer name. With no RDN, the
                    // CRL issuer name itself is compared.
                    Name absoluteName = (Name)crlIssuerName.clone();
                    RDN rdn = idp.getRDN();
                    if(rdn != null)
                        absoluteName.add(rdn);
                    
                    GeneralName relativeDistPoint = new GeneralName(absoluteName);
                    if(dpName!=null && dpName.contains(relativeDistPoint))
                        isIntersectionOfMatched = true;
                }
                
                // At least one name must be shared between the IDP and the DP.
                if(isIntersectionOfMatched == false) {
                    throw new CRLVerifyException("IDP's dist point name and DP's dist point field has no intersection.");
                }                    
                
                // A certificate without BasicConstraints is treated as an end entity and passes.
                if(idp.containOnlyUserCert() == true) {
                    try {
                        byte[] extensionValue = entityCert.getExtensionValue(BasicConstraints.OID);
                        if(extensionValue!=null) {
                            BasicConstraints bc = new BasicConstraints(extensionValue);
                            if(bc.isCA()) {
                                throw new CRLVerifyException("This CRL is for only user cert, but certificate is for CA.");
                            }
                        }
                    }
                    catch(ASN1Exception ae) {
                        Debug.handleException(ae);
                        throw new CRLVerifyException("Failed to get BasicConstraints extension.");
                    }
                }
                if(idp.containOnlyCACert() == true) {
                    try {
                        byte[] extensionValue = entityCert.getExtensionValue(BasicConstraints.OID);
                        BasicConstraints bc = new BasicConstraints(extensionValue);
                        if(!bc.isCA()) {
                            throw new CRLVerifyException("This CRL is for only CA cert, but certificate is not for CA.");
                        }
                    }
                    catch(ASN1Exception ae) {
                        Debug.handleException(ae);
                        throw new CRLVerifyException("Failed to get BasicConstraints extension.");
                    }
                }
                // Attribute-only CRLs are always rejected here.
                if(idp.containOnlyAttributeCert() == true) {
                    throw new CRLVerifyException("CRL is for only attribute certificates.");
                }
            }
        }
        catch(CRLVerifyException cve) {
            throw cve; // for keeping original error message.
        }
        catch(Exception e) {
            Debug.handleException(e);
            throw new CRLVerifyException(e);
        }
    }
}
