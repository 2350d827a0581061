/*
 * Runs a known-answer check of HMAC-SHA1. It MACs the ASCII text "Hello World" under a fixed
 * 64-byte hex key and compares the result with an expected 20-byte value. A mismatch throws
 * KSXRuntimeException. Any other failure during init, update or final is wrapped in the same
 * exception type.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.SelfTestCase;
import com.lordara.cryptox.util.Hex;

import java.util.Arrays;

public class MACSelfTestCase implements SelfTestCase {
    public MACSelfTestCase() {
    }

    public void selfTest() {
        byte[] result;
        HMACwithSHA1 hmac = new HMACwithSHA1();

        String k = "000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F202122232425262728292A2B2C2D2E2F303132333435363738393A3B3C3D3E3F";
        String m = "Hello World";
        String c = "B0F72236447D4BEA2BE483EDE5C49779177B6A9E";

        // The 64-byte key equals the pad size, so it is used as is and is not hashed first.
        HMACKey key = new HMACKey(Hex.parseHexaString(k));

        byte[] message = m.getBytes();

        try {
            hmac._engineInit(key, null);
            hmac._engineUpdate(message, 0, message.length);

            result = hmac._engineDoFinal();

            if (!Arrays.equals(Hex.parseHexaString(c), result))
                throw new KSXRuntimeException("HMACSHA1 SelfTest Failed");
        } catch (KSXRuntimeException kre) {
            // The failure thrown inside the try is rethrown as is, so the generic catch below does
            // not wrap it.
            throw kre;
        } catch (Exception ex) {
            throw new KSXRuntimeException("HMACSHA1 SelfTest Error", ex);
        }
    }
}
