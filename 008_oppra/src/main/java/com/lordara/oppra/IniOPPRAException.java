/*
 * Root checked exception of this package's hierarchy, with an optional message.
 */
package com.lordara.oppra;

public class IniOPPRAException extends Exception{
	private static final long serialVersionUID = 1L;
	public IniOPPRAException(){
		super();
	}

	public IniOPPRAException(String msg){
		super(msg);
	}
}
