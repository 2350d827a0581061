/*
 * Checked exception for system-level failures; the connect, read and write exceptions extend it.
 */
package com.lordara.oppra;

public class IniOPPRASystemException extends IniOPPRAException{
	public IniOPPRASystemException(){
		super();	
	}

	public IniOPPRASystemException(String msg){
		super(msg);
	}
}
