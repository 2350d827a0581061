/*
 * Binds the PSS signature superclass to digest name "SHA256"; the superclass's
 * NoSuchAlgorithmException and NoSuchProviderException pass straight through to the caller.
 */
package com.lordara.provider.crypto.rsa;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * RSASSA-PSS with SHA256 and MGF1-SHA256 ("SHA256withRSAPSS", "SHA256withRSAandMGF1").
 */
public class RSAPSSSignatureSHA256 extends RSAPSSSignature {
    public RSAPSSSignatureSHA256() throws NoSuchAlgorithmException,
            NoSuchProviderException {
        super("SHA256");
    }
}
