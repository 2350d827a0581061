/*
 * Runs a session on the SoftHSM token through the Device, Slot, Token and Session model classes.
 * It checks the module and token info and logs in. It then generates an RSA key pair with raw
 * module calls, finds the private key through a template object, and decrypts through the session
 * what the raw module encrypted with the public key. Both layers work in the same native session,
 * shared through s.sessionID.
 */
package com.lordara.pkcs.pkcs11;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lordara.pkcs.pkcs11.SoftHSMToken.attr;

import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.pkcs.pkcs11.objects.Key;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.PrivateKey;
import com.lordara.pkcs.pkcs11.objects.RSAPrivateKey;

import org.junit.Test;

/** Device.getInstance on the SoftHSM module (through libjpkcs11): the model classes over a native session. */
public class DeviceTest {

    @Test
    public void sessionOnTheModule() throws Exception {
        SoftHSMToken.make();
        Device.setMutexMethod(new DefaultMutexMethod());
        Device device = Device.getInstance(SoftHSMToken.MODULE);
        // This initialization is tolerated when another test in the same JVM has already
        // initialized the module.
        SoftHSMToken.initialize(device.getModule());
        assertEquals("SoftHSM", device.getInfo().getManufacturerID().trim());
        // getSlotList(true) keeps only the slots that hold a token; the one token made by
        // SoftHSMToken.make is taken as the first.
        Slot slot = device.getSlotList(true)[0];
        assertTrue(slot.getSlotInfo().isTokenPresent());
        Token token = slot.getToken();
        assertEquals(SoftHSMToken.LABEL, token.getTokenInfo().getLabel().trim());
        Session s = token.openSession(true, true);
        try {
            s.login(1L, SoftHSMToken.PIN.getBytes());
            assertEquals(slot.getSlotID(), s.getSessionInfo().getSlotID());

            PKCS11 module = device.getModule();
            byte[] label = "device".getBytes();
            // Both halves get the label "device". keys[0] is the public key and keys[1] the
            // private key, and the handle comparison below relies on that order.
            long[] keys = module.C_GenerateKeyPair(s.sessionID, Mechanism.RSA_PKCS_KEY_PAIR_GEN.toCK_MECHANISM(),
                    new CK_ATTRIBUTE[] { attr(0x3L, label), attr(0x121L, new Long(1024)), // CKA_MODULUS_BITS
                            attr(0x122L, new byte[] { 1, 0, 1 }), attr(0x104L, Boolean.TRUE) }, // CKA_ENCRYPT
                    new CK_ATTRIBUTE[] { attr(0x3L, label), attr(0x105L, Boolean.TRUE) }); // CKA_DECRYPT
            // A PrivateKey template with only its label set matches the generated private half,
            // and the session returns that object as the RSAPrivateKey subclass.
            PrivateKey template = new PrivateKey();
            template.setLabel("device");
            s.findObjectsInit(template);
            PKCS11Object[] found = s.findObjects(10);
            s.findObjectsFinal();
            assertEquals(1, found.length);
            assertTrue(found[0] instanceof RSAPrivateKey);
            assertEquals(keys[1], found[0].getObjectHandle());

            byte[] data = "a session key".getBytes();
            module.C_EncryptInit(s.sessionID, Mechanism.RSA_PKCS.toCK_MECHANISM(), keys[0]);
            byte[] enc = module.C_Encrypt(s.sessionID, data, 0, data.length);
            // The found model object is cast to Key to decrypt through the session, which closes
            // the loop with the raw C_Encrypt on the public handle.
            s.decryptInit(Mechanism.RSA_PKCS, (Key) found[0]);
            assertArrayEquals(data, s.decrypt(enc));
        } finally {
            token.closeAllSessions(); // logs the user out for the other tests on the token
        }
    }
}
