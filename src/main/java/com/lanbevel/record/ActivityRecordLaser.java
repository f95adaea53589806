/*
 * Shows the laser readings passed in the launching Intent and saves them as one MeasurementLaser
 * row when the user taps save. onCreate copies the extras into fields and fills the form. save
 * later joins those fields with the typed title and note, inserts the row through DatabaseManager
 * and lets RecordForms report the result.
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
import com.lanbevel.model.MeasurementLaser;

import java.text.DecimalFormat;

/**
 * Record form of the laser level screen, opened by the camera controller's startRecordActivity with
 * the record button's Bundle (floats "Angle", "Pitch", "Roll", "Azimuth" and the string "Bearing").
 * It saves what ScreenLaserLevel.quickSave would, with the title and note the user types.
 */
public class ActivityRecordLaser extends AppCompatActivity {

    private EditText etTitle;
    private EditText etNote;
    /**
     * These are copied from the Intent once in onCreate and read again by save; a missing float
     * extra becomes 0.
     */
    private float angle, pitch, roll, azimuth;
    private String bearing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_form);
        angle = getIntent().getFloatExtra(Constants.EXTRA_NAME_ANGLE, 0);
        pitch = getIntent().getFloatExtra(Constants.EXTRA_NAME_PITCH, 0);
        roll = getIntent().getFloatExtra(Constants.EXTRA_NAME_ROLL, 0);
        azimuth = getIntent().getFloatExtra(Constants.EXTRA_NAME_AZIMUTH, 0);
        bearing = getIntent().getStringExtra(Constants.EXTRA_NAME_BEAERING);

        etTitle = findViewById(R.id.etRecordTitle);
        etNote = findViewById(R.id.etRecordNote);
        // The Bundle does not say which measure mode made the angle, so the laser title is the
        // default.
        etTitle.setText(R.string.measurement_laser_measurement);

        // At most two fraction digits and no trailing zeros: 3.14159 shows as 3.14, and 90.0 as
        // 90.
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        ((TextView) findViewById(R.id.tvRecordValues)).setText(
                getString(R.string.measurement_angle) + ": " + decimalFormat.format(angle) + Constants.UNIT_DEGREE + "\n"
                        + getString(R.string.measurement_azimuth) + ": " + decimalFormat.format(azimuth) + Constants.UNIT_DEGREE + "\n"
                        + getString(R.string.measurement_pitch) + ": " + decimalFormat.format(pitch) + Constants.UNIT_DEGREE + "\n"
                        + getString(R.string.measurement_roll) + ": " + decimalFormat.format(roll) + Constants.UNIT_DEGREE + "\n"
                        + getString(R.string.measurement_bearing) + " " + bearing);

        ((Button) findViewById(R.id.btnRecordSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        MeasurementLaser mLaser = new MeasurementLaser();
        // The saved date is the moment of the tap, not the moment the readings were taken.
        mLaser.setDate(System.currentTimeMillis());
        // A title left blank or only spaces falls back to the laser title instead of being stored
        // empty.
        mLaser.setTitle(RecordForms.textOr(etTitle, getString(R.string.measurement_laser_measurement)));
        mLaser.setNote(RecordForms.textOr(etNote, getString(R.string.measurement_note)));
        mLaser.setAngle(angle);
        mLaser.setAzimuth(azimuth);
        mLaser.setPitch(pitch);
        mLaser.setRoll(roll);
        mLaser.setBearing(bearing);

        // The manager is fetched for this one insert and closed again before the result is
        // reported.
        DatabaseManager mDatabaseManager = DatabaseManager.getDatabaseManager(getApplicationContext());
        long insertedId = mDatabaseManager.insertLaserAngle(mLaser);
        mDatabaseManager.closeDatabase();
        // On success the form closes; on -1 it stays open with the typed text, so the user can try
        // again.
        RecordForms.reportSaved(this, insertedId);
    }
}
