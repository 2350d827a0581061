package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Cipher;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;

import java.security.cert.X509Certificate;

/**
 * Sealer - encrypts the content encryption key of an envelope for one
 * recipient, with the public key of the recipient's certificate, and
 * gives the RecipientInfo that carries it.
 */
public class Sealer {
	private AlgorithmID keyEncryptionAlgorithm;

	private X509Certificate certificate;

	private RecipientInfo recipientInfo;

	public Sealer() {
		keyEncryptionAlgorithm = new AlgorithmID("RSA");
		recipientInfo = new RecipientInfo();
	}

	public void setKeyEncryptionAlgorithm(AlgorithmID aid) {
		keyEncryptionAlgorithm = aid;
	}

	/**
	 * Set the recipient's certificate.
	 */
	public void setCertificate(X509Certificate cert) {
		certificate = cert;
	}

	/**
	 * Encrypt the key with the key encryption algorithm's default mode and padding.
	 */
	public void encryptKey(byte[] rawKey) throws PKCS7Exception {
		encryptKey(rawKey, null);
	}

	/**
	 * Encrypt the key.
	 *
	 * @param modeAndPadding appended to the algorithm name, e.g. "/ECB/PKCS1Padding", or null.
	 */
	public void encryptKey(byte[] rawKey, String modeAndPadding) throws PKCS7Exception {
		try {
			Cipher cipher = Cipher.getInstance(keyEncryptionAlgorithm.getAlgName()
					+ (modeAndPadding != null ? modeAndPadding : ""), "Lordara");
			cipher.init(Cipher.ENCRYPT_MODE, certificate.getPublicKey());
			seal(cipher.doFinal(rawKey));
		} catch (Exception ex) {
			throw new PKCS7Exception(ex.toString());
		}
	}

	/**
	 * Encrypt the key in ECB mode with the padding, e.g. "OAEPPadding".
	 *
	 * @param hashAlg the OAEP hash algorithm, or null for the default.
	 */
	public void encryptKey(byte[] rawKey, String padding, String hashAlg) throws PKCS7Exception {
		try {
			Cipher cipher = Cipher.getInstance(keyEncryptionAlgorithm.getAlgName() + "/ECB/" + padding, "Lordara");
			if (hashAlg != null) {
				cipher.init(Cipher.ENCRYPT_MODE, certificate.getPublicKey(), new RSAOAEPParameterSpec(hashAlg, null));
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, certificate.getPublicKey());
			}
			seal(cipher.doFinal(rawKey));
		} catch (Exception ex) {
			throw new PKCS7Exception(ex.toString());
		}
	}

	private void seal(byte[] encryptedKey) {
		recipientInfo = new RecipientInfo();
		recipientInfo.setIssuerAndSerialNumber(certificate);
		recipientInfo.setKeyEncryptionAlgorithm(keyEncryptionAlgorithm);
		recipientInfo.setEncryptedKey(encryptedKey);
	}

	public RecipientInfo getRecipientInfo() {
		return recipientInfo;
	}
}
