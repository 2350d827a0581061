/*
 * Loads a license file into static fields and offers separate checks on them: an RSA/SHA-1
 * signature over the license fields, a product name match, a host IP match and a date range. A
 * static initializer registers the crypto provider, builds the verifier from an embedded public
 * key and sets a grace deadline twelve hours after class load. init parses the blocks between the
 * begin and end markers, storing each recognised field and the bytes to be verified. The check
 * methods read that shared state, so init must succeed before any of them. A successful signature
 * check is remembered until the next parse.
 */
package com.lordara.license.v15;

import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.INISAFECore;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.security.PublicKey;
import java.security.Signature;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * 라이센스 파일을 읽어 전자서명, 제품, IP, 유효기간을 검증한다.
 */
public class LicenseChecker {

	/**
	 * Set only at the end of a parse that finished without error.
	 */
	private static String licenseFilePath = null;
	private static long lastModifiedDate = 0;
	private static String licenseData = null;
	/**
	 * True once dataVerify has accepted the signature for the current parse; init clears it so a
	 * reparsed file is verified again.
	 */
	private static boolean signAuth = false;

	/**
	 * DER-encoded public key info, parsed once in the static block into the key that verifies
	 * license signatures.
	 */
	private static byte[] encodedPublicKey = {48, -127, -100, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1, 5, 0, 3, -127, -118, 0, 48, -127, -122, 2, -127, -128, 103, 88, 32, 61, -23, -9, 39, -42, -109, -85, 102, -93, -18, 28, 34, -72, -14, 28, -118, 127, -16, -30, 70, 63, 53, -4, 100, -92, -76, 95, 100, -11, -9, -35, 20, -8, -127, -42, -125, 41, 115, -28, 56, -85, -113, -90, 16, 44, 39, -114, 20, 44, 121, -26, -87, 102, -77, 0, -71, -34, 37, 37, 96, 127, -71, 124, -22, 65, -88, 71, 58, 91, -63, -92, 68, 95, -82, 64, 65, -119, 16, 108, -107, -39, -115, 14, 12, -59, -2, 114, 51, -82, 10, -77, 17, -106, -111, -121, 81, 25, -9, -117, 116, -108, -51, -8, -19, 34, -17, 114, 79, -97, 32, -76, 104, -64, 21, 12, 53, -29, 26, -40, 19, -103, -97, -29, 32, 19, 2, 1, 3};

	private static PublicKeyInfo publicKeyInfo;
	private static PublicKey publicKey;
	/**
	 * Shared verifier, bound to the public key once and fed again by each dataVerify call that
	 * gets past its early checks.
	 */
	private static Signature signer = null;
	
	private static int version = 0;
	private static String serialNumber = null;
	private static String site = null;
	private static String usage = null;
	private static String ipAddresses[] = null;
	private static String product = null;
	private static String validity = null;
	/**
	 * sDate and eDate stay null for an unlimited license; exDate is the grace deadline fixed at
	 * class load.
	 */
	private static Date sDate = null, eDate = null, exDate = null;
	/**
	 * Signed field lines of the last block read, joined with no separators and encoded in the
	 * platform default charset.
	 */
	private static byte[] originData = null;
	/**
	 * Base64-decoded value of the Key line; dataVerify passes it to verify, so it holds the
	 * signature bytes.
	 */
	private static byte[] key = null;

	static {


		LordaraProvider.addAsProvider();

		// cryptoMode is cleared only after changeMode returns normally.
		if( INISAFECore.changeMode && INISAFECore.cryptoMode ){

			try{

				LordaraProvider.changeMode();

				INISAFECore.cryptoMode = false;

			}catch(NoSuchMethodError e){

				// A NoSuchMethodError means the provider has no changeMode; the notice is printed
				// and class loading continues.
				System.out.println("");
				System.out.println("[확인 사항]");
				System.out.println("INICrypto v4.0.0 이상을 적용하셔야 합니다.");
				System.out.println("INICrypto 버전이 4.0.0 이상인 경우에는, JDK/JRE버전은 1.4이상을 사용하셔야 합니다.");
				System.out.println("");
			}
		}

		System.out.println("LORDARA Product license check system start...");

		// 만료 후에도 클래스 로딩 시점부터 12시간 동안은 임시로 사용할 수 있다.
		long term = 1000l * 60l * 60l * 12l;
		// 12 h is 43,200,000 ms, counted from class load rather than from expiry, so a JVM restart
		// starts a fresh window.
		long expire = System.currentTimeMillis() + term;
		exDate = new Date(expire);


		try {

			publicKeyInfo = new PublicKeyInfo(encodedPublicKey);
			publicKey = publicKeyInfo.getPublicKey();
			// initVerify binds the embedded public key once for all later checks.
			signer = Signature.getInstance("SHA1withRSA", "Lordara");
			signer.initVerify(publicKey);
		} catch(Exception e) {
			System.err.println("[이니텍 라이센스] 올바르지 않은 공개키 정보 입니다.");
			e.printStackTrace();
		}
	}


