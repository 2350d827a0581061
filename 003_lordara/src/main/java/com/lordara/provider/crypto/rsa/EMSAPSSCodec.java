package com.lordara.provider.crypto.rsa;

import java.security.MessageDigest;

/**
 * EMSA-PSS encoding and verification. One MessageDigest serves both as the message hash and as the
 * MGF1 hash, so an instance must not be shared between threads.
 */
public class EMSAPSSCodec implements Cloneable {

    private boolean initialized = false;

    private MessageDigest digest = null;

    /**
     * hLen of the digest, cached once; mHash passed in must have exactly this length.
     */
    private int digestLength = -1;

    public EMSAPSSCodec(MessageDigest digest) {
        this.digest = digest;
        this.digestLength = digest.getDigestLength();
    }

    public Object clone() throws CloneNotSupportedException {
        // Clones the digest so the copy and the original never share hashing state.
        return new EMSAPSSCodec((MessageDigest) digest.clone());
    }

    /*
     *
     *	9.1.1 Encoding operation
     */
    public byte[] encode(byte[] mHash, int emBits, byte[] salt)
            throws CloneNotSupportedException {

        /* 1. set trailer string size */
        int trailerLength = 1;

        /* 2. determine saltlength */
        int saltLength = salt.length;

        /* 3. if mHash has a length different than digestLength, output hash error */
        if (digestLength != mHash.length)
            throw new IllegalArgumentException("wrong hash");

        /* 4. if emLen < digestLength + salstLength + 2, output encoding error */
        if (emBits < (digestLength * 8 + saltLength * 8 + 9))
            throw new IllegalArgumentException("encoding error");

        /* 5. the trailerField is 0xBC */
        /* 6. the salt is supplied by the caller */
        /* 7. let M' = 0x00 00 00 00 00 00 00 00 || mHash || salt */
        /* 8. let H = Hash(M') */
        /* 9. generate an octet string PS consisting of emLen-saltLength-digestLength-2 zero octets */
        /* 10. let DB = PS || 0x01 || salt */
        /* 11. let mask = MGF(H,emLen - digestLength -1). */
        /* 12. let maskedDB = DB xor mask */

        int emLen = (emBits + 7) / 8;

        /* 8. */
        for (int i = 0; i < 8; i++) {
            // The digest is not reset first, so any bytes already fed to it would be hashed ahead
            // of M'.
            digest.update((byte) 0);
        }
        digest.update(mHash, 0, digestLength);
        digest.update(salt, 0, salt.length);
        byte[] h = digest.digest();

        /* 9. create ps, db */
        byte[] db = new byte[emLen - saltLength - digestLength - 2
                + trailerLength + saltLength];

        /* 10. set db */
        db[emLen - saltLength - digestLength - 2] = (byte) 0x01; // PS + 0x01
        // DB has emLen - hLen - 1 bytes. Example: emBits 1023, hLen 20, sLen 20 gives emLen 128
        // and DB 107 bytes, 0x01 at index 86 and the salt at 87..106. The emBits check above keeps
        // index 86 non-negative.
        System.arraycopy(salt, 0, db, emLen - saltLength - digestLength - 1,
                saltLength);

        /* 11. */
        byte[] dbMask = MGF1(h, 0, h.length, db.length);

        /* 12. */
        for (int i = 0; i < db.length; i++) {
            db[i] = (byte) (db[i] ^ dbMask[i]);

        }

        /*
         * 13. Set to zero the leftmost (8*emLen - emBits) bits of the leftmost
         * octet in maskedDB
         */
        db[0] = (byte) (db[0] & (0xff >>> (emLen * 8 - emBits))); // (#) bit
                                                                    // operation

        /* 14. */
        byte[] em = new byte[emLen];

        /* 15. let em = maskedDB ll h ll bc */
        System.arraycopy(db, 0, em, 0, emLen - digestLength - 1);
        // Layout is maskedDB || H || 0xbc. With emBits 1023, 128*8 - 1023 = 1 top bit is cleared,
        // so the mask is 0xff >>> 1 = 0x7f.
        System.arraycopy(h, 0, em, emLen - digestLength - 1, digestLength);
        em[emLen - 1] = (byte) 0xbc;

        return em;
    }

