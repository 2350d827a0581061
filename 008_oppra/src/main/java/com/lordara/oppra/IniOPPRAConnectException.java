/*
 * Checked exception for a failed socket connection, a subtype of IniOPPRASystemException.
 */
package com.lordara.oppra;

public class IniOPPRAConnectException extends IniOPPRASystemException{
	private static final long serialVersionUID = 1L;
	public IniOPPRAConnectException(){
		super();
	}

	public IniOPPRAConnectException(String msg){
		super(msg);
	}
}
