package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.IllegalBlockSizeException;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC5ParameterSpec;

/**
 * Block-based RC5 encryption algorithm
 *
 */
public class RC5 extends BlockCipher {
	/** default word size */
	protected short wordSize = 32;
	/** number of bytes that make up a word */
	protected short wordBytes = 4;
	/** number of rounds */
	protected short round;
	/** algorithm version */
	protected int version;
	/** array of round keys */
	protected long[] S;
	/** init vecter */
	protected byte[] ivec = null;
	/** Magic Constants magic numbers */
	
	final long P16 = 0xb7e1;
    final long Q16 = 0x9e37;
    
	final long P32 = 0xb7e15163L;
    final long Q32 = 0x9e3779b9L;
    
	final long P64 = 0xb7e151628aed2a6bL;
    final long Q64 = 0x9e3779b97f4a7c15L;
	
	/** Word-Size specific odd integer */
	protected long P;
	protected long Q;
	
	/** Mask depending upon the word size */
	final long F16 = 0xffffL;
	final long F32 = 0xffffffffL;
	final long F64 = 0xffffffffffffffffL;

	protected long fMask;
	
	static Class rc5ParameterSpecClass = null;
	
	/**
	 * Creates a new RC5.
	 */
	public RC5() {
		setBlockSize(8);
	}
		
	protected void engineInit(int opmode, Key key, SecureRandom random)
    	throws InvalidKeyException {
			try {
				// no parameters: RC5-32/12 (version 0x10, 12 rounds, 32-bit words)
				engineInit(opmode, key, new RC5ParameterSpec(0x10, 12, 32), random);
			} catch (InvalidAlgorithmParameterException e) {
			};
			ivec = new byte[engineGetBlockSize()];
			random.nextBytes(ivec);
	}
	
	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
    	throws InvalidKeyException, InvalidAlgorithmParameterException {
			if ( params instanceof RC5ParameterSpec) {
				round = (short)((RC5ParameterSpec)params).getRounds();
				version = ((RC5ParameterSpec)params).getVersion();
				if (version != 0x10)
					throw new InvalidAlgorithmParameterException("RC5 version 0x10 only, not "+version);
				wordSize = (short)((RC5ParameterSpec)params).getWordSize();
				wordBytes = (short)(wordSize/8);
				setBlockSize(wordBytes*2);
				
				if( wordSize <= 16) {
					P=P16;
					Q=Q16;
					fMask=F16;
				}
				else if(wordSize <=32) {
					P=P32;
					Q=Q32;
					fMask=F32;
				}
				else {
					P=P64;
					Q=Q64;
					fMask=F64;
				}
				if (((RC5ParameterSpec)params).getIV() !=null)
					ivec =(byte[]) ((RC5ParameterSpec)params).getIV().clone();
				super.engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
			}else {
				throw new InvalidAlgorithmParameterException("RC5ParameterSpec only");
			}
    }
    
	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
    	throws InvalidKeyException, InvalidAlgorithmParameterException {
			AlgorithmParameterSpec rc5Params=null;
			if (params != null) {
				try {
					rc5Params =params.getParameterSpec((rc5ParameterSpecClass == null?
					(rc5ParameterSpecClass = classForName("com.lordara.cryptox.spec.RC5ParameterSpec")):rc5ParameterSpecClass));
				} catch (Exception e) {
					throw new InvalidAlgorithmParameterException("Couldn't get RC5ParameterSpec: " + e);
				}
			}
		engineInit(opmode, key, rc5Params, random);
	}
	
	protected byte[] engineGetIV() {
		return ivec == null ? null : (byte[])ivec.clone();
    }
    
