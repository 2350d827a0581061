package com.lordara.cryptox;

/**
 * A key or secret whose material can be overwritten with zeros once it is
 * no longer needed.
 */

public interface Zeroizable {

    /**
     * Overwrites the secret material with zeros.
     */
    void zeroize();
}
