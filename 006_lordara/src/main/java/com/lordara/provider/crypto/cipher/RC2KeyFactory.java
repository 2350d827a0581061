package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.spec.RC2KeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 *	CryptoX KeySpec Factory for RC2 algorithm. <br><br>
 *	Supported KeySpec formats are:<br>
 *	<UL>
 *	<LI> RC2KeySpec
 *	<LI> SecretKeySpec
 *	</UL>
 */
public class RC2KeyFactory extends SecretKeyFactorySpi {
	protected  SecretKey engineGenerateSecret(KeySpec keySpec) 
		throws InvalidKeySpecException {
		return engineGenerateSecretX(keySpec);
	}

	protected  com.lordara.cryptox.SecretKey engineGenerateSecretX(final KeySpec keySpec) 
		throws InvalidKeySpecException {
		
		// If the given key specification is RC2KeySpec one, create RC2Key directly.
		if (keySpec instanceof RC2KeySpec ) {
			// The RC2KeySpec key bytes are used directly, with no check of their length.
			return new RC2Key(((RC2KeySpec)keySpec).getKey());
		} else if (keySpec instanceof SecretKeySpec ){
			// A separate variable keeps the final parameter intact for the error message below.
			KeySpec kspec1 = (KeySpec)AutoJCE.toJCEX(keySpec);
			com.lordara.cryptox.spec.SecretKeySpec skspec = 
				(com.lordara.cryptox.spec.SecretKeySpec)kspec1;
		    // Any algorithm name containing "RC2" passes, case-sensitive, while engineTranslateKey
		    // requires exactly "RC2".
		    if(skspec.getAlgorithm().indexOf("RC2")==-1) {
				throw new InvalidKeySpecException( "SecretKeySpec not for RC2");
			} else if( !"RAW".equals(skspec.getFormat())) {
				throw new InvalidKeySpecException( "Unknown encoding format in KeySpec");
			} else {
				return new RC2Key(skspec.getEncoded());
			}
		}

		// A null keySpec fails here with NullPointerException.
		throw new InvalidKeySpecException(keySpec.getClass().getName() +
										  " not valid for RC2.");
	}

	/**
	 *	Get the underlying key from SecretKey. If SecretKey is not the instance of RC2Key or the specification is not supported, then it will throw the exception.<br><br>
	 *	Supported KeySpec formats are:
	 *	<UL>
	 *	<LI> RC2KeySpec
	 *	<LI> SecretKeySpec
	 *	</UL>
	 *	@param key SecretKey to be further specified.
	 *	@param keySpec KeySpec for the key properties.
	 *	@return KeySpec for the key that will be generated.
	 *	@throws InvalidKeySpecException when the given <i>key</i> is not instance of RC2Key.
	 */
	protected  KeySpec engineGetKeySpec(com.lordara.cryptox.SecretKey key, Class keySpec) throws InvalidKeySpecException {
		if (key instanceof RC2Key) {
			// A SecretKeySpec request is checked before RC2KeySpec.
			if (com.lordara.cryptox.spec.SecretKeySpec.class.isAssignableFrom(keySpec))
				return new com.lordara.cryptox.spec.SecretKeySpec(key.getEncoded(), "RC2") ;
		    else if(RC2KeySpec.class.isAssignableFrom(keySpec)) {
				try {
					// The RC2KeySpec constructor may reject the bytes; that rejection is rethrown
					// as InvalidKeySpecException.
					return new RC2KeySpec(key.getEncoded());
				} catch (InvalidKeyException e) {
					throw new InvalidKeySpecException(e.toString());
				}
			}
		}
		throw new InvalidKeySpecException("not implemented");
	}

	protected  SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
		// Only the exact, case-sensitive name "RC2" is accepted.
		if(!key.getAlgorithm().equals("RC2"))
			throw new InvalidKeyException("not a RC2 key");
		return new RC2Key(key.getEncoded());
	}

	protected  com.lordara.cryptox.SecretKey engineTranslateKey(com.lordara.cryptox.SecretKey key) throws InvalidKeyException {
		if(!key.getAlgorithm().equals("RC2"))
			throw new InvalidKeyException("not a RC2 key");
		return new RC2Key(key.getEncoded());
	}
}
