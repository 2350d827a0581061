/*
 * Wraps a Date as the ASN.1 Time choice. It decodes either UTCTime or GeneralizedTime, and encodes
 * UTCTime for instants before the end of 2049 GMT and GeneralizedTime otherwise, or whenever
 * forceGeneralizedTime is set. Dates are copied on the way in and out so callers cannot change the
 * stored value.
 */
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
 * Useful type "Time"
 *
 */
public class Time implements ASN1Type {
	
	private static Date utcLimit;
	
	private Date value;	
	private boolean forceGeneralizedTime;

	private final static int taglist[] = {
		ASN1Tag.UTCTime,
		ASN1Tag.GeneralizedTime
	};
	
	static {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Calendar months are zero-based, so 11 is December and the limit is 2049-12-31 23:59:59
		// GMT; its milliseconds come from the current time because set does not clear them.
		c.set(2049,(11),31,23,59,59);
		utcLimit = c.getTime();
	}
	
	public Time() {
		value = new Date();
	}
	public Time(Date v) {
		value = new Date(v.getTime());
	}
	public void setTime(Date v) {
		value = new Date(v.getTime());
	}
	public Date getTime() {
		return new Date(value.getTime());
	}
	public void setForceGeneralizedTime(boolean f) {
		forceGeneralizedTime = f;
	}
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int tag = dec.decodeChoice(taglist);
		if (tag == ASN1Tag.UTCTime) 
			value = dec.decodeUTCTime();
		else
			if (tag == ASN1Tag.GeneralizedTime)
					value = dec.decodeGeneralizedTime();
			else throw new ASN1Exception("Unexpected tag: " + ASN1Tag.tagToString(tag));
	}
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		
		// we may optionally force GeneralizedTime
		
		enc.encodeChoice(0, taglist);
		
		if (forceGeneralizedTime) {
			enc.encodeGeneralizedTime(value);
		}
		else {
			// we need to decide which we need to encode
			if (value.before(utcLimit)) {
				enc.encodeUTCTime(value);
			}
			else
				// year 2050 or later
				enc.encodeGeneralizedTime(value);
		}
	}
	public String toString() {
		return value.toString();
	}
}
