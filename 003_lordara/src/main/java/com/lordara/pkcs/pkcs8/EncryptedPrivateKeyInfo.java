/*
 * Builds and reads the PKCS #8 structure that pairs an algorithm identifier with an octet string
 * of encrypted private key bytes. The encrypting constructor DER-encodes a PrivateKeyInfo and
 * derives a secret key from the password spec through the provider's "PKCS5" SecretKeyFactory. It
 * then encrypts with the cipher named by the algorithm identifier and keeps the ciphertext in
 * encryptedData. decrypt reverses this from the stored identifier and ciphertext, then rebuilds a
 * PrivateKey through a KeyFactory chosen from the decrypted key spec. Both directions take either
 * a PBES2 path (salt, iteration count, inner scheme and optional key length) or a generic PBE
 * parameter path, and decode/encode read and write the two-field SEQUENCE.
 */
package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.pkcs.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.provider.AutoJCE;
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

/**
 * The EncryptedPrivateKeyInfo class represents an encrypted PKCS #8
 * EncryptedPrivateKeyInfo type. </br></br> The following is the description
 * of the type from the standard: </br>
 * 
 * <tt>
 *
 * EncryptedPrivateKeyInfo ::= SEQUENCE {
 *     encryptionAlgorithm  EncryptionAlgorithmIdentifier,
 *     encryptedData        EncryptedData 
 *     }
 *
 * EncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
 *
 * EncryptedData ::= OCTET STRING
 *
 * 
 * </tt>
 *
 */
public class EncryptedPrivateKeyInfo extends ASN1Object {

    /**
     * Starts as an empty AlgorithmID so decode can fill it in place; the encrypting constructor
     * replaces it with the caller's instance by reference.
     */
    private AlgorithmID algorithmId = new AlgorithmID();
    /**
     * Set only by the encrypting constructor; decrypt never reads it and rebuilds the key from
     * encryptedData instead.
     */
    private PrivateKeyInfo privateKeyInfo;
    /**
     * Ciphertext written by encrypt, decode or setEncryptedData; decrypt and encode read it
     * directly, so one of those must have run first.
     */
    private byte[] encryptedData;

    public EncryptedPrivateKeyInfo() {
        super();
    }

    /**
     * Unlike the byte array constructor, this keeps no copy of the input bytes and leaves modified
     * set to true.
     */
    public EncryptedPrivateKeyInfo(InputStream istr) throws ASN1Exception {
        ASN1Decoder decoder = new BERDecoder(istr);
        decode(decoder);
        modified = true;
    }

    /**
     * The input is cloned before being kept as the stored encoding, so later changes to the
     * caller's array cannot alter it; modified is cleared because that encoding matches the
     * decoded fields.
     */
    public EncryptedPrivateKeyInfo(byte[] codes) throws ASN1Exception {
        super();
        BERDecoder decoder = new BERDecoder(codes);
        decode(decoder);
        this.encoded = (byte[]) codes.clone();
        modified = false;
    }

    /**
     * Converts the JCE password spec to the provider's own spec type with AutoJCE.toJCEX and
     * delegates, so both constructors share one encryption path.
     */
    public EncryptedPrivateKeyInfo(PrivateKeyInfo pkey, javax.crypto.spec.PBEKeySpec pbeSpec,
            AlgorithmID algID) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException,
            NoSuchProviderException, BadPaddingException, InvalidParameterSpecException {

        this(pkey, (com.lordara.cryptox.spec.PBEKeySpec) AutoJCE.toJCEX(pbeSpec), algID);
    }

    /**
     * Encryption runs immediately; the DER bytes that encrypt returns are discarded here, and the
     * object keeps only the ciphertext in encryptedData plus the identifier used.
     */
    public EncryptedPrivateKeyInfo(PrivateKeyInfo pkey, com.lordara.cryptox.spec.PBEKeySpec pbeSpec, AlgorithmID algID)
            throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, NoSuchProviderException,
            BadPaddingException, InvalidParameterSpecException {

        super();
        privateKeyInfo = pkey;
        this.algorithmId = algID;

        encrypt(privateKeyInfo, pbeSpec, algID);

    }

