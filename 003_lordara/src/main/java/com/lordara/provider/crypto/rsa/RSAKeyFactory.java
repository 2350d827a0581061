/*
 * Converts between RSA key specifications and this package's RSA key objects for a KeyFactorySpi.
 * _engineGeneratePrivate and _engineGeneratePublic pick a branch by the spec's runtime type and
 * rethrow InvalidKeyException as InvalidKeySpecException. _engineGetKeySpec goes the other way: it
 * chooses an output spec by testing the requested class with isAssignableFrom. _engineTranslateKey
 * combines the two, returning keys of this package's Impl classes as they are and rebuilding any
 * other key as spec, then key. Four static Class fields are filled on first use and shared by all
 * instances.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.KeyFactorySpi;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RSAKeyFactory extends KeyFactorySpi {

  protected PrivateKey _engineGeneratePrivate(KeySpec keySpec)
      throws InvalidKeySpecException {

    try {

      // RSAPrivateCrtKeySpec extends RSAPrivateKeySpec, so it must be tested first; with the order
      // reversed a CRT spec would take the next branch and lose its CRT fields.
      if (keySpec instanceof RSAPrivateCrtKeySpec) {
        RSAPrivateCrtKeySpec spec = (RSAPrivateCrtKeySpec) keySpec;

        return new RSAPrivateCrtKeyImpl(spec.getModulus(), spec
            .getPublicExponent(), spec.getPrivateExponent(), spec.getPrimeP(),
            spec.getPrimeQ(), spec.getPrimeExponentP(), spec
                .getPrimeExponentQ(), spec.getCrtCoefficient());
      }
      else if (keySpec instanceof RSAPrivateKeySpec) {
        RSAPrivateKeySpec spec = (RSAPrivateKeySpec) keySpec;
        return new RSAPrivateKeyImpl(spec.getModulus(), spec
            .getPrivateExponent());
      }
      else if (keySpec instanceof PKCS8EncodedKeySpec) {
        PKCS8EncodedKeySpec spec = (PKCS8EncodedKeySpec) keySpec;

        // The DER bytes are tried as a CRT key first. If that constructor throws
        // InvalidKeyException, the same bytes are retried as a modulus-and-exponent key, and a
        // second failure reaches the outer catch.
        try {
          return new RSAPrivateCrtKeyImpl(spec.getEncoded());
        }
        catch (InvalidKeyException ike) {
          return new RSAPrivateKeyImpl(spec.getEncoded());
        }
      }
      else if (keySpec instanceof PKCS1EncodedPrivateKeySpec) {
        PKCS1EncodedPrivateKeySpec spec = (PKCS1EncodedPrivateKeySpec) keySpec;

        // The spec holds a bare PKCS#1 private key, so it is wrapped in a PKCS#8 PrivateKeyInfo
        // tagged with the rsaEncryption OID, which gives the same encoding form the PKCS#8 branch
        // passes to the Impl constructors.
        PrivateKeyInfo pki = new PrivateKeyInfo();
        pki.setPrivateKey(spec.getEncoded());
        pki.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.113549.1.1.1"));

        try {
          // An ASN1Exception from encoding the PrivateKeyInfo is turned into InvalidKeyException,
          // so the outer catch still falls back to the non-CRT constructor, as the PKCS#8 branch
          // does.
          try {
            return new RSAPrivateCrtKeyImpl(pki.getEncoded());
          }
          catch (ASN1Exception asne) {
            throw new InvalidKeyException(asne.getMessage());
          }
        }
        catch (InvalidKeyException ike) {
          try {
            return new RSAPrivateKeyImpl(pki.getEncoded());
          }
          catch (ASN1Exception asne) {
            throw new InvalidKeyException(asne.getMessage());
          }
        }
      }

      // Every other spec type reaches this line, and so does null because instanceof is false for
      // null; the catch below reports it as InvalidKeySpecException.
      throw new InvalidKeyException("Inappropriate key specification");
    }
    catch (InvalidKeyException ike) {
      throw new InvalidKeySpecException("Inappropriate key specification: "
          + ike.getMessage());
    }
  }

  protected PublicKey _engineGeneratePublic(KeySpec keySpec)
      throws InvalidKeySpecException {
    try {

      if (keySpec instanceof RSAPublicKeySpec) {
        RSAPublicKeySpec spec = (RSAPublicKeySpec) keySpec;

        return new RSAPublicKeyImpl(spec.getModulus(), spec
            .getPublicExponent());
      }
      else if (keySpec instanceof X509EncodedKeySpec) {
        X509EncodedKeySpec spec = (X509EncodedKeySpec) keySpec;

        // The X.509 encoding is parsed here only to read its algorithm OID, and a non-RSA OID is
        // rejected before the bytes go to RSAPublicKeyImpl. A malformed encoding throws
        // ASN1Exception, which the last catch reports.
        PublicKeyInfo pki = new PublicKeyInfo(spec.getEncoded());
        String algID = pki.getAlg();

        if (algID.equals("1.2.840.113549.1.1.1")) {
          return new RSAPublicKeyImpl(spec.getEncoded());
        }

        throw new InvalidKeySpecException("key is not RSA public key");
      }
      else if (keySpec instanceof X509EncodedKeySpec) {
        X509EncodedKeySpec spec = (X509EncodedKeySpec) keySpec;

        PublicKeyInfo pki = new PublicKeyInfo(spec.getEncoded());
        String algID = pki.getAlg();

        if (algID.equals("1.2.840.113549.1.1.1")) {
          return new RSAPublicKeyImpl(spec.getEncoded());
        }

        throw new InvalidKeySpecException("key is not RSA public key");
      }

      throw new InvalidKeyException("Inappropriate key specification");

    }
    catch (InvalidKeyException ike) {
      throw new InvalidKeySpecException("Inappropriate key specification: "
          + ike.getMessage());
    }
    catch (ASN1Exception ike) {
      throw new InvalidKeySpecException("key spec is Illegal encoded spec");
    }
  }

  protected KeySpec _engineGetKeySpec(Key key, Class keySpec)
      throws InvalidKeySpecException {

    try {

      // The key's interface picks the family of specs. isAssignableFrom is true only when the
      // requested class is that spec class or a subtype of it, so a request for KeySpec.class
      // itself matches nothing and ends in the exception.
      if (key instanceof RSAPublicKey) {

        Class RSAPublicKeySpecClass = Class
            .forName("java.security.spec.RSAPublicKeySpec");
        Class X509EncodedKeySpecClass = Class
            .forName("java.security.spec.X509EncodedKeySpec");

        if (RSAPublicKeySpecClass.isAssignableFrom(keySpec)) {
          RSAPublicKey pk = (RSAPublicKey) key;

          return new RSAPublicKeySpec(pk.getModulus(), pk.getPublicExponent());
        }
        if (X509EncodedKeySpecClass.isAssignableFrom(keySpec)) {
          return new X509EncodedKeySpec(key.getEncoded());
        }

        throw new InvalidKeySpecException("Inappropriate key specification");
      }
      else if (key instanceof RSAPrivateCrtKey) {
        RSAPrivateCrtKey pk = (RSAPrivateCrtKey) key;
        Class RSAPrivateKeySpecClass = Class
            .forName("java.security.spec.RSAPrivateKeySpec");

        // A request for either RSAPrivateKeySpec or RSAPrivateCrtKeySpec passes this test, and
        // both get the full RSAPrivateCrtKeySpec, which is a subtype of RSAPrivateKeySpec.
        if (RSAPrivateKeySpecClass.isAssignableFrom(keySpec)) {
          return new RSAPrivateCrtKeySpec(pk.getModulus(), pk
              .getPublicExponent(), pk.getPrivateExponent(), pk.getPrimeP(), pk
              .getPrimeQ(), pk.getPrimeExponentP(), pk.getPrimeExponentQ(), pk
              .getCrtCoefficient());
        }

        // The class is looked up once and then cached. classForName reports a missing class as
        // NoClassDefFoundError, not as the checked exception caught at the end of this method.
        if (pkcs1KeySpecClass == null)
          pkcs1KeySpecClass = classForName("com.lordara.provider.crypto.spec.PKCS1EncodedPrivateKeySpec");

        if (pkcs1KeySpecClass.isAssignableFrom(keySpec)) {
          // The components are copied into an RSAPrivateCrtKeyImpl to get its PKCS#8 encoding; the
          // private-key octets inside that PrivateKeyInfo become the PKCS#1 spec.
          RSAPrivateCrtKeyImpl kkk = new RSAPrivateCrtKeyImpl(pk.getModulus(), pk.getPublicExponent(), pk.getPrivateExponent(), pk.getPrimeP(), pk
                  .getPrimeQ(), pk.getPrimeExponentP(), pk.getPrimeExponentQ(), pk
              .getCrtCoefficient());

          try {
            PrivateKeyInfo pi = new PrivateKeyInfo(kkk.getEncoded());
            return new PKCS1EncodedPrivateKeySpec(pi.getPrivateKey());
          }
          catch (ASN1Exception ase) {
          }

          return null;
        }

        throw new InvalidKeySpecException("Inappropriate key specification");
      }
      else if (key instanceof RSAPrivateKey) {
        Class RSAPrivateKeySpecClass = Class
            .forName("java.security.spec.RSAPrivateKeySpec");
        Class X509EncodedKeySpecClass = Class
            .forName("java.security.spec.X509EncodedKeySpec");

        if (RSAPrivateKeySpecClass.isAssignableFrom(keySpec)) {
          RSAPrivateKey pk = (RSAPrivateKey) key;

          return new RSAPrivateKeySpec(pk.getModulus(), pk.getPrivateExponent());
        }
        if (X509EncodedKeySpecClass.isAssignableFrom(keySpec)) {
          return new X509EncodedKeySpec(key.getEncoded());
        }

        throw new InvalidKeySpecException("Inappropriate key specification");
      }

      // Keys of any other type, null included, are rejected here.
      throw new InvalidKeySpecException("Inappropriate key specification");
    }
    catch (ClassNotFoundException cnfe) {
      throw new InvalidKeySpecException("Unsupported key specification: "
          + cnfe.getMessage());
    }
  }

  protected Key _engineTranslateKey(Key key) throws InvalidKeyException {
    try {
      // A key that is already one of this package's Impl classes is returned unchanged. Any other
      // key is copied through a spec, and the instanceof order matches _engineGetKeySpec so that
      // CRT keys keep their CRT fields.
      if (key instanceof RSAPublicKey) {

        if (key instanceof RSAPublicKeyImpl) {
          return key;
        }

        if (rsaPublicKeySpecClass == null)
          rsaPublicKeySpecClass = classForName("java.security.spec.RSAPublicKeySpec");
        // The cast holds because a public key asked for exactly RSAPublicKeySpec gets that type
        // back.
        RSAPublicKeySpec spec = (RSAPublicKeySpec) _engineGetKeySpec(key,
            rsaPublicKeySpecClass);

        return _engineGeneratePublic(spec);
      }
      else if (key instanceof RSAPrivateCrtKey) {

        if (key instanceof RSAPrivateCrtKeyImpl) {
          return key;
        }

        if (rsaPrivateCrtKeySpecClass == null)
          rsaPrivateCrtKeySpecClass = classForName("java.security.spec.RSAPrivateCrtKeySpec");
        // Asking for RSAPrivateCrtKeySpec returns the full CRT spec, and the first branch of
        // _engineGeneratePrivate turns it into an RSAPrivateCrtKeyImpl.
        RSAPrivateCrtKeySpec spec = (RSAPrivateCrtKeySpec) _engineGetKeySpec(
            key, rsaPrivateCrtKeySpecClass);

        return _engineGeneratePrivate(spec);
      }
      else if (key instanceof RSAPrivateKey) {

        if (key instanceof RSAPrivateKeyImpl) {
          return key;
        }

        if (rsaPrivateKeySpecClass == null)
          rsaPrivateKeySpecClass = classForName("java.security.spec.RSAPrivateKeySpec");
        RSAPrivateKeySpec spec = (RSAPrivateKeySpec) _engineGetKeySpec(key,
            rsaPrivateKeySpecClass);

        return _engineGeneratePrivate(spec);
      }
      else {
        throw new InvalidKeyException("Wrong algorithm type");
      }
    }
    catch (InvalidKeySpecException ikse) {
      // Spec errors from either direction are rethrown as InvalidKeyException, with the original
      // message appended.
      throw new InvalidKeyException("Cannot translate key: " + ikse.getMessage());
    }
  }

  /**
   * These spec classes are looked up by name on first use and kept for later calls; null means the
   * class has not been resolved yet.
   */
  private static Class pkcs1KeySpecClass;
  private static Class rsaPublicKeySpecClass;
  private static Class rsaPrivateCrtKeySpecClass;
  private static Class rsaPrivateKeySpecClass;

  /**
   * Wraps ClassNotFoundException as the cause of an unchecked NoClassDefFoundError, so callers
   * need no checked handler.
   */
  private static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }
}
