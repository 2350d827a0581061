/*
 * Supplies a panel's header text and the prompt shown before input is read.
 */
package com.lordara.license.cons;

public interface PanelDecor {
	public String getHeadString();

	public String getInputReadyString();
}
