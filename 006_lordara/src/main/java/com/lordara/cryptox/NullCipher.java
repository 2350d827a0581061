package com.lordara.cryptox;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class provides a cipher implementation which passes the data through
 * unchanged. It doesn't transform the data. In other words, NullCipher serves
 * as a place-holder in applications that make use of encryption.
 * 
 * @see Cipher
 * @see NullCipherSpi
 * 
 */
public class NullCipher extends Cipher {

    /**
     * One spi instance is shared by every NullCipher. It has no fields, so nothing carries over
     * from one cipher to another.
     */
    private static NullCipherSpi spi = new NullCipherSpi();

    /**
     * No provider object is attached, and the transformation passed on is empty.
     */
    private static Provider provider = null;

    private static String transformation = "";

    /**
     * Creates a NullCipher object.
     */
    public NullCipher() {
        super(spi, provider, transformation);
    }

    private static class NullCipherSpi extends CipherSpi {

        /**
         * Constructor for a NullCipherSpi.
         */
        public NullCipherSpi() {
        }

        /**
         * Sets the mode of this NullCipherSpi. This operation has no effect for
         * a NullCipherSpi.
         * 
         * @param mode
         *            not used.
         */
        public void _engineSetMode(String mode) throws NoSuchAlgorithmException {
        }

        /**
         * Sets the padding mechanism of this NullCipherSpi. This operation has
         * no effect for a NullCipherSpi.
         * 
         * @param padding
         *            not used.
         */
        public void _engineSetPadding(String padding)
                throws NoSuchPaddingException {
        }

        /**
         * Gets block size.
         * 
         * @return <code>1</code> because it is byte unit.
         */
        protected int _engineGetBlockSize() {
            // A block size of 1 means any input length is accepted and no padding is ever added.
            return 1;
        }

        /*
         * Get output size. The total number of bytes may be needed for the next
         * <code>update</code> and <code>doFinal</code> operation.
         */
        protected int _engineGetOutputSize(int inputLen) {
            // Bytes are copied unchanged, so the output length equals the input length. For
            // example, 10 bytes in give 10 bytes out.
            return inputLen;
        }

        /**
         * Gets IV for this NullCipherSpi.
         * 
         * @return <code>null</code>.
         */
        protected byte[] _engineGetIV() {
            // No IV exists because nothing is encrypted.
            return null;
        }

        /**
         * Initiate the operation mode of this NullCipherSpi.
         * 
         * @param opmode
         *            not used.
         * @param key
         *            not used.
         * @param random
         *            not used.
         */
        protected void _engineInit(int opmode, Key key, SecureRandom random)
                throws InvalidKeyException {

        }

        /*
         * Initiate the operation mode of this NullCipherSpi.
         */
        protected void _engineInit(int opmode, Key key,
                AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {

        }

        /**
         * Initiate the operation mode of this NullCipherSpi.
         * 
         * @param opmode
         *            not used.
         * @param key
         *            not used.
         * @param params
         *            not used.
         * @param random
         *            not used.
         */
        protected void _engineInit(int opmode, Key key,
                AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {

        }

        /**
         * Gets the algorithm parameters which will be created and then
         * initialized automatically.
         * 
         * @return <code>null</code>.
         */
        protected AlgorithmParameters _engineGetParameters() {
            // There are no parameters to report, so callers receive null.
            return null;
        }

        /**
         * Update to be passed through unperturbed.
         * 
         * @param in
         *            The input buffer.
         * @param inOff
         *            The offset into the input buffer at which to begin.
         * @param inLen
         *            The input length.
         */
        protected byte[] _engineUpdate(byte[] in, int inOff, int inLen) {
            // A new array is returned on every call, so the caller can change the result without
            // touching the input. A negative inLen makes this line throw, and a range that goes
            // past the end of in makes the arraycopy throw.
            byte[] result = new byte[inLen];
            System.arraycopy(in, inOff, result, 0, inLen);
            return result;
        }

        /**
         * Update to be passed through unperturbed.
         * 
         * @param in
         *            The input buffer.
         * @param inOff
         *            The offset into the input buffer at which to begin.
         * @param inLen
         *            The input length.
         * @param out
         *            The buffer which takes data transferred from in.
         * @param outOff
         *            The offset into out.
         * @return <code>inLen</code>.
         */
        protected int _engineUpdate(byte[] in, int inOff, int inLen,
                byte[] out, int outOff) throws ShortBufferException {
            // The space is checked before anything is copied, so out is left untouched on failure.
            // For example, out.length 16 with outOff 10 leaves 6 bytes, and an inLen of 8 throws.
            if ((out.length - outOff) < inLen) {
                throw new ShortBufferException("output buffer too short.");
            }

            System.arraycopy(in, inOff, out, outOff, inLen);
            return inLen;
        }

        /**
         * Returns a copy of the given input, or <code>null</code> if there is
         * no input.
         * 
         * @param input
         *            The input buffer.
         * @param inputOffset
         *            The offset into the input buffer at which to begin.
         * @param inputLen
         *            The input length.
         * @return The copied input, or <code>null</code>.
         */
        protected byte[] _engineDoFinal(byte[] input, int inputOffset,
                int inputLen) throws IllegalBlockSizeException,
                BadPaddingException {
            // Null input gives null, not an empty array, so callers must handle null.
            if (input != null) {
                return _engineUpdate(input, inputOffset, inputLen);
            } else {
                return null;
            }
        }

        /*
         * Copies the given input into the output buffer; returns 0 if there is
         * no input.
         */
        protected int _engineDoFinal(byte[] in, int inOff, int inLen,
                byte[] out, int outOff) throws ShortBufferException,
                IllegalBlockSizeException, BadPaddingException {
            // Null input reports 0 bytes written and leaves out unchanged.
            if (in != null) {
                return _engineUpdate(in, inOff, inLen, out, outOff);
            } else {
                return 0;
            }
        }
    }
}
