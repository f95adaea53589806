/*
 * Builds a multi-pane settings screen: the activity loads headers from a resource, and each header
 * opens one of five nested preference fragments. The activity locks tablets to landscape, wraps
 * the headers in a custom adapter, and narrows the header column on phones. All fragments share
 * the static default SharedPreferences that onCreate sets, and most bind row summaries through one
 * shared listener. The general and photo fragments build their save-location lists at runtime and
 * let the user pick a document tree. They then keep the chosen option and URI string in fields and
 * write them back to preferences later. The camera fragment briefly opens the default camera,
 * fills its lists with the modes that camera reports, and releases it.
 */
package com.lanbevel.preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.lanbevel.config.Constants;
import com.libs.utils.DisplayUtils;
import com.libs.utils.FileUtils;
import com.dravitor.corrupting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Headers reach this activity twice, through onBuildHeaders and through setListAdapter. Both paths
 * feed the same mHeaders list, which backs the custom header adapter.
 */
public class ActivityPreferences extends AppCompatPreferenceActivity
{
    /**
     * onBuildHeaders sets this to the framework's target list. setListAdapter fills it from the
     * given adapter only while it is still null, then builds its own adapter from it.
     */
    private List<Header> mHeaders;

    /**
     * Because it is static, it holds the preferences of whichever activity instance last ran
     * onCreate. The fragments use it directly, so it is null until an instance has run onCreate.
     */
    private static SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Stored in a static field so the static fragments can read and write the same default
        // preferences. It is set before super.onCreate, which recreates restored fragments.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);

