package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.provider.crypto.rsa.DigestInfo;
import com.lordara.provider.crypto.rsa.RSAAutoSignature;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.SecretKey;

/**
 * Verifies the signature of one SignerInfo of a SignedData or
 * SignedAndEnvelopedData with the signer's certificate, the counterpart
 * of SigningSigner.
 *
 */
public class VerifyingSigner
{
  private SignerInfo signerInfo;
  private X509Certificate cert;
  private ASN1OID contentType;
  private boolean verifyResult;

  /**
   * Create a VerifyingSigner for the SignerInfo.
   */
  public VerifyingSigner(SignerInfo si)
  {
    signerInfo = si;
    contentType = new ASN1OID();
    verifyResult = false;
  }

  /**
   * Find the signer's certificate among the certificates of the message,
   * else ask the key manager.
   *
   * @param km key manager asked when the message doesn't hold the certificate.
   * @param certs the certificates of the message (X509Certificate).
   */
  public void setCertificate(PKCS7KeyManager km, Enumeration certs)
      throws PKCS7Exception
  {
    // A null enumeration means no certificates. Every element must be an X509Certificate, or
    // toArray throws ArrayStoreException.
    Vector v = new Vector();
    while (certs != null && certs.hasMoreElements())
    {
      v.add(certs.nextElement());
    }
    X509Certificate[] ca = (X509Certificate[]) v.toArray(new X509Certificate[v.size()]);

    // The message's certificates win, and the key manager is asked only when none matches.
    // PKCS7RSAKey is given no private keys and serves only for the lookup.
    cert = new PKCS7RSAKey(new PrivateKey[0], ca).getCertificate(
      signerInfo.getIssuerAndSerialNumber());
    if (cert == null && km != null)
    {
      cert = km.getCertificate(signerInfo.getIssuerAndSerialNumber());
    }
    // Verification needs cert. While it is null, the signature checks fail with a PKCS7Exception
    // wrapping a NullPointerException.
    if (cert == null)
    {
      throw new PKCS7Exception("no certificate of the signer "
        + signerInfo.getIssuerAndSerialNumber().getName());
    }
  }

  /**
   * Set the content type that the contentType authenticated attribute
   * must hold.
   */
  public void setContentType(ASN1OID oid)
  {
    contentType = oid;
  }

  public AlgorithmID getDigestAlgorithm()
  {
    return signerInfo.getDigestAlgorithm();
  }

  /**
   * @return true if the last verification succeeded.
   */
  public boolean getVerifyResult()
  {
    return verifyResult;
  }

  private boolean isKCDSA()
  {
    // KCDSA is recognised by the name prefix of the digest encryption algorithm; everything else
    // goes the RSA way.
    return signerInfo.getDigestEncryptionAlgorithm().getAlgName().startsWith("KCDSA");
  }

  // signature over message: <digest>withKCDSA, or RSA PKCS#1 v1.5 / PSS
  private boolean verifySignature(byte[] message) throws Exception
  {
    String md = getDigestAlgorithm().getAlgName();
    if (isKCDSA())
    {
      // The name is built from the digest, so "SHA256" gives "SHA256withKCDSA", taken from the
      // "Lordara" provider.
      Signature sig = Signature.getInstance(md + "withKCDSA", "Lordara");
      sig.initVerify(cert.getPublicKey());
      sig.update(message);
      return sig.verify(signerInfo.getEncryptedDigest());
    }
    return new RSAAutoSignature(cert.getPublicKey(), message,
      signerInfo.getEncryptedDigest(), md).verify();
  }

  // the messageDigest and contentType authenticated attributes
  private boolean checkAttributes(byte[] digest) throws PKCS7Exception
  {
    // A missing messageDigest attribute compares unequal.
    if (!MessageDigest.isEqual(digest, signerInfo.getAttrMessageDigest()))
    {
      return false;
    }
    ASN1OID ct = signerInfo.getAttrContentType();
    // Passes when the attribute is absent or when no expected type is set (contentType.get() is
    // null).
    return ct == null || contentType.get() == null || ct.equals(contentType);
  }

  /**
   * Verify a signature made by SigningSigner.Simple_sign: over the
   * content itself, authenticated attributes ignored.
   *
   * @param content the content octets.
   */
  public void Simple_verify(byte[] content) throws PKCS7Exception
  {
    try
    {
      // If an exception is thrown, verifyResult keeps its earlier value.
      verifyResult = verifySignature(content);
    }
    catch (Exception ex)
    {
      throw new PKCS7Exception(ex.toString());
    }
  }

  /**
   * Verify a signature made by SigningSigner.sign: over the DER encoded
   * authenticated attributes, whose messageDigest must be the digest of the
   * content, or over the content's digest if there are none.
   *
   * @param content the content octets.
   */
  public void verify(byte[] content) throws PKCS7Exception
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance(
        getDigestAlgorithm().getAlgName(), "Lordara");
      byte[] digest = md.digest(content);

      if (!signerInfo.hasAuthenticatedAttributes())
      {
        // Without attributes, a KCDSA signature is checked over the content digest and an RSA one
        // over the content itself.
        verifyResult = verifySignature(isKCDSA() ? digest : content);
      }
      else
      {
        // && stops at a failed attribute check, so the signature is then not checked. The
        // signature covers the DER attributes, not the content.
        verifyResult = checkAttributes(digest)
          && verifySignature(signerInfo.getDERAuthAttrs());
      }
    }
    catch (PKCS7Exception ex)
    {
      // Rethrown as it is, so it is not wrapped twice.
      throw ex;
    }
    catch (Exception ex)
    {
      throw new PKCS7Exception(ex.toString());
    }
  }

  /**
   * Verify a signature made by SigningSigner.encryptAndSign: decrypt it
   * with the content encryption key, then with the signer's public key.
   *
   * @param digest the digest of the content.
   * @param skey the content encryption key.
   * @param alg the content encryption algorithm, its IV as OCTET STRING parameter.
   */
  public void decryptAndVerify(byte[] digest, SecretKey skey, AlgorithmID alg)
      throws PKCS7Exception
  {
    try
    {
      // The algorithm name is used as the transformation. Its parameter, when present, is a DER
      // OCTET STRING holding the IV.
      Cipher cip = Cipher.getInstance(alg.getAlgName(), "Lordara");
      if (alg.hasParameter())
      {
        DERDecoder ivDecoder = new DERDecoder(alg.getParameter());
        cip.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(ivDecoder.decodeOctetString()));
      }
      else
      {
        cip.init(Cipher.DECRYPT_MODE, skey);
      }
      byte[] signD = cip.doFinal(signerInfo.getEncryptedDigest());

      // The symmetric layer yields the RSA signature, and decrypting that with the public key
      // yields the DigestInfo.
      Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Lordara");
      rsaCipher.init(Cipher.DECRYPT_MODE, cert.getPublicKey());
      byte[] signed = rsaCipher.doFinal(signD);

      if (!signerInfo.hasAuthenticatedAttributes())
      {
        // Compared with the digest the caller passed in, not one computed here.
        verifyResult = MessageDigest.isEqual(digest, new DigestInfo(signed).getDigest());
      }
      else
      {
        // With attributes, the signed digest is that of the DER attributes, while the content
        // digest must equal their messageDigest.
        verifyResult = checkAttributes(digest)
          && MessageDigest.isEqual(MessageDigest.getInstance(
            getDigestAlgorithm().getAlgName(), "Lordara").digest(signerInfo.getDERAuthAttrs()),
            new DigestInfo(signed).getDigest());
      }
    }
    catch (PKCS7Exception ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new PKCS7Exception(ex.toString());
    }
  }
}