    /**
     * Returns the internal array itself, so changes by the caller alter the ciphertext this object
     * later encodes or decrypts.
     */
    public byte[] getEncryptedData() {

        return encryptedData;
    }

    /**
     * Stores the caller's array as is and, unlike the setters in PrivateKeyInfo, does not set
     * modified.
     */
    public void setEncryptedData(byte[] data) {

        encryptedData = data;
    }

    public AlgorithmID getAlgorithmID() {

        return algorithmId;
    }

    public void setAlgorithmID(AlgorithmID id) {

        algorithmId = id;
    }

    protected byte[] encrypt(PrivateKeyInfo pkey, javax.crypto.spec.PBEKeySpec pbeSpec, AlgorithmID algID)
            throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException, InvalidParameterSpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchProviderException {

        return encrypt(pkey, (com.lordara.cryptox.spec.PBEKeySpec) AutoJCE.toJCEX(pbeSpec), algID);
    }

    /**
     * Encrypts the DER form of pkey under a key derived from pbeSpec, stores the ciphertext in
     * encryptedData, and returns the full EncryptedPrivateKeyInfo DER encoding built from algID
     * and that ciphertext.
     */
    protected byte[] encrypt(PrivateKeyInfo pkey, com.lordara.cryptox.spec.PBEKeySpec pbeSpec, AlgorithmID algID)
            throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException, InvalidParameterSpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchProviderException, NoSuchPaddingException {

        byte[] algParam = null;
        byte[] encoded = null;

        try {
            // ASN.1 failures here and below are rethrown as IOException carrying only the original
            // exception's text.
            encoded = pkey.getEncoded();
        } catch (ASN1Exception ex) {
            throw new IOException(ex.toString());
        }

        String algName = algID.getAlgName();
        // The identifier's algorithm name selects both the cipher and the branch below; a name of
        // exactly "PBES2" takes the PBES2 path, any other name uses generic PBE parameters.
        Cipher cipher = Cipher.getInstance(algName, com.lordara.provider.crypto.LordaraProvider.NAME);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PKCS5", com.lordara.provider.crypto.LordaraProvider.NAME);
        // The key is derived from the password spec before branching, so both paths use the same
        // SecretKey and differ only in how cipher parameters are built.
        SecretKey key = skf.generateSecret(pbeSpec);
        if (algName.equals("PBES2")) {
            PBES2Data pbes2data = null;
            try {
                // The identifier's parameter bytes are parsed as PBES2 parameters, giving salt,
                // iteration count, inner encryption scheme and key length.
                pbes2data = new PBES2Data(algID.getParameter());
            } catch (ASN1Exception ex) {
                throw new IOException(ex.toString());
            }
            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(pbes2data.getSalt(), pbes2data.getIterationCount());

            AlgorithmID encID = pbes2data.getEncryptionScheme();
            String encAlgName = encID.getAlgName();

            AlgorithmParameters ap = AlgorithmParameters.getInstance(encAlgName,
                    com.lordara.provider.crypto.LordaraProvider.NAME);
            // The inner scheme's own parameters are loaded from its DER parameter bytes into an
            // AlgorithmParameters of that scheme's name.
            ap.init(encID.getParameter());

            int keyLength = pbes2data.getKeyLength();
            // A key length of -1 means the parameters gave none, so a default is picked from the
            // inner scheme name: "DEScbc" gives 8 bytes, "DESedecbc" 24, "SEEDcbc" and "ARIAcbc"
            // 16; any other scheme without an explicit length fails with
            // InvalidAlgorithmParameterException.
            if (keyLength == -1) {
                // default key length for the known encryption schemes
                if (encAlgName.equals("DEScbc")) {
                    keyLength = 8;
                } else if (encAlgName.equals("DESedecbc")) {
                    keyLength = 24;
                } else if (encAlgName.equals("SEEDcbc")) {
                    keyLength = 16;
                } else if (encAlgName.equals("ARIAcbc")) {
                    keyLength = 16;
                } else {
                    throw new InvalidAlgorithmParameterException("Key Length needed");
                }
            }

            PBES2ParameterSpec pbes2Spec = new PBES2ParameterSpec(pbeParamSpec, encAlgName, keyLength, ap);
            cipher.init(1, key, pbes2Spec); // encrypt mode
        } else {
            algParam = algID.getParameter();
            // For non-PBES2 names the identifier's parameters are read as generic "PBE" parameters
            // and converted to PBEParameterSpec, whose Class object is loaded on first use and
            // cached in pbeParameterSpecClass.
            AlgorithmParameters ap = AlgorithmParameters.getInstance("PBE", com.lordara.provider.crypto.LordaraProvider.NAME);
            ap.init(algParam);
            AlgorithmParameterSpec param = ap.getParameterSpec(pbeParameterSpecClass == null ? (pbeParameterSpecClass = loadClass("com.lordara.cryptox.spec.PBEParameterSpec")) : pbeParameterSpecClass);
            cipher.init(1, key, param); // encrypt mode
        }

        // The whole DER PrivateKeyInfo is encrypted in one doFinal call and replaces any earlier
        // ciphertext held in the field.
        encryptedData = cipher.doFinal(encoded);

        // Writes the same SEQUENCE layout as encode, but the result is only returned; the
        // inherited encoded field is not updated.
        DEREncoder der = new DEREncoder();
        int i = 0;
        try {
            i = der.encodeSequence();
            algID.encode(der);
            der.encodeOctetString(encryptedData);
            der.endOf(i);
            return der.toByteArray();
        } catch (ASN1Exception ex) {
            throw new IOException(ex.toString());
        }
    }

