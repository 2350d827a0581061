/*
 * A Cipher whose engine passes data through unchanged, so each result is a byte-for-byte copy of
 * the input. Every instance shares one static engine, with a null provider and an empty
 * transformation string. The init, mode and padding hooks accept any arguments and do nothing, so
 * no key is needed.
 */
package javax.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class NullCipher extends Cipher
{
	private static NullCipherSpi spi = new NullCipherSpi();
	private static Provider provider = null;
	private static String transformation = "";

	public NullCipher()
	{
		super(spi,provider, transformation);
	}

	// identity transformation: output is a copy of the input
	private static class NullCipherSpi extends CipherSpi
	{
		public NullCipherSpi()
		{
		}
		public void engineSetMode(String mode) throws NoSuchAlgorithmException{}
		public void engineSetPadding(String padding) throws NoSuchPaddingException{}
		protected int engineGetBlockSize()
		{
			// A block size of 1 means any input length is a whole number of blocks.
			return 1;
		}

		protected int engineGetOutputSize(int inputLen)
		{
			// Nothing is added or removed, so the output is the same size as the input.
			return inputLen;
		}
		protected byte[] engineGetIV()
		{
			return null;
		}
		protected void engineInit(int opmode,Key key,SecureRandom random) throws InvalidKeyException{}
		protected void engineInit(int opmode,Key key,AlgorithmParameterSpec params,SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException{}
		protected void engineInit(int opmode,Key key,AlgorithmParameters params,SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException{}
		protected AlgorithmParameters engineGetParameters()
		{
			return null;
		}
		protected byte[] engineUpdate(byte[] input,int inputOffset,int inputLen)
		{
			// Returns a new array. Example: a 10-byte input with offset 2 and length 5 gives a
			// 5-byte array holding input bytes 2 to 6.
			byte[] new_input = new byte[inputLen];
			System.arraycopy(input,inputOffset,new_input,0,inputLen);
			return new_input;
		}

		protected int engineUpdate(byte[] input,int inputOffset,int inputLen,byte[] output,int outputOffset) throws ShortBufferException
		{
			// Checks for room before copying. Example: an output length of 8 with offset 5 leaves
			// 3 bytes, and inputLen 4 exceeds that, so it throws.
			if(output.length-outputOffset<inputLen)throw new ShortBufferException("output buffer too short.");
			System.arraycopy(input,inputOffset,output,outputOffset,inputLen);
			return inputLen;
		}
		protected byte[] engineDoFinal(byte[] input,int inputOffset,int inputLen) throws IllegalBlockSizeException,BadPaddingException{
			// A null input finishes with null, not an empty array.
			if(input!=null)return engineUpdate(input,inputOffset,inputLen);
			return null;
		}
		protected int engineDoFinal(byte[] input,int inputOffset,int inputLen,byte[] output,int outputOffset) throws ShortBufferException,IllegalBlockSizeException,BadPaddingException{
			if(input!=null)return engineUpdate(input,inputOffset,inputLen,output,outputOffset);
			// A null input writes nothing and reports 0 bytes.
			return 0;
		}
	}

}
