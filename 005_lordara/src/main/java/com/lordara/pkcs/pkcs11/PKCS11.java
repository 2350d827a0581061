/*
 * Declares the Cryptoki functions as Java methods: module setup, slot and token queries, sessions
 * and login, object management and search, and signing, verification, encryption, decryption,
 * digesting, key generation, wrapping and random data. Slots, sessions, objects, mechanisms and
 * user types travel as long values, and every method declares PKCS11Exception for failures. The
 * usual Cryptoki order applies: C_Initialize first, a session from C_OpenSession for object and
 * crypto calls, and each operation's Init before its one-shot call or its Update and Final calls.
 */
package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.pkcs.pkcs11.data.CK_INFO;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM_INFO;
import com.lordara.pkcs.pkcs11.data.CK_SESSION_INFO;
import com.lordara.pkcs.pkcs11.data.CK_SLOT_INFO;
import com.lordara.pkcs.pkcs11.data.CK_TOKEN_INFO;

/**
 * The Cryptoki functions of a PKCS#11 module: the native module (jni.PKCS11JNIImpl)
 * or the software token (jce.PKCS11JCEImpl).
 */
public interface PKCS11
{
    /**
     * Cryptoki requires this call before any other function; C_Finalize ends the application's use
     * of the module.
     */
    public void C_Initialize(boolean _useMultithread)
    throws PKCS11Exception;

    public void C_Finalize()
    throws PKCS11Exception;

    public CK_INFO C_GetInfo()
    throws PKCS11Exception;

    /**
     * With the flag true, Cryptoki lists only slots that hold a token. The returned IDs are the
     * values the slot-based calls take.
     */
    public long[] C_GetSlotList(boolean _tokenPresent)
    throws PKCS11Exception;

    public CK_SLOT_INFO C_GetSlotInfo(long _slotID)
    throws PKCS11Exception;

    public CK_TOKEN_INFO C_GetTokenInfo(long _slotID)
    throws PKCS11Exception;

    /**
     * Cryptoki uses the security officer PIN and label here, and initializing a token destroys the
     * objects it held.
     */
    public void C_InitToken(long _slotID, byte[] _soPIN, byte[] _label)
    throws PKCS11Exception;

    public long[] C_GetMechanismList(long _slotID)
    throws PKCS11Exception;

    public CK_MECHANISM_INFO C_GetMechanismInfo(long _slotID, long _type)
    throws PKCS11Exception;

    /**
     * The returned handle identifies the session in every _hSession parameter until
     * C_CloseSession, or C_CloseAllSessions on its slot, ends it.
     */
    public long C_OpenSession(long _slotID, long _flags, Object _application, Object _notify)
    throws PKCS11Exception;

    public void C_CloseSession(long _hSession)
    throws PKCS11Exception;

    public void C_CloseAllSessions(long _slotID)
    throws PKCS11Exception;

    public CK_SESSION_INFO C_GetSessionInfo(long _hSession)
    throws PKCS11Exception;

    /**
     * In Cryptoki, login state belongs to the token, so it applies to all of the application's
     * sessions on that token until C_Logout.
     */
    public void C_Login(long _hSession, long _userType, byte[] _pin)
    throws PKCS11Exception;

    public void C_Logout(long _hSession)
    throws PKCS11Exception;

    public long C_CreateObject(long _hSession, CK_ATTRIBUTE[] _template)
    throws PKCS11Exception;

    public long C_CopyObject(long _hSession, long _obj, CK_ATTRIBUTE[] _template)
    throws PKCS11Exception;

    public void C_DestroyObject(long _hSession, long _obj)
    throws PKCS11Exception;

    public long C_GetObjectSize(long _hSession, long _obj)
    throws PKCS11Exception;

    /**
     * Here the template is a long array and the result a CK_ATTRIBUTE array, whereas
     * C_SetAttributeValue takes a CK_ATTRIBUTE template.
     */
    public CK_ATTRIBUTE[] C_GetAttributeValue(long _hSession, long _obj, long[] _template)
    throws PKCS11Exception;

    public void C_SetAttributeValue(long _hSession, long _obj, CK_ATTRIBUTE[] _template)
    throws PKCS11Exception;

    /**
     * A search runs as Init with the template, then C_FindObjects as often as needed with at most
     * _max handles per call, then C_FindObjectsFinal. Cryptoki allows one active search per
     * session.
     */
    public void C_FindObjectsInit(long _hSession, CK_ATTRIBUTE[] _template)
    throws PKCS11Exception;

    public long[] C_FindObjects(long _hSession, long _max)
    throws PKCS11Exception;

    public void C_FindObjectsFinal(long _hSession)
    throws PKCS11Exception;

    /**
     * Either C_Sign alone or C_SignUpdate calls followed by C_SignFinal finish the operation, and
     * Cryptoki ends it after that final call.
     */
    public void C_SignInit(long _hSession, CK_MECHANISM _mech, long _key)
    throws PKCS11Exception;

    public byte[] C_Sign(long _hSession, byte[] _data, int _size1, int _size2)
    throws PKCS11Exception;

