/*
 * Verifies an RSA signature over a stored message with a public key, choosing the padding scheme
 * from the recovered block. Callers set the key, plaintext and signature through constructors or
 * setters before calling verify. verify raises the signature to the public exponent, widens the
 * result to the modulus length with I2OSP, and first tries to strip PKCS#1 v1.5 type 01 padding
 * with padPKCSV15. If a DigestInfo comes out, the message is hashed with the algorithm named
 * inside it and compared; otherwise the block is checked as EMSA-PSS by EMSAPSSCodec using
 * hashAlg, with digests taken from the "Lordara" provider.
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
    
    RSAPublicKeyImpl pubKey;
    
    /**
     * Used only on the PSS branch; the v1.5 branch takes its algorithm from the decoded DigestInfo
     * instead.
     */
    String hashAlg = "SHA1";
    
    byte[] plainText;
    
    byte[] signature;
    
    public RSAAutoSignature()
    {
    }

    public RSAAutoSignature(PublicKey pubKey) throws InvalidKeyException {
        // The key is re-parsed from its encoded form so modulus and exponent can be read from any
        // PublicKey; a bad encoding surfaces as InvalidKeyException.
        this.pubKey = new RSAPublicKeyImpl(pubKey.getEncoded());
    }
    
    public RSAAutoSignature(PublicKey pubKey, String plainText, String signature) throws InvalidKeyException
    {
        // String inputs are turned into bytes with the platform default charset before delegating.
        this(pubKey, plainText.getBytes(),signature.getBytes());
    }
    
    public RSAAutoSignature(PublicKey pubKey, String plainText, String signature, String hashAlg)
        throws InvalidKeyException
    {
        this(pubKey, plainText.getBytes(),signature.getBytes(), hashAlg);
    }

    public RSAAutoSignature(PublicKey pubKey, byte[] plainText,  byte[] signature) throws InvalidKeyException
    {
        this.pubKey = new RSAPublicKeyImpl(pubKey.getEncoded());
        this.plainText = plainText;
        this.signature = signature;
    }

    public RSAAutoSignature(PublicKey pubKey, byte[] plainText,  byte[] signature, String hashAlg)
        throws InvalidKeyException
    {
        this.pubKey = new RSAPublicKeyImpl(pubKey.getEncoded());
        this.plainText = plainText;
        this.signature = signature;
        this.hashAlg = hashAlg;
    }

    /**
     * RSA public-key operation: m^e mod n.
     */
    private BigInteger RSAEP(BigInteger m)
    {
        BigInteger n = this.pubKey.getModulus();
        
        // The representative must lie in [0, n-1]; verify builds s as non-negative and already
        // rejects s >= n before calling this.
        if(m.compareTo(BigInteger.ZERO) <0 || m.compareTo(n.subtract(BigInteger.ONE))>0)
            throw new IllegalArgumentException();

        BigInteger e = this.pubKey.getPublicExponent();
        return m.modPow(e, n);
    }
     
    public boolean verify() {
        boolean result  = false;
        
        int modBits = this.pubKey.getModulus().bitLength();
        // Modulus length in bytes, rounded up: a 2048-bit modulus gives (2048+7)/8 = 256, a
        // 2049-bit one gives 257.
        int k = ((modBits + 7)/8); 
        if(signature.length!=k)
            return false;

        BigInteger s = new BigInteger(1, signature);
        if(s.compareTo(this.pubKey.getModulus())>=0)
            return false;
        BigInteger m = RSAEP(s);
        // Left-padded with zeros to k bytes so the leading 0x00 0x01 of a v1.5 block is visible to
        // padPKCSV15.
        byte[] EM = I2OSP(m, k);

        // check padding
        byte[] decEM = padPKCSV15(EM);
        
        if(decEM==null)
        {
            // not PKCS#1 v1.5, try EMSA-PSS
            int emBits = modBits - 1; 
            int emLen = ((emBits + 7)/8); 
            // EM is rebuilt from m rather than reused from I2OSP, then left-padded with zeros to
            // emLen; a longer byte form returns false.
            EM = m.toByteArray();
            if(EM.length > emLen)
                return false;
            else if(EM.length < emLen){
                byte[] newEM = new byte[emLen];
                System.arraycopy(EM, 0, newEM, (emLen - EM.length), EM.length);
                EM = newEM;
            }

            result = false;
            try{
                MessageDigest md = MessageDigest.getInstance(this.hashAlg, "Lordara");
                md.update(plainText);
                byte[] mHash = md.digest();
                
                EMSAPSSCodec pss = new EMSAPSSCodec(md);
                // Only getSize() of this parameter reaches decode, as its salt length argument.
                RSAPSSParameterSpec pssparm = new RSAPSSParameterSpec(new byte[20]);
                result = pss.decode(mHash, EM, emBits, pssparm.getSize());
            }catch(Exception x){
                x.printStackTrace();
                result = false;
            }            
          
        }
        else
        {
            try{
                DigestInfo di = new DigestInfo(decEM);
                // This local name shadows the field, so the configured hashAlg has no effect on
                // this branch.
                String hashAlg = di.getDigestAlgorithm();
                byte[] digest = di.getDigest();
            
                MessageDigest md = MessageDigest.getInstance(hashAlg, "Lordara");
                md.update(plainText);
                byte[] hash = md.digest();

                if(!Arrays.equals(digest, hash))
                    return false;
                else
                    return true;

            }catch(Exception e)
            {
                result = false;
                e.printStackTrace();
            }
        }

        return  result;
    }

    /**
     * Produces exactly k big-endian bytes. Shorter output from toByteArray is zero-padded on the
     * left; longer output has its excess leading bytes dropped, which must all be zero or it
     * throws. Example: k = 2 and value 0x8001 give toByteArray [00, 80, 01], limit 1, result [80,
     * 01].
     */
    public byte[] I2OSP(BigInteger s, int k)
    {

        byte[] result = s.toByteArray();

        if(result.length<k)
        {
            byte[] newResult = new byte[k];
            System.arraycopy(result, 0, newResult, (k - result.length), result.length);
            result = newResult;
        }
        else if(result.length > k)
        {
            int limit = result.length-k;
            for(int i=0; i<limit; i++)
            {
                if(result[i]!=0x00)
                {
                    throw new IllegalArgumentException("integer too large");
                }
            }
            
            byte[] newResult = new byte[k];
            System.arraycopy(result, limit, newResult, 0, k);
            result = newResult;
        }
        
        return result;
    }

    /**
     * Replaces the stored signature and reuses the key and plaintext already set.
     */
    public boolean verify(byte[] signature) {
        this.signature = signature;
        return verify();
    }

    public PublicKey getPublicKey()
    {
        return this.pubKey;
    }
    
    public byte[] getSignautre()
    {
        return this.signature;
    }
    
    public String getHashAlg()
    {
        return this.hashAlg; 
    }
    
    public void setHashAlg(String hashAlg)
    {
        this.hashAlg = hashAlg;
    }
    
    public void setPublicKey(PublicKey pubKey) throws InvalidKeyException
    {
        this.pubKey = new RSAPublicKeyImpl(pubKey.getEncoded());
    }
    
    public void setSignature(byte[] signature)
    {
        this.signature = signature;
    }

    public void setPlainText(byte[] plainText)
    {
        this.plainText = plainText;
    }

    /**
     * DigestInfo를 분리해낸다.
     */
    public byte[] padPKCSV15(byte[] data)
    {
        byte[] result = null;
        int i = 2; 

        // Returns null, not an exception, for anything not starting 00 01, which tells verify to
        // try PSS.
        if(data.length<2 || data[0]!=0x00 || data[1]!=0x01)
            return null;

        // Every byte after the prefix must be 0xFF until the first 0x00 separator; any other value
        // rejects the block.
        for(; i<data.length; i++)
        {
            if(data[i]==0x00)
                break;
            if(data[i]!=(byte)0xFF)
                return null;
        }
        
        // 잘못된 패딩
        if(i==data.length || i<10)
            return null;
            
        // i is the separator index and must be at least 10, so at least eight 0xFF bytes precede
        // it; the DigestInfo runs from i+1 to the end.
        byte[] di = new byte[data.length-i-1];
        System.arraycopy(data, i+1, di, 0 ,di.length);
        result = di;
        try
        {
            // Parsing here only validates the structure; a parse failure nulls the result so
            // verify falls through to the PSS branch.
            @SuppressWarnings("unused")
			DigestInfo dig = new DigestInfo(result);
        }
        catch(Exception e)
        {
            result = null;
        }
        return result;
    }

    /**
     * Self-test: registers the provider, signs a fixed message with PSS under a generated RSA key,
     * and prints whether auto-detecting verification accepts it.
     */
    public static void main(String[] args) throws Exception{
        LordaraProvider.addAsProvider();
        
        byte[] msg = "test msg".getBytes();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        KeyPair kp = kpg.generateKeyPair();
        PublicKey pubKey = kp.getPublic();
        PrivateKey privKey = kp.getPrivate();
        Signature sig = new RSAPSSSignature("SHA1");
        sig.setParameter(new RSAPSSParameterSpec(new byte[20]));
        sig.initSign(privKey);
        sig.update(msg);
        byte[] signature = sig.sign();
        
        RSAAutoSignature as = new RSAAutoSignature(pubKey, msg,signature);
        boolean result = as.verify();
        System.out.println(result);

    }
}