    /**
     * Converts the JCE password spec with AutoJCE.toJCEX and delegates to the provider-spec
     * overload.
     */
    public PrivateKey decrypt(javax.crypto.spec.PBEKeySpec pbeSpec) throws NoSuchAlgorithmException, IOException,
            InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException,
            IllegalBlockSizeException, NoSuchProviderException, BadPaddingException, InvalidParameterSpecException,
            ASN1Exception {

        return decrypt((com.lordara.cryptox.spec.PBEKeySpec) AutoJCE.toJCEX(pbeSpec));
    }

    /**
     * Uses the stored algorithmId and encryptedData, so it works equally on decoded objects and on
     * ones built by the encrypting constructor.
     */
    public PrivateKey decrypt(com.lordara.cryptox.spec.PBEKeySpec pbeSpec) throws NoSuchAlgorithmException, IOException,
            InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException,
            IllegalBlockSizeException, NoSuchProviderException, BadPaddingException, InvalidParameterSpecException,
            ASN1Exception {

        byte[] decodedData = null;
        String algName = algorithmId.getAlgName();

        // An identifier named "SEEDcbc" is looked up under the cipher name
        // "PBEWithSHA1AndSeedcbcKICA"; that renamed value is what the PBES2 test below sees, so it
        // takes the generic PBE path.
        if (algName.equals("SEEDcbc")) {
            algName = "PBEWithSHA1AndSeedcbcKICA";
        }
        Cipher cipher = Cipher.getInstance(algName, com.lordara.provider.crypto.LordaraProvider.NAME);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PKCS5", com.lordara.provider.crypto.LordaraProvider.NAME);
        SecretKey key = skf.generateSecret(pbeSpec);

        if (algName.equals("PBES2")) {
            PBES2Data pbes2data = null;
            try {
                pbes2data = new PBES2Data(algorithmId.getParameter());
            } catch (ASN1Exception ex) {
                throw new IOException(ex.toString());
            }
            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(pbes2data.getSalt(), pbes2data.getIterationCount());

            AlgorithmID encID = pbes2data.getEncryptionScheme();
            String encAlgName = encID.getAlgName();

            AlgorithmParameters ap = AlgorithmParameters.getInstance(encAlgName,
                    com.lordara.provider.crypto.LordaraProvider.NAME);
            ap.init(encID.getParameter());

            int keyLength = pbes2data.getKeyLength();
            // Same default key length table as in encrypt; both must stay in step or keys derived
            // for encryption and decryption would differ.
            if (keyLength == -1) {
                // default key length for the known encryption schemes
                if (encAlgName.equals("DEScbc")) {
                    keyLength = 8;
                } else if (encAlgName.equals("DESedecbc")) {
                    keyLength = 24;
                } else if (encAlgName.equals("SEEDcbc")) {
                    keyLength = 16;
                } else if (encAlgName.equals("ARIAcbc")) {
                    keyLength = 16;
                } else {
                    throw new InvalidAlgorithmParameterException("Key Length needed");
                }
            }
            PBES2ParameterSpec pbes2Spec = new PBES2ParameterSpec(pbeParamSpec, encAlgName, keyLength, ap);
            cipher.init(2, key, pbes2Spec); // decrypt mode
        } else {
            byte[] algParam = algorithmId.getParameter();
            AlgorithmParameters ap = AlgorithmParameters.getInstance("PBE", com.lordara.provider.crypto.LordaraProvider.NAME);
            ap.init(algParam);
            AlgorithmParameterSpec param = ap.getParameterSpec(pbeParameterSpecClass == null ? (pbeParameterSpecClass = loadClass("com.lordara.cryptox.spec.PBEParameterSpec")) : pbeParameterSpecClass);
            cipher.init(2, key, param); // decrypt mode
        }

        // The plaintext is expected to be a DER PrivateKeyInfo, which the next steps parse into a
        // key spec.
        decodedData = cipher.doFinal(encryptedData);

        // The key factory is chosen by EnhancedPKCS8EncodedKeySpec from the decrypted bytes and
        // requested from the Lordara provider, then used to build the PrivateKey.
        EnhancedPKCS8EncodedKeySpec encdatakey = new EnhancedPKCS8EncodedKeySpec(decodedData);
        KeyFactory kf = encdatakey.getKeyFactory(com.lordara.provider.crypto.LordaraProvider.NAME);
        PrivateKey privateKey = kf.generatePrivate(encdatakey);
        return privateKey;
    }

