/*
 * Stores the license certificate text and gives it to each verifier that the base manager asks it
 * to create.
 */
package com.lordara.license.v10;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseManager;
import com.lordara.license.LicenseVerifier;

/**
 * LicenseManager
 */
public class LicenseManager_v10 extends LicenseManager {
	String certData = null;

	public LicenseManager_v10(String _cert) {
		certData = _cert;
	}

	/**
	 * 라이센스 Checker 생성.
	 */
	protected LicenseVerifier createVerifier(String _name) throws LicenseException {
		// The name is ignored, so every verifier gets the same certificate text.
		return (LicenseVerifier) new LicenseVerifier_v10(certData);
	}
}
