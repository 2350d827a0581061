/*
 * Turns a block cipher, held as the delegate, into a stream-style cipher for CFB and OFB, so
 * output is always as long as the input. Init sets up the delegate, the IV and a segment buffer.
 * The update paths set a flag and then run the doFinal body, which differs from a real doFinal
 * only in that the latter restores the IV and segment state afterwards. CFB runs segment by
 * segment through the partial-block hooks, and OFB runs byte by byte through the byte hooks.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.ShortBufferException;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;

import javax.crypto.spec.IvParameterSpec;

public abstract class StreamWrapper extends Wrapper
{
    /**
     * Block size of the delegate. It is set only when init gets parameters, so on the first init
     * with null params it stays 0.
     */
    private int blockSize = 0;
    /**
     * Input of the CFB segment in progress. It is sized to one delegate block because the segment
     * size never exceeds the block size.
     */
    private byte[] segment;
    /**
     * Count of bytes already held in segment. It stays below the segment size after each chunk.
     */
    private int segmentLength;
    /**
     * Set only while an update call runs, so that the shared doFinal body skips its reset.
     */
    private boolean updating;
    private String modeName;

	public StreamWrapper(Cipher delegation)
    {
		super(delegation);
	}

	/**
	 * Used by the OFB path, one call per input byte. The result is the output byte.
	 */
	protected abstract byte encryptByte(byte inbyte);

	protected abstract byte decryptByte(byte inbyte);

	// block encryption is not used. these methods are not implemented
	protected int encryptBlock(byte[] in, int inputOffset, int inputLen,
			byte[] out, int outputOffset)
    {
		throw new RuntimeException("Don't call me~~~");
	}

	// block decryption is not used. these methods are not implemented
	protected int decryptBlock(byte[] in, int inputOffset, int inputLen,
			byte[] out, int outputOffset)
    {
		throw new RuntimeException("Don't call me~~~");
	}

	// partial-block operation used by the CFB modes
	protected abstract void encryptBlock(byte[] in, int inputOffset, byte[] out,
			int outputOffset, int len);

	/**
	 * Called with the whole segment from offset 0 and its current length, so earlier bytes of a
	 * partial segment are processed again.
	 */
	protected abstract void decryptBlock(byte[] in, int inputOffset, byte[] out,
			int outputOffset, int len);


	protected void _engineInit(int opmode, java.security.Key key,
			java.security.spec.AlgorithmParameterSpec params,
			SecureRandom random) throws java.security.InvalidKeyException,
			java.security.InvalidAlgorithmParameterException
    {
		// set mode
		this.cipherMode = opmode;

		// set random
		this.random = random;

		// the mode this cipher was asked for: this thread's name moves on with its next Cipher.getInstance
		this.modeName = (String) Cipher.modeName.get();

		// Both null and IvParameterSpec are handled by initialising the delegate from the key
		// alone. Any other parameter type is passed to the delegate, which supplies the IV.
		if (params == null || params instanceof IvParameterSpec)
        {
            // The delegate is put in encrypt mode even for decryption, since CFB and OFB use only
            // the forward block function in both directions.
            delegationCipher.init(Cipher.ENCRYPT_MODE, key, random);
            if (params != null )
            {
                // iv needed
                this.blockSize = delegationCipher.getBlockSize();

                if (params instanceof IvParameterSpec)
                {
                    iv = new byte[delegationCipher.getBlockSize()];
                    // Exactly blockSize bytes are copied. A shorter IV makes arraycopy throw, and
                    // extra bytes are ignored.
                    System.arraycopy(((IvParameterSpec)params).getIV(), 0, iv, 0, this.blockSize);
                    this.parameters = params;
                }
                else
                    throw new InvalidAlgorithmParameterException("StreamWrapper receives only IvParameterSpec");
            }
		}
        else
        {
            delegationCipher.init(Cipher.ENCRYPT_MODE, key, params, random);
            this.iv = delegationCipher.getIV();
            this.blockSize = delegationCipher.getBlockSize();
        }
        segment = new byte[delegationCipher.getBlockSize()];
        segmentLength = 0;
        // A copy of the starting IV, which a real doFinal restores so the cipher can be reused as
        // if freshly initialised.
        originalIV = (iv == null) ? null : (byte[]) iv.clone();
	}

	protected int _engineGetKeySize(java.security.Key key)
			throws java.security.InvalidKeyException
    {
		byte[] b = key.getEncoded();
		// Key bits are taken from the encoded key length, so a 16-byte key gives 128.
		return b.length*8;
	}

	protected int engineGetBlockSize(int inputLength)
    {
		// A block size of 1 marks this as a stream cipher, so callers need no padding or
		// alignment.
		return 1;
	}

	protected int _engineGetOutputSize(int inputLength)
    {
		return inputLength;
	}

	// Update : normal update() with no exception
	protected byte[] _engineUpdate(byte[] input, int inputOffset, int inputLen)
    {
		// The buffer is exactly inputLen long, matching the output size of this cipher.
		byte[] result = new byte[inputLen];

		try
        {
			_engineUpdate(input, inputOffset, inputLen, result, 0);
		}
        catch (ShortBufferException e)
        {
			// can't be
		}
		return result;
	}

	protected int _engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException
    {
		int rv = 0;

		try
        {
			// With the flag set, the doFinal body keeps iv and segmentLength, so the next call
			// carries on the stream. The finally block clears it even if processing throws.
			updating = true;
			rv = _engineDoFinal(input, inputOffset, inputLen, output,
					outputOffset);
		}
        catch (IllegalBlockSizeException e)
        {
			// can't be
		}
        catch (BadPaddingException e)
        {
			// can't be
		}
        finally
        {
            updating = false;
        }
		return rv;
	}

	// Not partial transformation : normal doFinal() with no exception
	protected byte[] _engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException,
			BadPaddingException
    {
		byte[] result = new byte[inputLen];
		_engineDoFinal(input, inputOffset, inputLen, result, 0);
		return result;
	}

	// Not partial transformation : normal doFinal() with no exception
	protected int _engineDoFinal(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset)
			throws IllegalBlockSizeException,
			BadPaddingException
    {

        String modeName = this.modeName;
    	int bsize = 0;

        if(this instanceof com.lordara.provider.crypto.cipher.CFBWrapper) {
            // blockSize: cipher block size, bsize: operation size
            if ( blockSize == 16 ) {
                if ( modeName.equalsIgnoreCase("CFB128") )
                    bsize = 16;
                else if ( modeName.equalsIgnoreCase("CFB64") )
                    bsize = 8;
                else if ( modeName.equalsIgnoreCase("CFB32") )
                    bsize = 4;
                else if ( modeName.equalsIgnoreCase("CFB16") )
                    bsize = 2;
                else if ( modeName.equalsIgnoreCase("CFB8") )
                    bsize = 1;
                else if ( modeName.equalsIgnoreCase("CFB") )
                    bsize = 16;
            } else if (blockSize == 8) {
                // For 8-byte blocks "CFB128" has no match, so it falls through to whole blocks
                // below.
                if ( modeName.equalsIgnoreCase("CFB64") )
                    bsize = 8;
                else if ( modeName.equalsIgnoreCase("CFB32") )
                    bsize = 4;
                else if ( modeName.equalsIgnoreCase("CFB16") )
                    bsize = 2;
                else if ( modeName.equalsIgnoreCase("CFB8") )
                    bsize = 1;
                else if ( modeName.equalsIgnoreCase("CFB") )
                    bsize = 8;
            }
            // no CFB name (the JDK's path, or an alias without the mode): whole blocks, as "CFB"
            if ( bsize == 0 )
                bsize = blockSize;
            // StreamCipher과 달리 block을 하나씩 처리하기 위한 구문
            // a segment begun by an earlier call is done again from its start, and the register
            // moves on only when the segment is full
            if (segmentLength >= bsize)
                segmentLength = 0;
            for (int i = 0, n; i < inputLen; i = i + n) {
                // Each chunk fills at most the rest of the current segment. For bsize 16 with 5
                // bytes pending and 20 new bytes, the chunks are 11 and then 9.
                n = Math.min(bsize - segmentLength, inputLen - i);
                System.arraycopy(input, inputOffset+i, segment, segmentLength, n);
                // The register is saved before the block call so that it can be put back if the
                // segment stays partial.
                byte[] register = (byte[])iv.clone();
                byte[] done = new byte[segmentLength + n];
                if (cipherMode == Cipher.ENCRYPT_MODE)
                    encryptBlock(segment, 0, done, 0, segmentLength + n);
                else if (cipherMode == Cipher.DECRYPT_MODE)
                    decryptBlock(segment, 0, done, 0, segmentLength + n);
                // Only bytes from segmentLength on are new, because those before it went out in an
                // earlier call.
                System.arraycopy(done, segmentLength, output, outputOffset+i, n);
                // In the example above, 5+11 gives 0, so the segment is complete and iv is kept.
                // The 9 that follow give 9, so iv is restored.
                segmentLength = (segmentLength + n) % bsize;
                if (segmentLength != 0)
                    iv = register;
            }
            // doFinal: back to the state after init
            if (!updating && originalIV != null) {
                // Reset happens after the output is written, so the final call still uses the
                // running state.
                iv = (byte[]) originalIV.clone();
                segmentLength = 0;
            }
        }
        else if(this instanceof com.lordara.provider.crypto.cipher.OFBWrapper) {
            System.out.println("[*] modeName : " + modeName);
            // no OFB name (the JDK's path, or an alias without the mode): whole blocks, as "OFB"
            if ( !modeName.toUpperCase().startsWith("OFB") || modeName.equalsIgnoreCase("OFB") || modeName.equalsIgnoreCase("OFB128") ) {
        	    for (int i = 0; i < inputLen; i++) {
                    if (cipherMode == Cipher.ENCRYPT_MODE)
                        output[outputOffset + i] = encryptByte(input[inputOffset+i]);
                    else if (cipherMode == Cipher.DECRYPT_MODE)
                        output[outputOffset + i] = decryptByte(input[inputOffset+i]);
                }
            }
        }
		return inputLen;
	}

	protected void shiftBuffer(byte fillByte)
    {
		// Moves the register left by one byte and puts fillByte last. With an 8-byte block, bytes
		// 1..7 move to 0..6 and fillByte lands at 7.
		for (int i = 0; i < this.blockSize - 1; i++)
			iv[i] = iv[i+1];
		iv[this.blockSize-1] = fillByte;
	}

	protected void shiftBuffer(byte[] fillBytes, int off, int len)
    {
		// Moves the register left by len bytes and fills the tail from fillBytes starting at off.
		// len must not exceed blockSize. With blockSize 16 and len 4, bytes 4..15 move to 0..11
		// and 12..15 take the new bytes.
		for (int i = 0; i < this.blockSize - len; i++)
			iv[i] = iv[i+len];
		for (int i = this.blockSize - len; i < this.blockSize; i++)
			iv[i] = fillBytes[off++];
	}

}
