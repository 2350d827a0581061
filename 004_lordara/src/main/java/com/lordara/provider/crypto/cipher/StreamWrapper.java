/*
 * Turns a block cipher delegate into a byte-at-a-time stream cipher. Subclasses supply encryptByte
 * and decryptByte, and the shared loop in engineDoFinal applies one of them to each input byte.
 * engineInit prepares the delegate, loads iv and keeps a copy of it. engineUpdate runs the same
 * loop with the updating flag set, so iv carries over between updates but is restored from the
 * saved copy after each final call.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * 스트림모드를 구현하기 위해 기본 알고리즘을 사용하며 그 인터페이스를 가진다.
 * 원활한 구현을 위해 다음 메소드들을 오버라이딩 해 주어야 한다.
 * @see #encryptByte(byte)
 * @see #decryptByte(byte)
 *
 */
public abstract class StreamWrapper extends Wrapper
{
    /**
     * Copy of the IV taken at init. It is restored into iv after each engineDoFinal so the next
     * message starts from the same state.
     */
    private byte[] initialIv;
    /**
     * True only while engineUpdate runs the shared loop, which skips the IV reset.
     */
    private boolean updating;

    public StreamWrapper(Cipher cipher)
    {
        super(cipher);
    }

    protected abstract byte encryptByte(byte b);
    protected abstract byte decryptByte(byte b);

    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
    throws IllegalBlockSizeException, BadPaddingException
    {
        byte[] result = new byte[inputLen];
        engineDoFinal(input, inputOffset, inputLen, result, 0);
        return result;
    }

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLength,
	            byte[] output, int outputOffset)
    throws IllegalBlockSizeException, BadPaddingException
    {
        for (int i=0; i<inputLength; i++)
        {
            // In any mode other than encrypt or decrypt, the output bytes are left untouched.
            if (cipherMode == Cipher.ENCRYPT_MODE)
                output[outputOffset+i] = encryptByte(input[inputOffset+i]);
            else if (cipherMode == Cipher.DECRYPT_MODE)
                output[outputOffset+i] = decryptByte(input[inputOffset+i]);
        }
        // Without this reset, a second doFinal would continue from the advanced IV instead of the
        // initial one.
        if (!updating && initialIv != null)
            System.arraycopy(initialIv, 0, iv, 0, initialIv.length);
        return inputLength;
    }

    /**
     * Data is handled byte by byte through engineDoFinal, so these block hooks throw if they are
     * reached.
     */
    protected int decryptBlock(byte[] cipherText, int inOff,
            int inLen, byte[] result, int outOff)
    {
        throw new RuntimeException("Don't call me~~~");
    }

    protected int encryptBlock(byte[] cipherText, int inOff,
            int inLen, byte[] result, int outOff)
    {
        throw new RuntimeException("Don't call me~~~");
    }

    protected int engineGetBlockSize(int option)
    {
        return 1;
    }

    protected int engineGetOutputSize(int inputLength)
    {
        return inputLength;
    }

    protected void engineInit(int mode, Key key, AlgorithmParameterSpec params,
            SecureRandom random)
    throws InvalidKeyException,
    InvalidAlgorithmParameterException
    {
        cipherMode = mode;
        this.random = random;

        if (params == null || params instanceof IvParameterSpec)
        {
            // The delegate is always set to encrypt, even when this cipher decrypts, so subclasses
            // only ever use its forward direction.
            delegationCipher.init(Cipher.ENCRYPT_MODE,key,random);
            if (params != null)
            {
                int blockSize = delegationCipher.getBlockSize();
                if (params instanceof IvParameterSpec)
                {
                    iv = new byte[delegationCipher.getBlockSize()];
                    // Copies exactly one block of IV. With a 16-byte block, a 16-byte IV is taken
                    // whole and any extra bytes are ignored; a shorter IV makes arraycopy throw.
                    System.arraycopy(((IvParameterSpec)params).getIV(), 0, iv, 0, blockSize);
                }
                else
                    throw new InvalidAlgorithmParameterException("StreamWrapper receives only IvParameterSpec");
                this.parameters = params;
            }
        }
        else
        {
            // Other parameter types go to the delegate, and iv becomes whatever IV the delegate
            // reports.
            delegationCipher.init(Cipher.ENCRYPT_MODE,key,params,random);
            iv = delegationCipher.getIV();
        }
        // Cloned so that later shiftBuffer changes to iv never touch the saved copy; with null
        // params, iv keeps the value it already had.
        initialIv = (iv == null) ? null : (byte[]) iv.clone();
    }

    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
    {
        byte[] result = new byte[inputLen];
        try
        {
            engineUpdate(input, inputOffset, inputLen, result, 0);
        }
        catch (ShortBufferException se) {}
        return result;
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLength,
	            byte[] output, int outputOffset )
    throws ShortBufferException
    {
        int produced = 0;
        try
        {
            updating = true;
            produced = engineDoFinal(input,inputOffset,inputLength,output,outputOffset);
        }
        catch (IllegalBlockSizeException e) {}
        catch (BadPaddingException e) {}
        finally
        {
            updating = false;
        }
        return produced;
    }

    /**
     * Shifts iv left by one byte and appends nextByte, so {1,2,3,4} with 5 becomes {2,3,4,5}; iv
     * must be non-null and non-empty.
     */
    protected void shiftBuffer(byte nextByte)
    {
        for (int i=0; i<iv.length-1; i++)
        {
          iv[i] = iv[i+1];
        }
        iv[iv.length-1] = nextByte;
    }
}
