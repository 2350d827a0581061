/*
 * Holds a Date as an ASN.1 CHOICE of UTCTime or GeneralizedTime. Decoding accepts either tag.
 * Encoding uses UTCTime for instants before a fixed cutoff unless GeneralizedTime is forced, and
 * GeneralizedTime otherwise.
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

public class Time implements ASN1Type {
    /**
     * Shared cutoff instant, built once in GMT by the static block.
     */
    private static Date utcCutoff;
    private Date time;
    private boolean forceGeneralizedTime;
    // UTCTime (23) and GeneralizedTime (24)
    private static final int[] choiceTags = {
            23, 24,
        };

    static {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.set(2049, Calendar.DECEMBER, 31, 23, 59, 59);
        utcCutoff = cal.getTime();
    }

    public Time() {
        this.time = new Date();
    }

    public Time(Date date) {
        // Date is mutable, so the constructor, setTime() and getTime() each copy it, and callers
        // cannot change the stored instant.
        this.time = new Date(date.getTime());
    }

    public void setTime(Date date) {
        this.time = new Date(date.getTime());
    }

    public Date getTime() {
        return new Date(this.time.getTime());
    }

    public void setForceGeneralizedTime(boolean forceGeneralizedTime) {
        this.forceGeneralizedTime = forceGeneralizedTime;
    }

    public void decode(ASN1Decoder decoder) throws ASN1Exception {
        int tag = decoder.decodeChoice(choiceTags);

        if (tag == ASN1Tag.UTCTIME) {
            this.time = decoder.decodeUTCTime();
        } else if (tag == ASN1Tag.GENERALIZEDTIME) {
            this.time = decoder.decodeGeneralizedTime();
        } else {
            throw new ASN1Exception("Unexpected tag: "
                    + ASN1Tag.tagToString(tag));
        }
    }

    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        encoder.encodeChoice(0, choiceTags);

        // before() is strict, so a time exactly at utcCutoff is encoded as GeneralizedTime.
        if (!forceGeneralizedTime && this.time.before(utcCutoff)) {
            encoder.encodeUTCTime(this.time);
        } else {
            encoder.encodeGeneralizedTime(this.time);
        }
    }

    public String toString() {
        return this.time.toString();
    }
}
