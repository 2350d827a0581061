/*
 * Checks an X.509 certificate's status through a VFSVR server. Each constructor accepts only
 * VFSVRCertStatusManagerParameters and then runs initialize. initialize reads the version, host
 * and port from a Properties object, either the one given or one loaded from
 * params.propertiesPath, into static fields of VFSVRCertStatusManagerParameters, then hands that
 * host to SocketManager under the label "VFSVR Client". Both engineIsValid methods pass those
 * static values to VFSVRClient.verify and turn its result code into a boolean, the inefficacy flag
 * and errorMessage. Because the settings are static, the last manager built sets the server used
 * by every instance.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.core.INISAFECore;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.SocketManager;
import com.lordara.cpv.vfsvf.VFSVRClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;
import java.util.Properties;

/** VFSVR 인증서 상태 확인을 위한 Manager Class 에 대한 구현을 담고 있는 클래스*/
public class VFSVRCertStatusManager extends CertStatusManagerSpi 
{
	
	/**	인증서 상태 확인을 위해 사용되는 파라미터*/
	private VFSVRCertStatusManagerParameters params = null;

	/**	설정 파일을 Load 및 관리하기 위해 사용되는 변수. */
	private Properties pro = null;

	/** 해당 상태 관리자에서 인증서 확인을 위해서 사용될 객체를 로딩한다.*/
	public VFSVRCertStatusManager(CertStatusManagerParameters params)
		throws InvalidAlgorithmParameterException
	{
		super(params);
		// Any other parameter type is rejected before initialize runs, since initialize reads
		// params.propertiesPath.
		if (params instanceof VFSVRCertStatusManagerParameters) {
			this.params = (VFSVRCertStatusManagerParameters) params;
		}
		else {
			throw new InvalidAlgorithmParameterException("Parameters must be VFSVRCertStatusManagerParameters.");
		}
		initialize();
	}

	/** 해당 상태 관리자에서 인증서 확인을 위해서 사용될 객체를 로딩한다.*/
	public VFSVRCertStatusManager(CertStatusManagerParameters params, Properties pro)
		throws InvalidAlgorithmParameterException
	{
		super(params);
		if (params instanceof VFSVRCertStatusManagerParameters) {
			this.params = (VFSVRCertStatusManagerParameters) params;
		}
		else {
			throw new InvalidAlgorithmParameterException("Parameters must be VFSVRCertStatusManagerParameters.");
		}
		// A null Properties leaves this.pro null, so initialize falls back to loading the file at
		// params.propertiesPath.
		if (pro != null) {
			this.pro = pro;
		}
		initialize();
	}

	/** 초기화*/
	private void initialize() {
		String str = null;

        //    config file parsing
        if (pro == null) {
            pro = new Properties();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(params.propertiesPath);
                pro.load(fis);
            }
            catch (FileNotFoundException ex) {
            	ex.printStackTrace();
            }
            catch (IOException ex) {
            	ex.printStackTrace();
            }
            finally {
            	try {
            		if (fis != null) fis.close();
            	}
            	catch (Exception ex) {}
            }
        }

		str = pro.getProperty("VFSVF.Version", "2");
		// On a malformed number the static version keeps whatever value it held before, and the
		// failure is only logged.
		try {
			VFSVRCertStatusManagerParameters.version = Integer.parseInt(str);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "VFSVR 버전 형식이 잘못되었습니다. 입력정보(VFSVR.Version) : "+str);
		}

        VFSVRCertStatusManagerParameters.host = pro.getProperty("VFSVR.IP", "127.0.0.1").trim();
        str = pro.getProperty("VFSVR.Port", "4200");
		try {
			VFSVRCertStatusManagerParameters.port = Integer.parseInt(str);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "VFSVR 포트 형식이 잘못되었습니다. 입력정보(VFSVR.Port) : "+str);
		}

		// Runs after both static fields are set, so SocketManager receives the values just read or
		// their defaults.
		SocketManager.removeHost("VFSVR Client");
		SocketManager.addHost(VFSVRCertStatusManagerParameters.host, VFSVRCertStatusManagerParameters.port, "VFSVR Client");
	}

	/** 모든 설정간 완료되었는지 판단한다.*/
	protected boolean engineIsUsable() {
		// 정상
		return true;
	}

	/** 클라이언트 등록 인증서에 대한 인증서 상태를 확인한다. 결과 반환값이 true 일 경우 유효한 인증서 , false 일 경우 유효하지 않은 인증서*/
	protected boolean engineIsValid() throws UndeterminedCertStatusException 
	{
		try {
			// Uses the cert, clientInfo and req_URI fields inherited from the superclass.
			String result = VFSVRClient.verify(clientInfo, req_URI, VFSVRCertStatusManagerParameters.host, VFSVRCertStatusManagerParameters.port, cert);
			// A null or unknown code gives false with an error message, "10" gives true, and "30"
			// and "40" give false with a null message and inefficacy set to false and true
			// respectively.
			if (result == null) {
				errorMessage = "OCSP 확인 도중 오류가 발생했습니다.(오류 코드 : 999)";
				return false;
			}
			else if (result.equals("10")) {
				errorMessage = null;
				return true;
			}
			else if (result.equals("30")) {
				inefficacy = false;
				errorMessage = null;
				return false;
			}
			else if (result.equals("40")) {
				inefficacy = true;
				errorMessage = null;
				return false;
			}
			else {
			    errorMessage = "OCSP 확인 도중 알수 없는 오류가 발생했습니다.(오류 코드 : 999)";
			    return false;
			}
		}
		catch (Exception ex) {
			errorMessage = ex.toString();
			throw new com.lordara.cpv.exception.UndeterminedCertStatusException(ex);
		}
	}

	/** 인자로 주어진 인증서에 대한 인증서 상태를 확인한다. 결과 반환값이 true 일 경우 유효한 인증서 , false 일 경우 유효하지 않은 인증서*/
	protected boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException 
	{
		try {
			// The cert parameter shadows the inherited field, so this overload checks the given
			// certificate with the same result mapping as the method above.
			String result = VFSVRClient.verify(clientInfo, req_URI, VFSVRCertStatusManagerParameters.host, VFSVRCertStatusManagerParameters.port, cert);
			if (result == null) {
				errorMessage = "OCSP 확인 도중 오류가 발생했습니다.(오류 코드 : 999)";
				return false;
			}
			else if (result.equals("10")) {
				errorMessage = null;
				return true;
			}
			else if (result.equals("30")) {
				inefficacy = false;
				errorMessage = null;
				return false;
			}
			else if (result.equals("40")) {
				inefficacy = true;
				errorMessage = null;
				return false;
			}
			else {
			    errorMessage = "OCSP 확인 도중 알수 없는 오류가 발생했습니다.(오류 코드 : 999)";
			    return false;
			}

		}
		catch (Exception ex) {
			errorMessage = ex.toString();
			throw new com.lordara.cpv.exception.UndeterminedCertStatusException(ex);
		}
	}
}
