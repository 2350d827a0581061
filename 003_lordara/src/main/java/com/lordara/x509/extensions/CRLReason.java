package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

/**
 * The class represents the X.509 extension, CRL reason.
 * <p>
 *
 */
public class CRLReason extends Extension {

    /**
     * OID for CRL Reason extension.
     */
    public static final String OID = "2.5.29.21";

    /**
     * Constant value for <i>unspecified</i> reason.
     */
    public static final int UNSPECIFIED = 0;

    /**
     * Constant value for <i>key compromise</i> reason.
     */
    public static final int KEY_COMPROMISE = 1;

    /**
     * Constant value for <i>CA compromise</i> reason.
     */
    public static final int CA_COMPROMISE = 2;

    /**
     * Constant value for <i>affiliation changed</i> reason.
     */
    public static final int AFFILIATION_CHANGED = 3;

    /**
     * Constant value for <i>superseded</i> reason.
     */
    public static final int SUPERSEDED = 4;

    /**
     * Constant value for <i>cessation of operation</i> reason.
     */
    public static final int CESSATION_OF_OPERATION = 5;

    /**
     * Constant value for <i>certificate hold</i> reason.
     */
    public static final int CERTIFICATE_HOLD = 6;

    /**
     * Constant value for <i>remove from CRL</i> reason.
     */
    public static final int REMOVE_FROM_CRL = 8;

    /**
     * Constant value for <i>privilege withdrawn</i> reason.
     */
    public static final int PRIVILEGE_WITHDRAWN = 9;

    /**
     * Constant value for <i>AA compromise</i> reason.
     */
    public static final int AA_COMPROMISE = 10;

    /**
     * The default 0 equals UNSPECIFIED, which makes shouldOmitted return true. An explicitly set
     * unspecified reason is therefore treated the same as no reason.
     */
    private int reason = 0;

    /**
     * Constructor. Creates CRLReason object with <i>unspecified</i> reason.
     */
    public CRLReason() {
        this.setExtensionID(OID);
        this.setCritical(false);
    }

    /**
     * Constructor. Sets the reason.
     *
     * @param reason Reason revoked.
     */
    public CRLReason(int reason) {
        this();
        // The value is stored as given and is not checked against the constants above. Like the
        // X.509 CRLReason enumeration, no constant uses 7.
        this.reason = reason;
    }

    /**
     * Constructor. Sets the extension value to the reason decoded from DER
     * encoded octet string.
     *
     * @param extVal DER encoded CRL reason.
     * @throws ASN1Exception If error occurs while decoding the reason.
     */
    public CRLReason(byte[] extVal) throws ASN1Exception {
        this();
        // The array is copied before decoding, so the caller's array can be reused afterwards.
        this.extVal = (byte[]) extVal.clone();
        decodeExtValue0();
    }

    /**
     * Sets the reason to specified reason.
     *
     * @param reason New reason.
     */
    public void setCRLReason(int reason) {
        modified = true;
        this.reason = reason;
    }

    /**
     * Returns the reason.
     *
     * @return Reason.
     */
    public int getCRLReason() {
        return reason;
    }

    protected void encodeExtValue() throws ASN1Exception {
        DEREncoder encoder0 = new DEREncoder();
        // Written as an ASN.1 ENUMERATED rather than an INTEGER, so decodeExtValue must read it
        // back with decodeEnumeration.
        encoder0.encodeEnumeration(reason);
        extVal = encoder0.toByteArray();
    }

    protected void decodeExtValue() throws ASN1Exception {
        DERDecoder decoder0 = new DERDecoder(extVal);
        // Any decoded number is accepted, including ones that match no constant.
        reason = decoder0.decodeEnumeration();
    }

    protected boolean shouldOmitted() {
        if (reason == UNSPECIFIED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get reason corresponding given string.
     *
     * @param reason The name of reason.
     * @return Reason value.
     */
    public static int getCRLReason(String reason) {
        // Names match without regard to case and contain no spaces, e.g. "keyCompromise" gives 1.
        // Any other string, including "unspecified", gives UNSPECIFIED, and a null argument throws
        // NullPointerException.
        int result = UNSPECIFIED;
        if (reason.equalsIgnoreCase("KEYCOMPROMISE")) {
            result = KEY_COMPROMISE;
        } else if (reason.equalsIgnoreCase("CACOMPROMISE")) {
            result = CA_COMPROMISE;
        } else if (reason.equalsIgnoreCase("AFFILIATIONCHANGED")) {
            result = AFFILIATION_CHANGED;
        } else if (reason.equalsIgnoreCase("SUPERSEDED")) {
            result = SUPERSEDED;
        } else if (reason.equalsIgnoreCase("CESSATIONOFOPERATION")) {
            result = CESSATION_OF_OPERATION;
        } else if (reason.equalsIgnoreCase("CERTIFICATEHOLD")) {
            result = CERTIFICATE_HOLD;
        } else if (reason.equalsIgnoreCase("REMOVEFROMCRL")) {
            result = REMOVE_FROM_CRL;
        } else if (reason.equalsIgnoreCase("PRIVILEGEWITHDRAWN")) {
            result = PRIVILEGE_WITHDRAWN;
        } else if (reason.equalsIgnoreCase("AACOMPROMISE")) {
            result = AA_COMPROMISE;
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.lordara.asn1.useful.Extension#toString(java.lang.StringBuffer, int)
     */
    public void toString(StringBuffer buf, int depth) {
        indent(buf, depth);
        buf.append("X509v3 CRL Reason:");
        if (critical) {
            buf.append(" critical");
        }
        buf.append('\n');
        indent(buf, depth + 1);
        // A value matching no constant, e.g. 7, appends nothing after the indent, so the line gets
        // neither text nor a newline.
        switch (reason) {
        case UNSPECIFIED:
            buf.append("Unspecified\n");
            break;
        case KEY_COMPROMISE:
            buf.append("Key Compromise\n");
            break;
        case CA_COMPROMISE:
            buf.append("CA Compromise\n");
            break;
        case AFFILIATION_CHANGED:
            buf.append("Affiliation Changed\n");
            break;
        case SUPERSEDED:
            buf.append("Superseded\n");
            break;
        case CESSATION_OF_OPERATION:
            buf.append("Cessation Of Operation\n");
            break;
        case CERTIFICATE_HOLD:
            buf.append("Certificate Hold\n");
            break;
        case REMOVE_FROM_CRL:
            buf.append("Remove From CRL\n");
            break;
        case PRIVILEGE_WITHDRAWN:
            buf.append("Privilege Withdrawn\n");
            break;
        case AA_COMPROMISE:
            buf.append("AA Compromise\n");
            break;
        }
    }
}
