/*
 * Keeps a secret key encrypted with a password-based cipher, together with an identifier and the
 * algorithm identifier, and reads and writes them as one ASN.1 sequence. A key is encrypted by the
 * first filled constructor or by encrypt, or supplied already encrypted. getSecretKey calls
 * decrypt, which rebuilds the cipher settings from the stored algorithm identifier and the
 * password. encode and decode use the same field order.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.provider.pkcs.pkcs5.PBES2Data;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;

import java.security.AlgorithmParameters;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecretKeyEntry implements ASN1Type {
    /**
     * Identifier written first in the encoding and returned unchanged by getSecretKeyId.
     */
    byte[] secretKeyId;
    /**
     * Password-based encryption algorithm with its parameters; both encrypt and decrypt derive
     * their cipher settings from it.
     */
    AlgorithmID aid;
    byte[] encryptedKey;

    public SecretKeyEntry() {}

    public SecretKeyEntry(SecretKey secret, byte[] id, AlgorithmID alg, char[] pass) throws EnhancedKeyStoreException {
        // encrypt runs with alg before aid is set, so it relies only on its arguments; if it
        // throws, no field is set.
        encrypt(secret, alg, pass);
        this.secretKeyId = id;
        this.aid = alg;
    }

    public SecretKeyEntry(byte[] enc, byte[] id, AlgorithmID alg) {
        encryptedKey = enc;
        secretKeyId = id;
        aid = alg;
    }

    /**
     * Same order encode writes: key id, algorithm identifier, encrypted key.
     */
    public void decode(ASN1Decoder in) throws ASN1Exception {
        int seq = in.decodeSequence();
        secretKeyId = in.decodeOctetString();
        aid = new AlgorithmID();
        aid.decode(in);
        encryptedKey = in.decodeOctetString();
        in.endOf(seq);
    }

    /**
     * Must rebuild exactly the settings encrypt used, since salt, iteration count, scheme and key
     * length all come from aid; changing one side only breaks reading stored keys.
     */
    public byte[] decrypt(char[] pass) throws EnhancedKeyStoreException {
        try {
            PBEKeySpec pbeks = new PBEKeySpec(pass);
            String algName = aid.getAlgName();
            Cipher cp = Cipher.getInstance(algName);
            // The password alone becomes the key through the provider's PKCS5 factory; salt and
            // iterations reach the cipher through the parameters passed to init.
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PKCS5");
            SecretKey key = skf.generateSecret(pbeks);

            if (algName.equals("PBES2")) {
                PBES2Data p2data = null;
                try {
                    p2data = new PBES2Data(aid.getParameter());
                } catch (ASN1Exception ae) {
                    throw new EnhancedKeyStoreException(ae.toString());
                }
                PBEParameterSpec pbeparam = new PBEParameterSpec(p2data.getSalt(), p2data.getIterationCount());
                AlgorithmID encscheme = p2data.getEncryptionScheme();
                String schemeName = encscheme.getAlgName();
                AlgorithmParameters schemeparam = AlgorithmParameters.getInstance(schemeName);
                schemeparam.init(encscheme.getParameter());
                int keysize = p2data.getKeyLength();
                // -1 means the PBES2 parameters carry no key length, so it comes from the scheme:
                // 8 bytes for DEScbc, 24 for DESedecbc; any other scheme without one is rejected.
                if (keysize == -1) {
                    if (schemeName.equals("DEScbc")) {
                        keysize = 8;
                    } else if (schemeName.equals("DESedecbc")) {
                        keysize = 24;
                    } else {
                        throw new EnhancedKeyStoreException("Key Length needed");
                    }
                }

                PBES2ParameterSpec pbes2param = new PBES2ParameterSpec(new com.lordara.cryptox.spec.PBEParameterSpec(pbeparam), schemeName, keysize, schemeparam);
                cp.init(Cipher.DECRYPT_MODE, key, pbes2param);

            } else {
                // Other algorithms keep salt and iteration count in generic PBE parameters,
                // converted to a PBEParameterSpec for the cipher.
                byte[] algparam = aid.getParameter();
                AlgorithmParameters ap = AlgorithmParameters.getInstance("PBE");
                ap.init(algparam);
                // The class object is looked up once and cached in the static field for later
                // calls.
                if (pbeParameterSpecClass == null)
                    pbeParameterSpecClass = classForName("javax.crypto.spec.PBEParameterSpec");
                PBEParameterSpec aps = (PBEParameterSpec) ap.getParameterSpec(pbeParameterSpecClass);
                cp.init(Cipher.DECRYPT_MODE, key, aps);
            }
            // Returns the raw encoded key bytes; an EnhancedKeyStoreException thrown above is
            // caught below and wrapped again.
            return cp.doFinal(encryptedKey);
        } catch (Exception e) {
            throw new EnhancedKeyStoreException(e.toString());
        }
    }

    public void encode(ASN1Encoder out) throws ASN1Exception {
        int seq = out.encodeSequence();
        out.encodeOctetString(secretKeyId);
        aid.encode(out);
        // The check comes after the id and algorithm have already been passed to out.
        if (encryptedKey == null) {
            throw new ASN1Exception("encrypted key is null");
        }
        out.encodeOctetString(encryptedKey);
        out.endOf(seq);
    }

    /**
     * Encrypts secret.getEncoded() and replaces encryptedKey but leaves aid untouched; decrypt
     * reads aid, so a direct caller must pass the same alg that aid holds. Example: PBES2 over
     * DESedecbc with no key length encrypts with key length 24.
     */
    public void encrypt(SecretKey secret, AlgorithmID alg, char[] pass) throws EnhancedKeyStoreException {
        try {
            byte[] seckeyenc = secret.getEncoded();
            PBEKeySpec pbeks = new PBEKeySpec(pass);
            String algName = alg.getAlgName();
            Cipher cp = Cipher.getInstance(algName);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PKCS5");

            SecretKey key = skf.generateSecret(pbeks);
            if (algName.equals("PBES2")) {
                PBES2Data p2data = null;
                try {
                    p2data = new PBES2Data(alg.getParameter());
                } catch (ASN1Exception ae) {
                    throw new EnhancedKeyStoreException(ae.toString());
                }

                PBEParameterSpec pbeparam = new PBEParameterSpec(p2data.getSalt(), p2data.getIterationCount());

                AlgorithmID encscheme = p2data.getEncryptionScheme();
                String schemeName = encscheme.getAlgName();
                AlgorithmParameters schemeparam = AlgorithmParameters.getInstance(schemeName);
                schemeparam.init(encscheme.getParameter());
                int keysize = p2data.getKeyLength();
                // Same default rules as in decrypt; both must stay matched for stored keys to
                // decrypt.
                if (keysize == -1) {
                    if (schemeName.equals("DEScbc")) {
                        keysize = 8;
                    } else if (schemeName.equals("DESedecbc")) {
                        keysize = 24;
                    } else {
                        throw new EnhancedKeyStoreException("Key Length needed");
                    }
                }

                PBES2ParameterSpec pbes2param = new PBES2ParameterSpec(new com.lordara.cryptox.spec.PBEParameterSpec(pbeparam), schemeName, keysize, schemeparam);
                cp.init(Cipher.ENCRYPT_MODE, key, pbes2param);
            } else {
                byte[] algparam = alg.getParameter();
                AlgorithmParameters ap = AlgorithmParameters.getInstance("PBE");
                ap.init(algparam);
                if (pbeParameterSpecClass == null)
                    pbeParameterSpecClass = classForName("javax.crypto.spec.PBEParameterSpec");
                PBEParameterSpec aps = (PBEParameterSpec) ap.getParameterSpec(pbeParameterSpecClass);
                cp.init(Cipher.ENCRYPT_MODE, key, aps);
            }

            encryptedKey = cp.doFinal(seckeyenc);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            throw new EnhancedKeyStoreException(e.toString());
        }
    }

    public SecretKey getSecretKey(char[] pass) throws EnhancedKeyStoreException {
        SecretKey secret = null;
        try {
            byte[] encodedSecretKey = this.decrypt(pass);
            // Names the key with aid's algorithm name, the same name that selected the cipher.
            secret = new SecretKeySpec(encodedSecretKey, aid.getAlgName());
        } catch (Exception e) {
            e.printStackTrace();
            throw new EnhancedKeyStoreException(e.toString());
        }
        return secret;
    }

    public byte[] getSecretKeyId() {
        return secretKeyId;
    }

    static Class pbeParameterSpecClass;

    /**
     * Turns a missing class into NoClassDefFoundError so callers need not handle the checked
     * exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
