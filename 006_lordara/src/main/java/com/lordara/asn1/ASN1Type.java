package com.lordara.asn1;

/**
* An ASN.1 type which encodes itself to an ASN1Encoder and decodes
* itself from an ASN1Decoder.
*/
public interface ASN1Type
{
    public void encode(ASN1Encoder enc) throws ASN1Exception;

    public void decode(ASN1Decoder dec) throws ASN1Exception;
}
