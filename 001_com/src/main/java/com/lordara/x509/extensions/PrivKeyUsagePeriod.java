/*
 * Models the private key usage period extension as an optional start date and an optional end
 * date. Each date is written as an implicitly tagged GeneralizedTime inside a SEQUENCE. Dates are
 * copied on the way in and on the way out, so callers cannot change the stored values through the
 * objects they pass or receive. encodeExtValue and decodeExtValue move data between these fields
 * and the extVal bytes. With both dates null, the extension reports that it should be omitted.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.util.Date;

public class PrivKeyUsagePeriod extends Extension
{
    public PrivKeyUsagePeriod()
    {
        setExtensionID(OID);
        setCritical(false);
    }
    public PrivKeyUsagePeriod(Date nb, Date na)
    {
        this();
        notBefore = (nb != null)? (new Date(nb.getTime())) : null;
        notAfter = (na != null)? (new Date(na.getTime())) : null;
    }
    /**
     * The byte array is cloned before decoding, so the caller's array is not kept.
     */
    public PrivKeyUsagePeriod(byte[] data) throws ASN1Exception
    {
        this();
        extVal = (byte[])data.clone();
        decodeExtValue0();
    }


    // accessor

    public Date getNotBefore()
    {
        return (notBefore != null)? (new Date(notBefore.getTime())) : null;
    }
    public Date getNotAfter()
    {
        return (notAfter != null)? (new Date(notAfter.getTime())) : null;
    }
    /**
     * Each setter raises the modified flag inherited from Extension. Passing null clears that
     * bound.
     */
    public void setNotBefore(Date nb)
    {
        modified = true;
        notBefore = (nb != null)? (new Date(nb.getTime())) : null;
    }
    public void setNotAfter(Date na)
    {
        modified = true;
        notAfter = (na != null)? (new Date(na.getTime())) : null;
    }

    // overriden

    protected void encodeExtValue() throws ASN1Exception
    {
        DEREncoder enc = new DEREncoder();
        int id = enc.encodeSequence();

        // Absent bounds are left out entirely, so with only notAfter set the sequence holds just
        // the [1] element.
        if( notBefore != null ){
            enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
            enc.encodeGeneralizedTime(notBefore);
        }
        if( notAfter != null ){
            enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
            enc.encodeGeneralizedTime(notAfter);
        }

        enc.endOf(id);
        extVal = enc.toByteArray();
    }
    protected void decodeExtValue() throws ASN1Exception
    {
        DERDecoder dec = new DERDecoder(extVal);
        int id = dec.decodeSequence();

        // A true result means the [0] element is absent. The bounds must be read in [0] then [1]
        // order to match the encoding.
        if( dec.nextIsOptional(ASN1Tag.makeContextTag(0)) ){
            notBefore = null;
        }
        else{
            dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
            notBefore = dec.decodeGeneralizedTime();
        }
        if( dec.nextIsOptional(ASN1Tag.makeContextTag(1)) ){
            notAfter = null;
        }
        else{
            dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
            notAfter = dec.decodeGeneralizedTime();
        }

        dec.endOf(id);
    }
    protected boolean shouldOmitted()
    {
        // Both bounds null means the encoded sequence would be empty.
        if( (notBefore == null) && (notAfter == null) ) return true;
        return false;
    }


    public void toString(StringBuffer buf, int n)
    {
        indent(buf,n); buf.append("X509v3 Private Key Usage Period:");
        if( critical ) buf.append(" critical");
        buf.append('\n');
        if( shouldOmitted() ){
            indent(buf,n+1); buf.append("<empty>\n");
        }
        else{
            if( notBefore != null ){
                indent(buf,n+1); buf.append("Not Before : "); buf.append(notBefore);
                buf.append('\n');
            }
            if( notAfter != null ){
                indent(buf,n+1); buf.append("Not After : "); buf.append(notAfter);
                buf.append('\n');
            }
        }
    }

    private Date notBefore = null;
    private Date notAfter = null;

    public static final String OID = "2.5.29.16";
}
