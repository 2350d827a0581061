package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

/**
 * Same provider setup as INIMessageDigest. Both classes clear the shared INISAFECore.cryptoMode
 * flag, so whichever loads first performs the switch.
 */
public class INISecureRandom {

    static {
        LordaraProvider.addAsProvider();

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
    
    public INISecureRandom() {
        super();
    }
    
    /**
     * default option(genbytes: 16)을 적용하여 default algorithm(FIPS186-2Appendix3)인 SecureRandom을 생성합니다.
     * @exception Exception
     * @link #doSecureRandom(int, String, String)
     * @return byte[]
     */
    public byte[] doSecureRandom() throws Exception {
        // Resolves to 16 bytes from FIPS186-2Appendix3 through LordaraProvider.NAME.
        return doSecureRandom( "FIPS186-2Appendix3" );
    }
    
    /**
     * default algorithm(FIPS186-2Appendix3)인 SecureRandom을 생성합니다.
     * @param genbytes 랜덤값을 생성하고자하는 숫자
     * @exception Exception
     * @link #doSecureRandom(int, String, String)
     * @return byte[]
     */
    public byte[] doSecureRandom(int genbytes) throws Exception {
        return doSecureRandom( genbytes, "FIPS186-2Appendix3", LordaraProvider.NAME );
    }
    
    /**
     * default option(genbytes: 16)을 적용하여 SecureRandom을 생성합니다.
     * @param alg algorithm
     * @exception Exception
     * @link #doSecureRandom(int, String, String)
     * @return byte[]
     */
    public byte[] doSecureRandom(String alg) throws Exception {
        return doSecureRandom( 16, alg, LordaraProvider.NAME );
    }

    /**
     * default provider를 이용하여 SecureRandom을 생성합니다.
     * @param genbytes 랜덤값을 생성하고자하는 숫자
     * @param alg algorithm
     * @exception Exception
     * @link #doSecureRandom(int, String, String)
     * @return byte[]
     */
    public byte[] doSecureRandom(int genbytes, String alg) throws Exception {
        return doSecureRandom( genbytes, alg, LordaraProvider.NAME );
    }
    
    /**
     * 지정한 algorithm과 provider로 genbytes 크기의 랜덤값을 생성합니다.
     * @param genbytes 랜덤값을 생성하고자하는 숫자
     * @param alg algorithm
     * @param provider 사용하고자 하는 provider명
     * @exception Exception
     * @return byte[]
     */
    public byte[] doSecureRandom(int genbytes, String alg, String provider) throws Exception {
        SecureRandom sr = null;
        byte[] seed = null;
        byte[] rand = null;
        
        try {
            // Each call builds a fresh instance and seeds it with 60 bytes from the platform's
            // default SecureRandom before drawing any output. setSeed must come before nextBytes
            // for this seed to affect the first output.
            seed = new byte[60];
            sr = SecureRandom.getInstance( alg, provider );
            new SecureRandom().nextBytes( seed );
            sr.setSeed(seed);    
            // A genbytes of 0 returns an empty array. A negative value throws
            // NegativeArraySizeException, which the generic catch logs with the size and rethrows
            // as a plain Exception.
            rand = new byte[genbytes];
            sr.nextBytes(rand);
            
            return rand;            
        } catch (NoSuchProviderException nspe) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "provider를 찾을 수 없습니다. (provider: " + provider + ")");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);
            throw new NoSuchProviderException("No such provider: " + provider);
        } catch (NoSuchAlgorithmException nsae) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "지원하지 않는 알고리즘 입니다." + " (알고리즘: " + alg + ")");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, nsae);
            throw new NoSuchAlgorithmException("No such algorithm: " + alg);
        } catch (Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "지정한 크기 만큼의 SecureRandom 생성 중 오류가 발생했습니다." + " size=[" + genbytes + "]" + ", alg=[" + alg + "]" + ", provider=[" + provider + "]" );
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception();
        }
    }
    
}
