/*
 * Buffers input for a wrapped block cipher, transforming whole blocks as data arrives. It keeps up
 * to MaximunPaddedCipherText + blockSize trailing bytes buffered, so the tail that carries padding
 * is still held when doFinal runs. On encryption doFinal pads that tail with PKCS5 or TLS-style
 * bytes; on decryption it transforms it, checks the padding and strips it. Subclasses supply
 * engineTransformBlock, and _engineInit must run first because it allocates both buffers.
 */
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

public abstract class PaddableWrapper extends Wrapper {

    /**
     * Untransformed input, filled from index 0 up to bufferedLength. Capacity is 256 + blockSize,
     * e.g. 264 for 8-byte blocks.
     */
    protected byte[] bufferedData;
    protected int bufferedLength;
    protected int padding;
    protected String paddingName;

    protected static final int NoPadding = 0;
    protected static final int PKCS5Padding = 1;
    protected static final int TLSPadding = 2;
    protected final int MaximunPaddedCipherText = 256;
    /**
     * TLS padding length last chosen; getPaddingLength reuses it while it still ends the data on a
     * block boundary.
     */
    protected int tlsPaddingLength = 0;

    // work area for joining buffered bytes with input and for the final padded blocks
    private byte[] scratchBuffer = null;

    protected void _engineInit(int cipherMode, Key key,
                                 AlgorithmParameterSpec params,
                                 SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {

        super._engineInit(cipherMode, key, params, random);
        // Reallocating drops anything buffered before. 512 fits the largest encrypt tail: 264
        // buffered plus 248 TLS padding bytes with 8-byte blocks, or 272 plus 240 with 16-byte
        // blocks.
        scratchBuffer = new byte[512];
        bufferedData = new byte[MaximunPaddedCipherText + blockSize];
        bufferedLength = 0;

    }

    public PaddableWrapper(Cipher cipher) {
        super(cipher);
    }

    /**
     * No bounds check: callers must keep the total within bufferedData, or arraycopy throws.
     */
    protected final int addToBufferedData(byte[] in, int offset, int len) {
        if (in != null && len != 0)
            System.arraycopy(in, offset, bufferedData, bufferedLength, len);

        bufferedLength += len;
        return bufferedLength;
    }

    protected final void getBufferedData(byte[] out, int offset) {
        System.arraycopy(bufferedData, 0, out, offset, bufferedLength);
        bufferedLength = 0;
        return;
    }

    /*
     * Transforms one block of in into out and returns the number of bytes written.
     */
    protected abstract int engineTransformBlock(byte[] in, int offset, int len, byte[] out, int outOffset)
            throws ShortBufferException;

    /**
     * paddingName is stored before the check, so a rejected name stays recorded after the
     * exception.
     */
    protected final void _engineSetPadding(String padding)
            throws NoSuchPaddingException {
        this.paddingName = padding;
        if (padding.equalsIgnoreCase("NoPadding"))
            this.padding = NoPadding;
        else {
            if (padding.equalsIgnoreCase("PKCS5Padding")
                    || padding.equalsIgnoreCase("PKCS#5Padding")) {
                this.padding = PKCS5Padding;
            } else if (paddingName.equalsIgnoreCase("TLSPadding")) {
                this.padding = PaddableWrapper.TLSPadding;
            } else
                throw new NoSuchPaddingException("Unsupported padding " + padding);

        }
    }


    /**
     * With 8-byte blocks, 13 bytes give 16 under PKCS5, and 16 bytes give 24 because a whole
     * padding block is added. TLS returns a bound because its padding length is random.
     */
    protected int _engineGetOutputSize(int inputLen) {
        int totalLen = inputLen + bufferedLength;

        int mod = totalLen % blockSize;
        int toPad = blockSize - mod;

        switch (padding) {
            case NoPadding :
                return totalLen;
            case PKCS5Padding:
                return mod == 0 ? totalLen + blockSize : totalLen + toPad;
            case TLSPadding :
                return inputLen+MaximunPaddedCipherText+blockSize;
        }
        return 0;
    }

    /**
     * A ShortBufferException is printed and yields an empty array; otherwise the array is trimmed
     * to the bytes written.
     */
    protected byte[] _engineUpdate(byte[] in, int offset, int len) {
        byte[] out = new byte[engineGetOutputSize(len)];

        int outLen;
        try {
            outLen = _engineUpdate(in, offset, len, out, 0);

        } catch (ShortBufferException e) {
            e.printStackTrace();
            outLen = 0;
        }

        if (outLen < out.length) {
            byte[] tmp = new byte[outLen];
            System.arraycopy(out, 0, tmp, 0, outLen);
            out = tmp;
        }

        return out;
    }

    protected int _engineUpdate(byte[] in, int offset, int inLen, byte[] out,
                                 int outOffset) throws ShortBufferException {
        int totalLen = bufferedLength + inLen;
        int outLen = 0;
        int blockSize = engineGetBlockSize();

        if (totalLen - MaximunPaddedCipherText <= 0) { // not enough data to transform;
            if (in != null)
                addToBufferedData(in, offset, inLen);
            return 0;
        }

        int ptr = 0;
        // Here the hold-back lies wholly in the new input. Trace with 8-byte blocks, 10 buffered
        // and 300 new: total 310; buffered bytes 0–7 are transformed, toTransform is 2 and
        // toRequired is 310 − 256 − 10 = 44. Then 2 buffered plus 6 input bytes form one block in
        // scratchBuffer, input bytes 6–45 give five blocks, and 254 input bytes stay buffered,
        // with 56 written.
        if (bufferedLength <=  totalLen - MaximunPaddedCipherText) {  // need to transform some data
            if (bufferedLength >= blockSize) {
                for (ptr = 0; ptr < bufferedLength - blockSize; ptr += blockSize)
                     outLen += engineTransformBlock(bufferedData, ptr, blockSize, out, outOffset + outLen);
            }

            int toTransform = bufferedLength - ptr;
            int toRequired = totalLen - MaximunPaddedCipherText - bufferedLength;  // input bytes that must be transformed

            // complete the partial buffered block with input data
            if (blockSize - toTransform <= toRequired) {
                System.arraycopy(bufferedData, ptr, scratchBuffer, 0, toTransform);
                System.arraycopy(in, offset, scratchBuffer, toTransform, blockSize - toTransform);
                outLen += engineTransformBlock(scratchBuffer, 0, blockSize, out, outOffset + outLen);

                // the remaining full blocks of the input
                int i;
                for (i = offset + (blockSize - toTransform); i < toRequired  + offset; i += blockSize)
                    outLen += engineTransformBlock(in, i, blockSize, out, outOffset + outLen);

                bufferedLength = 0;
                addToBufferedData(in, i, inLen - (i - offset));
            } else {                // we have too little left
                int tmpLen = bufferedLength;
                bufferedLength = 0;
                addToBufferedData(bufferedData, tmpLen - toTransform, toTransform);
                addToBufferedData(in, offset, inLen);
            }


        } else if (totalLen <= MaximunPaddedCipherText + blockSize) { // we cannot transform any data
            addToBufferedData(in, offset, inLen);
            return 0;
        } else {                    // the buffer holds more than has to be kept back
            // transform the leading blocks of the buffer
            for (ptr = 0; ptr < totalLen - MaximunPaddedCipherText - blockSize; ptr += blockSize)
                outLen += engineTransformBlock(bufferedData, ptr, blockSize, out, outOffset + outLen);

            int tmpLen = bufferedLength;
            bufferedLength = 0;
            if (ptr < tmpLen)          // keep the untransformed rest of the buffer
                addToBufferedData(bufferedData, ptr, tmpLen - ptr);
            addToBufferedData(in, offset, inLen);
        }

        return outLen;
    }

    protected byte[] _engineDoFinal(byte[] in, int inOffset, int inLen)
            throws IllegalBlockSizeException, BadPaddingException {
        byte [] out = new byte[engineGetOutputSize(inLen)];

        int outLen = _engineDoFinal(in, inOffset, inLen, out, 0);

        if (outLen < out.length) {
            byte[] tmp = new byte[outLen];
            System.arraycopy(out, 0, tmp, 0, outLen);
            out = tmp;
        }

        return out;
    }

    protected int _engineDoFinal(byte[] in, int inOffset, int inLen, byte[] out,
                               int outOffset)
            throws IllegalBlockSizeException, BadPaddingException {
        int outLen = 0;
        try {
            // Leaves only the held-back tail for padding or unpadding.
            outLen = _engineUpdate(in, inOffset, inLen, out, outOffset);
        } catch (ShortBufferException e) {
            throw new IllegalBlockSizeException(e.getMessage());
        }

        try {
            switch (cipherMode) {
                case 1 : { // encrypt
                    int ptr = 0;
                    int bufLen = bufferedLength;
                    int paddedLen = bufLen;
                    if (padding == NoPadding && paddedLen % blockSize != 0 && !(this instanceof OFBISOWrapper)) // OFB, CTR take a short last block
                        throw new IllegalBlockSizeException("Input length not multiple of " + blockSize + " bytes");
                    // With PKCS5 and 8-byte blocks, 258 buffered bytes leave mod 2, so six 0x06
                    // bytes follow them in scratchBuffer and 264 bytes, 33 blocks, are
                    // transformed.
                    int toPad = getPaddingLength(paddedLen % blockSize);
                    paddedLen += toPad;
                    getBufferedData(scratchBuffer, 0);

                    getPadded(toPad, scratchBuffer, bufLen);

                    for (ptr = 0; ptr< paddedLen; ptr += blockSize)
                        outLen += engineTransformBlock(scratchBuffer, ptr,
                                blockSize, out, outOffset + outLen);

                    if (originalIV != null)
                        iv = (byte[]) originalIV.clone();

                    break;
                }
                case 2 : // decrypt
                    // transform the rest
                    for (int ptr = 0; ptr < bufferedLength; ptr += blockSize)
                        outLen += engineTransformBlock(bufferedData, ptr, blockSize,
                                                      out, outOffset + outLen);

                    bufferedLength = 0;

                    if (originalIV != null)
                        iv = (byte[]) originalIV.clone();

                    if (padding == NoPadding)
                        break;

                    // The last plaintext byte is the padding length. For example, a tail ending 04
                    // 04 04 04 gives 4; the loop checks the three bytes before the last, and
                    // outLen drops by 4.
                    int toPad = out[outOffset + outLen - 1] & 0xff;
                    if (toPad < 0 || toPad > 0xff)
                        throw new BadPaddingException("PKCS5 or TLS: " + toPad);

                    if (outLen - toPad < 0)
                        throw new BadPaddingException("minus padding: " + (outLen-toPad) + " < 0, padding length = "+toPad);
                    for (int i = 2; i <= toPad; i++) {
                        if ((out[outOffset + outLen - i] & 0xff) != toPad)
                            throw new BadPaddingException("Padding does not match");
                    }
                    outLen -= toPad;      // remove padding
                    break;
                default:
                    return 0;
            }

        } catch (ShortBufferException e) {
            throw new IllegalBlockSizeException(e.getMessage());
        }
        return outLen;
    }

    /**
     * mod is the byte count of the last partial block. With PKCS5 and 8-byte blocks, mod 3 gives 5
     * and mod 0 gives a full block of 8; NoPadding gives 0 only for aligned data.
     */
    protected int getPaddingLength(int mod) {
        int length = blockSize - mod;
        switch (padding) {
            case NoPadding:
                if (mod == 0)
                    return 0;
                break;

            case PKCS5Padding:
                break;

            case TLSPadding:
                // A new length is drawn when none is stored or the stored one no longer ends on a
                // block boundary. With 8-byte blocks the remainder by 256 / 8 − 1 = 31, made
                // non-negative, gives 0–30 extra blocks, so the padding is at most 30 × 8 + 8 =
                // 248 bytes.
                if (tlsPaddingLength == 0 || (mod + tlsPaddingLength) % blockSize != 0) {
                    if (random == null)
                        random = new SecureRandom();

                    // a random number of extra blocks
                    int extraBlocks = random.nextInt() % (MaximunPaddedCipherText
                                /blockSize - 1);
                    if (extraBlocks < 0)
                        extraBlocks = -extraBlocks;
                    tlsPaddingLength = extraBlocks * blockSize + length;
                }
                return tlsPaddingLength;

            default:
                return 0;
        }
        return length == 0 ? blockSize : length;
    }

    /**
     * Writes paddingLength bytes, each equal to paddingLength, e.g. five 0x05 bytes. Lengths stay
     * under 256, so the byte cast keeps the value.
     */
    protected void getPadded(int paddingLength, byte []out, int offset) {
        switch (padding) {
            case NoPadding:
                if (paddingLength != 0)
                    return;
                return;
            case PKCS5Padding:
            case TLSPadding:
                for (int i = offset; i < offset + paddingLength; i++)
                    out[i] = (byte)paddingLength;
                return;
            default:
                return;
        }
    }
}
