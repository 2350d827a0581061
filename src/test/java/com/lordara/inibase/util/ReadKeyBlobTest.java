package com.lordara.inibase.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static com.lordara.pkcs.pkcs11.SoftHSMToken.attr;

import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.Mechanism;
import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.SoftHSMToken;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.junit.AfterClass;
import org.junit.Test;

/** The HSM key blob: ReadKeyBlob.decrypt through InitializedPKCS11 on the SoftHSM token. */
public class ReadKeyBlobTest {

    @AfterClass
    public static void logout() throws PKCS11Exception {
        InitializedPKCS11.getInstance().closeAllSession(); // its session stays logged in otherwise
    }

    @Test
    public void decryptsWithTheTokensLordaraKey() throws Exception {
        SoftHSMToken.make();
        PKCS11 module = Device.getInstance(SoftHSMToken.MODULE).getModule();
        SoftHSMToken.initialize(module);
        long[] slots = module.C_GetSlotList(true);
        int position = 0;
        while (!SoftHSMToken.LABEL.equals(new String(module.C_GetTokenInfo(slots[position]).label).trim()))
            position++;

        // the key pair the HSM holds, labelled as ReadKeyBlob looks it up; its public key encrypts a session key
        long s = module.C_OpenSession(slots[position], 6L, null, null);
        module.C_Login(s, 1L, SoftHSMToken.PIN.getBytes());
        byte[] label = "lordara\r".getBytes();
        long[] keys = module.C_GenerateKeyPair(s, Mechanism.RSA_PKCS_KEY_PAIR_GEN.toCK_MECHANISM(),
                new CK_ATTRIBUTE[] { attr(0x1L, Boolean.TRUE), attr(0x3L, label), // CKA_TOKEN, CKA_LABEL
                        attr(0x121L, new Long(1024)), attr(0x122L, new byte[] { 1, 0, 1 }) },
                new CK_ATTRIBUTE[] { attr(0x1L, Boolean.TRUE), attr(0x3L, label), attr(0x105L, Boolean.TRUE) });
        CK_ATTRIBUTE[] pub = module.C_GetAttributeValue(s, keys[0], new long[] { 0x120L, 0x122L });
        module.C_CloseSession(s);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(1, pub[0].getBytes()), new BigInteger(1, pub[1].getBytes()))));
        byte[] sessionKey = "0123456789abcdef".getBytes();

        ReadKeyBlob blob = new ReadKeyBlob(position, SoftHSMToken.MODULE, SoftHSMToken.PIN);
        assertArrayEquals(sessionKey, blob.decrypt(rsa.doFinal(sessionKey)));
        // encrypt on a blob that has not decrypted: the token's public key of the pair
        byte[] sealed = new ReadKeyBlob(position, SoftHSMToken.MODULE, SoftHSMToken.PIN).encrypt(sessionKey);
        assertArrayEquals(sessionKey, blob.decrypt(sealed));
        // the key looked up on a new blob, and a used blob serialized
        assertNotNull(new ReadKeyBlob(position, SoftHSMToken.MODULE, SoftHSMToken.PIN).loadKeyBlob());
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(blob);
    }

    @Test
    public void eachLabelDecryptsWithItsOwnKey() throws Exception {
        SoftHSMToken.make();
        PKCS11 module = Device.getInstance(SoftHSMToken.MODULE).getModule();
        SoftHSMToken.initialize(module);
        long[] slots = module.C_GetSlotList(true);
        int position = 0;
        while (!SoftHSMToken.LABEL.equals(new String(module.C_GetTokenInfo(slots[position]).label).trim()))
            position++;

        // two key pairs under two labels; the token is logged in through InitializedPKCS11's session
        InitializedPKCS11.getInstance(SoftHSMToken.MODULE, position, SoftHSMToken.PIN);
        long s = module.C_OpenSession(slots[position], 6L, null, null);
        String[] labels = { "first", "second" };
        byte[] sessionKey = "0123456789abcdef".getBytes();
        try {
            for (int i = 0; i < labels.length; i++) {
                byte[] label = (labels[i] + "\r").getBytes();
                long[] keys = module.C_GenerateKeyPair(s, Mechanism.RSA_PKCS_KEY_PAIR_GEN.toCK_MECHANISM(),
                        new CK_ATTRIBUTE[] { attr(0x1L, Boolean.TRUE), attr(0x3L, label),
                                attr(0x121L, new Long(1024)), attr(0x122L, new byte[] { 1, 0, 1 }) },
                        new CK_ATTRIBUTE[] { attr(0x1L, Boolean.TRUE), attr(0x3L, label), attr(0x105L, Boolean.TRUE) });
                CK_ATTRIBUTE[] pub = module.C_GetAttributeValue(s, keys[0], new long[] { 0x120L, 0x122L });
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                        new RSAPublicKeySpec(new BigInteger(1, pub[0].getBytes()), new BigInteger(1, pub[1].getBytes()))));
                ReadKeyBlob blob = new ReadKeyBlob(position, SoftHSMToken.MODULE, SoftHSMToken.PIN, labels[i]);
                assertArrayEquals(sessionKey, blob.decrypt(rsa.doFinal(sessionKey)));
            }
        } finally {
            module.C_Logout(s); // the token logged out, as the other case expects to find it
            module.C_CloseSession(s);
        }
    }
}
