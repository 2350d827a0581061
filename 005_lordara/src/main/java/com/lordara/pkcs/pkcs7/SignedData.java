/*
 * Builds, encodes, decodes, signs and verifies a PKCS #7 SignedData structure. It holds the digest
 * algorithm set, the encapsulated ContentInfo, optional certificate and CRL sets, and the signer
 * infos. encode writes these as one SEQUENCE, sorting each SET OF by its encoding when the encoder
 * is a DEREncoder, and decode reads them back in the same order. sign and verify both DER-encode
 * the inner content and strip its tag and length with extractValue. They then hand the remaining
 * value octets, or digests of them, to one SigningSigner or VerifyingSigner per signer. When the
 * content is itself a SignedData, sign folds the inner structure's algorithms, certificates, CRLs
 * and signers into this one and signs the inner content.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.paccel.INISAFEPaccelClient;
import com.lordara.cryptox.util.ArrayComparator;
import com.lordara.x509.X509CRLImpl;
import com.lordara.x509.X509CertImpl;

import java.security.MessageDigest;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * As a PKCS7Type, it reports PKCS7Factory.signedData from getType; its version selects between the
 * simple and digest-based paths in sign and verify.
 */
public class SignedData implements PKCS7Type {

    /**
     * Written as the first INTEGER of the encoding and copied into every SignerInfo by encode; 0
     * selects Simple_sign and Simple_verify on the raw content octets, other values the
     * digest-based paths (in the signAlg overload of sign, only 1).
     */
    private int version;

    // DigestAlgoithmIdentifiers -> Vector of AlgorithmID(s)
    private Vector mds;

    /**
     * Non-null after construction, but sign may replace it with the ContentInfo of a nested
     * SignedData.
     */
    private ContentInfo contentInfo;

    // certificates
    // if there is no certificates, set the vector to null
    private Vector certificates;

    // crls
    // if there is no crls, set the vector to null
    private Vector crls;

    // signerinfos
    private Vector signerInfos;


    /**
     * SignedData
     */
    public SignedData() {
        super();

        // Starts at version 1 with empty digest-algorithm and signer lists and an empty
        // ContentInfo; certificates and crls stay null until the first add, or a decode that finds
        // them.
        this.version = 1; // default is 1
        this.mds = new Vector();
        this.signerInfos = new Vector();
        this.contentInfo = new ContentInfo();
    }


    public ASN1OID getType()  {
        return PKCS7Factory.signedData;
    }


    /**
     * Also sets the version written into each SignerInfo at encode time and the path taken by sign
     * and verify.
     */
    public void setVersion(int ver) {
        this.version = ver;
    }


    /**
     * Reorders v in place so its elements appear in ascending order of their DER encodings as
     * ArrayComparator.compare ranks them, the order DER needs for SET OF. With isDER false it does
     * nothing, so a BER encoding keeps insertion order. Every element must be an ASN1Type.
     */
    public static void sortDERSet(Vector v, boolean isDER)
            throws ASN1Exception {
        if (isDER == true) {
            // Each element is encoded once up front; b[k] stays paired with v.elementAt(k) because
            // every swap below moves both.
            byte b[][] = new byte[v.size()][];
            DEREncoder enc;

            for (int i = 0; i < v.size(); i++) {
                enc = new DEREncoder();
                ASN1Type at = (ASN1Type) v.elementAt(i);

                at.encode(enc);
                b[i] = enc.toByteArray();
            }

            // Exchange sort: after pass i, position i holds the smallest remaining encoding. It
            // takes about n*n/2 comparisons; for 3 elements, passes i=0 and i=1 make 2 + 1 = 3.
            for (int i = 0; i < v.size() - 1; i++) {
                for (int j = i + 1; j < v.size(); j++) {
                    if (ArrayComparator.compare(b[i], b[j]) > 0) {
                        // swap to each other
                        byte[] temp = b[i];
                        b[i] = b[j];
                        b[j] = temp;

                        Object tempObj = v.elementAt(i);
                        v.setElementAt(v.elementAt(j), i);
                        v.setElementAt(tempObj, j);
                    }
                }
            }
        }
    }


