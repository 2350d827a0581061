/*
 * Names a mechanism by its type plus an optional parameter, for the init calls.
 */
package com.lordara.pkcs.pkcs11.data;

public class CK_MECHANISM
{
	public long    type;
	public Object  param;
}
