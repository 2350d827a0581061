/*
 * Callback interface; focusEvent receives the same ActionEvent type that ActionListener takes.
 */
package com.lordara.license.cons;

public interface FocusListener {
	public void focusEvent(ActionEvent ev);
}
