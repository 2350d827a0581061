package com.lordara.license.srt;

/**
 * 라이센스 리소스(signCert.der, signPri.key, predefine, products)를 읽어들이는 기준 클래스입니다.
 * LocalSystem.getLocalJarInputStream 은 이 클래스의 패키지에서 리소스를 찾습니다.
 * 서명 인증서와 키(signCert.der, signPri.key), predefine 은 제품 공급자의 것이므로 이 빌드에는 들어 있지 않습니다.
 * 이 빌드에는 제품 템플릿 목록(products)만 들어 있습니다.
 */
public class Resource {
}
