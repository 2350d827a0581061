package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.MacSpi;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.MacParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * CBC-MAC over a block cipher, with the last block padded by zero bytes
 */
public class MAC extends MacSpi {
    private String algorithm = "DES";
    //the instance to do encryption
    private Cipher cipher;
    private Key key;
    //single byte array to save byte input
    private byte[] singleByte = new byte[1];
    //block size of given algorithm
    private int blockSize;
    //specified mac length
    private int macLength;
    //buffer to save temporary data
    private byte[] buffer;
    //buffer to save temporary output
    private byte[] output;
    //number of bytes in buffer ready to be encrypted
    private int bufferOffset;

    public MAC(String algorithm, int blocksize, int macLength) {
        try {
            this.algorithm = algorithm;
            this.cipher = Cipher.getInstance(this.algorithm, LordaraProvider.NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.blockSize = blocksize;
        this.macLength = macLength <= blocksize ? macLength
                : blocksize;
    }

    public MAC(String algorithm, int blocksize) {
        this(algorithm, blocksize, blocksize);
    }

    /**
     * @return the macLength
     */
    protected int _engineGetMacLength() {
        return this.macLength;
    }

    protected void _engineInit(Key key, AlgorithmParameterSpec spec)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (spec instanceof MacParameterSpec) {
            int length = ((MacParameterSpec) spec).getMacLength();

            if (length > 0 && length <= this.blockSize) {
                this.macLength = length;
            }
        }

        this.key = key;

        try {
            // 1 = encrypt mode
            this.cipher.init(1, key);
        } catch (Exception e) {
            throw new InvalidKeyException(e.getMessage(), e);
        }

        this.buffer = new byte[this.blockSize];
        this.output = new byte[this.blockSize];
        this.bufferOffset = 0;
    }

    protected void _engineReset() {
        try {
            this.cipher = Cipher.getInstance(this.algorithm);
        } catch (Exception e) {
        }

        try {
            // 1 = encrypt mode
            this.cipher.init(1, this.key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.output = new byte[this.blockSize];
        this.bufferOffset = 0;

        return;
    }

    protected void _engineUpdate(byte b) {
        this.singleByte[0] = b;
        this.engineUpdate(this.singleByte, 0, 1);
    }

    protected void _engineUpdate(byte[] input, int offset, int len) {
        MAC mac = this;

        while (true) {
            int newLength = len + this.bufferOffset;

            // a full last block waits in the buffer: doFinal MACs it without a padding block
            if (newLength <= mac.blockSize) {
                System.arraycopy(input, offset, mac.buffer, mac.bufferOffset, len);
                mac.bufferOffset += len;

                return;
            }

            // copy block of data to fill the current buffer block
            System.arraycopy(input, offset, mac.buffer, mac.bufferOffset,
                    mac.blockSize - mac.bufferOffset);

            byte[] xor = mac.buffer;
            byte[] xor2 = new byte[mac.blockSize];

            for (int i = 0; i < mac.blockSize; i++) {
                xor2[i] = (byte) (xor[i] ^ mac.output[i]);
            }
            this.output = this.cipher.update(xor2, 0, mac.blockSize);

            int consumed = mac.blockSize - mac.bufferOffset;
            len -= consumed;

            mac.bufferOffset = 0;
            offset += consumed;

            if (len <= 0) {
                return;
            }
        }
    }

    protected byte[] _engineDoFinal() {
        //byte array to save padding data
        byte[] padding = new byte[this.blockSize - this.bufferOffset];
        this.engineUpdate(padding, 0, padding.length);
        for (int i = 0; i < this.blockSize; i++)
            this.buffer[i] ^= this.output[i];
        this.output = this.cipher.update(this.buffer, 0, this.blockSize);

        byte[] result = new byte[this.macLength];
        System.arraycopy(this.output, 0, result, 0, this.macLength);
        // the next message starts anew, as HMAC's does
        this.output = new byte[this.blockSize];
        this.bufferOffset = 0;

        return result;
    }
}
