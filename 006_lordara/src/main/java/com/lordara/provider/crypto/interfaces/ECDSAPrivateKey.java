package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * ECDSA private key: the private scalar d and the domain parameters.
 */
public interface ECDSAPrivateKey extends PrivateKey {
    BigInteger getD();

    ECDSAParams getParams();
}
