package com.lordara.cpv.vfsvf;

import com.lordara.core.INISAFECore;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.cryptox.util.Hex;
import com.lordara.cpv.util.SocketManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * VFSVR 서버에 인증서 상태를 조회하는 클라이언트
 *
 */
public class VFSVRClient
{

	/**
	 * 클라이언트 정보
	 */
	private String clientInfo=null;
	private String req_URI=null;
	private String host = null;
	private int port;
	/**
	 * socket
	 */
	private Socket sock;
	/**
	 * socket의 inputstream
	 */
	private java.io.DataInputStream in;
	/**
	 * socket의 outputstream
	 */
	private java.io.DataOutputStream out;

	/**
	 * OCSP response code
	 */
    private String m_resCode  = null;

    /**
     * OCSP response message
     */
    private String m_resMsg   = null;

    /**
     * OCSP 인증서 상태값
     */
    private String [] m_status      = null;

    /**
     * 인증서가 폐기된경우 폐기된 시간
     */
    private String [] m_revokedDate = null;

    /**
     * 인증서가 폐기된경우 폐기 사유
     */
    private String [] m_revokeReason = null;

    private static String certBeginString = "-----BEGIN CERTIFICATE-----";
	private static String certEndString = "-----END CERTIFICATE-----";

	/**
	 * OCSP 오류코드
	 */
	public static String OCSP_ERRCODE = "999";

	/**
     * OCSP 응답 코드를 반환한다.
     * @return OCSP 응답 코드를 반환한다.
     */
    public String getResCode() {
        return m_resCode;
    }

    /**
     * OCSP 응답
     *
     * @return OCSP 인증서 상태값
     */
    public String [] getStatus() {
        // This returns the internal array itself. It is null until a response has been parsed.
        return m_status;
    }

    /**
     * 인증서가 폐기된 경우 폐기된 시간을 반환한다.
     *
     * @return 인증서 폐기시간
     */
    public String [] getRevokedDate() {
        return m_revokedDate;
    }

    /**
     * 인증서가 폐기된 경우 폐기된 사유를 반환한다.
     *
     * @return 폐기된 사유 코드
     */
    public String [] getRevokeReason() {
        return m_revokeReason;
    }


	/**
	 * 클라이언트 초기화(host :port를 사용 )
	 * @param clientInfo client의 서비스 코드
	 * @param req_URI 인증서 상태 조회시 필요한 정보
	 * @param host OCSP 서버의 도메인 또는 IP
	 * @param port OCSP 서버 접속시 사용하는 Port 번호
	 */
	public VFSVRClient(String clientInfo,String req_URI, String host,int port) {
		this.clientInfo=clientInfo;
		this.req_URI=req_URI;
		this.sock=null;
		// A null host throws NullPointerException here, so host is never null after construction.
		this.host=new String(host);
		this.port=port;
	}

	public void setClientInfo(String clientInfo,String req_URI){
	    this.clientInfo=clientInfo;
		this.req_URI=req_URI;
	}

	/**
	 * client 초기화 : 서버에 socket을 연결하고 입출력 스트림을 설정한다.
	 * @throws VFSVRException
	 */
	public void initialize() throws VFSVRException{
		if(host == null) host = "127.0.0.1";
		try{
		    INISAFECore.CoreLogger(INISAFECore.DEBUG,"a) VFSVR 서버("+host+":"+port+")로 연결을 시도합니다.");
            sock = SocketManager.getSocket(host,port);
            INISAFECore.CoreLogger(INISAFECore.DEBUG,"b) VFSVR 서버로 연결되었습니다.");
		}
		catch(IOException e)
        {
            INISAFECore.CoreLogger(INISAFECore.DEBUG,"a) VFSVR 서버("+host+":"+port+")로 연결에 실패했습니다.");
            throw new VFSVRException(VFSVRCode.ERR_Socket, "OCSPCD(initialize) Socket: "+e.getMessage());
        }

		try{
			// A read that blocks more than 20 seconds throws SocketTimeoutException, an
			// IOException, which requestRAW reports as ERR_SocketResponse. Call this before
			// requestRAW, because in and out stay null until here.
			sock.setSoTimeout(20000);
			in = new java.io.DataInputStream(sock.getInputStream());
			out = new java.io.DataOutputStream(sock.getOutputStream());
		}
		catch(IOException e) {
            throw new VFSVRException(VFSVRCode.ERR_SocketIO, "OCSPCD(initialize) Sockte IO: "+e.getMessage());
        };
	}


