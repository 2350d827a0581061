/*
 * Produces KCDSA key pairs. The private value x is derived from random seeds through
 * KCDSAUtility.PRNG and the chosen digest, and the public value is y = g^(x^-1 mod q) mod p.
 * Domain parameters come either from initialize with a KCDSAParameterSpec or from the provider's
 * KCDSA AlgorithmParameterGenerator at the set modulus length, and their hash name picks the
 * digest. The seeds XKEY and OURI are kept in fields and handed to the private key. Each pair is
 * signed and verified once before it is returned.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.md.HAS160;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.DigestException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;

public 
class KCDSAKeyPairGenerator extends KeyPairGenerator {
	int modlen;	// bit length of modulus
	/**
	 * Set by both size-based initialize methods and never cleared, so from then on every
	 * generateKeyPair call builds fresh p, q and g.
	 */
	boolean genParam;
	SecureRandom random;
	BigInteger P, Q, G;

	// Seed values used to derive the private value X
	byte[] XKEY;
	byte[] OURI;
	/**
	 * Chosen by the parameters' hash name, either in initialize with a spec or during parameter
	 * generation; generateX relies on it being set.
	 */
	MessageDigest md = null;
	int mdLen;
	static Class parameterSpecClassCache;

public KCDSAKeyPairGenerator() {
	super("KCDSA");
	modlen = 2048;	// default modulus bit-length
}


