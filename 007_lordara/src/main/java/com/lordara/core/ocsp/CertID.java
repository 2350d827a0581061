/*
 * Identifies one certificate for an OCSP request or response by a hash algorithm, the hash of the
 * issuer's DER name, the hash of the issuer's public key and the certificate's serial number.
 * Constructors accept the issuer either as a certificate or as a name plus key, use SHA1 when no
 * algorithm is given, and all pass through set, which computes both hashes. equals compares the
 * algorithm identifier, both hashes and the serial, which is how a response entry is matched to a
 * request. encode and decode write these four fields as a DER SEQUENCE in that order.
 */
package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.cryptox.util.Hex;
import com.lordara.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class CertID extends ASN1Object {

    /**
     * The hash algorithm used for both idh and ikh; the two hashes are only comparable under the
     * same algorithm.
     */
    protected AlgorithmID hashAlg;
    /**
     * Digest of the issuer name's DER encoding.
     */
    protected byte[] idh;
    /**
     * Digest of the issuer key bytes returned by PublicKeyInfo.getPublicKeyAsByteArray.
     */
    protected byte[] ikh;
    protected BigInteger serial;

    public CertID() {
        hashAlg = null;
        idh = null;
        ikh = null;
        serial = null;
    }

    public CertID(X509Certificate issuer, X509Certificate cert)
            throws OCSPException {
        this(AlgorithmID.SHA1, issuer, cert);
    }

    public CertID(AlgorithmID alg, X509Certificate issuer, X509Certificate cert)
            throws OCSPException {
        try {
            X509CertImpl impl = null;
            // A non-X509CertImpl issuer is re-parsed from its DER so its subject can be taken as a
            // Name.
            if (issuer instanceof X509CertImpl) {
                impl = (X509CertImpl) issuer;
            } else {
                impl = new X509CertImpl(issuer.getEncoded());
            }
            set(alg, (Name) impl.getSubjectDN(), impl.getPublicKey(),
                cert.getSerialNumber());
        } catch (Exception e) {
            throw new OCSPException(e);
        }
    }

    public CertID(Name dnOfissuer, PublicKey key, X509Certificate cert)
            throws OCSPException {
        this();
        try {
            set(AlgorithmID.SHA1, dnOfissuer, key, cert.getSerialNumber());
        } catch (Exception e) {
            throw new OCSPException(e);
        }
    }

    public CertID(AlgorithmID alg, Name dnOfIssuer, PublicKey key,
                  X509Certificate cert) throws OCSPException {
        this();
        try {
            set(alg, dnOfIssuer, key, cert.getSerialNumber());
        } catch (Exception e) {
            throw new OCSPException(e);
        }
    }

    public void set(AlgorithmID alg, Name dnOfIssuer, PublicKey keyOfIssuer,
                    BigInteger serial) throws OCSPException {
        try {
            // The algorithm is cloned so the stored identifier is independent of the caller's
            // object.
            hashAlg = (AlgorithmID) alg.clone();
            idh = new INIMessageDigest().doDigest(dnOfIssuer.getEncoded(),
                    alg.getAlgName());
            PublicKeyInfo kinfo = new PublicKeyInfo(keyOfIssuer);
            // The key hash covers the bytes given by getPublicKeyAsByteArray; both sides must
            // derive the key bytes the same way for the hashes to match.
            byte[] kinfo_encoded = kinfo.getPublicKeyAsByteArray();
            ikh = new INIMessageDigest().doDigest(kinfo_encoded,
                                                  alg.getAlgName());
            this.serial = serial;
        } catch (Exception e) {
            throw new OCSPException(e);
        }
    }

    public boolean isMatched(CertID cid) throws OCSPException {
        return equals((Object) cid);
    }

    /**
     * Fields are compared in order, and the first mismatch returns false.
     */
    public boolean equals(Object obj) {
        CertID other;
        if (obj instanceof CertID == false) {
            return false;
        } else
            other = (CertID) obj;

        // Algorithms are compared by identifier string, so a SHA1 CertID never equals a SHA-256
        // one for the same certificate.
        if (!getHashAlg().equals(other.getHashAlg()))
            return false;

        if (!byteCompare(idh, other.idh))
            return false;

        if (!byteCompare(ikh, other.ikh))
            return false;

        // Serial numbers are compared by BigInteger value, not by how they were encoded.
        return this.serial.equals(other.serial);
    }

    /**
     * Returns false on a length difference first, then compares byte by byte.
     */
    protected static boolean byteCompare(byte[] b1, byte[] b2) {
        if (b1.length != b2.length) {
            return false;
        }
        for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i]) {
                return false;
            }
        }
        return true;
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int seq = enc.encodeSequence();
        {
            hashAlg.encode(enc);
            enc.encodeOctetString(idh);
            enc.encodeOctetString(ikh);
            enc.encodeInteger(this.serial);
        }
        enc.endOf(seq);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int seq = dec.decodeSequence();
        {
            // Reuses an existing AlgorithmID when present and creates one for an object built with
            // the no-argument constructor.
            if (hashAlg == null)
                hashAlg = new AlgorithmID();
            hashAlg.decode(dec);
            idh = dec.decodeOctetString();
            ikh = dec.decodeOctetString();
            serial = dec.decodeInteger();
        }
        dec.endOf(seq);
    }

    public String getHashAlgName() {
        return hashAlg.getAlgName();
    }

    public String getHashAlg() {
        return hashAlg.getAlg();
    }

    public BigInteger getSerialNumber() {
        return this.serial;
    }

    public byte[] getIssuerDNhash() {
        // Returns a copy so callers cannot change the stored hash.
        return (idh != null) ? (byte[]) idh.clone() : null;
    }

    public byte[] getIssuerKeyhash() {
        return (ikh != null) ? (byte[]) ikh.clone() : null;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(80);
        sb.append("[CertID/Hash : ");
        sb.append(hashAlg.getAlgName());
        sb.append(", Issuer DN Hash : ").append(Hex.dumpHex(idh));
        sb.append(", Issuer Key Hash : ").append(Hex.dumpHex(ikh));
        sb.append(", Serial : 0x").append(this.serial.toString(16));
        sb.append(']');
        return new String(sb);
    }
}
