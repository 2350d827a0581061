package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;
import com.lordara.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

/**
 * Pairs an issuer Name with a certificate serial number. equals and hashCode both depend on the
 * pair, and hashCode returns a value cached in hash.
 */
public class IssuerAndSerialNumber implements ASN1Type
{
    private Name name = new Name ();
    private BigInteger serialNumber = new BigInteger ("0");
    private int hash;

    /**
     *  Create an empty IssuerAndSerialNumber.
     **/
    public IssuerAndSerialNumber ()
    {
	// Every path that changes name or serialNumber ends by recomputing hash, because hashCode only
	// reads the cached field.
	computeHash ();
    }

    /**
     *  Set name and serialNumber.
     **/
    public void set (String name, BigInteger serialNumber)
    {
	this.name.set (name);
	this.serialNumber = serialNumber;
	computeHash ();
    }

    /**
     *  Set name and serialNumber.
     **/
    public void set (Name name, BigInteger serialNumber)
    {
	this.name = name;
	this.serialNumber = serialNumber;
	computeHash ();
    }

    /**
     *  Set name, and serialNumber of X509Certificate object.
     **/
    public void set (String name, X509Certificate certificate)
    {
	this.name.set (name);
	this.serialNumber = certificate.getSerialNumber ();
	computeHash ();
    }

    /**
     *  Set name, and serialNumber of X509Certificate object.
     **/
    public void set (Name name, X509Certificate certificate)
    {
	this.name = name;
	this.serialNumber = certificate.getSerialNumber ();
	computeHash ();
    }

    public void set (X509Certificate certificate)
    {
	X509Certificate  cert = certificate;
	// An X509CertImpl issuer principal is used as a Name directly. Any other issuer is parsed
	// again from its string form.
	if( cert instanceof X509CertImpl )
	{
	    set ((Name)cert.getIssuerDN (), certificate);
	}
	else
	{
	    set (cert.getIssuerDN ().toString (), certificate);
	}
    }

    /**
     *  Get serial number.
     *
     *  @return  serial number.
     **/
    public BigInteger getSerialNumber ()
    {
	return serialNumber;
    }

    /**
     *  Get name.
     *
     *  @return  name.
     **/
    public Name getName ()
    {
	return name;
    }

    /**
     *  Return true if igivn IssuerAndSerialNumber is same, else
     *  return false.
     */
    public boolean equals (Object obj)
    {
	if (!(obj instanceof IssuerAndSerialNumber))
	{
	    return false;
	}

	IssuerAndSerialNumber  other = (IssuerAndSerialNumber)obj;
	if (name.equals (other.name) && serialNumber.equals (other.serialNumber))
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }

    public int hashCode ()
    {
	return hash;
    }

    /**
     *  Encode object.
     *
     *  @param  encoder  Encoder.
     **/
    public void encode (ASN1Encoder encoder) throws ASN1Exception
    {
	// start of IssuerAndSerialNumber
	int marker = encoder.encodeSequence ();
	// The issuer is written before the serial number, the same order decode reads them in.
	name.encode (encoder);

	encoder.encodeInteger (serialNumber);
	// end of IssuerAndSerialNumber
	encoder.endOf (marker);
    }

    /**
     *  Decode object.
     *
     *  @param  decoder  Decoder.
     **/
    public void decode (ASN1Decoder decoder) throws ASN1Exception
    {
	// start of IssuerAndSerialNumber
	int marker = decoder.decodeSequence ();
	name.decode (decoder);

	serialNumber = decoder.decodeInteger ();

	// end of IssuerAndSerialNumber
	decoder.endOf (marker);

	// decode replaces both fields, so the hash is recomputed only after the whole sequence has
	// been read.
	computeHash ();
    }

    private void computeHash ()
    {
	try
	{
	    byte[]  data;

	    DEREncoder  encoder = new DEREncoder ();

	    encode (encoder);

	    MessageDigest  sha1 = MessageDigest.getInstance ("SHA1");
	    data = sha1.digest (encoder.toByteArray ());

	    // The hash is the first four digest bytes, read big-endian. For example, 12 34 56 78 gives
	    // 0x12345678. The masks are needed because Java bytes are signed: without & 0xFF, byte
	    // 0x80 would widen to 0xFFFFFF80 and overwrite the higher bytes.
	    hash = data[0] << 24 & 0xFF000000 |
		   data[1] << 16 &   0xFF0000 |
		   data[2] <<  8 &     0xFF00 |
		   data[3]       &       0xFF;
	}
	catch (Exception e)
	{
	    e.printStackTrace ();
	}
    }
}
