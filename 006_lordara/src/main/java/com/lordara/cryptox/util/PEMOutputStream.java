package com.lordara.cryptox.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is an implementation of the <code>OutputStream</code> class that
 * buffers outgoing bytes, encodes them in base64, and writes them in the
 * privacy enhanced mail format. The <code>OutputStream</code> given to the
 * constructor is the underlying stream the encoded data is written to.
 */

public class PEMOutputStream extends FilterOutputStream {
  /**
   * Output buffer for base64 encoding.
   */

  private byte[] outbuf = new byte[4];

  /**
   * To buffer 3 bytes before outputting as the encoded representation.
   */

  private byte[] inbuf = new byte[3];

  /**
   * Count of bytes waiting in inbuf. It stays between 0 and 2 between calls, because a third byte
   * triggers encoding and a reset to 0.
   */
  private int inbufPos = 0;

  /**
   * Encoded characters on the current output line. It is reset after each newline, so lines hold
   * at most 64 characters.
   */
  private int chrCnt = 0;

  /**
   * the header of PEM type.
   */

  private byte[] header;

  /**
   * The footer of PEM type.
   */

  private byte[] footer;

  /**
   * Constructs a base64 encode and write to the output stream.
   * 
   * @param out the underlying output stream to use.
   * @param type the type of data.
   */

  public PEMOutputStream(final OutputStream out, final String type)
      throws IOException {
    // The header goes straight to the underlying stream before any data is written.
    super(out);
    String t = new String("-----BEGIN " + type + "-----\n");
    header = t.getBytes();
    t = new String("-----END " + type + "-----\n");
    footer = t.getBytes();

    // write header
    out.write(header);
  }

  /**
   * Constructs a base64 encode and write to the output stream.
   * 
   * @param out the underlying output stream to use.
   */

  public PEMOutputStream(final OutputStream out) throws IOException {
    // No header or footer is produced here. Both stay null, so flush writes the base64 body and a
    // newline but no footer.
    super(out);
  }

  /**
   * Write the encoded representation of the specified byte on this output
   * stream.
   * 
   * @param b the byte of information to be written.
   * @exception IOException if the underlying output stream throws
   *              <code>IOException</code>.
   */

  @Override
  public void write(final int b) throws IOException {
    // Only the low 8 bits of the int are kept, as OutputStream's single-byte contract requires.
    inbuf[inbufPos] = (byte) (b & 0xff);
    inbufPos++;

    if (inbufPos >= inbuf.length) {
      Base64Util.encodeBlock(inbuf, 4, outbuf);
      out.write(outbuf, 0, 4);

      // Each full 3-byte group gives 4 characters. 16 groups, or 48 input bytes, reach 64
      // characters and end the line.
      chrCnt += 4;
      inbufPos = 0;

      // lets add an end of line
      if (chrCnt == 64) {
        out.write('\n');
        chrCnt = 0;
      }
    }
  }

  /**
   * Writes the encoded representation of the bytes on this output stream.
   * 
   * @param b the data to be written.
   * @exception IOException if the underlying output stream throws
   *              <code>IOException</code>.
   */

  @Override
  public void write(final byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  /**
   * Writes the encoded representation of the given range of bytes on this
   * output stream.
   * 
   * @param b the data to be written.
   * @param off the start to write.
   * @param len the length of bytes to write.
   * @exception IOException if the underlying output stream throws
   *              <code>IOException</code>.
   */

  @Override
  public void write(final byte[] b, final int off, final int len)
      throws IOException {
    // Every byte goes through write(int), so grouping and line breaks stay the same however the
    // data is split across calls.
    for (int i = off; i < off + len; i++)
      write(b[i]);
  }

  /**
   * Flush the internal buffer, write out the footer. This method must always be
   * called after using this stream.
   * 
   * @exception IOException if the underlying output stream throws
   *              <code>IOException</code>.
   */

  @Override
  public void flush() throws IOException {
    // flush out any remaining bytes and then the stream
    if (inbufPos > 0) {
      // A final group of only 1 or 2 bytes is still written as a full 4-character block.
      Base64Util.encodeBlock(inbuf, inbufPos, outbuf);
      out.write(outbuf, 0, 4);
      inbufPos = 0;
    }

    out.write('\n');

    // out the footer
    if (footer != null) {
      out.write(footer);
      // The footer is cleared so that later flush calls, including the one from close, never write
      // it a second time.
      footer = null;
    }
  }

  /**
   * Close the stream, first flushing it. Call the close method on the
   * underlying output stream.
   * 
   * @exception IOException if the underlying output stream throws
   *              <code>IOException</code>.
   */

  @Override
  public void close() throws IOException {
    // FilterOutputStream.close flushes before closing the underlying stream, so any pending bytes
    // and the footer are written first.
    super.close();
    inbufPos = 0;
  }
}
