package com.lordara.license.crypto.asn1;

/**
 * ASN.1 객체로 변환하거나 ASN.1 객체로부터 읽어들일 수 있는 구조입니다.
 * 구현 클래스는 SEQUENCE.parse 에서 생성할 수 있도록 기본 생성자를 가져야 합니다.
 */
public interface ASN1Structure {
	void decode(ASN1 asn1) throws ASN1Exception;

	ASN1 toASN1() throws ASN1Exception;
}