	/**
	 * socket을 종료하는 함수
	 * @throws VFSVRException 
	 */
	public void close() throws VFSVRException{
		try{
			INISAFECore.CoreLogger(INISAFECore.DEBUG,"g) VFSVR 서버와 연결을 종료합니다.");
			if(out!=null) out.close();
			if(in !=null) in .close();
			if(sock!=null) sock.close();
		}
		catch(IOException e){
		    throw new VFSVRException(VFSVRCode.ERR_SocketIO, "OCSPCD(close) Socket IO: "+e.getMessage());
		}
		finally{
			// Each stream is closed again on its own so that one failing close does not leave the
			// socket open. A repeated close has no effect.
			try{if(out !=null) out.close();}catch(Exception e){};
			try{if(in  !=null) in .close();}catch(Exception e){};
			try{if(sock!=null) sock.close();}catch(Exception e){};
		}
	}

	/**
	 * 인증서 상태 조회 요청 메세지를 구성하여 요청하고, 받아온 response를
	 * 파싱해서 저장한다.
	 * @param certDers 조회할 DER 형식 인증서 배열
	 * @throws VFSVRException
	 */
	public void requestRAW(byte[][] certDers) throws VFSVRException{
		try{
			INISAFECore.CoreLogger(INISAFECore.DEBUG,"c) 인증서 상태 조회 요청(OCSP Request) 전문을 생성합니다.");
			// A null array or null element throws NullPointerException here, which is not an
			// IOException; the static verify turns it into ERR_NULLPOINTER.
			int certCnt = certDers.length;
			int[] CertLeng = new int[certCnt];
			int totalLeng = 0;

			// The length prefix excludes its own 4 bytes. For two certificates of 100 and 200
			// bytes: 8 + (4+100) + (4+200) = 316, and 320 bytes go on the wire.
			totalLeng = 8;// 0 값(int) + 인증서 수(int)

			for (int i=0;i<certCnt;i++){
				CertLeng[i] = certDers[i].length;
				totalLeng += (4 + CertLeng[i]);
			}

			out.writeInt(totalLeng);
			out.writeInt(0);
			out.writeInt(certCnt);

			for (int i=0;i<certCnt;i++){
				INISAFECore.CoreLogger(INISAFECore.DEBUG,"CertLeng : " + CertLeng[i] );
				INISAFECore.CoreLogger(INISAFECore.DEBUG,"certDers : " + Hex.dumpHex(certDers[i]) );

				out.writeInt(CertLeng[i]);
				out.write(certDers[i]);
			}

			INISAFECore.CoreLogger(INISAFECore.DEBUG,"d) VFSVR 서버로 인증서 조회 요청을 보냅니다.");
			out.flush();
		}
		catch(IOException e){
			throw new VFSVRException(VFSVRCode.ERR_SocketRequest, "OCSPCD(requestRAW) Socket Request: "+e.getMessage());
		}

		try
		{
			INISAFECore.CoreLogger(INISAFECore.DEBUG,"e) VFSVR 서버로 부터 인증서 조회 응답을 받습니다.");

			String ResultCode  	= null;
			String ResultMsg  	= null;
			byte[] certStatus	= null;
			byte[] revokeTime	= null;
			byte[] revokeReason	= null;
			int revokeReasonLen = 0;

			// The response is framed the same way, as a 4-byte length and then exactly that many
			// bytes, all buffered before any field is parsed.
			int totalMsgResLength = in.readInt();
			if( totalMsgResLength < 0 ) throw new IOException("레코드 길이가 올바르지 않음");
			ByteArrayOutputStream msgBuffer = new ByteArrayOutputStream();
			byte[] bbuffer = new byte[ 4 ];
			int cnt_net = 0;
			int cnt;

			// 응답 전문을 4바이트 단위로 읽어 들인다.
			while( cnt_net<totalMsgResLength ){
				// Math.min keeps the read from consuming bytes past the announced length. A short
				// read is fine because the loop counts actual bytes.
				cnt = in.read(bbuffer, 0, Math.min(bbuffer.length, totalMsgResLength-cnt_net));
				if( cnt < 0 ) throw new IOException("응답 전문이 완전하지 않음");
				msgBuffer.write(bbuffer, 0, cnt);
				cnt_net = cnt_net+cnt;
			}
			byte[] totalMsgRes = msgBuffer.toByteArray();



			DataInputStream totalMsg = new DataInputStream(new ByteArrayInputStream(totalMsgRes));

			byte[] resCode = new byte[3];
			totalMsg.read(resCode);
			ResultCode = new String(resCode);
			INISAFECore.CoreLogger(INISAFECore.DEBUG,">> 응답 코드 : "+ResultCode);

			int ResultMsgLen = totalMsg.readInt();
			INISAFECore.CoreLogger(INISAFECore.DEBUG,">> 응답 메시지 길이 : "+ResultMsgLen);
			if ( ResultMsgLen < 0 || ResultMsgLen > totalMsg.available() ) throw new VFSVRException("응답메시지가 너무 긺");
			byte[] resMsg = new byte[ResultMsgLen];
			totalMsg.read(resMsg);
			ResultMsg = new String(resMsg);
			INISAFECore.CoreLogger(INISAFECore.DEBUG,">> 응답 메시지  : "+ResultMsg);

			int certCnt = 0;
			certCnt = totalMsg.readInt();
			INISAFECore.CoreLogger(INISAFECore.DEBUG,">> 레코드 수  : "+certCnt);
			// Each record needs at least its own 4-byte length, so a count above available/4
			// cannot be real. For 40 remaining bytes, at most 10 records are allowed before any
			// array is allocated.
			if ( certCnt < 0 || certCnt > totalMsg.available() / 4 ) throw new VFSVRException("레코드 수가 너무 긺");
			int[] eachLeng = new int[certCnt];
			// These locals shadow the fields, so a failure mid-parse leaves the previous results
			// in place.
			String[] m_status = new String[certCnt];
			String[] m_revokedDate = new String[certCnt];
			String[] m_revokeReason = new String[certCnt];

			for( int k=0; k<certCnt; k++ )
			{
				eachLeng[k] = totalMsg.readInt();
				if( eachLeng[k] < 0 || eachLeng[k] > totalMsg.available() ) throw new VFSVRException("레코드 길이가 올바르지 않음");
				// A record of length 0 leaves status, date and reason null for that certificate.
				if( eachLeng[k] > 0 )
				{
					certStatus = new byte[2];
					totalMsg.read(certStatus);
					m_status[k] = new String(certStatus);
					INISAFECore.CoreLogger(INISAFECore.DEBUG,">> "+(k+1)+"번 인증서 상태 : "+m_status[k]);
					if( eachLeng[k] > 2 )
					{
						revokeTime = new byte[14];
						totalMsg.read(revokeTime);
						m_revokedDate[k] = new String(revokeTime);
						INISAFECore.CoreLogger(INISAFECore.DEBUG,">> "+(k+1)+"번 인증서 폐기 시간 : "+m_revokedDate[k]);
						// The layout is a 2-byte status, a 14-byte revocation time and the rest as
						// the reason. A record of length 20 gives a 4-byte reason. Below 16, no
						// reason is read.
						revokeReasonLen = eachLeng[k]-2-revokeTime.length;
						if( revokeReasonLen >= 0 && eachLeng[k] > revokeReasonLen )
						{
							revokeReason = new byte[revokeReasonLen];
							totalMsg.read(revokeReason);
							m_revokeReason[k] = new String(revokeReason);
							INISAFECore.CoreLogger(INISAFECore.DEBUG,">> "+(k+1)+"번 인증서 폐기 사유 : "+m_revokeReason[k]);
						}
					}
				}
			}
			// Fields change only after the whole response has parsed.
			m_resCode = ResultCode;
			m_resMsg = ResultMsg;
			this.m_status = m_status;
			this.m_revokedDate = m_revokedDate;
			this.m_revokeReason = m_revokeReason;
		}
		catch(IOException e){
			throw new VFSVRException(VFSVRCode.ERR_SocketResponse, "OCSPCD(requestRAW) Socket Response: "+e.getMessage());
		}
		finally{
			INISAFECore.CoreLogger(INISAFECore.DEBUG,"f) 인증서 조회 응답을 분석을 종료합니다.");
		}

		// response 분석
		if( !m_resCode.equals("000") ) throw new VFSVRException( m_resCode, m_resMsg );
	}

