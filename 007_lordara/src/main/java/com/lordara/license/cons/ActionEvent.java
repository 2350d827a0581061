/*
 * Carries one console interaction: the system whose handles served it, the panel or component that
 * raised it, and the line read, which is null when a panel hands focus to a child.
 */
package com.lordara.license.cons;

public class ActionEvent {
	ConsoleSystem system;
	Object source;
	String input;
	
	public ActionEvent(ConsoleSystem system, Object source, String input){
		this.system = system;
		this.source = source;
		this.input = input;
	}
	
	public ConsoleSystem getSystem() {
		return system;
	}
	
	public String getInput() {
		return input;
	}

	public Object getSource() {
		return source;
	}
}
