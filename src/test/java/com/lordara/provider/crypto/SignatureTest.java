/*
 * Exercises the provider's signature engines, key factories and KCDSA parameter generator: signing
 * and verifying with its own RSA, RSA-PSS, DSA, KCDSA and ECDSA keys, and cross-checking with the
 * JDK's SUN, SunRsaSign and SunEC providers and with Bouncy Castle. A class-level setup registers
 * the provider and makes one key pair per algorithm, which all tests share read-only. The helper
 * sign feeds MSG in two pieces while verify feeds a message in one, so every round trip also
 * checks that split input is hashed like whole input. pkcs1Signature builds a PKCS#1 v1.5
 * signature with plain BigInteger arithmetic to test padding checks from outside the engine.
 */
package com.lordara.provider.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.provider.crypto.kcdsa.KCDSASelfTestCase;
import com.lordara.provider.crypto.rsa.RSAAutoSignature;
import com.lordara.provider.crypto.rsa.RSASignSelfTestCase;
import com.lordara.provider.crypto.spec.NonHashedSignatureSpec;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Iterator;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

public class SignatureTest {

    /**
     * TAMPERED differs from MSG in one letter, so a verify that ignored the message would be
     * caught.
     */
    static final byte[] MSG = "the quick brown fox".getBytes();
    static final byte[] TAMPERED = "the quick brown fix".getBytes();

    /**
     * Made once in keys and only read; pss is kept apart from rsa because the PSS engines are
     * given RSASSA-PSS keys.
     */
    static KeyPair rsa, pss, dsa, kcdsa, ecdsa;

    @BeforeClass
    public static void keys() throws Exception {
        new LordaraProvider(false, false);
        rsa = pair("RSA", 1024);
        pss = pair("RSASSA-PSS", 1024);
        dsa = pair("DSA", 1024);
        kcdsa = pair("KCDSA", 1024);
        ecdsa = pair("ECDSA", 256);
    }

