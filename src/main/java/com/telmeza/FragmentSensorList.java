/*
 * Shows every sensor the device has and keeps each row's accuracy current from the sensor
 * callbacks. The sensor list and the CustomSensor list are built in the same order, so one index
 * names the same sensor in both, and the adapter shares the second list. Rows start as unreliable,
 * and an update redraws only the row whose value changed.
 */
package com.telmeza;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravitor.corrupting.R;
import com.telmeza.adapters.SensorListAdapter;
import com.telmeza.sensors.CustomSensor;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every sensor of the device with the accuracy it last reported. The sensors are listened
 * to only while the fragment is resumed.
 */
public class FragmentSensorList extends Fragment implements SensorEventListener {

    private SensorManager mSensorManager;
    /**
     * Kept so that registration and indexOf use the same sensors the rows were built from.
     */
    private List<Sensor> mSensorList;
    /**
     * Created once per fragment instance, while onCreateView can run again for the same instance.
     */
    private List<CustomSensor> mCustomSensors = new ArrayList<>();
    private SensorListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info_sensor_list, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensorList = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        // Without this, a second onCreateView would append a second set of rows and shift them out
        // of line with mSensorList's indexes.
        mCustomSensors.clear();
        // Until a sensor reports, its accuracy is unknown and shown as unreliable.
        for (Sensor sensor : mSensorList) {
            mCustomSensors.add(new CustomSensor(sensor, SensorManager.SENSOR_STATUS_UNRELIABLE));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets this list itself, so setAccuracy changes what a row shows once that row
        // is notified.
        mAdapter = new SensorListAdapter(getActivity(), mCustomSensors);
        recyclerView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        for (Sensor sensor : mSensorList) {
            // One listener covers every sensor; onAccuracyChanged tells them apart by the Sensor
            // it is given.
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A single call removes this listener from every sensor it was registered for.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Every event carries its sensor's current accuracy too.
        onAccuracyChanged(event.sensor, event.accuracy);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Gives -1 for a sensor that is not in the list, and the guard below ignores it. Any other
        // index is valid for mCustomSensors, because both lists were filled in the same order.
        int position = mSensorList.indexOf(sensor);
        // Events arrive continuously, so redrawing the row only when the accuracy differs avoids
        // rebinding it on every reading.
        if (position >= 0 && mCustomSensors.get(position).getAccuracy() != accuracy) {
            mCustomSensors.get(position).setAccuracy(accuracy);
            mAdapter.notifyItemChanged(position);
        }
    }
}
