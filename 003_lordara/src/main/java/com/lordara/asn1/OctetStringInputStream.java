package com.lordara.asn1;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class OctetStringInputStream may be used for decoding BER encoded
 * OCTET STRING values. It transparently assembles constructed encoded
 * OCTET STRING from its elements.
 *
 */
public class OctetStringInputStream extends InputStream
{
    private ASN1Decoder decoder;

    private boolean isBer;

    private int tag;

    private byte buffer[];

    private int bufferPos;

    private int sequenceEnd;

    private boolean eofReached;

    /**
     * OctetStringInputStream constructor
     *
     * @param dec
     *            An initialized ASN1Decoder to decode octet string value.
     * @param octetstringTag
     *            Tag value used to read data from the decoder.
     */
    public OctetStringInputStream(ASN1Decoder dec, int octetstringTag)
    {
        decoder = dec;
        isBer = dec instanceof BERDecoder;
        tag = octetstringTag;
        bufferPos = 0;
        buffer = null;
    }

    /**
     * Initializes decoding process. This method determines if the
     * input data is encoded as a constructed octet string and sets up
     * needed internal state.
     *
     * @exception ASN1Exception
     *                Error decoding the octet string value. The reason is
     *                available in base exception object.
     */
    public void prepareDecode() throws ASN1Exception
    {
        // Must be called before reading. The constructed form is read as a sequence of segments
        // under the implicit tag; the primitive form is a single octet string.
        if ((decoder.peekNextTag() & ASN1Tag.TAG_CONSTRUCTED) != 0)
        {
            // Seems to be BER.
            decoder.nextIsImplicit(tag);
            sequenceEnd = decoder.decodeSequence();
        }
        else
        {
            // Standard case.
            if (tag != ASN1Tag.OCTETSTRING)
            {
                decoder.nextIsImplicit(tag);
            }
            sequenceEnd = -1;
        }
        eofReached = false;
    }

    /**
     * Reads one byte of data.
     *
     * @return byte of data as an integer. -1 indicates end of stream.
     * @exception IOException
     *                Error reading data from stream.
     */
    public int read() throws IOException
    {
        if ((buffer == null || buffer.length <= bufferPos) && !fillBuffer())
        {
            return -1;
        }
        return buffer[bufferPos++] & 0xFF;
    }

    /**
     * Reads data to the given byte array. Method read fills the
     * buffer to the end if possible.
     *
     * @param buf
     *            Buffer to which data will be read.
     * @return number of bytes read to buffer. -1 indicates end of
     *         stream.
     * @exception IOException
     *                Error reading data from stream.
     */
    public int read(byte[] buf) throws IOException
    {
        return read(buf, 0, buf.length);
    }

    /**
     * Reads data to the given byte array. Method read fills the
     * buffer to the end if possible.
     *
     * @param buf
     *            Buffer to which data will be read.
     * @param offset
     *            Offset to the buffer where reading is started.
     * @param len
     *            Maximum number of bytes read.
     * @return number of bytes read to buffer. -1 indicates end of
     *         stream.
     * @exception IOException
     *                Error reading data from stream.
     */
    public int read(byte[] buf, int offset, int len) throws IOException
    {
        int i = offset;
        // Stops at the first end-of-stream. It returns -1 only when nothing was read and len when
        // the range was filled; len 0 returns 0.
        for (; i < offset + len; i++)
        {
            int c = read();
            buf[i] = (byte)c;
            if (c < 0)
            {
                if (i == offset)
                {
                    return -1;
                }
                else
                {
                    return i - offset;
                }
            }
        }
        return len;
    }

    /**
     * Fills the internal buffer.
     *
     * @return True if buffer was filled, false if no more data
     *         available.
     * @exception IOException
     *                Error reading data.
     */
    private boolean fillBuffer() throws IOException
    {
        try
        {
            // Check for end of data.
            if (eofReached)
            {
                return false;
            }

            // The primitive form yields exactly one chunk, and end of data is set either way.
            if (sequenceEnd < 0)
            {
                // Primitive case. Read next octet string.
                buffer = decoder.decodeOctetString();
                bufferPos = 0;
                if (buffer == null || buffer.length == 0)
                {
                    eofReached = true;
                    return false;
                }
                eofReached = true;
                return true;
            }
            else
            {
                // Constructed case. Handle sequence.
                if (decoder.endOf(sequenceEnd))
                {
                    // End of sequence reached.
                    eofReached = true;
                    return false;
                }
                buffer = decoder.decodeOctetString();
                bufferPos = 0;
                // An empty segment is skipped by reading the next one. A null segment ends reading
                // without marking end of data.
                if (buffer == null || buffer.length == 0)
                {
                    return buffer != null && fillBuffer();
                }
                return true;
            }
        }
        catch (Exception x)
        {
            x.printStackTrace();
            throw new IOException(x.toString());
        }
    }

    /**
     * Finalizes decoding of octet string. This method must be called
     * after all data has been decoded. Only time when error might
     * occur is when stream is decoded using BER rules and not all
     * data is decoded.
     *
     * @exception ASN1Exception
     *                Error finalizing decoder. The reason is
     *                available in base exception object.
     */
    public void finalizeDecode() throws ASN1Exception
    {
        // Drains unread segments so the decoder is left after the end of the constructed string.
        if (sequenceEnd >= 0 && !eofReached)
        {
            // BER type. All data did no get decoded, decode
            // it and throw away.
            while (!decoder.endOf(sequenceEnd))
            {
                buffer = decoder.decodeOctetString();
            }
        }
    }

    /**
     * Skips specified amount of bytes from the stream.
     *
     * @param len
     *            Number of bytes to be skipped.
     * @return Number of bytes skipped.
     * @exception IOException
     *                Error reading data.
     */
    public long skip(long len) throws IOException
    {
        // Reads byte by byte, so segments are fetched as needed; it returns fewer than len only at
        // end of data.
        long l = 0;
        while (l < len)
        {
            if (read() < 0)
            {
                return l;
            }
            l++;
        }
        return len;
    }

    /**
     * Returns number of bytes available from the stream.
     *
     * @return Number of bytes available at the moment.
     * @exception IOException
     *                Error reading data.
     */
    public int available() throws IOException
    {
        // Fetches the first chunk if none has been read, so this can block on the decoder.
        if (buffer == null)
        {
            if (!fillBuffer())
            {
                return 0;
            }
        }
        return buffer.length - bufferPos;
    }

}
