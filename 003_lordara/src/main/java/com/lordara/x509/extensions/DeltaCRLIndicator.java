package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;

/**
 * The class represents the X.509 extension, Delta CRL indicator.<br>
 * The OID value of delta CRL indicator extension is 2.5.29.27.
 * <p>
 *
 */
public class DeltaCRLIndicator extends Extension {

    /**
     * OID for DeltaCRLIndicator extension.
     */
    public static final String OID = "2.5.29.27";

    /**
     * Null means no indicator number is set; while it is null, shouldOmitted reports the extension
     * as omittable.
     */
    private BigInteger deltaCRLIndicator = null;

    /**
     * Constructor. Creates an empty DeltaCRLIndicator object.
     */
    public DeltaCRLIndicator() {
        this.setExtensionID(OID);
        // Unlike the other extensions in this package, this one starts out critical. Every
        // constructor passes through this() and so keeps that setting, and decodeExtValue sets
        // only the number.
        this.setCritical(true);
    }

    /**
     * Constructor. Sets the extension value to specified delta CRL indicator
     * number.
     *
     * @param deltaCRLIndicator Delta CRL indicator number.
     */
    public DeltaCRLIndicator(BigInteger deltaCRLIndicator) {
        this();
        this.deltaCRLIndicator = deltaCRLIndicator;
    }

    /**
     * Constructor. Sets the extension value to a delta CRL indicator number
     * decoded from DER encoded octet string.
     *
     * @param extVal DER encoded delta CRL indicator.
     * @throws ASN1Exception If error occurs while decoding the indicator.
     */
    public DeltaCRLIndicator(byte[] extVal) throws ASN1Exception {
        this();
        // The array is copied before decoding, so the caller's array can be changed afterwards
        // without effect here.
        this.extVal = (byte[]) extVal.clone();
        decodeExtValue0();
    }

    /**
     * Sets delta CRL indicator number to specified value.
     */
    public void setDeltaCRLIndicator(BigInteger deltaCRLIndicator) {
        // Passing null makes the extension omittable again.
        modified = true;
        this.deltaCRLIndicator = deltaCRLIndicator;
    }

    /**
     * Returns delta CRL indicator number.
     *
     * @return Delta CRL indicator number.
     */
    public BigInteger getDeltaCRLIndicator() {
        return deltaCRLIndicator;
    }

    protected void encodeExtValue() throws ASN1Exception {
        DEREncoder encoder0 = new DEREncoder();

        encoder0.encodeInteger(deltaCRLIndicator);

        extVal = encoder0.toByteArray();
    }

    protected void decodeExtValue() throws ASN1Exception {
        DERDecoder decoder0 = new DERDecoder(extVal);

        deltaCRLIndicator = decoder0.decodeInteger();
    }

    protected boolean shouldOmitted() {
        if (deltaCRLIndicator == null) {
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
        buf.append("X509v3 Delta CRL Indicator:");

        if (critical) {
            buf.append(" critical");
        }
        buf.append('\n');

        indent(buf, depth + 1);
        if (shouldOmitted()) {
            buf.append("<empty>\n");
        } else {
            buf.append("0x");
            // Printed as lowercase hex without leading zeros, e.g. 16 prints as 0x10.
            buf.append(deltaCRLIndicator.toString(16));
            buf.append('\n');
        }
    }
}
