/*
 * Output sink for console text, written with or without a following line break.
 */
package com.lordara.license.cons;

import java.io.IOException;

public interface OutputHandle {
	public void print(String message) throws IOException;

	public void println(String message) throws IOException;
}
