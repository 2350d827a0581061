/*
 * Finds a recipient's private key and certificate by matching an IssuerAndSerialNumber against
 * each certificate in turn. The two arrays run in parallel, so a key is located through the index
 * of its certificate.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.useful.IssuerAndSerialNumber;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * PKCS7KeyManager over arrays of private keys and their certificates:
 * privateKeys[i] belongs to certificates[i].
 */
public class PKCS7RSAKey
	implements PKCS7KeyManager
{
    private PrivateKey[] privateKeys;
    private X509Certificate[] certificates;

    /**
     * Constructs a key manager without keys.
     */
    public PKCS7RSAKey ()
    {
	this(new PrivateKey[0], new X509Certificate[0]);
    }

    public PKCS7RSAKey (PrivateKey[] privateKeys, X509Certificate[] certificates)
    {
	this.privateKeys = privateKeys;
	this.certificates = certificates;
    }

    /**
     * Builds a new IssuerAndSerialNumber from each certificate and returns the first index that
     * equals iasn, or -1. With empty arrays the result is always -1.
     */
    private int indexOf (IssuerAndSerialNumber iasn)
    {
	for (int i = 0; i < certificates.length; i++) {
	    IssuerAndSerialNumber other = new IssuerAndSerialNumber();
	    other.set(certificates[i]);
	    if (other.equals(iasn))
		return i;
	}
	return -1;
    }

    public PrivateKey getPrivateKey (IssuerAndSerialNumber iasn)
    {
	int i = indexOf(iasn);
	// The bound check covers arrays of unequal length: a match at certificate index 3 with only
	// three keys gives null instead of an exception.
	return (i < 0 || i >= privateKeys.length) ? null : privateKeys[i];
    }

    public X509Certificate getCertificate (IssuerAndSerialNumber iasn)
    {
	int i = indexOf(iasn);
	return (i < 0) ? null : certificates[i];
    }
}
