/*
 * Checks that each extension class, given a value built by Bouncy Castle, parses it and writes it
 * back out unchanged. The helper recode builds the value's DER bytes and passes them, wrapped in
 * an OCTET STRING, to the class's byte[] constructor. It then compares the re-encoded extension
 * with Bouncy Castle's own Extension built from the same OID, criticality and bytes. The five
 * shared GeneralName constants feed the access, name, key identifier and CRL cases. After each
 * round trip, the returned object's getters are compared with the values that went in.
 */
package com.lordara.x509.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.cryptox.util.Hex;
import com.lordara.vendor.ms.MSEnrollCerttype;
import com.lordara.vendor.netscape.NetscapeBaseURL;
import com.lordara.vendor.netscape.NetscapeCAPolicyURL;
import com.lordara.vendor.netscape.NetscapeCARevocationURL;
import com.lordara.vendor.netscape.NetscapeCertRenewalURL;
import com.lordara.vendor.netscape.NetscapeCertType;
import com.lordara.vendor.netscape.NetscapeComment;
import com.lordara.vendor.netscape.NetscapeRevocationURL;
import com.lordara.vendor.netscape.NetscapeSSLServerName;

import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CertPolicyId;
import org.bouncycastle.asn1.x509.DisplayText;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.NoticeReference;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.asn1.x509.UserNotice;

import org.junit.Test;

/**
 * Each extension class decodes an extension value made by Bouncy Castle and
 * encodes it again to the same DER bytes.
 */
public class ExtensionCodingTest {

    /**
     * Bouncy Castle GeneralName is written out in full because the simple name GeneralName is
     * taken by the imported com.lordara.asn1.useful.GeneralName. URI has tag 6, and the OCSP check
     * later expects that number.
     */
    static final org.bouncycastle.asn1.x509.GeneralName URI =
        new org.bouncycastle.asn1.x509.GeneralName(org.bouncycastle.asn1.x509.GeneralName.uniformResourceIdentifier,
            "http://127.0.0.1/ca.crl");
    /**
     * dNSName is tag 2, which the SubjectAltName test checks on its first entry.
     */
    static final org.bouncycastle.asn1.x509.GeneralName DNS =
        new org.bouncycastle.asn1.x509.GeneralName(org.bouncycastle.asn1.x509.GeneralName.dNSName, "www.example.com");
    static final org.bouncycastle.asn1.x509.GeneralName MAIL =
        new org.bouncycastle.asn1.x509.GeneralName(org.bouncycastle.asn1.x509.GeneralName.rfc822Name, "a@example.com");
    /**
     * A directoryName built from an X.500 DN string. It serves as the caIssuers location, the AKI
     * issuer, the permitted subtree and the CRL issuer.
     */
    static final org.bouncycastle.asn1.x509.GeneralName DIR =
        new org.bouncycastle.asn1.x509.GeneralName(new X500Name("CN=Test CA,O=Lordara,C=KR"));
    /**
     * An iPAddress name from dotted text, stored as raw address octets in the encoding.
     */
    static final org.bouncycastle.asn1.x509.GeneralName IP =
        new org.bouncycastle.asn1.x509.GeneralName(org.bouncycastle.asn1.x509.GeneralName.iPAddress, "127.0.0.1");