public KeyPair generateKeyPair() {
	BigInteger X, Y;
	KCDSAPrivateKeyImpl privkey;
	KCDSAPublicKeyImpl pubkey;
	KeyPair kp;

	// set running PRNG if random has not been initialized
	if (random == null) random = new SecureRandom();

	// generate p, q, and g if parameters are not set by the caller.
	if ((P == null || Q == null || G == null) || genParam) {
		AlgorithmParameterGenerator apg;
		try {
			apg = AlgorithmParameterGenerator.getInstance("KCDSA", 
										  LordaraProvider.NAME);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("Lordara Provider is not properly intalled");
		} catch (NoSuchProviderException e) {
			throw new IllegalStateException("Lordara Provider is not properly intalled");
		}
		apg.init(modlen, random);
		try {
			KCDSAParameterSpec spec = (KCDSAParameterSpec)
				apg.generateParameters().getParameterSpec(
				parameterSpecClassCache == null ? (parameterSpecClassCache = classForName("com.lordara.provider.crypto.spec.KCDSAParameterSpec")) : parameterSpecClassCache);
			P = spec.getP();
			Q = spec.getQ();
			G = spec.getG();
			md = MessageDigest.getInstance(spec.getHashName(), LordaraProvider.NAME);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	try{
		X = generateX(random, Q);
		Y = generateY(G, X, P, Q);
		privkey = new KCDSAPrivateKeyImpl(X, Y, P, Q, G, XKEY, OURI);
		pubkey = new KCDSAPublicKeyImpl(Y, P, Q, G);
		kp = new KeyPair(pubkey, privkey);
		// A failed self-test throws KSXRuntimeException out of generateKeyPair instead of
		// returning the pair.
		testPairWiseConsistencyTest(kp);
		return kp;
	}catch(InvalidKeyException e){
		throw new RuntimeException(e.getMessage());
	}
	catch(DigestException e){
		throw new RuntimeException(e.getMessage());
	}
}

/*
  Generate X value.
 */
private BigInteger generateX (SecureRandom sr, BigInteger Q) throws DigestException {
	BigInteger X;
	// Sizes follow q: a 256-bit q gives 32-byte XKEY, XSEED and XVAL, and a 160-bit q gives 20
	// bytes. OURI is always 160 random bytes.
	int xLen = Q.bitLength() / 8;
	XKEY = new byte[xLen];
	OURI = new byte[160];
	byte[] XSEED = new byte[xLen];
	byte[] XVAL = new byte[xLen];

	sr.nextBytes(XKEY);
	sr.nextBytes(OURI);
	
	// XSEED = PRNG(OURI)
	md.reset();
	KCDSAUtility.PRNG(OURI, XSEED, Q.bitLength(), md);

	BigInteger biXKEY = new BigInteger(1, XKEY);
	BigInteger biXSEED = new BigInteger(1, XSEED);
	BigInteger pow2b = new BigInteger( new String ("2"));

	// XVAL = (XKEY + XSEED) mod 2^b, where b is the bit length of q, so the sum wraps to b bits.
	BigInteger biXVAL = (biXKEY.add(biXSEED)).mod(pow2b.pow(Q.bitLength()));

	// XVAL = PRNG(num2str(XVAL))
	KCDSAUtility.PRNG(Hex.removeZero(biXVAL.toByteArray()), XVAL, Q.bitLength(), md);
	
	// x' = str2num(XVAL)
	BigInteger xDash = new BigInteger(1, XVAL);

	// x = x' mod Q
	X = xDash.mod(Q);
	return X;
}

/*
  Derives X from the HAS-160 compression of the given block, reduced mod Q.
 */

private BigInteger generateX(int[] iv, BigInteger Q) {

	int [] u = { 0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0 } ;

	// The five fixed words are the starting chaining state, which one HAS160 block pass over the
	// given block updates in place.
	HAS160.processBlock(u, iv);

	int[] X = u;
	byte [] bytesX = new byte [X.length * 4]; //20 bytes
	for ( int i = 0; i < X.length; i ++ ) {
		int j = X[i];
		for ( int k = 0; k < 4; k++){
			// Each 32-bit word is written big-endian, so word i fills bytes 4i to 4i+3 of the
			// 20-byte string.
			bytesX[ i * 4 +k ] = ( byte ) ( j >>> ( 24 - ( k * 8 ) ) );
		}
	}
	return new BigInteger(1, bytesX).mod(Q);
}


public BigInteger generateY (BigInteger G, BigInteger X, BigInteger P, BigInteger Q) {
	//y = g^( x^-1 mod q ) mod p 
	BigInteger x_inv = X.modInverse(Q);
	// modInverse throws ArithmeticException if X is not invertible mod q, for instance when X is
	// 0.
	return G.modPow(x_inv, P);
}


public void initialize(int keysize) {
	// Only the size is recorded here; parameters and digest are produced later, in
	// generateKeyPair.
	modlen = keysize;
	genParam = true;
	random = new SecureRandom();
}


public void initialize(int keysize, SecureRandom random) {
	modlen = keysize;
	genParam = true;
	this.random = random;
}


public void initialize(AlgorithmParameterSpec params, SecureRandom random)
	throws InvalidAlgorithmParameterException 
{
	if (!(params instanceof KCDSAParameterSpec))
		throw new InvalidAlgorithmParameterException();

	// With genParam false, later pairs share these p, q and g instead of generating new ones.
	genParam = false;
	KCDSAParameterSpec spec = (KCDSAParameterSpec)params;
	P = spec.getP();
	Q = spec.getQ();
	G = spec.getG();

	String hashName=spec.getHashName();
	try {
	  md = MessageDigest.getInstance(hashName, LordaraProvider.NAME);
	    mdLen = md.getDigestLength();
	} catch (Exception ex) {
	  throw new RuntimeException(ex.getMessage());
	}

	// A null random is tolerated, because generateKeyPair then creates its own SecureRandom.
	this.random = random;
}
/*
 * Signs and verifies a fixed message to check that the key pair matches.
 */
void testPairWiseConsistencyTest(KeyPair keypair) {
	try {
		// The check always uses SHA256withKCDSA from this provider, whatever digest was used to
		// derive x.
		byte[] msg = "0123456789abcdef".getBytes();
		PublicKey pubkey 		= keypair.getPublic();
		PrivateKey privkey 	= keypair.getPrivate();
		Signature sign = Signature.getInstance("SHA256withKCDSA", LordaraProvider.NAME);
		sign.initSign(privkey);
		sign.update(msg);
		byte[] signature = sign.sign();

		sign.initVerify(pubkey);
		sign.update(msg);
		if (!sign.verify(signature))
			throw new KSXRuntimeException("pair-wise consistency test fail.(sign verify fail)");
	} catch (KSXRuntimeException ksxre) {
		// Caught first so that the test's own failure is rethrown unchanged rather than wrapped as
		// an internal error.
		throw ksxre;
	} catch (Exception e) {
		throw new KSXRuntimeException("Internal Error in pair-wise consistency test",e);
	}
}

static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
}
}
