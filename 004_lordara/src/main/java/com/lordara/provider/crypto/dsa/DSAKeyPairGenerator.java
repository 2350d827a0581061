/*
 * Generates DSA key pairs. generateKeyPair takes p, q and g either from initialize(spec, r) or
 * from the "Lordara" provider's DSA parameter generator run at modlen bits. It then draws a
 * private x in (0, q) from hashed random words and computes the public y = g^x mod p. The keysize
 * forms of initialize set genParam, so every later call makes fresh parameters; the spec form
 * clears it, so the given parameters are reused. With no initialize call, the first
 * generateKeyPair makes 1024-bit parameters and keeps them for later calls.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.provider.crypto.md.HAS160;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * DSA keypair generator.
 */

public class DSAKeyPairGenerator extends KeyPairGenerator {
    int modlen = 1024;
    boolean genParam;
    SecureRandom random;
    BigInteger P, Q, G;

    /**
     * Cached lazily at the getParameterSpec call, loaded through classForName on first use and
     * reused afterwards.
     */
    static Class dsaParameterSpecClass;

    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e){
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    /**
     * Construct
     */
    public DSAKeyPairGenerator() {
	super("DSA");
    }

    public KeyPair generateKeyPair() {
	// A null source, including one passed to initialize, is replaced here and kept for later
	// calls.
	if (random == null)
	    random = new SecureRandom();

	BigInteger y, x;

	// Parameters are regenerated when any of p, q or g is missing, or when a keysize initialize
	// asked for fresh ones on every pair.
	if (P == null || Q == null || G == null || genParam) {
	    AlgorithmParameterGenerator pgen;
	    try {
		pgen = AlgorithmParameterGenerator.getInstance("DSA",
							       "Lordara");
	    } catch (NoSuchAlgorithmException ex) {
		throw new IllegalStateException("Lordara Provider is not properly intalled");
	    } catch (NoSuchProviderException ex) {
		throw new IllegalStateException("Lordara Provider is not properly intalled");
	    }

	    // modlen is 1024 unless a keysize initialize changed it.
	    pgen.init(modlen, random);
	    try {
		AlgorithmParameters p = pgen.generateParameters();

		DSAParameterSpec ps = 
		    (DSAParameterSpec)p.getParameterSpec(dsaParameterSpecClass != null? dsaParameterSpecClass : (dsaParameterSpecClass = classForName("java.security.spec.DSAParameterSpec")));

		P = ps.getP();
		Q = ps.getQ();
		G = ps.getG();
	    } catch (InvalidParameterSpecException ex) {
		throw new RuntimeException(ex.getMessage());
	    }
	} 

	x = generateX(random, Q);
	y = generateY(G, x, P, Q);
	try {
	    DSAPrivateKeyImpl priv = new DSAPrivateKeyImpl(x, P, Q, G);
	    DSAPublicKeyImpl pub = new DSAPublicKeyImpl(y, P, Q, G);

	    return new KeyPair(pub, priv);

	} catch (InvalidKeyException ex) {
	    throw new RuntimeException(ex.getMessage());
	}
    }


    private BigInteger generateX(SecureRandom random, BigInteger Q)
    {
	BigInteger x;
	// The hash result is already reduced mod q, so the value lies in [0, q); in effect the loop
	// repeats only when it comes out as 0.
	do {
	    // Twenty random ints, 640 bits, form the single block given to the hash.
	    int[] tmp = new int[20];
	    for (int i =0; i < tmp.length; i++)
		tmp[i] = random.nextInt();

	    x = generateX(tmp, Q);
	} while (x.signum() <= 0  || x.compareTo(Q) >= 0);

	return x;
    }


    private BigInteger generateX(int[] tmp, BigInteger Q)
    {
	/* HAS-160 initial chaining values */
	int[] mdbuf = new int[5];
	mdbuf[0] = 0x67452301;
	mdbuf[1] = 0xefcdab89;
	mdbuf[2] = 0x98badcfe;
	mdbuf[3] = 0x10325476;
	mdbuf[4] = 0xc3d2e1f0;

	// One compression of tmp into the chaining values leaves the 160-bit digest in mdbuf.
	HAS160.processBlock(mdbuf, tmp);
	byte[] bytes = new byte[mdbuf.length * 4];

	// Words are written big-endian: word i fills bytes 4i to 4i+3, most significant first, so
	// 0x01020304 becomes 01 02 03 04.
	for (int i = 0; i < mdbuf.length; i++) {
	    int val = mdbuf[i];
	    for (int j =0; j < 4; j++)
		bytes[i*4+j] = (byte)(val >>> (24 - 8*j));
	}

	// Signum 1 makes the 20 bytes read as a non-negative number even when the top bit is set.
	BigInteger x = new BigInteger(1, bytes);
	return x.mod(Q);
    }

    /**
     * Generate y, 
     *   y = g^x mod p
     */
    public BigInteger generateY(BigInteger G, BigInteger X, BigInteger P, BigInteger Q)
    {
	return G.modPow(X, P);
    }


    /**
     * Initialize the key PairGenerator
     * 
     * @param keysize
     * 
     * modulus length
     */
    public void initialize(int keysize) {
	modlen = keysize;
	// Forces generateKeyPair to build new parameters of this size on every call.
	genParam = true;
	random = new SecureRandom();
    }

    public void initialize(int keysize, SecureRandom random) {
	modlen = keysize;
	genParam = true;
	this.random = random;
    }

    public void initialize(java.security.spec.AlgorithmParameterSpec params,
			   java.security.SecureRandom r) throws java.security.InvalidAlgorithmParameterException
    {
	// Any other spec type is rejected before the stored state is touched.
	if (!(params instanceof java.security.spec.DSAParameterSpec)) {
	    throw new InvalidAlgorithmParameterException();
	}

	// The supplied p, q and g are then reused for every pair until a keysize initialize is called.
	genParam = false;

	DSAParameterSpec p = (DSAParameterSpec)params;
	P = p.getP();
	Q = p.getQ();
	G = p.getG();
	this.random = r;
    }


}
