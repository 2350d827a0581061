package com.lordara.core.x509;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.AnotherName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.crypto.INISignature;
import com.lordara.core.exception.INICoreException;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.cryptox.util.ArrayComparator;
import com.lordara.cryptox.util.Hex;
import com.lordara.cpv.CertPathValidateResult;
import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.impl.CRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OPPRACertStatusManagerParameters;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManagerParameters;
import com.lordara.cpv.wrapper.CPVWrapper;
import com.lordara.paccel.INISAFEPaccelClient;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.X509CRLImpl;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.AccessDescription;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.DistPoint;
import com.lordara.x509.extensions.ExtKeyUsage;
import com.lordara.x509.extensions.PolicyInfo;
import com.lordara.x509.extensions.SubjectAltName;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The class provides APIs to load X509 certificate and get its certificate's	information.
 *
 * This is the X509 certification information class.
 *
 */
public class x509CertificateInfo {

    public x509CertificateInfo() {
    }

    public static final String PEM_BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";
    public static final String PEM_END_CERTIFICATE = "-----END CERTIFICATE-----";
    /**
     * constant for Certificate Policy OID string
     */
    private static String CERTIFICATE_POLICY_OID = "2.5.29.32";
    private ASN1OID oid = null;
    private String useroid = null;

    //*****  member variables for idn check *********//
    private VIDUserInfo uinfo = null;
    private VID vid = null;
    private AlgorithmID hashAlgId = null;
    private String idn = null;
    private byte[] vidRandom = null;
    //******************************//
    //****** twice hashed value of idn and random value, and the VID hash from the certificate
    private byte[] twiceHash = null;
    private byte[] hashedData = null;
    // what getX509ExtensionInfo found, kept per thread
    public static ThreadLocal sbufTxt = new ThreadLocal() {
        protected Object initialValue() {
            return new StringBuffer();
        }
    };
    public static ThreadLocal sbufOid = new ThreadLocal() {
        protected Object initialValue() {
            return new StringBuffer();
        }
    };
    public static ThreadLocal x509Extnull = new ThreadLocal() {
        protected Object initialValue() {
            return "";
        }
    };


    static {
        LordaraProvider.addAsProvider();
        if (INISAFECore.changeMode && LordaraProvider.isProvenMode()) {
            try {
                LordaraProvider.changeMode();
            } catch (NoSuchMethodError e1) {
                System.out.println("");
                System.out.println("[Checklist]");
                System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
                System.out.println("Must use over version 1.4 of JDK/JRE.");
                System.out.println("");
            }
        }
    }

    /**
     * certificate data load.
     *
     * @param data
     *            the str data for certificate
     * @return the object for X509 certificate
     * @throws Exception
     *             when cannot load X509Certificate, exception is thrown
     */
    public static X509Certificate loadCertificate(String data) throws Exception {

        return loadCertificate(data.getBytes());
    }

    /**
     * certificate data load.
     *
     * @param data
     *            the byte[] data for certificate
     * @return the object for X509 certificate
     * @throws Exception
     *             when cannot load X509Certificate, exception is thrown
     */
    public static X509Certificate loadCertificate(byte[] data) throws Exception {
        String strData = new String(data);
        InputStream in = null;
        X509Certificate cert = null;

        if (strData.startsWith(PEM_BEGIN_CERTIFICATE)) { // PEM type.
            String certStr = strData.substring(PEM_BEGIN_CERTIFICATE.length(), strData.indexOf(PEM_END_CERTIFICATE));
            try {
                data = Base64Util.decode(certStr.getBytes());
                in = new ByteArrayInputStream(data);
                cert = loadCertificate(in);
            } catch (IOException e) {
                INISAFECore.CoreLogger(INISAFECore.ERROR, "바이너리 인증서 값을 Base64 인코딩 중 오류가 발생했습니다. " + "certData=[" + Hex.dumpHex(data) + "]");
                LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
                throw new IOException("IOException : " + e);
            }
        } else { // binary type.
            try {

                in = new ByteArrayInputStream(data);
                CertificateFactory cf = CertificateFactory.getInstance("X.509",
                                                                       INISAFECore.getProviderName());
                cert = (X509Certificate) cf.generateCertificate(in);
            } catch (Exception e) {
                INISAFECore.CoreLogger(INISAFECore.ERROR, "X509형식의 인증서로 변환 중 오류가 발생했습니다. " + "certData=[" + Hex.dumpHex(data) + "]");
                LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
                throw new Exception(e);
            }
        }
        return cert;
    }

