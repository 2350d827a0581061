/*
 * Wraps provider Cipher, SecretKeyFactory and KeyGenerator calls into helpers for symmetric,
 * asymmetric, buffered, stream, file and password encryption. Most overloads only fill in
 * LordaraProvider.NAME, wrap a raw IV in an IvParameterSpec, or turn raw key bytes into a
 * SecretKey through Symmetric_makeSessionKey. They then hand off to one worker per family:
 * Symmetric_encrypt(Key, IvParameterSpec, ...), doSymmetric, bufferEncrypt(Key, ...), doAsymmetric
 * and doFileEncrypt(Key, ...). getSymmetricKeyAlg takes the key algorithm from the text before the
 * first slash of a transformation, and checkCipherMode reads the mode segment to decide whether
 * the IV reaches init. Most workers log known JCE failures through INISAFECore.CoreLogger and
 * rethrow a new exception of the same type that carries the original's text.
 */
package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.exception.INICoreException;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.pkcs.pkcs5.PKCS5Manager;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherInputStream;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.KeyGenerator;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * 암/복호화 관련 클래스<br>
 * 암/복호화와 관련된 Type (Block cipher, Stream Cipher 또는 대칭키, 비대칭키)에 관련된 함수를 모아놓은 클래스 <br>
 * 각각의 메소드들은 Transformation(알고리즘) 입력을 기준으로 호출하게 되면 그에 적합한 Type의 호출에 맞는 메소드를 호출한다. <br>
 * @see com.lordara.core.INISAFECore
 * @see com.lordara.core.exception.INICoreException
 */
public class INICipher
{
  //버퍼크기 상수값
  private int BUF_SIZE = 1024;
  //패스워드 암호화 기본 IV
  private byte[] iv={(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
                     (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
  //패스워드 암호화 기본 키
  private byte[] sk={(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
                     (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
  
  static  {
    // Runs once when the class loads, so the provider is registered before any method below asks
    // for it by LordaraProvider.NAME.
    LordaraProvider.addAsProvider();
    
    // The mode switch happens only when both INISAFECore flags are true, and cryptoMode is cleared
    // after a successful changeMode call so the flag no longer requests the switch.
    if(INISAFECore.changeMode == true && INISAFECore.cryptoMode == true) {
      try {
        LordaraProvider.changeMode();      
        INISAFECore.cryptoMode = false;
      } catch (NoSuchMethodError e) {
        // NoSuchMethodError is caught here rather than propagated, so class loading still
        // completes when changeMode is not available. The checklist goes to standard output, not
        // CoreLogger, and cryptoMode stays true in that case.
        System.out.println("");
        System.out.println("[Checklist]");
        System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
        System.out.println("Must use over version 1.4 of JDK/JRE.");
        System.out.println("");
      }
    }    
  }
  
  /** 
   * 대칭키 암호화 메소드(키 생성 포함).<p>
   * 주어진 키 알고리즘으로 SecretKey를 생성한 후 암호화를 수행한다.
   * 
   * @param key - 암호화를 위한 키
   * @param iv - 블록암호 모드인 경우 IV값
   * @param transformation - 암호화 알고리즘+블록암호모드+패딩 (Ex. "SEED/CBC/PKCS5Padding", "AES/CFB/NoPadding" ...) 
   * @param keyAlgorithm - 키 알고리즘(Ex. SEED ...)
   * @param plain - 암호화하고자 하는 평문 데이터
   * @return
   * 	byte[] - 암호화된 데이터
   * @throws Exception 
   * @see com.lordara.core.INISAFECore
   */

	public byte[] Symmetric_encrypt(byte[] key, byte[] iv, String transformation, String keyAlgorithm, byte[] plain) throws Exception {
		// Passes the default provider name on. The key type comes from the explicit keyAlgorithm
		// argument, not from the transformation.
		return Symmetric_encrypt(key, iv, transformation, keyAlgorithm, plain, LordaraProvider.NAME);
	}	
  
  public byte[] Symmetric_encrypt(byte[] key, IvParameterSpec iv, String transformation, String keyAlgorithm, byte[] plain) throws Exception {
    return Symmetric_encrypt(key, iv, transformation, keyAlgorithm, plain, LordaraProvider.NAME);    
  }
  
  /**
   * Symmetric_makeSessionKey trims keyAlgorithm to the text before any slash, so "SEED" and
   * "SEED/CBC/PKCS5Padding" both give a SEED key here.
   */
  public byte[] Symmetric_encrypt(byte[] key, IvParameterSpec iv, String transformation, String keyAlgorithm, byte[] plain, String providerName) throws Exception {
    SecretKey keySpec =null;
    
    keySpec = Symmetric_makeSessionKey(key, keyAlgorithm, providerName);
    return Symmetric_encrypt(keySpec, iv, transformation, plain, providerName);
  }  
	
  public byte[] Symmetric_encrypt(byte[] key, byte[] iv, String transformation, byte[] plain) throws Exception {
    return Symmetric_encrypt(key,iv,transformation,plain,LordaraProvider.NAME);
  }
  
  public byte[] Symmetric_encrypt(byte[] key, byte[] iv, String transformation, byte[] plain, String providerName) throws Exception {
    // The IvParameterSpec is built even for modes that take no IV. checkCipherMode in the worker
    // decides whether it is actually passed to init.
    IvParameterSpec v = new IvParameterSpec(iv);
    return Symmetric_encrypt(key,v,transformation,plain,providerName);
  }
  
  public byte[] Symmetric_encrypt(byte[] key, IvParameterSpec iv, String transformation, byte[] plain) throws Exception {
    return Symmetric_encrypt(key, iv, transformation, plain, LordaraProvider.NAME);
  }  
  /** 
   * 대칭키 암호화 메소드.<p>
   * transformation의 알고리즘으로 SecretKey를 생성하여 암호화를 수행한다.<p>
   * 
	 * @param key - 암호화를 위한 비밀키
	 * @param iv - 블록암호 모드(CBC, CFB, OFB)인 경우 사용되는 IV값
	 * @param transformation - 암호화 알고리즘+블록암호모드+패딩 (EX. SEED/CBC/PKCS5Padding ...)
	 * @param plain - 평문 데이터	 
	 * @param providerName - provider 이름
	 * @return byte[] - 암호화된 데이터
	 * @see com.lordara.core.INISAFECore
	 * @throws Exception
	 */
 	public byte[] Symmetric_encrypt(byte[] key, IvParameterSpec iv, String transformation, byte[] plain, String providerName) throws Exception {
    // Derives the key algorithm from the transformation, e.g. "SEED/CBC/PKCS5Padding" gives
    // "SEED". The result is null only for a null or empty transformation.
    String alg = getSymmetricKeyAlg(transformation);
    
    if(alg == null) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"SecretKeyAlgorithm 값이 존재하지 않습니다. 알고리즘 값을 확인해주세요: "+transformation);
      throw new NoSuchAlgorithmException("SecretKeyAlgorithm does not exist. Check the algorithm value.(Algorithm: "+transformation+")");
    }
    
    // alg has no slash left, so the second trim inside Symmetric_makeSessionKey leaves it
    // unchanged.
    SecretKey keySpec = Symmetric_makeSessionKey(key,alg,providerName);    
    
    return Symmetric_encrypt(keySpec, iv, transformation, plain, providerName);
	}
  
  public byte[] Symmetric_encrypt(byte[] key, byte[] iv, String transformation, String keyAlgorithm, byte[] plain, String providerName) throws Exception {
    // Unlike the overload above, the raw IV is wrapped inline. The key algorithm is still the
    // caller's choice, independent of the transformation.
    SecretKey keySpec = Symmetric_makeSessionKey(key, keyAlgorithm, providerName);
    return Symmetric_encrypt(keySpec, new IvParameterSpec(iv), transformation, plain, providerName);
  }
  
  /**
   * Overloads taking a ready Key skip key construction entirely. Key and transformation must agree
   * on the algorithm, because nothing here checks that.
   */
  public byte[] Symmetric_encrypt(Key keySpec, byte[] iv, String transformation, byte[] plain) throws Exception {
    return Symmetric_encrypt(keySpec, new IvParameterSpec(iv), transformation, plain, LordaraProvider.NAME);
  }
  
  public byte[] Symmetric_encrypt(Key keySpec, byte[] iv, String transformation, byte[] plain, String providerName) throws Exception {
    return Symmetric_encrypt(keySpec, new IvParameterSpec(iv), transformation, plain, providerName);
  }
  
  public byte[] Symmetric_encrypt(Key keySpec, IvParameterSpec iv, String transformation, byte[] plain) throws Exception {
    return Symmetric_encrypt(keySpec, iv, transformation, plain, LordaraProvider.NAME);
  }
  
  /** 
   * 대칭키 암호화 메소드.<p>
   * 주어진 Key로 암호화를 수행한다. 블록암호 모드(CBC, CFB, OFB)인 경우에만 IV를 사용한다.
   * 
	 * @param keySpec - 암호화를 위한 비밀키
	 * @param iv - IV값
	 * @param transformation - 암호화 알고리즘+블록암호모드+패딩 (EX. SEED/CBC/PKCS5Padding ...)
	 * @param plain - 평문 데이터	 
	 * @param providerName - provider 이름
	 * @return byte[] - 암호화된 데이터
	 * @throws Exception
   */
  public byte[] Symmetric_encrypt(Key keySpec, IvParameterSpec iv, String transformation, byte[] plain, String providerName) throws Exception {
    Cipher cipher=null;
    byte[] encrypted = null;
    
    // Provider lookup failures are logged in Korean and rethrown as the same exception type, so
    // callers can still catch them by type.
    try {
      cipher = Cipher.getInstance(transformation, providerName);
    }
    catch(NoSuchAlgorithmException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"지원하지 않는 알고리즘 입니다. (알고리즘: "+transformation+")");      
      throw new NoSuchAlgorithmException("NoSuchAlgorithm: "+transformation);
    }	catch(NoSuchPaddingException e) {
      // The logged padding name is everything after the last slash. For "AES/CBC/PKCS5Padding" idx
      // is 7 and substring(8) gives "PKCS5Padding"; with no slash idx is -1 and the whole string
      // is logged.
      int idx = transformation.lastIndexOf("/");
      INISAFECore.CoreLogger(INISAFECore.ERROR,"지원하지 않는 패딩 형식입니다. (패딩: "+transformation.substring(idx+1)+")");      
      throw new NoSuchPaddingException("NoSuchPaddingException : "+e.toString());
    } catch(NoSuchProviderException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"provider를 찾을 수 없습니다. (provider: "+providerName+")");      
      throw new NoSuchProviderException("NoSuchProvider: "+providerName);
    }    
    
    try {
      // Only modes accepted by checkCipherMode get the IV. For "SEED/ECB/PKCS5Padding" or a bare
      // "SEED" the two-argument init runs and iv is not used.
      if(checkCipherMode(transformation))
        cipher.init(Cipher.ENCRYPT_MODE,keySpec,iv);
      else 
        cipher.init(Cipher.ENCRYPT_MODE,keySpec);
      
      // A single doFinal processes the whole array, so the output length follows the padding. For
      // example, 20 bytes with a 16-byte block and PKCS5Padding give 32 bytes.
      encrypted = cipher.doFinal(plain);
      
    } catch(InvalidKeyException e) {
      // Only the key's algorithm name is logged, never its bytes.
      INISAFECore.CoreLogger(INISAFECore.ERROR,"잘못된 암호화키 입니다. (key: "+keySpec.getAlgorithm()+")");
      throw new InvalidKeyException("InvalidKeyException : "+e.toString());
      
    } catch(InvalidAlgorithmParameterException e) {      
      INISAFECore.CoreLogger(INISAFECore.ERROR,"잘못된 알고리즘 파라미터입니다. (알고리즘: "+transformation+")");
      // Parameter, block-size and state errors also write a stack trace to the core logger; key
      // and padding errors log only the message.
      LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
      throw new InvalidAlgorithmParameterException("InvalidAlgorithmParameterException : "+e.toString());
      
    } catch(BadPaddingException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"패딩이 잘못되었습니다. 암/복호화 키쌍등이 맞는지 확인해주세요. ");
      throw new BadPaddingException("BadPaddingException : "+e.toString());					
      
    } catch(IllegalBlockSizeException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"암호화 시 오류가 발생했습니다.");
      LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
      throw new IllegalBlockSizeException("IllegalBlockSizeException : "+e.toString());
    } catch(IllegalStateException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"암호화 시 오류가 발생했습니다.");
      LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
      throw new IllegalStateException("IllegalStateException : "+e.toString());
    }
    
