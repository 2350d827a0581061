/*
 * Checked IniOPPRASystemException subtype carrying only an optional message, nothing more.
 */
package com.lordara.oppra.exception;

public class IniOPPRAWriteException extends IniOPPRASystemException{
    public IniOPPRAWriteException() {
        super();
    }

    public IniOPPRAWriteException(String msg) {
        super(msg);
    }
}
