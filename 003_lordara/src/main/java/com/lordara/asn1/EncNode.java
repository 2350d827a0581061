/*
 * Encoding-tree node contract: isDirect means bypass buffering, writeOctet(s) take content, and
 * writeTo emits bytes and returns a length.
 */
package com.lordara.asn1;

import java.io.IOException;
import java.io.OutputStream;

interface EncNode
{
    public boolean isDirect();

    public void writeOctet(int o) throws ASN1Exception;

    public void writeOctets(byte b[], int off, int len) throws ASN1Exception;

    public int writeTo(OutputStream output) throws ASN1Exception, IOException;
}
