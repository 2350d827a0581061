package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;

/**
 * Base of the ASN.1 structures which keep their DER encoding.
 * <code>encoded</code> holds the last encoding; a subclass sets
 * <code>modified</code> when a field changes, so that the next
 * <code>getEncoded()</code> encodes again.
 */
public abstract class ASN1Object implements ASN1Type
{
    protected boolean modified = true;
    protected byte[] encoded;

    public abstract void encode(ASN1Encoder encoder) throws ASN1Exception;

    public abstract void decode(ASN1Decoder decoder) throws ASN1Exception;

    /**
     * Returns the DER encoding of this object.
     *
     * @throws ASN1Exception if failed to encode.
     */
    public byte[] getEncoded() throws ASN1Exception
    {
        if (modified || encoded == null)
        {
            DEREncoder encoder = new DEREncoder();
            encode(encoder);
            encoded = encoder.toByteArray();
            modified = false;
        }
        return encoded;
    }
}
