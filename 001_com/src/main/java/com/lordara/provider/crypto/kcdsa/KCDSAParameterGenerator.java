/*
 * Generates KCDSA domain parameters through the AlgorithmParameterGeneratorSpi hooks. engineInit
 * sets the bit sizes of P (A) and Q (B) and the random source. engineGenerateParameters then runs
 * generatePandQ, followed by generateG, which reads the P and JJ left in fields. Candidate numbers
 * come from PRNG, which expands a seed by hashing it with HAS160. The finished P, Q, G and J, plus
 * the seed and counter, go into a KCDSAParameterSpec wrapped in AlgorithmParameters.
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

/**
 *
 * This class generate a set of PQG parameters for the KCDSA algorithm.
 *
 */

public class KCDSAParameterGenerator extends AlgorithmParameterGeneratorSpi 
{
	static BigInteger ONE = BigInteger.valueOf(1);
	static BigInteger TWO = BigInteger.valueOf(2);
	static BigInteger TEN = BigInteger.valueOf(10);

	// bit length of P
	int A;

	// bit length of Q
	int B;      

	/**
	 * big prime
	 */
	BigInteger P;

	/**
	 * prime factor of P-1
	 */
	BigInteger Q;	

	/**
	 * G = g**(2J) mod P
	 */
	BigInteger G;	

	/**
	 * J = (P-1)/(2Q)
	 */
	BigInteger J;

	/**
	 * J * 2
	 */
	BigInteger JJ;

	/**
	 * Random seed of B/8 bytes and the inner-loop counter that produced Q; both are exported in
	 * the spec alongside P, Q, G and J.
	 */
	byte [] seed;
	int count;
	SecureRandom random;

	MessageDigest md = null;
	/**
	 * Defaults to a 1024-bit P and a 160-bit Q; the digest must come from this provider, and any
	 * failure to get it is rethrown unchecked.
	 */
	public KCDSAParameterGenerator(){
		super();

		this.A = 1024;
		this.B = 160;

		try{
			md = MessageDigest.getInstance("HAS160", LordaraProvider.NAME);
		}
		catch(Exception ex){
			throw new RuntimeException(ex.getMessage());
		}
	}

	/*
	 *	
	 *  MASK[0] = 0xFF, MASK[1] = 0x7F, MASK[2] = 0x3F... 
	 *  the leading byte of a big-endian number is bit-anded with one of
	 *  these to keep only the wanted number of bits.
	 */
	static final byte MASK [] = {
			(byte) 0xFF, 0x7F, 0x3F, 0x1F, 0x0F, 0x07, 0x03, 0x01
	};

	/**
	 * Scratch 20-byte digest block for PRNG's last, partial block; it is instance state reused on
	 * every call.
	 */
	byte tblk[] = new byte [20];

	/**
	 * Fills buf with bits pseudo-random bits, right-aligned. Each full 160-bit block i is HAS160(s
	 * || i), written from the end of buf backwards; the top r bits come from the low bytes of
	 * HAS160(s || k), masked to r mod 8 bits. For bits = 860: k = 5 and r = 60, so five blocks
	 * fill buf[8..107], then 8 bytes go to buf[0..7], and MASK[4] = 0x0F clears the top 4 bits of
	 * buf[0]. buf needs at least 20k + lastBytes bytes.
	 */
	private void PRNG(byte s [], byte buf [], int bits) throws DigestException
	{
		int k = bits / 160;
		int r = bits % 160;
		int i;
		int lastBytes;

		if( r % 8 != 0 ){
			lastBytes = r / 8 + 1;
		}
		else{
			lastBytes = r / 8 ;
		}
		// digest(...) also resets md, so each block starts from a fresh hash state.
		for( i = 0; i < k ; i ++ ){
			md.update( s );
			md.update( (byte) i );
			md.digest(buf, buf.length - 20*(i+1), 20);
		}

		md.update( s );
		md.update( (byte) k );
		md.digest(tblk, 0, 20);
		// For B = 160, r = 0 and lastBytes = 0, so this block is hashed but nothing is copied, and
		// MASK[0] leaves buf[0] unchanged.
		System.arraycopy(tblk, 20 - lastBytes, buf, 0, lastBytes);

		buf[0] &= MASK [r % 8];
	}

	protected AlgorithmParameters engineGenerateParameters()
	{
		try{
			// Clears any partial hash state before generation starts.
			md.reset();

			generatePandQ();
			generateG();
			AlgorithmParameterSpec s = new KCDSAParameterSpec (P, Q, G, J, seed, count);
			// Clears the result fields so the instance keeps no copy of these parameters; JJ and
			// random are kept.
			P = null;
			Q = null;
			G = null;
			J = null;
			seed = null;
			count = -1;
			AlgorithmParameters ap = AlgorithmParameters.getInstance("KCDSA");
			ap.init (s);
			return ap;
		}catch (Exception ex){
			// Any failure, including a missing KCDSA parameters service, surfaces as this
			// unchecked exception with the cause dropped.
			throw new RuntimeException("Failed to generate KCDSA parameters");
		}
	}

