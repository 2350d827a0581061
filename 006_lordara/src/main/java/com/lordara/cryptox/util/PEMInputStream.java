package com.lordara.cryptox.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class reads data in the privacy enhanced mail format: it skips the
 * input up to the "-----BEGIN <i>type</i>-----" line, and returns the base64
 * decoded bytes up to the matching "-----END <i>type</i>-----" line. It is
 * the reading side of <code>PEMOutputStream</code>.
 */

public class PEMInputStream extends FilterInputStream {

  /**
   * Constructs a stream reading the decoded body of the first PEM block of
   * the given type.
   * 
   * @param in the underlying input stream.
   * @param type the type of data (e.g. "CERTIFICATE").
   * @exception IOException if the input has no such block or is not base64.
   */

  public PEMInputStream(final InputStream in, final String type)
      throws IOException {
    super(null);
    String begin = "-----BEGIN " + type + "-----";
    String end = "-----END " + type + "-----";
    String line;
    while ((line = readLine(in)) != null && !line.trim().equals(begin))
      ;
    if (line == null)
      throw new IOException("no " + begin + " line");
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    while ((line = readLine(in)) != null && !line.trim().equals(end))
      body.write(line.getBytes());
    if (line == null)
      throw new IOException("no " + end + " line");
    this.in = new ByteArrayInputStream(Base64Util.decode(body.toByteArray()));
  }

  private static String readLine(final InputStream in) throws IOException {
    StringBuffer buf = new StringBuffer();
    int c;
    while ((c = in.read()) != -1 && c != '\n')
      buf.append((char) c);
    if (c == -1 && buf.length() == 0)
      return null;
    return buf.toString();
  }
}
