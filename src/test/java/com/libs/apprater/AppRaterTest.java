/*
 * Exercises the rating prompt through the real default shared preferences of a Robolectric
 * activity. startedDaysAgo seeds the launch count and first-use time, a launch runs AppRater, and
 * the tests read the stored keys back. The tests expect a launch to show the prompt only when the
 * count it reaches is at least three and at least three days have passed. They also expect each of
 * the three buttons to leave a different stored state.
 */
package com.libs.apprater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravitor.corrupting.LaserHost;
import com.dravitor.corrupting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * 86,400,000 ms. The long suffix makes days * DAY below long arithmetic, so large day counts
     * cannot overflow.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Seeds the stored count and back-dates the start time. For example, (1, 4) means one launch
     * so far, started four days before now. commit writes synchronously, so AppRater reads these
     * values on its next call.
     */
    private void startedDaysAgo(int launches, long days) {
        prefs.edit().putInt(activity.getString(R.string.key_app_rater_use_count), launches)
                .putLong(activity.getString(R.string.key_app_rater_use_date_start),
                        System.currentTimeMillis() - days * DAY).commit();
    }

    private int launches() {
        // -1 marks a count that was never stored, so a missing key cannot pass for zero.
        return prefs.getInt(activity.getString(R.string.key_app_rater_use_count), -1);
    }

    private boolean dontShowAgain() {
        return prefs.getBoolean(activity.getString(R.string.key_app_rater_dont_show_again), false);
    }

    /** Launches once and taps the prompt's button with the given id; the prompt must show. */
    private void launchAndTap(int buttonId) {
        AppRater.startAppRater(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void promptAppearsOnThirdLaunchOnceThreeDaysPassed() {
        // Two launches from count 1: the first reaches 2 and stays silent, and the second reaches
        // 3 and shows the prompt, with four days already passed.
        startedDaysAgo(1, 4);
        LaserHost.start(true);
        assertFalse(raterShown());

        LaserHost.start(true);
        assertTrue(raterShown());
        assertEquals(3, launches());
    }

    private static boolean raterShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AppRaterDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    @Test
    public void noPromptBeforeThreeDaysEvenAfterManyLaunches() {
        // Ten earlier launches but only two days: the eleventh launch is counted, yet no dialog is
        // ever created.
        startedDaysAgo(10, 2);
        AppRater.startAppRater(activity);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(11, launches());
    }

    @Test
    public void buttonsStoreTheChoice() {
        startedDaysAgo(5, 10);
        launchAndTap(R.id.btnRateRemind);
        // Remind restarts the cycle: the count goes back to 0 and the start time is set to about
        // now.
        assertEquals(0, launches());
        long start = prefs.getLong(activity.getString(R.string.key_app_rater_use_date_start), 0);
        assertTrue(System.currentTimeMillis() - start < DAY);
        assertFalse(dontShowAgain());

        startedDaysAgo(5, 10);
        launchAndTap(R.id.btnRateNo);
        assertTrue(dontShowAgain());
        // Declined: later launches are not even counted.
        AppRater.startAppRater(activity);
        // The prompting launch raised the count from 5 to 6, and the launch after declining leaves
        // it at 6.
        assertEquals(6, launches());

        // Clears the declined flag so the third button can be prompted for again.
        prefs.edit().clear().commit();
        startedDaysAgo(5, 10);
        launchAndTap(R.id.btnRateOk);
        assertTrue(dontShowAgain());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Accepting opens a view intent on a Play Store web address.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/"));
    }
}
