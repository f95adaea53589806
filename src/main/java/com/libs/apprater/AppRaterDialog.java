/*
 * Builds the rating prompt as a dialog with no title bar, showing the dialog_rate_us layout from
 * which AppRater looks up its buttons.
 */
package com.libs.apprater;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dravitor.corrupting.R;

public class AppRaterDialog extends Dialog {

    public AppRaterDialog(final Context context) {
        super(context);
        // Window features must be requested before content is set, so this call stays first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate_us);
    }
}