    /** Decodes the value with the class's (byte[]) constructor and checks it encodes back to the same extension. */
    static Extension recode(Class c, String oid, boolean critical, ASN1Encodable value) throws Exception {
        // The DER form of the bare extension value, which becomes the extnValue contents on both
        // sides of the comparison.
        byte[] inner = value.toASN1Primitive().getEncoded("DER");
        // The class is called reflectively through its single byte[] constructor, so every class
        // under test needs a public constructor of that shape. Its input is the full OCTET STRING
        // encoding (tag, length, contents), not the bare inner bytes.
        Extension ext = (Extension) c.getConstructor(new Class[] {byte[].class})
            .newInstance(new Object[] {new DEROctetString(inner).getEncoded()});
        // Criticality is set after parsing because the constructor only sees the value, while the
        // expected encoding includes the critical flag.
        ext.setCritical(critical);
        // The reference is a standard Extension with the same OID, flag and inner bytes. A
        // non-critical one leaves out the BOOLEAN under DER, so both flag values are covered by
        // the calls below.
        byte[] want = new org.bouncycastle.asn1.x509.Extension(new ASN1ObjectIdentifier(oid), critical, inner)
            .getEncoded("DER");
        // Hex dumps are compared, not byte arrays, so a failure shows where the encodings differ.
        // The class name labels the failing case.
        assertEquals(c.getName(), Hex.dumpHex(want), Hex.dumpHex(ext.getEncoded()));
        // Also confirms that the class reports the OID it was checked against, not just matching
        // bytes.
        assertEquals(c.getName(), oid, ext.getExtOID());
        return ext;
    }

    /**
     * A two-element DER SEQUENCE, used to build the private key usage period by hand.
     */
    static DERSequence seq(ASN1Encodable a, ASN1Encodable b) {
        return new DERSequence(new ASN1Encodable[] {a, b});
    }

