package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

/**
 * IssuerAndSerialNumber ASN.1 Object
 */
public class IssuerAndSerialNumber implements ASN1Type
{

	/**
	 * Certificate Serial Number
	 */
	private BigInteger certificateSerialNumber;
	/**
	 * Issuer DN
	 */
	private Name name;

	/**
	 * Hash Code
	 */
	private int hash;

	/**
	 * default constructor
	 */
	public IssuerAndSerialNumber()
	{
		name = new Name();
		certificateSerialNumber = new BigInteger("0");

		// The hash is cached. Every setter must call updateHashCode. Changing the Name returned by
		// getName, or the one passed to set, alters equality but not the cached hash.
		updateHashCode();
	}

	/**
	 * Decode from ASN.1 encoding
	 *
	 * @param decoder ASN.1 decoder object
	 * @throws ASN1Exception when decoding failed
	 */
	public void decode(ASN1Decoder decoder) throws ASN1Exception
	{
		int seq;

		seq = decoder.decodeSequence();
		name.decode(decoder);
		certificateSerialNumber = decoder.decodeInteger();
		decoder.endOf(seq);

		updateHashCode();
	}

	/**
	 * Encode into ASN.1 encoding
	 *
	 * @param encoder ASN.1 encoder object
	 * @throws ASN1Exception when encoding failed
	 */
	public void encode(ASN1Encoder encoder) throws ASN1Exception
	{
		int seq;

		seq = encoder.encodeSequence();
		name.encode(encoder);
		encoder.encodeInteger(certificateSerialNumber);
		encoder.endOf(seq);
	}

	/**
	 * Indicates whether some other object is "equal to" this one.
	 *
	 * @param o the reference object with which to compare.
	 * @return
	 *         <code>true</code> if this IssuerAndSerialNumber is the same as the obj argument;
	 *         <code>false</code> otherwise.
	 */
	public boolean equals(final Object o)
	{
		if (!(o instanceof IssuerAndSerialNumber)) {
			return false;
		}

		final IssuerAndSerialNumber ias = (IssuerAndSerialNumber)o;

		// Names are compared case-insensitively through Name.equals. Serial numbers must match
		// exactly.
		return ias.name.equals(name) && (certificateSerialNumber.equals(ias.certificateSerialNumber));
	}

	/**
	 * Get issuer name
	 *
	 * @return the issuer name
	 */
	public Name getName()
	{
		return name;
	}

	/**
	 * Get certificate serial number
	 *
	 * @return the certificate serial number
	 */
	public BigInteger getSerialNumber()
	{
		return certificateSerialNumber;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		return hash;
	}

	/**
	 * Set <code>IssuerAndSerialNumber</code> with issuerName and serialNumber
	 *
	 * @param issuerName the issuer name
	 * @param serialNumber the certificate serial number
	 */
	public void set(final Name issuerName, final BigInteger serialNumber)
	{
		this.name = issuerName;
		this.certificateSerialNumber = serialNumber;

		updateHashCode();
	}

	/**
	 * Set <code>IssuerAndSerialNumber</code> with issuerName and cert
	 *
	 * @param issuerName the issuer name
	 * @param cert X.509 Certificate
	 */
	public void set(final Name issuerName, final X509Certificate cert)
	{
		this.name = issuerName;
		// Only the serial number comes from the certificate. The issuer is the given argument.
		certificateSerialNumber = cert.getSerialNumber();

		updateHashCode();
	}

	/**
	 * Set <code>IssuerAndSerialNumber</code> with issuerName and serialNumber
	 *
	 * @param issuerName the issuer name
	 * @param serialNumber the certificate serial number
	 */
	public void set(final String issuerName, final BigInteger serialNumber)
	{
		// The existing Name is re-parsed in place, so anyone holding a reference to it sees the
		// new value.
		name.set(issuerName);
		certificateSerialNumber = serialNumber;

		updateHashCode();
	}

	/**
	 * Set <code>IssuerAndSerialNumber</code> with issuerName and cert
	 *
	 * @param issuerName the issuer name
	 * @param cert X.509 Certificate
	 */
	public void set(final String issuerName, final X509Certificate cert)
	{
		name.set(issuerName);
		certificateSerialNumber = cert.getSerialNumber();

		updateHashCode();
	}

	/**
	 * Set <code>IssuerAndSerialNumber</code> with the issuer and serial number of cert
	 * @param cert Certificate
	 */
	public void set(X509Certificate cert)
	{
		set(cert.getIssuerDN().toString(), cert);
	}

	/**
	 * Update Hash Code
	 */
	private void updateHashCode()
	{
		MessageDigest md = null;
		byte[] bi;
		DEREncoder encoder;

		try {
			encoder = new DEREncoder();
			encode(encoder);
			// The hash is the first 4 bytes of the SHA-1 digest of the DER encoding, read
			// big-endian. For example, a digest starting 12 34 56 78 (hex) gives 0x12345678. The
			// masks remove sign extension from the lower three bytes.
			md = MessageDigest.getInstance("SHA1");
			md.update(encoder.toByteArray());
			bi = md.digest();
			hash = ((bi[0]<<24) & ~0x00ffffff) |
	               ((bi[1]<<16) & 0x00ff0000) |
		           ((bi[2]<<8)  & 0x0000ff00) |
			       (bi[3]       & 0x000000ff);
		} catch (Exception e) {
			// A failure is only printed, and hash keeps its previous value (0 at first).
			e.printStackTrace();
		}
	}
}
