/*
 * Computes a password-based MAC following PKCS#5 version 2.0. engineInit derives a key from the
 * PBEKey with PBKDF2 and hands it to a second Mac from the Lordara provider, named by the
 * parameter spec. After that, each update, final and reset call is passed to delegationMac
 * unchanged, so the MAC length and result are those of the chosen algorithm. delegationMac is set
 * only inside engineInit, so init has to come first.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.Mac;
import com.lordara.cryptox.MacSpi;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.pkcs5.PBEKey;
import com.lordara.provider.crypto.pkcs5.PBKDF2;
import com.lordara.provider.crypto.spec.PBMAC1ParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;

/**
 * Algorithm based on PKCS#5 Password-Based Cryptography version 2.0
 */
public class PBMAC1 extends MacSpi
{
  Mac delegationMac;

  protected int engineGetMacLength()
  {
    return delegationMac.getMacLength();
  }
 
  protected void engineInit(Key key, AlgorithmParameterSpec params)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    if(! (key instanceof PBEKey) )
      throw new InvalidKeyException("PBEKey is needed");
    if(! (params instanceof PBMAC1ParameterSpec) )
      throw new InvalidKeyException("PBMAC1ParameterSpec is needed");

    PBMAC1ParameterSpec pbmacParam = (PBMAC1ParameterSpec)params;
    PBEParameterSpec pbeParam      = pbmacParam.getPBEParameterSpec();
    AlgorithmParameterSpec macParam     = pbmacParam.getMacParameterSpec();
    int dkLen                      = pbmacParam.getDkLen();
    String macName                 = pbmacParam.getAlgorithm();

    try{
      // The PBE parameters and dkLen from the spec decide the derived key. The key then goes
      // through the provider's key factory for macName, so the delegate receives its own key type.
      byte[] derivedKey = new PBKDF2((PBEKey)key, pbeParam, dkLen).process();
      KeySpec delegationKeySpec =
        new SecretKeySpec(derivedKey, macName);
      SecretKeyFactory skf =
        SecretKeyFactory.getInstance(macName, LordaraProvider.NAME);
      SecretKey delegationKey =
        skf.generateSecret(delegationKeySpec);

      delegationMac = Mac.getInstance(macName, LordaraProvider.NAME);
      // Without MAC parameters, the delegate is initialized with the key alone.
      if(macParam == null)
        delegationMac.init(delegationKey);
      else 
        delegationMac.init(delegationKey, macParam);
    }
    catch(NoSuchAlgorithmException e)
    {
      // A failed lookup of the MAC or its factory, or a rejected key spec, surfaces as
      // InvalidAlgorithmParameterException.
      throw new InvalidAlgorithmParameterException(e.toString());
    }
    catch(NoSuchProviderException e)
    {
      throw new InvalidAlgorithmParameterException(e.toString());
    }
    catch(InvalidKeySpecException e)
    {
      throw new InvalidAlgorithmParameterException(e.toString());
    }
  }

  protected void engineUpdate(byte input)
  {
    delegationMac.update(input);
  }

  protected void engineUpdate(byte[] input, int offset, int len)
  {
    delegationMac.update(input, offset, len);
  }

  protected byte[] engineDoFinal()
  {
    return delegationMac.doFinal();
  }

  protected void engineReset()
  {
    delegationMac.reset();
  }
}
