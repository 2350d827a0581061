/*
 * Checks an X.509 certificate's status by sending a fixed-format text request over a TCP socket to
 * a status server and parsing the reply. One of the constructors runs first and then calls
 * initialize. That loads numbered server entries from a properties source into parallel arrays on
 * the parameters object and registers each host with SocketManager. engineIsUsable and both
 * engineIsValid overloads choose the first configured entry whose issuer, and optionally subject,
 * text appears in the certificate's DNs. That entry's version selects a message builder and the
 * matching response parser. The outcome reaches callers through the return value, the inherited
 * errorMessage and inefficacy fields, or an UndeterminedCertStatusException.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.core.INISAFECore;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.SocketManager;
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
 * <P>
 * 이 클래스는 OPPRA 프로토콜을 이용한 인증서 상태 조회 모듈입니다.
 * </P>
 * 
 */
public class OPPRACertStatusManager extends CertStatusManagerSpi {

	/**
	 * Typed view of the constructor argument; initialize fills its raCode, versions, ipAddrs,
	 * ports, issuers, subjects and advanced arrays, which every other method reads.
	 */
	private OPPRACertStatusManagerParameters params;

	/**
	 * Caller-supplied policy code placed directly in request bodies; when null or empty, each
	 * message builder derives a code from the certificate's policy extension instead.
	 */
	private String certPolicy = null;

	/**
	 * Settings source; stays null unless a constructor receives a non-null Properties, in which
	 * case initialize skips reading params.propertiesPath.
	 */
	private Properties pro = null;

	/**
	 * 인증서 검증 객체를 초기화 합니다.
	 * 
	 * @param parameters
	 *            초기화 파라미터
	 * @throws InvalidAlgorithmParameterException
	 */
	public OPPRACertStatusManager(CertStatusManagerParameters parameters) throws InvalidAlgorithmParameterException {

		// The superclass is given the raw parameters before the type check, so a wrong type is
		// rejected only after the superclass constructor has run.
		super(parameters);

		// Every later method casts nothing further and relies on params being this subtype, so any
		// other parameter type is refused here.
		if (!(parameters instanceof OPPRACertStatusManagerParameters)) {
			String errorMessage = "Parameters must be OPPRACertStatusManagerParameters.";
			throw new InvalidAlgorithmParameterException(errorMessage);
		}

		params = (OPPRACertStatusManagerParameters) parameters;

		// Must run after params is assigned, because initialize reads params.propertiesPath and
		// writes the server arrays into params.
		initialize();
	}

	public OPPRACertStatusManager(CertStatusManagerParameters parameters, Properties pro)
			throws InvalidAlgorithmParameterException {

		// Same flow as the one-argument constructor, but a non-null Properties object replaces the
		// file read done in initialize.
		super(parameters);

		if (!(parameters instanceof OPPRACertStatusManagerParameters)) {
			String errorMessage = "Parameters must be OPPRACertStatusManagerParameters.";
			throw new InvalidAlgorithmParameterException(errorMessage);
		}

		params = (OPPRACertStatusManagerParameters) parameters;

		// A null argument leaves pro null, so initialize falls back to loading
		// params.propertiesPath.
		if (pro != null) {
			this.pro = pro;
		}

		initialize();
	}

	public OPPRACertStatusManager(CertStatusManagerParameters parameters, String certPolicy)
			throws InvalidAlgorithmParameterException {

		super(parameters);

		if (!(parameters instanceof OPPRACertStatusManagerParameters)) {
			String errorMessage = "Parameters must be OPPRACertStatusManagerParameters.";
			throw new InvalidAlgorithmParameterException(errorMessage);
		}

		params = (OPPRACertStatusManagerParameters) parameters;
		// Fixing certPolicy here makes every request carry this code and skips reading the
		// certificate's policy extension.
		this.certPolicy = certPolicy;

		initialize();
	}

	public OPPRACertStatusManager(CertStatusManagerParameters parameters, String certPolicy, Properties pro)
			throws InvalidAlgorithmParameterException {

		super(parameters);

		if (!(parameters instanceof OPPRACertStatusManagerParameters)) {
			String errorMessage = "Parameters must be OPPRACertStatusManagerParameters.";
			throw new InvalidAlgorithmParameterException(errorMessage);
		}

		params = (OPPRACertStatusManagerParameters) parameters;
		// Combines both overrides; either may be null, and each null falls back the same way as in
		// the narrower constructors.
		this.certPolicy = certPolicy;

		if (pro != null) {
			this.pro = pro;
		}

		initialize();
	}

	/**
	 * 설정 파일을 읽어 OPPRA 서버 정보를 초기화 합니다.
	 */
	private void initialize() {

		// The file is read only when no Properties object was supplied; a missing or unreadable
		// file is only printed, leaving an empty Properties so no entries are configured.
		if (pro == null) {
			FileInputStream fis = null;
			pro = new Properties();

			try {
				// params.propertiesPath must be set by the caller before construction; the stream
				// is closed in the finally block whether or not loading succeeds.
				fis = new FileInputStream(params.propertiesPath);
				pro.load(fis);
			}

			catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			} finally {
				try {
					if (fis != null)
						fis.close();
				} catch (Exception e) {
				}
			}
		}

		// Entries are first gathered into parallel vectors because the count of valid entries is
		// unknown until all slots have been scanned.
		Vector vVersion = new Vector();
		Vector vIp = new Vector();
		Vector vPort = new Vector();
		Vector vIssuer = new Vector();
		Vector vSubject = new Vector();
		Vector vAdvanced = new Vector();
		String version = "";
		String ip = "";
		String port = "";
		String issuer = "";
		String subject = "";
		String advanced = "";

		// Defaults to "0000" when absent; makeLoginMessage_v40 puts the raCode value at the front
		// of its request body.
		params.raCode = pro.getProperty("OPPRA.RACode", "0000").trim();

