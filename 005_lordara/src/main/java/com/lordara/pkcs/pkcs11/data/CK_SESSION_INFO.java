/*
 * Raw session data from C_GetSessionInfo, which the SessionInfo constructor copies.
 */
package com.lordara.pkcs.pkcs11.data;

public class CK_SESSION_INFO
{
	public long    slotID;
	public long    state;
	public long    flags;
	public long    ulDeviceError;
}
