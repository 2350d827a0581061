package com.lordara.cryptox.util;

/**
 * String helpers for the <code>toString</code> dumps of the ASN.1, X.509 and
 * key classes.
 */

public class StringUtil {

  /**
   * Appends <code>n</code> steps of indentation (four spaces each) to the
   * buffer.
   * 
   * @param buf target buffer.
   * @param n size of indentation.
   */

  public static void indent(final StringBuffer buf, final int n) {
    for (int i = 0; i < n; i++)
      buf.append("    ");
  }
}
