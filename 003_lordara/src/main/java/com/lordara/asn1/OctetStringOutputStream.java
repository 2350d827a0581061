package com.lordara.asn1;

/**
 * Collects bytes in BER mode as 1024-byte OCTET STRING segments inside a constructed indefinite
 * value; otherwise writes one primitive OCTET STRING at finalizeEncode. In BER mode 2500 bytes
 * become segments of 1024, 1024 and 452.
 */
public class OctetStringOutputStream extends java.io.OutputStream
{
    private ASN1Encoder encoder;

    private boolean isBer;

    private int tag;

    private byte buffer[];

    private int count;

    private int sequenceId;

    /**
     * OctetStringOutputStream constructor
     * 
     * @param enc
     *                   An initialized ASN1Encoder to write octet string value.
     * @param tag
     *                   Tag value used to write data to the encoder.
     */
    public OctetStringOutputStream(ASN1Encoder enc, int tag)
    {
        encoder = enc;
        // With this constructor a BER encoder always produces the constructed form.
        this.isBer = enc instanceof BEREncoder;
        this.tag = tag;
        buffer = new byte[1024];
        count = 0;
    }

    /**
     * OctetStringOutputStream constructor
     * 
     * @param enc
     *                   An initialized ASN1Encoder to write octet string value.
     * @param indefinite
     *                   If true, and given encoder is BER encoder, octet string
     *                   is encoded in constructed form.
     * @param tag
     *                   Tag value used to write data to the encoder.
     */
    public OctetStringOutputStream(ASN1Encoder enc, boolean indefinite, int tag)
    {
        encoder = enc;
        isBer = enc instanceof BEREncoder;
        isBer = isBer && indefinite;
        this.tag = tag;
        buffer = new byte[1024];
        count = 0;
    }

    /**
     * Prepares encoder for writing. Initializes internal buffers and values
     * needed for writing encoded octet string.
     * 
     * @exception ASN1Exception
     *                        Error preparing encoder. The reason is available
     *                        in base exception object.
     */
    public void prepareEncode() throws ASN1Exception
    {
        // Must be called before any write in BER mode, since segments are emitted into the
        // sequence opened here.
        if (isBer)
        {
            encoder.nextIsImplicit(tag);
            sequenceId = encoder.encodeSequence(true);
        }
    }

    /**
     * Writes one byte of data.
     * 
     * @param c
     *                   Byte to write.
     * @exception IOException
     *                        Error writing data to stream.
     */
    public void write(int c) throws java.io.IOException
    {
        // In BER mode a full buffer is emitted as a segment before the next byte is stored.
        if (buffer.length <= count)
        {
            flushBuffer();
        }
        buffer[count++] = (byte)c;
    }

    /**
     * Writes the given byte array. Writes complete buffer.
     * 
     * @param buf
     *   Data to write.
     *  @exception IOException
     *                        Error writing data to stream.
     */
    public void write(byte[] buf) throws java.io.IOException
    {
        write(buf, 0, buf.length);
    }

    /**
     * Writes data from the given byte array.
     * 
     * @param buf
     *                   Buffer from which data will be written.
     * @param offset
     *                   Offset to the buffer where writing is started.
     * @param len
     *                   Number of bytes to write.
     * @exception IOException
     *                        Error writing data to stream.
     */
    public void write(byte[] buf, int offset, int len)
            throws java.io.IOException
    {
        int i = offset;
        for (; i < offset + len; i++)
        {
            write(((int)buf[i]) & 0xFF);
        }
    }

    /**
     * Flushes the internal buffer to the encoder in BER mode, otherwise
     * grows the internal buffer.
     * 
     * @exception IOException
     *                        Error writing data.
     */
    private void flushBuffer() throws java.io.IOException
    {
        try
        {
            if (isBer)
            {
                encoder.encodeOctetString(buffer, 0, count);
                count = 0;
            }
            else
            {
                // Outside BER mode the whole value must stay in memory; the buffer grows by 1024
                // bytes each time it fills.
                byte tmp[] = new byte[buffer.length + 1024];
                System.arraycopy(buffer, 0, tmp, 0, buffer.length);
                buffer = tmp;
            }
        }
        catch (Exception x)
        {
            throw new java.io.IOException(x.toString());
        }
    }

    /**
     * Finalizes encoding of octet string. Writes all data to the encoder.
     * 
     * @exception ASN1Exception
     *                        Error flushing data to encoder. The reason is
     *                        available in base exception object.
     */
    public void finalizeEncode() throws ASN1Exception
    {
        if (isBer)
        {
            try
            {
                flushBuffer();
            }
            catch (Exception x)
            {
                throw new ASN1Exception(x.toString());
            }
            // Closes the sequence opened in prepareEncode after the last partial segment.
            encoder.endOf(sequenceId);
        }
        else
        {
            // The implicit tag is set just before the single encode call so it applies to this
            // value only.
            if (tag != ASN1Tag.OCTETSTRING)
            {
                encoder.nextIsImplicit(tag);
            }
            encoder.encodeOctetString(buffer, 0, count);
        }
    }

}
