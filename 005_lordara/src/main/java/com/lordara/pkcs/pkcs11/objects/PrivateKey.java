/*
 * Models a PKCS#11 private key object as typed attribute holders on top of Key, each built with
 * its CKA type code. The no-argument constructor leaves the holders for the setters to fill. The
 * protected constructor reads each holder from a token object given by module, session and handle.
 * getCkAttributes turns the filled holders into an attribute list. The two static getInstance
 * methods pick the RSA, DSA or DH subclass, from a token key type or from a JCE key class.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;

import java.security.InvalidKeyException;
import java.util.Vector;

public class PrivateKey
extends Key
{

  /* Private key attributes */
  protected ByteArrayAttribute subject;
  protected BooleanAttribute sensitive;
  protected BooleanAttribute secondary_auth;
  protected LongAttribute auth_pin_flags;

  protected BooleanAttribute decrypt;
  protected BooleanAttribute sign;
  protected BooleanAttribute sign_recover;
  protected BooleanAttribute unwrap;
  protected BooleanAttribute extractable;
  protected BooleanAttribute always_sensitive;
  protected BooleanAttribute never_extractable;

  /**
   * Creates a key not tied to any token; these holders get values only through the setters before
   * getCkAttributes reads them.
   */
  public PrivateKey() {
    super();
    setObjectClass(3L); // CKO_PRIVATE_KEY

    subject = new ByteArrayAttribute(257L); // CKA_SUBJECT
    sensitive = new BooleanAttribute(259L); // CKA_SENSITIVE
    secondary_auth = new BooleanAttribute(512L); // CKA_SECONDARY_AUTH
    auth_pin_flags = new LongAttribute(513L); // CKA_AUTH_PIN_FLAGS

    decrypt = new BooleanAttribute(261L); // CKA_DECRYPT
    sign = new BooleanAttribute(264L); // CKA_SIGN
    sign_recover = new BooleanAttribute(265L); // CKA_SIGN_RECOVER
    unwrap = new BooleanAttribute(263L); // CKA_UNWRAP

    extractable = new BooleanAttribute(354L); // CKA_EXTRACTABLE
    always_sensitive = new BooleanAttribute(357L); // CKA_ALWAYS_SENSITIVE
    never_extractable = new BooleanAttribute(356L); // CKA_NEVER_EXTRACTABLE
  }

  /**
   * Key's constructor runs first with the same module, session and handle; each holder is then
   * created and passed to PKCS11Object.getAttributeValue, and a PKCS11Exception from any call
   * aborts construction.
   */
  protected PrivateKey(PKCS11 module, long sid, long obj)
  throws PKCS11Exception {
    super(module, sid, obj);

    setObjectClass(3L); // CKO_PRIVATE_KEY

    subject = new ByteArrayAttribute(257L); // CKA_SUBJECT
    sensitive = new BooleanAttribute(259L); // CKA_SENSITIVE
    secondary_auth = new BooleanAttribute(512L); // CKA_SECONDARY_AUTH
    auth_pin_flags = new LongAttribute(513L); // CKA_AUTH_PIN_FLAGS

    decrypt = new BooleanAttribute(261L); // CKA_DECRYPT
    sign = new BooleanAttribute(264L); // CKA_SIGN
    sign_recover = new BooleanAttribute(265L); // CKA_SIGN_RECOVER
    unwrap = new BooleanAttribute(263L); // CKA_UNWRAP

    extractable = new BooleanAttribute(354L); // CKA_EXTRACTABLE
    always_sensitive = new BooleanAttribute(357L); // CKA_ALWAYS_SENSITIVE
    never_extractable = new BooleanAttribute(356L); // CKA_NEVER_EXTRACTABLE

    // The holders must already exist before these calls, which is why creation and loading are two
    // separate blocks.
    PKCS11Object.getAttributeValue(module, sid, obj, subject);
    PKCS11Object.getAttributeValue(module, sid, obj, sensitive);
    PKCS11Object.getAttributeValue(module, sid, obj, secondary_auth);
    PKCS11Object.getAttributeValue(module, sid, obj, auth_pin_flags);

    PKCS11Object.getAttributeValue(module, sid, obj, decrypt);
    PKCS11Object.getAttributeValue(module, sid, obj, sign);
    PKCS11Object.getAttributeValue(module, sid, obj, sign_recover);
    PKCS11Object.getAttributeValue(module, sid, obj, unwrap);

    PKCS11Object.getAttributeValue(module, sid, obj, extractable);
    PKCS11Object.getAttributeValue(module, sid, obj, always_sensitive);
    PKCS11Object.getAttributeValue(module, sid, obj, never_extractable);

  }

  // Public Attribute gets

  public ByteArrayAttribute getSubject() {
    // Getters return the holder objects themselves, so a caller that changes one changes this key
    // and what getCkAttributes emits.
    return subject;
  }

  public BooleanAttribute isSensitive() {
    return sensitive;
  }

  public BooleanAttribute requireSecondaryAuth() {
    return secondary_auth;
  }

  public LongAttribute getAuthPINFlags() {
    return auth_pin_flags;
  }

  public BooleanAttribute usageDecrypt() {
    return decrypt;
  }

  public BooleanAttribute usageSign() {
    return sign;
  }

  public BooleanAttribute usageSignRecover() {
    return sign_recover;
  }

  public BooleanAttribute usageUnwrap() {
    return unwrap;
  }

  public BooleanAttribute isExtractable() {
    return extractable;
  }

  public BooleanAttribute isAlwaysSensitive() {
    return always_sensitive;
  }

  public BooleanAttribute isNeverExtractable() {
    return never_extractable;
  }

  // Public Attribute sets

  public void setSubject(byte[] name) {
    // Setters write into the existing holders rather than replacing them, so references handed out
    // by the getters stay current.
    subject.setBytes(name);
  }

  public void setSensitive(boolean flag) {
    sensitive.setBooleanValue(flag);
  }

  public void setSecondaryAuth(boolean flag) {
    secondary_auth.setBooleanValue(flag);
  }

  public void setAuthPINFlags(long flag) {
    auth_pin_flags.setLongValue(flag);
  }

  public void setDecrypt(boolean flag) {
    decrypt.setBooleanValue(flag);
  }

  public void setSign(boolean flag) {
    sign.setBooleanValue(flag);
  }

  public void setSignRecover(boolean flag) {
    sign_recover.setBooleanValue(flag);
  }

  public void setUnwrap(boolean flag) {
    unwrap.setBooleanValue(flag);
  }

  public void setExtractable(boolean flag) {
    extractable.setBooleanValue(flag);
  }

  public void setAlwaysSensitive(boolean flag) {
    always_sensitive.setBooleanValue(flag);
  }

  public void setNeverExtractable(boolean flag) {
    never_extractable.setBooleanValue(flag);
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
    // Only CKA_KEY_TYPE was requested, so only index 0 of the returned array is read.
    long type = tmpl[0].getLong();

    PKCS11Object obj = null;

    /* Pick the correct private key type */
    if (type == 0L) { // CKK_RSA
      // Each subclass loads the object through its own getInstance with the same module, session
      // and handle.
      obj = RSAPrivateKey.getInstance(mod, sid, hObj);
    } else if (type == 1L) { // CKK_DSA
      obj = DSAPrivateKey.getInstance(mod, sid, hObj);
    } else if (type == 2L) { // CKK_DH
      obj = DHPrivateKey.getInstance(mod, sid, hObj);
    }

    // Key types other than the three tested, for example 3, fall through, and the method returns
    // null instead of throwing.
    return obj;
  }

  /**
   * Returns a PKCS11Object which encodes a private key object
   * using the JCE PrivateKey object.
   * @param privKey the PrivateKey object that is used as the source
   * of the encoding.
   */
  public static PKCS11Object getInstance(java.security.PrivateKey privKey)
  throws PKCS11Exception {

    // Tests run in RSA, DSA, DH order and the first match wins; a null key fails every instanceof
    // test and reaches privKey.getClass(), which throws NullPointerException.
    if (privKey instanceof java.security.interfaces.RSAPrivateKey) {
      try {
	return new RSAPrivateKey(privKey);
      } catch (InvalidKeyException ex) {
	// The InvalidKeyException is rethrown as a PKCS11Exception that keeps only its message text.
	throw new PKCS11Exception(
	       "Invalid RSA Private Key : "+ex.getMessage());
      }
    } else if (privKey instanceof java.security.interfaces.DSAPrivateKey) {
      // This constructor takes the cast DSA interface and throws no checked InvalidKeyException,
      // so it needs no try block.
      return new DSAPrivateKey(
	     (java.security.interfaces.DSAPrivateKey)privKey);
    } else if (privKey instanceof javax.crypto.interfaces.DHPrivateKey) {
      try {
	return new DHPrivateKey(privKey);
      } catch (InvalidKeyException ex) {
	throw new PKCS11Exception(
	       "Invalid DH Private Key : "+ex.getMessage());
      }
    } else {
      throw new PKCS11Exception("Unsupported Key Type : "+
	     privKey.getClass());
    }
  }
  
  
  /**
   * Starts from Key's list and appends this class's holders in a fixed order, skipping those whose
   * isPresent() is false; a key with only sign set adds one entry to the inherited ones.
   */
  public Vector getCkAttributes() { 
    Vector ret = super.getCkAttributes();

    if (subject.isPresent()) {
      ret.addElement(subject.getCkAttribute());
    }
    if (sensitive.isPresent()) {
      ret.addElement(sensitive.getCkAttribute());
    }
    if (secondary_auth.isPresent()) {
      ret.addElement(secondary_auth.getCkAttribute());
    }
    if (auth_pin_flags.isPresent()) {
      ret.addElement(auth_pin_flags.getCkAttribute());
    }

    if (decrypt.isPresent()) {
      ret.addElement(decrypt.getCkAttribute());
    }
    if (sign.isPresent()) {
      ret.addElement(sign.getCkAttribute());
    }
    if (sign_recover.isPresent()) {
      ret.addElement(sign_recover.getCkAttribute());
    }
    if (unwrap.isPresent()) {
      ret.addElement(unwrap.getCkAttribute());
    }

    if (extractable.isPresent()) {
      ret.addElement(extractable.getCkAttribute());
    }
    if (always_sensitive.isPresent()) {
      ret.addElement(always_sensitive.getCkAttribute());
    }
    if (never_extractable.isPresent()) {
      ret.addElement(never_extractable.getCkAttribute());
    }

    return ret;
  }


}
