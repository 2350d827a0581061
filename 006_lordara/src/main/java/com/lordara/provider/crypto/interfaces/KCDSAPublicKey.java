package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * KCDSA public key: the public value y and the domain parameters.
 */
public interface KCDSAPublicKey extends PublicKey {
    BigInteger getY();

    KCDSAParams getParams();
}
