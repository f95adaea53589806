/*
 * Decides on each app start whether to ask the user for a rating, keeping its counters in the
 * default shared preferences. startAppRater counts launches, records when counting began and, once
 * both thresholds are met, passes its pending editor to showRateDialog. The buttons write back
 * through that editor: declining or accepting sets a flag that makes later startAppRater calls
 * return at once, while reminding restarts the count and the clock.
 */
package com.libs.apprater;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.dravitor.corrupting.R;

public class AppRater {

    /**
     * Both thresholds must hold before the dialog appears; with these values that is the third
     * counted launch, at least three days after the stored start time.
     */
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    public static void startAppRater(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean dontShowAgain = prefs.getBoolean(context.getString(R.string.key_app_rater_dont_show_again), false);

        if (dontShowAgain) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        int launch_count = prefs.getInt(context.getString(R.string.key_app_rater_use_count), 0);

        launch_count++;
        editor.putInt(context.getString(R.string.key_app_rater_use_count), launch_count);

        Long date_firstLaunch = prefs.getLong(context.getString(R.string.key_app_rater_use_date_start), 0L);

        // A stored 0, the default when the key is absent, means no start time has been recorded
        // yet, so the current time becomes the start.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(context.getString(R.string.key_app_rater_use_date_start), date_firstLaunch);
        }

        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // 3 * 24 * 60 * 60 is 259200 as an int; multiplying by 1000L makes it 259200000 ms as
            // a long before it is added to the start time.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L)) {
                showRateDialog(context, editor);
            }
        }
        // Runs right after showRateDialog returns, since showing the dialog does not wait for a
        // button, so the new count and start time are saved whether or not the dialog appeared.
        editor.apply();
    }

    private static void showRateDialog(final Context context, SharedPreferences.Editor editor) {
        final AppRaterDialog dialog = new AppRaterDialog(context);
        Button btnNo = dialog.findViewById(R.id.btnRateNo);
        Button btnRemind = dialog.findViewById(R.id.btnRateRemind);
        Button btnOk = dialog.findViewById(R.id.btnRateOk);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean(context.getString(R.string.key_app_rater_dont_show_again), true);
                    editor.apply();
                }
                dialog.dismiss();
            }
        });

        btnRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting both values means the prompt again needs three counted launches and
                // three days before it returns.
                editor.putInt(context.getString(R.string.key_app_rater_use_count), 0);
                Long date_firstLaunch = System.currentTimeMillis();
                editor.putLong(context.getString(R.string.key_app_rater_use_date_start), date_firstLaunch);
                editor.apply();
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean(context.getString(R.string.key_app_rater_dont_show_again), true);
                    editor.apply();
                }
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
