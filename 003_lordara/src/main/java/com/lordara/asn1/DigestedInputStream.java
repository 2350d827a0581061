/*
 * Input stream with its own pushback buffer that can feed the bytes it reads into a stack of
 * MessageDigest arrays. After pushMessageDigest and digestStart, each byte newly taken from the
 * underlying stream updates every digest in every pushed array. Bytes served from the pushback
 * buffer are not digested on read; those pending when digestStart runs are fed in once at that
 * moment. digestStop turns digesting off for the whole stack.
 */
package com.lordara.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.security.MessageDigest;
import java.util.Stack;

public class DigestedInputStream extends PushbackInputStream
{
  /**
   * The pushback buffer.
   */
  protected byte[] buf;

  /**
   * The pointer on pushback buffer.
   */
  protected int pos;

  /**
   * Each stacked array is one group of digests that are updated together.
   */
  private Stack digests;
  private int nesting;
  private boolean digesting;

  /**
   * Pushback capacity is size bytes. pos starts at size, meaning nothing is pushed back, and
   * unread fills the buffer from the end downward.
   */
  public DigestedInputStream(InputStream in, int size)
  {
    super(in);
    if (size <= 0)
    {
      throw new IllegalArgumentException("size <= 0");
    }
    this.buf = new byte[size];
    this.pos = size;

    digests = new Stack();
    digesting = false;

  }

  public DigestedInputStream(InputStream in)
  {
    this(in, 1);
  }

  /**
   * Reads the next byte of data from the stream.
   */
  public int read() throws IOException
  {
    if (in == null)
    {
      throw new IOException("Stream closed");
    }
    // Pushed-back bytes are returned first without digesting, so a byte that is read, unread and
    // read again is counted once.
    if (pos < buf.length)
    {
      return buf[pos++] & 0xff;
    }
    int out = super.read();
    if (digesting && out != -1)
    {
      try
      {
        // Every digest of every array on the stack is updated, not only the top array; a digest
        // failure is rethrown as IOException.
        for (int i = 0; i < digests.size(); i++)
        {
          MessageDigest[] dig = (MessageDigest[])digests.elementAt(i);
          for (int j = 0; j < dig.length; j++)
          {
            dig[j].update((byte) out);
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        throw new IOException(e.toString());
      }
    }
    return out;
  }

  /**
   * Reads the specified amount of data from the InputStream.
   */
  public int read(byte[] b, int off, int len) throws IOException
  {
    if (in == null)
    {
      throw new IOException("Stream closed");
    }
    if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length)
        || ((off + len) < 0))
    {
      throw new IndexOutOfBoundsException();
    }
    else if (len == 0)
    {
      return 0;
    }

    // Example: with 2 pushed-back bytes and len 5, those 2 are copied, up to 3 more are read at
    // off+2, and only the fresh bytes are digested.
    int avail = buf.length - pos;
    if (avail > 0)
    {
      if (len < avail)
      {
        avail = len;
      }
      System.arraycopy(buf, pos, b, off, avail);
      pos += avail;
      off += avail;
      len -= avail;
    }
    if (len > 0)
    {
      int in_Cnt = super.read(b, off, len);
      if (digesting && in_Cnt > 0)
      {
        try
        {
          for (int i = 0; i < digests.size(); i++)
          {
            MessageDigest[] dig = (MessageDigest[])digests.elementAt(i);
            for (int j = 0; j < dig.length; j++)
            {
              dig[j].update(b, off, in_Cnt);
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
          throw new IOException(e.toString());
        }
      }
      // At end of stream, pushed-back bytes already copied are still reported; -1 is returned only
      // when nothing was delivered.
      if (in_Cnt == -1)
      {
        return avail == 0 ? -1 : avail;
      }
      return avail + in_Cnt;
    }
    return avail;
  }

  /**
   * Push back one byte.
   */
  public void unread(int b) throws IOException
  {
    if (in == null)
    {
      throw new IOException("Stream closed");
    }
    if (pos == 0)
    {
      throw new IOException("Push back buffer is full");
    }
    // Filling toward index 0 means the byte unread last is read first.
    buf[--pos] = (byte) b;
  }

  /**
   * Push back the specified byte array.
   */
  public void unread(byte[] b, int off, int len) throws IOException
  {
    if (in == null)
    {
      throw new IOException("Stream closed");
    }
    if (len > pos)
    {
      throw new IOException("Push back buffer is full");
    }
    // The block keeps its order and is read before older pushed-back bytes; a len larger than the
    // free space pos is refused.
    pos -= len;
    System.arraycopy(b, off, buf, pos, len);
  }

  /**
   * Push back the specified byte array.
   */
  public void unread(byte[] b) throws IOException
  {
    unread(b, 0, b.length);
  }

  /**
   * Returns the number of bytes available for reading.
   */
  public int available() throws IOException
  {
    if (in == null)
    {
      throw new IOException("Stream closed");
    }
    return (buf.length - pos) + super.available();
  }

  /**
   * Skips the given amount of bytes from the input stream.
   */
  public long skip(long n) throws IOException
  {
    if (in == null)
    {
      throw new IOException("Stream closed");
    }
    if (n <= 0)
    {
      return 0;
    }
    // Skipped bytes, whether from the pushback buffer or the stream, never reach the digests.
    long skipped = buf.length - pos;
    if (skipped > 0)
    {
      if (n < skipped)
      {
        skipped = n;
      }
      pos += skipped;
      n -= skipped;
    }
    if (n > 0)
    {
      skipped += super.skip(n);
    }
    return skipped;
  }

  /**
   * Returns whether mark is supported.  (always false)
   */
  public boolean markSupported()
  {
    return false;
  }

  /**
   * Closes the input stream.
   */
  public synchronized void close() throws IOException
  {
    // A null in marks the stream as closed, so a second close does nothing and the other methods
    // throw.
    if (in == null)
    {
      return;
    }
    in.close();
    in = null;
    buf = null;
  }

  public void pushMessageDigest(MessageDigest[] mds)
  {
    digests.push(mds);
  }

  public boolean digestStart()
  {
    try
    {
      // Pending pushback bytes were read ahead but not yet digested, so they are fed to all
      // digests here before digesting begins.
      int avail = buf.length - pos;
      if (avail > 0)
      {
        try
        {
          for (int i = 0; i < digests.size(); i++)
          {
            MessageDigest[] dig = (MessageDigest[])digests.elementAt(i);
            for (int j = 0; j < dig.length; j++)
            {
              dig[j].update(buf, pos, avail);
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
          throw new IOException(e.toString());
        }
      }
    }
    catch (Exception e)
    {
    }
    digesting = true;
    return true;
  }

  public MessageDigest[] popMessageDigest()
  {
    return (MessageDigest[])digests.pop();
  }

  public void digestStop()
  {
    nesting--;
    // This switches digesting off for all arrays on the stack, not only the one about to be
    // popped.
    digesting = false;
  }
}
