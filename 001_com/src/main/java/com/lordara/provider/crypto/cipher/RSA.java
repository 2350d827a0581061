package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;

/**
 * implement basic RSA algorithm.
 * This class supports the EME-PKCS1-v1_5 and EME-OAEP padding schemes and a no-padding scheme.
 * This class makes no guarantee of the final result in the case of the unexpected inputs.
 * for example.....
 *  length of message is less than key size,
 *  applying these padding scheme to inappropriate type of key
 *  ...
 */
public class RSA extends com.lordara.cryptox.CipherSpi
{
	//PKCS1~~~~~ for EME-PKCS1-v1_5 encoding padding scheme
	//OAEP~~~ for RSA Encryption Scheme of EME-OAEP padding scheme
	public static final int PKCS1Padding = 0;
	public static final int OAEPPadding = 1;
	public static final int NoPadding = 2;
	
    int keySize = 0;
    int padding = PKCS1Padding;
    
    private static final BigInteger ONE = BigInteger.valueOf(1);
    
    protected int cipherMode;
    
    public java.security.Key key;
    protected java.security.SecureRandom random;
    
	/**
	 * internal stuff
	 */
	protected byte[] bufferedData;
	protected int bufferedLength;
	
	public RSA()
	{
		try {
			engineSetPadding("PKCS1Padding");
			engineSetMode("ECB");
		}  catch (java.security.NoSuchAlgorithmException e) {}
	    catch(NoSuchPaddingException e2) {}
	}

	/**
	 * internal function to check
	 * if buffered data is set correctly before
	 * use, check it and make it valid if necessary
	 */
	protected void checkBufferedData()
	{
		if(bufferedData == null || bufferedData.length != engineGetBlockSize())
		{
			bufferedData = new byte[engineGetBlockSize()];
			bufferedLength =0;
		}
	}

	/**
	 * internal function to return the number
	 * of bytes held in the internal buffer
	 */
	protected int getBufferedDataLength()
	{
		checkBufferedData();
		return bufferedLength;
	}

	/**
	 * internal to return the buffered data to
	 * copy them into another buffer
	 */
	protected void getBufferedData(byte out[], int outOff)
	{
		checkBufferedData();
		java.lang.System.arraycopy(bufferedData, 0, out, outOff, bufferedLength);
		bufferedLength=0;
	}

	/**
	 * internal to copy the given data into the
	 * internal buffer; return number of bytes
	 * buffered
	 */
	protected int addToBufferedData(byte in[], int inOff, int len)
	{
		checkBufferedData();
		System.arraycopy(in, inOff, bufferedData, bufferedLength, len);
		bufferedLength += len;
		return bufferedLength;
	}
	
	protected void engineSetMode(String mode)
		throws java.security.NoSuchAlgorithmException
	{
		if(!mode.equals("ECB") && !mode.equals(""))
			throw new java.security.NoSuchAlgorithmException("RSA only uses ECB mode. Cannot use: " + mode);
	}
	
	protected void setKey(java.security.Key key)
	{
        int temp = 0; //modulus bit length
        if(key instanceof java.security.interfaces.RSAPublicKey)
        {
            if(padding == OAEPPadding && cipherMode == javax.crypto.Cipher.DECRYPT_MODE) {throw new IllegalArgumentException("can't Decrypt by public key on OAEPPadding");}
            temp = ((java.security.interfaces.RSAPublicKey)key).getModulus().bitLength();
        }
        else if(key instanceof java.security.interfaces.RSAPrivateKey)
        {
            if(padding == OAEPPadding && cipherMode == javax.crypto.Cipher.ENCRYPT_MODE) {throw new IllegalArgumentException("can't Encrypt by private key on OAEPPadding");}
            temp = ((java.security.interfaces.RSAPrivateKey)key).getModulus().bitLength();
        }
        else if(key instanceof java.security.interfaces.RSAPrivateCrtKey)
        {
            if(padding == OAEPPadding && cipherMode == javax.crypto.Cipher.ENCRYPT_MODE) {throw new IllegalArgumentException("can't Encrypt by private key on OAEPPadding");}
            temp = ((java.security.interfaces.RSAPrivateCrtKey)key).getModulus().bitLength();
        }
		keySize = (temp+7)/8; //key size in byte. 8 bit per byte.

        this.key = key;
	}
    
