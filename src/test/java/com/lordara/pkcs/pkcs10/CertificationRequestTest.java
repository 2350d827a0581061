/*
 * Checks PKCS#10 certification requests in both directions against the openssl command. Requests
 * built and signed here with generated RSA, DSA and EC keys must pass openssl req -verify and
 * parse again in the pki.pkcs10 class. Requests made by openssl must verify here, and must stop
 * verifying once their subject is changed. The provider is constructed once, before any test,
 * because the key pair generators are looked up by its name.
 */
package com.lordara.pkcs.pkcs10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.OpenSSL;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Attribute;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import org.junit.BeforeClass;
import org.junit.Test;

public class CertificationRequestTest {

    @BeforeClass
    public static void register() {
        // The provider is only constructed when Security lists none under its name, so several
        // test classes in one JVM don't build it twice.
        if (Security.getProvider(LordaraProvider.NAME) == null) {
            new LordaraProvider(false, false);
        }
    }

    /**
     * Requests made and signed here (RSA, DSA and EC keys, with a challengePassword attribute) pass
     * `openssl req -verify`, and the pki.pkcs10 copy parses and verifies them.
     */
    @Test
    public void requestMadeHerePassesOpenssl() throws Exception {
        // Each row pairs a key algorithm for the generator with the signature algorithm used to
        // sign a request with that key.
        String[][] kinds = { { "RSA", "SHA256withRSA" }, { "DSA", "SHA1withDSA" }, { "ECDSA", "SHA256withECDSA" } };
        for (int i = 0; i < kinds.length; i++) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(kinds[i][0], LordaraProvider.NAME);
            // Only the first two rows, RSA and DSA, get an explicit 1024-bit size; the EC
            // generator keeps its default parameters.
            if (i < 2) {
                generator.initialize(1024);
            }
            KeyPair pair = generator.generateKeyPair();
            CertificationRequest request = new CertificationRequest();
            request.setSubject("CN=Hong Gildong,OU=Dev,O=Lordara,C=KR");
            request.setPublicKey(pair.getPublic());
            // The attribute value is the DER encoding of a PrintableString, so openssl's -text
            // output shows the password as plain text.
            DEREncoder password = new DEREncoder();
            password.encodePrintableString("pass1234");
            Attribute challenge = new Attribute("challengePassword");
            challenge.add(password.toByteArray());
            request.add(challenge);
            // Signed last, after the subject, the public key and the attribute are in place, since
            // these make up the signed request info.
            request.sign(pair.getPrivate(), kinds[i][1]);
            byte[] der = request.getEncoded();

            // openssl prints "verify OK" when the signature checks, and prints the subject with
            // its RDNs in reverse order of the string set above, C first.
            String out = OpenSSL.text(der, new String[] { "req", "-inform", "DER", "-verify", "-noout", "-text" });
            assertTrue(kinds[i][0] + ": " + out, out.indexOf("verify OK") >= 0);
            assertTrue(out, out.indexOf("C = KR, O = Lordara, OU = Dev, CN = Hong Gildong") >= 0);
            assertTrue(out, out.indexOf("pass1234") >= 0);
            // A second parser in the pki.pkcs10 package must accept the same bytes and return an
            // equal subject.
            com.lordara.pki.pkcs10.CertificationRequest parsed = new com.lordara.pki.pkcs10.CertificationRequest(der);
            assertTrue(kinds[i][0], parsed.verify());
            assertEquals(request.getSubject(), parsed.getSubject());
        }
    }

    /** openssl's requests (RSA and EC) verify here; with another subject the signature no longer holds */
    @Test
    public void opensslRequestVerifiesHere() throws Exception {
        // Each row holds the -newkey value for openssl: a 1024-bit RSA key, or an EC key on P-256
        // with its curve passed as extra -pkeyopt arguments.
        String[][] keys = { { "rsa:1024" }, { "ec", "-pkeyopt", "ec_paramgen_curve:P-256" } };
        for (int i = 0; i < keys.length; i++) {
            // Room for the ten common arguments plus the key row: 11 for RSA, 13 for EC.
            String[] args = new String[10 + keys[i].length];
            String[] common = { "req", "-new", "-nodes", "-keyout", "/dev/null", "-subj", "/C=KR/O=Lordara/CN=openssl",
                    "-outform", "DER", "-newkey" };
            System.arraycopy(common, 0, args, 0, common.length);
            System.arraycopy(keys[i], 0, args, common.length, keys[i].length);
            // The private key goes to /dev/null; only the DER request that openssl writes to its
            // output is parsed.
            CertificationRequest request = new CertificationRequest(OpenSSL.run(null, args));
            assertTrue(keys[i][0], request.verify());
            // getSubject prints the RDNs in reverse order of the -subj path, CN first.
            assertEquals("CN=openssl,O=Lordara,C=KR", request.getSubject().toString());
            // The subject is part of the signed data, so after this change the stored signature no
            // longer matches and verify must return false.
            request.setSubject("CN=mallory,O=Lordara,C=KR");
            assertFalse(keys[i][0], request.verify());
        }
    }
}
