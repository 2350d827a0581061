/*
 * Models a PKCS#11 public key object as attribute holders on Key, with subject, encrypt, verify,
 * verify-recover and wrap flags. A key is built empty for the setters, loaded from a token by
 * module, session and handle, or converted from a JCE key or an X.509 certificate. Each path picks
 * the RSA or DSA subclass by key type, and adds DH except for certificates. Conversion also sets
 * the key ID from a subject key identifier and turns on usage flags, which getCkAttributes then
 * emits after Key's attributes.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.asn1.ASN1Exception;
import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.Vector;

public class PublicKey
extends Key {

  /* Public key attributes */
  protected ByteArrayAttribute subject;
  protected BooleanAttribute encrypt;
  protected BooleanAttribute verify;
  protected BooleanAttribute verify_recover;
  protected BooleanAttribute wrap;

  public PublicKey() {
    super();
    setObjectClass(2L); // CKO_PUBLIC_KEY

    subject = new ByteArrayAttribute(257L); // CKA_SUBJECT
    encrypt = new BooleanAttribute(260L); // CKA_ENCRYPT
    verify = new BooleanAttribute(266L); // CKA_VERIFY
    verify_recover = new BooleanAttribute(267L); // CKA_VERIFY_RECOVER
    wrap = new BooleanAttribute(262L); // CKA_WRAP
  }

  /**
   * Key's constructor runs first with the same arguments; each holder is then created and filled
   * through PKCS11Object.getAttributeValue, and any PKCS11Exception aborts construction.
   */
  protected PublicKey(PKCS11 module, long sid, long obj)
  throws PKCS11Exception {
    super(module, sid, obj);

    setObjectClass(2L); // CKO_PUBLIC_KEY

    subject = new ByteArrayAttribute(257L); // CKA_SUBJECT
    encrypt = new BooleanAttribute(260L); // CKA_ENCRYPT
    verify = new BooleanAttribute(266L); // CKA_VERIFY
    verify_recover = new BooleanAttribute(267L); // CKA_VERIFY_RECOVER
    wrap = new BooleanAttribute(262L); // CKA_WRAP

    PKCS11Object.getAttributeValue(module, sid, obj, subject);
    PKCS11Object.getAttributeValue(module, sid, obj, encrypt);
    PKCS11Object.getAttributeValue(module, sid, obj, verify);
    PKCS11Object.getAttributeValue(module, sid, obj, verify_recover);
    PKCS11Object.getAttributeValue(module, sid, obj, wrap);

  }

  // Public Attribute gets

  public ByteArrayAttribute getSubject() {
    return subject;
  }

  public BooleanAttribute usageEncrypt() {
    return encrypt;
  }

  public BooleanAttribute usageVerify() {
    return verify;
  }

  public BooleanAttribute usageVerifyRecover() {
    return verify_recover;
  }

  public BooleanAttribute usageWrap() {
    return wrap;
  }

  // Public Attribute sets

  public void setSubject(byte[] name) {
    subject.setBytes(name);
  }

  public void setEncrypt(boolean flag) {
    encrypt.setBooleanValue(flag);
  }

  public void setVerify(boolean flag) {
    verify.setBooleanValue(flag);
  }

  public void setVerifyRecover(boolean flag) {
    verify_recover.setBooleanValue(flag);
  }

  public void setWrap(boolean flag) {
    wrap.setBooleanValue(flag);
  }


  /**
   * Same scheme as the private key: Key's list plus the present holders in the order subject,
   * encrypt, verify, verify-recover, wrap.
   */
  public Vector getCkAttributes() {
    Vector ret = super.getCkAttributes();

    if (subject.isPresent()) {
      ret.addElement(subject.getCkAttribute());
    }
    if (encrypt.isPresent()) {
      ret.addElement(encrypt.getCkAttribute());
    }
    if (verify.isPresent()) {
      ret.addElement(verify.getCkAttribute());
    }
    if (verify_recover.isPresent()) {
      ret.addElement(verify_recover.getCkAttribute());
    }
    if (wrap.isPresent()) {
      ret.addElement(wrap.getCkAttribute());
    }

    return ret;
  }

  public static PKCS11Object getInstance(java.security.PublicKey pubKey)
  throws PKCS11Exception {
    PublicKey retKey;
    // Each JCE type has its own catch, so the message names the failing algorithm, e.g. "Invalid
    // DSA Public Key : " followed by the cause's message.
    if (pubKey instanceof java.security.interfaces.RSAPublicKey) {
      try {
        retKey = new RSAPublicKey(pubKey);
      } catch (InvalidKeyException ex) {
        throw new PKCS11Exception(
            "Invalid RSA Public Key : "+ex.getMessage());
      }   
    } else if (pubKey instanceof java.security.interfaces.DSAPublicKey) {
        try {
            retKey = new DSAPublicKey(pubKey);
        } catch (InvalidKeyException ex) {
            throw new PKCS11Exception(
                "Invalid DSA Public Key : "+ex.getMessage());
        }
    } else if (pubKey instanceof javax.crypto.interfaces.DHPublicKey) {
        try {
            retKey = new DHPublicKey(pubKey);
        } catch (InvalidKeyException ex) {
            throw new PKCS11Exception(
                "Invalid DH Public Key : "+ex.getMessage());
        }
    } else {
        throw new PKCS11Exception("Unsupported Key Type : "+
            pubKey.getClass());
    }

    SubjectKeyIdentifier skid = null;
    try {
    	// The identifier is derived from the key material; any exception becomes a PKCS11Exception
    	// whose message is the cause's toString.
    	skid = new SubjectKeyIdentifier(pubKey);
    } catch (Exception e) {
    	throw new PKCS11Exception(e.toString());
    }
    
    // No usage source exists on this path, so every flag this method knows is turned on: verify,
    // verify-recover, wrap, encrypt and derive.
    retKey.setKeyID(skid.getKID());
    retKey.setVerify(true);
    retKey.setVerifyRecover(true);
    retKey.setWrap(true);
    retKey.setEncrypt(true);
    retKey.setCanDerive(true);

    return retKey;    
  }

  public java.security.PublicKey getAsPublicKey()
  throws InvalidKeyException, NoSuchAlgorithmException,
    InvalidKeySpecException {
	  return null;
  }
  
  
  /**
   * Get JCE PublicKey object from JCE X509Certificate.
   *
   * @param cert JCE-compatible X.509 certificate.
   */
  public static PublicKey getInstance(X509Certificate cert) throws InvalidKeyException {
    // Encode the public key information
    java.security.PublicKey pubKey = cert.getPublicKey();

    // Choose object to return
    PublicKey retKey = null;

    // Only RSA and DSA are accepted here; a DH key in a certificate reaches the else branch and
    // throws InvalidKeyException.
    if (pubKey instanceof java.security.interfaces.RSAPublicKey) {
      retKey = new RSAPublicKey(pubKey);
    }
    else if (pubKey instanceof java.security.interfaces.DSAPublicKey) {
      retKey = new DSAPublicKey((java.security.interfaces.DSAPublicKey)
				pubKey);
    }
    else {
      throw new InvalidKeyException("Unsupported Key Type : "+
				    pubKey.getClass());
    }

    // Get or create key id (subject key identifier extension)
    byte [] bkid = cert.getExtensionValue("2.5.29.14");
    // getExtensionValue returns the encoded subject key identifier extension, or null when the
    // certificate has none. A missing or undecodable value falls back to an identifier derived
    // from the public key, so every key returned here gets a key ID.
    SubjectKeyIdentifier skid = null;

    if(bkid==null) {
      // if not, make one out of public key
      skid = new SubjectKeyIdentifier(pubKey);
    }
    else {
      try {
	skid = new SubjectKeyIdentifier(bkid);
      }
      catch(ASN1Exception ex) {
	// if exception is thrown, create one using public key
	skid = new SubjectKeyIdentifier(pubKey);
      }
    }

    retKey.setKeyID(skid.getKID());

    // X.509 key usage bits run digitalSignature, nonRepudiation, keyEncipherment,
    // dataEncipherment, keyAgreement, keyCertSign, cRLSign. Bits 0, 1, 5 and 6 map to verify plus
    // verify-recover, 2 to wrap, 3 to encrypt and 4 to derive; bits 7 and 8 are not read.
    boolean[] usage = cert.getKeyUsage();
    // no key usage extension: no usage flags are set
    if (usage == null) {
      // An empty array fails every length check below, so a certificate without the extension
      // yields a key whose usage flags this method never sets.
      usage = new boolean[0];
    }

    // The length checks guard against short arrays; e.g. {true, false, true} sets verify,
    // verify-recover and wrap and nothing more.
    if(usage.length>=1 && usage[0]) {
        retKey.setVerify(true);
        retKey.setVerifyRecover(true);
    }
    if(usage.length>=2 && usage[1]) {
      retKey.setVerify(true);
      retKey.setVerifyRecover(true);
    }
    if(usage.length>=3 && usage[2]) {
      retKey.setWrap(true);
    }
    if(usage.length>=4 && usage[3]) {
      retKey.setEncrypt(true);
    }
    if(usage.length>=5 && usage[4]) {
      retKey.setCanDerive(true);
    }
    if(usage.length>=6 && usage[5]) {
      retKey.setVerify(true);
      retKey.setVerifyRecover(true);
    }
    if(usage.length>=7 && usage[6]) {
      retKey.setVerify(true);
      retKey.setVerifyRecover(true);
    }

    return retKey;
  }

  /**
   * Loads the contents of this key object from the hardware, calling the
   * PKCS11 module.
   * @param mod the returned object will interface with this PKCS11 module.
   * @param sid the returned object will use this session identifier to
   * access the module.
   * @param hObj the handle of the object that is going to be loaded.
   */
  public static PKCS11Object getInstance(PKCS11 mod, long sid, long hObj)
  throws PKCS11Exception {

    /* Get the key type */
    long types[] = new long[1];
    types[0] = 256L; // CKA_KEY_TYPE
    CK_ATTRIBUTE[] tmpl = mod.C_GetAttributeValue(sid, hObj, types);
    long type = tmpl[0].getLong();

    PKCS11Object ret = null;

    /* Pick the correct public key type */
    if (type == 0L) { // CKK_RSA
      // Same dispatch as for private keys: only CKA_KEY_TYPE is read, values 0, 1 and 2 pick a
      // subclass, and any other type returns null.
      ret = RSAPublicKey.getInstance(mod, sid, hObj);
    } else if (type == 1L) { // CKK_DSA
      ret = DSAPublicKey.getInstance(mod, sid, hObj);
    } else if (type == 2L) { // CKK_DH
      ret = DHPublicKey.getInstance(mod, sid, hObj);
    }

    return ret;
  }

}
