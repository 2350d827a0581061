/*
 * Builds and checks EMSA-PSS encoded messages as in PKCS #1, using one MessageDigest both for the
 * message-hash step and for the MGF1 mask generator. encode hashes eight zero bytes, the message
 * hash and the salt into H. It then masks the data block (zero padding, 0x01, salt) with MGF1(H)
 * and appends H and the 0xbc trailer. decode undoes the masking and recomputes H to compare.
 * Because MGF1 resets and reuses the shared digest, H must be taken before the mask is generated,
 * and an instance's shared digest state makes it unfit for concurrent calls.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.util.Hex;

import java.security.MessageDigest;

public class EMSAPSSCodec implements Cloneable {
	/**
	 * When true, inputs and intermediate values are printed in hex to standard output.
	 */
	boolean DEBUG = false;
    MessageDigest md = null;
    /**
     * Digest output length in bytes: the MGF1 block size and the length of H, and mHash must have
     * exactly this length.
     */
    int hLen = -1;
    public EMSAPSSCodec(MessageDigest md) {
        this.md = md;
        this.hLen = md.getDigestLength();
    }
    
    /**
     * The copy wraps a clone of the digest, so the copy and the original do not share digest
     * state.
     */
    public Object clone() throws CloneNotSupportedException {
        return new EMSAPSSCodec((MessageDigest)md.clone());
    }
    
    public byte[] encode(byte [] mHash, int emBits, byte[] salt) throws CloneNotSupportedException {
    	if(this.DEBUG) System.out.println("INICrypto-EMSAPSSCodec.encode.mHash : " + Hex.dumpHex(mHash));
    	if(this.DEBUG) System.out.println("INICrypto-EMSAPSSCodec.encode.salt : " + Hex.dumpHex(salt));
    	int sLen = salt.length;
        if (hLen != mHash.length)
            throw new IllegalArgumentException("wrong hash");

        // Leaves room for H, the salt, the 0x01 byte, the 0xbc trailer and a cleared top bit; with
        // hLen=20 and sLen=20, emBits must be at least 329.
        if (emBits < 8*hLen + 8 *sLen + 9)
            throw new IllegalArgumentException("encoding error");

        // Rounds emBits up to whole bytes, so emBits=1023 gives emLen=128.
        int emLen = (emBits + 7)/8;
        int i;
        
        for (i = 0; i < 8; i++)
            md.update((byte)0);

        md.update(mHash, 0, hLen);
        md.update(salt, 0, salt.length);

        byte H[] = md.digest();

        if(this.DEBUG) System.out.println("INICrypto-EMSAPSSCodec.encode.H : " + Hex.dumpHex(H));
        // The length reduces to emLen - hLen - 1; with emLen=128 and hLen=20, DB is 107 bytes,
        // with 0x01 at index 86, the salt at 87..106 and zeros before.
        byte DB[] = new byte[emLen - sLen - hLen - 2 + 1 + sLen];

        DB[emLen - sLen - hLen - 2] = 0x01;
        System.arraycopy(salt, 0, DB, emLen - sLen - hLen - 1, sLen);

        if(this.DEBUG) System.out.println("INICrypto-EMSAPSSCodec.encode.DB : " + Hex.dumpHex(DB, ' '));
        // The mask is generated only after H is final, because MGF1 resets the shared digest.
        byte dbMask[] = MGF1(H, 0, H.length, DB.length);
        if(this.DEBUG) System.out.println("INICrypto-EMSAPSSCodec.encode.dbMask : " + Hex.dumpHex(dbMask, ' '));

        for (i = 0; i < DB.length; i++)
            DB[i] ^= dbMask[i];

        // Clears the top 8*emLen - emBits bits of the first byte so EM fits in emBits; for
        // emBits=1023 the mask is 0x7f.
        DB[0] &= (0xff >>> (8 * emLen - emBits));
        byte[] result = new byte[emLen];
        // The result is laid out as masked DB, then H, then the 0xbc trailer.
        System.arraycopy(DB, 0, result, 0, emLen - hLen - 1);
        System.arraycopy(H, 0, result, emLen - hLen - 1, hLen);
        result[emLen - 1] = (byte)0xbc;
        if(this.DEBUG) System.out.println("INICrypto-EMSAPSSCodec.encode.EM : " + Hex.dumpHex(result));
        return result; 
        
    }
    
    /**
     * Returns false for an inconsistent encoding, and throws IllegalArgumentException for a
     * negative sLen, a wrong hash length or too small an emBits.
     */
    public boolean decode(byte[] mHash, byte[] EM, int emBits, int sLen) throws CloneNotSupportedException{
        if (sLen < 0)
            throw new IllegalArgumentException("sLen");
        if(this.DEBUG) System.out.println("INICrypto-EMSAPSSCodec.decode.mHash : " + Hex.dumpHex(mHash));
        if(this.DEBUG) System.out.println("INICrypto-EMSAPSSCodec.decode.EM : " + Hex.dumpHex(EM));
        if (hLen != mHash.length)
            throw new IllegalArgumentException("wrong hash");

        if (emBits < 8 * hLen + 8 * sLen + 9)
            throw new IllegalArgumentException("decoding error");

        int emLen = (emBits + 7)/8;

        // The trailer is read from the last byte of the array as given.
        if ((EM[EM.length - 1] & 0xff) != 0xbc)
            return false; // 'inconsistent'

        // Bits of the first byte above emBits must be zero; for emBits=1023 only the top bit is
        // tested.
        if ((EM[0] & (0xff << (8 - (8 * emLen - emBits)))) != 0)
            return false; // inconsistent - insufficient zero bits

        byte[] DB = new byte[emLen - hLen - 1];
        byte[] H = new byte[hLen];

        System.arraycopy(EM, 0, DB, 0, emLen - hLen - 1);
        System.arraycopy(EM, emLen - hLen - 1, H, 0, hLen);
        if(this.DEBUG) System.out.println("INICrypto-EMSAPSSCodec.decode.H : " + Hex.dumpHex(H));
        if(this.DEBUG) System.out.println("INICrypto-EMSAPSSCodec.decode.DB : " + Hex.dumpHex(DB));
        byte dbMask[] = MGF1(H, 0, H.length, DB.length);
        if(this.DEBUG) System.out.println("INICrypto-EMSAPSSCodec.decode.dbMask : " + Hex.dumpHex(dbMask, ' '));
        int i =0 ;
        for (i = 0; i < DB.length; i++)
            DB[i] ^= dbMask[i];

        DB[0] &= (0xff >>> (8 * emLen - emBits));
        if(this.DEBUG) System.out.println("INICrypto-EMSAPSSCodec.decode.db : " + Hex.dumpHex(DB, ' '));

        // The unmasked DB must start with emLen - hLen - sLen - 2 zero bytes and then 0x01; for
        // 128, 20 and 20 that means zeros at 0..85, and the loop leaves i at 86 for the 0x01
        // check.
        for (i = 0; i < (emLen - hLen - sLen - 2); i++)
        {
            if (DB[i] != 0)
                return false;
        }

        if (DB[i] != 0x01)
            return false;

        // The salt is the last sLen bytes of DB.
        byte[] salt = new byte[sLen];
        System.arraycopy(DB, DB.length - sLen, salt, 0, sLen);

        if(this.DEBUG) System.out.println("INICrypto-EMSAPSSCodec.decode.salt : " + Hex.dumpHex(salt, ' '));
        // reset discards state left by MGF1 before H' = Hash(8 zero bytes || mHash || salt) is
        // recomputed.
        md.reset();        
        for (i = 0; i < 8; i++)
            md.update((byte)0);

        md.update(mHash, 0, hLen);
        md.update(salt, 0, sLen);
        
        byte[] H0 = md.digest();

        if(this.DEBUG) System.out.println("INICrypto-EMSAPSSCodec.decode.H  : " + Hex.dumpHex(H));
        if(this.DEBUG) System.out.println("INICrypto-EMSAPSSCodec.decode.H0 : " + Hex.dumpHex(H0));
        // The encoding is accepted only if the recomputed hash equals the H carried in EM.
        return isEqual(H, H0);
    }
    /**
     * Returns false on differing lengths or at the first differing byte.
     */
    private boolean isEqual(byte[] h1, byte[] h2)
    {
        if (h1.length != h2.length)
            return false;

        for (int i = 0; i != h1.length; i++)
        {
            if (h1[i] != h2[i])
                return false;
        }

        return true;
    }

    /**
     * Fills mask[moff..moff+l) with Hash(Z || C) blocks, where C is a big-endian 4-byte counter 0,
     * 1, 2 and so on; throws RuntimeException if mask is too short.
     */
    public final void MGF1(
            byte[]   Z, 
            int        zoff,
            int        zlen,
            byte[]   mask, 
            int        moff,
            int        l)
    {
        byte[] cnt = new byte[4];
        int outlen = 0;
        int i = 0;

        if (mask.length < (moff + l))
            throw new RuntimeException("MGF1: too small mask");

        while (outlen < l)
        {
            // mask = mask || Hash(Z || counter)
            cnt[0] = (byte)((i >> 24) & 0xff);
            cnt[1] = (byte)((i >> 16) & 0xff);
            cnt[2] = (byte)((i >> 8) & 0xff);
            cnt[3] = (byte)((i >> 0) & 0xff);

            md.reset();
            md.update(Z, zoff, zlen);
            md.update(cnt);
            
            byte[] ret = md.digest();

            // Whole blocks are copied while they fit and the last one is cut short: l=107 with
            // hLen=20 gives five full blocks (100 bytes) and 7 bytes from the sixth.
            if (outlen + hLen <= l) { // not last
                System.arraycopy(ret, 0, mask, outlen + moff, hLen);
                outlen += hLen;
            } else { // last
                System.arraycopy(ret, 0, mask, outlen + moff, l - outlen);
                outlen = l;
            }
            i++;
        }
    }
    
    /**
     * Allocates an l-byte mask and fills it from offset 0.
     */
    public byte[] MGF1(
            byte[]   Z, 
            int        zoff,
            int        zlen, 
            int     l) {
        byte[] mask = new byte[l];
        MGF1(Z, zoff, zlen, mask, 0, l);
        return mask;
    }
}
