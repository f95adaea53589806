/*
 * Shows saved measurements in a RecyclerView, one row per item. A single mode, fixed in the
 * constructor, picks the row layout and the set of fields for every row. onCreateViewHolder
 * inflates that mode's layout, and the holder looks up only that layout's TextViews.
 * onBindViewHolder fills those views from the matching measurement subclass, plus the common
 * title, note and date. Row clicks are passed with their position to a listener set through
 * setClickListener, and delete removes an item from the held list and animates only that row out.
 */
package com.lanbevel.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.libs.utils.ConversionUtils;
import com.lanbevel.config.Constants;
import com.lanbevel.model.Measurement;
import com.lanbevel.model.MeasurementLaser;
import com.lanbevel.model.MeasurementProtractor;
import com.lanbevel.model.MeasurementRuler;
import com.dravitor.corrupting.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AdapterMeasurementList extends RecyclerView.Adapter<AdapterMeasurementList.MyViewHolder> {
	private OnRecyclerViewItemClickListener recyclerClickListener;
	/**
	 * Built once in the constructor from dateFormat, so a later change to the date-format
	 * preference shows only in an adapter created afterwards.
	 */
	private SimpleDateFormat sdf;
	/**
	 * Pattern "###.##" keeps at most two decimals and drops trailing zeros, so 3.14159 shows as
	 * "3.14" and 90.0 as "90".
	 */
	private DecimalFormat decimalFormat;
	/**
	 * Holds the caller's list itself, not a copy, so delete also removes the item from that list.
	 */
	private List<Measurement> data = Collections.emptyList();
	private Context mContext;
	private LayoutInflater inflater;
	private int mode = Constants.MODE_LASER_LEVEL; // 0 laser, 1 protractor, 2 ruler_length, 3 ruler_area
	private String dateFormat = "EEE, MMM d, yyyy z HH:mm:ss";
	/**
	 * Scratch arrays handed to ConversionUtils on every ruler bind; the same arrays are reused for
	 * all rows instead of being allocated per row.
	 */
	private int[] arrayLengthInch = new int[3];
	private int[] arrayWidthInch = new int[3];

	/**
	 * The context supplies strings, preferences and the inflater; mode selects the layouts and
	 * fields for the adapter's whole life.
	 */
	public AdapterMeasurementList(Context context, List<Measurement> data, int mode) {
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mode = mode;
		this.data = data;
		decimalFormat = new DecimalFormat("###.##");
		// A stored preference replaces the default pattern; without one, the field's initial
		// pattern is kept.
		dateFormat = PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.key_display_date_format), dateFormat);
		sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		// mode must be one of the four modes; any other value leaves view null when the holder is
		// built.
		switch (this.mode){
			case Constants.MODE_LASER_LEVEL:
				view = inflater.inflate(R.layout.custom_row_record_list_laser, parent, false);
				break;
			case Constants.MODE_PROTRACTOR:
				view = inflater.inflate(R.layout.custom_row_record_list_protractor, parent, false);
				break;
			case Constants.MODE_RULER_LENGTH:
				view = inflater.inflate(R.layout.custom_row_record_list_ruler_length, parent, false);
				break;
			case Constants.MODE_RULER_AREA:
				view = inflater.inflate(R.layout.custom_row_record_list_ruler_area, parent, false);
				break;
		}
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// Each case checks the item's class, so an item that doesn't match the mode leaves the
		// mode fields untouched, but its title, note and date are still filled below.
		Measurement current = data.get(position);
		switch (this.mode){
			case Constants.MODE_LASER_LEVEL: // laser
				if (current instanceof MeasurementLaser){
					MeasurementLaser _measurement = (MeasurementLaser)current;
					double angle = _measurement.getAngle();
					double azimuth = _measurement.getAzimuth();
					double pitch = _measurement.getPitch();
					double roll = _measurement.getRoll();
					String bearing = _measurement.getBearing();
					holder.tvAngle.setText(mContext.getString(R.string.measurement_angle) + ": " + decimalFormat.format(angle) + "\u00B0");
					holder.tvAzimuth.setText(mContext.getString(R.string.measurement_azimuth) + ": " + decimalFormat.format(azimuth) + "\u00B0");
					holder.tvPitch.setText(mContext.getString(R.string.measurement_pitch) + ": " + decimalFormat.format(pitch) + "\u00B0");
					holder.tvRoll.setText(mContext.getString(R.string.measurement_roll) + ": " + decimalFormat.format(roll) + "\u00B0");
					holder.tvBearing.setText(mContext.getString(R.string.measurement_bearing) + " " + bearing);
				}
			case Constants.MODE_PROTRACTOR: // protractor
				if (current instanceof MeasurementProtractor){
					MeasurementProtractor _measurement = (MeasurementProtractor)current;
					double angle = _measurement.getAngle();
					double pitch = _measurement.getPitch();
					double roll = _measurement.getRoll();
					holder.tvAngle.setText(mContext.getString(R.string.measurement_angle) + ": " + decimalFormat.format(angle) + "\u00B0");
					holder.tvPitch.setText(mContext.getString(R.string.measurement_pitch) + ": " + decimalFormat.format(pitch) + "\u00B0");
					holder.tvRoll.setText(mContext.getString(R.string.measurement_roll) + ": " + decimalFormat.format(roll) + "\u00B0");
				}
				break;
			case Constants.MODE_RULER_LENGTH: // ruler_length
				if (current instanceof MeasurementRuler){
					// Read on each bind, so a change to the inch-fraction setting shows as rows
					// are rebound; it defaults to true when unset.
					boolean inchFraction = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mContext.getString(R.string.key_ruler_inch_fraction), true);
					MeasurementRuler _measurement = (MeasurementRuler)current;
					String length = ConversionUtils.getFormattedRulerString(_measurement.getUnit(), inchFraction, _measurement.getLength(), arrayLengthInch);
					holder.tvLength.setText(mContext.getString(R.string.measurement_length) + ": " + length);
				}
				break;
			case Constants.MODE_RULER_AREA: // ruler_area
				if (current instanceof MeasurementRuler){
					boolean inchFraction = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mContext.getString(R.string.key_ruler_inch_fraction), true);
					MeasurementRuler _measurement = (MeasurementRuler)current;
					String length = ConversionUtils.getFormattedRulerString(_measurement.getUnit(), inchFraction, _measurement.getLength(), arrayLengthInch);
					String width = ConversionUtils.getFormattedRulerString(current.getUnit(), inchFraction, _measurement.getWidth(), arrayWidthInch);
					holder.tvLength.setText(mContext.getString(R.string.measurement_length) + ": " + length);
					holder.tvWidth.setText(mContext.getString(R.string.measurement_width) + ": " + width);
					// The area is printed without formatting, followed by the unit and "2", so
					// with unit "m" the text ends in "m2".
					holder.tvArea.setText(mContext.getString(R.string.measurement_area) + ": " + _measurement.getArea() + current.getUnit() + "2");
				}
				break;
		}
		// Title, note and date views exist in every layout, so they are set whatever the mode.
		if (current != null) {
			holder.tvTitle.setText(current.getTitle());
			holder.tvNote.setText(current.getNote());
			holder.tvDate.setText(sdf.format(current.getDate()));
		}
	}

	/**
	 * Rows read this field at click time, so rows that already exist pick up a listener set later.
	 */
	public void setClickListener(OnRecyclerViewItemClickListener clickListener) {
		recyclerClickListener = clickListener;
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView tvTitle;
		private TextView tvNote;
		private TextView tvDate;
		/*laser & protractor*/
		private TextView tvAngle;
		private TextView tvPitch;
		private TextView tvRoll;
		/*laser*/
		private TextView tvAzimuth;
		private TextView tvBearing;
		/*ruler*/
		private TextView tvLength;
		private TextView tvWidth;
		private TextView tvArea;

		private MyViewHolder(View itemView) {
			super(itemView);
			tvTitle = itemView.findViewById(R.id.tvDisplayTitle);
			tvNote = itemView.findViewById(R.id.tvDisplayNote);
			tvDate = itemView.findViewById(R.id.tvDisplayDate);
			// Only the current mode's views are looked up and the rest stay null; mode never
			// changes after construction, so binding uses the same set.
			switch (mode){
				case Constants.MODE_LASER_LEVEL: // laser
					tvAngle = itemView.findViewById(R.id.tvDisplayAngle);
					tvAzimuth = itemView.findViewById(R.id.tvDisplayAzimuth);
					tvPitch = itemView.findViewById(R.id.tvDisplayPitch);
					tvRoll = itemView.findViewById(R.id.tvDisplayRoll);
					tvBearing = itemView.findViewById(R.id.tvDisplayBearing);
					break;
				case Constants.MODE_PROTRACTOR: // protractor
					tvAngle = itemView.findViewById(R.id.tvDisplayAngle);
					tvPitch = itemView.findViewById(R.id.tvDisplayPitch);
					tvRoll = itemView.findViewById(R.id.tvDisplayRoll);
					break;
				case Constants.MODE_RULER_LENGTH: // ruler_length
					tvLength = itemView.findViewById(R.id.tvDisplayLength);
					break;
				case Constants.MODE_RULER_AREA: // ruler_area
					tvLength = itemView.findViewById(R.id.tvDisplayLength);
					tvWidth = itemView.findViewById(R.id.tvDisplayWidth);
					tvArea = itemView.findViewById(R.id.tvDisplayArea);
					break;
			}
			// The whole row is the click target, and onClick reports it to the listener.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// Clicks that happen before a listener is set, or after it is set to null, are
			// ignored.
			if (recyclerClickListener != null) {
				recyclerClickListener.onItemClicked(view, getLayoutPosition());
			}
		}
	}

	/**
	 * position must be a valid index into data; notifyItemRemoved lets the RecyclerView animate
	 * out just that row instead of rebinding the whole list.
	 */
	public void delete(int position) {
		data.remove(position);
		notifyItemRemoved(position);
	}
}
