package com.lordara.cryptox;

/**
 * The vendor's NoSuchPaddingException; a <code>javax.crypto.NoSuchPaddingException</code>, so the
 * cryptox SPIs can narrow the exceptions of the JDK SPIs.
 */

public class NoSuchPaddingException extends javax.crypto.NoSuchPaddingException {

    public NoSuchPaddingException() {
        super();
    }

    public NoSuchPaddingException(String msg) {
        super(msg);
    }
}
