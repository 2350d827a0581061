package com.lordara.core.x509;

import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.core.INISAFECore;
import com.lordara.core.util.LdapURL;
import com.lordara.core.util.LogUtil;
import com.lordara.core.util.URLData;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.DistPoint;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Fetches a certificate's CRL over LDAP from the distribution point named in its extension, or
 * loads one from a file. Parsing uses the "Lordara" provider.
 */
public class X509CRLInfo {
	private static String CRL_DISTRIBUTION_POINT_OID = "2.5.29.31";		// OID값을 가진것을 확인하면 됨.
	/**
	 * Milliseconds, as SearchControls expects: 120 * 1000 = 120000, which is two minutes.
	 */
	private static int LDAP_TIMELIMIT = 120 * 1000;						// 2분 초과시에는 에러로 처리합니다.
	private static String CERT_PREFIX = "certificate";					// 해당 값으로 시작되는 속성 ID로 찾습니다.

	static {
		// Registers the provider before any parse, because CertificateFactory.getInstance(...,
		// "Lordara") depends on it. If changeMode throws NoSuchMethodError, only a checklist is
		// printed and cryptoMode stays true.
		LordaraProvider.addAsProvider();
		if (INISAFECore.changeMode && INISAFECore.cryptoMode) {
			// 애플리케이션에서 강제로 크립토를 변경함.
			try {
				LordaraProvider.changeMode();
				INISAFECore.cryptoMode = false;
			} catch (NoSuchMethodError e) {
				System.out.println("");
				System.out.println("[Checklist]");
				System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
				System.out.println("Must use over version 1.4 of JDK/JRE.");
				System.out.println("");
			}
		}
	}

	/**
	 * CRL정보를 byte형태로 돌려줍니다.
	 * @param cert 인증서 공인인증서객체
	 * @return byte[] 인증서에서 분석한 CRL분배지점을 이용해서 해당 CRL을 센터로부터 가져옵니다.
	 * @throws IllegalArgumentException
	 * @throws Exception
	 */
	public static byte[] getCRLByte(X509Certificate cert)
		throws Exception
	{
		byte[] crlbyte = null;
		String distpoint = null;

		// CRL가져오기
		distpoint = getDistPoint(cert);
		// The CRL is fetched from the distribution point found in the certificate. getCRL adds a
		// parse step on top of this.
		crlbyte = getCRLByte(distpoint);
		return crlbyte;
	}


	/**
	 * CRL정보를 X509CRL객체형태로 돌려줍니다.
	 * @param cert 인증서공인인증서객체
	 * @return X509CRL 인증서에서 분석한 CRL분배지점을 이용해서 해당 CRL을 센터로부터 가져옵니다.
	 * @throws IllegalArgumentException
	 * @throws Exception
	 */
	public static X509CRL getCRL(X509Certificate cert)
		throws Exception
	{
		String distpoint = null;
		byte[] crlbyte = null;
		X509CRL x509crl = null;
		// CRL가져오기
		distpoint = getDistPoint(cert);
		crlbyte = getCRLByte(distpoint);
		// CRL파싱
		x509crl = parseCRL(crlbyte);
		return x509crl;
	}


	/**
	 * Byte정보를 이용해 X509CRL객체를 생성합니다.
	 * @param crlbyte Byte형태의 crl정보
	 * @return X509CRL 파싱한 CRL정보
	 * @throws IllegalArgumentException
	 */
	public static X509CRL parseCRL(byte[] crlbyte)
		throws IllegalArgumentException
	{
		X509CRL x509crl = null;

		try {
			// Any failure, null bytes included, is logged and thrown as IllegalArgumentException.
			ByteArrayInputStream bis = new ByteArrayInputStream(crlbyte);
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
			x509crl = (X509CRL)cf.generateCRL(bis);
		} catch(Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "CRL값이 올바르지 않습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new IllegalArgumentException("CRL byte is not correct: " + e.toString());
		}
		return x509crl;
	}