    /**
     * Delegates with remove_unauth set to false.
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        this.encode(enc, false);
    }


    public void encode(ASN1Encoder enc, boolean remove_unauth)
            throws ASN1Exception {
        // The SET OF fields are sorted only for a DEREncoder; any other encoder writes them in
        // list order.
        boolean isDER = (enc instanceof DEREncoder);

        // Sequence {
        int seqId = enc.encodeSequence(true);

        // version
        enc.encodeInteger(this.version);

        // mds is reordered in place, so the order seen through getMessageDigestAlgorithm can
        // change after a DER encode.
        sortDERSet(this.mds, isDER);

        // DigestAlgorithmIdentifiers
        int setId = enc.encodeSetOf();
        for (int i = 0; i < mds.size(); i++) {
            AlgorithmID algId = (AlgorithmID) mds.elementAt(i);

            // DigestAlgorithmIdentifier
            algId.encode(enc);
        }
        enc.endOf(setId);

        // ContentInfo
        contentInfo.encode(enc);

        // ExtendedCerts
        if (this.certificates != null && this.certificates.size() != 0) {
            // Certificates go out as [0] IMPLICIT SET OF only when the list is non-null and
            // non-empty; an empty vector is omitted just like null.
            sortDERSet(this.certificates, isDER);

            enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
            setId = enc.encodeSetOf();
            for (int i = 0; i < certificates.size(); i++) {
                // addCertificate converts other X509Certificate types to X509CertImpl, so this
                // cast matches what it stores.
                X509CertImpl certImpl = (X509CertImpl) certificates.elementAt(i);

                // ExtendedCertsifiate
                certImpl.encode(enc);
            }
            enc.endOf(setId);
        }

        // CRLs
        if (this.crls != null && this.crls.size() != 0) {
            // CRLs follow as [1] IMPLICIT SET OF under the same non-null, non-empty rule; addCRL
            // likewise stores X509CRLImpl objects.
            sortDERSet(this.crls, isDER);

            enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
            setId = enc.encodeSetOf();
            for (int i = 0; i < crls.size(); i++) {
                X509CRLImpl crlImpl = (X509CRLImpl) crls.elementAt(i);

                crlImpl.encode(enc);
            }
            enc.endOf(setId);
        }

        // Signer infos are written even when the set is empty, giving an empty SET.
        sortDERSet(this.signerInfos, isDER);

        // SignerInfos
        setId = enc.encodeSetOf();
        for (int i = 0; i < signerInfos.size(); i++) {
            SignerInfo si = (SignerInfo) signerInfos.elementAt(i);

            // Overwrites each SignerInfo's own version with this object's version before writing,
            // so the two agree in the output.
            si.setVersion(this.version);
            si.encode(enc, remove_unauth);
        }
        enc.endOf(setId);

        // }
        enc.endOf(seqId);
    }


    /**
     * Reads fields in the order encode writes them. mds is cleared first, but certificates, CRLs
     * and signer infos are appended to whatever the object already holds.
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        // SignedData
        dec.decodeSequence();

        // version
        this.version = dec.decodeIntegerAsInt();

        // DigestAlgorithmIdentifiers SET OF
        mds.removeAllElements();
        int setId = dec.decodeSetOf();

        // DigestAlgoritmIdentifiers SET OF:1
        while (!dec.endOf(setId)) {
            AlgorithmID aid = new AlgorithmID();

            aid.decode(dec);
            // Added directly, so duplicates in the input are kept here, unlike
            // addMessageDigestAlgorithm.
            mds.add(aid);
        }

        // ContentInfo
        this.contentInfo.decode(dec);

        // Optinal ExtendedCerts
        if (dec.nextIsOptional(ASN1Tag.makeContextTag(0)) == false) {
            // Optional [0] IMPLICIT SET OF:0
            dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
            // nextIsOptional returning false means the [0] tag is present; the implicit tag is
            // declared before decodeSetOf so the set is read under it.
            setId = dec.decodeSetOf();
            while (!dec.endOf(setId)) {
                // ExtendedCertsifiate
                X509CertImpl certImpl = new X509CertImpl();

                // X509Certificate
                certImpl.decode(dec);

                // addCertificate creates the vector lazily, so an empty [0] set leaves
                // certificates as it was before decode.
                this.addCertificate(certImpl);
            }
        } else {
            // Absence of [0] resets certificates to null, which encode and getCertificates treat
            // as no certificates.
            this.certificates = null;
        }

        // Optional CRLs
        if (dec.nextIsOptional(ASN1Tag.makeContextTag(1)) == false) {
            // crls SET OF:0
            dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
            setId = dec.decodeSetOf();
            while (!dec.endOf(setId)) {
                // crls:1
                X509CRLImpl crlImpl = new X509CRLImpl();

                crlImpl.decode(dec);

                this.addCRL(crlImpl);
            }
        } else {
            // Without [1], crls becomes null, the same state as after construction.
            this.crls = null;
        }

        // SignerInfos SET OF
        setId = dec.decodeSetOf();

        // SignerInfos SET OF:1
        while (!dec.endOf(setId)) {
            SignerInfo si = new SignerInfo();

            si.decode(dec);
            // addSignerInfo also adds the signer's digest algorithm to mds when no entry with an
            // equal getAlg value exists yet.
            this.addSignerInfo(si);
        }
    }


    public int getVersion() {
        return this.version;
    }


    public ContentInfo getContentInfo() {
        return this.contentInfo;
    }


    /**
     * Delegates to the ContentInfo; any PKCS7Exception comes from there.
     */
    public PKCS7Type getContent() throws PKCS7Exception {
        return this.contentInfo.getContent();
    }


