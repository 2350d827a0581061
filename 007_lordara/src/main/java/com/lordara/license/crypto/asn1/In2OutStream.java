/*
 * Copies an input stream to an output stream in 1024-byte chunks until read returns -1; copy
 * neither flushes nor closes either stream, which is left to the caller.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 입력 스트림의 끝까지 읽은 내용을 출력 스트림에 씁니다.
 */
public class In2OutStream {
	private InputStream in;
	private OutputStream out;

	public In2OutStream(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	public void copy() throws IOException {
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
