/*
 * Holds the working state for one certificate in a certification path and runs that certificate's
 * checks. Each entry first inherits the previous entry's state through setFromEntry, called at the
 * start of process, so process must run before prepare or wrapUp. process checks the signature,
 * validity period, revocation status, issuer chaining, name constraints and certificate policies.
 * prepare then updates the state from this certificate's extensions for the next entry to inherit,
 * while wrapUp does the closing policy work against the user's initial policy set. Policy nodes
 * form a tree whose parent links cross entries, and one static flag is shared by every instance.
 */
package com.lordara.cpv;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.INISAFECore;
import com.lordara.cryptox.util.Hex;
import com.lordara.cpv.exception.CertRevokedException;
import com.lordara.cpv.exception.CertSigVerifyFailException;
import com.lordara.cpv.exception.CertTimeVerifyFailException;
import com.lordara.cpv.exception.ExplicitPolicyRequiredException;
import com.lordara.cpv.exception.InvalidPolicyMappingException;
import com.lordara.cpv.exception.IssuerNotMatchedException;
import com.lordara.cpv.exception.KeyUsageViolateException;
import com.lordara.cpv.exception.MaxPathLengthLimitException;
import com.lordara.cpv.exception.NameConstraintsViolationException;
import com.lordara.cpv.exception.NotCACertificateException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.exception.PublicKeyInfoFailException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.util.Debug;
import com.lordara.paccel.INISAFEPaccelClient;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.GeneralSubTrees;
import com.lordara.x509.extensions.InhibitAnyPolicy;
import com.lordara.x509.extensions.KeyUsage;
import com.lordara.x509.extensions.NameConstraints;
import com.lordara.x509.extensions.PolicyConstraints;
import com.lordara.x509.extensions.PolicyInfo;
import com.lordara.x509.extensions.PolicyMappings;
import com.lordara.x509.extensions.PolicyQualifier;
import com.lordara.x509.extensions.SubjectAltName;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 인증경로 각 인증서에 대한 검증 상태를 나타내는 클래스이다.
 * 인증경로 검증 과정에 수행되는 각각의 단계에서 처리된 정보를 저장한다.
 * @see CertPathContext
 *
 */
public class CertChainEntry {
    
    /**
     * Supplies everything process, prepare and wrapUp read from outside the certificate: the HSM
     * selection, whether to verify signatures and status, the current time, the status checker,
     * the chain array and the user's initial policy set.
     */
    private CertPathContext context;
    
    // State Variables ...
    private HashSet validPolicySet;
    /**
     * Taken by reference from the previous entry in setFromEntry; process throws if it is still
     * null, and prepare replaces it with its intersection with this certificate's permitted
     * subtrees when that list is non-empty.
     */
    private GeneralSubTrees permittedSubTrees;
    /**
     * Shares the previous entry's object after setFromEntry; prepare calls union on this same
     * reference without reassigning it, and process throws if it is null.
     */
    private GeneralSubTrees excludedSubTrees;
    
    /**
     * Countdown that prepare and wrapUp decrement by one for each non-self-signed certificate,
     * stopping at zero; once it is zero or below, a certificate with a policies extension and no
     * valid policy nodes makes the path fail.
     */
    private int explicitPolicy;
    /**
     * While above zero, process expands an anyPolicy entry into one node per expected policy of
     * the previous nodes; prepare decrements it and can only lower it through the InhibitAnyPolicy
     * extension.
     */
    private int inhibitAnyPolicy;
    /**
     * Above zero, prepare rewrites matching nodes through this certificate's policy mappings; at
     * zero, nodes for a mapped issuer policy are removed from the valid set instead.
     */
    private int policyMapping;
    /**
     * Number of further non-self-signed CA certificates allowed below this one; prepare throws
     * when such a certificate arrives while it is already zero.
     */
    private int maxPathLength;
    
    /**
     * Only copied between entries and printed by toString; no check in this class reads it.
     */
    private AlgorithmID workingPublicKeyAlgorithm;
    /**
     * Key that process uses to verify a non-self-signed certificate's signature; prepare replaces
     * it with this certificate's key so the next entry verifies against it.
     */
    private PublicKey workingPublicKey;
    private AlgorithmParameters workingPublicKeyParameters;
    /**
     * Expected issuer DN for this certificate, which is the previous certificate's subject as set
     * by prepare; process compares it with the issuer DN.
     */
    private Name workingIssuerName;
    
    private X509CertImpl cert;
    
    /**
     * Position of this entry in the chain; process compares it with the chain length when deciding
     * on name constraints and anyPolicy expansion.
     */
    private int depth;
    
    /**
     * Issuer name and serial number of the wrapped certificate, filled once in the constructor.
     */
    private IssuerAndSerialNumber iasn;

    /**
     * Set by process only when the previous valid policy set exists; true when this certificate
     * carried a parseable policies extension, and only then can the explicit-policy check throw.
     */
    private boolean haveCertificatePolicy;

    /**
     * Static and public, so it is shared by every entry and every path in the JVM; after any entry
     * verifies a self-signed certificate it becomes true and later self-signed certificates skip
     * signature verification until something resets it.
     */
    public static boolean certVerifyFlag = false;
    
    /**
     * CertChainEntry 객체의 생성자.
     * @param depth 인증서 경로 배열에서의 인덱스
     * @param context CertPathContext 객체
     * @param cert 인증서 객체
     */
    public CertChainEntry(int depth, CertPathContext context, X509Certificate cert) {
        this.depth = depth;
        
        this.context = context;
        
        // The certificate is re-encoded into an X509CertImpl; if encoding or parsing fails the
        // exception is only logged and cert stays null, which process later reports as "Cert is
        // null".
        if(cert != null && cert instanceof X509Certificate) {
            try {
                this.cert = new X509CertImpl(cert.getEncoded());
            }
            catch(Exception e) {
            	Debug.handleException(e);
            }
        }
        else if(cert != null && cert instanceof X509CertImpl) {
            this.cert = (X509CertImpl)cert;
        }

        // Built from this.cert after the conversion above, so it reflects the converted
        // certificate.
        iasn = new IssuerAndSerialNumber();
        iasn.set(this.cert);
    }
    
