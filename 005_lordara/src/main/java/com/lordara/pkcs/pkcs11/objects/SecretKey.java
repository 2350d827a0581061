/*
 * Models a token secret key as ten boolean usage and protection attributes layered on the
 * attributes that Key holds. An instance is built empty, for filling in with the setters, or read
 * from a token through the protected constructor. It can also come from two factories: one picks a
 * subclass by the key type read from the token, the other by a JCA key's algorithm name.
 * getCkAttributes gathers every attribute marked present, the superclass ones first, into the list
 * handed to the module.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;

import java.security.InvalidKeyException;
import java.util.Vector;

/**
 * This class is the parent class for all sort of secret keys.
 * DES/RC2/RC4/etc.
 */
public class SecretKey
		extends Key {
		
	/**
	 * Each field pairs a fixed attribute type number with a boolean value; getters hand out the
	 * field itself, so callers change the same object this key later turns into CK attributes.
	 */
	protected BooleanAttribute sensitive;
	protected BooleanAttribute encrypt;
	protected BooleanAttribute decrypt;
	protected BooleanAttribute sign;
	protected BooleanAttribute verify;
	protected BooleanAttribute wrap;
	protected BooleanAttribute unwrap;
	protected BooleanAttribute extractable;
	protected BooleanAttribute always_sensitive;
	protected BooleanAttribute never_extractable;
	
	public SecretKey(){
		super();
		
		// Both constructors set this object class value, so the value never depends on which
		// constructor built the key.
		setObjectClass(4L);
		
		sensitive = new BooleanAttribute(259L);
		encrypt = new BooleanAttribute(260L);
		decrypt = new BooleanAttribute(261L);
		sign = new BooleanAttribute(264L);
		verify = new BooleanAttribute(266L);
		wrap = new BooleanAttribute(262L);
		unwrap = new BooleanAttribute(263L);
		extractable = new BooleanAttribute(354L);
		always_sensitive = new BooleanAttribute(357L);
		never_extractable = new BooleanAttribute(356L);
		
	}

	/**
	 * Wraps the existing token object addressed by module, session sid and handle object. super
	 * reads the inherited attributes first, then this constructor fills in its own.
	 */
	protected SecretKey(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module,sid,object);
		
		setObjectClass(4L);
		
		sensitive = new BooleanAttribute(259L);
		encrypt = new BooleanAttribute(260L);
		decrypt = new BooleanAttribute(261L);
		sign = new BooleanAttribute(264L);
		verify = new BooleanAttribute(266L);
		wrap = new BooleanAttribute(262L);
		unwrap = new BooleanAttribute(263L);
		extractable = new BooleanAttribute(354L);
		always_sensitive = new BooleanAttribute(357L);
		never_extractable = new BooleanAttribute(356L);
		
		// The attribute fields must be created above before these reads, since each call fills the
		// object it is given. The token is queried once per attribute, so ten round trips follow
		// the superclass reads.
		getAttributeValue(module,sid,object,sensitive);
		getAttributeValue(module,sid,object,encrypt);
		getAttributeValue(module,sid,object,decrypt);
		getAttributeValue(module,sid,object,sign);
		getAttributeValue(module,sid,object,verify);
		getAttributeValue(module,sid,object,wrap);
		getAttributeValue(module,sid,object,unwrap);
		getAttributeValue(module,sid,object,extractable);
		getAttributeValue(module,sid,object,always_sensitive);
		getAttributeValue(module,sid,object,never_extractable);

	}
	
	// access methods	
	public BooleanAttribute isSensitive(){ return sensitive; }
	public BooleanAttribute usageEncrypt(){ return encrypt; }
	public BooleanAttribute usageDecrypt(){ return decrypt; }
	public BooleanAttribute usageSign(){ return sign; }
	public BooleanAttribute usageVerify(){ return verify; }
	public BooleanAttribute usageWrap(){ return wrap; }
	public BooleanAttribute usageUnwrap(){ return unwrap; }
	public BooleanAttribute isExtractable(){ return extractable; }
	public BooleanAttribute isAlwaysSensitive(){ return always_sensitive; }
	public BooleanAttribute isNeverExtractable(){ return never_extractable; }
	
	public void setSensitive(boolean flag){ sensitive.setBooleanValue(flag); }
	public void setEncrypt(boolean flag){ encrypt.setBooleanValue(flag); }
	public void setDecrypt(boolean flag){ decrypt.setBooleanValue(flag); }
	public void setSign(boolean flag){ sign.setBooleanValue(flag); }
	public void setVerify(boolean flag){ verify.setBooleanValue(flag); }
	public void setWrap(boolean flag){ wrap.setBooleanValue(flag); }
	public void setUnwrap(boolean flag){ unwrap.setBooleanValue(flag); }
	public void setExtractable(boolean flag){ extractable.setBooleanValue(flag); }
	public void setAlwaysSensitive(boolean flag){ always_sensitive.setBooleanValue(flag); }
	public void setNeverExtractable(boolean flag){ never_extractable.setBooleanValue(flag); }

	/**
	 * Appends to the list built by the superclass, so inherited attributes always come before
	 * these. An attribute not marked present is left out and never reaches the module.
	 */
	public Vector getCkAttributes(){
		Vector ret = super.getCkAttributes();
		
		if(sensitive.isPresent()) ret.addElement(sensitive.getCkAttribute());
		if(encrypt.isPresent()) ret.addElement(encrypt.getCkAttribute());
		if(decrypt.isPresent()) ret.addElement(decrypt.getCkAttribute());
		if(sign.isPresent()) ret.addElement(sign.getCkAttribute());
		if(verify.isPresent()) ret.addElement(verify.getCkAttribute());
		if(wrap.isPresent()) ret.addElement(wrap.getCkAttribute());
		if(unwrap.isPresent()) ret.addElement(unwrap.getCkAttribute());
		if(extractable.isPresent()) ret.addElement(extractable.getCkAttribute());
		if(always_sensitive.isPresent()) ret.addElement(always_sensitive.getCkAttribute());
		if(never_extractable.isPresent()) ret.addElement(never_extractable.getCkAttribute());
				
		return ret;
	}


    /**
     * create instance of SecretKey object which represtent PKCS#11 secret key.
     */
	public static PKCS11Object getInstance(PKCS11 mod
                ,long sid, long hObj) 
                    throws PKCS11Exception {
        // Asks the token for a single attribute of the object; its long value decides which
        // subclass wraps the handle.
        long []types = new long[1];
        types[0] = 256L;
        CK_ATTRIBUTE[] tmpl = mod.C_GetAttributeValue(sid,hObj,types);
        
        // Reads only the first returned entry, matching the one-element request above.
        long type = tmpl[0].getLong();
        
        PKCS11Object obj = null;
        
        // Two values, 20 and 21, share DESedeKey and are passed on so that class can tell them
        // apart. A value matching no branch, like the empty ones, leaves obj null, so callers must
        // check the result.
        if(type == 16L) {
            obj = GenericSecretKey.getInstance(mod,sid,hObj);
        }
        else if(type == 20L || type == 21L) {
            obj = DESedeKey.getInstance(mod,sid,hObj,type);
        }
        else if(type == 19L) {
            obj = DESKey.getInstance(mod,sid,hObj);
        }
        else if(type == 17L) {
            obj = RC2Key.getInstance(mod,sid,hObj);
        }
        else if(type == 18L) {
            obj = RC4Key.getInstance(mod,sid,hObj);
        }
        else if(type == 25L) {
            obj = RC5Key.getInstance(mod,sid,hObj);
        }
        // key types without a key object class yield null
        else if(type == 27L || type == 28L || type == 29L) {
        }
        else if(type == 30L) {
        }
        else if(type == 22L || type == 23L || type == 24L) {
        }
        else if(type == 26L) {
        }
        else if(type == 3728959909L) {
            obj = SEEDKey.getInstance(mod,sid,hObj);
        }
        else {
        }
        
        return obj;

    }

	/**
	 * Converts a JCA secret key into a token object template by its algorithm name.
	 */
	public static PKCS11Object getInstance(javax.crypto.SecretKey 
                secretKey) throws PKCS11Exception {
       String alg = secretKey.getAlgorithm();
       
       String fmt = secretKey.getFormat();

       // Only raw-encoded keys are accepted; a null format also fails this test and throws.
       if(!"RAW".equals(fmt)) {
           throw new PKCS11Exception("Unsupported Key Format : "+fmt);
       }

       PKCS11Object retKey = null;
              
       try {
            // Names are compared case-sensitively, so "desede" skips the DESede branch. The listed
            // names with empty branches return null. Any other name becomes a GenericSecretKey.
            if(alg.equals("DESede")) {
               retKey = new DESedeKey(secretKey);
            }
            else if(alg.equals("DES")) {
                retKey = new DESKey(secretKey);
            }
            else if(alg.equals("RC2")) {
                retKey = new RC2Key(secretKey);
            }
            else if(alg.equals("RC4")) {
                retKey = new RC4Key(secretKey);
            }
            else if(alg.equals("RC5")) {
                retKey = new RC5Key(secretKey);
            }
            else if(alg.equals("CAST") || alg.equals("CAST3") || alg.equals("CAST5")
                || alg.equals("CAST128")) {
            }
            else if(alg.equals("IDEA")) {

            }
            else if(alg.equals("CDMF")) {

            }
            else if(alg.equals("SKIPJACK")) {

            }
            else if(alg.equals("BATON")) {

            }
            else if(alg.equals("JUNIPER")) {

            }
            else if(alg.equals("SEED")) {
                retKey = new SEEDKey(secretKey);
            }
            else retKey = new GenericSecretKey(secretKey);
       } catch(InvalidKeyException ex) {
           // Constructor rejections of the key material surface as PKCS11Exception naming the
           // algorithm; the original exception is not kept.
           throw new PKCS11Exception("Unsupported Key Type : "+secretKey.getAlgorithm());
       }

       return retKey;
    }
}
