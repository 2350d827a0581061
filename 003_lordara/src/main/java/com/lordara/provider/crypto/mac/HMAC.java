/*
 * Computes HMAC as H(K XOR opad, H(K XOR ipad, text)) over SHA1, HAS160, or any digest the
 * provider lists under the given name. The constructor picks one pair of digest objects.
 * _engineInit turns the key into 64-byte inner and outer pads and feeds each pad into its own
 * digest, so message bytes from _engineUpdate go straight into the inner digest. _engineDoFinal
 * chains the inner hash into the outer digest and feeds both pads in again, which leaves the
 * object ready for the next message under the same key. The initialized flag must be set by a
 * successful init before any update or final call.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.MacSpi;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.md.HAS160;
import com.lordara.provider.crypto.md.SHA1;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

/**
 * RFC 2104 HMAC : Keyed-Hashing for Message Authentication
 *
 *                     H(K XOR opad, H(K XOR ipad, text))
 */
public class HMAC extends MacSpi {
    public static String algorithm = "SHA";

    private String digestAlgorithm;


    private byte[] key;

    /**
     * Both pads are 64 bytes whatever the digest. A shorter key leaves zero bytes after it, which
     * the XOR loop turns into plain ipad or opad bytes.
     */
    private byte[] innerPad = new byte[64];
    private byte[] outerPad = new byte[64];

    private byte[] digestBuffer;

    private MessageDigest innerDigest;
    private MessageDigest outerDigest;

    /**
     * Chooses which branch _engineReset takes: when true it primes the digests with the pads
     * again, and when false it wipes the pads.
     */
    private boolean initialized = false;

    public HMAC(String s) {
        algorithm = s;
        digestAlgorithm = s;

        try {
            if (algorithm.equalsIgnoreCase("SHA1")) {
                innerDigest = new SHA1();
                outerDigest = new SHA1();
            } else if (algorithm.equalsIgnoreCase("HAS160")) {
                innerDigest = new HAS160();
                outerDigest = new HAS160();
            } else {
                // This is thrown only to reach the catch below, which tries the name again through
                // the provider lookup.
                throw new RuntimeException(algorithm + " is not supported");
            }
        } catch (Exception ex) {
            try {
                innerDigest = MessageDigest.getInstance(algorithm,
                        LordaraProvider.NAME);
                outerDigest = MessageDigest.getInstance(algorithm,
                        LordaraProvider.NAME);
            } catch (Exception e) {
                throw new RuntimeException(algorithm + " is not installed");
            }
        }

        // The inner and outer digests share one algorithm, so the outer length also fits the inner
        // hash, for example 20 bytes for SHA1.
        digestBuffer = new byte[outerDigest.getDigestLength()];

    }

    protected int _engineGetMacLength() {

        return outerDigest.getDigestLength();
    }

    protected void _engineInit(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        // Clearing the flag first makes _engineReset zero both pads and reset both digests, so no
        // byte of an earlier, longer key is left after the new key's length.
        initialized = false;
        _engineReset();

        if (key == null) {
            throw new InvalidKeyException("hmac key is null");
        }

        if (!(key instanceof com.lordara.provider.crypto.mac.HMACKey)
                && !(key instanceof com.lordara.cryptox.spec.SecretKeySpec)) {
            throw new InvalidKeyException("not hmac key");
        }

        this.key = key.getEncoded();

        initPads(this.key);

        initialized = true;
    }

    private void initPads(byte[] key) {
        // A key over 64 bytes is first hashed with the same digest name, so the pads are built
        // from the shorter digest output.
        if (key.length > 64) {
            try {
                MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
                md.update(key);
                key = md.digest();
            } catch (Exception e) {
            }
        }

        System.arraycopy(key, 0, innerPad, 0, key.length);
        System.arraycopy(key, 0, outerPad, 0, key.length);

        for (int i = 0; i < 64; i++) {

            innerPad[i] ^= 0x36;
            outerPad[i] ^= 0x5C;
        }

        // Priming each digest with its pad here means the later updates add only message bytes.
        innerDigest.update(innerPad);
        outerDigest.update(outerPad);
    }

    protected void _engineReset() {
        // For an initialized MAC, reset drops the message bytes and primes both digests again with
        // the existing pads, so the key is kept.
        if (initialized) {
            innerDigest.reset();
            outerDigest.reset();
            innerDigest.update(innerPad);
            outerDigest.update(outerPad);
            return;
        }

        for (int i = 0; i < 64; i++) {
            this.innerPad[i] = 0;
            this.outerPad[i] = 0;
        }

        initialized = false;

        innerDigest.reset();
        outerDigest.reset();
    }

    protected void _engineUpdate(byte input) {
        if (!initialized) {
            throw new IllegalStateException("MAC not initialized.");
        }

        innerDigest.update(input);
    }

    protected void _engineUpdate(byte[] in, int offset, int length) {
        if (!initialized) {
            throw new IllegalStateException("MAC not initialized.");
        }

        innerDigest.update(in, offset, length);
    }

    protected byte[] _engineDoFinal() {
        if (!initialized) {
            throw new IllegalStateException("MAC not initialized.");
        }

        byte[] output = null;

        try {
            //H ( (K XOR ipad) || m ) :
            innerDigest.digest(digestBuffer, 0, digestBuffer.length);

            //H ( (K XOR opad) || H( (K XOR ipad) || m )  : 
            outerDigest.update(digestBuffer);
            output = outerDigest.digest();

            //initialize digests for reuse

            innerDigest.update(innerPad);
            // Both digest calls above left their digests empty, so feeding the pads in again
            // restarts them just as init did.
            outerDigest.update(outerPad);

            return output;
        } catch (Exception ex) {
        }
        return output;
    }
}
