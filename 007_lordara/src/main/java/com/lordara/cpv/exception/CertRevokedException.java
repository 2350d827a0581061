/*
 * PathValidateException subtype, documented by CPVWrapper.validate for revoked certificates;
 * carries only a message.
 */
package com.lordara.cpv.exception;

public class CertRevokedException extends PathValidateException {

	public CertRevokedException(String msg) {
		super(msg);
	}
}