    protected void engineSetPadding(String paddingName)
		throws NoSuchPaddingException
	{
		if(paddingName.equals("PKCS1Padding"))
			padding = PKCS1Padding;
		else if(paddingName.equals("OAEPPadding"))
			padding = OAEPPadding;
		else if(paddingName.equals("NoPadding"))
			padding = NoPadding;
		else 
			throw new NoSuchPaddingException("Unsupported padding " + paddingName);
	}
	
    protected int engineGetKeySize(java.security.Key key)
        throws java.security.InvalidKeyException
    {
        int temp = 0;
        if(key instanceof java.security.interfaces.RSAPublicKey)
        {
            temp = ((java.security.interfaces.RSAPublicKey)key).getModulus().bitLength();
        }
        else if(key instanceof java.security.interfaces.RSAPrivateKey)
        {
            temp = ((java.security.interfaces.RSAPrivateKey)key).getModulus().bitLength();
        }
        else
        {
            throw new java.security.InvalidKeyException();
        }
        return (temp+7)/8;
    }

	protected int engineGetBlockSize()
	{
    	if(padding == PKCS1Padding)
    	{
    		if(cipherMode == javax.crypto.Cipher.DECRYPT_MODE)
    			return keySize;
    		else
    			return keySize - 11;
    	}
    	else if( padding == OAEPPadding)
    	{
    		if(cipherMode == javax.crypto.Cipher.DECRYPT_MODE)
    			return keySize;
    		else
    			return keySize - 2- 2*hLen;
    	}
    	else if(padding == NoPadding)
    		return keySize;
    	else
    		return keySize;
	}
   
    protected int engineGetOutputSize(int inputLength)
	{
    	int blockSize = engineGetBlockSize();
    	int hSize = 0;
    	inputLength += getBufferedDataLength();
    	if(this.padding == PKCS1Padding)
    		hSize = this.PKCS1PAD_LEN;
    	else if(this.padding == OAEPPadding)
    		hSize = (2+2*hLen);
    	if(cipherMode == javax.crypto.Cipher.DECRYPT_MODE)
        {
            return (inputLength/blockSize)*(blockSize - hSize);
        }
    	else
        {
    		return ((inputLength + blockSize - 1) / blockSize)*this.keySize;
        }
	}

	protected byte[] engineGetIV()
	{
		return null;
	}
    
    protected java.security.AlgorithmParameters engineGetParameters()
    {
        return null;
    }
    
    protected void engineInit(int opmode,java.security.Key key, java.security.SecureRandom random)
        throws java.security.InvalidKeyException
    {
    	try
        {
            engineInit(opmode, key, (java.security.spec.AlgorithmParameterSpec)null, random);
        }
        catch(java.security.InvalidAlgorithmParameterException e)
        {
            throw new java.security.InvalidKeyException("InvalidAlgorithmParameterException: " + e.getMessage() );
        }
    }
    
    protected void engineInit(int opmode,java.security.Key key, java.security.AlgorithmParameters params, java.security.SecureRandom random)
        throws java.security.InvalidKeyException,
          java.security.InvalidAlgorithmParameterException
    {
       	engineInit(opmode, key, (java.security.spec.AlgorithmParameterSpec)null, random);
    }
    
    protected void engineInit(int opmode, java.security.Key key,
                                   java.security.spec.AlgorithmParameterSpec params,
                                   java.security.SecureRandom random)
    throws java.security.InvalidKeyException,
    java.security.InvalidAlgorithmParameterException
    {
        this.cipherMode = opmode;
        this.random = random;
        this.key = key;
        
        setKey(key);
    }

