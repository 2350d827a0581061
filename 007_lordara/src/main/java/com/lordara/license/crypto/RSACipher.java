/*
 * Implements RSA encryption and decryption over a single public or private key, with optional PKCS
 * #1 v1.5 block formatting. Callers set padding and block type through engineSetPadding and
 * engineSetMode. engineInit then stores the key and checks that the key fits the block type, and
 * engineDoFinal runs the operation. Encryption splits the input into chunks, wraps each in a 00 ||
 * type || padding || 00 || data block and exponentiates it through coreCrypt. Decryption
 * exponentiates each ciphertext block, then checks and strips that format. The fields pad,
 * block_type, op_mode, the key and rand are mutable state shared by these calls.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1Util;

import java.math.BigInteger;

public class RSACipher
{
    // Cipher operation modes
    public static final int ENCRYPT_MODE = 0x1;
    public static final int DECRYPT_MODE = 0x2;

    private int op_mode;
    /**
     * The static constant is a compile-time constant, so using it here before its declaration is
     * allowed.
     */
    private int pad = PKCS1Padding; // initial setting is PKCS1Padding

    // encryption key
    private RSAPublicKey pubKey;
    /**
     * engineInit clears both keys and sets one of them, so the methods below test pubKey first and
     * fall back to privKey.
     */
    private RSAPrivateKey privKey;
    /**
     * -1 means no block type was chosen. Decryption then accepts whatever type each block carries,
     * and encryption writes 2 for a public key or 1 for a private key into the block-type byte.
     */
    private int block_type = -1; // reserved, 0 or 1 or 2
    /**
     * Used only to fill type 2 padding; engineDoFinal creates a seeded default generator if none
     * was given.
     */
    private SecureRandom rand; // random number generator

    static final private int PKCS1Padding = 0x1;
    static final private int NoPadding = 0x2;

    /**
     * Returns the modulus length in whole bytes, rounded up: a 1024-bit modulus gives (1024 + 7) /
     * 8 = 128, and a 1025-bit one gives 129. With no key set the modulus stays zero and the size
     * is 0.
     */
    private int getBlockSize()
    {
        BigInteger n = BigInteger.ZERO;
        if (pubKey != null)
        {
            n = pubKey.getModulus();
        } else if (privKey != null)
        {
            n = privKey.getModulus();
        }

        int blockSize = (n.bitLength() + 7) / 8;
        return blockSize;
    }

    /**
     * RSA core encryption/decryption
     */
    private byte[] coreCrypt(byte[] msg)
    {
        // Reads the input as an unsigned big-endian number, so a set top bit in msg[0] does not
        // make it negative.
        BigInteger engineInput = new BigInteger(1, msg);

        // Stays null when no key is set; callers turn a null into a CryptoException.
        byte[] result = null;
        if (pubKey != null)
        {
            result = pubKey.crypt(engineInput).toByteArray();
        } else if (privKey != null)
        {
            result = privKey.crypt(engineInput).toByteArray();
        }

        // strip the leading sign byte "0"
        if ((result != null) && (result[0] == 0))
        {
            // toByteArray adds a zero sign byte when the value's top bit is set, and dropping it
            // leaves the plain magnitude. Leading zero bytes of the value itself are already
            // absent, so the output can be shorter than the block size.
            byte[] correctedResult = new byte[result.length - 1];
            System.arraycopy(result, 1, correctedResult, 0,
                    result.length - 1);
            return correctedResult;
        } else
        {
            return result;
        }
    }

    /**
     * Splits the ciphertext into modulus-sized blocks, decrypts each one and appends the recovered
     * data, checking each block's PKCS #1 type against the key and block_type. An empty input
     * processes no block and returns null.
     */
    private byte[] coreDecrypt(byte[] msg) throws CryptoException
    {
        int msgLength = msg.length;
        int blockSize = getBlockSize();
        // Ciphertext comes in whole blocks: under a 1024-bit key, 256 bytes is two blocks and 200
        // bytes is rejected.
        if (msgLength % blockSize != 0)
        {
            throw new CryptoException(
                    "암호화된 메시지가 적절한 길이의 옥테트를 갖지 않습니다.");
        }
        int nblocks = msgLength / blockSize;

        // start decryption
        byte[] result = null;
        byte[] block;
        for (int i = 0; i < nblocks; i++)
        {
            block = new byte[blockSize];
            System.arraycopy(msg, i * blockSize, block, 0, blockSize);
            byte[] eb = coreCrypt(block);
            if (eb == null)
            {
                throw new CryptoException("eb is null");
            }
            int ebLength = eb.length;
            // decrypted data length must be lesser than block size.
            if (ebLength >= blockSize)
            {
                // A well-formed block starts with 00, which coreCrypt drops, so a result as long
                // as the whole block means that leading zero was missing.
                throw new CryptoException(
                        "부적당한 PKCS #1 패딩: 선두 0이 없습니다.");
            } else if (ebLength >= blockSize - 1)
            {
                // 선두의 '0'이 제거되어 첫 바이트가 블럭 타입입니다.
                int paddingType = eb[0];
                // Type 1 blocks are built with a private key and so must be decrypted with a
                // public key; type 2 works the other way round.
                if (paddingType == 1)
                {
                    if (privKey != null)
                    {
                        throw new CryptoException(
                                "PKCS #1 블럭 타입 1은 비밀키 복호화에 부적당합니다.");
                    }
                } else if (paddingType == 2)
                {
                    if (pubKey != null)
                    {
                        throw new CryptoException(
                                "PKCS #1 블럭 타입 2는 공개키 복호화에 부적당합니다.");
                    }
                } else
                {
                    throw new CryptoException("블럭 타입 " + paddingType
                            + "는 PKCS #1 블럭 타입으로 부적당합니다.");
                }

                // 패딩 처리의 블럭 타입이 명시되어 있고,
                // 명시되어 있는 타입과 일치하지 않는 경우
                if ((block_type != -1) && (block_type != paddingType))
                {
                    throw new CryptoException(
                            "PKCS #1 패딩 타입이 명시된 타입과 일치하지 않습니다.");
                }

                // skip padding bytes
                // 블럭 타입 다음부터 0x00 구분자 앞까지가 패딩 바이트 구간입니다.
                int paddingByte = 0;

                // paddingByte starts on the block-type byte at index 0 and walks forward to the
                // first 00 separator; reaching the end first means there is no separator. For type
                // 1 every byte in between must be FF, while type 2 bytes only need to be nonzero,
                // which stopping at the first 00 already ensures.
                while (true)
                {
                    ++paddingByte;
                    if (paddingByte >= ebLength)
                    {
                        throw new CryptoException(
                                "암호화 블럭은 부적당한 포맷을 갖고 있습니다.");
                    }
                    int paddingValue = eb[paddingByte] & 0xFF;
                    if (paddingValue == 0x00)
                    {
                        break;
                    }
                    // 블럭 타입이 1이면 패딩 바이트는 0xFF이어야 합니다.
                    if ((paddingType == 1) && (paddingValue != 0xFF))
                    {
                        throw new CryptoException("패딩 바이트 "
                                + paddingValue
                                + "는 블럭 타입 1에 부적당합니다.");
                    }
                }

                // The padding length is paddingByte - 1. For eb = 02, eight random bytes, 00,
                // data, the separator sits at index 9, giving 8 bytes, the smallest length
                // accepted.
                if (paddingByte - 1 < 8)
                {
                    throw new CryptoException(
                            "패딩 문자열은 적어도 8 옥테트 길이가 되어야 합니다.");
                }

                // The data follows the separator, so its length is ebLength - paddingByte - 1; a
                // 127-byte eb with the separator at index 9 yields 117 bytes.
                byte[] decrypted = new byte[ebLength - paddingByte - 1];
                System.arraycopy(eb, paddingByte + 1, decrypted, 0, ebLength
                        - paddingByte - 1);

                // Grows the result by each block's data in turn, so several blocks decrypt into
                // one joined message.
                if (result != null)
                {
                    result = ASN1Util.resizeArray(result, result.length
                            + decrypted.length);
                    System.arraycopy(decrypted, 0, result, result.length
                            - decrypted.length, decrypted.length);
                } else
                {
                    result = new byte[decrypted.length];
                    System.arraycopy(decrypted, 0, result, 0, decrypted.length);
                }
            } else
            // eb 길이 < blockSize - 1: 선두의 0 바이트들이 모두 제거된
            // 블럭 타입 0의 경우입니다.
            {
                // The leading zero and type 0 padding are all zero bytes, so toByteArray drops
                // them together and what remains is taken as the data. This is why coreEncrypt
                // refuses type 0 data that starts with 0.
                if (privKey != null)
                {
                    throw new CryptoException(
                            "PKCS #1 블럭 타입 0은 비밀키 복호화에 부적당합니다.");
                }
                // 패딩 처리의 블럭 타입이 명시되어 있고,
                // 명시되어 있는 타입과 일치하지 않는 경우
                if ((block_type != -1) && (block_type != 0))
                {
                    throw new CryptoException(
                            "PKCS #1 패딩 타입이 명시된 타입과 일치하지 않습니다.");
                }

                // concatenate the results
                if (result != null)
                {
                    result = ASN1Util.resizeArray(result, result.length
                            + eb.length);
                    System.arraycopy(eb, 0, result, result.length - eb.length,
                            eb.length);
                } else
                {
                    result = new byte[eb.length];
                    System.arraycopy(eb, 0, result, 0, eb.length);
                }
            }
        }

        return result;
    }

    /**
     * Breaks msg into chunks of at most blockSize - 11 bytes and formats each as a full block of
     * 00 || type || padding || 00 || chunk. It encrypts each block and stores the result at offset
     * i * blockSize. An empty msg gives zero blocks and an empty array.
     */
    private byte[] coreEncrypt(byte[] msg) throws CryptoException
    {
        int msgLength = msg.length;
        int blockSize = getBlockSize();
        // 41 bytes is 328 bits; after the 11 bytes of overhead this leaves at least 30 data bytes
        // per block.
        if (blockSize < 41)
        {
            throw new CryptoException(
                    "모듈러스(modulus)는 적어도 328 비트 이상이어야 합니다.");
        }
        int maxPaddedBlockLength = blockSize;
        // With a 128-byte block, 117 data bytes fit, and the ceiling division below gives a
        // 300-byte message (300 + 116) / 117 = 3 blocks of output.
        int maxDataLength = maxPaddedBlockLength - 11; // 8(Min. Length of
        // PS) + 3
        int nblocks = (msgLength + maxDataLength - 1) / maxDataLength; // round
        // up
        byte[] result = new byte[nblocks * maxPaddedBlockLength];

        // start encryption
        byte[] block;
        byte[] eb;
        // With no block type set, the block-type byte becomes 2 for a public key and 1 for a
        // private key.
        int paddingType = block_type;
        if (paddingType == -1) // 사용자가 패딩 타입을 명시하지 않은 경우
        {
            if (pubKey != null)
            {
                paddingType = 2;
            } else
            {
                paddingType = 1;
            }
        }
        for (int i = 0; i < nblocks; i++)
        {
            block = null;
            if ((i + 1) == nblocks) // 마지막 블럭인 경우
            {
                // The last chunk holds the remainder, for example 300 - 2 * 117 = 66 bytes, copied
                // from the end of msg.
                int lengthOfLastDataBlock = msgLength - i * maxDataLength;
                block = new byte[lengthOfLastDataBlock];
                System.arraycopy(msg, msgLength - block.length, block, 0,
                        block.length);
            } else
            {
                block = new byte[maxDataLength];
                System.arraycopy(msg, i * maxDataLength, block, 0, block.length);
            }
            int blockLength = block.length;
            // Padding fills the rest of the block, so shorter chunks get longer padding: 128 - 3 -
            // 66 = 59 bytes for a 66-byte chunk, and never fewer than 8.
            int psLength = maxPaddedBlockLength - 3 - blockLength;
            eb = new byte[maxPaddedBlockLength];

            // 선두 0 바이트
            eb[0] = 0x00;

            // block type 바이트 설정
            eb[1] = (byte) paddingType;

            // Random nonzero bytes are used only when block_type was set to 2; every other case
            // takes the fixed-byte branch below, and rand is non-null here because engineDoFinal
            // ensures it.
            if (block_type == 2)
            {
                // block type이 2이면 패딩 바이트는 0이 아닌 Random number로 채워야 합니다.
                for (int idx = 0; idx < psLength; idx++)
                {
                    byte b;
                    do
                    {
                        // Zero bytes are drawn again, because a 0x00 inside the padding would be
                        // read as the separator during decryption.
                        b = (byte) rand.nextInt();
                    } while (b == 0x00);
                    eb[idx + 2] = b;
                }
            } else
            // block type이 0이면 0x00으로, 그 외에는 0xFF로 채웁니다.
            {
                byte b;
                if (block_type == 0)
                {
                    // Type 0 padding cannot be told apart from a leading zero in the data, so data
                    // starting with 0 would lose that byte on decryption.
                    if (msg[0] == 0)
                    {
                        throw new CryptoException(
                                "블럭 타입이 0이면 데이터는 0이 아닌 값으로 시작되어야 합니다.");
                    }
                    b = 0x00;
                } else
                {
                    b = (byte) 0xFF;
                }
                for (int idx = 0; idx < psLength; idx++)
                {
                    eb[idx + 2] = b;
                }
            }

            eb[psLength + 2] = 0x00; // separator between PS and data
            System.arraycopy(block, 0, eb, psLength + 3, blockLength);
            byte[] encrypted = coreCrypt(eb);
            if (encrypted == null)
            {
                throw new CryptoException("encrypted data is null");
            }

            // coreCrypt drops leading zero bytes, so a short result is padded with zeros on the
            // left. This keeps every ciphertext block exactly blockSize bytes, as coreDecrypt
            // requires.
            if (encrypted.length < blockSize)
            {
                byte[] temp_encrypted = new byte[blockSize];
                // right-align, leaving leading zero bytes.
                System.arraycopy(encrypted, 0, temp_encrypted, blockSize
                        - encrypted.length, encrypted.length);
                System.arraycopy(temp_encrypted, 0, result, i * blockSize,
                        blockSize);
            } else
            {
                System.arraycopy(encrypted, 0, result, i * blockSize, blockSize);
            }
        }

        // return resultant ciphertext
        return result;
    }

    // public methods
    public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLength)
            throws CryptoException
    {

        // Works on a copy of the requested range. NoPadding returns the raw exponentiation of the
        // whole range as one number, with no splitting into blocks.
        byte[] msg = new byte[inputLength];
        System.arraycopy(input, inputOffset, msg, 0, inputLength);

        if (pad == NoPadding) // No padding: performs only core engine
            // operation
        {
            return coreCrypt(msg);
        }

        if (op_mode == ENCRYPT_MODE)
        {
            // Only type 2 padding needs random bytes, so when engineInit was given no generator
            // one is created here and seeded with the current time.
            if ((block_type == 2) && (rand == null))
            {
                // Random number generator for Type 2 Padding
                rand = BaseSecureRandom.getDefault();
                rand.setSeed(System.currentTimeMillis());
            }

            return coreEncrypt(msg);
        } else
        {
            return coreDecrypt(msg);
        }
    }

    /**
     * Runs the byte-array form, copies its result into output at outputOffset and returns the
     * number of bytes written. A copy failure, such as an output buffer that is too short, is
     * reported as a CryptoException. So is a null result, as from an empty ciphertext or a missing
     * key.
     */
    public int engineDoFinal(byte[] input, int inputOffset, int inputLength,
            byte[] output, int outputOffset) throws CryptoException
    {
        int retVal = 0;
        byte[] encrypted = engineDoFinal(input, inputOffset, inputLength);

        if (encrypted == null)
        {
            throw new CryptoException("모듈러 지수승 실패");
        }

        try
        {
            System.arraycopy(encrypted, 0, output, outputOffset,
                    encrypted.length);
        } catch (Exception ex)
        {
            throw new CryptoException("결과를 갖기에 버퍼가 너무 작습니다.");
        }

        retVal = encrypted.length;
        return retVal;
    }

    public int engineGetBlockSize()
    {
        throw new RuntimeException("지원되지 않는 메소드입니다.");
    }

    public byte[] engineGetIV()
    {
        throw new RuntimeException("지원되지 않는 메소드입니다.");
    }

    public int engineGetOutputSize(int inputLength)
    {
        return 0;
    }

    public int engineGetState()
    {
        // Reports the op_mode stored by the last engineInit.
        return op_mode;
    }

    /**
     * Clears both keys before storing the new one, so the cipher can be initialized again with a
     * different key type. Padding and block type must be set before this call, because the checks
     * below read pad and block_type as they stand now. Block type 2 needs a public key to encrypt
     * and a private key to decrypt, and types 0 and 1 need the reverse.
     */
    public void engineInit(int _op_mode, Key _key, SecureRandom _rand)
            throws CryptoException
    {
        op_mode = _op_mode;
        rand = _rand;
        pubKey = null;
        privKey = null;
        try
        {
            if (_key instanceof RSAPublicKey)
            {
                pubKey = (RSAPublicKey) _key;
            } else if (_key instanceof RSAPrivateKey)
            {
                privKey = (RSAPrivateKey) _key;
            } else
            {
                throw new CryptoException("RSA 키가 아닙니다.");
            }
        } catch (CryptoException ex)
        {
            throw ex;
        } catch (Exception ex)
        {
            throw new CryptoException("RSA 키를 초기화할 수 없습니다: "
                    + ex.toString());
        }

        if ((pad == PKCS1Padding) && (block_type != -1))
        {
            if (op_mode == ENCRYPT_MODE)
            {
                if (block_type == 2)
                {
                    if (privKey != null)
                    {
                        throw new CryptoException(
                                "블럭 타입 2의 암호화는 공개키를 사용해야 합니다.");
                    }
                } else
                {
                    if (pubKey != null)
                    {
                        throw new CryptoException(
                                "블럭 타입 0 또는 1의 암호화는 비밀키를 사용해야 합니다.");
                    }
                }
            } else
            // 복호화의 경우
            {
                if (block_type == 2)
                {
                    if (pubKey != null)
                    {
                        throw new CryptoException(
                                "블럭 타입 2의 복호화는 비밀키를 사용해야 합니다.");
                    }
                } else
                {
                    if (privKey != null)
                    {
                        throw new CryptoException(
                                "블럭 타입 0 또는 1의 암호화는 공개키를 사용해야 합니다.");
                    }
                }

            }
        }

    }

    /**
     * "ECB" clears block_type, so decryption accepts the type found in each block. Any other mode
     * string must be the digit 0, 1 or 2 and becomes the required PKCS #1 block type.
     */
    public void engineSetMode(String mode) throws CryptoException
    {
        if (mode.equals("ECB")) // No block type designated & will be
            // detected automatically.
        {
            block_type = -1;
        } else
        // mode is in type character [0, 1, 2]
        {
            int blockType = -1;
            try
            {
                blockType = Integer.parseInt(mode);
            } catch (NumberFormatException ex)
            {
                throw new CryptoException(
                        "PKCS1Padding에 맞지 않는 블럭 타입입니다.");
            }
            if ((blockType != 0) && (blockType != 1) && (blockType != 2))
            {
                throw new CryptoException("블럭 타입은 0, 1, 2 중 하나가 되어야 합니다.");
            }
            block_type = blockType;
        }
    }

    /**
     * Matches case-insensitively; NoPadding makes engineDoFinal skip all block formatting and
     * checks.
     */
    public void engineSetPadding(String padding) throws CryptoException
    {
        if (padding.equalsIgnoreCase("PKCS1Padding"))
        {
            pad = PKCS1Padding;
        } else if (padding.equalsIgnoreCase("NoPadding"))
        {
            pad = NoPadding;
        } else
        {
            throw new CryptoException("알 수 없는 패딩: " + padding);
        }
    }
}
