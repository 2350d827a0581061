package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Thin wrapper over MessageDigest that logs each failure through INISAFECore before rethrowing it.
 * Every call builds a new MessageDigest, so no state carries over between calls.
 */
public class INIMessageDigest {

    static {
        // Registering the provider when the class loads lets every method look it up by
        // LordaraProvider.NAME.
        LordaraProvider.addAsProvider();

        // The flag is cleared only when changeMode succeeds, so the switch runs once for all
        // classes that share INISAFECore.cryptoMode. After a NoSuchMethodError the flag stays set,
        // and the next class to load tries again.
        if (INISAFECore.changeMode && INISAFECore.cryptoMode) {
            try {
                LordaraProvider.changeMode();
                INISAFECore.cryptoMode = false;
            } catch (NoSuchMethodError nsme) {
                System.out.println("");
                System.out.println("[Checklist]");
                System.out.println("Must apply over version 4.0.4 of INISAFE Crypto.");
                System.out.println("Must use over version 1.4 of JDK/JRE.");
                System.out.println("");
            }
        }
    }

    public INIMessageDigest() {
        super();
    }


    /**
     * 입력스트림에 대해 지정한 알고리즘의 Digest 값을 default provider로 생성하여 리턴합니다.
     * @param is digest 할 대상 입력스트림
     * @param alg digest 알고리즘 명
     * @exception Exception
     * @return byte[] 
     */ 
    public byte[] doDigest(InputStream is, String alg) throws Exception {
        // Always uses LordaraProvider.NAME. The stream is read to its end but never closed, so the
        // caller owns it. An empty stream yields the digest of empty input.
        String algorithm = alg;
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance(algorithm, LordaraProvider.NAME);
            byte buf[] = new byte[1024];
            int n = 0, count = 0;

            // read fills buf from index 0 on every pass, so n stays 0 and only the first count
            // bytes are hashed.
            while ((count = is.read(buf)) != -1) {
                md.update(buf, n, count);
            }

            return md.digest();
        } catch (NoSuchProviderException nspe) {
            // The specific catches must stay before catch (Exception). Otherwise that catch would
            // already cover them and the code would not compile.
            INISAFECore.CoreLogger(INISAFECore.ERROR, "provider를 찾을 수 없습니다.");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);
            throw new NoSuchProviderException("No such provider");
        } catch (NoSuchAlgorithmException nsae) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "지원하지 않는 알고리즘 입니다." + " (알고리즘: " + algorithm + ")");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, nsae);
            throw new NoSuchAlgorithmException("No such algorithm: " + algorithm);
        } catch (Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "MessageDigest 생성 중 오류가 발생했습니다." + " alg=[" + algorithm + "]");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            // The new exception carries no cause, so the original error is kept only in the log.
            throw new Exception();
        }
    }
     
    /**
     * default provider를 이용하여 digest값을 생성합니다.
     * @param data digest할 대상. String타입
     * @param alg digest 알고리즘 명
     * @exception Exception
     * @link #doDigest(byte[], String) 
     * @return byte[] 
     */
    public byte[] doDigest(String data, String alg) throws Exception {
        // getBytes uses the JVM default charset, so the same string can give different digests on
        // differently configured platforms.
        return doDigest( data.getBytes(), alg );
    }

    /**
     * 지정한 provider를 이용하여 digest값을 생성합니다.
     * @param data digest할 대상. String타입
     * @param alg digest 알고리즘 명
     * @param provider 사용하고자 하는 provider명
     * @exception Exception
     * @link #doDigest(byte[], String, String) 
     * @return byte[] 
     */
    public byte[] doDigest(String data, String alg, String provider) throws Exception {
        return doDigest( data.getBytes(), alg, provider );
    }

    /**
     * Digest 값을 리턴합니다.
     * @param data digest 할 대상. byte[] 타입
     * @param alg digest 알고리즘 명
     * @link #doDigest(byte[], String, String) 
     * @return byte[]
     * @throws Exception
     */
    public byte[] doDigest(byte[] data, String alg) throws Exception {
        return doDigest( data, alg, LordaraProvider.NAME );
    }
    
    /**
     * Digest 값을 리턴합니다.
     * @param data digest 할 대상. byte[] 타입
     * @param alg digest 알고리즘 명
     * @param provider 사용하고자 하는 provider명
     * @exception Exception
     * @return byte[] 
     */
    public byte[] doDigest(byte[] data, String alg, String provider) throws Exception {
        MessageDigest md = null;
    
        try {
            md = MessageDigest.getInstance( alg, provider );
            md.update( data );
            
            return md.digest();
        } catch (NoSuchProviderException nspe) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "provider를 찾을 수 없습니다. (provider: " + provider + ")");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);
            throw new NoSuchProviderException("No such provider: " + provider);
        } catch (NoSuchAlgorithmException nsae) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "지원하지 않는 알고리즘 입니다." + " (알고리즘: " + alg + ")");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, nsae);
            throw new NoSuchAlgorithmException("No such algorithm: " + alg);
        } catch (Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "MessageDigest 생성 중 오류가 발생했습니다." + " alg=[" + alg + "]" + ", provider=[" + provider + "]" );
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception();
        }
    }
    
    /**
     * 입력받은 digest 알고리즘에 대한 해쉬값 길이를 리턴합니다.
     * @param alg digest 알고리즘 명
     * @exception Exception
     * @return int 
     */
    public int getDigestBlockSize(String alg) throws Exception {
        MessageDigest md = null;
        String provider = LordaraProvider.NAME;

        try {
            md = MessageDigest.getInstance( alg, provider );
            
            // Returns the digest output length in bytes, for example 32 for SHA-256, not the
            // algorithm's internal block size.
            return md.getDigestLength();
        } catch (NoSuchProviderException nspe) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "provider를 찾을 수 없습니다. (provider: " + provider + ")");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);
            throw new NoSuchProviderException("No such provider: " + provider);
        } catch (NoSuchAlgorithmException nsae) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "지원하지 않는 알고리즘 입니다." + " (알고리즘: " + alg + ")");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, nsae);
            throw new NoSuchAlgorithmException("No such algorithm: " + alg);
        } catch (Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "MessageDigest 블럭 크기를 가져오는 중 오류가 발생했습니다." + " alg=[" + alg + "]" + ", provider=[" + provider + "]" );
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception();
        }
    }

}
