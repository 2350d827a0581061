package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.rsa.DigestInfo;
import com.lordara.provider.crypto.rsa.RSAPSSSignature;
import com.lordara.provider.crypto.spec.NonHashedSignatureSpec;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.SecretKey;

/**
 * Information about the signer of the SigningData. This class
 * holds the SignerInfo together with the signer's private key and certificate.
 *
 */
public class SigningSigner
{

  // DER prefix of a SHA-1 DigestInfo
  static byte[] SHA1_ASN_DATA = new byte[]
  {
      0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A,
      0x05, 0x00, 0x04, 0x14
  };

  private SignerInfo signerInfo;
  private PrivateKey privKey;
  private X509Certificate cert;
  private ASN1OID contentType;
  private final boolean debug = false;

  /**
   * Create SigningSigner instance.
   */
  public SigningSigner()
  {
    signerInfo = new SignerInfo();
    // Starts with an empty OID so the sign methods skip the content-type attribute until
    // setContentType is called.
    contentType = new ASN1OID();
    privKey = null;
  }

  /**
   * Set the version.
   *
   * @param ver The version
   */
  public void setVersion(int ver)
  {
    signerInfo.setVersion(ver);
  }

  /**
   * Set the encrypted digest.
   *
   * @param encryptedDigest The encrypted digest
   */
  public void setEncryptedDigest(byte[] encryptedDigest)
  {
    signerInfo.setEncryptedDigest(encryptedDigest);
  }

  /**
   * Set a SignerInfo
   */
  public void setSignerInfo(SignerInfo si)
  {
    // This replaces the whole SignerInfo, so version, key-derived algorithm, issuer and attributes
    // set earlier on the old one are lost.
    signerInfo = si;
  }

  /**
   * Get the encrypted digest.
   *
   * @return The encrypted digest
   */
  public byte[] getEncryptedDigest()
  {
    return signerInfo.getEncryptedDigest();
  }

  /**
   * Get a SignerInfo
   */
  public SignerInfo getSignerInfo()
  {
    return signerInfo;
  }

  /**
   * Set the private key and its matching X.509 certificate.
   */
  public void setSigningKey(PrivateKey privKey, X509Certificate cert)
  {
    this.privKey = privKey;
    // This writes into the existing IssuerAndSerialNumber, so signerInfo must already hold one.
    // Replacing signerInfo afterwards drops this value.
    signerInfo.getIssuerAndSerialNumber().set(cert);

    PrivateKeyInfo pkinfo = null;
    try
    {
      // If the encoded key cannot be parsed, pkinfo stays null and is dereferenced just below.
      pkinfo = new PrivateKeyInfo(privKey.getEncoded());
    }
    catch (ASN1Exception e)
    {
      e.printStackTrace();
    }

    // The digest-encryption algorithm is taken from the key's own PKCS#8 algorithm. It replaces
    // anything set earlier by setDigestEncryptionAlgorithm.
    signerInfo.setDigestEncryptionAlgorithm(new AlgorithmID(
      pkinfo.getAlgorithm(), null));

    this.cert = cert;
  }

  protected X509Certificate getCertificate()
  {
    return cert;
  }

  protected PrivateKey getPrivateKey()
  {
    return privKey;
  }

  /**
   * Set the content type OID to be included into authenticated attributes.
   * Please see "sign(byte[] digestedContent)" function description.
   */
  public void setContentType(ASN1OID oid)
  {
    contentType = oid;
  }

  public ASN1OID getContentType()
  {
    return contentType;
  }

  /**
   * Set a IssuerAndSerialNumber
   */
  public void setIssuerAndSerialNumber(IssuerAndSerialNumber iasn)
  {
    signerInfo.setIssuerAndSerialNumber(iasn);
  }

  protected IssuerAndSerialNumber getIssuerAndSerialNumber()
  {
    return signerInfo.getIssuerAndSerialNumber();
  }

  /**
   * Set the digest algorithm.
   */
  public void setDigestAlgorithm(AlgorithmID id)
  {
    signerInfo.setDigestAlgorithm(id);
  }

