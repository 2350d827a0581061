package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * The response carried in the responseBytes of an OCSPResponse:
 * BasicResponse for id-pkix-ocsp-basic, RAWResponse for any other type.
 */
public interface OCSPResponseType {

    /**
     * Returns the responseType OID.
     */
    public ASN1OID getType();

    /**
     * Returns the DER encoding carried in the response OCTET STRING.
     */
    public byte[] getEncoded() throws ASN1Exception;

    /**
     * Sets the response from its type OID and the contents of the response
     * OCTET STRING.
     */
    public void set(ASN1OID oid, byte[] data) throws ASN1Exception;

    /**
     * Returns the SingleResponses of this response.
     */
    public Enumeration getResponses();

    /**
     * Returns the certificates sent with this response.
     */
    public X509Certificate[] getCerts();

    /**
     * Verifies the signature of this response with the responder's key.
     */
    public void verify(PublicKey key) throws OCSPException;
}
