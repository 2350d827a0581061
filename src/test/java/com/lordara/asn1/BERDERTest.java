/*
 * Checks the BER and DER coders against known bytes. A certificate loaded from keytool-rsa.pem is
 * decoded field by field and re-encoded byte for byte, and its subjectAltName is read and written
 * back. Hand-built indefinite-length encodings, a GeneralizedTime with a fraction and an offset,
 * and a segmented OCTET STRING are encoded or decoded and compared with fixed hex. Each test
 * builds its own coders, and hex and unhex convert between bytes and lowercase hex text.
 */
package com.lordara.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.asn1.useful.Time;

public class BERDERTest {

    /**
     * Parses the PEM resource beside this class with the platform's X.509 CertificateFactory; both
     * certificate tests start from it.
     */
    static X509Certificate keytoolCert() throws Exception {
        InputStream in = BERDERTest.class.getResourceAsStream("keytool-rsa.pem");
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
    }

    /** Walks a keytool certificate with the ASN.1 types and writes it back. */
    @Test
    public void keytoolCertificateReencodesByteForByte() throws Exception {
        X509Certificate cert = keytoolCert();
        byte[] der = cert.getEncoded();
        BERDecoder dec = new BERDecoder(der);
        DEREncoder enc = new DEREncoder();

        // Decoder and encoder move in lockstep. Each constructed element opened on either side
        // returns a handle that the matching endOf pair later closes, innermost first:
        // Certificate, then TBSCertificate.
        int c = dec.decodeSequence(), ec = enc.encodeSequence();
        int t = dec.decodeSequence(), et = enc.encodeSequence();
        // The [0] EXPLICIT version is read unconditionally, so a certificate lacking it would fail
        // at this step.
        int v = dec.decodeExplicit(ASN1Tag.makeContextTag(0)), ev = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
        enc.encodeInteger(dec.decodeInteger());
        dec.endOf(v); enc.endOf(ev);
        BigInteger serial = dec.decodeInteger();
        enc.encodeInteger(serial);
        AlgorithmID sigAlg = new AlgorithmID();
        sigAlg.decode(dec); sigAlg.encode(enc);
        Name issuer = new Name();
        issuer.decode(dec); issuer.encode(enc);
        // Validity is a bare SEQUENCE of two Time values, so it is opened and closed by hand
        // rather than through a type.
        int val = dec.decodeSequence(), eval = enc.encodeSequence();
        Time notBefore = new Time(), notAfter = new Time();
        notBefore.decode(dec); notBefore.encode(enc);
        notAfter.decode(dec); notAfter.encode(enc);
        dec.endOf(val); enc.endOf(eval);
        Name subject = new Name();
        subject.decode(dec); subject.encode(enc);
        PublicKeyInfo key = new PublicKeyInfo();
        key.decode(dec); key.encode(enc);
        // The decode expects the [3] EXPLICIT extensions right after the subject key, with no
        // issuer or subject unique IDs in between.
        int x = dec.decodeExplicit(ASN1Tag.makeContextTag(3)), ex = enc.encodeExplicit(ASN1Tag.makeContextTag(3));
        Extensions exts = new Extensions();
        exts.decode(dec); exts.encode(enc);
        dec.endOf(x); enc.endOf(ex);
        dec.endOf(t); enc.endOf(et);
        AlgorithmID outerAlg = new AlgorithmID();
        outerAlg.decode(dec); outerAlg.encode(enc);
        // The signature BIT STRING is copied across unchanged before the outer Certificate
        // sequence is closed.
        enc.encodeBitString(dec.decodeBitString());
        dec.endOf(c); enc.endOf(ec);

        // The input is already DER, so byte equality holds only if every type writes back exactly
        // what it read.
        assertArrayEquals(der, enc.toByteArray());
        assertEquals(cert.getSerialNumber(), serial);
        assertEquals("SHA256withRSA", sigAlg.getAlgName());
        assertEquals("RSA", key.getAlgorithm());
        // The subject is compared with the platform's RFC 2253 rendering, while the issuer is
        // checked against a fixed string.
        assertEquals(cert.getSubjectX500Principal().getName(), subject.getRFC2253Name());
        assertEquals("CN=Lordara Test,OU=ASN.1,O=Lordara,C=KR", issuer.toString());
        assertEquals(cert.getNotAfter(), notAfter.getTime());
        assertArrayEquals(cert.getPublicKey().getEncoded(), key.getEncoded());
    }

    /** subjectAltName of the keytool certificate: dNSName, rfc822Name, URI. */
    @Test
    public void generalNamesOfKeytoolCertificate() throws Exception {
        X509Certificate cert = keytoolCert();
        // getExtensionValue returns the DER of the extnValue OCTET STRING, so one OCTET STRING
        // decode yields the GeneralNames bytes.
        byte[] san = new DERDecoder(cert.getExtensionValue("2.5.29.17")).decodeOctetString();
        GeneralNames names = new GeneralNames();
        names.decode(new DERDecoder(san));

        assertEquals(3, names.size());
        assertEquals("DNSName: www.example.kr", names.elementAt(0).toString(false, true));
        // GeneralName CHOICE tags: 1 is rfc822Name and 6 is uniformResourceIdentifier.
        assertEquals(1, names.elementAt(1).getType());
        assertEquals("admin@example.kr", names.elementAt(1).toString());
        assertEquals(6, names.elementAt(2).getType());
        assertEquals("http://www.example.kr/ca", names.elementAt(2).toString());
        DEREncoder enc = new DEREncoder();
        names.encode(enc);
        assertArrayEquals(san, enc.toByteArray());
    }

