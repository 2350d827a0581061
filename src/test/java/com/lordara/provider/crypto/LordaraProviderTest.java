package com.lordara.provider.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordara.cryptox.util.Hex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class LordaraProviderTest {

    /** digest of "abc" by implementing class: FIPS 180-4, FIPS 202, GB/T 32905 (SM3), RIPEMD-160, RFC 1321, TTAS.KO-12.0011 (HAS-160), KS X 3262 (LSH) */
    static final Map<String, String> ABC = new HashMap<String, String>();
    static {
        ABC.put("SHA1", "a9993e364706816aba3e25717850c26c9cd0d89d");
        ABC.put("SHA224", "23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7");
        ABC.put("SHA256", "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad");
        ABC.put("SHA384", "cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7");
        ABC.put("SHA512", "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f");
        ABC.put("SHA3_224", "e642824c3f8cf24ad09234ee7d3c766fc9a3a5168d0c94ad73b46fdf");
        ABC.put("SHA3_256", "3a985da74fe225b2045c172d6bd390bd855f086e3e9d525b46bfe24511431532");
        ABC.put("SHA3_384", "ec01498288516fc926459f58e2c6ad8df9b473cb0fc08c2596da7cf0e49be4b298d88cea927ac7f539f1edf228376d25");
        ABC.put("SHA3_512", "b751850b1a57168a5693cd924b6b096e08f621827444f70d884f5d0240d2712e"
                + "10e116e9192af3c91a7ec57647e3934057340b4cf408d5a56592f8274eec53f0");
        ABC.put("SM3", "66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0");
        ABC.put("RIPEMD160", "8eb208f7e05d987a9b044a8e98c6b087f15a0bfc");
        ABC.put("MD5", "900150983cd24fb0d6963f7d28e17f72");
        ABC.put("HAS160", "975e810488cf2a3d49838478124afce4b1c78804");
        ABC.put("LSH256_224", "f7c53ba4034e708e74fba42e55997ca5126bb7623688f85342f73732");
        ABC.put("LSH256_256", "5fbf365daea5446a7053c52b57404d77a07a5f48a1f7c1963a0898ba1b714741");
        ABC.put("LSH512_224", "d1683234513ec5698394571ead128a8cd5373e97661ba20dcf89e489");
        ABC.put("LSH512_256", "cd892310532602332b613f1ec11a6962fca61ea09ecffcd4bcf75858d802edec");
        ABC.put("LSH512_384", "5f344efaa0e43ccd2e5e194d6039794b4fb431f10fb4b65fd45e9da4ecde0f27"
                + "b66e8dbdfa47252e0d0b741bfd91f9fe");
        ABC.put("LSH512_512", "a3d93cfe60dc1aacdd3bd4bef0a6985381a396c7d49d9fd177795697c3535208"
                + "b5c57224bef21084d42083e95a4bd8eb33e869812b65031c428819a1e7ce596d");
    }

    @Test
    public void everyRegisteredDigestNameAndAliasAnswersItsVector() throws Exception {
        new LordaraProvider(false, false);
        Provider p = Security.getProvider(LordaraProvider.NAME);
        assertNotNull(p);
        int names = 0;
        for (Iterator it = p.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            String name;
            if (key.startsWith("MessageDigest."))
                name = key.substring("MessageDigest.".length());
            else if (key.startsWith("Alg.Alias.MessageDigest."))
                name = key.substring("Alg.Alias.MessageDigest.".length());
            else
                continue;
            MessageDigest md = MessageDigest.getInstance(name, LordaraProvider.NAME);
            String cls = md.getClass().getName();
            String expected = (String) ABC.get(cls.substring(cls.lastIndexOf('.') + 1));
            assertNotNull(name + " -> " + cls, expected);
            assertEquals(name, expected, Hex.byteArrayToHex(md.digest("abc".getBytes("US-ASCII"))));
            assertEquals(name, expected.length() / 2, md.getDigestLength());
            names++;
        }
        assertTrue(names >= ABC.size());
    }

    @Test(expected = NoSuchAlgorithmException.class)
    public void unknownDigestNameThrows() throws Exception {
        new LordaraProvider(false, false);
        MessageDigest.getInstance("SHA-999", LordaraProvider.NAME);
    }

    @Test
    public void aRegisteredProviderThatFailsTheVectorTestIsReplaced() throws Exception {
        Security.removeProvider(LordaraProvider.NAME);
        Security.addProvider(new Provider(LordaraProvider.NAME, 9.0, "another build") {});
        new LordaraProvider(false, false);
        assertTrue(Security.getProvider(LordaraProvider.NAME) instanceof LordaraProvider);
    }

    @Test
    public void defaultConstructorLeavesNoProviderOnThisUnsignedBuild() throws Exception {
        Security.removeProvider(LordaraProvider.NAME);
        try {
            new LordaraProvider();
            assertNull(Security.getProvider(LordaraProvider.NAME));
            assertEquals(SelfTest.ERROR_STATE, SelfTest.getState());
            // the known-answer tests passed: what failed is the jar-signature integrity check
            assertTrue(SelfTest.getFailure().getMessage(), SelfTest.getFailure().getMessage().startsWith("selfIntegrityCheck"));
        } finally {
            // the code's own mode without the power-up self-test, for the other tests
            new LordaraProvider(false, false);
        }
    }
}
