/*
 * Demonstration program that reads a DER-encoded certificate from a fixed path and wraps it in
 * CertificateInfo. It prints the serial number in hex and the subject and issuer names, each name
 * fetched with two flag combinations and labelled with the flags passed.
 */
package com.lordara.example.inibase;

import com.lordara.inibase.helper.CertificateInfo;
import com.lordara.x509.X509CertImpl;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.X509Certificate;

public class ExampleCertificateInfo_v104 {
	
	private static X509Certificate loadX509CertificateFile(File file) throws Exception {
		FileInputStream finStream = null;
		try {
			finStream = new FileInputStream(file);
			// The constructor reads the stream before the finally block closes it. A failure while
			// closing is only printed and does not replace the returned certificate.
			return new X509CertImpl(finStream);
		} finally {
			try { if (finStream != null) finStream.close(); } catch(Exception e) { e.printStackTrace(); }
		}
	}

	public static void main(String[] args) throws Exception {
		
		System.out.println("* INIBase v1.0.4");
		System.out.println("* com.lordara.inibase.helper.CertificateInfo");
		
		X509Certificate signCert = loadX509CertificateFile(new File("C:/signCert.der"));
		
		CertificateInfo certificateInfo = new CertificateInfo(signCert);
		
		String serialEvenNumberHex = certificateInfo.getSerialEvenNumberHex();
		System.out.println("- CertificateInfo.getSerialEvenNumberHex() -> " +serialEvenNumberHex);
		
		// The printed labels name the flag pairs (true, false) and (false, true); what each flag
		// changes is decided inside CertificateInfo.
		String upperCaseSubjectDN = certificateInfo.getOptionalSubjectDN(true, false);
		String lowerCaseSubjectDN = certificateInfo.getOptionalSubjectDN(false, true);
		System.out.println("- CertificateInfo.getUpperCaseSubjectDN(true, false) -> " +upperCaseSubjectDN);
		System.out.println("- CertificateInfo.getLowerCaseSubjectDN(false, true) -> " +lowerCaseSubjectDN);
		
		String upperCaseIssuerDN = certificateInfo.getOptionalIssuerDN(true, false);
		String lowerCaseIssuerDN = certificateInfo.getOptionalIssuerDN(false, true);
		System.out.println("- CertificateInfo.getUpperCaseIssuerDN(true, false) -> " +upperCaseIssuerDN);
		System.out.println("- CertificateInfo.getLowerCaseIssuerDN(false, true) -> " +lowerCaseIssuerDN);
		
	}
	
}
