/*
 * Plain holder that C_GetInfo fills; its text fields are blank-padded byte arrays.
 */
package com.lordara.pkcs.pkcs11.data;

public class CK_INFO
{
	public CK_VERSION  cryptokiVersion;
	public byte[]      manufacturerID;
	public long        flags;
	public byte[]      libraryDescription;
	public CK_VERSION  libraryVersion;
}
