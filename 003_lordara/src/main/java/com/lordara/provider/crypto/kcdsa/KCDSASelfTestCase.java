/*
 * Runs a known-answer sign-then-verify check for KCDSA with fixed domain parameters and a fixed
 * key pair, first with SHA1withKCDSA, then with HAS160withKCDSA. Each pass builds fresh key
 * objects from the constants and signs the message. It then switches the same signer to
 * verification, feeds the message again and checks the signature. A failed verify or any other
 * error is reported as KSXRuntimeException.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.SelfTestCase;

import java.math.BigInteger;

public class KCDSASelfTestCase
        implements SelfTestCase {
    /**
     * p, q and g are parsed as hex; a leading 00 does not change the value.
     */
    private static BigInteger p = new BigInteger("00d7b9afc104f4d53f737db88d6bf77e12cd7ec3d71cbe3cb74cd224bff348154afba6bfed797044dfc655dcc20c952c0ec43a97e1ad67e687d10729caf622845d162afca8f0248cc412b3596c4c5d3384f7e25ee644ba87bb09b164fb465477b87fdba5eaa400ffa0925714ae19464ffacead3a9750d121948ab2d8d65c82379f", 16);

    private static BigInteger q = new BigInteger("00c3ddd3717bf05b8f8dd725c162f0b9432c6f77fb", 16);

    private static BigInteger g = new BigInteger("00b4ff0565e31324c724dc2d9202ccf75dffb21bf816f4d6f8d90feac610dfd7bd0470014a895033883e6f8687a2eea907c6fb7f20264b70d1db595b6b9003f74d6870676a5329803cb4b703644b461feb584b20ccb24a2fac3e025d2195ffb8879824ee69fcba786018613c8d1ebc4a81e0790fd4e7572e4158530369d1b90fba", 16);

    /**
     * y is also given to the private key, so generateY is never run here.
     */
    private static BigInteger privateKey = new BigInteger("b1807bd548bc5160061047235542afa673635c79", 16);

    private static BigInteger publicKey = new BigInteger("352956b365afbbafa2aaa52f1d9708bd514d6f4a1eead177ad1362475f5cb83069f9ed5627c962d92bb6167fef6483fa597d27bf52602366c55c3cd26945076aefff9263c3380561555719c28380bfba308e789302e789980723e662cb65d9641d1a44f215f6dff6cfccb0fbb7686b75f260902a452764e358efa2edded9f49e", 16);

    /**
     * Uses the platform default charset.
     */
    private static byte[] message = "hello world".getBytes();

    public void selfTest() {
        try {
            KCDSAPublicKeyImpl pubKey = new KCDSAPublicKeyImpl(publicKey, p, q, g);
            KCDSAPrivateKeyImpl privKey = new KCDSAPrivateKeyImpl(privateKey, publicKey, p, q, g);

            SHA1withKCDSA sha1withKCDSA = new SHA1withKCDSA();

            sha1withKCDSA._engineInitSign(privKey);
            sha1withKCDSA._engineUpdate(message, 0, message.length);
            byte[] sig = sha1withKCDSA._engineSign();

            // The signer is switched to verify mode, and the same bytes are fed again before sig
            // is checked.
            sha1withKCDSA._engineInitVerify(pubKey);
            sha1withKCDSA._engineUpdate(message, 0, message.length);

            if (!sha1withKCDSA._engineVerify(sig)) {
                throw new KSXRuntimeException("SHA1KCDSA SelfTest Verify Failed");
            }
        } catch (KSXRuntimeException ksxe) {
            // A verify failure is rethrown as is, not wrapped as a generic error below.
            throw ksxe;
        } catch (Exception e) {
            throw new KSXRuntimeException("SHA1KCDSA SelfTest Error", e);
        }

        try {
            KCDSAPublicKeyImpl pubKey = new KCDSAPublicKeyImpl(publicKey, p, q, g);
            KCDSAPrivateKeyImpl privKey = new KCDSAPrivateKeyImpl(privateKey, publicKey, p, q, g);

            HAS160withKCDSA has160withkcdsa = new HAS160withKCDSA();
            has160withkcdsa._engineInitSign(privKey);
            has160withkcdsa._engineUpdate(message, 0, message.length);
            byte[] sig = has160withkcdsa._engineSign();

            has160withkcdsa._engineInitVerify(pubKey);
            has160withkcdsa._engineUpdate(message, 0, message.length);

            if (!has160withkcdsa._engineVerify(sig)) {
                throw new KSXRuntimeException("HAS160KCDSA SelfTest Verify Failed");
            }
        } catch (KSXRuntimeException ksxe) {
            throw ksxe;
        } catch (Exception e) {
            throw new KSXRuntimeException("HAS160KCDSA SelfTest Error", e);
        }
    }
}