    @Test
    public void indefiniteLengthBERDecodes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BEREncoder enc = new BEREncoder(out);
        // Passing true asks for an indefinite length, so the header is 30 80 and each close writes
        // a 00 00 end-of-contents, as checked below.
        int s = enc.encodeSequence(true);
        enc.encodeInteger(300);
        enc.encodeObjectIdentifier("1.2.840.113549.1.1.1");
        int e = enc.encodeExplicit(ASN1Tag.makeContextTag(1), true);
        // Two Hangul characters, three UTF-8 bytes each, so a multibyte string is round-tripped.
        enc.encodeUTF8String("\uD55C\uAE00");
        enc.endOf(e);
        enc.endOf(s);
        enc.finish();
        byte[] ber = out.toByteArray();
        assertEquals("3080", hex(ber, 0, 2));
        // The last four bytes are two end-of-contents markers: first the one for [1], then the one
        // for the sequence.
        assertEquals("00000000", hex(ber, ber.length - 4, 4));

        BERDecoder dec = new BERDecoder(ber);
        int ds = dec.decodeSequence();
        assertEquals(300, dec.decodeIntegerAsInt());
        assertEquals("1.2.840.113549.1.1.1", dec.decodeObjectIdentifier().get());
        int de = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
        assertEquals("\uD55C\uAE00", dec.decodeUTF8String());
        assertTrue(dec.endOf(de));
        assertTrue(dec.endOf(ds));

        // DER forbids indefinite lengths, so the DER decoder must throw ASN1Exception on the 30 80
        // header.
        try {
            new DERDecoder(ber).decodeSequence();
            fail("DER accepted an indefinite length");
        } catch (ASN1Exception expected) {
        }
    }

    /** An indefinite-length ANY holding another one: the whole element is read, the next one follows. */
    @Test
    public void indefiniteAnyDecodes() throws Exception {
        // The input is outer 30 80, inner 30 80, INTEGER 5 as 02 01 05, inner end 00 00, outer end
        // 00 00, then INTEGER 7. The 7 must still decode after the ANY.
        byte[] ber = unhex("3080308002010500000000020107");
        BERDecoder dec = new BERDecoder(ber);
        byte[] any = dec.decodeAny().getEncoded();
        // Only the first 9 bytes are compared, up to the inner end-of-contents.
        assertEquals("308030800201050000", hex(any, 0, 9));
        assertEquals(7, dec.decodeIntegerAsInt());
    }

    /** An indefinite-length SEQUENCE inside a definite-length one. */
    @Test
    public void indefiniteInsideDefiniteEncodes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BEREncoder enc = new BEREncoder(out);
        // Passing false gives a definite length. The expected 30 0a counts the 7 inner bytes (30
        // 80, 02 01 05, 00 00) plus the 3 of INTEGER 2.
        int s = enc.encodeSequence(false);
        int i = enc.encodeSequence(true);
        enc.encodeInteger(5);
        enc.endOf(i);
        enc.encodeInteger(2);
        enc.endOf(s);
        enc.finish();
        byte[] ber = out.toByteArray();
        assertEquals("300a30800201050000020102", hex(ber, 0, ber.length));
    }

    /** Fractions of a second are tenths, hundredths, thousandths; a zone may be an offset. */
    @Test
    public void generalizedTimeFractionAndOffset() throws Exception {
        DEREncoder enc = new DEREncoder();
        // The 50 ms fraction is written as .05: trailing zeros of the thousandths are dropped.
        enc.encodeGeneralizedTimeMillis(new java.util.Date(1600000000050L));
        byte[] der = enc.toByteArray();
        // Offset 2 skips the tag and the one-byte length.
        assertEquals("20200913122640.05Z", new String(der, 2, der.length - 2, "ISO8859_1"));
        assertEquals(1600000000050L, new BERDecoder(der).decodeGeneralizedTime().getTime());
        // Tag 0x18 and length 19 are written by hand. The +0900 local time lies 9 hours ahead of
        // UTC, so decoding subtracts the offset and gets 1600000000000.
        byte[] offset = "\u0018\u001320200913212640+0900".getBytes("ISO8859_1");
        assertEquals(1600000000000L, new BERDecoder(offset).decodeGeneralizedTime().getTime());
    }

    /** A constructed OCTET STRING whose first segment is empty. */
    @Test
    public void octetStringSegmentsAfterAnEmptyOne() throws Exception {
        // The bytes are 24 80 for a constructed indefinite OCTET STRING, 04 00 for an empty
        // segment, 04 02 41 42 holding A and B, and 00 00 as the end. The empty segment must not
        // end the reading.
        OctetStringInputStream in = new OctetStringInputStream(new BERDecoder(unhex("24800400040241420000")), 4);
        in.prepareDecode();
        assertEquals('A', in.read());
        assertEquals('B', in.read());
        // -1 after B shows the end-of-contents closes the stream.
        assertEquals(-1, in.read());
    }

    /**
     * Each pair of hex digits becomes one byte. An odd trailing digit is ignored, and non-hex text
     * throws NumberFormatException.
     */
    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String hex(byte[] b, int off, int len) {
        StringBuffer sb = new StringBuffer();
        for (int i = off; i < off + len; i++) {
            // ORing with 0x100 forces three hex digits, and dropping the first leaves a
            // zero-padded pair: 0x0a gives 10a, then 0a.
            sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }
}
