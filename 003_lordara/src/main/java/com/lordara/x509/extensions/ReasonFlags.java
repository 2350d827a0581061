package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;

import java.util.StringTokenizer;

/**
 * The structure for holding the reason of a revoked certificate.<br>
 *
 * The following is the ASN.1 of the ReasonFlags structure.
 * <pre>
 *  ReasonFlags ::= BIT STRING {
 *              unused                  (0),
 *              keyCompromise           (1),
 *              cACompromise            (2),
 *              affiliationChanged      (3),
 *              superseded              (4),
 *              cessationOfOperation    (5),
 *              certificateHold         (6),
 *              privilegeWithdrawn      (7),
 *              aACompromise            (8) }
 * </pre>
 *
 */
public class ReasonFlags implements ASN1Type {
    /** unspecified reason constant */
    public final static int UNUSED                  = 0;
    /** reason key has been compromised */
    public final static int KEY_COMPROMISE          = 1;
    /** reason CA has been compromised */
    public final static int CA_COMPROMISE           = 2;
    /** reason the attribute of CA has been changed */
    public final static int AFFILIATION_CHANGED     = 3;
    /** reason the certificate has been superseded */
    public final static int SUPERSEDED              = 4;
    /** reason the CA has been ceased to work */
    public final static int CESSATION_OF_OPERATION  = 5;
    /** reason the certificate has been hold temporarily */
    public final static int CERTIFICATE_HOLD        = 6;
    /** reason privileges attributes are withdrawn */
    public final static int PRIVILEGE_WITHDRAWN     = 7;
    /** reason a AA has been compromised */
    public final static int AA_COMPROMISE           = 8;

    /**
     * The array is indexed by the reason constants 0 to 8. set and unset grow it for higher
     * reasons, and decode replaces it with an array as long as the decoded bit string.
     */
    private boolean[] reasonBits = new boolean[9];

    /**
     * Creates an empty <code>ReasonFlags</code> object.
     *
     */
    public ReasonFlags() {
        this.clear();
    }

    /**
     * Clears the contents of this <code>ReasonFlags</code> object.
     *
     */
    public void clear() {
        for(int i=0; i<reasonBits.length; i++) {
            reasonBits[i] = false;
        }
    }

    /**
     * Checks whether the contents of this <code>ReasonFlags</code> object is
     * empty or not.
     *
     * @return <tt>true</tt> if this <code>ReasonFlags</code> is clean
     *
     */
    public boolean isClean() {
        for(int i=0; i<reasonBits.length; i++) {
            if(reasonBits[i] == true) {
                return false;
            }
        }

        return true;
    }

    /**
     * Unsets the value of a reason.
     *
     * @param reason the value of the reason to unset
     *
     */
    public void unset(int reason) {
        // unset grows the array like set does. For example, unset(12) makes the array 13 long, all
        // false. A negative reason throws ArrayIndexOutOfBoundsException.
        if(reason >= reasonBits.length) {
            boolean[] newArray = new boolean[reason + 1];
            System.arraycopy(reasonBits, 0, newArray, 0, reasonBits.length);
            for(int i=reasonBits.length; i<reason; i++) {
                newArray[i] = false;
            }
            reasonBits = newArray;
        }
        reasonBits[reason] = false;
    }

    /**
     * Sets the value of a reason.
     *
     * @param reason the value of the reason to set
     *
     */
    public void set(int reason) {
        // Setting a reason past the end grows the array to reason+1. For example, set(10) on the
        // 9-element array gives 11 entries with only index 10 true.
        if(reason >= reasonBits.length) {
            boolean[] newArray = new boolean[reason + 1];
            System.arraycopy(reasonBits, 0, newArray, 0, reasonBits.length);
            for(int i=reasonBits.length; i<reason; i++) {
                newArray[i] = false;
            }
            reasonBits = newArray;
        }
       reasonBits[reason] = true;
    }

    /**
     * Checks if contents of this <code>ReasonFlags</code> object contain
     * a certain reason.
     *
     * @param reason the value of the reason to check
     * @return <code>true</code> if this <code>ReasonFlags</code> contains
     * specified reason
     *
     */
    public boolean isAReason(int reason) {
        // Reasons past the end of a shorter decoded array read as false instead of throwing. A
        // negative reason still throws.
        if(reason >= reasonBits.length) {
            return false;
        }

        return reasonBits[reason];
    }

    /**
     * Returns the value of the revocation reason as a bit string.
     *
     * @return the reason flags as a <code>boolean</code> array
     *
     */
    public boolean[] getReason() {
        // A clone is returned, so callers cannot change the flags through it.
        return (boolean[]) reasonBits.clone();
    }

    /**
     * Returns the value of the revocation reason as an <code>int</code>.
     *
     * @return the reason flags as an <code>int</code>
     *
     */
    public int getReasonAsInt() {
        // Bit 0 maps to 0x200 and each later bit to the next lower one, down to 0x002 for bit 8.
        // So KEY_COMPROMISE alone gives 0x100 = 256. Bits from index 10 on shift the mask to 0 and
        // add nothing.
        int reason = 0, mask = 0x0200; // 0000 0010 0000 0000

        for(int i=0; i<reasonBits.length; i++) {
            if(reasonBits[i] == true) {
                reason |= mask;
            }
            mask >>>= 1;
        }

        return reason;
    }

