/*
 * Wraps a private key encrypted with a password, as an algorithm identifier plus an octet string
 * of ciphertext. The encrypting constructor DER-encodes a PrivateKeyInfo and encrypts it at once,
 * and decrypt reverses this to return a PrivateKey. Both directions derive the secret from a
 * PBEKeySpec through the PKCS5 key factory and share the same parameter setup. The PBES2 branch
 * builds a PBES2ParameterSpec from salt, iteration count, inner scheme and key length; any other
 * algorithm takes its PBE parameters straight from the identifier. The static
 * pbeParameterSpecClass cache is shared by both paths.
 */
package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.provider.crypto.pkcs5.PBES2Data;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class EncryptedPrivateKeyInfo extends ASN1Object {
	private AlgorithmID encryptionAlgorithm = new AlgorithmID();
	private byte[] encryptedData;
	private PrivateKeyInfo pkinfo;
	// Cached PBEParameterSpec class, loaded on first use
	static Class pbeParameterSpecClass;

	public EncryptedPrivateKeyInfo() {
	}

	/**
	 * Encrypts at once; of encrypt's results, only the side effect on encryptedData is kept.
	 */
	public EncryptedPrivateKeyInfo(PrivateKeyInfo pkinfo, PBEKeySpec spec, AlgorithmID encryptionAlgorithm) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, NoSuchProviderException, BadPaddingException, InvalidParameterSpecException {
		this.pkinfo = pkinfo;
		this.encryptionAlgorithm = encryptionAlgorithm;
		this.encrypt(this.pkinfo, spec, encryptionAlgorithm);
	}

	/**
	 * A stream gives no bytes to cache, so the object is flagged modified.
	 */
	public EncryptedPrivateKeyInfo(InputStream stream) throws ASN1Exception {
		this.decode(new BERDecoder(stream));
		this.modified = true;
	}

	public EncryptedPrivateKeyInfo(byte[] bytes) throws ASN1Exception {
		this.decode(new BERDecoder(bytes));
		this.encoded = (byte[])bytes.clone();
		this.modified = false;
	}

	/**
	 * Turns a missing class into NoClassDefFoundError; it fills the shared pbeParameterSpecClass
	 * cache the first time either cipher path needs it.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		int sequence = decoder.decodeSequence();
		this.encryptionAlgorithm.decode(decoder);
		this.encryptedData = decoder.decodeOctetString();
		decoder.endOf(sequence);
	}

	/**
	 * Sets up the cipher in decrypt mode (2) from the stored algorithm parameters. The plaintext
	 * is then parsed as PKCS#8 bytes, and the spec supplies the key factory that builds the
	 * PrivateKey.
	 */
	public PrivateKey decrypt(PBEKeySpec spec) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, NoSuchProviderException, BadPaddingException, InvalidParameterSpecException, ASN1Exception {
		String algName = this.encryptionAlgorithm.getAlgName();
		Cipher cipher = Cipher.getInstance(algName);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PKCS5");
		SecretKey key = keyFactory.generateSecret(spec);
		if(algName.equals("PBES2")) {
			PBES2Data pbes2Data;
			try {
				// PBES2 parameters hold the salt, iteration count, an optional key length and the
				// inner encryption scheme with its own parameters.
				pbes2Data = new PBES2Data(this.encryptionAlgorithm.getParameter());
			} catch (ASN1Exception e) {
				throw new IOException(e.toString());
			}

			PBEParameterSpec pbeSpec = new PBEParameterSpec(pbes2Data.getSalt(), pbes2Data.getIterationCount());
			AlgorithmID encryptionScheme = pbes2Data.getEncryptionScheme();
			String schemeName = encryptionScheme.getAlgName();
			AlgorithmParameters schemeParams = AlgorithmParameters.getInstance(schemeName);
			schemeParams.init(encryptionScheme.getParameter());
			int keyLength = pbes2Data.getKeyLength();
			// A value of -1 marks an absent key length. Only the two DES schemes have a default, 8
			// bytes for DEScbc and 24 for DESedecbc, and any other scheme must state its length.
			if(keyLength == -1) {
				if(schemeName.equals("DEScbc")) {
					keyLength = 8;
				} else {
					if(!schemeName.equals("DESedecbc")) {
						throw new InvalidAlgorithmParameterException("Key Length needed");
					}

					keyLength = 24;
				}
			}

			PBES2ParameterSpec pbes2Spec = new PBES2ParameterSpec(pbeSpec, schemeName, keyLength, schemeParams);
			cipher.init(2, key, pbes2Spec);
		} else {
			// Other algorithms carry the salt and iteration count in their parameter, read through
			// the generic PBE AlgorithmParameters.
			byte[] parameter = this.encryptionAlgorithm.getParameter();
			AlgorithmParameters params = AlgorithmParameters.getInstance("PBE");
			params.init(parameter);
			cipher.init(2, key, params.getParameterSpec(pbeParameterSpecClass != null?pbeParameterSpecClass:(pbeParameterSpecClass = loadClass("javax.crypto.spec.PBEParameterSpec"))));
		}

		byte[] decrypted = cipher.doFinal(this.encryptedData);
		EnhancedPKCS8EncodedKeySpec keySpec = new EnhancedPKCS8EncodedKeySpec(decrypted);
		return keySpec.getKeyFactory().generatePrivate(keySpec);
	}

	/**
	 * Writes the algorithm and then the ciphertext in one sequence, so encryptedData must already
	 * be set by decode or encrypt.
	 */
	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		AlgorithmID algorithm = this.encryptionAlgorithm;
		String algName = this.encryptionAlgorithm.getAlgName();
		String alg = this.encryptionAlgorithm.getAlg();
		int sequence = encoder.encodeSequence();
		this.encryptionAlgorithm.encode(encoder);
		encoder.encodeOctetString(this.encryptedData);
		encoder.endOf(sequence);
	}

	/**
	 * Mirrors decrypt in encrypt mode (1). It DER-encodes the key info, derives the secret the
	 * same way, stores the ciphertext in encryptedData and returns the whole structure as DER. The
	 * id given here should match encryptionAlgorithm, as the constructor ensures, or encode will
	 * label the ciphertext wrongly.
	 */
	protected byte[] encrypt(PrivateKeyInfo info, PBEKeySpec spec, AlgorithmID id) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException {
		byte[] privateKey;
		try {
			DEREncoder keyEncoder = new DEREncoder();
			info.encode(keyEncoder);
			privateKey = keyEncoder.toByteArray();
		} catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
		String algName = id.getAlgName();
		Cipher cipher = Cipher.getInstance(algName);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PKCS5");
		SecretKey key = keyFactory.generateSecret(spec);
		if(algName.equals("PBES2")) {
			PBES2Data pbes2Data;
			try {
				pbes2Data = new PBES2Data(id.getParameter());
			} catch (ASN1Exception e) {
				throw new IOException(e.toString());
			}

			PBEParameterSpec pbeSpec = new PBEParameterSpec(pbes2Data.getSalt(), pbes2Data.getIterationCount());
			AlgorithmID encryptionScheme = pbes2Data.getEncryptionScheme();
			String schemeName = encryptionScheme.getAlgName();
			AlgorithmParameters schemeParams = AlgorithmParameters.getInstance(schemeName);
			schemeParams.init(encryptionScheme.getParameter());
			int keyLength = pbes2Data.getKeyLength();
			if(keyLength == -1) {
				if(schemeName.equals("DEScbc")) {
					keyLength = 8;
				} else {
					if(!schemeName.equals("DESedecbc")) {
						throw new InvalidAlgorithmParameterException("Key Length needed");
					}

					keyLength = 24;
				}
			}

			PBES2ParameterSpec pbes2Spec = new PBES2ParameterSpec(pbeSpec, schemeName, keyLength, schemeParams);
			cipher.init(1, key, pbes2Spec);
		} else {
			byte[] parameter = id.getParameter();
			AlgorithmParameters params = AlgorithmParameters.getInstance("PBE");
			params.init(parameter);
			cipher.init(1, key, params.getParameterSpec(pbeParameterSpecClass != null?pbeParameterSpecClass:(pbeParameterSpecClass = loadClass("javax.crypto.spec.PBEParameterSpec"))));
		}

		this.encryptedData = cipher.doFinal(privateKey);
		DEREncoder encoder = new DEREncoder();

		try {
			int sequence = encoder.encodeSequence();
			id.encode(encoder);
			encoder.encodeOctetString(this.encryptedData);
			encoder.endOf(sequence);
			return encoder.toByteArray();
		} catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Reads from the PrivateKeyInfo handed to the encrypting constructor; the decoding
	 * constructors leave pkinfo unset.
	 */
	String getPrivateKeyAlg() {
		return this.pkinfo.getAlgorithm();
	}
}
