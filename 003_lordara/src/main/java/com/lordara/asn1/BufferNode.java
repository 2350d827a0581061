/*
 * Growable byte buffer that serves as a buffered leaf of the encoding tree. Octets are appended in
 * order, the array grows when it is full, and writeTo copies exactly the filled prefix to a
 * stream.
 */
package com.lordara.asn1;

import java.io.IOException;
import java.io.OutputStream;

final class BufferNode implements EncNode
{
    private byte[] buffer;

    /**
     * Count of valid octets at the front of buffer; ConstructedNode reads it directly when it
     * totals its content length.
     */
    int size;

    private final EncBufTree tree;

    protected BufferNode(EncBufTree parent)
    {
        this(parent, 1024);
    }

    private BufferNode(EncBufTree parent, int bufSize)
    {
        tree = parent;
        buffer = new byte[1024];
        size = 0;
    }

    public final boolean isDirect()
    {
        return false;
    }

    public final int writeTo(OutputStream output)
            throws ASN1Exception, IOException
    {
        output.write(buffer, 0, size);
        return size;
    }

    /**
     * (internal) feeds an octet to buffer.
     *
     * @param b
     *          an octet to be fed.
     */
    public final void writeOctet(int b) throws ASN1Exception
    {
        int reqLen = size + 1;

        // Capacity doubles, or jumps straight to the required length if doubling is not enough;
        // for example, a full 1024-byte array grows to 2048 on the next octet.
        if (buffer.length < reqLen)
        {
            byte[] tmp
                    = new byte[Math.max(buffer.length << 1, reqLen)];
            System.arraycopy(buffer, 0, tmp, 0, size);
            buffer  = tmp;
        }

        buffer[size] = (byte)b;
        size = reqLen;
        return;
    }

    /**
     * (internal) feeds an octet array to buffer.
     *
     * @param b
     *          an array of octets to be fed.
     */
    public final void writeOctets(byte b[], int off, int len)
            throws ASN1Exception
    {
        // Rejects any range outside b; the off + len < 0 test catches int overflow when both
        // values are large and positive.
        if ((off < 0) || (off > b.length)
                || (len < 0) || (off + len > b.length)
                || (off + len < 0))
        {
            throw new ASN1Exception(new IndexOutOfBoundsException());
        }
        if (len == 0)
        {
            return;
        }
        int reqLen = size + len;

        if (buffer.length < reqLen)
        {
            // Example: 1000 octets held in a 1024-byte array plus len 3000 need 4000, which is
            // more than the doubled 2048, so the new array is 4000 long.
            byte[] tmp
                    = new byte[Math.max(buffer.length << 1, reqLen)];
            System.arraycopy(buffer, 0, tmp, 0, size);
            buffer  = tmp;
        }

        System.arraycopy(b, off, buffer, size, len);
        size = reqLen;
        return;
    }
}
