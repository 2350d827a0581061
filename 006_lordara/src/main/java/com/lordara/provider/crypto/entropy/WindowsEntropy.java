/*
 * Produces conditioned entropy for Windows hosts as a ByteBuffer of a requested length. The
 * constructor picks one of the local SHA digests by name, and each mode hashes its gathered bytes
 * with it. fastMode and normalMode hash only SecureRandom output. slowMode also mixes in the
 * clock, free heap memory and the tails of three Windows log files. With noncePluseFlag set to 1,
 * the bytes after the digest are filled by XOR-folding the digest. Any exception during generation
 * replaces the whole buffer with plain SecureRandom bytes.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Each instance holds one digest, chosen at construction and shared by all three modes.
 */
public class WindowsEntropy {
    /**
     * Stays null unless the constructor recognises the algorithm name.
     */
    private transient MessageDigest md = null;

    /**
     * The Windows Entropy Constructor
     *
     * @param hashAlg name of the digest used to condition the entropy
     */
    public WindowsEntropy(String hashAlg) {
        // Names are compared case-insensitively and at most one branch can match. An unknown name
        // leaves md null, so the later md.digest call throws and the catch blocks return purely
        // random output.
        if (hashAlg.equalsIgnoreCase("SHA1"))
            md = new SHA1();
        if (hashAlg.equalsIgnoreCase("SHA224"))
            md = new SHA224();
        if (hashAlg.equalsIgnoreCase("SHA256"))
            md = new SHA256();
        if (hashAlg.equalsIgnoreCase("SHA384"))
            md = new SHA384();
        if (hashAlg.equalsIgnoreCase("SHA512"))
            md = new SHA512();
    }

    /**
     * Windows fast entropy generation.
     */
    ByteBuffer fastMode(int noncePluseFlag, int outputEntropyShaNonceLen,
            int hashLen) {
        // Fresh buffers start zero-filled, so bytes past the digest stay zero when noncePluseFlag
        // is not 1.
        ByteBuffer generatedShaNonceEntropy = (ByteBuffer.allocate(outputEntropyShaNonceLen));
        try {
            // The nonce fills the tail of the buffer after the hash. For example, an output length
            // of 48 with hashLen 32 gives nonceLen 16.
            int nonceLen = outputEntropyShaNonceLen - hashLen;
            String entropyDataStr = null;

            byte[] nonceEntropyByte = null;
            // The 100 random bytes are hashed here and then reused as scratch space for the fold
            // below.
            nonceEntropyByte = systemRandomGen(100);

            // If the digest is longer than the buffer, put throws BufferOverflowException and the
            // catch block takes over.
            generatedShaNonceEntropy.put(md.digest(nonceEntropyByte));
            generatedShaNonceEntropy.rewind();

            // Reading hashLen bytes leaves the position at hashLen, so the next put appends the
            // nonce right after the digest. With 48/32, bytes 32..47 become digest[i] XOR
            // digest[i+16] for i from 0 to 15. If nonceLen exceeds hashLen/2, the fold also reads
            // the leftover random bytes at indices hashLen and above.
            if (noncePluseFlag == 1) {
                generatedShaNonceEntropy.get(nonceEntropyByte, 0, hashLen);

                for (int i = 0; i < nonceLen; i++) {
                    nonceEntropyByte[i] = (byte) (nonceEntropyByte[i] ^ nonceEntropyByte[i
                            + nonceLen]);
                }
                generatedShaNonceEntropy.put(nonceEntropyByte, 0,
                        nonceLen);
                generatedShaNonceEntropy.rewind();
            }
        } catch (Exception e1) {
            // On failure, clear resets the position so the buffer is filled entirely with
            // outputEntropyShaNonceLen random bytes and then rewound for the caller.
            byte[] nonceEntropyByte = systemRandomGen(outputEntropyShaNonceLen);
            generatedShaNonceEntropy.clear();
            generatedShaNonceEntropy.put(nonceEntropyByte);
            generatedShaNonceEntropy.rewind();
        }
        return generatedShaNonceEntropy;
    }