    public ASN1OID getContentType() {
        return this.contentInfo.getContentType();
    }


    public void setContent(PKCS7Type content) {
        this.contentInfo.setContent(content);
    }


    /**
     * Tries to parse content as a full BER ContentInfo and adopt its type and content. If parsing
     * throws ASN1Exception, the bytes are wrapped in a Data object instead, so any byte array is
     * accepted.
     */
    public void setContent(byte[] content)  {
        BERDecoder ber = new BERDecoder(content);
        ContentInfo c = new ContentInfo();

        try {
            c.decode(ber);
            setContentType(c.getContentType());
            setContent(c.getContent());
        } catch (ASN1Exception e) {
            Data data = new Data();
            data.setContent(content);

            // The content type is set before the content in both branches.
            setContentType(data.getContentType());
            setContent(data);
        }
    }


    public void setContentType(ASN1OID contentType) {
        this.contentInfo.setContentType(contentType);
    }


    /**
     * Adds algId unless an entry with an equal getAlg value is already present; a null argument
     * prints a message and returns with no change. Insertion order is kept until a DER encode
     * sorts mds.
     */
    public void addMessageDigestAlgorithm(AlgorithmID algId) {
        if (algId == null) {
            System.out.println("SignedData.addMessageDigestAlgorithm [algID == null]");
            return;
        }

        if (mds.size() < 0) {
            mds = new Vector();
            mds.add(algId);
        } else {
            // Linear scan: one comparison per algorithm already held.
            for (int i = 0; i < mds.size(); i++) {
                AlgorithmID aid = (AlgorithmID) mds.elementAt(i);

                if (aid.getAlg().equals(algId.getAlg())) {
                    return;
                }
            }

            mds.add(algId);
        }
    }


    public Enumeration getMessageDigestAlgorithm() {
        return this.mds.elements();
    }


    /**
     * Returns the live vector, not a copy; sign uses it to merge a nested SignedData's algorithms.
     */
    protected Vector getMessageDigestAlgorithmAsVector() {
        return this.mds;
    }


    /**
     * Registers the signer's digest algorithm before storing the signer, keeping every signer's
     * algorithm in mds for the digest loop in sign.
     */
    public void addSignerInfo(SignerInfo signerInfo) {
        this.addMessageDigestAlgorithm(signerInfo.getDigestAlgorithm());
        this.signerInfos.add(signerInfo);
    }


