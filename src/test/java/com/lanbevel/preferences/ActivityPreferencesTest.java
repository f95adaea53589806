/*
 * Drives the preference activity under Robolectric the way a user would: each test builds the
 * activity, clicks header rows, and works on the preference fragment that the click leaves on top
 * of the fragment manager. The helpers are used in one order. start builds the activity; open
 * clicks a header and idles the main looper so the fragment transaction runs; find looks a
 * preference up by its string-resource key; choose opens a list preference's dialog and taps an
 * entry by value. Results are checked on screen, in the default shared preferences, and in a chart
 * activity that reads them.
 */
package com.lanbevel.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.dravitor.corrupting.R;
import com.lanbevel.charts.ActivityChartLine;
import com.lanbevel.dbmanager.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityPreferencesTest {

    /**
     * Header titles in list order. The tests build each header's fragment class name from these
     * strings and open screens by index, so 0 is General and 4 is Rulerr.
     */
    private static final String[] SCREENS = {"General", "Camera", "Photo", "Protractor", "Rulerr"};

    private Application app;
    private ActivityPreferences activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the DatabaseManager singleton so that an instance left by an earlier test, bound
        // to another application, is not reused.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mDBManager", null);
    }

    private void start() {
        // setup() runs create, start and resume and makes the view visible, so the header list is
        // filled before any click.
        activity = Robolectric.buildActivity(ActivityPreferences.class).setup().get();
    }

    /** Clicks the header row at the given position and returns the screen it opens. */
    private PreferenceFragment open(int position) {
        // Passes no view and uses the position as the row id too.
        activity.getListView().performItemClick(null, position, position);
        // The click commits a fragment transaction that only runs when the main looper is idled;
        // without this the previous fragment would still be last in the list.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = activity.getFragmentManager().getFragments();
        // The newest fragment is taken as the opened screen; the cast fails if the top fragment is
        // not a PreferenceFragment.
        return (PreferenceFragment) shown.get(shown.size() - 1);
    }

    private Preference find(PreferenceFragment screen, int key) {
        // Keys are string resources, so the key text is read from the application before the
        // lookup.
        return screen.findPreference(app.getString(key));
    }

    /** Opens a list preference's dialog and picks the entry with the given value. */
    private void choose(PreferenceFragment screen, ListPreference list, String value) {
        // A click through the preference screen takes the same path as a tap and shows the list's
        // dialog.
        list.performClick(screen.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        // findIndexOfValue maps the stored value to its row, so the value passed must be one of
        // the list's entry values.
        shadowOf((AlertDialog) list.getDialog()).clickOnItem(list.findIndexOfValue(value));
        // Idling again lets the chosen value reach the preference and its listeners before the
        // caller reads a summary or a stored value.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsOpenWithTheirHeaders() {
        start();
        assertNotNull(activity.getSupportActionBar());
        ListAdapter headers = activity.getListView().getAdapter();
        // One header per entry in SCREENS, five in all.
        assertEquals(SCREENS.length, headers.getCount());
        for (int i = 0; i < SCREENS.length; i++) {
            Header header = (Header) headers.getItem(i);
            // Each header names a nested fragment class; index 0 expects the activity's full class
            // name followed by $GeneralPreferenceFragment.
            assertEquals(ActivityPreferences.class.getName() + "$" + SCREENS[i] + "PreferenceFragment", header.fragment);
            // Building each row with no recycled view checks that every header can be inflated.
            assertNotNull(headers.getView(i, null, activity.getListView()));
        }
    }

    @Test
    public void eachHeaderOpensItsScreen() {
        start();
        // One key per screen, in SCREENS order, each a preference the matching screen must hold.
        int[] keys = {R.string.key_file_path_save_option, R.string.key_cam_focus_mode, R.string.key_image_save_option,
                R.string.key_protractor_line_thickness, R.string.key_unit_system};
        for (int i = 0; i < SCREENS.length; i++) {
            PreferenceFragment screen = open(i);
            assertEquals(SCREENS[i] + "PreferenceFragment", screen.getClass().getSimpleName());
            assertNotNull(find(screen, keys[i]));
        }
    }

    @Test
    public void changedValuesAreReadByTheScreensThatUseThem() {
        start();
        // Index 4 is the ruler screen, whose unit list starts on the metric entry.
        PreferenceFragment ruler = open(4);
        ListPreference units = (ListPreference) find(ruler, R.string.key_unit_system);
        assertEquals("Metric (cm)", units.getSummary().toString());
        // Picking the entry whose value is imperial switches the summary to that entry's label.
        choose(ruler, units, "imperial");
        assertEquals("Imperial (inch)", units.getSummary().toString());

        // The quick-save checkbox is toggled once. The final assertion reads it with a default of
        // true, so it passes only if false was stored.
        PreferenceFragment protractor = open(3);
        ((CheckBoxPreference) find(protractor, R.string.key_protractor_save_quick)).performClick(protractor.getPreferenceScreen());

        // A chart activity built afterwards reads the stored settings.
        ActivityChartLine chart = Robolectric.buildActivity(ActivityChartLine.class).setup().get();
        shadowOf(chart).clickMenuItem(R.id.menu_option_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Item 2 of the options dialog is chosen; its title shows inches because of the imperial
        // choice above.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals("Length(inch)", chart.getTitle().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.key_protractor_save_quick), true));
    }

    @Test
    public void cameraScreenListsTheModesTheCameraSupports() {
        // The supported mode strings are written into the camera's parameters before the activity
        // starts, so the camera screen can build its lists from them.
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        params.set("focus-mode-values", "auto,macro,continuous-picture");
        params.set("scene-mode-values", "auto,night");
        camera.setParameters(params);
        // Released so that the activity can open the camera itself.
        camera.release();
        start();

        PreferenceFragment screen = open(1);

        ListPreference focus = (ListPreference) find(screen, R.string.key_cam_focus_mode);
        // Entry values keep the order in which the camera reported them.
        assertArrayEquals(new CharSequence[]{"auto", "macro", "continuous-picture"}, focus.getEntryValues());
        // The selected value is continuous-picture, although it is listed last.
        assertEquals("continuous-picture", focus.getValue());
        assertArrayEquals(new CharSequence[]{"auto", "night"}, ((ListPreference) find(screen, R.string.key_cam_scene_mode)).getEntries());
        // Modes the camera does not report are switched off
        assertFalse(find(screen, R.string.key_cam_antibanding).isEnabled());
        assertFalse(find(screen, R.string.key_cam_auto_exposure_lock).isEnabled());
        // Scene mode was reported, so its preference stays enabled.
        assertTrue(find(screen, R.string.key_cam_scene_mode).isEnabled());
    }

    @Test
    public void saveFolderChoicesAreStoredWhenTheScreenIsLeft() {
        start();
        // On the General screen, option value 1 is chosen, and then the save-folder preference is
        // clicked to launch a folder picker for a result.
        PreferenceFragment general = open(0);
        choose(general, (ListPreference) find(general, R.string.key_file_path_save_option), "1");
        find(general, R.string.key_file_save_uri).performClick(general.getPreferenceScreen());
        // The picker is the next activity started for a result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ACharts");
        // The result carries a tree URI plus read and write grant flags, like a document-tree
        // picker; the checks below expect it stored and its permission persisted.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

        // Custom picture folder chosen but no folder picked: it falls back to the default one
        PreferenceFragment photo = open(2);
        choose(photo, (ListPreference) find(photo, R.string.key_image_save_option), "3");
        // Opening another screen leaves the photo screen, after which the stored values are read.
        open(3);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("1", prefs.getString(app.getString(R.string.key_file_path_save_option), null));
        assertEquals(tree.toString(), prefs.getString(app.getString(R.string.key_file_save_uri), null));
        // The first persisted URI permission must be the picked tree.
        assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertEquals("0", prefs.getString(app.getString(R.string.key_image_save_option), null));
    }

    @Test
    public void openScreenIsRestoredAfterTheProcessWasKilled() {
        // The controller is kept so that this same activity's state can be saved.
        ActivityController<ActivityPreferences> controller = Robolectric.buildActivity(ActivityPreferences.class).setup();
        activity = controller.get();
        open(0);
        Bundle state = new Bundle();
        // The bundle records the General fragment shown by open(0).
        controller.saveInstanceState(state);
        // A new process: the static preferences are gone when the screen's fragments come back
        ReflectionHelpers.setStaticField(ActivityPreferences.class, "mSharedPreferences", null);
        // setup(state) recreates the activity from the bundle, so the fragment comes back without
        // any header click.
        activity = Robolectric.buildActivity(ActivityPreferences.class).setup(state).get();
        List<Fragment> shown = activity.getFragmentManager().getFragments();
        assertEquals("GeneralPreferenceFragment", shown.get(shown.size() - 1).getClass().getSimpleName());
    }
}
