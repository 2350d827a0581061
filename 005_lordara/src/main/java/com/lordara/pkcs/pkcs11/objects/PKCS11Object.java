package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;

import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * The root of the PKCS#11 object classes. An object is either a template
 * (made here, e.g. from a JCA key or certificate, and handed to the module)
 * or the contents of an object of a module, read through its handle.
 */
public class PKCS11Object
{
	protected LongAttribute objectClass;
	protected long handle;

	public PKCS11Object()
	{
		objectClass = new LongAttribute(0L); // CKA_CLASS
	}

	protected PKCS11Object(PKCS11 module, long sid, long obj)
		throws PKCS11Exception
	{
		this();
		handle = obj;
		getAttributeValue(module, sid, obj, objectClass);
	}

	public void setObjectClass(long cls)
	{
		objectClass.setLongValue(cls);
	}

	/**
	 * Returns the handle of the module's object this was read from (0 for a template).
	 */
	public long getObjectHandle() { return handle; }

	/**
	 * Returns the attributes that have a value, CKA_CLASS first.
	 */
	public Vector getCkAttributes()
	{
		Vector ret = new Vector();
		if (objectClass.isPresent()) ret.addElement(objectClass.getCkAttribute());
		return ret;
	}

	public static CK_ATTRIBUTE[] getCkAttributes(PKCS11Object obj)
	{
		Vector v = obj.getCkAttributes();
		CK_ATTRIBUTE[] ret = new CK_ATTRIBUTE[v.size()];
		v.copyInto(ret);
		return ret;
	}

	/**
	 * Reads the value of one attribute of a module's object. An attribute the object
	 * doesn't have, or keeps secret, stays without a value.
	 */
	public static void getAttributeValue(PKCS11 module, long sid, long obj, Attribute attr)
		throws PKCS11Exception
	{
		CK_ATTRIBUTE[] tmpl;
		try
		{
			tmpl = module.C_GetAttributeValue(sid, obj, new long[] { attr.getType() });
		}
		catch (PKCS11Exception ex)
		{
			// CKR_ATTRIBUTE_SENSITIVE, CKR_ATTRIBUTE_TYPE_INVALID
			if (ex.getErrorCode() == 0x11L || ex.getErrorCode() == 0x12L)
				return;
			throw ex;
		}
		if (tmpl != null && tmpl.length > 0 && tmpl[0] != null && tmpl[0].value != null)
			attr.setValue(tmpl[0].value);
	}

	/**
	 * Reads a module's object into the class that fits its CKA_CLASS and key type.
	 */
	public static PKCS11Object getInstance(PKCS11 module, long sid, long obj)
		throws PKCS11Exception
	{
		CK_ATTRIBUTE[] tmpl = module.C_GetAttributeValue(sid, obj, new long[] { 0L }); // CKA_CLASS
		long cls = tmpl[0].getLong();

		PKCS11Object ret = null;
		if (cls == 1L) { // CKO_CERTIFICATE
			tmpl = module.C_GetAttributeValue(sid, obj, new long[] { 128L }); // CKA_CERTIFICATE_TYPE
			if (tmpl[0].getLong() == 0L) // CKC_X_509
				ret = X509PublicKeyCertificate.getInstance(module, sid, obj);
		} else if (cls == 2L) { // CKO_PUBLIC_KEY
			ret = PublicKey.getInstance(module, sid, obj);
		} else if (cls == 3L) { // CKO_PRIVATE_KEY
			ret = PrivateKey.getInstance(module, sid, obj);
		} else if (cls == 4L) { // CKO_SECRET_KEY
			ret = SecretKey.getInstance(module, sid, obj);
		}
		if (ret == null)
			ret = new PKCS11Object(module, sid, obj);
		return ret;
	}

	/**
	 * Returns the certificate object for a JCA certificate (X.509 only).
	 */
	public static PKCS11Object getInstance(java.security.cert.Certificate cert)
		throws PKCS11Exception
	{
		if (cert instanceof X509Certificate)
			return X509PublicKeyCertificate.getInstance((X509Certificate) cert);
		throw new PKCS11Exception("Unsupported Certificate Type : " + cert.getType());
	}

	/**
	 * Returns the key object for a JCA private, public or secret key.
	 */
	public static PKCS11Object getInstance(java.security.Key key)
		throws PKCS11Exception
	{
		if (key instanceof java.security.PrivateKey)
			return PrivateKey.getInstance((java.security.PrivateKey) key);
		if (key instanceof java.security.PublicKey)
			return PublicKey.getInstance((java.security.PublicKey) key);
		if (key instanceof javax.crypto.SecretKey)
			return SecretKey.getInstance((javax.crypto.SecretKey) key);
		throw new PKCS11Exception("Unsupported Key Type : " + key.getClass());
	}
}
