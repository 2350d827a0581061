package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;

/**
 * ECDSA domain parameters: curve coefficient a, base point G and its order.
 */
public interface ECDSAParams {
    BigInteger getA();

    BigInteger getGx();

    BigInteger getGy();

    BigInteger getOrder();
}
