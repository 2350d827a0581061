/*
 * Implements DSA signing and verification as a Signature engine around a MessageDigest from the
 * Lordara provider, chosen by hash name. An init call stores the key value (x or y) plus p, q and
 * g and resets the digest, and update calls feed the digest. Sign or verify then consumes the
 * digest, cuts it to at most q's bit length and runs the DSA equations. Signatures travel as the
 * DER encoding of DSASignedData holding r and s. The per-signature k comes from a SecureRandom
 * fixed on its first use.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

public class DSA extends Signature {
	
    private BigInteger p;           // 공공모듈러스
    private BigInteger q;           // 소수
    private BigInteger g;           // 생성요소
    private BigInteger y;           // 공개키
    private BigInteger x;           // 개인키
    private SecureRandom random;   // 난수 생성기
    /**
     * Set by the two-argument initSign; read by getRandom only while random is still null.
     */
    private SecureRandom suppliedRandom;
    private MessageDigest digest;
    private byte[] buffer;
    /**
     * Digest name as given to the constructor; the engine's algorithm name is this value followed
     * by withDSA, for example SHA1withDSA.
     */
    protected String hashAlgorithm;
    
    /**
     * Throws RuntimeException when the Lordara provider cannot supply the named digest.
     */
    public DSA(String hashAlgorithm) throws NoSuchAlgorithmException {
        super(hashAlgorithm + "withDSA");
        this.hashAlgorithm = hashAlgorithm;

        
        try { 
            digest = MessageDigest.getInstance(hashAlgorithm, LordaraProvider.NAME);
        }
        catch (Exception e) { 
            throw new RuntimeException(hashAlgorithm + " is not supported"); 
        }

    	buffer = null;
    }

    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (!(privateKey instanceof DSAPrivateKey)) {
            throw new InvalidKeyException("not a DSA private key: " + privateKey);         
        }

        DSAPrivateKey priv = (DSAPrivateKey)privateKey;
        x = priv.getX();
        
        DSAParams params = priv.getParams();
        digest.reset();
        this.p = params.getP();
        this.q = params.getQ();
        this.g = params.getG();
    }

    /**
     * Stores the random after the key, since the one-argument form leaves suppliedRandom
     * untouched.
     */
    protected void engineInitSign(PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
        engineInitSign(privateKey);
        this.suppliedRandom = random;
    }
    
  
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        if (!(publicKey instanceof DSAPublicKey)) { 
            throw new InvalidKeyException("not a DSA public key: " + publicKey); 
        }

        DSAPublicKey pub = (DSAPublicKey) publicKey;
        y = pub.getY();

        DSAParams p = pub.getParams();
        digest.reset();
        this.p = p.getP();
        this.q = p.getQ();
        this.g = p.getG();
    }


    /**
     * Both string-based parameter methods always throw InvalidParameterException.
     */
    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
        throw new InvalidParameterException("this method is depecated.");
    }


    /**
     * Replaces only p, q and g; the x or y from the last init stays as it was.
     */
    protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (params instanceof DSAParams) { 
            DSAParams p = (DSAParams) params;
            this.p = p.getP();
            this.q = p.getQ();
            this.g = p.getG();
        }
        else {
            throw new InvalidAlgorithmParameterException();
        }
    }
    
    protected Object engineGetParameter(String param) throws InvalidParameterException {
        throw new InvalidParameterException("this method is depecated.");
    }

    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Computes r = (g^k mod p) mod q and s = k^-1 (e + x r) mod q with a fresh k in [1, q-1], then
     * DER-encodes both. digest.digest() also resets the digest, so the next signature starts from
     * no data. Any exception becomes a SignatureException.
     */
    protected byte[] engineSign() throws SignatureException {
    	// 해시
        DSASignedData signedData;
        try {
            BigInteger e = digestToInt(digest.digest());
            BigInteger k = randomInRange(q);
            //r값을 구함
            BigInteger r = g.modPow(k, p).mod(q);
            //s값을 구함.
            BigInteger s = x.multiply(r);
            s = s.add(e);
            BigInteger k1 = k.modInverse(q);
            s = k1.multiply(s).mod(q);
            return (signedData = new DSASignedData(r,s)).getEncoded();
        } catch (Exception e) {
            throw new SignatureException(e.toString());
        }
    }

    /**
     * Same computation as engineSign(), but the encoding is written into outbuffer at offset and
     * its length is returned. The digest is consumed before the buffer checks, so a rejected call
     * still loses the data fed so far.
     */
    protected int engineSign(byte[] outbuffer, int offset, int len) throws SignatureException {
        BigInteger e = digestToInt(digest.digest());
        //k 값을 구함. k는 1에서 q-1 의 범위에서 난수를 생성한다.
        BigInteger k = randomInRange(q);            
        //r값을 구함
        BigInteger r = g.modPow(k, p).mod(q);
        //s값을 구함.
        BigInteger s = x.multiply(r);
        s = s.add(e);
        BigInteger k1 = k.modInverse(q);
        s = k1.multiply(s).mod(q);
        byte[] br = r.toByteArray();
        byte[] bs = s.toByteArray();
        if (outbuffer == null) {
            throw new SignatureException("buffer is null");
        }
        if (br.length + bs.length > outbuffer.length - offset) {
            throw new SignatureException("buffer length is too short");
        }
        try {
            DSASignedData signedData = new DSASignedData(r, s);
            byte[] sig = signedData.getEncoded();
            System.arraycopy(sig, 0, outbuffer, offset, sig.length);
            return sig.length;
        } catch (Exception ex) {
            throw new SignatureException("error encoding signature");
        }
    }

    protected void engineUpdate(byte input) throws SignatureException {
        try {
            digest.update(input);
        } catch (Exception e) {
            throw new SignatureException(e.toString());
        }
    }

    protected void engineUpdate(byte[] input, int offset, int len) throws SignatureException {
        try {
            digest.update(input, offset, len);
        } catch (Exception e) {
            throw new SignatureException(e.toString());
        }
    }

    /**
     * Returns false unless r and s both lie in [1, q-1]; the digest is computed before this check,
     * so it is reset on every path that gets this far. Otherwise w = s^-1, u1 = e w and u2 = r w,
     * all mod q. The signature holds when v = ((g^u1 · y^u2) mod p) mod q equals r.
     */
    protected boolean engineVerify(byte[] sigbytes) throws SignatureException { 
    	BigInteger r, s;
        try { 
            DSASignedData data = new DSASignedData(sigbytes);
            r = data.getR();
            s = data.getS();
        } catch (Exception e) {
            throw new SignatureException("invalid encoding for signature");
        } 

        BigInteger e = digestToInt(digest.digest());
        if (r == null || s == null
                || r.signum() <= 0 || r.compareTo(q) >= 0
                || s.signum() <= 0 || s.compareTo(q) >= 0) {
            return false;
        }
        BigInteger w = s.modInverse(q);
        //u1을 구함.
        BigInteger u1 = e.multiply(w).mod(q);
        //u2을 구함.
        BigInteger u2 = r.multiply(w).mod(q);
        //v를 구함. 
        BigInteger v = g.modPow(u1, p).multiply(y.modPow(u2, p)).mod(p).mod(q);
        if (v.compareTo(r) == 0 ) {
        	return true;
        } else {
        	return false;
        }
    }

    
    /**
     * Reads the hash as an unsigned integer and keeps its leftmost q.bitLength() bits. A 32-byte
     * SHA-256 hash with a 160-bit q has excess 256 - 160 = 96 and is shifted right by 96; a
     * 20-byte hash with the same q is used whole.
     */
    private BigInteger digestToInt(byte[] d) {
        BigInteger e = new BigInteger(1, d);
        int excess = d.length * 8 - q.bitLength();
        return excess > 0 ? e.shiftRight(excess) : e;
    }

    /**
     * Rejection sampling: draws ceil(bits / 8) bytes, 20 for a 160-bit q, and retries while the
     * value is zero or at least q, so k is uniform in [1, q-1].
     */
    private BigInteger randomInRange(BigInteger q) {
       BigInteger ret = null;
        byte [] randomBytes =  new byte[(q.bitLength() + 7) / 8];
        getRandom();
        do{
            random.nextBytes(randomBytes);
            ret = new BigInteger(1,randomBytes);

        }while((ret.compareTo(q)!=-1) || (ret.compareTo(new BigInteger("0"))==0));
        return ret;
    }
    
    /**
     * On the first signature, random is set to the supplied SecureRandom if there is one, else a
     * new SecureRandom. Later calls return that same object even if a later initSign supplies
     * another.
     */
    private SecureRandom getRandom() {
        if (random == null) {
            if (suppliedRandom != null) {
            	random = suppliedRandom;
            }
            else {
            	random = new SecureRandom();
            }
        }
        return random;
    }
}
