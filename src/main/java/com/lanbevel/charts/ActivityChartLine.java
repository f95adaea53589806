/*
 * Shows stored measurements as a line chart and saves that chart as a JPEG image. onCreate opens
 * the database and reads the unit preference, then calls initChart, which passes the remembered
 * chart type to switchChart. switchChart calls bindData to rebuild mLineData from the database
 * rows for that type, then puts the data on the chart and sets the title. The list dialog writes
 * the picked index into the static chartType and calls switchChart on its host activity. Saving
 * starts from the menu after a write-storage permission check and writes either into a persisted
 * document tree or to a plain file on external storage.
 */
package com.lanbevel.charts;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdSize;
import com.libs.permissions.PermissionsUtils;
import com.libs.utils.DisplayUtils;
import com.libs.utils.FileUtils;
import com.lanbevel.admanager.CustomAdListener;
import com.lanbevel.config.Config;
import com.lanbevel.config.Constants;
import com.lanbevel.dbmanager.DatabaseManager;
import com.lanbevel.model.MeasurementLaser;
import com.lanbevel.model.MeasurementProtractor;
import com.lanbevel.model.MeasurementRuler;
import com.dravitor.corrupting.AdActivity;
import com.dravitor.corrupting.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own chart listener, so taps on a point are reported to onValueSelected while the
 * listener is attached between onStart and onStop.
 */
public class ActivityChartLine extends AdActivity implements OnChartValueSelectedListener {
	
	private LineChart mChart;
	/**
	 * Replaced with a new LineData object on each bindData call for a known type; it holds no
	 * datasets when the matching table has no rows.
	 */
	private LineData  mLineData;

	/**
	 * Static so the nested static dialog fragment can read and write it, and so the last chosen
	 * type outlives this activity instance and is reused by initChart the next time the screen
	 * opens.
	 */
	private static int chartType;

	/**
	 * Stays "cm" unless the unit-system preference is "imperial", in which case onCreate sets it
	 * to "inch"; it drives both ruler value conversion and the chart title.
	 */
	private String unitChartRuler = "cm";
	private String unitChartAngle = "°";
	
	private DatabaseManager mDatabaseManager;
	
	private ListDialogFragment dialogFragment;
	/**
	 * Parsed from a string preference in onCreate; any value that is not an integer falls back to
	 * the app-default option.
	 */
	private int fileSaveOption;
	/**
	 * Compared as an exact string against persisted URI permissions in getSaveDirNew, so it must
	 * match the granted tree URI character for character.
	 */
	private String fileSaveUriString;
	/**
	 * A SimpleDateFormat pattern used for the timestamp in saved file names; the preference can
	 * replace it.
	 */
	private String dateFormat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These defaults also serve as fallback values for the preference reads at the end of
		// onCreate.
		fileSaveOption = Constants.FILE_SAVE_OPTION_APP_DEFAULT;
		fileSaveUriString = "";
		dateFormat = "yyyy_MM_dd_HH_mm_ss";

		mDatabaseManager = DatabaseManager.getDatabaseManager(this);
		// The matching closeDatabase call is in onStop.
		mDatabaseManager.openDatabase();
		
		// On tablets the screen is fixed to landscape.
		if(DisplayUtils.isTablet(getApplicationContext())) {
			// Set View Orientation to Landscape for Tablet
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		setContentView(R.layout.activity_charts);

		
		dialogFragment = new ListDialogFragment();
		
		// Set Tool Bar
		Toolbar mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		// setSupportActionBar was called on the line before, so getSupportActionBar returns the
		// toolbar here; the up arrow is handled in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Initialize And Set Up Ads
		initAdsOnConsent();
		
		String unitSystem = PreferenceManager.getDefaultSharedPreferences(this)
							.getString(getResources().getString(R.string.key_unit_system), "metric");
		// Must run before initChart, because bindData converts ruler values and switchChart builds
		// the title from unitChartRuler.
		if(unitSystem.equals("imperial")) unitChartRuler = "inch";
		
		// Needs setContentView to have run already, because initChart looks up the chart view.
		initChart();

	
		// Read Preferences
		SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		dateFormat = defaultPreferences.getString(getString(R.string.key_save_date_format), dateFormat);
		fileSaveUriString = defaultPreferences.getString(getString(R.string.key_file_save_uri), fileSaveUriString);
		String fileSaveOptionKey = getString(R.string.key_file_path_save_option);
		String fileSaveOptionString = defaultPreferences.getString(fileSaveOptionKey, "0");
		// A non-numeric stored string, such as one left by an older value type, leaves the save
		// option at the default instead of crashing onCreate.
		try {
			fileSaveOption = Integer.parseInt(fileSaveOptionString);
		} catch(NumberFormatException nfe) {
			fileSaveOption = Constants.FILE_SAVE_OPTION_APP_DEFAULT;
		}
	}

