/*
 * Extracts a value between delimiters. The text is cut at the first endDelim character, and the
 * last startDelim-separated piece of that first segment is returned trimmed, or "" if there is
 * none; for example ("id=42;x=1", "=", ";") gives "42".
 */
package com.lordara.oppra.util;

public class ParserUtil {
    public static String parse(String data, String startDelim, String endDelim){
        return ParserUtil.parse(data,  startDelim, endDelim, false, false);
	}
        public static String parse(String data, String startDelim, String endDelim, boolean startflag, boolean endflag){
            String ret = "";
            java.util.StringTokenizer st = new java.util.StringTokenizer(data, endDelim,
            endflag);
            if (st.hasMoreTokens()) {
            String token = st.nextToken();
            java.util.StringTokenizer subst = new java.util.StringTokenizer(token, startDelim,
                startflag);
            while (subst.hasMoreTokens()) {
            ret = subst.nextToken().trim();
                }
        }
        return ret;
    }
}
