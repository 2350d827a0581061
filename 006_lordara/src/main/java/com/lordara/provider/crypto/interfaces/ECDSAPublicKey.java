package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * ECDSA public key: the point Q = (x, y) and the domain parameters.
 */
public interface ECDSAPublicKey extends PublicKey {
    BigInteger getX();

    BigInteger getY();

    ECDSAParams getParams();
}
