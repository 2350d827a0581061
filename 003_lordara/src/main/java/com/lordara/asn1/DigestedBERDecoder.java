package com.lordara.asn1;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * ASN.1 decoder with message digest operation.
 */
public class DigestedBERDecoder extends BERDecoder
{
    //////////////////////////////////////////////////////////////
    // Private                                                  //
    private DigestedInputStream digestStream;


    //////////////////////////////////////////////////////////////
    // Public                                                   //
    /**
     * Constructor.
     *
     * @param ba the byte array from which data are read.
     */
    public DigestedBERDecoder(final byte[] ba) {
        this(ba, 0, ba.length);
    }


    /**
     * Constructor.
     *
     * @param ba the byte array from which data are read.
     * @param offset the offset of the data range in the byte array.  
     * @param length the length of the data range in the byte array. 
     */
    public DigestedBERDecoder(final byte[] ba, 
                              final int offset, 
                              final int length) 
    {
        // super receives the array first. Its input is then replaced by a digesting stream over
        // the same range, so every decoded octet passes through digestStream.
        super(ba, offset, length);
        ByteArrayInputStream baInputStream = 
          new ByteArrayInputStream(ba, offset, length);
        this.digestStream 
          = new DigestedInputStream(new BufferedInputStream(baInputStream), 8);
        super.input = digestStream;
    }
    

    /**
     * Constructor.
     *
     * @param is the data input stream from which data are read.
     */
    public DigestedBERDecoder(final InputStream is) {
        super(is);
        // The given stream is wrapped and the wrapper becomes the decoder's input. Reading from is
        // directly afterwards would bypass both the buffer and the digests.
        this.digestStream = 
          new DigestedInputStream(new BufferedInputStream(is), 8);
        super.input = digestStream;
    }

    /**
     * Digests pushed here receive the octets read after the push, once digesting is started.
     */
    public void pushMessageDigest(final MessageDigest[] d) {
        digestStream.pushMessageDigest(d);
    }

    
    public MessageDigest[] popMessageDigest() {
        return digestStream.popMessageDigest();
    }


    public boolean digestStart() {
        return digestStream.digestStart();
    }


    public void digestStop() {
        digestStream.digestStop();
    }
}
