/*
 * Signs, encrypts, encodes and decodes a PKCS#7 signed-and-enveloped structure. signAndSeal
 * digests the inner content with each registered digest algorithm, has every SigningSigner sign
 * that digest, encrypts the content under one secret key, and has each Sealer wrap that key into a
 * recipient info. openAndVerify reverses this: it unwraps the key with the first recipient the key
 * manager holds a private key for, decrypts, digests again and checks each signer info. The
 * inherited status field orders the calls: decode and signAndSeal set it to 3, openAndVerify
 * requires 3 and leaves it at 2.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.util.ArrayComparator;
import com.lordara.x509.X509CRLImpl;
import com.lordara.x509.X509CertImpl;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Relies on the inherited encryptedContentInfo, plainContent, status, getContent and
 * getPlainContent to hold the content that this class signs and seals.
 */
public class SignedAndEnvelopedData extends PKCS7EncryptedType {
    /**
     * Starts at 1 and is replaced by whatever integer decode reads.
     */
    private int version;
    private Vector signerInfos;
    private Vector recipientInfos;
    /**
     * AlgorithmID entries for the digest algorithms; every entry yields one digest, keyed by
     * algorithm name, in signAndSeal and openAndVerify.
     */
    private Vector mds;
    /**
     * Null until a certificate is added or decoded; a null vector makes encode omit the optional
     * [0] set.
     */
    private Vector certificates;
    private Vector crls;
    /**
     * Content-encryption key last used by signAndSeal, either supplied or generated; openAndVerify
     * does not store the key it unwraps.
     */
    private javax.crypto.SecretKey secretKey;

    public SignedAndEnvelopedData() {
        super();
        this.version = 1;
        this.secretKey = null;
        this.mds = new Vector();
        this.recipientInfos = new Vector();
        this.signerInfos = new Vector();
        this.encryptedContentInfo = new EncryptedContentInfo();
    }

    public ASN1OID getType() {
        return PKCS7Factory.signedAndEnvelopedData;
    }

    /**
     * Puts the elements of v into ascending order of their DER encodings, compared bytewise by
     * ArrayComparator, as DER requires for SET OF; when isDER is false the vector is left
     * untouched. The vector is reordered in place, and any element that fails to encode is
     * reported as an ASN1Exception.
     */
    public static void sortDERSet(Vector v, boolean isDER)
            throws ASN1Exception{
        
        if(isDER){
            // Each element is encoded once up front, so the comparisons below work on cached bytes
            // instead of encoding again.
            byte[][] array = new byte[v.size()][];
            ASN1Type at;
            for(int i=0;i<v.size();i++){
                DEREncoder enc = new DEREncoder();
                at = (ASN1Type) v.elementAt(i);
                try {
                    at.encode(enc);
                    array[i] = enc.toByteArray();
                } catch (Exception ex) {
                    throw new com.lordara.asn1.ASN1Exception(ex.toString());
                }
                
            }
            byte[] temp;
            Object tempObj;
            for(int i=0;i<v.size()-1;i++){
                for(int j=i+1;j<v.size();j++){
                    // The byte arrays and the vector elements are swapped together, so array[k]
                    // always remains the encoding of v.elementAt(k).
                    if(ArrayComparator.compare(array[i],array[j])>0){
                        temp = array[i];
                        array[i] = array[j];
                        array[j] = temp;
                        tempObj = v.elementAt(i);
                        v.setElementAt(v.elementAt(j), i);
                        v.setElementAt(tempObj, j);
                    }
                }
            }
        }
    }