    /**
     * Returns the value of the first reason out of reason flags.
     *
     * @return the value of the first reason. <tt>KEY_COMPROMISE</tt> will be
     *         returned if all of the flags are <tt>false</tt>
     *
     */
    public int getFirstReason() {
        int i;

        // The loop has an empty body and stops at the first true flag.
        for(i=0; i<reasonBits.length && reasonBits[i]==false; i++);

        // With no flag set, the result is KEY_COMPROMISE, not UNUSED. If the UNUSED flag is set,
        // the result is 0.
        return (i==reasonBits.length) ? KEY_COMPROMISE : i;
    }

    /**
     * Encodes this <code>ReasonFlags</code> object into the specified
     * encoder.
     *
     * @param encoder the <code>ASN1Encoder</code> to encode
     * @exception ASN1Exception if the encoding procedure fails
     *
     */
    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        ASN1BitString bs = new ASN1BitString();
        bs.setFromBooleanArray(reasonBits, true);

        encoder.encodeBitString(bs);
    }

    /**
     * Sets the contents of this <code>ReasonFlags</code> object by
     * decoding the specified <code>ASN1Decoder</code> object.
     *
     * @param decoder the <code>ASN1Decoder</code> to decode
     * @exception ASN1Exception if the decoding procedure fails
     *
     */
    public void decode(ASN1Decoder decoder) throws ASN1Exception {
        ASN1BitString bs = decoder.decodeBitString();
        // The decoded array may be shorter than 9, so only isAReason is bounds-checked for that.
        reasonBits = bs.getAsBooleanArray();
    }

    /**
     * Sets entries of this <code>ReasoonFlags</code> object by a comma or
     * white space separated string.
     *
     * @param reasonString the string representing the entries
     *<ul>
     *  <li>keyCompromise</li>
     *  <li>cACompromise</li>
     *  <li>affiliationChanged</li>
     *  <li>superseded</li>
     *  <li>cessationOfOperation</li>
     *  <li>certificateHold</li>
     *  <li>privilegeWithdrawn</li>
     *  <li>aACompromise</li>
     *</ul>
     *
     */
    public void setReasons(String reasonString) {
        // Tokens are split on whitespace and commas and matched case-insensitively, and unknown
        // tokens are ignored. "unused" is not recognized, so bit 0 cannot be set this way. A null
        // string throws before clear, which leaves the old flags intact.
        StringTokenizer st = new StringTokenizer(reasonString, "\t\n\r\f, ");

        this.clear();
        String tmp;
        while(st.hasMoreTokens() == true) {
            tmp = st.nextToken().toLowerCase();

            if(tmp.equals("keycompromise") == true) {
                this.set(ReasonFlags.KEY_COMPROMISE);
            } else if(tmp.equals("cacompromise") == true) {
                this.set(ReasonFlags.CA_COMPROMISE);
            } else if(tmp.equals("affiliationchanged") == true) {
                this.set(ReasonFlags.AFFILIATION_CHANGED);
            } else if(tmp.equals("superseded") == true) {
                this.set(ReasonFlags.SUPERSEDED);
            } else if(tmp.equals("cessationofoperation") == true) {
                this.set(ReasonFlags.CESSATION_OF_OPERATION);
            } else if(tmp.equals("certificatehold") == true) {
                this.set(ReasonFlags.CERTIFICATE_HOLD);
            } else if(tmp.equals("privilegewithdrawn") == true) {
                this.set(ReasonFlags.PRIVILEGE_WITHDRAWN);
            } else if(tmp.equals("aacompromise") == true) {
                this.set(ReasonFlags.AA_COMPROMISE);
            }
        }
    }

    /**
     * Returns the string representation of the contents.
     *
     * @return the string representation of this object
     *
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(80);

        if(isAReason(UNUSED)) {
            sb.append("Unused, ");
        }
        if(isAReason(KEY_COMPROMISE)) {
            sb.append("Key Compromise, ");
        }
        if(isAReason(CA_COMPROMISE)) {
            sb.append("CA Compromise, ");
        }
        if(isAReason(AFFILIATION_CHANGED)) {
            sb.append("Affiliation Changed, ");
        }
        if(isAReason(SUPERSEDED)) {
            sb.append("Superseded, ");
        }
        if(isAReason(CESSATION_OF_OPERATION)) {
            sb.append("Cessation Of Operation, ");
        }
        if(isAReason(CERTIFICATE_HOLD)) {
            sb.append("Cetificate Hold, ");
        }
        if(isAReason(PRIVILEGE_WITHDRAWN)) {
            sb.append("Privilege Withdrawn, ");
        }
        if(isAReason(AA_COMPROMISE)) {
            sb.append("AA Compromise");
        }
        // Every label except the last ends with ", ", so removing two characters drops the
        // trailing separator. Reasons above 8 are never printed.
        if(sb.length() > 0 && sb.charAt(sb.length()-1) == ' ') {
            sb.delete(sb.length()-2, sb.length());
        }

        return new String(sb);
    }
}
