/*
 * Builds a signed X.509 user certificate in memory with the project's own provider and checks what
 * CertificateInfo derives from it. The subject CN holds a name, an English name in parentheses
 * and, right after them, a digit string whose first four digits are read as the bank code. The
 * issuer and subject organization decide the CA flags, and the notAfter date decides validity and
 * renewability.
 */
package com.lordara.inibase.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Date;

import org.junit.Test;

/** CertificateInfo on an NPKI-style user certificate made here with the project's X509CertImpl. */
public class CertificateInfoTest {

    /**
     * The subject's own key signs the certificate even though the issuer name differs, which is
     * enough for name and date parsing. notBefore is one day back, so the certificate is valid at
     * once. The result is re-parsed from getEncoded, so the tests read a decoded certificate and
     * not the builder object.
     */
    static X509CertImpl cert(String subject, String issuer, long notAfter) throws Exception {
        // The provider is constructed only for its effect. The object is not kept, and the next
        // lookup is by provider name.
        if (Security.getProvider(LordaraProvider.NAME) == null) {
            new LordaraProvider(false, false);
        }
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", LordaraProvider.NAME);
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        X509CertImpl c = new X509CertImpl();
        c.setSerialNumber(new BigInteger("1A2B3", 16));
        c.setSubjectDN(subject);
        c.setIssuerDN(issuer);
        c.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        c.setNotAfter(new Date(notAfter));
        c.setPublicKey(kp.getPublic());
        c.sign(kp.getPrivate(), new AlgorithmID("SHA256withRSA"));
        return new X509CertImpl(c.getEncoded());
    }

    @Test
    public void namesBankCodeSerialAndValidity() throws Exception {
        long day = 86400000L;
        CertificateInfo info = new CertificateInfo(cert("cn=홍길동(Hong)0088123456789012345,ou=SHB,ou=personal4IB,o=yessign,c=kr",
                "cn=yessignCA Class 2,ou=AccreditedCA,o=yessign,c=kr", System.currentTimeMillis() + 365 * day));
        // Serial 0x1A2B3 has five hex digits and comes back padded with one leading zero to an
        // even count: "01A2B3".
        assertEquals("01A2B3", info.getSerialEvenNumberHex());
        // 0x1A2B3 is 65536 + 40960 + 512 + 176 + 3 = 107187 in decimal, left-padded with zeros to
        // 12 digits.
        assertEquals("000000107187", info.getSerialNumber12());
        // With these flags the issuer keeps its lower-case keys and gets ", " separators. The
        // subject below gets upper-case keys and no spaces.
        assertEquals("cn=yessignCA Class 2, ou=AccreditedCA, o=yessign, c=kr", info.getOptionalIssuerDN(false, true));
        assertEquals("CN=홍길동(Hong)0088123456789012345,OU=SHB,OU=personal4IB,O=yessign,C=kr",
                info.getOptionalSubjectDN(true, false));
        // The digits "0088123456789012345" follow the closing parenthesis, and the first four give
        // the code.
        assertEquals("0088", info.getBankCode());
        assertEquals("Shinhan Bank", info.getBankName());
        assertEquals("홍길동", info.getUserName());
        assertEquals("Hong", info.getUserEngName());
        assertEquals("yessign", info.getCaName());
        assertTrue(info.isYessign());
        assertFalse(info.isSignKorea());
        assertTrue(info.isSelfbank("0088"));
        assertTrue(info.checkValidity());
        // A year before expiry the certificate is valid but not yet renewable. The ten-day
        // certificate below is renewable.
        assertFalse(info.isRenewable());
        // no policy extension: no policy OID, not a cross certificate
        assertEquals("", info.getPolicyOID());
        assertFalse(info.isCrossCertificate());

        CertificateInfo expiring = new CertificateInfo(cert("cn=Kim()0004000000000000000,o=SignKorea,c=kr",
                "cn=SignKorea CA,o=SignKorea,c=kr", System.currentTimeMillis() + 10 * day));
        assertTrue(expiring.isRenewable());
        assertTrue(expiring.isSignKorea());
        assertEquals("0004", expiring.getBankCode());
    }

    @Test
    public void noBankCodeAfterAClosingParenthesisAtTheEndOfTheName() throws Exception {
        // The CN ends in ")", so nothing after it can be read as a bank code, and code and bank
        // name both come back empty.
        CertificateInfo info = new CertificateInfo(cert("cn=Hong(Gildong),o=yessign,c=kr",
                "cn=yessignCA Class 2,ou=AccreditedCA,o=yessign,c=kr", System.currentTimeMillis() + 86400000L));
        assertEquals("", info.getBankCode());
        assertEquals("", info.getBankName());
    }
}
