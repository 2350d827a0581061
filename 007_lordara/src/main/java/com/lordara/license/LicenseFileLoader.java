package com.lordara.license;

import com.lordara.license.crypto.CryptoService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <code>InputStream</code> 데이터를 읽어 들여 라이센스 항목을 저장하는 데 사용됩니다.
 */
public final class LicenseFileLoader {
	String version;
	byte[] content = null;
	StringBuffer returnContent = null;
	String sign;

	/**
	 * 라이센스 항목들을 읽어들여 검사하는 메소드입니다.
	 *
	 * @param in <code>InputStream</code> 요소
	 * @exception LicenseException 라이센스가 유효하지 않은 경우 발생하는 정책 위배에 대한 오류
	 * @exception IOException <code>InputStream</code>에서 읽어들이는 과정에서 발생하는 오류 메시지
	 */
	public void load(InputStream in) throws LicenseException, IOException {
		// The whole stream is buffered first so it can be inspected twice: once for the 1.0
		// format, then, after reset, for the tagged 2.x format.
		byte[] readBuffer = new byte[1024];
		ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
		int readbyte = 0;
		
		while (true) {
			readbyte = in.read(readBuffer);
			if (readbyte == -1) {
				break;
			}

			tempOut.write(readBuffer, 0, readbyte);
		}

		// 이전버전 checking
		ByteArrayInputStream inBis = new ByteArrayInputStream(
			tempOut.toByteArray());

		if (preCheckV10(inBis)) {
			version = "1.0";
			content = tempOut.toByteArray();
			return;
		}

		// 2.x 대 license file
		inBis.reset();

		LicenseFileReader lfr = new LicenseFileReader(inBis);
		version = lfr.getString("<version>", "</version>");
		content = lfr.getBytes("<licensed-products>", "</licensed-products>");
		sign = lfr.getString("<signature>", "</signature>");

		if (sign == null) {
			throw new LicenseException(999, "Signature is null");
		}

		verifySignature();
	}

	/**
	 * Reads only as many bytes as the PEM header. A 1.0 file starts either with that header or
	 * with the bytes 0x30 0x82. Input shorter than the header hits EOF and counts as not 1.0.
	 */
	boolean preCheckV10(InputStream inBis) {
		try {
			String compareStr = "-----BEGIN CERTIFICATE-----";
			byte checkBuff[] = new byte[compareStr.getBytes().length];

			DataInputStream in = new DataInputStream(inBis);
			in.readFully(checkBuff);

			if (checkBuff[0] == 0x30 && (checkBuff[1] & 0xFF) == 0x82) {
				return true;
			}

			String s = new String(checkBuff);

			if (!s.equals(compareStr)) {
				return false;
			}

			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 라이센스의 버전 정보를 리턴합니다.
	 *
	 * @return 문자열 형태의 라이센스 버전 정보
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * 라이센스 정보를 가져옵니다.
	 *
	 * @return 라이센스 정보를 가져옵니다.
	 */
	public StringBuffer getContent() {
		// Decoded once with the platform charset. Later calls return the same StringBuffer, so
		// callers share it.
		if (returnContent == null) {
			returnContent = new StringBuffer(new String(content));
		}

		return returnContent;
	}
	
	private void verifySignature() throws LicenseException {
		try {
			// Only the licensed-products block is checked against the signature. The version line
			// is not covered by it.
			if (!CryptoService.verifySignature(sign, content)) {
				throw new LicenseException(LicenseException.INVALID_SIGN, "원문과 다릅니다");
			}
		} catch (LicenseException e) {
			// Rethrown unchanged so the specific code and message are not rewrapped by the generic
			// catch below.
			throw e;
		} catch (Exception e) {
			throw new LicenseException(LicenseException.INVALID_SIGN, e.toString());
		}
	}
}
