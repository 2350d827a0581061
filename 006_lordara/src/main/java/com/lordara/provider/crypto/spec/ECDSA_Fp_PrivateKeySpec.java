package com.lordara.provider.crypto.spec;

import java.math.BigInteger;
import java.security.spec.KeySpec;

/**
 * ECDSA private scalar d on a prime-field curve, with the curve's domain
 * parameters.
 */
public class ECDSA_Fp_PrivateKeySpec extends ECDSA_Fp_ParameterSpec implements KeySpec {
    private BigInteger d;

    public ECDSA_Fp_PrivateKeySpec(BigInteger d, BigInteger prime, int fieldType,
            BigInteger a, BigInteger b, BigInteger seed, BigInteger gx,
            BigInteger gy, BigInteger order, BigInteger cofactor) {
        super(prime, fieldType, a, b, seed, gx, gy, order, cofactor);
        this.d = d;
    }

    public BigInteger getD() {
        return d;
    }
}
