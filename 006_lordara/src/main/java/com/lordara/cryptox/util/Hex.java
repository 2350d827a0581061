package com.lordara.cryptox.util;

/**
 * Conversions between byte arrays and hexadecimal text, and hex dumps for
 * debugging and <code>toString</code> output.
 */

public class Hex {

  private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

  /**
   * Converts a hexadecimal string ("0A1b..") to bytes. An odd number of
   * digits is read as if a leading '0' was given.
   * 
   * @param hex the hexadecimal string.
   * @return the bytes it stands for.
   * @exception NumberFormatException if a character is not a hex digit.
   */

  public static byte[] hexToByteArray(final String hex) {
    String s = (hex.length() % 2 == 0) ? hex : "0" + hex;
    byte[] out = new byte[s.length() / 2];
    for (int i = 0; i < out.length; i++) {
      int hi = Character.digit(s.charAt(2 * i), 16);
      int lo = Character.digit(s.charAt(2 * i + 1), 16);
      if (hi < 0 || lo < 0)
        throw new NumberFormatException("not a hex string: " + hex);
      out[i] = (byte) ((hi << 4) | lo);
    }
    return out;
  }

  /**
   * Same as <code>hexToByteArray</code>.
   */

  public static byte[] parseHexaString(final String hex) {
    return hexToByteArray(hex);
  }

  /**
   * Returns the bytes as upper case hex digits without separator.
   */

  public static String dumpHex(final byte[] data) {
    if (data == null)
      return "null";
    StringBuffer buf = new StringBuffer(data.length * 2);
    for (int i = 0; i < data.length; i++)
      appendByte(buf, data[i]);
    return buf.toString();
  }

  /**
   * Returns one byte as two upper case hex digits.
   */

  public static String dumpHex(final byte b) {
    StringBuffer buf = new StringBuffer(2);
    appendByte(buf, b);
    return buf.toString();
  }

  /**
   * Returns the bytes as upper case hex digits, the given separator between
   * two bytes.
   */

  public static String dumpHex(final byte[] data, final char sep) {
    if (data == null)
      return "null";
    StringBuffer buf = new StringBuffer(data.length * 3);
    dumpHex(buf, data, 0, data.length, sep);
    return buf.toString();
  }

  /**
   * Appends <code>len</code> bytes of <code>data</code> from
   * <code>off</code> to <code>buf</code>, the separator between two bytes.
   */

  public static void dumpHex(final StringBuffer buf, final byte[] data,
      final int off, final int len, final char sep) {
    for (int i = off; i < off + len; i++) {
      if (i > off)
        buf.append(sep);
      appendByte(buf, data[i]);
    }
  }

  /**
   * Dumps the bytes 16 to a line, separated by spaces.
   */

  public static String prettyDump(final byte[] data) {
    return prettyDump(data, 48, ' ', 0);
  }

  /**
   * Dumps the bytes on lines of at most <code>width</code> characters, three
   * characters a byte (two digits and the separator).
   */

  public static String prettyDump(final byte[] data, final int width,
      final char sep) {
    return prettyDump(data, width, sep, 0);
  }

  /**
   * Dumps the bytes on lines of at most <code>width</code> characters, three
   * characters a byte, each line indented by <code>level</code> steps (see
   * <code>StringUtil.indent</code>). The last line has no line break.
   */

  public static String prettyDump(final byte[] data, final int width,
      final char sep, final int level) {
    int perLine = Math.max(1, width / 3);
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < data.length; i += perLine) {
      if (i > 0)
        buf.append('\n');
      StringUtil.indent(buf, level);
      dumpHex(buf, data, i, Math.min(perLine, data.length - i), sep);
    }
    return buf.toString();
  }

  /**
   * Returns the bytes as lower case hex digits without separator, or null
   * for no or an empty array.
   */

  public static String byteArrayToHex(final byte[] data) {
    if (data == null || data.length == 0)
      return null;
    return dumpHex(data).toLowerCase();
  }

  /**
   * Returns the 8 bytes of a long, most significant first.
   */

  public static byte[] longToByteArray(final long value) {
    byte[] out = new byte[8];
    for (int i = 0; i < 8; i++)
      out[i] = (byte) (value >>> (56 - 8 * i));
    return out;
  }

  /**
   * Returns the bytes without their leading zero bytes (as the sign byte of
   * <code>BigInteger.toByteArray()</code>).
   */

  public static byte[] removeZero(final byte[] data) {
    int i = 0;
    while (i < data.length && data[i] == 0)
      i++;
    byte[] out = new byte[data.length - i];
    System.arraycopy(data, i, out, 0, out.length);
    return out;
  }

  private static void appendByte(final StringBuffer buf, final byte b) {
    buf.append(DIGITS[(b >> 4) & 0x0f]);
    buf.append(DIGITS[b & 0x0f]);
  }
}