    /**
     * Windows normal entropy generation.
     */
    ByteBuffer normalMode(int noncePluseFlag, int outputEntropyShaNonceLen,
            int hashLen) {
        // Normal mode has the same behaviour and output as fast mode.
        return fastMode(noncePluseFlag, outputEntropyShaNonceLen, hashLen);
    }

    /**
     * Windows slow entropy generation, mixing time, memory, random and log data.
     */
    ByteBuffer slowMode(int noncePluseFlag, int outputEntropyShaNonceLen,
            int hashLen) {
        ByteBuffer generatedShaNonceEntropy = (ByteBuffer.allocate(outputEntropyShaNonceLen));
        try {
            int nonceLen = outputEntropyShaNonceLen - hashLen;
            String entropyDataStr = null;

            byte[] nonceEntropyByte = null;
            // Unlike in fastMode, these bytes are not hashed. They serve only as the scratch array
            // for the nonce fold.
            nonceEntropyByte = systemRandomGen(100);

            // Each source is turned into a String with the platform default charset, so the exact
            // bytes that are hashed depend on that charset.
            entropyDataStr = entropyDataStr
                    + new String(systemTimeMillisEntropy());
            entropyDataStr = entropyDataStr + new String(memoryEntropy());
            entropyDataStr = entropyDataStr
                    + new String(systemRandomGen(100));
            entropyDataStr = entropyDataStr
                    + new String(windowsUpdateLogInfo(32));
            entropyDataStr = entropyDataStr + new String(windowsCBSLogInfo(32));
            entropyDataStr = entropyDataStr + new String(windowsDPXLogInfo(32));

            // getBytes re-encodes the concatenated string with the default charset before the
            // digest runs. The buffer then holds the hash at its start.
            generatedShaNonceEntropy.put(md.digest(entropyDataStr.getBytes()));
            generatedShaNonceEntropy.rewind();

            byte[] zeros = new byte[entropyDataStr.getBytes().length];
            for (int i = 0; i < zeros.length; i++)
                zeros[i] = 0;

            entropyDataStr = new String(zeros);
            entropyDataStr = null;

            // Uses the same fold as fastMode, so the tail after hashLen holds the first nonceLen
            // digest bytes XORed with the bytes nonceLen further on.
            if (noncePluseFlag == 1) {
                generatedShaNonceEntropy.get(nonceEntropyByte, 0, hashLen);

                for (int i = 0; i < nonceLen; i++) {
                    nonceEntropyByte[i] = (byte) (nonceEntropyByte[i] ^ nonceEntropyByte[i
                            + nonceLen]);
                }
                generatedShaNonceEntropy.put(nonceEntropyByte, 0,
                        nonceLen);
                generatedShaNonceEntropy.rewind();
            }
        } catch (Exception e1) {
            byte[] nonceEntropyByte = systemRandomGen(outputEntropyShaNonceLen);
            generatedShaNonceEntropy.clear();
            generatedShaNonceEntropy.put(nonceEntropyByte);
            generatedShaNonceEntropy.rewind();
        }
        return generatedShaNonceEntropy;
    }

    /**
     * Random Number Generator 1. sha1prng 2. default secure random.
     *
     * @param len number of bytes to generate
     * @return random bytes
     */
    private byte[] systemRandomGen(int len) {
        SecureRandom systemRAND = null;
        Random rand = null;
        byte[] randBytes = new byte[len];

        try {
            // Asks for the SHA1PRNG algorithm first. If the lookup or generation throws, either
            // catch refills the same array from a default SecureRandom.
            systemRAND = SecureRandom.getInstance("SHA1PRNG");
            systemRAND.nextBytes(randBytes);
        } catch (NoSuchAlgorithmException nsae) {
            rand = new SecureRandom();
            rand.nextBytes(randBytes);
        } catch (Exception e) {
            rand = new SecureRandom();
            rand.nextBytes(randBytes);
        }
        return randBytes;
    }

    /**
     * Memory function.
     *
     * @return free memory as bytes
     */
    private byte[] memoryEntropy() {
        // Converts the JVM's current free heap size to bytes with Hex.longToByteArray. The value
        // changes with allocation and garbage collection.
        return Hex.longToByteArray(Runtime.getRuntime().freeMemory());
    }

