/*
 * Container component that prints a screen in a fixed order: optional decorator header, each child
 * on its own line, the focused child's focusPrint output, then an input prompt. Children keep
 * insertion order and may repeat. Panel installs no listener itself; ConsoleSystem passes each
 * read line to whatever action listener the panel holds, and IndexPanel overrides printComponents
 * to number the children.
 */
package com.lordara.license.cons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class Panel extends Component{
	ArrayList comps = new ArrayList();
	/**
	 * Set only through setFocus; null means no focus output.
	 */
	Component focusComp = null;
	
	PanelDecor decorator = null;
	
	public Panel(String name){
		setName(name);
	}
	
	public PanelDecor getDecorator() {
		return decorator;
	}

	public void setDecor(PanelDecor decorator) {
		this.decorator = decorator;
	}
	
	public void addComponent(Component comp){
		comps.add(comp);
	}
	
	public Component getComponentAt(int index){
		return (Component)comps.get(index);
	}
	
	/**
	 * Returns the first position of comp, or -1 when absent.
	 */
	public int getComponentIndex(Component comp){
		return comps.indexOf(comp);
	}
	
	public int getComponentSize(){
		return comps.size();
	}
	
	/**
	 * A position outside the list throws IndexOutOfBoundsException from ArrayList.get.
	 */
	public void setFocus(int index){
		focusComp = getComponentAt(index);
	}
	
	/**
	 * A component that is not a child is ignored and the current focus stays.
	 */
	public void setFocus( Component comp ){
		if (getComponentIndex(comp) != -1) {
			focusComp = comp;
		}
	}
	
	public void print(OutputHandle out) throws IOException {
		// Header
		printHeader(out);
		
		// Body
		printComponents(out);
		
		// focusComp
		printFocusComponent(out);
		// print Ready
		printInputReady(out);
	}
	
	public void printHeader(OutputHandle out) throws IOException {
		if (getDecorator() != null)
			 out.print(decorator.getHeadString());
	}
	
	/**
	 * Falls back to the prompt "input : " when no decorator is set.
	 */
	public void printInputReady(OutputHandle out) throws IOException {
		if (getDecorator() != null)
			 out.print(decorator.getInputReadyString());
		else
			 out.print("input : ");
	}
	
	protected void printComponents(OutputHandle out) throws IOException{
		Iterator iter = comps.iterator();
		while(iter.hasNext()){
			Component c = (Component)iter.next();
			c.print(out);
			out.println("");
		}
	}
	
	
	protected void printFocusComponent(OutputHandle out) throws IOException{
		if(focusComp != null){
			focusComp.focusPrint(out);
		}
	}
}
