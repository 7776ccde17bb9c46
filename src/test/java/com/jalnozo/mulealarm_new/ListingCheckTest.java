/*
 * Runs the app's listing check end to end against MarketBoard, a loopback HTTP server whose sell
 * search returns the listings whose title contains the qs word. setUp points the market_url
 * setting at that server with two listings and two keywords. Each test then sends the alarm
 * broadcast and uses await to wait for a result that arrives after the looper is idled. It then
 * checks the posted notifications, the request count, or what the activity shows when a
 * notification is tapped. The first check only records the newest listing number for each keyword,
 * and a notification follows only a later, higher number.
 */
package com.jalnozo.mulealarm_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.jalnozo.mulealarm_new.common.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import board.MarketBoard;

@RunWith(RobolectricTestRunner.class)
public class ListingCheckTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = app.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
	/**
	 * A new server listens on a free loopback port in each test, and tearDown stops it.
	 */
	private MarketBoard board;

	@Before
	public void setUp() throws Exception {
		board = new MarketBoard();
		board.add(100, "펜더 기타");
		board.add(101, "보스 이펙터");
		// Each listing title contains exactly one of the two keywords, so at first each keyword
		// matches one listing.
		pref.edit().putString(Constants.PREF_MARKET_URL, board.url())
				.putStringSet("keyword", new HashSet<>(Arrays.asList("기타", "이펙터"))).commit();
	}

	@After
	public void tearDown() {
		board.stop();
	}

	private void sendAlarm() {
		// The broadcast has the same action as the scheduled alarm, so it starts a check without
		// going through the alarm manager.
		app.sendBroadcast(new Intent(Constants.INTENT_ACTION_MULE_ALRAM));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 200 times, 50 ms apart, so about 10 seconds, because the check's result arrives
	 * after the looper has been idled; the final assert fails the test if the condition never
	 * held.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private List<Notification> posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The keyword that the receiver checks last: once it is recorded, the others are too. */
	private String lastKeyword() {
		// Takes whatever element the stored set gives last when iterated; setUp stores two
		// keywords, so it is one of them.
		String last = null;
		for (String keyword : pref.getStringSet("keyword", null)) {
			last = keyword;
		}
		return last;
	}

	/** A first check, then a new listing for the last keyword and a second check; returns that keyword. */
	private String checkTwiceWithNewListing() throws InterruptedException {
		final String keyword = lastKeyword();
		sendAlarm();
		// The first check writes PREF_NEWEST_IDX followed by the keyword, and waiting for the last
		// keyword's entry means the whole pass has finished; that pass must post nothing.
		await(() -> pref.contains(Constants.PREF_NEWEST_IDX + keyword));
		assertTrue(posted().isEmpty());

		// 102 is higher than both starting numbers, 100 and 101, and its title contains only this
		// keyword, so the second check finds a new listing for this keyword alone.
		board.add(102, "새 " + keyword);
		sendAlarm();
		await(() -> pref.getLong(Constants.PREF_NEWEST_IDX + keyword, 0) == 102);
		return keyword;
	}

	@Test
	public void newListingNotifiesOnlyItsKeyword() throws Exception {
		String keyword = checkTwiceWithNewListing();
		// other is the setUp keyword that was not checked last.
		String other = keyword.equals("기타") ? "이펙터" : "기타";

		assertEquals(1, posted().size());
		String text = posted().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		// The notification text ends with the keyword that the notification was raised for.
		assertTrue(text.endsWith(keyword));
		assertFalse(text.contains(other));

		// 103 is new for the other keyword, and a total of two notifications shows that it was
		// posted beside the first one, not in place of it.
		board.add(103, "새 " + other);
		sendAlarm();
		await(() -> posted().size() == 2);
		for (Notification notification : posted()) {
			String notificationText = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
			// Each notification's tap intent carries its keyword as the extra "keyword", and the
			// notification's text must end with that same keyword.
			assertTrue(notificationText.endsWith(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("keyword")));
		}
	}

	@Test
	public void noNetworkRequestsNothing() throws Exception {
		// With no active network, the check must not send any HTTP request; the half-second sleep
		// gives a request time to reach the board if one were sent.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sendAlarm();
		Thread.sleep(500);
		assertEquals(0, board.requests());
	}

	@Test
	public void notificationTapOpensTheSellBoard() throws Exception {
		// The activity is already running before the tap, so the tap intent arrives through
		// newIntent.
		ActivityController<MainActivity> controller = LaunchTest.launch();
		checkTwiceWithNewListing();

		Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();
		controller.newIntent(tap);
		shadowOf(Looper.getMainLooper()).idle();

		assertShowsSellBoard(controller.get());
	}

	@Test
	public void notificationTapStartingTheAppWaitsForThePager() throws Exception {
		pref.edit().putBoolean(Constants.PREF_ALARM_RUNNING, true).commit();
		checkTwiceWithNewListing();

		Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();
		// Only create() runs before a real second passes and the looper is idled, so what the tap
		// handling posted with a delay runs before start and resume; the sell board must still be
		// shown after the activity becomes visible.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).create();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertShowsSellBoard(controller.get());
	}

	private static void assertShowsSellBoard(MainActivity activity) {
		View marketKeywords = activity.findViewById(R.id.ll_market_keyword_layout);
		// Each pager page has its own view with the id wv_webview, so the market's WebView is
		// found through the parent of the keyword layout.
		WebView market = ((View) marketKeywords.getParent()).findViewById(R.id.wv_webview);
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_pager)).getCurrentItem());
		// A tap opens Constants.MARKET_URL itself, not a keyword search, with the WebView shown
		// and the keyword slots hidden.
		assertEquals(Constants.MARKET_URL, shadowOf(market).getLastLoadedUrl());
		assertEquals(View.VISIBLE, market.getVisibility());
		assertEquals(View.GONE, marketKeywords.getVisibility());
	}
}
