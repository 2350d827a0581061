/*
 * Turns a license source into a version-specific manager and asks it for a verifier for a named
 * product. Both getVerifier variants hand the stream to loadLicense, which reads it with
 * LicenseFileLoader and picks the v1.0 or v2.0 manager from the reported version. The path-based
 * variant caches each manager by path and reloads only when the file's modification time changes.
 * Both entry points are synchronized on the class, guarding the shared cache and last-seen
 * version.
 */
package com.lordara.license;

import com.lordara.license.v10.LicenseManager_v10;
import com.lordara.license.v2x.LicenseManager_v20;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 라이센스 검사 처리를 위한 메소드 관리 클래스. <br>
 * 이 검사에서 문제점이 있을 경우 발생한 예외처리를 담당함(LicenseException)
 */
public abstract class LicenseManager {
	public static final String DEFAULT_LICENSEFILE = "lordara.lic";

	/**
	 * Maps a path string to the manager loaded from it; entries are replaced on reload and never
	 * removed here.
	 */
	private static final Hashtable f2MTable = new Hashtable();
	/**
	 * Set by every loadLicense call before its checks, so it reflects the most recently read
	 * stream, possibly null, not the cached manager.
	 */
	public static String licenseVersion = null;
	long lastModified = -1;

	/**
	 * 라이센스 절차를 수행한다.<br>
	 * 이미 읽어들인 파일이 변경되지 않았다면 캐시된 정보를 사용한다.
	 * 
	 * @param filePath 라이센스 파일 경로명
	 * @param jarName 제품명
	 * @return LicenseVerifier 
	 * @throws LicenseException
	 * @see com.lordara.license.LicenseVerifier
	 */
	public synchronized static LicenseVerifier getVerifier(String filePath, String jarName)
		throws LicenseException {
		if (filePath == null) {
			throw new LicenseException(LicenseException.NOT_EXIST_FILE,
				"참조된 라이센스 파일경로가 null 입니다");
		}

		LicenseManager lm = (LicenseManager) f2MTable.get(filePath);

		File f = new File(filePath);

		// A cached manager is reused only when the current modification time equals the stored
		// one; a vanished file reports 0, which differs, so it reaches the checks below and fails.
		if ((lm == null) || lm.isUpdateFile(f)) {
			if (!f.isFile()) {
				throw new LicenseException(LicenseException.NOT_EXIST_FILE,
					filePath);
			} else if (!f.canRead()) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
					"라이센스파일(" + filePath
					+ ")을 읽을 수 없습니다. 권한을 확인하여 주십시오.");
			}

			InputStream fis = null;

			try {
				fis = new FileInputStream(filePath);
				lm = loadLicense(fis);
				f2MTable.put(filePath, lm);
				lm.lastModified = f.lastModified();
				return lm.createVerifier(jarName);
			} catch (FileNotFoundException e) {
				throw new LicenseException(LicenseException.NOT_EXIST_FILE,
					filePath);
			} catch (LicenseException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw new LicenseException(LicenseException.UNKNOWN_ERROR,
					e.getMessage());
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {
				}
			}
		}

		// Each call builds a new verifier for jarName even on a cache hit; only the manager is
		// shared.
		return lm.createVerifier(jarName);
	}

	/**
	 * 라이센스 절차를 수행한다.<br><br>
	 * 
	 * @param in
	 *            라이센스 파일 입력 스트림
	 * @param jarName
	 *            제품명
	 *                       
	 * @exception LicenseException
	 *                라이센스 절차 수행중 에러가 발생
	 */
	public synchronized static LicenseVerifier getVerifier(InputStream in, String jarName)
		throws LicenseException {
		LicenseManager lm = null;

		try {
			lm = loadLicense(in);

			return lm.createVerifier(jarName);
		} catch (LicenseException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new LicenseException(LicenseException.UNKNOWN_ERROR,
				e.getMessage());
		} finally {
			try {
				// The caller's stream is closed whether loading succeeds or fails.
				in.close();
			} catch (Exception e) {
			}
		}
	}

	private static LicenseManager loadLicense(InputStream fis)
		throws LicenseException {
		LicenseFileLoader lfl = new LicenseFileLoader();

		try {
			lfl.load(fis);
		} catch (LicenseException e) {
			throw e;
		} catch (Exception e) {
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
									   "라이센스 파일을 읽는도중 오류가 발생하였습니다. "
									   + e.toString());
		}

		LicenseManager lm = null;
		String version = lfl.getVersion();
		licenseVersion = version;

		if (version == null) {
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
		}

		// LicenseFileLoader sets exactly "1.0" for the older certificate format; 2.x files match
		// by prefix, so "2.0.3" selects the v2.0 manager while "2.1" falls through to the
		// unsupported error.
		if (version.equals("1.0")) {
			String tmpContent = lfl.getContent().toString();

			if (tmpContent == null) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
			}
		
			lm = new LicenseManager_v10(tmpContent);
		} else if (version.startsWith("2.0")) {
			String tmpContent = lfl.getContent().toString();

			if (tmpContent == null) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
			}

			lm = new LicenseManager_v20(tmpContent);
		}

		if (lm == null) {
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
									   "해당 라이센스파일 버전("
									   + lfl.getVersion() +
									   ")은 지원되지 않습니다");
		}

		return lm;
	}
	
	public static String getLicenseVersion() {
		return licenseVersion;
	}

	boolean isUpdateFile(File f) {
		if (lastModified != f.lastModified()) {
			return true;
		}

		return false;
	}

	/**
	 * Create verifier for real license check.
	 * @throws LicenseException 
	 */
	protected abstract LicenseVerifier createVerifier(String interfaceName)
		throws LicenseException;
}
