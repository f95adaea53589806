/*
 * Shows the saved rows of one measurement kind in a RecyclerView and lets the user delete one row
 * or every row of that kind. The field mode holds the kind on screen. showRecords sets it and
 * rebuilds the list and adapter, and both delete paths read it to pick the DatabaseManager method.
 * mMeasurements and the adapter share one list, so a clicked position indexes the same rows the
 * adapter shows.
 */
package com.lanbevel.record;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.dravitor.corrupting.R;
import com.lanbevel.adapters.AdapterMeasurementList;
import com.lanbevel.adapters.OnRecyclerViewItemClickListener;
import com.lanbevel.config.Constants;
import com.lanbevel.dbmanager.DatabaseManager;
import com.lanbevel.model.Measurement;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved measurements of one kind. The kind comes from the int extra "data", numbered as
 * Constants.MODE_*, and the spinner switches between the four kinds. Tapping a row offers to delete
 * it, except for laser rows, which DatabaseManager cannot delete one by one.
 */
public class ActivityRecordList extends AppCompatActivity implements OnRecyclerViewItemClickListener {

    /**
     * Fetched once in onCreate and used by every read and delete on this screen.
     */
    private DatabaseManager mDatabaseManager;
    private RecyclerView mRecyclerView;
    private AdapterMeasurementList mAdapter;
    /**
     * The rows shown; the adapter removes from this same list, so it must stay mutable.
     */
    private List<Measurement> mMeasurements = new ArrayList<Measurement>();
    /**
     * The kind on screen, as a Constants.MODE_* value; it also serves as the spinner position.
     */
    private int mode = Constants.MODE_LASER_LEVEL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        mDatabaseManager = DatabaseManager.getDatabaseManager(getApplicationContext());
        // Without the extra, the laser rows are shown.
        mode = getIntent().getIntExtra("data", Constants.MODE_LASER_LEVEL);

        mRecyclerView = findViewById(R.id.rvRecords);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Entries in the order of Constants.MODE_*, so a position is a mode.
        Spinner spinner = findViewById(R.id.spinnerRecordKind);
        ArrayAdapter<String> kinds = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{
                getString(R.string.measurement_laser_level), getString(R.string.measurement_protractor),
                getString(R.string.measurement_length), getString(R.string.measurement_area)});
        kinds.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(kinds);
        // A Spinner also reports its first selection to the listener once it is laid out, so the
        // kind from the extra may be read a second time; that only rebuilds the same list.
        spinner.setSelection(mode);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is passed as the mode, which relies on the entry order above.
                showRecords(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button btnDeleteAll = findViewById(R.id.btnRecordsDeleteAll);
        btnDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(ActivityRecordList.this)
                        .setMessage(R.string.records_delete_all_confirm)
                        .setPositiveButton(R.string.records_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only after the user confirms; cancel closes the dialog
                                // without deleting anything.
                                deleteAll();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
        // Shows the starting kind at once, before any spinner callback.
        showRecords(mode);
    }

    /**
     * Reads every row of the kind and shows it with a new adapter. The readers return lists of the
     * subclasses, so they are copied into a list of Measurement.
     */
    private void showRecords(int mode) {
        this.mode = mode;
        // Stays null for a mode outside the four cases, which then shows an empty list.
        List<? extends Measurement> rows = null;
        switch (mode) {
            case Constants.MODE_LASER_LEVEL:
                rows = mDatabaseManager.getAllLaserAngle();
                break;
            case Constants.MODE_PROTRACTOR:
                rows = mDatabaseManager.getAllProtractorAngle();
                break;
            case Constants.MODE_RULER_LENGTH:
                rows = mDatabaseManager.getAllRulerLength();
                break;
            case Constants.MODE_RULER_AREA:
                rows = mDatabaseManager.getAllRulerArea();
                break;
        }
        // A new list on each load, so the new adapter and this field hold the same object and the
        // old adapter's list is left untouched.
        mMeasurements = new ArrayList<Measurement>();
        // getAllProtractorAngle returns null when the read fails.
        if (rows != null) {
            mMeasurements.addAll(rows);
        }
        mAdapter = new AdapterMeasurementList(this, mMeasurements, mode);
        // The activity itself receives row clicks through onItemClicked.
        mAdapter.setClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClicked(View v, final int position) {
        // Laser rows open no dialog, since there is no per-row laser delete.
        if (mode == Constants.MODE_LASER_LEVEL) {
            return;
        }
        // position is final because the dialog's listener reads it later; the title names the row
        // about to be deleted.
        new AlertDialog.Builder(this)
                .setTitle(mMeasurements.get(position).getTitle())
                .setMessage(R.string.records_delete_row_confirm)
                .setPositiveButton(R.string.records_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRow(position);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Deletes the row from the database, and from the list only when the database removed it.
     */
    private void deleteRow(int position) {
        // The database row is found by its id, not by its place in the list.
        long id = mMeasurements.get(position).getId();
        boolean isDeleted = false;
        switch (mode) {
            case Constants.MODE_PROTRACTOR:
                isDeleted = mDatabaseManager.deleteRowProtractor(id);
                break;
            case Constants.MODE_RULER_LENGTH:
                isDeleted = mDatabaseManager.deleteRowRulerLength(id);
                break;
            case Constants.MODE_RULER_AREA:
                isDeleted = mDatabaseManager.deleteRowRulerArea(id);
                break;
        }
        // A laser mode or a failed delete leaves isDeleted false, so the list keeps the row and
        // still matches the database.
        if (isDeleted) {
            // The adapter removes the entry from the shared list, which keeps later positions
            // aligned with mMeasurements.
            mAdapter.delete(position);
        }
    }

    private void deleteAll() {
        switch (mode) {
            case Constants.MODE_LASER_LEVEL:
                mDatabaseManager.deleteAllLaserAngle();
                break;
            case Constants.MODE_PROTRACTOR:
                mDatabaseManager.deleteAllProtractor();
                break;
            case Constants.MODE_RULER_LENGTH:
                mDatabaseManager.deleteAllRulerLength();
                break;
            case Constants.MODE_RULER_AREA:
                mDatabaseManager.deleteAllRulerArea();
                break;
        }
        // Reloads from the database rather than clearing the list locally, so the screen shows
        // whatever rows remain.
        showRecords(mode);
    }
}