	/**
	 * 라이센스 초기화 함수
	 * @param   licFilePath     라이센스 파일 경로
	 */
	public static void init(String licFilePath) throws LicenseException {
		if(licFilePath == null || licFilePath.equals("")) {
			throw new LicenseException("라이센스 파일 경로를 지정하지 않았습니다.");
		}

		File licFile = new File(licFilePath);
		if(!licFile.exists()) {
			throw new LicenseException(licFilePath + " 에 파일이 존재하지 않습니다.");
		}

		if(licenseFilePath != null && licenseFilePath.equals(licFilePath) && lastModifiedDate == licFile.lastModified()) {
			return;
		}

		BufferedReader br = null;
		try {

			// Cleared before reading, so new contents must pass dataVerify again even if parsing
			// later fails.
			signAuth = false;

			br = new BufferedReader( new InputStreamReader(
				new FileInputStream(licFilePath), "euc-kr"));

			String line = null;
			StringBuffer sb = null;

			// Lines outside a block are skipped. Each begin marker starts a new buffer, so the
			// last block supplies originData, while fields it lacks keep earlier values.
			while( (line = br.readLine()) != null ){

				// The nested labelled blocks act as an if/else-if chain: a matched field breaks
				// out to the append below, the Key line and unknown lines skip it via continue,
				// and the end marker's unlabelled break leaves the inner while.
				_If1 : {
					if(! line.equals("-----BEGIN LORDARA LICENSE-----")){

						break _If1;
					}

					sb = new StringBuffer();

					while((line = br.readLine()) != null) {

						 _If2 : {
							if(line.indexOf("Version=") == 0) {

								// A non-numeric Version throws NumberFormatException, which the
								// outer catch turns into a parse LicenseException.
								version = Integer.parseInt(line.substring("Version=".length()));
								break _If2;
							}

							 _If3 : {
								if(line.indexOf("SerialNumber=") == 0) {


									serialNumber = line.substring("SerialNumber=".length());
									break _If3;
								}

								 _If4 : {
									 if(line.indexOf("Site=") == 0) {
										 site = line.substring("Site=".length());
										 break _If4;
									 }

									_If5 : {
										if(line.indexOf("Usage=") == 0) {
											usage = line.substring("Usage=".length());
											break _If5;
										}

										_If6 : {
											if(line.indexOf("IP=") == 0) {
												// An empty list makes split return null, which
												// ipVerify reports as missing IP data.
												ipAddresses = split(line.substring("IP=".length()), ',');
												break _If6;
											}

											_If7 : {
												if(line.indexOf("Product=") == 0) {
													product = line.substring("Product=".length());
													break _If7;
												}

												_If8 : {
													if(line.indexOf("Validity=") == 0)
													{
														validity = line.substring("Validity=".length());

														// Only the exact lowercase word skips date parsing;
														// otherwise the value must be two dash-separated
														// year-month-day dates joined by a tilde.
														if(validity.equals("unlimited")) {
															sDate = eDate = null;
														} else {

															String[] tmp = split(line.substring("Validity=".length()), '~');

															if(tmp == null || tmp.length < 2) {
																// Caught by this method's own catch, so the caller
																// receives it wrapped in the parse-error message.
																throw new LicenseException("유효기간 정보가 정상적이지 않은 라이센스 파일입니다. 정보 : " + line.substring("Validity=".length()));
															}

															String s[] = split(tmp[0].trim(), '-');

															if(s == null || s.length != 3) {
																throw new LicenseException("유효기간 정보가 정상적이지 않은 라이센스 파일입니다. 정보 : " + tmp[0]);
															}

															// Date 생성자는 1900 기준 연도와 0 부터 시작하는 월을 받는다.
															sDate = new Date(Integer.parseInt(s[0]) - 1900, Integer.parseInt(s[1]) - 1, Integer.parseInt(s[2]));

															s = split(tmp[1].trim(), '-');
															if(s == null || s.length != 3) {
																throw new LicenseException("유효기간 정보가 정상적이지 않은 라이센스 파일입니다. 정보 : " + tmp[1]);
															}

															eDate = new Date(Integer.parseInt(s[0]) - 1900, Integer.parseInt(s[1]) - 1, Integer.parseInt(s[2]));
														}

														break _If8;
													}

													// Key 및 그 밖의 줄은 서명 원문에 포함하지 않는다.
													_If9 : {
														if(line.indexOf("Key=") == 0) {
															// continue keeps the Key line out of the signed
															// data.
															key = Base64Util.decode(line.substring("Key=".length()).getBytes());
															continue;
														}

														_If10 : {
															if(line.indexOf("-----END LORDARA LICENSE-----") == 0) {
																break;
															}


														}//End of _If10

														// Any line not matched above is ignored and not
														// signed.
														continue;

													}//End of _If9

												}//End of _If8

											}//End of _If7

										}//End of _If6


									}//End of _If5


								}//End of _If4


							}//End of _If3


						}//End of _If2


							// Field lines are appended verbatim without line breaks, so the signed
							// text is their exact concatenation in file order.
							sb.append(line);
					}

					// Also reached at end of file, so a block without an end marker still yields
					// originData.
					originData = sb.toString().getBytes();
				}
			}

			// On failure, the previous path and any fields set before the error remain.
			licenseFilePath = licFilePath;
		} catch(Exception e){
			throw new LicenseException("라이센스 파일을 파싱하는 도중 오류가 발생 했습니다. Error : " + e.toString());
		}finally {
			try {
				if(br != null) br.close();
			} catch(Exception e) {
			}
		}
	}