    /**
     * certificate load from the file path.
     *
     * @param certPath
     *            the certPath name
     * @return the object for X509 certificate
     * @throws Exception
     *             when cannot load X509Certificate, exception is thrown
     */
    public static X509Certificate loadCertificateFromFile(String certPath) throws Exception {
        X509Certificate x509_cert = null;
        InputStream in = null;
        if (certPath == null) {
            throw (new Exception("certPath is null"));
        }
        try {
            in = new FileInputStream(certPath);

            x509_cert = loadCertificate(in);
        } catch (FileNotFoundException e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "인증서 파일이 존재하지 않습니다." + "certPath=[" + certPath + "]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception(e);
        } catch (Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "X509형식의 인증서로 변환 중 오류가 발생했습니다. ");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception(e);
        }
        return x509_cert;
    }

    /**
     * certificate load from the inputStream instance.
     *
     * @param in
     *            the inputStream for certificate
     * @return the object for java.security.cert
     * @throws Exception
     *             when cannot load X509Certificate, exception is thrown
     */
    public static X509Certificate loadCertificate(InputStream in) throws Exception {
        X509Certificate cert = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509",
                    "Lordara");
            cert = (X509Certificate) cf.generateCertificate(in);
        } catch (CertificateException e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "X509형식의 인증서로 변환 중 오류가 발생했습니다");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new CertificateException("CertificateException : " + e.toString());
        } catch (NoSuchProviderException e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "provider를 찾을 수 없습니다. (provider: " + "Lordara" + ")");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new NoSuchProviderException("NoSuchProviderException : " + e.toString());
        }
        return cert;
    } // end loadCertificate

    /**
     * cert revocation list loading method.
     *
     * @param in
     *            inputStream parameter
     * @return crlList object
     * @throws Exception
     *             when cannot load X509Crl, exception is thrown
     */
    public static X509CRL loadCertCRL(FileInputStream in) throws Exception {
        X509CRLImpl x509_crl = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509",
                    "Lordara");
            x509_crl = (X509CRLImpl) cf.generateCRL(in);
        } catch (CertificateException e) {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new CertificateException("CertificateException : " + e);
        } catch (NoSuchProviderException e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "provider를 찾을 수 없습니다. (provider: " + "Lordara" + ")");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new NoSuchProviderException("NoSuchProviderException : " + e);
        } catch (CRLException e) {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new CRLException("CRLException : " + e);
        }
        return x509_crl;
    }

    /**
     * loading certificate method from the user URL.
     *
     * @param urlStr
     *            the urlString
     * @return the object of X509Certificate
     * @throws MalformedURLException,
     *             IOException when cannot load X509Certificate, exception is
     *             thrown
     */
    public static X509Certificate loadCertFromURL(String urlStr) throws MalformedURLException, IOException {
        INISAFECore.CoreLogger( INISAFECore.DEBUG, "urlStr: " + urlStr);
        URL cvmPage = new URL(urlStr);
        URLConnection urlConn = cvmPage.openConnection();
        InputStream in = null;
        in = urlConn.getInputStream();
        //-- get certificate info.
        byte[] certBytes = null;
        try {
            int len = 0;

            int n = 0;

            if ((n = in.available()) > Integer.MAX_VALUE) {

                throw new IOException();

            } else if (n < Integer.MIN_VALUE) {

                throw new IOException();

            } else {

                len = n;

            }

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int r;
            while ((r = in.read(buf)) != -1) {
                bout.write(buf, 0, r);
            }
            certBytes = bout.toByteArray();

            in.close();


        } catch (Exception e) {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new IOException();
        } finally {
            try {
                if (in != null){
                    in.close();
                }
            } catch (Exception e1) {
            }
        }
        
        try{
            return loadCertificate(certBytes);
        }catch(Exception e){
            INISAFECore.CoreLogger( INISAFECore.ERROR, "URL을 통해 인증서를 읽는 중 오류가 발생했습니다. " + "urlStr=[" + urlStr + "]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            return null;
        }

    }

    /**
     * conversion method to string from certificate.
     *
     * @param cert
     *            the object of X509Certificate
     * @return base64 encoded cert data
     * @throws IOException,
     *             CertificateEncodingException when cannot load X509Certificate
     *             from itself, exception is thrown
     */
    public static String X509CertificateToStr(X509Certificate cert) throws IOException, CertificateEncodingException {
        byte[] encoded = null;
        encoded = Base64Util.encode(cert.getEncoded(), false);
        return new String(encoded);
    }

    /**
     * certificate PEM conversion method.
     *
     * @param cert
     *            the object of X509Certificate
     * @return PEM format's certificate
     * @throws Exception
     *             the exception
     */
    public static String X509CertificateToPem(X509Certificate cert) throws IOException, CertificateEncodingException {
        String ret;
        String tmpStr = X509CertificateToStr(cert);
        if (tmpStr == null || tmpStr.equals("")) {
            throw new CertificateEncodingException("인증서 변환(PEM) 중에 오류가 발생했습니다.");
        }
        ret = PEM_BEGIN_CERTIFICATE + "\n" + tmpStr + "\n" + PEM_END_CERTIFICATE;
        return ret;
    }

    /**
     * convert to binary certificate method from PEM certificate.
     *
     * @param pemCert
     *            string of PEM type
     * @return binary type certificate
     * @throws Exception
     *             the exception
     */
    public static String binraryCert(String pemCert) throws Exception {
        String first = PEM_BEGIN_CERTIFICATE;
        String last = PEM_END_CERTIFICATE;
        try {
            INISAFECore.CoreLogger( INISAFECore.DEBUG, "pemCert: " + pemCert);
            if ((pemCert.indexOf(first) > -1) && (pemCert.indexOf(last) > -1)) {
                // strip the PEM header and footer
                pemCert = pemCert.substring(pemCert.indexOf(first) + first.length(), pemCert.indexOf(last));
            }

        } catch (Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "Pem type인증서를 바이너리로 바꾸는중 에러가 발생하였습니다.");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception("an error occurred during converting the PEM certificate into binary format.");
        }
        return pemCert;
    }

    /**
     * verify certification method that entered CA certificate.
     *
     * @param caCert
     *            the object of CA X509Certificate
     * @param checkCert
     *            target certificate user entered
     * @return the boolean, certificate verification result
     * @throws Exception
     *             the exception
     */
    public static boolean verifyCert(X509Certificate caCert, X509Certificate checkCert) throws Exception {

        String hashAlgorithm = null;

        try {

            if (caCert == null) {
                return false;
            }

            String sigAlgOid = checkCert.getSigAlgName();

            int idx = sigAlgOid.indexOf("with");

            if (idx >= 0) {

                hashAlgorithm = sigAlgOid.substring(0, idx);

            }else{

                hashAlgorithm = "SHA1";

            }

            INISignature sig = new INISignature();
            return sig.doVerify(caCert.getPublicKey(), checkCert.getTBSCertificate(),
                                          checkCert.getSignature(), hashAlgorithm);

        }catch (Exception e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, "CA인증서로 입력받은 인증서를 검증하는 중 오류가 발생했습니다.");
            INISAFECore.CoreLogger(INISAFECore.ERROR, "CA인증서 정보=[" + caCert.getSubjectDN().toString() + "]");
            INISAFECore.CoreLogger(INISAFECore.ERROR, "검증받을 인증서 정보=[" + checkCert.getSubjectDN().toString() + "]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception(e);

        }

    }

    /**
     * verify user certificate method that SignGate CA certificate.
     *
     * @param userCert
     *            the object of User X509Certificate
     * @param certDir
     *            certificate comparison file path
     * @return the boolean, certificate verification result
     * @throws Exception
     *             the exception
     */
    public static boolean verifyServerCert(X509Certificate userCert, String certDir) throws Exception {
        // CA인증서 불러와 검증자.

        Name userIssuer = null;

        byte[] encodedIssuer = null;

        String hashName = "";


        try{

            userIssuer = (Name)userCert.getIssuerDN();

            encodedIssuer = userIssuer.getEncoded();

            INIMessageDigest digest = new INIMessageDigest();
            
            byte md5Value[] = digest.doDigest(encodedIssuer, "MD5");

            // file name: first four bytes of the issuer digest in reverse order
            for (int i = 3; i>=0; i--){

                hashName += Hex.dumpHex(md5Value[i]);
                
            }

            hashName=hashName.toLowerCase();
            File file = new File(certDir + File.separatorChar + "CACert" + File.separatorChar + hashName+".0");
            if(file.canRead() == false){

                INISAFECore.CoreLogger( INISAFECore.ERROR, "filePath: " + certDir + File.separatorChar + "CACert" + File.separatorChar + hashName+".0");
                INISAFECore.CoreLogger( INISAFECore.ERROR, "인증서 파일을 읽을 수 없습니다.");
                throw new Exception("[" + certDir + "] the file does not exist or cannot read it. ");

            }

        } catch (Exception e){

            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception(e);

         }

            Date today = new Date(System.currentTimeMillis());
            Date dateBefore = userCert.getNotBefore();
            Date dateAfter = userCert.getNotAfter();

            //유효기간 체크
            if (dateBefore.before(today) && dateAfter.after(today)) {

                INISAFECore.CoreLogger(INISAFECore.DEBUG, "유효한 인증서 입니다.");

            }  else {

            	INISAFECore.CoreLogger(INISAFECore.DEBUG, "만료된 인증서 이거나 유효하지 않은 인증서 입니다.");
                return false;
            }

            X509Certificate caCert = loadCertificateFromFile(certDir + File.separatorChar + "CACert" + File.separatorChar + hashName + ".0");

            // CA인증서를 이용한서명 검증부분

            String sigAlgOid = userCert.getSigAlgName();

            int idx = sigAlgOid.indexOf("with");

            if (idx >= 0) {
                hashName = sigAlgOid.substring(0, idx);
            }else{
            	hashName = "SHA1";
            }

            INISignature sig = new INISignature();
            boolean verify = sig.doVerify(caCert.getPublicKey(), userCert.getTBSCertificate(),
                                          userCert.getSignature(), hashName);

            if (verify) return true;
            else return false;

    }

    /**
     * getting the method of certificate policy OID value.
     *
     * @param cert
     *            the object of X509Certificate
     * @return encoded oid data
     * @throws Exception
     *             the exception
     */
    public static String getCertificatePolicy(X509Certificate cert) throws Exception {
        ASN1OID[] oidlist = null;
        PolicyInfo dp = null;
        byte[] encvalue2;
        encvalue2 = cert.getExtensionValue(CERTIFICATE_POLICY_OID);
        CertificatePolicies polInfo = new CertificatePolicies(encvalue2);
        oidlist = polInfo.getPolicyIDs();
        for (ASN1OID oid : oidlist) {
            dp = polInfo.getPolicy(oid);
        }
        if (dp == null) {
            INISAFECore.CoreLogger( INISAFECore.ERROR, "인증서 정책(policy)을 가져오는 중 오류가 발생했습니다.");
            throw new Exception("an error occurred during loading a certificate policy.");
        }
        return dp.getPolicyID().get();
    }

    /**
     * certificate validate method using CPV program.
     *
     * @param targetCert
     *            target certificate
     * @param configFilePathName
     *            the path of CPV.properties file
     * @param storeConfigPathName
     *            the path of StoreManager.properties file
     * @return the boolean, certificate valid for CRL, OCSP
     * @throws INICoreException
     *             if validation fail, the Exception is thrown
     */
    public static boolean validate(X509Certificate targetCert, String configFilePathName, String storeConfigPathName) throws INICoreException {
        CPVWrapper objCPV = null;
        CertPathValidateResult result = null;

        try {
            objCPV = CPVWrapper.getInstance(configFilePathName, storeConfigPathName);
            result = objCPV.validate(targetCert);
            return result != null;
        } catch (Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, " CertPathValidator Exception : cert path validation is fail. ");
            INISAFECore.CoreLogger(INISAFECore.ERROR, "Cert: [" + targetCert + "]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(" CertPathValidator Exception : cert path validation is fail. ");
        }
    }

    /**
     * certificate validate method using CPV program.
     *
     * @param targetCert
     *            target certificate
     * @param configFilePathName
     *            the path of CPV.properties file
     * @param storeConfigPathName
     *            the path of StoreManager.properties file
     * @param badness
     *            the parameter
     * @return the boolean, certificate valid for CRL, OCSP
     * @throws INICoreException
     *             if validation fail, the Exception is thrown
     */
    public static boolean validate(X509Certificate targetCert, String configFilePathName, String storeConfigPathName, String badness) throws INICoreException {
        CPVWrapper objCPV = null;
        CertPathValidateResult result = null;

        try {
            objCPV = CPVWrapper.getInstance(configFilePathName, storeConfigPathName);
            result = objCPV.validate(targetCert, badness);
            return result != null;
        } catch (Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, " CertPathValidator Exception : cert path validation is fail. ");
            INISAFECore.CoreLogger(INISAFECore.ERROR, "Cert: [" + targetCert + "]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(" CertPathValidator Exception : cert path validation is fail. ");
        }
    }

    /**
     * certificate validate method using CPV program.
     *
     * @param targetCert
     *            target certificate
     * @param configFilePathName
     *            the path of CPV.properties file
     * @param storeConfigPathName
     *            the path of StoreManager.properties file
     * @param badness
     *            the parameter
     * @param aClient
     *            INISAFEPaccelClient object for configure
     * @return the boolean, certificate valid for CRL, OCSP
     * @throws INICoreException
     *             if validation fail, the Exception is thrown
     */
    public static boolean validate(X509Certificate targetCert, String configFilePathName, String storeConfigPathName,
                                   String badness, INISAFEPaccelClient aClient) throws INICoreException {
        CPVWrapper objCPV = null;
        CertPathValidateResult result = null;

        try {
            objCPV = CPVWrapper.getInstance(configFilePathName, storeConfigPathName);
            result = objCPV.validate(targetCert, badness, aClient);
            return result != null;
        } catch (Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, " CertPathValidator Exception : cert path validation is fail. ");
            INISAFECore.CoreLogger(INISAFECore.ERROR, "Cert: [" + targetCert + "]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new INICoreException(" CertPathValidator Exception : cert path validation is fail. ");
        }
    }

    /**
     * certificate validate method using CPV program.
     *
     * @param targetCert
     *            target certificate
     * @param prop
     *            the object of Properties
     * @param storeConfigPathName
     *            the path of StoreManager.properties file
     * @return the boolean, certificate valid for CRL, OCSP
     * @throws INICoreException
     *             if validation fail, the Exception is thrown
     */
    public static boolean validate(X509Certificate targetCert, Properties prop, String storeConfigPathName) throws INICoreException {
        CPVWrapper objCPV = null;
        CertPathValidateResult result = null;
        String trustAnchorCert1 = "Not Exists.";
        String pubKey1 = "Not Exists.";
        String validPolicyTree1 = "Not Exists.";
        try {
            objCPV = new CPVWrapper(prop, storeConfigPathName);
            result = objCPV.validate(targetCert);
//          Register the trusted certificate object
            if (result.getTrustAnchorCert() != null) {
                trustAnchorCert1 = result.getTrustAnchorCert().toString();
            }
//          Register the target certificate's public key
            if (result.getPublicKey() != null) {
                pubKey1 = Hex.prettyDump(result.getPublicKey().getEncoded(), 48, ' ');
            }
//          Register the target certificate's tree properties
            if (result.getPolicyTree() != null) {
                validPolicyTree1 = result.getPolicyTree().toString();

            }
            INISAFECore.CoreLogger(INISAFECore.INFO, "Trust Anchor : " + trustAnchorCert1);
            INISAFECore.CoreLogger(INISAFECore.INFO, "Target Certificate's Public Key : " + pubKey1);
            INISAFECore.CoreLogger(INISAFECore.INFO, "Valid Policy Tree : " + validPolicyTree1);

            return true;
        } catch (Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, " CertPathValidator Exception : cert path validation is fail. ");
            INISAFECore.CoreLogger(INISAFECore.ERROR, "Cert: [" + targetCert + "]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            return false;
        }
    }

    /**
     * certificate validate method using CPV program.
     *
     * @param targetCert
     *            target certificate
     * @param prop
     *            the object of Properties
     * @param storeConfigPathName
     *            the path of StoreManager.properties file
     * @param badness
     *            the parameter
     * @return the boolean, certificate valid for CRL, OCSP
     * @throws INICoreException
     *             if validation fail, the Exception is thrown
     */
    public static boolean validate(X509Certificate targetCert, Properties prop, String storeConfigPathName, String badness) throws INICoreException {
        CPVWrapper objCPV = null;
        CertPathValidateResult result = null;
        String trustAnchorCert1 = "Not Exists.";
        String pubKey1 = "Not Exists.";
        String validPolicyTree1 = "Not Exists.";
        try {
            objCPV = new CPVWrapper(prop, storeConfigPathName);
            result = objCPV.validate(targetCert, badness);
//          Register the trusted certificate object
            if (result.getTrustAnchorCert() != null) {
                trustAnchorCert1 = result.getTrustAnchorCert().toString();
            }
//          Register the target certificate's public key
            if (result.getPublicKey() != null) {
                pubKey1 = Hex.prettyDump(result.getPublicKey().getEncoded(), 48, ' ');
            }

//          Register the target certificate's tree properties
            if (result.getPolicyTree() != null) {
                validPolicyTree1 = result.getPolicyTree().toString();
            }

            INISAFECore.CoreLogger(INISAFECore.INFO, "Trust Anchor : " + trustAnchorCert1);
            INISAFECore.CoreLogger(INISAFECore.INFO, "Target Certificate's Public Key : " + pubKey1);
            INISAFECore.CoreLogger(INISAFECore.INFO, "Valid Policy Tree : " + validPolicyTree1);

            return true;
        } catch (Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, " CertPathValidator Exception : cert path validation is fail. ");
            INISAFECore.CoreLogger(INISAFECore.ERROR, "Cert: [" + targetCert + "]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            return false;
        }
    }

    /**
     * certificate validate method using CPV program.
     *
     * @param targetCert
     *            target certificate
     * @param prop
     *            the object of Properties
     * @param storeConfigPathName
     *            the path of StoreManager.properties file
     * @param badness
     *            the parameter
     * @param aClient
     *            INISAFEPaccelClient object for configure
     * @return the boolean, certificate valid for CRL, OCSP
     * @throws INICoreException
     *             if validation fail, the Exception is thrown
     */
    public static boolean validate(X509Certificate targetCert, Properties prop, String storeConfigPathName, String badness,
                                   INISAFEPaccelClient aClient) throws INICoreException {
        CPVWrapper objCPV = null;
        CertPathValidateResult result = null;
        String trustAnchorCert1 = "Not Exists.";
        String pubKey1 = "Not Exists.";
        String validPolicyTree1 = "Not Exists.";
        try {
            objCPV = new CPVWrapper(prop, storeConfigPathName);
            result = objCPV.validate(targetCert, badness, aClient);
//          Register the trusted certificate object
            if (result.getTrustAnchorCert() != null) {
                trustAnchorCert1 = result.getTrustAnchorCert().toString();
            }
//          Register the target certificate's public key
            if (result.getPublicKey() != null) {
                pubKey1 = Hex.prettyDump(result.getPublicKey().getEncoded(), 48, ' ');
            }

//          Register the target certificate's tree properties
            if (result.getPolicyTree() != null) {
                validPolicyTree1 = result.getPolicyTree().toString();
            }

            INISAFECore.CoreLogger(INISAFECore.INFO, "Trust Anchor : " + trustAnchorCert1);
            INISAFECore.CoreLogger(INISAFECore.INFO, "Target Certificate's Public Key : " + pubKey1);
            INISAFECore.CoreLogger(INISAFECore.INFO, "Valid Policy Tree : " + validPolicyTree1);

            return true;
        } catch (Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, " CertPathValidator Exception : cert path validation is fail. ");
            INISAFECore.CoreLogger(INISAFECore.ERROR, "Cert: [" + targetCert + "]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            return false;
        }
    }

    /**
     * CPV configure properties to use the certificate status checking method.
     *
     * @param configPath
     *            the path of CPV.properties file
     * @param checkMethods
     *            the array of parameter for checking certificate
     * @param providerNames
     *            the array of parameter for providerNames
     * @param targetPolicyOids
     *            the string of parameter for targetPolicyOids
     * @param cert
     *            the object of X509Certificate
     * @param clientIp
     *            the string of parameter for clientIp
     * @param refererURL
     *            the string of parameter for refererURL
     * @param skipRedirectMark
     *            the string of parameter for skipRedirectMark
     * @return the table of hash, certificate valid for CRL, OCSP
     * @throws INICoreException
     *             if validation fail, the Exception is thrown
     */
    public static Hashtable checkCertStatus(String configPath, String[] checkMethods, String[] providerNames, String targetPolicyOids,
                                            X509Certificate cert, String clientIp, String refererURL, String skipRedirectMark) throws INICoreException {

        Hashtable _ret = new Hashtable();
        String curpv = null;
    
        for (int loopCnt = 0; loopCnt < checkMethods.length; loopCnt++) {
            curpv = checkMethods[loopCnt];
            if (loopCnt < providerNames.length) {
                configPath = providerNames[loopCnt];
            } else {
                configPath = providerNames[providerNames.length - 1];
            }
            CertStatusManagerParameters csmp = null;
            CertStatusManager einfo = null;
            try {
                if (curpv.equals("CRL")) {
                    CRLManager.setStoreManagerConfigPath(configPath);
                    csmp = new CRLCertStatusManagerParameters();
                    einfo = CertStatusManager.getInstance(checkMethods[loopCnt], csmp);
                } else if (curpv.equals("VFSVR")) {
                    csmp = new VFSVRCertStatusManagerParameters(configPath);
                    einfo = CertStatusManager.getInstance(checkMethods[loopCnt], csmp);
                } else if (curpv.equals("OCSPCD")) {
                    csmp = new CRLCertStatusManagerParameters();
                    einfo = CertStatusManager.getInstance(checkMethods[loopCnt], csmp);
                } else if (curpv.equals("OPPRA")) {
                    if (targetPolicyOids == null || targetPolicyOids.equals("")) {
                        INISAFECore.CoreLogger(INISAFECore.INFO, "OPPRA CertPolicy, 9. 해당 정책 설정에서 CertOIDs 옵션이 빠져있거나, OID.ini 파일 내용에 문제가 있습니다.");
                        INISAFECore.CoreLogger(INISAFECore.INFO, "OPPRA CertPolicy, 9. OPPRA 기능을 사용하기 위해서는 반드시!!! CertOIDs 옵션을 추가해주시거나 OID.ini 파일 내용을 확인 후 올바르게 수정해주세요.");
                        INISAFECore.CoreLogger(INISAFECore.INFO, "OPPRA CertPolicy, 9. [_shttp_client_cert_policy_text_]값을 가져오지 못해서 디폴트 값으로 처리됩니다.");
                        INISAFECore.CoreLogger(INISAFECore.INFO, "OPPRA CertPolicy, 9. 디폴트로 처리되는 OID 대상은 아래와 같습니다.");
                        INISAFECore.CoreLogger(INISAFECore.INFO, "OPPRA CertPolicy, 9. [1.2.410.200005.1.1.5], [1.2.410.200004.5.1.1.7], [1.2.410.200004.5.4.1.2], [1.2.410.200005.1.1.2], [1.2.410.200005.1.1.1], [1.2.410.200004.5.1.1.5], [1.2.410.200004.5.4.1.1], [1.2.410.200005.1.1.6.8]");
                        INISAFECore.CoreLogger(INISAFECore.INFO, "OPPRA CertPolicy, 9. 제출하신 인증서의 oid값은 [" + getCertOID(cert) + "]입니다.");
                        csmp = new OPPRACertStatusManagerParameters(configPath);
                        einfo = CertStatusManager.getInstance(checkMethods[loopCnt], csmp);

                    } else {
                        targetPolicyOids = targetPolicyOids.substring(1, 3);
                        if(targetPolicyOids == null || targetPolicyOids.equals("")) {
                            INISAFECore.CoreLogger(INISAFECore.ERROR, "OPPRA CertPolicy, 9. OID.ini 파일에서 인증서 정책 코드(Policy Code)가 설정되어 있지 않습니다. 정책 코드를 추가 후에 다시 진행해주세요.");
                            _ret.put("RETURN_CODE", "940");
                            _ret.put("RETURN_MSG", "9. OID.ini 파일에서 인증서 정책 코드(Policy Code)가 설정되어 있지 않습니다. 정책 코드를 추가 후에 다시 진행해주세요.");
                            return _ret;

                        } else {

                            INISAFECore.CoreLogger( INISAFECore.DEBUG, "OPPRA CertPolicy, 9. 제출하신 인증서는 [" + targetPolicyOids + "] 입니다.");
                            csmp = new OPPRACertStatusManagerParameters(configPath);
                            einfo = CertStatusManager.getInstance(checkMethods[loopCnt], targetPolicyOids, csmp);

                        }
                    }

                } else if (curpv.equals("OCSPGD")) {
                    csmp = new OCSPGDCertStatusManagerParameters(configPath);
                    einfo = CertStatusManager.getInstance(checkMethods[loopCnt], csmp);
                } else {
                    INISAFECore.CoreLogger(INISAFECore.ERROR, "verifycert, 9. 인증서 상태 검증에 실패했습니다. " + "[" + curpv + "] 는 지원하지 않는 인증서 상태 검증 제공자 입니다.");
                    INICoreException c = new INICoreException();
                    c.setErrorCode("940");
                    throw c;
                }
            } catch (Exception e) {
                INISAFECore.CoreLogger(INISAFECore.ERROR, "verifycert, 9. 인증서 상태 검증을 위한 CSC Provider 초기화에 실패했습니다. 상세 오류 : " + e.toString());
                LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
                _ret.put("RETURN_CODE", "940");
                _ret.put("RETURN_MSG", "9. 인증서 상태 검증을 위한 CSC Provider 초기화에 실패했습니다. 상세 오류 : " + e.toString());
                return _ret;
            }
            einfo.setClientInfo(clientIp, refererURL);
            einfo.setCertificate(cert);
            if (einfo.isUsable()) {
                try {
                    if (einfo.isValid()) {
                        INISAFECore.CoreLogger(INISAFECore.INFO, "verifycert, 9. " + curpv + " 로 인증서 상태(유효성) 검증에 성공했습니다. 유효한 인증서 입니다.");
                        _ret.put("RETURN_CODE", "000");
                        _ret.put("SCS",curpv);

                        if(curpv.equals("OCSPGD") && csmp != null && (OCSPGDCertStatusManagerParameters.dbQuery && OCSPGDCertStatusManagerParameters.certRegURL != null && skipRedirectMark == null)) {
                            INISAFECore.CoreLogger(INISAFECore.INFO, "verifycert, 9. " + curpv + " 에 의해 타행/타기관 인증서 등록 페이지로 이동합니다.(redirect)");
                            _ret.put("RETURN_CODE", "500");
                            _ret.put("RETURN_MSG", "9. " + curpv + " 에 의해 타행/타기관 인증서 등록 페이지로 이동합니다.(redirect)");
                            _ret.put("REDIRECT_URL", OCSPGDCertStatusManagerParameters.certRegURL);

                        } else {
                            HashMap info = einfo.getResultInfo();
                            _ret.put("RETURN_CODE", "000");
                            _ret.put("INFO", info);
                        }


                        return _ret;
                    } else {
                        String errMsg = einfo.getErrorMessage();
                        if (errMsg != null && !errMsg.equals("")) {
                            INISAFECore.CoreLogger(INISAFECore.ERROR, "verifycert, 9. " + errMsg);
                            if (loopCnt == (checkMethods.length - 1)) {
                                _ret.put("RETURN_CODE", "940");
                                _ret.put("RETURN_MSG", "verifycert, 9. " + errMsg);
                                return _ret;
                            }
                        } else {
                            if (einfo.isInefficacy() == true) {

                                INISAFECore.CoreLogger(INISAFECore.INFO, "verifycert, 9. 인증서가 효력 정지되어 현재는 사용할 수 없습니다. " + "처리 Provider : " + curpv);
                                _ret.put("RETURN_CODE", "939");
                                _ret.put("RETURN_MSG", "verifycert, 9. 인증서가 효력 정지되어 현재는 사용할 수 없습니다. " + "처리 Provider : " + curpv);
                                return _ret;

                            } else {

                                INISAFECore.CoreLogger(INISAFECore.ERROR, "verifycert, 9. 인증서가 폐기 되어 더이상 사용할 수 없습니다. " + "처리 Provider : " + curpv);
                                _ret.put("RETURN_CODE", "938");
                                _ret.put("RETURN_MSG", "verifycert, 9. 인증서가 폐기 되어 더이상 사용할 수 없습니다. " + "처리 Provider : " + curpv);
                                return _ret;
                            }
                        }
                        continue;
                    }
                } catch (UndeterminedCertStatusException e) {
                    if (loopCnt < (checkMethods.length - 1)) {
                        INISAFECore.CoreLogger(INISAFECore.ERROR, "verifycert, 9. " + curpv + " 로 현재 인증서 상태 검증에 실패하여 다음 Provider 로 처리를 넘깁니다. " + "요약 정보 : " + e.getMessage());
                        INISAFECore.CoreLogger(INISAFECore.ERROR, "verifycert, >> 상세 정보 : " + e.toString());
                        Exception ex = e.getCauseException();
                        if (ex != null) {
                            INISAFECore.CoreLogger(INISAFECore.ERROR, "verifycert, >> 원인 정보 : " + ex.toString());
                        }
                        continue;
                    } else {
                        INISAFECore.CoreLogger(INISAFECore.ERROR, "verifycert, 9. " + curpv + " 로 현재 인증서 상태 검증에 실패 했습니다.");
                        INISAFECore.CoreLogger(INISAFECore.ERROR, "verifycert, >> 상세 정보 : " + e.toString());
                        Exception ex = e.getCauseException();
                        if (ex != null) {
                            INISAFECore.CoreLogger(INISAFECore.ERROR, "verifycert, >> 원인 정보 : " + ex.toString());
                        }
                        _ret.put("RETURN_CODE", "940");
                        return _ret;
                    }
                } catch (Exception e) {
                    INISAFECore.CoreLogger(INISAFECore.ERROR, "verifycert, 9. " + curpv + " 로 현재 인증서 상태를 검증하는 도중 오류가 발생했습니다.");
                    INISAFECore.CoreLogger(INISAFECore.ERROR, "verifycert, >> 상세 정보 : " + e);
                    _ret.put("RETURN_CODE", "940");
                    _ret.put("RETURN_MSG", "verifycert, 9. " + curpv + " 로 현재 인증서 상태를 검증하는 도중 오류가 발생했습니다.");
                    return _ret;
                }
            } else {
                if (loopCnt < (checkMethods.length - 1)) {
                    INISAFECore.CoreLogger(INISAFECore.INFO, "verifycert, 9. " + curpv + " 로는 현재 인증서 상태를 검증할 수 없어 다음 Provider 로 처리를 넘깁니다. 사유 : (" +
                                           einfo.getErrorMessage() + ")");
                } else {
                    INISAFECore.CoreLogger(INISAFECore.ERROR, "verifycert, 9. " + curpv + " 로는 현재 인증서 상태를 검증할 수 없습니다. 사유 : (" +
                                           einfo.getErrorMessage() + ")");
                    INISAFECore.CoreLogger(INISAFECore.ERROR, "verifycert, 9. 현재 설정된 모든 Provider 로 상태를 검증할 수 없는 인증서이므로 오류로 처리합니다. 사유 : (" +
                                           einfo.getErrorMessage() + ")");
                    _ret.put("RETURN_CODE", "940");
                    return _ret;
                }
            }
        }
        return _ret;
    }
 

    /**
     * certificate verify for HSM certificate.
     *
     * @param cert
     *            the object of X509Certificate
     * @return boolean, the HSM(hardware security module) flag;
     *         false if the certificate or its extKeyUsage is missing
     * @throws INICoreException
     *             the exception
     */
    public static boolean isHSMCert(X509Certificate cert) throws INICoreException {

        if (cert == null) {
            return false;
        }

        byte valueEncridx[] = cert.getExtensionValue("2.5.29.37");
        if (valueEncridx == null) {
            INISAFECore.CoreLogger(INISAFECore.INFO, "Extended key usage(2.5.29.37)값이 존재하지 않습니다.");
            return false;
        }

        ExtKeyUsage evalueEncridx = null;
        try {
            evalueEncridx = new ExtKeyUsage(valueEncridx);
        } catch (Exception e) {
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
        }

        if (evalueEncridx.isProperUsage("1.2.410.200004.10.1.2")) {
            return true;
        }
        return false;
    }

    /**
     * check the certificate for user OID method.
     *
     * @param cert
     *            object for X509Certificate
     * @param oidList
     *            the object of Properties
     * @return boolean, the OID list check flag
     * @throws INICoreException
     *             if the certificate or its Policy extension is missing
     */
    public boolean checkOID(X509Certificate cert, Properties oidList) throws INICoreException, Exception {
        // certOID = "2.5.29.32"
        byte valueEncridx[] = null;
        if (cert == null) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "인증서 값이 존재하지 않습니다.");
            throw new INICoreException("certificate does not exist.");
        }
        valueEncridx = cert.getExtensionValue("2.5.29.32");
        if (valueEncridx == null || valueEncridx.length < 1) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "Certificate Policies(2.5.29.32)값이 존재하지 않습니다.");
            throw new INICoreException();
        } else {
            CertificatePolicies policy = new CertificatePolicies(valueEncridx);
            Enumeration e = policy.elements();
            while (e.hasMoreElements()) {
                PolicyInfo policyInfo = (PolicyInfo) e.nextElement();
                oid = policyInfo.getPolicyID();
                useroid = oid.getName().trim();
                if (oidList.containsValue(useroid)) {
                    return true;
                } else if (oidList.containsKey(useroid)) {
                    return true;
                } else {
                    continue;
                }
            }
        }
        return false;
    }

    /**
     * getting the method of certificate type OID method.
     *
     * @return useroid a string
     */
    public String getCertOID() {

        return useroid;

    }

    /**
     * getting the method of certificate type OID method.
     *
     * @param cert
     *            the object of X509Certificate
     * @return the string of OID
     */
    public static String getCertOID(X509Certificate cert) {

        if (cert == null) {

            return null;

        }
        byte valueEncridx[] = null;
        valueEncridx = cert.getExtensionValue("2.5.29.32");

        if (valueEncridx == null || valueEncridx.length == 0) {

            return null;

        }

        try {

            CertificatePolicies policy = new CertificatePolicies(valueEncridx);
            Enumeration emum = policy.elements();


            if (emum.hasMoreElements()) {

                PolicyInfo policyInfo = (PolicyInfo) emum.nextElement();
                ASN1OID oid = policyInfo.getPolicyID();
                return oid.getName().trim();

            }else{

                return null;

            }

        }catch (Exception e) {

            INISAFECore.CoreLogger( INISAFECore.ERROR, "인증서에서 OID값을 읽는 중 오류가 발생했습니다.");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            return null;

        }

    }

    /**
     * getting the method of certificate type OIDs method.
     *
     * @param cert
     *            the object of X509Certificate
     * @return the string of OIDs.
     */
    public static String[] getCertOIDs(X509Certificate cert) {

        Vector vuseroid = new Vector();
        if (cert == null) {

            return null;

        }
        byte valueEncridx[] = null;
        valueEncridx = cert.getExtensionValue("2.5.29.32");

        if (valueEncridx == null || valueEncridx.length == 0) {

            return null;

        }

        try {

            CertificatePolicies policy = new CertificatePolicies(valueEncridx);
            Enumeration emum = policy.elements();

            while(emum.hasMoreElements()){

                PolicyInfo policyInfo = (PolicyInfo) emum.nextElement();
                vuseroid.addElement(policyInfo.getPolicyID().getName().trim());

            }

        } catch (Exception e) {

            INISAFECore.CoreLogger(INISAFECore.ERROR, "인증서에서 OID값을 읽는 중 오류가 발생했습니다.");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

        }
        return (String[]) vuseroid.toArray(new String[0]);

    }

    /**
     * it will check VID from certificate identification.
     *
     * @param cert
     *            the object of X509Certificate
     * @param idNumber = (주민등록번호 / 유효번호)
     * @param randValue = 본인확인용 랜덤값
     *
     * @return boolean flag
     * @throws INICoreException
     *             VID Exception alert
     * @throws Exception
     *             exception.
     */

    public boolean checkVID(X509Certificate cert, String idNumber, byte[] randValue) throws INICoreException, Exception {
        byte[] hashideval = null;
        byte[] valueEncridx = null;
        int alt_flag = 0; // set to 1 once the VID extension has been found

        //idNumber must be set;
        //randomValue must be set.

        if (cert == null) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "인증서 값이 존재하지 않습니다.");
            throw new INICoreException("certificate does not exist.");
        }

        if (idNumber == null || randValue == null || idNumber.equals("")) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "주민등록 번호나  본인확인용 랜덤값이 존재하지 않습니다.");
            throw new INICoreException("the identification or a random value for checking id does not exist.");
        }

        idn = idNumber;

        vidRandom = Base64Util.decode(randValue);

        valueEncridx = cert.getExtensionValue("2.5.29.17");

        if (valueEncridx == null) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "인증서 내에 SubjectAlternativeName(vid확인 용)값이 존재하지 않습니다.");

            throw new INICoreException(
                    "SubjectAlternativeName for checking VID does not exist in the certificate.");
        }

        SubjectAltName alt_name = new SubjectAltName(valueEncridx);
        Enumeration e = alt_name.elements();

        while (e.hasMoreElements()) {

            GeneralName gn = (GeneralName) e.nextElement();
            if (gn.getType() == GeneralName.otherName) { // otherName

                AnotherName anothername = (AnotherName) gn.getGeneralNameInterface();

                if (anothername.getOID().equals("1.2.410.200004.10.1.1")) {
                    //-- 이 부분에서 VIDUserInfo class를 이용한다.
                    byte[] b;
                    b = anothername.getBytes();
                    IdentifyData id = new IdentifyData();
                    try {
                        id.decode(b);
                    } catch (ASN1Exception ase) {
                        INISAFECore.CoreLogger(INISAFECore.ERROR, "ASN1 Decode exception occured");
                        LogUtil.writeStackTrace(INISAFECore.CoreLogger, ase);
                        throw new INICoreException(
                                "ASN1 Decode exception occured");
                    }
                    uinfo = id.getUserInfo();

                    if (uinfo == null) {
                        throw new INICoreException(
                                "ASN1 Decode exception occured");
                    }
                    vid = uinfo.getVID();

                    if (vid == null) {
                        throw new INICoreException(
                                "ASN1 Decode exception occured");
                    }
                    hashAlgId = vid.getHashAlgorithmID();

                    if (hashAlgId == null) {
                        throw new INICoreException(
                                "ASN1 Decode exception occured");
                    }
                    hashedData = vid.getHashedData();
                    if (hashedData == null) {
                        throw new INICoreException(
                                "ASN1 Decode exception occured");
                    }
                    alt_flag = 1;
                    break; //doing only one
                }
            }
        }
        if (uinfo == null || vid == null) {
            throw new INICoreException("an error occurred during the VID validation.");
        }

        if (alt_flag == 0) {
            INISAFECore.CoreLogger( INISAFECore.ERROR, "This Certificate is existed SubjectAlternativeName extension but not existed extension for verification of  your identication");
            throw new INICoreException(
                    "This Certificate is existed SubjectAlternativeName extension but not existed extension for verification of  your identication");
        }else {


            DEREncoder derout = new DEREncoder();
            VID vidCreate = new VID();

            vidCreate.setIDNAndRandom(idn, vidRandom);
            try {
                vidCreate.encode(derout);
            } catch (Exception se) {
                INISAFECore.CoreLogger( INISAFECore.ERROR, "ASN1 Encode exception occured");
                LogUtil.writeStackTrace(INISAFECore.CoreLogger, se);
                throw new INICoreException("ASN1 Encode exception occured");
            }

            hashideval = derout.toByteArray();
            hashideval = hashTwice(hashideval, getVIDHashAlgorithm());
            twiceHash = hashideval;
        }

        if (hashedData != null && ArrayComparator.equals(hashedData, twiceHash)) {
            return true;
        }else {
            return false;
        }
    }


    /*******************************************************************/
    /***************only in getting midlle steps of each datas*******************/
    /*******************************************************************/

    /**
     * getting the hash algorithm of VID method.
     *
     * @return algorithm String
     */
    public String getVIDHashAlgorithm() {
        return hashAlgId.getAlgName();
    }

    /**
     * getting the value of identification number method.
     *
     * @return idNumber string
     */
    public String getIDNumber() {
        return this.idn;
    }

    /**
     * getting the value of VID random method.
     *
     * @return vidRandom byte array
     */
    public byte[] getVIDRandom() {
        return vidRandom;
    }

    /**
     * getting the initial hash value of VID method.
     *
     * @return twiceHash byte array
     */
    public byte[] getTwiceHash() {
        return twiceHash;
    }

    /**
     * getting the VID hash value method.
     *
     * @return hashedData byte array
     */
    public byte[] getVID() {
        return hashedData;
    }


    /***  hash function for twiceHash ****/
    private byte[] hashTwice(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest md = null;
        md = MessageDigest.getInstance("SHA1");
        md.update(data);
        data = md.digest();
        md.update(data);
        data = md.digest();
        return data;
    }

    private byte[] hashTwice(byte[] data, String mdName) throws NoSuchAlgorithmException, NoSuchProviderException {
        MessageDigest md = null;
        md = MessageDigest.getInstance(mdName, "Lordara");
        md.update(data);
        data = md.digest();
        md.update(data);
        data = md.digest();
        return data;
    }

    /**
     * the method is getting certificate extension for certificate Key Usage.
     *
     * @param cert
     *            the object of X509Certificate
     * @param table
     *            the object of HashMap.
     * @throws Exception
     */
    public static void getX509ExtensionInfo(X509Certificate cert, HashMap table) throws Exception {

        byte valueEncridx[] = null;
        valueEncridx = cert.getExtensionValue("2.5.29.37");
        if (valueEncridx == null) {
            x509Extnull.set(null);
            sbufTxt.set(new StringBuffer());
            sbufOid.set(new StringBuffer());
        } else {
            ExtKeyUsage evalueEncridx = null;
            try {
                evalueEncridx = new ExtKeyUsage(valueEncridx);
                x509Extnull.set("");
                StringBuffer txt = new StringBuffer();
                StringBuffer oid = new StringBuffer();
                sbufTxt.set(txt);
                sbufOid.set(oid);
                String[] oidArry = (String[]) table.keySet().toArray(new String[0]);
                for (int i = 0; i < oidArry.length; i++) {
                    if (evalueEncridx.isProperUsage(oidArry[i])) {
                        if (txt.length() > 0) {
                            txt.append(',');
                            oid.append(',');
                        }
                        txt.append((String) table.get(oidArry[i]));
                        oid.append(oidArry[i]);
                    }
                }
            } catch (Exception e) {
                INISAFECore.CoreLogger(INISAFECore.ERROR, "제출된 인증서에서  확장 키 용도(extKeyUsage)을 추출하는 도중 오류가 발생했습니다.");
                LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
                throw new Exception("an error occurred during extracting extKeyUsage from the user certificate."  + e.toString());
            }
        }
    }

    /**
     * the method is getting a KeyUsage text form certificate.
     *
     * @return the StringBuffer object of keyUsage text
     */
    public static StringBuffer getKeyUsageText() {
        return (StringBuffer) sbufTxt.get();
    }

    /**
     * the method is getting a certificate KeyUsage OID.
     *
     * @return the StringBuffer object of keyUsage OID
     */
    public static StringBuffer getKeyUsageOID() {
        return (StringBuffer) sbufOid.get();
    }

    /**
     * getting the method of X509 extension Object.
     * @return x509Extnull object.
     */
    public static String getx509ExtensionObj() {
        return (String) x509Extnull.get();
    }

    
    
    /**
     * method to get simple public key data from the certificate.
     * @param cert the object of X509Certificate
     * @return public key to byte array.
     */
    public static byte[] getSimplePublicKeyInfo(X509Certificate cert) {
        byte[] pubKey = cert.getPublicKey().getEncoded();
        PublicKeyInfo keyInfo = null;
        byte[] simpleKey = null;
        try {
            keyInfo = new PublicKeyInfo(pubKey);
            simpleKey = keyInfo.getPublicKeyAsByteArray();
        } catch (Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "인증서에서 공개키 정보를 읽는 중 오류가 발생했습니다.(Acme 포맷의 공개키 정보)");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
        }
        return simpleKey;
    }

    /**
     * retrun cn string of subject DN in the certificate
     * @param x509 the object of X509Certificate
     * @return common name
     */
    public static String getSubjectDN(X509Certificate x509) {
        String name = null;
        Name dn = null;

        try {

            dn = (Name) x509.getSubjectDN();

            name = ((String[]) dn.get("CN"))[0];

        }catch (Exception e) {

        }

        return name;
    }

    public static byte[] getAuthorityKeyIdentifierKeyID(X509Certificate x509) {
        AuthorityKeyIdentifier aki = null;

        try {

            aki = new AuthorityKeyIdentifier(x509.getExtensionValue("2.5.29.35"));

            return aki.getKID();

        }catch (Exception e) {

            return null;

        }
    }

    public static byte[] getSubjectKeyIdentifierKeyID(X509Certificate x509) {
        SubjectKeyIdentifier ski = null;

        try {

            ski = new SubjectKeyIdentifier(x509.getExtensionValue("2.5.29.14"));
            
            return ski.getKID();

        }catch (Exception e) {

            return null;
            
        }
    }

    public static String getCRLDistPoints(X509Certificate x509) {
        CRLDistPoints crlDP = null;
        DistPoint dp = null;
        GeneralNames gnames = null;
        String crlDistPoint = "";
        
        try {
        	apCrlDp: for(int count = 0 ; count < 1 ; count++){
        	 
	            crlDP = new CRLDistPoints(x509.getExtensionValue("2.5.29.31"));
	            
	            if (crlDP == null || crlDP.equals("")) {
	            	crlDistPoint = null;
	            	break apCrlDp;
	            }
	            
	            Enumeration e = crlDP.elements();
	            
	            
	            while (e.hasMoreElements()) {
	                dp = (DistPoint) e.nextElement();
	                gnames = dp.getFullName();
	                
	                if (gnames == null) {
	    				break apCrlDp;
	                }
	                
	                Enumeration names = gnames.elements();
	                if (names.hasMoreElements()){
	                	crlDistPoint = (names.nextElement()).toString();
	                }
	            }
	            
	            
            } // loop
            
        } catch (Exception e) {

            return null;
            
        }

        return crlDistPoint;
        
    }

    public static String getAuthorityInfoAccess(X509Certificate x509) {

        X509CertImpl x509Impl = null;
        AccessDescription acDesc = null;

        try {

            x509Impl = new X509CertImpl(x509.getEncoded());

        }catch (CertificateEncodingException e1) {

            e1.printStackTrace();
            return null;

        }catch (CertificateException e1) {

            e1.printStackTrace();
            return null;

        }

        Enumeration e = null;
        String aiaUrl = null;

        String aiaOid = "1.3.6.1.5.5.7.1.1";
        String ocspMethod = "1.3.6.1.5.5.7.48.1";
    
        
        if (x509Impl.getExtensionValue(aiaOid) != null) {
            try {

                e = new AuthorityInfoAccess(x509Impl.getExtensionValue(aiaOid)).elements();

            } catch (ASN1Exception e1) {

                e1.printStackTrace();
                return null;

            }

            while (e.hasMoreElements()) {

                acDesc = (AccessDescription) e.nextElement();
 
                if (acDesc.getMethod().equals(ocspMethod)) {

                    aiaUrl = acDesc.getName().toString();
                    break;

                }

            }

        }

        return aiaUrl;
        
    }

}
