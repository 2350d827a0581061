package com.lordara.provider.crypto.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.params.RC2Parameters;

/**
 * RC2 (RFC 2268) core: the ECB/NoPadding engine, computed by Bouncy Castle's
 * RC2Engine. An RC2ParameterSpec gives the effective key bits and the IV;
 * without it the effective key bits are the key length.
 */
public class RC2 extends BlockCipher {
	private int effectiveKeyBits;

	public RC2() {
		super(new RC2Engine(), new RC2Engine());
	}

	protected void _engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		effectiveKeyBits = 0;
		if (params instanceof RC2ParameterSpec) {
			RC2ParameterSpec spec = (RC2ParameterSpec) params;
			effectiveKeyBits = spec.getEffectiveKeyBits();
			params = (spec.getIV() == null) ? null : new IvParameterSpec(spec.getIV());
		}
		super._engineInit(opmode, key, params, random);
	}

	protected void setKey(Key key) throws InvalidKeyException {
		if (effectiveKeyBits == 0)
			super.setKey(key);
		else
			setKey(new RC2Parameters(key.getEncoded(), effectiveKeyBits));
	}
}
