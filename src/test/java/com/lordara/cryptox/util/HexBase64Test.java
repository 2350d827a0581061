package com.lordara.cryptox.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class HexBase64Test {

    @Test
    public void hexKnownValues() {
        byte[] b = Hex.hexToByteArray("00ff0A7f80");
        assertArrayEquals(new byte[] {0, (byte) 0xff, 0x0a, 0x7f, (byte) 0x80}, b);
        assertEquals("00FF0A7F80", Hex.dumpHex(b));
        assertEquals("00:FF:0A:7F:80", Hex.dumpHex(b, ':'));
        assertEquals("0500", Hex.dumpHex(Hex.parseHexaString("500")));
        assertEquals("    00 FF 0A\n    7F 80", Hex.prettyDump(b, 9, ' ', 1));
        assertArrayEquals(Hex.hexToByteArray("0000000100000002"), Hex.longToByteArray(0x100000002L));
        assertArrayEquals(new byte[] {(byte) 0x80, 1}, Hex.removeZero(new byte[] {0, 0, (byte) 0x80, 1}));
    }

    @Test
    public void base64KnownValues() throws Exception {
        String[][] v = {{"", ""}, {"f", "Zg=="}, {"fo", "Zm8="}, {"foo", "Zm9v"}, {"foobar", "Zm9vYmFy"}};
        for (int i = 0; i < v.length; i++) {
            assertEquals(v[i][1], new String(Base64Util.encode(v[i][0].getBytes(), false)));
            assertEquals(v[i][0], new String(Base64Util.decode(v[i][1].getBytes())));
        }
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 7);
        String wrapped = new String(Base64Util.encode(data));
        assertEquals(64, wrapped.indexOf('\n'));
        assertArrayEquals(data, Base64Util.decode(wrapped.getBytes()));
    }

    @Test(expected = java.io.IOException.class)
    public void base64RejectsBadCharacter() throws Exception {
        Base64Util.decode("Zm9v*mFy".getBytes());
    }

    @Test
    public void pemWrittenByPEMOutputStreamReadsBack() throws Exception {
        byte[] data = new byte[70];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (255 - i);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PEMOutputStream pout = new PEMOutputStream(bout, "CERTIFICATE");
        pout.write(data);
        pout.flush();
        byte[] pem = ("junk before\n" + bout.toString()).getBytes();
        InputStream in = new PEMInputStream(new ByteArrayInputStream(pem), "CERTIFICATE");
        byte[] back = new byte[200];
        int n = in.read(back);
        assertEquals(data.length, n);
        for (int i = 0; i < n; i++)
            assertEquals(data[i], back[i]);
    }
}
