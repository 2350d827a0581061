package com.lordara.license.crypto.asn1;

/**
 * ASN.1 타입과 스트림 클래스가 공유하는 표지 인터페이스입니다.
 */
public interface ASN1Constant {
}
