/*
 * Checks, through Robolectric's shadow AlarmManager and the app's shared preferences, that the
 * start button on MainActivity schedules one repeating RTC_WAKEUP alarm at the chosen interval and
 * stores its state. It also checks that a relaunch restores that state, that the stop button
 * cancels the alarm, and that a boot broadcast re-arms an alarm only when the stored flag says one
 * was running. Robolectric gives each test a fresh application, so each test begins with no alarms
 * and empty preferences.
 */
package com.jalnozo.mulealarm_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;

import com.jalnozo.mulealarm_new.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final SharedPreferences pref = app.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);

	@Test
	public void startSchedulesAndRemembersStopCancelsAndRelaunchRestores() throws Exception {
		// launch() runs the whole create, start and resume cycle, so the spinner and buttons can
		// be used at once.
		MainActivity activity = LaunchTest.launch().get();
		((Spinner) activity.findViewById(R.id.sp_time_spinner)).setSelection(3);
		// Selecting position 3 before the click is what makes the interval TIME_FREQ_ARRAY[3] and
		// the stored position 3.
		activity.findViewById(R.id.btn_alarm_start).performClick();

		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(Constants.TIME_FREQ_ARRAY[3], alarm.getIntervalMs());
		// The alarm fires a broadcast with the same action that ListingCheckTest sends by hand to
		// start a listing check.
		assertEquals(Constants.INTENT_ACTION_MULE_ALRAM, shadowOf(alarm.operation).getSavedIntent().getAction());
		assertTrue(pref.getBoolean(Constants.PREF_ALARM_RUNNING, false));
		assertEquals(3, pref.getInt(Constants.PREF_TIME_FREQ_POS, -1));
		assertEquals(View.GONE, activity.findViewById(R.id.btn_alarm_start).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_alarm_stop).getVisibility());
		// The pager is checked only after a real second has passed and the main looper has run
		// what was posted to it, so a switch to page 1 that was posted with a delay is also seen.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_pager)).getCurrentItem());

		// A second launch reads only the preferences that the start click wrote, so it must show
		// position 3 and the stop button without a click of its own.
		MainActivity relaunched = LaunchTest.launch().get();
		assertEquals(3, ((Spinner) relaunched.findViewById(R.id.sp_time_spinner)).getSelectedItemPosition());
		assertEquals(View.VISIBLE, relaunched.findViewById(R.id.btn_alarm_stop).getVisibility());

		// The stop click goes to the first activity and must empty the alarm list that the start
		// click filled.
		activity.findViewById(R.id.btn_alarm_stop).performClick();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_alarm_start).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_alarm_stop).getVisibility());
	}

	@Test
	public void bootRearmsOnlyARunningAlarm() {
		// No running flag is stored yet, so the boot receiver must schedule nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered on the main looper, so the looper is idled before the alarms
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// commit() writes at once, so the next boot broadcast sees running set to true and
		// position 4, and the alarm interval must be TIME_FREQ_ARRAY[4].
		pref.edit().putBoolean(Constants.PREF_ALARM_RUNNING, true).putInt(Constants.PREF_TIME_FREQ_POS, 4).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(Constants.TIME_FREQ_ARRAY[4], alarms.getNextScheduledAlarm().getIntervalMs());
	}
}
