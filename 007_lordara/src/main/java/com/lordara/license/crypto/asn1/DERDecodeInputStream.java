/*
 * Adds pushback support to a stream and keeps a running count of bytes consumed. DERCoder reads
 * that count before and after an element to learn its encoded size.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class DERDecodeInputStream
    extends PushbackInputStream
{

    private int pos = 0;


    public DERDecodeInputStream(InputStream is)
    {
        super(is);
    }

    public int getPos()
    {
        return pos;
    }

    public int read() throws IOException
    {
        int c = super.read();
        // End of stream (-1) is not counted. unread steps the count back, so a pushed-back byte is
        // counted once when it is read again.
        if (c != -1)
            pos++;
        return c;
    }

    public int read(byte buf[]) throws IOException
    {
        return read(buf, 0, buf.length);
    }

    public int read(byte buf[], int off, int len)
        throws IOException
    {
        int count = super.read(buf, off, len);
        if (count > 0)
            pos += count;
        return count;
    }

    public void unread(int b) throws IOException
    {
        super.unread(b);
        pos--;
    }
}