	/**
	 * PEM을 DER로 변환하는 함수
	 * @param pem PEM 인증서의 스트링 값
	 * @return 변환된 DER 형식의 인증서 값
	 * @throws VFSVRException
	 */
	public static byte[] PEMtoDER(String pem)throws VFSVRException
	{
		try{
			String buffer = new String();
			// Input must be either bare base64 or carry both header and footer. Exactly one
			// separator character is assumed after the header and before the footer. A string
			// shorter than the header throws StringIndexOutOfBoundsException, which is not
			// wrapped.
			if(certBeginString.equals(pem.substring(0,certBeginString.length())))
				buffer = pem.substring(certBeginString.length()+1,
							pem.indexOf(certEndString)-1);
			else
				buffer = pem;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Base64Util.decode(new ByteArrayInputStream(buffer.getBytes()),out);
			return out.toByteArray();
		}
		catch(IOException e)
		{
			throw new VFSVRException(VFSVRCode.ERR_PEMtoDER,"OCSPCD(PEMtoDER): "+e.getMessage());
		}
	}

	/**
	 * DER를 PEM으로 변환하는 함수
	 *@param der DER 형식의 인증서
	 *@return 변환된 PEM 형식의 인증서의 String값
	 * @throws VFSVRException 
	 */
	public static String DERtoPEM(byte[] der) throws VFSVRException
	{
		try{
			// The trailing newline puts the footer on its own line.
			String pem = new String(Base64Util.encode(der))+"\n";
			if(!certBeginString.equals(pem.substring(0,certBeginString.length())))
				pem = certBeginString+"\n"+pem+certEndString;
			return pem;
		}
		catch(IOException e)
		{
			throw new VFSVRException(VFSVRCode.ERR_DERtoPEM,"OCSPCD(PEMtoDER): "+e.getMessage());
		}

	}


