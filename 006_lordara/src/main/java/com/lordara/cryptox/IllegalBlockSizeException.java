package com.lordara.cryptox;

/**
 * The vendor's IllegalBlockSizeException; a <code>javax.crypto.IllegalBlockSizeException</code>, so the
 * cryptox SPIs can narrow the exceptions of the JDK SPIs.
 */

public class IllegalBlockSizeException extends javax.crypto.IllegalBlockSizeException {

    public IllegalBlockSizeException() {
        super();
    }

    public IllegalBlockSizeException(String msg) {
        super(msg);
    }
}
