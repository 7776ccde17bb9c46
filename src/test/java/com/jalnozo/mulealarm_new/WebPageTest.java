/*
 * Checks the app's two web pages. On the market page, a keyword slot loads that keyword's search,
 * and back walks the page history before it returns to the slots. On the site-home page, MULE_URL
 * is loaded at launch, and back walks the page history. committed turns the WebView's last load
 * into a history entry, and followLink sends a link through the app's WebViewClient and then does
 * the same. pressBack is also used by DonateAndExitTest.
 */
package com.jalnozo.mulealarm_new;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import com.jalnozo.mulealarm_new.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	/**
	 * Sends both the down and the up event of the back key, then idles so that a page change or
	 * dialog posted by the press has run.
	 */
	static void pressBack(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The WebView on the page that holds the given view. */
	private static WebView webViewBeside(View view) {
		return ((View) view.getParent()).findViewById(R.id.wv_webview);
	}

	/** The page that the WebView was last told to load, entered in its history as the engine does. */
	private static String committed(WebView webView) {
		// Calling this after each load keeps the history in the order the pages were shown, and
		// the back checks depend on that order.
		shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
		return webView.getUrl();
	}

	/** A link in the shown page followed as a tap on it does. */
	private static void followLink(WebView webView, String url) {
		// The app's client decides how the link is handled, and whatever the WebView last loaded
		// is then committed.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		committed(webView);
	}

	@Test
	public void keywordSlotLoadsItsSearchAndBackWalksHistoryThenShowsSlots() {
		// A single stored keyword, set before launch reads the preferences, fills only slot 00.
		RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit()
				.putStringSet("keyword", Collections.singleton("기타")).commit();
		MainActivity activity = LaunchTest.launch().get();
		((TabHost) activity.findViewById(R.id.tab_host)).setCurrentTab(1);
		View slots = activity.findViewById(R.id.ll_market_keyword_layout);
		WebView market = webViewBeside(slots);

		// The click both loads the search and swaps the slots for the WebView.
		activity.findViewById(R.id.tv_keyword_00).performClick();
		String search = AlarmReceiver.getSearchUri(Constants.MARKET_URL, "기타").toString();
		// The expected address fixes every query parameter, with the keyword percent-encoded in
		// qs, the same parameter that MarketBoard reads.
		assertEquals("https://www.mule.co.kr/bbs/market/sell?page=1&map=list&mode=list&qf=title&qs=%EA%B8%B0%ED%83%80"
				+ "&period=6&of=wdate&od=desc&v=l", search);
		assertEquals(search, committed(market));
		assertEquals(View.VISIBLE, market.getVisibility());
		assertEquals(View.GONE, slots.getVisibility());

		followLink(market, Constants.MARKET_URL + "?idx=1");
		// The first back returns the WebView to the search page; the second, with no earlier page
		// left, hides the WebView and shows the slots again.
		pressBack(activity);
		assertEquals(search, market.getUrl());
		pressBack(activity);
		assertEquals(View.GONE, market.getVisibility());
		assertEquals(View.VISIBLE, slots.getVisibility());
	}

	@Test
	public void siteHomeLoadsTheHomeAndBackWalksHistory() {
		MainActivity activity = LaunchTest.launch().get();
		((TabHost) activity.findViewById(R.id.tab_host)).setCurrentTab(2);
		WebView market = webViewBeside(activity.findViewById(R.id.ll_market_keyword_layout));
		// The home WebView is whichever WebView in the pager is not the market's; moving to tab 2
		// first brings its page into the pager.
		ViewGroup pager = activity.findViewById(R.id.vp_pager);
		WebView home = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			WebView webView = pager.getChildAt(i).findViewById(R.id.wv_webview);
			if (webView != null && webView != market) {
				home = webView;
			}
		}

		// The home page must already have been loaded at launch, without any click.
		assertEquals(Constants.MULE_URL, committed(home));
		followLink(home, Constants.MULE_URL + "/bbs/market/sell");
		pressBack(activity);
		assertEquals(Constants.MULE_URL, home.getUrl());
	}
}
