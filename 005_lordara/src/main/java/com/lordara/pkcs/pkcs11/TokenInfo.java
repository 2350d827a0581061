/*
 * Holds a snapshot of a token's description taken from a CK_TOKEN_INFO structure. The constructor
 * decodes the four byte-array text fields as UTF-8 and trims them, then copies the counters,
 * memory sizes, flag word and version objects into fields. Getters return the stored values
 * unchanged, getFlag tests bits of the flag word, and toString renders the fields as labelled
 * lines.
 */
package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_TOKEN_INFO;
import com.lordara.pkcs.pkcs11.data.CK_VERSION;

public class TokenInfo
 
{
	private String	label;
	private String	manufacturerID;
	private String	model;
	private String	serial;
	/**
	 * Raw flag word from the token info, read only through bit tests in getFlag and printed in hex
	 * by toString.
	 */
	private long	flags;
	
	private long	maxSessionCount;
	private long	sessionCount;
	private long	maxRWSessionCount;
	private long	rwSessionCount;
	private long	maxPinLen;
	private long	minPinLen;
	private long	totPubMem;
	private long	freePubMem;
	private long	totPrivMem;
	private long	freePrivMem;
	private CK_VERSION   hardwareVersion;
	private CK_VERSION   firmwareVersion;
	
	private java.util.Date		 utcTime;

	public TokenInfo(CK_TOKEN_INFO info)
	{
		// Each text field stays null when its source array is null or decoding throws, so these
		// getters may return null. trim strips leading and trailing spaces and control characters,
		// so a field padded with blanks to a fixed width comes back as its bare text.
		if (info.label != null)
		{
			try { label = (new String(info.label, "UTF8")).trim(); }
			catch (java.io.UnsupportedEncodingException ex) { }
		}
		
		if (info.manufacturerID != null)
		{
			try { manufacturerID = (new String(info.manufacturerID, "UTF8")).trim(); }
			catch (java.io.UnsupportedEncodingException ex) { }
		}
		
		if (info.model != null)
		{
			try { model = (new String(info.model, "UTF8")).trim(); }
			catch (java.io.UnsupportedEncodingException ex) { }
		}
		
		if (info.serialNumber != null)
		{
			try { serial = (new String(info.serialNumber, "UTF8")).trim(); }
			catch (java.io.UnsupportedEncodingException ex) { }
		}
		
		flags = info.flags;
		maxSessionCount = info.ulMaxSessionCount;
		sessionCount = info.ulSessionCount;
		maxRWSessionCount = info.ulMaxRwSessionCount;
		rwSessionCount = info.ulRwSessionCount;
		maxPinLen = info.ulMaxPinLen;
		minPinLen = info.ulMinPinLen;
		totPubMem = info.ulTotalPublicMemory;
		freePubMem = info.ulFreePublicMemory;
		totPrivMem = info.ulTotalPrivateMemory;
		freePrivMem = info.ulFreePrivateMemory;
		
		hardwareVersion = info.hardwareVersion;
		firmwareVersion = info.firmwareVersion;
	}
	
	public String getLabel()
		{ return label; }
	public String getManufacturerID()
		{ return manufacturerID; }
	public String getModel()
		{ return model; }
	public String getSerialNumber()
		{ return serial; }
	/**
	 * Returns true when any bit of mask is set in the flag word, not only when all are; for flags
	 * 0x4 and mask 0x5 the result is true.
	 */
	public boolean getFlag(long mask)
	{
		if ((flags & mask) != 0)
			return true;
		else
			return false;
	}
	
	public long getMaxSessionCount()
		{ return maxSessionCount; }
	public long getSessionCount()
		{ return sessionCount; }
	public long getMaxRWSessionCount()
		{ return maxRWSessionCount; }
	public long getRWSessionCount()
		{ return rwSessionCount; }
	public long getMaxPINLen()
		{ return maxPinLen; }
	public long getMinPINLen()
		{ return minPinLen; }
	public long getTotalPublicMemory()
		{ return totPubMem; }
	public long getFreePublicMemory()
		{ return freePubMem; }
	public long getTotalPrivateMemory()
		{ return totPrivMem; }
	public long getFreePrivateMemory()
		{ return freePrivMem; }
	public java.util.Date getUTCTime()
		{ return utcTime; }
	
	/**
	 * Builds one labelled line per field. Null text fields print as null, flags print in lowercase
	 * hex without padding (flags 0x40D gives 0x40d), session counts print as current/maximum, and
	 * memory prints as free of total bytes.
	 */
	public String toString()
	{
		StringBuffer	buf;

		buf = new StringBuffer();

		buf.append("Label : ");
		buf.append(label);
		buf.append('\n');

		buf.append("Manufacturer ID : ");
		buf.append(manufacturerID);
		buf.append('\n');

		buf.append("Model : ");
		buf.append(model);
		buf.append('\n');

		buf.append("Serial Number : ");
		buf.append(serial);
		buf.append('\n');


		buf.append("Flags : 0x");
		buf.append(Long.toString(flags, 16));
		buf.append('\n');

		buf.append("Session Count : ");
		buf.append(sessionCount);
		buf.append('/');
		buf.append(maxSessionCount);
		buf.append('\n');

		buf.append("R/W Session Count : ");
		buf.append(rwSessionCount);
		buf.append('/');
		buf.append(maxRWSessionCount);
		buf.append('\n');


		buf.append("PIN Length : ");
		buf.append(minPinLen);
		buf.append(" - ");
		buf.append(maxPinLen);
		buf.append(" characters\n");

		buf.append("Public Memory : ");
		buf.append(freePubMem);
		buf.append(" Bytes of ");
		buf.append(totPubMem);
		buf.append(" Bytes Available\n");

		buf.append("Private Memory : ");
		buf.append(freePrivMem);
		buf.append(" Bytes of ");
		buf.append(totPrivMem);
		buf.append(" Bytes Available\n");


		buf.append("Hardware Version : ");
		buf.append(hardwareVersion);
		buf.append('\n');

		buf.append("Firmware Version : ");
		buf.append(firmwareVersion);
		buf.append('\n');

		return new String(buf);
	}
		
}
