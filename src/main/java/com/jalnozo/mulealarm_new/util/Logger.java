package com.jalnozo.mulealarm_new.util;

import android.util.Log;

/**
 * Logger Class
 *
 */
public class Logger {

	public static final boolean DBG = true;
	
	/**
	 * make custom log
	 * @return
	 */
	private static String getInfo() {
		// Index 0 is getInfo, 1 is the public log method and 2 is its caller, so the prefix names
		// the calling site. Calling getInfo from any other depth shifts it.
		StackTraceElement ste = new Throwable().getStackTrace()[2];

		String fileName = ste.getFileName(); // get FileName
		String mtdName = ste.getMethodName(); // get MethodName
		int line = ste.getLineNumber(); // get line
		
		// Prefix format is [File.java][method][line] : before the text.
		String info = "[" + fileName + "][" + mtdName + "][" + line + "]" + " : "; //default info

		return info;
	}
	
	/* log level flags */
	public static boolean DBG_V = true;
	/**
	 * Each flag gates its own level and can be changed at runtime; DBG is not checked by any
	 * method here.
	 */
	public static boolean DBG_I = true;
	public static boolean DBG_D = true;
	public static boolean DBG_W = true;
	public static boolean DBG_E = true;

	/**
	 * Send a log message.
	 *
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param text
	 *            The message you would like logged.
	 */
	public static void v(final String tag, final String text) {
		if (DBG_V) {
			Log.v(tag, getInfo() + text);
		}
	}

	/**
	 * Send a log message.
	 *
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param text
	 *            The message you would like logged.
	 */
	public static void i(final String tag, final String text) {
		if (DBG_I) {
			Log.i(tag, getInfo() + text);
		}
	}

	/**
	 * Send a log message.
	 *
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param text
	 *            The message you would like logged.
	 */
	public static void d(final String tag, final String text) {
		if (DBG_D) {
			Log.d(tag, getInfo() + text);
		}
	}

	/**
	 * Send a log message.
	 *
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param text
	 *            The message you would like logged.
	 */
	public static void w(final String tag, final String text) {
		if (DBG_W) {
			Log.w(tag, getInfo() + text);
		}
	}

	/**
	 * Send a log message.
	 *
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param text
	 *            The message you would like logged.
	 */
	public static void e(final String tag, final String text) {
		if (DBG_E) {
			Log.e(tag, getInfo() + text);
		}
	}
}
