/*
 * Runs a round-trip check of the RSA signature engines using two fixed key pairs held in static
 * fields. Each check signs the constant message with the private half, then verifies the result
 * with a fresh engine built from the public half. Four blocks run in a fixed order: PKCS#1 v1.5
 * with SHA1 on each key pair, then PSS with SHA1 on each. Each block either finishes normally or
 * throws KSXRuntimeException, and the first throw ends selfTest, so later blocks do not run.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.SelfTestCase;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.math.BigInteger;

/**
 * Signature Self Test Class
 * 
 */
public class RSASignSelfTestCase implements SelfTestCase {

	/**
	 * Modulus shared by the first public and private key; it must form one key pair with
	 * publicExponent1 and privateExponent1, or every verification that uses it fails.
	 */
	private static BigInteger modulus1;
    private static BigInteger publicExponent1 = new BigInteger ("3");
    private static BigInteger privateExponent1;
    private static BigInteger modulus2;
    private static BigInteger publicExponent2;
    private static BigInteger privateExponent2;
    static {
		// Parsed with radix 16; without a minus sign the value is non-negative, so the leading 00
		// digits change nothing.
		modulus1 = new BigInteger("00E0284C35CA731948BE79C0A30FA892DE1947CB5748E0664B5A50460C48F5EA21FFC9FED4FA33B69DBCCFB4E0820E338F6D9A5D5C5F15129A60FD4D0547037DD741DC0BAC56C472DEABADA556E3EC29171C68229DCD49702978A094C55F5AA41C7821EB6CF870729D84ED8EFC5918D1D2178CC7FF0B9DB3BDFFE3C57E30431D23", 16);
		privateExponent1 = new BigInteger("00957032CE86F766307EFBD5C20A7061E9662FDCE4DB4044323C35840830A3F16BFFDBFF38A6CD2469288A7895AC0977B4F3BC3E3D94B8B71195FE3358DA0253E396A90E2D8F28457A5E9DF0A0C9C79AF612E1CFE65FF62A81F1199A8D286A343881D17CA5586486EB1941B0AEEE7B6D6176365EEC57852E93000227B5E1A99F4B", 16);
		modulus2 = new BigInteger("0081FAD63AB1F67227D33AC6798355DA4DC11296F5524F5C85D430DA2BB3DFDB61D295CA30CE1AB08AEF7BAEAAD673305564820977A73C17772EB3AF6F9EBAE93C47FAFFB59946B2D380D7FB7E58E15681FE1BB3627A3A3218C979214F2BEC9D38BB098BA403A4CE3F77F8C030BE42170E97C606A2086267563301CF99851758E61313749E55AE1986579EC1942825777485B00D0A84C4EEB87436F9F85B53F9B2C327FBDEB4A0293538229F945FDDF426D50B9A16024715762E645E8E664E51714DDA8F9F17647AB193C15B36102EAF3C8C3D56A9B8E4972DCBE11D4D8F2FB1B68B628B8365973BC952439F4A911AE703AB85250BE4162835D4A1F565E971965D",16);
		publicExponent2 = new BigInteger("3");
		privateExponent2 = new BigInteger("56A7397C76A44C1A8CD1D9A6578E91892B61B9F8E18A3DAE8D75E6C7CD3FE7968C63DC208967205C9FA7C9C739A22038EDAC064FC4D2BA4F7477CA4A69D1F0D2DAA75523BB847737AB3AA7A9909639ABFEBD2241A6D176BB30FB6B8A1D4868D07CB107C2AD18897FA55080207ED6BA09BA84046C0596EF8ECCABDFBBAE0F9098625EA39CFE4A5956A28AD658436C8FE72D72178DB23126B4C62BDC9C8649D87988A55AD3DC45B3B9BA2BC702EC8801B87E570C60A30281F16D2E4C47417E704FC08986E7E9C6F332C9CE9701FD1430F6E199F12EC488B461A8ACB2C586BA656E564EEB86A27F35AD6C941A047841E3710E9AFBB5376E972223ABC9C1CA359C6B", 16);

    }

    /**
     * The signer and the verifier in each block are fed these same bytes, so the check only needs
     * them to match each other, not any stored expected signature.
     */
    private static byte[] testMessage = "hello world".getBytes();

