package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.objects.Key;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;

/**
 * The class Session represents a session with a token, opened by
 * <code>Token.openSession</code>; its methods run the Cryptoki
 * functions on that session.
 */
public class Session
{
    protected PKCS11 module;
    protected Token token;
    protected long sessionID;

    /**
     * Creates a session object for the session handle the module returned.
     */
    public Session(PKCS11 pkcs11Module, Token token, long sid)
    {
        module = pkcs11Module;
        this.token = token;
        sessionID = sid;
    }

    /**
     * Logs a user into the token (userType 0 = CKU_SO, 1 = CKU_USER).
     */
    public void login(long userType, byte[] pin) throws PKCS11Exception
    {
        module.C_Login(sessionID, userType, pin);
    }

    /**
     * Closes this session.
     */
    public void close() throws PKCS11Exception
    {
        module.C_CloseSession(sessionID);
    }

    /**
     * Runs the C_GetSessionInfo method.
     */
    public SessionInfo getSessionInfo() throws PKCS11Exception
    {
        return new SessionInfo(module.C_GetSessionInfo(sessionID));
    }

    /**
     * Starts a search for the objects that hold every attribute set in the template.
     */
    public void findObjectsInit(PKCS11Object template) throws PKCS11Exception
    {
        module.C_FindObjectsInit(sessionID, PKCS11Object.getCkAttributes(template));
    }

    /**
     * Returns up to max further objects of the search, read from the module.
     */
    public PKCS11Object[] findObjects(long max) throws PKCS11Exception
    {
        long[] handles = module.C_FindObjects(sessionID, max);
        if (handles == null)
            handles = new long[0];
        PKCS11Object[] ret = new PKCS11Object[handles.length];
        for (int i = 0; i < handles.length; i++)
            ret[i] = PKCS11Object.getInstance(module, sessionID, handles[i]);
        return ret;
    }

    /**
     * Ends the search.
     */
    public void findObjectsFinal() throws PKCS11Exception
    {
        module.C_FindObjectsFinal(sessionID);
    }

    /**
     * Starts a decryption with the mechanism and a key object found on the token.
     */
    public void decryptInit(Mechanism mech, Key key) throws PKCS11Exception
    {
        module.C_DecryptInit(sessionID, mech.toCK_MECHANISM(), key.getObjectHandle());
    }

    /**
     * Decrypts the data in one part (C_Decrypt).
     */
    public byte[] decrypt(byte[] data) throws PKCS11Exception
    {
        return module.C_Decrypt(sessionID, data, 0, data.length);
    }

    /**
     * Starts an encryption with the mechanism and a key object found on the token.
     */
    public void encryptInit(Mechanism mech, Key key) throws PKCS11Exception
    {
        module.C_EncryptInit(sessionID, mech.toCK_MECHANISM(), key.getObjectHandle());
    }

    /**
     * Encrypts the data in one part (C_Encrypt) with the encryption the session has started.
     */
    public byte[] encrypt(byte[] data) throws PKCS11Exception
    {
        return module.C_Encrypt(sessionID, data, 0, data.length);
    }
}