    public Enumeration getSignerInfos() {
        return this.signerInfos.elements();
    }


    /**
     * Stores cert as an X509CertImpl: other X509Certificate types are re-parsed from getEncoded,
     * and encoding or parsing failures are rethrown as ASN1Exception with the original message.
     * There is no duplicate check, so a certificate added twice is encoded twice.
     */
    public void addCertificate(X509Certificate cert) throws ASN1Exception {
        if (this.certificates == null) {
            // Created on first use; until then certificates stays null.
            this.certificates = new Vector();
        }

        if (!(cert instanceof X509CertImpl)) {
            X509CertImpl certImpl;

            try {
                certImpl = new X509CertImpl(cert.getEncoded());
                this.certificates.add(certImpl);
            } catch (java.security.cert.CertificateEncodingException ex) {
                throw new ASN1Exception(ex.toString());
            } catch (java.security.cert.CertificateException ex) {
                throw new ASN1Exception(ex.toString());
            }
        } else {
            this.certificates.add(cert);
        }
    }


    /**
     * Returns an empty enumeration when certificates is null, so verify can pass the result on
     * without a null check.
     */
    public Enumeration getCertificates() {
        return (this.certificates == null) ? new Vector().elements()
                : this.certificates.elements();
    }


    /**
     * Unlike getCertificates, this may return null, and it returns the live vector.
     */
    public Vector getCertificatesAsVector() {
        return this.certificates;
    }


    /**
     * Same conversion and error wrapping as addCertificate, using X509CRLImpl and catching
     * CRLException.
     */
    public void addCRL(X509CRL crl) throws ASN1Exception {
        if (this.crls == null) {
            this.crls = new Vector();
        }

        if (!(crl instanceof X509CRLImpl)) {
            X509CRLImpl crlImpl;

            try {
                crlImpl = new X509CRLImpl(crl.getEncoded());
                this.crls.add(crlImpl);
            } catch (java.security.cert.CRLException ex) {
                throw new ASN1Exception(ex.toString());
            }
        } else {
            this.crls.add(crl);
        }
    }


    /**
     * Enumerates crls directly, so crls must be non-null, i.e. at least one CRL added or decoded.
     */
    public Enumeration getCRLs() {
        return this.crls.elements();
    }


    /**
     * Returns null when there are no CRLs.
     */
    public Vector getCRLsAsVector() {
        return this.crls;
    }


    /**
     * Returns the offset of the value octets in an encoding with a one-byte tag: 2 skips the tag
     * and a short-form length byte, and for long form the count of length octets is added.
     * Example: 04 82 01 00 has length byte 0x82, so idx = 2 + 2 = 4; 04 05 gives 2; the byte 0x80
     * also gives 2.
     */
    private int extractValue(byte[] rawContent) {
        int idx = 2;

        if (rawContent[1] != (byte) 0x80) {
            // To reject indefinite encoding
            if ((rawContent[1] & (byte) 0x80) != 0) {
                idx += (rawContent[1] & 0x7F);
            }
        }

        return idx;
    }


    /**
     * Merging goes through addMessageDigestAlgorithm, so algorithms already in mds are not added
     * again.
     */
    private void addMessageDigestAlgorithmFromVector(Vector v) {
        for (Enumeration enu = v.elements(); enu.hasMoreElements();) {
            this.addMessageDigestAlgorithm((AlgorithmID) enu.nextElement());
        }
    }


    /**
     * A null vector, meaning no certificates, adds nothing.
     */
    private void addCertificateFromVector(Vector v) throws ASN1Exception {
        if (v != null) {
            for (Enumeration enu = v.elements(); enu.hasMoreElements();) {
                this.addCertificate((X509Certificate) enu.nextElement());
            }
        }
    }


    private void addCRLFromVector(Vector v) throws ASN1Exception {
        if (v != null) {
            for (Enumeration enu = v.elements(); enu.hasMoreElements();) {
                this.addCRL((X509CRL) enu.nextElement());
            }
        }
    }


