package com.lordara.cryptox.util;

/**
 * Orders and compares byte arrays, for example the DER encodings of the
 * elements of a SET OF.
 */

public class ArrayComparator {

  /**
   * Compares two byte arrays as unsigned octets, byte by byte; where one is a
   * prefix of the other the shorter one comes first.
   * 
   * @return a negative number, zero or a positive number as <code>a</code>
   *         is less than, equal to or greater than <code>b</code>.
   */

  public static int compare(final byte[] a, final byte[] b) {
    int n = Math.min(a.length, b.length);
    for (int i = 0; i < n; i++) {
      int d = (a[i] & 0xff) - (b[i] & 0xff);
      if (d != 0)
        return d;
    }
    return a.length - b.length;
  }

  /**
   * Returns whether both arrays hold the same bytes.
   */

  public static boolean equals(final byte[] a, final byte[] b) {
    return java.util.Arrays.equals(a, b);
  }
}
