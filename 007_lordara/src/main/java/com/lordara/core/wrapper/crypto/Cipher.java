/*
 * Offers a cipher API shaped like javax.crypto.Cipher, where each instance holds a
 * com.lordara.cryptox.Cipher and passes its calls to that object. The public getInstance methods
 * are the way to get an instance: they ask the wrapped class for an implementation and put it in
 * this wrapper. After that, init, update, doFinal, wrap and unwrap all act on the one wrapped
 * object, so its state carries from call to call. The static checkCipherMode is separate and works
 * only on the transformation string.
 */
package com.lordara.core.wrapper.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class Cipher {
		
	/**
	 * These opmode values go unchanged to the wrapped cipher's init; this class never checks them
	 * itself.
	 */
	public static final int ENCRYPT_MODE = 1;


	public static final int DECRYPT_MODE = 2;
	
	
	/**
	 * Set once by the constructor and read by every instance method, so a wrapper built around
	 * null fails with NullPointerException on its first call.
	 */
	com.lordara.cryptox.Cipher cipherObj = null;
	
	protected Cipher(com.lordara.cryptox.Cipher cipherObj	) {
		this.cipherObj = cipherObj;
	}

	/**
	 * Exceptions from resolving the algorithm in the wrapped class reach the caller unchanged.
	 */
	public static final Cipher getInstance(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException {
		return new Cipher(com.lordara.cryptox.Cipher.getInstance(algorithm));
	}

	public static final Cipher getInstance(String algorithm, String provider) throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException{
		return new Cipher(com.lordara.cryptox.Cipher.getInstance(algorithm, provider));
	}
	
	public final String getAlgorithm(){
		return cipherObj.getAlgorithm();
	}
	
	
	public final int getBlockSize() throws IllegalStateException {
		return cipherObj.getBlockSize();
	}
	
	public final byte[] getIV(){
		return cipherObj.getIV();
	}
	
	
	public final int getOutputSize(int inputLen){
		return cipherObj.getOutputSize(inputLen);
	}
	
	public final AlgorithmParameters getParameters(){
		return cipherObj.getParameters();
	}

	public final Provider getProvider() {
		return cipherObj.getProvider();
	}
	
	/**
	 * This overload and the ones below pass their arguments straight through, so validation of the
	 * mode, key and parameters comes entirely from the wrapped cipher.
	 */
	public final void init(int opmode, Key key) throws InvalidKeyException {
		cipherObj.init(opmode, key);
	
	}


	public final void init(int opmode, Key key, SecureRandom random) throws InvalidKeyException {

		cipherObj.init(opmode, key, random);
	}
	
	
	public final void init(int opmode, Key key, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		
		cipherObj.init(opmode, key, params);
	}
	
	
	public final void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {

		cipherObj.init(opmode, key, params, random);

	}
	
	
	public final void init(int opmode, Key key, AlgorithmParameters params)
		throws InvalidKeyException, InvalidAlgorithmParameterException {

		cipherObj.init(opmode, key, params);
	}

	
	public final void init(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		
		cipherObj.init(opmode, key, params, random);
	}
	
	
	public final byte[] update(byte[] input) throws IllegalStateException {
		return cipherObj.update(input);
	}
	
	public final byte[] update(byte[] input, int inputOffset, int inputLen) throws IllegalStateException {
		return cipherObj.update(input, inputOffset, inputLen);
	}	
	

	/**
	 * The output offset is fixed at 0, so results are written from output[0]; use the next
	 * overload to write at any other position.
	 */
	public final int update(byte[] input, int inputOffset, int inputLen, byte[] output)
		throws IllegalArgumentException, ShortBufferException {

		return cipherObj.update(input, inputOffset, inputLen, output, 0);
	}

	
	public final int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws IllegalArgumentException, ShortBufferException {

		return cipherObj.update(input, inputOffset, inputLen, output, outputOffset);
	}
	
	
   public final byte[] doFinal()throws IllegalStateException,
    IllegalBlockSizeException, BadPaddingException{
	   return cipherObj.doFinal();
   }
	
	
	public final int doFinal(byte[] output, int outputOffset)
		throws IllegalStateException, ShortBufferException,	IllegalBlockSizeException, BadPaddingException {
		
		return cipherObj.doFinal(output, outputOffset);
	}
	
	
	
	public final byte[] doFinal(byte[] input) throws IllegalStateException, IllegalBlockSizeException, BadPaddingException {
		return cipherObj.doFinal(input);
	}
	
	
	public final byte[] doFinal(byte[] input, int inputOffset, int inputLen) 
		throws IllegalStateException, IllegalBlockSizeException, BadPaddingException {
		
		return cipherObj.doFinal(input, inputOffset, inputLen);
	}
	
	
	/**
	 * Unlike the matching update overload, this calls the wrapped cipher's four-argument doFinal
	 * instead of adding an explicit offset of 0.
	 */
	public final int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output)
		throws IllegalArgumentException, ShortBufferException,IllegalBlockSizeException, BadPaddingException {

		return cipherObj.doFinal(input, inputOffset, inputLen, output);
	}
	
	public final int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws IllegalArgumentException, ShortBufferException,IllegalBlockSizeException, BadPaddingException {

		return cipherObj.doFinal(input, inputOffset, inputLen, output, outputOffset);
	}
	
    public final byte[] wrap(Key key)
        throws IllegalBlockSizeException, IllegalStateException, InvalidKeyException, NoSuchAlgorithmException {
		return cipherObj.wrap(key);
    }
    
    
    /**
     * The algorithm name and key type are forwarded as given, and the wrapped cipher uses them to
     * rebuild the key.
     */
    public final Key unwrap(byte[] wrapped_key, String algo, int type)
        throws IllegalStateException, InvalidKeyException, NoSuchAlgorithmException {
			return cipherObj.unwrap(wrapped_key, algo, type);
    }
    
    /**
     * Returns true if the mode part of a "algorithm/mode/padding" transformation is CBC, CFB or OFB.
     */
    public static boolean checkCipherMode(String transformation){
        boolean rv = false;
		int firstSlash = 0;
		int secondSlash = 0;
		String mode = null;
		// A null transformation throws NullPointerException here. Requiring firstSlash > 0 means
		// there must be text before the slash, so "/CBC/NoPadding" leaves mode null and gives
		// false.
		firstSlash = transformation.indexOf("/");
		if(firstSlash > 0){
			// The search for a second slash starts after the first one. If none is found, the mode
			// runs to the end of the string, so "DES/OFB" gives "OFB".
			secondSlash = transformation.indexOf("/", firstSlash + 1);
			if(secondSlash > 0)
				mode = transformation.substring(firstSlash + 1, secondSlash);
			else
				mode = transformation.substring(firstSlash + 1);
		}

		// The match ignores case, so "aes/cbc/pkcs5padding" gives true, while
		// "AES/ECB/PKCS5Padding" (mode "ECB") and plain "AES" (mode null) both give false.
		if( mode != null
			&& ( mode.equalsIgnoreCase("CBC")
					|| mode.equalsIgnoreCase("CFB")
					|| mode.equalsIgnoreCase("OFB"))
		)
			rv = true;
		else
			rv = false;
		
		return rv;
	}
}
