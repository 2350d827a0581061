/*
 * Source of console input, returning one line of text per readLine call.
 */
package com.lordara.license.cons;

import java.io.IOException;

public interface InputHandle {
	public String readLine() throws IOException;
}
