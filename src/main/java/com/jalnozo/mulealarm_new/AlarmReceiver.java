/*
 * Runs the periodic market check. On each alarm broadcast it reads the saved keywords, and if a
 * network is connected it starts a background thread that searches the market board for each
 * keyword. For each keyword it compares the newest listing number on the page with the one saved
 * for that keyword, and a larger number raises a notification that opens MainActivity with that
 * keyword. onReceive must fill the context and preference fields before the thread reads them in
 * checkNewListing and the notification methods.
 */
package com.jalnozo.mulealarm_new;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jalnozo.mulealarm_new.common.Constants;
import com.jalnozo.mulealarm_new.util.CommonSystemUtil;
import com.jalnozo.mulealarm_new.util.Logger;
import com.jalnozo.mulealarm_new.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Base notification id; the keyword's index is added, so the keyword at index 2 uses 0x302
	 * (770).
	 */
	private final static int NOTIFICATION_ID = 0x300; 
	
	/**
	 * Captures the digits after "idx=", and a line may hold several matches.
	 */
	private final static Pattern LISTING_IDX = Pattern.compile("idx=(\\d+)");
	
	private SharedPreferences pref;
	private SharedPreferences.Editor prefEditor;
	
	/**
	 * Set on every onReceive and read later from the worker thread.
	 */
	private Context context; 

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.context = context;
		
		Logger.e(Constants.LOG_TAG, "onReceive = " + intent.getAction());
		
		if (intent.getAction().equals(Constants.INTENT_ACTION_MULE_ALRAM)) {
			
			pref = context.getSharedPreferences(Constants.PREF_NAME, Activity.MODE_PRIVATE);
			prefEditor = pref.edit();
			
			/**
			 * Below Honeycomb 3.x
			 */
			Set<String> keywordSet = new HashSet<String>();
			
			// Before API 11 the keywords are saved as one comma-separated string, so "guitar,amp"
			// becomes {"guitar", "amp"}.
			if (CommonSystemUtil.getOSVersion() < Build.VERSION_CODES.HONEYCOMB) {
				String keywordString = pref.getString("keyword", "").trim();
				String[] word = {};
				
				// Without this check an empty string would split into one empty keyword.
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
				// From API 11 the keywords are saved as a string set, with the empty set as
				// default.
				keywordSet = pref.getStringSet("keyword", keywordSet);
			}
			
			Logger.e(Constants.LOG_TAG, "keywordSet.size() = " + keywordSet.size());
			
			if (NetworkUtil.isNetworkEnable(context)) {
				final Set<String> keywords = keywordSet;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// i numbers the keywords in the set's iteration order and serves as both
						// the notification id offset and the PendingIntent request code.
						int i = 0;
						for (String keyword : keywords) {
							checkNewListing(keyword, i++);
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * The market board's title search for a keyword, newest first; the market page opens the same
	 * query for a tapped keyword.
	 */
	static Uri getSearchUri(String marketUrl, String keyword) {
		return Uri.parse(marketUrl).buildUpon()
				.appendQueryParameter("page",	"1")
				.appendQueryParameter("map",	"list")
				.appendQueryParameter("mode",	"list")
				.appendQueryParameter("qf",		"title")
				.appendQueryParameter("qs",		keyword)
				.appendQueryParameter("period",	"6")
				.appendQueryParameter("of",		"wdate")
				.appendQueryParameter("od",		"desc")
				.appendQueryParameter("v",		"l")
				.build();
	}
	
	/**
	 * Finds the keyword's newest listing, the largest idx that a link on the search page carries.
	 * The first check only records it; a later one that finds a newer listing notifies.
	 */
	private void checkNewListing(String keyword, int id) {
		Uri uri = getSearchUri(pref.getString(Constants.PREF_MARKET_URL, Constants.MARKET_URL), keyword);
		// Stays 0 when the page has no idx links, so a keyword with no results still records 0 on
		// its first check.
		long newestIdx = 0;
		
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(uri.toString()).openStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher matcher = LISTING_IDX.matcher(line);
				while (matcher.find()) {
					newestIdx = Math.max(newestIdx, Long.parseLong(matcher.group(1)));
				}
			}
			reader.close();
		} catch (IOException e) {
			Logger.e(Constants.LOG_TAG, "checkNewListing " + keyword + " : " + e);
			return;
		}
		
		// -1 means this keyword has never been checked.
		long lastIdx = pref.getLong(Constants.PREF_NEWEST_IDX + keyword, -1);
		// For example, saved 1200 and page idx values 1203 and 1199 give 1203 > 1200, so it
		// notifies and stores 1203.
		if (newestIdx > lastIdx) {
			if (lastIdx != -1) {
				if (CommonSystemUtil.getOSVersion() < Build.VERSION_CODES.HONEYCOMB) {
					setNotificationForBelowApiLevel11(keyword, id);
				} else {
					setNotification(keyword, id);
				}
			}
			prefEditor.putLong(Constants.PREF_NEWEST_IDX + keyword, newestIdx).commit();
		}
	}
	
	private void setNotification(String keyword, int id) {
		
		// CLEAR_TOP brings an existing MainActivity forward with this intent instead of stacking
		// another one.
		Intent i = new Intent(context, MainActivity.class);
		i.setAction(Constants.INTENT_ACTION_MULE_ALRAM);
		i.putExtra("keyword", keyword);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// A distinct request code per keyword keeps each keyword's PendingIntent apart, so
		// FLAG_UPDATE_CURRENT does not overwrite another keyword's extra.
		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("새로운 매물이 등록되었습니다. - " + keyword)
				.setTicker(context.getString(R.string.app_name))
				.setWhen(System.currentTimeMillis())
				.setContentIntent(PendingIntent.getActivity(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT))
				.setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true)
				.setOnlyAlertOnce(true)
				.setSmallIcon(R.drawable.ic_app_256);
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The pattern {0, 1000} starts vibrating at once and lasts 1000 ms.
		Notification noti = builder
				.setVibrate(new long[] { 0, 1000 })
				.setWhen(System.currentTimeMillis())
				.build();

		// A later alert for the same keyword index replaces that keyword's earlier notification.
		nm.notify(NOTIFICATION_ID + id, noti);
	}
	
	/**
	 * Before API 11 every keyword shares request code 0 and notification id NOTIFICATION_ID, so
	 * each new alert replaces the one already shown and carries the latest keyword.
	 */
	private void setNotificationForBelowApiLevel11(String keyword, int id) {
		
		Intent mIntent = new Intent(context, MainActivity.class);
		mIntent.setAction(Constants.INTENT_ACTION_MULE_ALRAM);
		mIntent.putExtra("keyword", keyword);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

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
