package com.lordara.core.ocsp.api;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Client for a length-prefixed binary exchange over TCP. Call initialize before requestRAW and
 * close afterwards.
 */
public class OCSPRequestApi{

	private Socket sock;
	private String host;
	private int port;
	private DataInputStream dis = null;
	private DataOutputStream dos = null;
	private int recordNum;
	private Vector certs = null;
	private OCSPResMsg[] msgs = null;
	private String resCode = null;

	public OCSPRequestApi(String host, int port){
		sock = null;
		this.host = host;
		this.port = port;
		certs = new Vector();
	}



	/**
	* Set the OCSP certificates to request with the given X509Certificate array object.
	*
	* @param certsarray X509Certificate array object
	*/
	public void setX509Certificates(X509Certificate[] certsarray){
		int i = 0;

		// add(i, ...) inserts at index i, so certificates already queued move behind this array.
		for(i = 0 ; i < certsarray.length ; i++) certs.add(i, certsarray[i]);
	}



	/**
	* Set an OCSP certificate to request with the given X509Certificate object.
	*
	* @param cert X509Certificate object
	*/
	public void setX509Certificate(X509Certificate cert){
		certs.add(certs.size(), cert);
	}



	/**
	* Requests an OCSP response with the sent certificates.
	*
	* @param caCert X509Certificate appended as the last record of the request.
	*/

	public void requestRAW(X509Certificate caCert)
		throws OCSPRequestApiReadException, OCSPRequestApiIllegalFormatException{

		int i = 0;
		int lengthSum = 0;
		int lengthOfTheWholeMessage = 0;
		int request_successed = 11;
    	
		try{
			// caCert always goes last. The finally block clears certs, so each call sends only
			// what was queued since the previous call.
			certs.add(certs.size(), caCert);
			recordNum = certs.size();

			for(i = 0 ; i < recordNum ; i++) lengthSum += ((X509Certificate)certs.get(i)).getEncoded().length;

			// Counts the record-count field, one 4-byte length per record and the encodings. For
			// example, records of 500 and 700 bytes give 4 + 8 + 1200 = 1212.
			lengthOfTheWholeMessage = 4 + recordNum * 4 + lengthSum;

			// 앞에는 전체 길이. ( 인코딩 된 길이 + LEN으로 사용된 4byte) 
			dos.writeInt(lengthOfTheWholeMessage);
			// Record 의 개수
			dos.writeInt(recordNum);

			for(i = 0 ; i < recordNum; i++){
				X509Certificate cert = (X509Certificate)certs.get(i);

				// Record의 길이
				dos.writeInt(cert.getEncoded().length);

				// Record 쓰기
				dos.write(cert.getEncoded());
			}

			// Flush the buffer.
			dos.flush();


			byte ackBuf[] = new byte[3];
			String recvString = null;
			byte recvBuf[] = null;
			String sTmp = null;
			String sTmpLength = null;

			int recvMessageCount = 0;
			int checkConnect = 0;
			int recvLength = 0;
			int oneRecvLength = 0;

			// 전체 길이를 받아오고 이를 녹화한다.
			recvLength = dis.readInt();
	    	
			// 3Byte 응답 코드
			if((checkConnect = dis.read(ackBuf, 0, 3)) < 0){
				throw new OCSPRequestApiIllegalFormatException("Invalid Message Received");
			}
			else{
				resCode = new String(ackBuf);
			}

			try{
				recvMessageCount = dis.readInt();
			}
			catch(Exception e){
				throw new OCSPRequestApiIllegalFormatException("Invalid Message Received");
			}

			// Each record needs at least its 4-byte length, so a total of 100 allows at most 25
			// records.
			if(recvLength < 0 || recvMessageCount < 0 || recvMessageCount > recvLength / 4){
		    	throw new OCSPRequestApiReadException();
			}


			// Records are parsed only for code "000". For any other code, msgs keeps its previous
			// value.
			if(resCode.equals("000")){
				Vector recvMsgs = new Vector();

				// (4Byte짜리) Record 개수만큼 반복
				for(i = 0; i < recvMessageCount; i++){
				    OCSPResMsg msg = new OCSPResMsg();

					try{
				    	oneRecvLength = dis.readInt();
					}
					catch(Exception e){
						throw new OCSPRequestApiIllegalFormatException("Invalid Message Received");
					}
					
					// Bounding by the total length keeps a corrupt value from requesting an
					// arbitrarily large read.
					if(oneRecvLength < 0 || oneRecvLength > recvLength){
				    	throw new OCSPRequestApiReadException();
					}


				    msg.putLength(Integer.toString(oneRecvLength));

				    recvBuf = readRecord(oneRecvLength);

				    recvString = new String(recvBuf);

				    // Layout: 2 status chars, 14 date chars, then the reason. Shorter records
				    // throw, and like every failure here they reach the caller as
				    // OCSPRequestApiReadException.
				    msg.putStatus(recvString.substring(0, 2));
				    msg.putRevokeDate(recvString.substring(2, 16));
				    msg.putRevokeReason(recvString.substring(16, oneRecvLength));

				    recvMsgs.addElement(msg);
				}

				msgs = new OCSPResMsg[recvMsgs.size()];
				recvMsgs.copyInto(msgs);
			}
		}
		catch(IOException ioe){
			ioe.printStackTrace();
		    throw new OCSPRequestApiReadException(ioe.toString());
		}
		catch(Exception re){
			re.printStackTrace();
			throw new OCSPRequestApiReadException(re.toString());
		}
		finally{
			certs.clear();
		}
	}



	/**
	 * Loops because read may return fewer bytes than asked. The chunk is capped at 8192, and a
	 * length of 0 returns an empty array.
	 */
	private byte[] readRecord(int length)
		throws IOException, OCSPRequestApiIllegalFormatException{

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[Math.min(length, 8192)];
		int remaining = length;

		while(remaining > 0){
			int n = dis.read(chunk, 0, Math.min(remaining, chunk.length));
			if(n < 0){
				throw new OCSPRequestApiIllegalFormatException("Invalid Message Received");
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}

		return out.toByteArray();
	}



	/**
	* Initialize OCSP request object.
	* You must call this method once at first before send OCSP requests to avoid exceptions.
	*/
	public void initialize()
		throws OCSPRequestApiConnectException, OCSPRequestApiSystemException{

		// A null host falls back to the loopback address.
		if(host == null) host = "127.0.0.1";

		try{
			sock = new Socket(host, port);
		}
		catch(IOException ioe){
			throw new OCSPRequestApiConnectException(ioe.toString());
		}

		try{
			// 5분 timeout
			sock.setSoTimeout(5 * 60 * 1000);

			dis = new DataInputStream(sock.getInputStream());
			dos = new DataOutputStream(sock.getOutputStream());
		}
		catch(IOException ioe){
			throw new OCSPRequestApiSystemException(ioe.toString());
		}
	}



	/**
	* Close OCSP request object.
	* You must call this method once at last to avoid exceptions.
	*/
	public void close()
		throws OCSPRequestApiSystemException{

		try{
			dos.close();
			dis.close();
			sock.close();
		}
		catch(IOException ioe){
		    throw new OCSPRequestApiSystemException(ioe.toString());
		}
	}


	public String getResponseCode(){
		return resCode;
	}


	public OCSPResMsg[] getOCSPResMsg(){
		return msgs;
	}


	public int getRecordNumber(){
		return recordNum;
	}
}
