/*
 * Binds an input and an output handle to the current panel and runs one round of interaction per
 * doConsole call. In each round the panel prints itself, one line is read, and that line reaches
 * the panel's action listener inside an ActionEvent. Callers must set a panel first and call
 * doConsole repeatedly to keep the console going.
 */
package com.lordara.license.cons;

import java.io.IOException;

public class ConsoleSystem {
	
	InputHandle inHandle;
	OutputHandle outHandle;
	
	Panel currentPanel;
	
	public ConsoleSystem(InputHandle in, OutputHandle out){
		this.inHandle = in;
		this.outHandle = out;
	}
	
	public Panel getPanel() {
		return currentPanel;
	}

	public void setPanel(Panel currentPanel) {
		this.currentPanel = currentPanel;
	}

	protected void setInputHandle(InputHandle in){
		inHandle = in;
	}
	
	protected void setOutputHandle(OutputHandle out){
		outHandle = out;
	}
	
	public InputHandle getInputHandle(){
		return inHandle;
	}
	
	public OutputHandle getOutputHandle(){
		return outHandle;
	}
	
	public void doConsole() throws IOException {
		// Without a panel it prints a hint and waits for one line of input before returning.
		if (currentPanel == null) {
			getOutputHandle().println("System has not panel. Implement ConsoleSystem.setPanel(Panel)");
			getInputHandle().readLine();
			return;
		}
		
		currentPanel.print(getOutputHandle());
		
		// The line is read only after the panel has printed its prompt.
		ActionEvent ev = createEvent();
		
		ActionListener listener = currentPanel.getActionListener();
	
		if (listener != null) {
			listener.actionPerformed(ev);
		}	
	}
	
	/**
	 * Protected, so subclasses can override how the event and its input line are built; the
	 * current panel is the event source.
	 */
	protected ActionEvent createEvent() throws IOException {
		return new ActionEvent(this, currentPanel, getInputHandle().readLine());
	}
}