    /**
     * Sets are sorted only when the encoder is a DEREncoder; with any other encoder every set is
     * written in the vector's current order.
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        boolean isDER = enc instanceof DEREncoder;
        int seqId = enc.encodeSequence(true);
        enc.encodeInteger(this.version);
        RecipientInfo ri;
        AlgorithmID algId;
        // Recipient infos are written in the order they were added.
        int setId = enc.encodeSetOf(true);
        for (int i = 0; i < this.recipientInfos.size(); ++i) {
            ri = (RecipientInfo) this.recipientInfos.elementAt(i);
            ri.encode(enc);
        }
        enc.endOf(setId);
        // Sorting happens in place, so after a DER encode the vectors of digest algorithms,
        // certificates, CRLs and signer infos keep the sorted order.
        sortDERSet(this.mds, isDER);
        setId = enc.encodeSetOf();
        for (int i = 0; i < this.mds.size(); ++i) {
            algId = (AlgorithmID) this.mds.elementAt(i);
            algId.encode(enc);
        }
        enc.endOf(setId);
        this.encryptedContentInfo.encode(enc);
        X509CertImpl certImpl;
        if (this.certificates != null) {
            sortDERSet(this.certificates, isDER);
            // The context tag [0] replaces the universal SET tag on the following set, matching
            // the decode side.
            enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
            setId = enc.encodeSetOf();
            for (int i = 0; i < this.certificates.size(); ++i) {
                certImpl = (X509CertImpl) this.certificates.elementAt(i);
                certImpl.encode(enc);
            }
            enc.endOf(setId);
        }
        X509CRLImpl crlImpl;
        if (this.crls != null) {
            sortDERSet(this.crls, isDER);
            enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
            setId = enc.encodeSetOf();
            for (int i = 0; i < this.crls.size(); ++i) {
                crlImpl = (X509CRLImpl) this.crls.elementAt(i);
                crlImpl.encode(enc);
            }
            enc.endOf(setId);
        }
        sortDERSet(this.signerInfos, isDER);
        setId = enc.encodeSetOf();
        SignerInfo si;
        for (int i = 0; i < this.signerInfos.size(); ++i) {
            
            si = (SignerInfo) this.signerInfos.elementAt(i);
                        
            si.encode(enc);
        }
        enc.endOf(setId);
        enc.endOf(seqId);
    }

    /**
     * Reads the fields in the same order encode writes them; the optional certificate and CRL sets
     * are recognised by their context tags [0] and [1].
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int seqId = dec.decodeSequence();
        this.version = dec.decodeIntegerAsInt();
        RecipientInfo ri;
        AlgorithmID aid;
        int setId = dec.decodeSetOf();
        while (!dec.endOf(setId)) {
            ri = new RecipientInfo();
            ri.decode(dec);
            this.recipientInfos.add(ri);
        }
        // Algorithms from an earlier add or decode are discarded, so mds holds only the decoded
        // list.
        this.mds.removeAllElements();
        setId = dec.decodeSetOf();
        while (!dec.endOf(setId)) {
            aid = new AlgorithmID();
            aid.decode(dec);
            this.mds.add(aid);
        }
        this.encryptedContentInfo.decode(dec);
        X509CertImpl certImpl;
        // When the decoder reports the [0] element as optional, the certificates vector is set to
        // null, so getCertificates then returns an empty enumeration.
        if (!dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
            setId = dec.decodeSetOf();
            while (!dec.endOf(setId)) {
                certImpl = new X509CertImpl();
                certImpl.decode(dec);
                this.addCertificate(certImpl);
            }
        } else {
            this.certificates = null;
        }
        X509CRLImpl crlImpl;
        if (!dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
            setId = dec.decodeSetOf();
            while (!dec.endOf(setId)) {
                crlImpl = new X509CRLImpl();
                crlImpl.decode(dec);
                this.addCRL(crlImpl);
            }
        } else {
            this.crls = null;
        }
        setId = dec.decodeSetOf();
        SignerInfo si;
        while (!dec.endOf(setId)) {
            si = new SignerInfo();
            si.decode(dec);
            this.addSignerInfo(si);
        }
        dec.endOf(seqId);
        // Marks the object as sealed, which is the state openAndVerify checks for.
        this.status = 3;
    }

    /**
     * Skips an algorithm that equals one already held, so every digest is computed once and each
     * signer looks it up by name.
     */
    public void addMessageDigestAlgorithm(AlgorithmID algId) {
        if (this.mds == null) {
            this.mds = new Vector();
            this.mds.add(algId);
            return;
        }
        AlgorithmID aid;
        for (int i = 0; i < this.mds.size(); ++i) {
            aid = (AlgorithmID) this.mds.elementAt(i);
            if (aid.equals(algId)) return;
        }
        this.mds.add(algId);
    }

    public Enumeration getMessageDigestAlgorithm() {
        return this.mds.elements();
    }

    protected Vector getMessageDigestAlgorithmAsVector() {
        return this.mds;
    }

    public void addSignerInfo(SignerInfo signerInfo) {
        this.signerInfos.add(signerInfo);
    }

    public Enumeration getSignerInfos() {
        return this.signerInfos.elements();
    }

    /**
     * A certificate that is not an X509CertImpl is rebuilt from its encoding, because encode casts
     * every element to X509CertImpl; encoding or parsing failures become an ASN1Exception.
     */
    public void addCertificate(X509Certificate cert) throws ASN1Exception {
        if (this.certificates == null) this.certificates = new Vector();
        if (!(cert instanceof X509CertImpl)) {
            try {
                X509CertImpl certImpl = new X509CertImpl(cert.getEncoded());
                this.certificates.add(certImpl);
            } catch (CertificateEncodingException ex) {
                throw new com.lordara.asn1.ASN1Exception(ex.toString());
            } catch (CertificateException ex) {
                throw new com.lordara.asn1.ASN1Exception(ex.toString());
            }
        } else {
            this.certificates.add(cert);
        }
    }

    public Enumeration getCertificates() {
        // A missing certificate set yields an empty enumeration rather than null.
        return (this.certificates == null) ? new Vector().elements()
                : this.certificates.elements();
    }

