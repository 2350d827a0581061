/*
 * Checked exception for malformed or truncated data, extending IniOPPRAException directly.
 */
package com.lordara.oppra;

public class IniOPPRAIllegalFormatException extends IniOPPRAException{
	public IniOPPRAIllegalFormatException(){
		super();	
	}

	public IniOPPRAIllegalFormatException(String msg){
		super(msg);
	}
}
