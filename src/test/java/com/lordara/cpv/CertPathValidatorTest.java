/*
 * Validates paths built from PEM resources through the provider's CertificateFactory. chain()
 * lists certificates leaf first, trusts only the root, sets the initial user policy to P1 and
 * turns status checking off. validate() builds a CertPathContext with the default builder and runs
 * CertPathValidator on it. refused() expects one exact PathValidateException subclass, and each
 * negative test pairs a chain with the check it breaks. Other tests take the anchor from an
 * in-memory LDAP directory, edit the policy parameters, or switch the HSM mode, and the static
 * CertChainEntry flag is cleared before each test.
 */
package com.lordara.cpv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.InetAddress;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lordara.asn1.ASN1OID;
import com.lordara.cpv.builder.CertPathBuilder;
import com.lordara.cpv.builder.impl.DefaultCertPathBuilderParameters;
import com.lordara.cpv.exception.CertTimeVerifyFailException;
import com.lordara.cpv.exception.ExplicitPolicyRequiredException;
import com.lordara.cpv.exception.IssuerNotMatchedException;
import com.lordara.cpv.exception.KeyUsageViolateException;
import com.lordara.cpv.exception.MaxPathLengthLimitException;
import com.lordara.cpv.exception.NameConstraintsViolationException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.manager.impl.DefaultTrustManagerParameters;
import com.lordara.cpv.manager.impl.LdapTrustManagerParameters;
import com.lordara.paccel.INISAFEPaccelClient;
import com.lordara.provider.crypto.LordaraProvider;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

import stub.ncipher.NCipherKM;

/**
 * Path validation of the certificates in src/test/resources/com/lordara/cpv (made by make-certs.sh):
 * Root CA - Sub CA (policy P1) - User (P1), and chains that break one rule each. Status checking is off.
 */
public class CertPathValidatorTest {

    /**
     * Policy OIDs used by the chains: chain() puts P1 in the initial user policy set, and some
     * tests replace it with P2.
     */
    static final String P1 = "2.16.840.1.101.3.2.1.48.1";
    static final String P2 = "2.16.840.1.101.3.2.1.48.2";

    static CertificateFactory factory;

    @BeforeClass
    public static void provider() throws Exception {
        // Adds the provider only when one of that name is missing, since another class may have
        // registered it.
        if (Security.getProvider("Lordara") == null) {
            Security.addProvider(new LordaraProvider(false, false));
        }
        factory = CertificateFactory.getInstance("X.509", "Lordara");
    }

    @Before
    public void verifyRootsAgain() {
        // certVerifyFlag is static, so it carries over between tests; clearing it gives every test
        // the same starting state.
        CertChainEntry.certVerifyFlag = false;
    }

    static X509Certificate cert(String name) throws Exception {
        InputStream in = CertPathValidatorTest.class.getResourceAsStream(name + ".pem");
        try {
            // The stream is closed in finally even when parsing fails.
            return (X509Certificate) factory.generateCertificate(in);
        } finally {
            in.close();
        }
    }

    /** Builder parameters for the chain (leaf first), anchored at Root CA, user policy P1, no status check. */
    static DefaultCertPathBuilderParameters chain(String[] names) throws Exception {
        // Each call creates a fresh trust store holding only the root, so tests cannot leak
        // anchors into each other.
        DefaultTrustManagerParameters trust = new DefaultTrustManagerParameters();
        trust.addTrustCert(cert("root"));
        DefaultCertPathBuilderParameters params = new DefaultCertPathBuilderParameters();
        // Certificates are added in the order given, leaf first.
        for (int i = 0; i < names.length; i++) {
            params.addCert(cert(names[i]));
        }
        params.setTrustManager(TrustManager.getInstance("Default", trust));
        params.setCheckCertStatus(false);
        params.addUserInitialPolicy(P1);
        return params;
    }

    static CertPathValidateResult validate(DefaultCertPathBuilderParameters params) throws Exception {
        // The builder assembles the path from the added certificates and the trust manager; the
        // validator then checks it.
        CertPathContext ctx = CertPathBuilder.getInstance("Default").build(params);
        return new CertPathValidator(ctx).validate();
    }

    static void refused(Class expected, DefaultCertPathBuilderParameters params) throws Exception {
        try {
            validate(params);
            // fail throws AssertionError, which the catch below does not take, so a path that
            // validates still fails the test.
            fail("validated; expected " + expected.getName());
        } catch (PathValidateException e) {
            // Compares classes exactly, so a subclass of the expected exception also fails; the
            // message shows the actual exception.
            assertEquals(e.toString(), expected, e.getClass());
        }
    }

    @Test
    public void goodChainGivesLeafKeyPolicyTreeAndAnchor() throws Exception {
        CertPathValidateResult result = validate(chain(new String[] {"user", "ca", "root"}));
        assertEquals(cert("root"), result.getTrustAnchorCert());
        assertArrayEquals(cert("user").getPublicKey().getEncoded(), result.getPublicKey().getEncoded());
        PolicyNode tree = result.getPolicyTree();
        // The tree's root is anyPolicy (2.5.29.32.0), under which the validated policies hang.
        assertTrue(tree.isPolicy(new ASN1OID("2.5.29.32.0")));
        // indexOf > 0 requires P1 to appear somewhere after the start of the tree's text dump.
        assertTrue(tree.toString(0), tree.toString(0).indexOf(P1) > 0);
    }

