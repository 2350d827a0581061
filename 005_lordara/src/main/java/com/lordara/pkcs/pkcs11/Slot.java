package com.lordara.pkcs.pkcs11;

/**
 * The class Slot represents a slot of a PKCS11 module, where a token may be present.
 */
public class Slot
{
    protected PKCS11 module;
    protected long slotID;

    /**
     * Creates a slot for the given module and slot ID.
     */
    public Slot(PKCS11 pkcs11Module, long slotId)
    {
        module = pkcs11Module;
        slotID = slotId;
    }

    /**
     * Returns the slot identifier.
     */
    public long getSlotID() { return slotID; }

    /**
     * Runs the C_GetSlotInfo method on the module that holds this slot.
     */
    public SlotInfo getSlotInfo() throws PKCS11Exception
    {
        return new SlotInfo(module.C_GetSlotInfo(slotID));
    }

    /**
     * Returns the token in this slot.
     */
    public Token getToken()
    {
        return new Token(module, slotID);
    }
}
