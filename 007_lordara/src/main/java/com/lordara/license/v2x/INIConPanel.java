/*
 * Runs an abstract numbered console menu screen that reads one line of input per action and either
 * handles a navigation letter or picks a listed component by its number. Every panel made through
 * createPanel is appended to one static list shared by all panels, with the root at index 0. That
 * list drives the breadcrumb in the header and the moves back to the previous or root panel. Input
 * whose event source is this panel is handled here, and events from other sources go to the
 * subclass's childAction. Call createPanel at least once before moveRoot, which reads index 0
 * unconditionally.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ActionListener;
import com.lordara.license.cons.Component;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.Menu;
import com.lordara.license.cons.OutputHandle;
import com.lordara.license.cons.Panel;
import com.lordara.license.cons.PanelDecor;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

abstract class INIConPanel extends Panel implements ActionListener, PanelDecor {
    /**
     * Holds the spaces printed before each numbered line in printComponents; the constructor sets
     * it to two spaces.
     */
    public String leftMargin = "";

    /**
     * Is the navigation path as one list across every panel instance: createPanel appends,
     * movePrevious removes the current panel, and moveRoot cuts back to the first entry.
     */
    private static Vector tree = new Vector();

    protected INIConPanel(String name) {
        super(name);
        // Registers the panel as its own listener, so input typed on this screen arrives in
        // actionPerformed with this panel as the source.
        addActionListener(this);
        setLeftMargin(2);
        this.setDecor(this);
    }
    public abstract void childAction(ActionEvent e);

    public void actionPerformed(ActionEvent e) {
        // Events raised by child components rather than by the panel itself go to the subclass
        // hook and skip the menu handling below.
        if (e.getSource().equals(this) == false) {
            childAction(e);
            return;
        }
        String input = e.getInput();
        {
            // Letter commands are trimmed and matched without regard to case, so " p " moves back
            // like "P".
            String inputUp = input.trim().toUpperCase();
            if (inputUp.equals("Q")) {
                System.exit(0);
            } else if (inputUp.equals("P")) {
                this.movePrevious(e.getSystem());
                return;
            } else if (inputUp.equals("M")) {
                this.moveRoot(e.getSystem());
                return;
            } else if (inputUp.equals("H")) {
                // H does not return, so after help ends the letter reaches parseInt, fails, and
                // the outer empty catch ignores it.
                helpMode(e.getSystem());
            }
        }
        try {
            // Numbers are 1-based to match printComponents' labels; input "3" selects component
            // index 2. Text that is not a number ends in the outer catch and is ignored.
            int kind = Integer.parseInt(input);
            int selected = kind - 1;
            Component comp = getComponentAt(selected);
            // A Menu gets a new event with itself as source and the original input text, and a
            // listener that throws only has its stack trace printed.
            if (comp instanceof Menu) {
                ActionListener listener = comp.getActionListener();
                try {
                    if (listener != null) {
                        listener.actionPerformed(new ActionEvent(e.
                                getSystem(),
                                comp, e.getInput()));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    Component comp2 = getComponentAt(selected);
                    // A component that is not a Menu is notified through its focus listener with a
                    // null input, and any failure there is printed rather than rethrown.
                    comp2.getFocusListener().focusEvent(new ActionEvent(e.getSystem(), comp2, null));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Creates the panel by reflection with a no-argument constructor and appends it to the shared
     * path only on success. Any failure, including a class that is not an INIConPanel, prints the
     * trace and returns null with the path unchanged.
     */
    public static INIConPanel createPanel(Class inipanel) {
        INIConPanel p = null;
        try {
            p = (INIConPanel) inipanel.newInstance();
            tree.add(p);
            return p;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void moveRoot(ConsoleSystem system) {
        INIConPanel rootPanel = (INIConPanel) tree.get(0);
        if (tree.size() > 1) {
            // Removes from the end down to index 1 so each removal leaves the lower indices in
            // place, leaving only the root.
            for (int i = tree.size() - 1; i >= 1; i--) {
                tree.remove(i);
            }
        }
        system.setPanel(rootPanel);
    }

    public void movePrevious(ConsoleSystem system) {
        Object cur = system.getPanel();
        if (cur instanceof INIConPanel == false) {
            return;
        }
        INIConPanel curPanel = (INIConPanel) cur;
        // With a path of A, B, C and C shown, index 2 is removed and B at index 1 is shown; at the
        // root (index 0) nothing changes.
        int selected = tree.indexOf(curPanel);
        if (selected == 0) {
            return;
        }
        tree.remove(selected);
        INIConPanel previous = (INIConPanel) tree.get(selected - 1);
        system.setPanel(previous);
    }

    private static String getCurrentDate() {
        Date currentTime = new Date();
        KSDateFormat formatter = new KSDateFormat(
                "yyyy-MM-dd a hh:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * The breadcrumb appends " ->" and the name of every panel on the path in order, for example "
     * ->Main ->Products" two levels deep.
     */
    public String getHeadString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n\n\n\n\n SAMPLECO LicenseToolkit v1.0");
        buffer.append("    ");
        buffer.append(getCurrentDate());
        buffer.append(
                "\n -------------------------------------------------------\n" +
                " (H)Help, (M)Main Menu, (P)Previous Menu, (Q)Quit\n" +
                " -------------------------------------------------------\n" +
                " ");
        for (int i = 0; i < tree.size(); i++) {
            buffer.append(" ->" + ((Panel) tree.get(i)).getName());
        }
        buffer.append(
                "\n -------------------------------------------------------\n");
        return buffer.toString();
    }

    public String getInputReadyString() {
        return " 입력 : ";
    }

    /**
     * Builds a string of len spaces; zero or a negative length gives an empty margin.
     */
    public void setLeftMargin(int len) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
            buffer.append(" ");
        }
        leftMargin = buffer.toString();
    }

    protected void printComponents(OutputHandle out) throws IOException {
        int size = this.getComponentSize();
        for (int i = 0; i < size; i++) {
            out.print(leftMargin);
            // Prints the 1-based position that actionPerformed subtracts one from to find the
            // component again.
            out.print("(" + (i + 1) + ") ");
            Component component = getComponentAt(i);
            component.print(out);
            out.println("");
        }
        out.println("");
    }

    /**
     * Default help just waits for Enter. It goes through INIConUtil, so INIConUtil.setIO must have
     * been called first.
     */
    public void helpMode(ConsoleSystem system) {
        try {
            INIConUtil.
                    printEnter("지정된 도움말이 없습니다.\nEnter 키를 입력하십시오.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
