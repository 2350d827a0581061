/*
 * Base for console widgets: each holds a name, an optional tooltip, and one slot each for an
 * action listener and a focus listener. Subclasses supply print, and focusPrint does nothing
 * unless overridden.
 */
package com.lordara.license.cons;

import java.io.IOException;

public abstract class Component {
	String name = null;
	String tip = null;
	
	ActionListener actionListener = null;
	FocusListener focusListener = null;
	
	public String getName(){
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setTooltip(String tip){
		this.tip = tip;
	}
	
	public String getTooltip(){
		return tip;
	}
	
	public ActionListener getActionListener(){
		return actionListener;
	}
	
	/**
	 * Replaces any listener set before; only one is held.
	 */
	public void addActionListener(ActionListener actionListener){
		this.actionListener = actionListener;
	}
	
	public FocusListener getFocusListener(){
		return focusListener;
	}
	
	public void addFocusListener(FocusListener focusListener){
		this.focusListener = focusListener;
	}
	
	/**
	 * Panel calls this for its focused component; empty by default.
	 */
	public void focusPrint(OutputHandle out) throws IOException {
		
	}
	
	public abstract void print(OutputHandle out) throws IOException;
}
