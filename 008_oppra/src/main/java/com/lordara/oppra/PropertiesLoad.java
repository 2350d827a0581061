/*
 * Keeps settings from a properties file in static maps and serves them through getProperty. Each
 * getInstance call compares the file's modification time with the last load and reloads when it
 * differs. A reload puts values into a temporary map, may re-decode them with a charset, and then
 * replaces realConf. The access flag marks a load in progress, so readers wait briefly before a
 * lookup.
 */
package com.lordara.oppra;

import com.lordara.inibase.logger.PropertyConfigurator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

class PropertiesLoad {
	private static PropertiesLoad instance;
	/**
	 * Starts true, and each applied load sets it from HotDeploy. While it is false, only a file
	 * saying HotDeploy=true is applied, and PropertyConfigurator is not called.
	 */
	private static boolean deploy = true;
	private static HashMap realConf = new HashMap();
	/**
	 * It is -1 before any load, so the first check on an existing file always reloads.
	 */
	private static long oldTime = -1;
	private static long nowTime = -1;
	private static boolean access = false;

	public static PropertiesLoad getInstance(String filePath) {
		if (instance == null) {
			instance = new PropertiesLoad();
		}
		// Runs on every call, not only the first, so each call is a reload check; a missing file
		// leaves the cache unchanged.
		initialize(filePath, null);
		return instance;
	}

	public static PropertiesLoad getInstance(String filePath, String charSet) {
		if (instance == null) {
			instance = new PropertiesLoad();
		}
		initialize(filePath, charSet);
		return instance;
	}

	private static void initialize(String filePath, String charSet) {
		File conf = new File(filePath);
		if (conf.exists()) {
			nowTime = conf.lastModified();
			System.out.println("1111111111111111111111111" + deploy);
			if (oldTime != nowTime || realConf == null) {
				System.out.println("nowTime : " + nowTime + "   oldTime : "
						+ oldTime);
				oldTime = nowTime;
				System.out.println("nowTime : " + nowTime + "   oldTime : "
						+ oldTime);
				if (deploy) PropertyConfigurator.configure(filePath);
				initialize(conf, charSet, 0);
			}
		}
	}

	private static void initialize(File conf, String charSet, int tryCount) {
		FileInputStream fInStream = null;
		try {
			fInStream = new FileInputStream(conf);
			System.out.println(conf);
			Properties prop = new Properties();
			// Reloading Properties Document
			access = false;
			prop.load(fInStream);
			HashMap tmpConf = analyzeProperties(prop, charSet);
			String hotDeploy = (String) tmpConf.get("HotDeploy");
			System.out.println("222222222222222222222222" + deploy);
			if (deploy || hotDeploy.equals("true")) {
				deploy = Boolean.parseBoolean(hotDeploy);
				System.out.println("333333333333333333333333" + deploy);
				copyRealCache(tmpConf);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Retries recursively, with at most three more attempts and four in all.
			if (tryCount < 3) {
				tryCount++;
				System.out.println("Properties Load : Retry count = "
						+ tryCount);
				initialize(conf, charSet, tryCount);
			}
		} finally {
			access = true;
			if (fInStream != null) try {
				fInStream.close();
			} catch (IOException ioe) {
			}
		}
	}

	private static HashMap analyzeProperties(Properties prop, String chartSet) {
		HashMap tmpConf = new HashMap();
		Enumeration enu = prop.keys();
		while (enu.hasMoreElements()) {
			String key = (String) enu.nextElement();
			String val = prop.getProperty(key);
			// With a charset, each value is re-encoded as ISO-8859-1, the encoding Properties.load
			// reads a stream in, and then decoded with that charset; a charset the JVM lacks drops
			// that key.
			if (chartSet == null || chartSet.trim().length() <= 0)
				tmpConf.put(key, val);
			else {
				try {
					tmpConf.put(key, new String(val.getBytes("ISO-8859-1"),
							chartSet));
				} catch (UnsupportedEncodingException uee) {
					uee.printStackTrace();
				}
			}
		}
		return tmpConf;
	}

	private static void copyRealCache(HashMap tmpConf) {
		realConf.clear();
		// Insert New Data
		String attKey, attVal;
		Iterator iterAtt = tmpConf.keySet().iterator();
		while (iterAtt.hasNext()) {
			attKey = (String) iterAtt.next();
			attVal = (String) tmpConf.get(attKey);
			// Blank values are dropped, so getProperty(key, replace) returns replace for them.
			if (attVal != null && attVal.trim().length() > 0) {
				realConf.put(attKey, attVal);
			}
		}
	}

	private static void checkAccessStatus() {
		// Waits in 100 ms steps, at most ten, then reads anyway; an interrupt ends the wait.
		if (!access) {
			int chk = 0;
			try {
				do {
					chk++;
					Thread.sleep(100);
					if (access || chk >= 10) break;
				} while (true);
			} catch (InterruptedException ie) {
				// do nothing
			}
		}
	}

	public static String getProperty(String key) {
		checkAccessStatus();
		if (realConf.containsKey(key)) {
			return (String) realConf.get(key);
		}
		else {
			System.out.println("[warning] Cache\ub41c \uc124\uc815\uc815\ubcf4\uac00 \uc5c6\uc2b5\ub2c8\ub2e4. : " + key);
			return null;
		}
	}

	public static String getProperty(String key, String replace) {
		checkAccessStatus();
		if (realConf.containsKey(key)) {
			return (String) realConf.get(key);
		} else return replace;
	}
}
