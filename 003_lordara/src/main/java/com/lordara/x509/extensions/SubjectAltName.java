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
 * The SubjectAltName extension provides a mechanism for binding a subject
 * to an additional entity other than its distinguished name specified
 * in the subject field of a certificate.<br>
 * The following is the ASN.1 of the SubjectAltName extension.
 * <pre>
 *  id-ce-subjectAltName OBJECT IDENTIFIER ::=  { id-ce 17 }
 *
 *  SubjectAltName ::= GeneralNames
 *
 *  GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName
 *
 *  GeneralName ::= CHOICE {
 *           otherName                       [0]     INSTANCE OF OTHER-NAME,
 *           rfc822Name                      [1]     IA5String,
 *           dNSName                         [2]     IA5String,
 *           x400Address                     [3]     ORAddress,
 *           directoryName                   [4]     Name,
 *           ediPartyName                    [5]     EDIPartyName,
 *           uniformResourceIdentifier       [6]     IA5String,
 *           iPAddress                       [7]     OCTET STRING,
 *           registeredID                    [8]     OBJECT IDENTIFIER }
 *
 *  OTHER-NAME ::= TYPE-IDENTIFIER
 *
 *  EDIPartyName ::= SEQUENCE {
 *           nameAssigner            [0]     DirectoryString OPTIONAL,
 *           partyName               [1]     DirectoryString }
 * </pre>
 *
 * @see      Extension
 * @see      GeneralNames
 * @see      GeneralName
 *
 */
public class SubjectAltName extends Extension implements MultiValueExtension {
    /** the extension's OID : 2.5.29.17 */
    public static final String OID = "2.5.29.17";

    /**
     * the GeneralNames of SubjectAltName extension.
     * @see GeneralNames
     */
    private GeneralNames generalNames;

    /**
     * Creates an empty <code>SubjectAltName</code> object.
     *
     */
    public SubjectAltName() {
        setExtensionID(OID);
        setCritical(false);
        // The byte[] constructor decodes into this list, so it must exist before decodeExtValue0
        // runs.
        generalNames = new GeneralNames();
    }

     /**
     * Creates a <code>SubjectAltName</code> object with the
     * <code>GeneralNames</code> specified.
     *
     * @param generalNames the <code>GeneralName</code> object to use
     *
     */
    public SubjectAltName(GeneralNames generalNames) {
        setExtensionID(OID);
        setCritical(false);
        // The given GeneralNames is stored by reference, not copied, so the caller and this
        // extension share one list. A null argument fails on first use.
        this.generalNames = generalNames;
    }

    /**
     * Creates a SubjectAltName extension with the given DER
     * encoded data.
     *
     * @param derData the data to store.
     * @exception ASN1Exception if the data is in an invalid format.
     *
     */
    public SubjectAltName(byte[] derData) throws ASN1Exception {
        this();
        // The input is cloned before decoding, so later changes to the caller's array cannot alter
        // extVal.
        extVal = (byte[])derData.clone();
        decodeExtValue0();
    }

    /**
     * Checks whether the specified <code>GeneralName</code> object
     * is in the list of this extension.
     *
     * @param generalName the <code>GeneralName</code> object to check
     * @return <code>true</code> if this extension contains
     *         the specified <code>generalName</code>
     * @see GeneralNames#contains(GeneralName)
     *
     */
    public boolean contains(GeneralName generalName) {
        return generalNames.contains(generalName);
    }

    /**
     * Checks whether the specified <code>GeneralNameInterface</code> object
     * is in the list of this extension.
     *
     * @param generalName the <code>GeneralNameInterface</code> object to check
     * @return <code>true</code> if this extension contains
     *         the specified <code>generalName</code>
     * @see GeneralNames#contains(GeneralNameInterface)
     *
     */
    public boolean contains(GeneralNameInterface generalName) {
        return generalNames.contains(generalName);
    }

    /**
     * Adds a <code>GeneralNameInterface</code> object to the list
     * of this extension.
     *
     * @param generalName the <code>GeneralName</code> object to add
     * @see GeneralNames#add(GeneralNameInterface)
     *
     */
    public void add(GeneralNameInterface generalName) {
        modified = true;
        // The interface value is wrapped in a new GeneralName before it is added, so the list only
        // holds GeneralName objects.
        generalNames.add(new GeneralName(generalName));
    }

    /**
     * Adds a <code>GeneralName</code> object to the list
     * of this extension.
     *
     * @param generalName the <code>GeneralName</code> object to add
     * @see GeneralNames#add(GeneralName)
     *
     */
    public void add(GeneralName generalName) {
        modified = true;
        generalNames.add(generalName);
    }

