package com.lordara.cryptox.interfaces;

/**
 * The cryptox form of <code>javax.crypto.interfaces.DHPrivateKey</code>.
 */

public interface DHPrivateKey extends javax.crypto.interfaces.DHPrivateKey {
}
