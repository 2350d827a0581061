/*
 * Checks that the Base64 license certificate names a local host address. A failed check and
 * network or IO errors all become LicenseException, and hints go to a stream that can be replaced.
 */
package com.lordara.license.v10;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseVerifier;
import com.lordara.license.LocalSystem;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.SocketException;

/**
 * 실제 라이센스 체크를 담당.
 */
class LicenseVerifier_v10 implements LicenseVerifier
{
	PrintStream ps = null;
	String certData = null;
	static boolean isKeepOffEnv = false;
	/**
	 * Computed once when the class loads: true only on Linux with a Java version of at most 1.3.
	 * It enables the hosts-file hint when a check fails.
	 */
	static
	{
		String os = System.getProperty("os.name").toLowerCase();
		if(os!=null && (os.indexOf("linux") != -1))
			if(LocalSystem.getJavaVersion()<=1.3) isKeepOffEnv = true;
	}

	public LicenseVerifier_v10(String _cert)
	{
		certData = _cert;
		setOut(System.out);
	}

	/**
	 * 라이센스 체크.
	 */
	public void doVerify() throws LicenseException
	{
		LicenseChecker ts = new LicenseChecker();
		try
		{
			if (!ts.checkSystemLicenseB64(certData))
			{
				if (isKeepOffEnv)
				{
					ps.println("Linux OS 환경의 JDK1.4 이하의 시스템에서는 /etc/hosts 의 파일을 변경(실아이피:시스템도메인명)해야 합니다.");
				}
				throw new LicenseException(LicenseException.NOT_GRATED_HOST);
			}
		}
		catch(SocketException se)
		{
			// This handler comes ahead of the IOException one, its superclass, so network failures
			// keep their own message.
			throw new LicenseException(LicenseException.UNKNOWN_ERROR, "네트워크 어드레스 획득 오류 : "+ se.toString());
		}
		catch(IOException ioe)
		{
			throw new LicenseException(LicenseException.UNKNOWN_ERROR, "IO 오류 : "+ ioe.toString());
		}
	}

	/**
	 * 출력 스트림 설정.
	 */
	public void setOut(OutputStream _out)
	{
		if (_out instanceof PrintStream)
			ps = (PrintStream)_out;
		else
			ps = new PrintStream(_out);
	}
}
