/*
 * Runs known-answer checks on the HMAC engines: each test method builds one engine, feeds it a
 * fixed key and message through _engineInit, _engineUpdate and _engineDoFinal, and compares the
 * result byte for byte with an expected MAC. A mismatch raises KSXRuntimeException with a "Failed"
 * message, and any other exception thrown inside the try block is wrapped in KSXRuntimeException
 * with an "Error" message, so callers see one exception type. selfTest runs the SHA-224, SHA-256,
 * SHA-384 and SHA-512 checks in turn.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.SelfTestCase;

import java.util.Arrays;

/**
 * SelfTestCase for MAC.
 */
public class MACSelfTestCase implements SelfTestCase {
    /**
     * Each test creates its own engine, so no MAC state carries over from one check to the next.
     */
    void testHMACSHA1() {
        HMACwithSHA1 hmac = new HMACwithSHA1();
        // 128 hex characters, so the key is 64 bytes.
        String keyStr = "000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F202122232425262728292A2B2C2D2E2F303132333435363738393A3B3C3D3E3F";
        String msg = "Hello World";
        // 40 hex characters decode to 20 bytes, the SHA-1 output length.
        String expectMac = "B0F72236447D4BEA2BE483EDE5C49779177B6A9E";
        // The key is decoded outside the try block, so a parse error here escapes unwrapped.
        HMACKey key = new HMACKey(Hex.parseHexaString(keyStr));
        // getBytes uses the platform default charset, unlike the other tests, which hex-decode
        // their message.
        byte [] buf = msg.getBytes();
        try {
            // A null parameter spec initialises the engine from the key alone.
            hmac._engineInit(key, null);
            hmac._engineUpdate(buf, 0, buf.length);
            byte [] mac = hmac._engineDoFinal();
            // Arrays.equals also fails when the lengths differ, so a truncated or overlong MAC is
            // caught too.
            if( !Arrays.equals( Hex.parseHexaString(expectMac), mac))
                throw new KSXRuntimeException("HMACSHA1 SelfTest Failed");
        } catch(KSXRuntimeException e) {
            // Rethrown unchanged so the generic catch below does not rewrap a "Failed" result as
            // an "Error".
            throw e;
        } catch (Exception e) {
            throw new KSXRuntimeException("HMACSHA1 SelfTest Error",e);
        }
    }

    void testHMACSHA224() {
        HMACwithSHA224 hmac = new HMACwithSHA224();
        // The SHA-224 and SHA-256 tests use the same 16-byte key and message, so their results
        // differ only by hash.
        String keyStr =
            "3d5479b91df3217ce89a52b3238ade3b";
        // Only the joined string is parsed, so the pieces need not split on byte boundaries:
        // 64+63+63+63+3 = 256 hex characters, giving a 128-byte message.
        String msg = "48252c2e19f72e0733f49207e6003dd844b5f57178605d395a4c276f404485c9"+
            "1653e05bb1cecdbb60943d63c495f356e2913c077722da768bfd419c4975060"+
            "90e4194ccc07e219361f8e013e4a578aa3f72b643c1427e7ba6340802e92549"+
            "435977ae47ef1010d65fa5e5e0ed38b31c82dfcbefffc8338fd17ae468c65d3"+
            "5bf";
        // 56 hex characters, 28 bytes, the SHA-224 output length.
        String expectMac = "3f403545f3140bfd6ae274f3bc5c5d5277808de62732ac0325a21af2";
        HMACKey key = new HMACKey(Hex.parseHexaString(keyStr));
        byte [] buf = Hex.parseHexaString(msg);
        try {
            hmac._engineInit(key,null);
            hmac._engineUpdate(buf, 0, buf.length);
            byte [] mac = hmac._engineDoFinal();
            if( !Arrays.equals(Hex.parseHexaString(expectMac),mac))
                throw new KSXRuntimeException("HMACSHA224 SelfTest Failed");
        } catch(KSXRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KSXRuntimeException("HMACSHA224 SelfTest Error",e);
        }
    }

