package com.lordara.license.crypto.asn1;

/**
 * ASN.1 객체가 부호화되기 직전에 호출됩니다.
 * @see ASN1#addNotifier(ASN1Notifier, int)
 */
public interface ASN1Notifier {
	void callNotified(ASN1 asn1, int notifierID) throws ASN1Exception;
}
