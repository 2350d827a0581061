package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.util.Date;

/**
 * This class represents X509v3 extension, Invalidity Date.
 * 
 * Its OID is 2.5.29.24.
 * <p>
 * <pre>
 * InvalidityDate ::=  GeneralizedTime
 * </pre>
 * </p>
 * 
 */
public class InvalidityDate extends Extension {

    /**
     * InvalidityDate extension OID string.
     */
    public static final String OID = "2.5.29.24";

    /**
     * Null makes shouldOmitted return true; the shown constructors and setter always store a
     * non-null Date.
     */
    private Date date;


    /**
     * Constructs a new InvalidityDate object
     * with current time.
     * 
     */
    public InvalidityDate() {
        this.setExtensionID(OID);
        this.setCritical(false);
        this.date = new Date();
    }


    /**
     * Constructs a new InvalidityDate object with
     * given Date object.
     * 
     * @param date  Date for invalidity.
     */
    public InvalidityDate(Date date) {
        this();
        // Copies the time so later changes to the caller's Date do not reach this extension. A
        // null argument throws NullPointerException.
        this.date = new Date(date.getTime());
    }


    /**
     * Constructs a new InvalidityDate object with
     * given extension value.
     * 
     * @param value  DER-encoded extension value.
     * @exception com.lordara.asn1.ASN1Exception  On decoding(parsing) errors.
     */
    public InvalidityDate(byte[] value)
        throws ASN1Exception
    {
        this();
        // The clone keeps the caller's array separate from extVal. this() has already set the OID
        // and the non-critical flag.
        this.extVal = (byte[]) value.clone();
        this.decodeExtValue0();
    }


    /**
     * Sets invalidity date.
     * 
     * @param date  Date for invalidity.
     */
    public void setInvalidityDate(Date date) {
        this.modified = true;
        this.date = new Date(date.getTime());
    }


    /**
     * Returns stored invalidity date.
     * 
     */
    public Date getInvalidityDate() {
        // Returns a copy, so changing it does not alter the stored date.
        return new Date(date.getTime());
    }


    protected void encodeExtValue()throws com.lordara.asn1.ASN1Exception {
        DEREncoder der = new DEREncoder();
        der.encodeGeneralizedTime(date);
        extVal = der.toByteArray();
    }

    protected void decodeExtValue()
        throws com.lordara.asn1.ASN1Exception
    {
        DERDecoder der = new DERDecoder(extVal);
        this.date = der.decodeGeneralizedTime();
    }


    protected boolean shouldOmitted() {
        if (date == null)
            return true;
        else
            return false;
    }


    public void toString(StringBuffer buf, int indent) {
        indent(buf, indent);
        buf.append("X509v3 Invalidity Date:");
        if (critical)
            buf.append(" critical");
        buf.append('\n');
        indent(buf, indent+1);
        if (shouldOmitted())
            buf.append("<empty>\n");
        else {
            // Date.toString prints in the JVM default time zone.
            buf.append(date);
            buf.append('\n');
        }
    }
}
