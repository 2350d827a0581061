/*
 * Marker node whose isDirect returns true, so EncBufTree writes octets straight to its output. The
 * write methods here discard data, and writeTo writes nothing and returns zero.
 */
package com.lordara.asn1;

import java.io.IOException;
import java.io.OutputStream;

final class DirectNode implements EncNode
{
    private final EncBufTree tree;

    DirectNode(EncBufTree parent)
    {
        tree = parent;
    }

    public final boolean isDirect()
    {
        return true;
    }

    public final void writeOctet(int b)
            throws ASN1Exception
    {
    }

    public final void writeOctets(byte b[], int off, int len)
            throws ASN1Exception
    {
    }

    public final int writeTo(OutputStream output)
            throws ASN1Exception, IOException
    {
        return 0;
    }
}
