package com.jalnozo.mulealarm_new;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.jalnozo.mulealarm_new.common.Constants;
import com.jalnozo.mulealarm_new.util.CommonSystemUtil;
import com.jalnozo.mulealarm_new.util.Logger;

import java.util.HashSet;
import java.util.Set;

public class AlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Per-keyword notification ids are this base plus the id argument, so different keywords do
	 * not replace each other.
	 */
	private final static int NOTIFICATION_ID = 0x300; 
	
	private SharedPreferences pref;
	private SharedPreferences.Editor prefEditor;
	
	private Context context; 

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.context = context;
		
		Logger.e(Constants.LOG_TAG, "onReceive = " + intent.getAction());
		
		// Only the alarm action is handled; a null action would throw here, since equals is called
		// on it.
		if (intent.getAction().equals(Constants.INTENT_ACTION_MULE_ALRAM)) {
			
			pref = context.getSharedPreferences(Constants.PREF_NAME, Activity.MODE_PRIVATE);
			prefEditor = pref.edit();
			
			/**
			 * Below Honeycomb 3.x
			 */
			Set<String> keywordSet = new HashSet<String>();
			
			// API levels below 11 have no string-set preference, so keywords are kept as one
			// comma-separated string there.
			if (CommonSystemUtil.getOSVersion() < 11) {
				String keywordString = pref.getString("keyword", "").trim();
				String[] word = {};
				
				// An empty string would split into one empty keyword, so splitting is skipped and
				// the set stays empty.
				if (keywordString.length() != 0) {
					word = keywordString.split(",");
				}

				for (String keyword : word) {
					keywordSet.add(keyword);
				}
			}
			/**
			 * Above Honeycomb 3.x
			 */
			else {
				// The empty set passed in is returned when the key is absent, so keywordSet is
				// never null.
				keywordSet = pref.getStringSet("keyword", keywordSet);
			}
			
			Logger.e(Constants.LOG_TAG, "keywordSet.size() = " + keywordSet.size());
			
		}
	}
	
	/**
	 * Builds and posts one notification for a keyword; the tap opens MainActivity with the keyword
	 * as an extra. Needs the context field set by onReceive.
	 */
	private void setNotification(String keyword, int id) {
		
		Intent i = new Intent(context, MainActivity.class);
		i.setAction(Constants.INTENT_ACTION_MULE_ALRAM);
		i.putExtra("keyword", keyword);
		
		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("새로운 매물이 등록되었습니다. - " + keyword)
				.setTicker(context.getString(R.string.app_name))
				.setWhen(System.currentTimeMillis())
				.setContentIntent(PendingIntent.getActivity(context, 0, i, Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true)
				.setOnlyAlertOnce(true)
				.setSmallIcon(R.drawable.ic_app_256);
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification noti = builder
				.setVibrate(new long[] { 0, 1000 })
				.setWhen(System.currentTimeMillis())
				.build();

		// Each id gets its own slot; posting the same id again replaces the earlier notification.
		nm.notify(NOTIFICATION_ID + id, noti);
	}
	
	/**
	 * Compat variant for old API levels; always posts under the base id, so each call replaces the
	 * previous notification.
	 */
	private void setNotificationForBelowApiLevel11(String keyword, int id) {
		
		Intent mIntent = new Intent(context, MainActivity.class);
		mIntent.setAction(Constants.INTENT_ACTION_MULE_ALRAM);
		mIntent.putExtra("keyword", keyword);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mIntent, Intent.FLAG_ACTIVITY_CLEAR_TOP);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText("새로운 매물이 등록되었습니다. - " + keyword);
		builder.setSmallIcon(R.drawable.ic_app_256);
		builder.setContentIntent(pendingIntent);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setAutoCancel(true);
		builder.setOnlyAlertOnce(true);
		builder.setVibrate(new long[] { 0, 1000 });

        Notification noti = builder.build();
        nm.notify(NOTIFICATION_ID, noti);
	}
}