	/**
	 * Reads every row for the given mode and turns each row into one x position per series.
	 * Pre-increment numbers the rows from 1, so three rows give x values 1, 2 and 3, and every
	 * series shares the same x for the same row.
	 */
	private void bindData(int type) {
		switch (type){
		case Constants.MODE_LASER_LEVEL:
			ArrayList<Entry> yValsLaserAngle = new ArrayList<>();
			ArrayList<Entry> yValsLaserAzimuth = new ArrayList<>();
			ArrayList<Entry> yValsLaserPitch = new ArrayList<>();
			ArrayList<Entry> yValsLaserRoll = new ArrayList<>();
			
			int i = 0;
			// A single row feeds all four series, so the four lists always have the same length.
			for(MeasurementLaser ml : mDatabaseManager.getAllLaserAngle()) {
				yValsLaserAngle.add(new Entry(++i, (float) ml.getAngle()));
				yValsLaserAzimuth.add(new Entry(i, (float) ml.getAzimuth()));
				yValsLaserPitch.add(new Entry(i, (float) ml.getPitch()));
				yValsLaserRoll.add(new Entry(i, (float) ml.getRoll()));
			}
			
			// Create Line Dataset
			LineDataSet setAngle = new LineDataSet(yValsLaserAngle, getString(R.string.measurement_angle));
			setAngle.setLineWidth(1.75f);
			setAngle.setCircleRadius(3f);
			setAngle.setDrawCircleHole(false);
			setAngle.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
			setAngle.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);
			
			LineDataSet setAzimuth = new LineDataSet(yValsLaserAzimuth, getString(R.string.measurement_azimuth));
			setAzimuth.setLineWidth(1.75f);
			setAzimuth.setCircleRadius(3f);
			setAzimuth.setDrawCircleHole(false);
			setAzimuth.setColor(ColorTemplate.VORDIPLOM_COLORS[1]);
			setAzimuth.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[1]);

