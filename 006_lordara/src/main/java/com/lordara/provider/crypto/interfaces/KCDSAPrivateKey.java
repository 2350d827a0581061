package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * KCDSA private key: the private value x, the public value y and the domain
 * parameters (KCDSA signing needs y).
 */
public interface KCDSAPrivateKey extends PrivateKey {
    BigInteger getX();

    BigInteger getY();

    KCDSAParams getParams();
}
