package com.lordara.pkcs.pkcs7;

/**
 * Decides which signers' certificates are trusted; handed to
 * SignedAndEnvelopedData.openAndVerify.
 */
public interface PKCS7TrustManager
{
}