    public void C_SignUpdate(long _hSession, byte[] _part, int _size1, int _size2)
    throws PKCS11Exception;

    public byte[] C_SignFinal(long _hSession)
    throws PKCS11Exception;

    /**
     * Verification follows the same order as signing: Init, then either C_Verify or C_VerifyUpdate
     * calls and C_VerifyFinal; the result comes back as a boolean.
     */
    public void C_VerifyInit(long _hSession, CK_MECHANISM _mech, long _key)
    throws PKCS11Exception;

    public boolean C_Verify(long _hSession, byte[] _data, int _size1, int _size2, byte[] _signature, int _size3, int _size4)
    throws PKCS11Exception;

    public void C_VerifyUpdate(long _hSession, byte[] _part, int _size1, int _size2)
    throws PKCS11Exception;

    public boolean C_VerifyFinal(long _hSession, byte[] _signature, int _size1, int _size2)
    throws PKCS11Exception;

    public void C_EncryptInit(long _hSession, CK_MECHANISM _mech, long _key)
    throws PKCS11Exception;

    /**
     * C_Encrypt, C_EncryptUpdate and C_EncryptFinal, like their decrypt counterparts, each come in
     * two overloads: one returns a byte array, the other takes an extra array argument and returns
     * a long.
     */
    public byte[] C_Encrypt(long _hSession, byte[] _plain, int _size1, int _size2)
    throws PKCS11Exception;

    public long C_Encrypt(long _hSession, byte[] _plain, int _size1, int _size2, byte[] _cipher, int _size3)
    throws PKCS11Exception;

    public long C_EncryptUpdate(long _hSession, byte[] _plainPart, int _size1, int _size2, byte[] _cipherPart, int _size3)
    throws PKCS11Exception;

    public byte[] C_EncryptUpdate(long _hSession, byte[] _plainPart, int _size1, int _size2)
    throws PKCS11Exception;

    public long C_EncryptFinal(long _hSession, byte[] _lastPart, int _size1)
    throws PKCS11Exception;

    public byte[] C_EncryptFinal(long _hSession)
    throws PKCS11Exception;

    /**
     * Decryption mirrors encryption: a key handle and mechanism at Init, then a single-part call
     * or the Update and Final calls.
     */
    public void C_DecryptInit(long _hSession, CK_MECHANISM _mech, long _key)
    throws PKCS11Exception;

    public byte[] C_Decrypt(long _hSession, byte[] _data, int _size1, int _size2)
    throws PKCS11Exception;

    public long C_Decrypt(long _hSession, byte[] _encData, int _size1, int _size2, byte[] _data, int _size3)
    throws PKCS11Exception;

    public long C_DecryptUpdate(long _hSession, byte[] _encPart, int _size1, int _size2, byte[] _plainData, int _size3)
    throws PKCS11Exception;

    public byte[] C_DecryptUpdate(long _hSession, byte[] _encPart, int _size1, int _size2)
    throws PKCS11Exception;

    public long C_DecryptFinal(long _hSession, byte[] _lastPart, int _size1)
    throws PKCS11Exception;

    public byte[] C_DecryptFinal(long _hSession)
    throws PKCS11Exception;

    /**
     * Unlike the other operations, digest Init takes no key handle, only the mechanism.
     */
    public void C_DigestInit(long _hSession, CK_MECHANISM _mech)
    throws PKCS11Exception;

    public byte[] C_Digest(long _hSession, byte[] _data, int _size1, int _size2)
    throws PKCS11Exception;

    public void C_DigestUpdate(long _hSession, byte[] _part, int _size1, int _size2)
    throws PKCS11Exception;

    public byte[] C_DigestFinal(long _hSession)
    throws PKCS11Exception;

    /**
     * Returns the handle of the new secret key object, built from the mechanism and template.
     */
    public long C_GenerateKey(long _hSession, CK_MECHANISM _mech, CK_ATTRIBUTE[] _template)
    throws PKCS11Exception;

    /**
     * Returns the new pair's object handles, made from separate public and private templates.
     */
    public long[] C_GenerateKeyPair(long _hSession, CK_MECHANISM _mech, CK_ATTRIBUTE[] _publicTemplate, CK_ATTRIBUTE[] _privateTemplate)
    throws PKCS11Exception;

    /**
     * Returns the wrapped key bytes. C_UnwrapKey reverses this, creating a new object from its
     * template and returning that object's handle.
     */
    public byte[] C_WrapKey(long _hSession, CK_MECHANISM _mech, long _wrappingKey, long _key)
    throws PKCS11Exception;

    public long C_UnwrapKey(long _hSession, CK_MECHANISM _mech, long _unwrappingKey, byte[] _wrappedKey, int _size1, int _size2, CK_ATTRIBUTE[] _template)
    throws PKCS11Exception;

    /**
     * C_SeedRandom mixes extra seed material into the token's generator, and C_GenerateRandom
     * draws random bytes through its array.
     */
    public void C_SeedRandom(long _hSession, byte[] _seed)
    throws PKCS11Exception;

    public void C_GenerateRandom(long _hSession, byte[] _randomData)
    throws PKCS11Exception;
}