	/**
	 * VFSVR 서버를 사용하여 DER-인코딩된 하나의 X.509 인증서를 검증한다.
	 *
	 * @param clientInfo client의 서비스 코드
	 * @param req_URI 인증서 상태 조회시 필요한 정보
	 * @param host VFSVR 서버의 주소
	 * @param port VFSVR 서버의 포트번호
	 * @param certificate 검증할 인증서
	 * @return OCSP 응답 데이터에서 추출한 인증서 검증 결과에 대한 식별 문자열을 반환한다.
	 * @throws VFSVRException OCSPCD로부터 에러 상태 응답 수신 시
	 */
	public static String verify(String clientInfo,String req_URI,String host,int port,X509Certificate certificate)
	throws VFSVRException
	{
		try
		{
			return verify(clientInfo,req_URI,host,port, certificate.getEncoded() );
        }
        catch(CertificateEncodingException e)
        {
            throw new VFSVRException(VFSVRCode.ERR_X509CERT,"OCSPCD(verify) X509Certificate.getEncoded: "+e.getMessage());
        }

	}

	/**
	 * VFSVR 서버를 사용하여 base64로 인코딩된 DER형태의 하나의 X.509 인증서를 검증한다.
	 *
	 * @param clientInfo client의 서비스 코드
	 * @param host VFSVR 서버의 IP주소 또는 호스트명
	 * @param port VFSVR 서버의 포트번호
	 * @param pem base64로 인코딩된 DER 형태의 인증서
	 * @return OCSP 응답 데이터에서 추출한 인증서 검증 결과에 대한 식별 문자열을 반환한다.
	 * @throws VFSVRException OCSPCD로부터 에러 상태 응답 수신 시
	 */
	public static String verify(String clientInfo,String req_URI,String host,int port,String pem)
	throws VFSVRException
	{
		return verify(clientInfo,req_URI,host,port, PEMtoDER(pem) );
	}


	/**
	 * VFSVR 서버를 사용하여 DER-인코딩된 하나의 X.509 인증서를 검증한다.
	 *
	 * @param clientInfo client의 서비스 코드
	 * @param req_URI 인증서 상태 조회시 필요한 정보
	 * @param host VFSVR 서버의 IP주소 또는 호스트명
	 * @param port VFSVR 서버의 포트번호
	 * @param der DER-인코딩된 하나의 X.509 인증서
	 * @return OCSP 응답 데이터에서 추출한 인증서 검증 결과에 대한 식별 문자열을 반환한다.
	 * @throws VFSVRException OCSPCD로부터 에러 상태 응답 수신 시
	 */
	public static String verify(String clientInfo,String req_URI,String host,int port,byte[] der)
	throws VFSVRException
	{
		byte[][] derList = new byte[1][];
		derList[0] = der;
		String[]  result = verify(clientInfo,req_URI,host,port,derList);

		if( result == null) return null;
		else return result[0];
	}


