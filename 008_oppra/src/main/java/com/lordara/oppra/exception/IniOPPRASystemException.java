/*
 * Checked IniOPPRAException subtype; the connect, read and write exceptions extend it.
 */
package com.lordara.oppra.exception;

public class IniOPPRASystemException extends IniOPPRAException {
    public IniOPPRASystemException() {
        super();
    }

    public IniOPPRASystemException(String msg) {
        super(msg);
    }
}
