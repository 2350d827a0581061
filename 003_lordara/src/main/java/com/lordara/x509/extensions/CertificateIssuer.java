package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;

import java.util.Enumeration;

/**
 * The class represents the X.509 extension, Certificate Issuer CRL entry
 * extension.
 * <p>
 *
 */
public class CertificateIssuer extends Extension {

    /**
     * OID for Certificate Issuer extension.
     */
    public static final String OID = "2.5.29.29";

    private GeneralNames issuerNames;

    /**
     * Constructor. Creates empty CertificateIssuer object.
     */
    public CertificateIssuer() {
        this.setExtensionID(OID);
        this.setCritical(false);

        // Starting with an empty list lets add, size and elements run without null checks.
        issuerNames = new GeneralNames();
    }

    /**
     * Constructor. Sets the extension value to specified issuer names.
     *
     * @param issuerNames Issuer names.
     */
    public CertificateIssuer(GeneralNames issuerNames) {
        this.setExtensionID(OID);
        this.setCritical(false);

        // The given instance is stored, not copied, so changes made to it elsewhere show up here.
        // A null argument makes later add, size and encode calls throw NullPointerException.
        this.issuerNames = issuerNames;
    }

    /**
     * Constructor. Sets the extension value to the issuer names decoded from
     * DER encoded octet string.
     *
     * @param extVal DER encoded certificate issuer extension value.
     * @throws ASN1Exception If error occurs while decoding the value.
     */
    public CertificateIssuer(byte[] extVal) throws ASN1Exception {
        this();
        // The array is copied before decoding. Decoding fills the empty GeneralNames created by
        // this().
        this.extVal = (byte[]) extVal.clone();
        decodeExtValue0();
    }

    /**
     * Adds specified general name to the issuer names.
     *
     * @param name General name to be added.
     */
    public void add(GeneralName name) {
        modified = true;

        issuerNames.add(name);
    }

    /**
     * Adds a general name with specified type and value to the issuer names.
     *
     * @param type General name type.
     * @param value General name value.
     */
    public void add(int type, String value) {
        modified = true;

        // Create general name and add.
        GeneralName name = new GeneralName();
        // The type code is passed straight to GeneralName.set and is not checked here.
        name.set(type, value);
        issuerNames.add(name);
    }

    /**
     * Deletes all issuer names.
     */
    public void clear() {
        modified = true;
        issuerNames.clear();
    }

    /**
     * Returns number of issuer names.
     *
     * @return Number of names.
     */
    public int size() {
        return issuerNames.size();
    }

    /**
     * Returns enumeration of issuer names.
     *
     * @return Enumeration of issuer names.
     */
    public Enumeration elements() {
        return issuerNames.elements();
    }

    protected void encodeExtValue() throws ASN1Exception {
        DEREncoder encoder = new DEREncoder();
        issuerNames.encode(encoder);
        extVal = encoder.toByteArray();
    }

    protected void decodeExtValue() throws ASN1Exception {
        DERDecoder decoder = new DERDecoder(extVal);
        issuerNames.decode(decoder);
    }

    protected boolean shouldOmitted() {
        // With no names the extension counts as omittable, and toString prints "<empty>" instead
        // of the names.
        if (issuerNames.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see com.lordara.asn1.useful.Extension#toString(java.lang.StringBuffer, int)
     */
    public void toString(StringBuffer buf, int depth) {
        indent(buf, depth);
        buf.append("X509v3 Certificate Issuer:");
        if (critical) {
            buf.append(" critical");
        }
        buf.append('\n');

        if (shouldOmitted()) {
            indent(buf, depth + 1);
            buf.append("<empty>\n");
        } else {
            issuerNames.toString(buf, depth + 1, true);
        }
    }
}
