package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public class INISignature {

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

    public INISignature() {
        super();
    }

    /**
     * default provider로 서명값을 생성합니다.
     * @param key 서명용 개인키
     * @param data 서명 대상
     * @param alg 서명 알고리즘 명(SHA256withRSA) 또는 해쉬 알고리즘 명(SHA256)
     * @exception Exception
     * @return byte[]
     */
    public byte[] doSign(PrivateKey key, byte[] data, String alg) throws Exception {
        return doSign( key, data, alg, LordaraProvider.NAME );
    }

    /**
     * 지정한 provider로 서명값을 생성합니다.
     * @param key 서명용 개인키
     * @param data 서명 대상
     * @param alg 서명 알고리즘 명(SHA256withRSA) 또는 해쉬 알고리즘 명(SHA256)
     * @param provider 사용하고자 하는 provider명
     * @exception Exception
     * @return byte[]
     */
    public byte[] doSign(PrivateKey key, byte[] data, String alg, String provider) throws Exception {
        String algorithm = getSignatureAlg( alg, key );

        try {
            Signature sig = Signature.getInstance( algorithm, provider );
            sig.initSign( key );
            sig.update( data );

            return sig.sign();
        } catch (NoSuchProviderException nspe) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "provider를 찾을 수 없습니다. (provider: " + provider + ")");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);
            throw new NoSuchProviderException("No such provider: " + provider);
        } catch (NoSuchAlgorithmException nsae) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "지원하지 않는 알고리즘 입니다." + " (알고리즘: " + algorithm + ")");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, nsae);
            throw new NoSuchAlgorithmException("No such algorithm: " + algorithm);
        } catch (Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "서명 생성 중 오류가 발생했습니다." + " alg=[" + algorithm + "]" + ", provider=[" + provider + "]" );
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception(e);
        }
    }

    /**
     * default provider로 서명값을 검증합니다.
     * @param key 검증용 공개키
     * @param data 서명 대상
     * @param signature 서명값
     * @param alg 서명 알고리즘 명(SHA256withRSA) 또는 해쉬 알고리즘 명(SHA256)
     * @exception Exception
     * @return boolean 서명이 맞으면 true
     */
    public boolean doVerify(PublicKey key, byte[] data, byte[] signature, String alg) throws Exception {
        String algorithm = getSignatureAlg( alg, key );
        String provider = LordaraProvider.NAME;

        try {
            Signature sig = Signature.getInstance( algorithm, provider );
            sig.initVerify( key );
            sig.update( data );

            return sig.verify( signature );
        } catch (SignatureException se) {
            // 다른 키의 서명이면 provider가 서명값을 풀지 못하고 예외를 던진다: 맞지 않는 서명이다.
            INISAFECore.CoreLogger(INISAFECore.ERROR, "서명값이 맞지 않습니다." + " alg=[" + algorithm + "]");
            return false;
        } catch (NoSuchProviderException nspe) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "provider를 찾을 수 없습니다. (provider: " + provider + ")");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, nspe);
            throw new NoSuchProviderException("No such provider: " + provider);
        } catch (NoSuchAlgorithmException nsae) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "지원하지 않는 알고리즘 입니다." + " (알고리즘: " + algorithm + ")");
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, nsae);
            throw new NoSuchAlgorithmException("No such algorithm: " + algorithm);
        } catch (Exception e) {
            INISAFECore.CoreLogger(INISAFECore.ERROR, "서명 검증 중 오류가 발생했습니다." + " alg=[" + algorithm + "]" + ", provider=[" + provider + "]" );
            LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
            throw new Exception(e);
        }
    }

    /**
     * 해쉬 알고리즘 명(SHA256)이 오면 키 알고리즘을 붙여 서명 알고리즘 명(SHA256withRSA)을 만듭니다.
     */
    private static String getSignatureAlg(String alg, Key key) {
        if (alg.indexOf("with") >= 0) {
            return alg;
        }
        return alg + "with" + key.getAlgorithm();
    }
}