  protected AlgorithmID getDigestAlgorithm()
  {
    return signerInfo.getDigestAlgorithm();
  }

  /**
   * Set the digest encryption algorithm.
   */
  public void setDigestEncryptionAlgorithm(AlgorithmID id)
  {
    signerInfo.setDigestEncryptionAlgorithm(id);
  }

  protected AlgorithmID getDigestEncryptionAlgorithm()
  {
    return signerInfo.getDigestEncryptionAlgorithm();
  }

  /**
   * Add a Authenticated Attribute
   */
  public void addAuthenticatedAttribute(Attribute attr)
  {
    signerInfo.addAuthenticatedAttribute(attr);
  }

  protected Attribute getAuthenticatedAttribute(String id)
  {
    return signerInfo.getAuthenticatedAttribute(id);
  }

  /**
   * Add a Unauthenticated Attribute
   */
  public void addUnauthenticatedAttribute(Attribute attr)
  {
    signerInfo.addUnauthenticatedAttribute(attr);
  }

  protected Attribute getUnauthenticatedAttribute(String id)
  {
    return signerInfo.getUnauthenticatedAttribute(id);
  }

  /**
   * Set an empty set of authenticated attributes.
   */
  public void setEmptyAuthenticatedAttributes()
  {
    // Marks the signer as having authenticated attributes even with none added, which moves the
    // sign methods onto the attribute-digest path.
    signerInfo.setEmptyAuthenticatedAttributes();
  }

  /**
   * Set a Signing Time
   */
  public void setSigningTime(Date d) throws PKCS7Exception
  {
    signerInfo.setSigningTime(d);
  }

  /**
   * Set a Signing Time to the system current time(UTC)
   */
  public void setSigningTime() throws PKCS7Exception
  {
    signerInfo.setSigningTime();
  }


  /**
   * Sign the digested content (or the authenticated attributes) with the
   * private key and encrypt the signature with the given secret key.
   */
  public void encryptAndSign(byte[] digestedContent, SecretKey skey,
    AlgorithmID alg) throws PKCS7Exception
  {
    try
    {
      byte[] aideddata = new DigestInfo(signerInfo.getDigestAlgorithm()
        .getAlgName(), digestedContent).getEncoded();

      byte[] signV = null;

      if (!signerInfo.hasAuthenticatedAttributes())
      {
        // Without attributes, the DigestInfo of digestedContent is RSA PKCS#1-encrypted with the
        // private key. The result is then encrypted again with skey, so the stored encrypted
        // digest is the symmetric ciphertext, not the raw RSA value.
        Cipher rsaCipher = com.lordara.cryptox.Cipher.getInstance(
          "RSA/ECB/PKCS1Padding", "Lordara");
        rsaCipher.init(Cipher.ENCRYPT_MODE, privKey);
        byte[] signD = rsaCipher.doFinal(aideddata);

        Cipher cip = Cipher.getInstance(alg.getAlgName(), "Lordara");
        if (alg.getParameter() != null)
        {
          // The algorithm parameter is read as a DER OCTET STRING and used as the IV. With no
          // parameter, the cipher is initialised without an IV.
          DERDecoder ivDecoder = new DERDecoder(alg.getParameter());
          byte[] ivValue = ivDecoder.decodeOctetString();
          cip.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(ivValue));
        }
        else
        {
          cip.init(Cipher.ENCRYPT_MODE, skey);
        }

        signV = cip.doFinal(signD);
      }
      else
      {
        if (contentType.get() != null)
        {
          signerInfo.setAttrContentType(contentType);
        }

        signerInfo.setAttrMessageDigest(digestedContent);

        Cipher rsaCipher = com.lordara.cryptox.Cipher.getInstance(
          "RSA/ECB/PKCS1Padding", "Lordara");
        rsaCipher.init(Cipher.ENCRYPT_MODE, privKey);
        MessageDigest md = MessageDigest.getInstance(signerInfo
          .getDigestAlgorithm().getAlgName(), "Lordara");
        // The signature covers the DER of the authenticated attributes, so content-type and
        // message-digest must be set above first. Unlike sign, no signing-time attribute is added
        // here.
        byte[] attrDigest = md.digest(signerInfo.getDERAuthAttrs());
        byte[] signD = rsaCipher.doFinal(new DigestInfo(signerInfo
          .getDigestAlgorithm().getAlgName(), attrDigest).getEncoded());

        Cipher cip = Cipher.getInstance(alg.getAlgName(), "Lordara");
        if (alg.getParameter() != null)
        {
          DERDecoder ivDecoder = new DERDecoder(alg.getParameter());
          byte[] ivValue = ivDecoder.decodeOctetString();
          cip.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(ivValue));
        }
        else
        {
          cip.init(Cipher.ENCRYPT_MODE, skey);
        }

        signV = cip.doFinal(signD);
      }

