/*
 * Callback interface with a single method, doBack, that takes and returns nothing.
 */
package com.ralritia.physioonline;

public interface OnBackPressedListener {
	public void doBack();
}
