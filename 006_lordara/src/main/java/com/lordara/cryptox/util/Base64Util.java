package com.lordara.cryptox.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base64 (RFC 2045 alphabet, '=' padding) encoding and decoding.
 */

public class Base64Util {

  private static final byte[] ALPHABET =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
          .getBytes();

  /**
   * Encodes the data, with a line break after each 64 characters.
   */

  public static byte[] encode(final byte[] data) throws IOException {
    return encode(data, true);
  }

  /**
   * Encodes the data.
   * 
   * @param data the bytes to encode.
   * @param lineBreak whether to put a line break after each 64 characters.
   * @return the base64 characters.
   */

  public static byte[] encode(final byte[] data, final boolean lineBreak)
      throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] in = new byte[3];
    byte[] block = new byte[4];
    for (int i = 0; i < data.length; i += 3) {
      int len = Math.min(3, data.length - i);
      System.arraycopy(data, i, in, 0, len);
      encodeBlock(in, len, block);
      if (lineBreak && i > 0 && i % 48 == 0)
        out.write('\n');
      out.write(block);
    }
    return out.toByteArray();
  }

  /**
   * Encodes one block of three bytes into four characters.
   * 
   * @param in the block; only the first <code>len</code> bytes count.
   * @param len the number of bytes in the block (3 or more for a full
   *          block); a shorter block is padded with '='.
   * @param out receives the four characters.
   */

  public static void encodeBlock(final byte[] in, final int len,
      final byte[] out) {
    int b0 = in[0] & 0xff;
    int b1 = (len > 1) ? in[1] & 0xff : 0;
    int b2 = (len > 2) ? in[2] & 0xff : 0;
    out[0] = ALPHABET[b0 >> 2];
    out[1] = ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)];
    out[2] = (len > 1) ? ALPHABET[((b1 & 0x0f) << 2) | (b2 >> 6)] : (byte) '=';
    out[3] = (len > 2) ? ALPHABET[b2 & 0x3f] : (byte) '=';
  }

  /**
   * Decodes base64 characters; white space is skipped.
   * 
   * @exception IOException if a character is not base64.
   */

  public static byte[] decode(final byte[] data) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int bits = 0;
    int nbits = 0;
    for (int i = 0; i < data.length; i++) {
      int c = data[i];
      if (c == '=')
        break;
      if (c == ' ' || c == '\t' || c == '\r' || c == '\n')
        continue;
      int v = valueOf(c);
      if (v < 0)
        throw new IOException("invalid base64 character: " + (char) c);
      bits = (bits << 6) | v;
      nbits += 6;
      if (nbits >= 8) {
        nbits -= 8;
        out.write((bits >> nbits) & 0xff);
      }
    }
    return out.toByteArray();
  }

  /**
   * Decodes the base64 characters of the input stream to the output stream.
   */

  public static void decode(final InputStream in, final OutputStream out)
      throws IOException {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] b = new byte[1024];
    int n;
    while ((n = in.read(b)) > 0)
      buf.write(b, 0, n);
    out.write(decode(buf.toByteArray()));
  }

  private static int valueOf(final int c) {
    if (c >= 'A' && c <= 'Z')
      return c - 'A';
    if (c >= 'a' && c <= 'z')
      return c - 'a' + 26;
    if (c >= '0' && c <= '9')
      return c - '0' + 52;
    if (c == '+')
      return 62;
    if (c == '/')
      return 63;
    return -1;
  }
}
