package com.lordara.provider.crypto.spec;

import com.lordara.provider.crypto.interfaces.ECDSAParams;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Domain parameters of an elliptic curve y^2 = x^3 + ax + b over the prime
 * field F_p, with base point G = (gx, gy) of order n.
 */
public class ECDSA_Fp_ParameterSpec implements AlgorithmParameterSpec, ECDSAParams {
    private BigInteger prime;
    private BigInteger a;
    private BigInteger b;
    private BigInteger gx;
    private BigInteger gy;
    private BigInteger order;

    public ECDSA_Fp_ParameterSpec(BigInteger prime, BigInteger a, BigInteger b,
            BigInteger gx, BigInteger gy, BigInteger order) {
        this.prime = prime;
        this.a = a;
        this.b = b;
        this.gx = gx;
        this.gy = gy;
        this.order = order;
    }

    /**
     * Named-curve form: the field type, the curve seed and the cofactor are
     * given with the parameters (the field type is 1, a prime field).
     */
    public ECDSA_Fp_ParameterSpec(BigInteger prime, int fieldType, BigInteger a,
            BigInteger b, BigInteger seed, BigInteger gx, BigInteger gy,
            BigInteger order, BigInteger cofactor) {
        this(prime, a, b, gx, gy, order);
    }

    public BigInteger getPrime() {
        return prime;
    }

    public BigInteger getA() {
        return a;
    }

    public BigInteger getB() {
        return b;
    }

    public BigInteger getGx() {
        return gx;
    }

    public BigInteger getGy() {
        return gy;
    }

    public BigInteger getOrder() {
        return order;
    }
}
