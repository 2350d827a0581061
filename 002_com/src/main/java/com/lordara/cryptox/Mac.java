/*
 * Wraps a MacSpi engine taken from the installed security providers and blocks update and doFinal
 * until init has run. getInstance reads the provider property "Mac.<algorithm>", loads that class
 * by reflection and instantiates it as the engine. Callers must call init first, and can then feed
 * bytes with update and finish with doFinal. The init flag is the only state kept here; reset
 * leaves it as it is.
 */
package com.lordara.cryptox;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

public class Mac {
	private MacSpi macSpi;
	private Provider provider;
	private String algorithm;
	private boolean isInit;
	/**
	 * A new instance starts uninitialized, so update and doFinal throw IllegalStateException until
	 * init succeeds.
	 */
	protected Mac(MacSpi macSpi,Provider provider,String algorithm){
		this.macSpi = macSpi;
		this.provider = provider;
		this.algorithm = algorithm;
		this.isInit = false;
	}
	public final static Mac getInstance(String algorithm) 
		throws NoSuchAlgorithmException{
		Provider[] prov = Security.getProviders();
		MacSpi mac;
		// first provider that can instantiate "Mac.<algorithm>" wins
		for (int i=0;i<prov.length;i++){
			try{
				// If a provider lacks the property, Class.forName gets null and throws. That
				// exception, and any load, cast or constructor failure, is caught below, so the
				// loop moves on to the next provider.
				mac = (MacSpi)Class.forName(prov[i]
					.getProperty("Mac." + algorithm)).newInstance();
				return new Mac(mac,prov[i],algorithm);
			} catch (Exception e) {
				continue;
			}
		}
		// Reached when no providers are installed or none could build an engine for the name.
		throw new NoSuchAlgorithmException("No Such Mac algorithm");
	}
	public final static Mac getInstance(String algorithm,String provider)
		throws NoSuchAlgorithmException, NoSuchProviderException{
		Provider prov = Security.getProvider(provider);
		if (prov==null) throw new NoSuchProviderException("No Such Provider");
		MacSpi mac;
		try{
			mac = (MacSpi)Class.forName(prov
					.getProperty("Mac." + algorithm)).newInstance();
			return new Mac(mac,prov,algorithm);
		}catch (Exception e) {
			throw new NoSuchAlgorithmException("No Such Mac algorithm");
		}
	}
	public final Provider getProvider() {
		return provider;
	}
	public final String getAlgorithm() {
		return algorithm;
	}
	public final void init(Key key) throws InvalidKeyException{
		try{
			// Null parameters are passed. An engine that requires parameters reports
			// InvalidAlgorithmParameterException, which is rethrown as InvalidKeyException because
			// this overload declares only that exception.
			macSpi.engineInit(key,null);
			// The flag is set only after engineInit returns normally, so a failed init leaves the
			// previous state.
			isInit = true;
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException("Mac need some parameter:"+e.toString());
		}
	}
	public final void init(Key key, AlgorithmParameterSpec params) 
	throws InvalidKeyException, InvalidAlgorithmParameterException{
		macSpi.engineInit(key,params);
		isInit = true;
	}
	public final void update(byte input) throws IllegalStateException{
		if(!isInit) throw new IllegalStateException("Mac is not initialized");
		macSpi.engineUpdate(input);
	}
	public final void update(byte[] input) throws IllegalStateException{
		if(!isInit) throw new IllegalStateException("Mac is not initialized");
		if (input==null) throw new IllegalArgumentException("input is null");
		macSpi.engineUpdate(input,0,input.length);
	}
	public final void update(byte[] input, int offset, int length) 
	throws IllegalStateException{
		if(!isInit) throw new IllegalStateException("Mac is not initialized");
		// Example: with an input length of 10, offset 8 and length 4, 8+4=12 > 10, so the call is
		// rejected.
		if (offset+length > input.length) throw new IllegalArgumentException("length is too long");
		if (input==null) throw new IllegalArgumentException("input is null");
		if (length<0) throw new IllegalArgumentException("length is negative");
		if (offset<0) throw new IllegalArgumentException("offset is negative");
		macSpi.engineUpdate(input,offset,length);
	}
	public final byte[] doFinal() throws IllegalStateException{
		if(!isInit) throw new IllegalStateException("Mac is not initialized");
		return macSpi.engineDoFinal();
	}
	public final void doFinal(byte[] output, int offset) throws IllegalStateException, ShortBufferException{
		if(!isInit) throw new IllegalStateException("Mac is not initialized");
		if (offset<0) throw new IllegalArgumentException("offset is negative");
		if (output==null) throw new IllegalArgumentException("output is null");
		byte[] result = macSpi.engineDoFinal();
		// Example: for an output of length 20, offset 4 and a 20-byte result, 4+20=24 > 20, so
		// ShortBufferException is thrown.
		if (output.length<offset+result.length)
			throw new ShortBufferException("output is too small");
		System.arraycopy(result,0,output,offset,result.length);
	}
	public final byte[] doFinal(byte[] input) throws IllegalStateException{	
		if(!isInit) throw new IllegalStateException("Mac is not initialized");
		if (input==null) throw new IllegalArgumentException("input is null");
		// One-shot form: the whole input is fed, then the engine finishes.
		macSpi.engineUpdate(input,0,input.length);
		return macSpi.engineDoFinal();
	}
	public final void reset() {
		// Does not check or change isInit.
		macSpi.engineReset();
	}
	public final Object clone() throws CloneNotSupportedException{
		// The copy is built through the constructor, so its isInit starts false and it needs init
		// before update or doFinal.
		if (macSpi instanceof Cloneable) 
			return new Mac((MacSpi)macSpi.clone(), provider, algorithm);
		else throw new CloneNotSupportedException();
	}
	public final int getMacLength() {
		return macSpi.engineGetMacLength();
	}
}
