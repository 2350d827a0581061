package com.lordara.license;

import java.io.OutputStream;

/**
 * 제품별 라이센스 정책을 실제로 검사한다. <br>
 * LicenseManager.getVerifier 가 라이센스 파일 버전에 맞는 구현을 돌려준다.
 */
public interface LicenseVerifier {
	/**
	 * 라이센스 정책 검사를 수행한다.
	 * @throws LicenseException 정책에 위배된 경우
	 */
	public void doVerify() throws LicenseException;

	/**
	 * 경고 메시지를 출력할 스트림을 지정한다.
	 * @param out 출력 스트림
	 */
	public void setOut(OutputStream out);
}
