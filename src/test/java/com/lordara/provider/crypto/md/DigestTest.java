package com.lordara.provider.crypto.md;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;

import org.junit.Test;

public class DigestTest {

    static String hex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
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
}
