/*
 * Pulls tagged sections out of a license stream that is read one byte at a time and split on LF
 * bytes. getBytes scans forward for a line equal to the start tag, then gathers lines up to the
 * end tag, rejoining each with a single LF. All calls share the stream position, so tags must be
 * requested in file order; a section already passed is never found.
 */
package com.lordara.license;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class LicenseFileReader {
	InputStream ins = null;

	LicenseFileReader(InputStream argIn) {
		ins = argIn;
	}

	String getString(String startTag, String endTag)
		throws LicenseException, IOException {
		byte[] returnBytes = getBytes(startTag, endTag);

		if (returnBytes == null) {
			return null;
		}

		return new String(returnBytes);
	}

	byte[] getBytes(String startTag, String endTag)
		throws LicenseException, IOException {
		ByteArrayOutputStream tmpData = new ByteArrayOutputStream();
		byte[] readBytes = null;

		while (true) {
			readBytes = readLine();

			if (readBytes == null) { // 끝..
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
					startTag +
					" 시작 태그가 없습니다(파일이 CRLF 단위로 저장되었을 수 있습니다. 라이센스 파일은 바이너리 형태로 취급되어야 합니다)");
			}

			String str = new String(readBytes);

			if (str == null) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
					startTag + " 시작 태그가 없습니다");
			}

			// Matching is exact, so a trailing CR left by a CRLF file keeps every tag line from
			// matching.
			if (str.equals(startTag)) {
				break; //found at first
			}
		}

		while (true) {
			readBytes = readLine();

			if (readBytes == null) { // 끝이면
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
					endTag + " 종료 태그가 없습니다");
			}

			String str = new String(readBytes);

			if (str.equals(endTag)) {
				break;
			}

			tmpData.write(readBytes);
			tmpData.write("\n".getBytes());
		}

		byte[] rBytes = tmpData.toByteArray();

		return rBytes;
	}

	private byte[] readLine() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] readChar = new byte[1];

		while (ins.read(readChar) != -1) {
			if (readChar[0] == 0x0A) {
				break;
			}

			baos.write(readChar);
		}

		// A blank line also returns null, so an empty line hit while searching ends the search
		// just as the end of the stream does.
		if (baos.size() == 0) {
			return null;
		}

		return baos.toByteArray();
	}
}
