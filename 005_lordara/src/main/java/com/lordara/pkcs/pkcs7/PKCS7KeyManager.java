package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.useful.IssuerAndSerialNumber;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Hands out the private keys and certificates that open envelopes and
 * verify signatures, found by the issuer and serial number of a certificate.
 */
public interface PKCS7KeyManager
{
    /**
     * @return the private key of the certificate, or null if there is none.
     */
    public PrivateKey getPrivateKey (IssuerAndSerialNumber iasn);

    /**
     * @return the certificate, or null if there is none.
     */
    public X509Certificate getCertificate (IssuerAndSerialNumber iasn);
}
