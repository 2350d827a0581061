/*
 * Turns key specs into HMACKey objects and HMACKey objects back into specs. Both generate methods
 * accept the provider's HMACKeySpec, its own SecretKeySpec or the JCA SecretKeySpec. Each path
 * reduces the spec to raw bytes, which HMACKey copies, and the translate methods do the same for
 * any secret key.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.spec.HMACKeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;

/**
 * Factory class to generate HMAC key from bytes and vice-versa.
 */
public class HMACKeyFactory extends SecretKeyFactorySpi {

	protected javax.crypto.SecretKey engineGenerateSecret(
            KeySpec keySpec) throws InvalidKeySpecException {
        return engineGenerateSecretX(keySpec);
    }
	
    protected com.lordara.cryptox.SecretKey engineGenerateSecretX(
            KeySpec keySpec) throws InvalidKeySpecException {
    	if (keySpec instanceof HMACKeySpec) {
            HMACKeySpec hks = (HMACKeySpec) keySpec;
            byte[] key = hks.getKey();
            return new HMACKey(key);
        }
    	else if (keySpec instanceof com.lordara.cryptox.spec.SecretKeySpec) {
            com.lordara.cryptox.spec.SecretKeySpec sks = 
                (com.lordara.cryptox.spec.SecretKeySpec) keySpec;
            byte[] key = sks.getEncoded();
            return new HMACKey(key);
    	}
        else if (keySpec instanceof javax.crypto.spec.SecretKeySpec) {
        	// The JCA spec is first converted to the provider's SecretKeySpec type, and the raw
        	// bytes are taken from that.
        	SecretKeySpec s = (SecretKeySpec) AutoJCE.toJCEX(
                    (javax.crypto.spec.SecretKeySpec) keySpec);
        	byte[] key = s.getEncoded();
            return new HMACKey(key);
        }
        
        // Any other spec type, null included, ends here.
        throw new InvalidKeySpecException("unknown keySpec");
    }

    protected KeySpec engineGetKeySpec(javax.crypto.SecretKey key,
            Class keySpec)
            throws InvalidKeySpecException {

        if (key instanceof HMACKey) {
            HMACKey myKey = (HMACKey) key;

            // isAssignableFrom requires the requested class to be the spec class itself or a
            // subclass of it. A broader class such as KeySpec matches neither branch and falls
            // through to the exception.
            if (com.lordara.cryptox.spec.SecretKeySpec.class.isAssignableFrom(keySpec)) {
                return new com.lordara.cryptox.spec.SecretKeySpec(myKey.getEncoded(),
                    "HMAC");
            }
            if (HMACKeySpec.class.isAssignableFrom(keySpec)) {
                try {
                    return new HMACKeySpec(myKey.getEncoded());
                }
                catch (InvalidKeyException e) {
                    // HMACKeySpec can reject the key bytes; that rejection is reported as an
                    // InvalidKeySpecException.
                    throw new InvalidKeySpecException(e.toString());
                }
            }
        }
        throw new InvalidKeySpecException("Only HMACKey can be translated.");
    }
    
    protected javax.crypto.SecretKey engineTranslateKey(
            javax.crypto.SecretKey key)
            throws InvalidKeyException {
        // There is no algorithm check here: the raw bytes of any secret key become an HMACKey.
        return new HMACKey(key.getEncoded());
    }
    
    protected com.lordara.cryptox.SecretKey engineTranslateKeyX(
            com.lordara.cryptox.SecretKey key)
            throws InvalidKeyException {
        return new HMACKey(key.getEncoded());
    }
}
