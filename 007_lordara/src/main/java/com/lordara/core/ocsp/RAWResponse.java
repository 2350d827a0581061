package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1OID;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A response of a type other than id-pkix-ocsp-basic. It keeps the type
 * OID and the undecoded response bytes; it holds no SingleResponses and
 * no certificates, and its signature cannot be verified.
 */
public class RAWResponse implements OCSPResponseType {

    private ASN1OID type;
    private byte[] data;

    public RAWResponse() {
        type = null;
        data = null;
    }

    public ASN1OID getType() {
        return type;
    }

    public byte[] getEncoded() {
        return data;
    }

    public void set(ASN1OID oid, byte[] data) {
        this.type = oid;
        this.data = data;
    }

    public Enumeration getResponses() {
        return new Vector().elements();
    }

    /**
     * Returns null: a RAWResponse carries no certificates it can read.
     */
    public X509Certificate[] getCerts() {
        return null;
    }

    public void verify(PublicKey key) throws OCSPException {
        throw new OCSPException("Unsupported response type: " + type);
    }
}