    /**
     * Appends straight to signerInfos without touching mds; sign merges the algorithms separately
     * beforehand.
     */
    private void addSignerInfosFromVector(Enumeration e) {
        for (Enumeration enu = e; enu.hasMoreElements();) {
            this.signerInfos.add((SignerInfo) enu.nextElement());
        }
    }


    /**
     * Builds one VerifyingSigner per signer info, in list order, and returns them all. Each gets
     * its certificate through km and the embedded certificates, the content type, and the
     * content's value octets. PKCS7Exception passes through unchanged; any other exception is
     * printed and rethrown as PKCS7Exception.
     */
    public VerifyingSigner[] verify(PKCS7KeyManager km)
            throws PKCS7Exception {
        VerifyingSigner[] vsigner;

        try {
            // Only the content's value octets are checked, not its tag and length, matching the
            // bytes sign works on.
            DEREncoder enc = new DEREncoder();(this.contentInfo.getContent()).encode(enc);

            byte[] rawContent = enc.toByteArray();
            int offset = extractValue(rawContent);

            vsigner = new VerifyingSigner[this.signerInfos.size()];

            for (int i = 0; i < this.signerInfos.size(); i++) {
                vsigner[i] = new VerifyingSigner((SignerInfo) this.signerInfos
                        .elementAt(i));
                vsigner[i].setCertificate(km, this.getCertificates());
                vsigner[i].setContentType(this.contentInfo.getContentType());

                // A fresh copy is made for each signer, so no two signers share an array.
                byte[] rContent = new byte[rawContent.length - offset];

                System.arraycopy(rawContent, offset, rContent, 0,
                        rawContent.length - offset);

                if (this.version == 0) {
                    // version 0
                    vsigner[i].Simple_verify(rContent);
                } else {
                    // version 1 (PKCS7 v1.5)
                    vsigner[i].verify(rContent);
                }
            }
        } catch (PKCS7Exception ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new PKCS7Exception(ex.toString());
        }

        return vsigner;
    }


    /**
     * Follows the same steps as verify(PKCS7KeyManager).
     */
    public VerifyingSigner[] verify(PKCS7KeyManager km, String provider)
			throws PKCS7Exception {
    	VerifyingSigner[] vsigner;

    	try {
    		DEREncoder enc = new DEREncoder();
			(this.contentInfo.getContent()).encode(enc);

			byte[] rawContent = enc.toByteArray();
			int offset = extractValue(rawContent);

			vsigner = new VerifyingSigner[this.signerInfos.size()];

            for (int i = 0; i < this.signerInfos.size(); i++) {
            	vsigner[i] = new VerifyingSigner((SignerInfo) this.signerInfos
						.elementAt(i));
            	vsigner[i].setCertificate(km, this.getCertificates());
            	vsigner[i].setContentType(this.contentInfo.getContentType());

            	byte[] rContent = new byte[rawContent.length - offset];

            	System.arraycopy(rawContent, offset, rContent, 0,
						rawContent.length - offset);

            	if (this.version == 0) {
    				// version 0
            		vsigner[i].Simple_verify(rContent);
    			} else {
    				// version 1 (PKCS7 v1.5)
            		vsigner[i].verify(rContent);
    			}
    		}
    	} catch (PKCS7Exception ex) {
    		throw ex;
    	} catch (Exception ex) {
    		ex.printStackTrace();
			throw new PKCS7Exception(ex.toString());
    	}

    	return vsigner;
    }