	/**
	 * 파일의 데이터에 대한 전자서명 검증 함수
	 */
	public static void dataVerify() throws LicenseException {

		// A file with no block or no Key line fails here.
		if( originData == null || key == null){

			throw new LicenseException("원문 데이터 또는 키 데이터가 없습니다.");
		}

		// Already verified for this parse, so the shared verifier is not fed again.
		if(signAuth) return;

		try{

			// verify resets the Signature object afterwards, so the next call starts from fresh
			// state.
			signer.update(originData);

			if(! signer.verify(key)){

				throw new LicenseException("라이센스의 전자서명값에 문제가 있습니다. 라이센스 정보가 변조되었을 가능성이 있습니다.");
			}

			signAuth = true;

		}catch(Exception e){
			throw new LicenseException("라이센스에 대한 전자서명 검증 도중 오류가 발생했습니다. Error : " + e.toString());
		}
	}

	/**
	 * 해당 제품에 대한 라이센스인지 체크해 주는 함수
	 * @param   productName     라이센스 적용을 위해 체크하려는 제품명
	 */
	public static void productVerify(String productName) throws LicenseException {
		if(product == null) throw new LicenseException("라이센스에 제품에 대한 정보가 없습니다.");
		// Case is ignored by upper-casing both names.
		if(! product.toUpperCase().equals(productName.toUpperCase())) {
			throw new LicenseException("라이센스에 정의된 제품(" + product + ") 과 사용하고자 하는 제품(" + productName + ") 이 일치하지 않습니다.");
		}
	}

	/**
	 * 서버의 IP주소가 라이센스에 정의되어 있는 것인지 체크해 주는 함수
	 */
	public static void ipVerify() throws LicenseException {
		if(ipAddresses == null) {
			throw new LicenseException("라이센스에 IP 정보가 없습니다.");
		}

		InetAddress addrs[] = null;
		try {
			// Every address for the local host name is tried; one address matching any license
			// pattern is enough.
			addrs = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
			for(int j = 0; j < ipAddresses.length; j++) {
				// A pattern must have exactly four dot-separated parts, each a decimal number or
				// *, which matches any octet value.
				String tmp[] = split(ipAddresses[j].trim(), '.');
				for(int i = 0; i < addrs.length; i++) {
					byte[] addr = addrs[i].getAddress();
					int[] ips = new int[4];

					// 주소 바이트를 부호 없는 정수로 변환
					ips[0] = 0x00FF & addr[0];
					ips[1] = 0x00FF & addr[1];
					ips[2] = 0x00FF & addr[2];
					ips[3] = 0x00FF & addr[3];

					// Once b is false, the later octet tests short-circuit; a pattern of four
					// stars matches any four-byte address.
					boolean b = true;
					if(tmp == null || tmp.length != 4) {
						throw new LicenseException("본 호스트에는 라이센스에 정의된 IP 가 존재하지 않습니다.");
					}
					if(b && (tmp[0].equals("*") || (Integer.parseInt(tmp[0]) - ips[0]) == 0))
						b = true;
					else b = false;
					if(b && (tmp[1].equals("*") || (Integer.parseInt(tmp[1]) - ips[1]) == 0))
						b = true;
					else b = false;
					if(b && (tmp[2].equals("*") || (Integer.parseInt(tmp[2]) - ips[2]) == 0))
						b = true;
					else b = false;
					if(b && (tmp[3].equals("*") || (Integer.parseInt(tmp[3]) - ips[3]) == 0))
						b = true;
					else b = false;

					if(b) return;

				}

			}

			throw new LicenseException("본 호스트에는 라이센스에 정의된 IP 가 존재하지 않습니다.");
		} catch(Exception e) {
			// Also wraps the not-found exception thrown above, as well as lookup and number-format
			// errors.
			throw new LicenseException("IP 유효성 체크 도중 오류가 발생했습니다. Error : " + e.toString());
		}
	}

