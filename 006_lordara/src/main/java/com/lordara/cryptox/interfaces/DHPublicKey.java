package com.lordara.cryptox.interfaces;

/**
 * The cryptox form of <code>javax.crypto.interfaces.DHPublicKey</code>.
 */

public interface DHPublicKey extends javax.crypto.interfaces.DHPublicKey {
}
