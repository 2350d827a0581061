/*
 * Exercises the JNI bridge's PKCS#11 calls directly on the SoftHSM token, without the model
 * classes. The calls cover info queries, login, RSA key pair generation from templates, object
 * search, and attribute reads with their Java value types. They also cover signing checked against
 * the JCA, an RSA encryption round trip, object creation, random generation, and the module's own
 * error code for a wrong PIN. The module and its first slot are set up once and shared; each test
 * opens its own session.
 */
package com.lordara.pkcs.pkcs11.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.lordara.pkcs.pkcs11.SoftHSMToken.attr;

import com.lordara.pkcs.pkcs11.Mechanism;
import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.SoftHSMToken;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The JNI bridge (libjpkcs11, loaded as Device loads it) on a SoftHSM token. */
public class PKCS11JNIImplTest {

    static PKCS11 module;
    static long slot;

    @BeforeClass
    public static void connect() throws Exception {
        SoftHSMToken.make();
        // The native library is loaded by name before the bridge is built over the SoftHSM module
        // path.
        System.loadLibrary("jpkcs11");
        module = new PKCS11JNIImpl(SoftHSMToken.MODULE);
        SoftHSMToken.initialize(module);
        // getSlotList(true) lists only the slots with a token present; the token made above is
        // taken as the first.
        slot = module.C_GetSlotList(true)[0];
    }

    static long openSession() throws PKCS11Exception {
        return module.C_OpenSession(slot, 6L, null, null); // CKF_SERIAL_SESSION | CKF_RW_SESSION
    }

    @Test
    public void sessionOnTheToken() throws Exception {
        assertEquals("SoftHSM", new String(module.C_GetInfo().manufacturerID).trim());
        assertEquals(SoftHSMToken.LABEL, new String(module.C_GetTokenInfo(slot).label).trim());
        long s = openSession();
        module.C_Login(s, 1L, SoftHSMToken.PIN.getBytes());
        assertEquals(3L, module.C_GetSessionInfo(s).state); // CKS_RW_USER_FUNCTIONS

        byte[] label = "job".getBytes();
        // The public template asks for a 1024-bit modulus and the public exponent as the
        // big-endian bytes 1, 0, 1, that is 65537; both halves carry the label "job". keys[0] is
        // the public handle and keys[1] the private one.
        long[] keys = module.C_GenerateKeyPair(s, Mechanism.RSA_PKCS_KEY_PAIR_GEN.toCK_MECHANISM(),
                new CK_ATTRIBUTE[] { attr(0x3L, label), attr(0x121L, new Long(1024)), // CKA_LABEL, CKA_MODULUS_BITS
                        attr(0x122L, new byte[] { 1, 0, 1 }), attr(0x104L, Boolean.TRUE), attr(0x10AL, Boolean.TRUE) },
                new CK_ATTRIBUTE[] { attr(0x3L, label), attr(0x105L, Boolean.TRUE), attr(0x108L, Boolean.TRUE) });

        // A search for private key objects with this label must return exactly the generated
        // private handle.
        module.C_FindObjectsInit(s, new CK_ATTRIBUTE[] { attr(0x0L, new Long(3)), attr(0x3L, label) }); // CKO_PRIVATE_KEY
        assertArrayEquals(new long[] { keys[1] }, module.C_FindObjects(s, 10));
        module.C_FindObjectsFinal(s);

        // CKA_KEY_TYPE, CKA_VERIFY, CKA_MODULUS, CKA_PUBLIC_EXPONENT: Long, Boolean, byte[]
        CK_ATTRIBUTE[] pub = module.C_GetAttributeValue(s, keys[0], new long[] { 0x100L, 0x10AL, 0x120L, 0x122L });
        assertEquals(new Long(0), pub[0].value); // CKK_RSA
        assertEquals(Boolean.TRUE, pub[1].value);
        // The modulus and exponent bytes are turned into BigIntegers to build a JCA public key, so
        // the token's signature is checked by code outside the token.
        PublicKey jcaKey = KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(pub[2].getBigInteger(), pub[3].getBigInteger()));
        // The modulus read back has the 1024 bits that the template asked for.
        assertEquals(1024, pub[2].getBigInteger().bitLength());

        byte[] data = "data to sign".getBytes();
        module.C_SignInit(s, Mechanism.SHA256_RSA_PKCS.toCK_MECHANISM(), keys[1]);
        byte[] sig = module.C_Sign(s, data, 0, data.length);
        Signature v = Signature.getInstance("SHA256withRSA");
        v.initVerify(jcaKey);
        v.update(data);
        assertTrue(v.verify(sig));
        module.C_VerifyInit(s, Mechanism.SHA256_RSA_PKCS.toCK_MECHANISM(), keys[0]);
        assertTrue(module.C_Verify(s, data, 0, data.length, sig, 0, sig.length));
        // Verification is initialized again, since under PKCS#11 each C_Verify call ends the
        // operation. The changed text has the same length, so passing data.length covers all of
        // it, and the check must fail.
        module.C_VerifyInit(s, Mechanism.SHA256_RSA_PKCS.toCK_MECHANISM(), keys[0]);
        assertFalse(module.C_Verify(s, "data to sigN".getBytes(), 0, data.length, sig, 0, sig.length));

        module.C_EncryptInit(s, Mechanism.RSA_PKCS.toCK_MECHANISM(), keys[0]);
        byte[] enc = module.C_Encrypt(s, data, 0, data.length);
        // Decrypts with the private handle what the public handle encrypted; the plain text must
        // come back unchanged.
        module.C_DecryptInit(s, Mechanism.RSA_PKCS.toCK_MECHANISM(), keys[1]);
        assertArrayEquals(data, module.C_Decrypt(s, enc, 0, enc.length));

        // an object made from a template: the public key under another label
        long made = module.C_CreateObject(s, new CK_ATTRIBUTE[] { attr(0x0L, new Long(2)), attr(0x100L, new Long(0)),
                attr(0x3L, "made".getBytes()), attr(0x120L, pub[2].value), attr(0x122L, pub[3].value) });
        assertArrayEquals("made".getBytes(), module.C_GetAttributeValue(s, made, new long[] { 0x3L })[0].getBytes());

        byte[] r1 = new byte[32], r2 = new byte[32];
        module.C_GenerateRandom(s, r1);
        module.C_GenerateRandom(s, r2);
        // Two 32-byte draws from the token must differ.
        assertFalse(Arrays.equals(r1, r2));
        module.C_CloseSession(s);
    }

    @Test
    public void wrongPinIsRefusedWithTheModulesError() throws Exception {
        long s = openSession();
        try {
            module.C_Login(s, 1L, "9999".getBytes());
            fail("logged in with a wrong PIN");
        } catch (PKCS11Exception ex) {
            // SoftHSM's own return code reaches the exception, and the bridge uses the code's name
            // as the message.
            assertEquals(0xA0L, ex.getErrorCode());
            assertEquals("CKR_PIN_INCORRECT", ex.getMessage());
        } finally {
            // Closed in finally so that a failed assertion doesn't leave a session open on the
            // shared module.
            module.C_CloseSession(s);
        }
    }
}
