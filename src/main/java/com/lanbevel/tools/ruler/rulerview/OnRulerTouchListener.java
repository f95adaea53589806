/*
 * Callback with one method, signalling that a ruler was touched.
 */
package com.lanbevel.tools.ruler.rulerview;

public interface OnRulerTouchListener {
	public void onRulerTouched();
}
