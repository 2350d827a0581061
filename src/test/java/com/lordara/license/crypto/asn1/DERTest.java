/*
 * Round-trips ASN.1 values through the DER encoder and the ASN1Info parser, checking the encoded
 * bytes against hand-written hex and the decoded values against what went in. Other tests cover
 * long-form lengths, indefinite-length and truncated input, AlgorithmID parameters, Base64 and PEM
 * text, and the streaming DERInputStream reader. The chunked helper hands out data a few bytes per
 * read and reports nothing available, so readers that expect one full read or trust available()
 * are put to the test. Each test builds its own coder and data, and no state is shared between
 * them.
 */
package com.lordara.license.crypto.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import org.junit.Test;

public class DERTest {

    public static String hex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // OR-ing 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair: byte
            // 0x0a gives 0x10a, which prints as "10a" and becomes "0a".
            sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }

    /** A stream like a socket's: short reads, and no estimate of what is still to come. */
    static InputStream chunked(byte[] data, final int max) {
        // Each read returns at most max bytes even when len asks for more, so a caller must loop
        // to get everything.
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, max));
            }

            public int available() {
                // Reporting zero gives a reader that sizes its buffer from available() no hint, so
                // it must read until end of stream.
                return 0;
            }
        };
    }

    @Test
    public void sequenceSetIntegerOctetStringOidRoundTrip() throws Exception {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(5));
        seq.addComponent(new OctetString(new byte[] { 1, 2 }));
        seq.addComponent(new ObjectID("1.2.840.113549"));
        SET set = new SET();
        set.addComponent(new NULL());
        seq.addComponent(set);

        byte[] der = new DERCoder().encode(seq);
        // The outer length 0x13 is 19, the sum of the four component encodings: 3 + 4 + 8 + 4
        // bytes.
        assertEquals("3013" + "020105" + "04020102" + "06062a864886f70d" + "31020500", hex(der));

        ASN1 back = new ASN1Info(der).toASN1();
        assertEquals(4, back.countComponents());
        assertEquals(BigInteger.valueOf(5), back.getComponentAt(0).getValue());
        assertArrayEquals(new byte[] { 1, 2 }, (byte[]) back.getComponentAt(1).getValue());
        assertEquals("1.2.840.113549", ((ObjectID) back.getComponentAt(2)).getID());
        assertTrue(back.getComponentAt(3).instanceOf(ASN1Type.Set));
        assertTrue(back.getComponentAt(3).getComponentAt(0).instanceOf(ASN1Type.Null));
        // Re-encoding the decoded tree must give the same bytes, so decoding drops nothing the
        // encoder uses.
        assertArrayEquals(der, new DERCoder().encode(back));
    }

    @Test
    public void longLengthsAndNegativeIntegers() throws Exception {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(-129));
        seq.addComponent(new OctetString(new byte[300]));

        byte[] der = new DERCoder().encode(seq);
        // The count is 4 header bytes (tag 30, 82, then the two length bytes 0x0134 = 308) plus
        // 308 content bytes. Those are 4 for the INTEGER and 304 for the OCTET STRING (04, 82,
        // 012c, then 300 bytes).
        assertEquals(312, der.length);
        // -129 needs two bytes in two's complement, ff7f; the first 26 hex digits end at the first
        // zero byte of the octet string.
        assertEquals("30820134" + "0202ff7f" + "0482012c00", hex(der).substring(0, 26));

        ASN1 back = new ASN1Info(der).toASN1();
        assertEquals(BigInteger.valueOf(-129), back.getComponentAt(0).getValue());
        assertEquals(300, ((byte[]) back.getComponentAt(1).getValue()).length);
    }

    @Test
    public void indefiniteLengthAndTruncatedInput() throws Exception {
        // Length byte 80 opens an indefinite-length SEQUENCE that the 0000 end-of-contents marker
        // closes; 0201ff decodes to -1 because its top bit is set.
        ASN1 seq = new DERCoder().decode(ASN1Util.toByteArray("3080 020105 0201ff 0000"));
        assertEquals(2, seq.countComponents());
        assertEquals(BigInteger.valueOf(-1), seq.getComponentAt(1).getValue());

        try {
            // The SEQUENCE declares 6 content bytes but only 3 follow, so the decoder must report
            // the shortfall as ASN1Exception.
            new DERCoder().decode(ASN1Util.toByteArray("3006 020105"));
            fail("a SEQUENCE shorter than its length must not decode");
        } catch (ASN1Exception expected) {
        }
    }

    @Test
    public void algorithmIdRoundTrip() throws Exception {
        assertEquals("300d06092a864886f70d0101010500", hex(new DERCoder().encode(AlgorithmID.rsaEncryption.toASN1())));

        byte[] salt = ASN1Util.toByteArray("0102030405060708");
        SEQUENCE params = new SEQUENCE();
        params.addComponent(new OctetString(salt));
        params.addComponent(new INTEGER(2048));
        // Only the OID of the predefined identifier is reused, with new parameters attached. The
        // equality check below still expects it to equal the predefined identifier.
        AlgorithmID id = new AlgorithmID(AlgorithmID.pbeWithSHAAndSEED_CBC.getAlgorithm(), params);
        byte[] der = new DERCoder().encode(id.toASN1());

        AlgorithmID back = new AlgorithmID(new ASN1Info(der).toASN1());
        assertEquals("1.2.410.200004.1.15", back.getOID());
        assertEquals(AlgorithmID.pbeWithSHAAndSEED_CBC, back);
        assertArrayEquals(salt, (byte[]) back.getParameter().getComponentAt(0).getValue());
        assertEquals(BigInteger.valueOf(2048), back.getParameter().getComponentAt(1).getValue());
    }

    @Test
    public void pemAndBase64() throws Exception {
        byte[] der = new DERCoder().encode(AlgorithmID.rsaEncryption.toASN1());
        String b64 = ASN1Util.toBase64String(der);
        // The library's Base64 output must match the JDK encoder exactly, padding included.
        assertEquals(java.util.Base64.getEncoder().encodeToString(der), b64);
        assertArrayEquals(der, ASN1Util.base64ToBytes(b64));

        String pem = "-----BEGIN ALGORITHM-----\r\n" + b64 + "\r\n-----END ALGORITHM-----\r\n";
        // Given PEM text instead of DER, ASN1Info is expected to strip the armour lines and the
        // Base64 and return the same DER bytes.
        assertArrayEquals(der, new ASN1Info(pem.getBytes("US-ASCII")).toByteArray());

        try {
            ASN1Util.decodeBase64("MA*=".getBytes("US-ASCII"));
            fail("'*' is not Base64");
        } catch (Base64Exception expected) {
        }
    }

    /**
     * The timeout turns a decoder that loops forever on a cut-off tag into a test failure instead
     * of a hung build.
     */
    @Test(timeout = 10000)
    public void truncatedHighTagNumberFailsInsteadOfHanging() throws Exception {
        try {
            // 1f announces a tag number continued in the following bytes; 81 has its continuation
            // bit set, but nothing follows it.
            new DERCoder().decode(ASN1Util.toByteArray("1f81"));
            fail("a tag number cut off by the end of the data must not decode");
        } catch (ASN1Exception expected) {
        }
    }

    @Test
    public void asn1InfoReadsAStreamWithShortReads() throws Exception {
        byte[] der = new DERCoder().encode(AlgorithmID.rsaEncryption.toASN1());
        // Three bytes per read and no available() hint, so ASN1Info must keep reading until end of
        // stream.
        assertArrayEquals(der, new ASN1Info(chunked(der, 3)).toByteArray());
    }

    @Test
    public void derInputStreamReadsNullAndSkipsWithinSequence() throws Exception {
        DERInputStream in = new DERInputStream(new ByteArrayInputStream(
                ASN1Util.toByteArray("300d06092a864886f70d0101010500" + "3006020101020102" + "020107")));
        DERInputStream algId = in.readSequence();
        assertEquals("1.2.840.113549.1.1.1", algId.readOid().getID());
        algId.readNull();
        // skipObjects(-1) skips everything left in the inner SEQUENCE and returns how many it
        // skipped, here 2; the outer stream must then be positioned at the last INTEGER.
        assertEquals(2, in.readSequence().skipObjects(-1));
        assertEquals(BigInteger.valueOf(7), in.readInteger());
    }

    @Test
    public void streamBackedOctetStringWritesAllItsBytes() throws Exception {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            // The (byte) cast wraps every 256, so lost or reordered chunks show up as mismatches.
            data[i] = (byte) i;
        }
        // 3000 bytes arrive 100 per read; the OctetString must drain the whole stream, not keep
        // only the first read.
        assertArrayEquals(data, new OctetString(chunked(data, 100)).toByteArray());
    }
}