    /**
     * Debugging 목적으로 Cert Chain Entry의 현재 상태를 출력한다.
     * @return Cert Chain Entry의 현재 상태의 정보.
     */
    public String toString() {
        // Labels are always written, so a null field shows as a label followed by nothing; this
        // makes the output usable for partly initialized entries.
        StringBuffer buf = new StringBuffer();
        
        buf.append("PermittedSubtrees : \n");
    	if(permittedSubTrees != null) {
    		permittedSubTrees.toString(buf, 1);
    	}
        buf.append("ExcludedSubtrees : \n");
        if(excludedSubTrees != null) {
        	excludedSubTrees.toString(buf, 1);
        }
        buf.append("Explicit Policy : ");
        buf.append(explicitPolicy);
        buf.append("\n");
        buf.append("Policy Mapping : ");
        buf.append(policyMapping);
        buf.append("\n");
        buf.append("Inhibit Any-Policy : ");
        buf.append(inhibitAnyPolicy);
        buf.append("\n");
        buf.append("Max Path Length : ");
        buf.append(maxPathLength);
        buf.append("\n");
        buf.append("Valid Policy Nodes : \n");

        // validPolicySet is null whenever policy processing has ended, so the node dump is skipped
        // in that case.
        if(validPolicySet != null) {
        	Iterator iter = validPolicySet.iterator();
            while(iter.hasNext()) {
                PolicyNode node = (PolicyNode)iter.next();
                buf.append(node.toString(1));
                buf.append("\n");
            }
        }
        buf.append("Working Issuer Name : ");
        if(workingIssuerName != null) {
        	buf.append(workingIssuerName.toString(true));
        }
        buf.append("\n");
        buf.append("Working PublicKey : \n");
        if(workingPublicKey != null) {
        	// Only the encoded form of the key is dumped as hex, not its decoded fields.
        	buf.append(Hex.prettyDump(workingPublicKey.getEncoded()));
        }
        buf.append("\n");
        buf.append("Working PublicKey Algorithm : \n");
        if(workingPublicKeyAlgorithm != null) {
        	buf.append(workingPublicKeyAlgorithm.toString());
        }
        buf.append("\n");
        buf.append("Working PublicKey Parameters : \n");
        if(workingPublicKeyParameters != null) {
        	buf.append(workingPublicKeyParameters.toString());
        }
        buf.append("\n");
        buf.append("Current Certificate : \n");
        if(cert != null) {
        	buf.append(cert.toString());
        }
        
        return buf.toString();
    }
    
    /**
     * 직전 단계 CertChainEntry 객체의 상태 값을 복사한다.
     * @param pre 현재 처리할 인증서의 직전 단계의 CertChainEntry 객체.
     *
     */
    public void setFromEntry(CertChainEntry pre) {
        
        // Each value is assigned as the same object reference, not a copy, so subtrees, names and
        // keys are shared with the previous entry; validPolicySet, depth, cert, context and
        // haveCertificatePolicy are not copied here, and process reads the previous policy set
        // directly from pre.
        setPermittedSubTrees(pre.getPermittedSubTrees());

        setExcludedSubTrees(pre.getExcludedSubTrees());
        
        setExplicitPolicy(pre.getExplicitPolicy());
        setPolicyMapping(pre.getPolicyMapping());

        setInhibitAnyPolicy(pre.getInhibitAnyPolicy());
        setMaxPathLength(pre.getMaxPathLength());
        
        setWorkingIssuerName(pre.getWorkingIssuerName());

        setWorkingPublicKey(pre.getWorkingPublicKey());
        
        setWorkingPublicKeyAlgorithm(pre.getWorkingPublicKeyAlgorithm());
        setWorkingPublicKeyParameters(pre.getWorkingPublicKeyParameters());
    }
	
