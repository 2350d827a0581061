/*
 * Represents a Diffie-Hellman private key as the value x plus its group parameters, serialised as
 * a PKCS#8 PrivateKeyInfo. The value constructors mark the encoding stale. The byte constructor
 * parses the key info, checks the algorithm identifier, decodes the parameters through the
 * provider's DH AlgorithmParameters, and reads x as a DER INTEGER. getEncoded rebuilds the key
 * info when it is stale, then reuses it. equals accepts any DHPrivateKey with the same P, G and X.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.interfaces.DHPrivateKey;
import com.lordara.cryptox.spec.DHParameterSpec;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class DHPrivateKeyImpl implements DHPrivateKey {
	private BigInteger privateValue;
	private DHParameterSpec params;
	private PrivateKeyInfo keyInfo;
	/**
	 * encodingStale is true when keyInfo does not yet hold an encoding of privateValue and params;
	 * getEncoded rebuilds the key info in that case.
	 */
	private boolean encodingStale;
	private static Class paramSpecClass;

	public DHPrivateKeyImpl() {
		keyInfo = new PrivateKeyInfo();
		encodingStale = false;
	}

	public DHPrivateKeyImpl(final BigInteger privateValue, final BigInteger P, final BigInteger G, final int exponent) throws InvalidKeyException {
		keyInfo = new PrivateKeyInfo();
		this.privateValue = privateValue;
		params = new DHParameterSpec(P, G, exponent);
		encodingStale = true;
	}

	public DHPrivateKeyImpl(final BigInteger privateValue, final BigInteger P, final BigInteger G) throws InvalidKeyException {
		keyInfo = new PrivateKeyInfo();
		this.privateValue = privateValue;
		params = new DHParameterSpec(P, G, 0);
		encodingStale = true;
	}

	public DHPrivateKeyImpl(final byte[] encoded) throws InvalidKeyException {
		try {
			keyInfo = new PrivateKeyInfo(encoded);

			// Only key info carrying this algorithm identifier is accepted.
			if (!keyInfo.getAlgorithm().equals("1.2.840.10046.2.1")) {
				throw new InvalidKeyException("this algorithm is not DH");
			}

			final AlgorithmParameters algParams = AlgorithmParameters.getInstance("DH", LordaraProvider.NAME);
			algParams.init(keyInfo.getParameters());

			params = (DHParameterSpec)algParams.getParameterSpec((paramSpecClass == null ? (paramSpecClass = loadClass("com.lordara.cryptox.spec.DHParameterSpec")) : paramSpecClass));

			// The private-key octets hold x as a DER INTEGER. encodingStale is set even though
			// keyInfo came from the input, so the first getEncoded re-encodes the key from x and
			// params.
			privateValue = new DERDecoder(keyInfo.getPrivateKey()).decodeInteger();
			encodingStale = true;

		} catch (final Exception ie) {		
			throw new InvalidKeyException(ie.toString());
		}
	}

	public final javax.crypto.spec.DHParameterSpec getParams() {
		return params;
	}
	public final BigInteger getX() {
		return privateValue;
	}
	public final String getAlgorithm() {
		return "DH";
	}
	public final String getFormat() {
		return "PKCS#8";
	}

	public final byte[] getEncoded(){
		try {
			if (!encodingStale) {
				return keyInfo.getEncoded();
			} else {
				// Encodes params, stores them with the algorithm identifier, and DER-encodes x as
				// the private-key octets. Clearing encodingStale afterwards lets later calls
				// return keyInfo's encoding directly.
				final AlgorithmParameters algParams = AlgorithmParameters.getInstance("DH", LordaraProvider.NAME);
				algParams.init(params);

				keyInfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.10046.2.1", algParams.getEncoded()));

				final DEREncoder encoder = new DEREncoder();
				encoder.encodeInteger(privateValue);
				final byte[] privateKey = encoder.toByteArray();
				keyInfo.setPrivateKey(privateKey);

				final byte[] ret = keyInfo.getEncoded();

				encodingStale = false;
				return ret;
			}	
		} catch (final Exception ie) {
			ie.printStackTrace();
			return null;
		}	
	}

	public final boolean equals(final Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof DHPrivateKey))
			return false;
		final DHPrivateKey other = (DHPrivateKey) obj;
		// check if P, G, privateValue are same
		final javax.crypto.spec.DHParameterSpec p = other.getParams();
		// Equality needs matching P, G and X. L is not compared, so keys that differ only in L are
		// equal.
		if (!params.getP().equals(p.getP()))
			return false;
		if (!params.getG().equals(p.getG()))
			return false;
		return privateValue.equals(other.getX());
	}

	/**
	 * The hash uses X alone, which agrees with equals because equal keys share X.
	 */
	public final int hashCode() {
		if (privateValue == null)
			return 0;
		return privateValue.hashCode();
	}

	private static Class loadClass(final String name) {
		try {
			return Class.forName(name);
		} catch (final ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