	/**
	 * LDAP Protocol 정보를 이용해서 LDAP에 접속해서 적합한 CRL정보를 찾아서 돌려줍니다.
	 * @param szObj LDAP URL정보가 들어있는 String데이터입니다.
	 * @return byte CRL정보를 돌려줍니다.
	 * @throws Exception
	 */
	public static byte[] getCRLByte(String szObj)
		throws Exception
	{
		return getCRLByte(szObj, LDAP_TIMELIMIT);
	}


	/**
	 * LDAP Protocol 정보를 이용해서 LDAP에 접속해서 적합한 CRL정보를 찾아서 돌려줍니다.
	 * @param dp LDAP URL정보가 들어있는 String데이터입니다.
	 * @param timeLimit LDAP SEARCH TIME_LIMIT값을 지정합니다.
	 * @return byte CRL정보를 돌려줍니다.
	 * @throws Exception
	 */
	public static byte[] getCRLByte(String dp, int timeLimit)
		throws Exception
	{
		SearchControls searchControls = null;


		searchControls = new SearchControls();
		searchControls.setTimeLimit(timeLimit);
		// Searches the whole subtree under the DN, within timeLimit milliseconds.
		searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		return getCRLByte(dp, searchControls);

	}

	/**
	 * LDAP Protocol 정보를 이용해서 LDAP에 접속해서 적합한 CRL정보를 찾아서 돌려줍니다.
	 * @param szObj LDAP URL정보가 들어있는 String데이터입니다.
	 * @param searchControls SearchControls값을 넣을수 있습니다.
	 * @return byte CRL정보를 돌려줍니다.
	 * @throws Exception
	 */
	public static byte[] getCRLByte(String szObj, SearchControls searchControls)
		throws Exception
	{
		DirContext context = null;
		Hashtable env = null;
		String szURL = null;
		String szDN = null;
		String szFilter = null;

		String szFullFilter = "(|(objectclass=top)(objectclass=certificateRevocationList))"; // 여기에 필터를 더 추가하면됩니다.

		NamingEnumeration results = null;
		SearchResult sr = null;
		/** CRL */
		byte[] crl = null;
		/** The certificate Attribute */
		Attribute attribute = null;
		/** The certificate list */
		NamingEnumeration certsEnm = null;
		/** The certificate couner */
		int iCerts = 0;

		try{

			// 1. 객체정보에서 URL부분만 추출:
			URLData urldata = null;
			urldata = new URLData(szObj);
			urldata.getProtocol();
			LdapURL url = null;
			url = new LdapURL(urldata.toString());

			// 2. 객체정보에서 URL 추출:
			szDN = "";
			szURL = urldata.getURL();

			// 3. Filter정보가 들어있는 형태라면 URL에서 DN과 Filter를 추출하고, 아니면 상대경로에서 Filter를 추출함
			if(url.toString().indexOf("?") != -1){
				szDN = url.getDN();
				if(szDN.indexOf("/") != -1){
					szDN = szDN.substring(1, szDN.length());

				}
				szFilter = url.getFilter();
			}else{
				// Without '?', the text before the first comma becomes the filter, and the whole
				// relative path becomes the DN. For example, "cn=CRL1,o=x" gives filter "cn=CRL1".
				// With no comma, substring throws, and that is reported as
				// IllegalArgumentException.
				String szRelative = urldata.getRelativeFile();
				int idx = szRelative.indexOf(",");
				szFilter = szRelative.substring(0, idx);
				szDN = szRelative;
			}

			// Cuts off anything from the last '?' onward in the DN.
			int idx = szDN.lastIndexOf("?");
			if(idx > -1){
				szDN = szDN.substring(0, idx);
			}
			// With no filter given, matches entries of class top or certificateRevocationList.
			if(szFilter==null)
				szFilter = szFullFilter;

		}catch(Exception e){
			INISAFECore.CoreLogger(INISAFECore.ERROR, "CRL배포 지점으로부터 CRL을 읽어 오는 중 오류가 발생했습니다. dp=[" + szObj + "]" );
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new IllegalArgumentException(e.getMessage());
		}

		try{
			env = new Hashtable();
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		    env.put(Context.PROVIDER_URL, szURL);

			context = new InitialDirContext(env);
			results = context.search(szDN, szFilter, searchControls);

			// 첫 번째 검색 결과만 확인합니다.
			if(results != null && results.hasMore()){
				sr = (SearchResult) results.next();

				// CRL을 구해오는 부분:
				certsEnm = sr.getAttributes().getAll();

				while(certsEnm.hasMoreElements()){
					attribute = (Attribute)certsEnm.next();
					String szTmp = attribute.getID();
					if(szTmp.startsWith(CERT_PREFIX)) {
						iCerts++;
						break;
					}
				}
			}

			if(0 < iCerts) {
				if(attribute!=null){
					crl = (byte[])attribute.get();
				}
			}
			else {
				INISAFECore.CoreLogger(INISAFECore.ERROR, "CRL Distribution Point not correct: ["+szObj+"]");
				throw new IllegalArgumentException("CRL Distribution Point not correct: ["+szObj+"]");
			}
		}catch(Exception e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(e);
		}finally {
			// context and results are closed on every path, and errors from close are ignored.
			try { if(context != null) context.close();		} catch(Exception e) { }
			try { if(results != null) results.close();		} catch(Exception e) { }
		}
		return crl;
	}

