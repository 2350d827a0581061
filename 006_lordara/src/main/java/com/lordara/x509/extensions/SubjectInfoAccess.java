/*
 * Holds the subject information access extension as an ordered list of access descriptions, each
 * pairing an access-method OID with a location name. The list is filled by decoding the byte
 * constructor's input, by add, or by loadExtension reading numbered properties, and encodeExtValue
 * writes it back into extVal as a DER SEQUENCE OF. add and clear set modified, and shouldOmitted
 * reports an empty list so the extension can be left out.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 *
 * <pre>
 * Subject Information Access
 *
 * Extension ::= SEQUENCE {
 *     extnID      OBJECT IDENTIFIER,
 *     critical    BOOLEAN DEFAULT FALSE,
 *     extnValue   OCTET STRING
 *              -- contains a DER encoded value
 *              }
 *
 * Extension ::= SEQUENCE OF AccessDescription
 *
 * AccessDescription ::= SEQUENCE {
 *     accessMethod   OBJECT IDENTIFIER,
 *     accessLocation GeneralName }
 * </pre>
 */
@SuppressWarnings("unchecked")
public class SubjectInfoAccess extends Extension implements MultiValueExtension {

    public static final ASN1OID timestamping = new ASN1OID("1.3.6.1.5.5.7.48.3");
    public static final ASN1OID caRepository = new ASN1OID("1.3.6.1.5.5.7.48.5");
    public static final String OID = "1.3.6.1.5.5.7.1.11";
    private Vector acDescs;

    public SubjectInfoAccess() {
        setExtensionID(OID);
        setCritical(false);
        acDescs = new Vector();
    }

    public SubjectInfoAccess(byte[] octetString)
            throws ASN1Exception {
        this();
        // The input is cloned so that later changes to the caller's array cannot alter the stored
        // value.
        extVal = (byte[]) octetString.clone();
        decodeExtValue0();
    }

    public void add(AccessDescription acd) {
        modified = true;
        acDescs.addElement(acd);
    }

    public Enumeration elements() {
        return acDescs.elements();
    }

    public void clear() {
        modified = true;
        acDescs.removeAllElements();
    }

    public int size() {
        return acDescs.size();
    }

    protected void encodeExtValue() throws ASN1Exception {
        DEREncoder enc;
        int i;
        int id;
        enc = new DEREncoder();

        id = enc.encodeSequenceOf();
        for (i = 0; i < acDescs.size(); i++) {
            AccessDescription desc = (AccessDescription) acDescs.elementAt(i);
            desc.encode(enc);
        }
        enc.endOf(id);

        extVal = enc.toByteArray();
    }

    protected void decodeExtValue() throws ASN1Exception {
        DERDecoder dec;
        int i;

        // Clearing first means decoding again replaces the list instead of appending duplicates.
        acDescs.removeAllElements();
        dec = new DERDecoder(extVal);
        i = dec.decodeSequenceOf();

        // Each pass decodes one AccessDescription until endOf reports that the sequence opened at
        // i is used up, so an empty sequence leaves the list empty.
        for (; !dec.endOf(i);) {
            AccessDescription desc = new AccessDescription();
            desc.decode(dec);
            acDescs.addElement(desc);
        }
    }

    protected boolean shouldOmitted() {
        return acDescs.size() == 0;
    }

    public boolean loadExtension(boolean critical, String path,
            X509Certificate cacert, String name, Properties prop) {
        String value;
        int i;

        // Loading replaces any descriptions already held.
        acDescs.removeAllElements();

        setCritical(critical);

        i = 1;
        // Reads name1, name2 and so on, stopping at the first missing index, so a gap hides the
        // later keys. Each value is split at its first comma into OID and location:
        // "1.3.6.1.5.5.7.48.5, uri" gives that OID and "uri". A value without a comma throws
        // StringIndexOutOfBoundsException.
        while ((value = prop.getProperty(name + i)) != null) {
            String oid = value.substring(0, value.indexOf(','));
            oid = oid.trim();
            String thisPath = value.substring(value.indexOf(',') + 1);
            thisPath = thisPath.trim();

            GeneralName target = new GeneralName();
            target.setFromString(thisPath);
            this.add(new AccessDescription(oid, target));
            i++;
        }

        // i only passes 1 after at least one property was read, so a name with no name1 returns
        // false.
        if (i > 1) {
            return true;
        }
        return false;
    }

    public void toString(StringBuffer sb, int indentLevel) {
        int i;

        indent(sb, indentLevel);
        sb.append("X509v3 Subject Information Access:");
        if (critical) {
            sb.append(" critical");
        }
        sb.append('\n');
        // An empty list prints one "<empty>" line instead of entries.
        if (shouldOmitted()) {
            indent(sb, indentLevel + 1);
            sb.append("<empty>\n");
            return;
        }

        for (i = 0; i < acDescs.size(); i++) {
            AccessDescription desc = (AccessDescription) acDescs.elementAt(i);
            indent(sb, indentLevel + 1);
            sb.append(desc);
            sb.append('\n');
        }
    }
}
