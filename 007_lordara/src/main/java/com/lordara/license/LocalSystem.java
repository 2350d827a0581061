package com.lordara.license;

import com.lordara.license.textpattern.PatternUtil;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * 라이센스가 실질적으로 설치된 로컬 컴퓨터의 상태를 나타낸다. <br>
 * <br>
 * JDK 버전 사용확인 리소소 접근을 위한 클래스 특정 자바 버전에 따른 호환 문제를 이 클래스에서 처리한다.
 */
public final class LocalSystem {
	private static float JDK_VERSION = -1;
	private static String[] LOCAL_HOST_ADDRESSES = null;
	private static String[] CLASSPATH = null;
	private static TimeZone TIME_ZONE = null;

	static Class resourceClass;

	/**
	 * 로컬 호스트의 IP 주소 중 패턴에 맞는 것이 있는지 확인한다.
	 *
	 * @param hostPtn 패턴
	 *
	 * @return 성공여부
	 */
	public synchronized static boolean isLocalHostAddress(String hostPtn) {
		// Looked up once and kept for the life of the JVM. A failed lookup leaves null and is
		// retried on the next call.
		if (LOCAL_HOST_ADDRESSES == null) {
			LOCAL_HOST_ADDRESSES = getLocalHostAddress();
		}

		if (LOCAL_HOST_ADDRESSES == null) {
			return false;
		}

		for (int i = 0; i < LOCAL_HOST_ADDRESSES.length; i++) {
			if (PatternUtil.isPatternMatch(hostPtn, LOCAL_HOST_ADDRESSES[i])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 로컬의 호스트 어드레스의 리스트를 가져온다. 어떠한 Interface 가 맵핑이 되어있는 가는 중요하지 않음
	 *
	 * @return 로컬 호스트 주소 목록, 실패시 null
	 */
	public static String[] getLocalHostAddress() {
		try {
			// From 1.4 on, every address of every network interface is listed. Before that, only
			// the addresses the local host name resolves to are listed.
			if (getJavaVersion() >= (float) 1.4) {
				return getLocalHostAddressJ14H();
			} else {
				String hostAdr = null;
				InetAddress[] adrs = InetAddress.getAllByName(InetAddress
						.getLocalHost().getHostName());

				ArrayList ar = new ArrayList();
				for (int i = 0; i < adrs.length; i++) {
					hostAdr = adrs[i].getHostAddress();
					// 루프백 주소는 제외함.
					if (hostAdr.equals("127.0.0.1")){
						continue;
					}
					ar.add(hostAdr);
				}

				String[] returnAdr = new String[ar.size()];
				ar.toArray(returnAdr);
				return returnAdr;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String[] getLocalHostAddressJ14H() {
		try {
			String hostAdr = null;

			//IP address list
			ArrayList ipsList = new ArrayList();

			Enumeration en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface config = (NetworkInterface)en.nextElement();
				Enumeration ips = config.getInetAddresses();
			

				while (ips.hasMoreElements()) {
					InetAddress inetAddr = (InetAddress) ips.nextElement();
					hostAdr = inetAddr.getHostAddress();
	
					// Only the IPv4 loopback text is skipped. The IPv6 loopback address stays in
					// the list.
					if (hostAdr.equals("127.0.0.1")) {
						continue;
					}
	
					ipsList.add(hostAdr);
					
				}
			}

			String[] returnAdr = new String[ipsList.size()];
			ipsList.toArray(returnAdr);
			return returnAdr;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 실제 로컬 JDK 버전대 정보를 알려준다.
	 *
	 * @return <code>Java</code> 버전 정보 숫자형
	 */
	public static float getJavaVersion() {
		// Uses the first three characters of java.version, so "1.4.2" gives 1.4 and "11.0.2" gives
		// 11.0. If parsing fails, the value stays -1 and is retried on the next call.
		if (JDK_VERSION == -1) {
			try {
				JDK_VERSION = Float.parseFloat(System
						.getProperty("java.version").substring(0, 3));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return JDK_VERSION;
	}

	/**
	 * JAR 내부에 리소스를 읽어들이기 위해 구현된 함수이다. 현재 Class 를 생성하는 ClassLoader
	 * 가 이 리소스를 읽어들일 수 있는 경로에 JAR 파일이 존재해야 한다.
	 *
	 * @param resFileName 리소스 파일 경로 및 이름
	 *
	 * @return 리소스 스트림, 없으면 null
	 */
	public synchronized static InputStream getLocalJarInputStream(
			String resFileName) {
		// The class is loaded once and kept. Resource names without a leading slash resolve
		// relative to that class's package.
		Class c = resourceClass == null?
					(resourceClass = classForName("com.lordara.license.srt.Resource")):
					resourceClass;

		return c.getResourceAsStream(resFileName);
	}

	/**
	 * 현재 JVM 의 실행에 대한 클래스 경로를 가져온다.
	 *
	 * @return classpath 목록
	 */
	public synchronized static String[] getClassPathList() {
		if (CLASSPATH != null) {
			return CLASSPATH;
		}

		String litter = System.getProperty("path.separator");

		// When path.separator is missing or blank, the separator is chosen from os.name.
		if ((litter == null) || litter.trim().equals("")) {
			String OS = System.getProperty("os.name").toUpperCase();
			if (OS.startsWith("WINDOWS")) {
				litter = ";";
			} else {
				litter = ":";
			}
		}
		String cp = System.getProperty("java.class.path");
		StringTokenizer st = new StringTokenizer(cp, litter);
		String[] resultCp = new String[st.countTokens()];

		for (int i = 0; i < resultCp.length; i++) {
			resultCp[i] = st.nextToken();
		}

		return resultCp;
	}

	static TimeZone getKSTimeZone() {
		// 한국 시간대 (GMT+09:00)
		if (TIME_ZONE != null) {
			return TIME_ZONE;
		}
		// A fixed offset, so no daylight saving rules ever apply.
		TIME_ZONE = TimeZone.getTimeZone("GMT+09:00");

		return TIME_ZONE;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Rethrown as an Error so callers do not have to handle a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
