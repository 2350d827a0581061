/*
 * Generates KCDSA key pairs. Domain values p, q, g either come from initialize with a
 * KCDSAParameterSpec or are produced by the provider's KCDSA AlgorithmParameterGenerator for
 * keySize (1024 by default) when they are missing or regeneration was requested. The private x is
 * drawn in (0, q) from a HAS-160 block compression of random words mixed with extra random bits,
 * and y is g raised to x's inverse mod q, mod p. Each pair is checked by signing a fixed message
 * with HAS160withKCDSA and verifying it before it is returned.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.md.HAS160;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * KCDSA KeyPairGenerator
 */
public class KCDSAKeyPairGenerator extends KeyPairGenerator {

    private BigInteger p;
    private BigInteger q;
    private BigInteger g;

    private int keySize;
    /**
     * Set true by both size-only initialize methods, false by the spec one; while true, every
     * generateKeyPair call produces new domain values.
     */
    private boolean regenerateParams;
    private SecureRandom random;
    /**
     * The KCDSAParameterSpec class is loaded on first use and shared by all instances.
     */
    private static Class parameterSpecCache;

    public KCDSAKeyPairGenerator() {
        super("KCDSA");
        // Used when no initialize call has changed it.
        this.keySize = 1024;
    }

    public KeyPair generateKeyPair() {

        // Set Initial SecureRandom
        if (random == null) {
            // A spec-based initialize may have stored a null generator; it is replaced here.
            this.random = new SecureRandom();
        }

        //Generate Default Params If USER don't want param control
        if(p == null || q == null || g == null || regenerateParams) {
           // Generated values are kept in p, q and g and reused by later calls unless
           // regenerateParams is set.
           AlgorithmParameterGenerator generator;
            try {
                generator = AlgorithmParameterGenerator.getInstance("KCDSA", LordaraProvider.NAME);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("Lordara Provider is not properly intalled");
            } catch (NoSuchProviderException e) {
                throw new IllegalStateException("Lordara Provider is not properly intalled");
            }
            generator.init(keySize, random);
            AlgorithmParameters parameters;
            try {
                parameters = generator.generateParameters();
                // The generated parameters are turned back into a KCDSAParameterSpec to read p, q
                // and g.
                KCDSAParameterSpec spec = (KCDSAParameterSpec)  parameters.getParameterSpec( parameterSpecCache == null ? (parameterSpecCache = loadClass("com.lordara.provider.crypto.spec.KCDSAParameterSpec")) : parameterSpecCache);
                p = spec.getP();
                q = spec.getQ();
                g = spec.getG();
            }
            catch (InvalidParameterSpecException e) {
                throw new RuntimeException(e.getMessage());
            }
        }

        //1.Generate the PrivateKey
        BigInteger x = generateRandomBelow(this.random, q);

        //2.Generate the PublicKey
        BigInteger y = generateY(g, x, p, q);

        try {
            // Key constructors may reject the values, which reaches the caller as a
            // RuntimeException.
            KCDSAPrivateKeyImpl privateKey = new KCDSAPrivateKeyImpl(x, y, p, q, g );
            KCDSAPublicKeyImpl publicKey = new KCDSAPublicKeyImpl(y, p, q, g);

            // Pairwise Consistency Test
            KeyPair pair =  new KeyPair(publicKey, privateKey);
            try
            {
                byte[] core = "0123456789abcdef".getBytes();

                PublicKey pub = pair.getPublic();
                PrivateKey priv = pair.getPrivate();

                Signature sig;
                // The check always uses HAS160withKCDSA from this provider, whatever hash later
                // callers intend to use.
                sig = Signature.getInstance("HAS160withKCDSA", LordaraProvider.NAME );
                sig.initSign(priv);
                sig.update(core);
                byte[] signData = sig.sign();
                sig.initVerify(pub);
                sig.update(core);
                // A pair that fails its own signature check is never returned.
                if(sig.verify(signData) == false)
                    throw new KSXRuntimeException("pair-wise consistency test fail.(sign verify fail)");
                else
                    return pair;
            } catch(KSXRuntimeException e) {
                // Rethrown unchanged so the specific failure message is not replaced by the
                // generic wrapper below.
                throw e;
            }
            catch(Exception e) {
                throw new KSXRuntimeException("Internal Error in pair-wise consistency test", e);
            }
        }
        catch(InvalidKeyException ex)
        {
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * Derives a value in the range (0, upper) from a HAS-160 compression
     * of random input words.
     *
     * @param rand
     * @param upper
     * @return BigInteger
     */
    private BigInteger generateRandomBelow(SecureRandom rand, BigInteger upper) {

        BigInteger u =null;

        do {
            // Twenty random ints, 640 bits, form the single input block for HAS160.processBlock.
            int[] message = new int[]{rand.nextInt(), rand.nextInt(), rand.nextInt(),
                    rand.nextInt(), rand.nextInt(), rand.nextInt(),
                    rand.nextInt(), rand.nextInt(), rand.nextInt(),
                    rand.nextInt(), rand.nextInt(), rand.nextInt(),
                    rand.nextInt(), rand.nextInt(), rand.nextInt(),
                    rand.nextInt(), rand.nextInt(), rand.nextInt(),
                    rand.nextInt(), rand.nextInt()};

            int[] word = message;
            // A fixed five-word starting state; processBlock updates it in place.
            int[] hash = new int[] {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0};

            HAS160.processBlock(hash, word);
            // Writes the five result words big-endian into 20 bytes.
            byte[] array = new byte[hash.length << 2];
            for(int i = 0 ;  i < hash.length ; i++)
            {
                int v = hash[i];

                for(int j = 0 ; j < 4 ; j++)
                    array[(i<<2) + j] = (byte)(v >>> (24 - (j<<3)));
            }

            // A random number of upper.bitLength() bits is shifted left by 160 bits and ORed with
            // the hash bytes, then reduced mod upper. For a 160-bit q this reduces a value of up
            // to 320 bits.
            u  = new BigInteger(upper.bitLength(), rand).shiftLeft(array.length << 3).or(new BigInteger(1, array));
            u = u.mod(upper);
        } while ( u.signum() <= 0 || u.compareTo(upper) >= 0 );

        return u;
    }

    /**
     * y = g^(x^-1) mod p
     *
     * @param g
     * @param x
     * @param p
     * @param q
     * @return BigInteger y
     */
    public BigInteger generateY(BigInteger g, BigInteger x , BigInteger p , BigInteger q)
    {
        // modInverse needs gcd(x, q) = 1 and throws ArithmeticException otherwise; with y =
        // g^(x^-1), the relation y^x = g mod p holds when g has order q.
        BigInteger y = g.modPow(x.modInverse(q), p);
        return y;
    }

    /**
     * Forces new domain values of the given size on every following generateKeyPair call.
     */
    public void initialize(int keysize) {
        this.regenerateParams = true;
        this.keySize = keysize;
        this.random = new SecureRandom();
    }

    public void initialize(int keysize, SecureRandom random) {
        this.regenerateParams = true;
        this.keySize = keysize;
        this.random = random;
    }

    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {

        // Supplied domain values are kept fixed and are not regenerated; a null random is replaced
        // later in generateKeyPair.
        if (params instanceof KCDSAParameterSpec) {
            this.regenerateParams = false;
            KCDSAParameterSpec spec = (KCDSAParameterSpec) params;
            this.p = spec.getP();
            this.q = spec.getQ();
            this.g = spec.getG();
            this.random = random;
        } else {
            throw new InvalidAlgorithmParameterException();
        }

    }

    /**
     * Throws NoClassDefFoundError with the lookup failure as its cause when the class cannot be
     * found.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
