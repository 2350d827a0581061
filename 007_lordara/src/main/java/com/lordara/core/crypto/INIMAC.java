package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.MacParameterSpec;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

/**
 * INIMAC 클래스는 MAC(Message Authentication Code)을 생성하기 위한 클래스입니다.<br>
 * javax.crypto.Mac을 쉽게 사용할 수 있도록 구성되었습니다.<br>
 * byte[]로 넘어온 키는 "HMAC" SecretKeyFactory를 통해 SecretKey로 변환됩니다.<br>
 * provider를 지정하지 않는 함수는 이니텍 Security Provider(LordaraProvider.NAME)를 사용합니다.
 * 
 */
public class INIMAC {
	
	static {
		// Runs once, when INIMAC is first initialized, so the provider is registered before any
		// overload looks it up by LordaraProvider.NAME.
		LordaraProvider.addAsProvider();									

		// The switch runs only while both flags are true. cryptoMode is shared, so after one
		// success any other code checking it skips the switch.
		if(INISAFECore.changeMode && INISAFECore.cryptoMode){
			try{
				LordaraProvider.changeMode();								
				INISAFECore.cryptoMode = false;
			} catch (NoSuchMethodError e) {
				// NoSuchMethodError means the linked LordaraProvider has no changeMode().
				// cryptoMode stays true, and the class stays usable with only this notice on
				// stdout.
				System.out.println("");
				System.out.println("[Checklist]");
				System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
				System.out.println("Must use over version 1.4 of JDK/JRE.");
				System.out.println("");
			}
		}	
	}
	
