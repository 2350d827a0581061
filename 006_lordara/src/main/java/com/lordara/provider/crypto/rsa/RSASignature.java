/*
 * Computes and checks RSA signatures over a message digest. Bytes passed to the update methods
 * feed a digest chosen at construction. At sign or verify time the digest is wrapped in a
 * DigestInfo carrying the stored algorithm OID, and the encoded bytes go through the provider's
 * "RSA/ECB/PKCS1Padding" cipher: the private key encrypts them to sign, and the public key
 * decrypts them to verify. An init method must run first, since it stores the key and resets the
 * digest that the later calls share.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class RSASignature extends Signature {
    MessageDigest md;
    String algId;
    RSAPrivateKey privkey;
    RSAPublicKey pubkey;
    String hashAlg;

    /**
     * The alg argument both builds the signature name (for example "SHA256" gives "SHA256withRSA")
     * and selects the digest from the Lordara provider. A missing digest surfaces as an unchecked
     * RuntimeException, not NoSuchAlgorithmException. algOid is kept for the DigestInfo built in
     * getT.
     */
    public RSASignature(String alg, String algOid) {
        super(alg + "withRSA");
        try {
            this.md = MessageDigest.getInstance(alg, LordaraProvider.NAME);
            this.hashAlg = alg;
        } catch (Exception e) {
            throw new RuntimeException(alg + " is not installed");
        }

        this.algId = algOid;
    }

    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    protected void _engineInitSign(PrivateKey key) throws InvalidKeyException {
        if (!(key instanceof RSAPrivateKey)) {
            throw new InvalidKeyException();
        } else {
            this.privkey = (RSAPrivateKey)key;
            // If the digest field is null, it is fetched again with the stored hash name before
            // any update can reach it.
            if (this.md == null) {
                try {
                    this.md = MessageDigest.getInstance(this.hashAlg, LordaraProvider.NAME);
                } catch (Exception e) {
                    throw new RuntimeException(this.hashAlg + " is not installed");
                }
            }

            // Resetting drops any bytes fed before this init, so re-initialising starts a fresh
            // message.
            this.md.reset();
        }
    }

    protected void _engineInitVerify(PublicKey key) throws InvalidKeyException {
        if (!(key instanceof RSAPublicKey)) {
            throw new InvalidKeyException();
        } else {
            this.pubkey = (RSAPublicKey)key;
            if (this.md == null) {
                try {
                    this.md = MessageDigest.getInstance(this.hashAlg, LordaraProvider.NAME);
                } catch (Exception e) {
                    throw new RuntimeException(this.hashAlg + " is not installed");
                }
            }

            this.md.reset();
        }
    }

    protected void _engineUpdate(byte b) throws SignatureException {
        this.md.update(b);
    }

    protected void _engineUpdate(byte[] buf, int off, int len) throws SignatureException {
        this.md.update(buf, off, len);
    }

    /**
     * MessageDigest.digest() finishes and resets the hash, so each call consumes all input fed so
     * far; sign and verify must each call it exactly once per message.
     */
    private byte[] getT() {
        byte[] H = this.md.digest();
        DigestInfo di = new DigestInfo(this.algId, H);
        return di.getEncoded();
    }

    protected byte[] _engineSign() throws SignatureException {
        byte[] T = this.getT();
        byte[] signature = null;
        Cipher cip;
        try {
            cip = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
            // Encrypting with the private key under PKCS#1 padding yields the signature; appRandom
            // comes from the base Signature class.
            cip.init(Cipher.ENCRYPT_MODE, this.privkey, this.appRandom);
            signature = cip.doFinal(T);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SignatureException();
        }

        return signature;
    }

    /**
     * The signature is written into buf starting at offset, and the byte count reported by doFinal
     * is returned.
     */
    protected int _engineSign(byte[] buf, int offset, int len) throws SignatureException {
        byte[] T = this.getT();

        Cipher cip;
        try {
            cip = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
            cip.init(Cipher.ENCRYPT_MODE, this.privkey, this.appRandom);
            return cip.doFinal(T, 0, T.length, buf, offset);
        } catch (Exception e) {
            throw new SignatureException();
        }
    }

    protected boolean _engineVerify(byte[] sigBytes) throws SignatureException {
        try {
            Cipher cip = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
            cip.init(Cipher.DECRYPT_MODE, this.pubkey, this.appRandom);
            // Decrypting with the public key strips the padding and recovers the signer's
            // DigestInfo, which is compared with the locally computed TT.
            byte[] T = cip.doFinal(sigBytes);
            byte[] TT = this.getT();
            // skip a single leading zero byte in the recovered DigestInfo
            int zIndex = 0;
            // For example, a recovered T of 52 bytes starting with 0, checked against a 51-byte
            // TT, has T[1..51] compared with TT[0..50].
            if (T[0] == 0) {
                zIndex = 1;
            }

            if (T.length - zIndex != TT.length) {
                return false;
            } else {
                for(int i = 0; i < TT.length; ++i) {
                    if (T[i + zIndex] != TT[i]) {
                        return false;
                    }
                }

                return true;
            }
        } catch (Exception e) {
            // Any cipher failure, such as a bad key or bad padding, is thrown as
            // SignatureException rather than returned as false.
            throw new SignatureException();
        }
    }

    /**
     * Parameters are silently ignored; there are none to set.
     */
    protected void _engineSetParameter(String param, Object value) throws InvalidParameterException {
    }

    protected Object _engineGetParameter(String param) throws InvalidParameterException {
        throw new InvalidParameterException("this is deprecated method");
    }
}
