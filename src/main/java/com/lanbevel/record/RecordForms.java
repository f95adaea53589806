package com.lanbevel.record;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Toast;

import com.dravitor.corrupting.R;

/**
 * What the two record forms share.
 */
class RecordForms {

    /**
     * The typed text, or the default when the field was left empty.
     */
    static String textOr(EditText editText, String defaultText) {
        // Trimmed, so a field holding only spaces counts as empty and takes the default.
        String text = editText.getText().toString().trim();
        return text.isEmpty() ? defaultText : text;
    }

    /**
     * Says saved or failed, as the quick saves do; insert methods return -1 on failure. A saved
     * record closes the form.
     */
    static void reportSaved(Activity activity, long insertedId) {
        // -1 is the insert methods' failure value; any other id, 0 included, counts as saved.
        if (insertedId == -1) {
            Toast.makeText(activity, R.string.measurement_save_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.measurement_saved, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