    /**
     * Adds a general name to this extension.
     *
     * @param nameType the type of the general name.<br>
     *                 It can be one of the following :
     *<ul>
     *   <li><code>GeneralName.OtherName</code></li>
     *   <li><code>GeneralName.RFC822Name</code></li>
     *   <li><code>GeneralName.DNSName</code></li>
     *   <li><code>GeneralName.X400Address</code></li>
     *   <li><code>GeneralName.DirectoryName</code></li>
     *   <li><code>GeneralName.EDIPartyName</code></li>
     *   <li><code>GeneralName.URI</code></li>
     *   <li><code>GeneralName.IPAddress</code></li>
     *   <li><code>GeneralName.RegisteredID</code></li>
     *</ul>
     * @param name the name to set. An IP address can be specified by a regular
     * IP string format such as "XXX.XXX.XXX.XXX".
     * @see GeneralName
     * @see GeneralName#set(int, String)
     *
     */
    public void add(int nameType, String name) {
        modified = true;

        GeneralName gn = new GeneralName();
        gn.set(nameType, name);
        generalNames.add(gn);
    }

    /**
     * Adds a general name specified by a string to this extension.
     *
     * @param string the string representation of a general name
     * @see GeneralName#setFromString(String)
     *
     */
    public void add(String string) {
        modified = true;

        GeneralName gn = new GeneralName();
        gn.setFromString(string);
        generalNames.add(gn);
    }

    /**
     * Removes all of the <code>GeneralName</code> objects in this extension.
     *
     */
    public void clear() {
        modified = true;
        generalNames.clear();
    }

    /**
     * Returns the number of <code>GeneralName</code>
     * objects in this extension.
     *
     * @return the number of <code>GeneralName</code> objects
     *
     */
    public int size() {
        return generalNames.size();
    }

    /**
     * Returns an enumerator over the <code>GeneralName</code> objects
     * in this extension.
     *
     * @return the enumerator of the <code>GeneralName</code> objects of this
     *         extension.
     *
     */
    public Enumeration elements() {
        return generalNames.elements();
    }

    /**
     * Returns the <code>GeneralName</code> at the given index(0-based).
     *
     * @param index the index of the <code>GeneralName</code> object to return
     * @return the <code>GeneralName</code> at the specified index in this
     *         extension. <code>null</code> if <code>index</code> is out of
     *         bounds.
     *
     */
    public GeneralName elementAt(int index) {
        return generalNames.elementAt(index);
    }

    protected void encodeExtValue() throws ASN1Exception {
        DEREncoder enc = new DEREncoder();
        generalNames.encode(enc);
        extVal = enc.toByteArray();
    }

    protected void decodeExtValue() throws ASN1Exception {
        DERDecoder dec = new DERDecoder(extVal);
        generalNames.decode(dec);
    }

    /**
     * GeneralNames has SIZE (1..MAX), so an empty list cannot be encoded as a valid value. Such an
     * extension is treated as omitted instead.
     */
    protected boolean shouldOmitted() {
        if(generalNames.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Retrieves properties and sets itself. ExtensionGenerator uses this
     * method to build an extension configured by the <code>Properties</code>.
     *
     * @param critical the criticality of this extension to set
     * @param oid the oid string of this extension.
     * @param cert the base certificate for this object. This will be
     *          <code>null</code> when generating a {@code pkcs10} request
     * @param keyword the keyword for properties
     * @param prop the properties containing the information
     * @return <code>true</code> if this object is successfully configured
     * @see Extension#loadExtension(boolean, String, X509Certificate,
     * String, Properties)
     *
     */
    public boolean loadExtension(boolean critical, String oid,
                          X509Certificate cert,
                          String keyword, Properties prop) {
        String value;
        // Names come from the keys keyword1, keyword2 and so on. Reading stops at the first
        // missing number, so with keyword1 and keyword3 only keyword1 is loaded. oid and cert are
        // not used.
        int i=1;

        // Criticality is applied even when no name is found and false is returned.
        setCritical(critical);

        while((value=prop.getProperty(keyword+i)) != null) {
            GeneralName tmpName = new GeneralName();
            tmpName.setFromString(value);
            generalNames.add(tmpName);
            i++;
        }

        // True only when at least one name was read. Loaded names are appended to any names
        // already in the list.
        if(i > 1) {
            return true;
        }

        return false;
    }

    public void toString(StringBuffer buf, int level) {
        indent(buf, level);
        buf.append("X509v3 Subject Alternative Name:");
        if(critical) {
            buf.append(" critical");
        }
        buf.append('\n');

        if(shouldOmitted()) {
            indent(buf, level+1);
            buf.append("<empty>\n");

            return;
        }

        generalNames.toString(buf, level+1, true);
    }
}
