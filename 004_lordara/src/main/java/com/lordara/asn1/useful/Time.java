package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Represents an ASN.1 DER Time type
 * <p>
 * <br>
 * <code>
 * Time  ::= CHOICE { utcTime UTCTime, generalTime GeneralizedTime }
 * </code>
 */
public class Time implements ASN1Type
{

	private Date value;

	// UTCTime (23) and GeneralizedTime (24)
	private static final int[] taglist =
	{ 23, 24 };

	// Can't contain year > 2049 in UTCTime
	private static Date utcLimit;

	static
	{
		// The limit is set in GMT, so it does not depend on the default time zone.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT")); // NO-I18N
		cal.set(2049, Calendar.DECEMBER, 31, 23, 59, 59);
		utcLimit = cal.getTime();
	}


	/**
	 * Constructs current Time.
	 */
	public Time()
	{
		value = new Date();
	}


	/**
	 * Constructs corresponding Time of the date object.
	 * 
	 * @param date
	 *            a {@link java.util.Date} to be used for setting Time
	 */
	public Time(Date date)
	{
		// Date is mutable, so it is copied here, in setTime and in getTime, to keep callers from
		// changing the stored value.
		value = new Date(date.getTime());
	}


	/**
	 * Decodes Time.
	 * 
	 * @exception com.lordara.asn1.ASN1Exception
	 *                if decoding has any error.
	 */
	public void decode(ASN1Decoder dec)
			throws ASN1Exception
	{
		// Only tags 23 and 24 are valid choices. Any other tag is rejected below.
		int tag = dec.decodeChoice(taglist);
		if (tag == 23)
		{
			value = dec.decodeUTCTime();
		}
		else if (tag == 24)
		{
			value = dec.decodeGeneralizedTime();
		}
		else
		{
			throw new ASN1Exception("Unexpected tag: " // NO-I18N
					+ ASN1Tag.tagToString(tag));
		}
	}


	/**
	 * Encodes Time.
	 * 
	 * @exception com.lordara.asn1.ASN1Exception
	 *                if encoding has any error.
	 */
	public void encode(ASN1Encoder enc)
			throws ASN1Exception
	{
		enc.encodeChoice(0, taglist);
		// Times strictly before the limit use UTCTime. The limit itself and anything later use
		// GeneralizedTime.
		if (value.before(utcLimit) == true)
		{
			enc.encodeUTCTime(value);
		}
		else
		{
			enc.encodeGeneralizedTime(value);
		}
	}


	/**
	 * Gets the time value set.
	 */
	public Date getTime()
	{
		return new Date(value.getTime());
	}


	/**
	 * Sets the time value
	 */
	public void setTime(Date time)
	{
		value = new Date(time.getTime());
	}
}
