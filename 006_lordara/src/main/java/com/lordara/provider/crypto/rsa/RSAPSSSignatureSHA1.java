/*
 * Binds the PSS signature superclass to digest name "SHA1"; the superclass's
 * NoSuchAlgorithmException and NoSuchProviderException pass straight through to the caller.
 */
package com.lordara.provider.crypto.rsa;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * RSASSA-PSS with SHA1 and MGF1-SHA1 ("SHA1withRSAPSS", "SHA1withRSAandMGF1").
 */
public class RSAPSSSignatureSHA1 extends RSAPSSSignature {
    public RSAPSSSignatureSHA1() throws NoSuchAlgorithmException,
            NoSuchProviderException {
        super("SHA1");
    }
}
