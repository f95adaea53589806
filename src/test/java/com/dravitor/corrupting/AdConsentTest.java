/*
 * Robolectric tests of the ad consent flow on a start after the first. Before each test, setUp
 * clears the camera and database singletons held in static fields, sets up the phone with the
 * camera granted and marks both usage dialogs as seen, so the consent dialog is the one that
 * shows. Each test answers the dialog with one button, idles the main looper, then checks the
 * stored consent status and counts the banners placed in the screen's container.
 */
package com.dravitor.corrupting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.dravitor.corrupting.host.Launcher;
import com.google.android.gms.ads.AdView;
import com.lanbevel.admanager.AdManager;
import com.lanbevel.config.Constants;
import com.lanbevel.dbmanager.DatabaseManager;
import com.lanbevel.tools.protractor.ActivityProtractor;
import com.lanbevel.tools.protractor.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The free build asks for ad consent on a later start, stores the answer and places the banners.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConsentTest {

    @Before
    public void setUp() {
        // Clears the singletons, so no camera or database instance left from an earlier test is
        // reused.
        ReflectionHelpers.setStaticField(CameraManager.class, "cameraManager", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mDBManager", null);
        // Sets up the phone with the camera granted, so setup goes past the permission request.
        Launcher.phone(RuntimeEnvironment.getApplication(), true);
        // A later start: the usage dialogs were already dismissed.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_start", false)
                .putBoolean("protractor_first_start", false).commit();
    }

    @Test
    public void consentAnswerSetsUpAdsOnEveryScreen() {
        // setup runs the activity through create, start and resume, which is when the consent
        // dialog shows.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Before any answer, no banner has been placed.
        assertBanners(main.findViewById(R.id.layoutCamera), 0);

        // The negative button is the non-personalized choice, as the assertion that follows shows.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the posted consent handling before the status is read and the banners are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constants.CONSENT_NON_PERSONALIZED, AdManager.getConsentStatus(main));
        assertBanners(main.findViewById(R.id.layoutCamera), 1);

        // The tool screens take the stored answer without asking.
        ActivityProtractor protractor = Robolectric.buildActivity(ActivityProtractor.class).setup().get();
        assertBanners(protractor.findViewById(R.id.layout_main_container), 1);
        // A total of one shown dialog proves the protractor did not ask for consent again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** The ad-free choice opens the paid version's store page; the free version then shows non-personalized ads. */
    @Test
    public void adFreeChoiceOpensThePaidVersionAndKeepsTheBanner() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("market://details?id=com.dravitor.corruptingpro", shadowOf(main).getNextStartedActivity().getDataString());
        // The ad-free choice stores no consent, yet a banner is still placed.
        assertEquals(Constants.CONSENT_UNKNOWN, AdManager.getConsentStatus(main));
        assertBanners(main.findViewById(R.id.layoutCamera), 1);
    }

    /**
     * Counts only the container's direct children, so an AdView nested deeper is not counted.
     */
    private static void assertBanners(ViewGroup container, int count) {
        int banners = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof AdView) banners++;
        }
        assertEquals(count, banners);
    }
}