    /**
     * Follows the same steps as verify(PKCS7KeyManager).
     */
    public VerifyingSigner[] verify(PKCS7KeyManager km,
            INISAFEPaccelClient paccel) throws PKCS7Exception {
        VerifyingSigner[] vsigner;

        try {
            DEREncoder enc = new DEREncoder();(this.contentInfo.getContent()).encode(enc);

            byte[] rawContent = enc.toByteArray();
            int offset = extractValue(rawContent);

            vsigner = new VerifyingSigner[this.signerInfos.size()];

            for (int i = 0; i < this.signerInfos.size(); i++) {
                vsigner[i] = new VerifyingSigner((SignerInfo) this.signerInfos
                        .elementAt(i));
                vsigner[i].setCertificate(km, this.getCertificates());
                vsigner[i].setContentType(this.contentInfo.getContentType());

                byte[] rContent = new byte[rawContent.length - offset];

                System.arraycopy(rawContent, offset, rContent, 0,
                        rawContent.length - offset);

                if (this.version == 0) {
                    // version 0
                    vsigner[i].Simple_verify(rContent);
                } else {
                    // version 1 (PKCS7 v1.5)
                    vsigner[i].verify(rContent);
                }
            }
        } catch (PKCS7Exception ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new PKCS7Exception(ex.toString());
        }

        return vsigner;
    }


    /**
     * Signs the current content with each given signer. signerInfos is reset, each signer's
     * SignerInfo is added, and one digest per algorithm in mds is computed over the content's
     * value octets. Each signer then signs the raw octets (version 0) or the digest for its own
     * algorithm, and its certificate, if any, is added. Exceptions are handled as in verify.
     */
    public void sign(SigningSigner[] signingSigner) throws PKCS7Exception {
        try {
            DEREncoder enc = new DEREncoder();

            this.contentInfo.encode(enc);

            byte[] rawContent = null;
            int offset = 0;

            // Reset so signers from an earlier sign do not remain; a nested SignedData's signers
            // are merged back below.
            this.signerInfos = new Vector();

            // This is the PKCS #7 signedData type. The inner SignedData's algorithms,
            // certificates, CRLs and signers are merged in and its ContentInfo replaces this
            // one's, so the result holds the old and new signers over the same inner content.
            if (this.contentInfo.getContentType().get().equals(
                    "1.2.840.113549.1.7.2")) {
                // NOTE:
                // SignedData includes to other SignedData
                // if the content is other SignedData then add
                // different components...
                SignedData sd = (SignedData) this.contentInfo.getContent();

                this
                        .addMessageDigestAlgorithmFromVector(sd
                                .getMessageDigestAlgorithmAsVector());
                this.addCertificateFromVector(sd.getCertificatesAsVector());
                this.addCRLFromVector(sd.getCRLsAsVector());
                this.addSignerInfosFromVector(sd.getSignerInfos());

                DEREncoder encoder = new DEREncoder();

                sd.getContent().encode(encoder);

                byte[] originalContent = encoder.toByteArray();

                // From here on, the content type given to each signer is that of the inner
                // content, not signedData.
                this.contentInfo = sd.getContentInfo();
                offset = extractValue(originalContent);
                rawContent = originalContent;
            } else {
                DEREncoder encc = new DEREncoder();

                this.contentInfo.getContent().encode(encc);
                rawContent = encc.toByteArray();
                offset = extractValue(rawContent);
            }

            // addSignerInfos
            for (int i = 0; i < signingSigner.length; i++) {
                // Adding the signer infos before the digest loop puts each signer's algorithm into
                // mds, so a digest is computed for it below.
                this.addSignerInfo(signingSigner[i].getSignerInfo());
            }

            // Generate appropriate message digest
            Hashtable ht = new Hashtable();

            // Each digest is computed once per algorithm and shared by all signers using it; two
            // signers with the same algorithm trigger a single hash.
            for (int i = 0; i < this.mds.size(); i++) {
                AlgorithmID algId = (AlgorithmID) this.mds.elementAt(i);
                MessageDigest md = MessageDigest.getInstance(algId.getAlgName(), "Lordara");

                md.update(rawContent, offset, rawContent.length - offset);

                byte[] digest = md.digest();

                // Keyed by algorithm name, the same key the per-signer lookup below uses.
                ht.put(algId.getAlgName(), digest);
            }

            for (int i = 0; i < signingSigner.length; i++) {
                signingSigner[i].setContentType(this.contentInfo.getContentType());

                // Version 0 hands the raw value octets to Simple_sign; any other version hands
                // over the precomputed digest.
                if (this.version == 0) {
                    // version 0
                    byte[] rContent = new byte[rawContent.length - offset];

                    System.arraycopy(rawContent, offset, rContent, 0,
                            rawContent.length - offset);
                    signingSigner[i].Simple_sign(rContent);
                } else {
                    // version 1 (PKCS7 v1.5)
                    signingSigner[i].sign((byte[]) ht.get(signingSigner[i]
                            .getDigestAlgorithm().getAlgName()));
                }

                // add certificate
                if (signingSigner[i].getCertificate() != null) {
                    // No duplicate check: a signer certificate already in the merged set is stored
                    // again.
                    this.addCertificate(signingSigner[i].getCertificate());
                }
            }
        } catch (PKCS7Exception ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new PKCS7Exception(ex.toString());
        }
    }


