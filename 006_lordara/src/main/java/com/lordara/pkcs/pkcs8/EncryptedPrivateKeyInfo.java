package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.pkcs.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;
import com.lordara.provider.pkcs.pkcs5.PBES2Data;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;

/**
 * Implementation of the EncryptedPrivateKeyInfo object, the necessary
 * container to hold secret keys in a password encrypted container.
 * <P>
 * Classes must be able to encode and decode objects using the rules of the
 * Abstract Syntax Notation 1, X.209. All RSA Data Security, Inc. Public-Key
 * Cryptography Standards will be using ASN.1 to create objects suitable to be
 * saved and exchanged between hosts in a secure and approved manner.
 * <P>
 * The exact specifications and needs of each of these classes is defined in the
 * associated standard. Therefore see the appropriate standard for details in
 * how to use the methods in these classes. Because they are meant to only be
 * an implementation of the ASN.1 standard, there is no additional abstraction
 * around these methods.
 * 
 */
public class EncryptedPrivateKeyInfo extends ASN1Object {
	/**
	 * the encryption algorithm used to encrypt the private key.
	 */
	private AlgorithmID encryptionAlgorithm = new AlgorithmID();

	/**
	 * The encrypted private key value.
	 */
	private byte[] encryptedData;

	/**
	 * Set only by the encrypting constructors. It stays null in instances built by decoding.
	 */
	private PrivateKeyInfo pkinfo;

	/**
	 * constructor.
	 * 
	 */
	public EncryptedPrivateKeyInfo() {

	}

	/**
	 * Decodes an encoded <code>EncryptedPrivateKeyInfo</code>.
	 * 
	 * @exception ASN1Exception
	 *                if the data is not valid.
	 */
	public EncryptedPrivateKeyInfo(final InputStream inStream)
			throws ASN1Exception {
		final BERDecoder dec = new BERDecoder(inStream);
		decode(dec);

		// The stream's raw bytes are not kept, so the object is flagged as modified instead of
		// holding a cached encoding.
		modified = true;
	}

	/**
	 * Decodes an encoded <code>EncryptedPrivateKeyInfo</code>.
	 * 
	 * @exception ASN1Exception
	 *                if the data is not valid.
	 */
	public EncryptedPrivateKeyInfo(final byte[] data) throws ASN1Exception {
		final BERDecoder dec = new BERDecoder(data);
		decode(dec);

		// A copy of the input is kept as the cached encoding, so later changes the caller makes to
		// data do not alter it.
		encoded = (byte[]) data.clone();
		modified = false;
	}

	/**
	 * Encrypts the informations of a <code>PKCS8</code> with a specified
	 * password.
	 * 
	 * @exception NoSuchAlgorithmException
	 *                if algorithm is not found.
	 */
	public EncryptedPrivateKeyInfo(final PrivateKeyInfo pkinfo,
			final PBEKeySpec jcePbeKeySpec, final AlgorithmID algorithmID)
			throws NoSuchAlgorithmException, IOException,
			InvalidKeySpecException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchProviderException,
			BadPaddingException, InvalidParameterSpecException {
		// Converts the JCE password spec to the library's own PBEKeySpec, then delegates to the
		// constructor below.
		this(pkinfo, (com.lordara.cryptox.spec.PBEKeySpec) AutoJCE
				.toJCEX(jcePbeKeySpec), algorithmID);
	}

	/**
	 * Encrypts the informations of a <code>PKCS8</code> with a specified
	 * password.
	 * 
	 * @exception NoSuchAlgorithmException
	 *                if algorithm is not found.
	 */
	public EncryptedPrivateKeyInfo(final PrivateKeyInfo pkinfo,
			final com.lordara.cryptox.spec.PBEKeySpec pbeKeySpec,
			final AlgorithmID algorithmID) throws NoSuchAlgorithmException,
			IOException, InvalidKeySpecException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchProviderException,
			BadPaddingException, InvalidParameterSpecException {

		this.pkinfo = pkinfo;
		this.encryptionAlgorithm = algorithmID;

		// The DER bytes returned by encrypt are discarded here. Only the encryptedData field that
		// encrypt sets is kept.
		encrypt(this.pkinfo, pbeKeySpec, encryptionAlgorithm);
	}

