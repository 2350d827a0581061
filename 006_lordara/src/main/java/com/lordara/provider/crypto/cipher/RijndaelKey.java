package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Zeroizable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.crypto.SecretKey;

/**
 * RijndaelKey is an object for key representation of Rijndael algorithm
 * which is implementation of key in RAW format.
 *
 * @see SecretKey
 */
public class RijndaelKey implements Zeroizable,
	SecretKey, com.lordara.cryptox.SecretKey, Externalizable
{
  /**
   * Null for instances made by the no-arg constructor until readExternal fills it.
   */
  private byte[] key;

  /**
   * Externalizable deserialization requires this public no-arg constructor.
   */
  public RijndaelKey() {}

  public RijndaelKey(byte[] raw) {
    // Copies raw so later changes to the caller's array do not reach the key.
    key = new byte[raw.length];
    System.arraycopy(raw, 0, key, 0, raw.length);
  }
  /**
   * Returns the standard algorithm name for this key.
   * For example, "DES" would indicate that this key is a DES key.
   *
   * @return the name of the algorithm associated with this key.
   */
  public String getAlgorithm() { return "Rijndael"; }

  /**
   * Returns the name of the primary encoding format of this key,
   * or null if this key does not support encoding.
   *
   * @return "RAW"
   */
  public String getFormat() { return "RAW"; }

  /**
   * Returns the key in its primary encoding format.
   * @return a copy of the raw key bytes.
   */
  public byte[] getEncoded() {
	return (byte[]) key.clone();
  }

  public void writeExternal(ObjectOutput out)
    throws IOException
  {
    // The length goes out as a single byte (low 8 bits), matching the single read() in
    // readExternal. A key must be under 256 bytes to round-trip.
    out.write(key.length);
    out.write(key);
  }

  public void readExternal(ObjectInput in)
    throws IOException
  {
    int len = in.read();
    key = new byte[len];
    in.readFully(key, 0, len);
  }

  /**
   * Wipes this key.
   */
  public void zeroize()
  {
    int len = key.length;
    // Overwrites in place, so getEncoded afterwards returns zeros of the same length.
    for(int i = 0; i < len; i++) key[i] = 0;
  }
}
