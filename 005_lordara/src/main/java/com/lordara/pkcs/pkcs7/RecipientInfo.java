package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.IssuerAndSerialNumber;

import java.security.cert.X509Certificate;

/**
 * RecipientInfo - PKCS#7 recipientInfo: the content encryption key,
 * encrypted for one recipient.
 *
 * <pre>
 *
 *	RecipientInfo ::= SEQUENCE {
 *		version Version,
 *		issuerAndSerialNumber IssuerAndSerialNumber,
 *		keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *		encryptedKey EncryptedKey
 *	}
 *
 *	EncryptedKey ::= OCTET STRING
 * </pre>
 *
 */
public class RecipientInfo
	implements ASN1Type
{
    private int version;
    private IssuerAndSerialNumber issuerAndSerialNumber;
    private AlgorithmID keyEncryptionAlgorithm;
    private byte[] encryptedKey;
    private byte[] rawKey;

    /**
     * Constructs a new RecipientInfo.
     */
    public RecipientInfo ()
    {
	version = 0;
	issuerAndSerialNumber = new IssuerAndSerialNumber();
	keyEncryptionAlgorithm = new AlgorithmID();
    }

    /**
     * Set the issuer and serial number of the recipient's certificate.
     */
    public void setIssuerAndSerialNumber (X509Certificate cert)
    { issuerAndSerialNumber.set(cert); }

    public IssuerAndSerialNumber getIssuerAndSerialNumber ()
    { return issuerAndSerialNumber; }

    public void setKeyEncryptionAlgorithm (AlgorithmID aid)
    { keyEncryptionAlgorithm = aid; }

    public AlgorithmID getKeyEncryptionAlgorithm ()
    { return keyEncryptionAlgorithm; }

    public void setEncryptedKey (byte[] encryptedKey)
    { this.encryptedKey = encryptedKey; }

    public byte[] getEncryptedKey ()
    { return encryptedKey; }

    /**
     * Keep the decrypted content encryption key.
     */
    public void setRawKey (byte[] rawKey)
    { this.rawKey = rawKey; }

    public void encode (ASN1Encoder enc)
	throws ASN1Exception
    {
	int seqId = enc.encodeSequence();
	enc.encodeInteger(version);
	issuerAndSerialNumber.encode(enc);
	keyEncryptionAlgorithm.encode(enc);
	enc.encodeOctetString(encryptedKey);
	enc.endOf(seqId);
    }

    public void decode (ASN1Decoder dec)
	throws ASN1Exception
    {
	int seqId = dec.decodeSequence();
	version = dec.decodeIntegerAsInt();
	issuerAndSerialNumber.decode(dec);
	keyEncryptionAlgorithm.decode(dec);
	encryptedKey = dec.decodeOctetString();
	dec.endOf(seqId);
    }
}