    /**
     * This method constructs EM from the given message and the parameters
     * And then generates ciphertext by applying RSA encryption primitive to it.
     *
     * @param in the buffer with the input data to be encrypted/decrypted
     * @param inOff the offset in <code>in</code> where the input starts
     * @param inLen the input length
     * @param out the buffer for the result
     * @param outOff the offset in <code>out</code> where the result
     * is stored
     *
     * @return the number of bytes stored in <code>out</code>
     *
     */
    protected final int encryptBlock(
        byte[] in,
        int inOff,
        int inLen,
        byte[] out,
        int outOff) throws IllegalBlockSizeException
    {
    	byte[] inputBlock = (byte[])null;
    	java.math.BigInteger mod;
    	java.math.BigInteger exp;
        
        //check key type
    	if(this.key instanceof java.security.interfaces.RSAPublicKey)
    	{
             //construct EM
    		if(  padding == PKCS1Padding)
    		{
    			inputBlock = this.EME_PKCS1v1_5Encode(in,inOff,inLen, keySize-1);
    		}
    		else if(padding == OAEPPadding)
    		{
    			inputBlock = this.EME_OAEPEncode(in,inOff,inLen, null, keySize-1);
    		}
    		else if( padding == this.NoPadding)
    		{
    			inputBlock = new byte[inLen];
    			System.arraycopy(in,inOff,inputBlock,0,inLen);
    		}

    		mod = ((java.security.interfaces.RSAPublicKey)key).getModulus();
    		exp = ((java.security.interfaces.RSAPublicKey)key).getPublicExponent();
    	}
    	else
    	{
            //construct EM
    		if(  padding == this.PKCS1Padding)
    		{
    			inputBlock = this.EMSA_PKCS1v1_0Encode(in,inOff,inLen, keySize-1);
    		}
    		else if(padding == this.NoPadding)
    		{
    			inputBlock = new byte[inLen];
    			System.arraycopy(in,inOff,inputBlock,0,inLen);
    		}
    		mod = ((java.security.interfaces.RSAPrivateKey)key).getModulus();
    		exp = ((java.security.interfaces.RSAPrivateKey)key).getPrivateExponent();
    	}

        //now, performing RSA encryption primitive
        java.math.BigInteger pt = new java.math.BigInteger(1,inputBlock);
        java.math.BigInteger ct = null;
        if (pt.compareTo(mod) >= 0)
            throw new IllegalBlockSizeException("RSA: the block is not below the modulus");
        if ( key instanceof java.security.interfaces.RSAPrivateCrtKey ) {
            ct = crtProcess(pt);
        } else {
            ct = pt.modPow(exp, mod);
        }

        byte[] cipByte = ct.toByteArray();

        if( cipByte.length > keySize)//cipByte result of 'ct' byte array is possibly 1 larger than mod
        	java.lang.System.arraycopy(cipByte, cipByte.length - keySize, out, outOff,keySize);
        else
        {
        	for(int i =outOff; i<outOff+keySize-cipByte.length;i++)//0-padding
        		out[i]=0;
        	java.lang.System.arraycopy(cipByte, 0, out, outOff+keySize-cipByte.length, cipByte.length);
        }
        
       return keySize;
    }
    
