package com.lordara.util;

/**
 * Debug messages of the provider classes, written to the standard error.
 */
public class Debug {

    /**
     * Writes "[where] msg" to the standard error.
     *
     * @param where the class or step that reports
     * @param msg the message
     */
    public static void err(String where, String msg) {
        System.err.println("[" + where + "] " + msg);
    }
}
