package com.lordara.cryptox;

/**
 * A secret (symmetric) key of the vendor's JCE; it is a
 * <code>javax.crypto.SecretKey</code> too.
 */

public interface SecretKey extends javax.crypto.SecretKey {
}