	/**
	 * Searches for P = 2JQ + 1 with J and Q both prime, J of A - B bits and Q of B bits. The outer
	 * loop draws a fresh seed and derives J. The inner loop appends a 4-byte counter to the seed
	 * and derives Q candidates until P fits in A bits and both Q and P pass isProbablePrime(80).
	 * Leaves P, Q, J, JJ, seed and count set for generateG and the caller.
	 */
	public void generatePandQ() throws DigestException
	{
		if( this.random == null )
			this.random = new SecureRandom();

		this.seed = new byte [this.B / 8];
		byte [] u_ab = new byte [(this.A - this.B) / 8];
		byte [] u_b = new byte [this.B / 8];
		byte [] seed2 = new byte [seed.length + 4];

		int i;
		int cIdx = seed.length;

		boolean notFound = true;
		while( notFound )
		{		
			this.random.nextBytes(seed);
			PRNG( seed, u_ab, A - B - 4 );
			// Forces J to full length and odd; the top bit is set here even though PRNG filled
			// only A - B - 4 bits.
			u_ab[0] |= 0x80;
			u_ab[u_ab.length-1] |= 0x01;

			J = new BigInteger (1, u_ab);

			if(! J.isProbablePrime(80)) continue;
			else{
				JJ = J.multiply(TWO);

				count = 0;
				System.arraycopy( seed, 0, seed2, 0, seed.length );
				seed2[ cIdx ] = 0;
				seed2[ cIdx + 1 ] = 0;
				seed2[ cIdx + 2 ] = 0;
				seed2[ cIdx + 3 ] = 0;
				while(true)
				{
					// After 4 * 1024 * 1024 Q candidates for one J, the inner loop gives up and
					// the outer loop starts over with a new seed and J.
					if( ++count <= 4 * 1024 * 1024 ){
						// increment the big-endian counter appended to the seed
						for( i = cIdx + 3; i >= cIdx; i-- ){
							if( ++seed2[i] != 0 ){
								break;
							}
						}
						PRNG( seed2, u_b, B );
						u_b[0] |= 0x80;
						u_b[u_b.length-1] |= 0x01;
						Q = new BigInteger( 1, u_b );
						P = JJ.multiply(Q);
						P = P.add(ONE);
						// With J at A - B bits and Q at B bits, 2JQ + 1 has A or A + 1 bits, so
						// the length check drops the too-long cases.
						if( P.bitLength() <= A && Q.isProbablePrime( 80 ) && P.isProbablePrime( 80 ) ){
							notFound = false;
							break;
						}
					}
					else{
						break;
					}
				}	
			}
		}
	}

	/**
	 * choose arbitrary number g, compute G = g**(2J) mod p
	 * @return G value
	 */
	private BigInteger  generateG()
	{
		// g has at most A - 8 bits; raising it to 2J modulo P maps it into the subgroup of order
		// Q, and a result of 1 is redrawn. Needs P, JJ and random from generatePandQ.
		BigInteger g = null;
		byte[] a = new byte[this.A/8 - 1];
		do
		{
			this.random.nextBytes(a);
			g = new BigInteger(1, a);
			G = g.modPow (JJ, P);

		} while (G.compareTo (ONE) == 0);
		return G;
	}


	/**
	 * Takes the P and Q sizes from the spec without checking them; a null random is replaced by a
	 * new SecureRandom in generatePandQ.
	 */
	protected void engineInit (AlgorithmParameterSpec genParamSpec,
			SecureRandom random)
	throws InvalidAlgorithmParameterException
	{
		if(genParamSpec instanceof KCDSAGenParameterSpec)
		{
			this.A = ((KCDSAGenParameterSpec)genParamSpec).getPsize();
			this.B = ((KCDSAGenParameterSpec)genParamSpec).getQsize();
			this.random = random;
		}
		else
			throw new InvalidAlgorithmParameterException 
			("inappropriate parameter specification");
	}

	/**
	 * Q is fixed at 160 bits. Sizes that differ from 1024 by a multiple of 256 are kept, so 2048
	 * stays 2048 while 1500 becomes 1024.
	 */
	protected void engineInit (int size, SecureRandom random) 
	{
		this.A = size;
		this.B = 160;
		this.random = random;

		//When inappropriate formatted size is arrived, this method 
		// sets size value 1024.
		if( (this.A - 1024) % 256 != 0 )
		{
			this.A = 1024;
		}
	}

}
