/*
 * Sends an OCSP request over HTTP, checks the HTTP status and then the OCSP response status, and
 * keeps the decoded single responses and responder certificates for later reads. A successful
 * getResponseType call fills resType, response and cert. getResponse, getCert, cert_verify and
 * getResType_ExtensionValue read that state, so they belong after that call. A separate pair of
 * fields tracks an algorithm: getAlgName builds and clones it, and setMDAlgorithmID then changes
 * the built one. Failures reach the caller as the ocsp package's OCSPException with a code such as
 * OCSP_0001, or as a SecurityException from verification.
 */
package com.lordara.core.x509;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.core.INISAFECore;
import com.lordara.core.ocsp.BasicResponse;
import com.lordara.core.ocsp.OCSPRequest;
import com.lordara.core.ocsp.OCSPResponse;
import com.lordara.core.ocsp.OCSPResponseType;
import com.lordara.core.ocsp.ProtocolRequestFactory;
import com.lordara.core.ocsp.RAWResponse;
import com.lordara.core.ocsp.net.HttpOCSPRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class OCSPHandler {
	/**
	 * Set together at the end of getResponseType; they stay null until a call succeeds, and each
	 * later call overwrites them.
	 */
	private OCSPResponseType resType = null;
	private Enumeration response = null;
	private X509Certificate[] cert = null;
	/**
	 * Only getAlgName creates algorithmID and clone_signAlg, so setMDAlgorithmID needs that call
	 * first.
	 */
	private AlgorithmID algorithmID = null;
	private Object clone_signAlg = null;

	/**
	 * Sends the OCSP request to the given URL and stores the parsed responses and certificates.
	 * @throws com.lordara.core.ocsp.OCSPException
	 */
	public void getResponseType(String url, OCSPRequest req, OCSPResponse ocspres)
		throws com.lordara.core.ocsp.OCSPException {

		// The exception type is written in full to pick the ocsp package's OCSPException, not the
		// class of the same name in this package.
		try{
			ProtocolRequestFactory q = new HttpOCSPRequest(url);
			int status_code = q.request(req);
			// Any status other than 200 stops here. 403, 500 and 401 get codes OCSP_0001 to
			// OCSP_0003, and any other status gets OCSP_0004 with the number appended, so 404
			// yields a message ending in HttpStatusCode:404.
			if(status_code!=200){
				if(status_code==403){
					throw new com.lordara.core.ocsp.OCSPException("OCSP_0001", "HttpStatusCode:Forbidden");
				}else if(status_code==500){
					throw new com.lordara.core.ocsp.OCSPException("OCSP_0002", "HttpStatusCode:Internal Server Error");
				}else if(status_code==401){
					throw new com.lordara.core.ocsp.OCSPException("OCSP_0003", "HttpStatusCode:Unauthorized");
				}else{
					throw new com.lordara.core.ocsp.OCSPException("OCSP_0004", "OCSP통신 중에 문제가 발생했습니다. HttpStatusCode:" + status_code);
				}
			}
			// The response read from the connection replaces the ocspres argument. Only SUCCESSFUL
			// falls through; each other status is logged and mapped to a code from OCSP_0006 to
			// OCSP_0011.
			ocspres = q.getOCSPResponse();
			switch(ocspres.getStatus()) {
			case OCSPResponse.SUCCESSFUL:
				break;
			case OCSPResponse.MALFORMED_REQUEST:
				/* 구문 확인이 필요하다. */
				INISAFECore.CoreLogger(INISAFECore.ERROR, "[MALFORMED_REQUEST] OCSP 구문 확인이 필요합니다.");
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0006", "OCSPManager:request:[MALFORMED_REQUEST])");

			case OCSPResponse.INTERNAL_ERROR:
				INISAFECore.CoreLogger(INISAFECore.ERROR, "[INTERNAL_ERROR] OCSP 서버 내부 오류가 발생했습니다. CA기관 확인이 필요합니다.");
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0007", "OCSPManager:request:[INTERNAL_ERROR]");

			case OCSPResponse.TRY_LATER:
				/* 서버 문제가 발생했거나 시간 초과...*/
				INISAFECore.CoreLogger(INISAFECore.ERROR, "[TRY_LATER] OCSP서버에 일시적인 문제로 응답을 할수 없습니다.");
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0008", "OCSPManager:request:[TRY_LATER]");

			case OCSPResponse.SIG_REQUIRED:
				INISAFECore.CoreLogger(INISAFECore.ERROR, "[SIG_REQUIRED] 클라이언트 서명이 필요합니다.");
				//만일 OCSP 메시지에 서명을 원하는데, 클라이언트가 서명을 하지 않은 경우 발생하게 됩니다.
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0009", "OCSPManager:request:[SIG_REQUIRED]");

			case OCSPResponse.UNAUTHORIZED:
				/* 요청한 사람이 OCSP 요청을 사용할 수 없을 경우 발생됨니다.*/
				INISAFECore.CoreLogger(INISAFECore.ERROR, "[UNAUTHORIZED] 해당 클라이언트는 OCSP서버에 서비스를 요청할 권한이 없습니다..");
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0010", "OCSPManager:request:[UNAUTHORIZED]");

			default:
				INISAFECore.CoreLogger(INISAFECore.ERROR, "[Unknown] OCSP통신중 알수 없는 오류가 발생했습니다.");
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0011", "OCSPManager:request:[Unknown]");
			}
		}catch (MalformedURLException e) {
			// MalformedURLException is caught before IOException because it is a subclass of it.
			// Both are rewrapped with only their message and no code.
			e.printStackTrace();
			throw new com.lordara.core.ocsp.OCSPException("OCSPManager:request:[MalformedURL] " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new com.lordara.core.ocsp.OCSPException("OCSPManager:request:[IOException] " + e.getMessage());
		}

		// The response type OID decides how the body is read: the value checked below selects
		// BasicResponse and any other selects RAWResponse. A null type is rejected first so the
		// equals call cannot fail.
		String rtype = ocspres.getResponseType();
		if (rtype == null) {
			throw new com.lordara.core.ocsp.OCSPException("rtype is null");
		}
		if (rtype.equals("1.3.6.1.5.5.7.48.1.1")) {
			this.resType = (BasicResponse) ocspres.getResponse();
		} else {
			this.resType = (RAWResponse) ocspres.getResponse();
		}

		// A failure in the HTTP or status checks above leaves these fields as the previous
		// successful call set them.
		this.response = resType.getResponses();
		this.cert = resType.getCerts();
	}
	
	/**
	 * Same flow as the overload above, except that the Via value is passed to HttpOCSPRequest and
	 * a null response type gives a different message.
	 */
	public void getResponseType(String url, OCSPRequest req, OCSPResponse ocspres, String Via)
	throws com.lordara.core.ocsp.OCSPException {

	try{
		ProtocolRequestFactory q = new HttpOCSPRequest(url, Via);
		int status_code = q.request(req);
		if(status_code!=200){
			if(status_code==403){
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0001", "HttpStatusCode:Forbidden");
			}else if(status_code==500){
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0002", "HttpStatusCode:Internal Server Error");
			}else if(status_code==401){
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0003", "HttpStatusCode:Unauthorized");
			}else{
				throw new com.lordara.core.ocsp.OCSPException("OCSP_0004", "OCSP통신 중에 문제가 발생했습니다. HttpStatusCode:" + status_code);
			}
		}
		ocspres = q.getOCSPResponse();
		switch(ocspres.getStatus()) {
		case OCSPResponse.SUCCESSFUL:
			break;
		case OCSPResponse.MALFORMED_REQUEST:
			/* 구문 확인이 필요하다. */
			INISAFECore.CoreLogger(INISAFECore.ERROR, "[MALFORMED_REQUEST] OCSP 구문 확인이 필요합니다.");
			throw new com.lordara.core.ocsp.OCSPException("OCSP_0006", "OCSPManager:request:[MALFORMED_REQUEST])");

		case OCSPResponse.INTERNAL_ERROR:
			INISAFECore.CoreLogger(INISAFECore.ERROR, "[INTERNAL_ERROR] OCSP 서버 내부 오류가 발생했습니다. CA기관 확인이 필요합니다.");
			throw new com.lordara.core.ocsp.OCSPException("OCSP_0007", "OCSPManager:request:[INTERNAL_ERROR]");

		case OCSPResponse.TRY_LATER:
			/* 서버 문제가 발생했거나 시간 초과...*/
			INISAFECore.CoreLogger(INISAFECore.ERROR, "[TRY_LATER] OCSP서버에 일시적인 문제로 응답을 할수 없습니다.");
			throw new com.lordara.core.ocsp.OCSPException("OCSP_0008", "OCSPManager:request:[TRY_LATER]");

		case OCSPResponse.SIG_REQUIRED:
			INISAFECore.CoreLogger(INISAFECore.ERROR, "[SIG_REQUIRED] 클라이언트 서명이 필요합니다.");
			//만일 OCSP 메시지에 서명을 원하는데, 클라이언트가 서명을 하지 않은 경우 발생하게 됩니다.
			throw new com.lordara.core.ocsp.OCSPException("OCSP_0009", "OCSPManager:request:[SIG_REQUIRED]");

		case OCSPResponse.UNAUTHORIZED:
			/* 요청한 사람이 OCSP 요청을 사용할 수 없을 경우 발생됨니다.*/
			INISAFECore.CoreLogger(INISAFECore.ERROR, "[UNAUTHORIZED] 해당 클라이언트는 OCSP서버에 서비스를 요청할 권한이 없습니다..");
			throw new com.lordara.core.ocsp.OCSPException("OCSP_0010", "OCSPManager:request:[UNAUTHORIZED]");

		default:
			INISAFECore.CoreLogger(INISAFECore.ERROR, "[Unknown] OCSP통신중 알수 없는 오류가 발생했습니다.");
			throw new com.lordara.core.ocsp.OCSPException("OCSP_0011", "OCSPManager:request:[Unknown]");
		}
	}catch (MalformedURLException e) {
		e.printStackTrace();
		throw new com.lordara.core.ocsp.OCSPException("OCSPManager:request:[MalformedURL] " + e.getMessage());
	} catch (IOException e) {
		e.printStackTrace();
		throw new com.lordara.core.ocsp.OCSPException("OCSPManager:request:[IOException] " + e.getMessage());
	}

	String rtype = ocspres.getResponseType();
	if (rtype == null) {
		throw new com.lordara.core.ocsp.OCSPException("response type is null");
	}
	if (rtype.equals("1.3.6.1.5.5.7.48.1.1")) {
		this.resType = (BasicResponse) ocspres.getResponse();
	} else {
		this.resType = (RAWResponse) ocspres.getResponse();
	}

	this.response = resType.getResponses();
	this.cert = resType.getCerts();
	}


	/**
	 * Reads an extension with a fixed OID from the stored response. It casts that response to
	 * BasicResponse, so it fits only after getResponseType took the BasicResponse branch.
	 */
	public byte[] getResType_ExtensionValue(String string) {
		return ((BasicResponse)this.resType).getExtensionValue("1.3.6.1.5.5.7.48.1.2");
	}


	public Enumeration getResponse() {
		return this.response;
	}


	public X509Certificate[] getCert() {
		return this.cert;
	}

	/**
	 * Checks the stored response's signature with the given key. Any exception, including one from
	 * an unset resType, becomes an unchecked SecurityException carrying its message.
	 */
	public void cert_verify(PublicKey serverpk) {
		try{
			this.resType.verify(serverpk);
		}catch(Exception e){
			e.printStackTrace();
			throw new SecurityException("OCSP response signature verification failed: " + e.getMessage());
		}
	}

	/**
	 * Builds a fresh AlgorithmID from the OID on each call, returns its name and keeps a clone for
	 * getSignAlg, taken before any later setMDAlgorithmID change.
	 */
	public String getAlgName(String RequestRequiredOID) {
		this.algorithmID = null;
		this.algorithmID = new AlgorithmID(RequestRequiredOID);
		String alg = this.algorithmID.getAlgName();
		this.clone_signAlg = this.algorithmID.clone();
		return alg;
	}

	/**
	 * Changes the AlgorithmID built by the last getAlgName call; without that call algorithmID is
	 * null.
	 */
	public void setMDAlgorithmID(String RequestRequiredOID) {
		this.algorithmID.setAlgorithm(RequestRequiredOID);

	}

	public Object getSignAlg() {
		return this.clone_signAlg;
	}

}