    /**
     * This method decrypt <code>in</code> by applying RSA decryption primitive to the input message
     * and de-padding of which in the de-padding scheme as chosen before.
     *
     * @param in the buffer with the input data to be encrypted/decrypted
     * @param inOff the offset in <code>in</code> where the input starts
     * @param inLen the input length
     * @param out the buffer for the result
     * @param outOff the offset in <code>out</code> where the result
     * is stored
     *
     * @return the number of bytes stored in <code>out</code>
     *
     */
    protected final int decryptBlock(
        byte[] in,
        int inOff,
        int inLen,
        byte[] out,
        int outOff) throws IllegalBlockSizeException, BadPaddingException
    {
       	 if(inLen != keySize ) //inLen MUST be the same with mod, otherwise, Exception raised
        {   throw new IllegalBlockSizeException("Check input length before performing RSA!!!!");    }

        // constructing the input message
    	java.math.BigInteger mod;
    	java.math.BigInteger exp;
    	if(this.key instanceof java.security.interfaces.RSAPublicKey)
    	{
    		mod = ((java.security.interfaces.RSAPublicKey)key).getModulus();
    		exp = ((java.security.interfaces.RSAPublicKey)key).getPublicExponent();
    	}
    	else
    	{
    		mod = ((java.security.interfaces.RSAPrivateKey)key).getModulus();
    		exp = ((java.security.interfaces.RSAPrivateKey)key).getPrivateExponent();
    	}
    	
       	byte[] inputBlock = new byte[inLen];
        java.lang.System.arraycopy(in, inOff, inputBlock, 0, inLen);
        java.math.BigInteger ct = new java.math.BigInteger(1,inputBlock);
        
        //performing RSA decryption
        java.math.BigInteger pt = null;
        if ( key instanceof java.security.interfaces.RSAPrivateCrtKey ) {
            pt = crtProcess(ct);
        } else {
            pt = ct.modPow(exp, mod);
        }

    	byte[] plainByte = pt.toByteArray();
    	if (padding == this.NoPadding) //the whole block of keySize bytes, as encryptBlock takes it
    	{
    		byte[] block = new byte[keySize];
    		int count = Math.min(plainByte.length, keySize);
    		System.arraycopy(plainByte, plainByte.length - count, block, keySize - count, count);
    		plainByte = block;
    	}
    	
    	if( key instanceof java.security.interfaces.RSAPublicKey)
    	{
    		if( padding == this.PKCS1Padding)
    		{
   				inputBlock = this.EMSA_PKCS1v1_0Decode(plainByte,0, plainByte.length);
                System.arraycopy(inputBlock,0,out,outOff,inputBlock.length);
    		}
    		else if(padding == this.NoPadding)
    			System.arraycopy(plainByte,0,out,outOff,plainByte.length);
    		else
    		{
    			throw new IllegalArgumentException("inappropriate key:"+key.toString());
    		}
    	}
    	else if( key instanceof java.security.interfaces.RSAPrivateKey )
    	{
    		if(padding == this.PKCS1Padding )
    		{
    			inputBlock = this.EME_PKCS1v1_5Decode(plainByte,0, plainByte.length);
                System.arraycopy(inputBlock,0,out,outOff,inputBlock.length);
    		}
    		else if(padding == this.OAEPPadding)
    		{
				byte[] pbyte = new byte[keySize-1]; //another 0 octet is added;
				if( pbyte.length - plainByte.length > 0)
					System.arraycopy(plainByte,0,pbyte,pbyte.length - plainByte.length, plainByte.length);
				else
					System.arraycopy(plainByte,plainByte.length - pbyte.length,pbyte,0, pbyte.length);
				
    			inputBlock = this.EME_OAEPDecode(pbyte,0, pbyte.length,null);
                System.arraycopy(inputBlock,0,out,outOff,inputBlock.length);
    		}
    		else if(padding == this.NoPadding)
    		{
    			System.arraycopy(plainByte,0,out,outOff,plainByte.length);
    			return plainByte.length;
    		}
    		else
    		{
    			throw new IllegalArgumentException("inappropriate key:"+key.toString());
    		}
    	}

        return inputBlock.length;
    }
    
    public final static String HASH_ALG = "SHA1";
    public final static int hLen = 20; //hash output length; as default value in OAEP, we use SHA1
    public final static int PKCS1PAD_LEN = 11; //number of padding octets in EME-PKCS1-v1_5 scheme.

