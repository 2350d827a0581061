package com.lordara.provider.crypto.spec;

import java.math.BigInteger;
import java.security.spec.KeySpec;

/**
 * ECDSA public point Q = (x, y) on a prime-field curve, with the curve's
 * domain parameters.
 */
public class ECDSA_Fp_PublicKeySpec extends ECDSA_Fp_ParameterSpec implements KeySpec {
    private BigInteger x;
    private BigInteger y;

    public ECDSA_Fp_PublicKeySpec(BigInteger x, BigInteger y, BigInteger prime,
            int fieldType, BigInteger a, BigInteger b, BigInteger seed,
            BigInteger gx, BigInteger gy, BigInteger order, BigInteger cofactor) {
        super(prime, fieldType, a, b, seed, gx, gy, order, cofactor);
        this.x = x;
        this.y = y;
    }

    public BigInteger getX() {
        return x;
    }

    public BigInteger getY() {
        return y;
    }
}
