/*
 * Adds CKA_CERTIFICATE_TYPE to the Storage attributes under the object class CKO_CERTIFICATE. The
 * public constructor starts a template whose type is filled through setCertificateType, while the
 * module constructor reads the type from the token object. getCkAttributes appends the type only
 * when it is present, so an unset type does not narrow a search.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.util.Vector;

/**
 * The attributes all certificates have.
 */
public class Certificate
		extends Storage
{
	protected LongAttribute certificateType;

	public Certificate(){
		super();

		setObjectClass(1L); // CKO_CERTIFICATE
		certificateType = new LongAttribute(128L); // CKA_CERTIFICATE_TYPE
	}

	protected Certificate(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module,sid,object);

		setObjectClass(1L);
		certificateType = new LongAttribute(128L);
		getAttributeValue(module,sid,object,certificateType);
	}

	public void setCertificateType(long type){ certificateType.setLongValue(type); }

	public Vector getCkAttributes(){
		Vector ret = super.getCkAttributes();

		if(certificateType.isPresent()) ret.addElement(certificateType.getCkAttribute());

		return ret;
	}
}
