/*
 * Checks the licence module's own crypto classes against the JDK and against published test
 * vectors. SHA1WithRSA signatures are compared with JDK Signature, HmacSHA1 with the RFC 2202
 * cases and HOTP with the RFC 4226 table. PBEWithSHAAndSEED must decrypt what Bouncy Castle
 * encrypts here with the same key derivation. One 1024-bit RSA pair from the default JDK provider
 * is made per class and shared by the tests.
 */
package com.lordara.license.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.lordara.license.crypto.asn1.DERTest.hex;

import com.lordara.license.LocalSystem;
import com.lordara.license.crypto.asn1.ASN1Util;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.BeforeClass;
import org.junit.Test;

public class LicenseCryptoTest {

    private static KeyPair keyPair;

    @BeforeClass
    public static void makeKey() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        keyPair = kpg.generateKeyPair();
    }

    @Test
    public void sha1WithRsaAgreesWithJdk() throws Exception {
        byte[] data = "[COMMON]\ngrant.domain = example\n!\n".getBytes("US-ASCII");
        // The private key is parsed from its PKCS#8 form. The public key it derives must encode
        // byte for byte like the JDK's.
        RSAPrivateKey privateKey = new RSAPrivateKey(keyPair.getPrivate().getEncoded());
        assertArrayEquals(keyPair.getPublic().getEncoded(), privateKey.getPublicKey().getEncoded());

        SHA1WithRSA signer = new SHA1WithRSA();
        signer.engineInitSign(privateKey);
        signer.engineUpdate(data, 0, data.length);
        // PKCS#1 v1.5 signatures are deterministic, so the two implementations must give identical
        // bytes.
        byte[] ours = signer.engineSign();

        Signature jdk = Signature.getInstance("SHA1withRSA");
        jdk.initSign(keyPair.getPrivate());
        jdk.update(data);
        assertArrayEquals(jdk.sign(), ours);

        RSAPublicKey publicKey = new RSAPublicKey(keyPair.getPublic().getEncoded());
        assertTrue(verify(publicKey, data, ours));
        // Each bit flip is undone before the next, so each failed verification has exactly one
        // cause: a changed message or a changed signature.
        data[0] ^= 1;
        assertFalse(verify(publicKey, data, ours));
        data[0] ^= 1;
        ours[ours.length - 1] ^= 1;
        assertFalse(verify(publicKey, data, ours));
    }

    private static boolean verify(RSAPublicKey key, byte[] data, byte[] signature) throws Exception {
        SHA1WithRSA verifier = new SHA1WithRSA();
        verifier.engineInitVerify(key);
        verifier.engineUpdate(data, 0, data.length);
        return verifier.engineVerify(signature);
    }

    @Test
    public void hmacSha1Rfc2202() throws Exception {
        assertEquals("b617318655057264e28bc0b6fb378c8ef146be00",
                hmac(ASN1Util.toByteArray("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b"), "Hi There"));
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", hmac("Jefe".getBytes("US-ASCII"),
                "what do ya want for nothing?"));
        // 80 bytes is longer than SHA-1's 64-byte block, so HMAC first hashes the key.
        byte[] longKey = new byte[80];
        java.util.Arrays.fill(longKey, (byte) 0xaa);
        assertEquals("aa4ae5e15272d00e95705637ce8a3b55ed402112",
                hmac(longKey, "Test Using Larger Than Block-Size Key - Hash Key First"));
    }

    private static String hmac(byte[] key, String text) throws Exception {
        byte[] t = text.getBytes("US-ASCII");
        HmacSHA1 mac = new HmacSHA1();
        mac.engineInit(key);
        // Splitting the input after 3 bytes checks that pieces fed separately give the same MAC as
        // one call. Every text used here is at least 3 bytes long.
        mac.engineUpdate(t, 0, 3);
        mac.engineUpdate(t, 3, t.length - 3);
        return hex(mac.engineDoFinal());
    }

    @Test
    public void hotpRfc4226() throws Exception {
        String[] expected = { "755224", "287082", "359152", "969429", "338314",
                "254676", "287922", "162583", "399871", "520489" };
        byte[] secret = "12345678901234567890".getBytes("US-ASCII");
        HOTP hotp = new HOTP();
        for (int count = 0; count < expected.length; count++) {
            // Counters 0 to 9 with 6 digits must give the table in order.
            assertEquals(expected[count], hotp.generateOTP(secret, count, 6, false, -1));
        }
    }

    @Test
    public void pbeWithShaAndSeedDecryptsPrivateKey() throws Exception {
        byte[] pkcs8 = keyPair.getPrivate().getEncoded();
        byte[] salt = ASN1Util.toByteArray("a1b2c3d4e5f60718");
        int iterations = 1024;

        // pbeWithSHAAndSEED-CBC: DK = SHA1^iterations(password || salt), key = DK[0..16], IV = SHA1(DK[16..20])[0..16]
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // The password and salt are hashed once, and the digest is then hashed again iterations −
        // 1 times, 1024 hashes in all. The 20-byte result yields the 16 key bytes, and its last 4
        // bytes are hashed again for the IV.
        sha1.update("s3cret!pw".getBytes("US-ASCII"));
        byte[] dk = sha1.digest(salt);
        for (int i = 1; i < iterations; i++) {
            dk = sha1.digest(dk);
        }
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(dk, 0, key, 0, 16);
        sha1.update(dk, 16, 4);
        System.arraycopy(sha1.digest(), 0, iv, 0, 16);
        // PaddedBufferedBlockCipher pads with PKCS#7 by default. getOutputSize leaves room for the
        // padding block that doFinal appends.
        PaddedBufferedBlockCipher seed = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        seed.init(true, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] encrypted = new byte[seed.getOutputSize(pkcs8.length)];
        int n = seed.processBytes(pkcs8, 0, pkcs8.length, encrypted, 0);
        seed.doFinal(encrypted, n);

        byte[] decrypted = new PBEWithSHAAndSEED("s3cret!pw".toCharArray(), salt, iterations).decrypt(encrypted);
        assertArrayEquals(pkcs8, decrypted);
        assertEquals(((java.security.interfaces.RSAPrivateKey) keyPair.getPrivate()).getModulus(),
                new RSAPrivateKey(decrypted).getModulus());

        try {
            // a wrong key may still end in valid padding by chance; it never gives the key back
            assertFalse(java.util.Arrays.equals(pkcs8,
                    new PBEWithSHAAndSEED("wrong-pw".toCharArray(), salt, iterations).decrypt(encrypted)));
        } catch (CryptoException expected) {
        }
    }

    @Test
    public void serverPublicKeyReaderTakesTheCertificateKey() throws Exception {
        X509Certificate cert = anyRsaCaCertificate();
        // The reader takes a DER certificate from the stream and exposes its RSA key. An empty
        // stream is refused in the constructor.
        RSAPublicKey key = new ServerPublicKeyReader(new ByteArrayInputStream(cert.getEncoded())).getPublicKey();
        assertEquals(((java.security.interfaces.RSAPublicKey) cert.getPublicKey()).getModulus(), key.getModulus());

        try {
            new ServerPublicKeyReader(new ByteArrayInputStream(new byte[0]));
            fail("an empty certificate must be refused");
        } catch (CryptoException expected) {
        }
    }

    /** An RSA certificate from the JDK's own trust store: the test makes no certificate. */
    private static X509Certificate anyRsaCaCertificate() throws Exception {
        KeyStore cacerts = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts");
        try {
            // A null password loads the store without checking its integrity, which is enough for
            // reading certificates.
            cacerts.load(in, null);
        } finally {
            in.close();
        }
        for (Enumeration e = cacerts.aliases(); e.hasMoreElements();) {
            X509Certificate cert = (X509Certificate) cacerts.getCertificate((String) e.nextElement());
            if (cert.getPublicKey() instanceof java.security.interfaces.RSAPublicKey) {
                return cert;
            }
        }
        // Reached only when no certificate in cacerts carries an RSA key.
        throw new AssertionError("no RSA certificate in cacerts");
    }

    @Test
    public void verifySignatureRefusesWithoutSigningCertificate() throws Exception {
        // The signing certificate resource must be absent, so the refusal below can come only from
        // its absence.
        assertNull(LocalSystem.getLocalJarInputStream("signCert.der"));
        try {
            CryptoService.verifySignature("AAAA", "[COMMON]\n".getBytes("US-ASCII"));
            fail("no signing certificate: the signature must not be accepted");
        } catch (CryptoException expected) {
        }
    }
}
