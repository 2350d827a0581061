/*
 * Builds an in-memory table of PKCS#11-style objects from a Java KeyStore, giving each a long
 * handle and storing its attribute template with the keystore alias it came from. init must run
 * first: it keeps the keystore and PIN and turns every certificate entry, chain certificate and
 * key into attribute arrays. createObject later adds certificates to both the keystore and the
 * table. Handles come from one shared counter, and lookups by handle return the stored templates.
 */
package com.lordara.pkcs.pkcs11.jce;

import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.PrivateKey;
import com.lordara.pkcs.pkcs11.objects.PublicKey;
import com.lordara.pkcs.pkcs11.objects.Storage;
import com.lordara.cryptox.util.Hex;
import com.lordara.x509.X509CertImpl;

import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JCEObjectManager
	implements PKCS11Constants
{
	/**
	 * Maps Long handles to JCEPKCS11Object entries.
	 */
	private Hashtable objectTable;
	private KeyStore keyStore;
	private long counter;
	private char []pin;
	
	public JCEObjectManager()
	{
		objectTable = new Hashtable();
		counter=1L;
		/* 0L is for NULL Object */
	}

	/**
	 * Returns the stored template array itself, not a copy, or null for an unknown handle.
	 */
	public CK_ATTRIBUTE[] getAttribute(long oid)
	{
		JCEPKCS11Object	jpko;
		
		jpko = (JCEPKCS11Object) objectTable.get(new Long(oid));

		if (jpko != null)
			return jpko.tmpl;
		else
			return null;
		
	}

	/**
	 * The result has one entry per requested type, in order, with null where the object lacks that
	 * type; an unknown handle gives an empty array.
	 */
	public CK_ATTRIBUTE[] getAttribute(long oid, long []types)
	{
		JCEPKCS11Object jpko;
		Vector v;
		
		jpko = (JCEPKCS11Object) objectTable.get(new Long(oid));
		v = new Vector();
		
		
		if (jpko != null) {
			for (int i=0;i<types.length;i++) {
				v.add(jpko.getAttribute(types[i]));
			}
		}
		
		CK_ATTRIBUTE[] ck_attribute=new CK_ATTRIBUTE[v.size()];
		return (CK_ATTRIBUTE[]) v.toArray(ck_attribute);
		
	}

	public String getAlias(long oid)
	{
		JCEPKCS11Object	jpko;
		
		jpko = (JCEPKCS11Object) objectTable.get(new Long(oid));

		if (jpko != null)
			return jpko.alias;
		else
			return null;
		
	}

	
	/**
	 * Any exception, including the PKCS11Exceptions thrown here, is rethrown as a new
	 * PKCS11Exception carrying the original's toString. Objects added before the failure stay in
	 * the table.
	 */
	public void init(KeyStore keyStore, char []pin) throws PKCS11Exception
	{
		Enumeration aliases;
		
		try
		{
			this.keyStore=keyStore;
			this.pin=pin;
			aliases = keyStore.aliases();
			while (aliases.hasMoreElements())
			{
				Storage		p11obj;
				String alias = (String) aliases.nextElement();
				if (keyStore.isCertificateEntry(alias)) {
					Certificate cert = keyStore.getCertificate(alias);
					p11obj = (Storage) PKCS11Object.getInstance(cert);

					if (p11obj == null)
					{
						throw new PKCS11Exception("Storage 객체 생성 중 에러 발생");
					}
			
					p11obj.setTokenObject(true);
					p11obj.setPrivateObject(false);
					p11obj.setLabel(alias);
			
					p11obj.setModifiable(true);

					CK_ATTRIBUTE[] attrs = PKCS11Object.getCkAttributes(p11obj);
					objectTable.put(new Long(counter), new JCEPKCS11Object(counter, attrs, alias));
					counter++;
				} else if (keyStore.isKeyEntry(alias)) {
					Certificate[] certs = keyStore.getCertificateChain(alias);
					// Remembers the handle the first chain certificate receives, so the key can
					// borrow its ID and subject. A key entry with no chain finds nothing at that
					// handle and fails below.
					int kp=(int)counter;
					if (certs != null) {
						for (int i=0;i<certs.length;i++) {
							p11obj = (Storage) PKCS11Object.getInstance(certs[i]);

							if (p11obj == null)
							{
								throw new PKCS11Exception("p11obj is null");
							}

							p11obj.setTokenObject(true);
							p11obj.setPrivateObject(false);
							p11obj.setLabel(alias);
							p11obj.setModifiable(true);
							CK_ATTRIBUTE[] attrs = PKCS11Object.getCkAttributes(p11obj);
							objectTable.put(new Long(counter), new JCEPKCS11Object(counter, attrs, alias));
							counter++;
						}
					}
					Key key = keyStore.getKey(alias,pin);
					JCEPKCS11Object jpobj = (JCEPKCS11Object) objectTable.get(new Long(kp));
					if(jpobj==null) {
						throw new PKCS11Exception("JCSPKCS11Object 객체 생성 중 에러 발생");
					}
					// Every key needs CKA_ID from that certificate; CKA_SUBJECT is required only
					// for private and public keys.
					CK_ATTRIBUTE subj = jpobj.getAttribute(CKA_SUBJECT);
					CK_ATTRIBUTE id = jpobj.getAttribute(CKA_ID);
					
					if (id==null)  {
						throw new PKCS11Exception("id is null");
					}
					com.lordara.pkcs.pkcs11.objects.Key p11k = (com.lordara.pkcs.pkcs11.objects.Key)PKCS11Object.getInstance(key);
					if (p11k == null) {
						throw new PKCS11Exception("Key 객체 생성 중 에러 발생");
					}
					p11k.setTokenObject(true);
					p11k.setPrivateObject(false);
					p11k.setLabel(alias);
					p11k.setModifiable(true);
					p11k.setKeyID((byte[])id.value);
					// Start and end dates are both set to the moment of loading.
					p11k.setStartDate(new Date());
					p11k.setEndDate(new Date());
					p11k.setCanDerive(false);
					p11k.setLocal(true);
					if (p11k instanceof PrivateKey) {
						PrivateKey privobj = (PrivateKey)p11k;
						if (subj==null) {
							throw new PKCS11Exception("subj is null");
						}
						privobj.setSubject((byte[])subj.value);
						privobj.setSensitive(false);
						privobj.setSecondaryAuth(false);
						privobj.setAuthPINFlags(0L);
						privobj.setDecrypt(true);	
						privobj.setSign(true);
						privobj.setSignRecover(true);
						privobj.setUnwrap(true);
						privobj.setExtractable(true);
						privobj.setAlwaysSensitive(false);
						privobj.setNeverExtractable(false);
					} else if (p11k instanceof PublicKey) {
						PublicKey pubobj = (PublicKey)p11k;
						if (subj==null) {
							throw new PKCS11Exception("subj is null");
						}
						pubobj.setSubject((byte[])subj.value);
						pubobj.setEncrypt(true);
						pubobj.setVerify(true);
						pubobj.setVerifyRecover(true);
						pubobj.setWrap(true);
					}
					CK_ATTRIBUTE[] attrs = PKCS11Object.getCkAttributes(p11k);
					objectTable.put(new Long(counter), new JCEPKCS11Object(counter, attrs, alias));
					counter++;
					
				}
			}
		}
		catch (Exception ex) {throw new PKCS11Exception(ex.toString()); }		
	}
	
	/**
	 * Only certificate templates are accepted. tmpl[0].value must be a Long class code, whatever
	 * its type field says, and a certificate also needs a CKA_VALUE byte array; otherwise -1 is
	 * returned. An empty template fails with an index error wrapped as PKCS11Exception.
	 */
	public synchronized long createObject(CK_ATTRIBUTE[] tmpl) throws PKCS11Exception
	{
		long	handle;
		
		try
		{
			long	classType;

			classType = ((Long) tmpl[0].value).longValue();
			
			if (classType == CKO_CERTIFICATE)
			{
				byte[]			  rawCert;
				
				rawCert = null;
				for (int i=0; i<tmpl.length; i++)
				{
					if (tmpl[i].type == CKA_VALUE)
					{
						rawCert = (byte[]) tmpl[i].value;
						break;
					}
				}
				
				if (rawCert == null)
					return -1L;

				// Wraps back to 1 at Long.MAX_VALUE, so handle 0 is never handed out even after
				// overflow.
				if (counter >= Long.MAX_VALUE) {
					counter = 1L;
				}
				// skip handles that are already in use
				while(objectTable.get(new Long(counter))!=null) {
					counter++;
					if (counter >= Long.MAX_VALUE) {
						counter = 1L;
					}
				}				
				// The keystore alias is derived from the encoded certificate with Hex.dumpHex, and
				// the caller's template array is stored as given.
				String alias=Hex.dumpHex(rawCert);
				X509CertImpl xcert = new X509CertImpl(rawCert);
				keyStore.setCertificateEntry(alias, xcert);
				objectTable.put(new Long(counter), new JCEPKCS11Object(counter, tmpl, alias));
				// Returns the handle just used and moves the counter past it.
				handle = counter++;

			}
			else
				return -1L;
		}
		catch (Exception ex)
		{
			throw new PKCS11Exception(ex.toString());
		}
		
		return handle;
	}

	/**
	 * Enumerates the Long handles in Hashtable order.
	 */
	public Enumeration getObjectEnum ()
	{
		return objectTable.keys();
	}
		
	/**
	 * Table entry pairing a handle with its attribute template and source alias.
	 */
	private class JCEPKCS11Object
	{
		public long objectId;
		public CK_ATTRIBUTE[] tmpl;
		public String alias;
		public JCEPKCS11Object(long objectId, CK_ATTRIBUTE[] tmpl, String alias)
		{
			this.objectId = objectId;
			this.tmpl = tmpl;
			this.alias = alias;
		}
		
		/**
		 * Returns the first attribute of the given type, or null.
		 */
		public CK_ATTRIBUTE getAttribute(long attribute) {
			for (int i=0;i<tmpl.length;i++) {
				if (tmpl[i].type==attribute) {
					return tmpl[i];
				}
			}
			return null;
		}
		
		public String toString() {
			StringBuffer buf=new StringBuffer();
			buf.append("objectID:");
			buf.append(Long.toString(objectId));
			buf.append(" alias:");
			buf.append(alias);
			return buf.toString();
		}
		
		
	}
}