	/**
	 * retrieves the encrypted private key value.
	 */
	public byte[] getEncryptedData() {
		// Returns the internal array itself, not a copy.
		return encryptedData;
	}

	/**
	 * sets the encrypted data of <code>PKCS8</code>.
	 */
	public void setEncryptedData(final byte[] encryptedData) {
		this.encryptedData = encryptedData;
	}

	/**
	 * retrieves the encryption algorithm.
	 */
	public AlgorithmID getAlgorithmID() {
		return this.encryptionAlgorithm;
	}

	/**
	 * sets the encryption algorithm.
	 */
	public void setAlgorithmID(final AlgorithmID encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	/**
	 * Encrypts the informations of a <code>PKCS8</code> with a specified
	 * password.
	 * 
	 */
	protected byte[] encrypt(final PrivateKeyInfo pkinfo,
			final PBEKeySpec jcePbeKeySpec, final AlgorithmID algorithmID)
			throws NoSuchAlgorithmException, IOException,
			InvalidKeySpecException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			InvalidParameterSpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchProviderException {
		final com.lordara.cryptox.spec.PBEKeySpec pbeKeySpec = (com.lordara.cryptox.spec.PBEKeySpec) AutoJCE
				.toJCEX(jcePbeKeySpec);

		return encrypt(pkinfo, pbeKeySpec, algorithmID);
	}

	/* Class object for com.lordara.cryptox.spec.PBEParameterSpec */
	private static Class pbeParameterSpecClass;

	/**
	 * Encrypts the informations of a <code>PKCS8</code> with a specified
	 * password.
	 */
	protected byte[] encrypt(final PrivateKeyInfo pkinfo,
			final com.lordara.cryptox.spec.PBEKeySpec pbeKeySpec,
			final AlgorithmID algorithmID) throws NoSuchAlgorithmException,
			IOException, InvalidKeySpecException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			InvalidParameterSpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchProviderException,
			NoSuchPaddingException {
		// data to be encrypted
		byte[] dataToBeEncrypted;

		try {
			// The plaintext is the encoding of the PrivateKeyInfo. ASN.1 failures are rethrown as
			// IOException.
			dataToBeEncrypted = pkinfo.getEncoded();
		} catch (final ASN1Exception e) {
			throw new IOException(e.toString());
		}

		final String cipherName = algorithmID.getAlgName();

		final Cipher pbeCipher = Cipher.getInstance(cipherName,
				LordaraProvider.NAME);
		final SecretKeyFactory sKeyFactory = SecretKeyFactory.getInstance(
				"PKCS5", LordaraProvider.NAME);
		final SecretKey pbeKey = sKeyFactory.generateSecret(pbeKeySpec);

		// "PBES2" needs its parameters parsed into a KDF part and an inner encryption scheme.
		// Every other name is treated as PBES1-style, with parameters parsed as "PBE".
		if (cipherName.equals("PBES2")) {
			PBES2Data pbes2asn1;

			try {
				pbes2asn1 = new PBES2Data(algorithmID.getParameter());
			} catch (final ASN1Exception e) {
				throw new IOException(e.toString());
			}

			// Salt and iteration count for the key derivation come from the PBES2 parameters.
			final PBEParameterSpec kdfParams = new PBEParameterSpec(pbes2asn1
					.getSalt(), pbes2asn1.getIterationCount());

			final AlgorithmID encryptionAlgorithm = pbes2asn1
					.getEncryptionScheme();
			final String encAlgName = encryptionAlgorithm.getAlgName();

			final AlgorithmParameters encAlgParam = AlgorithmParameters
					.getInstance(encAlgName, LordaraProvider.NAME);
			// The inner encryption scheme's own encoded parameters set up its AlgorithmParameters.
			encAlgParam.init(encryptionAlgorithm.getParameter());

			// use default key length
			int keyLength = pbes2asn1.getKeyLength();
			if (keyLength == -1) {
				if (encAlgName.equals("DEScbc")) {
					keyLength = 8;
				} else if (encAlgName.equals("DESedecbc")) {
					keyLength = 24;
				} else if (encAlgName.equals("SEEDcbc")) {
					keyLength = 16;
				} else if (encAlgName.equals("ARIAcbc")) {
					keyLength = 16;
				} else if (encAlgName.equals("Rijndaelcbc")
						|| encAlgName.equals("AEScbc")) {
					keyLength = 16;
				} else {
					throw new InvalidAlgorithmParameterException(
							"Key Length needed");
				}
			}

			final AlgorithmParameterSpec pbes2param = new PBES2ParameterSpec(
					kdfParams, encAlgName, keyLength, encAlgParam, pbes2asn1
							.getPRFAlgorithm().getAlgName());

			// 1 = encrypt mode
			pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbes2param);
		} else {
			final byte[] encodedParameter = algorithmID.getParameter();

			final AlgorithmParameters algParam = AlgorithmParameters.getInstance(
					"PBE", LordaraProvider.NAME);
			algParam.init(encodedParameter);

			// The PBEParameterSpec Class object is loaded on first use and cached in a static
			// field.
			final AlgorithmParameterSpec algParamSpec = algParam
					.getParameterSpec(pbeParameterSpecClass == null ? (pbeParameterSpecClass = loadClass("com.lordara.cryptox.spec.PBEParameterSpec"))
							: pbeParameterSpecClass);

			// 1 = encrypt mode
			pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, algParamSpec);
		}

