/*
 * Generates DSA key pairs, either reusing the P, Q, G set through
 * initialize(AlgorithmParameterSpec, SecureRandom) or fetching fresh ones from the provider's DSA
 * AlgorithmParameterGenerator. The private value X comes from random words hashed by one HAS160
 * compression and reduced mod Q. The public value is Y = G^X mod P. Both values are wrapped with
 * the same P, Q, G into the provider's key classes.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.provider.crypto.LordaraProvider;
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
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**  
  * This class is used to generate the DSA key pair. It class generates
  * p, q, g value when parameters are not preset. The default prime size is
  * 1024 bits.
  * 
  * @see        java.security.KeyPairGenerator
  * 
*/
public class DSAKeyPairGenerator extends KeyPairGenerator {
    /**
     * Left null until generateKeyPair runs or a SecureRandom is passed in; generateKeyPair then
     * creates one.
     */
    SecureRandom random;
    BigInteger P, Q, G;
    /**
     * When true, each generateKeyPair call builds new domain parameters even if P, Q and G are
     * already set.
     */
    boolean genParam;

    /**
     *  Construct a new DSA key pair generator.
     */
    public DSAKeyPairGenerator() {
       super("DSA");
    }    

    /**
     * Passed as the prime size to the parameter generator; initialize(int...) replaces it.
     */
    int modlen = 1024;	//default length: 1024 bits

    public KeyPair generateKeyPair() {

	BigInteger X, Y;

	// PQG parameter
	if (random == null) random = new SecureRandom();
	// genParam is never cleared here, so after initialize(int) every call produces new P, Q, G,
	// while after initialize(spec) the given ones are reused.
	if (P == null || Q == null || G == null || genParam) {

	    // External alorithm parameter generation routine
	    AlgorithmParameterGenerator apg;
	    try {
		apg = AlgorithmParameterGenerator.getInstance ("DSA", LordaraProvider.NAME);
	    } catch (NoSuchAlgorithmException nsae) {
		throw new IllegalStateException ("Lordara Provider is not properly intalled");
	    } catch (NoSuchProviderException nspe) {
		throw new IllegalStateException ("Lordara Provider is not properly intalled");
	    }
	    apg.init (modlen, random);

	    // get parameters
	    try {
		AlgorithmParameters ap = apg.generateParameters ();
		// The spec class is loaded once via Class.forName and kept in a static field shared by all
		// instances.
		Class dsaParameterSpecClass = DSAKeyPairGenerator.dsaParameterSpecClass;
		if (dsaParameterSpecClass == null) {
		    try {
			dsaParameterSpecClass = Class.forName("java.security.spec.DSAParameterSpec");
		    } catch (ClassNotFoundException e1) {
			throw new NoClassDefFoundError(e1.getMessage());
		    }
		    DSAKeyPairGenerator.dsaParameterSpecClass = dsaParameterSpecClass;
		}
		DSAParameterSpec ps = (DSAParameterSpec)ap.getParameterSpec(dsaParameterSpecClass);
		P = ps.getP ();
		Q = ps.getQ ();
		G = ps.getG ();
	    } catch (InvalidParameterSpecException ipse) {
		  throw new RuntimeException (ipse.getMessage());
	    }

	}

	// Key generation by DSA algorithm
	X = generateX(random, Q);
	Y = generateY(G, X, P, Q);

	KeyPair kp;
	try {
	    DSAPrivateKeyImpl privk = new DSAPrivateKeyImpl (X, P, Q, G);
	    DSAPublicKeyImpl pubk = new DSAPublicKeyImpl (Y, P, Q, G);
	    kp = new KeyPair (pubk, privk);

	    return kp;
	} catch (InvalidKeyException ikex) {
	    // Internal error should not have occured
	    throw new RuntimeException (ikex.getMessage());
	}
    }

    /**
     * Retries until 0 < X < Q; each attempt draws 20 ints, one 640-bit input block.
     */
    private BigInteger generateX(SecureRandom Z, BigInteger Q) {

	BigInteger X;

	do {
	    // random input block for the HAS160 compression
	    int[] in = new int[20];
	    for (int i = 0; i < 20; i++)
		in[i] = Z.nextInt();

	    // DSA algorithm
	    X = generateX(in, Q);

	} while (X.signum() <= 0 || X.compareTo(Q) >= 0); // check 0 < X < Q

	return X;
    }

    /**
     * Runs one HAS160 block over fixed start words, so the result is always five 32-bit words, a
     * 160-bit value. The value is then reduced mod Q, giving a result in [0, Q).
     */
    private BigInteger generateX(int[] h, BigInteger Q) {
	int u[] = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0};
	HAS160.processBlock(u, h);

	// int words to big integer (big-endian)
	int X[] = u;
	byte bytesX[] = new byte[X.length * 4];
	// Big-endian packing: a word 0x01020304 becomes the bytes 01 02 03 04.
	for (int i = 0; i < X.length; i++) {
	    int numX = X[i];
	    for (int j = 0; j < 4; j++) {
		bytesX[i * 4 + j] = (byte) (numX >>> (24 - j * 8));
	    }
	}
	return (new BigInteger (1, bytesX)).mod(Q);
    }

    /**
     * Q is not used here; Y is computed as G^X mod P.
     */
    public BigInteger generateY(BigInteger G, BigInteger X, BigInteger P, BigInteger Q) {
	return G.modPow(X, P);
    }

    public void initialize(int keysize) {
	modlen = keysize;
	genParam = true;
	random = new SecureRandom();
    }

    public void initialize(int keysize, SecureRandom random) {
	modlen = keysize;
	genParam = true;
	this.random = random;
    }

    /**
     * Rejects any spec that is not a DSAParameterSpec. It clears genParam so the given P, Q, G
     * serve every later pair; a null random is replaced when a pair is generated.
     */
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
	    throws InvalidAlgorithmParameterException {
	if ( !(params instanceof DSAParameterSpec) ) {
	    throw new InvalidAlgorithmParameterException();
	}

	genParam = false;
	DSAParameterSpec dsaParams = (DSAParameterSpec)params;
	P = dsaParams.getP();
	Q = dsaParams.getQ();
	G = dsaParams.getG();
	this.random = random;
    }

    static Class dsaParameterSpecClass;
}
