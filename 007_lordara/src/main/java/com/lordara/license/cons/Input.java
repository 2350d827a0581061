/*
 * Free-text field that shows its name and last value. On focus it prints the tooltip and prompt,
 * reads one line to replace that value, and hands the text to the action listener if one is set.
 */
package com.lordara.license.cons;

import java.io.IOException;

public class Input extends Component implements FocusListener {
	
	String input = null;
	
	public Input(String name){
		setName(name);
		addFocusListener(this);
	}
	
	public Input(String name, String tip){
		setName(name);
		setTooltip(tip);
		addFocusListener(this);
	}
	
	public void setInput(String input){
		this.input = input;
	}
	
	public String getInput() {
		return input;
	}

	@Override
	public void print(OutputHandle out) throws IOException {
		out.print(getName() + " : " + (getInput()==null?"":getInput()));
	}

	public void focusEvent(ActionEvent ev) {
		ConsoleSystem system = ev.getSystem();
		
		// I/O and listener failures are printed as stack traces and not rethrown.
		try {

			if(getTooltip() != null){
				system.getOutputHandle().println(getTooltip());
			}
			
			system.getOutputHandle().print(name + " : ");
			// The stored value is overwritten before the listener runs, so the listener and later
			// prints see the new text.
			input = system.getInputHandle().readLine();
			
			if (getActionListener() != null) {
				getActionListener().actionPerformed( new ActionEvent(ev.getSystem(), this, input));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