		// Slots OPPRA.1 through OPPRA.100 are probed independently, so numbering may have gaps;
		// for example, defining only slots 1 and 7 yields two entries, at array indexes 0 and 1.
		for (int i = 1; i <= 100; i++) {
			version = pro.getProperty("OPPRA." + i + ".Version", "");
			ip = pro.getProperty("OPPRA." + i + ".IP", "");
			port = pro.getProperty("OPPRA." + i + ".Port", "");
			issuer = pro.getProperty("OPPRA." + i + ".Issuer", "");
			subject = pro.getProperty("OPPRA." + i + ".Subject", "");
			advanced = pro.getProperty("OPPRA." + i + ".Advanced", "false");

			// Version, IP, Port and Issuer are required; Subject may stay empty and Advanced
			// defaults to "false", so only an explicitly empty Advanced value drops a slot here.
			if (version.equals("") || ip.equals("") || port.equals("") || issuer.equals("") || advanced.equals(""))
				continue;

			int iVersion = 0;
			int iPort = 0;
			try {
				// A non-numeric Version or Port logs a warning and skips only this slot; the
				// remaining slots are still scanned.
				iVersion = Integer.parseInt(version);
			} catch (Exception e) {
				e.printStackTrace();
				INISAFECore.CoreLogger(INISAFECore.WARN, "OPPRA 버전 형식이 잘못되었습니다. 입력정보(OPPRA." + i + ".Version) : " + version);
				continue;
			}

			try {
				iPort = Integer.parseInt(port);
			} catch (Exception e) {
				e.printStackTrace();
				INISAFECore.CoreLogger(INISAFECore.WARN, "OPPRA 포트 형식이 잘못되었습니다. 입력정보(OPPRA." + i + ".Port) : " + port);
				continue;
			}

			// All six vectors are appended together, so index i in each refers to the same server
			// entry; the later loop depends on that alignment.
			vVersion.add(new Integer(iVersion));
			vIp.addElement(ip);
			vPort.addElement(new Integer(iPort));
			vIssuer.addElement(issuer);
			vSubject.addElement(subject);
			vAdvanced.addElement(advanced);
		}

		// Hosts previously registered under this label are dropped first, so repeated
		// initialisation replaces the registered host list rather than adding to it.
		SocketManager.removeHost("OPPRA Client");
		// All arrays get the same length, the number of accepted slots; with no valid slots they
		// are empty, and engineIsUsable then reports that no issuer is configured.
		params.versions = new int[vIp.size()];
		params.ipAddrs = new String[vIp.size()];
		params.ports = new int[vIp.size()];
		params.issuers = new String[vIssuer.size()];
		params.subjects = new String[vSubject.size()];
		params.advanced = new String[vAdvanced.size()];