    /**
     * Builds EM = 00||02||PS||00||M with a random nonzero PS.
     */
    private final byte[] EME_PKCS1v1_5Encode(byte M[], int Moff, int Mlen , int emLen)
        throws IllegalBlockSizeException
    {
        /**
         * constructing the EM from given PS and message M
         * EM = 00||02||PS||00||M
         */
        byte [] ret;

       	if(Mlen > emLen - PKCS1PAD_LEN + 1)
       		throw new IllegalBlockSizeException("EME_PKCS1v1_5Encode: message too long");

       	ret = new byte[emLen+1]; // just for reserving result of RSA primitive.
       	new java.security.SecureRandom().nextBytes(ret);
       	//for second and above... first 0x00 is reserved for RSA result

        //random fill the paddingstring
       	for( int i=2;i< emLen-Mlen;i++)
       	{
       		do {
   		        ret[i]|=0x1; //make bit0 to 1
    	    } while ((ret[i]&0xff) == 0); //make it to be nonzero
       	}
       	ret[0] = 0;
       	ret[1] = 2;
       	ret[emLen - Mlen ] =0;
       	java.lang.System.arraycopy(M,Moff,ret,ret.length - Mlen,Mlen);

        return ret;
    }

    /**
     * Removes the 02||PS||00 padding from EM and returns M.
     */
    private final byte[] EME_PKCS1v1_5Decode(byte[] EM, int moff, int mlen)
        throws BadPaddingException
    {
       	byte[] ret;
       	int emLen = mlen-1;
       	
       	int     i;

       	if( emLen < PKCS1PAD_LEN - 1)
       		throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error: length");

        //check 02||PS||00||M
       	if (EM[0] != 2)
       		throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error: 0x02");

       	//i.e., EM = 02||
     	//search the index of the 0 byte
     	for(i=moff;i<mlen;i++)
       	{
       		if(EM[i]==0) break;
       	}

     	if(mlen == i)
     		throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error: 0x00 ");

        i++; //now,i indicates the starting index of M
       	ret = new byte[mlen - i ]; //message length
       	System.arraycopy(EM, moff + i, ret, 0, ret.length );
        return ret;
    }

    /**
     * Builds EM = 00||01||FF..FF||00||M for private key operations.
     */
    private final byte[] EMSA_PKCS1v1_0Encode(byte M[], int Moff, int Mlen , int emLen)
    {
        /**
         * constructing the EM from given PS and message M
         * EM = 00||01||PS||00||M
         */
        byte [] ret;

       	if(Mlen > emLen - PKCS1PAD_LEN+1 )
       		throw new RuntimeException(" EME_PKCS1v1_5Encode: message too long");

       	ret = new byte[emLen+1]; // just for reserving result of RSA primitive.

       	for( int i=2;i< emLen-Mlen;i++)
       		ret[i] = (byte)0xff;

       	ret[0] = 0;
       	ret[1] = 1;
       	ret[emLen-Mlen] = 0;
       	java.lang.System.arraycopy(M,Moff,ret,ret.length - Mlen,Mlen);
        return ret;
    }

