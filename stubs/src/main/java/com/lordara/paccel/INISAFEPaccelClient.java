/*
 * Stand-in for the client of the vendor's INISAFE Paccel server, a crypto-accelerator (HSM) server that can't be
 * had. Certificate path validation in HSM mode "2" (cpv.CertChainEntry) hands each certificate signature to
 * verify(mechanism, key, tbs, signature), with the server's mechanism numbers 0x51600000 (SHA1withRSA) and
 * 0x52600000 (SHA256withRSA). This client checks the signature in software with the JCA providers instead.
 * A program hands one in through setPaccelInitial(new INISAFEPaccelClient()).
 */
package com.lordara.paccel;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public class INISAFEPaccelClient {

    /**
     * Verifies a signature.
     *
     * @param mech the mechanism, 0x51600000 (SHA1withRSA) or 0x52600000 (SHA256withRSA)
     * @param key  the signer's public key
     * @param data the signed data
     * @param sig  the signature
     * @return true if the signature is good
     * @throws NoSuchAlgorithmException for another mechanism
     */
    public boolean verify(int mech, PublicKey key, byte[] data, byte[] sig)
            throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        String algorithm;
        if (mech == 0x51600000) {
            algorithm = "SHA1withRSA";
        } else if (mech == 0x52600000) {
            algorithm = "SHA256withRSA";
        } else {
            throw new NoSuchAlgorithmException("mechanism 0x" + Integer.toHexString(mech));
        }
        Signature s = Signature.getInstance(algorithm);
        s.initVerify(key);
        s.update(data);
        return s.verify(sig);
    }
}
