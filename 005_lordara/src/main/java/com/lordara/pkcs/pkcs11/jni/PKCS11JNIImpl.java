/*
 * Wraps a native PKCS#11 module for Java. The constructor binds a library through connectLibrary,
 * and each C_ method is a native entry point for the PKCS#11 function of the same name. Calls
 * follow that standard's order: C_Initialize comes before the slot, token and session functions.
 * The handle from C_OpenSession is passed to every per-session call. Each operation runs as an
 * Init call, then one single-shot call or several Update calls closed by a Final call. Instances
 * are compared and hashed by the absolute path of their library.
 */
package com.lordara.pkcs.pkcs11.jni;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.pkcs.pkcs11.data.CK_INFO;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM_INFO;
import com.lordara.pkcs.pkcs11.data.CK_SESSION_INFO;
import com.lordara.pkcs.pkcs11.data.CK_SLOT_INFO;
import com.lordara.pkcs.pkcs11.data.CK_TOKEN_INFO;

import java.io.File;

public final class PKCS11JNIImpl
implements PKCS11
{
    // Object vars
    protected String libPath;
    
    /** PKCS11JNIImpl Constructor to load the given library and spawn a JNI-Wrapper for the native PKCS#11 library.
     * @param _module   path for the loaded PKCS#11 library.
     * @throws PKCS11Exception
     */   
    public PKCS11JNIImpl(String _module)
    throws PKCS11Exception
    {
        // Runs before the path is recorded, so a PKCS11Exception from the native side aborts the
        // constructor and no instance with an unset libPath is returned.
        connectLibrary(_module);
        
        // A relative path is resolved against the current working directory but not normalized, so
        // "lib.so" and "./lib.so" from the same directory give different libPath strings and
        // compare unequal.
        File f = new File(_module);
        libPath = f.getAbsolutePath();
    }
    
    /**
     * Native methods have no Java body; the JVM links them to native code on first call and throws
     * UnsatisfiedLinkError if no loaded native library provides them.
     */
    private native void connectLibrary(String _module)
    throws PKCS11Exception;
    
    private native void disconnectLibrary();
    
    /** Native methods for PKCS#11 back-end interfaces.
     */
    public native void C_Initialize(boolean _useMultithread)
    throws PKCS11Exception;
    
    public native void C_Finalize()
    throws PKCS11Exception;
    
    public native CK_INFO C_GetInfo()
    throws PKCS11Exception;
    
    /**
     * Returns slot IDs as a long array; under PKCS#11, passing true limits the list to slots that
     * currently hold a token.
     */
    public native long[] C_GetSlotList(boolean _tokenPresent)
    throws PKCS11Exception;
    
    public native CK_SLOT_INFO C_GetSlotInfo(long _slotID)
    throws PKCS11Exception;
    
    public native CK_TOKEN_INFO C_GetTokenInfo(long _slotID)
    throws PKCS11Exception;
    
    public native void C_InitToken(long _slotID, byte[] _soPIN, byte[] _label)
    throws PKCS11Exception;
    
    public native long[] C_GetMechanismList(long _slotID)
    throws PKCS11Exception;
    
    public native CK_MECHANISM_INFO  C_GetMechanismInfo(long _slotID, long _type)
    throws PKCS11Exception;
    
    /**
     * The returned long is the session handle that every later session, object and crypto call
     * takes as _hSession.
     */
    public native long C_OpenSession(long _slotID, long _flags,
        Object _application, Object _notify)
    throws PKCS11Exception;
    
    public native void C_CloseSession(long _hSession)
    throws PKCS11Exception;
    
    public native void C_CloseAllSessions(long _slotID)
    throws PKCS11Exception;
    
    public native CK_SESSION_INFO C_GetSessionInfo(long _hSession)
    throws PKCS11Exception;
    
    public native void C_Login(long _hSession, long _userType, byte[] _pin)
    throws PKCS11Exception;
    
    public native void C_Logout(long _hSession)
    throws PKCS11Exception;
    
    public native long C_CreateObject(long _hSession, CK_ATTRIBUTE[] _template)
    throws PKCS11Exception;
    
    public native long C_CopyObject(long _hSession, long _obj, CK_ATTRIBUTE[] _template)
    throws PKCS11Exception;
    
    public native void C_DestroyObject(long _hSession, long _obj)
    throws PKCS11Exception;
    
    public native long C_GetObjectSize(long _hSession, long _obj)
    throws PKCS11Exception;
    
    /**
     * Takes only attribute type codes and returns filled CK_ATTRIBUTE entries; the key classes
     * call it with one type and read element 0 of the result.
     */
    public native CK_ATTRIBUTE[] C_GetAttributeValue(long _hSession, long _obj, long[] _template)
    throws PKCS11Exception;
    
    public native void C_SetAttributeValue(long _hSession, long _obj, CK_ATTRIBUTE[] _template)
    throws PKCS11Exception;
    
    /**
     * The find calls form one sequence per session: Init sets the search template, C_FindObjects
     * returns at most _max handles per call, and Final ends the search.
     */
    public native void C_FindObjectsInit(long _hSession, CK_ATTRIBUTE[] _template)
    throws PKCS11Exception;
    
    public native long[] C_FindObjects(long _hSession, long _max)
    throws PKCS11Exception;
    
    public native void C_FindObjectsFinal(long _hSession)
    throws PKCS11Exception;
    
    /**
     * Sign, verify, encrypt, decrypt and digest each begin with an Init call that fixes the
     * mechanism and key for the session; the data calls after it pass each array with two int
     * values handed unchanged to native code.
     */
    public native void C_SignInit(long _hSession, CK_MECHANISM _mech, long _key)
    throws PKCS11Exception;
    
    public native byte[] C_Sign(long _hSession, byte[] _data, int _size1, int _size2)
    throws PKCS11Exception;
    
    public native void C_SignUpdate(long _hSession, byte[] _part, int _size1, int _size2)
    throws PKCS11Exception;

    public native byte[] C_SignFinal(long _hSession)
    throws PKCS11Exception;

    public native void C_VerifyInit(long _hSession, CK_MECHANISM _mech, long _key)
    throws PKCS11Exception;
    
    public native boolean C_Verify(long _hSession, byte[] _data, int _size1, int _size2, byte[] _signature, int _size3, int _size4)
    throws PKCS11Exception;
    
    public native void C_VerifyUpdate(long _hSession, byte[] _part, int _size1, int _size2)
    throws PKCS11Exception;
    
    public native boolean C_VerifyFinal(long _hSession, byte[] _signature, int _size1, int _size2)
    throws PKCS11Exception;
    
    public native void C_EncryptInit(long _hSession, CK_MECHANISM _mech, long _key)
    throws PKCS11Exception;
    
    /**
     * Encrypt and decrypt, with their Update and Final steps, come in two overloads: one returns a
     * new byte array, the other takes an output array and returns a long from the native side.
     */
    public native byte[] C_Encrypt(long _hSession, byte[] _plain, int _size1, int _size2)
    throws PKCS11Exception;

    public native long C_Encrypt(long _hSession, byte[] _plain, int _size1, int _size2, byte[] _cipher, int _size3)
    throws PKCS11Exception;

    public native long C_EncryptUpdate(long _hSession,
        byte[] _plainPart, int _size1, int _size2, byte[] _cipherPart, int _size3)
    throws PKCS11Exception;

    public native byte[] C_EncryptUpdate(long _hSession, byte[] _plainPart, int _size1, int _size2) 
    throws PKCS11Exception;
    
    public native long C_EncryptFinal(long _hSession,  byte[] _lastPart, int _size1)
    throws PKCS11Exception;

    public native byte[] C_EncryptFinal(long _hSession)
    throws PKCS11Exception;
    
    public native void C_DecryptInit(long _hSession, CK_MECHANISM _mech, long _key)
    throws PKCS11Exception;
    
    public native byte[] C_Decrypt(long _hSession, byte[] _data, int _size1, int _size2)
    throws PKCS11Exception;
    
    public native long C_Decrypt(long _hSession, byte[] _encData, int _size1, int _size2, byte[] _data, int _size3)
    throws PKCS11Exception;
    
    public native long C_DecryptUpdate(long _hSession,
        byte[] _encPart, int _size1, int _size2, 
        byte[] _plainData, int _size3)
    throws PKCS11Exception;

    public native byte[] C_DecryptUpdate(long _hSession, byte[] _encPart, int _size1, int _size2) 
    throws PKCS11Exception;
    
    public native long C_DecryptFinal(long _hSession, byte[] _lastPart, int _size1)
    throws PKCS11Exception;
    
    public native byte[] C_DecryptFinal(long _hSession)
    throws PKCS11Exception;

    public native void C_DigestInit(long _hSession, CK_MECHANISM _mech)
    throws PKCS11Exception;

    public native byte[] C_Digest(long _hSession, byte[] _data, int _size1, int _size2)
    throws PKCS11Exception;

    public native void C_DigestUpdate(long _hSession, byte[] _part, int _size1, int _size2)
    throws PKCS11Exception;

    public native byte[] C_DigestFinal(long _hSession)
    throws PKCS11Exception;

    public native long C_GenerateKey(long _hSession, CK_MECHANISM _mech, CK_ATTRIBUTE[] _template)
    throws PKCS11Exception;

    public native long[] C_GenerateKeyPair(long _hSession, CK_MECHANISM _mech,
        CK_ATTRIBUTE[] _publicTemplate, CK_ATTRIBUTE[] _privateTemplate)
    throws PKCS11Exception;

    public native byte[] C_WrapKey(long _hSession, CK_MECHANISM _mech, long _wrappingKey, long _key)
    throws PKCS11Exception;

    public native long C_UnwrapKey(long _hSession, CK_MECHANISM _mech,
        long _unwrappingKey, byte[] _wrappedKey, int _size1, int _size2, CK_ATTRIBUTE[] _template)
    throws PKCS11Exception;

    public native void C_SeedRandom(long _hSession, byte[] _seed)
    throws PKCS11Exception;

    /**
     * Returns nothing, so any output has to come back through the caller's array.
     */
    public native void C_GenerateRandom(long _hSession, byte[] _randomData)
    throws PKCS11Exception;
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object _obj)
    {
        // Equality needs another PKCS11JNIImpl with the same absolute path string; any other type
        // gives false, and so does null, since instanceof is false for null.
        if (_obj instanceof PKCS11JNIImpl)
        {
            System.err.println(libPath+" vs " + ((PKCS11JNIImpl)_obj).libPath);
            return this.libPath.equals(((PKCS11JNIImpl)_obj).libPath);
        }
        else
        {
            return false;
        }
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    public void finalize()
    throws Throwable
    {
        super.finalize();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Hashes the same string that equals compares, so equal instances get equal hash codes.
        return libPath.hashCode();
    }
}
