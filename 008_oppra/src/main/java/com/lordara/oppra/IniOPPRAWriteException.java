/*
 * Checked exception for failed writes, a subtype of IniOPPRASystemException.
 */
package com.lordara.oppra;

public class IniOPPRAWriteException extends IniOPPRASystemException{
	public IniOPPRAWriteException(){
		super();	
	}

	public IniOPPRAWriteException(String msg){
		super(msg);
	}
}
