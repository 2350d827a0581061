package com.lordara.license;

import java.text.SimpleDateFormat;

/**
 * SimpleDateFormat 을 사용하기 쉬운 형태로 변환하였다.<br>
 * 라이센스에서는 시간대가 GMT+9 인 시간을 기본으로 이용한다.
 * <br>
 * @see java.text.SimpleDateFormat
 */
public class KSDateFormat extends SimpleDateFormat{
	private static final long serialVersionUID = -8245163513362883941L;

	public KSDateFormat(String pattern) {
		// The zone is set after construction, so formatting and parsing always use GMT+9 instead
		// of the host default.
		super(pattern);
		setTimeZone(LocalSystem.getKSTimeZone());
	}
}
