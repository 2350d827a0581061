/*
 * Shows its components as a numbered menu and acts as its own action listener: the typed number
 * picks a component, whose focus listener then takes over input.
 */
package com.lordara.license.cons;

import java.io.IOException;

public class IndexPanel extends Panel implements ActionListener {
	public String leftMargin = "";
	
	public IndexPanel(String name){
		super(name);
		addActionListener(this);
	}
	
	/**
	 * Builds n spaces, e.g. 3 gives three spaces; zero or negative n gives an empty margin.
	 */
	public void setLeftMargin(int n){
		StringBuffer buffer = new StringBuffer();
		for (int i=0; i<n; i++) {
			buffer.append(" ");
		}
		leftMargin = buffer.toString();
	}
	
	protected void printComponents(OutputHandle out) throws IOException{
		for(int i=0; i<getComponentSize(); i++){
			out.print(leftMargin);
			// Numbers start at 1, matching the subtraction in actionPerformed.
			out.print("(" + (i+1) + ") ");
			getComponentAt(i).print(out);
			out.println("");
		}
	}

	public void actionPerformed(ActionEvent ev) {
		String input = ev.getInput();
		
		try {
			int index = Integer.parseInt(input)-1;
			
			Component comp = getComponentAt(index);
			
			// Input "1" focuses position 0. Any failure is swallowed silently, such as null or
			// non-numeric input, a number out of range, or a component with no focus listener.
			comp.getFocusListener().focusEvent( new ActionEvent(ev.getSystem(), comp, null));
		} catch(Exception e) {}
	}
}
