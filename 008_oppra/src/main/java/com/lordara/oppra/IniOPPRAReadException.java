/*
 * Checked exception for failed reads, a subtype of IniOPPRASystemException.
 */
package com.lordara.oppra;

public class IniOPPRAReadException extends IniOPPRASystemException{
	public IniOPPRAReadException(){
		super();	
	}

	public IniOPPRAReadException(String msg){
		super(msg);
	}
}
