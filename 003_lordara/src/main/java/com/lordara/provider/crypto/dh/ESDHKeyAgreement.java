/*
 * Extends plain Diffie-Hellman agreement so that the shared secret becomes a key-encryption key of
 * keyLength bytes. engineInit must run first; it takes the target algorithm name, key length and
 * optional user keying material from an ESDHParameter. engineGenerateSecret then hashes the raw
 * secret together with a DER OtherInfo for each counter value, using SHA1 from the Lordara
 * provider. The 20-byte digests are joined and cut to keyLength bytes.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.OIDDictionary;
import com.lordara.provider.crypto.spec.ESDHParameter;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class ESDHKeyAgreement extends DHKeyAgreement {
    private byte[] ukm;                 // User Keying Material
    private String algorithmName;  	// 알고리즘 이름
    private int keyLength = 24;         // Kek 생성을 위한 길이
    
    
    /**
     * The algorithm name must map to an OID in OIDDictionary, otherwise IllegalStateException is
     * thrown. Example with the default keyLength 24: cnt = (24 + 19) / 20 + 1 = 3, so counters 1
     * and 2 fill a 40-byte kek. suppPubInfo carries 24 << 3 = 192 bits, and the first 24 bytes are
     * returned.
     */
    protected byte[] engineGenerateSecret() throws IllegalStateException {
        byte[] secret = super.engineGenerateSecret();
        String algOid;
        if ((algOid = OIDDictionary.getOIDbyName(algorithmName)) == null) {
            throw new IllegalStateException("a OID of this algorithm is not founded");
        }
        
        
        int counter = 1;
        // One more than the number of 20-byte blocks needed, since counter starts at 1; keyLength
        // 0 gives cnt 1, no loop pass and an empty result.
        int cnt = (keyLength + 19) / 20 + 1;
        byte[] kek = new byte[(cnt - 1) * 20]; 
        for (; counter < cnt; counter++) {
            KeySpecificInfo keyInfo = new KeySpecificInfo();
            keyInfo.setAlgorithm(algOid);
            keyInfo.setCounter(new BigInteger(Integer.toString(counter)));
            OtherInfo otherInfo = new OtherInfo();
            otherInfo.setKeyInfo(keyInfo);
            if (ukm != null) {
                otherInfo.setPartyAInfo(ukm);
            }
            otherInfo.setSuppPubInfo(new BigInteger(Integer.toString(keyLength << 3)));

            byte[] hash = null;
            try {
                byte[] outInfo = otherInfo.getEncoded();
                MessageDigest digest = 
                    MessageDigest.getInstance("SHA1", "Lordara");

                digest.update(secret);
                digest.update(outInfo);
                hash = digest.digest();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.arraycopy(hash, 0, kek, 20 *(counter-1), 20);
        }
        // the KEK is the leftmost keyLength bytes of the blocks (RFC 2631, 2.1.2)
        byte[] ret = new byte[keyLength];
        System.arraycopy(kek, 0, ret, 0, keyLength);
        return ret;
    }
    
    /**
     * Anything but an ESDHParameter, null included, is rejected before the base class sees the
     * key. The UKM is replaced only when the new parameter carries one, so a later init without
     * UKM keeps the earlier value.
     */
    protected void engineInit(Key key, AlgorithmParameterSpec params, 
                              SecureRandom sr) throws InvalidKeyException, 
                                                      InvalidAlgorithmParameterException {
        if (!(params instanceof ESDHParameter)) {
            throw new InvalidAlgorithmParameterException("params is not ESDHParameter");
        }

        if (params != null) {
            ESDHParameter esdhParam = (ESDHParameter)params;
            algorithmName = esdhParam.getAlgorithm();
            keyLength = esdhParam.getKeyLength();
            if (esdhParam.getUKM() != null) {
                ukm = esdhParam.getUKM();
            }
        }
        
        super.engineInit(key, sr);
    }
}
