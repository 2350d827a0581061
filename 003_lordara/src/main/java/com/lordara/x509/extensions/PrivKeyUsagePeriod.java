package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.util.Date;

/**
 * The extension for holding the validity period of the corresponding
 * private key.<br>
 * The following is the ASN.1 of the PrivateKeyUsagePeriod extension.
 * <pre>
 *  PrivateKeyUsagePeriod ::= SEQUENCE {
 *      notBefore   [0] GeneralizedTime OPTIONAL,
 *              notAfter    [1] GeneralizedTime OPTIONAL }
 * </pre>
 *
 * @see Extension
 *
 */
public class PrivKeyUsagePeriod extends Extension {
    public final static String OID = "2.5.29.16";

    // the 'begin' date
    private Date notBefore = null;
    // the 'end' date
    private Date notAfter = null;

    /**
     * Creates en empty PrivateKeyUsagePeriod structure.
     *
     */
    public PrivKeyUsagePeriod()  {
        setExtensionID(OID);
        setCritical(false);
    }

    /**
     * Creates a PrivateKeyUsagePeriod extension structure with given dates
     * specified. <code>null</code> can be used for any of {@code notBefore}
     * or {@code notAfter}.
     *
     * @param notBefore the date to set to 'notBefore' field
     * @param notAfter the date to set to 'notAfter' field
     */
    public PrivKeyUsagePeriod(Date notBefore, Date notAfter)  {
        this();

        // Date is mutable, so dates are copied on the way in and out, and callers cannot change
        // the stored value afterwards.
        this.notBefore = (notBefore == null) ? null : new Date(notBefore.getTime());
        this.notAfter = (notAfter == null) ? null : new Date(notAfter.getTime());
    }

    /**
     * Creates a PrivKeyUsagePeriod extension structure with the given
     * DER encoded data.
     *
     * @param derData the data to store.
     * @exception ASN1Exception if data is in an invalid format.
     *
     */
    public PrivKeyUsagePeriod(byte[] derData) throws ASN1Exception {
        this();
        // derData is cloned before decoding, so later changes to the caller's array cannot alter
        // extVal.
        extVal = (byte[])derData.clone();
        decodeExtValue0();
    }

    /**
     * Returns the value of the 'notBefore' field.
     *
     * @return the value of the 'notBefore' field. <code>null</code> will
     *         be returned if undefined
     *
     */
    public Date getNotBefore() {
        return (notBefore == null) ? null : new Date(notBefore.getTime());
    }

    /**
     * Returns the value of the 'notAfter' field.
     *
     * @return the value of the 'notAfter' field. <code>null</code> will
     *         be returned if undefined
     *
     */
    public Date getNotAfter() {
        return (notAfter == null) ? null : new Date(notAfter.getTime());
    }

    /**
     * Sets the value of the 'notBefore' field.
     *
     * @param notBefore the value to set
     *
     */
    public void setNotBefore(Date notBefore) {
        modified = true;

        this.notBefore = (notBefore == null) ? null : new Date(notBefore.getTime());
    }

    /**
     * Sets the value of the 'notAfter' field.
     *
     * @param notAfter the value to set
     *
     */
    public void setNotAfter(Date notAfter) {
        modified = true;

        this.notAfter = (notAfter == null) ? null : new Date(notAfter.getTime());
    }

    protected void encodeExtValue() throws ASN1Exception {
        DEREncoder enc = new DEREncoder();
        int sq = enc.encodeSequence();

        if(notBefore != null) {
            // Each date is IMPLICIT tagged [0] or [1], and the tag must be set just before its
            // encodeGeneralizedTime call. A null date is left out entirely, so with both null the
            // SEQUENCE is empty.
            enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
            enc.encodeGeneralizedTime(notBefore);
        }
        if(notAfter != null) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
            enc.encodeGeneralizedTime(notAfter);
        }

        enc.endOf(sq);

        extVal = enc.toByteArray();
    }

    protected void decodeExtValue() throws ASN1Exception {
        DERDecoder dec = new DERDecoder(extVal);
        int sq = dec.decodeSequence();

        // A true result means the [0] element is absent, so notBefore becomes null. The same check
        // for [1] follows below.
        if(dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
            notBefore = null;
        } else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
            notBefore = dec.decodeGeneralizedTime();
        }

        if(dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
            notAfter = null;
        } else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
            notAfter = dec.decodeGeneralizedTime();
        }

        dec.endOf(sq);
    }

    /**
     * With both dates null, the extension counts as omitted, and toString prints <empty>.
     */
    protected boolean shouldOmitted() {
        if(notBefore == null && notAfter == null) {
            return true;
        }

        return false;
    }

    public void toString(StringBuffer buf, int level) {
        indent(buf, level);
        buf.append("X509v3 Private Key Usage Period:");
        if(critical) {
            buf.append(" critical");
        }
        buf.append('\n');

        if(shouldOmitted()) {
            indent(buf, level+1);
            buf.append("<empty>\n");

            return;
        }

        if(notBefore != null) {
            indent(buf, level+1);
            buf.append("Not Before : ");
            buf.append(notBefore);
            buf.append('\n');
        }

        if(notAfter != null) {
            indent(buf, level+1);
            buf.append("Not After : ");
            buf.append(notAfter);
            buf.append('\n');
        }
    }
}
