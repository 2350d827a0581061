/*
 * Builds and converts HMACKey objects for the provider's SecretKeyFactory. Each path reads raw
 * bytes from a spec or key and wraps them in a new HMACKey, which takes its own copy. Going back
 * the other way, only an HMACKey can be turned into a spec.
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

public class HMACKeyFactory extends SecretKeyFactorySpi {

    protected SecretKey engineGenerateSecret(KeySpec keySpec)
            throws InvalidKeySpecException {
        // The javax-typed entry shares the cryptox logic, since HMACKey implements both SecretKey
        // interfaces.
        return engineGenerateSecretX(keySpec);
    }

    protected com.lordara.cryptox.SecretKey engineGenerateSecretX(
            KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof HMACKeySpec) {
            return new HMACKey(((HMACKeySpec) keySpec).getKey());
        } else if (keySpec instanceof com.lordara.cryptox.spec.SecretKeySpec) {
            return new HMACKey(((com.lordara.cryptox.spec.SecretKeySpec) keySpec)
                    .getEncoded());
        } else if (keySpec instanceof javax.crypto.spec.SecretKeySpec) {
            // A javax.crypto SecretKeySpec is first converted to the cryptox spec type by AutoJCE,
            // and its bytes are then read the same way as in the branch above.
            com.lordara.cryptox.spec.SecretKeySpec ks = (com.lordara.cryptox.spec.SecretKeySpec) AutoJCE
                    .toJCEX((javax.crypto.spec.SecretKeySpec) keySpec);

            return new HMACKey(ks.getEncoded());
        }

        // Any other spec type, including null, ends here.
        throw new InvalidKeySpecException("unknown keySpec");

    }

    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
            throws InvalidKeySpecException {
        if (key instanceof HMACKey) {
            // SecretKeySpec is checked before HMACKeySpec, so a requested class that fits both
            // gets a SecretKeySpec labelled "HMAC".
            if (SecretKeySpec.class.isAssignableFrom(keySpec)) {
                return new SecretKeySpec(key.getEncoded(), "HMAC");
            }
            if (HMACKeySpec.class.isAssignableFrom(keySpec)) {
                try {
                    return new HMACKeySpec(key.getEncoded());
                } catch (InvalidKeyException e) {
                    // The HMACKeySpec constructor can reject the bytes, and that rejection is
                    // rethrown as the key-spec exception this method declares.
                    throw new InvalidKeySpecException(e.toString());
                }
            }
        }
        throw new InvalidKeySpecException("Only HMACKey can be translated.");
    }

    protected SecretKey engineTranslateKey(SecretKey key)
            throws InvalidKeyException {
        // Accepts any secret key and keeps only its encoded bytes, so the algorithm name of the
        // source key is dropped.
        return new HMACKey(key.getEncoded());
    }

    protected com.lordara.cryptox.SecretKey engineTranslateKeyX(
            com.lordara.cryptox.SecretKey key) throws InvalidKeyException {
        return new HMACKey(key.getEncoded());
    }
}
