/*
 * Drives the toolbar's donate action and the back key on a freshly launched MainActivity. The
 * rewarded-ad flow is checked through the app's log output, and the exit confirmation through the
 * two buttons of its dialog.
 */
package com.jalnozo.mulealarm_new;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DonateAndExitTest {

	@Test
	public void donateShowsTheLoadedRewardedAd() {
		MainActivity activity = LaunchTest.launch().get();
		// Idling first lets what the launch posted run before the log is cleared, so only lines
		// written by the donate action are searched.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowLog.clear();

		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.donate, 0);
		boolean rewarded = false;
		// The reward is seen only through a log line under the tag mule_alarmer, and any one
		// matching line is enough.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mule_alarmer")) {
			rewarded |= item.msg.startsWith("onRewarded() getAmount()");
		}
		assertTrue(rewarded);
	}

	@Test
	public void backThatNoPageTakesAsksBeforeExit() {
		MainActivity activity = LaunchTest.launch().get();

		WebPageTest.pressBack(activity);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button only closes the dialog, so the activity must not be finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		// A second back press shows the dialog again, and this time the positive button must
		// finish the activity.
		WebPageTest.pressBack(activity);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