    /**
     * Removes the 01||PS||00 padding from EM and returns M.
     */
    private final byte[] EMSA_PKCS1v1_0Decode(byte []EM, int moff, int mlen)
	throws BadPaddingException
    {
       	byte[] ret;
       	int emLen = mlen-1;

       	int i;

       	if( emLen < this.PKCS1PAD_LEN - 1 )
       		throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error(1)");

        //check 01||PS||00||M
       	if (EM[0] != 1)
       		throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error(2)");

     	//search the index of the 0 byte
     	for(i=moff;i<mlen;i++)
       	{
       		if(EM[i]==0) break;
       	}

     	//ex: EM= 1||FF||FF||00||M then i = 3
     	if(mlen == i) //mlen > the location of 00 octet
     		throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error: 0x00 ");

        i++; //now,i indicates the starting index of M
       	ret = new byte[mlen - i]; //message length
       	System.arraycopy(EM, moff+i, ret, 0, ret.length );
        return ret;
    }
    /**
     * In the case of using of SHA1 hash function,
     * default value of 'Hash' and 'MGF' is as follows
     * returned byte array EM = 00 || MaskedSEED || MaskedDB
     */
    private final byte[] EME_OAEPEncode(byte[] M, int Moff, int Mlen,byte []P, int emLen)
    {
   	    byte[] PS;

   	    if( Mlen > emLen - 2*this.hLen -1)
   	    	throw new RuntimeException(" OAEPEncode:message too long");
   	    if( emLen < 2*this.hLen+1  )
   	    	throw new RuntimeException(" OAEPEncode:key size too small");
   	    PS = new byte[emLen - Mlen - 2*this.hLen - 1];
   	    for(int i=0;i < PS.length ; i++)
   	    	PS[i] = 0;

        //DB = pHash||PS||01||M
        //EM = 00 || MaskedSEED || MaskedDB
        byte[] EM = new byte[emLen+1]; //encoded message
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA1",LordaraProvider.NAME);
            if(P == null)
            	md.update("".getBytes());
            else
            	md.update(P);
            byte[] n=md.digest();
            System.arraycopy(n,0,EM,21, hLen);
        } catch(Exception e) {
            throw new RuntimeException(e.getMessage());
        }

        byte[] seed = new byte[hLen];
        if(random == null)
        	random = new java.security.SecureRandom();
        
        random.nextBytes(seed);
        EM[0] = 0;
      
        System.arraycopy(seed,0,EM,1,seed.length);
        System.arraycopy(PS,0,EM,hLen*2+1,PS.length);
        EM[hLen*2+1+PS.length]=(byte)0x01;
        System.arraycopy(M,Moff,EM,hLen*2+2+PS.length,Mlen);

        byte[] dbMask = MGF1( seed , 0, seed.length, emLen - this.hLen);
        
