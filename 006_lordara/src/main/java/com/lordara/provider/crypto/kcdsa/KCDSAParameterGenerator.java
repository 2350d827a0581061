/*
 * Generates KCDSA domain parameters p = 2jq + 1, with prime j and q, plus a g of order q.
 * generatePandQ expands a random seed into an odd candidate j. Once j tests prime, it appends a
 * rising counter to the seed to derive candidate q values until q and p both test prime. generateG
 * then raises random values to 2j mod p. These steps share P, Q, J, JJ and random through fields,
 * so generatePandQ must run first, and engineGenerateParameters packs the results with seed, count
 * and hash name before clearing them.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.KCDSAGenParameterSpec;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.DigestException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public
class KCDSAParameterGenerator extends AlgorithmParameterGeneratorSpi {
	static BigInteger ONE = BigInteger.valueOf(1);
	static BigInteger TWO = BigInteger.valueOf(2);

	int A=2048;
	int B=256; 

	BigInteger P, Q, G, J, JJ;
	byte[] seed;
	int count;

	SecureRandom random;

	MessageDigest md=null;


public KCDSAParameterGenerator() {
	super();

	try {
          md = MessageDigest.getInstance("SHA256", LordaraProvider.NAME);
        } catch (Exception ex) {
          throw new RuntimeException(ex.getMessage());
        }

}

public KCDSAParameterGenerator(String hashAlg) {
        super();

        try {
          md = MessageDigest.getInstance(hashAlg , LordaraProvider.NAME);
        } catch (Exception ex) {
          throw new RuntimeException(ex.getMessage());
        }

}


protected AlgorithmParameters engineGenerateParameters() {
	AlgorithmParameters ap;
	AlgorithmParameterSpec s;

	try {
		md.reset();
		generatePandQ();
		generateG();
		s = new KCDSAParameterSpec(P, Q, G, J, seed, count,md.getAlgorithm());
		//Free resources temporarily used in parameter generation
		P = null; Q = null; G = null; J = null; seed = null; count = -1;
		ap = AlgorithmParameters.getInstance("KCDSA");
		ap.init(s);

		return ap;
	} catch (Exception ex) {
// Any failure, including a missing KCDSA AlgorithmParameters, surfaces as this RuntimeException
// without the original cause.
throw new RuntimeException("Failed to generate KCDSA parameters");
	}
}


public void generatePandQ() throws DigestException{
	boolean notFound;
	
	if (random == null) random = new SecureRandom();

	seed = new byte[B / 8]; // in bytes
	byte[] u_ab = new byte[(A - B) / 8]; // in bytes
	byte[] u_b = new byte[B / 8]; // in bytes
	byte[] seed2 = new byte[seed.length + 4]; // added 4 bytes for a count

	int cIdx = seed.length;
	notFound = true;
	while (notFound) {
		random.nextBytes(seed);

		// generating J with its top and bottom bits set
		KCDSAUtility.PRNG(seed, u_ab, A-B-4, md);

		u_ab[0] |= 0x80;
		u_ab[u_ab.length-1] |= 0x01;
		J = new BigInteger(1, u_ab);

		
		if (!J.isProbablePrime(40)) continue;

		// J is prime (with high probability)

		JJ = J.multiply(TWO);
		count = 0;
		// count runs from 1 to 0xFFFFFF; if no q passes, the outer loop draws a new seed and a new
		// j.
		while (++count < 0x1000000) {
			byte[] countBytesTemp = BigInteger.valueOf(count).toByteArray();
			byte[] countBytes = new byte[4];
			// For these counts toByteArray gives at most 4 bytes, which are right-aligned into a
			// 4-byte big-endian counter.
			System.arraycopy(countBytesTemp, 0, countBytes, 
					countBytes.length - countBytesTemp.length, 
					countBytesTemp.length);

			seed2 = new byte[seed.length + countBytes.length];
			System.arraycopy(seed, 0, seed2, 0, seed.length);
			System.arraycopy(countBytes, 0, seed2, seed.length, countBytes.length);

			KCDSAUtility.PRNG(seed2, u_b, B, md);
		
			u_b[0] |= 0x80; 
			u_b[u_b.length-1]|= 0x01;
			Q = new BigInteger(1, u_b);
			P = JJ.multiply(Q);
			P = P.add(ONE);

			// A 1792-bit j and a 256-bit q give a 2jq of 2048 or 2049 bits, so the length test
			// drops the 2049-bit cases.
			if (P.bitLength() <= A && Q.isProbablePrime(50) 
				&& P.isProbablePrime(50))
			{
				// P is at most A bits long, and
				// Q and P are prime (with high probability)
				notFound = false;
				break;
			}
		}
	}
}

private BigInteger generateG() {
// generate a
	BigInteger g = null;
	byte[] a = new byte[A / 8 - 1];
	do {
		random.nextBytes(a);
		
		g = new BigInteger(1, a);

	// calculate G = g^(2*J) mod P
		G = g.modPow(JJ, P);
		
	} while (G.equals(ONE));

	return G;
}

protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
	throws InvalidAlgorithmParameterException
{
	if (genParamSpec instanceof KCDSAGenParameterSpec) {
		A = ((KCDSAGenParameterSpec)genParamSpec).getPsize();
		B = ((KCDSAGenParameterSpec)genParamSpec).getQsize();
	String hashName=((KCDSAGenParameterSpec)genParamSpec).getHashAlg();
	if ( hashName != null ) {
		try {
          	  md = MessageDigest.getInstance(hashName , LordaraProvider.NAME);
        	}catch (Exception ex) {
          	  throw new RuntimeException(ex.getMessage());
        	}
	}
		this.random = random;
	} else {
		throw new InvalidAlgorithmParameterException(
			"inappropriate parameter specification");
	}
}


protected void engineInit(int size, SecureRandom random) {
	// Rounds up to a multiple of 8: 1020 becomes 1024 and selects 1024/160, while 1000 and any
	// other size except 2048 fall back to 2048/256.
	size = ((size + 7) >>> 3) * 8;

	switch(size) {
		case 1024:
			A = 1024;
			B = 160;
			break;
		case 2048:
			A = 2048;
			B = 256;
			break;
		default:
			A = 2048;
			B = 256;
	}

	this.random = random;
}
}
