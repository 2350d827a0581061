/*
 * Runs a two-party Diffie-Hellman agreement: engineInit stores the local private key and copies
 * its P and G, engineDoPhase accepts the peer public key only if it uses the same P and G and its
 * Y is in range, and engineGenerateSecret computes Y^X mod P. The ready flag enforces the order
 * init, then exactly one doPhase with lastPhase true, then one secret. Generating a secret clears
 * ready, so a second secret needs another doPhase. The SecretKey and buffer overloads both draw
 * their bytes from the no-argument engineGenerateSecret.
 */
package com.lordara.provider.crypto.dh;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.SecretKeySpec;

public class DHKeyAgreement extends KeyAgreementSpi
{

        /**
         * Set by engineInit; its P and G define the group that every peer key must match.
         */
        private DHPrivateKey          privkey;
        /**
         * The peer key accepted by the last successful doPhase; reset to null when a key is
         * rejected.
         */
        private DHPublicKey           pubkey;
        private BigInteger            P, G;
        private SecureRandom  random;
        /**
         * True only between an accepted doPhase and the next secret generation or re-init.
         */
        private boolean ready = false;
        
        public DHKeyAgreement() {
        }

        protected Key engineDoPhase(Key key, boolean lastPhase)
                throws InvalidKeyException, IllegalStateException
        {
                
                if (!(key instanceof DHPublicKey))
                        throw new InvalidKeyException("this key is not DHPublicKey");
                
                if (!lastPhase)
                        throw new IllegalStateException("Diffie-Hellman is not multi-phase algorithm");
                
                // P and G are read here, so engineInit must have run before any doPhase.
                pubkey = (DHPublicKey) key;
                // The peer must use exactly the same modulus and generator as the private key; a
                // mismatch discards the key so no rejected key is left stored.
                if (P.compareTo(pubkey.getParams().getP()) != 0 ||
                        G.compareTo(pubkey.getParams().getG()) != 0) {
                        pubkey = null;
                        throw new InvalidKeyException("this key is invalid P or G");
                }
                BigInteger y = pubkey.getY();
                // Requires 1 < Y < P-1, which rejects 0, 1, P-1 and anything at or above P; such
                // values give a fixed secret such as 1 or ±1 regardless of X.
                if (y.compareTo(BigInteger.ONE) <= 0 ||
                        y.compareTo(P.subtract(BigInteger.ONE)) >= 0) {
                        pubkey = null;
                        throw new InvalidKeyException("this key is invalid Y");
                }
                ready = true;
                // Two-party DH has no intermediate key to hand back, so the phase result is null.
                return null;
        }

        protected byte[] engineGenerateSecret()
                throws IllegalStateException
        {
                if (!ready)
                        throw new IllegalStateException("not initiated");
                
                BigInteger x = privkey.getX();
                BigInteger y = pubkey.getY();
                BigInteger k = y.modPow(x, P);
                // Clearing ready before the bytes are built means each accepted peer key yields
                // one secret only.
                ready = false;
                // toByteArray is big-endian two's complement, so it may carry an extra leading
                // zero sign byte or be shorter than the modulus.
                byte[] raw = k.toByteArray();
                // The output is padded or trimmed to the byte length of P; for a 2048-bit P that
                // is 256 bytes, a 257-byte raw value (leading sign byte) loses its first byte, and
                // a 255-byte value is copied at offset 1 behind a zero byte.
                int len = (P.bitLength() + 7) / 8;
                byte[] secret = new byte[len];
                if (raw.length > len)
                        System.arraycopy(raw, raw.length - len, secret, 0, len);
                else
                        System.arraycopy(raw, 0, secret, len - raw.length, raw.length);
                return secret;
        }

        protected SecretKey engineGenerateSecret(String algorithm)
                throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException
        {
                // The secret is consumed here, before the algorithm name is looked up, so an
                // unknown algorithm still clears ready.
                byte [] secDat = engineGenerateSecret();

                if(secDat == null)
                        throw new InvalidKeyException();

                try
                {
                        // The raw bytes are wrapped with the requested algorithm name and passed
                        // through that algorithm's SecretKeyFactory; a NoSuchAlgorithmException
                        // from getInstance propagates unchanged.
                        SecretKeySpec spec = new SecretKeySpec(secDat, algorithm);
                        SecretKeyFactory seckeyf =
                                SecretKeyFactory.getInstance(algorithm);
                        SecretKey seckey = seckeyf.generateSecret(spec);

                        return seckey;
                } catch(InvalidKeySpecException ex){
                        // A spec the factory refuses is reported as an invalid key, without the
                        // original cause.
                        throw new InvalidKeyException();
                }
        }

        protected int engineGenerateSecret(byte[] sharedSecret, int offset)
                throws ShortBufferException, IllegalStateException
        {
                if (sharedSecret == null)
                        throw new ShortBufferException("sharedSecret is null");
                // The secret is computed before the length check, so a buffer that is too short
                // still consumes it.
                byte[] key = engineGenerateSecret();
                // The buffer needs offset plus secret length bytes; a 256-byte secret at offset 10
                // needs at least 266.
                if (sharedSecret.length < (key.length + offset))
                        throw new ShortBufferException("key Length is "
                                + key.length + " but sharedSecret is "
                                + sharedSecret.length
                                + " and offset is " + offset );
                System.arraycopy(key, 0, sharedSecret, offset, key.length);
                return key.length;
        }

        protected void engineInit(Key key, SecureRandom random)
                throws InvalidKeyException
        {
                if (! (key instanceof DHPrivateKey))
                        throw new InvalidKeyException("this key is not DHPrivateKey");

                this.random = random;
                privkey = (DHPrivateKey) key;
                P = privkey.getParams().getP();
                G = privkey.getParams().getG();
                // Re-initialising drops any earlier doPhase, so a fresh peer key must be supplied.
                ready = false;
        }

        protected void engineInit(Key key, AlgorithmParameterSpec params,
                SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException
        {
                // The parameter spec is ignored; the group always comes from the private key.
                engineInit(key, random);
        }

}