    /**
     * Decode a Encrypted PKCS#8 PrivateKeyInfo type from the specified
     * <tt>ASN1Decoder</tt>.
     * 
     * @param decoder the ASN1Decoder to read from.
     */
    public void decode(ASN1Decoder decoder) throws ASN1Exception {
        // Fields are read in their ASN.1 order, algorithm identifier then octet string, and endOf
        // closes the sequence length taken from decodeSequence.
        int len = decoder.decodeSequence();
        algorithmId.decode(decoder);
        encryptedData = decoder.decodeOctetString();
        decoder.endOf(len);
    }

    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        algorithmId.getAlgName();
        algorithmId.getAlg();

        // Emits SEQUENCE { algorithmId, OCTET STRING encryptedData }, the same layout decode
        // reads.
        int len = encoder.encodeSequence();
        algorithmId.encode(encoder);
        encoder.encodeOctetString(encryptedData);
        encoder.endOf(len);
    }

    /**
     * Lazily filled cache for the PBEParameterSpec Class used by both encrypt and decrypt on the
     * generic PBE path.
     */
    private static Class pbeParameterSpecClass;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause, so a
     * missing class surfaces as an Error rather than a checked exception.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError ne = new NoClassDefFoundError();
            ne.initCause(e);
            throw ne;
        }
    }
}
