/*
 * Generates ECDSA key pairs on named prime-field curves. An initialize call records a curve name
 * and a random source; generateKeyPair then builds the curve parameters from that name, draws the
 * private scalar and multiplies the base point by it. If initialize is never called, secp256r1 and
 * a new SecureRandom are used.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;
import com.lordara.provider.crypto.spec.LordaraECDSACurve;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

/**
 * ECDSA key pairs on the named curves of LordaraECDSACurve: the private
 * scalar d is drawn from [1, n-1] and the public point is Q = dG.
 */
public class ECDSAKeyPairGenerator extends KeyPairGenerator {
    /**
     * This is the default curve; it changes only when an initialize call succeeds.
     */
    private String curveName = "secp256r1";
    private SecureRandom random;

    public ECDSAKeyPairGenerator() {
        super("ECDSA");
    }

    /**
     * Chooses the curve by its field size: 160, 192 or 256 bits.
     */
    public void initialize(int keysize, SecureRandom random_) {
        // These are parallel arrays: keysize 192 matches index 1 and selects secp192r1. Any other
        // size throws and leaves both curve and random unchanged.
        String[] names = new String[] {"secp160r2", "secp192r1", "secp256r1"};
        int[] sizes = new int[] {160, 192, 256};

        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i] == keysize) {
                curveName = names[i];
                random = random_;
                return;
            }
        }
        throw new InvalidParameterException("unsupported key size: " + keysize);
    }

    /**
     * Takes the curve by name or OID from an ECGenParameterSpec.
     */
    public void initialize(AlgorithmParameterSpec params_, SecureRandom random_)
    throws InvalidAlgorithmParameterException {
        if (!(params_ instanceof ECGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException(
                            "only ECGenParameterSpec is supported");
        }
        String name = ((ECGenParameterSpec) params_).getName();
        // A null name from the curve lookup counts as unsupported, and the check runs before
        // curveName or random is touched.
        if (new LordaraECDSACurve(name).getName() == null) {
            throw new InvalidAlgorithmParameterException(
                            "unsupported curve: " + name);
        }
        curveName = name;
        random = random_;
    }

    public KeyPair generateKeyPair() {
        if (random == null) {
            random = new SecureRandom();
        }
        ECDSA_Fp_ParameterSpec params =
                        new LordaraECDSACurve(curveName).make_Fp_ParameterSpec();
        BigInteger order = params.getOrder();
        BigInteger d;

        // Each draw takes bitLength(n) random bits and retries on zero or on any value at or above
        // n.
        do {
            d = new BigInteger(order.bitLength(), random);
        } while (d.signum() <= 0 || d.compareTo(order) >= 0);

        // The public key keeps only Q's coordinates plus the curve name, and the private key keeps
        // d plus the curve name.
        ECPoint g = new ECPoint(params.getGx(), params.getGy());
        ECPoint q = g.scalarMultiply(d, params.getPrime(), params.getA());

        return new KeyPair(new ECDSA_Fp_PublicKeyImpl(q.getX(), q.getY(), curveName),
                           new ECDSA_Fp_PrivateKeyImpl(d, curveName));
    }
}