    protected Vector getCertificatesAsVector() {
        return this.certificates;
    }

    /**
     * Like addCertificate, a CRL of another class is rebuilt from its encoding so that encode can
     * cast it to X509CRLImpl.
     */
    public void addCRL(X509CRL crl) throws ASN1Exception {
        if (this.crls == null) this.crls = new Vector();
        if (!(crl instanceof X509CRLImpl)) {
            try {
                X509CRLImpl crlImpl = new X509CRLImpl(crl.getEncoded());
                this.crls.add(crlImpl);
            } catch (CRLException ex) {
                throw new com.lordara.asn1.ASN1Exception(ex.toString());
            }
        } else {
            this.crls.add(crl);
        }
    }

    public Enumeration getCRLs() {
        return this.crls.elements();
    }

    public Vector getCRLsAsVector() {
        return this.crls;
    }

    // Returns the offset of the value octets, skipping the tag and length octets.
    private int extractValue(byte[] rawContent) {
        // Tag is assumed to be one octet, so the length starts at index 1. For 30 82 01 F4 the
        // high bit is set and 0x82 & 0x7F is 2, so the value starts at 4; for 30 05 it starts at
        // 2; the indefinite form 0x80 also gives 2.
        int idx = 2;
        if (rawContent[1] != (byte) 0x80 && (rawContent[1] & 0x80) != 0) {
            idx += rawContent[1] & 0x7F;
        }
        return idx;
    }

    public void signAndSeal(SigningSigner[] signingSigner,
                            AlgorithmID contentEncAlg,
                            Sealer[] sealer) throws PKCS7Exception {
        signAndSeal(signingSigner, contentEncAlg, sealer, null);
    }

    public void signAndSeal(SigningSigner[] signingSigner,
                            AlgorithmID contentEncAlg,
                            Sealer[] sealer,
                            String modeAndPadding) throws PKCS7Exception {
        signAndSeal(signingSigner, null, contentEncAlg, sealer, modeAndPadding);
    }

