/*
 * Copies the four fields of a CK_SESSION_INFO into an object that has only getters, which
 * Session.getSessionInfo returns.
 */
package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_SESSION_INFO;

/**
 * The class SessionInfo stores information returned by the
 * <code>C_GetSessionInfo</code> method.
 */
public class SessionInfo
{
    private long slotID;
    private long state;
    private long flags;
    private long deviceError;

    /**
     * The values are read once; later changes to info do not reach this object, because longs are
     * copied by value.
     */
    public SessionInfo(CK_SESSION_INFO info)
    {
        slotID = info.slotID;
        state = info.state;
        flags = info.flags;
        deviceError = info.ulDeviceError;
    }

    public long getSlotID() { return slotID; }

    public long getState() { return state; }

    public long getFlags() { return flags; }

    public long getDeviceError() { return deviceError; }
}
