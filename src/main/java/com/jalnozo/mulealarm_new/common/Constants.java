package com.jalnozo.mulealarm_new.common;

public class Constants {
	
	public static final String MULE_URL = "http://www.mule.co.kr";
	public static final String MARKET_URL = "https://www.mule.co.kr/bbs/market/sell";
	
	public static final String PREF_NAME = "mule_alarmer";
	
	public static final String LOG_TAG = "mule_alarmer";
	
	/**
	 * Both the alarm broadcast and the notification tap intent use this action string.
	 */
	public static final String INTENT_ACTION_MULE_ALRAM = "com.jalnozo.mulealarm_new.action.MULE_ALARM";
	
	public static final String PREF_ALARM_RUNNING = "alarm_running";
	public static final String PREF_TIME_FREQ_POS = "time_freq_pos";
	/**
	 * The board that AlarmReceiver checks; MARKET_URL when unset.
	 */
	public static final String PREF_MARKET_URL = "market_url";
	/**
	 * Followed by a keyword: the newest listing number seen for it.
	 */
	public static final String PREF_NEWEST_IDX = "newest_idx_";
	
	
	/**
	 * Alarm intervals in milliseconds, indexed by PREF_TIME_FREQ_POS: 1, 5, 10, 30 and 60 minutes,
	 * e.g. 60 * 1000 * 5 = 300000.
	 */
	public static final long[] TIME_FREQ_ARRAY = { 60 * 1000 * 1, 
													60 * 1000 * 5,
													60 * 1000 * 10,
													60 * 1000 * 30, 
													60 * 1000 * 60
												};
}