	/**
	 * 인증서에서 CRL배포 지점정보를 분석해서 적합한 CRL배포지점정보를 URL형태로 제공합니다.
	 * @param cert 인증서
	 * @return String CRL배포지점
	 * @throws Exception
	 */
	public static String getDistPoint(X509Certificate cert)
		throws Exception
	{
		byte[] b_dp = null;
		CRLDistPoints crldp = null;
		Enumeration dists = null;
		DistPoint distPoint = null;
		GeneralNames names = null;
		GeneralName gn = null;
		Enumeration deps = null;
		String dp = null;			// 리턴될 값

		// getExtensionValue returns null when the certificate has no such extension.
		b_dp = cert.getExtensionValue(CRL_DISTRIBUTION_POINT_OID);
		crldp = new CRLDistPoints(b_dp);
		dists = crldp.elements();

		// dp ends up as the first general name of the last distribution point read. The loop stops
		// at the first point without a full name and keeps whatever was found before it.
		while(dists.hasMoreElements()){
			distPoint = (DistPoint)dists.nextElement();
			names = distPoint.getFullName();
			if(names == null) break;
			deps = names.elements();
			if(deps.hasMoreElements()){
				gn = (GeneralName)deps.nextElement();
				dp= gn.toString();
			}
		}

		// No usable name at all is reported as IllegalArgumentException.
		if (dp==null) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "not found Distribution Point");
			throw new IllegalArgumentException("not found Distribution Point");
		}

		return dp;
	}

	/**
	 * CRL파일경로를 X509CRL형태로 변경해 줍니다.
	 * @param crlPath CRL 파일경로
	 * @return X509CRL CRL의 X509CRL객체
	 * @throws Exception
	 */
	public static X509CRL loadCRLfromFile(String crlPath)
		throws FileNotFoundException, IOException, Exception
	{
		X509CRL x509crl = null;
		// crl 파일 해당하는 File객체 생성
		try{
			File f = new File(crlPath);
			FileInputStream in = null;

			if(!f.exists()){
				INISAFECore.CoreLogger(INISAFECore.ERROR, "CRLFileNotFound " + crlPath);
				throw new FileNotFoundException("CRLFileNotFound " + crlPath);
			}
			try{
				in = new FileInputStream(f);
				CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
				x509crl = (X509CRL)cf.generateCRL(in);
				in.close();
			}catch(Exception ex){
				// IOExceptions are rethrown as IOException and everything else as Exception. The
				// outer catch then wraps both again.
				if(ex instanceof IOException) {
					LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
					throw new IOException(ex.toString());
				}else {
					LogUtil.writeStackTrace(INISAFECore.CoreLogger, ex);
					throw new Exception(ex.toString());
				}
			}
			finally {
				try { if(in != null) in.close(); } catch(Exception ex) { }
			}
		}catch(Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "CRL파일을 읽어서 X509CRL형식으로 변환 중 오류가 발생했습니다. crl=[" + crlPath + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
		return x509crl;
	}
}

/* End of X509CRLInfo.java */
