/*
 * Loads one X.509 certificate from a file or a byte array and accepts either raw DER bytes or a
 * PEM block. The file variant reads the bytes and hands them to the byte-array variant, which
 * parses them with the "Lordara" CertificateFactory provider.
 */
package com.lordara.cpv.util;

import com.lordara.cryptox.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertUtil {
	
	public static final String certBeginString = "-----BEGIN CERTIFICATE-----";
	public static final String certEndString = "-----END CERTIFICATE-----";
		
	public static X509Certificate loadCertificate(String certFile) throws IOException,java.io.FileNotFoundException
	{
		File file = new File(certFile);
		// Opened outside the try, so a missing file throws FileNotFoundException to the caller,
		// while any later failure is printed and the method returns null.
		FileInputStream in = new FileInputStream(file);
		try {
			if (in.available() > Integer.MAX_VALUE)
				throw new IOException("too a big file.");

			int size = in.available();
			if (size > Integer.MAX_VALUE || size < Integer.MIN_VALUE)
				throw new IOException();
			byte[] encodedCert = new byte[size];
			in.read(encodedCert);
			in.close();
			return loadCertificate(encodedCert);
		} catch (Exception e) {
			System.err.println(e);
			e.printStackTrace();
		}finally{
			try{ if(in != null) in.close(); }catch(Exception e){}
		}
		return null;
	}

	public static X509Certificate loadCertificate(byte[] encodedCert) throws Exception {
		try {
			boolean isEncoded = false;
			byte[] tmp = encodedCert;
			byte[] tmpData = null;
			byte[] lineHead = certBeginString.getBytes();

			tmpData = new byte[lineHead.length];
			// Copies the first 27 bytes, the length of the header line, and compares them with it
			// to choose between PEM and DER; an input shorter than the header throws, which the
			// catch below rewraps.
			for (int i = 0; i < lineHead.length; i++) {
				tmpData[i] = tmp[i];
			}
			isEncoded = certBeginString.equals(new String(tmpData));

			byte[] binaryCert = null;
			
			if (isEncoded) {
				String base64Cert = new String(encodedCert);
				int start = 0, end = 0;
				// Skips the header plus one following character and stops one character before the
				// footer, so a header and footer each set off by a single newline leave only the
				// Base64 body.
				start = certBeginString.length() + 1;
				end = base64Cert.indexOf(certEndString) - 1;
				base64Cert = base64Cert.substring(start, end);
				binaryCert = Base64Util.decode(base64Cert.getBytes());
			} else {
				binaryCert = encodedCert;
			}
			
			ByteArrayInputStream bais = new ByteArrayInputStream(binaryCert);
			CertificateFactory cf = CertificateFactory.getInstance("X.509","Lordara");
			return (X509Certificate) cf.generateCertificate(bais);

			
		} catch (Exception e) {
			System.out.println("CertificateUtil:loadCertificate:Exception:[" + e.getMessage() + "]");
			throw new Exception(e.toString());
			
		}
}
}
