/*
 * Callback interface; implementers receive an ActionEvent through actionPerformed.
 */
package com.lordara.license.cons;

public interface ActionListener {
	public void actionPerformed(ActionEvent ev);
}