    protected void setKey(Key key)
    	throws InvalidKeyException {
			byte[] rawKey = key.getEncoded();
			// L requires the private key converted to a word array
			// Initialise L from b;  c = ceil(b/u)
			short c;
			short kLength = (short)rawKey.length;
			if (kLength != 0)
				c = (short)((kLength + wordBytes - 1)/wordBytes);
			else c = 1;    // Even if l empty, c >= 1
			long[] L = new long[c];  // also have one word of zero'es
			
			// Store key in array
			L[0] = 0;
			for (int i=kLength-1; i >= 0; i--)
				L[i/wordBytes] = (L[i/wordBytes] << 8) + ((long)rawKey[i] & 0xff);
			
			// Initialise S[] array of u-bit words based on RC5 magic P, Q
			short t = (short)(2*(round + 1));
			S = new long[t];
			S[0] = P;
			for (int i=1; i<t; i++) {
				S[i] = S[i-1] + Q;
				S[i] &= fMask;
			}
			// Mix in user supplied key to S array
			short max;
			short i = 0, j = 0;
			long A = 0, B =0;
			if (t >= c) max = t;
			else max = c;
			for (int k=0; k<3*max; k++) {
				long temp = S[i] + A + B;
				temp &= fMask;
				A =  temp << 3;        // rotate 3 bits to the left
				A |= temp >>> (wordSize -(3 & (wordSize-1)));  // unsigned shift
				A &= fMask;
				S[i] = A;
				temp = L[j] + A + B;
				temp &= fMask;
				int r = (int) ((A+B) & (wordSize-1));
				B = temp << r;
				B |= temp >>> (wordSize - r);
				B &= fMask;
				L[j] = B;
				i = (short)((i+1) % t);
				j = (short)((j+1) % c);
			}
	}
	
	protected int encryptBlock(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
    	throws IllegalBlockSizeException {
			long A = bytes2long(input,inputOffset);
			long B = bytes2long(input,inputOffset+wordBytes);
			A += S[0];
			B += S[1];
			A &= fMask;
			B &= fMask;
			for (int i = 1; i <= round; i++) {
				A ^= B;
				// rotate left
				A = (A << (int)(B & (wordSize-1))) | (A >>> (int)(wordSize - (B & (wordSize-1))));
				A &= fMask;
				A += S[2*i];
				A &= fMask;
				B ^= A;
				// rotate left
				B = (B << (int)(A & (wordSize-1))) | (B >>> (int)(wordSize - (A & (wordSize-1))));
				B &= fMask;
				B += S[2*i+1];
				B &= fMask;
			}
			long2bytes(A,output,outputOffset);
			long2bytes(B,output,outputOffset+wordBytes);
			return 2*wordBytes;
	}
	
	protected int decryptBlock(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) {
			long A = bytes2long(input,inputOffset);
			long B = bytes2long(input,inputOffset+wordBytes);
			for (int i = round; i >= 1; i--) {
				B -= S[2*i+1];
				B &= fMask;
				B = (B >>> (int)(A & (wordSize -1))) | (B  << (int) (wordSize - (A & (wordSize-1))));
				B ^= A;
				A &= fMask;
				A -= S[2*i];
				A &= fMask;
				A = (A >>> (int)(B & (wordSize -1))) | (A << (int)(wordSize - (B & (wordSize-1))));
				A ^= B;
				A &= fMask;
				B &= fMask;
			}
			B -= S[1];
			A -= S[0];
			A &= fMask;
			B &= fMask;
			long2bytes(A,output,outputOffset);
			long2bytes(B,output,outputOffset+wordBytes);
			return 2*wordBytes;
	}
	
	void long2bytes(long in, byte[] out, int offset) {
		for (int j=0; j<wordBytes; j++)
			out[j+offset] = (byte)((in >>> (8*j)) & 0xff);
	}
	
	long bytes2long(byte[] x, int offset) {
		long ret = 0;
		for (int j = 0; j < wordBytes; j++)
			ret += (((long)x[j+offset] & 0xff) << (8*j));
		return ret;
	}
	
	/*
	 * Converts a string classname to a class. (String 클래스명을 클래스로
	 * 바꿔준다.)
	 * 
	 * @param String 클래스명
	 * 
	 * @return 변환된 클래스
	 */
	static Class classForName(String classname) {
		try {
			return Class.forName(classname);
		} catch (ClassNotFoundException cnfe) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
		}
	}
}
