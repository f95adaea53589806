/*
 * Lists CustomSensor entries with name, vendor and a colored accuracy label, and forwards row taps
 * to an optional listener. onBindViewHolder maps each sensor's accuracy status to a text resource
 * and a color. Each holder reports its layout position to the listener stored by setClickListener,
 * and delete removes an entry from the list and tells the RecyclerView to animate that row away.
 */
package com.telmeza.adapters;

import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmeza.sensors.CustomSensor;
import com.dravitor.corrupting.R;

import java.util.Collections;
import java.util.List;

public class SensorListAdapter extends RecyclerView.Adapter<SensorListAdapter.MyViewHolder> {

    /**
     * The constructor replaces this with the caller's list reference, so delete also removes the
     * entry from the list the caller holds.
     */
    private List<CustomSensor> data = Collections.emptyList();
    private LayoutInflater inflater;
    private OnRecyclerViewSensorClickListener recyclerClickListener;
    private Context mContext;
    /**
     * Custom yellow and green are used for medium and high accuracy; the other statuses use the
     * platform's predefined colors.
     */
    private int colorYellow = Color.rgb(253, 216, 53);
    private int colorGreen = Color.rgb(67, 160, 71);

    public SensorListAdapter(Context mContext, List<CustomSensor> data) {
        inflater = LayoutInflater.from(mContext);
        this.data = data;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public void onBindViewHolder(MyViewHolder myViewHold, int position) {
        CustomSensor currentData = data.get(position);
        myViewHold.tvSensorName.setText(currentData.getName());
        myViewHold.tvSensorVendor.setText(currentData.getVendor());
        // The cases are the SensorManager status constants; a value matching none of them leaves
        // the label's text and color unchanged.
        switch (currentData.getAccuracy()) {
            // Colors run from black for unreliable, through red, yellow and green as accuracy
            // rises, with blue for a sensor that reports no contact.
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                myViewHold.tvSensorAccuracy.setText(R.string.activity_info_sensor_unreliable);
                myViewHold.tvSensorAccuracy.setTextColor(Color.BLACK);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                myViewHold.tvSensorAccuracy.setText(R.string.activity_info_low);
                myViewHold.tvSensorAccuracy.setTextColor(Color.RED);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                myViewHold.tvSensorAccuracy.setText(R.string.activity_info_medium);
                myViewHold.tvSensorAccuracy.setTextColor(colorYellow);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                myViewHold.tvSensorAccuracy.setText(R.string.activity_info_high);
                myViewHold.tvSensorAccuracy.setTextColor(colorGreen);
                break;
            case SensorManager.SENSOR_STATUS_NO_CONTACT:
                myViewHold.tvSensorAccuracy.setText(R.string.activity_info_sensor_no_contact);
                myViewHold.tvSensorAccuracy.setTextColor(Color.BLUE);
                break;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row_sensor_list, parent, false);
        return new MyViewHolder(view);

    }

    public void setClickListener(OnRecyclerViewSensorClickListener clickListener) {
        recyclerClickListener = clickListener;
    }

    public interface OnRecyclerViewSensorClickListener {
        void itemSensorClicked(View view, int position);
    }


    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvSensorName;
        private TextView tvSensorVendor;
        private TextView tvSensorAccuracy;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvSensorName = itemView.findViewById(R.id.tvSensorName);
            tvSensorVendor = itemView.findViewById(R.id.tvSensorVendor);
            tvSensorAccuracy = itemView.findViewById(R.id.tvSensorAccuracy);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, a tap does nothing, including the log line.
            if (recyclerClickListener != null) {
                recyclerClickListener.itemSensorClicked(view, getLayoutPosition());
                System.out.println("MyViewHolder onClick() ");
            }
        }
    }

    /**
     * position must be a valid index into the list; notifyItemRemoved lets the RecyclerView shift
     * the later rows up without rebinding the whole list.
     */
    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }
}
