package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.ShortBufferException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * A special wrapper for a cipher engine: NoPadding, PKCS#5 and TLS paddings
 * are supported. Hence this wrapper gets more complicated than a simple
 * <i>Wrapper</i> class.
 * <p>
 * With TLS padding, the cipher text length differs each time since a random
 * number of padding blocks is added.
 * <p>
 * Subclasses transform data one <i>blockSize</i> block at a time through
 * <code>engineTransformBlock</code>.
 */
public abstract class PaddableWrapper extends Wrapper
{
	protected String paddingName;

	/**
	 * Holds one of NoPadding, PKCS5Padding or TLSPadding, set by _engineSetPadding.
	 */
	protected int padding;

	protected static final int NoPadding = 0;

	protected static final int PKCS5Padding = 1;

	protected static final int TLSPadding = 2;

	/**
	 * Sized blockSize + 256 at init; updates hold back a tail of input here for doFinal to pad or
	 * unpad.
	 */
	protected byte[] bufferedData;

	protected int bufferedLength;

	/**
	 * Upper bound used both for the tail kept back by updates and for the TLS padding range.
	 */
	protected final int MaximunPaddedCipherText = 256;

	/**
	 * Zero means no TLS length has been drawn yet; doFinal resets it so each operation draws once
	 * and reuses the value.
	 */
	protected int tlsPaddingLength = 0;

	/**
	 * 512 bytes, enough for the held tail plus the padding appended in doFinal.
	 */
	private byte[] tempBlock =  null;

	public PaddableWrapper(Cipher delegationCipher)
	{
		super(delegationCipher);
	}

