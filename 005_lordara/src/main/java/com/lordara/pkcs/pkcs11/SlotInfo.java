package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_SLOT_INFO;
import com.lordara.pkcs.pkcs11.data.CK_VERSION;

import java.io.UnsupportedEncodingException;

/**
 * The class SlotInfo stores information returned by the
 * <code>C_GetSlotInfo</code> method.
 */
public class SlotInfo
{
    private String desc;
    private String manufacturerID;
    private long flags;
    private CK_VERSION hardwareVersion;
    private CK_VERSION firmwareVersion;

    /**
     * Creates a SlotInfo from the given CK_SLOT_INFO data.
     */
    public SlotInfo(CK_SLOT_INFO info)
    {
        // A null field leaves desc null, and toString then prints "null" for it.
        if (info.slotDescription != null)
        {
            // trim strips the space padding of the fixed-length PKCS#11 text fields. Java always
            // supports UTF-8, so the catch is not expected to run; if it did, desc would stay
            // null.
            try { desc = new String(info.slotDescription, "UTF8").trim(); }
            catch(UnsupportedEncodingException e) { }
        }

        if (info.manufacturerID != null)
        {
            try { manufacturerID = new String(info.manufacturerID, "UTF8").trim(); }
            catch(UnsupportedEncodingException e) {}
        }

        flags = info.flags;
        // The version objects are kept by reference, not copied, so they share state with info.
        hardwareVersion = info.hardwareVersion;
        firmwareVersion = info.firmwareVersion;
    }

    /**
     * Returns the description for this slot which is from the slotInfo data.
     */
    public String getSlotDescription() { return desc; }

    /**
     * Returns the manufacturerID for this slot which is from the slotInfo data.
     */
    public String getManufacturerID() { return manufacturerID; }

    /**
     * Returns the flags for this slot which is from the slotInfo data.
     */
    public long getFlags() { return flags; }

    /**
     * Returns true if the slot has the CKF_TOKEN_PRESENT flag
     */
    public boolean isTokenPresent()
    {
        if ((flags & PKCS11Constants.CKF_TOKEN_PRESENT) != 0)
            return true;
        else
            return false;
    }

   /**
    * Returns true if the slot has the CKF_REMOVABLE_DEVICE flag
    */
    public boolean isRemovable()
    {
        // 0x2 is the PKCS#11 CKF_REMOVABLE_DEVICE bit.
        if ((flags & 2L) != 0)
            return true;
        else
            return false;
    }

    /**
     * Returns true if the slot has the CKF_HW_SLOT flag
     */
    public boolean isHardwareSlot()
    {
        // 0x4 is the PKCS#11 CKF_HW_SLOT bit.
        if ((flags & 4L) != 0)
            return true;
        else
            return false;
    }

    /**
     * Returns information about this slot in a string.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("Description : ");
        buf.append(desc);
        buf.append('\n');

        buf.append("Manufacturer ID : ");
        buf.append(manufacturerID);
        buf.append('\n');

        buf.append("Flags : 0x");
        buf.append(Long.toString(flags, 16));
        buf.append('\n');

        buf.append("Hardware Version : ");
        buf.append(hardwareVersion);
        buf.append('\n');

        buf.append("Firmware Version : ");
        buf.append(firmwareVersion);
        buf.append('\n');
        return new String(buf);
    }

}
