/*
 * Generates Diffie-Hellman key pairs through the JCA KeyPairGenerator API. The initialize
 * overloads only record settings. A key size marks that fresh domain parameters must be made,
 * while a DHParameterSpec supplies p and g directly. generateKeyPair fills in defaults, asks the
 * provider's DH parameter generator for p and g when needed, draws a random private exponent x and
 * computes y = g^x mod p, wrapping both in this package's key classes.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

public class DHKeyPairGenerator extends KeyPairGenerator {   
	
    /**
     * When true, each generateKeyPair call makes new p and g even if earlier ones are held in the
     * fields below.
     */
    private boolean genParam;
    private int primeSize;
    private int exponentSize;
    private BigInteger p;
    private BigInteger g;
    private BigInteger y;
    private BigInteger x;
    private SecureRandom random;
    
    public DHKeyPairGenerator() {
    	super("DH");
    	this.genParam = false;
    	this.primeSize = 2048;
    	// Zero means no exponent length has been chosen yet; generateKeyPair then derives one from
    	// primeSize.
    	this.exponentSize = 0;
    }	

    public KeyPair generateKeyPair() {
    	
    	KeyPair keyPair = null;
    	
    	// With the default 2048-bit prime and no length set, x is drawn from 0 to 2^2047 - 1.
    	if (exponentSize == 0)
    	    this.exponentSize = primeSize - 1;

    	if (random == null)
    	    random = new SecureRandom();

    	// Parameters are made when none are held or after a key-size initialize; genParam is never
    	// cleared, so after that every call regenerates p and g.
    	if (p == null || g == null || genParam) try {
            AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("DH", LordaraProvider.NAME);
            apg.init(primeSize, random);
            AlgorithmParameters params = apg.generateParameters();
            // The DHParameterSpec class is looked up by name once and kept in the static field for
            // later calls.
            DHParameterSpec spec = (DHParameterSpec)params.getParameterSpec(dhParameterSpecClass == null ? (dhParameterSpecClass =
            					loadClass("javax.crypto.spec.DHParameterSpec")) : dhParameterSpecClass);
            p = spec.getP();
            g = spec.getG();
    	} catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("generator uninitialised");
    	} catch (InvalidParameterSpecException e) {
            throw new RuntimeException(e.getMessage());
        } catch (NoSuchProviderException e) {
            throw new IllegalStateException("Lordara Provider is not properly initialized");
        }

        x = new BigInteger(exponentSize, random);
        // For example, with p = 23, g = 5 and x = 6, y = 5^6 mod 23 = 15625 mod 23 = 8.
        y = g.modPow(x, p);

        // A failure building either key is printed, and null is returned instead of a pair.
        try {
            keyPair = new KeyPair(new DHPublicKeyImpl(y,p,g, exponentSize), new DHPrivateKeyImpl(x, p, g, exponentSize));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return keyPair;
    }

    public void initialize(int keySize) {
		primeSize = keySize;
		exponentSize = 0;
		random = new SecureRandom();
		genParam = true;
    }

    public void initialize(int keySize, SecureRandom random) {
		primeSize = keySize;
		exponentSize = 0;
		this.random = random;
		genParam = true;
    }

    /**
     * p and g from the spec are reused for every pair; the prime's bit length becomes primeSize
     * and the spec's L, possibly zero, becomes the exponent size.
     */
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
    	
    	if (! (params instanceof DHParameterSpec)) 
    	    throw new InvalidAlgorithmParameterException("Bad parameter spec");
    	
    	this.random = random;
    	
		p = ((DHParameterSpec)params).getP();
		g = ((DHParameterSpec)params).getG();
		genParam = false;
		primeSize = p.bitLength();
		exponentSize = ((DHParameterSpec)params).getL();
		
		// An L of zero passes and is later replaced by primeSize - 1; an L of 2048 or more for a
		// 2048-bit p is rejected.
		if (exponentSize != 0 && exponentSize >= primeSize)
		    throw new InvalidAlgorithmParameterException("Exponent must be smaller than modulus");
    
    }
    
    static Class dhParameterSpecClass = null;
    /**
     * Turns a missing class into the unchecked NoClassDefFoundError, so callers need no catch.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