	/**
	 * VFSVR 서버를 사용하여 DER형태의 하나 이상의 X.509 인증서를 검증한다.
	 *
	 * @param clientInfo client의 서비스 코드
	 * @param host VFSVR 서버의 IP주소 또는 호스트명
	 * @param port VFSVR 서버의 포트번호
	 * @param certificates X.509 인증서 배열
	 * @return OCSP 응답 데이터에서 추출한 인증서 배열의 검증 결과에 대한 식별 문자열 배열을 반환한다.
	 * @throws VFSVRException OCSPCD로부터 에러 상태 응답 수신 시
	 */
	public static String[] verify(String clientInfo,String req_URI,String host,int port,X509Certificate[] certificates)
	throws VFSVRException
	{
		int length = certificates.length;
		byte[][] ders = new byte[length][];
		try
		{
			for(int i = 0; i<length; i++) ders[i] = certificates[i].getEncoded();
		}
		catch(CertificateEncodingException e)
        {
            throw new VFSVRException(VFSVRCode.ERR_X509CERT,"OCSPCD(verify) X509Certificate.getEncoded: "+e.getMessage());
        }
		return verify(clientInfo,req_URI,host,port,ders);
	}

	/**
	 * VFSVR 서버를 사용하여 base64로 DER형태의 하나 이상의 X.509 인증서를 검증한다.
	 *
	 * @param clientInfo client의 서비스 코드
	 * @param host VFSVR 서버의 IP주소 또는 호스트명
	 * @param port VFSVR 서버의 포트번호
	 * @param pemList base64로 인코딩된 DER 형태의 X.509 인증서 배열 ( String[] 형태 )
	 * @return OCSP 응답 데이터에서 추출한 인증서 배열의 검증 결과에 대한 식별 문자열 배열을 반환한다.
	 * @throws VFSVRException OCSPCD로부터 에러 상태 응답 수신 시
	 */
	public static String[] verify(String clientInfo,String req_URI,String host,int port,String[] pemList)
	throws VFSVRException
	{
		int length = pemList.length;
		byte[][] ders = new byte[length][];
		for(int i = 0; i<length; i++) ders[i] = PEMtoDER(pemList[i]);
		return verify(clientInfo,req_URI,host,port,ders);
	}


	/**
	 * VFSVR 서버를 사용하여 DER-인코딩된 하나 이상의 X.509 인증서를 검증한다.
	 *
	 * @param clientInfo client의 서비스 코드
	 * @param req_URI 인증서 상태 조회시 필요한 정보
	 * @param host VFSVR 서버의 IP주소 또는 호스트명
	 * @param port VFSVR 서버의 포트번호
	 * @param derList DER-인코딩된 X.509 인증서 배열 ( byte[][] 형태 )
	 * @return OCSP 응답 데이터에서 추출한 인증서 배열의 검증 결과에 대한 식별 문자열 배열을 반환한다.
	 * @throws VFSVRException OCSPCD로부터 에러 상태 응답 수신 시
	 */
	public static String[] verify(String clientInfo,String req_URI,String host,int port,byte[][] derList)
	throws VFSVRException
	{

        String resCode = null;
        String[] status = null;
        String[] revokeTime = null;
        String[] revokeReason = null;
		VFSVRClient client = null;
		try
		{
			client = new VFSVRClient(clientInfo,req_URI,host,port);
			client.initialize();
			client.requestRAW(derList);
			resCode     = client.getResCode();
            status      = client.getStatus();
            revokeTime  = client.getRevokedDate();
            revokeReason= client.getRevokeReason();
		}
		catch(NullPointerException e)
        {
            // This also covers a null host rejected by the constructor and null certificate input.
            throw new VFSVRException(VFSVRCode.ERR_NULLPOINTER,"OCSPCD(verify): "+e.getMessage());
        }
        catch(VFSVRException e)
        {
            throw e;
        }
		finally{
			// The client is null when the constructor threw. The resulting NullPointerException is
			// swallowed here, so the original exception propagates.
			try{client.close();}catch(Exception e){};
		}
		return status;
	}

}
