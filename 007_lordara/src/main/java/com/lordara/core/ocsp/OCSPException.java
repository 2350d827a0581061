/*
 * Checked exception used by the OCSP classes for encoding, signing, hashing and verification
 * failures, with an optional string error code.
 */
package com.lordara.core.ocsp;

public class OCSPException extends Exception {

    private String code;

    public OCSPException() {
    }

    public OCSPException(String msg) {
        super(msg);
    }

    public OCSPException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public OCSPException(Exception e) {
        // Only the wrapped exception's text is kept, and no cause is attached, so getErrorCode
        // returns null here.
        super(e.toString());
    }

    public String getErrorCode() {
        return code;
    }
}