		for (int i = 0; i < params.ipAddrs.length; i++) {
			params.versions[i] = ((Integer) vVersion.elementAt(i)).intValue();
			params.ipAddrs[i] = (String) vIp.elementAt(i);
			params.ports[i] = ((Integer) vPort.elementAt(i)).intValue();
			params.issuers[i] = (String) vIssuer.elementAt(i);
			params.subjects[i] = (String) vSubject.elementAt(i);
			params.advanced[i] = (String) vAdvanced.elementAt(i);

			// Each accepted host and port is registered under a shared label; engineIsValid later
			// requests sockets for these addresses from SocketManager.
			SocketManager.addHost(params.ipAddrs[i], params.ports[i], "OPPRA Client");
		}
	}

	/**
	 * 인증서 상태 확인 모듈의 준비 상태를 반환합니다.
	 * 
	 * <BR>
	 * <P>
	 * 검증할 인증서가 설정되지 않았거나 OPPRA 에 등록된 CA(Issuer)에서 발급한 인증서가 아닌 경우 <CODE>false</CODE> 를
	 * 반환합니다.
	 * </P>
	 * 
	 * <P>
	 * 이 함수가 <CODE>false</CODE> 를 반환하는 경우는 <CODE>getErrorMessage()</CODE> 로 부터 에러 상세 정보를 반환받을
	 * 수 있습니다.
	 * </P>
	 * 
	 * @return 현재 인증서 상태 확인 모듈의 동작 가능 여부
	 * 
	 */
	protected boolean engineIsUsable() {
		// cert is inherited from the superclass and must be set before this check and before the
		// no-argument engineIsValid.
		if (cert == null) {
			this.errorMessage = "검증할 사용자 인증서가 설정되지 않았습니다.";
			return false;
		}

		if (params.issuers == null || params.issuers.length == 0) {
			this.errorMessage = "OPPRA 를 제공할 수 있는 등록된 CA(Issuer) 정보가 설정되지 않았습니다.";
			return false;
		}

		// Matching is plain substring search on the issuer DN string, so a short configured value
		// such as "CA" matches every issuer that contains it.
		String issuer = cert.getIssuerDN().toString();
		for (int i = 0; i < params.issuers.length; i++) {
			if (issuer.indexOf(params.issuers[i]) >= 0)
				return true;
		}

		this.errorMessage = "현재 인증서는 OPPRA 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
		return false;
	}

	/**
	 * 설정된 인증서의 상태를 OPPRA 서버에 조회합니다.
	 *
	 * @return 인증서가 유효하면 <CODE>true</CODE>
	 * @throws UndeterminedCertStatusException
	 *             상태를 확인할 수 없거나 유효하지 않은 경우
	 */
	protected boolean engineIsValid() throws UndeterminedCertStatusException {
		// Cleared first so a value left by an earlier check does not survive; only a status code
		// of "40" in the reply sets it to true.
		this.inefficacy = false;
		String issuer = cert.getIssuerDN().toString();
		String subject = cert.getSubjectDN().toString();
		// Only the first entry whose issuer and subject filters match is used, because every path
		// inside the if either returns or throws; later matching entries are never tried.
		for (int i = 0; i < params.issuers.length; i++) {
			if (issuer.indexOf(params.issuers[i]) >= 0
					&& (params.subjects[i].equals("") || subject.indexOf(params.subjects[i]) >= 0)) {
				int version = params.versions[i];
				String ipAddr = params.ipAddrs[i];
				int port = params.ports[i];
				String advanced = params.advanced[i];

				String loginMessage = null;
				// Version 5 entries pick the extended or the short body from the Advanced setting,
				// compared case-insensitively, so "TRUE" counts as true; version 4 has one format
				// and any other version is rejected before any connection is made.
				if (version == 5) {
					if (advanced.equalsIgnoreCase("true")) {
						loginMessage = makeLoginMessage_v50(cert, true);
					} else {
						loginMessage = makeLoginMessage_v50(cert, false);
					}
				} else if (version == 4) {
					loginMessage = makeLoginMessage_v40(cert);
				} else {
					throw new UndeterminedCertStatusException("버전 " + version + " 은(는) 현재 OPPRA 에서 지원하지 않는 버전입니다.");
				}

				if (loginMessage == null) {
					throw new UndeterminedCertStatusException("OPPRA 인증서 상태 조회 요청 전문 생성에 실패했습니다.");
				}

				INISAFECore.CoreLogger(INISAFECore.DEBUG, "2. OPPRA 조회 요청 전문 생성에 성공했습니다.");
				INISAFECore.CoreLogger(INISAFECore.DEBUG, ">> 요청 전문 : " + loginMessage);

				Socket socket = null;
				InputStream in = null;
				OutputStream out = null;

				INISAFECore.CoreLogger(INISAFECore.DEBUG, "3. OPPRA 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
				try {
					socket = SocketManager.getSocket(ipAddr, port);
					// A 15000 ms read timeout bounds the receive loop below; on expiry the read
					// throws, and that path reports whatever bytes had already arrived.
					socket.setSoTimeout(15000);
					// Linger enabled with a zero timeout makes close() discard unsent data and end
					// the connection at once instead of waiting.
					socket.setSoLinger(true, 0);
					in = socket.getInputStream();
					out = socket.getOutputStream();
				} catch (Exception e) {
					// Setup failed, so whatever was opened is closed here before the exception is
					// raised; each close has its own try so one failure does not skip the others.
					try {
						if (socket != null)
							socket.close();
					} catch (Exception e2) {
					}

					try {
						if (in != null)
							in.close();
					} catch (Exception e2) {
					}

					try {
						if (out != null)
							out.close();
					} catch (Exception e2) {
					}

					throw new UndeterminedCertStatusException(
							"OPPRA 서버 연결에 실패했습니다. IP=[" + ipAddr + "], PORT=[" + port + "]");
				}

				INISAFECore.CoreLogger(INISAFECore.DEBUG, "4. OPPRA 조회 요청 전문을 전송합니다.");
				try {
					// getBytes uses the platform default charset; the request built by the message
					// builders is composed of ASCII digits, letters and '$', plus any configured
					// or caller-supplied text.
					out.write(loginMessage.getBytes());
				} catch (Exception e) {
					try {
						if (socket != null)
							socket.close();
					} catch (Exception e2) {
					}

					try {
						if (in != null)
							in.close();
					} catch (Exception e2) {
					}

					try {
						if (out != null)
							out.close();
					} catch (Exception e2) {
					}

					throw new UndeterminedCertStatusException("OPPRA 서버로 인증서 상태 조회 요청 전문 송신에 실패했습니다. 요청 전문 : " + loginMessage);
				}

				INISAFECore.CoreLogger(INISAFECore.DEBUG, "5. OPPRA 조회 응답 전문을 수신합니다.");
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					int read = 0;
					byte buffer[] = new byte[512];
					// Reads in 512-byte chunks until read returns -1, so the server signals the
					// end of the reply by closing its side; a server that keeps the connection
					// open ends in the timeout exception instead.
					do {
						read = in.read(buffer);
						if (read > 0)
							bos.write(buffer, 0, read);
					} while (read > 0);
				} catch (Exception e) {
					// The exception message includes the bytes gathered before the failure,
					// decoded with the platform charset.
					byte[] buffer = bos.toByteArray();
					if (buffer == null)
						buffer = new byte[0];
					throw new UndeterminedCertStatusException("OPPRA 서버로 부터 인증서 상태 조회 응답 전문 수신 중 오류가 발생했습니다. 응답 전문 : " + new String(buffer));
				} finally {
					try {
						if (socket != null)
							socket.close();
					} catch (Exception e2) {
					}

					try {
						if (in != null)
							in.close();
					} catch (Exception e2) {
					}

					try {
						if (out != null)
							out.close();
					} catch (Exception e2) {
					}
				}

				INISAFECore.CoreLogger(INISAFECore.DEBUG, ">> 응답 전문 : " + bos);

				INISAFECore.CoreLogger(INISAFECore.DEBUG, "6. OPPRA 소켓 통신을 종료합니다.");
				// Repeats the closes from the finally block; errors from the second close are
				// ignored.
				try {
					socket.close();
					in.close();
					out.close();
				} catch (Exception e2) {
				}

				INISAFECore.CoreLogger(INISAFECore.DEBUG, "7. OPPRA 응답 전문을 파싱 후 결과를 리턴합니다.");
				// A false result becomes an exception carrying errorMessage; for status codes "30"
				// and "40" the parser sets errorMessage to null, so callers must read inefficacy
				// to tell those two cases apart.
				if (version == 5) {
					if (isValidFromResponse_v50(bos.toByteArray()))
						return true;
					else
						throw new UndeterminedCertStatusException(this.errorMessage);
				} else if (version == 4) {
					if (isValidFromResponse_v40(bos.toByteArray()))
						return true;
					else
						throw new UndeterminedCertStatusException(this.errorMessage);
				} else {
					throw new UndeterminedCertStatusException("버전 " + version + " 은(는) 현재 OPPRA 에서 지원하지 않는 버전입니다.");
				}
			}
		}
		// Reached only when no entry matched both issuer and subject, which includes the case
		// where engineIsUsable succeeded on issuer alone but every subject filter failed.
		this.errorMessage = "현재 인증서는 OPPRA 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
		throw new UndeterminedCertStatusException(this.errorMessage);
	}

	/**
	 * Builds the short version 5 request used by engineIsValid(X509Certificate): a 24-character
	 * header followed by a '$'-separated body ending in "$000$001$".
	 */
	private String makeLoginMessage_v50(X509Certificate cert) {
		String certPolicy = this.certPolicy;
		String header = null;
		StringBuffer body = null;
		String correspondenceCode = null;
		String serialNumberStr = null;
		String timestamp = null;
		String raCode = "SHTTPServer";

		StringBuffer messageHeader = null;
		String messageBody = null;
		String stringHeader = null;

		// Issuer DN substrings map to the two-digit codes "01" to "06", checked in order so the
		// first match wins; any other issuer becomes "99".
		String issuer = cert.getIssuerDN().toString();
		if (issuer.indexOf("yessign") >= 0)
			correspondenceCode = "01";
		else if (issuer.indexOf("TradeSign") >= 0)
			correspondenceCode = "02";
		else if (issuer.indexOf("CrossCert") >= 0)
			correspondenceCode = "03";
		else if (issuer.indexOf("SignKorea") >= 0)
			correspondenceCode = "04";
		else if (issuer.indexOf("signGATE") >= 0)
			correspondenceCode = "05";
		else if (issuer.indexOf("NCASign") >= 0)
			correspondenceCode = "06";
		else
			correspondenceCode = "99";

		// Decimal serial left-padded with zeros to at least 12 digits, e.g. serial 12345 becomes
		// "000000012345"; longer serials are kept whole, which makes the body longer.
		serialNumberStr = cert.getSerialNumber().toString(10).toUpperCase();
		int serialLength = serialNumberStr.length();
		for (int i = 0; i < 12 - serialLength; i++) {
			serialNumberStr = "0" + serialNumberStr;
		}

		// Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.f with one to nine fraction
		// digits; the header below takes only the date and time digits, at offsets 0-3, 5-6, 8-9,
		// 11-12, 14-15 and 17-18.
		timestamp = new Timestamp(System.currentTimeMillis()).toString() + "000";

		// 인증서의 인증서 정책 추출

		if (certPolicy == null || certPolicy.equals("")) {
			// OID.ini 필드가 추가되어 있지 않습니다. 디폴트 값으로 CertPolicy 값을 셋팅합니다.
			INISAFECore.CoreLogger(INISAFECore.DEBUG, " OID.ini 필드가 추가되어 있지 않습니다. 디폴트 값으로 CertPolicy 값을 셋팅합니다.");
			// Takes the policy code from the certificate's own policy extension; a missing
			// extension or a parse error leaves certificatePolicy null, which maps to "04".
			String certificatePolicy = null;
			byte[] policyExtensionValue = cert.getExtensionValue(CertificatePolicies.OID);
			CertificatePolicies cp = null;

			if (policyExtensionValue != null && policyExtensionValue.length != 0) {
				try {
					cp = new CertificatePolicies(policyExtensionValue);
					Enumeration enumeration = cp.elements();
					while (enumeration.hasMoreElements()) {
						PolicyInfo policyinfo = (PolicyInfo) enumeration.nextElement();
						// Each PolicyInfo overwrites the previous one, so when the certificate
						// lists several policies only the last one decides the code.
						certificatePolicy = policyinfo.getPolicyID().getName().trim();
					}
				} catch (Exception e) {
					certificatePolicy = null;
				}
			} else {
				certificatePolicy = null;
			}

			// Only the listed OIDs map to "05", "02", "01" or "68"; any other policy OID falls
			// through to "04".
			if (certificatePolicy != null) {
				if (certificatePolicy.equals("1.2.410.200005.1.1.5")
						|| certificatePolicy.equals("1.2.410.200004.5.1.1.7")
						|| certificatePolicy.equals("1.2.410.200004.5.4.1.2"))
					certPolicy = "05";
				else if (certificatePolicy.equals("1.2.410.200005.1.1.2"))
					certPolicy = "02";
				else if (certificatePolicy.equals("1.2.410.200005.1.1.1")
						|| certificatePolicy.equals("1.2.410.200004.5.1.1.5")
						|| certificatePolicy.equals("1.2.410.200004.5.4.1.1"))
					certPolicy = "01";
				else if (certificatePolicy.equals("1.2.410.200005.1.1.6.8"))
					certPolicy = "68";
				else
					certPolicy = "04";
			} else
				certPolicy = "04";
		}

		// Header is "50" plus 14 timestamp digits plus "0001", 20 characters in all; the 4-digit
		// length added below makes the full header 24 characters.
		header = "50" + timestamp.substring(0, 4) + timestamp.substring(5, 7) + timestamp.substring(8, 10)
				+ timestamp.substring(11, 13) + timestamp.substring(14, 16) + timestamp.substring(17, 19) + "0001";

		body = new StringBuffer();

		// With a fixed certPolicy of "04" and serial 12345 the body is
		// "SHTTPServer$01$<code>$04$1$000000012345$000$001$", 44 characters long.
		body.append(raCode).append("$").append("01").append("$").append(correspondenceCode).append('$')
				.append(certPolicy).append('$').append("1").append('$').append(serialNumberStr).append("$000$001$");

		messageBody = body.toString();

		// The length counts characters of the body only, not the header, so the 44-character
		// example above gives "0044".
		stringHeader = Integer.toString(messageBody.length());

		// Lengths under 1000 are zero-padded to four digits; a body of 10000 or more characters
		// would give a five-digit field and shift every later offset.
		int headerByte = stringHeader.length();

		// 본문 길이를 4자리로 맞춤
		for (int i = 0; i < 4 - headerByte; i++) {
			stringHeader = "0" + stringHeader;

		}

		messageHeader = new StringBuffer();
		messageHeader.append(header);
		messageHeader.append(stringHeader);

		return (messageHeader.toString() + messageBody);
	}

	/**
	 * OPPRA v5 인증서 상태 조회 요청 전문을 생성합니다.
	 *
	 * @param cert
	 *            상태를 조회할 인증서
	 * @param advanced
	 *            상세 정보 요청 여부
	 * @return 요청 전문
	 */
	private String makeLoginMessage_v50(X509Certificate cert, boolean advanced) {
		// Same construction as the one-argument version 5 builder; only the body suffix depends on
		// advanced.
		String certPolicy = this.certPolicy;
		String header = null;
		StringBuffer body = null;
		String correspondenceCode = null;
		String serialNumberStr = null;
		String timestamp = null;
		String raCode = "SHTTPServer";

		StringBuffer messageHeader = null;
		String messageBody = null;
		String stringHeader = null;

		String issuer = cert.getIssuerDN().toString();
		if (issuer.indexOf("yessign") >= 0)
			correspondenceCode = "01";
		else if (issuer.indexOf("TradeSign") >= 0)
			correspondenceCode = "02";
		else if (issuer.indexOf("CrossCert") >= 0)
			correspondenceCode = "03";
		else if (issuer.indexOf("SignKorea") >= 0)
			correspondenceCode = "04";
		else if (issuer.indexOf("signGATE") >= 0)
			correspondenceCode = "05";
		else if (issuer.indexOf("NCASign") >= 0)
			correspondenceCode = "06";
		else
			correspondenceCode = "99";

		serialNumberStr = cert.getSerialNumber().toString(10).toUpperCase();
		int serialLength = serialNumberStr.length();
		for (int i = 0; i < 12 - serialLength; i++) {
			serialNumberStr = "0" + serialNumberStr;
		}

		timestamp = new Timestamp(System.currentTimeMillis()).toString() + "000";

		// 인증서의 인증서 정책 추출

		if (certPolicy == null || certPolicy.equals("")) {
			// OID.ini 필드가 추가되어 있지 않습니다. 디폴트 값으로 CertPolicy 값을 셋팅합니다.
			INISAFECore.CoreLogger(INISAFECore.DEBUG, " OID.ini 필드가 추가되어 있지 않습니다. 디폴트 값으로 CertPolicy 값을 셋팅합니다.");
			String certificatePolicy = null;
			byte[] policyExtensionValue = cert.getExtensionValue(CertificatePolicies.OID);
			CertificatePolicies cp = null;

			if (policyExtensionValue != null && policyExtensionValue.length != 0) {
				try {
					cp = new CertificatePolicies(policyExtensionValue);
					Enumeration enumeration = cp.elements();
					while (enumeration.hasMoreElements()) {
						PolicyInfo policyinfo = (PolicyInfo) enumeration.nextElement();
						certificatePolicy = policyinfo.getPolicyID().getName().trim();
					}
				} catch (Exception e) {
					certificatePolicy = null;
				}
			} else {
				certificatePolicy = null;
			}

			if (certificatePolicy != null) {
				if (certificatePolicy.equals("1.2.410.200005.1.1.5")
						|| certificatePolicy.equals("1.2.410.200004.5.1.1.7")
						|| certificatePolicy.equals("1.2.410.200004.5.4.1.2"))
					certPolicy = "05";
				else if (certificatePolicy.equals("1.2.410.200005.1.1.2"))
					certPolicy = "02";
				else if (certificatePolicy.equals("1.2.410.200005.1.1.1")
						|| certificatePolicy.equals("1.2.410.200004.5.1.1.5")
						|| certificatePolicy.equals("1.2.410.200004.5.4.1.1"))
					certPolicy = "01";
				else if (certificatePolicy.equals("1.2.410.200005.1.1.6.8"))
					certPolicy = "68";
				else
					certPolicy = "04";
			} else
				certPolicy = "04";
		}

		header = "50" + timestamp.substring(0, 4) + timestamp.substring(5, 7) + timestamp.substring(8, 10)
				+ timestamp.substring(11, 13) + timestamp.substring(14, 16) + timestamp.substring(17, 19) + "0001";

		body = new StringBuffer();

		body.append(raCode).append("$").append("01").append("$").append(correspondenceCode).append('$')
				.append(certPolicy).append('$').append("1").append('$').append(serialNumberStr);

		// The extended suffix adds the field "00001" and six more empty fields, so the example
		// body grows from 44 to 55 characters and its length field becomes "0055".
		if (advanced == true)
			body.append("$000$001$00001$$$$$$");
		else
			body.append("$000$001$");

		messageBody = body.toString();

		// The length is computed after the suffix is chosen, so it always covers the complete
		// body.
		stringHeader = Integer.toString(messageBody.length());

		int headerByte = stringHeader.length();

		// 본문 길이를 4자리로 맞춤
		for (int i = 0; i < 4 - headerByte; i++) {
			stringHeader = "0" + stringHeader;

		}

		messageHeader = new StringBuffer();
		messageHeader.append(header);
		messageHeader.append(stringHeader);

		INISAFECore.CoreLogger(INISAFECore.DEBUG, "OPPRA v5 요청 전문=[ " + (messageHeader.toString() + messageBody) + " ]");

		return (messageHeader.toString() + messageBody);
	}

	/**
	 * Returns true only for status "10" in a successful reply; every other outcome returns false
	 * and describes itself through errorMessage and inefficacy. Public, and also called by both
	 * engineIsValid overloads after the socket is closed.
	 */
	public boolean isValidFromResponse_v50(byte[] response) {
		if (response == null) {
			this.errorMessage = "OPPRA 에서 온 응답 메시지 길이가 0 입니다.";
			return false;
		}

		INISAFECore.CoreLogger(INISAFECore.DEBUG, "OPPRA v5 응답 전문=[ " + new String(response) + " ]");

		// Replies shorter than 27 bytes cannot hold the 3-byte result code at offsets 24-26 and
		// are rejected before any substring is taken.
		if (response.length < 27) {
			this.errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(response);
			INISAFECore.CoreLogger(INISAFECore.WARN, "OPPRA v5 응답  전문=[ " + new String(response) + " ]");
			return false;
		}

		String messageCode = null;
		// Reads the three bytes right after a 24-byte header, the same header length the request
		// builders produce.
		messageCode = new String(response, 24, 3);

		if (messageCode.equals("000")) {
			// The body starts at offset 28, one byte after the result code; for a reply of exactly
			// 27 bytes the length argument is -1 and the String constructor throws.
			String body = new String(response, 28, response.length - 28);
			// split returns null for an empty body, which is reported as a malformed reply just
			// below.
			String[] results = split(body, '$');
			if (results == null) {
				this.errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(response);
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "OPPRA v5 에서 온 응답 메시지가 정상적이지 않습니다");
				return false;
			}

			// The status is the eleventh field, index 10, so at least eleven '$'-separated fields
			// are required; for example, "a$b$c$d$e$f$g$h$i$j$10" yields "10" at index 10.
			if (results.length > 10) {
				String certStatus = results[10];

				// Only these three codes are recognised; for "30" and "40" errorMessage is cleared
				// and the two cases differ only in inefficacy.
				if (certStatus.equals("10")) {
					this.errorMessage = null;
					return true;
				} else if (certStatus.equals("30")) {
					this.inefficacy = false;
					this.errorMessage = null;
					return false;
				} else if (certStatus.equals("40")) {
					// Sets inefficacy to true, the only place in the class that does; in the
					// no-argument engineIsValid this still ends in an exception, with a null
					// message.
					this.inefficacy = true;
					this.errorMessage = null;
					return false;
				} else {
					this.errorMessage = "알수 없는 인증서 상태 코드(" + certStatus + ") 입니다. 응답 전문 : " + new String(response);
					return false;
				}
			} else {
				this.errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(response);
				return false;
			}
		} else {
			// Any result code other than "000" is treated as a failed check and the whole reply is
			// copied into errorMessage.
			this.errorMessage = "OPPRA 를 통해 인증서 검증에 실패했습니다. 응답 전문 : " + new String(response);
			return false;
		}
	}

	/**
	 * Builds the version 4 request: the same 24-character header, but a body that begins with the
	 * configured RA code and a fixed server name and has no issuer code field.
	 */
	private String makeLoginMessage_v40(X509Certificate cert) {
		String certPolicy = this.certPolicy;
		String header = null;
		StringBuffer body = null;
		String correspondenceCode = null;
		String serialNumberStr = null;
		String timestamp = null;
		// Fixed token placed second in the version 4 body; the configured code from OPPRA.RACode
		// comes first.
		String raCode = "SFilterSVR";

		StringBuffer messageHeader = null;
		String messageBody = null;
		String stringHeader = null;

		String issuer = cert.getIssuerDN().toString();
		if (issuer.indexOf("yessign") >= 0)
			correspondenceCode = "01";
		else if (issuer.indexOf("TradeSign") >= 0)
			correspondenceCode = "02";
		else if (issuer.indexOf("CrossCert") >= 0)
			correspondenceCode = "03";
		else if (issuer.indexOf("SignKorea") >= 0)
			correspondenceCode = "04";
		else if (issuer.indexOf("signGATE") >= 0)
			correspondenceCode = "05";
		else if (issuer.indexOf("NCASign") >= 0)
			correspondenceCode = "06";
		else
			correspondenceCode = "99";

		serialNumberStr = cert.getSerialNumber().toString(10).toUpperCase();
		int serialLength = serialNumberStr.length();
		for (int i = 0; i < 12 - serialLength; i++) {
			serialNumberStr = "0" + serialNumberStr;

		}

		timestamp = new Timestamp(System.currentTimeMillis()).toString() + "000";

		// 인증서의 인증서 정책 추출

		if (certPolicy == null || certPolicy.equals("")) {
			// OID.ini 필드가 추가되어 있지 않습니다. 디폴트 값으로 CertPolicy 값을 셋팅합니다.
			INISAFECore.CoreLogger(INISAFECore.DEBUG, " OID.ini 필드가 추가되어 있지 않습니다. 디폴트 값으로 CertPolicy 값을 셋팅합니다.");
			String certificatePolicy = null;
			byte[] policyExtensionValue = cert.getExtensionValue(CertificatePolicies.OID);
			CertificatePolicies cp = null;

			if (policyExtensionValue != null && policyExtensionValue.length != 0) {
				try {
					cp = new CertificatePolicies(policyExtensionValue);
					Enumeration enumeration = cp.elements();
					while (enumeration.hasMoreElements()) {
						PolicyInfo policyinfo = (PolicyInfo) enumeration.nextElement();
						certificatePolicy = policyinfo.getPolicyID().getName().trim();
					}
				} catch (Exception e) {
					certificatePolicy = null;
				}
			} else {
				certificatePolicy = null;
			}

			if (certificatePolicy != null) {
				if (certificatePolicy.equals("1.2.410.200005.1.1.5")
						|| certificatePolicy.equals("1.2.410.200004.5.1.1.7")
						|| certificatePolicy.equals("1.2.410.200004.5.4.1.2"))
					certPolicy = "05";
				else if (certificatePolicy.equals("1.2.410.200005.1.1.2"))
					certPolicy = "02";
				else if (certificatePolicy.equals("1.2.410.200005.1.1.1")
						|| certificatePolicy.equals("1.2.410.200004.5.1.1.5")
						|| certificatePolicy.equals("1.2.410.200004.5.4.1.1"))
					certPolicy = "01";
				else if (certificatePolicy.equals("1.2.410.200005.1.1.6.8"))
					certPolicy = "68";
				else
					certPolicy = "04";
			} else
				certPolicy = "04";
		}

		header = "50" + timestamp.substring(0, 4) + timestamp.substring(5, 7) + timestamp.substring(8, 10)
				+ timestamp.substring(11, 13) + timestamp.substring(14, 16) + timestamp.substring(17, 19) + "0001";

		body = new StringBuffer();

		// Example with the default raCode "0000", policy code "04" and serial 12345:
		// "0000$SFilterSVR$04$1$000000012345$000$001$", 42 characters, so the length field becomes
		// "0042".
		body.append(OPPRACertStatusManagerParameters.raCode).append("$").append(raCode).append("$").append(certPolicy)
				.append('$').append("1").append('$').append(serialNumberStr).append("$000$001$");

		messageBody = body.toString();

		// Length covers the body only, as in the version 5 builders.
		stringHeader = Integer.toString(messageBody.length());

		int headerByte = stringHeader.length();

		// 본문 길이를 4자리로 맞춤
		for (int i = 0; i < 4 - headerByte; i++) {
			stringHeader = "0" + stringHeader;

		}

		messageHeader = new StringBuffer();
		messageHeader.append(header);
		messageHeader.append(stringHeader);

		INISAFECore.CoreLogger(INISAFECore.DEBUG, "OPPRA v4 요청 전문=[ " + (messageHeader.toString() + messageBody) + " ]");

		return (messageHeader.toString() + messageBody);
	}

	/**
	 * OPPRA v4 응답 전문을 해석하여 인증서 유효 여부를 반환합니다.
	 *
	 * @param response
	 *            OPPRA 응답 전문
	 * @return 인증서가 유효하면 <CODE>true</CODE>
	 */
	public boolean isValidFromResponse_v40(byte[] response) {
		// Applies the same checks, offsets and status codes as isValidFromResponse_v50, so a
		// change to the reply format has to be made in both parsers.
		if (response == null) {
			this.errorMessage = "OPPRA 에서 온 응답 메시지 길이가 0 입니다.";
			return false;
		}

		INISAFECore.CoreLogger(INISAFECore.DEBUG, "OPPRA v4 응답 전문=[ " + new String(response) + " ]");

		if (response.length < 27) {
			this.errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(response);
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "OPPRA v4 에서 온 응답 메시지가 정상적이지 않습니다");
			return false;
		}

		String messageCode = null;
		// The result code occupies bytes 24-26 here as well, after the 24-byte header.
		messageCode = new String(response, 24, 3);

		if (messageCode.equals("000")) {
			String body = new String(response, 28, response.length - 28);
			String[] results = split(body, '$');
			if (results == null) {
				this.errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(response);
				return false;
			}

			// Index 10 again carries the status, so at least eleven '$'-separated fields are
			// needed.
			if (results.length > 10) {
				String certStatus = results[10];

				if (certStatus.equals("10")) {
					this.errorMessage = null;
					return true;
				} else if (certStatus.equals("30")) {
					this.inefficacy = false;
					this.errorMessage = null;
					return false;
				} else if (certStatus.equals("40")) {
					this.inefficacy = true;
					this.errorMessage = null;
					return false;
				} else {
					this.errorMessage = "알수 없는 인증서 상태 코드(" + certStatus + ") 입니다. 응답 전문 : " + new String(response);
					return false;
				}
			} else {
				this.errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(response);
				return false;
			}
		} else {
			this.errorMessage = "OPPRA 를 통해 인증서 검증에 실패했습니다. 응답 전문 : " + new String(response);
			return false;
		}
	}

	/**
	 * 지정한 인증서의 상태를 OPPRA 서버에 조회합니다.
	 * 
	 * @param cert
	 *            상태를 조회할 X.509 인증서
	 * @return 인증서가 유효하면 <CODE>true</CODE>
	 * @throws UndeterminedCertStatusException
	 *             상태를 확인할 수 없는 경우
	 */
	protected boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException {
		// Works on the certificate passed in, not the inherited cert field, so it can be used
		// without setting that field first.
		this.inefficacy = false;
		String issuer = cert.getIssuerDN().toString();
		String subject = cert.getSubjectDN().toString();
		// As in the no-argument overload, only the first entry matching issuer and subject is
		// contacted.
		for (int i = 0; i < params.issuers.length; i++) {
			if (issuer.indexOf(params.issuers[i]) >= 0
					&& (params.subjects[i].equals("") || subject.indexOf(params.subjects[i]) >= 0)) {
				int version = params.versions[i];
				String ipAddr = params.ipAddrs[i];
				int port = params.ports[i];

				INISAFECore.CoreLogger(INISAFECore.DEBUG, "1. OPPRA 버전 정보를 체크합니다.");
				String loginMessage = null;
				if (version == 5) {
					// The Advanced setting is not consulted here; version 5 entries always receive
					// the short request body.
					loginMessage = makeLoginMessage_v50(cert);
				} else if (version == 4) {
					loginMessage = makeLoginMessage_v40(cert);
				} else {
					throw new UndeterminedCertStatusException("버전 " + version + " 은(는) 현재 OPPRA 에서 지원하지 않는 버전입니다.");
				}

				if (loginMessage == null) {
					throw new UndeterminedCertStatusException("OPPRA 인증서 상태 조회 요청 전문 생성에 실패했습니다.");
				}

				INISAFECore.CoreLogger(INISAFECore.DEBUG, "2. OPPRA 조회 요청 전문 생성에 성공했습니다.");
				INISAFECore.CoreLogger(INISAFECore.DEBUG, ">> 요청 전문 : " + loginMessage);

				Socket socket = null;
				InputStream in = null;
				OutputStream out = null;

				INISAFECore.CoreLogger(INISAFECore.DEBUG, "3. OPPRA 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
				try {
					socket = SocketManager.getSocket(ipAddr, port);
					socket.setSoTimeout(15000);
					socket.setSoLinger(true, 0);
					in = socket.getInputStream();
					out = socket.getOutputStream();
				} catch (Exception e) {
					// Only the socket is closed on a setup failure; the stack trace is printed
					// before the exception is raised.
					try {
						if (socket != null)
							socket.close();
					} catch (Exception e2) {
					}

					e.printStackTrace();
					throw new UndeterminedCertStatusException(
							"OPPRA 서버 연결에 실패했습니다. IP=[" + ipAddr + "], PORT=[" + port + "]");
				}

				INISAFECore.CoreLogger(INISAFECore.DEBUG, "4. OPPRA 조회 요청 전문을 전송합니다.");
				try {
					out.write(loginMessage.getBytes());
				} catch (Exception e) {
					try {
						if (socket != null)
							socket.close();
					} catch (Exception e2) {
					}

					e.printStackTrace();
					throw new UndeterminedCertStatusException("OPPRA 서버로 인증서 상태 조회 요청 전문 송신에 실패했습니다. 요청 전문 : " + loginMessage);
				}

				INISAFECore.CoreLogger(INISAFECore.DEBUG, "5. OPPRA 조회 응답 전문을 수신합니다.");
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					int read = 0;
					byte buffer[] = new byte[512];
					do {
						read = in.read(buffer);
						if (read > 0)
							bos.write(buffer, 0, read);
					} while (read > 0);
				} catch (Exception e) {
					e.printStackTrace();
					byte[] buffer = bos.toByteArray();
					if (buffer == null)
						buffer = new byte[0];
					throw new UndeterminedCertStatusException("OPPRA 서버로 부터 인증서 상태 조회 응답 전문 수신 중 오류가 발생했습니다. 응답 전문 : " + new String(buffer));
				} finally {
					try {
						if (socket != null)
							socket.close();
					} catch (Exception e2) {
					}

					try {
						if (in != null)
							in.close();
					} catch (Exception e2) {
					}

					try {
						if (out != null)
							out.close();
					} catch (Exception e2) {
					}
				}

				INISAFECore.CoreLogger(INISAFECore.DEBUG, ">> 응답 전문 : " + bos);

				INISAFECore.CoreLogger(INISAFECore.DEBUG, "6. OPPRA 소켓 통신을 종료합니다.");
				try {
					socket.close();
					in.close();
					out.close();
				} catch (Exception e2) {
				}

				INISAFECore.CoreLogger(INISAFECore.DEBUG, "7. OPPRA 응답 전문을 파싱 후 결과를 리턴합니다.");
				if (version == 5) {
					// Unlike the no-argument overload, the parser result is returned directly, so
					// an invalid certificate gives false rather than an exception, with details in
					// errorMessage and inefficacy.
					return isValidFromResponse_v50(bos.toByteArray());
				} else if (version == 4) {
					return isValidFromResponse_v40(bos.toByteArray());
				} else {
					throw new UndeterminedCertStatusException("버전 " + version + " 은(는) 현재 OPPRA 에서 지원하지 않는 버전입니다.");
				}
			}
		}
		// An unmatched certificate returns false with a message instead of throwing.
		this.errorMessage = "현재 인증서는 OPPRA 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
		return false;
	}

	/**
	 * <code>value</code>를 <code><i>separator</i></code> 로 구분하여, 자릅니다.
	 * 
	 * <code>value</code>가 <code>null</code>이거나 빈 문자열인 경우 <code>null</code>을 반환합니다.
	 * 
	 * @param value
	 *            구분자(separator)로 분리될 문자열
	 * @param separator
	 *            분리기준이 될 문자
	 * @return 분리된 문자열의 배열
	 */
	public static String[] split(String value, char separator) {

		// Fields are collected in order; start marks where the current field begins and len counts
		// its characters including the separator seen at the end.
		Vector vec = new Vector();
		int start = 0;
		int len = 0;
		int isStartQuote = 0;
		int isEndQuote = 0;

		// Null or empty input returns null instead of an empty array, which the response parsers
		// check for.
		if (value == null || value.equals(""))
			return null;

		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			len++;
			// An opening double quote is dropped from the field by moving start forward by one,
			// and separators are not split on until the closing quote.
			if (chars[i] == '"') {
				if (isStartQuote == 0) {
					start += 1;
					len -= 1;
					isStartQuote = 1;
					isEndQuote = 0;
				} else {
					isStartQuote = 0;
					isEndQuote = 1;
				}
			}

			// A field ends at an unquoted separator or at a closing quote; len - 1 leaves off that
			// final character, e.g. "ab$c" emits "ab" when the '$' is reached.
			if ((chars[i] == separator && isStartQuote == 0) || isEndQuote == 1) {
				// After a closing quote the next character, normally a separator, is counted
				// toward a new field, so a quoted field followed by '$' produces an extra empty
				// element.
				vec.addElement(new String(chars, start, len - 1));
				len = 0;
				start = i + 1;
				isEndQuote = 0;
			}
		}

		// Adds the trailing field when text remains after the last separator, e.g. "ab$c" ends as
		// ["ab", "c"].
		if (start < chars.length)
			vec.addElement(value.substring(start));

		// A trailing separator adds one empty last element, e.g. "a$b$" gives ["a", "b", ""], so
		// the field count matches the number of separators plus one.
		if (value.charAt(value.length() - 1) == separator)
			vec.addElement("");

		return (String[]) vec.toArray(new String[0]);
	}
}
