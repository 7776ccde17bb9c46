/*
 * After the device boots, re-creates the repeating alarm if the saved preferences say the alarm
 * was running, using the saved check interval.
 */
package com.jalnozo.mulealarm_new;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalnozo.mulealarm_new.common.Constants;
import com.jalnozo.mulealarm_new.util.Logger;

public class BootCompletedReceiver extends BroadcastReceiver {
	
	private SharedPreferences pref;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Logger.e(Constants.LOG_TAG, "intent.getAction() = " + intent.getAction());
		
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			
			pref = context.getSharedPreferences(Constants.PREF_NAME, Activity.MODE_PRIVATE);
			
			if (pref.getBoolean(Constants.PREF_ALARM_RUNNING, false)) {
				// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this broadcast before
				// making a new one; the action is the one AlarmReceiver checks for.
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent(Constants.INTENT_ACTION_MULE_ALRAM), PendingIntent.FLAG_CANCEL_CURRENT);
				
				// The saved position indexes TIME_FREQ_ARRAY, and the default 1 gives 60 * 1000 *
				// 5 = 300000 ms.
				long freq = Constants.TIME_FREQ_ARRAY[pref.getInt(Constants.PREF_TIME_FREQ_POS, 1 /* defValue */)];
				
				// Get the AlarmManager service
				AlarmManager am = (AlarmManager)context.getSystemService(Activity.ALARM_SERVICE);
				// The first alarm fires one interval after boot, then every freq ms, waking the
				// device.
				am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + freq, freq, sender);
			}
		}
	}
}
