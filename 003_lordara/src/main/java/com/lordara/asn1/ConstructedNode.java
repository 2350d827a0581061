/*
 * Buffered constructed ASN.1 element. Octets fed while it is open go into BufferNode children, and
 * nested constructed elements become ConstructedNode children. writeTo emits the tag, the definite
 * length or the 0x80 indefinite marker, the children in insertion order, and the end-of-contents
 * pair for indefinite form. computeLength needs every nested child's contentLength to be set
 * already, because a child's encodedLength uses its stored value.
 */
package com.lordara.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

final class ConstructedNode implements EncNode
{
    private int tag;

    private int contentLength;

    boolean indefinite;

    /**
     * Assigned by EncBufTree when the node is opened; for a direct node, the tree writes the
     * header straight to its output instead of buffering it.
     */
    boolean direct;

    /**
     * Holds only BufferNode and ConstructedNode instances; computeLength casts anything that is
     * not a BufferNode to ConstructedNode.
     */
    Vector children;

    private boolean lengthComputed;

    private final EncBufTree tree;

    protected ConstructedNode(EncBufTree parent, int tag, boolean indefinite)
    {
        tree = parent;
        children = new Vector();
        this.indefinite = indefinite;
        this.tag = tag | ASN1Tag.TAG_CONSTRUCTED;
        contentLength = 0;
        lengthComputed = false;
    }

    public final void computeLength()
    {
        contentLength = 0;
        // Directly written indefinite-length nodes need no content length.
        if (!indefinite || !direct)
        {
            // Sums the buffered octets plus each nested child's full encoding: tag, length octets,
            // content and trailer.
            for (Enumeration e = children.elements(); e.hasMoreElements();)
            {
                Object curr = e.nextElement();
                if (curr instanceof BufferNode)
                {
                    contentLength += (((BufferNode) curr).size);
                }
                else
                {
                    contentLength += (((ConstructedNode) curr)).encodedLength();
                }
            }
        }
        lengthComputed = true;
    }

    public final boolean isDirect()
    {
        return direct;
    }

    /**
     * (internal) feeds an octet to children.
     *
     * @param b
     *          an octet to be fed.
     */
    public final void writeOctet(int b) throws ASN1Exception
    {
        EncNode current;
        try
        {
            // Octets go into the last child only when it is a buffer, so data written after a
            // nested element gets a new BufferNode and keeps its place after it. lastElement
            // throws on an empty list, and the catch then creates the first buffer.
            current = (EncNode)children.lastElement();
            if (current instanceof ConstructedNode)
            {
                current = new BufferNode(tree);
                children.addElement(current);
            }
        }
        catch (NoSuchElementException _x)
        {
            current = new BufferNode(tree);
            children.addElement(current);
        }
        current.writeOctet(b);
        return;
    }

    /**
     * (internal) feeds an octet array to children.
     *
     * @param b
     *          an array of octets to be fed.
     */
    public final void writeOctets(byte b[], int off, int len)
            throws ASN1Exception
    {
        EncNode current;
        try
        {
            current = (EncNode)children.lastElement();

            if (current instanceof ConstructedNode)
            {
                current = new BufferNode(tree);
                children.addElement(current);
            }
        }
        catch (NoSuchElementException _x)
        {
            current = new BufferNode(tree);
            children.addElement(current);
        }
        current.writeOctets(b, off, len);
        return;
    }

    /**
     * Counts one tag octet, then the length octets: one for short form or for the 0x80 marker,
     * otherwise a prefix plus the minimal big-endian bytes. For example, 300 content octets need 3
     * (0x82 0x01 0x2C), giving 1+3+300=304. Indefinite form adds the two end-of-contents zeros.
     */
    private int encodedLength()
    {
        int trailer = 0;
        int lengthSize;
        if (indefinite)
        {
            lengthSize = 1;
            trailer = 2;
        }
        else
        {
            if (contentLength > 127)
            {
                if (contentLength > 255)
                {
                    if (contentLength > 65535)
                    {
                        if (contentLength > 16777215)
                        {
                            lengthSize = 5;
                        }
                        else
                        {
                            lengthSize = 4;
                        }
                    }
                    else
                    {
                        lengthSize = 3;
                    }
                }
                else
                {
                    lengthSize = 2;
                }
            }
            else
            {
                lengthSize = 1;
            }
        }
        return 1 + lengthSize + contentLength + trailer;
    }

    public final int writeTo(OutputStream output)
            throws ASN1Exception, IOException
    {
        if (!lengthComputed)
        {
            computeLength();
        }

        // OutputStream.write keeps only the low eight bits, so the tag must fit in one octet.
        output.write(tag);

        if (indefinite)
        {
            output.write(0x80);
        }
        else
        {
            if (contentLength == 0)
            {
                output.write(0x00);
            }
            else if (contentLength < 128)
            {
                output.write(contentLength);
            }
            else
            {
                byte[] buf;
                // BigInteger.toByteArray is two's complement, so a value with its top bit set
                // carries a leading zero byte, which is dropped here: 200 yields {0x00,0xC8} and
                // is written as 0x81 0xC8.
                String s = Integer.toString(contentLength);
                BigInteger n = new BigInteger(s);
                int contentStart = 0;
                buf = n.toByteArray();
                if (buf[0] == 0)
                {
                    contentStart = 1;
                }
                int len = buf.length - contentStart;
                int tmp = 0x80 | len;
                output.write(tmp);
                output.write(buf, contentStart, len);
            }
        }

        for (Enumeration e = children.elements(); e.hasMoreElements();)
        {
            (((EncNode) e.nextElement())).writeTo(output);
        }
        if (indefinite)
        {
            output.write(0x00);
            output.write(0x00);
        }
        // The returned length is computed from stored lengths, not counted from the bytes just
        // written.
        return encodedLength();
    }
}
