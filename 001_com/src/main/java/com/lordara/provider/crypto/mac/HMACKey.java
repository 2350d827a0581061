/*
 * Holds raw HMAC key bytes, cloned on construction, and serves as both a JCE and a cryptox
 * SecretKey.
 */
package com.lordara.provider.crypto.mac;

import javax.crypto.SecretKey;

public class HMACKey implements SecretKey,com.lordara.cryptox.SecretKey
{
  byte[] key;

  public HMACKey(byte[] rawkey)
  {
    this.key = (byte[])rawkey.clone();
  }

  public byte[] getEncoded()
  {
    return key;
  }

  public String getAlgorithm()
  {
    return "HMAC";
  }

  public String getFormat()
  {
    return "RAW";
  }
}