		// Overwrites any earlier ciphertext held by this object.
		encryptedData = pbeCipher.doFinal(dataToBeEncrypted);

		final DEREncoder enc = new DEREncoder();

		try {
			// Builds SEQUENCE { algorithm, OCTET STRING ciphertext }, the same layout that encode
			// writes.
			final int seqid = enc.encodeSequence();
			algorithmID.encode(enc);
			enc.encodeOctetString(encryptedData);
			enc.endOf(seqid);

			return enc.toByteArray();
		} catch (final ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Decrypts the informations of a <code>PKCS8</code> with a specified
	 * password.
	 * 
	 */
	public PrivateKey decrypt(final PBEKeySpec jcePbeKeySpec)
			throws NoSuchAlgorithmException, IOException,
			InvalidKeySpecException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchProviderException,
			BadPaddingException, InvalidParameterSpecException, ASN1Exception {
		final com.lordara.cryptox.spec.PBEKeySpec pbeKeySpec = (com.lordara.cryptox.spec.PBEKeySpec) AutoJCE
				.toJCEX(jcePbeKeySpec);

		return decrypt(pbeKeySpec);
	}

	/**
	 * Decrypts the informations of a <code>PKCS8</code> with a specified
	 * password.
	 * 
	 */
	public PrivateKey decrypt(final com.lordara.cryptox.spec.PBEKeySpec pbeKeySpec)
			throws NoSuchAlgorithmException, IOException,
			InvalidKeySpecException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchProviderException,
			BadPaddingException, InvalidParameterSpecException, ASN1Exception {

		// Uses the stored algorithm, so this object must have been decoded or given an algorithm
		// and ciphertext first.
		String cipherName = this.encryptionAlgorithm.getAlgName();

		// Once renamed, the name is no longer "PBES2", so SEED takes the PBE parameter branch
		// below.
		if (cipherName.equals("SEEDcbc")) {
			// map plain SEED to the provider's PBE SEED cipher
			cipherName = "PBEWithSHA1AndSeedcbcKICA";
		}

		final Cipher pbeCipher = Cipher.getInstance(cipherName,
				LordaraProvider.NAME);
		final SecretKeyFactory sKeyFactory = SecretKeyFactory.getInstance(
				"PKCS5", LordaraProvider.NAME);

		final SecretKey pbeKey = sKeyFactory.generateSecret(pbeKeySpec);

		if (cipherName.equals("PBES2")) {
			PBES2Data pbes2asn1;

			try {
				pbes2asn1 = new PBES2Data(this.encryptionAlgorithm.getParameter());
			} catch (final ASN1Exception e) {
				throw new IOException(e.toString());
			}

			final PBEParameterSpec kdfParams = new PBEParameterSpec(pbes2asn1
					.getSalt(), pbes2asn1.getIterationCount());

			final AlgorithmID encryptionAlgorithm = pbes2asn1
					.getEncryptionScheme();
			final String encAlgName = encryptionAlgorithm.getAlgName();

			final AlgorithmParameters encAlgParam = AlgorithmParameters
					.getInstance(encAlgName, LordaraProvider.NAME);
			encAlgParam.init(encryptionAlgorithm.getParameter());

			// use default key length
			int keyLength = pbes2asn1.getKeyLength();
			if (keyLength == -1) {
				if (encAlgName.equals("DEScbc")) {
					keyLength = 8;
				} else if (encAlgName.equals("DESedecbc")) {
					keyLength = 24;
				} else if (encAlgName.equals("SEEDcbc")) {
					keyLength = 16;
				} else if (encAlgName.equals("ARIAcbc")) {
					keyLength = 16;
				} else if (encAlgName.equals("Rijndaelcbc")
						|| encAlgName.equals("AEScbc")) {
					keyLength = 16;
				} else {
					throw new InvalidAlgorithmParameterException(
							"Key Length needed");
				}
			}

			final AlgorithmParameterSpec pbes2param = new PBES2ParameterSpec(
					kdfParams, encAlgName, keyLength, encAlgParam, pbes2asn1
							.getPRFAlgorithm().getAlgName());

			// 2 = decrypt mode
			pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, pbes2param);
		} else {
			final byte[] encodedParameter = this.encryptionAlgorithm.getParameter();

			final AlgorithmParameters algParam = AlgorithmParameters.getInstance(
					"PBE", LordaraProvider.NAME);
			algParam.init(encodedParameter);

			final AlgorithmParameterSpec algParamSpec = algParam
					.getParameterSpec(pbeParameterSpecClass == null ? (pbeParameterSpecClass = loadClass("com.lordara.cryptox.spec.PBEParameterSpec"))
							: pbeParameterSpecClass);

			// 2 = decrypt mode
			pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, algParamSpec);
		}

