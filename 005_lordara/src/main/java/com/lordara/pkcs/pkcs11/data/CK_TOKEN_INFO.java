/*
 * Token data that C_GetTokenInfo returns: fixed-width blank-padded text fields, ORed CKF_ flags,
 * session and PIN limits, memory figures and versions. Any field the producer leaves unset keeps
 * Java's default of zero or null.
 */
package com.lordara.pkcs.pkcs11.data;

public class CK_TOKEN_INFO
{
	public byte[]      label;
	public byte[]      manufacturerID;
	public byte[]      model;
	public byte[]      serialNumber;
	public long        flags;
	public long        ulMaxSessionCount;
	public long        ulSessionCount;
	public long        ulMaxRwSessionCount;
	public long        ulRwSessionCount;
	public long        ulMaxPinLen;
	public long        ulMinPinLen;
	public long        ulTotalPublicMemory;
	public long        ulFreePublicMemory;
	public long        ulTotalPrivateMemory;
	public long        ulFreePrivateMemory;
	public CK_VERSION  hardwareVersion;
	public CK_VERSION  firmwareVersion;
}
