/*
 * Wraps a PKCS#8 private-key encoding and, while being built, walks its outer DER SEQUENCE to pull
 * out the algorithm identifier. It caches the identifier's getAlg and getAlgName values so callers
 * can read them or get a matching KeyFactory without parsing the key again.
 */
package com.lordara.pkcs.pkcs8.spec;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.PKCS8EncodedKeySpec;

public class EnhancedPKCS8EncodedKeySpec extends PKCS8EncodedKeySpec
{

  public EnhancedPKCS8EncodedKeySpec(byte encodedkey[])
    throws InvalidKeyException
  {
    super(encodedkey);
    algorithmID = new AlgorithmID();
    try
    {
		DERDecoder der = new DERDecoder(encodedkey);
		// The PKCS#8 layout is read in order: open the SEQUENCE, skip the version, decode the
		// AlgorithmIdentifier, skip the private-key octets, then close the SEQUENCE at the
		// position decodeSequence returned.
		int pos = der.decodeSequence();
		der.skipNextTag();
		algorithmID.decode(der);
		der.skipNextTag();
		der.endOf(pos);
    }catch(ASN1Exception e) {
      e.printStackTrace();
      // Any ASN.1 decoding failure becomes an InvalidKeyException, so a spec object only exists
      // for an encoding whose header parsed.
      throw new InvalidKeyException("Invalid PKCS#8 Key");
    }
    keyAlg = algorithmID.getAlg();
    keyAlgName = algorithmID.getAlgName();
  }

  public String getKeyAlg()
  {
    return keyAlg;
  }

  public String getKeyAlgName()
  {
    return keyAlgName;
  }

  public AlgorithmID getAlgorithmID()
  {
    // A clone is handed out so callers cannot change the identifier this spec holds.
    return (AlgorithmID)algorithmID.clone();
  }

  public KeyFactory getKeyFactory() throws NoSuchAlgorithmException, NoSuchProviderException {
  	// A null name means the decoded identifier gave no algorithm name, so no KeyFactory can be
  	// chosen.
  	if(keyAlgName == null)
  		throw new NoSuchAlgorithmException("Can't Identify Key Algorithm");
  	else
  		return KeyFactory.getInstance(keyAlgName, LordaraProvider.NAME);
  }

  public KeyFactory getKeyFactory(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
  	if(keyAlgName == null)
  		throw new NoSuchAlgorithmException("Can't Identify Key Algorithm");
  	else
  		return KeyFactory.getInstance(keyAlgName, provider);
  }

  private String keyAlg;
  private String keyAlgName;
  private AlgorithmID algorithmID;
}