    /**
     * Sizes are in bits: 1024 for the RSA and DSA families, 256 or 160 for the ECDSA generator.
     */
    static KeyPair pair(String alg, int size) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(alg, LordaraProvider.NAME);
        g.initialize(size);
        return g.generateKeyPair();
    }

    /** signs MSG in two pieces, as a streaming caller does */
    static byte[] sign(Signature s, PrivateKey key) throws Exception {
        s.initSign(key);
        // MSG is cut after 5 bytes, so an engine that kept only the last update would fail against
        // the one-piece verify below.
        s.update(MSG, 0, 5);
        s.update(MSG, 5, MSG.length - 5);
        return s.sign();
    }

    static boolean verify(Signature s, PublicKey key, byte[] msg, byte[] sig) throws Exception {
        s.initVerify(key);
        s.update(msg);
        return s.verify(sig);
    }

    @Test
    public void selfTestCasesPass() {
        new RSASignSelfTestCase().selfTest();
        new KCDSASelfTestCase().selfTest();
    }

    @Test
    public void everyRegisteredSignatureVerifiesItsOwnAndRejectsATamperedMessage() throws Exception {
        Provider p = Security.getProvider(LordaraProvider.NAME);
        int n = 0;
        // Walks every property key of the registered provider; keys containing a space are
        // attribute entries such as "Signature.X ImplementedIn", not algorithm names, and are
        // skipped.
        for (Iterator it = p.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (!key.startsWith("Signature.") || key.indexOf(' ') >= 0)
                continue;
            String alg = key.substring("Signature.".length());
            // RSA, NonHashed*: sign a digest (below); MD5withKCDSA: KCDSA has no MD5
            if (alg.equals("RSA") || alg.startsWith("NonHashed") || alg.equals("MD5withKCDSA"))
                continue;
            // KCDSA and ECDSA are tested before DSA because both names contain DSA; indexOf > 0
            // needs the tag after a digest prefix, so SHA256withKCDSA picks kcdsa, SHA1withDSA
            // picks dsa, and any other name falls to the rsa pair.
            KeyPair kp = alg.indexOf("RSAPSS") > 0 || alg.indexOf("RSAandMGF1") > 0 ? pss
                    : alg.indexOf("KCDSA") > 0 ? kcdsa : alg.indexOf("ECDSA") > 0 ? ecdsa
                    : alg.indexOf("DSA") > 0 ? dsa : rsa;
            Signature s = Signature.getInstance(alg, LordaraProvider.NAME);
            if (kp == pss) // the SHA1 DRBG that would draw a salt is refused in this mode
                s.setParameter(new RSAPSSParameterSpec(new byte[20]));
            // One Signature object both signs and verifies, so for PSS the spec is set again
            // before each of the two verifications.
            byte[] sig = sign(s, kp.getPrivate());
            if (kp == pss)
                s.setParameter(new RSAPSSParameterSpec(20));
            assertTrue(alg, verify(s, kp.getPublic(), MSG, sig));
            if (kp == pss)
                s.setParameter(new RSAPSSParameterSpec(20));
            assertFalse(alg, verify(s, kp.getPublic(), TAMPERED, sig));
            n++;
        }
        // At least 20 algorithm names must have been checked, so a registration that lists few or
        // none cannot pass by checking nothing.
        assertTrue("signatures checked: " + n, n >= 20);
    }

    /** a signature that fails to decode leaves the object ready for the next one */
    @Test
    public void kcdsaVerifiesAfterRejectingAGarbledSignature() throws Exception {
        Signature s = Signature.getInstance("SHA256withKCDSA", LordaraProvider.NAME);
        // sign leaves s in signing state; initVerify switches it to verifying with the KCDSA
        // public key.
        byte[] sig = sign(s, kcdsa.getPrivate());
        s.initVerify(kcdsa.getPublic());
        s.update(MSG);
        try {
            // A signature one byte short must throw rather than return false.
            s.verify(Arrays.copyOf(sig, sig.length - 1));
            fail("a cut signature was decoded");
        } catch (SignatureException expected) {
        }
        // MSG is fed again after the failure: the earlier update must have been discarded, or MSG
        // would be hashed twice and the good signature would not verify.
        s.update(MSG);
        assertTrue(s.verify(sig));
    }

    @Test
    public void nonHashedSignaturesSignAGivenDigestAsTheJdkExpects() throws Exception {
        Signature s = Signature.getInstance("RSA", LordaraProvider.NAME);
        // The spec names the digest whose bytes are fed in, so the engine signs the given 32-byte
        // SHA-256 value as is; SunRsaSign, hashing MSG itself, must accept the result.
        s.setParameter(new NonHashedSignatureSpec("SHA256"));
        s.initSign(rsa.getPrivate());
        s.update(MessageDigest.getInstance("SHA-256").digest(MSG));
        assertTrue(verify(Signature.getInstance("SHA256withRSA", "SunRsaSign"), rsa.getPublic(), MSG, s.sign()));

        // NonHashedDSA takes a 20-byte SHA-1 digest as input and must yield what SUN's SHA1withDSA
        // verifies over the full message.
        s = Signature.getInstance("NonHashedDSA", LordaraProvider.NAME);
        s.initSign(dsa.getPrivate());
        s.update(MessageDigest.getInstance("SHA-1").digest(MSG));
        assertTrue(verify(Signature.getInstance("SHA1withDSA", "SUN"), dsa.getPublic(), MSG, s.sign()));
    }

    @Test
    public void rsaSignaturesInteroperateWithTheJdk() throws Exception {
        Signature ours = Signature.getInstance("SHA256withRSA", LordaraProvider.NAME);
        Signature jdk = Signature.getInstance("SHA256withRSA", "SunRsaSign");
        assertTrue(verify(jdk, rsa.getPublic(), MSG, sign(ours, rsa.getPrivate())));

        // The JDK pair uses SunRsaSign's default key size, so the provider's verifier also meets a
        // key it did not generate.
        KeyPair jdkPair = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
        byte[] sig = sign(jdk, jdkPair.getPrivate());
        assertTrue(verify(ours, jdkPair.getPublic(), MSG, sig));
        assertFalse(verify(ours, jdkPair.getPublic(), TAMPERED, sig));
    }

    @Test
    public void ecdsaSecp256r1SignaturesInteroperateWithTheJdk() throws Exception {
        KeyFactory jdkFactory = KeyFactory.getInstance("EC", "SunEC");
        // The provider's public key encoding is re-parsed by SunEC, so verification there runs on
        // SunEC's own key object.
        PublicKey jdkView = jdkFactory.generatePublic(new X509EncodedKeySpec(ecdsa.getPublic().getEncoded()));
        String[] algs = { "SHA256withECDSA", "SHA512withECDSA" }; // SHA-512 is cut to the order's 256 bits
        for (int i = 0; i < algs.length; i++) {
            byte[] sig = sign(Signature.getInstance(algs[i], LordaraProvider.NAME), ecdsa.getPrivate());
            assertTrue(algs[i], verify(Signature.getInstance(algs[i], "SunEC"), jdkView, MSG, sig));
        }

        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "SunEC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair jdkPair = g.generateKeyPair();
        // JDK-made secp256r1 keys go the other way: through the provider's ECDSA key factory, then
        // used to verify a SunEC signature and to sign one that SunEC verifies.
        KeyFactory ours = KeyFactory.getInstance("ECDSA", LordaraProvider.NAME);
        PublicKey pub = ours.generatePublic(new X509EncodedKeySpec(jdkPair.getPublic().getEncoded()));
        PrivateKey priv = ours.generatePrivate(new PKCS8EncodedKeySpec(jdkPair.getPrivate().getEncoded()));
        byte[] sig = sign(Signature.getInstance("SHA256withECDSA", "SunEC"), jdkPair.getPrivate());
        assertTrue(verify(Signature.getInstance("SHA256withECDSA", LordaraProvider.NAME), pub, MSG, sig));
        sig = sign(Signature.getInstance("SHA256withECDSA", LordaraProvider.NAME), priv);
        assertTrue(verify(Signature.getInstance("SHA256withECDSA", "SunEC"), jdkPair.getPublic(), MSG, sig));
    }

    @Test
    public void aSecp160r2KeyPairSignsAndBouncyCastleVerifies() throws Exception {
        KeyPair kp = pair("ECDSA", 160);
        Provider bc = new BouncyCastleProvider();
        // Bouncy Castle parses the provider's X.509 encoding of the 160-bit key and must verify
        // its SHA1withECDSA signature over MSG.
        PublicKey bcView = KeyFactory.getInstance("EC", bc).generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()));
        byte[] sig = sign(Signature.getInstance("SHA1withECDSA", LordaraProvider.NAME), kp.getPrivate());
        assertTrue(verify(Signature.getInstance("SHA1withECDSA", bc), bcView, MSG, sig));
    }

    @Test
    public void keyFactoriesRebuildKeysFromTheirEncodings() throws Exception {
        // algs and pairs are parallel arrays: algs[i] names the factory that must rebuild
        // pairs[i].
        String[] algs = { "RSA", "RSASSA-PSS", "DSA", "KCDSA", "ECDSA" };
        KeyPair[] pairs = { rsa, pss, dsa, kcdsa, ecdsa };
        for (int i = 0; i < algs.length; i++) {
            KeyFactory f = KeyFactory.getInstance(algs[i], LordaraProvider.NAME);
            byte[] pub = pairs[i].getPublic().getEncoded();
            byte[] priv = pairs[i].getPrivate().getEncoded();
            assertArrayEquals(algs[i], pub, f.generatePublic(new X509EncodedKeySpec(pub)).getEncoded());
            assertArrayEquals(algs[i], priv, f.generatePrivate(new PKCS8EncodedKeySpec(priv)).getEncoded());
        }
    }

    @Test
    public void dsaKeyFactoryTranslatesJdkKeys() throws Exception {
        KeyPair jdkPair = KeyPairGenerator.getInstance("DSA", "SUN").generateKeyPair();
        KeyFactory f = KeyFactory.getInstance("DSA", LordaraProvider.NAME);
        // translateKey takes SUN's key objects; the public key's encoding must stay the same byte
        // for byte, and the translated private key must sign what SUN verifies.
        PublicKey pub = (PublicKey) f.translateKey(jdkPair.getPublic());
        PrivateKey priv = (PrivateKey) f.translateKey(jdkPair.getPrivate());
        assertArrayEquals(jdkPair.getPublic().getEncoded(), pub.getEncoded());
        assertTrue(verify(Signature.getInstance("SHA1withDSA", "SUN"), jdkPair.getPublic(), MSG,
                sign(Signature.getInstance("SHA1withDSA", LordaraProvider.NAME), priv)));
    }

    @Test
    public void generatedKcdsaParametersReadTheirOwnEncoding() throws Exception {
        AlgorithmParameterGenerator g = AlgorithmParameterGenerator.getInstance("KCDSA", LordaraProvider.NAME);
        g.init(1024);
        byte[] enc = g.generateParameters().getEncoded(); // p, q, g with j, seed and count
        AlgorithmParameters read = AlgorithmParameters.getInstance("KCDSA", LordaraProvider.NAME);
        // The parameters are read back from their own encoding and must re-encode to the same
        // bytes.
        read.init(enc);
        assertArrayEquals(enc, read.getEncoded());
    }

    /** signs MSG with SHA1withRSA by hand: the PKCS#1 v1.5 block, its padding string filled with the given byte */
    static byte[] pkcs1Signature(byte pad) throws Exception {
        RSAPrivateKey key = (RSAPrivateKey) rsa.getPrivate();
        // k is the modulus length in bytes: 128 for the 1024-bit rsa key.
        int k = (key.getModulus().bitLength() + 7) / 8;
        byte[] t = new BigInteger("3021300906052b0e03021a05000414", 16).toByteArray();
        // t becomes the 15-byte constant header followed by the 20-byte SHA-1 of MSG, 35 bytes in
        // all; copyOf appends 20 zero bytes that the arraycopy then overwrites.
        t = Arrays.copyOf(t, t.length + 20);
        System.arraycopy(MessageDigest.getInstance("SHA-1").digest(MSG), 0, t, t.length - 20, 20);
        // em is filled with pad first, then given 00 01 at the front and a 00 separator just
        // before t; for k = 128 and a 35-byte t the separator sits at index 92 and bytes 2..91
        // keep the pad value.
        byte[] em = new byte[k];
        Arrays.fill(em, pad);
        em[0] = 0;
        em[1] = 1;
        em[k - t.length - 1] = 0;
        System.arraycopy(t, 0, em, k - t.length, t.length);
        // Raises em to the private exponent modulo n. toByteArray may add a sign byte or drop
        // leading zeros, so the last min(s.length, k) bytes are copied right-aligned into a k-byte
        // array whose left end stays zero.
        byte[] s = new BigInteger(1, em).modPow(key.getPrivateExponent(), key.getModulus()).toByteArray();
        byte[] sig = new byte[k];
        int n = Math.min(s.length, k);
        System.arraycopy(s, s.length - n, sig, k - n, n);
        return sig;
    }

    @Test
    public void autoSignatureChecksThePkcs1Padding() throws Exception {
        // Only the 0xff pad gives a valid PKCS#1 v1.5 block; the 0xab block is otherwise built the
        // same way, so rejecting it shows the padding bytes themselves are checked.
        assertTrue(new RSAAutoSignature(rsa.getPublic(), MSG, pkcs1Signature((byte) 0xff), "SHA1").verify());
        assertFalse(new RSAAutoSignature(rsa.getPublic(), MSG, pkcs1Signature((byte) 0xab), "SHA1").verify());
        // The key-only constructor takes the message through setPlainText and the signature
        // through verify, and must agree with the all-in-one constructor.
        RSAAutoSignature byKey = new RSAAutoSignature(rsa.getPublic());
        byKey.setPlainText(MSG);
        assertTrue(byKey.verify(pkcs1Signature((byte) 0xff)));
    }

    @Test
    public void pssRejectsASignatureNotBelowTheModulus() throws Exception {
        // 128 bytes of 0xff is 2^1024 - 1, at least as large as any 1024-bit modulus, so the
        // signature value is out of range and verify must return false rather than throw.
        byte[] sig = new byte[128];
        Arrays.fill(sig, (byte) 0xff);
        assertFalse(verify(Signature.getInstance("SHA1withRSAPSS", LordaraProvider.NAME), pss.getPublic(), MSG, sig));
    }
}
