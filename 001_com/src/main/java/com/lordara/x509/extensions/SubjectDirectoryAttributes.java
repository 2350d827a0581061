/*
 * Holds the subject directory attributes extension as a list of Attribute objects, written as a
 * SEQUENCE OF in insertion order. add ignores an attribute equal to one already held.
 * decodeExtValue empties the list before reading, so decoding replaces the list rather than
 * appending to it. An empty list makes the extension report that it should be omitted.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Extension;

import java.util.Enumeration;
import java.util.Vector;

public class SubjectDirectoryAttributes extends Extension
{
    public SubjectDirectoryAttributes()
    {
        setExtensionID(OID);
        setCritical(false);
        attr = new Vector();
    }
    public SubjectDirectoryAttributes(byte[] data) throws ASN1Exception
    {
        this();
        extVal = (byte[])data.clone();
        decodeExtValue0();
    }


    // overriden

    public void add(Attribute at)
    {
        // Duplicates are found through Vector.contains, which compares with Attribute.equals.
        // Adding a duplicate leaves the modified flag unchanged.
        if( !attr.contains(at) ) {
            modified = true;
            attr.add(at);
        }
    }
    public int size()
    {
        return attr.size();
    }
    public Enumeration elements()
    {
        return attr.elements();
    }
    public Attribute elementAt(int i)
    {
        // Out-of-range indexes return null instead of throwing.
        if( (i >= 0) && (i < attr.size()) ) {
            return (Attribute)attr.elementAt(i);
        }
        return null;
    }
    public void clear()
    {
        modified = true;
        attr.removeAllElements();
    }
    public boolean contains(Attribute at)
    {
        return attr.contains(at);
    }


    protected void encodeExtValue() throws ASN1Exception
    {
        DEREncoder enc = new DEREncoder();
        int id = enc.encodeSequenceOf();
        for(int i=0; i<attr.size(); i++){
            Attribute at = (Attribute)attr.elementAt(i);
            at.encode(enc);
        }
        enc.endOf(id);
        extVal = enc.toByteArray();
    }
    protected void decodeExtValue() throws ASN1Exception
    {
        // Clearing first keeps attributes added before decoding out of the result.
        attr.removeAllElements();
        DERDecoder dec = new DERDecoder(extVal);
        int id = dec.decodeSequenceOf();
        // Reads attributes until the SEQUENCE OF is used up, so an empty sequence leaves the list
        // empty.
        while( !dec.endOf(id) ){
            Attribute  at = new Attribute();
            at.decode(dec);
            attr.addElement(at);
        }
    }

    protected boolean shouldOmitted()
    {
        if( attr.size() == 0 ) return true;
        return false;
    }

    public void toString(StringBuffer buf, int n)
    {
        indent(buf,n); buf.append("X509v3 Subject Directory Attributes:");
        if( critical ) buf.append(" critical");
        buf.append('\n');
        if( shouldOmitted() ){
            indent(buf,n+1); buf.append("<empty>\n");
        }
        else{
            for(int i=0; i<attr.size(); i++){
                Attribute ai = (Attribute)attr.elementAt(i);
                indent(buf,n+1); buf.append("Attribute:\n");
                ai.toString(buf,n+2);
            }
        }
    }
    private Vector attr;

    public static final String OID = "2.5.29.9";
}
