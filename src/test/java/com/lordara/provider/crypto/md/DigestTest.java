/*
 * Checks the provider's MessageDigest classes directly, without the JCA lookup. It covers known
 * answers for MD5 and HAS160, the internal self-test and LSH inputs that end on a block boundary.
 * It also checks that a cloned SHA256 keeps its own state. hex and digest turn each result into
 * lower-case hex for comparison.
 */
package com.lordara.provider.crypto.md;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.security.MessageDigest;

import org.junit.Test;

public class DigestTest {

    static String hex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // OR-ing 0x100 always gives three hex digits, and dropping the first keeps the leading
            // zero: 0x0a becomes "10a" and then "0a".
            sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }

    static String digest(MessageDigest md, String s) throws Exception {
        return hex(md.digest(s.getBytes("US-ASCII")));
    }

    @Test
    public void md5KnownAnswers() throws Exception {
        MessageDigest md = new MD5();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", digest(md, "abc"));
        // digest() resets the object, so the same instance serves every vector in turn; the empty
        // string checks the padding-only case.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", digest(md, ""));
        assertEquals("57edf4a22be3c955ac49da2e2107b67a",
                digest(md, "12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
    }

    @Test
    public void has160KnownAnswers() throws Exception {
        MessageDigest md = new HAS160();
        assertEquals("975e810488cf2a3d49838478124afce4b1c78804", digest(md, "abc"));
        assertEquals("307964ef34151d37c8047adec7ab50f4ff89762d", digest(md, ""));
    }

    @Test
    public void mdSelfTestCasePasses() {
        new MDSelfTestCase().selfTest();
    }

    /** 256 zero bytes fed one by one: two LSH-256 blocks, one LSH-512 block, then a padding block of its own (Crypto++ LSH vectors) */
    @Test
    public void lshFullBlockGetsAPaddingBlock() throws Exception {
        MessageDigest lsh256 = new LSH256_256();
        MessageDigest lsh512 = new LSH512_512();
        // The bytes go in one at a time, so the buffering path rather than a bulk update reaches
        // the block boundary.
        for (int i = 0; i < 256; i++) {
            lsh256.update((byte) 0);
            lsh512.update((byte) 0);
        }
        assertEquals("2e8608025f4f89b9393173933d232b4c2ee8300a6442c7f653c601df01f62f81", hex(lsh256.digest()));
        assertEquals("fc5f109909295c97a830af7ff09722c202e2e6e8f5c2bdd004fceaeb13695107"
                + "baed06220242b74dff05ba58152f7db8a041893b52e5649a920b482c0b6697f7", hex(lsh512.digest()));
    }

    /** EMSAPSSCodec clones the digest it is given: the copy must not share state */
    @Test
    public void cloneCarriesOnIndependently() throws Exception {
        MessageDigest md = new SHA256();
        md.update((byte) 'a');
        // The clone is taken after 'a' has been absorbed, so both objects must hold that one byte.
        MessageDigest copy = (MessageDigest) md.clone();
        assertNotSame(md, copy);
        String abc = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
        // md finishing "bc" resets md; the copy must still hold its own 'a' and so also produce
        // SHA-256("abc").
        assertEquals(abc, digest(md, "bc"));
        assertEquals(abc, digest(copy, "bc"));
    }
}