    // Every failure path above throws, so a value is returned only after doFinal succeeds.
    return encrypted;
  }
  
  public byte[] Symmetric_decrypt(byte[] key, byte[] iv, String transformation, byte[] cipher) throws Exception {
    return Symmetric_decrypt(key, iv, transformation, cipher, LordaraProvider.NAME);
  }
	
	public byte[] Symmetric_decrypt(byte[] key, byte[] iv, String transformation, byte[] cipher, String providerName) throws Exception {
    // Wraps the raw IV and then takes the transformation-derived key path.
    IvParameterSpec v = new IvParameterSpec(iv);
    return Symmetric_decrypt(key,v,transformation,cipher,providerName);    
  }
  
  public byte[] Symmetric_decrypt(byte[] key, byte[] iv, String transformation, String keyAlgorithm, byte[] cipher) throws Exception {
    return Symmetric_decrypt(key, iv, transformation, keyAlgorithm, cipher, LordaraProvider.NAME);
  }
  
  public byte[] Symmetric_decrypt(byte[] key, byte[] iv, String transformation, String keyAlgorithm, byte[] cipher, String providerName) throws Exception {
    // This path builds the key from the explicit keyAlgorithm and uses the given providerName for
    // both key and cipher.
    IvParameterSpec v = new IvParameterSpec(iv);
    return Symmetric_decrypt(key,v,transformation,keyAlgorithm,cipher,providerName);    
  }

  public byte[] Symmetric_decrypt(byte[] key, IvParameterSpec iv, String transformation, byte[] cipher) throws Exception {
    return Symmetric_decrypt(key, iv, transformation, cipher, LordaraProvider.NAME);
  }
  
  public byte[] Symmetric_decrypt(byte[] key, IvParameterSpec iv, String transformation, String keyAlgorithm, byte[] cipher) throws Exception {
    SecretKey keySpec =null;
            
    // This overload has no provider parameter: both the key and the cipher come from the default
    // provider.
    keySpec = Symmetric_makeSessionKey(key, keyAlgorithm);
    
    return Symmetric_decrypt(keySpec, iv, transformation, cipher, LordaraProvider.NAME);
    
  }
  
  /** 
	 * 대칭키 복호화 메소드.<p>
	 * transformation의 알고리즘으로 SecretKey를 생성하여 복호화를 수행한다.<p>
	 *
	 * @param key - 복호화를 위한 비밀키
	 * @param iv - 블록암호 모드(CBC, CFB, OFB)인 경우 사용되는 IV값
	 * @param transformation - 암호화 알고리즘+블록암호모드+패딩 (EX. SEED/CBC/PKCS5Padding ...)
	 * @param cipher - 암호문 데이터	 
	 * @param providerName - provider 이름
	 * @return byte[] - 복호화된 데이터
	 * @throws Exception
	 */  
  public byte[] Symmetric_decrypt(byte[] key, IvParameterSpec iv, String transformation, byte[] cipher, String providerName) throws Exception {
    // Same derivation as in encryption. The key algorithm must appear before the first slash of
    // the transformation.
    String alg = getSymmetricKeyAlg(transformation);
    
    if(alg == null) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"알고리즘에 해당하는 SecretKeyAlgorithm을 찾을 수 없습니다. (알고리즘: "+transformation+")");
      throw new NoSuchAlgorithmException("SecretKeyAlgorithm does not exist. Check the algorithm value(Algorithm: "+transformation+")");
    }    

    // Encryption and decryption derive the key the same way, so identical key bytes and
    // transformation give a matching key.
    SecretKey keySpec = Symmetric_makeSessionKey(key,alg,providerName);
    
    return Symmetric_decrypt(keySpec, iv, transformation, cipher, providerName);
  }
  
  public byte[] Symmetric_decrypt(byte[] key, IvParameterSpec iv, String transformation, String keyAlgorithm, byte[] cipher, String providerName) throws Exception {
    // Explicit keyAlgorithm variant with a chosen provider; the result goes to the Key-based
    // decrypt.
    SecretKey keySpec = Symmetric_makeSessionKey(key, keyAlgorithm, providerName);
    return Symmetric_decrypt(keySpec, iv, transformation, cipher, providerName);
  }
  
  public byte[] Symmetric_decrypt(Key keySpec, byte[] iv, String transformation, byte[] cipher) throws Exception {
    return Symmetric_decrypt(keySpec, iv, transformation, cipher, LordaraProvider.NAME);
  }
  
  public byte[] Symmetric_decrypt(Key keySpec, byte[] iv, String transformation, byte[] cipher, String providerName) throws Exception {
    return Symmetric_decrypt(keySpec, new IvParameterSpec(iv), transformation, cipher, providerName);
  }
  
  public byte[] Symmetric_decrypt(Key keySpec, IvParameterSpec iv, String transformation, byte[] cipher) throws Exception {
    return Symmetric_decrypt(keySpec, iv, transformation, cipher, LordaraProvider.NAME);
  }
  
  public byte[] Symmetric_decrypt(Key keySpec, IvParameterSpec iv, String transformation, byte[] cipher, String providerName) throws Exception {
    // Decryption is the DECRYPT_MODE case of doSymmetric. Encryption keeps its own copy of this
    // logic in Symmetric_encrypt, so changes to error handling or IV selection must be made in
    // both places.
    return doSymmetric(Cipher.DECRYPT_MODE, keySpec, iv, transformation, cipher, providerName);
  }
  
  public byte[] doSymmetric(int mode, Key keySpec, IvParameterSpec iv, String transformation, byte[] cipher) throws Exception {
    return doSymmetric(mode, keySpec, iv, transformation, cipher, LordaraProvider.NAME);
  }
  
  /**
   * Byte-array IV overloads wrap the IV and default the provider before reaching the six-argument
   * worker.
   */
  public byte[] doSymmetric(int mode, Key keySpec, byte[] iv, String transformation, byte[] cipher) throws Exception {
    return doSymmetric(mode, keySpec, iv, transformation, cipher, LordaraProvider.NAME);
  }
  
  public byte[] doSymmetric(int mode, Key keySpec, byte[] iv, String transformation, byte[] cipher, String providerName) throws Exception {
    IvParameterSpec v = new IvParameterSpec(iv);
    return doSymmetric(mode, keySpec, v, transformation, cipher, providerName);
  }
    
  /**
   * mode goes straight to init, so this worker also accepts Cipher.ENCRYPT_MODE, not just
   * decryption.
   */
  public byte[] doSymmetric(int mode, Key keySpec, IvParameterSpec iv, String transformation, byte[] cipher, String providerName) throws Exception {
    Cipher obj=null;
    byte[] orig = null;
    
    try{
      
      obj = Cipher.getInstance(transformation, providerName);
      
    }catch(NoSuchAlgorithmException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"지원하지 않는 알고리즘 입니다. (알고리즘: "+transformation+")");      
      throw new NoSuchAlgorithmException("NoSuchAlgorithm: "+transformation);
    }	catch(NoSuchPaddingException e) {
      int idx = transformation.lastIndexOf("/");
      INISAFECore.CoreLogger(INISAFECore.ERROR,"지원하지 않는 패딩 형식입니다. (패딩: "+transformation.substring(idx+1)+")");
      throw new NoSuchPaddingException("NoSuchPaddingException : "+e.toString());
    } catch(NoSuchProviderException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"provider를 찾을 수 없습니다. (provider: "+providerName+")");
      throw new NoSuchProviderException("NoSuchProvider: "+providerName);
    }  
    
    try {
      // IV selection follows the same rule as Symmetric_encrypt, so both directions agree on
      // whether an IV is used for a given transformation.
      if(checkCipherMode(transformation))
        obj.init(mode, keySpec, iv);
      else
        obj.init(mode, keySpec);
      // A single-shot doFinal: the whole input array must be present in memory.
      orig = obj.doFinal(cipher);  
      
    } catch(InvalidKeyException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"잘못된 암호화키 입니다. (key: "+keySpec.getAlgorithm()+")");
      throw new InvalidKeyException("InvalidKeyException : "+e.toString());
      
    } catch(InvalidAlgorithmParameterException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"잘못된 암호화 파라미터 입니다. (알고리즘: "+transformation+")");
      LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
      throw new InvalidAlgorithmParameterException("InvalidAlgorithmParameterException : "+e.toString());
      
    } catch(BadPaddingException e) {
      // On decryption, a padding failure usually means the key, IV or transformation differs from
      // the one used to encrypt.
      INISAFECore.CoreLogger(INISAFECore.ERROR,"패딩이 잘못되었습니다. 암/복호화 키쌍을 확인해주세요.");
      throw new BadPaddingException("BadPaddingException : "+e.toString());
      
    } catch(IllegalBlockSizeException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"암/복호화 시 오류가 발생했습니다.");
      LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
      throw new IllegalBlockSizeException("IllegalBlockSizeException : "+e.toString());
    } catch(IllegalStateException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"암/복호화 시 오류가 발생했습니다.");
      LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
      throw new IllegalStateException("IllegalStateException : "+e.toString());
    }
    
    return orig;
  }
  
  /** 
   * 대칭키 암호화 메소드
   * 버퍼크기설정 가능
   */
  public byte[] bufferEncrypt(byte[] key, IvParameterSpec iv, int bufSize, String transformation, String algorithm, byte[] plain) throws Exception {
    // Overloads without bufSize use the BUF_SIZE field, 1024 bytes.
    return bufferEncrypt(key,iv,bufSize,transformation,algorithm,plain,LordaraProvider.NAME);
  }
  
  public byte[] bufferEncrypt(byte[] key, byte[] iv, String transformation, String algorithm, byte[] plain) throws Exception {
    return bufferEncrypt(key,new IvParameterSpec(iv),transformation,algorithm,plain);
  }
  
  public byte[] bufferEncrypt(byte[] key, IvParameterSpec iv, String transformation, String algorithm, byte[] plain) throws Exception {
    return bufferEncrypt(key,iv,transformation,algorithm,plain,LordaraProvider.NAME);
  }
  
  public byte[] bufferEncrypt(byte[] key, IvParameterSpec iv, String transformation, String algorithm, byte[] plain, String providerName) throws Exception {
    return bufferEncrypt(key,iv,BUF_SIZE,transformation,algorithm,plain,providerName);
  }
  
  public byte[] bufferEncrypt(byte[] key, IvParameterSpec iv, int bufSize, String transformation, String algorithm, byte[] plain, String providerName) throws Exception {
    SecretKey keySpec =null;
    
    // The key is built from the explicit algorithm argument before the Key-based worker runs.
    keySpec = Symmetric_makeSessionKey(key, algorithm ,providerName);    
    
    return bufferEncrypt(keySpec,iv,bufSize,transformation,plain,providerName);
  }  
  
  public byte[] bufferEncrypt(Key keySpec, byte[] iv, String transformation, byte[] plain) throws Exception {
    return bufferEncrypt(keySpec,new IvParameterSpec(iv),transformation,plain);
  }
  
	public byte[] bufferEncrypt(Key keySpec, IvParameterSpec iv, String transformation, byte[] plain) throws Exception {
    // This overload fills in both the default buffer size and the default provider.
    return bufferEncrypt(keySpec,iv,BUF_SIZE,transformation,plain,LordaraProvider.NAME);
  }
  
  public byte[] bufferEncrypt(Key keySpec, byte[] iv, int bufSize, String transformation, byte[] plain, String providerName) throws Exception {
    return bufferEncrypt(keySpec,new IvParameterSpec(iv),bufSize,transformation,plain,providerName);
  }
  
  public byte[] bufferEncrypt(Key keySpec, IvParameterSpec iv, int bufSize, String transformation, byte[] plain) throws Exception {
    return bufferEncrypt(keySpec,iv,bufSize,transformation,plain,LordaraProvider.NAME);
  }
  
  public byte[] bufferEncrypt(Key keySpec, IvParameterSpec iv, int bufSize, String transformation, byte[] plain, String providerName) throws Exception {
    Cipher cipher = null;
    int buf_size = 0;
    int inLen = 0, outLen = 0;
    int offset = 0, roffset = 0;
    int lastLen = 0;
    byte[] encrypted = null;
        
    try{
      // Unlike the other symmetric workers, this one always passes iv to init, whatever the mode.
      cipher = Cipher.getInstance(transformation, providerName);
      
      cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
      
      buf_size = bufSize;
      inLen = plain.length;
      // The output array is sized once from getOutputSize for the whole input, so update and
      // doFinal can write into it at roffset without growing it.
      outLen = cipher.getOutputSize(inLen);
      encrypted = new byte[outLen];
      
      // Chunking happens only when the input is longer than one buffer; otherwise the whole input
      // goes to doFinal at offset 0.
      if(buf_size < plain.length) {
        try {
          // The loop always leaves the tail for doFinal. With 2500 bytes and bufSize 1024, updates
          // run at offsets 0 and 1024, offset becomes 2048, and doFinal gets the last 452 bytes.
          while(offset < inLen - buf_size) {            
            // roffset adds what update actually wrote, which can be less than buf_size when the
            // cipher holds back a partial block.
            roffset += cipher.update(plain,offset,buf_size,encrypted,roffset);
            offset = offset + buf_size;
          }
        } catch (Exception e) {
          // Any failure, checked or not, is rethrown as a plain Exception that carries only the
          // original's toString text. Callers cannot catch a specific JCE type on this path.
          throw new Exception(e.toString());
        }
      }
      // doFinal writes the remaining input and the padding after roffset. The returned array keeps
      // the length given by getOutputSize.
      lastLen = cipher.doFinal(plain,offset,inLen-offset,encrypted,roffset);
      
    }catch(Exception e){
      throw new Exception(e.toString());
    }
    
    return encrypted;
  }
  
  /**
   * 비대칭키 암호화 메소드<p>
	 * 주어진 Key와 알고리즘으로 암호화를 수행한다.
	 * (예) RSA/None/PKCS1Padding, RSA/None/OAEPPadding
   * 
   * @param keySpec - 공개키
   * @param transformation - 알고리즘 ex. RSA/None/OAEPPadding
   * @param plain - 암호화할 평문
   * @return byte[] - 암호화된 데이터
   * @throws Exception
   */
  public byte[] Asymmetric_encrypt(Key keySpec, String transformation, byte[] plain) throws Exception {
    // A null oaepMdName makes doAsymmetric use the plain two-argument init.
    return Asymmetric_encrypt(keySpec, transformation, null, plain, LordaraProvider.NAME);
  }
         
  public byte[] Asymmetric_encrypt(Key keySpec, String transformation, String oaepMdName, byte[] plain) throws Exception {
    return Asymmetric_encrypt(keySpec, transformation, oaepMdName, plain, LordaraProvider.NAME);
  }
	
  public byte[] Asymmetric_encrypt(Key keySpec, String transformation, byte[] plain, String providerName) throws Exception  {
    // Provider-taking overloads without a digest name also pass null, so no OAEP parameters are
    // set.
    return doAsymmetric(Cipher.ENCRYPT_MODE, keySpec, transformation, null, plain, providerName);
  }
  
  public byte[] Asymmetric_encrypt(Key keySpec, String transformation, String oaepMdName, byte[] plain, String providerName) throws Exception  {
    return doAsymmetric(Cipher.ENCRYPT_MODE, keySpec, transformation, oaepMdName, plain, providerName);
  }
    
  public byte[] Asymmetric_decrypt(Key keySpec, String transformation, byte[] cipher) throws Exception {
    return Asymmetric_decrypt(keySpec, transformation, cipher, LordaraProvider.NAME);
  }
  
  public byte[] Asymmetric_decrypt(Key keySpec, String transformation, String oaepMdName, byte[] cipher) throws Exception {  
    return Asymmetric_decrypt(keySpec, transformation, oaepMdName, cipher, LordaraProvider.NAME);
  }

  public byte[] Asymmetric_decrypt(Key keySpec, String transformation, byte[] cipher, String providerName) throws Exception {
    return doAsymmetric(Cipher.DECRYPT_MODE, keySpec, transformation, null, cipher, providerName); 
  }
  
  public byte[] Asymmetric_decrypt(Key keySpec, String transformation, String oaepMdName, byte[] cipher, String providerName) throws Exception {      
    // Encryption and decryption share doAsymmetric, differing only in the mode constant.
    return doAsymmetric(Cipher.DECRYPT_MODE, keySpec, transformation, oaepMdName, cipher, providerName); 
  }
    
  public byte[] doAsymmetric(int mode, Key keySpec, String transformation, byte[] plain) throws Exception {
    return doAsymmetric(mode, keySpec, transformation, null, plain, LordaraProvider.NAME);
  }
  
  public byte[] doAsymmetric(int mode, Key keySpec, String transformation, String oaepMdName, byte[] plain) throws Exception {
    return doAsymmetric(mode, keySpec, transformation, oaepMdName, plain, LordaraProvider.NAME);
  }
    
  public byte[] doAsymmetric(int mode, Key keySpec, String transformation, String oaepMdName, byte[] plain,  String providerName) throws Exception {		
    byte[] encrypted = null;
    Cipher cipher = null;		
    
    // getInstance, init and doFinal share one try block. InvalidAlgorithmParameterException has no
    // handler here, so it leaves through the throws clause unchanged and unlogged.
    try {
      cipher = Cipher.getInstance(transformation, providerName);
      
      // Any non-null digest name sends an RSAOAEPParameterSpec built from that name, with null as
      // its second argument. The transformation is not checked against it.
      if(oaepMdName == null)
        cipher.init(mode, keySpec);
      else {
        cipher.init(mode, keySpec, new RSAOAEPParameterSpec(oaepMdName, null));        
      }
      
      // One doFinal call on the whole input. With RSA, the input must fit in a single block for
      // the key size and padding.
      encrypted = cipher.doFinal(plain);
      
    } catch(NoSuchAlgorithmException e){
      INISAFECore.CoreLogger(INISAFECore.ERROR,"지원하지 않는 알고리즘 입니다. (알고리즘: "+transformation+")");
      throw new NoSuchAlgorithmException("NoSuchAlgorithm: "+transformation);
    } catch(NoSuchPaddingException e) {
      int idx = transformation.lastIndexOf("/");
      INISAFECore.CoreLogger(INISAFECore.ERROR,"지원하지 않는 패딩 형식입니다. (패딩: "+transformation.substring(idx+1)+")");
      throw new NoSuchPaddingException("NoSuchPaddingException : "+e.toString());
    } catch(NoSuchProviderException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"provider를 찾을 수 없습니다. (provider: "+providerName+")");
      throw new NoSuchProviderException("NoSuchProvider: "+providerName);
    } catch(InvalidKeyException e) {
      // The key's algorithm name is logged, which also identifies whether a public or private key
      // type was expected.
      INISAFECore.CoreLogger(INISAFECore.ERROR,"잘못된 암호화키 입니다. (key: "+keySpec.getAlgorithm()+")");
      throw new InvalidKeyException("InvalidKeyException : "+e.toString());
    } catch(BadPaddingException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"패딩이 잘못되었습니다. ");
      throw new BadPaddingException("BadPaddingException : "+e.toString());
    } catch(IllegalBlockSizeException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"암/복호화 시 오류가 발생했습니다.");
      LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
      throw new IllegalBlockSizeException("IllegalBlockSizeException : "+e.toString());
    } catch(IllegalStateException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"암/복호화 시 오류가 발생했습니다.");
      LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
      throw new IllegalStateException("IllegalStateException : "+e.toString());
    }
		
    return encrypted;
  }
  
  public void streamSymmetricCrypt(int opMode, int streamSize, String algorithm, byte[] key, InputStream fis, OutputStream fos)
	throws Exception{

    // getInstance is called without a provider name, while the key below uses the default
    // provider. init never receives an IV, whatever the mode.
    Cipher cipher = Cipher.getInstance(algorithm);
    // The algorithm is trimmed here and trimmed again inside Symmetric_makeSessionKey; the second
    // trim has no effect.
    SecretKey key_cipher = Symmetric_makeSessionKey(key, getSymmetricKeyAlg(algorithm));
    
    cipher.init(opMode, key_cipher);
    
    // streamSize sets the read chunk size. The initial buf_out array is replaced by each update
    // result.
    byte[] buf_in = new byte[streamSize];
    byte[] buf_out = new byte[streamSize];
    
    int i;
    
    // Each read chunk goes to update. update returns null when the chunk does not complete a
    // block, hence the null check before writing.
    while ((i = fis.read(buf_in)) != -1) {
      buf_out = cipher.update(buf_in, 0, i);
      if(buf_out != null) fos.write(buf_out);
    }
    // doFinal flushes the buffered bytes and padding. Neither stream is closed here; the caller
    // owns fis and fos.
    fos.write(cipher.doFinal());
  }
  
     public SecretKey Symmetric_makeSessionKey(byte[] key, String algorithm, String provider) throws Exception  {
       SecretKeyFactory sf= null;
       KeySpec keySpec = null;
       SecretKey secretKey = null;
       
       String algorithm_ = null;
       
       try {
         // Accepts either a bare algorithm or a full transformation, because only the text before
         // the first slash is used.
         algorithm_ = getSymmetricKeyAlg(algorithm);         
         
         if(algorithm_ == null) {
           INISAFECore.CoreLogger(INISAFECore.ERROR,"알고리즘에 해당하는 SecretKeyAlgorithm을 찾을 수 없습니다. (알고리즘: "+algorithm+")");           
           throw new NoSuchAlgorithmException("SecretKeyAlgorithm does not exist. Check the algorithm value.(Algorithm: "+algorithm+")");
         }                  
         
         // ARIA는 키 길이를 16, 24, 32byte 중 하나로 잘라서 사용
         if(algorithm_.indexOf("ARIA") != -1) {
           // Bounds: 16 to 23 bytes become 16, 24 to 31 become 24, and 32 or more become 32. For
           // example, a 20-byte key keeps its first 16 bytes and a 40-byte key its first 32.
           // Anything shorter than 16 is rejected before any factory lookup.
           if(key.length < 16) {
             INISAFECore.CoreLogger(INISAFECore.ERROR, "InvalidKeySpecException : ARIA의 키 길이는 최소 128bit 이상으로 설정하셔야 합니다.");
             throw new InvalidKeySpecException("InvalidKeySpecException : ARIA key length must be set over 128bit");
           } else if(key.length < 24 && key.length >= 16) {
             // Copying into a new array leaves the caller's key array untouched.
             byte newKey[] = new byte[16];
             System.arraycopy(key, 0, newKey, 0, newKey.length);
             key = newKey;
           } else if(key.length < 32 && key.length >= 24) {
             byte newKey[] = new byte[24];
             System.arraycopy(key, 0, newKey, 0, newKey.length);
             key = newKey;
           } else if(key.length >= 32) {
             byte newKey[] = new byte[32];
             System.arraycopy(key, 0, newKey, 0, newKey.length);
             key = newKey;
           }
         }
         
         // Non-ARIA keys reach the factory at their given length, with no length checks here.
         sf = SecretKeyFactory.getInstance(algorithm_, provider);         
         
         keySpec = new SecretKeySpec(key, algorithm_);
         
         // The factory turns the SecretKeySpec into a provider SecretKey so later Cipher.init
         // calls get the provider's own key type.
         secretKey = sf.generateSecret(keySpec);        
         
       } catch (NoSuchAlgorithmException e) {
         // This handler also catches the exception thrown by the null check above, because that
         // check lies inside the same try.
         INISAFECore.CoreLogger(INISAFECore.ERROR,"지원하지 않는 알고리즘 입니다. (알고리즘: "+algorithm+")");
         throw new NoSuchAlgorithmException("NoSuchAlgorithmException : "+algorithm_);
       } catch (NoSuchProviderException e) {
         INISAFECore.CoreLogger(INISAFECore.ERROR,"provider를 찾을 수 없습니다. (provider: "+provider+")");
         throw new NoSuchProviderException("NoSuchProviderException : "+provider);
       } catch (InvalidKeySpecException e) {         
           // InvalidKeySpecException, including the ARIA short-key case, is rethrown without a new
           // log entry. The ARIA case was already logged before its throw.
           throw new InvalidKeySpecException("InvalidKeySpecException : "+e.toString());
       }
       
       return secretKey;
     }
     
     public SecretKey Symmetric_makeSessionKey(byte[] key, String algorithm) throws Exception {
       return Symmetric_makeSessionKey(key, algorithm, LordaraProvider.NAME);
     }


   /**
    * This no-key-bytes variant generates a new random key instead of wrapping given bytes.
    */
   public SecretKey Symmetric_makeSessionKey(String algorithm) throws Exception {
     return Symmetric_makeSessionKey(algorithm, LordaraProvider.NAME);
   }

  public SecretKey Symmetric_makeSessionKey(String algorithm, String provider) throws Exception  {
    KeyGenerator kg = null;
    SecretKey k = null;

    try {
      String alg = getSymmetricKeyAlg(algorithm);     
      
      if(alg == null) {
        INISAFECore.CoreLogger(INISAFECore.ERROR,"알고리즘에 해당하는 SecretKeyAlgorithm을 찾을 수 없습니다. (알고리즘: "+algorithm+")");
        throw new NoSuchAlgorithmException("SecretKeyAlgorithm does not exist. Check the algorithm value.(Algorithm: "+algorithm+")");
      }                  
      
      // No init call is made on the generator, so the key size is whatever the generator uses by
      // default for alg.
      kg = KeyGenerator.getInstance(alg, provider);      
      k = (SecretKey)kg.generateKey();      
      
    } catch(NoSuchAlgorithmException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"지원하지 않는 알고리즘 입니다. (알고리즘: "+algorithm+")");
      throw new NoSuchAlgorithmException("No such Algorithm: "+algorithm);
    } catch(NoSuchProviderException e) {
      // Besides logging, this path prints the stack trace to standard error.
      e.printStackTrace();
      INISAFECore.CoreLogger(INISAFECore.ERROR,"provider를 찾을 수 없습니다. (provider: "+provider+")");
      throw new NoSuchProviderException("No such provider: "+provider);
    }

    return k;
  }

  public SecretKey Symmetric_makeSessionKey(KeySpec keySpec, String algorithm) throws Exception {
    return Symmetric_makeSessionKey(keySpec, algorithm, LordaraProvider.NAME);
  }
  
  /**
   * Builds the key from a caller-supplied KeySpec, such as a SecretKeySpec or a password-based
   * spec.
   */
  public SecretKey Symmetric_makeSessionKey(KeySpec keySpec, String algorithm, String provider) throws Exception {
    SecretKey secretKey = null;
    SecretKeyFactory sf = null;

    try {
      String alg = getSymmetricKeyAlg(algorithm);           
      
      if(alg == null) {
        INISAFECore.CoreLogger(INISAFECore.ERROR,"알고리즘에 해당하는 SecretKeyAlgorithm을 찾을 수 없습니다. (알고리즘: "+algorithm+")");
        throw new NoSuchAlgorithmException("SecretKeyAlgorithm does not exist. Check the algorithm value.(Algorithm: "+algorithm+")");
      }                  
      
      sf = SecretKeyFactory.getInstance(alg,provider);      
      // The spec goes to the factory as is. There is no ARIA length trimming, and
      // InvalidKeySpecException passes through without logging.
      secretKey = sf.generateSecret(keySpec);      
    } catch(NoSuchProviderException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"provider를 찾을 수 없습니다. (provider: "+provider+")");
      throw new NoSuchProviderException("No such provider: "+provider);
    } catch(NoSuchAlgorithmException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"지원하지 않는 알고리즘 입니다. (알고리즘: "+algorithm+")");
      throw new NoSuchAlgorithmException("No such Algorithm: "+algorithm);
    }

    return secretKey;
  }
  
  /** 
   * 대칭키 암호화 메소드
   * InputStream 형식으로 데이터를 받아와 암호화 수행
   */
   public byte[] doFileEncrypt(byte[] key, byte[] iv, String transformation, String algorithm, InputStream fin) throws Exception {
       // This byte-array IV overload builds the key from the explicit algorithm and uses the
       // default provider.
       return doFileEncrypt(key, iv, transformation, algorithm, fin, LordaraProvider.NAME);
   }

  public byte[] doFileEncrypt(byte[] key, IvParameterSpec iv, String transformation, String algorithm, InputStream fin, String providerName) throws Exception {
  
      // Explicit-algorithm path; the transformation still decides the cipher and whether the IV is
      // used.
      SecretKey sk = Symmetric_makeSessionKey(key,algorithm,providerName);
      return doFileEncrypt(sk,iv,transformation,fin,providerName);
    }
  
  public byte[] doFileEncrypt(byte[] key, byte[] iv, String transformation, String algorithm, InputStream fin, String providerName) throws Exception {
    return doFileEncrypt(key, new IvParameterSpec(iv), transformation, algorithm, fin, providerName);
  }
  
  public byte[] doFileEncrypt(byte[] key, byte[] iv, String transformation, InputStream fin) throws Exception {
    return doFileEncrypt(key, iv, transformation, fin, LordaraProvider.NAME);
  }

   public byte[] doFileEncrypt(byte[] key, byte[] iv, String transformation, InputStream fin, String providerName) throws Exception {
     byte[] encdata = null;

   // The key algorithm comes from the transformation, so "SEED/CBC/PKCS5Padding" gives a SEED key.
   String alg = getSymmetricKeyAlg(transformation);
   
     if(alg == null) {
       INISAFECore.CoreLogger(INISAFECore.ERROR,"알고리즘에 해당하는 SecretKeyAlgorithm을 찾을 수 없습니다. (알고리즘: "+transformation+")");
       throw new NoSuchAlgorithmException("SecretKeyAlgorithm does not exist, check the algorithm value (Algoritm : "+transformation+")");   
     }
   
     SecretKey sk = Symmetric_makeSessionKey(key,alg,providerName);
   
     encdata = doFileEncrypt(sk,iv,transformation,fin,providerName);
   
     return encdata;
   }
  
  public byte[] doFileEncrypt(byte[] key, IvParameterSpec iv, String transformation, InputStream fin) throws Exception {
    return doFileEncrypt(key, iv, transformation, fin, LordaraProvider.NAME);
  }

  public byte[] doFileEncrypt(byte[] key, IvParameterSpec iv, String transformation, InputStream fin, String providerName) throws Exception {
    // transformation의 알고리즘으로 키를 생성하여 암호화
    SecretKey sk = Symmetric_makeSessionKey(key, transformation, providerName);
    // Symmetric_makeSessionKey trims the transformation itself, so this matches the byte-array-IV
    // overload above.
    return doFileEncrypt(sk, iv, transformation, fin, providerName);
  }
    
  public byte[] doFileEncrypt(Key keyspec, byte[] iv, String transformation, InputStream fin) throws Exception {
   return doFileEncrypt(keyspec, iv, transformation, fin, LordaraProvider.NAME);
  }
    
  public byte[] doFileEncrypt(Key keyspec, byte[] iv, String transformation, InputStream fin, String providerName) throws Exception {
    // The raw IV is always wrapped; checkCipherMode in the worker decides whether it is used.
    IvParameterSpec ivSpec = new IvParameterSpec(iv);
    
    return doFileEncrypt(keyspec,ivSpec,transformation,fin,providerName);
  }
  
  public byte[] doFileEncrypt(Key keyspec, IvParameterSpec iv, String transformation, InputStream fin) throws Exception {
    return doFileEncrypt(keyspec, iv, transformation, fin, LordaraProvider.NAME);
  }

  public byte[] doFileEncrypt(Key keyspec, IvParameterSpec iv, String transformation, InputStream fin, String provider) throws Exception {
  
    // The IV decision is made once, before the cipher is created, using the same rule as the other
    // symmetric workers.
    boolean isIV = checkCipherMode(transformation);
    
    Cipher cipher = null;

    // Input is read in BUF_SIZE chunks, 1024 bytes each.
    byte[] buf = new byte[BUF_SIZE];
    byte[] buf2 = null;
    int rr = 0;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    
    cipher = Cipher.getInstance(transformation,provider);
    
    if(isIV)
      cipher.init(Cipher.ENCRYPT_MODE, keyspec, iv);
    else
      cipher.init(Cipher.ENCRYPT_MODE, keyspec);
    
    while((rr = fin.read(buf)) != -1) {
      buf2 = new byte[rr];
      System.arraycopy(buf,0,buf2,0,rr);
      // update may return null when the input so far does not fill a block; those bytes stay
      // buffered inside the cipher.
      buf2 = cipher.update(buf,0,rr);
      if(buf2 != null) out.write(buf2);
    }

    // doFinal appends the buffered remainder and the padding. The whole ciphertext is kept in
    // memory and returned, and fin is left open for the caller.
    out.write(cipher.doFinal());
    return out.toByteArray();
  }
  
  /**
   * Takes a javax.crypto.SecretKey rather than the cryptox type used elsewhere, and passes it to
   * the cryptox Cipher.
   */
  public int getOutputSize(String algorithm, javax.crypto.SecretKey secretKey, byte[] iv, int inputLength) throws Exception{
    return getOutputSize(algorithm, LordaraProvider.NAME, secretKey, iv, inputLength);
  }
  
  public int getOutputSize(String algorithm, String provider, javax.crypto.SecretKey secretKey, byte[] iv, int inputLength) throws Exception{
    int resultSize = 0;
    Cipher cipher = null;
    try {
    cipher = Cipher.getInstance(algorithm, provider);
    // The IV is always passed, whatever the mode named in algorithm, and the size is computed for
    // ENCRYPT_MODE.
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
    // For example, "SEED/CBC/PKCS5Padding" with 20 input bytes reports 32.
    resultSize = cipher.getOutputSize(inputLength);
    }catch(NoSuchPaddingException e) {
      int idx = algorithm.lastIndexOf("/");
      INISAFECore.CoreLogger(INISAFECore.ERROR,"지원하지 않는 패딩 형식입니다. (패딩: "+algorithm.substring(idx+1)+")");
      throw new NoSuchPaddingException("NoSuchPaddingException : "+e.toString());
    }catch(NoSuchAlgorithmException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"지원하지 않는 알고리즘 입니다. (알고리즘: "+algorithm+")");
      throw new NoSuchAlgorithmException("NoSuchAlgorithmException : "+e.toString());
    }catch(NoSuchProviderException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"provider를 찾을 수 없습니다. (provider: "+provider+")");
      throw new NoSuchProviderException("NoSuchProviderException : "+e.toString());
    }catch(InvalidKeyException e) {
      INISAFECore.CoreLogger(INISAFECore.ERROR,"잘못된 암호화키 입니다. (key: "+secretKey.getAlgorithm()+")");
      throw new InvalidKeyException("InvalidKeyException : "+e.toString());        
    }catch(IllegalStateException e) {
      // IllegalStateException is written as a stack trace only, with no separate message.
      LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
      throw new IllegalStateException("IllegalStateException : "+e.toString());
    }
    
    return resultSize;
  }
   
   public String getSymmetricKeyAlg(String algorithm) {
     String alg = null;
           
     // A null or empty input returns null. Callers treat null as an unknown algorithm and throw
     // NoSuchAlgorithmException.
     if(algorithm==null || algorithm.equals("")) {
       return null;
     }
     
     // When a slash is present, the inner test always finds it. So "ARIA/CBC/NoPadding" gives
     // "ARIA", and a string with no slash, such as "SEED", is returned whole.
     if(algorithm.indexOf("/") > -1)
       alg = algorithm.substring(0,(algorithm.indexOf("/")==-1 ? algorithm.length():algorithm.indexOf("/")));
     else 
       alg = algorithm;
     
       return alg;
   }


  // 블록암호 모드가 IV를 사용하는 모드(CBC, CFB, OFB, CTR)인지 확인
  private boolean checkCipherMode(String transformation) {
    boolean rst = false;
    int idx = 0, eidx = 0;
    
    String mode = null;
      
    // The mode is the middle segment: "SEED/CBC/PKCS5Padding" gives "CBC" and "AES/CTR" gives
    // "CTR". With no slash, or a slash at index 0, mode stays null and the result is false.
    if((idx = transformation.indexOf("/")) > 0) {
      if((eidx = transformation.indexOf("/", idx+1)) > 0)
        mode = transformation.substring(idx+1, eidx);
      else
        mode = transformation.substring(idx+1);
    }
        
    // Case-insensitive match against a fixed list. Anything else, including ECB, GCM or an
    // unlisted variant, returns false, so init runs without an IV.
    if(mode!=null && 
        (mode.equalsIgnoreCase("CBC")   ||
        mode.equalsIgnoreCase("CFB")		||
        mode.equalsIgnoreCase("CFB16")	||
        mode.equalsIgnoreCase("CFB32")	||
        mode.equalsIgnoreCase("CFB64")	||
        mode.equalsIgnoreCase("CFB128")	||
        mode.equalsIgnoreCase("OFB")		||
        mode.equalsIgnoreCase("OFB16")	||
        mode.equalsIgnoreCase("OFB32")	||
        mode.equalsIgnoreCase("OFB64")	||
        mode.equalsIgnoreCase("OFB128")	||
        mode.equalsIgnoreCase("CFB8")	||
        mode.equalsIgnoreCase("CFBISO")	||
        mode.equalsIgnoreCase("OFBISO")	||
        mode.equalsIgnoreCase("CTR")		||
        mode.equalsIgnoreCase("CTRISO"))
      ) {
      rst = true;
    }
    
    return rst;
  }
  
  /** 
   * 패스워드 암호화
   * 현재 시각을 앞에 붙인 패스워드를 SEED 키로 암호화한 후 Base64 인코딩하여 반환
   */
  public byte[] doPassword_encrypt(String psw, String tranSpec, byte[] iKey, byte[] keyVec) throws INICoreException {
    byte[] enc = null;
    
    String strTime = "";
    
    try {
      // The plaintext is the current millisecond time as decimal text, then a fixed literal, then
      // the password. Because of the time prefix, the same password encrypts differently on each
      // call.
      long currentTime = System.currentTimeMillis();
      strTime = Long.toString(currentTime);
      
      strTime += "1234561";
      
      strTime = strTime + psw;
      
      // iKey always becomes a SEED key from the default provider, whatever tranSpec names, and
      // keyVec is the IV. getBytes uses the platform default charset.
      enc = Symmetric_encrypt(Symmetric_makeSessionKey(iKey, "SEED"), keyVec, tranSpec, strTime.getBytes());
      // The Base64 text is returned as bytes. doPassword_decrypt does not Base64-decode, so
      // callers must decode first, and they get the time prefix back along with the password.
      return Base64Util.encode(enc);
    } catch (Exception e) {
      // Any failure, including a key or padding error, is logged and wrapped in INICoreException,
      // so callers see a single exception type.
      INISAFECore.CoreLogger(INISAFECore.ERROR,"패스워드 암호화 중 오류가 발생했습니다.");
      LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
      throw new INICoreException("an error occurred during the password encryption. "+e.toString());
    }
  }
  
  public byte[] doPassword_encrypt(String dlp, String tranSpec) throws INICoreException {
    try{
      // Uses the instance's built-in key and IV fields, so encryption and the two-argument
      // doPassword_decrypt share the same key material.
      return doPassword_encrypt(dlp, tranSpec, sk, iv);
    }catch(Exception e) {
      LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
      throw new INICoreException("an error occurred during the password encryption. "+e.toString());
    }
  }
  
  /** 
   * 패스워드 복호화
   * 주어진 키와 IV로 복호화
   */
  public byte[] doPassword_decrypt(byte[] dlp, String tranSpec,  byte[] key, byte[] keyvec) throws INICoreException {
    
    
    byte[] dec = null;
    
    try {
      // The key algorithm here comes from tranSpec, whereas doPassword_encrypt always builds a
      // SEED key. Round trips work only when tranSpec starts with SEED.
      dec = Symmetric_decrypt(key, keyvec, tranSpec, dlp);
    } catch(Exception e) {
      LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
      throw new INICoreException("an error occurred during the password decryption. "+e.toString());
    }
    return dec;
  }
 
 
  /** 
   * 패스워드 복호화
   * 주어진 키와 기본 IV로 복호화
   */
  public byte[] doPassword_decrypt(byte[] dlp, String tranSpec, byte[] key) throws INICoreException {
    byte[] dec = null;
    
    try {
      
      // The IV falls back to the instance field, matching the IV used by the two-argument
      // doPassword_encrypt.
      dec = doPassword_decrypt(dlp, tranSpec, key, iv);
    } catch (Exception e) {
      LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
      throw new INICoreException("an error occurred during the password decryption. "+e.toString());
    }
    return dec;
  }
  
  /**
   * 패스워드 복호화
   * 기본 키와 기본 IV로 복호화
   */
  public byte[] doPassword_decrypt(byte[] dlp, String tranSpec) throws INICoreException {
    byte[] dec = null;
    
    try {      
      // Both key and IV fall back to the instance fields used by the two-argument
      // doPassword_encrypt.
      dec = doPassword_decrypt(dlp, tranSpec, sk, iv);
    } catch (Exception e) {
      LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
      throw new INICoreException("an error occurred during the password decryption. "+e.toString());
    }
    
    return dec;
  }
  
  public InputStream createPKBDF1CipherStream(byte[] password, String pbkdf1_salt, String msgDigest, int baseKize, int iterCount, String algorithm, InputStream is) throws INICoreException {
    InputStream resultStream = null;
    
    try {      
      PKCS5Manager pkcs5 = new PKCS5Manager();
      // PKCS5Manager derives the key from the password, the salt string, the digest name and the
      // iteration count.
      byte[] key = pkcs5.createDerivedKey1(password, pbkdf1_salt, msgDigest, iterCount);
      
      String cipherAlgorithm = getSymmetricKeyAlg(algorithm);
      // Cipher and factory are looked up without a provider name. The factory uses only the
      // algorithm part before the first slash.
      Cipher cipher = Cipher.getInstance(algorithm);
      
      SecretKeyFactory skf = SecretKeyFactory.getInstance(cipherAlgorithm);
      SecretKeySpec sks = new SecretKeySpec(key, cipherAlgorithm);
      Key secKey = skf.generateSecret(sks);
      IvParameterSpec iv = new IvParameterSpec(password);
      
      // The cipher is set for DECRYPT_MODE, so the returned stream yields plaintext when the
      // caller reads from it.
      cipher.init(Cipher.DECRYPT_MODE, secKey, iv);
      
      // The caller owns the returned stream and reads the decrypted data from it.
      CipherInputStream cis = new CipherInputStream(is, cipher);
      resultStream = cis;
      
    } catch (Exception e) {
      // Every failure, including key derivation errors, is reported with the password-decryption
      // message.
      LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
      throw new INICoreException("an error occurred during the password decryption. "+e.toString());
    }
    
    return resultStream;
  }
  
  public InputStream createPKBDF2CipherStream(byte[] password, String pbkdf2_salt, String prfAlgorithm, int baseKize, int iterCount, String algorithm, InputStream is) throws INICoreException {
    InputStream resultStream = null;
    
    try {      
      PKCS5Manager pkcs5 = new PKCS5Manager();
      // Same flow as the PBKDF1 stream, except that the key comes from createDerivedKey2 with the
      // named PRF algorithm.
      byte[] key = pkcs5.createDerivedKey2(password, pbkdf2_salt, prfAlgorithm, iterCount);
      
      String cipherAlgorithm = getSymmetricKeyAlg(algorithm);
      Cipher cipher = Cipher.getInstance(algorithm);
      
      SecretKeyFactory skf = SecretKeyFactory.getInstance(cipherAlgorithm);
      SecretKeySpec sks = new SecretKeySpec(key, cipherAlgorithm);
      Key secKey = skf.generateSecret(sks);
      IvParameterSpec iv = new IvParameterSpec(password);
      
      // Decrypt-only, like the PBKDF1 variant. This class has no matching encrypting stream.
      cipher.init(Cipher.DECRYPT_MODE, secKey, iv);
      
      CipherInputStream cis = new CipherInputStream(is, cipher);
      resultStream = cis;
      
    } catch (Exception e) {
      LogUtil.writeStackTrace(INISAFECore.CoreLogger,e);
      throw new INICoreException("an error occurred during the password decryption. "+e.toString());
    }
    
    return resultStream;
  }
}