	/**
	 * 지정한 provider 로 서명을 검증한다. 오류 발생 시 false 를 반환한다.
	 */
	public boolean verify(byte[] MSG, byte[] SIG, String sigAlgName,
			PublicKey pub, String provider) {
		// Returns the outcome of Signature.verify, or false when any of the four caught exceptions
		// occurs after its stack trace is printed; other runtime exceptions still propagate to the
		// caller.
		boolean result = false;

		Signature sig = null;
		try {
			// The provider is looked up by name, so an unregistered provider raises
			// NoSuchProviderException and the method returns false rather than throwing.
			sig = Signature.getInstance(sigAlgName, provider);
			sig.initVerify(pub);
			sig.update(MSG);
			result = sig.verify(SIG);
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
		catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		catch (SignatureException e) {
			e.printStackTrace();
		}

        return  result;
	}

    /**
     * 직전 단계의 상태를 기초로 현재 인증서의 서명, 유효기간, 상태, 이름 제약, 정책을 검증한다.
     * @param pre 현재 처리할 인증서의 직전 단계의 CertChainEntry 객체.
     * @exception PathValidateException 처리 중 발생되는 다양한 예외를 포함하는 클래스 객체.
     */
    public void process(CertChainEntry pre) throws PathValidateException {
        // Must come first: the signature check and issuer chaining below use the working key and
        // issuer name that this copies from pre.
        setFromEntry(pre);

        // cert is null here only when the constructor or setCert failed to convert the
        // certificate.
        if(cert == null) {
            throw new PathValidateException("Cert is null");
        }
        
        // Certificate Signature Verification
        try {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, "현재 검증 하는 인증서 dn: " + cert.getSubjectDN().toString());
            
            // Chooses among three verification routes by the context's HSM selection: "1" uses the
            // local verify method with a named JCA provider, "2" uses the client object from the
            // context, and any other value uses the certificate's own verify with the default
            // providers.
            if (context.getHSMSelecte().equals("1")){
            	INISAFECore.CoreLogger(INISAFECore.DEBUG, "인증서 검증 시 HSM(nCipher)을 사용합니다.");
                // A self-signed certificate is checked against its own public key, and only while
                // the shared static flag is still false; with signature checking disabled in the
                // context, no signature is checked in any route.
                if (cert.isSelfSigned() && context.isVerifyCertSign()){
                	if (!certVerifyFlag){
                		INISAFECore.CoreLogger(INISAFECore.DEBUG, "최상위 인증서 서명 검증을 수행합니다.");
            			// A false result, which also covers provider errors swallowed inside
            			// verify, becomes a plain PathValidateException rather than
            			// CertSigVerifyFailException.
            			if (!verify(cert.getTBSCertificate(), cert.getSignature(), cert.getSigAlgName(), cert.getPublicKey(), "nCipherKM")){
            				INISAFECore.CoreLogger(INISAFECore.ERROR, "최상위 인증서 서명 검증 중 오류가 발생했습니다.");
            				throw new PathValidateException("an error occurred during the root certificate signature validation .");
            			}
            			certVerifyFlag =  true;
                	}
            	}else if(context.isVerifyCertSign()){
                    if (!verify(cert.getTBSCertificate(), cert.getSignature(), cert.getSigAlgName(), workingPublicKey, "nCipherKM")){
                    	INISAFECore.CoreLogger(INISAFECore.ERROR, "인증서 서명 검증 중 오류가 발생했습니다." + " Certificate SubjectDN=[" + cert.getSubjectDN().toString() + "]");
                        throw new PathValidateException( "an error occurred during the certificate signature validation." + " Certificate SubjectDN=[" + cert.getSubjectDN().toString() + "]" );
                    }
            	}
            }else if (context.getHSMSelecte().equals("2")){
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "인증서 검증 시 HSM(INISAFE Paccel)을 사용합니다.");
				INISAFEPaccelClient pa = context.getPaccelInitial();
				boolean verified = false;
				if (cert.isSelfSigned() && context.isVerifyCertSign()){
					if (!certVerifyFlag){
					  	INISAFECore.CoreLogger(INISAFECore.DEBUG, "최상위 인증서 서명 검증을 수행합니다.");
						// Only two signature algorithm names are mapped to the client's numeric
						// algorithm codes; any other algorithm leaves verified false and the root
						// check fails.
						if (cert.getSigAlgName().equalsIgnoreCase("SHA1withRSA")){
							verified = pa.verify(0x51600000, cert.getPublicKey(), cert.getTBSCertificate(), cert.getSignature());
						}else if(cert.getSigAlgName().equalsIgnoreCase("SHA256withRSA")){
							verified = pa.verify(0x52600000, cert.getPublicKey(), cert.getTBSCertificate(), cert.getSignature());
						}
						if (!verified){
							INISAFECore.CoreLogger(INISAFECore.ERROR, "최상위 인증서 서명 검증 중 오류가 발생했습니다.");
							throw new PathValidateException("an error occurred during the root certificate signature validation .");
						}
						certVerifyFlag =  true;
					}
				}else if(context.isVerifyCertSign()){
					// Same name-to-code mapping as the root case, but the key comes from the
					// previous entry; an unlisted algorithm leaves verified false and throws.
					if (cert.getSigAlgName().equalsIgnoreCase("SHA1withRSA")){
						verified = pa.verify(0x51600000, workingPublicKey, cert.getTBSCertificate(), cert.getSignature());
					}else if(cert.getSigAlgName().equalsIgnoreCase("SHA256withRSA")){
						verified = pa.verify(0x52600000, workingPublicKey, cert.getTBSCertificate(), cert.getSignature());
					}
					if (!verified){
						INISAFECore.CoreLogger(INISAFECore.ERROR, "인증서 서명 검증 중 오류가 발생했습니다." + " Certificate SubjectDN=[" + cert.getSubjectDN().toString() + "]");
						throw new PathValidateException( "an error occurred during the certificate signature validation." + " Certificate SubjectDN=[" + cert.getSubjectDN().toString() + "]" );
					}
				}            	
            }else{
				// In this route cert.verify signals failure by throwing, so a bad signature
				// surfaces through the catch blocks below as CertSigVerifyFailException instead of
				// a boolean.
				if (cert.isSelfSigned() && context.isVerifyCertSign()){
					if(!certVerifyFlag){
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "최상위 인증서 서명 검증을 수행합니다.");
						// The flag is set only after cert.verify returns without throwing, so a
						// failed root check leaves it false for the next attempt.
						cert.verify(cert.getPublicKey());
						certVerifyFlag =  true;
					}

				}else if(context.isVerifyCertSign()){
					cert.verify(workingPublicKey);      	
				}
            }
        
        }
        catch(InvalidKeyException e) {
            // Each of the five checked exceptions is logged and wrapped the same way; a
            // PathValidateException thrown inside the try is not caught here and reaches the
            // caller unchanged.
            Debug.handleException(e);
            throw new CertSigVerifyFailException(e);
        }
        catch(CertificateException e) {
            Debug.handleException(e);
            throw new CertSigVerifyFailException(e);
        }
        catch(NoSuchAlgorithmException e) {
            Debug.handleException(e);
            throw new CertSigVerifyFailException(e);
        }
        catch(NoSuchProviderException e) {
            Debug.handleException(e);
            throw new CertSigVerifyFailException(e);
        }
        catch(SignatureException e) {
            Debug.handleException(e);
            throw new CertSigVerifyFailException(e);
        }

        Date currentTime = null;
        
        // With NTP enabled, the check time is the system clock shifted by the stored offset, for
        // example a clock of 1,000,000 ms and an offset of -2,000 ms give 998,000 ms; otherwise
        // the context's time is used.
        if(INISAFECore.NTPEnable()) {
            // Time Difference between System Time and NTP Server
            long gapTime = INISAFECore.getNTPnSysTimeDiff();
            currentTime = new Date(System.currentTimeMillis() + gapTime);
        }
        else {
        	currentTime = context.getCurrentTime();
        }
        
        Date vFrom = cert.getNotBefore();
        Date vTo = cert.getNotAfter();
        
        // Both bounds are inclusive: a time equal to notBefore or notAfter passes, since only
        // strictly before or strictly after throws.
        if(currentTime.before(vFrom)) {
            throw new CertTimeVerifyFailException("Certificate is not valid yet.");
        }
        if(currentTime.after(vTo)) {
        	INISAFECore.CoreLogger(INISAFECore.DEBUG, "========================================");
        	INISAFECore.CoreLogger(INISAFECore.DEBUG, "cert: " + cert);
        	INISAFECore.CoreLogger(INISAFECore.DEBUG, "currentTime: " + currentTime);
        	INISAFECore.CoreLogger(INISAFECore.DEBUG, "notAfter: " + vTo);
        	INISAFECore.CoreLogger(INISAFECore.DEBUG, "========================================");
            throw new CertTimeVerifyFailException("Certificate is expired.");
        }
        
        // Check Certificate Status
        if(context.isCheckCertStatus()) {
            // The checker object comes from the context and is given this certificate before
            // isValid is asked.
            CertStatusManager certStatus = context.getCertStatusChecker();
            
            certStatus.setCertificate(cert);
            try {
                // This exception is thrown inside the try, falls into the generic catch below, and
                // is re-thrown there by the instanceof test.
                if( !certStatus.isValid() ) {
                    throw new CertRevokedException("Certificate is revoked.");
                }
            }
            catch(UndeterminedCertStatusException ucse) {
            	// An undetermined status is fatal unless the context allows ignoring it, in which
            	// case validation continues as if the certificate were good.
            	Debug.handleException(ucse);
                if(!context.isIgnoreUndeterminedCertStatus()) {
                    throw ucse;
                }
            }
            catch(Exception e) {
            	// Any other failure of the checker is also treated as an undetermined status; only
            	// a revocation result is always re-thrown.
            	Debug.handleException(e);
                if(e instanceof CertRevokedException) {
                    throw (PathValidateException)e;
                }
                if(!context.isIgnoreUndeterminedCertStatus()) {
                    throw new UndeterminedCertStatusException(e);
                }
            }
        }

        // Check Name Chaining
        if(context.isVerifyCertSign() && !workingIssuerName.equals(cert.getIssuerDN())) {
            // Reached only when signature checking is enabled and the working issuer name, which
            // is the previous certificate's subject, differs from this certificate's issuer DN.
            throw new IssuerNotMatchedException("Issuer not matched.");
        }

        // Name Constraints Check
        if(!cert.isSelfSigned() || depth == context.getCertChain().length) {
            // This block runs for every certificate that is not self-signed, and for a self-signed
            // one only when depth equals the chain length.
            boolean permitted = false;
            
            // The subject is re-parsed from its DN string so that the library's Name.constrains
            // comparison can be used.
            Name subjectName = new Name(cert.getSubjectDN().getName());

            byte[] extValue = cert.getExtensionValue(SubjectAltName.OID);
            SubjectAltName subjectAltNames = null;
            try {
            	// A subject alternative name that fails to parse is logged and treated as absent,
            	// so only the subject DN is then tested.
            	if(extValue != null) {
            		subjectAltNames = new SubjectAltName(extValue);
            	}
            }
            catch(ASN1Exception e) {
            	Debug.handleException(e);
                
            }
            
            // A null tree is an error, so the first entry of a path must be given a
            // GeneralSubTrees object before its state is copied.
            if(permittedSubTrees == null) {
                throw new PathValidateException("permittedSubTrees is null");
            }
            // An empty subject DN passes the permitted check without comparing it to any subtree.
            if(subjectName.isNullDN()) {
                permitted = true;
            }
            else {
                // permitted ends true only if some subtree returns 0 or 1 before a break; a result
                // other than -1, 0 or 1 from a subtree of a different name type resets it to false
                // and stops the loop, even after an earlier match.
                for(int i=0; i<permittedSubTrees.size(); i++) {
                    GeneralName ename = permittedSubTrees.getName(i);
                    
                    int result = subjectName.constrains(ename.getGeneralNameInterface());
                    
                    // 결과 -1 은 무시하고, 0 또는 1 이면 허용한다.
                    if(result != -1) {
                        if(result == 0 || result == 1) {
                            permitted = true;
                        }
                        else if(ename.getType() != subjectName.getType()) {
                            // if not permitted, do not check more ...
                            permitted = false;
                            break;
                        }
                    }
                }
            }
            // permitted_alt is one flag carried over all alternative names rather than reset per
            // name.
            boolean permitted_alt = false;
            if(subjectAltNames != null) {
                Enumeration enum_alt = subjectAltNames.elements();
                while(enum_alt.hasMoreElements()) {
                    GeneralName altName = (GeneralName)enum_alt.nextElement();
                    // An empty alternative name counts as permitted and is not compared with any
                    // subtree.
                    if(altName.isNullName()) {
                        permitted_alt = true;
                        continue;
                    }
                    // 타입 8, 3, 5, 0 의 이름은 검사하지 않고 허용한다.
                    else if(altName.getType() == GeneralName.RID ||
                            altName.getType() == GeneralName.x400Address ||
                            altName.getType() == GeneralName.ediPartyName ||
                            altName.getType() == GeneralName.otherName) {
                        permitted_alt = true;
                        continue;
                    }
                    // Same result rules as for the subject: 0 or 1 permits, -1 is skipped, and
                    // another result from a subtree of a different type resets the flag and stops
                    // comparing this name.
                    for(int i=0; i<permittedSubTrees.size(); i++) {
                        GeneralName ename = permittedSubTrees.getName(i);
                        
                        int result = altName.getGeneralNameInterface().constrains(ename.getGeneralNameInterface());
                        
                        if(result != -1) {
                            if(result == 0 || result == 1) {
                                permitted_alt = true;
                            }
                            else if(ename.getType() != altName.getType()) {
                                // if not permitted, do not check more ...
                                permitted_alt = false;
                                break;
                            }
                        }
                    }
                    // The outer loop stops at the first name that leaves permitted_alt false, so
                    // later alternative names are not examined.
                    if(!permitted_alt) {
                        break;
                    }
                }
            }
            else {
                // With no alternative name extension the alternative name check passes.
                permitted_alt = true;
            }
            // The subject failure is reported before the alternative name failure when both occur.
            if(!permitted) {
                throw new NameConstraintsViolationException("Subject Name violates name constraints. (Not exist in permitted names.)");
            }
            if(!permitted_alt) {
                throw new NameConstraintsViolationException("Subject Alternative Name violates name constraints. (Not exist in permitted names.)");
            }

            // Excluded subtrees are checked only after both permitted checks have passed.
            if(excludedSubTrees == null) {
                throw new PathValidateException("excludedSubTrees is null");
            }
            // For each excluded subtree, a result of 0 or 1 for the subject or for any alternative
            // name, including the types skipped in the permitted check, raises a violation.
            for(int i=0; i<excludedSubTrees.size(); i++) {
                GeneralName ename = excludedSubTrees.getName(i);
                
                int result = subjectName.constrains(ename.getGeneralNameInterface());
                
                if(result == 0 || result == 1) {
                    throw new NameConstraintsViolationException("Subject Name violates name constraints. (Exist in excluded names.)");
                }
                if(subjectAltNames != null) {
                    Enumeration enum_alt = subjectAltNames.elements();
                    while(enum_alt.hasMoreElements()) {
                        GeneralName ename_alt = (GeneralName)enum_alt.nextElement();
                      
                        result = ename_alt.getGeneralNameInterface().constrains(ename.getGeneralNameInterface());
                        
                        if(result == 0 || result == 1) {
                            throw new NameConstraintsViolationException("Subject Alternative Name violates name constraints. (Exist in excluded names.)");
                        }
                    }
                }
            }
        }
        
        // Basic Certificate Policy Checking
        validPolicySet = new HashSet();

        // The previous entry's set being null means the policy tree has already ended, so this
        // entry's set stays null without reading its policies.
        HashSet validPolicySet_pre = pre.getValidPolicySet();
        if(validPolicySet_pre == null) {
            this.validPolicySet = null;
        }
        else {
            CertificatePolicies certPolicies = null;
            // If the extension is present but fails to parse, the exception is logged,
            // certPolicies stays null and haveCertificatePolicy keeps its existing value.
            byte[] value = cert.getExtensionValue(CertificatePolicies.OID);
            try {
                if(value != null) {
                    certPolicies = new CertificatePolicies(value);
                    haveCertificatePolicy = true;
                }
                else {
                    haveCertificatePolicy = false;
                }
            }
            catch(ASN1Exception e) {
            	Debug.handleException(e);
            }
            
            // No policies extension, or one that failed to parse, ends the policy tree at this
            // certificate.
            if(certPolicies == null) {
                validPolicySet = null;
            }
            else {
                Enumeration policyList = certPolicies.elements();
                while(policyList.hasMoreElements()) {
                    PolicyInfo policyInfo = (PolicyInfo)policyList.nextElement();
                    // A specific policy gets a child node under every previous node that expects
                    // its OID, as built in setupNonAnyPolicyNode.
                    if(!policyInfo.isAnyPolicy()) {
                        setupNonAnyPolicyNode(validPolicySet_pre, policyInfo, certPolicies.isCritical());
                    }
                    // anyPolicy 인 경우 ...
                    else {
                        // anyPolicy is expanded when the previous entry's inhibit counter is still
                        // positive, or when this certificate is self-signed and depth is below the
                        // chain length; otherwise it is skipped.
                        if(pre.getInhibitAnyPolicy() > 0 || (depth < context.getCertChain().length && cert.isSelfSigned())) {
                            setupAnyPolicyNode(validPolicySet_pre, policyInfo, certPolicies.isCritical());
                        }
                    }
                }
                
            }
        }
        
        // Key Usage value is currently not checked.
        
        if(validPolicySet != null && validPolicySet.size() <= 0) {
            // An empty set is turned into null so that later entries and the check below see one
            // "no valid policy" state.
            validPolicySet = null;
        }
        
        // Fails only when this certificate had a policies extension, the explicit counter has run
        // out and no node is left; for example a counter of 0 and a policy that no previous node
        // expects gives an empty set and throws.
        if(haveCertificatePolicy && (explicitPolicy <= 0 && validPolicySet == null)) {
            throw new ExplicitPolicyRequiredException("explicit_policy is required, but valid policy set is null.");
        }
    }
    
    /**
     * 현재 처리할 인증서와 다음 처리할 인증서와의 관계를 기초로 현재 인증서의 확장필드의 전처리 작업을 수행한다.
     * @exception PathValidateException 처리 중 발생되는 다양한 예외를 포함하는 클래스 객체.
     *
     */
    public void prepare() throws PathValidateException {
        // A mappings extension that fails to parse is printed and treated as absent.
        PolicyMappings policyMappings = null;
        byte[] extValue = cert.getExtensionValue(PolicyMappings.OID);
        try {
            if(extValue != null) {
                policyMappings = new PolicyMappings(extValue);
            }
        }
        catch(ASN1Exception e) {
            e.printStackTrace();
        }
        // Mappings are ignored once the valid policy set is null.
        if(policyMappings != null && validPolicySet != null) {
            Enumeration enum_mapping = policyMappings.elements();
            
            while(enum_mapping.hasMoreElements()) {
                PolicyMappings.PolicyMapping policyMapping = (PolicyMappings.PolicyMapping)enum_mapping.nextElement();
                
                ASN1OID issuerPolicy = policyMapping.getIssuerPolicy();
                ASN1OID subjectPolicy = policyMapping.getSubjectPolicy();
                
                // A mapping to or from anyPolicy is rejected before any node is changed.
                if(issuerPolicy.equals(PolicyInfo.anyPolicy) || subjectPolicy.equals(PolicyInfo.anyPolicy)) {
                    throw new InvalidPolicyMappingException("Any-policy is not allowed in policy mappings.");
                }
                
                // New nodes are collected here and added after the loop, because adding to the set
                // while its iterator is open would throw ConcurrentModificationException.
                HashSet nodesToAdd = new HashSet();
                Iterator iter = validPolicySet.iterator();
                PolicyNode policyNode = null;
                while(iter.hasNext()) {
                    policyNode = (PolicyNode)iter.next();
                    
                    // The mapping counter is the value after setFromEntry, before prepare
                    // decrements it below, so this certificate's own mappings are judged by the
                    // inherited count.
                    if(this.policyMapping > 0) {
                        // A node for the issuer policy has that OID swapped for the subject policy
                        // in its expected set; for example expected {P1} with mapping P1 to P2
                        // becomes {P2}.
                        if(policyNode.isPolicy(issuerPolicy)) {
                            // Remove MappedPolicy, if it exists ...
                            if(policyNode.getExpectedPolicies().containsKey(issuerPolicy)) {
                                policyNode.getExpectedPolicies().remove(issuerPolicy);
                            }
                            policyNode.addExpectedPolicy(subjectPolicy);
                        }
                        else if(policyNode.isPolicy(PolicyInfo.anyPolicy)) {
                            // For an anyPolicy node, the issuer policy is dropped from its
                            // expected set and a new child for the issuer policy is created with
                            // the parent's qualifiers and criticality.
                            if(policyNode.getExpectedPolicies().containsKey(issuerPolicy)) {
                                policyNode.getExpectedPolicies().remove(issuerPolicy);
                            }
                            PolicyNode node = new PolicyNode();
                            PolicyInfo info = new PolicyInfo(issuerPolicy);
                            Enumeration e = policyNode.getValidPolicy().elementsQualifiers();
                            while(e.hasMoreElements()) {
                                info.addQualifier((PolicyQualifier)e.nextElement());
                            }
                            node.setCritical(policyNode.isCritical());
                            node.setValidPolicy(info);
                            
                            // The subject policy is added to the anyPolicy node's expected set;
                            // the new child gets no expected policy of its own in this step.
                            policyNode.addExpectedPolicy(subjectPolicy);
                            
                            node.setParent(policyNode);
                            policyNode.addChild(node);
                            nodesToAdd.add(node);
                        }
                    }
                    else {
                        // With mapping inhibited, nodes for the issuer policy are removed through
                        // the iterator so the loop can continue.
                        if(policyNode.isPolicy(issuerPolicy)) {
                            iter.remove();
                        }
                    }
                }
                // Runs once per mapping, so nodes created for one mapping are visible when the
                // next mapping is processed.
                validPolicySet.addAll(nodesToAdd);
            }
        }
        
        // The next entry checks its issuer against this subject name.
        workingIssuerName = new Name(cert.getSubjectDN().getName());
        // X.509-encoded keys are re-read through PublicKeyInfo so that missing algorithm
        // parameters can be taken from the previous key.
        if(cert.getPublicKey().getFormat().equals("X.509")) {
            try {
                PublicKeyInfo pki = new PublicKeyInfo(cert.getPublicKey().getEncoded());
                // Parameters are inherited only when the previous key has the same algorithm name
                // and this key carries none of its own.
                if(workingPublicKey.getAlgorithm().equals(pki.getAlgorithm()) &&
                    pki.getAlgParameter() == null) {
                    pki.setAlgParameter(new PublicKeyInfo(workingPublicKey.getEncoded()).getAlgParameter());
                }
                workingPublicKey = pki.getPublicKey();
            }
            catch(Exception e) {
                // Any failure while re-reading or rebuilding the key is reported as
                // PublicKeyInfoFailException with the underlying message.
                throw new PublicKeyInfoFailException("PublicKey(X.509 format) key fails. : " + e.getMessage());
            }
        }
        else {
            // A key that is not X.509-encoded is passed on unchanged.
            workingPublicKey = cert.getPublicKey();
        }
        
        NameConstraints name_constraints = null;
        byte[] name_constraints_bytes = cert.getExtensionValue(NameConstraints.OID);
        try {
            if(name_constraints_bytes != null) {
                name_constraints = new NameConstraints(name_constraints_bytes);
            }
        }
        catch(ASN1Exception e) {
        	Debug.handleException(e);
        }
        // An extension that fails to parse is treated as absent, and empty permitted or excluded
        // lists leave the inherited trees as they are.
        if(name_constraints != null) {
            GeneralSubTrees permitted, excluded;
            permitted = name_constraints.getPermittedSubTrees();
            excluded = name_constraints.getExcludedSubTrees();
            if(permitted.size() > 0) {
                permittedSubTrees = this.permittedSubTrees.intersect(permitted);
            }
            if(excluded.size() > 0) {
                excludedSubTrees.union(excluded);
            }
        }
        
        // Self-signed certificates do not consume any of the three policy counters, and a counter
        // that is already zero stays zero.
        if(!cert.isSelfSigned()) {
            // Decrement variables ...
            if(this.explicitPolicy > 0) {
                this.explicitPolicy--;
            }
            if(this.policyMapping > 0) {
                this.policyMapping--;
            }
            if(this.inhibitAnyPolicy > 0) {
                this.inhibitAnyPolicy--;
            }
        }
        
        PolicyConstraints policy_constraints = null;
        byte[] policy_constraints_bytes = cert.getExtensionValue(PolicyConstraints.OID);
        try {
            if(policy_constraints_bytes != null) {
                policy_constraints = new PolicyConstraints(policy_constraints_bytes);
            }
        }
        catch(ASN1Exception e) {
        	Debug.handleException(e);
        }
        if(policy_constraints != null) {
            int requireExplicitPolicy = policy_constraints.getRequireExplicitPolicy();
            // A negative value means the field is absent; a smaller value lowers the counter, so 5
            // with a requirement of 2 becomes 2, while a requirement of 7 leaves 5.
            if(requireExplicitPolicy >= 0 && requireExplicitPolicy < explicitPolicy) {
                explicitPolicy = requireExplicitPolicy;
            }
            
            int inhibitPolicyMapping = policy_constraints.getInhibitPolicyMapping();
            // Same rule as above for the mapping counter: the constraint can only lower it, never
            // raise it.
            if(inhibitPolicyMapping >= 0 && inhibitPolicyMapping < policyMapping) {
                policyMapping = inhibitPolicyMapping;
            }
        }
        
        InhibitAnyPolicy inhibit_any_policy = null;
        byte[] inhibit_any_policy_bytes = cert.getExtensionValue(InhibitAnyPolicy.OID);
        try {
            if(inhibit_any_policy_bytes != null) {
                inhibit_any_policy = new InhibitAnyPolicy(inhibit_any_policy_bytes);
            }
        }
        catch(ASN1Exception e) {
        	Debug.handleException(e);
        }
        if(inhibit_any_policy != null) {
            int skipCerts = inhibit_any_policy.getSkipCerts();
            // skipCerts can only lower the inhibit counter; a value of 0 stops anyPolicy expansion
            // for the next certificates.
            if(skipCerts >= 0 && skipCerts < inhibitAnyPolicy) {
                inhibitAnyPolicy = skipCerts;
            }
        }
        
        BasicConstraints basic_constraints = null;
        byte[] basic_constraints_bytes = cert.getExtensionValue(BasicConstraints.OID);
        try {
            if(basic_constraints_bytes != null) {
                basic_constraints = new BasicConstraints(basic_constraints_bytes);
            }
        }
        catch(ASN1Exception e) {
        	Debug.handleException(e);
        }
        // A certificate reaching prepare must have a parseable BasicConstraints extension marked
        // CA; a missing or unparsable extension throws NotCACertificateException.
        if(basic_constraints != null) {
            if(basic_constraints.isCA()) {
                // Each non-self-signed CA uses one unit of path length; at 0 it fails, otherwise
                // for example 2 becomes 1.
                if(!cert.isSelfSigned()) {
                    if(maxPathLength > 0) {
                        maxPathLength--;
                    }
                    else {
                        throw new MaxPathLengthLimitException("Max path length is exceeded.");
                    }
                }

                if(basic_constraints != null) {
                    // A path length constraint below the remaining count lowers it, so a remaining
                    // 3 with pathLen 1 becomes 1; a negative pathLen leaves it unchanged.
                    if(basic_constraints.getPathLen() >= 0 && basic_constraints.getPathLen() < maxPathLength) {
                        maxPathLength = basic_constraints.getPathLen();
                    }
                }
            }
            else {
                throw new NotCACertificateException("Certificate is not a CA certificate : Not a CA certificate.");
            }
        }
        else {
            throw new NotCACertificateException("Certificate is not a CA certificate : Basic Constraints extension not exist.");
        }
        
        KeyUsage key_usage = null;
        byte[] key_usage_bytes = cert.getExtensionValue(KeyUsage.OID);
        try {
            if(key_usage_bytes != null) {
                key_usage = new KeyUsage(key_usage_bytes);
            }
        }
        catch(ASN1Exception e) {
        	Debug.handleException(e);
        }
        // Key usage is optional; an absent or unparsable extension passes, but a present one must
        // include keyCertSign.
        if(key_usage != null) {
            // keyCertSign 용도 검사
            if(!key_usage.isProperUsage(KeyUsage.KEY_CERT_SIGN)) {
                throw new KeyUsageViolateException("Key usage is not correct : Key usage does not include keyCertSign bit.");
            }
        }
    }
    
    /**
     * 인증경로의 마지막 인증서에 대한 마무리 처리와 사용자 초기 정책 집합에 따른 정책 검사를 수행한다.
     * @exception PathValidateException 처리 중 발생되는 다양한 예외를 포함하는 클래스 객체.
     */
    public void wrapUp() throws PathValidateException {
        // Only this certificate's explicit counter is decremented here; the mapping and inhibit
        // counters are not touched in wrapUp.
        if(!cert.isSelfSigned() && explicitPolicy > 0) {
            explicitPolicy--;
        }
        
        PolicyConstraints policy_constraints = null;
        byte[] policy_constraints_bytes = cert.getExtensionValue(PolicyConstraints.OID);
        try {
            if(policy_constraints_bytes != null) {
                policy_constraints = new PolicyConstraints(policy_constraints_bytes);
            }
        }
        catch(ASN1Exception e) {
        	Debug.handleException(e);
        }
        if(policy_constraints != null) {
            int requireExplicitPolicy = policy_constraints.getRequireExplicitPolicy();
            // Only a requirement of exactly 0 applies here, forcing the explicit counter to 0;
            // other values are ignored.
            if(requireExplicitPolicy == 0) {
                explicitPolicy = requireExplicitPolicy;
            }
        }
        
        // The key step mirrors prepare, but workingPublicKey is replaced only inside the
        // parameter-inheritance branch; otherwise the key inherited from the previous entry is
        // kept.
        if(cert.getPublicKey().getFormat().equals("X.509")) {
            try {
                PublicKeyInfo pki = new PublicKeyInfo(cert.getPublicKey().getEncoded());
                if(workingPublicKey.getAlgorithm().equals(pki.getAlgorithm()) && pki.getAlgParameter() == null) {
                    pki.setAlgParameter(new PublicKeyInfo(workingPublicKey.getEncoded()).getAlgParameter());
                    workingPublicKey = pki.getPublicKey();
                }
            }
            catch(Exception e) {
                throw new PublicKeyInfoFailException("PublicKey(X.509 format) key fails. : " + e.getMessage());
            }
        }
        else {
            workingPublicKey = cert.getPublicKey();
        }
        
        // The user set is a map keyed by policy OID; membership is tested by get returning
        // non-null.
        HashMap userInitialPolicySet = context.getUserInitialPolicySet();
        PolicyNode policyNode = null;
        
        // Nothing is filtered when the tree has already ended or no user set was given.
        if(validPolicySet != null && userInitialPolicySet != null) {
        	// 사용자 초기 정책에 anyPolicy 가 있으면 Valid Policy Set 을 그대로 둔다.
            if(userInitialPolicySet.get(PolicyInfo.anyPolicy) != null) {
                HashSet validPolicySetClone = (HashSet)validPolicySet.clone();
            }
            else {
                // mapped collects, by OID, every node reached on the walk whose parent is an
                // anyPolicy node, so it records which policies already branch off an anyPolicy
                // node.
                HashMap mapped = new HashMap();
                Iterator iter = validPolicySet.iterator();
                while(iter.hasNext()) {
                    policyNode = (PolicyNode)iter.next();
                    PolicyNode parent = policyNode.getParent();
                    PolicyNode current = policyNode;
                    
                    // Walks from each node up through its parents; at an anyPolicy parent, the
                    // child's OID is recorded, and if it is a specific OID missing from the user
                    // set the starting node is removed and the walk ends.
                    for(; parent != null; current = parent, parent = parent.getParent()) {
                        if(parent.isPolicy(PolicyInfo.anyPolicy)) {
                            mapped.put(current.getValidPolicy().getPolicyID(), current);
                            ASN1OID oid1 = current.getValidPolicy().getPolicyID();
                            if(!oid1.equals(PolicyInfo.anyPolicy)) {
                                // policySet에 없다면 삭제
                                if(userInitialPolicySet.get(oid1) == null) {
                                    iter.remove();
                                    break;
                                }
                            }
                        }
                    }
                }
                PolicyNode node = null;
                HashSet oidSetToAdd = new HashSet();
                // User OIDs that did not appear as a child of any anyPolicy node are gathered so
                // they can be added as explicit nodes.
                Iterator keyIter = userInitialPolicySet.keySet().iterator();
                while(keyIter.hasNext()) {
                    ASN1OID policyOID = (ASN1OID)keyIter.next();
                    if(!mapped.containsKey(policyOID)) {
                        oidSetToAdd.add(policyOID);
                    }
                }
                // Additions are buffered and the set is only extended after the loop, again to
                // keep the open iterator valid.
                HashSet nodesToAdd = new HashSet();
                iter = validPolicySet.iterator();
                while(iter.hasNext()) {
                    node = (PolicyNode)iter.next();
                    if(node.isPolicy(PolicyInfo.anyPolicy) &&
                        userInitialPolicySet.get(PolicyInfo.anyPolicy) == null) {
                        Iterator keyIter2 = oidSetToAdd.iterator();
                        while(keyIter2.hasNext()) {
                            // Each new node copies the anyPolicy node's qualifiers and
                            // criticality, expects its own OID, and is attached as a sibling under
                            // the anyPolicy node's parent.
                            PolicyNode node_add = new PolicyNode();
                            ASN1OID oid1 = (ASN1OID)keyIter2.next();
                            PolicyInfo pInfo = new PolicyInfo(oid1);
                            Enumeration e = node.getValidPolicy().elementsQualifiers();
                            while(e.hasMoreElements()) {
                                pInfo.addQualifier((PolicyQualifier)e.nextElement());
                            }
                            node_add.setValidPolicy(pInfo);
                            node_add.setCritical(node.isCritical());
                            node_add.addExpectedPolicy(oid1);
                            node_add.setParent(node.getParent());
                            node.getParent().addChild(node_add);
                            
                            nodesToAdd.add(node_add);
                        }
                        // The anyPolicy node is then dropped, so for a user set {A, B} where only
                        // A was mapped, a B node replaces the anyPolicy node.
                        iter.remove();
                    }
                }
                // 순회가 끝난 뒤 새 노드를 추가한다.
                validPolicySet.addAll(nodesToAdd);
            }
        }
        if(validPolicySet != null && validPolicySet.size() <= 0) {
            // As in process, an empty set is reduced to null before the final explicit-policy
            // check.
            validPolicySet = null;
        }
        
        // Same rule as at the end of process, applied after the user policy filtering and the
        // wrapUp counter changes.
        if(haveCertificatePolicy && (explicitPolicy <= 0 && validPolicySet == null)) {
            throw new ExplicitPolicyRequiredException("explicit_policy is required, but valid policy set is null.");
        }
    }
    
    /**
     * For each node of the previous set and each OID it expects, adds one child carrying that OID,
     * the anyPolicy entry's qualifiers and criticality, and expecting itself; a previous node
     * expecting {A, B} gets two children. Requires validPolicySet to be non-null, which process
     * ensures.
     */
    private void setupAnyPolicyNode(HashSet validPolicySet_pre, PolicyInfo policyInfo, boolean isCritical) {
    	Iterator policySetIter = validPolicySet_pre.iterator();
        PolicyNode pNode = null;
        while(policySetIter.hasNext()) {
            pNode = (PolicyNode)policySetIter.next();
            // Iterates the keys of the expected-policy map, so one child is made per distinct
            // expected OID.
            Iterator expPolicyIter = pNode.getExpectedPolicies().keySet().iterator();
            while(expPolicyIter.hasNext()) {
                PolicyNode newNode = new PolicyNode();
                PolicyInfo info = new PolicyInfo((ASN1OID)expPolicyIter.next());
                Enumeration qualifiers = policyInfo.elementsQualifiers();
                while(qualifiers.hasMoreElements()) {
                    info.addQualifier((PolicyQualifier)qualifiers.nextElement());
                }
                newNode.setValidPolicy(info);
                newNode.setCritical(isCritical);
                newNode.addExpectedPolicy(info.getPolicyID());
                newNode.setParent(pNode);
                pNode.addChild(newNode);
                
                // The new node goes into this entry's set while the parent stays in the previous
                // entry's set, linking the tree across entries.
                validPolicySet.add(newNode);
            }
        }
    }
    
    /**
     * Adds a child for the given policy under every previous node that expects its OID, so a
     * policy expected by two parents gets two separate nodes; a policy no previous node expects
     * adds nothing.
     */
    private void setupNonAnyPolicyNode(HashSet validPolicySet_pre, PolicyInfo policyInfo, boolean isCritical) {
    	Iterator policySetIter = validPolicySet_pre.iterator();
        PolicyNode pNode = null;
        while(policySetIter.hasNext()) {
            pNode = (PolicyNode)policySetIter.next();
            // Only parents whose expected set contains this OID receive a child; matching is by
            // OID alone, qualifiers are copied afterwards.
            if(pNode.hasExpectedPolicy(policyInfo.getPolicyID())) {
                PolicyNode newNode = new PolicyNode();
                PolicyInfo info = new PolicyInfo(policyInfo.getPolicyID());
                Enumeration qualifiers = policyInfo.elementsQualifiers();
                while(qualifiers.hasMoreElements()) {
                    info.addQualifier((PolicyQualifier)qualifiers.nextElement());
                }
                newNode.setValidPolicy(info);
                newNode.setCritical(isCritical);
                newNode.addExpectedPolicy(policyInfo.getPolicyID());
                newNode.setParent(pNode);
                pNode.addChild(newNode);
                
                validPolicySet.add(newNode);
            }
        }
    }
    
    /**	
	 * CertChainEntry 객체의 인증서를 반환한다.
	 * @return 인증서 객체
	 *
	 */
    protected X509Certificate getCert() {
        return cert;
    }
    
    /** 
     * CertChainEntry 객체에 각각의 X509Certificate 를 설정한다.
     * @param cert 설정할 X509Certificate 객체 
     * 
     */
    protected void setCert(X509Certificate cert) {
        // If re-encoding fails, the exception is discarded and the previously held certificate is
        // kept.
        if(cert instanceof X509Certificate) {
            try {
                this.cert = new X509CertImpl(cert.getEncoded());
            }
            catch(Exception e) {}
        }
        else if(cert instanceof X509CertImpl) {
            this.cert = (X509CertImpl)cert;
        }
    }
    
    /** 
     * 인증경로 각 인증서에 대한 exclusive subtree 를 반환한다.
     * @return exclusive subtree
     * 
     */
    protected GeneralSubTrees getExcludedSubTrees() {
        // Returns the live object, which setFromEntry shares with the next entry.
        return excludedSubTrees;
    }
    
    /** 
     * 인증경로 각 인증서에 대한 exclusive subtree 를 설정한다.
     * @param excludedSubTrees 설정할 exclusive subtree
     */
    protected void setExcludedSubTrees(GeneralSubTrees excludedSubTrees) {
        this.excludedSubTrees = excludedSubTrees;
    }

    /** 
     * 인증경로 각 인증서에 대한 Explicit Policy 값을 반환한다. 
     * @return Explicit Policy 값
     * 
     */
    protected int getExplicitPolicy() {
        return explicitPolicy;
    }
    
    /** 
     * 인증경로 각 인증서에 대한 Explicit Policy 값을 설정한다. 
     * @param explicitPolicy 설정할 Explicit Policy 값
     * 
     */
    protected void setExplicitPolicy(int explicitPolicy) {
        this.explicitPolicy = explicitPolicy;
    }
    
    /** 
     * 인증경로 각 인증서에 대한 anyPolicy inhibit 값을 반환한다. 
     * @return anyPolicy inhibit 값
     * 
     */
    protected int getInhibitAnyPolicy() {
        return inhibitAnyPolicy;
    }
    
    /** 
     * 인증경로 각 인증서에 대한 anyPolicy inhibit 값을 설정한다. 
     * @param inhibitAnyPolicy 설정할 anyPolicy inhibit 값
     * 
     */
    protected void setInhibitAnyPolicy(int inhibitAnyPolicy) {
        this.inhibitAnyPolicy = inhibitAnyPolicy;
    }
    
    /** 
     * 인증경로 각 인증서에 대한 Max-Path-Length 값을 반환한다. 
     * @return Max-Path-Length 값
     * 
     */
    protected int getMaxPathLength() {
        return maxPathLength;
    }
    
    /** 
     * 인증경로 각 인증서에 대한 Max-Path-Length 값을 설정한다. 
     * @param maxPathLength 설정할 Max-Path-Length 값
     * 
     */
    protected void setMaxPathLength(int maxPathLength) {
        this.maxPathLength = maxPathLength;
    }
    
    /** 
     * 인증경로 각 인증서에 대한 permitted subtree 를 반환한다.
     * @return permitted subtree
     * 
     */
    protected GeneralSubTrees getPermittedSubTrees() {
        // Returns the live object; the next entry starts from this same reference.
        return permittedSubTrees;
    }

    /** 
     * 인증경로 각 인증서에 대한 permitted subtree 를 설정한다.
     * @param permittedSubTrees 설정할 permitted subtree
     */
    protected void setPermittedSubTrees(GeneralSubTrees permittedSubTrees) {
        this.permittedSubTrees = permittedSubTrees;
    }

    /** 
     * 인증경로 각 인증서에 대한 Policy Mapping 값을 반환한다. 
     * @return Policy Mapping 값
     * 
     */
    protected int getPolicyMapping() {
        return policyMapping;
    }
    
    /** 
     * 인증경로 각 인증서에 대한 Policy Mapping 값을 설정한다. 
     * @param policyMapping 설정할 Policy Mapping 값
     * 
     */
    protected void setPolicyMapping(int policyMapping) {
        this.policyMapping = policyMapping;
    }

    /** 
     * 인증경로 각 인증서에 대한 Valid Policy Set 값을 반환한다. 
     * @return Valid Policy Set 값
     * 
     */
    protected HashSet getValidPolicySet() {
        // null signals that policy processing has ended on this path; the next process call reads
        // it from here.
        return validPolicySet;
    }
    
    /** 
     * 인증경로 각 인증서에 대한 Valid Policy Set 값을 설정한다. 
     * @param validPolicySet 설정할 validPolicySet 값
     * 
     */
    protected void setValidPolicySet(HashSet validPolicySet) {
        this.validPolicySet = validPolicySet;
    }

    /** 
     * Valid Policy Set 에 정책 노드를 추가한다. 
     * @param node 추가할 정책 노드
     * 
     */
    protected void addValidPolicy(PolicyNode node) {
        // Creates the set on first use, so adding a node also ends the "no policy" state if the
        // set was null.
        if(validPolicySet == null) {
            validPolicySet = new HashSet();
        }
        validPolicySet.add(node);
    }
    
    /** 
     * 인증경로 각 인증서에 대한 workingIssuerName 값을 반환한다. 
     * @return workingIssuerName 값
     * 
     */
    protected Name getWorkingIssuerName() {
        return workingIssuerName;
    }
    
    /** 
     * 인증경로 각 인증서에 대한 workingIssuerName 값을 설정한다. 
     * @param workingIssuerName 설정할 workingIssuerName 값
     * 
     */
    protected void setWorkingIssuerName(Name workingIssuerName) {
        this.workingIssuerName = workingIssuerName;
    }
    
    /** 
     * 인증경로 각 인증서에 대한 workingPublicKey 값을 반환한다. 
     * @return workingPublicKey 값
     * 
     */
    protected PublicKey getWorkingPublicKey() {
        // The key the next entry's process call verifies its certificate against once it has been
        // copied by setFromEntry.
        return workingPublicKey;
    }
    
    /** 
     * 인증경로 각 인증서에 대한 workingPublicKey 값을 설정한다. 
     * @param workingPublicKey 설정할 workingPublicKey 값
     * 
     */
    protected void setWorkingPublicKey(PublicKey workingPublicKey) {
        this.workingPublicKey = workingPublicKey;
    }
    
    /** 
     * 인증경로 각 인증서에 대한 workingPublicKeyAlgorithm 값을 반환한다. 
     * @return workingPublicKeyAlgorithm 값
     * 
     */
    protected AlgorithmID getWorkingPublicKeyAlgorithm() {
        return workingPublicKeyAlgorithm;
    }
    
    /** 
     * 인증경로 각 인증서에 대한 workingPublicKeyAlgorithm 값을 설정한다. 
     * @param workingPublicKeyAlgorithm 설정할 workingPublicKeyAlgorithm 값
     * 
     */
    protected void setWorkingPublicKeyAlgorithm(AlgorithmID workingPublicKeyAlgorithm) {
        this.workingPublicKeyAlgorithm = workingPublicKeyAlgorithm;
    }
    
    /** 
     * 인증경로 각 인증서에 대한 workingPublicKeyParameters 값을 반환한다. 
     * @return workingPublicKeyParameters 값
     * 
     */
    protected AlgorithmParameters getWorkingPublicKeyParameters() {
        return workingPublicKeyParameters;
    }
    
    /** 
     * 인증경로 각 인증서에 대한 workingPublicKeyParameters 값을 설정한다. 
     * @param workingPublicKeyParameters 설정할 workingPublicKeyParameters 값
     * 
     */
    protected void setWorkingPublicKeyParameters(AlgorithmParameters workingPublicKeyParameters) {
        this.workingPublicKeyParameters = workingPublicKeyParameters;
    }

    /** 
     * CertPathContext 클래스의 객체를 반환한다. 
     * @return CertPathContext 클래스 객체
     * 
     */
    protected CertPathContext getContext() {
        return context;
    }
    
    /** 
     * CertPathContext 클래스의 객체를 설정한다.
     * @param context CertPathContext 객체
     * 
     */
    protected void setContext(CertPathContext context) {
        this.context = context;
    }

    /** 
     * 인증서 경로 배열에서의 인덱스를 반환한다.
     * @return 인증서 경로 배열에서의 인덱스
     * 
     */
    protected int getDepth() {
        // Compared with the chain length in process, so changing it affects the name-constraint
        // and anyPolicy decisions.
        return depth;
    }

    /** 
     * 인증서 경로 배열에서의 인덱스를 설정한다.
     * @param depth 인증서 경로 배열에서의 인덱스
     * 
     */
    protected void setDepth(int depth) {
        this.depth = depth;
    }
}
