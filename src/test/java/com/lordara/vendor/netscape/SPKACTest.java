/*
 * Checks SPKAC interoperability with the openssl command through the OpenSSL helper. In one
 * direction, openssl generates a key and a signed SPKAC that SPKAC parses and verifies. In the
 * other, SPKAC signs a structure with a provider RSA key and openssl's verify output is checked.
 * register installs the provider used for key generation.
 */
package com.lordara.vendor.netscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.OpenSSL;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import org.junit.BeforeClass;
import org.junit.Test;

public class SPKACTest {

    @BeforeClass
    public static void register() {
        if (Security.getProvider(LordaraProvider.NAME) == null) {
            new LordaraProvider(false, false);
        }
    }

    /** an SPKAC from `openssl spkac` reads and verifies here; with another challenge it no longer verifies */
    @Test
    public void readOpensslSpkac() throws Exception {
        File key = File.createTempFile("spkac", ".pem");
        // The temporary key file only needs to live until both openssl commands have run.
        key.deleteOnExit();
        OpenSSL.run(null, new String[] { "genpkey", "-quiet", "-algorithm", "RSA", "-pkeyopt", "rsa_keygen_bits:1024",
                "-out", key.getPath() });
        String line = new String(OpenSSL.run(null, new String[] { "spkac", "-key", key.getPath(), "-challenge",
                "hello123", "-digest", "sha256" })).trim();
        // openssl prints the structure as "SPKAC=<base64>", so everything after the first '=' is
        // the encoded value.
        SPKAC spkac = new SPKAC(line.substring(line.indexOf('=') + 1));
        assertEquals("hello123", spkac.getChallenge());
        assertEquals("SHA256withRSA", spkac.getSigAlgName());
        assertTrue(spkac.verify());
        // The challenge is part of the signed content, so changing it after parsing must make the
        // same signature fail.
        spkac.setChallenge("hello124");
        assertFalse(spkac.verify());
    }

    /** an SPKAC signed here passes `openssl spkac -verify` */
    @Test
    public void spkacMadeHerePassesOpenssl() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", LordaraProvider.NAME);
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        SPKAC spkac = new SPKAC();
        spkac.setPublicKey(pair.getPublic());
        spkac.setChallenge("from lordara");
        spkac.sign(pair.getPrivate(), new AlgorithmID("SHA256withRSA"));
        // The encoding is wrapped back into the "SPKAC=" line form with a trailing newline before
        // being given to openssl on its input.
        String out = OpenSSL.text(("SPKAC=" + new String(Base64Util.encode(spkac.getEncoded(), false)) + "\n").getBytes(),
                new String[] { "spkac", "-verify" });
        // Passing the output as the assertion message shows openssl's text when the check fails.
        assertTrue(out, out.indexOf("Signature OK") >= 0);
        assertTrue(out, out.indexOf("Challenge String: from lordara") >= 0);
    }
}
