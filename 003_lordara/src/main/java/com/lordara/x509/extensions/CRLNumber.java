package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;

/**
 * The class represents the X.509 extension, CRL number.
 *
 */
public class CRLNumber extends Extension {

    /**
     * OID for CRL Number extension.
     */
    public static final String OID = "2.5.29.20";

    /**
     * Null means no number has been set; while it stays null, shouldOmitted reports the extension
     * as omittable and toString prints "<empty>".
     */
    private BigInteger crlNumber = null;

    /**
     * Constructor. Creates empty CRLNumber object.
     */
    public CRLNumber() {
        this.setExtensionID(OID);
        this.setCritical(false);
    }

    /**
     * Constructor. Sets the extension value to specified CRL number.
     *
     * @param crlNumber CRL number.
     */
    public CRLNumber(BigInteger crlNumber) {
        this();
        this.crlNumber = crlNumber;
    }

    /**
     * Constructor. Sets the extension value to CRL number decoded from DER
     * encoded octet string.
     *
     * @param extVal DER encoded CRL Number.
     * @throws ASN1Exception If error occurs while decoding the value.
     */
    public CRLNumber(byte[] extVal) throws ASN1Exception {
        this();
        // The array is copied, so later changes to the caller's array do not touch the stored
        // value. It must be in extVal before decoding, since decodeExtValue reads that field.
        this.extVal = (byte[]) extVal.clone();
        decodeExtValue0();
    }

    /**
     * Sets CRL number.
     *
     * @param crlNumber New CRL number.
     */
    public void setCRLNumber(BigInteger crlNumber) {
        // Only the setter marks the object as modified; the constructors do not.
        modified = true;
        this.crlNumber = crlNumber;
    }

    /**
     * Returns CRL number.
     *
     * @return CRL number.
     */
    public BigInteger getCRLNumber() {
        return crlNumber;
    }

    protected void encodeExtValue() throws ASN1Exception {
        DEREncoder enc = new DEREncoder();
        enc.encodeInteger(crlNumber);
        extVal = enc.toByteArray();
    }

    protected void decodeExtValue() throws ASN1Exception {
        DERDecoder dec = new DERDecoder(extVal);
        crlNumber = dec.decodeInteger();
    }

    protected boolean shouldOmitted() {
        if (crlNumber == null) {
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
        buf.append("X509v3 CRL Number:");
        if (critical) {
            buf.append(" critical");
        }
        buf.append('\n');
        indent(buf, depth + 1);
        if (shouldOmitted()) {
            buf.append("<empty>\n");
            return;
        }
        buf.append("0x");
        // Printed as lowercase hex without leading zeros, e.g. 255 prints as 0xff.
        buf.append(crlNumber.toString(16));
        buf.append('\n');
    }
}
