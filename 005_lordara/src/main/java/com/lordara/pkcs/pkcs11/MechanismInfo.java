package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_MECHANISM_INFO;

/**
 * The class MechanismInfo stores information returned by the
 * <code>C_GetMechanismInfo</code> method.
 */
public class MechanismInfo implements PKCS11Constants
{
    /**
     * Key size limits as reported by the module; the PKCS#11 standard gives them in bits or in
     * bytes depending on the mechanism.
     */
    private long minKeySize;
    private long maxKeySize;
    private long flags;

    /**
     * This class should only be created by the
     * <code>getMechanismInfo</code> method of the
     * <code>Token</code> class
     */
    public MechanismInfo(CK_MECHANISM_INFO info)
    {
        // Values are copied at construction, so later changes to info are not seen. A null info
        // throws NullPointerException.
        minKeySize = info.ulMinKeySize;
        maxKeySize = info.ulMaxKeySize;
        flags = info.flags;
    }

    /**
     * Returns the minimum key size this mechanism supports.
     */
    public long getMinKeySize() { return minKeySize; }

    /**
     * Returns the maximum key size this mechanism supports.
     */
    public long getMaxKeySize() { return maxKeySize; }

    /**
     * Returns the flags for this mechanism.
     */
    public long getFlags() { return flags; }

    /**
     * Returns true if the mechanism supports encryption or decryption.
     */
    public boolean isCipher()
    {
        // CKF_ENCRYPT | CKF_DECRYPT
        if ((flags & (CKF_ENCRYPT | CKF_DECRYPT)) != 0)
            return true;
        else
            return false;
    }

    /**
     * Returns true if the mechanism supports generating message digests.
     */
    public boolean isMessageDigest()
    {
        // CKF_DIGEST
        if ((flags & CKF_DIGEST) != 0)
            return true;
        else
            return false;
    }

    /**
     * Returns true if the mechanism supports creating or verifying digital signatures.
     */
    public boolean isSignature()
    {
        // CKF_SIGN | CKF_VERIFY
        if ((flags & (CKF_SIGN | CKF_VERIFY)) != 0)
            return true;
        else
            return false;
    }


    /**
     * Returns information about this mechanism in a string.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("Min Key Size : ");
        buf.append(minKeySize);
        buf.append('\n');

        buf.append("Max Key Size : ");
        buf.append(maxKeySize);
        buf.append('\n');

        buf.append("Flags : 0x");
        // The flags print in base 16 without padding, so 0x300 prints as "Flags : 0x300". A value
        // with bit 63 set prints with a minus sign.
        buf.append(Long.toString(flags,16));
        buf.append('\n');

        return new String(buf);
    }
}