    void testHMACSHA256() {
        HMACwithSHA256 hmac = new HMACwithSHA256();
        String keyStr =
            "3d5479b91df3217ce89a52b3238ade3b";
        String msg = "48252c2e19f72e0733f49207e6003dd844b5f57178605d395a4c276f404485c9"+
            "1653e05bb1cecdbb60943d63c495f356e2913c077722da768bfd419c4975060"+
            "90e4194ccc07e219361f8e013e4a578aa3f72b643c1427e7ba6340802e92549"+
            "435977ae47ef1010d65fa5e5e0ed38b31c82dfcbefffc8338fd17ae468c65d3"+
            "5bf";
        // 64 hex characters, 32 bytes, the SHA-256 output length.
        String expectMac = "fad7554aa6f58bb0c728691cd6e7e58d3e53eab0fa8713d88e7cf0dc3add3841";
        HMACKey key = new HMACKey(Hex.parseHexaString(keyStr));
        byte [] buf = Hex.parseHexaString(msg);
        try {
            hmac._engineInit(key,null);
            hmac._engineUpdate(buf, 0, buf.length);
            byte [] mac = hmac._engineDoFinal();
            if( !Arrays.equals(Hex.parseHexaString(expectMac),mac))
                throw new KSXRuntimeException("HMACSHA256 SelfTest Failed");
        } catch(KSXRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KSXRuntimeException("HMACSHA256 SelfTest Error",e);
        }
    }

    void testHMACSHA384() {
        HMACwithSHA384 hmac = new HMACwithSHA384();
        // 32 + 64 hex characters make a 48-byte key.
        String keyStr =
            "3d5479b91df3217ce89a52b3238ade3b"+
            "48252c2e19f72e0733f49207e6003dd844b5f57178605d395a4c276f404485c9";
        String msg =
            "1653e05bb1cecdbb60943d63c495f356e2913c077722da768bfd419c49750609"+
            "0e4194ccc07e219361f8e013e4a578aa3f72b643c1427e7ba6340802e9254943"+
            "5977ae47ef1010d65fa5e5e0ed38b31c82dfcbefffc8338fd17ae468c65d35b"+
            "f1e7d9895e68b84ce8125b29288568cf4d461e3d1d8bae0fb34563d978824b4c"+
            "4";
        // 96 hex characters, 48 bytes, the SHA-384 output length.
        String expectMac = "915620f25af9cab375ff96f0c5f520847c48877754b0549b969b3b4fa53843fc744728985fa7b0acd60e8e9a38efa5a3";
        HMACKey key = new HMACKey(Hex.parseHexaString(keyStr));
        byte [] buf = Hex.parseHexaString(msg);
        try {
            hmac._engineInit(key,null);
            hmac._engineUpdate(buf, 0, buf.length);
            byte [] mac = hmac._engineDoFinal();
            if( !Arrays.equals(Hex.parseHexaString(expectMac),mac))
                throw new KSXRuntimeException("HMACSHA384 SelfTest Failed");
        } catch(KSXRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KSXRuntimeException("HMACSHA384 SelfTest Error",e);
        }
    }

    void testHMACSHA512() {
        HMACwithSHA512 hmac = new HMACwithSHA512();
        String keyStr =
            "c13fca14a58ca9eff849ce5ee367a692"+
            "858d0ddd1542aec0c127ec22d68efb02"+
            "8d17ba72c32dcc3f00f6899e237ebaee"+
            "111014d7fd6f207200922bec3bbbe4a1";
        String msg =
            "70bc5c21c81677301ce1ed7a18afbfaa"+
            "97f0cb8e72ca9a7147a7ed6c93a9742d"+
            "6106ef0ac12f41165ff3c78866d9cb6b"+
            "7aeef351488dffa789452cb4040f9df2"+
            "48729b7d8b9cdb6ece5be1f9865ab6c8"+
            "42825aad5dff3f68cfd11c6692dcd4a4"+
            "e617e82e938af7280a461c34e64077db"+
            "e1c7406fb6c513d8dabac4f499684605";
        // 128 hex characters, 64 bytes, the SHA-512 output length.
        String expectMac =
            "E99C6159DF0EE8C7A9338217FECF39D4"+
            "9648C08E31C7A70CEE044B704A8050B0"+
            "4D32681E94EF27F237EE901E1742F88C"+
            "873B1A5D620E197258D4DE9953806EC1";
        HMACKey key = new HMACKey(Hex.parseHexaString(keyStr));
        byte [] buf = Hex.parseHexaString(msg);
        try {
            hmac._engineInit(key,null);
            hmac._engineUpdate(buf, 0, buf.length);
            byte [] mac = hmac._engineDoFinal();
            if( !Arrays.equals(Hex.parseHexaString(expectMac),mac)) {
                // Prints the computed MAC to standard output before throwing, so the actual value
                // can be compared by eye.
                System.out.println(Hex.dumpHex(mac));
                throw new KSXRuntimeException("HMACSHA512 SelfTest Failed");
            }
        } catch(KSXRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KSXRuntimeException("HMACSHA512 SelfTest Error",e);
        }
    }


    /**
     * SelfTest for Each MAC
     */
    public void selfTest() {
        // Each test throws on failure, so the first failing algorithm stops the remaining ones.
        testHMACSHA224();
        testHMACSHA256();
        testHMACSHA384();
        testHMACSHA512();
    }
}
