package com.lordara.asn1.useful;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;

public class NameTest {

    @Test
    public void nameEncodesLikeX500Principal() throws Exception {
        // Name and X500Principal must produce identical DER from the same string.
        Name name = new Name("CN=a,O=b,C=KR");
        X500Principal jdk = new X500Principal("CN=a,O=b,C=KR");
        assertArrayEquals(jdk.getEncoded(), name.getEncoded());

        Name back = new Name(jdk.getEncoded());
        assertEquals(name, back);
        assertEquals("CN=a,O=b,C=KR", back.toString());
        // get returns every value of the attribute, hence the array index.
        assertEquals("b", back.get("O")[0]);
    }

    /** Escapes, quotes, non-ASCII values (UTF8String) and an empty RDN. */
    @Test
    public void distinguishedNameParsingRules() throws Exception {
        // The backslash-escaped comma and the quoted plus are parts of values, not separators.
        String dn = "CN=\uD64D\uAE38\uB3D9,OU=a\\,b,O=\"x+y\",C=KR";
        Name name = new Name(dn);
        assertArrayEquals(new X500Principal(dn).getEncoded(), name.getEncoded());
        assertEquals("a,b", name.get("OU")[0]);
        assertEquals("x+y", name.get("O")[0]);
        try {
            // Two commas in a row make an empty RDN, which must raise IllegalArgumentException.
            new Name("CN=a,,C=KR");
            fail("empty RDN accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void algorithmNamesAndOIDs() throws Exception {
        assertEquals("1.2.840.113549.1.1.1", new AlgorithmID("RSA").getAlg());
        assertEquals("RSA", AlgorithmID.rsaEncryption.getAlgName());
        assertEquals("2.16.840.1.101.3.4.2.1", new AlgorithmID("SHA256").getAlg());
        assertEquals("SHA256", AlgorithmID.SHA256.getAlgName());
        assertEquals("SHA256withRSA", new AlgorithmID("1.2.840.113549.1.1.11").getAlgName());
        // An OID with no known name keeps the OID itself as its name.
        assertEquals("1.2.3.4", new AlgorithmID("1.2.3.4").getAlgName());

        // no parameters: NULL unless left out; a decoded value keeps its form
        assertEquals("300d06096086480165030402010500", hex(AlgorithmID.SHA256.getEncoded()));
        // 300b is 11 bytes: the OID's tag, length and nine bytes, with no NULL after it.
        byte[] absent = unhex("300b06096086480165030402 01".replace(" ", ""));
        AlgorithmID decoded = new AlgorithmID();
        decoded.decode(new com.lordara.asn1.DERDecoder(absent));
        assertArrayEquals(absent, decoded.getEncoded());
        // Equality ignores the parameter form, though the encodings differ.
        assertEquals(AlgorithmID.SHA256, decoded);
    }

    /** constrains(): 0 match, 1 this lies within the other, 2 the other lies within this, 3 unrelated. */
    @Test
    public void nameConstraintRules() throws Exception {
        DNSName domain = new DNSName("example.kr");
        assertEquals(2, domain.constrains(new DNSName("www.Example.kr")));
        assertEquals(1, new DNSName("www.example.kr").constrains(domain));
        // badexample.kr only shares a suffix, not a label boundary, so the names are unrelated.
        assertEquals(3, domain.constrains(new DNSName("badexample.kr")));
        assertEquals(0, domain.constrains(new DNSName("EXAMPLE.KR")));
        // A different name type gives -1, outside the four documented results.
        assertEquals(-1, domain.constrains(new URIName("http://example.kr/")));
        // An empty DNSName covers every domain, so the other name lies within it.
        assertEquals(2, new DNSName("").constrains(domain));

        URIName uri = new URIName("http://user@www.example.kr:8080/ca");
        // A leading dot matches any host under the domain; a bare host must match exactly.
        assertEquals(1, uri.constrains(new URIName(".example.kr")));
        assertEquals(1, uri.constrains(new URIName("www.example.kr")));
        assertEquals(3, uri.constrains(new URIName("example.kr")));
        assertEquals(3, uri.constrains(new URIName("http://www.example.kr/other")));

        Name ca = new Name("O=b,C=KR");
        // A DN constrains another when it is a prefix of its RDNs.
        assertEquals(2, ca.constrains(new Name("CN=a,O=b,C=KR")));
        assertEquals(3, ca.constrains(new Name("O=c,C=KR")));
    }

    static String hex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        // Setting 0x100 keeps two digits per byte after substring(1), so 0x0a prints as 0a.
        for (int i = 0; i < b.length; i++) {
            sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }

    static byte[] unhex(String s) {
        // Expects an even number of hex digits; an odd final one is dropped.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