    /**
     * Same steps as sign(SigningSigner[]), with signAlg passed on to each signer.
     */
    public void sign(SigningSigner[] signingSigner, String signAlg) throws PKCS7Exception  {
        try {
            DEREncoder enc = new DEREncoder();

            this.contentInfo.encode(enc);

            byte[] rawContent = null;
            int offset = 0;

            this.signerInfos = new Vector();

            if (this.contentInfo.getContentType().get().equals(
                    "1.2.840.113549.1.7.2")) {
                // NOTE:
                // SignedData includes to other SignedData
                // if the content is other SignedData then add
                // different components...
                SignedData sd = (SignedData) this.contentInfo.getContent();

                this
                        .addMessageDigestAlgorithmFromVector(sd
                                .getMessageDigestAlgorithmAsVector());
                this.addCertificateFromVector(sd.getCertificatesAsVector());
                this.addCRLFromVector(sd.getCRLsAsVector());
                this.addSignerInfosFromVector(sd.getSignerInfos());

                DEREncoder encoder = new DEREncoder();

                sd.getContent().encode(encoder);

                byte[] originalContent = encoder.toByteArray();

                this.contentInfo = sd.getContentInfo();
                offset = extractValue(originalContent);
                rawContent = originalContent;
            } else {
                DEREncoder encc = new DEREncoder();

                this.contentInfo.getContent().encode(encc);
                rawContent = encc.toByteArray();
                offset = extractValue(rawContent);
            }

            // addSignerInfos
            for (int i = 0; i < signingSigner.length; i++) {
                this.addSignerInfo(signingSigner[i].getSignerInfo());
            }

            // Generate appropriate message digest
            Hashtable ht = new Hashtable();

            for (int i = 0; i < this.mds.size(); i++) {
                AlgorithmID algId = (AlgorithmID) this.mds.elementAt(i);
                MessageDigest md = MessageDigest.getInstance(algId.getAlgName(), "Lordara");

                md.update(rawContent, offset, rawContent.length - offset);

                byte[] digest = md.digest();

                ht.put(algId.getAlgName(), digest);
            }

            for (int i = 0; i < signingSigner.length; i++) {
                signingSigner[i].setContentType(this.contentInfo.getContentType());

                // Only versions 0 and 1 sign here; any other version skips the signing call but
                // still adds the signer's certificate.
                if (this.version == 0) {
                    // version 0
                    byte[] rContent = new byte[rawContent.length - offset];

                    System.arraycopy(rawContent, offset, rContent, 0,
                            rawContent.length - offset);
                    signingSigner[i].Simple_sign(rContent, signAlg);
                } else if (this.version == 1) {
                    // version 1 (PKCS7 v1.5)
                    signingSigner[i].sign((byte[]) ht.get(signingSigner[i]
                            .getDigestAlgorithm().getAlgName()), signAlg);
                }

                // add certificate
                if (signingSigner[i].getCertificate() != null) {
                    this.addCertificate(signingSigner[i].getCertificate());
                }
            }
        } catch (PKCS7Exception ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new PKCS7Exception(ex.toString());
        }
    }
}
