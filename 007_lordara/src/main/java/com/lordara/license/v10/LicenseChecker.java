package com.lordara.license.v10;

import com.lordara.core.INISAFECore;
import com.lordara.license.LicenseException;
import com.lordara.license.LocalSystem;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.X509CertificateFactory;
import com.lordara.x509.extensions.SubjectAltName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * 라이센스 체크를 위한 클래스.
 */
public class LicenseChecker {
	static
	{		
		// The provider is registered once, when the class loads. The mode switch runs only when
		// both flags are set, and cryptoMode is cleared only if changeMode succeeds.
		LordaraProvider.addAsProvider();
		if (INISAFECore.changeMode && INISAFECore.cryptoMode) {
			try {
				LordaraProvider.changeMode();
				INISAFECore.cryptoMode = false;
			} catch (NoSuchMethodError e) {
				System.out.println("");
				System.out.println("[확인 사항]");
				System.out.println("INICrypto v4.0.0 이상을 적용하셔야 합니다.");
				System.out.println("INICrypto 버전이 4.0.0 이상인 경우에는, JDK/JRE버전은 1.4이상을 사용하셔야 합니다.");
				System.out.println("");
			}
		}	
	}
  
	/**
	 * License 파일에서 SubjectAltName(실아이피)를 가져오는 메소드.
	 *
	 * @param ucert license 파일( {@link X509Certificate} ) <br>
	 * @return license파일에 등록되어 있는 에이전트 정보들.
	 * @exception IOException 변환 작업이 제대로 진행되지 않았을 경우 발생한다.
	 * @exception LicenseException 파일에서 정보를 추출할수 없을 경우 발생한다.
	 *
	 * @see com.lordara.x509.extensions.SubjectAltName
	 * @see #checkSystemLicenseB64
	 */
	protected Vector getSubjectAltNames(X509Certificate ucert) throws IOException, LicenseException{
		byte[] extval = ucert.getExtensionValue(SubjectAltName.OID);

		// subjectAltName 값을 가져올수 없으면 license 파일에 agent 정보가 설정이 되어 있지 않은 것이다.
		if (extval == null) {
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE , "License 파일에 IP가 정의되어 있지 않습니다. License 파일을 확인해주세요" );
		}
		
		// 제대로 파일을 읽었으면 agent 정보들을 가져온다.
		ByteArrayInputStream is= new ByteArrayInputStream(extval);

		int ch;
		ByteArrayOutputStream tmp= null;
		Vector vDNS = new Vector();
		
		// This scans the raw extension bytes. Each 0x86 byte starts a new entry, and the byte
		// after it is skipped as the entry's length. Bytes before the first 0x86 are dropped,
		// because tmp is still null.
		while((ch=is.read()) != -1) {
			if(ch==0x86) {
				is.read();//한자리 skip;
		   
				// A finished entry is stored when the next one starts, even if it is empty.
				// Strings are built with the platform default charset.
				if (tmp != null)
					vDNS.add(new String(tmp.toByteArray()));
					
				tmp=new ByteArrayOutputStream();
			}else{
				if (tmp!=null) tmp.write(ch);
			}
		}
		
		// The last entry is kept only if it is non-empty.
		if(tmp!=null) if(tmp.size()>0) vDNS.add(new String(tmp.toByteArray()));
		
		return vDNS;
	}

  /**
   * 라이센스를 체크함.
   *
   * @param ulicense 확인하고자 하는 라이센스 인증서
   * @exception SocketException 해당 서버 머신의 네트워크 인터페이스 정보를 읽을 수 없을 경우 발생한다.
   * @exception LicenseException 파일에서 정보를 추출할수 없을 경우 발생한다.
   * @exception IOException 변환 작업이 제대로 진행되지 않았을 경우 발생한다.
   *
   * @return 라이센스가 유효하면 true 반환.
   *
   * @see #checkSystemLicenseB64
   */
  public boolean checkSystemLicense(X509Certificate ulicense) throws SocketException, IOException, LicenseException
	{
		Vector vDNS = getSubjectAltNames(ulicense);

		// Returns true on the first entry that is a local host address. An empty list, or one with
		// no local address, gives false.
		for (int n=0; n<vDNS.size(); n++) {
			// dns정보를 가져온다.
			String hostaddr = (String)vDNS.get(n);

			// 만약 license파일에 기록되어있는 dnsname이 로컬 아이피와 동일하면 정상적인 라이센스로 인정한다.
			if (LocalSystem.isLocalHostAddress(hostaddr))
				return true;

		}
    return false;
  }


  /**
	 * 문자열로 전달된 라이센스 인증서를 체크함.
	 *
	 * @param ulcenseB64 Base64로 인코딩된 라이센스 인증서
	 * @exception SocketException 해당 서버 머신의 네트워크 인터페이스를 읽을 수 없을 경우 발생한다.
	 * @exception LicenseException 파일에서 정보를 추출할수 없을 경우 발생한다.
	 * @exception IOException 변환 작업이 제대로 진행되지 않았을 경우 발생한다.
	 *
	 * @return 라이센스가 유효하면 true 반환.
	 *
	 * @see #checkSystemLicense
	 */
  public boolean checkSystemLicenseB64(String ulcenseB64) throws SocketException, IOException, LicenseException
  {
    X509CertificateFactory ucertf= new X509CertificateFactory();
		X509Certificate ucert = null;
   	try {
			ucert = (X509Certificate)ucertf.engineGenerateCertificate(
						new ByteArrayInputStream(ulcenseB64.getBytes()));
		} catch (CertificateException e) {
   		e.printStackTrace();
		}
    return checkSystemLicense(ucert);
	}
}
