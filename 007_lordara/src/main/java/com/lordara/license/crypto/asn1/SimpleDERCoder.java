/*
 * Reads DER headers from a stream: decodeTagAndLength stores the tag and the length in fields, and
 * getOctets(), skipValue, getTag and getLength then act on that last decoded header.
 * decodeTagAndLength must therefore be called before any of them.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SimpleDERCoder {
  protected InputStream input = null;

  protected int tag;
  protected int valueLength;

  public static final int TAG_CONSTRUCTED = 0x20;
  public static final int INDEF_LEN = -1;

  public SimpleDERCoder(InputStream is) {
    input = is;
  }

  public SimpleDERCoder(byte[] inp) {
    this(new ByteArrayInputStream(inp));
  }

  /**
   * Throws instead of returning -1 when the stream has ended.
   */
  public int getOctet() throws IOException {
    int flag = 0;
    flag = input.read();
    if (flag < 0) { throw new IOException("flag is -1"); }
    return flag;
  }

  public byte[] getOctets(int len) throws IOException {
    byte[] val = new byte[len];

    int ofs = 0;
    int cnt = 0;
    int rem = len;

    // read() may return fewer bytes than requested, so keep reading until full or end of stream
    while (rem > 0) {
      cnt = input.read(val, ofs, rem);
      // If the stream ends early, the unread tail of the array stays zero.
      if (cnt < 0) break;
      ofs += cnt;
      rem -= cnt;
    }

    return val;
  }

  public byte[] getOctets() throws IOException {
    return getOctets(valueLength);
  }

  public boolean decodeTagAndLength() throws IOException {
    int flag = 0;
    int lenBytes = 0;

    // Reads a single-byte tag only.
    tag = getOctet();

    flag = getOctet();

    if (flag == 0x80) {
      valueLength = INDEF_LEN;
      throw new IOException("Idefinite length not support");
    }

    // Short form keeps lengths below 0x80 as they are; in long form the low 7 bits give the count
    // of length bytes, so 0x82 0x01 0x00 gives 256.
    if ((flag & 0x80) == 0) {
      valueLength = flag;
    } else {
      valueLength = 0;
      lenBytes = flag & 0x7f;
      for (int n = 0; n < lenBytes; n++) {
        int temp = getOctet();
        valueLength <<= 8;
        valueLength |= temp;
      }
    }
    return true;
  }

  public void skip() throws IOException {
    decodeTagAndLength();
    skipValue();
  }

  public void skipValue() throws IOException {
    input.skip(valueLength);
  }

  public int getTag() {
    return tag;
  }

  public int getLength() {
    return valueLength;
  }

}
