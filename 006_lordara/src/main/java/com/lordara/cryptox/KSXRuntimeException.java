package com.lordara.cryptox;

/**
 * Thrown when the KSX module may not run: the provider self-test failed or
 * an operation was refused by the module.
 */

public class KSXRuntimeException extends RuntimeException {

    public KSXRuntimeException() {
        super();
    }

    public KSXRuntimeException(String msg) {
        super(msg);
    }

    public KSXRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
