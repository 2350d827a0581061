/*
 * Computes an HMAC from two digests of the same algorithm from the Lordara provider. mdi computes
 * the inner hash of ipad plus the message, and mdo computes the outer hash of opad plus the inner
 * result. engineInit builds both 64-byte pads from the key and feeds them in. Update calls go only
 * to mdi, and engineDoFinal chains the inner digest into mdo. After each final or reset the pads
 * are fed in again, so the same key serves the next message without another init.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.MacSpi;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

/** 메시지를 해싱하는데 사용되는 알고리즘 */
public class HMAC extends MacSpi
{
  public static String algorithm = "SHA";

  private byte[] key, ipad = new byte[64], opad = new byte[64], buffer;
  private MessageDigest mdi, mdo;
  private boolean isInit = false;

  public HMAC(String alg)
  {
    algorithm = alg;

    try
    {
      mdi = MessageDigest.getInstance(algorithm, LordaraProvider.NAME);
      mdo = MessageDigest.getInstance(algorithm, LordaraProvider.NAME);
    }
    catch(Exception e)
    { throw new RuntimeException(algorithm + " is not installed"); }
    buffer = new byte[mdo.getDigestLength()];
  }

  protected int engineGetMacLength()
  {
    return mdo.getDigestLength();
  }

  protected void engineInit(Key key, AlgorithmParameterSpec params)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    // Clearing isInit first makes engineReset zero both pads, so no bytes from an earlier, longer
    // key stay behind a shorter new one.
    isInit = false;
    engineReset();

    if(key == null)
      throw new InvalidKeyException("hmac key is null");

    if(key instanceof HMACKey || key instanceof SecretKeySpec 
       || key instanceof javax.crypto.spec.SecretKeySpec || key instanceof SecretKey || key instanceof com.lordara.cryptox.SecretKey)
    {
      this.key = key.getEncoded();
      setKey(this.key);
    }
    else
      throw new InvalidKeyException("not hmac key");

    isInit = true;
  }

  private void setKey(byte key[])
  {
    // Keys longer than the 64-byte block are hashed first. Shorter keys fill the front of each
    // pad: for example, a 20-byte key leaves bytes 20 to 63 at zero before the XOR.
    if(key.length > 64)
    {
      try
      {
        MessageDigest md = MessageDigest.getInstance(mdi.getAlgorithm());
        md.update(key);
        key = md.digest();
      }
      catch(Exception e) {}
    }

    System.arraycopy(key, 0, ipad, 0, key.length);
    System.arraycopy(key, 0, opad, 0, key.length);

    for(int i = 0; i < 64; i++)
    {
      ipad[i] ^= 0x36;
      opad[i] ^= 0x5c;
    }
    mdi.update(ipad);
    mdo.update(opad);
  }

  protected void engineReset()
  {
    mdi.reset();
    mdo.reset();
    if(isInit)
    {
      mdi.update(ipad);
      mdo.update(opad);
      return;
    }
    for(int i = 0; i < 64; i++)
      ipad[i] = opad[i] = (byte)0;
  }

  protected void engineUpdate(byte input)
  {
    if(!isInit)
      throw new IllegalStateException("MAC not initialized.");
    mdi.update(input);
  }

  protected void engineUpdate(byte[] input, int offset, int len)
  {
    if(!isInit)
      throw new IllegalStateException("MAC not initialized.");
    mdi.update(input, offset, len);
  }

  protected byte[] engineDoFinal()
  {
    if(!isInit)
      throw new IllegalStateException("MAC not initialized.");
    try
    {
      // The inner digest is written into buffer, which the constructor sized to the digest length
      // of the same algorithm.
      mdi.digest(buffer, 0, buffer.length);
      mdo.update(buffer);
      byte[] outterPadded = mdo.digest();
      mdi.update(ipad);
      mdo.update(opad);
      return outterPadded;
    }
    catch(Exception e)
    {
      return null;
    }
  }
}
