package com.lordara.provider.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lordara.cryptox.interfaces.DHPublicKey;
import com.lordara.provider.crypto.spec.ESDHParameter;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyAgreementTest {

    static KeyPair alice, bob;

    @BeforeClass
    public static void parties() throws Exception {
        new LordaraProvider(false, false);
        KeyPairGenerator g = KeyPairGenerator.getInstance("DH", LordaraProvider.NAME);
        g.initialize(512);
        alice = g.generateKeyPair();
        g = KeyPairGenerator.getInstance("DH", LordaraProvider.NAME);
        g.initialize(((DHPublicKey) alice.getPublic()).getParams(), new SecureRandom());
        bob = g.generateKeyPair();
    }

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
        assertArrayEquals(agree("DH", alice, bob, null), agree("DH", bob, alice, null));
    }

    @Test
    public void twoEsdhPartiesDeriveTheSameKekOfTheAskedLength() throws Exception {
        int[] lengths = { 16, 24 };
        for (int i = 0; i < lengths.length; i++) {
            ESDHParameter p = new ESDHParameter("DESedecbc", lengths[i], "ukm".getBytes());
            byte[] kek = agree("ESDH", alice, bob, p);
            assertArrayEquals(kek, agree("ESDH", bob, alice, p));
            assertEquals(lengths[i], kek.length);
        }
    }

    @Test
    public void aPublicKeyOfAnotherGroupIsRefused() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("DH", LordaraProvider.NAME);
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
        assertArrayEquals(pub, f.generatePublic(new X509EncodedKeySpec(pub)).getEncoded());
        assertArrayEquals(priv, f.generatePrivate(new PKCS8EncodedKeySpec(priv)).getEncoded());
    }
}