    /**
     * Returns false when the encoding is inconsistent and throws for bad arguments. saltLength
     * must equal the length the signer used.
     */
    public boolean decode(byte[] mHash, byte[] em, int emBits, int saltLength)
            throws CloneNotSupportedException {
        /* 1. determine saltLength */
        if (saltLength < 0) {
            throw new IllegalArgumentException("sLen");
        }

        /*
         * 2. if mHash does not have a length that the hash function expected,
         * return inconsistent
         */
        if (digestLength != mHash.length)
            throw new IllegalArgumentException("wrong hash");

        /* 3. if emlen < digestLength + saltLength + 2, output decoding error */
        if (emBits < (digestLength * 8 + saltLength * 8 + 9))
            throw new IllegalArgumentException("decoding error");

        /* 4. set length em has dataHash bytes. */
        int emLen = (emBits + 7) / 8;

        /*
         * 5. if rightmost byte of em does not have hexadecimal value 0xbc,
         * return inconsistent
         */
        if ((em[em.length - 1] & 0xff) != 0xbc)
            return false;

        /*
         * 6. let maskedDB be the leftmost emLen - digestLength - 1 octets, and
         * h be the next digestLength octets.
         */
        /*
         * 7. if the leftmost 8emLen - emBits bits are not equal to zero, return
         * inconsistent
         */
        if ((em[0] & (0xff << (8 - ((emLen * 8 - emBits))))) != 0) // (#) bit
                                                                    // operation
            return false;

        /*
         * 8. let dbMask = MAF(h, emLen - digestLength - 1).
         */

        byte[] db = new byte[emLen - digestLength - 1];
        byte[] h = new byte[digestLength];

        // em must be exactly emLen bytes: the trailer is read from em.length - 1, but the split
        // uses emLen.
        System.arraycopy(em, 0, db, 0, emLen - digestLength - 1);
        System.arraycopy(em, emLen - digestLength - 1, h, 0, digestLength);

        /*
         * 9. let DB = maskedDB xor dbMask
         */

        byte[] dbMask = MGF1(h, 0, h.length, db.length);

        for (int i = 0; i < db.length; i++) {
            db[i] = (byte) (db[i] ^ dbMask[i]);
        }

        /*
         * 11. Set to zero the leftmost 8emLen - emBits bits of the leftmost
         * octet in DB to zero.
         */
        db[0] = (byte) (db[0] & (0xff >>> (emLen * 8 - emBits))); // (#) bit
        /*
         * 12. if the leftmost (emLen - digestLength - sLen -1) octets of DB are
         * not zero or if the (emLen - digestLength - sLen)-th octet of DB is
         * not 0x01, return inconsistent
         */
        int i = 0;
        // PS must be all zero up to index emLen - hLen - sLen - 2 (86 in the example above), and
        // that index must hold 0x01.
        for (; i < emLen - digestLength - saltLength - 2; i++) {
            if (db[i] != 0) {
                return false;
            }
        }

        if (db[i] != (byte) 0x01) {
            return false;
        }

        /*
         * 13. let salt be the last sLen octets of DB
         */
        byte[] salt = new byte[saltLength];
        // The salt is always the last sLen bytes of DB.
        System.arraycopy(db, db.length - saltLength, salt, 0, saltLength);

        /* 14. 8 octets set to 0x0000000000000000 */
        digest.reset();

        // Rebuilds M' = eight zero bytes || mHash || salt; its hash must equal the H taken from
        // em.
        for (i = 0; i < 8; i++) {
            digest.update((byte) 0);
        }
        digest.update(mHash, 0, digestLength);
        digest.update(salt, 0, saltLength);
        byte[] dbHash = digest.digest();
        return equalBytes(h, dbHash);
    }

    /**
     * Returns false early on a length mismatch.
     */
    private static boolean equalBytes(byte[] b1, byte[] b2) {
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

    /* MGF1 from PKCS#1v2.1 */
    public final void MGF1(byte[] mgfSeed, int off, int seedLen, byte[] mask,
            int maskOff, int maskLen) {
        /**
         * pkcs#1 v2.1 by RSA Laboratories
         * 
         * For counter from 0 to \ceil{masklen / hLen} - 1, do the following:
         * 
         * Convert counter to an octet string C of length 4 with the primitive
         * I2OSP: C = I2OSP (counter, 4) Concatenate the hash of the seed mgfSeed
         * and C to the octet string T: T = T || Hash (mgfSeed || C)
         * 
         * Output the leading masklen octets of T as the octet string mask.
         */

        byte[] C = new byte[4];
        int counter = 0;

        int len = 0;

        // Checked before any write, so a short mask buffer is never partly filled.
        if (mask.length < maskOff + maskLen) {
            throw new RuntimeException("MGF1: too small mask");
        }

        while (len < maskLen) {
            // Counter as a 4-byte big-endian octet string, as I2OSP(counter, 4) defines.
            C[0] = (byte) (counter >>> 24);
            C[1] = (byte) (counter >> 16);
            C[2] = (byte) (counter >> 8);
            C[3] = (byte) (counter);

            // Reset on every block so that no earlier state, including bytes the caller left
            // pending, enters the hash.
            digest.reset();
            digest.update(mgfSeed, off, seedLen);
            digest.update(C);
            byte[] B = digest.digest();

            // Whole blocks are copied while they fit, and the last block is cut short. Example:
            // maskLen 107 and hLen 20 use counters 0..5, five full blocks (100 bytes) and 7 bytes
            // of the sixth.
            if (len + digestLength <= maskLen) {
                System.arraycopy(B, 0, mask, len + maskOff, digestLength);
                len += digestLength;
            }
            else {
                System.arraycopy(B, 0, mask, len + maskOff, maskLen - len);
                len = maskLen;
            }
            counter++;
        }
    }

    public byte[] MGF1(byte[] mgfSeed, int off, int seedLen, int maskLen) {

        // The mask is allocated at exactly maskLen, so the bounds check in the other overload
        // always passes.
        byte[] mask = new byte[maskLen];
        MGF1(mgfSeed, off, seedLen, mask, 0, maskLen);

        return mask;
    }
}