    /**
     * Order matters: digests must exist before the signers run, and the key must exist before both
     * the signing and the content encryption. A null skey makes a KeyGenerator produce one for
     * contentEncAlg's name; any failure is wrapped in a PKCS7Exception.
     */
    public void signAndSeal(SigningSigner [] signingSigner,
                            javax.crypto.SecretKey skey,
                            AlgorithmID contentEncAlg,
                            Sealer[] sealer,
                            String modeAndPadding) throws PKCS7Exception {
        try {
            final DEREncoder enc = new DEREncoder();
            this.getContent().encode(enc);
            byte[] rawContent = enc.toByteArray();
            // Only the value octets of the encoded content are digested, not its tag and length
            // octets.
            int offset = extractValue(rawContent);
            int len = rawContent.length - offset;
            MessageDigest md;
            Hashtable ht = new Hashtable();
            AlgorithmID algId;
            byte[] digest;
            // Every digest is stored under its algorithm name, so a signer finds its digest
            // through getDigestAlgorithm().getAlgName(); a name not present in mds gives null.
            for (int i = 0; i < this.mds.size(); ++i) {
                algId = (AlgorithmID) this.mds.elementAt(i);
                md = MessageDigest.getInstance(algId.getAlgName(),
                                               "Lordara");
                md.update(rawContent, offset, len);
                digest = md.digest();
                ht.put(algId.getAlgName(), digest);
            }
            if (skey == null) skey = KeyGenerator.getInstance(contentEncAlg.getAlgName()).generateKey();
            this.secretKey = skey;
            // Earlier signer infos are discarded, so the result holds exactly one entry per signer
            // passed in.
            this.signerInfos = new Vector();
            for (int i = 0; i < signingSigner.length; ++i) {
                signingSigner[i].setContentType(this.encryptedContentInfo.getContentType());
                signingSigner[i].encryptAndSign((byte[]) ht.get(signingSigner[i].getDigestAlgorithm().getAlgName()),
                                                skey,
                                                contentEncAlg);
                // Every signer's certificate is placed in the certificate set so that receivers
                // can find it.
                this.addCertificate( signingSigner[i].getCertificate() );
                this.signerInfos.add(signingSigner[i].getSignerInfo());
            }
            this.encryptedContentInfo.setContentEncryptionAlgorithm(contentEncAlg);
            // The plain content is encrypted from its value offset onward, found with the same tag
            // and length skipping used for digesting.
            rawContent = this.getPlainContent();
            offset = extractValue(rawContent);
            this.encryptedContentInfo.encrypt(skey,
                                              this.getPlainContent(),
                                              offset,
                                              rawContent.length - offset);

            this.status = 3;
            // Each sealer encrypts the same raw key bytes, with modeAndPadding passed through, and
            // appends its recipient info after any already held.
            byte[] rawKey = skey.getEncoded();
            for (int i = 0; i < sealer.length; ++i) {
                sealer[i].encryptKey(rawKey, modeAndPadding);
                this.recipientInfos.add(sealer[i].getRecipientInfo());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new PKCS7Exception(ex.toString());
        }
    }

    public VerifyingSigner[] openAndVerify(PKCS7TrustManager tm, 
                                           PKCS7KeyManager mykey, PKCS7KeyManager otherkey) throws PKCS7Exception {
        return openAndVerify(tm, mykey, otherkey, null);
    }

    /**
     * Requires status 3, set by decode or signAndSeal. The key is unwrapped with the private key
     * for the first recipient mykey knows; otherkey and the embedded certificates supply the
     * signer certificates. The returned array follows signerInfos order, and any failure becomes a
     * PKCS7Exception.
     */
    public VerifyingSigner[] openAndVerify(PKCS7TrustManager tm, 
                                           PKCS7KeyManager mykey, PKCS7KeyManager otherkey,
                                           String modeAndPadding) throws PKCS7Exception {
        if (3 != this.status) {
            throw new PKCS7Exception("The envelope is opened");
        }
        try {
            RecipientInfo ri;
            PrivateKey privKey;
            byte[] rawKey = null;
            // A recipient without a matching private key is skipped; the exception is thrown only
            // when the last recipient also has none.
            for (int i = 0; i < this.recipientInfos.size(); ++i) {
                ri = (RecipientInfo) this.recipientInfos.elementAt(i);
                privKey = mykey.getPrivateKey(ri.getIssuerAndSerialNumber());
                if (privKey == null) {
                    if ((this.recipientInfos.size() - 1) == i) {
                        throw new PKCS7Exception("KeyManager have no PrivateKey for any recipient");
                    }
                } else {
                    // The key-encryption algorithm name is extended with modeAndPadding when one
                    // is given, which must match the suffix used when sealing.
                    String algName = ri.getKeyEncryptionAlgorithm().getAlgName() + (modeAndPadding != null ? modeAndPadding : "");
                    Cipher cip = Cipher.getInstance(algName, "Lordara");
                    // 2 = decrypt mode
                    cip.init(Cipher.DECRYPT_MODE, privKey);
                    rawKey = cip.doFinal(ri.getEncryptedKey());
                    break;
                }
            }
            // The unwrapped bytes are turned into a key for the content-encryption algorithm
            // recorded in encryptedContentInfo.
            SecretKeySpec kspec = new SecretKeySpec(rawKey,
                                                    encryptedContentInfo.getContentEncryptionAlgorithm().getAlgName());
            SecretKeyFactory skf = SecretKeyFactory.getInstance(encryptedContentInfo.getContentEncryptionAlgorithm().getAlgName(),
                                                                "Lordara");
            javax.crypto.SecretKey sk = skf.generateSecret(kspec);
            this.plainContent = this.encryptedContentInfo.decrypt(sk);
            this.status = 2;
            // The decrypted content is digested again exactly as signAndSeal did, starting at the
            // value octets, so the digests compare equal when nothing has changed.
            final DEREncoder enc = new DEREncoder();
            this.getContent().encode(enc);
            byte[] rawContent = enc.toByteArray();
            int offset = extractValue(rawContent);
            int len = rawContent.length - offset;
            MessageDigest md;
            Hashtable ht = new Hashtable();
            AlgorithmID algId;
            byte[] digest;
            for (int i = 0; i < this.mds.size(); ++i) {
                algId = (AlgorithmID) this.mds.elementAt(i);
                md = MessageDigest.getInstance(algId.getAlgName(),
                                               "Lordara");
                md.update(rawContent, offset, len);
                digest = md.digest();
                ht.put(algId.getAlgName(), digest);
            }
            VerifyingSigner[] vsigner = new VerifyingSigner[this.signerInfos.size()];
            for (int i = 0; i < this.signerInfos.size(); ++i) {
                vsigner[i] = new VerifyingSigner((SignerInfo) this.signerInfos.elementAt(i));
                // The signer certificate is looked up through otherkey together with the
                // certificates carried in this structure.
                vsigner[i].setCertificate(otherkey, this.getCertificates());
                vsigner[i].setContentType(this.encryptedContentInfo.getContentType());
                vsigner[i].decryptAndVerify((byte[]) ht.get(vsigner[i].getDigestAlgorithm().getAlgName()),
                                            sk,
                                            encryptedContentInfo.getContentEncryptionAlgorithm());
            }
            return vsigner;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new com.lordara.pkcs.pkcs7.PKCS7Exception(ex.toString());
        }
    }


    /**
     * Null until signAndSeal has run.
     */
    public javax.crypto.SecretKey getSecretKey() {
            return this.secretKey;
    }
}