    @Test
    public void ldapTrustManagerFindsTheAnchorInTheDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("c=KR");
        config.setListenerConfigs(
                InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        // With no schema, the pkiCA entry and its cACertificate;binary attribute are stored
        // without schema checks.
        config.setSchema(null);
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        ldap.add(new Entry("c=KR", new Attribute("objectClass", "country"), new Attribute("c", "KR")));
        ldap.add(new Entry("o=Lordara Test,c=KR", new Attribute("objectClass", "organization"),
                new Attribute("o", "Lordara Test")));
        ldap.add(new Entry("cn=Root CA,o=Lordara Test,c=KR", new Attribute("objectClass", "pkiCA"),
                new Attribute("cn", "Root CA"), new Attribute("cACertificate;binary", cert("root").getEncoded())));
        ldap.startListening();
        try {
            LdapTrustManagerParameters trust = new LdapTrustManagerParameters();
            trust.addServerUrl("ldap://127.0.0.1:" + ldap.getListenPort());
            // Only user and Sub CA are given, so the anchor must be found through the LDAP trust
            // manager that replaces the default one.
            DefaultCertPathBuilderParameters params = chain(new String[] {"user", "ca"});
            params.setTrustManager(TrustManager.getInstance("LDAP", trust));
            CertPathValidateResult result = validate(params);
            assertEquals(cert("root"), result.getTrustAnchorCert());
        } finally {
            ldap.shutDown(true);
        }
    }

    @Test
    public void expiredCertificateIsRefused() throws Exception {
        refused(CertTimeVerifyFailException.class, chain(new String[] {"expired", "ca", "root"}));
    }

    @Test
    public void issuerThatDoesNotMatchIsRefused() throws Exception {
        // signed with Sub CA's key, but names "Other CA" as its issuer
        refused(IssuerNotMatchedException.class, chain(new String[] {"stray", "ca", "root"}));
    }

    @Test
    public void caBelowPathLenZeroIsRefused() throws Exception {
        refused(MaxPathLengthLimitException.class,
                chain(new String[] {"user-below-len0", "ca-below-len0", "ca-len0", "root"}));
    }

    @Test
    public void caWithoutKeyCertSignIsRefused() throws Exception {
        refused(KeyUsageViolateException.class, chain(new String[] {"user-no-certsign", "ca-no-certsign", "root"}));
    }

    @Test
    public void subjectOutsidePermittedSubtreeIsRefused() throws Exception {
        // The inside chain must validate without throwing before the outside chain is tried
        // against the same constrained CA.
        validate(chain(new String[] {"inside", "ca-constrained", "root"}));
        refused(NameConstraintsViolationException.class, chain(new String[] {"outside", "ca-constrained", "root"}));
    }

    @Test
    public void explicitPolicyOutsideTheUserSetIsRefused() throws Exception {
        DefaultCertPathBuilderParameters params = chain(new String[] {"user", "ca", "root"});
        // Clearing the set and adding P2 leaves P2 as the only acceptable policy, which the P1
        // chain cannot meet.
        params.getUserInitialPolicySet().clear();
        params.addUserInitialPolicy(P2);
        refused(ExplicitPolicyRequiredException.class, params);
    }

    @Test
    public void policyMappingCarriesTheIssuerPolicyToTheSubjectPolicy() throws Exception {
        // The mapping CA maps an issuer policy to P2, so P2 is expected in the resulting tree.
        CertPathValidateResult result = validate(chain(new String[] {"user-mapped", "ca-mapping", "root"}));
        assertTrue(result.getPolicyTree().toString(0), result.getPolicyTree().toString(0).indexOf(P2) > 0);

        DefaultCertPathBuilderParameters inhibited = chain(new String[] {"user-mapped", "ca-mapping", "root"});
        // With mapping inhibited from the start, P2 is never reached and the required explicit
        // policy fails.
        inhibited.setInitialPolicyMappingInhibit(true);
        refused(ExplicitPolicyRequiredException.class, inhibited);
    }

    @Test
    public void hsmMode1VerifiesThroughTheNCipherKMProvider() throws Exception {
        DefaultCertPathBuilderParameters params = chain(new String[] {"user", "ca", "root"});
        // In mode "1", with no provider of that name registered, validation must fail with the
        // base PathValidateException.
        params.setHSMUseable("1");
        // Removing first makes the negative case independent of what earlier tests registered.
        Security.removeProvider("nCipherKM");
        refused(PathValidateException.class, params);

        Security.addProvider(new NCipherKM());
        try {
            assertEquals(cert("root"), validate(params).getTrustAnchorCert());
        } finally {
            // Removed in finally so later tests do not see the stub provider.
            Security.removeProvider("nCipherKM");
        }
    }

    @Test
    public void hsmMode2VerifiesThroughThePaccelClient() throws Exception {
        DefaultCertPathBuilderParameters params = chain(new String[] {"user", "ca", "root"});
        params.setHSMUseable("2");
        // Mode "2" takes its client from the parameters, so one is set before validating.
        params.setPaccelInitial(new INISAFEPaccelClient());
        assertEquals(cert("root"), validate(params).getTrustAnchorCert());
    }
}
