/*
 * Verifies an RSA signature over a message without being told which padding was used. verify()
 * recovers the encoded block with the public key and first tries to strip PKCS#1 v1.5 type-1
 * padding and parse a DigestInfo; if that fails it treats the block as an EMSA-PSS encoding
 * checked by EMSAPSSCodec. Key, message, signature and hash name are instance state set through
 * constructors or setters, and key, message and signature must all be set before verify() is
 * called.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;

public class RSAAutoSignature {

    /**
     * Used only on the PSS path; the PKCS#1 path reads the digest algorithm from the recovered
     * DigestInfo instead.
     */
    private String hashAlg = "SHA1";

    private RSAPublicKeyImpl publicKeyImpl;

    private byte[] message;

    private byte[] signature;

    public RSAAutoSignature() {

    }

    public RSAAutoSignature(PublicKey pubKey) throws InvalidKeyException {
        // The key is rebuilt from its encoded bytes, so the public key can be supplied by any
        // provider.
        this.publicKeyImpl = new RSAPublicKeyImpl(pubKey.getEncoded());
    }

    public RSAAutoSignature(PublicKey pubKey, String message, String signature)
            throws InvalidKeyException {
        // String.getBytes() uses the platform default charset, so these strings must encode to the
        // exact signed bytes.
        this(pubKey, message.getBytes(), signature.getBytes());
    }

    public RSAAutoSignature(PublicKey pubKey, String message, String signature,
            String hashAlg) throws InvalidKeyException {
        this(pubKey, message.getBytes(), signature.getBytes(), hashAlg);
    }

    public RSAAutoSignature(PublicKey pubKey, byte[] message, byte[] signature)
            throws InvalidKeyException {
        this.publicKeyImpl = new RSAPublicKeyImpl(pubKey.getEncoded());
        this.message = message;
        this.signature = signature;
    }

    public RSAAutoSignature(PublicKey pubKey, byte[] message,
            byte[] signature, String hashAlg) throws InvalidKeyException {
        this.publicKeyImpl = new RSAPublicKeyImpl(pubKey.getEncoded());
        this.message = message;
        this.signature = signature;
        this.hashAlg = hashAlg;
    }

    public boolean verify() {
        BigInteger m, s;
        // k is the modulus length in bytes; for example a 2048-bit modulus gives (2048 + 7) / 8 =
        // 256, and a signature of any other length is rejected.
        int k = (publicKeyImpl.getModulus().bitLength() + 7) / 8;

        if (signature.length != k) {
            return false;
        }
        s = new BigInteger(1, signature);

        BigInteger n = this.publicKeyImpl.getModulus();

        // 1. if s < 0 or s >= n then output "signature too long" and stop
        if (s.compareTo(BigInteger.ZERO) < 0
                || s.compareTo(n.subtract(BigInteger.ONE)) > 0) {
            // An out-of-range representative throws instead of returning false.
            throw new IllegalArgumentException();
        }

        // 2. set m = s^e mod n
        m = s.modPow(this.publicKeyImpl.getPublicExponent(), n);

        byte[] em = null;

        // I2OSP widens m to exactly k bytes; padPKCSV15 returns null when the block is not valid
        // v1.5 padding, and that null selects the PSS branch.
        em = padPKCSV15(I2OSP(m, k));

        if (em == null) { // PSS
            // For a 2048-bit modulus, emBits is 2047 and emLen is 256.
            int emBits = publicKeyImpl.getModulus().bitLength() - 1;
            int emLen = (emBits + 7) / 8;

            // toByteArray can add a leading sign byte, making endata longer than emLen; such
            // values are rejected below.
            byte[] endata = m.toByteArray();

            if (endata.length > emLen) {
                return false;
            }

            // Left-pads with zeros so the codec sees exactly emLen bytes.
            if (endata.length < emLen) {
                byte[] pseudoEm = new byte[emLen];
                System.arraycopy(endata, 0, pseudoEm, emLen - endata.length,
                        endata.length);
                endata = pseudoEm;
            }

            try {
                MessageDigest msgdigest = MessageDigest.getInstance(hashAlg,
                        "Lordara");
                msgdigest.update(message);

                byte[] msgHash = msgdigest.digest();
                EMSAPSSCodec emsa = new EMSAPSSCodec(msgdigest);
                // The salt length passed to the codec comes from a parameter spec built over a
                // 20-byte array.
                return emsa.decode(msgHash, endata, emBits, new RSAPSSParameterSpec(
                        new byte[20]).getSize());
            }
            catch (Exception e) {
                // After an exception, control falls through to the final return false.
                e.printStackTrace();
            }
        }
        else { // PKCS1
            try {
                // The DigestInfo is parsed again here; padPKCSV15 parsed it only to confirm the
                // block is valid.
                DigestInfo digestinfo = new DigestInfo(em);

                String hashalg = digestinfo.getDigestAlgorithm();
                byte[] digest = digestinfo.getDigest();

                MessageDigest msgdigest = MessageDigest.getInstance(hashalg,
                        "Lordara");

                msgdigest.update(message);

                // The digest recovered from the signature must equal the digest of the stored
                // message byte for byte.
                if (!Arrays.equals(digest, msgdigest.digest())) {
                    return false;
                }

                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Converts a nonnegative integer to exactly k big-endian bytes: a 255-byte value is
     * left-padded with one zero, while a 257-byte value with a leading zero byte loses that byte;
     * any nonzero surplus byte throws.
     */
    public byte[] I2OSP(BigInteger tmp, int k) {
        byte[] ret;
        byte[] calcEm = tmp.toByteArray();

        if (calcEm.length < k) {
            ret = new byte[k];
            System.arraycopy(calcEm, 0, ret, k - calcEm.length, calcEm.length);
        }
        else if (calcEm.length > k) {
            byte[] calcEm1;
            int diff = calcEm.length - k;
            for (int i = 0; i < diff; i++) {
                if (calcEm[i] != 0) {
                    throw new IllegalArgumentException("integer too large");
                }
            }
            calcEm1 = new byte[k];
            System.arraycopy(calcEm, diff, calcEm1, 0, k);
            ret = calcEm1;
        }
        else {
            ret = calcEm;
        }

        return ret;
    }

    /**
     * Replaces the stored signature, so later calls to verify() also use it.
     */
    public boolean verify(byte[] signature) {
        this.signature = signature;
        return verify();
    }

    public PublicKey getPublicKey() {
        return this.publicKeyImpl;
    }

    public byte[] getSignautre() {
        return this.signature;
    }

    public String getHashAlg() {
        return hashAlg;
    }

    public void setHashAlg(String string) {
        hashAlg = string;
    }

    public void setPublicKey(PublicKey key) throws InvalidKeyException {
        this.publicKeyImpl = new RSAPublicKeyImpl(key.getEncoded());
    }

    public void setSignature(byte[] bs) {
        this.signature = bs;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }

    /**
     * Expects 00 01, then a run of 0xFF bytes, then a 00 separator; returns the bytes after the
     * separator only if they parse as a DigestInfo, otherwise null.
     */
    public byte[] padPKCSV15(byte[] calcEm) {
        byte[] tmp;

        if (calcEm.length < 11 || calcEm[0] != (byte) 0
                || calcEm[1] != (byte) 1) {
            return null;
        }
        int i = 2;
        while (i < calcEm.length) {
            if (calcEm[i] == (byte) 0) {
                break;
            }
            if (calcEm[i] != (byte) 0xFF) {
                return null;
            }
            i++;
        }
        // i equal to the length means no separator was found; i below 10 means fewer than eight
        // 0xFF bytes.
        if (i == calcEm.length || i < 10) {
            return null;
        }

        tmp = new byte[calcEm.length - i - 1];
        System.arraycopy(calcEm, i + 1, tmp, 0, tmp.length);

        calcEm = tmp;

        try {
            new DigestInfo(calcEm);
        }
        catch (Exception e) {
            return null;
        }
        return calcEm;
    }

    /**
     * Signs a sample message with RSAPSSSignature using SHA1 and a 20-byte salt spec, then checks
     * that detection finds PSS and prints the result.
     */
    public static void main(String[] args) throws Exception {

        LordaraProvider.addAsProvider();
        byte[] msg = "test msg".getBytes();

        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        KeyPair kp = kpg.generateKeyPair();
        PublicKey pub = kp.getPublic();
        PrivateKey pri = kp.getPrivate();

        Signature signautre = new RSAPSSSignature("SHA1");
        signautre.setParameter(new RSAPSSParameterSpec(new byte[20]));
        signautre.initSign(pri);
        signautre.update(msg);
        byte[] sig = signautre.sign();

        RSAAutoSignature autoSig = new RSAAutoSignature(pub, msg, sig);

        boolean flag = autoSig.verify();
        System.out.println(flag);
    }

}