	/**
	 * 인자로 넘어온 문자열에 대하여 MAC값을 생성합니다.<br>
	 * 이니텍 Security Provider를 사용합니다.
	 * 
	 * @param str 문자열
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param key MAC 생성시에 사용되는 키값
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(String str, String algorithm, byte[] key)
			throws Exception {
		
		// getBytes() uses the platform default charset, so the same string can give a different
		// MAC on JVMs with different default encodings.
		byte[] input = str.getBytes();
		// A null key throws NullPointerException here, outside any try block, so it is neither
		// logged to CoreLog nor wrapped.
		return doMac(input, algorithm, LordaraProvider.NAME, key, key.length);
	}
	
	/**
	 * 인자로 넘어온 문자열에 대하여 MAC값을 생성합니다.<br>
	 * 이니텍 Security Provider를 사용합니다.
	 * 
	 * @param str 문자열
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param key MAC 생성시에 사용되는 키값
	 * @param keyLen key의 길이(byte)
	 * @param macLen 생성되는 MAC의 길이(byte)
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(String str, String algorithm, byte[] key, 
			int keyLen, int macLen) throws Exception {

		byte[] input = str.getBytes();
		return doMac(input, algorithm, LordaraProvider.NAME, key, keyLen, macLen);
	}
	
	/**
	 * 인자로 넘어온 문자열에 대하여 MAC값을 생성합니다.<br>
	 * 이니텍 Security Provider를 사용합니다.
	 * 
	 * @param str 문자열
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param key MAC 생성시에 사용되는 키값
	 * @param keyLen key의 길이(byte)
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(String str, String algorithm, byte[] key, 
			int keyLen) throws Exception {

		byte[] input = str.getBytes();
		return doMac(input, algorithm, LordaraProvider.NAME, key, keyLen);
	}
	
	/**
	 * 인자로 넘어온 byte[]에 대하여 MAC값을 생성합니다.<br>
	 * 이니텍 Security Provider를 사용합니다.
	 * 
	 * @param input MAC 생성 대상 데이터
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param key MAC 생성시에 사용되는 키값
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(byte[] input, String algorithm, byte[] key)
			throws Exception {

		return doMac(input, algorithm, LordaraProvider.NAME, key, key.length);
	}
	
	/**
	 * 인자로 넘어온 byte[]에 대하여 MAC값을 생성합니다.<br>
	 * 이니텍 Security Provider를 사용합니다.
	 * 
	 * @param input MAC 생성 대상 데이터
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param key MAC 생성시에 사용되는 키값
	 * @param keyLen key의 길이(byte)
	 * @param macLen 생성되는 MAC의 길이(byte)
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(byte[] input, String algorithm, byte[] key, 
			int keyLen, int macLen) throws Exception {
		
		return doMac(input, algorithm, LordaraProvider.NAME, key, keyLen, macLen);
	}
	
	/**
	 * 인자로 넘어온 byte[]에 대하여 MAC값을 생성합니다.<br>
	 * 이니텍 Security Provider를 사용합니다.
	 * 
	 * @param input MAC 생성 대상 데이터
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param key MAC 생성시에 사용되는 키값
	 * @param keyLen key의 길이(byte)
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(byte[] input, String algorithm, byte[] key, 
			int keyLen) throws Exception {
		
		return doMac(input, algorithm, LordaraProvider.NAME, key, keyLen);
	}
	
	/**
	 * 인자로 넘어온 문자열에 대하여 MAC값을 생성합니다.<br>
	 * 지정한 provider를 사용합니다.
	 * 
	 * @param str 문자열
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param provider 확실히 아는 provider명을 입력해 주십시오.
	 * @param key MAC 생성시에 사용되는 키값
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(String str, String algorithm, String provider, byte[] key)
			throws Exception {

		byte[] input = str.getBytes();
		return doMac(input, algorithm, provider, key, key.length);
	}
	
	/**
	 * 인자로 넘어온 문자열에 대하여 MAC값을 생성합니다.<br>
	 * 지정한 provider를 사용합니다.
	 * 
	 * @param str 문자열
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param provider 확실히 아는 provider명을 입력해 주십시오.
	 * @param key MAC 생성시에 사용되는 키값
	 * @param keyLen key의 길이(byte)
	 * @param macLen 생성되는 MAC의 길이(byte)
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(String str, String algorithm, String provider, byte[] key, 
			int keyLen, int macLen) throws Exception {

		byte[] input = str.getBytes();
		return doMac(input, algorithm, provider, key, keyLen, macLen);
	}
	
	/**
	 * 인자로 넘어온 문자열에 대하여 MAC값을 생성합니다.<br>
	 * 지정한 provider를 사용합니다.
	 * 
	 * @param str 문자열
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param provider 확실히 아는 provider명을 입력해 주십시오.
	 * @param key MAC 생성시에 사용되는 키값
	 * @param keyLen key의 길이(byte)
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(String str, String algorithm, String provider, byte[] key, 
			int keyLen) throws Exception {

		byte[] input = str.getBytes();
		return doMac(input, algorithm, provider, key, keyLen);
	}
	
	/**
	 * 인자로 넘어온 byte[]에 대하여 MAC값을 생성합니다.<br>
	 * 지정한 provider를 사용하며, key는 "HMAC" SecretKeyFactory로 SecretKey로 변환됩니다.
	 * 
	 * @param input MAC 생성 대상 데이터
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param provider 확실히 아는 provider명을 입력해 주십시오.
	 * @param key MAC 생성시에 사용되는 키값
	 * @param keyLen key의 길이(byte)
	 * @param macLen 생성되는 MAC의 길이(byte)
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(byte[] input, String algorithm, String provider, byte[] key, 
			int keyLen, int macLen) throws Exception {

		try {
			// The factory is always "HMAC", whatever the algorithm; algorithm only names the key
			// in SecretKeySpec and selects the Mac later. Only the first keyLen bytes of key are
			// used. A keyLen above key.length makes SecretKeySpec throw IllegalArgumentException,
			// which ends in the generic branch.
			SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("HMAC", provider);
			SecretKey secretkey = secretkeyfactory.generateSecret(new SecretKeySpec(key, 0, keyLen, algorithm));

			// A failure in this nested call is logged there, then caught again below and logged a
			// second time.
			return doMac(input, algorithm, provider, secretkey, macLen);
		} catch (NoSuchAlgorithmException e) {
			// These two catches must come before catch (Exception), because Java rejects a
			// subclass catch placed after its superclass. The rethrown exception carries only the
			// name, not the original stack.
			INISAFECore.CoreLogger(INISAFECore.ERROR, "지원하지 않는 알고리즘 입니다. (알고리즘: " + algorithm + ")");
			throw new NoSuchAlgorithmException("No such algorithm: " + algorithm);
		} catch (NoSuchProviderException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "provider를 찾을 수 없습니다. (provider: " + provider + ")");
			throw new NoSuchProviderException("No such provider: " + provider);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "MAC생성 중 오류가 발생했습니다. " +
					"alg=[" + algorithm + "], " +
					"kLen=[" + keyLen + "], tLen=[" + macLen + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			// The cause is not attached, so callers get an Exception with a null message. The only
			// details are the CoreLog entries, which are written only after setCoreLogger has been
			// called.
			throw new Exception();
		}
	}
	
	/**
	 * 인자로 넘어온 byte[]에 대하여 MAC값을 생성합니다.<br>
	 * 지정한 provider를 사용하며, key는 "HMAC" SecretKeyFactory로 SecretKey로 변환됩니다.
	 * 
	 * @param input MAC 생성 대상 데이터
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param provider 확실히 아는 provider명을 입력해 주십시오.
	 * @param key MAC 생성시에 사용되는 키값
	 * @param keyLen key의 길이(byte)
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(byte[] input, String algorithm, String provider, byte[] key, 
			int keyLen) throws Exception {
		
		try {		
			// This is the same key conversion as the macLen overload, but the nested call
			// initializes the Mac without a parameter spec.
			SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("HMAC", provider);
			SecretKey secretkey = secretkeyfactory.generateSecret(new SecretKeySpec(key, 0, keyLen, algorithm));
			
			return doMac(input, algorithm, provider, secretkey);
		} catch (NoSuchAlgorithmException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "지원하지 않는 알고리즘 입니다. (알고리즘: " + algorithm + ")");
			throw new NoSuchAlgorithmException("No such algorithm: " + algorithm);
		} catch (NoSuchProviderException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "provider를 찾을 수 없습니다. (provider: " + provider + ")");
			throw new NoSuchProviderException("No such provider: " + provider);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "MAC생성 중 오류가 발생했습니다. " +
					"alg=[" + algorithm + "], " +
					"kLen=[" + keyLen + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
	}
	
	/**
	 * 인자로 넘어온 문자열에 대하여 MAC값을 생성합니다.<br>
	 * 이니텍 Security Provider를 사용합니다.
	 * 
	 * @param str 문자열
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param key Mac key
	 * @param macLen mac의 길이(byte)
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(String str, String algorithm, SecretKey key, int macLen)
			throws Exception {

		// The string is encoded with the platform default charset, as in the overloads above.
		return doMac(str.getBytes(), algorithm, LordaraProvider.NAME, key, macLen);
	}
	
	/**
	 * 인자로 넘어온 문자열에 대하여 MAC값을 생성합니다.<br>
	 * 이니텍 Security Provider를 사용합니다.
	 * 
	 * @param str 문자열
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param key Mac key
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(String str, String algorithm, SecretKey key)
			throws Exception {

		return doMac(str.getBytes(), algorithm, LordaraProvider.NAME, key);
	}
	
	/**
	 * 인자로 넘어온 byte[]에 대하여 MAC값을 생성합니다.<br>
	 * 이니텍 Security Provider를 사용합니다.
	 * 
	 * @param input MAC 생성 대상 데이터
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param key Mac key
	 * @param macLen mac의 길이(byte)
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(byte[] input, String algorithm, SecretKey key, int macLen)
			throws Exception {

		return doMac(input, algorithm, LordaraProvider.NAME, key, macLen);
	}
	
	/**
	 * 인자로 넘어온 byte[]에 대하여 MAC값을 생성합니다.<br>
	 * 이니텍 Security Provider를 사용합니다.
	 * 
	 * @param input MAC 생성 대상 데이터
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param key Mac key
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(byte[] input, String algorithm, SecretKey key)
			throws Exception {

		return doMac(input, algorithm, LordaraProvider.NAME, key);
	}
	
	/**
	 * 인자로 넘어온 문자열에 대하여 MAC값을 생성합니다.<br>
	 * 지정한 provider를 사용합니다.
	 * 
	 * @param str 문자열
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param provider 확실히 아는 provider명을 입력해 주십시오.
	 * @param key Mac key
	 * @param macLen mac의 길이(byte)
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(String str, String algorithm, String provider, SecretKey key, int macLen)
			throws Exception {

		return doMac(str.getBytes(), algorithm, provider, key, macLen);
	}
	
	/**
	 * 인자로 넘어온 문자열에 대하여 MAC값을 생성합니다.<br>
	 * 지정한 provider를 사용합니다.
	 * 
	 * @param str 문자열
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param provider 확실히 아는 provider명을 입력해 주십시오.
	 * @param key Mac key
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(String str, String algorithm, String provider, SecretKey key)
			throws Exception {

		return doMac(str.getBytes(), algorithm, provider, key);
	}
	
	/**
	 * 인자로 넘어온 byte[]에 대하여 MAC값을 생성합니다.<br>
	 * 지정한 provider를 사용하며, MAC의 길이는 MacParameterSpec으로 지정됩니다.
	 * 
	 * @param input MAC 생성 대상 데이터
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param provider 확실히 아는 provider명을 입력해 주십시오.
	 * @param key Mac key
	 * @param macLen mac의 길이(byte)
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(byte[] input, String algorithm, String provider, SecretKey key, int macLen) 
	throws Exception {
		byte[] result = null;
		try {
			// A fresh Mac is made per call, and INIMAC has no fields, so nothing carries over
			// between calls.
			Mac mac = Mac.getInstance(algorithm, provider);
			// The requested length reaches the provider only through MacParameterSpec. If the
			// provider rejects this spec, init throws, and the error is reported through the
			// generic branch.
			mac.init(key, new MacParameterSpec(macLen));

			result = mac.doFinal(input);
		} catch (NoSuchAlgorithmException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "지원하지 않는 알고리즘 입니다. (알고리즘: " + algorithm + ")");
			throw new NoSuchAlgorithmException("No such algorithm: " + algorithm);
		} catch (NoSuchProviderException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "provider를 찾을 수 없습니다. (provider: " + provider + ")");
			throw new NoSuchProviderException("No such provider: " + provider);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "MAC생성 중 오류가 발생했습니다. " +
					"alg=[" + algorithm + "], " +
					"provider=[" + provider + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}

		// Reached only after doFinal succeeds; every failure throws, so null is never returned.
		return result;
	}
	
	/**
	 * 인자로 넘어온 byte[]에 대하여 MAC값을 생성합니다.<br>
	 * 지정한 provider를 사용합니다.
	 * 
	 * @param input MAC 생성 대상 데이터
	 * @param algorithm MAC 생성시 사용되는 알고리즘 명
	 * @param provider 확실히 아는 provider명을 입력해 주십시오.
	 * @param key Mac key
	 * @return 생성된 MAC
	 * @throws Exception 예외가 발생한 경우 이 예외가 던저집니다.
	 */
	public byte[] doMac(byte[] input, String algorithm, String provider, SecretKey key) 
	throws Exception {
		byte[] result = null;
		try {
			Mac mac = Mac.getInstance(algorithm, provider);
			// Without a parameter spec, the tag length is the provider's default for the
			// algorithm.
			mac.init(key);

			result = mac.doFinal(input);
		} catch (NoSuchAlgorithmException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "지원하지 않는 알고리즘 입니다. (알고리즘: " + algorithm + ")");
			throw new NoSuchAlgorithmException("No such algorithm: " + algorithm);
		} catch (NoSuchProviderException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "provider를 찾을 수 없습니다. (provider: " + provider + ")");
			throw new NoSuchProviderException("No such provider: " + provider);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "MAC생성 중 오류가 발생했습니다. " +
					"alg=[" + algorithm + "], " +
					"provider=[" + provider + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
		
		return result;
	}
}
