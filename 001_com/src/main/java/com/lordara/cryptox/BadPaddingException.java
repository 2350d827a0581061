/*
 * Extends the standard padding exception, so catching javax.crypto.BadPaddingException also
 * catches this; both constructors just forward.
 */
package com.lordara.cryptox;

public class BadPaddingException extends javax.crypto.BadPaddingException {
public BadPaddingException() {
	super();
}
public BadPaddingException(String mesg) {
	super(mesg);
}
}