	/**
	 * 유효기간이 되었는지 체크. 유효기간이 지나도 클래스 로딩 후 12시간 동안은 사용할 수 있도록 한다.
	 */
	public static void validityCheck() throws LicenseException {
		if(validity == null) throw new LicenseException("라이센스에 유효기간 정보가 없습니다.");
		if(validity.equals("unlimited")) return;

		if(sDate == null || eDate == null) throw new LicenseException("라이센스에 유효기간 정보가 없습니다.");

		Date today = new Date(System.currentTimeMillis());

		// Truncates the current time to midnight so the range check compares whole days.
		Date cDate = new Date(today.getYear(), today.getMonth(), today.getDate());

		// Both bounds are inclusive: the start day and the end day are valid.
		if(sDate.compareTo(cDate) <= 0 && eDate.compareTo(cDate) >= 0) return;
		else {
			// Outside the range, whether before the start or after the end, use continues until
			// the grace deadline, with a warning printed on each call.
			if(exDate.getTime() >= today.getTime()) {
				Timestamp ts = new Timestamp(exDate.getTime());
				System.err.println("[이니텍 제품 라이센스] " + product + "(라이센스 파일 : " + licenseFilePath + ") 에 대한 라이센스가 만료 되었습니다. 본 제품을 임시로 사용할 수 있는 시간은 " + ts.toString() + " 까지 입니다.");
				return;
			}
			throw new LicenseException("본 제품(" + product + ")에 대한 라이센스가 만료되어 더이상 사용하실 수 없습니다. 임시로 12시간 사용하시려면 Java Application(예 : WAS)을 reboot 해주십시오.");
		}
	}

	/**
	 * Getters return what the last parse stored, null or 0 if no such field line was read;
	 * getIPAddresses returns the internal array itself.
	 */
	public static int getVersion() { return version; }

	public static String getSerialNumber() { return serialNumber; }
	public static String getSite() { return site; }
	public static String getUsage() { return usage; }
	public static String[] getIPAddresses() { return ipAddresses; }
	public static String getProduct() { return product; }
	public static String getValidity() { return validity; }

	/**
	 * Splits on delim outside double quotes, and a quoted run becomes one element without its
	 * quotes. Null or empty input gives null, and a trailing delimiter adds no empty last element.
	 * Splitting a four-part dotted pattern ending in * on '.' gives four strings, the last being
	 * *.
	 */
	private static String[] split(String src, char delim) {
		Vector v = new Vector();
		int start = 0, len = 0;
		boolean quote = false, quoteEnd = false;
		if(src == null || src.equals("")) return null;
		char[] tmp = src.toCharArray();
		for(int i = 0; i < tmp.length; i++) {
			len++;
			// An opening quote moves start past itself and is not counted; a closing quote ends
			// the element at once.
			if(tmp[i] == '\"') {
				if(quote == false) {
					start++;
					len--;
					quote = true;
					quoteEnd = false;
				} else {
					quote = false;
					quoteEnd = true;
				}
			}
			// len - 1 drops the delimiter or closing quote just counted.
			if((tmp[i] == delim && quote == false) || quoteEnd) {
				v.addElement(new String(tmp, start, len - 1));
				len = 0;
				start = i + 1;
				quoteEnd = false;
			}
		}
		// Text after the last delimiter becomes the final element.
		if(start < tmp.length) {
			v.addElement(src.substring(start));
		}

		String[] array = new String[v.size()];
		for(int i = 0; i < array.length; i++) {
			array[i] = (String)v.elementAt(i);
		}

		return array;
	}

}
