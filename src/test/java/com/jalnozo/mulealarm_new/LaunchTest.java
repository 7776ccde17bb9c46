/*
 * Provides the launch helper that the other tests use to start MainActivity. It also checks that a
 * start from the launcher gives an action bar, an ad view, and three tabs that stay in step with
 * the view pager in both directions.
 */
package com.jalnozo.mulealarm_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** Starts MainActivity as the launcher does. */
	static ActivityController<MainActivity> launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jalnozo.mulealarm_new");
		return Robolectric.buildActivity(MainActivity.class, launch).setup();
	}

	@Test
	public void launcherIntentShowsThreeTabsThatFollowThePager() {
		MainActivity activity = launch().get();

		TabHost tabHost = activity.findViewById(R.id.tab_host);
		ViewPager pager = activity.findViewById(R.id.vp_pager);
		assertNotNull(activity.getSupportActionBar());
		assertNotNull(activity.findViewById(R.id.adView));
		ShadowTabHost tabs = shadowOf(tabHost);
		// Each tab is found by a tag equal to the text of its string resource, so a tab added
		// under a different string fails here.
		assertNotNull(tabs.getSpecByTag(activity.getString(R.string.settings)));
		assertNotNull(tabs.getSpecByTag(activity.getString(R.string.market)));
		assertNotNull(tabs.getSpecByTag(activity.getString(R.string.mule_page)));

		// Setting the tab must move the pager, and setting the pager must move the tab, so the
		// link is checked both ways.
		tabHost.setCurrentTab(2);
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, tabHost.getCurrentTab());
	}
}
