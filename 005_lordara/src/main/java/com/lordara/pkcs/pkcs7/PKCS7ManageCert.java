package com.lordara.pkcs.pkcs7;

/**
 * The default PKCS7TrustManager.
 */
public class PKCS7ManageCert
	implements PKCS7TrustManager
{
}
