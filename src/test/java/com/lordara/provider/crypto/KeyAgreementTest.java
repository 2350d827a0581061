/*
 * Checks the provider's Diffie-Hellman key agreement, ESDH key-encryption-key derivation, key pair
 * generator and key factory against each other, against the JDK's SunJCE and SUN providers, and
 * against a KEK computed by hand. A class-level setup registers the provider and makes two key
 * pairs, alice and bob, on one shared 512-bit group, which every test reads and none replaces. The
 * helper agree runs a complete one-phase agreement for a named algorithm, so each test compares
 * the secrets that two sides derive.
 */
package com.lordara.provider.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lordara.cryptox.interfaces.DHPublicKey;
import com.lordara.provider.crypto.spec.ESDHParameter;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class KeyAgreementTest {

    /**
     * Both pairs share the group of alice's public key, which is what lets them agree; they are
     * set once in parties and only read afterwards.
     */
    static KeyPair alice, bob;

    @BeforeClass
    public static void parties() throws Exception {
        // Every test looks the provider up by LordaraProvider.NAME, so this construction must
        // leave it registered before any getInstance call.
        new LordaraProvider(false, false);
        KeyPairGenerator g = KeyPairGenerator.getInstance("DH", LordaraProvider.NAME);
        g.initialize(512);
        alice = g.generateKeyPair();
        g = KeyPairGenerator.getInstance("DH", LordaraProvider.NAME);
        // bob is generated on alice's own parameters rather than on a size, because a peer key
        // from another group is refused (see aPublicKeyOfAnotherGroupIsRefused).
        g.initialize(((DHPublicKey) alice.getPublic()).getParams(), new SecureRandom());
        bob = g.generateKeyPair();
    }

    /**
     * Runs one side of a two-party agreement: the own private key initialises, the peer's public
     * key is the last and only phase, and the derived secret is returned. A null param means a
     * plain init, as DH uses; ESDH passes its ESDHParameter with the KEK algorithm, length and
     * user keying material.
     */
    static byte[] agree(String alg, KeyPair own, KeyPair peer, ESDHParameter param) throws Exception {
        KeyAgreement ka = KeyAgreement.getInstance(alg, LordaraProvider.NAME);
        if (param == null)
            ka.init(own.getPrivate());
        else
            ka.init(own.getPrivate(), param);
        ka.doPhase(peer.getPublic(), true);
        return ka.generateSecret();
    }

    @Test
    public void twoDhPartiesDeriveTheSameSecret() throws Exception {
        // Both directions must give identical bytes, since each side combines its own private key
        // with the other's public key.
        assertArrayEquals(agree("DH", alice, bob, null), agree("DH", bob, alice, null));
        // a party whose keys the JDK made
        KeyPairGenerator g = KeyPairGenerator.getInstance("DH", "SunJCE");
        g.initialize(((DHPublicKey) alice.getPublic()).getParams());
        KeyPair jdk = g.generateKeyPair();
        // SunJCE computes the reference secret from the JDK party's side; the next two asserts
        // require the provider to match it whether alice or the JDK pair is the own side.
        KeyAgreement sun = KeyAgreement.getInstance("DH", "SunJCE");
        sun.init(jdk.getPrivate());
        sun.doPhase(alice.getPublic(), true);
        byte[] secret = sun.generateSecret();
        assertArrayEquals(secret, agree("DH", alice, jdk, null));
        assertArrayEquals(secret, agree("DH", jdk, alice, null));
    }

    /** as the JDK and RFC 2631 have it, the secret keeps its leading zero bytes: it is as long as p */
    @Test
    public void aDhSecretWithALeadingZeroByteIsAsLongAsThePrime() throws Exception {
        BigInteger p = ((DHPublicKey) alice.getPublic()).getParams().getP();
        KeyPairGenerator g = KeyPairGenerator.getInstance("DH", LordaraProvider.NAME);
        g.initialize(((DHPublicKey) alice.getPublic()).getParams(), new SecureRandom());
        byte[] secret;
        // Retries with fresh peer pairs until the secret's value is at least 8 bits shorter than
        // p, that is, its top byte is zero; for an evenly spread secret about one try in 256
        // qualifies.
        do {
            secret = agree("DH", alice, g.generateKeyPair(), null);
        } while (new BigInteger(1, secret).bitLength() > p.bitLength() - 8);
        // For a 512-bit p this expects (512 + 7) / 8 = 64 bytes, so a secret whose first byte is
        // zero must not come back as 63 bytes.
        assertEquals((p.bitLength() + 7) / 8, secret.length);
    }

    @Test
    public void aDhKeyPairGeneratorWorksWithoutInitialize() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("DH", LordaraProvider.NAME).generateKeyPair();
        // With no initialize call the generator is expected to fall back to a 2048-bit prime.
        assertEquals(2048, ((DHPublicKey) pair.getPublic()).getParams().getP().bitLength());
    }

    @Test
    public void twoEsdhPartiesDeriveTheSameKekOfTheAskedLength() throws Exception {
        int[] lengths = { 16, 24 };
        for (int i = 0; i < lengths.length; i++) {
            // The second argument is the KEK length in bytes, checked against kek.length below;
            // one parameter object serves both sides.
            ESDHParameter p = new ESDHParameter("DESedecbc", lengths[i], "ukm".getBytes());
            byte[] kek = agree("ESDH", alice, bob, p);
            assertArrayEquals(kek, agree("ESDH", bob, alice, p));
            assertEquals(lengths[i], kek.length);
        }
    }

    @Test
    public void esdhWithUkmDerivesTheKekOfRfc2631() throws Exception {
        byte[] ukm = "user keying material".getBytes();
        byte[] kek = agree("ESDH", alice, bob, new ESDHParameter("DESedecbc", 24, ukm));
        // RFC 2631 2.1.2: SHA-1(ZZ || DER OtherInfo), OtherInfo = { { des-ede3-cbc, counter }, [0] ukm, [2] key bits }
        byte[] zz = agree("DH", alice, bob, null);
        // Two SHA-1 outputs of 20 bytes give 40, enough for the 24-byte KEK; counter is 1 for the
        // first block and 2 for the second.
        byte[] want = new byte[40];
        for (int counter = 1; counter <= 2; counter++) {
            // The [2] field carries the KEK length in bits, 24 times 8 = 192, in four big-endian
            // bytes.
            DERSequence otherInfo = new DERSequence(new ASN1Encodable[] {
                    new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier("1.2.840.113549.3.7"),
                            new DEROctetString(new byte[] { 0, 0, 0, (byte) counter }) }),
                    new DERTaggedObject(true, 0, new DEROctetString(ukm)),
                    new DERTaggedObject(true, 2, new DEROctetString(new byte[] { 0, 0, 0, (byte) 192 })) });
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1", "SUN");
            sha1.update(zz);
            // Each digest lands at offset 20 * (counter - 1): bytes 0..19 for counter 1, 20..39
            // for counter 2.
            System.arraycopy(sha1.digest(otherInfo.getEncoded()), 0, want, 20 * (counter - 1), 20);
        }
        // Only the first 24 of the 40 bytes form the expected KEK.
        assertArrayEquals(Arrays.copyOf(want, 24), kek);
    }

    @Test
    public void aPublicKeyOfAnotherGroupIsRefused() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("DH", LordaraProvider.NAME);
        // Sizing by bits instead of by alice's parameters is expected to give another group, whose
        // public key doPhase must refuse with InvalidKeyException.
        g.initialize(512);
        KeyAgreement ka = KeyAgreement.getInstance("DH", LordaraProvider.NAME);
        ka.init(alice.getPrivate());
        try {
            ka.doPhase(g.generateKeyPair().getPublic(), true);
            fail("a key of another group was accepted");
        } catch (InvalidKeyException expected) {
        }
    }

    @Test
    public void dhKeyFactoryRebuildsKeysFromTheirEncodings() throws Exception {
        KeyFactory f = KeyFactory.getInstance("DH", LordaraProvider.NAME);
        byte[] pub = alice.getPublic().getEncoded();
        byte[] priv = alice.getPrivate().getEncoded();
        // Each encoding is parsed through its matching spec type and re-encoded; byte equality
        // shows the round trip loses nothing.
        assertArrayEquals(pub, f.generatePublic(new X509EncodedKeySpec(pub)).getEncoded());
        assertArrayEquals(priv, f.generatePrivate(new PKCS8EncodedKeySpec(priv)).getEncoded());
    }
}
