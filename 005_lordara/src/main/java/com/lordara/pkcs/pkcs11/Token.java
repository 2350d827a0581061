package com.lordara.pkcs.pkcs11;

import java.io.UnsupportedEncodingException;

/**
 * The class Token represents an installed cryptographic token(smart card,
 * pkcs11 reader, etc.) This class is essentially a wrapper class for a
 * PKCS11 slot ID.
 */
public class Token
{
    protected PKCS11 module;
    protected long slotID;
    /**
     * Defaults to false. It is only stored here and is not passed to the module by this class.
     */
    protected boolean alwaysSensitive;

    /**
     * Creates a token for the given module and slot ID.
     */
    protected Token(PKCS11 pkcs11Module, long slotId) 
	{ 
			module = pkcs11Module; 
			slotID = slotId; 
	}

    /**
     * Checks if this Token is equal to another. Token objects are
     * considered equal if they both come from the same PKCS11 object
     * and have the same slot ID.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof Token)
        {
            Token token = (Token) obj;
            if (slotID != token.slotID) return false;
            return module.equals(token.module);
        }
        else
            return false;
    }

    /**
     * Runs the C_InitToken method on the
     * module that created this token.
     */
    public void initToken(byte[] pin, String label) throws PKCS11Exception {
		// A null label throws NullPointerException before the module is called. The PIN bytes
		// reach the module unchanged. Java always supports UTF-8, so the catch is not expected to
		// run; if it did, the token would not be initialised and no error would be raised.
		try 
		{ module.C_InitToken(slotID, pin, label.getBytes("UTF8")); }
		catch(UnsupportedEncodingException e) { }
	}

	/**
     * Runs the C_GetMechanismList method on the
     * module that created this token.
     */
    public Mechanism[] getMechanismList() throws PKCS11Exception
    {
        // An empty list yields an empty array. Each entry is a new Mechanism with no parameter,
        // not one of the shared constants, so compare them with equals, not ==.
        long[] list = module.C_GetMechanismList(slotID);
        Mechanism[] mechs = new Mechanism[list.length];
        for (int i = 0; i < list.length; i++)
        {
            mechs[i] = new Mechanism(list[i]);
        }
        return mechs;
    }

     /**
     * Runs the C_GetMechanismInfo method on the module that created this token.
     */
    public MechanismInfo getMechanismInfo(Mechanism mech) throws PKCS11Exception
    {
        // Only the code is sent, so any parameter set on mech is ignored here. A null mech throws
        // NullPointerException.
        return new MechanismInfo(module.C_GetMechanismInfo(slotID, mech.getMechanismCode()));
    }
    
    /**
    * Returns the slot identifier for this Token.
    */
    public long getSlotID() { return slotID; }
    
    /**
    * Returns the TokenInfo for this Token object.
    */
    public TokenInfo getTokenInfo() throws PKCS11Exception
       { return new TokenInfo(module.C_GetTokenInfo(slotID)); }
    
    public String toString() { return null; }

    /**
    * Convenience method to open a session on the token
    * on which the PKCS11 calls will be performed.
    */
    public Session openSession(boolean serial, boolean readwrite) throws PKCS11Exception
    {
        // With both arguments false, flags stays 0. The PKCS#11 standard requires
        // CKF_SERIAL_SESSION on every session, so serial=false is expected to be refused by the
        // module with a PKCS11Exception.
        long flags = 0;
        // CKF_SERIAL_SESSION
        if (serial) flags |= PKCS11Constants.CKF_SERIAL_SESSION;
        // CKF_RW_SESSION
        if (readwrite) flags |= PKCS11Constants.CKF_RW_SESSION;
        // The two nulls pass no application data and no notification callback.
        long sid = module.C_OpenSession(slotID, flags, null, null);
        return new Session(module, this, sid);
    }

    /**
     * Runs the C_CloseAllSessions method on the
     * module that created this token.
     */
    public void closeAllSessions() throws PKCS11Exception
    {
    	// This ends every session the application has on this slot, including sessions opened
    	// through other Token instances for the same slot.
    	module.C_CloseAllSessions(slotID);
    }
    
    /**
     * Marks this token as being "always-sensitive".
     */
    public void setAlwaysSensitive(boolean flag)
    {
        alwaysSensitive = flag;
    }

    /**
     * Returns true if this token has been marked as always sensitive.
     * @see #setAlwaysSensitive(boolean)
     */
    public boolean isAlwaysSensitive() { return alwaysSensitive; }

    /**
     * Equal tokens share slotID and module, so they hash alike. For example, slotID 0 gives
     * module.hashCode(), and slotID 2 gives 9 times it. The product is computed as a long and then
     * truncated to int.
     */
    public int hashCode() { return (int)((slotID+1) * (slotID+1) * module.hashCode()); }

    protected void finalize() throws Throwable { module = null; }
}
