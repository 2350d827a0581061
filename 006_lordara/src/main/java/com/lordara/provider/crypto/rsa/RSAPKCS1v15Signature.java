package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.OIDDictionary;

/**
 * RSASSA-PKCS1-v1_5 signature for a digest given by name
 * ("SHA1withRSAPKCS1v1_5" uses SHA1).
 */
public class RSAPKCS1v15Signature extends RSASignature {
    public RSAPKCS1v15Signature() {
        this("SHA1");
    }

    public RSAPKCS1v15Signature(String hash) {
        super(hash, OIDDictionary.getOIDbyName(hash));
    }
}
