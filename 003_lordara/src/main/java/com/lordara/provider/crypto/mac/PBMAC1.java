/*
 * Implements PBMAC1 by deriving a MAC key from a password-based key with PBKDF2 and handing all
 * MAC work to a provider Mac of the algorithm the parameter spec names. _engineInit makes the
 * derived key, turns it into that algorithm's SecretKey through the provider's SecretKeyFactory,
 * and sets up the inner Mac. Each later call passes straight to that Mac, so init must come first.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.Mac;
import com.lordara.cryptox.MacSpi;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.PBMAC1ParameterSpec;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF2;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

public class PBMAC1 extends MacSpi {
    /**
     * Null until _engineInit succeeds. Each init replaces it with a new instance keyed by the
     * freshly derived bytes.
     */
    private Mac mac;

    /**
     * @return mac length in bytes
     */
    protected int _engineGetMacLength() {
        return this.mac.getMacLength();
    }

    /**
     * @param key
     * @param pbmac1ps PBMAC1ParameterSpec
     */
    protected void _engineInit(Key key, AlgorithmParameterSpec pbmac1ps)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (!(key instanceof PBEKey)) {
            throw new InvalidKeyException("PBEKey is needed");
        }

        if (!(pbmac1ps instanceof PBMAC1ParameterSpec)) {
            throw new InvalidKeyException("PBMAC1ParameterSpec is needed");
        }
        PBMAC1ParameterSpec spec = (PBMAC1ParameterSpec) pbmac1ps;

        PBEParameterSpec pbeps = spec.getPBEParameterSpec();
        AlgorithmParameterSpec paramSpec = spec.getMacParameterSpec();
        // dkLen is the derived key length in bytes that PBKDF2 is asked to produce, and
        // getAlgorithm names both the key type and the Mac algorithm.
        int keylen = spec.getDkLen();
        String prf = spec.getAlgorithm();

        try {
            // The salt and iteration count from the PBE parameters, with the password from the
            // PBEKey, decide the derived bytes.
            PBKDF2 pbkdf2 = new PBKDF2((PBEKey) key, pbeps, keylen);
            byte[] derived = pbkdf2.process();
            SecretKeySpec keyspec = new SecretKeySpec(derived, prf);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(prf,
                    LordaraProvider.NAME);
            // The factory turns the raw spec into the provider's own key type for that algorithm
            // before the Mac is keyed.
            SecretKey realKey = factory.generateSecret(keyspec);
            this.mac = Mac.getInstance(prf, LordaraProvider.NAME);
            // MAC-specific parameters are optional, and without them the Mac is keyed alone.
            if (paramSpec == null) {
                mac.init(realKey);
            } else {
                mac.init(realKey, paramSpec);
            }
        } catch (NoSuchAlgorithmException nsae) {
            // Lookup and key-spec failures are all reported as a parameter problem, since the spec
            // names the algorithm.
            throw new InvalidAlgorithmParameterException(nsae.toString());
        } catch (NoSuchProviderException nspe) {
            throw new InvalidAlgorithmParameterException(nspe.toString());
        } catch (InvalidKeySpecException ikse) {
            throw new InvalidAlgorithmParameterException(ikse.toString());
        }
    }

    protected void _engineUpdate(byte input) {
        mac.update(input);
    }

    protected void _engineUpdate(byte[] input, int offset, int len) {
        mac.update(input, offset, len);
    }

    protected byte[] _engineDoFinal() {
        // The result and its length come from the inner Mac, the same length _engineGetMacLength
        // reports.
        return mac.doFinal();
    }

    protected void _engineReset() {
        // Reset keeps the derived key and clears only the data gathered so far in the inner Mac.
        mac.reset();
    }

}
