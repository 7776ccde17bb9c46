/*
 * Shows or hides the on-screen keyboard through the system InputMethodManager.
 */
package com.jalnozo.mulealarm_new.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * InputMethod Util class
 */
public final class InputMethodUtil {

	public static void showInputMethod(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard, showing it when hidden and hiding it when shown.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
	 * Throws ClassCastException if context is not an Activity.
	 */
	public static void hideInputMethod(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The context is the activity whose window holds the keyboard's focus.
		imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
	}
}
