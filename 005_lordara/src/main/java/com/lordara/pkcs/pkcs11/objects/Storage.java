/*
 * Adds the token, private, label and modifiable attributes to the object class kept by
 * PKCS11Object. They are filled through setters for a template, or read from a module's object.
 * getCkAttributes extends the parent's list, so the class comes first, then these four, then
 * whatever subclasses append.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * The storage attributes every key, certificate and data object has.
 */
public class Storage
		extends PKCS11Object
{
	protected BooleanAttribute token;
	protected BooleanAttribute privateObject;
	protected ByteArrayAttribute label;
	protected BooleanAttribute modifiable;

	public Storage(){
		super();

		token = new BooleanAttribute(1L); // CKA_TOKEN
		privateObject = new BooleanAttribute(2L); // CKA_PRIVATE
		label = new ByteArrayAttribute(3L); // CKA_LABEL
		modifiable = new BooleanAttribute(368L); // CKA_MODIFIABLE
	}

	protected Storage(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		// The parent constructor stores the handle and reads CKA_CLASS before the storage
		// attributes are read.
		super(module,sid,object);

		// This constructor does not chain to Storage(), so the attributes are created here;
		// without them the reads below would find null fields.
		token = new BooleanAttribute(1L);
		privateObject = new BooleanAttribute(2L);
		label = new ByteArrayAttribute(3L);
		modifiable = new BooleanAttribute(368L);

		getAttributeValue(module,sid,object,token);
		getAttributeValue(module,sid,object,privateObject);
		getAttributeValue(module,sid,object,label);
		getAttributeValue(module,sid,object,modifiable);
	}

	public void setTokenObject(boolean flag){ token.setBooleanValue(flag); }
	public void setPrivateObject(boolean flag){ privateObject.setBooleanValue(flag); }
	public void setModifiable(boolean flag){ modifiable.setBooleanValue(flag); }

	/**
	 * Sets the label (CKA_LABEL holds it as UTF-8).
	 */
	public void setLabel(String s){
		// Every Java platform supports UTF-8, so the empty catch is not expected to run; a null
		// label throws NullPointerException.
		try { label.setBytes(s.getBytes("UTF8")); }
		catch(UnsupportedEncodingException e) { }
	}

	public Vector getCkAttributes(){
		Vector ret = super.getCkAttributes();

		// Only attributes that were set or successfully read are added.
		if(token.isPresent()) ret.addElement(token.getCkAttribute());
		if(privateObject.isPresent()) ret.addElement(privateObject.getCkAttribute());
		if(label.isPresent()) ret.addElement(label.getCkAttribute());
		if(modifiable.isPresent()) ret.addElement(modifiable.getCkAttribute());

		return ret;
	}
}
