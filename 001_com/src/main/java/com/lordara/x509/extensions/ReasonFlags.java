/*
 * Stores revocation reason flags as a boolean array indexed by the reason constants, and moves
 * them to and from an ASN.1 BIT STRING. The array starts with nine entries but grows when set or
 * unset gets a higher index, and decode replaces it outright. Reasons can also be set from a list
 * of names separated by commas or whitespace, read back as an int mask, or printed as labels.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;

import java.util.StringTokenizer;

public class ReasonFlags implements ASN1Type
{
    public ReasonFlags()
    {
        flags = new boolean[9];
        clear();
    }


    // manipulation

    public void clear()
    {
        for(int i=0; i<flags.length; i++) flags[i] = false;
    }
    /**
     *  Checks whether no flags are set.
     */
    public boolean isClean()
    {
        for(int i=0; i<flags.length; i++) {
            if( flags[i] ) return false;
        }
        return true;
    }
    /**
     * Grows the array to f+1 entries when f is past its end, copying the old flags. A negative f
     * throws ArrayIndexOutOfBoundsException.
     */
    public void unset(int f)
    {
        if( f >= flags.length ){
            boolean n[] = new boolean[f+1];
            System.arraycopy(flags, 0, n, 0, flags.length);
            for(int i=flags.length; i<f; i++) n[i] = false;
            flags = n;
        }
        flags[f] = false;
    }
    public void set(int f)
    {
        if( f >= flags.length ){
            boolean n[] = new boolean[f+1];
            System.arraycopy(flags, 0, n, 0, flags.length);
            for(int i=flags.length; i<f; i++) n[i] = false;
            flags = n;
        }
        flags[f] = true;
    }


    // accessor

    public boolean isAReason(int f)
    {
        // Indexes past the end of the array are reported as not set instead of throwing.
        if( f >= flags.length ) return false;
        return flags[f];
    }
    public boolean[] getReason()
    {
        return (boolean[])flags.clone();
    }
    /**
     *  Returns 9 bit representaion.
     */
    public int getReasonAsInt()
    {
        // Index 0 maps to bit 0x200 and each later index to the next lower bit. For example,
        // KEY_COMPROMISE (index 1) alone gives 0x100 and AA_COMPROMISE (index 8) gives 0x002.
        // Indexes above 9 shift the mask to zero and add nothing.
        int ret = 0;
        int mask = 0x0200;
        for(int i=0; i<flags.length; i++){
            if( flags[i] ) ret |= mask;
            mask = mask >>> 1;
        }
        return ret;
    }
    public int getFirstReason()
    {
        int i=0;
        for(; (i<flags.length) && (!flags[i]); i++);
        // When no flag is set, KEY_COMPROMISE is returned instead of the array length.
        if( i == flags.length ) i = KEY_COMPROMISE;
        return i;
    }


    // overriden

    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
        ASN1BitString b = new ASN1BitString();
        b.setFromBooleanArray(flags, true);
        enc.encodeBitString(b);
    }
    public void decode(ASN1Decoder dec) throws ASN1Exception
    {
        ASN1BitString b = dec.decodeBitString();
        // The array is replaced by the one built from the bit string, whose length need not be
        // nine.
        flags = b.getAsBooleanArray();
    }



    // misc

    public void setReasons(String value)
    {
        StringTokenizer st = new StringTokenizer(value, "\t\n\r\f, ");
        // Clearing first means the string replaces the current reasons rather than adding to them.
        // Tokens are matched case-insensitively, and unknown names, including "unused", set
        // nothing. For example, "keyCompromise, Superseded" sets indexes 1 and 4.
        clear();
        while( st.hasMoreTokens() ){
            String p = st.nextToken().toLowerCase();
            if( p.equals("keycompromise") ) set(KEY_COMPROMISE);
            else if( p.equals("cacompromise") ) set(CA_COMPROMISE);
            else if( p.equals("affiliationchanged") ) set(AFFILIATION_CHANGED);
            else if( p.equals("superseded") ) set(SUPERSEDED);
            else if( p.equals("cessationofoperation") ) set(CESSATION_OF_OPERATION);
            else if( p.equals("certificatehold") ) set(CERTIFICATE_HOLD);
            else if( p.equals("privilegewithdrawn") ) set(PRIVILEGE_WITHDRAWN);
            else if( p.equals("aacompromise") ) set(AA_COMPROMISE);
        }
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer(80);
        // Copies into an array of at least nine entries so the fixed index checks below cannot
        // overrun a shorter decoded array.
        boolean flags[] = new boolean[Math.max(9, this.flags.length)];
        System.arraycopy(this.flags, 0, flags, 0, this.flags.length);

        if( flags[0] ) buf.append("Unused, ");
        if( flags[1] ) buf.append("Key Compromise, ");
        if( flags[2] ) buf.append("CA Compromise, ");
        if( flags[3] ) buf.append("Affiliation Changed, ");
        if( flags[4] ) buf.append("Superseded, ");
        if( flags[5] ) buf.append("Cessation Of Operation, ");
        if( flags[6] ) buf.append("Cetificate Hold, ");
        if( flags[7] ) buf.append("Privilege Withdrawn, ");
        if( flags[8] ) buf.append("AA Compromise");
        // Drops the trailing ", " left by the last label. AA Compromise is appended without one,
        // so nothing is removed when it comes last.
        if( buf.length() > 0 && buf.charAt(buf.length()-1) == ' ' ) buf.delete(buf.length()-2, buf.length());

        return new String(buf);
    }

    private boolean[] flags;

    public static final int UNUSED = 0;
    public static final int KEY_COMPROMISE = 1;
    public static final int CA_COMPROMISE = 2;
    public static final int AFFILIATION_CHANGED = 3;
    public static final int SUPERSEDED = 4;
    public static final int CESSATION_OF_OPERATION = 5;
    public static final int CERTIFICATE_HOLD = 6;
    public static final int PRIVILEGE_WITHDRAWN = 7;
    public static final int AA_COMPROMISE = 8;
}
