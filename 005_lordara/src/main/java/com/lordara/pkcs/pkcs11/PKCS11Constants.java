/*
 * Collects the Cryptoki numbers that the package tests and returns: one object class, attribute
 * types, session flags and states, token flags, return codes and mechanism capability flags.
 * PKCS11JCEImpl implements the interface so it can use the names unqualified. A value has meaning
 * only inside its own group, because groups reuse numbers: CKO_CERTIFICATE and CKF_TOKEN_PRESENT
 * are both 1.
 */
package com.lordara.pkcs.pkcs11;

/**
 * The PKCS#11 (Cryptoki v2.20) constants the classes of this package name.
 */
public interface PKCS11Constants
{
    /* object classes */
    public static final long CKO_CERTIFICATE = 0x00000001L;

    /* attribute types */
    public static final long CKA_VALUE = 0x00000011L;
    public static final long CKA_SUBJECT = 0x00000101L;
    public static final long CKA_ID = 0x00000102L;

    /* session flags and states */
    public static final long CKF_RW_SESSION = 0x00000002L;
    /**
     * Session flags are bits that are ORed together, so a read-write serial session has 0x2 | 0x4
     * = 0x6.
     */
    public static final long CKF_SERIAL_SESSION = 0x00000004L;
    public static final long CKS_RO_PUBLIC_SESSION = 0L;
    public static final long CKS_RW_PUBLIC_SESSION = 2L;

    /* token flags */
    public static final long CKF_TOKEN_PRESENT = 0x00000001L;
    /**
     * Token flags combine the same way; PKCS11JCEImpl reports LOGIN_REQUIRED, USER_PIN_INITIALIZED
     * and TOKEN_INITIALIZED as 0x4 | 0x8 | 0x400 = 0x40C.
     */
    public static final long CKF_LOGIN_REQUIRED = 0x00000004L;
    public static final long CKF_USER_PIN_INITIALIZED = 0x00000008L;
    public static final long CKF_TOKEN_INITIALIZED = 0x00000400L;

    /* return codes */
    public static final long CKR_SLOT_ID_INVALID = 0x00000003L;
    public static final long CKR_FUNCTION_NOT_SUPPORTED = 0x00000054L;
    public static final long CKR_MECHANISM_INVALID = 0x00000070L;
    public static final long CKR_PIN_INCORRECT = 0x000000A0L;
    public static final long CKR_OBJECT_HANDLE_INVALID = 0x00000082L;
    public static final long CKR_SESSION_HANDLE_INVALID = 0x000000B3L;
    public static final long CKR_USER_NOT_LOGGED_IN = 0x00000101L;

    /* mechanism flags */
    public static final long CKF_ENCRYPT = 0x00000100L;
    public static final long CKF_DECRYPT = 0x00000200L;
    public static final long CKF_DIGEST = 0x00000400L;
    public static final long CKF_SIGN = 0x00000800L;
    public static final long CKF_SIGN_RECOVER = 0x00001000L;
    public static final long CKF_VERIFY = 0x00002000L;
    public static final long CKF_VERIFY_RECOVER = 0x00004000L;
    public static final long CKF_GENERATE = 0x00008000L;
    public static final long CKF_GENERATE_KEY_PAIR = 0x00010000L;
    public static final long CKF_WRAP = 0x00020000L;
    public static final long CKF_UNWRAP = 0x00040000L;
    public static final long CKF_DERIVE = 0x00080000L;
}