    /**
     * Reads the tail of the windows update log.
     *
     * @param len number of bytes to read
     * @return log bytes, or random bytes if the log can't be read
     */
    private byte[] windowsUpdateLogInfo(int len) {
        Random readPositionRandom = null;
        File fi = null;

        byte[] systemLog = null;
        FileInputStream fis = null;
        try {
            readPositionRandom = new Random();
            // The File object supplies the length, while a separate stream does the reading.
            fi = new File("C:/Windows/WindowsUpdate.log");
            systemLog = new byte[len];
            fis = new FileInputStream("C:/Windows/WindowsUpdate.log");
            int fileSize = 0;
            int skipPosition = 0;

            // Skipping to length minus len places the read at the last len bytes of the log. The
            // cast to int limits this to files under 2 GiB.
            fileSize = (int) fi.length();
            fileSize = fileSize - len;
            skipPosition = fileSize;
            fis.skip(skipPosition);

            // The result of read is ignored. A short read leaves the unread part of systemLog as
            // zeros.
            if (fis.read(systemLog) != -1) {
            }
        } catch (Exception e) {
            // A missing or unreadable log yields 32 random bytes, which matches the len that
            // slowMode passes.
            systemLog = systemRandomGen(32);
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return systemLog;
    }

    /**
     * Reads the tail of the windows CBS log.
     *
     * @param len number of bytes to read
     * @return log bytes, or random bytes if the log can't be read
     */
    private byte[] windowsCBSLogInfo(int len) {
        Random readPositionRandom = null;
        File fi = null;

        byte[] systemLog = null;
        FileInputStream fis = null;
        try {
            readPositionRandom = new Random();
            // Uses the same tail-reading scheme as windowsUpdateLogInfo, applied to the CBS
            // servicing log.
            fi = new File("C:/Windows/Logs/CBS/CBS.log");
            systemLog = new byte[len];
            fis = new FileInputStream("C:/Windows/Logs/CBS/CBS.log");
            int fileSize = 0;
            int skipPosition = 0;

            fileSize = (int) fi.length();
            fileSize = fileSize - len;
            skipPosition = fileSize;
            fis.skip(fileSize);
            if (fis.read(systemLog) != -1) {
            }
            // The stream is closed here and closed again in finally. A second close on a
            // FileInputStream has no effect.
            fis.close();
        } catch (Exception e) {
            systemLog = systemRandomGen(32);
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return systemLog;
    }

    /**
     * Time calculation.
     *
     * @return current time in milliseconds as bytes
     */
    private byte[] systemTimeMillisEntropy() {
        // Wall-clock milliseconds are converted to bytes with Hex.longToByteArray. This adds
        // little unpredictability but makes each slowMode input distinct.
        long systemMillis = System.currentTimeMillis();
        return Hex.longToByteArray(systemMillis);
    }

    /**
     * Reads the tail of the windows DPX log.
     *
     * @param len number of bytes to read
     * @return log bytes, or random bytes if the log can't be read
     */
    private byte[] windowsDPXLogInfo(int len) {
        Random readPositionRandom = null;
        File fi = null;

        byte[] systemLog = null;
        FileInputStream fis = null;
        try {
            readPositionRandom = new Random();
            // Uses the same tail-reading scheme, applied to the DPX setup log.
            fi = new File("C:/Windows/Logs/DPX/setupact.log");
            systemLog = new byte[len];
            fis = new FileInputStream("C:/Windows/Logs/DPX/setupact.log");
            int fileSize = 0;
            int skipPosition = 0;

            fileSize = (int) fi.length();
            fileSize = fileSize - len;
            skipPosition = fileSize;
            fis.skip(skipPosition);
            if (fis.read(systemLog) != -1) {
            }
        } catch (Exception e) {
            // Falls back to 32 random bytes, so a failed read still contributes the length
            // slowMode expects.
            systemLog = systemRandomGen(32);
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return systemLog;
    }
}
