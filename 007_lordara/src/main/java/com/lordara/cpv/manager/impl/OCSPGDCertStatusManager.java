package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.core.INISAFECore;
import com.lordara.cryptox.util.Hex;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.SocketManager;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.PolicyInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * OCSPGD 와 통신하여 인증서 상태를 검증하는 클래스
 */
public class OCSPGDCertStatusManager extends CertStatusManagerSpi {

	// 시스템 환경 설정 값.
	private OCSPGDCertStatusManagerParameters	params;
	private Properties	pro = null; // 파라미터로 받은 프로퍼티를 저장하는 곳.

	public OCSPGDCertStatusManager(CertStatusManagerParameters params) throws InvalidAlgorithmParameterException {
		super(params);

		// 파라미터 형변환 가능여부 체크
		if (!(params instanceof OCSPGDCertStatusManagerParameters)) {
			// Parameters of any other type are rejected before anything is stored or loaded.
			throw new InvalidAlgorithmParameterException("Parameters must be OCSPGDCertStatusManagerParameters.");
		}

		// 성공적으로 형변환 되었다면 형변환시켜 저장함.
		this.params = (OCSPGDCertStatusManagerParameters) params;

		// 프로퍼티 설정.
		initialize();
	}

	public OCSPGDCertStatusManager(CertStatusManagerParameters params, Properties pro) throws InvalidAlgorithmParameterException {
		super(params);

		// 파라미터 형변환 가능여부 체크
		if (!(params instanceof OCSPGDCertStatusManagerParameters)) {
			// Parameters of any other type are rejected before anything is stored or loaded.
			throw new InvalidAlgorithmParameterException("Parameters must be OCSPGDCertStatusManagerParameters.");
		}

		// 성공적으로 형변환 되었다면 형변환시켜 저장함.
		this.params = (OCSPGDCertStatusManagerParameters) params;

		// 받아온 프로퍼티를 저장함.
		if (pro != null) {
			this.pro = pro;
		}

		// 프로퍼티 설정.
		initialize();
	}

	/**
	 * 환경 설정 정보 초기화 메소드
	 */
	private void initialize() {
		// 1. 환경설정파일(properties) 로드
		if(pro == null) {
			pro = new Properties();
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(params.propertiesPath);
				pro.load(fin);
			} catch(FileNotFoundException e) {
				e.printStackTrace();
			} catch(IOException e) {
				e.printStackTrace();
			} finally {
				try{
					if(fin != null) {
						fin.close();
					}
				} catch(Exception e) {
				}
			}
		}