	protected void _engineInit(int forcipherMode, Key key,
			AlgorithmParameterSpec params, SecureRandom sr)
			throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		super._engineInit(forcipherMode, key, params, sr);
		// Reallocated on every init, so data buffered by an earlier operation is discarded.
		tempBlock = new byte[MaximunPaddedCipherText*2];
		bufferedData = new byte[(blockSize + this.MaximunPaddedCipherText)];
		bufferedLength = 0;
	}

	/**
	 * Add byts array the buffer.
	 * 
	 * @param in -
	 *            plain text input.
	 * @param inOff -
	 *            plain text input offset.
	 * @param length -
	 *            plain text number of input bytes.
	 * @return number of bytes in the buffer after adding.
	 */
	protected final int addToBufferedData(byte[] in, int inOff, int length)
	{
		// There is no bounds check: callers must keep bufferedLength + length within blockSize +
		// 256, or arraycopy throws.
		if ((in != null) && (length != 0))
			System.arraycopy(in, inOff, bufferedData, bufferedLength, length);
		bufferedLength += length;
		return bufferedLength;
	}

	/**
	 * Retrieve all of buffered data, then the buffer is emptied. Therefore, the
	 * buffer can not be used unless calling addToBufferedData method which
	 * refreshes the buffer.
	 * 
	 * @param out -
	 *            plain output.
	 * @param outOff
	 */
	protected final void getBufferedData(byte[] out, int outOff)
	{
		// After copying out, the buffer counts as empty; the bytes are not cleared.
		System.arraycopy(bufferedData, 0, out, outOff, bufferedLength);
		bufferedLength = 0;
	}

	/**
	 * Input is processed as engine's block size. padding is not taken into
	 * count. Therefore, it is caller's responsiblilty to only give input which
	 * matches the engine's correct data (block)size blockSize and
	 * outp has enough space to store the output data.
	 * <UL>
	 * <LI>When encrypting, input length must be engine's block size because
	 * padding is already done.
	 * <LI>When decrypting, input legnth must be engine's block size. Needless
	 * to say, given input is padded. After processing, output must be unpadded
	 * later.
	 * </UL>
	 * Don't forget padding depends on padding rule.
	 * 
	 * @param in input in bytes.
	 * @param inOff input offset.
	 * @param inLen input length in bytes.
	 * @param out
	 * @param outOff
	 * @return outp of length.
	 * @throws ShortBufferException
	 *             if the given length is not a multiple of engine's block
	 *             length.
	 */
	protected abstract 
		int engineTransformBlock(byte in[], int inOff, int inLen, 
															byte out[], int outOff) 
		throws ShortBufferException;

	protected final void _engineSetPadding(String padding)
			throws NoSuchPaddingException
	{
		// The name is stored before validation, so it stays set even when NoSuchPaddingException
		// is thrown.
		this.paddingName = padding;
		// Matching ignores case, and "PKCS#5Padding" is accepted as an alias.
		if (padding.equalsIgnoreCase("NoPadding"))
			this.padding = this.NoPadding;
		else if (padding.equalsIgnoreCase("PKCS5Padding")
				|| padding.equalsIgnoreCase("PKCS#5Padding"))
			this.padding = this.PKCS5Padding;
		else if (padding.equalsIgnoreCase("TLSPadding"))
			this.padding = this.TLSPadding;
		else
			throw new NoSuchPaddingException("Unsupported padding " + padding);
	}

	/**
	 * Returns the output buffer size needed for the given input length under
	 * the current padding; with NoPadding it is the given input length plus
	 * the bytes buffered by earlier updates.
	 */
	protected int _engineGetOutputSize(int inLen)
	{
		int totalInputSize = inLen + bufferedLength;
		// With blockSize 16, 5 buffered and inLen 20: total 25 and lastblockSize 9, so PKCS5 gives
		// 32; an aligned total of 32 gives 48, a full extra block.
		int lastblockSize = totalInputSize % blockSize;
		int minPaddingSize = blockSize - lastblockSize;

		switch (padding)
		{
		case NoPadding:
			return totalInputSize;
		case PKCS5Padding:
			if (lastblockSize == 0)
				return totalInputSize + blockSize;
			else
				return totalInputSize + minPaddingSize;
		case TLSPadding:
			// This is an upper bound covering the largest TLS padding plus one block.
			return this.MaximunPaddedCipherText + totalInputSize + blockSize;
		}

		// Reached only if padding holds a value other than the three constants.
		return 0;
	}

	/**
	 * Processes the given input through <code>engineTransformBlock</code>.
	 * The output buffer size is calculated by <code>engineGetOutputSize</code>
	 * method and trimmed to the produced length.
	 * 
	 * @param in the input.
	 * @param inOff the offset in <code>input</code>, where the data to be
	 *            processed starts.
	 * @param inLen the length of the data to be processed.
	 * @return the processed data.
	 */
	protected byte[] _engineUpdate(byte[] in, int inOff, int inLen)
	{
		int length = 0;
		byte[] out = new byte[engineGetOutputSize(inLen)];
		try
		{
			length = _engineUpdate(in, inOff, inLen, out, 0);
		} catch (ShortBufferException e)
		{
			// On ShortBufferException length stays 0, so an empty array is returned.
			e.printStackTrace();
		}
		if (length < out.length)
		{
			byte[] tmp = new byte[length];
			System.arraycopy(out, 0, tmp, 0, length);
			out = tmp;
		}
		return out;
	}

	/**
	 * Processes the given input through <code>engineTransformBlock</code>,
	 * keeping a tail of the data buffered for the final call. Don't forget
	 * that output size of <code>output</code> is calculated by
	 * <code>engineGetOutputSize</code> method.
	 * 
	 * @param in the input.
	 * @param inOff the offset in <code>input</code>, where the data to be
	 *            processed starts.
	 * @param inLen the length of the data to be processed.
	 * @param output the buffer in which to store the processed data.
	 * @param outOff the offset in <code>output</code>, where the result is
	 *            stored.
	 * @return number of bytes written to output buffer.
	 * @throws ShortBufferException 
	 */
	protected int _engineUpdate(byte[] in, int inOff, int inLen, byte[] output,
			int outOff) throws ShortBufferException
	{
		// Nothing is output until more than 256 bytes are held. For example, with blockSize 16,
		// nothing buffered and 300 bytes in, safeOutputLength is 44, three blocks (48 bytes) are
		// transformed and 252 bytes stay buffered.
		int sBufferLength = this.bufferedLength; // abcI know the data was
												 // buffered & remembered.
		int totalInputSize = inLen + sBufferLength;
		int blockLength = engineGetBlockSize();

		int safeOutputLength = totalInputSize
								- this.MaximunPaddedCipherText;
		// Too little data to know which bytes padding will touch, so all input is buffered and no
		// output is produced.
		if (safeOutputLength <= 0)/* abc. need next time. */
		{
			/*
			 * abcI still don't know how much extra data will be added. Let's
			 * return. We will use next time I know how much to be appended some
			 * of data will be transformed.
			 * abc key point: if last column is too big and ,unfortunately, it
			 * really will be split when giving padding, it should handle too.
			 * 
			 * abcI always need one more block to spare.
			 * abcThat one block will then be given back to me by my
			 * engineDoFinal(unpadding) call.
			 * abcThe extra one block will be added to the input(update) as
			 * possible.
			 */
			if (in != null)
				this.addToBufferedData(
										   in,
										   inOff,
										   inLen); 
			return 0; 
		}

		int tBufferedLength = 0; // abcthe engine tranformation length.
		int tOutLength = 0; // abctotal output length.
		// The earlier buffer fits inside the safe length; its whole blocks are drained except the
		// last 1 to blockSize bytes, which are kept as glitch_bt.
		if (sBufferLength <= safeOutputLength)
		{
			// abcall collected staying data will be fed to the cipher. No problem, memory will be released.
			for (tBufferedLength = 0; tBufferedLength < (sBufferLength - blockLength); tBufferedLength += blockLength)
				tOutLength += engineTransformBlock(bufferedData,
													  tBufferedLength, 
													  blockLength, output,
													  outOff + tOutLength); // abcfed to engine.

			/*
			 * abcAll old data was gone; now collects input data.
			 * abct buffer can be larger than block boundary. transform it asap
			 * abc remember the cursor. begin pose: bufferedLength -
			 * tBufferedLength <= one block (less than)
			 */
			int glitch_bt = sBufferLength - tBufferedLength; /* abcI can be zero. later used. */
			// The number of new input bytes that may be consumed this call; it can be negative.
			int deltaMax = safeOutputLength - sBufferLength; 
			/*
			 * abc2 can be negative: but that does not matter.
			 * delta for tMaxBuffered - bufferedLength
			 */

			if ((blockLength - glitch_bt) <= deltaMax) // abcassurre a block size of output, but no padding.
			{
				/* abcglitch_bt can be zero: but that does not matter. */
				// abctmp <- memory gap + given input
				System.arraycopy(bufferedData, tBufferedLength, tempBlock, 0,
									 glitch_bt); // abcgap filltmp <- gap
												 // filled
				System.arraycopy(in, inOff, tempBlock, glitch_bt,
									 (blockLength - glitch_bt)); // abcgap
																 // filltmp
																 // <- new data
																 // (inFullSize)
				tOutLength += engineTransformBlock(tempBlock, 0,
													  blockLength, output,
													  outOff + tOutLength); // abcgap
																			// fill
				// abcinput has been used to fill the block,...
				tBufferedLength = inOff + (blockLength - glitch_bt);
				
				
				// Whole blocks are taken directly from the caller's input, starting at an absolute
				// index into in.
				for (; tBufferedLength < (inOff + deltaMax); tBufferedLength += blockLength)
					
					tOutLength += engineTransformBlock(in, tBufferedLength,
														  blockLength, output,
														  outOff + tOutLength); // unaligned
																				// input.
			
				// abcthe input cursor: tBufferedLength.
				
				this.bufferedLength = 0; // abcother wise in the next loop, I remain.
				// The unconsumed tail of in is what remains buffered for the next call or doFinal.
				this.addToBufferedData(
										   in,
										   tBufferedLength,
										   inLen
											   - (tBufferedLength - inOff)); 
				
			} else
			{
			
				// Not enough input to complete a block; the glitch_bt leftover bytes move to the
				// front, and arraycopy copes with source and target overlapping.
				int destBuffLen = bufferedLength;
				bufferedLength = 0; // enough
				addToBufferedData(bufferedData, destBuffLen
									  - glitch_bt, glitch_bt); // memory saved.
				this.addToBufferedData(
										   in, 
										   inOff, 
										   inLen); // appended. 
			}
		} else
		{
			// abcour old safeOutput(block size based) is less than current outpsize.
			if (safeOutputLength >= blockLength) /*
													 * abcI need hole blocks aligned alignedly. as many as
													 * possible.
													 * abcI already have a safeOutputLength, printout a safeOutputLength.
													 */

			{
				// The buffer alone exceeds the safe length, so whole blocks are drained from it,
				// leaving at least one block held.
				for (tBufferedLength = 0; tBufferedLength < safeOutputLength
											   - blockLength; tBufferedLength += blockLength)
					// abcnumber of blocklength printed out until necessary one spared
					tOutLength += engineTransformBlock(bufferedData,
														  tBufferedLength,
														  blockLength, output,
														  outOff + tOutLength); // [I]
																				// have
																				// only
																				// a
																				// safeOutputLength
																				// for
																				// a
																				// job.
				/*
				 * The result of transformed data could be bigger than output[
				 * outOff -- outOff+safeOutpuLength]
				 * abctOutLength: calculated output data length.
				 */

				// abctime thing up: let's spared data on memory .... yes I
				// know. :)
				int lastBufferLength = bufferedLength;
				bufferedLength = 0; // now just aligned data
				// The untransformed remainder shifts to the front of bufferedData before the new
				// input is appended.
				if (tBufferedLength < lastBufferLength)
					addToBufferedData(bufferedData, tBufferedLength,
										  lastBufferLength - tBufferedLength);
				this.addToBufferedData(
										   in, 
										   inOff, 
										   inLen); 
			} else
			{
				/*
				 * not enough to call the engine cipher for a full block size. data will be conserved.
				 */
				this.addToBufferedData(
										   in, 
										   inOff, 
										   inLen); 
			}
		}
		// Counts only bytes written by engineTransformBlock, never buffered bytes.
		return tOutLength; // abcfinal printed length.
	}

	/**
	 * Processes the given input through <code>engineTransformBlock</code> and
	 * finishes the operation. Don't forget unpadding. Don't forget that output
	 * size of <code>output</code> is calculated by
	 * <code>engineGetOutputSize</code> method.
	 * 
	 * @param in the input.
	 * @param inOff the offset in <code>input</code>, where the data to be
	 *            processed starts.
	 * @param inLen the length of the data to be processed.
	 * @return the buffer where the outp is stored.
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 */
	protected byte[] _engineDoFinal(byte[] in, int inOff, int inLen)
			throws IllegalBlockSizeException, BadPaddingException
	{
		int length = 0;
		byte[] out = new byte[engineGetOutputSize(inLen)];
		length = _engineDoFinal(in, inOff, inLen, out, 0);
		if (length < out.length)
		{
			byte[] tmp = new byte[length];
			System.arraycopy(out, 0, tmp, 0, length);
			out = tmp;
		}
		return out;
	}

	/**
	 * Processes the given input through <code>engineTransformBlock</code> and
	 * finishes the operation. Don't forget unpadding. Don't forget that output
	 * size of <code>output</code> is calculated by
	 * <code>engineGetOutputSize</code> method.
	 * 
	 * @param in the input.
	 * @param inOff the offset in <code>input</code>, where the data to be
	 *            processed starts.
	 * @param inLen the length of the data to be processed.
	 * @param out the buffer in which to store the processed data.
	 * @param outOff the offset in <code>output</code>, where the result is
	 *            stored.
	 * @return number of bytes written to output buffer.
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 */
	protected int _engineDoFinal(byte[] in, int inOff, int inLen, byte[] output,
			int outOff) throws IllegalBlockSizeException, BadPaddingException
	{
		int lastInLen = 0;
		int oldBufferLength;
		int tOutLength = 0;
		try
		{
			// Runs the normal update first, so only the held tail is padded or unpadded below.
			tOutLength += _engineUpdate(in, inOff, inLen, output, outOff);
		} catch (ShortBufferException e1)
		{
			throw new IllegalBlockSizeException(e1.getMessage());
		}
		try
		{
			switch (this.cipherMode)
			{
			case Cipher.ENCRYPT_MODE: // encrypt
				// NoPadding requires an aligned tail, except for OFBISOWrapper, whose mode takes a
				// short last block.
				if (this.padding == NoPadding && (bufferedLength % blockSize) != 0
						&& !(this instanceof OFBISOWrapper)) // OFB, CTR take a short last block
					throw new IllegalBlockSizeException(
							"Input length not multiple of " + blockSize + " bytes");
				// Forces getPaddingLength to draw a fresh random TLS length for this operation.
				tlsPaddingLength = 0;
				lastInLen = getPaddingLength(bufferedLength % blockSize);
				// Saved because getBufferedData sets bufferedLength to 0.
				oldBufferLength = bufferedLength;
				getBufferedData(tempBlock, 0);
				getPadded(lastInLen, tempBlock, oldBufferLength);

				for (int i = 0; i < (lastInLen + oldBufferLength); i += blockSize)
					tOutLength += engineTransformBlock(tempBlock, i,
														   blockSize, output,
														   outOff
															   + tOutLength); 
				// Reset the IV for the next operation.
				if (originalIV != null)
					iv = (byte[]) originalIV.clone();
				return tOutLength;

			case Cipher.DECRYPT_MODE: // decrypt
				// abctransform the buffered data.
				for (int i = 0; i < bufferedLength; i += blockSize)
					tOutLength += engineTransformBlock(bufferedData,
														   i, blockSize,
														   output, outOff
																	   + tOutLength); 

				this.bufferedLength = 0;

				if (originalIV != null)
					iv = (byte[]) originalIV.clone();
				if (this.padding == NoPadding)
					return tOutLength;
				else
				{
					// The last plaintext byte gives the padding length, and every padding byte
					// must carry that same value.
					int paddingLength = output[outOff + tOutLength - 1] & 0xFF;
					if (paddingLength >= 0 && paddingLength <= 0xFF)
					{
						// Prevents a padding length larger than the decrypted output.
						if ((tOutLength - paddingLength) >= 0)
						{
							// Starts at 2 because the last byte was already read as the length.
							for (int i = 2; i <= paddingLength; i++)
							{
								if ((output[outOff + tOutLength - i]
										   & 0xFF) != paddingLength)
									throw new BadPaddingException(
											"Padding does not match");
							}
						} else
							throw new BadPaddingException("minus padding: "
									+ (tOutLength - paddingLength)
									+ " < 0, padding length = "
									+ paddingLength);
					} else
						throw new BadPaddingException("PKCS5 or TLS: "
								+ paddingLength); // never.

					return (tOutLength - paddingLength);
				}
			}
		} catch (ShortBufferException shortBufferException)
		{
			throw new IllegalBlockSizeException(shortBufferException
					.getMessage());
		}

		return 0;
	}

	// ////////////////////////////////////////////////////////
	// BlockCipher padding Methods
	// ////////////////////////////////////////////////////////

	/**
	 * Get padding length in bytes for the length.
	 * <UL>
	 * <LI>NoPadding gives 0 when the data is block aligned, otherwise the
	 * bytes needed to fill the last block.
	 * <LI>PKCS#5 padding gives blockSize - lastBytesLeft, if that is zero,
	 * the block size.
	 * <LI>TLS padding gives a random number of whole blocks plus the bytes
	 * needed to fill the last block, and the padded cipher text stays within
	 * 256 bytes.
	 * </UL>
	 * 
	 * @param lastBytesLeft
	 * @return
	 */
	protected int getPaddingLength(int lastBytesLeft)
	{
		// lastBytesLeft is bufferedLength % blockSize, so for blockSize 8 a tail of 3 needs 5
		// bytes, while an empty tail gets a full 8-byte block under PKCS5.
		int minPaddingSize = blockSize - lastBytesLeft;

		switch (padding)
		{
		case NoPadding:
			// An aligned NoPadding tail adds nothing; otherwise the fill count is returned for
			// modes that accept a short last block.
			if (lastBytesLeft == 0)
				return lastBytesLeft;
			if (minPaddingSize == 0)
				return blockSize;
			else
				return minPaddingSize;
		case PKCS5Padding:
			if (minPaddingSize == 0)
				return blockSize;
			else
				return minPaddingSize;
		case TLSPadding:
			if (tlsPaddingLength == 0)
			{
				// The random source is created lazily only when TLS padding first needs it.
				if (random == null)
					random = new SecureRandom();
				
				// After the sign flip, a magnitude of 0 to 14 for blockSize 16; with
				// minPaddingSize 1 to 16 the total is 1 to 240, under 256 and within one byte.
				int nPaddingBlocks = (random.nextInt() % (MaximunPaddedCipherText / blockSize
						- 1));
				if (nPaddingBlocks < 0)
					nPaddingBlocks = -nPaddingBlocks;

				tlsPaddingLength = (nPaddingBlocks * blockSize)
										   + minPaddingSize;
				return tlsPaddingLength;
			} else
				return tlsPaddingLength;
		}
		return 0;
	}

	/**
	 * Each padding byte stores lastInLen, which must stay at most 255 to survive the byte cast;
	 * NoPadding writes nothing.
	 */
	protected void getPadded(int lastInLen, byte[] in, int offset)
	{
		switch (padding)
		{
		case PKCS5Padding:
		case TLSPadding:
			for (int i = offset; i < (offset + lastInLen); i++)
				in[i] = (byte) lastInLen;
		}
	}

}
