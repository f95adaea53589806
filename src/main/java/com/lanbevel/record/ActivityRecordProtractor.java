/*
 * Shows the protractor angle, pitch and roll from the launching Intent and saves them as one
 * MeasurementProtractor row when the user taps save. onCreate copies the float extras into fields
 * and fills the form. save joins them with the typed title and note, stores the row with
 * DatabaseManager and hands the new id to RecordForms.reportSaved.
 */
package com.lanbevel.record;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravitor.corrupting.R;
import com.lanbevel.config.Constants;
import com.lanbevel.dbmanager.DatabaseManager;
import com.lanbevel.model.MeasurementProtractor;

import java.text.DecimalFormat;

/**
 * Record form of the protractor: shows the angles passed by ActivityProtractor and saves them with
 * the title and note the user types, as ActivityProtractor.quickSave does with the defaults.
 */
public class ActivityRecordProtractor extends AppCompatActivity {

    private EditText etTitle;
    private EditText etNote;
    /**
     * Set once in onCreate from the Intent, or 0 when an extra is missing, and read by save.
     */
    private float angle, pitch, roll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_form);
        angle = getIntent().getFloatExtra(Constants.EXTRA_NAME_ANGLE, 0);
        pitch = getIntent().getFloatExtra(Constants.EXTRA_NAME_PITCH, 0);
        roll = getIntent().getFloatExtra(Constants.EXTRA_NAME_ROLL, 0);

        etTitle = findViewById(R.id.etRecordTitle);
        etNote = findViewById(R.id.etRecordNote);
        // Prefilled, so a user who saves without typing keeps this title.
        etTitle.setText(R.string.measurement_protractor_measurement);

        // Shows at most two fraction digits and drops trailing zeros: 12.5 stays 12.5, and 45.0
        // shows as 45.
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        ((TextView) findViewById(R.id.tvRecordValues)).setText(
                getString(R.string.measurement_angle) + ": " + decimalFormat.format(angle) + Constants.UNIT_DEGREE + "\n"
                        + getString(R.string.measurement_pitch) + ": " + decimalFormat.format(pitch) + Constants.UNIT_DEGREE + "\n"
                        + getString(R.string.measurement_roll) + ": " + decimalFormat.format(roll) + Constants.UNIT_DEGREE);

        ((Button) findViewById(R.id.btnRecordSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        MeasurementProtractor mProtractor = new MeasurementProtractor();
        mProtractor.setDate(System.currentTimeMillis());
        mProtractor.setTitle(RecordForms.textOr(etTitle, getString(R.string.measurement_protractor_measurement)));
        mProtractor.setNote(RecordForms.textOr(etNote, getString(R.string.measurement_note)));
        // Every protractor row is stored in degrees, the unit shown beside the values.
        mProtractor.setUnit(Constants.UNIT_DEGREE);
        mProtractor.setAngle(angle);
        mProtractor.setPitch(pitch);
        mProtractor.setRoll(roll);

        DatabaseManager mDatabaseManager = DatabaseManager.getDatabaseManager(getApplicationContext());
        // insertProtractorAngle returns -1 on failure, which reportSaved turns into the failure
        // message while the form stays open.
        long insertedId = mDatabaseManager.insertProtractorAngle(mProtractor);
        mDatabaseManager.closeDatabase();
        RecordForms.reportSaved(this, insertedId);
    }
}
