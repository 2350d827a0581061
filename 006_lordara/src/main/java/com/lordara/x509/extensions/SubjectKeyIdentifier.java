package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.util.Hex;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PublicKey;

/**
 *
 * <pre>
 * Subject Key Identifier
 *
 * Extension ::= SEQUENCE {
 *     extnID      OBJECT IDENTIFIER,
 *     critical    BOOLEAN DEFAULT FALSE,
 *     extnValue   OCTET STRING
 *              -- contains a DER encoded value
 *              }
 *
 * Extension ::= OCTET STRING
 * </pre>
 */
public class SubjectKeyIdentifier extends Extension {

    public static final String OID = "2.5.29.14";
    private byte[] id;
    /**
     * One digest shared by all instances; every use must hold its lock.
     */
    private static MessageDigest md;

    /**
     * Tries to create a MessageDigest object with SHA-1 algorithm
     */
    static {
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (Exception ex) {
        }
    }

    /**
     * Constructs an empty SubjectKeyIdentifier object without a key
     * identifier
     */
    public SubjectKeyIdentifier() {
        id = null;
        setExtensionID(OID);
        setCritical(false);
    }

    /**
     * Decodes extension value from a byte array to the SubjectKeyIdentifier
     * object. If failed, an ASN1Exception is thrown.
     * @param octetString an octetstring which contains SubjectKeyIdentifier
     */
    public SubjectKeyIdentifier(byte[] octetString)
            throws ASN1Exception {
        this();
        extVal = (byte[]) octetString.clone();
        decodeExtValue0();
    }

    /**
     * Creates a SubjectKeyIdentifier object based on a given PublicKey object.
     * @param key public key
     * @throws InvalidKeyException if the public key is invalid
     */
    public SubjectKeyIdentifier(PublicKey key)
            throws InvalidKeyException {
        this();
        setKID(key);
    }

    /**
     * Extracts the unique key identifier from a PublicKey object and store it
     * in a local variable. SHA-1 hash is used.
     * @param key a subject's public key to be extracted
     * @throws InvalidKeyException if the public key is invalid
     */
    public synchronized void setKID(PublicKey key)
            throws InvalidKeyException {
        byte[] ba = key.getEncoded();

        // getEncoded gives null for keys that do not support encoding, and no identifier can be
        // computed from those.
        if (ba == null) {
            throw new InvalidKeyException();
        }
        try {
            PublicKeyInfo pki = new PublicKeyInfo(ba);
            // The identifier is the SHA-1 of the key bytes taken from the PublicKeyInfo, not of
            // the whole encoded key.
            ba = pki.getPublicKeyAsByteArray();
        } catch (ASN1Exception ae) {
            // ASN.1 decoding failures are reported as an invalid key.
            throw new InvalidKeyException(ae.toString());
        }

        // the digest is shared by all instances
        synchronized (md) {
            md.update(ba);
            id = md.digest();
            md.reset();
        }
        modified = true;
    }

    /**
     * Directly put key identifier in a SubjectKeyIdentifier object.
     * @param kid a key identifier
     */
    public void setKID(byte[] kid) {
        modified = true;
        // Stores a copy, so the caller cannot change the identifier afterwards.
        id = (byte[]) kid.clone();
    }

    /**
     * Returns a copy of key identifier in this SubjectKeyIdentifier object.
     * @return a copy of key identifier
     */
    public byte[] getKID() {
        if (id == null) {
            return null;
        }
        return (byte[]) id.clone();
    }

    protected void encodeExtValue() throws ASN1Exception {
        // Two header bytes, tag 4 and a one-byte length, then the identifier; a 20-byte SHA-1
        // result gives 22 bytes, 04 14 followed by the hash.
        byte[] val = new byte[2 + id.length];

        // OCTET STRING tag
        val[0] = 4;
        val[1] = (byte) id.length;
        System.arraycopy(id, 0, val, 2, id.length);

        extVal = val;
    }

    protected void decodeExtValue() throws ASN1Exception {
        // Both header bytes must be present and the tag must be OCTET STRING.
        if (extVal.length < 2 || extVal[0] != 4) {
            throw new ASN1Exception("Invalid Key ID");
        }
        // The length byte is signed, so values 0x80 and above come out negative and are rejected;
        // the length may not run past the buffer.
        int len = extVal[1];
        if (len < 0 || len > extVal.length - 2) {
            throw new ASN1Exception("Invalid Key ID");
        }
        byte[] val = new byte[len];
        System.arraycopy(extVal, 2, val, 0, len);
        id = val;
    }

    protected boolean shouldOmitted() {
        return id == null;
    }

    public void toString(StringBuffer sb, int indentLevel) {
        indent(sb, indentLevel);
        sb.append("X509v3 Subject Key Identifier:");
        if (critical) {
            sb.append(" critical");
        }
        sb.append('\n');
        indent(sb, indentLevel + 1);
        sb.append("Key ID: ");
        Hex.dumpHex(
                sb, id, 0, id.length, ':');
        sb.append('\n');
    }
}
