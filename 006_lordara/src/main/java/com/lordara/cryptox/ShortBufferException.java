package com.lordara.cryptox;

/**
 * The vendor's ShortBufferException; a <code>javax.crypto.ShortBufferException</code>, so the
 * cryptox SPIs can narrow the exceptions of the JDK SPIs.
 */

public class ShortBufferException extends javax.crypto.ShortBufferException {

    public ShortBufferException() {
        super();
    }

    public ShortBufferException(String msg) {
        super(msg);
    }
}
