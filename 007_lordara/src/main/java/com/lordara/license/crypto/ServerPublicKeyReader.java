package com.lordara.license.crypto;

import java.io.InputStream;
import java.security.cert.CertificateFactory;

/**
 * 라이센스 서버의 서명용 인증서(DER 또는 PEM)에서 RSA 공개키를 읽습니다.
 * 인증서 해석은 JDK 의 X.509 CertificateFactory 가 수행합니다.
 */
public class ServerPublicKeyReader
{
    private RSAPublicKey publicKey;

    public ServerPublicKeyReader(InputStream derCert) throws CryptoException
    {
        if (derCert == null)
        {
            throw new CryptoException("서명용 인증서가 없습니다.");
        }
        byte[] spki;
        try
        {
            spki = CertificateFactory.getInstance("X.509").generateCertificate(derCert)
                    .getPublicKey().getEncoded();
        } catch (Exception ex)
        {
            throw new CryptoException("서명용 인증서를 읽을 수 없습니다: " + ex.toString());
        }
        publicKey = new RSAPublicKey(spki);
    }

    public RSAPublicKey getPublicKey()
    {
        return publicKey;
    }
}
