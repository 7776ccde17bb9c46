package com.jalnozo.mulealarm_new.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network Util class
 */
public final class NetworkUtil {

	/**
	 * network에 접속상태를 가져오기 위한 method
	 * @param context Context object
	 * @return 접속상태 true or false 
	 */
	public static boolean isNetworkEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 시스템 서비스가 없거나 활성 네트워크가 연결되지 않은 경우 false
		return cm != null && cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED;
	}
}
