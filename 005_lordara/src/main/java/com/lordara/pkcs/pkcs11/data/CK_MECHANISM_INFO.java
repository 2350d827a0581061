/*
 * Key size range and CKF_ capability bits that C_GetMechanismInfo reports for one mechanism.
 */
package com.lordara.pkcs.pkcs11.data;

public class CK_MECHANISM_INFO
{
	public long    ulMinKeySize;
	public long    ulMaxKeySize;
	public long    flags;
}
