/*
 * Holds an ASN.1 UTCTime value as a string. decode reads exactly length bytes and turns them into
 * text, and encode writes that text back out; both use the platform default charset.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * UTCTime 타입을 위한 객체입니다.
 */
public class UTCTime extends ASN1
{
    String utcTime;

    protected UTCTime()
    {
        super();
        TYPE = ASN1Type.UTCTime;
    }

    public UTCTime( String time )
    {
        this();
        utcTime = time;
    }

    protected void decode( InputStream is, int length )
        throws IOException
    {
        byte[] bbuf = new byte[length];
        ASN1Util.fillArray( bbuf, is );
        // The String(byte[]) constructor decodes with the platform default charset.
        utcTime = new String( bbuf );
    }

    protected void encode( OutputStream os )
        throws IOException
    {
        os.write( utcTime.getBytes() );
    }

    public Object getValue()
    {
        return utcTime;
    }

    public void setValue( Object value )
    {
        // Any value that is not a String fails the cast.
        utcTime = (String) value;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return super.toString() + utcTime;
    }
}