		// 2. 환경설정값 읽어오기.
		if(pro != null) {
			// 2-1. OCSPGD 버전 설정.
			String valStr = pro.getProperty("OCSPGD." + "Version", "4");
			try {
				// These settings are static, so they are shared by all instances, and the last
				// constructed manager decides them. A bad number keeps the previous value.
				OCSPGDCertStatusManagerParameters.version = Integer.parseInt(valStr);
			} catch(Exception e) {
				e.printStackTrace();
				INISAFECore.CoreLogger(INISAFECore.ERROR, "OCSPGD 버전 형식이 잘못되었습니다. 입력정보(OCSPGD.Version) : " + valStr);
			}
			// 2-2. IP 설정.
			OCSPGDCertStatusManagerParameters.ipAddr = pro.getProperty("OCSPGD." + "IP", "127.0.0.1").trim();
			// 2-3. Port 설정.
			valStr = pro.getProperty("OCSPGD." + "Port", "4100");
			try {
				OCSPGDCertStatusManagerParameters.port = Integer.parseInt(valStr);
			} catch(Exception e) {
				e.printStackTrace();
				INISAFECore.CoreLogger(INISAFECore.ERROR, "OCSPGD 포트 형식이 잘못되었습니다. 입력정보(OCSPGD.Port) : " + valStr);
			}
			// The host entry is removed before adding so repeated construction leaves only the
			// current IP and port under this name.
			SocketManager.removeHost("OCSPGD Client");
			SocketManager.addHost(OCSPGDCertStatusManagerParameters.ipAddr, OCSPGDCertStatusManagerParameters.port, "OCSPGD Client");
			// 2-4. RA코드 설정.
			OCSPGDCertStatusManagerParameters.raCode = pro.getProperty("OCSPGD." + "RACode", "0000").trim();
			// 2-5. OCSPGD 정보 DB조회 여부를 설정.
			valStr = pro.getProperty("OCSPGD." + "DBQuery", "0");
			valStr = valStr.trim();
			// Only the exact value "1" turns on the second, user-information pass.
			if(valStr.equals("1")) {
				OCSPGDCertStatusManagerParameters.dbQuery = true;
			} else {
				OCSPGDCertStatusManagerParameters.dbQuery = false;
			}
			// 2-6. 인증서 가입자 등록 URL 설정.
			OCSPGDCertStatusManagerParameters.certRegURL = pro.getProperty("OCSPGD." + "CertRegURL", null);
			if(OCSPGDCertStatusManagerParameters.certRegURL != null)
				OCSPGDCertStatusManagerParameters.certRegURL = OCSPGDCertStatusManagerParameters.certRegURL.trim();
			// 2-7. OCSPGD 사용 가능한 Issuer 설정.
			Vector<String> ivec = new Vector<String>();
			String temp = "";
			// Issuers are read from keys Issuer.1 to Issuer.100. Empty or missing numbers are
			// skipped, so gaps are allowed, and higher numbers are ignored.
			for(int i = 1; i <= 100; i++) {
				temp = pro.getProperty("OCSPGD." + "Issuer." + i, "");
				if(temp.equals("")) {
					continue;
				} else {
					ivec.addElement(temp);
				}
			}
			// With no issuers configured this becomes an empty array, which engineIsUsable reports
			// as unusable.
			String[] sa = new String[0];
			OCSPGDCertStatusManagerParameters.issuers = ivec.toArray(sa);
		}
	}

	/**
	 * 현재 OCSPGD 이 사용 가능 한지의 여부를 검사한다.<br>
	 * 호출 결과 True 를 리턴하더라도 환경 설정의 변경에 따라 에러가 발생할 수 있다.<br>
	 * 미리 손쉬운 값 체크로 이후 에러가 발생 할 가능성을 간략히 검사 하려는 메소드.<br><br>
	 * 
	 * <p>
	 * <b>Return Value:</b>
	 * <ul>
	 * <li>true:  인증서가 OCSPGD 에 등록된 CA(Issuer)에서 발급되었음<br></li>
	 * <li>false: 사용자 인증서가 설정되지 않았음<br>
	 *            OCSPGD 에 등록된 CA(Issuer) 정보가 설정되지 않았음<br>
	 *            등록된 CA(Issuer)에서 발급한 인증서가 아님<br></li>
	 * </ul>
	 */
	protected boolean engineIsUsable() {
		// 1. 사용자 인증서 설정여부 검사.
		if(cert == null) {
			errorMessage = "검증할 사용자 인증서가 설정되지 않았습니다.";
			return false;
		}
		// 2. OCSPGD Issuer 항목이 존재는 하는지 검사.
		if(OCSPGDCertStatusManagerParameters.issuers == null || OCSPGDCertStatusManagerParameters.issuers.length == 0) {
			errorMessage = "OCSPGD 를 제공할 수 있는 등록된 CA(Issuer) 정보가 설정되지 않았습니다.";
			return false;
		} else {
			// 3. Issuer 값이 OCSPGD 에서 제공해주는 Issuer인지 검사.
			String is = cert.getIssuerDN().toString();
			for(int i = 0; i < OCSPGDCertStatusManagerParameters.issuers.length; i++) {
				// This is a substring match on the issuer DN text, so any configured fragment
				// contained anywhere in the DN counts as a match.
				if(is.indexOf(OCSPGDCertStatusManagerParameters.issuers[i]) >= 0) {
					return true;
				}
			}
			errorMessage = "현재 인증서는 OCSPGD 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
			return false;
		}
	}

	/**
	 * 인증서가 폐지되어 있는지의 여부를 검사한다.<br>
	 * OCSPGD 에 인증서 상태를 조회하고 응답결과를 판독한다.<br>
	 * 이 부분에서 에러가 발생하면 Exception을 던진다.<br><br> 
	 * @return true if the certificate is valid, false otherwise
	 * @throws UndeterminedCertStatusException
	 */
	protected boolean engineIsValid() throws UndeterminedCertStatusException {
		// This is reset on every call so a "40" result from an earlier certificate does not carry
		// over.
		inefficacy = false;

		// OCSPGD 담당 CA 항목 정보를 가져옴.
		String is = cert.getIssuerDN().toString();
		boolean isIssuer = false;

		// [OCSPGD 담당 CA] 이면 OCSPGD 이 처리함.
		for(int i = 0; i < OCSPGDCertStatusManagerParameters.issuers.length; i++) {
			// This uses the same substring rule as engineIsUsable. A certificate whose issuer is
			// not listed returns false without contacting the server.
			if(is.indexOf(OCSPGDCertStatusManagerParameters.issuers[i]) >= 0) {
				isIssuer = true;
				break;
			}
		}

		if(!isIssuer) {
			errorMessage = "현재 인증서는 OCSPGD 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";	
			return false;
		}

		// 설정파일(properties) 로드 해온 값들을 메모리에 로드(메소드 내에서 반복참조용)
		// 해당 변수를 참조하여 수행.
		// 1. OCSPGD 버전 설정
		int version = OCSPGDCertStatusManagerParameters.version;
		// 2. IP 설정
		String ipAddr = OCSPGDCertStatusManagerParameters.ipAddr;
		// 3. Port 설정.
		int port = OCSPGDCertStatusManagerParameters.port;

		// 상태조회를 수행함. 
		// 기본 모드에서는 1번만 수행하고, 사용자 조회모드에서는 2번 수행함.
		boolean moreServiceForDeamon = false; 

		// There are at most two passes. The second runs only when dbQuery is set and the first
		// pass returned true, and it sends code "80" instead of "50". Every second pass returns,
		// so the loop never runs a third time.
		for(int q = 0; q < 2; q++) {
			// 로그
			if(q == 0) {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "1. OCSPGD[50] 버전 정보를 체크합니다.");
			} else {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "8. OCSPGD[80] 버전 정보를 체크합니다.");
			}

			// 4. 상태조회 요청전문 생성.
			// 4-1. 요청전문 생성. (설정파일에서 읽어온 버전값에 따라 요청전문생성 메소드 참조.)
			String ocspgd_query = null;
			if(version == 4) {
				ocspgd_query = makeLoginMessage_v40(cert, moreServiceForDeamon);
			} else if(version == 3) {
				ocspgd_query = makeLoginMessage_v30(cert, moreServiceForDeamon);
			} else {
				// Only versions 3 and 4 build a request. Both are answered by the same v4 reply
				// parser.
				throw new UndeterminedCertStatusException("버전 "+version+" 은(는) 현재 OCSPGD 에서 지원하지 않는 버전입니다.");
			}
			// 4-2. 요청전문이 만들어졌는지 확인.
			if(ocspgd_query == null) {
				throw new UndeterminedCertStatusException("OCSPGD 인증서 상태 조회 요청 전문 생성에 실패했습니다.");
			}

			// 로그
			if(q == 0) {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "2. OCSPGD[50] 조회 요청 전문 생성에 성공했습니다.");
			} else {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "9. OCSPGD[80] 조회 요청 전문 생성에 성공했습니다.");
			}
			INISAFECore.CoreLogger(INISAFECore.DEBUG, ">> 요청 전문 : " + ocspgd_query);

			// 5. 소켓연결 작업(인증서 상태 조회 요청 전문 전송작업) 및 응답확인 작업.
			Socket				client	= null;
			InputStream			cin		= null;
			OutputStream		cout 	= null;

			// 소켓 연결 및 서버로 요청 전송작업.
			// 로그
			if(q == 0) {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "3. OCSPGD[50] 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
			} else {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "10. OCSPGD[80] 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
			}
			// 3-2-1. 소켓 생성 및 connecting
			try {
				client = SocketManager.getSocket(ipAddr, port);
				client.setSoTimeout(15000);
				// Linger with zero seconds makes close reset the connection at once and drop any
				// unsent data. The reply must therefore be fully read before closing.
				client.setSoLinger(true, 0);
				cin = client.getInputStream();
				cout = client.getOutputStream();
			} catch (Exception e){
				if(client != null){try{client.close();}catch(Exception ee){}}
				if(cin != null){try{cin.close();}catch(Exception ee){}}
				if(cout != null){try{cout.close();}catch(Exception ee){}}
				throw new UndeterminedCertStatusException("OCSPGD 서버 연결에 실패했습니다. IP=[" + ipAddr + "], PORT=[" + port + "]");
			}

			// 로그
			if(q == 0) {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "4. OCSPGD[50] 조회 요청 전문을 전송합니다.");
			} else {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "11. OCSPGD[80] 조회 요청 전문을 전송합니다.");
			}
			// 3-2-2. 상태 조회 요청전문 전송
			try {
				// The String is encoded with the platform default charset, while the length header
				// counts characters.
				cout.write(ocspgd_query.getBytes());
			} catch (Exception e){
				if(client != null){try{client.close();}catch(Exception ee){}}
				if(cin != null){try{cin.close();}catch(Exception ee){}}
				if(cout != null){try{cout.close();}catch(Exception ee){}}
				throw new UndeterminedCertStatusException("OCSPGD 서버로 인증서 상태 조회 요청 전문 송신에 실패했습니다. 통신 전문 : " + ocspgd_query);
			}

			// 로그
			if(q == 0) {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "5. OCSPGD[50] 조회 응답 전문을 수신합니다.");
			} else {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "12. OCSPGD[80] 조회 응답 전문을 수신합니다.");
			}

			// 응답확인 작업.
			// 3-2-3. 응답 전문 수신
			ByteArrayOutputStream baout = new ByteArrayOutputStream();

			try {
				byte[] buf = new byte[512];
				int readCnt = 0;
				// The reply has no length prefix that is checked here, so reading continues until
				// the server closes the stream. Each read waits at most the 15-second socket
				// timeout, and a timeout surfaces as UndeterminedCertStatusException.
				do {
					readCnt = cin.read(buf);
					if( readCnt > 0 ) baout.write(buf, 0, readCnt);
				} while (readCnt > 0);
			} catch (Exception e) {
				byte[] rearray = baout.toByteArray();
				if (rearray == null)
				{
					rearray = new byte[0];
				}
				throw new UndeterminedCertStatusException("OCSPGD 서버로 부터 인증서 상태 조회 응답 전문 수신 중 오류가 발생했습니다. 수신된 전문 : " + new String(rearray));
			} finally{
				try{if(client != null)client.close();}catch(Exception e){}
				try{if(cin != null)cin.close();}catch(Exception e){}
				try{if(cout != null)cout.close();}catch(Exception e){}
			}

			// 서버로 전송후 받아온 인증서 상태 응답결과를 로그로 확인.
			INISAFECore.CoreLogger(INISAFECore.DEBUG, ">> 응답 전문 : " + baout);

			// 로그
			if(q == 0) {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "6. OCSPGD[50] 소켓 통신을 종료합니다.");
			} else {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "13. OCSPGD[80] 소켓 통신을 종료합니다.");
			}

			// 6. 응답전문을 파싱하여 인증서 상태 판독

			// 로그
			if(q == 0) {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "7. OCSPGD[50] 응답 전문을 파싱 후 결과를 리턴합니다.");
			} else {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "14. OCSPGD[80] 응답 전문을 파싱 후 결과를 리턴합니다.");
			}
			// 5-1. 인증서 상태를 판단함.
			boolean result = true;
			// The v4 reply layout is used for both request versions.
			result = isValidFromResponse_v40(baout.toByteArray(), moreServiceForDeamon);

			// Without dbQuery the first pass decides the result. With it, a valid first pass is
			// followed by the user-information pass, whose result is returned as is.
			if(!OCSPGDCertStatusManagerParameters.dbQuery) {			// OCSPGD 정보 DB조회 모드가 아니면 고무줄작업 여기서 끝냄.
				return result;
			} else {
				if(moreServiceForDeamon) {								// 고무줄 2회추가 조회되는 거면 그냥 바로 나감.
					return result;
				}
				if(!result) {
					return false;										// 인증서 상태가 OK가 아니면 나감.
				}
				moreServiceForDeamon = true;
			}
		}

		// 만일 여기까지 도달하면 담당 CA 가 아니게 되므로 별 방법 없고 false 리턴해야함.
		errorMessage = "현재 인증서는 OCSPGD 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
		return false;
	};

	/**************************************************************
	 * 버전 3에서 사용되는 상태조회 요청전문 생성 메소드.
	 **************************************************************/
	private static String makeLoginMessage_v30(X509Certificate cert, boolean moreService) throws UndeterminedCertStatusException {
		String issuer = cert.getIssuerDN().toString();
		String caLdapIP = "";

		// 인증서에서 OCSP URL 정보, 발급기관공개키식별자(AuthorityKeyIdentifier) 추출.
		// 1. OCSP 서버에 대한 정보(LdapIP)를 구함.
		byte[] authInfo = cert.getExtensionValue(AuthorityInfoAccess.OID);  // AIA(Authority Information Access) 

		if (authInfo == null) {
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에 AuthorityInfoAccess 정보(OCSP URL)가 존재하지 않습니다.");
		}

		try {
			AuthorityInfoAccess aia = new AuthorityInfoAccess(authInfo);
			// This OID is the OCSP access method. The first URI entry is used; if there is none,
			// the field is sent empty.
			GeneralName [] names = aia.get(new ASN1OID("1.3.6.1.5.5.7.48.1")); // OCSP
			for(int i = 0; i < names.length; i++) {
				if (names[i].getType() == GeneralName.URI) { // URI
					caLdapIP = names[i].toString();	
					break;
				}
			}
		} catch (Exception e) {
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에서 OCSP URL 를 추출하는 도중 오류가 발생했습니다.");
		}

		// 2. 발급기관공개키식별자(AuthorityKeyIdentifier) 정보를 가져옴.
		String publicKeyInfo = null;
		byte[] akiExt = cert.getExtensionValue(AuthorityKeyIdentifier.OID);
		if ( akiExt == null)	{
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에 인증기관 공개키 식별자(AuthorityKeyID) 정보가 존재하지 않습니다.");
		}
		try {
			AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(akiExt);
			publicKeyInfo = Hex.dumpHex(aki.getKID());
		} catch (Exception e) {
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에 인증기관 공개키 식별자(AuthorityKeyID)를 얻는 도중 오류가 발생했습니다.");
		}

		// 3. 현재 사용자 인증서의 일련번호를 가져옴.
		String serNum = Hex.dumpHex(cert.getSerialNumber().toByteArray());

		// 4. 서버에 넘길 상태조회 요청 전문을 조립함.
		String dateString = (new Timestamp(System.currentTimeMillis())).toString()+"000";

		StringBuffer bb1 = new StringBuffer(); // 요청 전문(헤더포함)
		StringBuffer bb2 = new StringBuffer(); // 요청 전문 중 헤더 밑의 데이터 부분
		// 1) 구분[2](일반:'50', 사용자 조회용:'80') 
		if(moreService){ // 2회차 사용자 조회는 '80' 으로 함.
			bb1.append("80");
		} else { // 1회차 일반 조회는 '50' 으로 함.
			bb1.append("50");
		}
		// 2) 요청시간[14, yyyyMMddHHmmss]
		bb1.append(dateString.substring(0,4));   // year
		bb1.append(dateString.substring(5,7));   // month
		bb1.append(dateString.substring(8,10));  // date
		bb1.append(dateString.substring(11,13)); // hour
		bb1.append(dateString.substring(14,16)); // minute
		bb1.append(dateString.substring(17,19)); // second
		// 3) 기관코드[4]
		bb1.append("0001");
		// 4) 데이터[가변]
		// 4-1) TPCode[4] - 템플릿파일명 결정코드
		bb2.append(OCSPGDCertStatusManagerParameters.raCode);
		// 4-2) CA 해당기관 식별코드 (예:Yessign 계열 $SHTTPServer$)
		bb2.append("$SHTTPServer" + "$");
		// 4-3) IssuerDN[가변 - 문자열]
		bb2.append(issuer);
		bb2.append('$');
		// 4-4) CAIdentifier[가변 - 문자열]
		bb2.append(publicKeyInfo);
		bb2.append('$');
		// 4-5) 인증서일련번호[가변 - 문자열]
		bb2.append(serNum);
		bb2.append('$');
		// 4-6) LdapIP:[가변 - 문자열]
		bb2.append(caLdapIP);
		// 5) 종료 구분자
		bb2.append("$");
		// 6) 원문문자열
		String tmpData = bb2.toString();

		// 7) 총길이[4]
		String len = Integer.toString(tmpData.length());
		int lenlen = len.length();
		for(int i = 0; i < 4-lenlen; i++){
			len = "0" + len;
		}
		bb1.append(len);

		return bb1.toString() + tmpData;
	}

	/**************************************************************
	 * 버전 4에서 사용되는 상태조회 요청전문 생성 메소드.
	 **************************************************************/
	private static String makeLoginMessage_v40(X509Certificate cert, boolean moreService) throws UndeterminedCertStatusException {
		String policyOID = null;
		String issuer = cert.getIssuerDN().toString();
		String caLdapIP = "";

		// 1. 인증서에서 인증서 정책(CertificatePolicies) 확장을 가져옴.
		byte[] policyExt = cert.getExtensionValue(CertificatePolicies.OID);

		if (policyExt == null || policyExt.length == 0)	{
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에 CertificatePolicies 정보(OID)가 존재하지 않습니다.");
		}
		// 1-1. 인증서에서 CertificatePolicies 정보(OID)를 읽어옴. (마지막 정책 OID 가 사용됨)
		try {
			CertificatePolicies cp = new CertificatePolicies(policyExt);

			Enumeration policyInfos = cp.elements();

			// Every policy is visited, but only the last one's OID is kept and sent.
			while( policyInfos.hasMoreElements() ) {
				PolicyInfo	policyInfo; 

				policyInfo = (PolicyInfo)policyInfos.nextElement();
				policyOID = policyInfo.getPolicyID().getName().trim();
			}
		} catch (Exception e) {
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에 CertificatePolicies 정보(OID)를 분석하는 도중 오류가 발생했습니다.");
		}

		// 1-2. 인증서에서 OCSP 서버에 대한 정보(OCSP URL)를 구함.
		byte[] authInfo = cert.getExtensionValue(AuthorityInfoAccess.OID);  // AIA(Authority Information Access) 

		if (authInfo == null)
		{
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에 AuthorityInfoAccess 정보(OCSP URL)가 존재하지 않습니다.");
		}
		try {
			AuthorityInfoAccess aia = new AuthorityInfoAccess(authInfo);
			// This OID is the OCSP access method. The first URI entry is used; if there is none,
			// the field is sent empty.
			GeneralName [] names = aia.get(new ASN1OID("1.3.6.1.5.5.7.48.1")); // OCSP
			for(int i = 0; i < names.length; i++) {
				if (names[i].getType() == GeneralName.URI) { // URI
					caLdapIP = names[i].toString();	
					break;
				}
			}
		} catch (Exception e) {
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에서 OCSP URL 를 추출하는 도중 오류가 발생했습니다.");
		}
		// ---------------------------------------------------------------------
		// 2. 발급기관공개키식별자(AuthorityKeyIdentifier) 정보를 가져옴.
		String publicKeyInfo = null;
		byte[] akiExt = cert.getExtensionValue(AuthorityKeyIdentifier.OID);
		if ( akiExt == null)	{
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에 인증기관 공개키 식별자(AuthorityKeyID) 정보가 존재하지 않습니다.");
		}
		try {
			AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(akiExt);
			publicKeyInfo = Hex.dumpHex(aki.getKID());
		} catch (Exception e) {
			throw new UndeterminedCertStatusException("[OCSPGD] 인증서에 인증기관 공개키 식별자(AuthorityKeyID)를 얻는 도중 오류가 발생했습니다.");
		}
		// ---------------------------------------------------------------------

		// 3. 현재 사용자 인증서의 일련번호를 가져옴.
		String serNum = Hex.dumpHex(cert.getSerialNumber().toByteArray());

		// 4. 서버에 넘길 상태조회 요청 전문을 조립함.
		String dateString = (new Timestamp(System.currentTimeMillis()))+"000";

		StringBuffer bb1 = new StringBuffer(); // 요청 전문(헤더포함)
		StringBuffer bb2 = new StringBuffer(); // 요청 전문 중 헤더 밑의 데이터 부분
		// 1) 구분[2](일반:'50', 사용자 조회용:'80') 
		if(moreService){ // 2회차 사용자 조회는 '80' 으로 함.
			bb1.append("80");
		} else { // 1회차 일반 조회는 '50' 으로 함.
			bb1.append("50");
		}
		// 2) 요청시간[14, yyyyMMddHHmmss]
		bb1.append(dateString.substring(0,4));   // year
		bb1.append(dateString.substring(5,7));   // month
		bb1.append(dateString.substring(8,10));  // date
		bb1.append(dateString.substring(11,13)); // hour
		bb1.append(dateString.substring(14,16)); // minute
		bb1.append(dateString.substring(17,19)); // second
		// 3) 기관코드[4] '0001'로 고정임.
		bb1.append("0001");
		// 4) 데이터[가변]
		// 4-1) TPCode[4] - 템플릿파일명 결정코드
		bb2.append(OCSPGDCertStatusManagerParameters.raCode);
		// 4-2) CA 해당기관 식별코드 (예:Yessign 계열 $SHTTPServer$)
		bb2.append("$SHTTPServer" + "$");
		// 4-3) IssuerDN[가변 - 문자열]
		bb2.append(issuer);
		bb2.append('$');
		// 4-4) CAIdentifier[가변 - 문자열]
		bb2.append(publicKeyInfo);
		bb2.append('$');
		// 4-5) 인증서일련번호[가변 - 문자열]
		bb2.append(serNum);
		bb2.append('$');
		// 4-6) LdapIP:[가변 - 문자열]
		bb2.append(caLdapIP);
		// 4-7) 인증서 정책(Policy)가 들어감.[가변 - 문자열]
		bb2.append("$");
		// v4 differs from v3 only by this trailing policy field between '$' separators.
		bb2.append(policyOID);
		bb2.append("$");
		// 5) 원문문자열
		String tmpData = bb2.toString();

		// 6) 총길이[4]
		String len = Integer.toString(tmpData.length());
		int lenlen = len.length();
		for(int i = 0; i < 4-lenlen; i++){
			len = "0" + len;
		}
		bb1.append(len);

		return bb1.toString() + tmpData;
	}

	/**************************************************************
	 * 버전 4.0 의 OCSPGD 이 응답한 결과에서,
	 * 인증서 상태를 판독하는 메소드.
	 **************************************************************/
	public boolean isValidFromResponse_v40(byte[] response, boolean moreService) {
		if (response == null) {
			errorMessage = "OCSPGD 에서 온 응답 메시지 길이가 0 입니다.";
			return false;
		}
		// The result code is read from bytes 24 to 26, so any reply shorter than 27 bytes is
		// rejected before that read. A null reply is reported as zero length rather than thrown.
		if (response.length < 27) {
			errorMessage = "OCSPGD 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : "+(new String(response));
			return false;
		}
		// 처리결과 코드(24번째 바이트부터 3바이트)를 체크함.
		String checkResult = new String(response, 24,3);

		// Any code other than "000" fails the first pass. On the second pass it only drops the
		// user information, so a failed user lookup never turns a valid certificate into an
		// invalid one.
		if(!checkResult.equals("000")){
			if(moreService) { // 2회차 조회작업중일때.
				resultInfo.clear();
				INISAFECore.CoreLogger(INISAFECore.ERROR,">> OCSPGD 를 통해 사용자 정보를 얻을 수 없습니다.");
				return true; // 재조회 실패했을때, 에러를 내지 않고 스킵함.(True 리턴) 
			} else { // 1회차 조회작업중일때.
				errorMessage = "OCSPGD 를 통해 인증서 검증에 실패했습니다. 응답 전문 : "+(new String(response));
				return false;
			}
		} else {
			// 응답전문으로 부터 처리결과 코드 파싱하여 제어작업 수행.
			String [] rea = null; // 처리결과를 읽어오기 위한 변수.
			// The '$'-separated fields start at byte 28. An empty remainder makes split return
			// null, which the next check reports as a malformed reply.
			String respInfo = new String(response,28,response.length-28);

			rea = split(respInfo, '$');

			if ( rea == null ) {
				errorMessage = "OCSPGD 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : "+(new String(response));
				return false;
			}
			if ( !moreService ) { // 1회차 조회작업중일때.
				// The first pass needs more than 10 fields and reads the status from field 5. "10"
				// means valid, "30" revoked, and "40" sets inefficacy and returns false; any other
				// code is treated as not valid.
				if ( rea.length > 10 ) {
					String rc = rea[5];

					if ( rc.equals("10") ) {
						errorMessage = null;
						return true;
					} else if ( rc.equals("30") ) {
						// 인증서폐지 Error
						errorMessage = null;
						return false;
					} else if ( rc.equals("40") ) {
						// 이 경우는 inefficacy True 주어서 리턴.
						inefficacy = true;
						errorMessage = null;
						return false;
					} else {
						errorMessage = "알수 없는 인증서 상태 코드("+rc+") 입니다. 응답 전문 : "+(new String(response));
						return false;
					}
				} else {
					errorMessage = "OCSPGD 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : "+(new String(response));
					return false;
				}
			} else { // 2회차 조회작업중일때.
				// The second pass keeps fields 1 and 2 in resultInfo for the caller. With fewer
				// than 3 fields it clears resultInfo so no stale values remain, and still returns
				// true.
				if ( rea.length >=3 ) {
					// resultInfo 는 OCSPGD 로부터 얻어온 사용자 정보를 manager 측으로 반환하는역할을 함.
					resultInfo.put("scs_ocspgd_user_ssn", rea[1]);		// 주민등록번호
					resultInfo.put("scs_ocspgd_user_id", rea[2]);		// 사용자 ID
					INISAFECore.CoreLogger(INISAFECore.DEBUG,">> [OCSPGD 등록 사용자 정보]");
					// 주민등록번호는 앞 6자리만 로그에 남김.
					INISAFECore.CoreLogger(INISAFECore.DEBUG,">> 주민등록번호 : " + (rea[1].length() > 6 ? rea[1].substring(0, 6) + "*******" : "*******"));
					INISAFECore.CoreLogger(INISAFECore.DEBUG,">> 사용자 ID : " + rea[2]);
					return true;
				} else {
					resultInfo.clear();
					INISAFECore.CoreLogger(INISAFECore.ERROR,">> OCSPGD 를 통해 사용자 정보를 얻을 수 없습니다.");
					return true; // 재조회 실패했을때, 에러를 내지 않고 스킵함.(True 리턴) 
				}
			}
		}
	}

	/**
	 * OCSPGD 를 통해 주어진 인증서의 상태를 검증한다.
	 * 
	 * @return    true if the certificate is valid, false otherwise.
	 * @exception UndeterminedCertStatusException if the status of the
	 *            certificate could not be determined
	 */
	protected boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException
	{
		// This is reset on every call so a "40" result from an earlier certificate does not carry
		// over.
		inefficacy = false;

		// OCSPGD 담당 CA 항목 정보를 가져옴.
		String is = cert.getIssuerDN().toString();
		boolean isIssuer = false;

		// 담당 CA 이면 OCSPGD 이 처리함.
		for(int i = 0; i < OCSPGDCertStatusManagerParameters.issuers.length; i++) {
			if(is.indexOf(OCSPGDCertStatusManagerParameters.issuers[i]) >= 0) {
				isIssuer = true;
				break;
			}
		}

		if(!isIssuer) {
			errorMessage = "현재 인증서는 OCSPGD 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";	
			return false;
		}

		// 설정파일(properties) 로드 해온 값들을 메모리에 로드(메소드 내에서 반복참조용)
		// 해당 변수를 참조하여 수행.
		// 1. OCSPGD 버전 설정
		int version = OCSPGDCertStatusManagerParameters.version;
		// 2. IP 설정
		String ipAddr = OCSPGDCertStatusManagerParameters.ipAddr;
		// 3. Port 설정.
		int port = OCSPGDCertStatusManagerParameters.port;

		// 상태조회를 수행함. 
		// 기본 모드에서는 1번만 수행하고, 사용자 조회모드에서는 2번 수행함.
		boolean moreServiceForDeamon = false; 

		// There are at most two passes. The second runs only when dbQuery is set and the first
		// pass returned true, and it sends code "80" instead of "50".
		for(int q = 0; q < 2; q++) {
			// 로그
			if(q == 0) {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "1. OCSPGD[50] 버전 정보를 체크합니다.");
			} else {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "8. OCSPGD[80] 버전 정보를 체크합니다.");
			}

			// 4. 상태조회 요청전문 생성.
			// 4-1. 요청전문 생성. (설정파일에서 읽어온 버전값에 따라 요청전문생성 메소드 참조.)
			String ocspgd_query = null;
			if(version == 4) {
				ocspgd_query = makeLoginMessage_v40(cert, moreServiceForDeamon);
			} else if(version == 3) {
				ocspgd_query = makeLoginMessage_v30(cert, moreServiceForDeamon);
			} else {
				throw new UndeterminedCertStatusException("버전 "+version+" 은(는) 현재 OCSPGD 에서 지원하지 않는 버전입니다.");
			}
			// 4-2. 요청전문이 만들어졌는지 확인.
			if(ocspgd_query == null) {
				throw new UndeterminedCertStatusException("OCSPGD 인증서 상태 조회 요청 전문 생성에 실패했습니다.");
			}

			// 로그
			if(q == 0) {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "2. OCSPGD[50] 조회 요청 전문 생성에 성공했습니다.");
			} else {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "9. OCSPGD[80] 조회 요청 전문 생성에 성공했습니다.");
			}
			INISAFECore.CoreLogger(INISAFECore.DEBUG, ">> 요청 전문 : " + ocspgd_query);

			// 5. 소켓연결 작업(인증서 상태 조회 요청 전문 전송작업) 및 응답확인 작업.
			Socket				client	= null;
			InputStream			cin		= null;
			OutputStream		cout 	= null;

			// 소켓 연결 및 서버로 요청 전송작업.
			// 로그
			if(q == 0) {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "3. OCSPGD[50] 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
			} else {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "10. OCSPGD[80] 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
			}
			// 3-2-1. 소켓 생성.
			try {
				client = SocketManager.getSocket(ipAddr, port);
				client.setSoTimeout(15000);
				client.setSoLinger(true, 0);
				cin = client.getInputStream();
				cout = client.getOutputStream();
			} catch (Exception e){
				if(client != null){try{client.close();}catch(Exception ee){}}
				if(cin != null){try{cin.close();}catch(Exception ee){}}
				if(cout != null){try{cout.close();}catch(Exception ee){}}
				throw new UndeterminedCertStatusException("OCSPGD 서버 연결에 실패했습니다. IP=[" + ipAddr + "], PORT=[" + port + "]");
			}

			// 로그
			if(q == 0) {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "4. OCSPGD[50] 조회 요청 전문을 전송합니다.");
			} else {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "11. OCSPGD[80] 조회 요청 전문을 전송합니다.");
			}
			// 3-2-2. 상태 조회 요청전문 전송
			try {
				cout.write(ocspgd_query.getBytes());
			} catch (Exception e){
				if(client != null){try{client.close();}catch(Exception ee){}}
				if(cin != null){try{cin.close();}catch(Exception ee){}}
				if(cout != null){try{cout.close();}catch(Exception ee){}}
				throw new UndeterminedCertStatusException("OCSPGD 서버로 인증서 상태 조회 요청 전문 송신에 실패했습니다. 통신 전문 : " + ocspgd_query);
			}

			// 로그
			if(q == 0) {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "5. OCSPGD[50] 조회 응답 전문을 수신합니다.");
			} else {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "12. OCSPGD[80] 조회 응답 전문을 수신합니다.");
			}

			// 응답확인 작업.
			// 3-2-3. 응답 전문 수신
			ByteArrayOutputStream baout = new ByteArrayOutputStream();

			try {
				byte[] buf = new byte[512];
				int readCnt = 0;
				// The reply is read until the server closes the stream, and each read is bounded
				// by the 15-second socket timeout.
				do {
					readCnt = cin.read(buf);
					if( readCnt > 0 ) baout.write(buf, 0, readCnt);
				} while (readCnt > 0);
			} catch (Exception e) {
				byte[] rearray = baout.toByteArray();
				if (rearray == null)
				{
					rearray = new byte[0];
				}
				throw new UndeterminedCertStatusException("OCSPGD 서버로 부터 인증서 상태 조회 응답 전문 수신 중 오류가 발생했습니다. 수신된 전문 : " + new String(rearray));
			} finally{
				try{if(client != null)client.close();}catch(Exception e){}
				try{if(cin != null)cin.close();}catch(Exception e){}
				try{if(cout != null)cout.close();}catch(Exception e){}
			}

			// 서버로 전송후 받아온 인증서 상태 응답결과를 로그로 확인.
			INISAFECore.CoreLogger(INISAFECore.DEBUG, ">> 응답 전문 : " + baout);

			// 로그
			if(q == 0) {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "6. OCSPGD[50] 소켓 통신을 종료합니다.");
			} else {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "13. OCSPGD[80] 소켓 통신을 종료합니다.");
			}
			// 소켓 종료
			try {
				client.close();
				cin.close();
				cout.close();
			} catch(Exception e){}

			// 6. 응답전문을 파싱하여 인증서 상태 판독

			// 로그
			if(q == 0) {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "7. OCSPGD[50] 응답 전문을 파싱 후 결과를 리턴합니다.");
			} else {
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "14. OCSPGD[80] 응답 전문을 파싱 후 결과를 리턴합니다.");
			}
			// 5-1. 인증서 상태를 판단함.
			boolean result = true;
			result = isValidFromResponse_v40(baout.toByteArray(), moreServiceForDeamon);
			
			// Without dbQuery the first pass decides the result. With it, a valid first pass
			// triggers the user-information pass.
			if(!OCSPGDCertStatusManagerParameters.dbQuery) {			// OCSPGD 정보 DB조회 모드가 아니면 고무줄작업 여기서 끝냄.
				return result;
			} else {
				if(moreServiceForDeamon) {								// 고무줄 2회추가 조회되는 거면 그냥 바로 나감.
					return result;
				}
				if(!result) {
					return false;										// 인증서 상태가 OK가 아니면 나감.
				}
				moreServiceForDeamon = true;
			}
		}

		// 만일 여기까지 도달하면 담당 CA 가 아니게 되므로 별 방법 없고 false 리턴해야함.
		errorMessage = "현재 인증서는 OCSPGD 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
		return false;
	}

	/**
	 * 문자열을 주어진 구분 문자를 기준으로 분리하여 그 결과를 String 배열로 만들어 반환한다.<br><br>
	 * 구분 문자가 연속으로 붙은 경우에는 그 사이에 빈 문자열 원소가 들어간다.<br>
	 * 큰따옴표(")로 묶인 부분은 하나의 원소로 취급한다.<br>
	 * 문자열이 구분 문자로 끝나면 마지막에 빈 문자열 원소가 추가된다.<br>
	 *
	 * @param src 문자열
	 * @param c 문자열을 나눌 기준 문자
	 *
	 * @return 나뉜 문자열, 입력이 null 이거나 빈 문자열이면 null
	 *
	 */
	public static String[] split(String src, char c) {

		Vector<String> strv = new Vector<String>();
		String[] strs = new String[0]; // 메소드 내에서 vector를 parse 하기 위한 용도( 인스턴스 변수 아님 )

		// A null or empty input gives null rather than an empty array. Callers must check for it.
		if(src==null || src.equals("")) {
			return null;
		}

		char[] sc = src.toCharArray();

		int slen = 0;
		int cnt = 0;
		boolean doub = false;
		boolean doub2 = false;

		for(int q = 0; q < sc.length; q++) {
			slen++;
			// The first quote skips itself and starts a quoted field. The closing quote ends the
			// field immediately, even if no delimiter follows.
			if(sc[q] == '"') {
				if(!doub) {
					cnt++;
					slen--;
					doub = true;
					doub2 = false;
				} else {
					doub = false;
					doub2 = true;
				}
			}
			// Delimiters inside quotes are kept as text.
			if((sc[q] == c && !doub)||doub2) {
				strv.addElement(new String(sc, cnt, slen-1));
				slen = 0;
				cnt = q+1;
				doub2 = false;
			}
		}

		// This adds the text after the last delimiter, if any.
		if(cnt < sc.length) {
			strv.addElement(src.substring(cnt));
		}
		// A trailing delimiter adds one empty element. For example, "a$b$" gives ["a", "b", ""].
		if(src.charAt(src.length()-1)==c) {
			strv.addElement("");
		}

		return strv.toArray(strs);
	}
}