    @Test
    public void accessAndKeyIdentifierExtensions() throws Exception {
        // Two access descriptions, caIssuers with a directory name and OCSP with a URI, so the
        // lookup below has one entry to filter out.
        AuthorityInformationAccess aia = new AuthorityInformationAccess(new AccessDescription[] {
            new AccessDescription(AccessDescription.id_ad_caIssuers, DIR),
            new AccessDescription(AccessDescription.id_ad_ocsp, URI)});
        AuthorityInfoAccess a = (AuthorityInfoAccess) recode(AuthorityInfoAccess.class, "1.3.6.1.5.5.7.1.1", false, aia);
        // Looking up the OCSP method OID returns only the URI entry, so the length is 1 and the
        // type is 6. The caIssuers directory name is left out.
        GeneralName[] ocsp = a.get(new ASN1OID("1.3.6.1.5.5.7.48.1"));
        assertEquals(1, ocsp.length);
        assertEquals(6, ocsp[0].getType());
        recode(SubjectInfoAccess.class, "1.3.6.1.5.5.7.1.11", false, new DERSequence(
            new AccessDescription(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.5"), URI)));

        // A 20-byte key identifier, reused for both the subject and authority key identifiers.
        byte[] kid = Hex.hexToByteArray("0102030405060708090A0B0C0D0E0F1011121314");
        SubjectKeyIdentifier ski = (SubjectKeyIdentifier) recode(SubjectKeyIdentifier.class, "2.5.29.14", false,
            new DEROctetString(kid));
        assertEquals(Hex.dumpHex(kid), Hex.dumpHex(ski.getKID()));
        // Sets all three optional AKI fields (key id, issuer name, serial) so each one's tag is
        // exercised.
        AuthorityKeyIdentifier aki = (AuthorityKeyIdentifier) recode(AuthorityKeyIdentifier.class, "2.5.29.35", false,
            new org.bouncycastle.asn1.x509.AuthorityKeyIdentifier(kid, new GeneralNames(DIR), BigInteger.valueOf(4660)));
        assertEquals(Hex.dumpHex(kid), Hex.dumpHex(aki.getKID()));
        assertEquals(BigInteger.valueOf(4660), aki.getCertSerial());
    }

    @Test
    public void usageAndConstraintExtensions() throws Exception {
        // digitalSignature and keyEncipherment are bits 0 and 2. The boolean array should read
        // true, false, true at indexes 0 to 2.
        KeyUsage ku = (KeyUsage) recode(KeyUsage.class, "2.5.29.15", true, new org.bouncycastle.asn1.x509.KeyUsage(
            org.bouncycastle.asn1.x509.KeyUsage.digitalSignature | org.bouncycastle.asn1.x509.KeyUsage.keyEncipherment));
        assertTrue(ku.getBooleanArray()[0]);
        assertFalse(ku.getBooleanArray()[1]);
        assertTrue(ku.getBooleanArray()[2]);
        // Lists serverAuth and clientAuth. The clientAuth OID passes, and an OID that was not
        // listed fails.
        ExtKeyUsage eku = (ExtKeyUsage) recode(ExtKeyUsage.class, "2.5.29.37", false, new ExtendedKeyUsage(
            new KeyPurposeId[] {KeyPurposeId.id_kp_serverAuth, KeyPurposeId.id_kp_clientAuth}));
        assertTrue(eku.isProperUsage("1.3.6.1.5.5.7.3.2"));
        assertFalse(eku.isProperUsage("1.3.6.1.5.5.7.3.4"));
        // The int constructor yields cA TRUE with a path length of 3, which both getters check.
        BasicConstraints bc = (BasicConstraints) recode(BasicConstraints.class, "2.5.29.19", true,
            new org.bouncycastle.asn1.x509.BasicConstraints(3));
        assertTrue(bc.isCA());
        assertEquals(3, bc.getPathLen());
        // Sets requireExplicitPolicy to 0 and inhibitPolicyMapping to 2. A zero value must still
        // be encoded, not dropped.
        recode(PolicyConstraints.class, "2.5.29.36", true, new org.bouncycastle.asn1.x509.PolicyConstraints(
            BigInteger.valueOf(0), BigInteger.valueOf(2)));
        // skipCerts of 1 as a plain INTEGER value.
        InhibitAnyPolicy iap = (InhibitAnyPolicy) recode(InhibitAnyPolicy.class, "2.5.29.54", true, new ASN1Integer(1));
        assertEquals(1, iap.getSkipCerts());
        // One permitted subtree (the DN) and one excluded subtree (the DNS name), each with
        // default minimum and no maximum.
        recode(NameConstraints.class, "2.5.29.30", true, new org.bouncycastle.asn1.x509.NameConstraints(
            new GeneralSubtree[] {new GeneralSubtree(DIR)}, new GeneralSubtree[] {new GeneralSubtree(DNS)}));
        Date d = new Date(1700000000000L);
        // Passing false to DERTaggedObject means implicit tagging, so [0] notBefore and [1]
        // notAfter replace the GeneralizedTime tag.
        recode(PrivKeyUsagePeriod.class, "2.5.29.16", false, seq(
            new DERTaggedObject(false, 0, new ASN1GeneralizedTime(d)),
            new DERTaggedObject(false, 1, new ASN1GeneralizedTime(new Date(1800000000000L)))));
    }

    @Test
    public void nameAndPolicyExtensions() throws Exception {
        // Five names of different kinds, in this order, so both the size and the type of entry 0
        // (DNS, tag 2) are fixed.
        GeneralNames names = new GeneralNames(new org.bouncycastle.asn1.x509.GeneralName[] {DNS, MAIL, IP, DIR, URI});
        SubjectAltName san = (SubjectAltName) recode(SubjectAltName.class, "2.5.29.17", false, names);
        assertEquals(5, san.size());
        assertEquals(2, san.elementAt(0).getType());
        // Membership is checked with this library's DNSName, showing that the parsed entries
        // compare equal to a name built separately.
        assertTrue(san.contains(new com.lordara.asn1.useful.DNSName("www.example.com")));
        // The same GeneralNames are reused for the issuer alternative name, and a single DN for
        // the critical certificate issuer.
        recode(IssuerAltName.class, "2.5.29.18", false, names);
        recode(CertificateIssuer.class, "2.5.29.29", true, new GeneralNames(DIR));

        ASN1EncodableVector attr = new ASN1EncodableVector();
        // An Attribute holds its values in a SET, here a single PrintableString.
        attr.add(new Attribute(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.9.4"), new DERSet(new DERPrintableString("KR"))));
        recode(SubjectDirectoryAttributes.class, "2.5.29.9", false, new DERSequence(attr));

        ASN1EncodableVector numbers = new ASN1EncodableVector();
        numbers.add(new ASN1Integer(1));
        // A user notice with both an organization-plus-numbers reference and VisibleString
        // explicit text.
        UserNotice notice = new UserNotice(new NoticeReference("Lordara", numbers),
            new DisplayText(DisplayText.CONTENT_TYPE_VISIBLESTRING, "notice"));
        // p1 carries two qualifiers. The String constructor makes a CPS URI qualifier, and the
        // other pairs the user notice OID with the notice above.
        PolicyInformation p1 = new PolicyInformation(new ASN1ObjectIdentifier("1.2.410.200004.5.1.1.5"),
            new DERSequence(new ASN1Encodable[] {new PolicyQualifierInfo("http://127.0.0.1/cps.html"),
                new PolicyQualifierInfo(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.2.2"), notice)}));
        // p2 is the anyPolicy OID with no qualifiers, which makes containsAnyPolicy true and the
        // policy count 2.
        PolicyInformation p2 = new PolicyInformation(new ASN1ObjectIdentifier("2.5.29.32.0"));
        CertificatePolicies cp = (CertificatePolicies) recode(CertificatePolicies.class, "2.5.29.32", false,
            new org.bouncycastle.asn1.x509.CertificatePolicies(new PolicyInformation[] {p1, p2}));
        assertEquals(2, cp.size());
        assertTrue(cp.containsAnyPolicy());
        recode(PolicyMappings.class, "2.5.29.33", false, new org.bouncycastle.asn1.x509.PolicyMappings(
            CertPolicyId.getInstance(new ASN1ObjectIdentifier("1.2.3.4")),
            CertPolicyId.getInstance(new ASN1ObjectIdentifier("1.2.3.5"))));
    }

    @Test
    public void crlExtensions() throws Exception {
        // Has a full-name URI, two reason bits and a CRL issuer, so all three optional fields are
        // present.
        DistributionPoint dp = new DistributionPoint(new DistributionPointName(new GeneralNames(URI)),
            new ReasonFlags(ReasonFlags.keyCompromise | ReasonFlags.cACompromise), new GeneralNames(DIR));
        // Uses only nameRelativeToCRLIssuer, a single CN, with reasons and issuer null. This tests
        // the choice alternative and the missing fields.
        DistributionPoint dp2 = new DistributionPoint(new DistributionPointName(DistributionPointName.NAME_RELATIVE_TO_CRL_ISSUER,
            new DERSet(new org.bouncycastle.asn1.x500.AttributeTypeAndValue(new ASN1ObjectIdentifier("2.5.4.3"),
                new DERPrintableString("dp1")))), null, null);
        recode(CRLDistPoints.class, "2.5.29.31", false, new org.bouncycastle.asn1.x509.CRLDistPoint(
            new DistributionPoint[] {dp, dp2}));
        FreshestCRL f = (FreshestCRL) recode(FreshestCRL.class, "2.5.29.46", false,
            new org.bouncycastle.asn1.x509.CRLDistPoint(new DistributionPoint[] {dp}));
        assertEquals(1, f.size());
        // The six arguments are the name, onlyContainsUserCerts true, onlyContainsCACerts false,
        // onlySomeReasons superseded, indirectCRL true and onlyContainsAttributeCerts false. That
        // is why the two getters after this return true.
        IssuingDistPoint idp = (IssuingDistPoint) recode(IssuingDistPoint.class, "2.5.29.28", true,
            new IssuingDistributionPoint(new DistributionPointName(new GeneralNames(URI)), true, false,
                new ReasonFlags(ReasonFlags.superseded), true, false));
        assertTrue(idp.containOnlyUserCert());
        assertTrue(idp.isIndirect());
        // The CRL number is above the 32-bit int range, so parsing must keep the full BigInteger.
        CRLNumber n = (CRLNumber) recode(CRLNumber.class, "2.5.29.20", false, new ASN1Integer(1234567890123L));
        assertEquals(BigInteger.valueOf(1234567890123L), n.getCRLNumber());
        recode(DeltaCRLIndicator.class, "2.5.29.27", true, new ASN1Integer(7));
        // The reason code is an ENUMERATED, not an INTEGER, so it has a different tag from the CRL
        // number.
        CRLReason r = (CRLReason) recode(CRLReason.class, "2.5.29.21", false, new ASN1Enumerated(1));
        assertEquals(1, r.getCRLReason());
        HoldInstruction h = (HoldInstruction) recode(HoldInstruction.class, "2.5.29.23", false,
            new ASN1ObjectIdentifier("1.2.840.10040.2.2"));
        assertEquals("1.2.840.10040.2.2", h.getInstruction().get());
        // The date has no millisecond part, so the parsed value is expected to equal it exactly.
        Date d = new Date(1700000000000L);
        InvalidityDate id = (InvalidityDate) recode(InvalidityDate.class, "2.5.29.24", false, new ASN1GeneralizedTime(d));
        assertEquals(d, id.getInvalidityDate());
    }

    @Test
    public void issuingDistPointWithOnlySomeReasons() throws Exception {
        // No distribution point name and all flags false, so onlySomeReasons is the only field
        // encoded. toString is expected to name the key compromise reason somewhere after its
        // start.
        IssuingDistPoint idp = (IssuingDistPoint) recode(IssuingDistPoint.class, "2.5.29.28", true,
            new IssuingDistributionPoint(null, false, false, new ReasonFlags(ReasonFlags.keyCompromise), false, false));
        assertTrue(idp.toString().indexOf("Key Compromise") > 0);
    }

    @Test
    public void basicConstraintsReadsPathLengthBeforeOtherOptions() throws Exception {
        BasicConstraints bc = new BasicConstraints();
        // Text form with pathlen given before CA. The result must still mark a CA with path length
        // 0, so 0 must not be treated as absent.
        bc.loadExtension(true, "pathlen:0,CA:true", null);
        assertTrue(bc.isCA());
        assertEquals(0, bc.getPathLen());
    }

    @Test
    public void vendorExtensions() throws Exception {
        // One byte, 0xa0, with 5 unused bits, so only the top three bits count and bits 0 and 2
        // are set. Mask 0xa0 passes, while 0x40 (bit 1) is not set and fails.
        NetscapeCertType t = (NetscapeCertType) recode(NetscapeCertType.class, "2.16.840.1.113730.1.1", false,
            new DERBitString(new byte[] {(byte) 0xa0}, 5));
        assertTrue(t.isProperUsage((byte) 0xa0));
        assertFalse(t.isProperUsage((byte) 0x40));
        // Each Netscape URL and name extension wraps a single IA5String. Where a getter exists, it
        // must return the text unchanged.
        String u = "http://127.0.0.1/x";
        assertEquals(u, ((NetscapeBaseURL) recode(NetscapeBaseURL.class, "2.16.840.1.113730.1.2", false,
            new DERIA5String(u))).getBaseURL());
        assertEquals(u, ((NetscapeRevocationURL) recode(NetscapeRevocationURL.class, "2.16.840.1.113730.1.3", false,
            new DERIA5String(u))).getRevocationURL());
        recode(NetscapeCARevocationURL.class, "2.16.840.1.113730.1.4", false, new DERIA5String(u));
        recode(NetscapeCertRenewalURL.class, "2.16.840.1.113730.1.7", false, new DERIA5String(u));
        recode(NetscapeCAPolicyURL.class, "2.16.840.1.113730.1.8", false, new DERIA5String(u));
        recode(NetscapeSSLServerName.class, "2.16.840.1.113730.1.12", false, new DERIA5String("*.example.com"));
        assertEquals("comment", ((NetscapeComment) recode(NetscapeComment.class, "2.16.840.1.113730.1.13", false,
            new DERIA5String("comment"))).getComment());
        // The Microsoft template name is a BMPString, not IA5, and getCertType returns it as the
        // original text.
        assertEquals("User", ((MSEnrollCerttype) recode(MSEnrollCerttype.class, "1.3.6.1.4.1.311.20.2", false,
            new DERBMPString("User"))).getCertType());
    }
}