        byteXor(EM,hLen+1, dbMask,0,EM,hLen+1,dbMask.length);
        byte[] seedMask = MGF1(EM, hLen+1, emLen-hLen,hLen);
        byteXor(EM,1,seedMask,0,EM,1,seedMask.length);
        return EM;
    }
    
    private final byte[] EME_OAEPDecode(byte[] EM, int moff, int mlen, byte[]P)
	throws BadPaddingException
    {
		  int emLen = mlen;

		    if(emLen < 2*hLen+1)
		    	throw new BadPaddingException(" OAEPDecode:decoding error:length");

	    	byte[] seedMask = MGF1(EM, moff+ hLen, emLen-hLen, hLen);
	    	byte[] seed = new byte[seedMask.length]; //the length of 'seed' is hLen
	    	byteXor(EM, moff,seedMask, 0,seed,0,seed.length);

	    	byte[] dbMask = MGF1(seed, 0, seed.length, emLen-hLen);
	    	byte[] DB = new byte[emLen-hLen];
	    	byteXor(EM, moff+hLen,dbMask, 0,DB,0,DB.length);

	    	byte[] pHash=null;
	    	try {
	    		java.security.MessageDigest md;   		
                    md = java.security.MessageDigest.getInstance("SHA1");
                    
	            if(P == null)
	            	md.update("".getBytes());
	            else
	            	md.update(P);
	            pHash = md.digest();
	        } catch (Exception e) {
	            throw new RuntimeException("SHA1is not installed");
	        }
	        

        	if(byteEqual(pHash,0,DB,0,pHash.length) == false)
	            throw new BadPaddingException(" OAEPDecode:decoding error:hash value");

	        int i;
	        for(i=hLen;i <DB.length; i++)
	        {
	        	if(DB[i] == 0x01)
	        		break;
	        }
	        
	        byte[] ret = new byte[DB.length - i - 1];
	        System.arraycopy(DB,i+1,ret,0,ret.length);
	        return ret;
    }
    
    private static final boolean byteEqual(byte[] a, int aoff, byte[] b, int boff, int len)
    {
        for(int i = 0; i < len; i++)
        {
            if(a[i] != b[i])
                return false;
        }
        return true;
    }
    
    private static final void byteXor(byte[] a, int aoff, byte[] b, int boff, byte[] c, int coff, int l)
    {
        for(int i = 0; i < l; i++)
        {
            c[coff+i] =(byte)((a[aoff+i]^b[boff+i])&0xff);
        }
    }
    /**
     * This method used the hash function SHA1
     */
    public final static void MGF1(byte[] Z, int zoff, int zlen, byte[] mask, int moff, int l)
    {
        java.security.MessageDigest md;
        
        int outlen = 0;
        byte[] cnt = new byte[4];
        byte[]ret;

        if(mask.length < moff+l)
        	throw new RuntimeException("MGF1: too small mask");

        for (int i = 0; outlen < l; i++)
        {
            	cnt[0] = (byte)((i >> 24) & 0xFF);
            	cnt[1] = (byte)((i >> 16) & 0xFF);
            	cnt[2] = (byte)((i >> 8) & 0xFF);
            	cnt[3] = (byte)(i & 0xFF);
            	
        	try {
                md = java.security.MessageDigest.getInstance("SHA1");
                md.update(Z,zoff,zlen);
                md.update(cnt);
            } catch (Exception e) {
                    throw new RuntimeException("SHA1 is not installed");
            }
        	ret = md.digest();
        	
        	if( outlen + hLen <= l )
        	{
        		System.arraycopy(ret, 0, mask , outlen + moff, hLen);
        		outlen += hLen;
        	}
        	else
        	{
        		System.arraycopy(ret, 0, mask , outlen + moff, l-outlen);
        		outlen =l;
        	}
        }        
    }

    /**
     *  This method used the hash function SHA1
     */
    public static byte[] MGF1(byte[] Z, int zoff, int zlen, int l)
    {
    	
    	byte[] mask = new byte[l];
    	MGF1(Z,zoff,zlen,mask,0,l);
    	return mask;
    }


    /**
     * Continues a multi-part <i>update</i> of the input data buffer.
	 * The actual cipher operation is performed and the resulting bytes
	 * are returned.
     */
    protected byte[] engineUpdate(
        byte[] input,
        int inputOffset,
        int inputLength)
    {
        int length = 0;
        byte[] out = new byte[engineGetOutputSize(inputLength)];

        try
        {
            length = engineUpdate(input, inputOffset, inputLength, out, 0);
        }
        catch (ShortBufferException e)
        {
			throw new IllegalStateException(e.getMessage());
        }

        if (length < out.length)
        {
            byte[] shorter = new byte[length];
            
            System.arraycopy(out, 0, shorter, 0, length);
            
            out = shorter;
        }

        return out;
    }

    /**
     * Continues a multi-part <i>update</i> of the input
	 * buffer
     */
    protected int engineUpdate(
        byte[] input,
        int inputOffset,
        int inputLength,
        byte[] output,
        int outputOffset)
        throws ShortBufferException
    {
        int sBufferLength = this.getBufferedDataLength();
        byte [] totalInput = new byte[inputLength+sBufferLength];

        this.getBufferedData(totalInput,0);
        java.lang.System.arraycopy(input,inputOffset,totalInput,sBufferLength,inputLength);
        int blockSize = this.engineGetBlockSize();
        int lastblockSize = totalInput.length % blockSize;
        int lastblockOffset = totalInput.length - lastblockSize;
        int outputLength = 0;
        this.addToBufferedData(totalInput, lastblockOffset, lastblockSize);
        
        try {
            if(cipherMode == javax.crypto.Cipher.ENCRYPT_MODE)
            {
                for(int i=0;i< lastblockOffset ;i+=blockSize)
                    outputLength += this.encryptBlock(totalInput,i,blockSize,output,outputOffset+outputLength);
            }
            else if(cipherMode == javax.crypto.Cipher.DECRYPT_MODE)
            {
                for(int i=0;i< lastblockOffset ;i+=blockSize)
                    outputLength += this.decryptBlock(totalInput,i,blockSize,output,outputOffset+outputLength);
            }
        }catch (IllegalBlockSizeException e)
        {throw new ShortBufferException(e.getMessage());}
         catch (BadPaddingException e2)
        {throw new ShortBufferException(e2.getMessage());}

         return outputLength;
    }

    /**
     * Ends the <i>update</i> of the input buffer
     */
    protected byte[] engineDoFinal(
        byte[] input,
        int inputOffset,
        int inputLength)
        throws IllegalBlockSizeException,
            BadPaddingException
    {
        int length = 0;
        byte[] out = new byte[engineGetOutputSize(inputLength)];

        length = engineDoFinal(input, inputOffset, inputLength, out, 0);

        if (length < out.length)
        {
            byte[] shorter = new byte[length];
            
            System.arraycopy(out, 0, shorter, 0, length);
            
            out = shorter;
        }

        return out;
    }

    /**
     * Finishes a <i>doFinal</i> of the input buffer
     */
    protected int engineDoFinal(
        byte[] input,
        int inputOffset,
        int inputLength,
        byte[] output,
        int outputOffset)
        throws IllegalBlockSizeException,
            BadPaddingException
    {
        int sBufferLength = this.getBufferedDataLength();//data to encrypt
        byte [] totalInput = new byte[inputLength+sBufferLength];
        int blockSize = this.engineGetBlockSize();
        this.getBufferedData(totalInput,0);
        if(inputLength > 0) //remaining data 
        	System.arraycopy(input,inputOffset,totalInput, sBufferLength, inputLength);
    	int outputLength = 0;

    	if(cipherMode == javax.crypto.Cipher.ENCRYPT_MODE)
        {
        	int lastBlockLefts = totalInput.length % blockSize;
    		for(int i=0; i < totalInput.length - lastBlockLefts; i+=blockSize)
            {
    			outputLength += this.encryptBlock(totalInput, i, blockSize, output, outputOffset + outputLength);
    		}
    		//encryption of data including lastblockLefts
    		if(lastBlockLefts > 0)
    			outputLength += this.encryptBlock(totalInput, totalInput.length - lastBlockLefts, lastBlockLefts, output, outputOffset + outputLength);
        }
    	else if(cipherMode == javax.crypto.Cipher.DECRYPT_MODE)
        {
    		for(int i=0; i < totalInput.length; i+=blockSize)
                outputLength += this.decryptBlock(totalInput, i, blockSize, output, outputOffset+outputLength);
    	}
    	return outputLength;
    }
    
    private final BigInteger crtProcess(BigInteger pt)
    {
        java.security.interfaces.RSAPrivateCrtKey privkey = (java.security.interfaces.RSAPrivateCrtKey)key;
        BigInteger d = privkey.getPrivateExponent();
        BigInteger p = privkey.getPrimeP();
        BigInteger q = privkey.getPrimeQ();
        BigInteger dmp1 = privkey.getPrimeExponentP();
        BigInteger dmq1 = privkey.getPrimeExponentQ();
        BigInteger u = privkey.getCrtCoefficient();
        BigInteger pp= pt.mod(p);
        BigInteger mod_p = pp.modPow(d.mod(p.subtract(ONE)),p);
       
         BigInteger qq = pt.mod(q);
        BigInteger mod_q = qq.modPow(d.mod(q.subtract(ONE)),q);
         if(mod_p.equals(mod_q))
            return mod_q;
        // recombine: h = ((mod_p - mod_q) * u mod p) * q + mod_q
        BigInteger h =mod_p.subtract(mod_q).mod(p).multiply(u).mod(p);
        h = q.multiply(h).add(mod_q);
       
        return h;
    }
}