			LineDataSet setPitch = new LineDataSet(yValsLaserPitch, getString(R.string.measurement_pitch));
			setPitch.setLineWidth(1.75f);
			setPitch.setCircleRadius(3f);
			setPitch.setDrawCircleHole(false);
			setPitch.setColor(ColorTemplate.VORDIPLOM_COLORS[2]);
			setPitch.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[2]);
			
			LineDataSet setRoll = new LineDataSet(yValsLaserRoll, getString(R.string.measurement_roll));
			setRoll.setLineWidth(1.75f);
			setRoll.setCircleRadius(3f);
			setRoll.setDrawCircleHole(false);
			setRoll.setColor(ColorTemplate.VORDIPLOM_COLORS[3]);
			setRoll.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[3]);
			
			// Create Line Data
			mLineData = new LineData();
			// Add dataset to line data
			if(yValsLaserAngle.size() > 0) {
				mLineData.addDataSet(setAzimuth);
				mLineData.addDataSet(setPitch);
				mLineData.addDataSet(setRoll);
				mLineData.addDataSet(setAngle);
			}
			break;
			
		case Constants.MODE_PROTRACTOR:
			ArrayList<Entry> yValsProtractorAngle = new ArrayList<>();
			ArrayList<Entry> yValsProtractorPitch = new ArrayList<>();
			ArrayList<Entry> yValsProtractorRoll = new ArrayList<>();
			
			int j = 0;
			// Protractor getters are passed to Entry without a cast, unlike the laser getters
			// above.
			for(MeasurementProtractor mp : mDatabaseManager.getAllProtractorAngle()) {
				yValsProtractorAngle.add(new Entry(++j, mp.getAngle()));
				yValsProtractorPitch.add(new Entry(j, mp.getPitch()));
				yValsProtractorRoll.add(new Entry(j, mp.getRoll()));
			}
			
			// Create Line Dataset
			LineDataSet setAng = new LineDataSet(yValsProtractorAngle, getString(R.string.measurement_angle));
			setAng.setLineWidth(1.75f);
			setAng.setCircleRadius(3f);
			setAng.setDrawCircleHole(false);
			setAng.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
			setAng.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);

			LineDataSet setPitchProtractor = new LineDataSet(yValsProtractorPitch, getString(R.string.measurement_pitch));
			setPitchProtractor.setLineWidth(1.75f);
			setPitchProtractor.setCircleRadius(3f);
			setPitchProtractor.setDrawCircleHole(false);
			setPitchProtractor.setColor(ColorTemplate.VORDIPLOM_COLORS[1]);
			setPitchProtractor.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[1]);
			
			LineDataSet setRollProtractor = new LineDataSet(yValsProtractorRoll, getString(R.string.measurement_roll));
			setRollProtractor.setLineWidth(1.75f);
			setRollProtractor.setCircleRadius(3f);
			setRollProtractor.setDrawCircleHole(false);
			setRollProtractor.setColor(ColorTemplate.VORDIPLOM_COLORS[2]);
			setRollProtractor.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[2]);
			
			// Create Line Data
			mLineData = new LineData();
			// Add dataset to line data
			if(yValsProtractorAngle.size() > 0) {
				mLineData.addDataSet(setPitchProtractor);
				mLineData.addDataSet(setRollProtractor);
				mLineData.addDataSet(setAng);
			}
			break;
		
		case Constants.MODE_RULER_LENGTH:
			ArrayList<Entry> yValsRulerLength = new ArrayList<>();
			int k = 0;
			// Each stored length is converted into the chart's current unit before it is plotted.
			for(MeasurementRuler mr : mDatabaseManager.getAllRulerLength())
				yValsRulerLength.add(new Entry(++k, getConvertedValue(mr, mr.getLength())));
			
			// Create Line Dataset
			LineDataSet lengthSet = new LineDataSet(yValsRulerLength, getString(R.string.measurement_length));
			lengthSet.setLineWidth(1.75f);
			lengthSet.setCircleRadius(3f);
			// No colour is set here, so this single series keeps the library's default colour.
			lengthSet.setDrawCircleHole(false);
			
			// Create Line Data
			mLineData = new LineData();
			// Add dataset to line data
			if(yValsRulerLength.size() > 0) {
				mLineData.addDataSet(lengthSet);
			}
			break;

		case Constants.MODE_RULER_AREA:
			ArrayList<Entry> yValsRulerArea = new ArrayList<>();
			ArrayList<Entry> yValsRulerLength1 = new ArrayList<>();
			ArrayList<Entry> yValsRulerWidth1 = new ArrayList<>();
			int l = 0;
			// Length, width and area from the same row share one x index.
			for(MeasurementRuler mr : mDatabaseManager.getAllRulerArea()) {
				yValsRulerLength1.add(new Entry(++l, getConvertedValue(mr, mr.getLength())));
				yValsRulerWidth1.add(new Entry(l, getConvertedValue(mr, mr.getWidth())));
				yValsRulerArea.add(new Entry(l, getConvertedValue(mr, getConvertedValue(mr, mr.getArea()))));
			}
			
			// Create Line Dataset
			LineDataSet dataSetLength = new LineDataSet(yValsRulerLength1, getString(R.string.measurement_length));
			dataSetLength.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
			dataSetLength.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);
			dataSetLength.setLineWidth(1.75f);
			dataSetLength.setCircleRadius(3f);
			dataSetLength.setDrawCircleHole(false);
			
			LineDataSet dataSetWidth = new LineDataSet(yValsRulerWidth1, getString(R.string.measurement_width));
			dataSetWidth.setColor(ColorTemplate.VORDIPLOM_COLORS[1]);
			dataSetWidth.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[1]);
			dataSetWidth.setLineWidth(1.75f);
			dataSetWidth.setCircleRadius(3f);
			dataSetWidth.setDrawCircleHole(false);
			
			LineDataSet dataSetArea = new LineDataSet(yValsRulerArea, getString(R.string.measurement_area));
			dataSetArea.setColor(ColorTemplate.VORDIPLOM_COLORS[2]);
			dataSetArea.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[2]);
			dataSetArea.setLineWidth(1.75f);
			dataSetArea.setCircleRadius(3f);
			dataSetArea.setDrawCircleHole(false);
			
			// Create Line Data
			mLineData = new LineData();
			// Add dataset to line data
			if(yValsRulerLength1.size() > 0) {
				mLineData.addDataSet(dataSetLength);
				mLineData.addDataSet(dataSetWidth);
				mLineData.addDataSet(dataSetArea);
			}
			break;

		// An unknown type leaves mLineData as it was.
		default:
			break;
		}
	}
	
	/**
	 * Converts only between "cm" and "inch". A row in cm on an inch chart is divided by
	 * Constants.CM_TO_INCH, a row in inch on a cm chart is multiplied by it, and a matching or
	 * other unit passes through unchanged.
	 */
	private float getConvertedValue(MeasurementRuler ruler, float value) {
		if(unitChartRuler.equals("cm") && ruler.getUnit().equals("inch")) return value * Constants.CM_TO_INCH;
		if(unitChartRuler.equals("inch") && ruler.getUnit().equals("cm")) return value / Constants.CM_TO_INCH;
		return value;
	}
	
    // Initialize Chart
    private void initChart() {
    	// clear wipes any data before the first switchChart call fills the chart.
    	mChart = findViewById(R.id.chart_view);
		// clear existing chart
		mChart.clear();
		// Description
		mChart.getDescription().setText(getString(R.string.measurement_measurement) + " #");
        // Enable Touch
        mChart.setTouchEnabled(true);
        // Dragging
        mChart.setDragEnabled(true);
        // Scaling
        mChart.setScaleEnabled(true);
        // Pinch Zoom
        mChart.setPinchZoom(true);
        // Animate
		mChart.animateY(2500);
        
        // Switch Chart Type
        switchChart(chartType);
    }
    
    @Override
    public void onValueSelected(Entry e, Highlight h) {
    	// Ruler modes are labelled in the length unit and all other modes in degrees.
    	String chartUnit = (chartType == Constants.MODE_RULER_LENGTH || chartType == Constants.MODE_RULER_AREA) ? unitChartRuler : unitChartAngle;
    	// The y value is rounded to two decimals: 12.3456 becomes 1234.56, rounds to 1235, then
    	// divides back to 12.35, giving "#2, Y: 12.35cm" for the second point.
    	String valueSelectedMsg = getString(R.string.measurement_measurement) + " #" + (int) e.getX() +
    							", Y: " + Math.round((e.getY() * 100f)) / 100f + chartUnit;
    	Toast.makeText(this, valueSelectedMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNothingSelected() {
    }
    
    
    /**
     * Static so the system can recreate it without a reference to the activity; it reaches the
     * activity through getActivity and shares state only through the static chartType.
     */
    public static class ListDialogFragment extends DialogFragment {
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        	
        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        	// Set The Dialog List Items
        	CharSequence[] list = {getString(R.string.measurement_laser_level),
        						   getString(R.string.measurement_protractor),
        						   getString(R.string.measurement_length),
        						   getString(R.string.measurement_area)};
		
        	builder.setTitle(R.string.measurement_measurement)
        		   .setSingleChoiceItems(list, chartType, new DialogInterface.OnClickListener() {
        			   @Override
        			   public void onClick(DialogInterface dialog, int which) {
        				   // Update Chart Type
        				   chartType = which;
        				   ((ActivityChartLine)getActivity()).switchChart(chartType);
        			   }
        		   });

        	return builder.create();
        }
    }

    /**
     * Records the type, rebuilds mLineData through bindData, and only then clears the chart and
     * applies the new data and title. An unknown type rebuilds nothing and leaves the chart and
     * title unchanged.
     */
    private void switchChart(int type) {
		chartType = type;
    	bindData(chartType);
    	
		switch (chartType){
		case Constants.MODE_LASER_LEVEL:
			mChart.clear();
			mChart.setData(mLineData);
			setTitle(getString(R.string.measurement_laser_level) + "(" + unitChartAngle + ")");
			break;
			
		case Constants.MODE_PROTRACTOR:
			mChart.clear();
			mChart.setData(mLineData);
			setTitle(getString(R.string.measurement_protractor) + "(" + unitChartAngle + ")");
			break;
			
		case Constants.MODE_RULER_LENGTH:
			mChart.clear();
			mChart.setData(mLineData);
			setTitle(getString(R.string.measurement_length) + "(" + unitChartRuler + ")");
			break;

		case Constants.MODE_RULER_AREA:
			// The title here is set before the clear, unlike the other cases; the end result is
			// the same.
			setTitle(getString(R.string.measurement_area) + "(" + unitChartRuler + ")");
			mChart.clear();
			mChart.setData(mLineData);
			break;
			
		default:
			break;
		}
    }

	// Save Chart to Image
    private void saveChartImage() {
		// The document-tree path is taken only on Lollipop or newer, when the user chose the
		// custom save option, and when the stored location is a content URI; every other case
		// writes a plain file.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileSaveOption == Constants.FILE_SAVE_OPTION_CUSTOM
				&& FileUtils.isContentUri(fileSaveUriString)) {
			saveChartImageNew();
		}else {
			saveChartImageOld();
		}
    }
    
    private void saveChartImageOld() {
    	// Without a chart nothing is written and no toast is shown.
    	if (mChart != null) {					
            String timestamp = new SimpleDateFormat(dateFormat, 
            		Locale.getDefault()).format(new Date());
            // The name is the charts label, an underscore, the timestamp in the dateFormat
            // pattern, and ".jpg".
            String fileName = getString(R.string.nav_charts) + "_" + timestamp + ".jpg";
            
            File fileDir = new File(Environment.getExternalStorageDirectory(), 
            						"SampleStudio/Smart Laser Level" + 
            						File.separator + 
            						getString(R.string.nav_charts));
            // The folder tree is created on first save; the result of mkdirs is not checked.
            if(!fileDir.exists()) fileDir.mkdirs();

            File file = new File(fileDir, fileName);
	
		    boolean success = false;
		    FileOutputStream out = null;
	
		    Bitmap bitmap = mChart.getChartBitmap();
		    
	        try {
	        	out = new FileOutputStream(file);

	        	// success is true only when compress reports that the JPEG was fully written at
	        	// quality 100; an IOException leaves it false.
	        	success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	        	
	        	out.close();
	        	if (bitmap != null) bitmap.recycle();

	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	        
	        // Only on success is the media scanner told about the file, so it appears in the
	        // gallery before the full path is shown.
	        if(success) {
	        	// Notify Gallery
	        	Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
	        	sendBroadcast(scanIntent);
	        	
				Toast.makeText(this, getString(R.string.export_image_save_success) + " " + file.getAbsolutePath(), 
						   	   Toast.LENGTH_LONG).show();
	        } else {
	        	Toast.makeText(this, R.string.export_image_save_failed, Toast.LENGTH_SHORT).show();
	        }
		}
    }

    private void saveChartImageNew() {
		DocumentFile saveFileDir = getSaveDirNew();
		// A missing, deleted or read-only tree falls back to the plain-file path.
		if(saveFileDir != null && saveFileDir.exists() && saveFileDir.canWrite()) {
        	Bitmap bitmap = mChart.getChartBitmap();
        	
            String timestamp = new SimpleDateFormat(dateFormat, 
            		Locale.getDefault()).format(new Date());
            String fileName = getString(R.string.nav_charts) + "_" + timestamp + ".jpg";
            DocumentFile saveFile = saveFileDir.createFile("image/jpeg", fileName);
        	
			// If createFile returns null, the short-circuit skips exportImage, so saveFile is
			// dereferenced below only after a successful write.
			boolean success = saveFile != null && exportImage(bitmap, saveFile);
			if(success) {
	        	// Notify Gallery
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveFile.getUri());
	        	sendBroadcast(scanIntent);
	        	
				// The displayed location is the tree URI's path joined with the new file's name,
				// not the document URI itself.
				Toast.makeText(this, getString(R.string.export_image_save_success) + " " +
								Uri.parse(fileSaveUriString).getPath() +
								File.separator + saveFile.getName(), Toast.LENGTH_LONG).show();
								
			} else {
				Toast.makeText(this, R.string.export_image_save_failed, Toast.LENGTH_SHORT).show();
			}

			// The bitmap is recycled on both outcomes, after the compress has finished.
			if (bitmap != null) bitmap.recycle();
		} else {
			// Fallback to old method
			saveChartImageOld();
		}
	}
    
    // Get Save Directory Object
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private DocumentFile getSaveDirNew() {
    	// Check Permission
    	boolean hasSavePermission = false;
    	// Only permissions taken as persistable count, and the match needs write access on a URI
    	// equal to the stored string.
    	List<UriPermission> uriPermissions = getContentResolver().getPersistedUriPermissions();
    	for(UriPermission uriPermission : uriPermissions) {
    		if(uriPermission.getUri().toString().equals(fileSaveUriString) && uriPermission.isWritePermission()) {
    			hasSavePermission = true;
    			break;
    		}
    	}
    	DocumentFile directory = null;
    	if(hasSavePermission) {
    		// The tree is opened only when that permission was found; otherwise null is returned
    		// and the caller falls back.
    		directory = DocumentFile.fromTreeUri(this, Uri.parse(fileSaveUriString));
    	}
    	
		return directory;
    }
    
    // Export Image to the file
    private boolean exportImage(Bitmap bitmap, DocumentFile file) {
    	// Returns false if the document cannot be opened; the stream is closed in finally whether
    	// or not compress succeeds.
    	boolean success = false;
    	OutputStream outputStream = null;
    	try {
            outputStream = getContentResolver().openOutputStream(file.getUri());
            success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        finally {
        	if(outputStream != null) {
        		try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }

    	return success;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, including unknown ones, returns true, so the event is always treated as
		// handled here.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_option_list:
        	// Show Dialog List
        	dialogFragment.show(getSupportFragmentManager(), "list");
			break;
		case R.id.menu_option_save:
			// Without the grant, saving resumes in onRequestPermissionsResult after the user
			// answers.
			int permissionCheck = ActivityCompat.checkSelfPermission(this, 
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
				saveChartImage();
			} else {
				PermissionsUtils.requestWriteExternalPermission(this);
			}
            break;

		default:
			break;
		}
		return true;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.menu_charts, menu);
    	return true;
    }
    
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked, which covers the single storage permission that
		// PermissionsUtils requests.
		if(requestCode == PermissionsUtils.REQUEST_CODE_WRITE_EXTERNAL && 
				grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			saveChartImage();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("ActivityChartLine onStart()");
		// mChart was set in onCreate, so it is non-null by the time onStart runs.
		mChart.setOnChartValueSelectedListener(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mDatabaseManager.closeDatabase();
		// Clearing the listener in onStop pairs with setting it in onStart, so selection toasts
		// only appear while the screen is visible.
		mChart.setOnChartValueSelectedListener(null);
	}

	@Override
	public void setUpAds(boolean personalized) {
		super.setUpAds(personalized);
		// The base class may leave mAdManager null, in which case no banner space is reserved.
		if(mAdManager == null) return;
		// When the premium status is anything other than 2, the banner and interstitial are set
		// up.
		if(Config.VERSION_PREMIUM_STATUS != 2) {
			CoordinatorLayout coordinatorLayout = findViewById(R.id.clChartLine);
			// The bottom padding equals the smart banner height, so the chart is not drawn
			// underneath the banner.
			int adHeightInPixels = AdSize.SMART_BANNER.getHeightInPixels(this);
			coordinatorLayout.setPadding(coordinatorLayout.getPaddingLeft(), coordinatorLayout.getPaddingTop(), 
										 coordinatorLayout.getPaddingRight(), adHeightInPixels);
			RelativeLayout rlBottom = findViewById(R.id.rlChartLine);
			mAdManager.setUpAds(rlBottom, RelativeLayout.ALIGN_PARENT_BOTTOM);

			// Add Interstitial Ad Listener
			mAdManager.addInterstitialAdListener(new CustomAdListener() {
				@Override
				public void onAdClosed() {
					// A new interstitial is loaded each time one closes, so another is ready for
					// the next show.
					mAdManager.loadInterstitialAd();
				}
			});
		}
	}
}
