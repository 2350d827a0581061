/*
 * Decides whether a certificate counts as unrevoked by running a CRLChecker configured from
 * EnhancedCRLCertStatusManagerParameters. The constructor accepts only that parameter type and
 * keeps it for both check methods. Each check parses the BasicConstraints and CRL distribution
 * point extensions and applies the configured shortcuts for old-version and CA certificates.
 * Otherwise it builds and configures a CRLChecker and maps its status code to true, false or an
 * UndeterminedCertStatusException. Both engineIsValid variants run the same body; the no-argument
 * one checks the inherited cert field instead of a parameter.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.cpv.crl.CRLChecker;
import com.lordara.cpv.crl.CertStatusInfo;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.CRLDistPoints;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;

public class EnhancedCRLCertStatusManager extends CertStatusManagerSpi {

	private EnhancedCRLCertStatusManagerParameters params;
	
	public EnhancedCRLCertStatusManager(CertStatusManagerParameters params)
			throws InvalidAlgorithmParameterException {
		super(params);
		// Any other parameter implementation is rejected here, so the cast below cannot throw
		// ClassCastException.
		if(!(params instanceof EnhancedCRLCertStatusManagerParameters)) throw new InvalidAlgorithmParameterException("Parameters must be CRLCertStatusCheckerParameters.");
		
		this.params = (EnhancedCRLCertStatusManagerParameters)params;
	}

	protected boolean engineIsValid(X509Certificate cert)
			throws UndeterminedCertStatusException {
		// check basiConstraints extension
		byte[] bConstraintsBytes = cert.getExtensionValue(BasicConstraints.OID);
		BasicConstraints basicConstraints = null;
		
		// A parse failure is only logged and leaves basicConstraints null, so it is treated
		// exactly like a missing extension.
		try{
			if(bConstraintsBytes != null) basicConstraints = new BasicConstraints(bConstraintsBytes);
		}
		catch(ASN1Exception ae){
			Debug.handleException(ae);
		}
		// With ignoreOldVersionCert true (the default in the parameters class), a missing or
		// unreadable extension does not stop the check; with false it becomes an undetermined
		// status, not a revocation result.
		if(basicConstraints == null && !params.isIgnoreOldVersionCert()){
			throw new UndeterminedCertStatusException("Certificate does not have BasicConstraints extension.(Maybe old version certificate.)");
		}
		
		// check crlDistributionPoints extension
		byte[] crlDistBytes = cert.getExtensionValue(CRLDistPoints.OID);
		CRLDistPoints crlDistPoint = null;
		
		try{
			if(crlDistBytes != null)crlDistPoint = new CRLDistPoints(crlDistBytes);
		}
		catch(ASN1Exception ae){
			Debug.handleException(ae);
		}
		// crlDistPoint is used only for this presence test; it is not handed to CRLChecker, which
		// reads the certificate itself.
		if(crlDistPoint == null && !params.isIgnoreOldVersionCert()){
			throw new UndeterminedCertStatusException("Certificate does not have CRLDistributionPoint extension.(Maybe old version certificate.)");
		}

		int version = cert.getVersion();
		
		// Example: a version 1 certificate with ignoreOldVersionCert true and useUserDefinedCRL
		// false is accepted without any CRL lookup; once user CRLs are enabled, old certificates
		// are still checked.
		if(params.isIgnoreOldVersionCert() 
				&& (version == 1 || version == 2)
				&& !params.isUseUserDefinedCRL()) return true;
				
		if(basicConstraints != null){
			// A CA is skipped only when its extension parsed and says CA; a CA certificate whose
			// extension failed to parse still goes through the CRL check.
			if(params.isIgnoreCACert() && basicConstraints.isCA()) return true;
		}
		
		CRLChecker crlChecker = new CRLChecker(cert,	params.getCrlIssuerManager(), params.isVerifyCRL(), params.isUseDeltaCRL());
		crlChecker.setLookUpCRLWithNoDP(params.isLookUpCRLWithNoDP());
		crlChecker.setDefaultDirectoryServerUrl(params.getDefaultDirectoryServerUrl());
		// Reasons are passed to the checker one at a time; a null array sets none.
		if(params.getConcernedReason() != null)
			for(int i=0; i<params.getConcernedReason().length;i++)
				crlChecker.setConcernedReason(params.getConcernedReason()[i]);

		// The lookups are keyed by this exact certificate and yield an empty CRLs when nothing was
		// added for it.
		if(params.isUseUserDefinedCRL()){
			crlChecker.setUserCRLs(params.getUserDefinedCompleteCRLs(cert));
			crlChecker.setUserDeltaCRLs(params.getUserDefinedDeltaCRLs(cert));
		}
		
		try{
			int status = -1;
				
			if(crlChecker != null){
				status = crlChecker.getCertStatus();	
			}else{
				throw new UndeterminedCertStatusException("an error occurred during making object of CRLChecker.");
			}
			
			// -1: valid, 255: status could not be determined, anything else: not valid
			if(status == CertStatusInfo.CERT_STATUS_UNREVOKED){
				return true;
			}
			else if(status == CertStatusInfo.CERT_STATUS_UNREVOKED || status == CertStatusInfo.CERT_STATUS_UNDETERMINED)
					throw new UndeterminedCertStatusException("Certificate status cannot be checked.");
			else return false;
		}
		catch(CRLException crle){
			Debug.handleException(crle);
			// The CRL failure is wrapped so callers only ever see UndeterminedCertStatusException
			// from this method.
			throw new UndeterminedCertStatusException(crle);
		}
	}

	/**
	 * No precondition is checked, so this manager always reports itself usable.
	 */
	protected boolean engineIsUsable() {
		return true;
	}

	// check validity
	protected boolean engineIsValid() throws UndeterminedCertStatusException {
		// check basiConstraints extension
		byte[] bConstraintsBytes = cert.getExtensionValue(BasicConstraints.OID);
		// Same sequence as engineIsValid(X509Certificate), applied to the inherited cert field; a
		// change to one body must be repeated in the other.
		BasicConstraints basicConstraints = null;
		
		try{
			if(bConstraintsBytes != null) basicConstraints = new BasicConstraints(bConstraintsBytes);
		}
		catch(ASN1Exception ae){
			Debug.handleException(ae);
		}
		if(basicConstraints == null && !params.isIgnoreOldVersionCert()){
			throw new UndeterminedCertStatusException("Certificate does not have BasicConstraints extension.(Maybe old version certificate.)");
		}
		
		// check crlDistributionPoints extension
		byte[] crlDistBytes = cert.getExtensionValue(CRLDistPoints.OID);
		CRLDistPoints crlDistPoint = null;
		
		try{
			if(crlDistBytes != null)crlDistPoint = new CRLDistPoints(crlDistBytes);
		}
		catch(ASN1Exception ae){
			Debug.handleException(ae);
		}
		if(crlDistPoint == null && !params.isIgnoreOldVersionCert()){
			throw new UndeterminedCertStatusException("Certificate does not have CRLDistributionPoint extension.(Maybe old version certificate.)");
		}

		int version = cert.getVersion();
		
		if(params.isIgnoreOldVersionCert() 
				&& (version == 1 || version == 2)
				&& !params.isUseUserDefinedCRL()) return true;
				
		if(basicConstraints != null){
			if(params.isIgnoreCACert() && basicConstraints.isCA()) return true;
		}
		
		CRLChecker crlChecker = new CRLChecker(cert,	params.getCrlIssuerManager(), params.isVerifyCRL(), params.isUseDeltaCRL());
		crlChecker.setLookUpCRLWithNoDP(params.isLookUpCRLWithNoDP());
		crlChecker.setDefaultDirectoryServerUrl(params.getDefaultDirectoryServerUrl());
		if(params.getConcernedReason() != null)
			for(int i=0; i<params.getConcernedReason().length;i++)
				crlChecker.setConcernedReason(params.getConcernedReason()[i]);

		if(params.isUseUserDefinedCRL()){
			crlChecker.setUserCRLs(params.getUserDefinedCompleteCRLs(cert));
			crlChecker.setUserDeltaCRLs(params.getUserDefinedDeltaCRLs(cert));
		}
		
		try{
			int status = -1;
				
			if(crlChecker != null){
				status = crlChecker.getCertStatus();	
			}else{
				throw new UndeterminedCertStatusException("an error occurred during making object of CRLChecker.");
			}
			
			// -1: valid, 255: status could not be determined, anything else: not valid
			if(status == CertStatusInfo.CERT_STATUS_UNREVOKED){
				return true;
			}
			else if(status == CertStatusInfo.CERT_STATUS_UNREVOKED || status == CertStatusInfo.CERT_STATUS_UNDETERMINED)
					throw new UndeterminedCertStatusException("Certificate status cannot be checked.");
			else return false;
		}
		catch(CRLException crle){
			Debug.handleException(crle);
			throw new UndeterminedCertStatusException(crle);
		}
	}
}
