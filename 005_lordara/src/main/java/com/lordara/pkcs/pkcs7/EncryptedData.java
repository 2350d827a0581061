package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

/**
 * EncryptedData - PKCS#7 encryptedData.
 *
 * <pre>
 *
 *	EncryptedData ::= SEQUENCE {
 *		version Version,
 *		encryptedContentInfo EncryptedContentInfo
 *	}
 * </pre>
 *
 */
public class EncryptedData
	extends PKCS7EncryptedType
{
    private int version;

    /**
     * Constructs a new EncryptedData.
     */
    public EncryptedData ()
    {
	version = 0;
	encryptedContentInfo = new EncryptedContentInfo();
    }

    /**
     * @return encryptedData pkcs7 oid.
     * @see PKCS7Type
     */
    public ASN1OID getType ()
    { return PKCS7Factory.encryptedData; }

    /**
     * @return the encrypted content, its type and algorithm.
     */
    public EncryptedContentInfo getEncryptedContentInfo ()
    { return encryptedContentInfo; }

    public void encode (ASN1Encoder enc)
	throws ASN1Exception
    {
	int seqId = enc.encodeSequence(true);
	enc.encodeInteger(version);
	encryptedContentInfo.encode(enc);
	enc.endOf(seqId);
    }

    public void decode (ASN1Decoder dec)
	throws ASN1Exception
    {
	int seqId = dec.decodeSequence();
	version = dec.decodeIntegerAsInt();
	encryptedContentInfo.decode(dec);
	dec.endOf(seqId);
	status = 3;
    }
}
