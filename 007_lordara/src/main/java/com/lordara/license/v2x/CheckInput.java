/*
 * An Input whose blank or whitespace-only value is stored and reported as null. On focus, an empty
 * field goes straight to normal input, while an existing value first asks to delete it (D), edit
 * it (E) or keep it (Enter or any other text).
 */
package com.lordara.license.v2x;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.Input;

/**
 * 공백 입력을 null로 처리하는 Input <br>
 * 기존 입력값이 있으면 삭제/편집/취소를 선택하게 한다.<br>
 */

class CheckInput extends Input {
	
	public CheckInput(String name) {
		super(name);
	}
	
	public CheckInput(String name, String tooltip) {
		super(name,tooltip);
	}
	
	public void setInput(String input) {
		// Trimming is only for the test; non-blank input is passed on unchanged, spaces included.
		if(input != null && input.trim().equals("")) input = null;
		super.setInput(input);
	}
	
	public String getInput() {
		String ret = super.getInput();
		// Normalizes again, so a blank value held by the parent is still returned as null.
		if(ret != null && ret.trim().equals("")) ret = null;
		return ret;
	}
	
	public void focusEvent(ActionEvent e) {
		
		ConsoleSystem cs	= e.getSystem();
		try {
			String oldinput = getInput();
			if(oldinput == null) {
				super.focusEvent(e);	
			}
			else if(oldinput.trim().equals("")){
				super.focusEvent(e);	
			}
			else {
				
				cs.getOutputHandle().print(	"삭제(D), 편집(E), 취소(입력없이Enter):");
				// The answer is trimmed and upper-cased, so "d" and " D " both delete.
				String cmd	= cs.getInputHandle().readLine().trim().toUpperCase();
				
				/* 삭제 */
				if(cmd.equals("D")) {
					// After deleting, the listener, if set, is notified with an empty string as
					// its value.
					setInput(null);
					if(this.getActionListener() != null) 
						this.getActionListener().actionPerformed(new ActionEvent(e.getSystem(),this,""));
				}
				/* 편집 */
				else if(cmd.equals("E")) {
					super.focusEvent(e);
				}
			}
			
		}
		catch(Exception ex) { ex.printStackTrace(); }	
	}
	
}
