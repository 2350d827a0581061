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

/**
 * This class represents X509v3 extension, Issuer Alternative Names.
 * 
 * Its OID is 2.5.29.18.
 * <p>
 * <pre>
 * GeneralNames ::= SequenceOf GeneralName
 * </pre>
 * </p>
 * 
 */
public class IssuerAltName extends Extension
    implements MultiValueExtension
{

    /**
     * IssuerAltName extension OID string.
     */
    public static final String OID = "2.5.29.18";

    /**
     * Must not be null: size, add, encode and decode all dereference it.
     */
    private GeneralNames names;


    /**
     * Constructs a new IssuerAltName object
     * with default values.
     * 
     */
    public IssuerAltName() {
        this.setExtensionID(OID);
        this.setCritical(false);
        this.names = new GeneralNames();
    }


    /**
     * Constructs a new IssuerAltName object with
     * given GeneralNames.
     * 
     * @param names  Initial GeneralNames to be set.
     * 
     */
    public IssuerAltName(GeneralNames names) {
        this.setExtensionID(OID);
        this.setCritical(false);
        // Keeps the caller's GeneralNames instance itself, so later add or clear calls here change
        // that same object.
        this.names = names;
    }


    /**
     * Constructs a new IssuerAltName object with
     * given extension value.
     * 
     * @param value  DER-encoded extension value.
     * @exception com.lordara.asn1.ASN1Exception  On decoding(parsing) errors.
     * 
     */
    public IssuerAltName(byte[] value)
        throws ASN1Exception
    {
        this();
        this.extVal = (byte[]) value.clone();
        this.decodeExtValue0();
    }


    /**
     * Adds an GeneralName into the GeneralNames.
     * 
     * @param name  GeneralName to be added into the GeneralNames.
     */
    public void add(GeneralName name) {
        modified = true;
        names.add(name);
    }


    /**
     * Adds an ASN1Type object(or its sub-class object)
     * wrapped by an GeneralName object into the
     * GeneralNames.
     * 
     * @param nameInterface  ASN.1 type instance
     *                       to be added into the GeneralNames.
     */
    public void add(GeneralNameInterface nameInterface) {
        modified = true;
        names.add(new GeneralName(nameInterface));
    }


    /**
     * Adds an certificate name into the GeneralNames
     * with given type and value of certificate name.
     * 
     * @param option  Type of certificate name. Option
     *                refers GeneralName definition.
     * @param value   Value of certificate name.
     */
    public void add(int option, String value) {
        modified = true;
        GeneralName name = new GeneralName();
        name.set(option, value);
        names.add(name);
    }


    /**
     * Clears the GeneralName set.
     * 
     */
    public void clear() { modified = true; names.clear(); }


    /**
     * Returns number of GeneralNames stored.
     * 
     */
    public int size() { return names.size(); }


    /**
     * Returns enumeration of the stored GeneralNames.
     * 
     */
    public Enumeration elements() {
        return names.elements();
    }


    /**
     * Returns a GeneralName object at a
     * given index.
     * 
     * @param index  Index of the GeneralName to be gotten.
     *               Should be 0-based value.
     */
    public GeneralName elementAt(int index) {
        return names.elementAt(index);
    }


    protected void encodeExtValue()
        throws com.lordara.asn1.ASN1Exception
    {
        DEREncoder der = new DEREncoder();

        names.encode(der);

        extVal = der.toByteArray();
    }

    protected void decodeExtValue()
        throws com.lordara.asn1.ASN1Exception
    {
        DERDecoder der = new DERDecoder(extVal);

        names.decode(der);
    }


    /**
     * Omitted when no names are stored, whether after clear() or when none were ever added.
     */
    protected boolean shouldOmitted() {
        if (names.size() == 0)
            return true;
        else
            return false;
    }


    /**
     * Appends to the names already stored rather than replacing them. Returns true only if at
     * least one name was read.
     */
    public boolean loadExtension(boolean critical,
                                 String oid,
                                 X509Certificate cert,
                                 String prefix,
                                 Properties prop)
    {
        GeneralName name;
        int i;
        String value;

        this.setCritical(critical);

        // Reads prefix+"1", prefix+"2" and so on, stopping at the first missing index. With keys
        // p1 and p3 only p1 is loaded.
        for (i = 1;
             (value=prop.getProperty(prefix+i)) != null;
             i++)
        {
            name = new GeneralName();
            name.setFromString(value);
            names.add(name);
        }

        if (i > 1)
            return true;
        else
            return false;
    }


    public void toString(StringBuffer buf, int indent) {
        indent(buf, indent);
        buf.append("X509v3 Issuer Alternative Name:");
        if (critical)
            buf.append(" critical");
        buf.append('\n');

        if (shouldOmitted()) {
            indent(buf, indent+1);
            buf.append("<empty>\n");
        } else
            names.toString(buf, indent+1, true);
    }
}
