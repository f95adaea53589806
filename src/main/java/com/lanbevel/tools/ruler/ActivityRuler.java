package com.lanbevel.tools.ruler;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.dravitor.corrupting.R;
import com.lanbevel.config.Constants;
import com.lanbevel.dbmanager.DatabaseManager;
import com.lanbevel.model.MeasurementRuler;
import com.lanbevel.tools.ruler.rulerview.RulerView;

/**
 * Ruler screen: a full-screen RulerView with plain controls drawn above it. RulerView consumes every
 * touch, so the controls are its siblings, not its children. Saving stores the shown length, or
 * length, width and area, in the unit of key_unit_system.
 */
public class ActivityRuler extends AppCompatActivity implements View.OnClickListener {

    private RulerView mRulerView;
    private SharedPreferences mSharedPreferences;
    private View layoutRulerControls, layoutCalibrationControls;
    private Button btnLength, btnArea;
    /**
     * The ruler mode to return to when calibration ends.
     */
    private int stateBeforeCalibration = RulerView.STATE_RULER_LENGTH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the ruler can use the full screen height.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ruler);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mRulerView = findViewById(R.id.rulerView);
        // Must happen before the first layout: onSizeChanged reads the preferences.
        mRulerView.setSharedPrefrences(mSharedPreferences);

        layoutRulerControls = findViewById(R.id.layoutRulerControls);
        layoutCalibrationControls = findViewById(R.id.layoutRulerCalibration);
        btnLength = findViewById(R.id.btnRulerLength);
        btnArea = findViewById(R.id.btnRulerArea);
        // All seven buttons share onClick; an id missing from this list gets no listener.
        int[] buttons = {R.id.btnRulerLength, R.id.btnRulerArea, R.id.btnRulerCalibrate, R.id.btnRulerSave,
                R.id.btnRulerConfirm, R.id.btnRulerCancel, R.id.btnRulerReset};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // Starts in length mode with the ruler controls shown and the length button disabled.
        setRulerState(RulerView.STATE_RULER_LENGTH);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRulerLength:
                setRulerState(RulerView.STATE_RULER_LENGTH);
                break;
            case R.id.btnRulerArea:
                setRulerState(RulerView.STATE_RULER_AREA);
                break;
            case R.id.btnRulerCalibrate:
                // Saved before the mode changes so confirm or cancel can return to it. The
                // calibrate button is hidden while calibrating, so this never stores the calibrate
                // mode.
                stateBeforeCalibration = mRulerView.state;
                setRulerState(RulerView.STATE_RULER_CALIBRATE);
                break;
            case R.id.btnRulerConfirm:
                mRulerView.confirmCalibration();
                // Confirm and cancel both end calibration by going back to the saved mode.
                setRulerState(stateBeforeCalibration);
                break;
            case R.id.btnRulerCancel:
                mRulerView.cancelCalibration();
                setRulerState(stateBeforeCalibration);
                break;
            case R.id.btnRulerReset:
                // The factor goes back to 1 and calibration stays open to be confirmed or cancelled.
                mRulerView.resetCalibration();
                break;
            case R.id.btnRulerSave:
                save();
                break;
        }
    }

    /**
     * RulerView has no setter for its mode: the field is set and the view redrawn. The controls
     * show the calibration buttons only while calibrating, and the current mode's button is
     * disabled.
     */
    private void setRulerState(int state) {
        mRulerView.state = state;
        // The field is set directly, so the view must be redrawn by hand.
        mRulerView.invalidate();
        boolean isCalibrating = state == RulerView.STATE_RULER_CALIBRATE;
        layoutRulerControls.setVisibility(isCalibrating ? View.GONE : View.VISIBLE);
        layoutCalibrationControls.setVisibility(isCalibrating ? View.VISIBLE : View.GONE);
        btnLength.setEnabled(state != RulerView.STATE_RULER_LENGTH);
        btnArea.setEnabled(state != RulerView.STATE_RULER_AREA);
    }

    /**
     * Stores the current measurement in the unit of key_unit_system: a length in length mode, or
     * length, width and area in area mode.
     */
    private void save() {
        // Any other unit value, including a missing preference, saves in centimetres.
        boolean isInch = Constants.UNIT_SYSTEM_IMPERIAL.equals(mSharedPreferences.getString(getString(R.string.key_unit_system), Constants.UNIT_SYSTEM_METRIC));
        MeasurementRuler measurement = new MeasurementRuler();
        // Stored as epoch milliseconds.
        measurement.setDate(System.currentTimeMillis());
        measurement.setNote(getString(R.string.measurement_note));
        measurement.setUnit(isInch ? Constants.UNIT_INCH : Constants.UNIT_CM);
        // The length is stored in both modes.
        measurement.setLength(isInch ? mRulerView.lengthInch : mRulerView.lengthCm);

        DatabaseManager mDatabaseManager = DatabaseManager.getDatabaseManager(getApplicationContext());
        long insertedId;
        // Save is only reachable outside calibration, so any mode other than area is treated as
        // length.
        if (mRulerView.state == RulerView.STATE_RULER_AREA) {
            measurement.setTitle(getString(R.string.ruler_area_measurement));
            measurement.setWidth(isInch ? mRulerView.widthInch : mRulerView.widthCm);
            measurement.setArea(isInch ? mRulerView.areaInch2 : mRulerView.areaCm2);
            insertedId = mDatabaseManager.insertRulerArea(measurement);
        } else {
            measurement.setTitle(getString(R.string.ruler_length_measurement));
            insertedId = mDatabaseManager.insertRulerLength(measurement);
        }
        // The database is closed after every save, whichever insert ran.
        mDatabaseManager.closeDatabase();

        // An id of -1 is reported as a failed save.
        if (insertedId == -1) {
            Toast.makeText(this, R.string.measurement_save_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.measurement_saved, Toast.LENGTH_SHORT).show();
        }
    }
}
