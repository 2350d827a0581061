/*
 * Models a basic OCSP response: the signed response data (version, responder, production time, a
 * list of SingleResponse entries and extensions) followed by the signature algorithm, the
 * signature bits and optional certificates, all read and written as DER. The response data is kept
 * as cached DER bytes. The version, time, responder and extension setters raise tbsModified so
 * getTBSResponse rebuilds those bytes. set() keeps the bytes exactly as received. A response is
 * built by filling fields and adding entries, then calling sign, which encodes the data and stores
 * the signature, then encode; verify checks a signature over getTBSResponse.
 */
package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.core.crypto.INISignature;
import com.lordara.x509.Certificates;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class BasicResponse extends ASN1Object implements OCSPResponseType {

    /**
     * Fixed object identifier returned by getType to tag this response type; it is not itself
     * encoded by encode.
     */
    private static final ASN1OID type = new ASN1OID("1.3.6.1.5.5.7.48.1.1");

    /**
     * Stored one-based: the value 1 is written by omitting the field, and any higher value v is
     * written as the integer v - 1.
     */
    int version = 1;
    ResponderID responder = new ResponderID();
    /**
     * Null until set or decoded; getTBSResponse fills it with the current time on first encode, so
     * an unset response is stamped when it is first encoded or signed.
     */
    Date producedAt;
    /**
     * Holds SingleResponse objects only, since getTBSResponse casts every element to that type.
     */
    Vector resps = new Vector(4);
    Extensions exts = new Extensions();
    /**
     * Cached DER of the response data, either the bytes received by set or the last result of
     * getTBSResponse; these are the bytes that sign and verify operate on.
     */
    protected byte[] encodedTBSRep;
    /**
     * When true, the cache is stale and the next getTBSResponse re-encodes from the fields.
     */
    protected boolean tbsModified;

    AlgorithmID sigAlg = new AlgorithmID();
    ASN1BitString signature;
    Certificates certs = new Certificates();

    public ASN1OID getType() {
        return type;
    }

    public void set(ASN1OID oid, byte[] b) throws ASN1Exception {
        ASN1Decoder dec = new DERDecoder(b);
        decode(dec);
        // Keeps the original response-data bytes so verify hashes what the signer produced rather
        // than a re-encoding of the decoded fields, which could differ in byte layout.
        encodedTBSRep = firstInnerElement(b);
        tbsModified = false;
        modified = true;
    }

    /**
     * Returns the complete first element (tag, length and contents) inside
     * the outer SEQUENCE of the given DER bytes.
     */
    private static byte[] firstInnerElement(byte[] b) {
        // Skips the outer tag and length. A long-form length byte 0x8n adds n more bytes; for
        // example, b[1] = 0x82 gives off = 4.
        int off = 2 + ((b[1] & 0x80) != 0 ? (b[1] & 0x7f) : 0);
        // Reads the first length byte of the inner element; values up to 0x7f are the length
        // itself.
        int len = b[off + 1] & 0xff;
        int hdr = 2;
        // Long form: the low bits give the count of length bytes that follow, read big-endian. For
        // example, 0x81 0xC8 yields len = 200 and hdr = 3, so 203 bytes are copied.
        if (len > 0x7f) {
            int n = len & 0x7f;
            len = 0;
            for (int i = 0; i < n; i++)
                len = (len << 8) | (b[off + 2 + i] & 0xff);
            hdr += n;
        }
        byte[] out = new byte[hdr + len];
        System.arraycopy(b, off, out, 0, hdr + len);
        return out;
    }

    /**
     * Returns DER-encoded TBSResponse (ResponseData) of BasicOCSPResponse.
     */
    public byte[] getTBSResponse() throws ASN1Exception {
        // Returns the cached bytes without re-encoding while no field change has been flagged.
        if (tbsModified == false && encodedTBSRep != null)
            return encodedTBSRep;

        // encode and build
        DEREncoder enc = new DEREncoder();
        int seq = enc.encodeSequence();
        {
            // Version 1 is the default and must be left out under DER; for example, version 2 is
            // written as explicit [0] holding integer 1.
            if (version > 1) {
                int _0 = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
                enc.encodeInteger(version - 1);
                enc.endOf(_0);
            }
            enc.encodeAny(responder.getEncoded());
            if (producedAt == null) {
                producedAt = new Date();
            }
            // producedAt is written unconditionally because the null case was filled just above.
            enc.encodeGeneralizedTime(producedAt);
            int seq2 = enc.encodeSequenceOf();
            {
                for (int i = 0; i < resps.size(); i++)
                    ((SingleResponse) resps.elementAt(i)).encode(enc);
            }
            enc.endOf(seq2);
            // Extensions are optional and written under explicit [1] only when at least one
            // exists; an empty list produces no field.
            if (exts.size() > 0) {
                int _1 = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
                exts.encode(enc);
                enc.endOf(_1);
            }
        }
        enc.endOf(seq);
        encodedTBSRep = enc.toByteArray();
        enc.finish();
        tbsModified = false;
        return encodedTBSRep;
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int seq = enc.encodeSequence();
        {
            // Embeds the cached or rebuilt response-data bytes unchanged, so the encoded output
            // matches what was signed.
            enc.encodeAny(getTBSResponse());
            sigAlg.encode(enc);
            enc.encodeBitString(signature);
            if (certs.size() > 0) {
                int _0 = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
                certs.encode(enc);
                enc.endOf(_0);
            }
        }
        enc.endOf(seq);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int seq = dec.decodeSequence();
        {
            int seq2 = dec.decodeSequence();
            {
                // An absent [0] means the default version, which is mapped back to the one-based
                // value 1.
                if (dec.nextIsDefault(ASN1Tag.makeExplicitTag(0))) {
                    version = 1;
                } else {
                    int _0 = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
                    version = dec.decodeIntegerAsInt();
                    version++;
                    dec.endOf(_0);
                }

                responder.decode(dec);
                producedAt = dec.decodeGeneralizedTime();
                // Clears earlier entries so that decoding into a reused object does not append to
                // old responses.
                resps.clear();
                int seq3 = dec.decodeSequenceOf();
                {
                    while (!dec.endOf(seq3)) {
                        SingleResponse res = new SingleResponse();
                        res.decode(dec);
                        resps.addElement(res);
                    }
                }
                exts.clear();
                // Extensions and, below, certificates are read only when their explicit tag is
                // present; otherwise the cleared lists stay empty.
                if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(1)) == false) {
                    int _1 = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
                    exts.decode(dec);
                    dec.endOf(_1);
                }
            }
            dec.endOf(seq2);

            sigAlg.decode(dec);
            signature = dec.decodeBitString();
            certs.clear();
            if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)) == false) {
                int _0 = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
                certs.decode(dec);
                dec.endOf(_0);
            }
        }
        dec.endOf(seq);
    }

    public byte[] getSignature() {
        return signature.getAsByteArray();
    }

    public String getSigAlgName() {
        return sigAlg.getAlgName();
    }

    public String getSigAlgOID() {
        return sigAlg.getAlg();
    }

    public byte[] getSigAlgParams() {
        return sigAlg.getParameter();
    }

    public boolean isSigned() {
        if (this.sigAlg != null && this.signature != null)
            return true;
        else
            return false;
    }

    public void addCert(X509Certificate cert) {
        certs.add(cert);
        modified = true;
    }

    public void verify(PublicKey key) throws OCSPException {
        verify(key, "Lordara");
    }

    public void verify(PublicKey key, String provName) throws OCSPException {
        boolean result = false;
        try {
            INISignature inisig = null;
            inisig = new INISignature();
            result = inisig.doVerify(key, getTBSResponse(), getSignature(),
                    getSigAlgName());
        } catch (Exception e) {
            throw new OCSPException(e);
        }
        if (!result)
            throw new OCSPException("Bad Signature");
    }

    public void sign(PrivateKey key, AlgorithmID algorithm) throws OCSPException {
        sign(key, algorithm, "Lordara");
    }

    public void sign(PrivateKey key, AlgorithmID algorithm, String provName)
            throws OCSPException {
        INISignature inisig = null;
        try {
            // Copies the algorithm so later changes to the caller's object do not alter the stored
            // signature algorithm.
            sigAlg = (AlgorithmID) algorithm.clone();
            // Forces a fresh encoding of the response data, so edits made since the last encode
            // are covered by the new signature.
            tbsModified = true;
            if (signature == null)
                signature = new ASN1BitString();
            inisig = new INISignature();
            // getTBSResponse runs before the signature is computed, so a null producedAt is fixed
            // here and is included in the signed bytes.
            byte[] psig = inisig.doSign(key, getTBSResponse(), algorithm.
                                                               getAlgName());
            signature.setByteArray(psig);
        } catch (Exception e) {
            throw new OCSPException(e);
        }
        modified = true;
    }

    public void setSigAlg(AlgorithmID algorithm) {
        sigAlg = algorithm;
    }

    /**
     * Sets the signature bits only; pair it with setSigAlg so the stored algorithm matches how the
     * bits were made.
     */
    public void setSignature(byte[] psig) {
        if (signature == null)
            signature = new ASN1BitString();
        signature.setByteArray(psig);
        modified = true;
    }

    public byte[] getExtensionValue(String extOID) {
        Extension ext = exts.getExtension(extOID);
        if (ext != null)
            return ext.getExtValue();
        else
            return null;
    }

    public void addExtension(Extension ext) {
        // Extensions live inside the response data, so any change to them invalidates the cached
        // bytes and any earlier signature.
        tbsModified = true;
        exts.add(ext);
    }

    public void clearExtensions() {
        tbsModified = true;
        exts.clear();
    }

    public void removeExtension(String oid) {
        tbsModified = true;
        exts.remove(oid);
    }

    public void setVersion(int version) {
        tbsModified = true;
        this.version = version;
    }

    public int getVersion() {
        return this.version;
    }

    public void setProducedAt(Date at) {
        tbsModified = true;
        // Stores a copy so that later changes to the caller's Date cannot alter the signed time.
        producedAt = new Date(at.getTime());
    }

    public Date getProducedAt() {
        return new Date(producedAt.getTime());
    }

    /**
     * Appends without setting tbsModified, so entries should be added before the first
     * getTBSResponse or sign, or before a field setter that flags re-encoding.
     */
    public void add(SingleResponse resp) {
        resps.addElement(resp);
    }

    public void add(CertID id, int status, Date thisUpdate) {
        add(id, status, null, thisUpdate, null);
    }

    public void add(CertID id, int status, Date thisUpdate, Date nextUpdate) {
        add(id, status, null, thisUpdate, nextUpdate);
    }

    public void add(CertID id, int status, Date revTime, Date thisUpdate,
                    Date nextUpdate) {
        SingleResponse resp = new SingleResponse();
        resp.setCertID(id);
        resp.setStatus(status);
        resp.setThisUpdate(thisUpdate);
        // nextUpdate and revTime are optional; a non-null revTime marks the entry revoked at that
        // time.
        if (nextUpdate != null)
            resp.setNextUpdate(nextUpdate);
        if (revTime != null)
            resp.setStatusRevoked(revTime);
        add(resp);
    }

    public void setResponderID(ResponderID id) {
        responder = id;
        tbsModified = true;
    }

    public Enumeration getResponses() {
        return resps.elements();
    }

    public int size() {
        return resps.size();
    }

    public SingleResponse getResponseAt(int index) {
        // Out-of-range indexes give null rather than an exception; with 3 entries, index 3 or -1
        // returns null.
        if (index >= 0 && index <= (resps.size() - 1))
            return (SingleResponse) resps.elementAt(index);
        return null;
    }

    public X509Certificate[] getCerts() {
        return certs.getCertificates();
    }
}
