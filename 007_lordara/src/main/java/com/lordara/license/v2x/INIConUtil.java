/*
 * Gives static console helpers that print prompts and read replies through one input handle and
 * one output handle shared by every caller. setIO must run before any other method, because each
 * one uses those static fields directly. Each helper prints the stack trace of any failure and
 * rethrows it as a RuntimeException carrying only the message text. The prompting helpers loop
 * until they get acceptable input: a Y or N answer, or a non-blank line.
 */
package com.lordara.license.v2x;

import com.lordara.license.cons.InputHandle;
import com.lordara.license.cons.OutputHandle;

import java.io.IOException;
import java.util.List;

class INIConUtil {
    static InputHandle in;
    static OutputHandle out;

    public static void setIO(InputHandle inhandle,
                             OutputHandle outhandle) {
        in = inhandle;
        out = outhandle;
    }

    /**
     * Null or whitespace-only text counts as no input.
     */
    public static boolean hasInput(String input) {
        if (input == null) {
            return false;
        }
        if (input.trim().equals("")) {
            return false;
        }
        return true;
    }

    public static boolean isSelectedYes(String question) {
        try {
            String q = question + "(Y/N):";
            // Repeats the question until the trimmed reply is Y or N in either case. If readLine
            // returns null, trim throws and the loop ends in a RuntimeException.
            for (;;) {
                out.print(q);
                String reply = in.readLine();
                if (reply.trim().toUpperCase().equals("Y")) {
                    return true;
                } else if (reply.trim().toUpperCase().equals("N")) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Although IOException is declared, every failure is converted to a RuntimeException instead.
     */
    public static void print(String str) throws IOException {
        try {
            out.print(str);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    public static void println(String str) {
        try {
            out.println(str);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    public static void printEnter(String str) {
        try {
            // A null message prints a default prompt; the line read afterwards is discarded, so
            // this only pauses for Enter.
            if (str == null) {
                out.print("Enter 키를 누르십시오.");
            } else {
                out.print(str);
            }
            in.readLine();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    public static String getInput(String str) {
        try {
            out.print(str + " : ");
            String input = in.readLine();
            return input;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Copies the list into a String array and uses the array version, so entries must be Strings.
     */
    public static int getSelected(List strings) {
        return getSelected((String[]) strings.toArray(new String[strings.size()]));
    }

    public static int getSelected(String[] strings) {
        for (int i = 0; i < strings.length; i++) {
            println("\t -> (" + (i + 1) + ") " + strings[i]);
        }
        String inputStr = getInput("선택");
        try {
            // Returns a 0-based index. With three choices, input "2" gives 1, while "0", "4" or
            // non-numeric text make the parse or array access throw and yield -1.
            int i = Integer.parseInt(inputStr) - 1;
            // fails for an out-of-range index or an empty entry
            strings[i].substring(0);
            return i;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getInput(String str, String errorMessage) {
        try {
            String input;
            // Asks again, printing errorMessage each time, until hasInput accepts the reply, so
            // the result is never null or blank.
            for (;;) {
                input = getInput(str);
                if (hasInput(input)) {
                    break;
                } else {
                    println(errorMessage);
                }
            }
            return input;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }
}
