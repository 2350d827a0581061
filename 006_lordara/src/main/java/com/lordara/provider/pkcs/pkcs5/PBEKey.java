package com.lordara.provider.pkcs.pkcs5;

import com.lordara.cryptox.SecretKey;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Password-based symmetric key
 * <p>
 * Password-based encryption in PKCS#5 has no constraints on resulting key.
 */

public class PBEKey implements SecretKey, javax.crypto.SecretKey, Externalizable {

	private byte[] key;

	public PBEKey() {
	}

	/**
	 * Transformed raw bytes into password based symmetric key
	 */
	public PBEKey(byte[] key) {
		// The caller's array is copied, so later changes to it do not alter this key. A null
		// argument fails here.
		this.key = (byte[]) key.clone();
	}

	public String getAlgorithm() {
		return "PBE";
	}

	public String getFormat() {
		return "RAW";
	}

	public byte[] getEncoded() {
		return (byte[]) key.clone();
	}

	/**
	 * writeExternal and readExternal must stay in step: one length byte, then exactly that many
	 * raw key bytes.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.write((byte) key.length);
		out.write(key);
	}

	public void readExternal(ObjectInput in) throws IOException {
		int len = in.read();
		key = new byte[len];
		in.readFully(key, 0, len);
	}

}
