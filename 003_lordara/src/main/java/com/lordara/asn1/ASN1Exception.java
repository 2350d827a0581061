package com.lordara.asn1;

/**
* This class represents the exception which should be thrown
* if encoding problems arise during encoding or decoding process
* of ASN.1 Object.
*/
public class ASN1Exception extends IllegalEncodingException
{
    private Exception cause = null;

    public ASN1Exception(Exception ex)
    {
        cause = ex;
    }

    public ASN1Exception(String message)
    {
        super(message);
    }

    public ASN1Exception(Exception ex, String message)
    {
        super(message);
        cause = ex;
    }

    /**
     * Returns the field set by the constructors, so a cause given later through initCause is not
     * reported here.
     */
    public Throwable getCause()
    {
        return cause;
    }
}