    /**
     * 서명 및 서명검증을 한후 결과가 맞는지 확인한다
     * 
     */
    public void selfTest() {

        // ---------------------------------------------------
        //
        // RSASignature Test with 1024bit key

		try {

			// Both halves are built from modulus1, so the verifier can undo what the signer
			// produced.
			RSAPublicKeyImpl testPublicKey = new RSAPublicKeyImpl(modulus1,
					publicExponent1);
			RSAPrivateKeyImpl testPrivateKey = new RSAPrivateKeyImpl(modulus1,
					privateExponent1);

			// 1. test RSAPKCS1 Signature
			RSAPKCS1v15Signature testObj = new RSAPKCS1v15Signature("SHA1");
			// The engine needs this order: init selects the key and resets the digest, update
			// feeds the message, and sign consumes the digest.
			testObj._engineInitSign(testPrivateKey);
			testObj._engineUpdate(testMessage, 0, testMessage.length);
			byte[] signature = testObj._engineSign();

			// A new engine is created for verification, so no key or digest state from signing
			// carries over.
			testObj = new RSAPKCS1v15Signature("SHA1");
			testObj._engineInitVerify(testPublicKey);
			testObj._engineUpdate(testMessage, 0, testMessage.length);

			// A false result means the round trip produced a mismatch and is reported as "Failed",
			// while exceptions from the engines are reported as "Error" below.
			if (!(testObj._engineVerify(signature))) {
				throw new KSXRuntimeException(
						"RSAPKCS SelfTest Failed");
			}
		} catch (KSXRuntimeException ke) {
			// Rethrown unchanged so the generic catch below does not wrap the mismatch message in
			// an "Error" exception.
			throw ke;
		} catch (Exception e) {
			// Any other exception from building keys or running the engine is wrapped, keeping the
			// cause.
			throw new KSXRuntimeException(
					"RSAPKCS SelfTest Error", e);
		}

		// ---------------------------------------------------
		//
		// RSASignature Test with 2048bit key

		try {

			RSAPublicKeyImpl testPublicKey = new RSAPublicKeyImpl(modulus2,
					publicExponent2);
			RSAPrivateKeyImpl testPrivateKey = new RSAPrivateKeyImpl(modulus2,
					privateExponent2);

			// Same sequence as the first block on the modulus2 key pair; the _2048 suffix in the
			// messages tells which key pair failed.
			RSAPKCS1v15Signature testObj = new RSAPKCS1v15Signature("SHA1");
			testObj._engineInitSign(testPrivateKey);
			testObj._engineUpdate(testMessage, 0, testMessage.length);
			byte[] signature = testObj._engineSign();

			testObj = new RSAPKCS1v15Signature("SHA1");
			testObj._engineInitVerify(testPublicKey);
			testObj._engineUpdate(testMessage, 0, testMessage.length);

			if (!(testObj._engineVerify(signature))) {
				throw new KSXRuntimeException(
						"RSAPKCS_2048 SelfTest Failed");
			}
		} catch (KSXRuntimeException ke) {
			throw ke;
		} catch (Exception e) {
			throw new KSXRuntimeException(
					"RSAPKCS_2048 SelfTest Error", e);
		}

		// ---------------------------------------------------
		//
		// RSASignature Test with 1024bit key

		try {

			RSAPublicKeyImpl testPublicKey = new RSAPublicKeyImpl(modulus1,
					publicExponent1);
			RSAPrivateKeyImpl testPrivateKey = new RSAPrivateKeyImpl(modulus1,
					privateExponent1);

			// test RSA-PSS Signature
			RSAPSSSignature testObj = new RSAPSSSignature(new SHA1());
			// Parameters are set before init, and the verifier below gets an equal spec, since PSS
			// verification needs the same parameters the signer used.
			testObj._engineSetParameter(new RSAPSSParameterSpec(new byte[20]));
			testObj._engineInitSign(testPrivateKey);
			testObj._engineUpdate(testMessage, 0, testMessage.length);
			byte[] signature = testObj._engineSign();

			// A separate PSS engine for verification, configured the same way as the signer.
			testObj = new RSAPSSSignature(new SHA1());
			testObj._engineSetParameter(new RSAPSSParameterSpec(new byte[20]));
			testObj._engineInitVerify(testPublicKey);
			testObj._engineUpdate(testMessage, 0, testMessage.length);

			if (!(testObj._engineVerify(signature))) {
				throw new KSXRuntimeException("RSAPSS SelfTest Failed");
			}
		} catch (KSXRuntimeException ke) {
			throw ke;
		} catch (Exception e) {
			throw new KSXRuntimeException("RSAPSS SelfTest Error", e);
		}

		// ---------------------------------------------------
		//
		// RSASignature Test with 2048bit key

		try {

			RSAPublicKeyImpl testPublicKey = new RSAPublicKeyImpl(modulus2,
					publicExponent2);
			RSAPrivateKeyImpl testPrivateKey = new RSAPrivateKeyImpl(modulus2,
					privateExponent2);

			// test RSA-PSS Signature
			RSAPSSSignature testObj = new RSAPSSSignature(new SHA1());
			// Same PSS round trip as the previous block, now on the second key pair.
			testObj._engineSetParameter(new RSAPSSParameterSpec(new byte[20]));
			testObj._engineInitSign(testPrivateKey);
			testObj._engineUpdate(testMessage, 0, testMessage.length);
			byte[] signature = testObj._engineSign();

			testObj = new RSAPSSSignature(new SHA1());
			testObj._engineSetParameter(new RSAPSSParameterSpec(new byte[20]));
			testObj._engineInitVerify(testPublicKey);
			testObj._engineUpdate(testMessage, 0, testMessage.length);

			if (!(testObj._engineVerify(signature))) {
				throw new KSXRuntimeException("RSAPSS_2048 SelfTest Failed");
			}
		} catch (KSXRuntimeException ke) {
			throw ke;
		} catch (Exception e) {
			throw new KSXRuntimeException("RSAPSS_2048 SelfTest Error", e);
		}
	}
}
