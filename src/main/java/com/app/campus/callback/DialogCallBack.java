/*
 * Declares one no-argument callback method that returns nothing.
 */
package com.app.campus.callback;

public interface DialogCallBack {
	void call();
}
