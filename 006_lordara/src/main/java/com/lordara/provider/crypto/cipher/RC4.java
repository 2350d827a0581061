package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.ShortBufferException;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Integer array-based RC4 (ARCFOUR) encryption algorithm.
 *
 */
public class RC4 extends CipherSpi {
	
	/**
	 * Size of the state permutation; i and j are always reduced modulo this, so they stay in
	 * 0..255.
	 */
	private static final int CODESPACE = 256;
	/**
	 * Key schedule and stream position live in fields, so a message split across update calls
	 * continues the same keystream.
	 */
	private int[] S;
	private byte[] key;
	private int i;
	private int j;
	private int swapTemp;
	
	public RC4() {
		this.S = new int[CODESPACE];
	}

	/**
	 * This routine initializes the S[] array with values from
	 * [0, CODESPACE), and then scrambles that array according to the
	 * specified key.
	 *
	 * Because there is only one state variable, it must be held in
	 * class-wide variables. Furthermore, this routine must be re-run
	 * any time that the key changes. Therefore, the initializeS()
	 * method is run as part of cipher initialization.
	 *
	 */
	private void initializeS() {
		// T repeats the key to 256 bytes, e.g. with a 5-byte key T[5] is key[0]. The & 0xff turns
		// signed bytes into 0..255. An empty key makes i % key.length throw ArithmeticException.
		int[] T = new int[CODESPACE];
		
		/* initialize both S and T arrays */
		for (i = 0; i < CODESPACE; i ++) {
			S[i] = i;
			T[i] = (key[i % key.length] & 0xff);
		}
		i = j = 0;
		
		/* Use T to swap around values in S. */
		for (i = 0; i < CODESPACE; i++) {
			// The sum is at most 765, so int cannot overflow; the modulo keeps j in 0..255.
			j = (j + S[i] + T[i]) % CODESPACE;
			
			swapTemp = S[i];
			S[i] = S[j];
			S[j] = swapTemp;
		}
		
		// Resetting i and j makes every init start the keystream from the same position for the
		// same key.
		swapTemp = i = j = 0;
	}
	
	/**
	 * Advances the state and returns the next keystream byte.
	 */
	private byte nextPseudoRandom() {
		// i is advanced before use, so the first output byte after init comes from S[1].
		i = (i + 1) % CODESPACE;
		j = (j + S[i]) % CODESPACE;
		
		swapTemp = S[i];
		S[i] = S[j];
		S[j] = swapTemp;
		// Values 128..255 become negative bytes here; only the bit pattern matters for the XOR.
		return (byte)S[(S[i] + S[j]) % CODESPACE];
	}
	
	/**
	 * Sets the mode of this cipher. This algorithm does not support modes,
     * so we ignore this and let the caller know its unsupported.
     *
     * @param mode the cipher mode
     *
     * @exception NoSuchAlgorithmException if the requested cipher mode
     * does not exist, or if this algorithm does not support modes.
     */
	protected void _engineSetMode(String mode)
   		throws NoSuchAlgorithmException {
		throw new NoSuchAlgorithmException("No mode nedded for RC4");
	}
	
	/**
	 * Sets the padding mechanism of this cipher. Since this algorithm is based on
	 * Xor mechanism, unpaddable, we ignore this and let the caller know its unsupported.
	 *
	 * @param padding the padding mechanism
	 *
	 * @exception NoSuchPaddingException if the requested padding
	 * mechanism does not exist, or if this algorithm does not
	 * support padding
	 */
	protected void _engineSetPadding(String padding)
    	throws NoSuchPaddingException {
			throw new NoSuchPaddingException("No padding nedded for RC4");
	}
	
	/**
     * Returns the block size (in bytes). Since RC4 is a stream cipher, this value is 1.
     *
     * @return the block size (in bytes).
     */
	protected int _engineGetBlockSize() {
		return 1;
	}
	/**
     * Returns the length in bytes that an output buffer would
     * need to be in order to hold the result of the next <code>update</code>
     * or <code>doFinal</code> operation, given the input length
     * <code>inputLen</code> (in bytes).
     * Since RC4 is a stream cipher, the output size always equals the input size.
     * @param inputLen the input length (in bytes)
     * @return the required output buffer size (in bytes).
     */
    protected int _engineGetOutputSize(int inputLen) {
    	return inputLen;
    }
	/**
     * Returns the initialization vector (IV).
	 * Since RC4 doesn't use IV, this method always returns null.
     */
	protected byte[] _engineGetIV() {
		return null;
	}
	
