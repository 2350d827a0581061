package com.lordara.pkcs.pkcs7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.BEREncoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.X509CertImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PKCS#7 messages: the PKCS7Facade jobs, SignedData with authenticated attributes, DigestedData,
 *  SignedAndEnvelopedData; openssl (on the PATH) is the peer for the interop cases. */
public class PKCS7Test {

    static X509Certificate signer, other;
    static PrivateKey signerKey, otherKey;
    static File signerPem, signerKeyFile;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void fixtures() throws Exception {
        if (Security.getProvider(LordaraProvider.NAME) == null) {
            new LordaraProvider(false, false);
        }
        signer = cert("signer.pem");
        other = cert("other.pem");
        signerKey = key("signer.p8");
        otherKey = key("other.p8");
        signerPem = new File(PKCS7Test.class.getResource("signer.pem").toURI());
        signerKeyFile = new File(PKCS7Test.class.getResource("signer.p8").toURI());
    }

    static X509Certificate cert(String name) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(PKCS7Test.class.getResourceAsStream(name));
    }

    static PrivateKey key(String name) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Files.readAllBytes(Paths.get(PKCS7Test.class.getResource(name).toURI()))));
    }

    /** Runs openssl; returns its standard output, fails the test on a non-zero exit. */
    public static String openssl(String[] args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "openssl";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        String text = out.toString("ISO-8859-1");
        assertEquals("openssl " + Arrays.asList(args) + ": " + text, 0, p.waitFor());
        return text;
    }

    static byte[] ber(ASN1Type t) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        BEREncoder enc = new BEREncoder(b);
        t.encode(enc);
        enc.finish();
        return b.toByteArray();
    }

    static PKCS7Type decode(byte[] contentInfo) throws Exception {
        ContentInfo ci = new ContentInfo();
        ci.decode(new BERDecoder(contentInfo));
        return ci.getContent();
    }

    static byte[] flip(byte[] message, String content) throws Exception {
        byte[] b = (byte[]) message.clone();
        b[new String(b, "ISO-8859-1").indexOf(content)] ^= 1;
        return b;
    }

    static AlgorithmID seedWithIV() throws Exception {
        AlgorithmID aid = new AlgorithmID("SEEDcbc");
        DEREncoder enc = new DEREncoder();
        enc.encodeOctetString("0123456789abcdef".getBytes());
        aid.setParameter(enc.toByteArray());
        return aid;
    }

    // ---- PKCS7Facade jobs

    @Test
    public void facadeDataRoundTrip() throws Exception {
        PKCS7Facade f = PKCS7Facade.getInstance();
        byte[] ci = f.createData("plain data".getBytes());
        assertEquals("plain data", new String(f.parseData(new Data(ci))));
    }

    @Test
    public void facadeSignedDataVerifiesAndAChangedContentByteFails() throws Exception {
        PKCS7Facade f = PKCS7Facade.getInstance();
        byte[] sd = f.createSignedData(signer, signerKey, "signed content".getBytes());
        assertTrue(f.verifySignedData(sd));
        assertFalse(f.verifySignedData(flip(sd, "signed content")));
        SignerInfo si = (SignerInfo) ((SignedData) decode(sd)).getSignerInfos().nextElement();
        assertEquals("SHA256", si.getDigestAlgorithm().getAlgName());
    }

    @Test
    public void signatureMadeHereVerifiesWithOpenssl() throws Exception {
        File sd = tmp.newFile("sd.der");
        Files.write(sd.toPath(), PKCS7Facade.getInstance().createSignedData(signer, signerKey, "for openssl".getBytes()));
        String out = openssl(new String[] { "smime", "-verify", "-inform", "DER", "-in", sd.getPath(),
                "-CAfile", signerPem.getPath() });
        assertTrue(out, out.contains("for openssl"));
    }

    @Test
    public void signaturesMadeByOpensslVerifyHere() throws Exception {
        File msg = tmp.newFile("msg.txt");
        Files.write(msg.toPath(), "from openssl".getBytes());
        File key = tmp.newFile("key.pem");
        openssl(new String[] { "pkey", "-inform", "DER", "-in", signerKeyFile.getPath(), "-out", key.getPath() });
        // with signed attributes (SHA-256), and without (SHA-1)
        String[][] variants = { { "-md", "sha256" }, { "-md", "sha1", "-noattr" } };
        for (int i = 0; i < variants.length; i++) {
            File sd = tmp.newFile("ossl" + i + ".der");
            String[] base = { "smime", "-sign", "-binary", "-nodetach", "-in", msg.getPath(), "-signer",
                    signerPem.getPath(), "-inkey", key.getPath(), "-outform", "DER", "-out", sd.getPath() };
            String[] args = new String[base.length + variants[i].length];
            System.arraycopy(base, 0, args, 0, base.length);
            System.arraycopy(variants[i], 0, args, base.length, variants[i].length);
            openssl(args);
            byte[] b = Files.readAllBytes(sd.toPath());
            assertTrue(variants[i][1], PKCS7Facade.getInstance().verifySignedData(b));
            assertFalse(variants[i][1], PKCS7Facade.getInstance().verifySignedData(flip(b, "from openssl")));
        }
    }

    @Test
    public void envelopeOpensWithTheRecipientsKeyOnly() throws Exception {
        PKCS7Facade f = PKCS7Facade.getInstance();
        byte[] env = f.createEnvelopedData(signer, "sealed content".getBytes());
        assertEquals("sealed content", new String(f.parseEnvelopedData(signer, signerKey, env)));
        try {
            f.parseEnvelopedData(signer, otherKey, env);
            fail("opened with a wrong private key");
        } catch (PKCS7Exception expected) {
        }
        try {
            f.parseEnvelopedData(other, otherKey, env);
            fail("opened for another recipient");
        } catch (PKCS7Exception expected) {
        }
    }

    /** binary content under an IV given with the seal: open2 with that IV, open with the AlgorithmID's */
    @Test
    public void envelopesSealedUnderAGivenIvOpenToTheSameBytes() throws Exception {
        byte[] binary = { (byte) 0xff, (byte) 0xfe, 0, (byte) 0x80, 'a' };
        Sealer sealer = new Sealer();
        sealer.setCertificate(signer);
        PKCS7RSAKey km = new PKCS7RSAKey(new PrivateKey[] { signerKey }, new X509Certificate[] { signer });
        for (int i = 0; i < 2; i++) {
            EnvelopedData ed = new EnvelopedData();
            ed.setContent(new Data(binary));
            if (i == 0)
                ed.seal(new AlgorithmID("SEEDcbc"), "0123456789abcdef".getBytes(), new Sealer[] { sealer });
            else
                ed.seal(seedWithIV(), javax.crypto.KeyGenerator.getInstance("SEED", LordaraProvider.NAME)
                        .generateKey(), new Sealer[] { sealer });
            ContentInfo ci = new ContentInfo();
            ci.setContent(ed);
            EnvelopedData opened = (EnvelopedData) decode(ber(ci));
            if (i == 0)
                opened.open2(km, "0123456789abcdef".getBytes());
            else
                opened.open(km);
            assertArrayEquals(binary, ((Data) opened.getContent()).getRawContent());
        }
    }

    /** a SignedData as the content, and an OAEP-sealed key under the default hash */
    @Test
    public void signedDataAndOaepEnvelopesOpen() throws Exception {
        Sealer sealer = new Sealer();
        sealer.setCertificate(signer);
        PKCS7RSAKey km = new PKCS7RSAKey(new PrivateKey[] { signerKey }, new X509Certificate[] { signer });
        for (int i = 0; i < 2; i++) {
            EnvelopedData ed = new EnvelopedData();
            if (i == 0) {
                ed.setContent(decode(PKCS7Facade.getInstance().createSignedData(signer, signerKey, "inner".getBytes())));
                ed.seal(new AlgorithmID("SEEDcbc"), new Sealer[] { sealer });
            } else {
                ed.setContent(new Data("inner".getBytes()));
                ed.seal(new AlgorithmID("SEEDcbc"), new Sealer[] { sealer }, "OAEPPadding", null);
            }
            ContentInfo ci = new ContentInfo();
            ci.setContent(ed);
            EnvelopedData opened = (EnvelopedData) decode(ber(ci));
            opened.open(km);
            if (i == 0)
                assertTrue(verify((SignedData) opened.getContent()));
            else
                assertEquals("inner", new String(((Data) opened.getContent()).getRawContent()));
        }
    }

    @Test
    public void envelopeMadeHereOpensWithOpenssl() throws Exception {
        File env = tmp.newFile("env.der");
        Files.write(env.toPath(), PKCS7Facade.getInstance().createEnvelopedData(signer, "SEED for openssl".getBytes()));
        File key = tmp.newFile("key.pem");
        openssl(new String[] { "pkey", "-inform", "DER", "-in", signerKeyFile.getPath(), "-out", key.getPath() });
        String out = openssl(new String[] { "cms", "-decrypt", "-inform", "DER", "-in", env.getPath(),
                "-inkey", key.getPath(), "-provider", "legacy", "-provider", "default" });
        assertEquals("SEED for openssl", out);
    }

    // ---- SignedData with authenticated attributes

    static SignedData signWithAttributes(PrivateKey key, X509Certificate cert, String signAlg, String md)
            throws Exception {
        SigningSigner ss = new SigningSigner();
        ss.setSigningKey(key, cert);
        ss.setDigestAlgorithm(new AlgorithmID(md));
        ss.setEmptyAuthenticatedAttributes();
        SignedData sd = new SignedData();
        sd.setContent("attributed content".getBytes());
        sd.sign(new SigningSigner[] { ss }, signAlg);
        ContentInfo ci = new ContentInfo();
        ci.setContent(sd);
        return (SignedData) decode(ber(ci));
    }

    static boolean verify(SignedData sd) throws Exception {
        VerifyingSigner[] vs = sd.verify(new PKCS7RSAKey());
        assertEquals(1, vs.length);
        return vs[0].getVerifyResult();
    }

    @Test
    public void rsaSignatureOverAttributesVerifiesAndAChangedContentFails() throws Exception {
        SignedData sd = signWithAttributes(signerKey, signer, "RSA15", "SHA256");
        assertEquals(PKCS7Factory.data, sd.getContentType());
        assertTrue(verify(sd));
        sd.getContentInfo().setContent(new Data("attributed contenT".getBytes()));
        assertFalse(verify(sd));
    }

    @Test
    public void oneSignerSignsTwoMessages() throws Exception {
        SigningSigner ss = new SigningSigner();
        ss.setSigningKey(signerKey, signer);
        ss.setDigestAlgorithm(new AlgorithmID("SHA256"));
        ss.setEmptyAuthenticatedAttributes();
        for (int i = 0; i < 2; i++) {
            SignedData sd = new SignedData();
            sd.addMessageDigestAlgorithm(new AlgorithmID("SHA256"));
            sd.setContent(new Data(("message " + i).getBytes()));
            sd.sign(new SigningSigner[] { ss });
            ContentInfo ci = new ContentInfo();
            ci.setContent(sd);
            assertTrue("message " + i, verify((SignedData) decode(ber(ci))));
        }
    }

    @Test
    public void pssSignatureOverAttributesVerifies() throws Exception {
        assertTrue(verify(signWithAttributes(signerKey, signer, "PSS", "SHA256")));
    }

    @Test
    public void kcdsaSignatureOverAttributesVerifies() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("KCDSA", LordaraProvider.NAME);
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        X509CertImpl cert = new X509CertImpl();
        cert.setSerialNumber(BigInteger.valueOf(7));
        cert.setIssuerDN("CN=PKCS7 signer,O=Lordara Test,C=KR");
        cert.setSubjectDN("CN=PKCS7 KCDSA,O=Lordara Test,C=KR");
        cert.setNotBefore(new Date());
        cert.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        cert.setPublicKey(kp.getPublic());
        cert.sign(signerKey, new AlgorithmID("SHA256withRSA"));
        assertTrue(verify(signWithAttributes(kp.getPrivate(), new X509CertImpl(cert.getEncoded()), "KCDSA", "SHA256")));
    }

    // ---- DigestedData, SignedAndEnvelopedData

    /** the digest covers the content octets only: openssl checks ours, and ours checks openssl's */
    @Test
    public void digestedDataInteroperatesWithOpenssl() throws Exception {
        DigestedData dd = new DigestedData();
        dd.setContent(new Data("digested content".getBytes()));
        dd.digest();
        ContentInfo ci = new ContentInfo();
        ci.setContent(dd);
        File ours = tmp.newFile("dd.der");
        Files.write(ours.toPath(), ber(ci));
        openssl(new String[] { "cms", "-digest_verify", "-inform", "DER", "-in", ours.getPath() });
        File msg = tmp.newFile("msg.txt");
        Files.write(msg.toPath(), "digested content".getBytes());
        File theirs = tmp.newFile("theirs.der");
        openssl(new String[] { "cms", "-digest_create", "-binary", "-in", msg.getPath(), "-outform", "DER",
                "-out", theirs.getPath() });
        DigestedData decoded = (DigestedData) decode(Files.readAllBytes(theirs.toPath()));
        assertTrue(decoded.checkDigest(decoded.getContent()));
        assertFalse(decoded.checkDigest(new Data("digested contenT".getBytes())));
    }

    @Test
    public void signedAndEnvelopedDataOpensAndVerifies() throws Exception {
        SignedAndEnvelopedData se = new SignedAndEnvelopedData();
        se.setContent(new Data("signed and sealed".getBytes()));
        se.addMessageDigestAlgorithm(new AlgorithmID("SHA256"));
        SigningSigner ss = new SigningSigner();
        ss.setSigningKey(signerKey, signer);
        ss.setDigestAlgorithm(new AlgorithmID("SHA256"));
        Sealer sealer = new Sealer();
        sealer.setCertificate(other);
        se.signAndSeal(new SigningSigner[] { ss }, seedWithIV(), new Sealer[] { sealer });
        ContentInfo ci = new ContentInfo();
        ci.setContent(se);

        SignedAndEnvelopedData opened = (SignedAndEnvelopedData) decode(ber(ci));
        VerifyingSigner[] vs = opened.openAndVerify(new PKCS7ManageCert(),
                new PKCS7RSAKey(new PrivateKey[] { otherKey }, new X509Certificate[] { other }), new PKCS7RSAKey());
        assertArrayEquals("signed and sealed".getBytes(), ((Data) opened.getContent()).getRawContent());
        assertTrue(vs[0].getVerifyResult());
    }
}
