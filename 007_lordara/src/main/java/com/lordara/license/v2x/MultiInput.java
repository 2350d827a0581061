/*
 * Console component that holds an editable list of strings and listens for its own focus event. On
 * focus it loops: it prints the tooltip, the name and the numbered items, then reads a line. An
 * empty line ends the loop, a valid item number lets the user delete or edit that item, and any
 * other input is added as a new item and reported to the action listener.
 */
package com.lordara.license.v2x;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.Component;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.FocusListener;
import com.lordara.license.cons.InputHandle;
import com.lordara.license.cons.OutputHandle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MultiInput extends Component implements FocusListener {

    public MultiInput(String name) {
        this.setName(name);
        this.addFocusListener(this);
    }

    public MultiInput(String name, String t) {
        this.setName(name);
        this.setTooltip(t);
        this.addFocusListener(this);
    }

    /**
     * getInputList returns this live list, so the edits made in focusEvent change it directly.
     */
    ArrayList inputList = new ArrayList();

    public void setInput(List list) {
        inputList.clear();
        for (int i = 0; i < list.size(); i++) {
            // Stores each element's toString, and replaces any previous contents.
            inputList.add(list.get(i).toString());
        }
    }

    public void setInput(String[] list) {
        inputList.clear();
        for (int i = 0; i < list.length; i++) {
            inputList.add(list[i]);
        }
    }

    public List getInputList() {
        return inputList;
    }

    /**
     * Returns a copy as an array, so changes to it do not reach the list.
     */
    public String[] getInputListString() {
        String[] list = new String[inputList.size()];
        inputList.toArray(list);
        return list;
    }

    public void print(OutputHandle oh) throws IOException {
        oh.print(getName());
        String[] dsList = getInputListString();
        for (int i = 0; i < dsList.length; i++) {
            oh.print("\n\t-> " + dsList[i]);
        }
    }

    public void focusEvent(ActionEvent e) {

        ConsoleSystem cs = e.getSystem();
        InputHandle ih = cs.getInputHandle();
        OutputHandle oh = cs.getOutputHandle();

        try {
            while (true) {

                if (getTooltip() != null)
					oh.println("\t" + getTooltip());
                oh.println("\t" + getName());
                List dsList = getInputList();

                for (int i = 0; i < dsList.size(); i++)
                    oh.println("\t\t ->(" + (i + 1) + ")"
                             + dsList.get(i));

                oh.print("\t\t ->");
                String ds = ih.readLine();
                if (ds.trim().equals(""))
				{
					break;
				}
				try
				{
					int inx = 0;
					// Input "2" selects index 1; a number outside the list, such as "0", makes get
					// throw, and the catch then adds "0" as a new item, just as it does with text
					// that is not a number.
					inx = Integer.parseInt(ds) - 1;
					String item = (String) dsList.get(inx);
					oh.print("삭제(D), 편집(E), 취소(입력없이Enter):");
					String d = ih.readLine().trim().toUpperCase();
					if (d.equals("D"))
					{
						dsList.remove(item);
					} else if (d.equals("E"))
					{
						oh.print("\t\t ->");
						ds = ih.readLine();
						// An empty edit keeps the old value.
						if (!ds.trim().equals(""))
						{
							dsList.set(inx, ds);
						}
					}
				} catch (Exception exception)
				{
					// 번호가 아닌 입력은 새 항목으로 추가한다.
					dsList.add(ds);
					// The listener is told only about additions, not about deletions or edits.
					if (getActionListener() != null) {
                        getActionListener().actionPerformed(
                            new ActionEvent(e.getSystem(), this, ds));
                    }
				}
            }
        } catch (Exception ex) {
            // Any error outside the item handling, such as a failed read, ends the loop and prints
            // its trace.
            ex.printStackTrace();
        }
    }
}
