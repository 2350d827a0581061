package com.lordara.provider.crypto.dsa;

import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.DSAParams;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

/**  
  * This class is used to generate the DSA parameters, P, Q and G value. This
  * is service function for the DSAKeyPairGenerator class. The default 
  * prime size is 1024 bits.
  *
  * @see        java.security.AlgorithmParameterGeneratorSpi
  *
*/

public class DSAParameterGenerator extends AlgorithmParameterGeneratorSpi {

    /**
     * p is 1024 bits and q is 160 bits. 50 is the certainty passed to isProbablePrime, so a
     * composite passes with chance at most 2^-50.
     */
    static final int plen = 1024, qlen = 160, probab = 50;
    static final BigInteger ZERO = new BigInteger("0"),
    ONE = new BigInteger ("1");

    BigInteger P, Q, G;
    DSAParameterSpec spec;
    SecureRandom random;
    int modlen;
    MessageDigest sha = null;

    public DSAParameterGenerator() {
	modlen = plen;
    }

    /**
     * SHA1 interface
     */
    private byte[] SHA(byte[] b) 
    {
        if (sha == null) {
            try {
		sha = MessageDigest.getInstance("SHA1", LordaraProvider.NAME);
	    } catch (Exception e) {
		throw new RuntimeException ("SHA1 is not supported");
	    }
        }

        sha.update (b);
        return sha.digest ();
    }


    /**
     * SHA1 interface for BigInteger
     */
    private BigInteger SHA(BigInteger x) 
    {
        // The digest bytes are read as a signed value, so a digest with its top bit set gives a
        // negative number. The negative check at the end of generatePandQ depends on this.
        return new BigInteger (SHA(x.toByteArray()));
    }

    /**
     * engine methods
     */
    protected AlgorithmParameters engineGenerateParameters(){
	// Once a spec exists, from engineInit or from a first call, every later call returns the same
	// P, Q and G.
	if (spec == null) {
	    // generation of P and Q
	    while (!generatePandQ()) {}

	    //generation of G
            G = generateG (P, Q);

            spec = new DSAParameterSpec (P, Q, G);
        }

        try {
	    AlgorithmParameters ap = AlgorithmParameters.getInstance
		      ("DSA", LordaraProvider.NAME);
            ap.init (spec);
            return ap;
	} catch (Exception e) {
	    throw new RuntimeException ("DSA algorithm parameter is not supported");
        }
    }

    /**
     * This method is part of FIPS 186
     * It generates P and Q value of a set of DSA parameters.
     */
    public boolean generatePandQ()
    {
        if (random == null) random = new SecureRandom ();

	// initialize
        BigInteger p = null, q = null;

        // With modlen 1024 and qlen 160, j = 1023/160 = 6 and k = 1023 - 960 = 63. p is built from
        // six full 160-bit digests plus the low 63 bits of a seventh.
        int j = (modlen - 1) / qlen;
	int k = modlen - 1 - (qlen * j);

        try {
	    BigInteger big2e160;
	    BigInteger seed;

	    // STEP 1: generation of q using SHA1
	    while (true) {
		seed = new BigInteger (qlen, random);
		    int sbit = seed.bitLength ();
		    // big2e160 is 2 to the seed's bit length, so seed+1 wraps modulo that power.
		    big2e160 = ONE.shiftLeft (sbit);
		    q = (SHA(seed)).xor
		    (SHA((seed.add(ONE)).mod(big2e160)));
		    // Setting bits 0 and qlen-1 makes q odd. On a negative value these bits do not change
		    // its sign.
		    q = q.setBit (0).setBit (qlen - 1);  // Q is odd

		if (q.isProbablePrime (probab)) break;
	    }

	    // STEP 2: generation of p
	    int N = 2, C = 0;
	    int kbit = modlen - 1;
	    while (true) {
		BigInteger Wj;
		BigInteger Vj;
		BigInteger Ujj;

		// Each try hashes seed plus a fresh counter. N advances by j+1 per try, so no counter
		// value is hashed twice.
		BigInteger tW = seed.add (BigInteger.valueOf(N)).mod (big2e160);
		Wj = SHA(tW);

		for ( int m = 1; m < j ; m++) {
		    tW = seed.add (BigInteger.valueOf(N + m)).mod (big2e160);
		    Vj = SHA (tW);
		    Vj = Vj.shiftLeft (m * qlen);
		    Wj = Wj.add (Vj);
		}
		if (q.multiply (ONE.shiftLeft (1)).compareTo (ZERO) < 0) {
		    break;
		}

		tW = seed.add (BigInteger.valueOf(N + j)).mod (big2e160);
		Ujj = SHA(tW);
		// The last digest keeps only its low k bits and is placed above the j full digests.
		Ujj = Ujj.mod (ONE.shiftLeft (k));
		Ujj = Ujj.shiftLeft (j * qlen);

		Wj = Wj.add (Ujj);
		// Forcing bit modlen-1 puts W in [2^(L-1), 2^L).
		Wj = Wj.setBit (kbit);

		// Subtracting W mod 2q and adding 1 makes p ≡ 1 (mod 2q), so q divides p-1. This can drop
		// p below 2^(L-1), which the testBit check catches.
		p = Wj.subtract (Wj.mod(q.multiply(ONE.shiftLeft(1)))).add (ONE);

		if (p.testBit (kbit) && p.isProbablePrime (probab)) {
		    break;
		}

		C ++;
		N = N + j + 1;
	    }

	} catch (Exception e) {}
	// a negative q (from the signed digest) is rejected and regenerated
	if (q.multiply (ONE.shiftLeft (1)).compareTo (ZERO) < 0) {
	    return false;
	} else {
	    this.P = p;
	    this.Q = q;
	    return true;
	}
    }

    /**
     * This method is part of FIPS 186
     * It generates G value of a set of DSA parameters.
     */
    private BigInteger generateG(BigInteger P, BigInteger Q)
    {
        BigInteger G;
        // The division is exact because p was built with q dividing p-1.
        BigInteger E = P.subtract (ONE).divide (Q);

        do {
            // A has at most bitLength-1 bits, so it is always below p.
            BigInteger A = new BigInteger (P.bitLength() - 1, random);
            G = A.modPow (E, P);

        } while (G.compareTo (ONE) != 1);

        // Any g above 1 from this construction satisfies g^q ≡ 1 (mod p).
        return G;
    }

    protected void engineInit(AlgorithmParameterSpec genParamSpec, 
				SecureRandom random) throws 
			InvalidAlgorithmParameterException {

        if (genParamSpec instanceof DSAParameterSpec) {
            spec = (DSAParameterSpec)genParamSpec;
        } else if (genParamSpec instanceof DSAParams) {
            DSAParams param = (DSAParams)genParamSpec;

            spec = new DSAParameterSpec(
                               param.getP(),
                               param.getQ(),
                               param.getG());
        } else {
            throw new InvalidAlgorithmParameterException(
                                "inappropriate parameter specification");
        }

        // In this path engineGenerateParameters returns the given spec unchanged, so random is not
        // used for it.
        this.random = random;
    }

    protected void engineInit(int size, SecureRandom random) {
        this.modlen = size;
        // random may be null; generatePandQ then creates a SecureRandom before generateG needs
        // one.
        this.random = random;
    }
}
