/*
 * A console selection list in which items registered with a prompt text ask for a second,
 * free-text value after being chosen. tooltipList maps each such item to its prompt, and valueList
 * maps an item to the value typed for it; getSelectedValue looks up the value of the current
 * selection. focusEvent prints the numbered items, reads a number, updates the selection and then
 * notifies the action listener, except for the item added by addNoneList, which clears the
 * selection.
 */
package com.lordara.license.v2x;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.Combo;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.OutputHandle;

import java.io.IOException;
import java.util.HashMap;

/** 
 * 콤보박스를 구현한다.<br>
 * 
 * <br>
 * <pre>
 * - 입력체크기능 탑재
 * </pre>
 */

class ComboCheckInput extends Combo {
	
	/** 리스트별 입력값 */
	HashMap valueList		= null;
	
	/** 리스트값 (ToolTip) */
	HashMap tooltipList		= null;
	
	/** 특수항목(none값) */
	String 	noneItem		= null;
	
	/** 공백스킵 */
	boolean isIgnoreSpace	= false;
	
	public ComboCheckInput(String contextname) {
		super(contextname);
		valueList	= new HashMap();
		tooltipList	= new HashMap();
	}
	
	public ComboCheckInput(String contextname, String tooltip) {
		this(contextname);
		setTooltip(tooltip);
	}
	
	/** 특수항목(none값) 추가 */
	public void addNoneList(String noneItem) {
		// The none item is added without a prompt, so choosing it takes the no-prompt branch in
		// focusEvent and clears the selection.
		addList(noneItem);
		this.noneItem	= noneItem;
	}
	
	/** 해당값의 ToolTip 리턴 */
	public String getToolTip(String value) {
		return (String)tooltipList.get(value);
	}
	
	public void addList(String value, String tool) {
		super.addList(value);
		tooltipList.put(value,tool);
	}
	
	/** 선택된 value값 리턴 */
	public String getSelectedValue() {
		
		String selItem	= getSelected();
		if(selItem == null)		return 	null;
		
		// Returns null when the selected item has no value stored yet.
		return (String)valueList.get(selItem);
	}
	
	/** 선택된 value값 설정 */
	public void setSelectedValue(String value) {
		
		String selItem	= getSelected();
		// Without a current selection the value is dropped, so callers must select first.
		if(selItem == null)		return;
		
		valueList.put(selItem,value);
	}
	
	/** 
	 * 각 LIST가 가지는 value값 설정 
	 */
	public void setListValue(String key, String value) {
		valueList.put(key,value);
	}	
	
	public void setIgnoreSpace(boolean spaceSkip) {
		this.isIgnoreSpace = spaceSkip;
	}
	
	/** Selected항목
	 * (Cmd) : value			- 상태표시
	 * (Cmd) : value : input	- 값표시시
	 */
	public void print(OutputHandle handle) throws IOException {
		if(isValuePrint()) {
			// Prints "name : selected" or "name : selected : value", with an empty selected part
			// when nothing is chosen.
			handle.print(getName()+" : "+(getSelected()==null?"":getSelected()));
			if(getSelectedValue() != null) handle.print(" : "+getSelectedValue());
		}
		/** 기존 */
		else
			super.print(handle);
	}
	
	public void focusEvent(ActionEvent e) {
		
		ConsoleSystem cs	= e.getSystem();
		try {
			
			// With no items there is nothing to show, so focus returns without reading input.
			if(getList()==null || getList().size()<1)	return;
			
			while(true) {
				String val	= "";
				if(getSelected() != null) val	= getSelected();
				
				String val2	= getSelectedValue();
				
				String input = getName()+" : "+val;
				if(val2 != null) input += " : "+val2;
				
				if(getTooltip() != null) cs.getOutputHandle().println(getTooltip());
				cs.getOutputHandle().println(input);
				
				for(int i=0;i<getList().size();i++) {
					cs.getOutputHandle().println("\t -> ("+(i+1)+") "+getList().get(i));
				}
				cs.getOutputHandle().print("선택 : ");
				String	temp = (String)cs.getInputHandle().readLine();
				
				try {
					// The typed number is 1-based: typing 2 gives index 1, the second item; a
					// non-number or out-of-range number throws and lands in the catch below.
					int result = Integer.parseInt(temp);
					result -= 1;
					
					String selectItem = (String)getList().get(result);
					
					String tool	= getToolTip(selectItem);
					if(tool == null) {
						/** NONE값을 선택한 경우는 선택해제한다. */
						if(noneItem!=null && selectItem.equals(noneItem))	{
							// Choosing the none item clears the selection and does not notify the
							// listener.
							setSelected(-1);
							break;
						}
						
						// setSelected receives the typed 1-based number, while getList uses result
						// as a 0-based index.
						setSelected(result+1);
						
						/** 일반선택무조건 Result리턴 */
						try {
							if(getActionListener() != null) 
								this.getActionListener().actionPerformed(new ActionEvent(e.getSystem(),this,null)); 
						}
						catch(Exception ex) { ex.printStackTrace();}	
						break;
					}
					
					/* ToolTip이 있는경우는 다시한번 입력을 받아줘야 한다. */
					cs.getOutputHandle().println(tool);
					
					cs.getOutputHandle().print(selectItem+" : ");
					temp = (String)cs.getInputHandle().readLine();
					
					/** 해당값 입력여부 체크 */
					String trim = temp.trim();
					// A blank answer with isIgnoreSpace set leaves selection and value unchanged;
					// otherwise an empty string is stored as the value.
					if(trim.equals("") && isIgnoreSpace)		break;
					
					// The selection must be set before setSelectedValue, which stores the value
					// under whichever item is currently selected.
					setSelected(result+1);
					setSelectedValue(trim);
					
					/** 입력값과 함께 Result리턴 */
					try {
						// The listener receives the untrimmed text, while the stored value is
						// trimmed.
						if(getActionListener() != null) 
							this.getActionListener().actionPerformed(new ActionEvent(e.getSystem(),this,temp)); 
					}
					catch(Exception ex) { ex.printStackTrace();}	
					break;
				}
				catch(Exception ee) {
					// An invalid choice ends focus unless isSelectLoop is true, in which case the
					// list is shown again.
					if(isSelectLoop() == false) break;
					else continue;
				}
			}
			
		}
		catch(Exception ex) { ex.printStackTrace(); }	
	}
	
}
