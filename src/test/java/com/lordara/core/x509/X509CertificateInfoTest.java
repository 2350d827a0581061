package com.lordara.core.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.ExtKeyUsage;
import com.lordara.x509.extensions.SubjectAltName;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.junit.BeforeClass;
import org.junit.Test;

/** x509CertificateInfo: the VID check of an NPKI user certificate, signature check against the CA, PEM round trip. */
public class X509CertificateInfoTest {

    static final String IDN = "8001011234567";
    static final byte[] RANDOM = "0123456789abcdefghij".getBytes();
    static KeyPair caKeys, userKeys;

    @BeforeClass
    public static void register() throws Exception {
        if (Security.getProvider(LordaraProvider.NAME) == null) {
            new LordaraProvider(false, false);
        }
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", LordaraProvider.NAME);
        g.initialize(1024);
        caKeys = g.generateKeyPair();
        userKeys = g.generateKeyPair();
    }

    /** subjectAltName otherName 1.2.410.200004.10.1.1 = identifyData { realName, { { vidOID, VID } } } (KISA) */
    static byte[] identifySan(String idn, byte[] random) throws Exception {
        byte[] content = new DERSequence(new DERPrintableString(idn), new DERBitString(random)).getEncoded();
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] vid = sha1.digest(sha1.digest(content));
        DERSequence virtualId = new DERSequence(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.26")),
                new DERTaggedObject(true, 0, new DEROctetString(vid)));
        DERSequence userInfo = new DERSequence(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.1"), virtualId);
        DERSequence identifyData = new DERSequence(new DERUTF8String("홍길동"), new DERSequence(userInfo));
        ASN1EncodableVector other = new ASN1EncodableVector();
        other.add(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"));
        other.add(new DERTaggedObject(true, 0, identifyData));
        return new GeneralNames(new GeneralName(GeneralName.otherName, new DERSequence(other))).getEncoded();
    }

    static X509CertImpl cert(String subject, PublicKey key, PrivateKey signer, byte[] san) throws Exception {
        X509CertImpl c = new X509CertImpl();
        c.setSerialNumber(BigInteger.valueOf(4097));
        c.setSubjectDN(subject);
        c.setIssuerDN("cn=Test CA,o=Lordara,c=kr");
        c.setNotBefore(new Date());
        c.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        c.setPublicKey(key);
        if (san != null) {
            c.addExtension(new SubjectAltName(new DEROctetString(san).getEncoded()));
        }
        c.sign(signer, new AlgorithmID("SHA256withRSA"));
        return new X509CertImpl(c.getEncoded());
    }

    @Test
    public void vidCheckAcceptsTheOwnersIdentityNumberOnly() throws Exception {
        X509Certificate user = cert("cn=Hong()0088000000000000001,o=yessign,c=kr", userKeys.getPublic(),
                caKeys.getPrivate(), identifySan(IDN, RANDOM));
        byte[] random = Base64Util.encode(RANDOM);
        x509CertificateInfo info = new x509CertificateInfo();
        assertTrue(info.checkVID(user, IDN, random));
        assertEquals("SHA1", info.getVIDHashAlgorithm());
        assertFalse(new x509CertificateInfo().checkVID(user, "8001011234568", random));
        assertFalse(new x509CertificateInfo().checkVID(user, IDN, Base64Util.encode("another random value".getBytes())));
    }

    @Test
    public void signatureCheckAndPemRoundTrip() throws Exception {
        X509Certificate ca = cert("cn=Test CA,o=Lordara,c=kr", caKeys.getPublic(), caKeys.getPrivate(), null);
        X509Certificate user = cert("cn=User,o=Lordara,c=kr", userKeys.getPublic(), caKeys.getPrivate(), null);
        assertTrue(x509CertificateInfo.verifyCert(ca, user));
        assertFalse(x509CertificateInfo.verifyCert(user, user));

        String pem = x509CertificateInfo.X509CertificateToPem(user);
        X509Certificate back = x509CertificateInfo.loadCertificate(pem);
        assertArrayEquals(user.getEncoded(), back.getEncoded());
        // a PEM after a blank line, and a DER file read through its URL
        assertArrayEquals(user.getEncoded(), Base64Util.decode(x509CertificateInfo.binraryCert("\n" + pem).getBytes()));
        File der = File.createTempFile("user", ".der");
        der.deleteOnExit();
        FileOutputStream out = new FileOutputStream(der);
        out.write(user.getEncoded());
        out.close();
        assertArrayEquals(user.getEncoded(), x509CertificateInfo.loadCertFromURL(der.toURI().toString()).getEncoded());
    }

    @Test
    public void extKeyUsageFoundStaysTheCallingThreads() throws Exception {
        final HashMap table = new HashMap();
        table.put(ExtKeyUsage.SERVER_AUTH, "serverAuth");
        table.put(ExtKeyUsage.CLIENT_AUTH, "clientAuth");
        final X509Certificate[] certs = new X509Certificate[2];
        String[] usages = { ExtKeyUsage.SERVER_AUTH, ExtKeyUsage.CLIENT_AUTH };
        for (int i = 0; i < certs.length; i++) {
            X509CertImpl c = new X509CertImpl();
            c.setSerialNumber(BigInteger.valueOf(4098 + i));
            c.setSubjectDN("cn=User,o=Lordara,c=kr");
            c.setIssuerDN("cn=Test CA,o=Lordara,c=kr");
            c.setNotBefore(new Date());
            c.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
            c.setPublicKey(userKeys.getPublic());
            ExtKeyUsage eku = new ExtKeyUsage();
            eku.addUsage(usages[i]);
            c.addExtension(eku);
            c.sign(caKeys.getPrivate(), new AlgorithmID("SHA256withRSA"));
            certs[i] = new X509CertImpl(c.getEncoded());
        }

        // another thread reads the other certificate between this thread's call and its reading
        x509CertificateInfo.getX509ExtensionInfo(certs[0], table);
        Thread other = new Thread() {
            public void run() {
                try {
                    x509CertificateInfo.getX509ExtensionInfo(certs[1], table);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        other.start();
        other.join();
        assertEquals("serverAuth", x509CertificateInfo.getKeyUsageText().toString());
        assertEquals(ExtKeyUsage.SERVER_AUTH, x509CertificateInfo.getKeyUsageOID().toString());
    }
}
