/*
 * Checked exception directly under IniOPPRAException, outside the system branch; its message is
 * optional.
 */
package com.lordara.oppra.exception;

public class IniOPPRAIllegalFormatException extends IniOPPRAException {

    public IniOPPRAIllegalFormatException() {
        super();
    }

    public IniOPPRAIllegalFormatException(String msg) {
        super(msg);
    }
}
