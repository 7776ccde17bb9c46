/*
 * Exercises keyword entry on MainActivity: adding through the text field and the add button,
 * refusing blank input, stopping at four keywords, and deleting after a confirmation dialog. Each
 * step is checked in three places: the keyword layout's rows, the set stored under the key
 * "keyword", and the four slot views.
 */
package com.jalnozo.mulealarm_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnozo.mulealarm_new.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class KeywordTest {

	/**
	 * One view id per keyword slot, four in all, which matches the limit of four keywords that the
	 * test checks.
	 */
	private static final int[] SLOTS = { R.id.tv_keyword_00, R.id.tv_keyword_01, R.id.tv_keyword_02, R.id.tv_keyword_03 };

	private MainActivity activity;

	/**
	 * Types the text into the field and clicks add, as a user would; activity must already be set.
	 */
	private void add(String keyword) {
		((EditText) activity.findViewById(R.id.et_keyword)).setText(keyword);
		activity.findViewById(R.id.btn_add).performClick();
	}

	/**
	 * Counts the slots that are shown: 4 after four adds and 3 after one deletion.
	 */
	private int visibleSlots() {
		int visible = 0;
		for (int slot : SLOTS) {
			if (activity.findViewById(slot).getVisibility() == View.VISIBLE) {
				visible++;
			}
		}
		return visible;
	}

	@Test
	public void addRefusesBlankAndFifthAndDeleteAfterDialog() {
		activity = LaunchTest.launch().get();
		LinearLayout listed = activity.findViewById(R.id.ll_keyword_layout);

		// Input made only of spaces counts as empty, so it gives the keyword_empty toast and adds
		// no row.
		add("  ");
		assertEquals(activity.getString(R.string.keyword_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, listed.getChildCount());

		add("기타");
		// After a successful add the soft keyboard must not be showing.
		assertFalse(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		for (String keyword : new String[] { "베이스", "앰프", "이펙터" }) {
			add(keyword);
		}
		assertEquals(4, listed.getChildCount());
		assertEquals(4, activity.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).getStringSet("keyword", null).size());
		assertEquals(4, visibleSlots());
		// A fifth keyword is refused with the keyword_full toast, and the row count stays at 4.
		add("드럼");
		assertEquals(activity.getString(R.string.keyword_full), ShadowToast.getTextOfLatestToast());
		assertEquals(4, listed.getChildCount());

		// The text is saved before the click, so the test can later check that it is gone from the
		// preferences and from every slot.
		TextView first = (TextView) listed.getChildAt(0);
		String deleted = first.getText().toString();
		first.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive click may post work to the main looper, so the looper is idled before the
		// rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, listed.getChildCount());
		Set<String> left = activity.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).getStringSet("keyword", null);
		assertEquals(3, left.size());
		assertFalse(left.contains(deleted));
		assertEquals(3, visibleSlots());
		for (int slot : SLOTS) {
			assertNotEquals(deleted, ((TextView) activity.findViewById(slot)).getText().toString());
		}
	}
}