	/**
     * Returns the parameters used with this cipher. Since RC4 doesn't
	 * use parameters, this method always returns null.
     *
     * @return the parameters or null if no parameters were used.
     */
	protected AlgorithmParameters _engineGetParameters() {
		return null;
	}
	
	/**
     * Initializes this cipher with a key and a source of randomness.
     *
     * @param opmode the operation mode of this cipher (this is one
     * of the following:
     * <code>ENCRYPT_MODE</code>, <code>DECRYPT_MODE</code>,
     * <code>WRAP_MODE</code> or <code>UNWRAP_MODE</code>)
     * @param key the encryption key
     * @param random the source of randomness
     */
	 protected void _engineInit(int opmode, Key key, SecureRandom random)
		throws InvalidKeyException {
			// Encryption and decryption are the same XOR, so opmode and random are not used; the
			// key bytes are kept so doFinal can rebuild S.
			this.key = key.getEncoded();
			this.initializeS();
	 }
	
	/**
	 * Initializes this cipher with a key, a set of algorithm parameters,
	 * and a source of randomness. Since RC4 doesn't use parameters, they
	 * are ignored.
	 */
	protected void _engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
			this.engineInit(opmode, key, random);
	}
	/**
     * Initializes this cipher with a key, a set of algorithm parameters,
     * and a source of randomness.  Since RC4 doesn't use parameters,
	 * they are ignored.
	 */
	protected void _engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
			this.engineInit(opmode, key, random);
	}
    
	/**
     * Continues a multiple-part operation. The data is processed (encrypted
     * or decrypted) from the given input and stored in a new buffer. 
     */
    protected byte[] _engineUpdate(byte[] input, int inputOff, int inputLen) {
    	// Each input byte consumes one keystream byte, so the state moves by inputLen positions.
    	byte[] xored = new byte[inputLen];
    	for (int i = 0; i < inputLen; i++) {
    		xored[i] = (byte)(this.nextPseudoRandom() ^ input[i + inputOff]);
    	}
    	return xored;
    }
    
	/**
     * Continues a multiple-part operation. The data is processed (encrypted
     * or decrypted) from the given input and stored in the given output buffer.
     */
    protected int _engineUpdate(byte[] input, int inputOff, int inputLen, byte[] output, int outputOff)
    	throws ShortBufferException {
    	// output needs inputLen bytes from outputOff; a shorter array ends in
    	// ArrayIndexOutOfBoundsException partway through.
    	for (int i = inputOff, j = outputOff; i < (inputOff + inputLen); i++, j++) {
    		output[j] = (byte)(this.nextPseudoRandom() ^ input[i]);
    	}
    	return inputLen;
    }
	
	/**
     * Encrypts or decrypts data in a single-part operation, or finishes a multiple-part
     * operation. The data is processed (encrypted or decrypted) from the given input and stored in a
     * new buffer.
     */
    protected byte[] _engineDoFinal(byte[] input, int inputOffset, int inputLen) 
    	throws IllegalBlockSizeException, BadPaddingException {
    	byte[] out = this.engineUpdate(input, inputOffset, inputLen);
    	// Rebuilding S after the final call makes the next operation restart the keystream from
    	// the start for the same key.
    	this.initializeS();
    	return out;
    }
    
	/**
     * Encrypts or decrypts data in a single-part operation, or finishes a multiple-part
     * operation.
     */
    protected int _engineDoFinal(byte[] input, int inputOff, int inputLen, byte[] output, int outputOff)
    	throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    		int n = this._engineUpdate(input, inputOff, inputLen, output, outputOff);
    		// Same reset as the single-buffer doFinal.
    		this.initializeS();
    		return n;
    	}
}
