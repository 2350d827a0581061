/*
 * Keeps the subject alternative name extension as a GeneralNames list and exposes it through add,
 * contains, clear and indexed access. Each add and clear call raises the inherited modified flag.
 * encodeExtValue and decodeExtValue convert between the list and the extVal bytes. Names can also
 * be loaded from numbered entries in a Properties object.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNameInterface;
import com.lordara.asn1.useful.GeneralNames;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;

public class SubjectAltName extends Extension implements MultiValueExtension
{
    public SubjectAltName()
    {
        setExtensionID(OID);
        setCritical(false);
        names = new GeneralNames();
    }
    /**
     * The given list is stored as is, so changes made through either reference are seen by both. A
     * null list makes the other methods throw.
     */
    public SubjectAltName(GeneralNames ns)
    {
        setExtensionID(OID);
        setCritical(false);
        names = ns;
    }
    public SubjectAltName(byte[] data) throws ASN1Exception
    {
        this();
        extVal = (byte[])data.clone();
        decodeExtValue0();
    }


    // overriden

    public boolean contains(GeneralName gn)
    {
        return names.contains(gn);
    }
    public boolean contains(GeneralNameInterface gni)
    {
        return names.contains(gni);
    }
    public void add(GeneralNameInterface gni)
    {
        modified = true;
        names.add(new GeneralName(gni));
    }
    public void add(GeneralName name)
    {
        modified = true;
        names.add(name);
    }
    public void add(int id, String val)
    {
        modified = true;
        GeneralName gn = new GeneralName();
        gn.set(id, val);
        names.add(gn);
    }
    /**
     * The name's type and value are both parsed from the single string by
     * GeneralName.setFromString.
     */
    public void add(String val)
    {
        modified = true;
        GeneralName gn = new GeneralName();
        gn.setFromString(val);
        names.add(gn);
    }
    public void clear()
    {
        modified = true;
        names.clear();
    }
    public int size()
    {
        return names.size();
    }
    public Enumeration elements()
    {
        return names.elements();
    }
    public GeneralName elementAt(int i)
    {
        return names.elementAt(i);
    }


    protected void encodeExtValue() throws ASN1Exception
    {
        DEREncoder enc = new DEREncoder();
        names.encode(enc);
        extVal = enc.toByteArray();
    }
    protected void decodeExtValue() throws ASN1Exception
    {
        DERDecoder   dec = new DERDecoder(extVal);
        names.decode(dec);
    }


    protected boolean shouldOmitted()
    {
        // An empty name list means the extension is omitted.
        if( names.size() == 0 ) return true;
        return false;
    }

    /**
     *  Adds the names found in the properties prefix1, prefix2, ...
     *  until one is missing. Returns true if at least one was found.
     */
    public boolean loadExtension(boolean critical, String rawValue, X509Certificate cacert, String prefix, Properties props)
    {
        // Entries are appended to any names already held. Keys are read as prefix1, prefix2 and so
        // on, stopping at the first missing one. With prefix "san." and keys san.1, san.2 and
        // san.4, only the first two are loaded.
        setCritical(critical);

        int i=1;
        String value;
        for(; (value = props.getProperty(prefix+i)) != null; i++){
            GeneralName dummy = new GeneralName();
            dummy.setFromString(value);
            names.add(dummy);
        }
        // i is still 1 only when prefix1 was missing.
        if( i > 1 ) return true;
        return false;
    }

    public void toString(StringBuffer buf, int n)
    {
        indent(buf,n); buf.append("X509v3 Subject Alternative Name:");
        if( critical ) buf.append(" critical");
        buf.append('\n');
        if( shouldOmitted() ){
            indent(buf,n+1); buf.append("<empty>\n");
        }
        else{
            names.toString(buf,n+1, true);
        }
    }

    private GeneralNames names;

    public static final String OID = "2.5.29.17";
}