        // Only tablets are locked to landscape; on phones the orientation is left unchanged.
        if (DisplayUtils.isTablet(getApplicationContext()))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setupActionBar();
    }

    /**
     * Enables the up arrow, whose clicks arrive as android.R.id.home in onOptionsItemSelected,
     * which then finishes the activity.
     */
    private void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar, so the arrow is
        // set only when one exists.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Replaces whatever adapter the framework passes with CustomPreferenceHeaderAdapter over the
     * same headers. Once mHeaders is set, later calls reuse it and do not read the items of the
     * adapter they are given.
     */
    @Override
    public void setListAdapter(ListAdapter adapter)
    {
        // True only if onBuildHeaders has not assigned the list yet; in that case the headers are
        // copied one by one from the given adapter.
        if (mHeaders == null)
        {
            mHeaders = new ArrayList<Header>();
            // populate header list
            for (int i = 0, count = adapter.getCount(); i < count; i++)
                mHeaders.add((Header) adapter.getItem(i));
        }

        // Each header is drawn with the preference_header_item layout, and the tablet flag is
        // passed through to the adapter.
        super.setListAdapter(new CustomPreferenceHeaderAdapter(this, mHeaders, R.layout
                .preference_header_item, true, DisplayUtils.isTablet(getApplicationContext())));

        // On phones the header list's parent is resized to 50 dp wide and full height. The cast
        // requires that parent to be a LinearLayout, otherwise a ClassCastException is thrown.
        if (!DisplayUtils.isTablet(getApplicationContext()))
            ((LinearLayout) getListView().getParent()).setLayoutParams(new LinearLayout
                    .LayoutParams(DisplayUtils.dp2px(getApplicationContext(), 50), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener =
            new Preference.OnPreferenceChangeListener()
            {
                // Shared by every fragment that calls bindPreferenceSummaryToValue. value must not
                // be null, since toString is called on it straight away.
                @Override
                public boolean onPreferenceChange(Preference preference, Object value)
                {
                    String stringValue = value.toString();

                    // List rows show the human-readable label rather than the stored value. For
                    // example, a value found at index 2 of entryValues shows entries[2], and a
                    // value that is not in entryValues clears the summary.
                    if (preference instanceof ListPreference)
                    {
                        // For list preferences, look up the correct display value in
                        // the preference's 'entries' list.
                        ListPreference listPreference = (ListPreference) preference;
                        int index = listPreference.findIndexOfValue(stringValue);

                        // Set the summary to reflect the new value.
                        preference.setSummary(
                                index >= 0
                                        ? listPreference.getEntries()[index]
                                        : null);
                    } else
                    {
                        // For other preference types, an empty value leaves the previous summary
                        // in place instead of blanking it, so a row with nothing stored keeps its
                        // existing text.
                        if (stringValue != null && stringValue.length() > 0)
                            preference.setSummary(stringValue);
                    }
                    // Returning true accepts every change, so the framework stores the new value;
                    // this listener never vetoes one.
                    return true;
                }
            };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private static void bindPreferenceSummaryToValue(Preference preference)
    {
        // findPreference returns null when a key is not on the screen, so callers can pass its
        // result here without checking it. The immediate call reads the stored value as a string
        // with an empty default, so a row with nothing stored triggers the listener with an empty
        // string.
        if (preference == null)
            return;

        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target)
    {
        // Keeping the framework's list means setListAdapter later finds mHeaders already set and
        // builds the custom adapter from exactly these headers.
        mHeaders = target;
        loadHeadersFromResource(R.xml.pref_screen_headers, target);
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName)
    {
        // Class names are compared exactly. Any new settings fragment must be added to this list
        // as well, or the activity refuses to show it.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || CameraPreferenceFragment.class.getName().equals(fragmentName)
                || PhotoPreferenceFragment.class.getName().equals(fragmentName)
                || ProtractorPreferenceFragment.class.getName().equals(fragmentName)
                || RulerrPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The up arrow enabled in setupActionBar simply closes this activity rather than
        // navigating to a parent screen.
        if (id == android.R.id.home)
        {
            this.finish();
            return true;
        }
        // Any other menu item is left to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onIsMultiPane()
    {
        // Always reports multi-pane, so headers and fragment content share the screen on phones
        // too. On phones setListAdapter narrows the header column to make room.
        return true;
    }

    /**
     * This fragment shows general preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment
    {
        /**
         * Request code matched in onActivityResult to recognise the reply from the folder picker.
         */
        private static final int REQUEST_FILE_DIR_ACCESS = 1001;

        private ListPreference listPreferenceFileSaveOption;
        private Preference preferenceFileUri;

        /**
         * Working copy of the save option. It is loaded in initSavePathAndOptionPreferences,
         * changed by the list listener and the picker result, and written to preferences in
         * onDetach.
         */
        private int fileSaveOption = Constants.FILE_SAVE_OPTION_APP_DEFAULT;
        /**
         * Empty means no custom folder has been chosen. While it is empty, a failed or cancelled
         * pick shows a toast.
         */
        private String fileSaveUriString = "";

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_screen_general);
            setHasOptionsMenu(true);

            // Must run first: the two listener setups below use listPreferenceFileSaveOption and
            // preferenceFileUri, which this call looks up. Reversing the order would dereference
            // null fields.
            initSavePathAndOptionPreferences();
            setFileSaveOptionChangeListener();
            setCustomFolderSelectionListener();

            // These rows mirror their stored values from now on. The save-option list is not bound
            // here because its own listener maintains its summary.
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                    .key_display_leveling)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                    .key_display_date_format)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                    .key_laser_level_display_style)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                    .key_unit_system)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                    .key_laser_level_display_laser_lines_axis)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                    .key_laser_level_display_laser_lines_measurement)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                    .key_laser_level_button_opacity)));
        }

        private void initSavePathAndOptionPreferences()
        {

            preferenceFileUri = findPreference(getString(R.string.key_file_save_uri));

            // The URI string is read from shared preferences rather than from the preference
            // itself; the current field value, empty on first creation, is the fallback.
            fileSaveUriString = mSharedPreferences.getString(getString(R.string.key_file_save_uri),
                    fileSaveUriString);

            listPreferenceFileSaveOption = (ListPreference) findPreference(getString(R.string
                    .key_file_path_save_option));

            // Labels and values are built in parallel, so position i of one matches position i of
            // the other. The custom folder choice is appended only from Lollipop on, where
            // ACTION_OPEN_DOCUMENT_TREE exists.
            List<String> entries = new ArrayList<>();
            List<String> entryValues = new ArrayList<>();

            entries.add(getActivity().getString(R.string.pref_dir_default_folder));
            entryValues.add("0");


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                entries.add(getActivity().getString(R.string.pref_dir_custom_folder));
                entryValues.add("1");
            }

            // ListPreference takes CharSequence arrays; String arrays are accepted as such through
            // array covariance.
            final CharSequence[] entriesTemp = entries.toArray(new String[entries.size()]);
            final CharSequence[] entryValuesTemp = entryValues.toArray(new String[entryValues
                    .size()]);

            listPreferenceFileSaveOption.setEntries(entriesTemp);
            listPreferenceFileSaveOption.setEntryValues(entryValuesTemp);

            try
            {
                // The stored string is parsed and then used as an index into entries, which works
                // because value "0" sits at index 0 and "1" at index 1. If nothing is stored,
                // getValue is null and parseInt throws NumberFormatException, so the summary and
                // the enabled state are left as the resource set them.
                fileSaveOption = Integer.parseInt(listPreferenceFileSaveOption.getValue());

                listPreferenceFileSaveOption.setSummary(
                        fileSaveOption >= 0
                                ? listPreferenceFileSaveOption.getEntries()[fileSaveOption]
                                : null);

                // The folder row is clickable only in custom mode. Its summary shows the URI path
                // only when FileUtils.isContentUri accepts the stored string.
                if (fileSaveOption == Constants.FILE_SAVE_OPTION_CUSTOM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    preferenceFileUri.setEnabled(true);

                    if (FileUtils.isContentUri(fileSaveUriString))
                    {
                        // Only the path part of the URI is shown, not the full URI string.
                        String uriPath = Uri.parse(fileSaveUriString).getPath();
                        preferenceFileUri.setSummary(uriPath);
                    }
                } else
                    preferenceFileUri.setEnabled(false);

            } catch (NumberFormatException ex)
            {
                // A parse failure is only logged, and fileSaveOption keeps its earlier value.
                ex.printStackTrace();
            }
        }

        /**
         * Keeps fileSaveOption in step with the list while the fragment is open. The listener
         * returns true, so the framework stores the list value itself, and saveUriAndOptionToPrefs
         * writes the field later.
         */
        private void setFileSaveOptionChangeListener()
        {
            listPreferenceFileSaveOption.setOnPreferenceChangeListener(new Preference
                    .OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value)
                {
                    final String stringValue = value.toString();

                    // The index of the chosen value becomes the option. For the entries built
                    // above, index and value agree; for example, value "1" is at index 1.
                    fileSaveOption = listPreferenceFileSaveOption.findIndexOfValue(stringValue);

                    preference.setSummary(
                            fileSaveOption >= 0
                                    ? listPreferenceFileSaveOption.getEntries()[fileSaveOption]
                                    : null);

                    // Leaving custom mode only disables the folder row. fileSaveUriString stays in
                    // memory until saveUriAndOptionToPrefs clears it.
                    if (fileSaveOption == Constants.FILE_SAVE_OPTION_CUSTOM && Build.VERSION.SDK_INT >= Build.VERSION_CODES
                            .LOLLIPOP)
                        preferenceFileUri.setEnabled(true);
                    else
                        preferenceFileUri.setEnabled(false);

                    return true;
                }
            });
        }

        private void setCustomFolderSelectionListener()
        {
            preferenceFileUri.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(final Preference preference)
                {
                    selectCustomFolder();
                    return true;
                }
            });
        }

        /**
         * Does nothing below Lollipop, since the document tree picker does not exist there.
         */
        private void selectCustomFolder()
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Asks for read and write access that can be made persistent and that extends to
                // every document under the chosen tree.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
                        .FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_FILE_DIR_ACCESS);
            }
        }

        /**
         * On a successful pick, takes lasting permission for the tree, switches the field to
         * custom mode and shows the path. The new values stay in the fields until onDetach saves
         * them.
         */
        @SuppressLint("NewApi")
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == REQUEST_FILE_DIR_ACCESS && resultCode == Activity.RESULT_OK)
            {
                if (data.getData() != null)
                {
                    Uri customFolderUri;
                    customFolderUri = data.getData();
                    // Only the read and write bits of the reply flags are kept, because
                    // takePersistableUriPermission accepts just those two. For example, a reply
                    // carrying read, write and persistable grants yields read and write.
                    int takeFlags = (data.getFlags() & (Intent
                            .FLAG_GRANT_READ_URI_PERMISSION | Intent
                            .FLAG_GRANT_WRITE_URI_PERMISSION));

                    // Persisting the grant keeps access to the folder across restarts. The picker
                    // only starts from Lollipop, so any reply it produces passes this check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        getActivity().getContentResolver().takePersistableUriPermission
                                (customFolderUri, takeFlags);

                    fileSaveOption = Constants.FILE_SAVE_OPTION_CUSTOM;
                    fileSaveUriString = customFolderUri.toString();

                    final String selectedUriPath = customFolderUri.getPath();
                    preferenceFileUri.setSummary(selectedUriPath);
                }
            } else
            {
                // Any other outcome, such as a cancelled pick, shows a toast only if no folder was
                // chosen earlier; an earlier choice is kept silently.
                if (fileSaveUriString.equals(""))
                    Toast.makeText(getActivity(), "Custom Directory is not selected!",
                            Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Normalises before writing. Custom mode without a content URI falls back to the default
         * option with an empty URI, and any non-custom mode drops the URI. As a result, a stored
         * URI only ever appears together with custom mode.
         */
        private void saveUriAndOptionToPrefs()
        {
            SharedPreferences.Editor editor = mSharedPreferences.edit();

            if (fileSaveOption == Constants.FILE_SAVE_OPTION_CUSTOM && !FileUtils.isContentUri(fileSaveUriString))
            {
                fileSaveOption = Constants.FILE_SAVE_OPTION_APP_DEFAULT;
                fileSaveUriString = "";
            } else if (fileSaveOption != Constants.FILE_SAVE_OPTION_CUSTOM)
                fileSaveUriString = "";

            // The option is stored as a string, matching the string values the ListPreference
            // keeps; for example, 1 becomes "1". apply updates the in-memory preferences at once
            // and writes to disk in the background.
            editor.putString(getString(R.string.key_file_path_save_option), fileSaveOption + "");
            editor.putString(getString(R.string.key_file_save_uri), fileSaveUriString);
            editor.apply();
        }

        /**
         * Saves first and then reloads both fields from preferences. apply has already updated the
         * in-memory values, so the reads see what was just written, and the "15" fallback is used
         * only when the key is absent.
         */
        @Override
        public void onDetach()
        {
            super.onDetach();
            saveUriAndOptionToPrefs();

            fileSaveUriString = mSharedPreferences.getString(getString(R.string
                            .key_file_save_uri),
                    fileSaveUriString);

            fileSaveOption = Integer.parseInt(mSharedPreferences.getString(getString(R.string
                    .key_file_path_save_option), "15"));
        }
    }

    /**
     * This fragment shows camera preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class CameraPreferenceFragment extends PreferenceFragment
    {
        /**
         * Each list is filled from the camera's supported values, or disabled with a "not
         * supported" summary.
         */
        private ListPreference listPreferenceAntiBanding, listPreferenceColorEffect,
                listPreferenceFocusMode, listPreferenceSceneMode, listPreferenceWhiteBalance;
        private CheckBoxPreference cbAutoExposureLock, cbAutoWhiteBalanceLock;

        /**
         * Opens the default camera only to read its parameters, configures the rows from them,
         * releases the camera, and then binds summaries for the lists that stayed enabled.
         */
        @SuppressLint("NewApi")
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_screen_camera);
            setHasOptionsMenu(true);

            // Initialize the camera before using it
            Camera cameraInstance = null;

            // Camera.open throws a RuntimeException when the camera is in use or cannot be
            // reached, and returns null when the device has no back-facing camera. A second
            // attempt follows if the first yields nothing.
            try
            {
                cameraInstance = Camera.open();
            } catch (RuntimeException ex)
            {
                ex.printStackTrace();
            }

            if (cameraInstance == null)
            {
                try
                {
                    cameraInstance = Camera.open();
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // Without a camera the method stops here. No row is configured and no summary is
                // bound, so the screen keeps what the resource defines.
                if (cameraInstance == null)
                    return;
            }

            // Must run before the setters below, which dereference these fields.
            setListPrefrencesFromXML();

            Camera.Parameters params = cameraInstance.getParameters();

            List<String> supportedAntiBanding = params.getSupportedAntibanding();
            List<String> supportedColorEffects = params.getSupportedColorEffects();
            List<String> supportedFocusModes = params.getSupportedFocusModes();
            List<String> supportedSceneModes = params.getSupportedSceneModes();
            List<String> supportedWhiteBalance = params.getSupportedWhiteBalance();

            // Each setter leaves its list enabled only if the camera reports at least one value,
            // and bindSummariesToListPrefrences checks that state afterwards.
            setListPreferenceAntiBanding(supportedAntiBanding);
            setListPreferenceColorEffect(supportedColorEffects);
            setListPreferenceFocusMode(supportedFocusModes);
            setListPreferenceSceneMode(supportedSceneModes);
            setListPreferenceWhiteBalance(supportedWhiteBalance);
            setListPrefererenceAWBLock(params);
            setListPreferenceExposureLock(params);

            // The camera is released as soon as its parameters are read, so it is not held while
            // the settings screen is open.
            cameraInstance.release();

            // Bind the summaries of the enabled list preferences to their values.
            bindSummariesToListPrefrences();
        }

        private void setListPrefrencesFromXML()
        {
            listPreferenceAntiBanding = (ListPreference) findPreference(getResources()
                    .getString(R.string.key_cam_antibanding));
            listPreferenceColorEffect = (ListPreference) findPreference(getResources()
                    .getString(R.string.key_cam_color_effect));
            listPreferenceFocusMode = (ListPreference) findPreference(getResources()
                    .getString(R.string.key_cam_focus_mode));
            listPreferenceSceneMode = (ListPreference) findPreference(getResources()
                    .getString(R.string.key_cam_scene_mode));
            listPreferenceWhiteBalance = (ListPreference) findPreference(getResources()
                    .getString(R.string.key_cam_white_balance));
        }

        /**
         * A null or empty support list disables the row and replaces its summary. Otherwise the
         * raw camera strings, such as "auto" or "50hz", serve as both labels and stored values.
         */
        private void setListPreferenceAntiBanding(List<String> supportedAntiBanding)
        {
            if (supportedAntiBanding == null || supportedAntiBanding.size() <= 0)
            {
                listPreferenceAntiBanding.setEnabled(false);
                listPreferenceAntiBanding.setSummary("Anti-Banding settings are not supported");
            } else
            {
                CharSequence[] entries = new String[supportedAntiBanding.size()];
                CharSequence[] entryValues = new String[supportedAntiBanding.size()];

                int i = 0;
                while (i < supportedAntiBanding.size())
                {
                    entryValues[i] = entries[i] = supportedAntiBanding.get(i);
                    i++;
                }

                listPreferenceAntiBanding.setEntries(entries);
                listPreferenceAntiBanding.setEntryValues(entryValues);
                listPreferenceAntiBanding.setDefaultValue("auto");
            }
        }

        /**
         * Same pattern as anti-banding, with "none" as the default value.
         */
        private void setListPreferenceColorEffect(List<String> supportedColorEffects)
        {
            if (supportedColorEffects == null || supportedColorEffects.size() <= 0)
            {
                listPreferenceColorEffect.setEnabled(false);
                listPreferenceColorEffect.setSummary("Effects are not supported");
            } else
            {
                CharSequence[] entries = new String[supportedColorEffects.size()];
                CharSequence[] entryValues = new String[supportedColorEffects.size()];

                int i = 0;
                while (i < supportedColorEffects.size())
                {
                    entryValues[i] = entries[i] = supportedColorEffects.get(i);
                    i++;
                }


                listPreferenceColorEffect.setEntries(entries);
                listPreferenceColorEffect.setEntryValues(entryValues);
                listPreferenceColorEffect.setDefaultValue("none");
            }
        }

        /**
         * Same pattern as the other lists, and it also preselects continuous-picture when no value
         * is stored yet.
         */
        private void setListPreferenceFocusMode(List<String> supportedFocusModes)
        {
            if (supportedFocusModes == null || supportedFocusModes.size() <= 0)
            {
                listPreferenceFocusMode.setEnabled(false);
                listPreferenceFocusMode.setSummary("Focus Modes are not supported");
            } else
            {
                CharSequence[] entries = new String[supportedFocusModes.size()];
                CharSequence[] entryValues = new String[supportedFocusModes.size()];

                // Stays 0 when continuous-picture is not reported, so the first reported mode is
                // chosen. For example, for the list auto, macro, continuous-picture, the index
                // ends at 2.
                int continuousPictureIndex = 0;
                int i = 0;
                while (i < supportedFocusModes.size())
                {
                    entryValues[i] = entries[i] = supportedFocusModes.get(i);

                    if (entryValues[i].equals("continuous-picture"))
                        continuousPictureIndex = i;
                    i++;
                }

                listPreferenceFocusMode.setEntries(entries);
                listPreferenceFocusMode.setEntryValues(entryValues);

                // Only a row without a value receives the initial selection, so an earlier choice
                // is never overwritten; setValueIndex also stores the selection.
                if (listPreferenceFocusMode.getValue() == null)
                    listPreferenceFocusMode.setValueIndex(continuousPictureIndex);

                if (supportedFocusModes.contains("continuous-picture"))
                    listPreferenceFocusMode.setDefaultValue("continuous-picture");
                else
                    listPreferenceFocusMode.setDefaultValue("auto");
            }
        }

        /**
         * Same pattern as anti-banding, with "auto" as the default value.
         */
        private void setListPreferenceSceneMode(List<String> supportedSceneModes)
        {
            if (supportedSceneModes == null || supportedSceneModes.size() <= 0)
            {
                listPreferenceSceneMode.setEnabled(false);
                listPreferenceSceneMode.setSummary("Scene Modes are not supported");
            } else
            {
                CharSequence[] entries = new String[supportedSceneModes.size()];
                CharSequence[] entryValues = new String[supportedSceneModes.size()];

                int i = 0;
                while (i < supportedSceneModes.size())
                {
                    entryValues[i] = entries[i] = supportedSceneModes.get(i);
                    i++;
                }

                listPreferenceSceneMode.setEntries(entries);
                listPreferenceSceneMode.setEntryValues(entryValues);
                listPreferenceSceneMode.setDefaultValue("auto");
            }
        }

        /**
         * Same pattern as anti-banding, with "auto" as the default value.
         */
        private void setListPreferenceWhiteBalance(List<String> supportedWhiteBalance)
        {
            if (supportedWhiteBalance == null || supportedWhiteBalance.size() <= 0)
            {
                listPreferenceWhiteBalance.setEnabled(false);
                listPreferenceWhiteBalance.setSummary("White Balance settings are not supported");
            } else
            {
                CharSequence[] entries = new String[supportedWhiteBalance.size()];
                CharSequence[] entryValues = new String[supportedWhiteBalance.size()];

                int i = 0;
                while (i < supportedWhiteBalance.size())
                {
                    entryValues[i] = entries[i] = supportedWhiteBalance.get(i);
                    i++;
                }

                listPreferenceWhiteBalance.setEntries(entries);
                listPreferenceWhiteBalance.setEntryValues(entryValues);
                listPreferenceWhiteBalance.setDefaultValue("auto");
            }
        }

        /**
         * The checkbox stays usable when the lock is supported; otherwise it is disabled and its
         * summary says so.
         */
        private void setListPrefererenceAWBLock(Camera.Parameters params)
        {
            cbAutoWhiteBalanceLock = (CheckBoxPreference) findPreference(getResources()
                    .getString(R.string.key_cam_auto_white_balance_lock));

            if (!params.isAutoWhiteBalanceLockSupported())
            {
                cbAutoWhiteBalanceLock.setEnabled(false);
                cbAutoWhiteBalanceLock.setSummary("White Balance Lock is not supported.");
            }
        }

        /**
         * Same handling as the white balance lock, for the exposure lock.
         */
        private void setListPreferenceExposureLock(Camera.Parameters params)
        {
            cbAutoExposureLock = (CheckBoxPreference) findPreference(getResources()
                    .getString(R.string.key_cam_auto_exposure_lock));
            if (!params.isAutoExposureLockSupported())
            {
                cbAutoExposureLock.setEnabled(false);
                cbAutoExposureLock.setSummary("Auto Exposure Lock is not supported.");
            }
        }

        /**
         * Binds only the enabled lists. Binding a disabled row would let the shared listener
         * overwrite its "not supported" summary.
         */
        private void bindSummariesToListPrefrences()
        {
            if (listPreferenceAntiBanding.isEnabled())
                bindPreferenceSummaryToValue(findPreference(getResources().getString(R
                        .string.key_cam_antibanding)));
            if (listPreferenceColorEffect.isEnabled())
                bindPreferenceSummaryToValue(findPreference(getResources().getString(R
                        .string.key_cam_color_effect)));
            if (listPreferenceFocusMode.isEnabled())
                bindPreferenceSummaryToValue(findPreference(getResources().getString(R
                        .string.key_cam_focus_mode)));
            if (listPreferenceSceneMode.isEnabled())
                bindPreferenceSummaryToValue(findPreference(getResources().getString(R
                        .string.key_cam_scene_mode)));
            if (listPreferenceWhiteBalance.isEnabled())
                bindPreferenceSummaryToValue(findPreference(getResources().getString(R
                        .string.key_cam_white_balance)));
        }
    }

    /**
     * This fragment shows the Photo preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PhotoPreferenceFragment extends PreferenceFragment
    {
        /**
         * Request code for the image folder picker. It has the same value as the general
         * fragment's, but each fragment receives only the replies to its own
         * startActivityForResult calls.
         */
        private static final int REQUEST_IMAGE_DIR_ACCESS = 1001;

        private ListPreference listPreferenceImageSaveOption;
        private Preference preferenceImageUri;

        /**
         * Working copies, as in the general fragment. Here they are saved on every pause and also
         * right after a folder is picked.
         */
        private int imageSaveOption = Constants.IMAGE_SAVE_OPTION_APP_DEFAULT;
        private String imageSaveUriString = "";

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_screen_photo);
            setHasOptionsMenu(true);

            // Runs before the summaries are bound, so below Nougat the EXIF rows are already gone;
            // the EXIF bindings further down are limited to Nougat and up as well.
            setExifPreferencesNewApi();

            initSavePathAndOptionPreferences();
            setImageSaveOptionChangeListener();
            setCustomFolderSelectionListener();

            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                    .key_image_format)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                    .key_image_jpg_quality)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                    .key_image_prefix)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                    .key_save_date_format)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                        .key_image_exif_artist)));
                bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                        .key_image_exif_copyright)));
                bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                        .key_image_exif_description)));
                bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                        .key_image_exif_comment)));
            }
        }

        /**
         * Below Nougat, removes the four EXIF text rows from the "meta" category, each one only if
         * it is present.
         */
        private void setExifPreferencesNewApi()
        {
            EditTextPreference artistEditTextPreference = (EditTextPreference) findPreference
                    (getString(R.string.key_image_exif_artist));
            EditTextPreference copyrightEditTextPreference = (EditTextPreference) findPreference
                    (getString(R.string.key_image_exif_copyright));
            EditTextPreference commentEditTextPreference = (EditTextPreference) findPreference
                    (getString(R.string.key_image_exif_comment));
            EditTextPreference descriptionEditTextPreference = (EditTextPreference) findPreference
                    (getString(R.string.key_image_exif_description));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                PreferenceCategory metaPreferenceCategory = (PreferenceCategory) findPreference
                        ("meta");
                if (metaPreferenceCategory != null)
                {
                    if (artistEditTextPreference != null)
                        metaPreferenceCategory.removePreference(artistEditTextPreference);
                    if (copyrightEditTextPreference != null)
                        metaPreferenceCategory.removePreference(copyrightEditTextPreference);
                    if (commentEditTextPreference != null)
                        metaPreferenceCategory.removePreference(commentEditTextPreference);
                    if (descriptionEditTextPreference != null)
                        metaPreferenceCategory.removePreference(descriptionEditTextPreference);
                }
            }
        }

        /**
         * Same setup as the general fragment, but with three fixed locations at values "0" to "2"
         * and, from Lollipop on, a custom folder at "3". The stored value again doubles as the
         * index into entries.
         */
        private void initSavePathAndOptionPreferences()
        {
            preferenceImageUri = findPreference(getString(R.string.key_image_save_uri));
            imageSaveUriString = mSharedPreferences.getString(getString(R.string
                    .key_image_save_uri), imageSaveUriString);
            listPreferenceImageSaveOption = (ListPreference) findPreference(getString(R.string
                    .key_image_save_option));
            List<String> entries = new ArrayList<>();
            List<String> entryValues = new ArrayList<>();
            entries.add(getActivity().getString(R.string.pref_dir_default_folder));
            entries.add(getActivity().getString(R.string.pref_dir_dcim_folder));
            entries.add(getActivity().getString(R.string.pref_dir_pictures_folder));
            entryValues.add("0");
            entryValues.add("1");
            entryValues.add("2");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                entries.add(getActivity().getString(R.string.pref_dir_custom_folder));
                entryValues.add("3");
            }

            final CharSequence[] entriesTemp = entries.toArray(new String[entries.size()]);
            final CharSequence[] entryValuesTemp = entryValues.toArray(new String[entryValues
                    .size()]);

            listPreferenceImageSaveOption.setEntries(entriesTemp);
            listPreferenceImageSaveOption.setEntryValues(entryValuesTemp);

            try
            {
                // A missing stored value makes parseInt throw; imageSaveOption then keeps its
                // field default and the rows keep their resource state.
                imageSaveOption = Integer.parseInt(listPreferenceImageSaveOption.getValue());

                listPreferenceImageSaveOption.setSummary(
                        imageSaveOption >= 0
                                ? listPreferenceImageSaveOption.getEntries()[imageSaveOption]
                                : null);

                // The folder row is enabled only in custom mode, and its summary shows a path only
                // for a string that FileUtils.isContentUri accepts.
                if (imageSaveOption == Constants.IMAGE_SAVE_OPTION_CUSTOM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    preferenceImageUri.setEnabled(true);

                    if (FileUtils.isContentUri(imageSaveUriString))
                    {
                        String uriPath = Uri.parse(imageSaveUriString).getPath();
                        preferenceImageUri.setSummary(uriPath);
                    }
                } else
                    preferenceImageUri.setEnabled(false);

            } catch (NumberFormatException ex)
            {
                ex.printStackTrace();
            }
        }

        private void setImageSaveOptionChangeListener()
        {
            listPreferenceImageSaveOption.setOnPreferenceChangeListener(new Preference
                    .OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value)
                {
                    final String stringValue = value.toString();

                    // The position of the chosen value becomes the option; for example, picking
                    // "3" on Lollipop gives index 3.
                    imageSaveOption = listPreferenceImageSaveOption.findIndexOfValue(stringValue);

                    preference.setSummary(
                            imageSaveOption >= 0
                                    ? listPreferenceImageSaveOption.getEntries()[imageSaveOption]
                                    : null);

                    if (imageSaveOption == Constants.IMAGE_SAVE_OPTION_CUSTOM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        preferenceImageUri.setEnabled(true);
                    else
                        preferenceImageUri.setEnabled(false);

                    return true;
                }
            });
        }

        private void setCustomFolderSelectionListener()
        {
            preferenceImageUri.setOnPreferenceClickListener(new Preference
                    .OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(final Preference preference)
                {
                    selectCustomFolder();
                    return true;
                }
            });
        }

        /**
         * Does nothing below Lollipop, where the document tree picker is not available.
         */
        private void selectCustomFolder()
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_IMAGE_DIR_ACCESS);
            }
        }

        /**
         * Unlike the general fragment, writes the new choice to preferences immediately instead of
         * waiting for onPause.
         */
        @SuppressLint("NewApi")
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == REQUEST_IMAGE_DIR_ACCESS && resultCode == Activity.RESULT_OK)
            {
                if (data.getData() != null)
                {
                    Uri customFolderUri;
                    customFolderUri = data.getData();
                    int takeFlags = (data.getFlags() & (Intent
                            .FLAG_GRANT_READ_URI_PERMISSION | Intent
                            .FLAG_GRANT_WRITE_URI_PERMISSION));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        getActivity().getContentResolver().takePersistableUriPermission
                                (customFolderUri, takeFlags);

                    imageSaveOption = Constants.IMAGE_SAVE_OPTION_CUSTOM;
                    imageSaveUriString = customFolderUri.toString();

                    // Saved before the summary is updated, so the custom option and its URI are
                    // stored together right away.
                    saveUriAndOptionToPrefs();

                    final String selectedUriPath = customFolderUri.getPath();
                    preferenceImageUri.setSummary(selectedUriPath);
                }
            } else
            {
                // A cancelled or failed pick warns the user only when no folder is stored yet.
                if (imageSaveUriString.equals(""))
                    Toast.makeText(getActivity(), "Custom Directory is not selected!",
                            Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Applies the same normalisation as the general fragment. For example, custom mode with an
         * empty URI string is written as the default option with an empty URI.
         */
        private void saveUriAndOptionToPrefs()
        {
            SharedPreferences.Editor editor = mSharedPreferences.edit();

            if (imageSaveOption == Constants.IMAGE_SAVE_OPTION_CUSTOM && !FileUtils.isContentUri(imageSaveUriString))
            {
                imageSaveOption = Constants.IMAGE_SAVE_OPTION_APP_DEFAULT;
                imageSaveUriString = "";
            } else if (imageSaveOption != Constants.IMAGE_SAVE_OPTION_CUSTOM)
                imageSaveUriString = "";

            editor.putString(getString(R.string.key_image_save_option), imageSaveOption + "");
            editor.putString(getString(R.string.key_image_save_uri), imageSaveUriString);
            editor.apply();
        }

        /**
         * Saves on every pause, including when the app goes to the background, so list changes and
         * picks are kept even if the fragment never resumes.
         */
        @Override
        public void onPause()
        {
            super.onPause();
            saveUriAndOptionToPrefs();
        }
    }

    /**
     * This fragment shows the Protractor preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    public static class ProtractorPreferenceFragment extends PreferenceFragment
    {
        /**
         * Loads the protractor screen and binds only the line thickness summary.
         */
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_screen_protractor);

            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                    .key_protractor_line_thickness)));
        }
    }

    /**
     * This fragment shows the Rulerr preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    public static class RulerrPreferenceFragment extends PreferenceFragment
    {
        /**
         * Binds the unit system summary, using the same key that the general screen binds, so both
         * rows reflect the same stored value.
         */
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_screen_ruler);

            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string
                    .key_unit_system)));
        }
    }

}