		// The decrypted bytes are a PKCS#8 key encoding. The KeyFactory is obtained from that
		// spec, not from the outer algorithm.
		final byte[] pkcs8KeyData = pbeCipher.doFinal(encryptedData);

		final EnhancedPKCS8EncodedKeySpec epkcsspec = new EnhancedPKCS8EncodedKeySpec(
				pkcs8KeyData);
		final KeyFactory kf = epkcsspec.getKeyFactory(LordaraProvider.NAME);
		return kf.generatePrivate(epkcsspec);
	}

	String getPrivateKeyAlg() {
		// Throws NullPointerException on decoded instances, because pkinfo is then null.
		return pkinfo.getAlgorithm();
	}

	// ********* ASN1 impl ***********
	/**
	 * Decode an octet array representing an
	 * <code>EncryptedPrivateKeyInfo</code>.
	 * 
	 * @exception ASN1Exception
	 *                if reading from the decoder fails, or if the decoder's
	 *                current item does not represent an
	 *                <code>EncryptedPrivateKeyInfo</code>.
	 */
	public void decode(final ASN1Decoder dec) throws ASN1Exception {
		// The order of fields here must match encode: algorithm identifier, then the encrypted
		// octet string.
		final int id = dec.decodeSequence();
		encryptionAlgorithm.decode(dec);
		encryptedData = dec.decodeOctetString();
		dec.endOf(id);
	}

	/**
	 * Encode an instance of this class as octet array.
	 * 
	 * @exception ASN1Exception
	 *                if writing to the encoder fails.
	 */
	public void encode(final ASN1Encoder enc) throws ASN1Exception {
		final AlgorithmID algId = encryptionAlgorithm;
		encryptionAlgorithm.getAlgName();
		encryptionAlgorithm.getAlg();
		final int id = enc.encodeSequence();
		encryptionAlgorithm.encode(enc);
		enc.encodeOctetString(encryptedData);
		enc.endOf(id);
	}

	/**
	 * A missing class is rethrown as NoClassDefFoundError, with the original exception kept as its
	 * cause.
	 */
	static Class loadClass(final String className) {
		try {
			return Class.forName(className);
		} catch (final ClassNotFoundException noClassEx) {
			throw (NoClassDefFoundError) new NoClassDefFoundError()
					.initCause(noClassEx);
		}
	}

}
