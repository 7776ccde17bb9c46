package com.jalnozo.mulealarm_new.util;

import android.content.Context;
import android.os.Build;

public class CommonSystemUtil {
	
	/**
	 * 언어 정보.
	 * @param context
	 * @return String
	 */
	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
	
	/**
	 * os의 SDK(API level) 번호 리턴
	 * @return int
	 */
	public static int getOSVersion() {
		// Build.VERSION.SDK is a string, so it is parsed; the result is compared with 11 in
		// AlarmReceiver.
		return Integer.parseInt(Build.VERSION.SDK);
	}

}
