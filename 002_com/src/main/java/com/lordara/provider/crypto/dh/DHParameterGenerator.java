/*
 * Produces Diffie-Hellman domain parameters by borrowing the provider's DSA parameter generator.
 * The DSA prime p and generator g are copied into a DHParameterSpec with the chosen exponent
 * length and returned as DH AlgorithmParameters. Settings from either engineInit overload stay in
 * fields until engineGenerateParameters runs.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

import javax.crypto.spec.DHGenParameterSpec;
import javax.crypto.spec.DHParameterSpec;

public class DHParameterGenerator extends AlgorithmParameterGeneratorSpi {
    /**
     * Defaults when no init precedes generation: a 1024-bit prime and a 512-bit exponent length.
     */
    private int keyLength = 1024;
    private int expSize = 512;
    private SecureRandom random;

    public DHParameterGenerator() {}

    /**
     * Only the prime size changes; expSize keeps its default or the value from an earlier spec.
     */
    protected void engineInit(int keySize, SecureRandom random) {
        keyLength = keySize;
        this.random = random;
    }

    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        if (! (params instanceof DHGenParameterSpec)) throw new InvalidAlgorithmParameterException("Unsupported param spec");
        this.random = random;
        expSize = ((DHGenParameterSpec)params).getExponentSize();
        keyLength = ((DHGenParameterSpec)params).getPrimeSize();
    }

    protected AlgorithmParameters engineGenerateParameters() {
        try {
            AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("DSA", LordaraProvider.NAME);
            apg.init(keyLength, random);
            AlgorithmParameters params = apg.generateParameters();
            // The DSA subprime q is dropped; only p and g carry over.
            DSAParameterSpec dspec = (DSAParameterSpec)params.getParameterSpec(DSAParameterSpec.class);
            DHParameterSpec spec = new DHParameterSpec(dspec.getP(), dspec.getG(), expSize);
            AlgorithmParameters dhparams = AlgorithmParameters.getInstance("DH", LordaraProvider.NAME);
            dhparams.init(spec);
            return dhparams;

        } catch (Exception ex) {
            // Any failure, such as an unsupported size or a missing provider, is printed and null
            // is returned.
            ex.printStackTrace();
            return null;
        }
    }
}
