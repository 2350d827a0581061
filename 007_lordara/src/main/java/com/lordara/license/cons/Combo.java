/*
 * Offers a numbered choice list on the console and remembers one pick. Entries are appended with
 * addList, and the pick is kept as a zero-based position while the public index methods speak
 * one-based numbers. When a panel focuses it, focusEvent prints the tooltip, the current value and
 * the numbered entries, then reads a line. It stores the chosen position and passes the chosen
 * text to the action listener, and with select-loop on it re-prompts until a usable number
 * arrives.
 */
package com.lordara.license.cons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Combo extends Component implements FocusListener{
	ArrayList list = null;
	/**
	 * Zero-based position in list, or -1 for no selection.
	 */
	int selected = -1;
	boolean valuePrint = true;
	boolean seLoop = false;
	
	public Combo(String name){
		setName(name);
		addFocusListener(this);
	}
	
	public Combo(String name, String tip){
		setName(name);
		setTooltip(tip);
		addFocusListener(this);
	}
	
	public void addList(String data){
		if (list == null)
			list = new ArrayList();
		
		list.add( data );
	}
	
	public List getList(){
		return list;
	}
	
	/**
	 * Takes a one-based number: getList(1) returns the first entry.
	 */
	public String getList(int index){
		return (String)list.get(index-1);
	}
	
	public void removeList(String data){
		if (list != null)
			list.remove( data );
	}
	
	public String getSelected(){
		if (selected == -1)
			return null;
		
		if (list == null)
			return null;
		
		return (String)list.get(selected);
	}
	
	/**
	 * Converts the stored position back to one-based, e.g. stored 2 gives 3, while -1 stays -1.
	 */
	public int getSelectedIndex(){
		if (selected != -1 )
			return selected+1;
		
		return selected;
	}
	
	/**
	 * Expects a one-based number or -1, with no range check: 3 is stored as 2, and -1 clears the
	 * selection.
	 */
	public void setSelected(int index){
		if (index != -1)
			index--;
		
		selected = index;
	}
	
	/**
	 * An entry not in the list makes indexOf return -1, which clears the selection.
	 */
	public void setSelected(String data){
		if (list == null)
			return;
		
		selected = list.indexOf(data);
	}

	@Override
	public void print(OutputHandle out) throws IOException {
		if (isValuePrint()) {
			out.print(getName() + " : " + (getSelected()==null?"":getSelected()));
		} else {
			out.print( getName() );
		}
	}

	public boolean isValuePrint() {
		return valuePrint;
	}

	public void setValuePrint(boolean show) {
		this.valuePrint = show;
	}
	
	public void setSelectLoop(boolean loop){
		seLoop = loop;
	}
	
	public boolean isSelectLoop(){
		return seLoop;
	}
	
	public void focusEvent(ActionEvent ev) {
		ConsoleSystem system = ev.getSystem();
		try {
			if (getList() == null)
				return;
			
			if (getList().size() < 1)
				return;
			
			// Repeats only when select-loop is on and the typed line was not usable.
			do {
				String msg = (getSelected()==null?"":getSelected());
				
				if(getTooltip() != null){
					system.getOutputHandle().println(getTooltip());
				}
				
				system.getOutputHandle().println(name + " : " + msg);
				
				for (int i=0; i<list.size(); i++) {
					system.getOutputHandle().println("\t -> (" + (i+1) + ") " + list.get(i));
				}
				system.getOutputHandle().print("선택 : ");
				String input = system.getInputHandle().readLine();
				
				try {
					// Input "2" gives index 1, the second entry; text that is not a number, or a
					// number out of range, throws into the catch below.
					int index = Integer.parseInt(input)-1;
					String data = (String)list.get(index);
					
					// The selection is set before the listener runs, so getSelected already
					// returns the new value there.
					selected = index;
					
					if (getActionListener() != null) {
						getActionListener().actionPerformed( new ActionEvent(ev.getSystem(), this, data) );
					}
					
					break;
				} catch(Exception ie) {
					if (!isSelectLoop())
						break;
				}
			} while (true);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
