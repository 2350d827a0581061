/*
 * Wraps a SecretKeyFactorySpi engine chosen from the installed providers and passes key
 * generation, key-spec extraction and key translation straight to it. Engines come from a static
 * getImplementation lookup that is given the algorithm, the service type "SecretKeyFactory" and
 * the provider. The stored provider and algorithm name are used only by the getters.
 */
package javax.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

public class SecretKeyFactory
{
	private SecretKeyFactorySpi secretKeyFactorySpi;
	private String algorithm;
	private Provider provider;
	protected SecretKeyFactory(SecretKeyFactorySpi secretKeyFactorySpi,Provider provider,String algorithm)
	{
		this.secretKeyFactorySpi = secretKeyFactorySpi;
		this.algorithm = algorithm;
		this.provider = provider;
	}
	public final static SecretKeyFactory getInstance(String algorithm) throws java.security.NoSuchAlgorithmException
	{
		Provider[] prov = Security.getProviders();
		SecretKeyFactorySpi skf;
		// first provider that supplies an implementation wins
		for(int i=0; i<prov.length; i++)
		{
			try{
				// Providers are tried in the order Security.getProviders returns them. Any
				// exception from the lookup or the cast skips that provider.
				skf = (SecretKeyFactorySpi)com.lordara.provider.crypto.LordaraProvider.getImplementation(
					algorithm, "SecretKeyFactory", prov[i]);
				return new SecretKeyFactory(skf,prov[i],algorithm);
			}catch(Exception e)
			{
				continue;
			}
		}
		// Reached when no providers are installed or none supplied an engine.
		throw new NoSuchAlgorithmException("No Such SecretKeyFactory algorithm");
	}
	public final static SecretKeyFactory getInstance(String algorithm, String provider) throws java.security.NoSuchAlgorithmException, java.security.NoSuchProviderException
	{
		Provider prov = Security.getProvider(provider);
		if(prov==null)throw new NoSuchProviderException("No Such Provider");
		SecretKeyFactorySpi skf;
		try{
			skf = (SecretKeyFactorySpi)com.lordara.provider.crypto.LordaraProvider.getImplementation(
				algorithm, "SecretKeyFactory", prov);
			return new SecretKeyFactory(skf,prov,algorithm);
		}catch(Exception e)
		{
			// Every lookup or cast failure is reported as NoSuchAlgorithmException and the cause
			// is dropped.
			throw new NoSuchAlgorithmException("No Such SecretKeyFactory algorithm");
		}
	}
	public final Provider getProvider()
	{
		return provider;
	}
	public final String getAlgorithm()
	{
		return algorithm;
	}
	public final SecretKey generateSecret(java.security.spec.KeySpec keySpec) throws java.security.spec.InvalidKeySpecException
	{
		// No checks are made here; the engine alone validates the spec and raises
		// InvalidKeySpecException.
		return secretKeyFactorySpi.engineGenerateSecret(keySpec);
	}
	public final java.security.spec.KeySpec getKeySpec(SecretKey key, Class keySpec) throws java.security.spec.InvalidKeySpecException
	{
		return secretKeyFactorySpi.engineGetKeySpec(key, keySpec);
	}
	public final SecretKey translateKey(SecretKey key) throws java.security.InvalidKeyException
	{
		return secretKeyFactorySpi.engineTranslateKey(key);
	}
}
