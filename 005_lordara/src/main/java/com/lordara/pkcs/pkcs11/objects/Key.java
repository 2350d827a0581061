/*
 * Adds the attributes shared by every key to those of Storage: key type, ID, start and end dates,
 * and the derive and local flags. It also holds an array of key-material parts that each subclass
 * sizes with makeParts. A template is filled through setters and flattened by getCkAttributes. The
 * module constructor reads each attribute through getAttributeValue, so an attribute the object
 * lacks or keeps secret stays unset. Subclasses must call makeParts before setPart or readParts,
 * because parts starts as an empty array.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The attributes all keys have.
 */
public class Key
		extends Storage
{
	protected LongAttribute keyType;
	protected ByteArrayAttribute id;
	protected ByteArrayAttribute startDate;
	protected ByteArrayAttribute endDate;
	protected BooleanAttribute derive;
	protected BooleanAttribute local;
	/** The key material (modulus, exponents, primes, base, value), one attribute each. */
	protected ByteArrayAttribute[] parts = new ByteArrayAttribute[0];

	public Key(){
		super();

		keyType = new LongAttribute(256L); // CKA_KEY_TYPE
		id = new ByteArrayAttribute(258L); // CKA_ID
		startDate = new ByteArrayAttribute(272L); // CKA_START_DATE
		endDate = new ByteArrayAttribute(273L); // CKA_END_DATE
		derive = new BooleanAttribute(268L); // CKA_DERIVE
		local = new BooleanAttribute(355L); // CKA_LOCAL
	}

	protected Key(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		// The superclass constructors read the class and storage attributes first, so a module
		// error there aborts construction before any key attribute is read.
		super(module,sid,object);

		keyType = new LongAttribute(256L);
		id = new ByteArrayAttribute(258L);
		startDate = new ByteArrayAttribute(272L);
		endDate = new ByteArrayAttribute(273L);
		derive = new BooleanAttribute(268L);
		local = new BooleanAttribute(355L);

		// Any PKCS11Exception other than the sensitive or invalid-type codes propagates out of
		// this constructor.
		getAttributeValue(module,sid,object,keyType);
		getAttributeValue(module,sid,object,id);
		getAttributeValue(module,sid,object,startDate);
		getAttributeValue(module,sid,object,endDate);
		getAttributeValue(module,sid,object,derive);
		getAttributeValue(module,sid,object,local);
	}

	public void setKeyType(long type){ keyType.setLongValue(type); }
	public void setKeyID(byte[] b){ id.setBytes(b); }
	public void setCanDerive(boolean flag){ derive.setBooleanValue(flag); }
	public void setLocal(boolean flag){ local.setBooleanValue(flag); }

	/**
	 * Sets the start date (a CK_DATE: the eight characters YYYYMMDD).
	 */
	public void setStartDate(Date d){ startDate.setBytes(toCkDate(d)); }
	public void setEndDate(Date d){ endDate.setBytes(toCkDate(d)); }

	private static byte[] toCkDate(Date d){
		// The date is formatted in the JVM's default time zone, so an instant near midnight gives
		// the local calendar day, not the UTC one.
		return new SimpleDateFormat("yyyyMMdd").format(d).getBytes();
	}

	/**
	 * Makes the attributes of the key material, of the given types.
	 */
	protected void makeParts(long[] types){
		// Replaces the whole array, so any part values set earlier are dropped.
		parts = new ByteArrayAttribute[types.length];
		for (int i = 0; i < types.length; i++)
			parts[i] = new ByteArrayAttribute(types[i]);
	}

	/**
	 * Sets key part i to the big-endian magnitude of n (without a sign byte).
	 */
	protected void setPart(int i, BigInteger n){
		// toByteArray gives a two's-complement encoding, which starts with a zero byte when the
		// top bit is set; 255 gives {0x00, 0xFF}, trimmed to {0xFF}. A one-byte array such as
		// zero's {0x00} is kept.
		byte[] b = n.toByteArray();
		if (b.length > 1 && b[0] == 0) {
			byte[] t = new byte[b.length - 1];
			System.arraycopy(b, 1, t, 0, t.length);
			b = t;
		}
		// i must be below the length passed to makeParts; otherwise an
		// ArrayIndexOutOfBoundsException is thrown.
		parts[i].setBytes(b);
	}

	/**
	 * Reads the key parts of a module's object.
	 */
	protected void readParts(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		for (int i = 0; i < parts.length; i++)
			getAttributeValue(module,sid,object,parts[i]);
	}

	public Vector getCkAttributes(){
		Vector ret = super.getCkAttributes();

		if(keyType.isPresent()) ret.addElement(keyType.getCkAttribute());
		if(id.isPresent()) ret.addElement(id.getCkAttribute());
		if(startDate.isPresent()) ret.addElement(startDate.getCkAttribute());
		if(endDate.isPresent()) ret.addElement(endDate.getCkAttribute());
		if(derive.isPresent()) ret.addElement(derive.getCkAttribute());
		if(local.isPresent()) ret.addElement(local.getCkAttribute());
		// Parts never given a value are left out, so a key that set only some of its parts sends
		// only those.
		for (int i = 0; i < parts.length; i++)
			if(parts[i].isPresent()) ret.addElement(parts[i].getCkAttribute());

		return ret;
	}
}
