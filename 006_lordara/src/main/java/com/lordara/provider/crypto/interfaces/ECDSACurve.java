package com.lordara.provider.crypto.interfaces;

/**
 * A named elliptic curve (see spec.LordaraECDSACurve).
 */
public interface ECDSACurve {
}
