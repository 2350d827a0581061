package com.lordara.pkcs.pkcs8.spec;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * A class able to tell what type of PKCS#8 Key is being held.
 * Information obtained from this spec can be used to fetch a
 * KeyFactory object directly.
 *
 */
public class EnhancedPKCS8EncodedKeySpec extends PKCS8EncodedKeySpec {

  private String algId;

  private String algName;

  /**
   * Create a spec to hold a PKCS#8 encoded Key. Reads the
   * algorithm ID and name from the encoding.
   * @param encodedKey A standard PKCS#8 PrivateKeyInfo structure.
   */
  public EnhancedPKCS8EncodedKeySpec(byte[] encodedKey) throws InvalidKeyException {
    super(encodedKey);
    AlgorithmID algID = new AlgorithmID();

    try {
      BERDecoder dec = new DERDecoder(encodedKey);

      // PrivateKeyInfo is SEQUENCE { version, privateKeyAlgorithm, privateKey, optional attributes
      // }. Only the AlgorithmIdentifier is read; the version before it and the key octets after it
      // are skipped unchecked.
      int startOfKey = dec.decodeSequence();
      dec.skipNextTag();
      algID.decode(dec);
      dec.skipNextTag();

      dec.endOf(startOfKey);
    } catch (ASN1Exception ae) {
      throw new InvalidKeyException ("Invalid PKCS#8 Key");
    }
    this.algId   = algID.getAlg();
    this.algName = algID.getAlgName();
  }

  /**
   * Get the OID of the Key's algorithm.
   * @return The OID of the algorithm of this Key.
   */
  public String getKeyAlg() {
    return algId;
  }

  /**
   * Get the name of the Key's algorithm.
   * @return The name of the algorithm of this Key.
   */
  public String getKeyAlgName() {
    return algName;
  }

  /**
   * Finds the provider with this key "Lordara" and gets the
   * appropriate key factory object.
   *
   * @return The appropriate KeyFactory object for generating
   *         a key described by this object.
   *
   * @exception NoSuchProviderException  if Lordara Provider isn't there
   * @exception NoSuchAlgorithmException if no algorithm for this key
   *            was found
   */
  public KeyFactory getKeyFactory() throws NoSuchAlgorithmException, NoSuchProviderException {
    // Must match the name LordaraProvider passes to its super constructor, and that provider must
    // be registered with Security.
    return getKeyFactory("Lordara");
  }

  /**
   * Gets the appropriate key factory object given the provider
   *
   * @return The appropriate KeyFactory object for generating a key
   *         described by this object.
   *
   * @exception NoSuchProviderException  if the provider isn't there
   * @exception NoSuchAlgorithmException if no algorithm for this key
   *                                     was found
   */
  public KeyFactory getKeyFactory(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
    // algName can be null after decoding; report a missing algorithm instead of passing null on.
    if (algName == null) {
      throw new NoSuchAlgorithmException("Can't Identify Key Algorithm");
    }
    // Lookup is by name, not OID, so it succeeds only if the provider registers a KeyFactory under
    // algName or an alias of it.
    return KeyFactory.getInstance(algName, provider);
  }
}
