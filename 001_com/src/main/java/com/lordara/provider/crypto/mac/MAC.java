/*
 * Computes a MAC by chaining a block cipher in encrypt mode: each full block is XORed with the
 * previous cipher output and encrypted, and the final chained block, taken after zero-padding the
 * last block, is cut to macLength bytes. engineInit must run before any update, since it keys the
 * cipher and allocates the buffers.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.MacSpi;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.MacParameterSpec;
import com.lordara.util.Debug;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

public class MAC extends MacSpi
{
  private String algorithm = "DES";
  private Key key;
  private Cipher cip;
  /**
   * One reused byte array, so single-byte updates go through the array path.
   */
  private byte[] temp = new byte[1];
  /**
   * buffer holds the pending block with pos bytes filled; out is the chaining value, all zeros at
   * message start, so the first block is encrypted unchanged.
   */
  private byte[] buffer, out;
  private int pos, blocksize, macLength;

  public MAC(String alg, int blocksize, int macLength)
  {
    try
    {
      algorithm = alg;
      cip = Cipher.getInstance(algorithm, LordaraProvider.NAME);
    }
    catch(Exception e)
    {
    	Debug.err("MAC", algorithm + " is not installed");
    }
    this.blocksize = blocksize;
    // A MAC longer than a block is clamped: 10 with an 8-byte block gives 8.
    this.macLength = macLength > blocksize ? blocksize : macLength;
  }

  public MAC(String alg, int blocksize)
  {
    this(alg, blocksize, blocksize);
  }

  protected int engineGetMacLength()
  {
    return macLength;
  }

  protected void engineInit(Key key, AlgorithmParameterSpec params)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    if(params instanceof MacParameterSpec)
    {
      int m = (((MacParameterSpec)params).getMacLength());
      // Lengths outside 1 to blocksize are ignored, and the current length stays.
      if(m > 0 && m <= blocksize)
        macLength = m;
    }
    // mode 1: encrypt
    try { cip.init(1, key); }
    catch(Exception e) { throw new InvalidKeyException(e.toString()); }
    this.key = key;
    buffer = new byte[blocksize];
    out = new byte[blocksize];
    pos = 0;
  }

  private void setKey(Key key)
  {
    // mode 1: encrypt
    try { cip.init(1, key); }
    catch(Exception e) { e.printStackTrace(); }
  }

  protected void engineReset()
  {
    try {cip = Cipher.getInstance(algorithm); } catch(Exception e) {}
    setKey(key);
    out = new byte[blocksize];
    pos = 0;
  }

  protected void engineUpdate(byte input)
  {
    temp[0] = input;
    engineUpdate(temp, 0, 1);
  }

  protected void engineUpdate(byte[] input, int offset, int len)
  {
    int q = len + pos, r = 0, len2 = 0;
    // a full last block waits in the buffer: doFinal MACs it without a padding block
    if(q <= blocksize)
    {
      System.arraycopy(input, offset, buffer, pos, len);
      pos += len;
    }
    else
    {
      // With an 8-byte block, pos 5 and len 6: 3 bytes complete the block and it is encrypted,
      // then the recursion buffers the other 3, leaving pos 3.
      int copied = blocksize - pos;
      System.arraycopy(input, offset, buffer, pos, copied);
      byte[] tt = inputXor(buffer);
      out = cip.update(tt, 0, blocksize);
      len2 = len - copied;
      pos = 0;
      if(len2 > 0)
        engineUpdate(input, offset + copied, len2);
    }
  }

  private byte[] inputXor(byte[] input)
  {
    byte[] aa = new byte[blocksize];
    for(int i = 0; i < blocksize; i ++)
      aa[i] = (byte)(input[i] ^ out[i]);
    return aa;
  }

  protected byte[] engineDoFinal()
  {
    // Zero bytes fill the block; if pos already equals blocksize the array is empty, and an empty
    // message MACs one zero block.
    byte[] t = new byte[blocksize - pos];
    engineUpdate(t, 0, t.length);
    out = cip.update(inputXor(buffer), 0, blocksize);
    byte[] result = new byte[macLength];
    System.arraycopy(out, 0, result, 0, macLength);
    // the next message starts anew, as HMAC's does
    out = new byte[blocksize];
    pos = 0;
    return result;
  }
}