      signerInfo.setEncryptedDigest(signV);
    }

    catch (Exception ex)
    {
      ex.printStackTrace();
      // Only the exception text is kept; the original exception is not attached as the cause.
      throw new PKCS7Exception(ex.toString());
    }
  }

  /**
   * Set a digest content
   * If no Authenticated Attribute is set, this function simply encrypts
   * add sign the digestedContent.
   * If one or more signedAttributes are set with signedAttributes(a set of
   * {@link Attribute} for authenticated attributes,
   *  this function inserts digestedContent into the "message-digest" field,
   * Content-Type into "content-type" field,
   * signing time(UTC) into the "signing-time field",
   * and encrypt and sign(DigestInfo).
   * <p>
   * Once the content type of top level PKCS7 is set as application specific
   * type, the user should set application-specific content type by calling
   * {@link SigningSigner#setContentType(ASN1OID)}.
   */

  public void sign(byte[] digestedContent)
      throws PKCS7Exception
  {
    try
    {
      byte[] signV = null;

      if (!signerInfo.hasAuthenticatedAttributes())
      {
        Signature sig = Signature.getInstance("RSA", "Lordara");
        // No hashing is done here: digestedContent, or the attribute digest below, is passed to
        // the signature as is.
        sig.setParameter(new NonHashedSignatureSpec(
          signerInfo.getDigestAlgorithm().getAlgName()));
        sig.initSign(privKey);
        sig.update(digestedContent);

        signV = sig.sign();
      }
      else
      {
        // The content-type attribute is added only when an OID has been set. The constructor's
        // empty OID leaves it out.
        if (contentType.get() != null)
        {
          signerInfo.setAttrContentType(contentType);
        }

        signerInfo.setAttrMessageDigest(digestedContent);
        // This overwrites any signing time set earlier with the current time. It has to run before
        // getDERAuthAttrs below, or the signed digest would not cover it.
        setSigningTime();

        MessageDigest md = MessageDigest.getInstance(signerInfo
          .getDigestAlgorithm().getAlgName(), "Lordara");
        md.update(signerInfo.getDERAuthAttrs());
        byte[] digest = md.digest();

        Signature sig = Signature.getInstance("RSA", "Lordara");
        sig.setParameter(new NonHashedSignatureSpec(
          signerInfo.getDigestAlgorithm().getAlgName()));
        sig.initSign(privKey);
        sig.update(digest);

        signV = sig.sign();
      }

      signerInfo.setEncryptedDigest(signV);
    }

    catch (Exception ex)
    {
      ex.printStackTrace();
      throw new PKCS7Exception(ex.toString());
    }
  }

  /**
    * Sign the digested content with "<digest algorithm>withRSA",
    * ignoring authenticated attributes.
    */
  public void Simple_sign(byte[] digestedContent)
      throws PKCS7Exception
  {
    try
    {
      byte[] signV = null;

      // "<digest>withRSA" hashes its input, so the digest algorithm is applied to digestedContent
      // once more before signing. Authenticated attributes are neither added nor covered.
      Signature sig = Signature.getInstance(signerInfo
        .getDigestAlgorithm().getAlgName() + "withRSA", "Lordara");
      sig.initSign(privKey);
      sig.update(digestedContent);

      signV = sig.sign();
      signerInfo.setEncryptedDigest(signV);
    }

    catch (Exception ex)
    {
      ex.printStackTrace();
      throw new PKCS7Exception(ex.toString());
    }
  }

  /**
   * Set a digest content and a signature algorithm ("RSA15", "PSS" or "KCDSA").<br>
   * If no Authenticated Attribute is set, this function simply encrypts
   * add sign the digestedContent.
   * If one or more signedAttributes are set with signedAttributes(a set of
   * {@link Attribute} for authenticated attributes,
   *  this function inserts digestedContent into the "message-digest" field,<br>
   * Content-Type into "content-type" field, if needed.<br>
   * signing time(UTC) into the "signing-time field",<br>
   * and encrypt and sign(DigestInfo).<br>
   * <p>
   * Once the content type of top level PKCS7 is set as application specific
   * type, the user should set application-specific content type by calling
   * {@link SigningSigner#setContentType(ASN1OID)}.
   *
   * @param digestedContent signing data
   * @param signAlg signing algorithm
   */

  public void sign(byte[] digestedContent, String signAlg)
          throws PKCS7Exception
  {
    try
    {
      byte[] signV = null;

      if (!signerInfo.hasAuthenticatedAttributes())
      {
        // Matching ignores case. A null signAlg throws and is reported as PKCS7Exception. Any
        // unrecognised name falls through to the same path as RSA15.
        if (signAlg.equalsIgnoreCase("RSA15"))
        {
          Signature sig = Signature.getInstance("RSA", "Lordara");
          sig.setParameter(new NonHashedSignatureSpec(
             signerInfo.getDigestAlgorithm().getAlgName()));
          sig.initSign(privKey);
          sig.update(digestedContent);

          signV = sig.sign();
        }
        else if (signAlg.equalsIgnoreCase("PSS"))
        {
          Signature sig =new RSAPSSSignature(
             signerInfo.getDigestAlgorithm().getAlgName());
          sig.setParameter(new RSAPSSParameterSpec(new byte[20]));
          sig.initSign(privKey);
          // Without attributes, every algorithm is fed digestedContent unchanged.
          sig.update(digestedContent);

          signV = sig.sign();
        }
        else if (signAlg.equalsIgnoreCase("KCDSA"))
        {
          String sigAlg = signerInfo.getDigestAlgorithm().getAlgName() + "withKCDSA";
          Signature sig = Signature.getInstance(sigAlg, "Lordara");
          sig.initSign(privKey);
          sig.update(digestedContent);

          signV = sig.sign();
        }
        else // RSA_ECB Default
        {
          Signature sig = Signature.getInstance("RSA", "Lordara");
          sig.setParameter(new NonHashedSignatureSpec(
             signerInfo.getDigestAlgorithm().getAlgName()));
          sig.initSign(privKey);
          sig.update(digestedContent);

          signV = sig.sign();
        }
      }
      else
      {
        if (contentType.get() != null)
        {
          signerInfo.setAttrContentType(contentType);
        }

        signerInfo.setAttrMessageDigest(digestedContent);
        // This sets the signing time to now on every call, replacing any time set earlier. It must
        // come before getDERAuthAttrs so the digest covers it.
        setSigningTime();

        MessageDigest md = MessageDigest.getInstance(signerInfo
          .getDigestAlgorithm().getAlgName(), "Lordara");
        md.update(signerInfo.getDERAuthAttrs());
        byte[] digest = md.digest();

        if (signAlg.equalsIgnoreCase("RSA15"))
        {
          Signature sig = Signature.getInstance("RSA", "Lordara");
          sig.setParameter(new NonHashedSignatureSpec(
             signerInfo.getDigestAlgorithm().getAlgName()));
          sig.initSign(privKey);
          sig.update(digest);

          signV = sig.sign();
        }
        else if (signAlg.equalsIgnoreCase("PSS"))
        {
          Signature sig =new RSAPSSSignature(
             signerInfo.getDigestAlgorithm().getAlgName());
          sig.setParameter(new RSAPSSParameterSpec(new byte[20]));
          sig.initSign(privKey);
          // With attributes, PSS and KCDSA receive the raw DER attributes, while RSA15 and the
          // default receive the precomputed digest. The signed input therefore differs by
          // algorithm.
          sig.update(signerInfo.getDERAuthAttrs());

          signV = sig.sign();
        }
        else if (signAlg.equalsIgnoreCase("KCDSA"))
        {
          String sigAlg = signerInfo.getDigestAlgorithm().getAlgName() + "withKCDSA";
          Signature sig = Signature.getInstance(sigAlg, "Lordara");
          sig.initSign(privKey);
          sig.update(signerInfo.getDERAuthAttrs());

          signV = sig.sign();
        }
        else // RSA_ECB
        {
          Signature sig = Signature.getInstance("RSA", "Lordara");
          sig.setParameter(new NonHashedSignatureSpec(
             signerInfo.getDigestAlgorithm().getAlgName()));
          sig.initSign(privKey);
          sig.update(digest);

          signV = sig.sign();
        }
      }
      signerInfo.setEncryptedDigest(signV);
    }

    catch (Exception ex)
    {
      ex.printStackTrace();
      throw new PKCS7Exception(ex.toString());
    }
  }

  /**
   * Simple PKCS7 Sign and Set a digest content and a signature algorithm ("RSA15", "PSS" or "KCDSA").<br>
   * just encrypts and signs the digestedContent.
   * If more Authenticated Attribute is set with signedAttributes, then will be ignored.<br>
   * <p>
   *
   * @param digestedContent
   * @param signAlg
   */

  public void Simple_sign(byte[] digestedContent, String signAlg)
          throws PKCS7Exception
  {
    try
    {
      byte[] signV = null;

      if (signAlg.equalsIgnoreCase("RSA15"))
      {
        // Unlike the default branch, RSA15 here uses "<digest>withRSA", which hashes
        // digestedContent again. The default branch signs it unhashed.
        Signature sig = Signature.getInstance(signerInfo
          .getDigestAlgorithm().getAlgName() + "withRSA", "Lordara");
        sig.initSign(privKey);
        sig.update(digestedContent);

        signV = sig.sign();
      }
      else if (signAlg.equalsIgnoreCase("PSS"))
      {
        Signature sig =new RSAPSSSignature(signerInfo
          .getDigestAlgorithm().getAlgName());
        sig.setParameter(new RSAPSSParameterSpec(new byte[20]));
        sig.initSign(privKey);
        sig.update(digestedContent);

        signV = sig.sign();
      }
      else if (signAlg.equalsIgnoreCase("KCDSA"))
      {
        String sigAlg = signerInfo.getDigestAlgorithm().getAlgName() + "withKCDSA";
        Signature sig = Signature.getInstance(sigAlg, "Lordara");
        sig.initSign(privKey);
        sig.update(digestedContent);

        signV = sig.sign();
      }
      else // RSA_ECB Default
      {
        Signature sig = Signature.getInstance("RSA", "Lordara");
        sig.setParameter(new NonHashedSignatureSpec(
           signerInfo.getDigestAlgorithm().getAlgName()));
        sig.initSign(privKey);
        sig.update(digestedContent);

        signV = sig.sign();
      }
      signerInfo.setEncryptedDigest(signV);
    }

    catch (Exception ex)
    {
      ex.printStackTrace();
      throw new PKCS7Exception(ex.toString());
    }
  }

  /**
   * Set a encrypted random.<br>
   * Encrypts the random value with the signer's private key and, if that
   * succeeds, inserts the encrypted random into the "encrypted-random"
   * authenticated attribute.
   * <p>
   *
   * @param random a random value
   * @param date a date
   */

  public void setEncrytpedRandom(byte[] random, Date date)
  {
    // The private-key operation is done by SignerInfo itself; privKey held here is not passed.
    byte[] encR = signerInfo.doCipherPrivatekeyRandom(date, random, Cipher.ENCRYPT_MODE, false);
    // When the cipher step returns null, no attribute is added and the caller is not told.
    if (encR != null)
    {
      signerInfo.setAttrEncryptedRandom(encR);
    }
  }
}
