/*
 * Draws a semicircular protractor with two measurement lines, a readout of the angle between them,
 * and pitch and roll readouts fed by orientation callbacks. onSizeChanged reads preferences
 * through getProtractorSettings, derives every pixel size from the view size, then calls
 * setUpProtractorFrame to place the pivot, the frame rectangle and both line end points. onDraw
 * renders the frame, the optional arc, the lines and the text from that shared state. In touch
 * mode onTouchEvent and getAngleTouch move whichever line was grabbed; in plumb mode
 * getOrientationValues swings the right line with the processed roll. The protractor opens upward,
 * or downward with the pivot near the top edge when isDownwardProtractor is set.
 */
package com.lanbevel.tools.protractor.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.libs.sensors.SensorController;
import com.libs.sensors.SensorFilters;
import com.libs.utils.ConversionUtils;
import com.dravitor.corrupting.R;

import java.text.DecimalFormat;

/**
 * angleLeft and angleRight are degrees along the scale counted from the left end of the baseline,
 * 0 to 180; both frame orientations, the touch handling and the arc drawing share that convention.
 */
public class ProtractorView extends View implements SensorController.OnSensorEventChangeListener {

	/**
	 * Touch mode lets the user drag either line; plumb mode turns the frame downward and drives
	 * the right line from the sensor roll.
	 */
	public static final int MODE_TOUCH = 0;
	public static final int MODE_PLUMB = 1;

	/**
	 * Read by setUpProtractorFrame, so a change only repositions the lines once that method runs
	 * again, as it does from onSizeChanged.
	 */
	public int mode = MODE_TOUCH;

	private GestureDetector mGestureDetector;
	private OnProtroctorTouchListener mOnProtroctorTouchListener;

	/**
	 * Set in onSizeChanged; expressions such as width / 2 use integer division.
	 */
	private int width, height;
	private float radius, radiusInner, offsetHorizontal, offsetVertical;
	private float fontSizeProtractor, fontSizeDisplay, lineHeight;
	private float pivotProtractorX, pivotProtractorY;
	private float angleLeft, angleRight;
	/**
	 * Ratios of the view size to a 1920 by 1280 reference layout; each length below is a reference
	 * pixel count times one of these.
	 */
	private float scaleX = 1f, scaleY = 1f;

	/**
	 * Number of fraction digits used when rounding angles; preference values 0, 1 and 2 also
	 * reshape decimalFormat.
	 */
	private int decimalDigit = 1;
	private int protractorThickness = 3;
	private String unit = "\u00B0";
	private boolean isBlurEnabled = false;
	private boolean isDrawAngleArc = true;
	private boolean hasMarginHorizontal = false;
	public boolean isCameraOn = true;
	public boolean isDownwardProtractor = false;
	public boolean hasRotationVectorSensor = false;
	public boolean hasMFSensor = false;

	private int colorText = Color.BLACK;
	private int colorIndicatorLines = Color.BLACK;

	/**
	 * The initial pattern shows at most one fraction digit; getProtractorSettings overrides the
	 * digit counts only for 0, 1 or 2.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.#");

	/**
	 * angleDisplay is what the centre readout prints; pitch and roll hold the latest processed
	 * sensor angles and are the previous values for the next filter step.
	 */
	public float angleDisplay, roll, pitch;
	/**
	 * Signed sweep in degrees of the shaded arc; in plumb mode it equals minus the roll.
	 */
	private float angleRotation;

	private Paint paintProtractorArc, paintProtractorText, paintTextDisplay, paintLineMeasurement;
	private Paint paintTransparentBackground;
	/**
	 * SRC_OUT keeps the source only where the destination is transparent.
	 */
	private PorterDuffXfermode modePorterDuff = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
	private RectF rectProtractorFrame = new RectF(), rectBackground = new RectF();
	/**
	 * Reused for text measurement on every frame.
	 */
	private Rect rectTextBound = new Rect();

	/**
	 * Line end points on the rim in view coordinates; created by setUpProtractorFrame and changed
	 * in place afterwards.
	 */
	private Coordinate pointLeft, pointRight;

	/**
	 * getAngleTouch sets these as a pair, so at most one is true; they select the line a drag
	 * moves and the one drawn green.
	 */
	private boolean isLeftTouched = false;
	private boolean isRightTouched = false;

	private String stringPitch = "pitch";
	private String stringRoll = "roll";

	public ProtractorView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// Gives the first angleRotation in onSizeChanged a 180 degree span; setUpProtractorFrame
		// then reassigns both angles.
		angleRight = 180f;

		mGestureDetector = new GestureDetector(context, new GestureListener());

		// Ensures onDraw is called for this view.
		setWillNotDraw(false);

		// Paints are only allocated here; colours, sizes and styles are applied in onSizeChanged
		// and getProtractorSettings.
		paintProtractorArc = new Paint();
		paintProtractorText = new Paint();
		paintTextDisplay = new Paint();
		paintLineMeasurement = new Paint();
		paintTransparentBackground = new Paint();
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Initialize Protractor properties
		getProtractorSettings();

		// Initialize angleRotation and angleDisplay to angle between the two
		// measurement lines
		angleRotation = Math.abs(angleRight - angleLeft);
		// getProtractorSettings ran first so decimalDigit, thickness and colours are known before
		// the paints below and setUpProtractorFrame use them; both values here are recomputed
		// there.
		angleDisplay = angleRotation;

		// Initialize screen width and height dependent properties
		scaleX = w / 1920f;
		// Example: a 1920 by 1080 view gives scaleX 1 and scaleY 0.84375, so offsetHorizontal is
		// 101.25 and offsetVertical 84.375.
		scaleY = h / 1280f;
		width = w;
		height = h;
		offsetHorizontal = scaleY * 120f;
		offsetVertical = scaleY * 100f;
		// The radius is bounded by the smaller of half the width and the full height, less the
		// margin; in the example 960 < 1080, so radius = 960 - 101.25 = 858.75 and radiusInner
		// about 601.1.
		if (width / 2f < height)
			radius = width / 2 - offsetHorizontal;
		else
			radius = height - offsetHorizontal;
		radiusInner = radius * 0.7f;
		lineHeight = scaleY * 100f;
		fontSizeProtractor = scaleY * 40f;
		fontSizeDisplay = scaleY * 140f;

		// Initialize Protractor text paint properties
		paintProtractorText.setAntiAlias(true);
		paintProtractorText.setColor(colorIndicatorLines);

		// Initialize Protractor paint frame properties
		paintProtractorArc.setColor(colorIndicatorLines);
		paintProtractorArc.setAntiAlias(true);
		// In blur mode the frame must be filled, because drawFrame's SRC_OUT rectangle then leaves
		// exactly the filled pixels uncovered.
		if (isCameraOn && isBlurEnabled)
			paintProtractorArc.setStyle(Style.FILL);
		else
			paintProtractorArc.setStyle(Style.STROKE);
		paintProtractorArc.setStrokeWidth(protractorThickness);

		// Initialize text display paint properties
		paintTextDisplay.setAntiAlias(true);
		paintTextDisplay.setColor(colorText);
		paintTextDisplay.setTextSize(fontSizeDisplay);
		paintTextDisplay.setStrokeWidth(6.0f);

		// Initialize measurement line paint properties
		paintLineMeasurement.setColor(Color.RED);
		paintLineMeasurement.setAntiAlias(true);
		paintLineMeasurement.setStyle(Style.STROKE);
		paintLineMeasurement.setStrokeWidth(protractorThickness);

		// Initialize transparent background paint properties
		paintTransparentBackground.setAntiAlias(true);
		paintTransparentBackground.setXfermode(modePorterDuff);
		paintTransparentBackground.setStyle(Style.FILL);
		// Half-alpha white that the SRC_OUT rectangle lays outside the frame.
		paintTransparentBackground.setColor(0x7FFFFFFF);

		// Background rectangle covering the whole view
		rectBackground.set(0, 0, width, height);

		// Runs last because it needs width, radius and offsetVertical computed above.
		setUpProtractorFrame();
	}

	/**
	 * Retrieve Protractor settings from preferences
	 */
	public void getProtractorSettings() {
		// Read entry preferences from user
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Stored as a string; the default when the key is absent is 1, but text that does not
		// parse falls back to 0 digits.
		String stringDigits = sharedPreferences.getString(
				getResources().getString(R.string.key_protractor_decimal_digits), "1");
		try {
			decimalDigit = Integer.parseInt(stringDigits);
		} catch (NumberFormatException e) {
			decimalDigit = 0;
		}
		// Any other number keeps the previous digit counts in decimalFormat but is still passed to
		// the rounding helper.
		switch (decimalDigit) {
		case 0:
			decimalFormat.setMaximumFractionDigits(0);
			decimalFormat.setMinimumFractionDigits(0);
			break;
		case 1:
			decimalFormat.setMaximumFractionDigits(1);
			decimalFormat.setMinimumFractionDigits(1);
			break;
		case 2:
			decimalFormat.setMaximumFractionDigits(2);
			decimalFormat.setMinimumFractionDigits(2);
			break;
		default:
			break;
		}
		try {
			// A value that does not parse restores the 3 pixel default.
			protractorThickness = Integer.parseInt(sharedPreferences.getString(
					getResources().getString(R.string.key_protractor_line_thickness), "3"));
		} catch (NumberFormatException e) {
			protractorThickness = 3;
		}
		stringPitch = getResources().getString(R.string.measurement_pitch);
		stringRoll = getResources().getString(R.string.measurement_roll);
		// Each remaining preference falls back to the field's current value when its key is
		// absent.
		unit = sharedPreferences.getString(getResources().getString(R.string.key_protractor_unit), unit);
		isBlurEnabled = sharedPreferences.getBoolean(
				getResources().getString(R.string.key_protractor_blur), isBlurEnabled);
		isDrawAngleArc = sharedPreferences.getBoolean(
				getResources().getString(R.string.key_protractor_draw_indicator_arc), isDrawAngleArc);
		hasMarginHorizontal = sharedPreferences.getBoolean(
				getResources().getString(R.string.key_protractor_margin_horizontal), hasMarginHorizontal);
		colorText = sharedPreferences.getInt(getResources().getString(R.string.key_protractor_color_text), colorText);
		colorIndicatorLines = sharedPreferences.getInt(
				getResources().getString(R.string.key_protractor_color_indicator_lines), colorIndicatorLines);

		// Set text and paint properties accordingly
		paintProtractorText.setColor(colorIndicatorLines);
		paintProtractorArc.setColor(colorIndicatorLines);
		paintProtractorArc.setStrokeWidth(protractorThickness);
		paintLineMeasurement.setStrokeWidth(protractorThickness);
		if (isCameraOn && isBlurEnabled)
			paintProtractorArc.setStyle(Style.FILL);
		else
			paintProtractorArc.setStyle(Style.STROKE);

		invalidate();
	}

	/**
	 * Setup for Protractor frame
	 */
	public void setUpProtractorFrame() {
		// Integer division, so an odd width puts the pivot half a pixel left of centre.
		pivotProtractorX = width / 2;
		// Touch mode starts the lines at 60 and 120 degrees, a 60 degree opening symmetric about
		// vertical.
		if (mode == MODE_TOUCH) {
			// Initialize touch points' angles to be 60 degrees apart
			angleLeft = 60f;
			angleRight = 60f + 60f;
		} else if (mode == MODE_PLUMB) {
			// Plumb mode forces the downward frame and stacks both lines at 90, straight down.
			isDownwardProtractor = true;
			angleLeft = 90f;
			angleRight = angleLeft;
		}
		// Downward frame: the pivot sits offsetVertical below the top edge and the bounding box is
		// centred on it, so only the lower half lies on screen; end points add sine to go below
		// the pivot.
		if (isDownwardProtractor) {
			pivotProtractorY = offsetVertical;
			rectProtractorFrame.set(pivotProtractorX - radius, -radius + pivotProtractorY, pivotProtractorX + radius, radius
					+ pivotProtractorY);

			// Set initial touch coordinates
			pointLeft = new Coordinate(
					(float) (pivotProtractorX - radius
							* Math.cos(Math.PI * angleLeft / 180)), (float) (pivotProtractorY + radius
							* Math.sin(Math.PI * angleLeft / 180)));
			// cos(180 - a) equals -cos a, so both ends use the same left-based angle; at 120 the
			// right end is pivot x plus radius/2.
			pointRight = new Coordinate(
					(float) (pivotProtractorX + radius
							* Math.cos(Math.PI * (180 - angleRight) / 180)), (float) (pivotProtractorY + radius
							* Math.sin(Math.PI * angleRight / 180)));
		} else {
			// Upward frame: the pivot is one radius below offsetVertical so the arc's top touches
			// that margin, and end points subtract sine. Example at 60: x = pivot - radius/2, y =
			// pivot - 0.866 radius.
			pivotProtractorY = radius + offsetVertical;
			rectProtractorFrame.set(pivotProtractorX - radius, offsetVertical, pivotProtractorX + radius, radius * 2
					+ offsetVertical);

			// Set initial touch coordinates
			pointLeft = new Coordinate(
					(float) (pivotProtractorX - radius
							* Math.cos(Math.PI * angleLeft / 180)), (float) (pivotProtractorY - radius
							* Math.sin(Math.PI * angleLeft / 180)));
			pointRight = new Coordinate(
					(float) (pivotProtractorX + radius
							* Math.cos(Math.PI * (180 - angleRight) / 180)), (float) (pivotProtractorY - radius
							* Math.sin(Math.PI * angleRight / 180)));
		}

		// Calculate angle
		angleRotation = angleRight - angleLeft;
		angleDisplay = ConversionUtils.getDecimalPlaceFloat(decimalDigit, Math.abs(angleLeft - angleRight));
	}

	/**
	 * Later layers paint over earlier ones, so the frame sits under the shaded arc, the lines and
	 * the text.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		/*
		 * Display protractor frame
		 */
		if (isDownwardProtractor)
			drawDownwardFrame(canvas);
		else
			drawFrame(canvas);

		/*
		 * Display arc between measurement lines
		 */
		if (isDrawAngleArc)
			drawAngleArc(canvas);

		/*
		 * Display measurement lines
		 */
		drawMeasurementLines(canvas);

		/*
		 * Display text for pitch and roll values
		 */
		drawDisplayText(canvas);
	}

	/**
	 * Draw Protractor frame
	 */
	private void drawFrame(final Canvas canvas) {
		// Draw semi circle and protractor units
		canvas.drawArc(rectProtractorFrame, -180, 180, true, paintProtractorArc);

		// Remove background if camera is on and frame is translucent
		if (isCameraOn && isBlurEnabled)
			canvas.drawRect(rectBackground, paintTransparentBackground);

		// In blur mode the SRC_OUT rectangle keeps its translucent white only where nothing was
		// drawn, leaving the filled semicircle cut out. Save and translate make the tick math
		// relative to the pivot; restore undoes it before the other layers draw.
		canvas.save();
		canvas.translate(pivotProtractorX, pivotProtractorY);
		// Degree i goes at the negated polar point, so i = 10 lies just above the left end and 90
		// at the top. Plain ticks are half a lineHeight long, multiples of 5 three quarters,
		// multiples of 10 a full lineHeight plus labels.
		for (int i = 1; i < 180; i++) {
			float lineLength = radius - lineHeight / 2.0f;
			if (i % 5 == 0) {
				if ((i % 10) == 0) {
					// Draw protractor lines
					lineLength = radius - lineHeight;
					paintProtractorText.setTextSize(fontSizeProtractor);
					String text = String.valueOf(i);
					// The outer label counts from the left end and the inner one from the right,
					// so i = 30 shows 30 outside and 150 inside at three quarters of the font
					// size.
					canvas.drawTextOnPath(
							text,
							getTextPath(text, paintProtractorText, i,
									radius - lineHeight - fontSizeProtractor * 5.0f / 4.0f), 0, 0,
							paintProtractorText);
					paintProtractorText.setTextSize((fontSizeProtractor / 4) * 3);

					text = String.valueOf(180 - i);
					canvas.drawTextOnPath(text, getTextPath(text, paintProtractorText, i, radiusInner), 0, 0,
							paintProtractorText);

					// Short mark inside the inner labels, from 40 to 10 reference pixels inside
					// radiusInner.
					Coordinate point1 = getCoordinate(radiusInner - scaleY * 10, i);
					float x = point1.getX();
					float y = point1.getY();
					Coordinate pointA = getCoordinate(radiusInner - scaleY * 40, i);
					canvas.drawLine(-pointA.getX(), -pointA.getY(), -x, -y, paintProtractorArc);
				} else {
					lineLength = radius - (lineHeight / 4) * 3;
				}
			}

			// Every tick ends at the rim and starts lineLength from the pivot.
			Coordinate point1 = getCoordinate(radius, i);
			float x = point1.getX();
			float y = point1.getY();
			Coordinate pointA = getCoordinate(lineLength, i);
			canvas.drawLine(-pointA.getX(), -pointA.getY(), -x, -y, paintProtractorArc);
		}
		canvas.restore();
	}

	/**
	 * Draw Protractor frame for downward-facing Protractor
	 */
	private void drawDownwardFrame(final Canvas canvas) {
		// Draw semi circle and protractor units
		canvas.drawArc(rectProtractorFrame, 0, 180, true, paintProtractorArc);

		// Remove background if camera is on and frame is translucent
		if (isCameraOn && isBlurEnabled)
			canvas.drawRect(rectBackground, paintTransparentBackground);

		// Same pivot-relative drawing as drawFrame, on the lower half.
		canvas.save();
		canvas.translate(pivotProtractorX, pivotProtractorY);
		// Degrees 181 to 359 land below the pivot once negated: i = 190 is near the right end and
		// 350 near the left, so the outer label 360 - i still counts from the left end (10 at i =
		// 350) and the inner label i - 180 from the right.
		for (int i = 181; i < 360; i++) {
			float lineLength = radius - lineHeight / 2.0f;
			if (i % 5 == 0) {
				if ((i % 10) == 0) {
					// Draw protractor lines
					lineLength = radius - lineHeight;
					paintProtractorText.setTextSize(fontSizeProtractor);
					String text = String.valueOf(180 - (i - 180));
					canvas.drawTextOnPath(
							text,
							getDownwardTextPath(text, paintProtractorText, i,
									radius - lineHeight - fontSizeProtractor * 5.0f / 4.0f), 0, 0,
							paintProtractorText);
					paintProtractorText.setTextSize((fontSizeProtractor / 4) * 3);

					text = String.valueOf(i - 180);
					canvas.drawTextOnPath(text, getDownwardTextPath(text, paintProtractorText, i, radiusInner), 0, 0,
							paintProtractorText);

					// The inner mark here sits further in, from 60 to 30 reference pixels inside
					// radiusInner.
					Coordinate point1 = getDownwardCoordinate(radiusInner - scaleY * 30, i);
					float x = point1.getX();
					float y = point1.getY();
					Coordinate pointA = getDownwardCoordinate(radiusInner - scaleY * 60, i);
					canvas.drawLine(-pointA.getX(), -pointA.getY(), -x, -y, paintProtractorArc);
				} else {
					lineLength = radius - (lineHeight / 4) * 3;
				}
			}

			Coordinate point1 = getDownwardCoordinate(radius, i);
			float x = point1.getX();
			float y = point1.getY();
			Coordinate pointA = getDownwardCoordinate(lineLength, i);
			canvas.drawLine(-pointA.getX(), -pointA.getY(), -x, -y, paintProtractorArc);
		}
		canvas.restore();
	}

	/**
	 * Draw measurement lines, highlighting the touched one
	 */
	private void drawMeasurementLines(final Canvas canvas) {
		// Both lines start red; the grabbed one is drawn second after switching the shared paint
		// to green, so it lies on top.
		paintLineMeasurement.setColor(Color.RED);
		if (isRightTouched) {
			canvas.drawLine(pivotProtractorX, pivotProtractorY, pointLeft.x, pointLeft.y, paintLineMeasurement);
			paintLineMeasurement.setColor(Color.GREEN);
			canvas.drawLine(pivotProtractorX, pivotProtractorY, pointRight.x, pointRight.y, paintLineMeasurement);
		} else if (isLeftTouched) {
			canvas.drawLine(pivotProtractorX, pivotProtractorY, pointRight.x, pointRight.y, paintLineMeasurement);
			paintLineMeasurement.setColor(Color.GREEN);
			canvas.drawLine(pivotProtractorX, pivotProtractorY, pointLeft.x, pointLeft.y, paintLineMeasurement);
		} else {
			canvas.drawLine(pivotProtractorX, pivotProtractorY, pointLeft.x, pointLeft.y, paintLineMeasurement);
			canvas.drawLine(pivotProtractorX, pivotProtractorY, pointRight.x, pointRight.y, paintLineMeasurement);
		}
	}

	/**
	 * Draw arc between measurement lines
	 */
	private void drawAngleArc(final Canvas canvas) {
		// Android arcs start at the positive x axis and run clockwise. Upward, start 180 + angle1
		// with 60 and 120 spans screen angles 240 to 300 above the pivot; downward, start 180 -
		// angle2 spans 60 to 120 below it.
		if (mode == MODE_TOUCH) {
			paintTextDisplay.setColor(colorText);
			// Low alpha shades the arc; paintTextDisplay is shared with the text, hence the reset
			// at the end.
			paintTextDisplay.setAlpha(40);

			float angle1 = angleRight > angleLeft ? angleLeft : angleRight;
			float angle2 = angleRight > angleLeft ? angleRight : angleLeft;

			if (isDownwardProtractor) {
				canvas.drawArc(rectProtractorFrame, 180 - angle2, angleRotation, true, paintTextDisplay);
			} else {
				canvas.drawArc(rectProtractorFrame, 180 + angle1, angleRotation, true, paintTextDisplay);
			}

		} else if (mode == MODE_PLUMB) {
			// Both scale angles stay 90 in plumb mode, so the arc starts straight down and sweeps
			// angleRotation = -roll, ending on the right line; roll 30 sweeps -30 to screen angle
			// 60.
			float angle1 = angleRight > angleLeft ? angleLeft : angleRight;
			float angle2 = angleRight > angleLeft ? angleRight : angleLeft;

			// Display arc color accordingly to pitch angle
			if (Math.abs(pitch) < 3.0f) {
				paintTextDisplay.setColor(Color.GREEN);
			} else if ((Math.abs(pitch) >= 3.0f) && (Math.abs(pitch) < 10.0f)) {
				paintTextDisplay.setColor(Color.YELLOW);
			} else {
				paintTextDisplay.setColor(Color.RED);
			}
			paintTextDisplay.setAlpha(40);

			if (isDownwardProtractor) {
				canvas.drawArc(rectProtractorFrame, 180 - angle2, angleRotation, true, paintTextDisplay);
			} else {
				canvas.drawArc(rectProtractorFrame, 180 + angle1, angleRotation, true, paintTextDisplay);
			}
		}

		// Restores full opacity for the text drawn next with the same paint.
		paintTextDisplay.setAlpha(255);

	}

	/**
	 * Draw text for angle, pitch and roll values
	 */
	private void drawDisplayText(final Canvas canvas) {

		// Display angle value in center
		String text = new StringBuilder().append(decimalFormat.format(angleDisplay)).append("\u00B0").toString();
		paintTextDisplay.setTextSize(fontSizeDisplay);
		paintTextDisplay.setColor(colorText);
		paintTextDisplay.getTextBounds(text, 0, text.length(), rectTextBound);
		// Integer arithmetic centres the value horizontally, at two fifths of the height for the
		// downward frame and three fifths for the upward one.
		if (isDownwardProtractor)
			canvas.drawText(text, width / 2 - rectTextBound.width() / 2, height * 2 / 5 + rectTextBound.height() / 2,
					paintTextDisplay);
		else
			canvas.drawText(text, width / 2 - rectTextBound.width() / 2, height * 3 / 5 + rectTextBound.height() / 2,
					paintTextDisplay);

		paintTextDisplay.setTextSize(fontSizeDisplay / 2);
		float boundX1 = paintTextDisplay.measureText(stringPitch);
		float boundX2 = paintTextDisplay.measureText(stringRoll);

		// Display "pitch" and "roll" text
		float x1 = pivotProtractorX - radius * 4 / 5 - boundX1 - scaleX * 50;
		// The pitch label ends 50 reference pixels left of four fifths of the radius from the
		// pivot; the roll label starts the same distance to the right.
		float x2 = pivotProtractorX + radius * 4 / 5 + scaleX * 50;
		float y;
		// Labels sit three quarters of a radius below the downward pivot, or a quarter radius
		// below the upward arc's top margin.
		if (isDownwardProtractor)
			y = offsetVertical + radius * 3 / 4;
		else
			y = offsetVertical + radius / 4;
		canvas.drawText(stringPitch, x1, y, paintTextDisplay);
		canvas.drawText(stringRoll, x2, y, paintTextDisplay);

		// Values are a third of the display size, one small line below each label, centred using
		// the width of the plain float text.
		paintTextDisplay.setTextSize(fontSizeDisplay / 3);

		// Display pitch text color accordingly to angle
		if (Math.abs(pitch) < 3.0f) {
			paintTextDisplay.setColor(Color.GREEN);
		} else if ((Math.abs(pitch) >= 3.0f) && (Math.abs(pitch) < 10.0f)) {
			paintTextDisplay.setColor(Color.YELLOW);
		} else {
			paintTextDisplay.setColor(Color.RED);
		}
		canvas.drawText(new StringBuilder().append(decimalFormat.format(pitch)).append("\u00B0").toString(), x1
				+ boundX1 / 2 - paintTextDisplay.measureText("" + pitch) / 2, y + fontSizeDisplay / 3 + scaleY * 10,
				paintTextDisplay);

		// Display roll text color accordingly to angle
		if (Math.abs(roll) < 3.0f) {
			paintTextDisplay.setColor(Color.GREEN);
		} else if ((Math.abs(roll) >= 3.0f) && (Math.abs(roll) < 10.0f)) {
			paintTextDisplay.setColor(Color.YELLOW);
		} else {
			paintTextDisplay.setColor(Color.RED);
		}
		canvas.drawText(new StringBuilder().append(decimalFormat.format(roll)).append("\u00B0").toString(), x2
				+ boundX2 / 2 - paintTextDisplay.measureText("" + roll) / 2, y + fontSizeDisplay / 3 + scaleY * 10,
				paintTextDisplay);
	}

	/**
	 * Get Path to draw text on
	 * 
	 * @param text
	 *            : Text to be drawn
	 * @param paint
	 *            : Paint used for text
	 * @param angle
	 *            : Angle of text path
	 * @param radius
	 *            : Distance of text from pivot
	 * 
	 * @return Path of text
	 */
	private Path getTextPath(final String text, final Paint paint, final double angle, final float radius) {
		// Builds a two-point path tangent to the circle at the scale angle, as long as the text
		// and centred on the label point, so drawTextOnPath lays the text along the arc. angle1 is
		// the tilt from horizontal: at 90 the path is flat, at 10 it is nearly vertical.
		double angle1 = Math.abs(90 - angle);
		double textLength = paint.measureText(text);
		float textHeight = Math.abs((float) (textLength * Math.sin(angle1 / 180 * Math.PI)));
		float textWidth = Math.abs((float) (textLength * Math.cos(angle1 / 180 * Math.PI)));

		Coordinate point1 = getCoordinate(radius, angle);
		Coordinate pointA = new Coordinate();
		Coordinate pointB = new Coordinate();
		// The path always runs left to right; left of the top it rises and right of it it falls,
		// keeping the text upright.
		if (angle < 90) {
			pointA.setX(-point1.getX() + textWidth / 2);
			pointA.setY(-point1.getY() - textHeight / 2);
			pointB.setX(-point1.getX() - textWidth / 2);
			pointB.setY(-point1.getY() + textHeight / 2);
		} else {
			pointA.setX(-point1.getX() + textWidth / 2);
			pointA.setY(-point1.getY() + textHeight / 2);
			pointB.setX(-point1.getX() - textWidth / 2);
			pointB.setY(-point1.getY() - textHeight / 2);
		}
		Path path = new Path();
		path.moveTo(pointB.getX(), pointB.getY());
		path.lineTo(pointA.getX(), pointA.getY());

		return path;
	}

	/**
	 * Get Path to draw text on (for downward/plumb Protractor)
	 * 
	 * @param text
	 *            : Text to be drawn
	 * @param paint
	 *            : Paint used for text
	 * @param angle
	 *            : Angle of text path
	 * @param radius
	 *            : Distance of text from pivot
	 * 
	 * @return Path of text
	 */
	private Path getDownwardTextPath(final String text, final Paint paint, final double angle, final float radius) {
		// Same construction for the lower half, where the tangent rises left to right below 270,
		// on the right side, and falls above it.
		double angle1 = Math.abs(90 - angle);
		double textLength = paint.measureText(text);
		float textHeight = Math.abs((float) (textLength * Math.sin(angle1 / 180 * Math.PI)));
		float textWidth = Math.abs((float) (textLength * Math.cos(angle1 / 180 * Math.PI)));

		Coordinate point1 = getDownwardCoordinate(radius, angle);
		Coordinate pointA = new Coordinate();
		Coordinate pointB = new Coordinate();
		if (angle < 270) {
			pointA.setX(-point1.getX() + textWidth / 2);
			pointA.setY(-point1.getY() - textHeight / 2);
			pointB.setX(-point1.getX() - textWidth / 2);
			pointB.setY(-point1.getY() + textHeight / 2);
		} else {
			pointA.setX(-point1.getX() + textWidth / 2);
			pointA.setY(-point1.getY() + textHeight / 2);
			pointB.setX(-point1.getX() - textWidth / 2);
			pointB.setY(-point1.getY() - textHeight / 2);
		}
		Path path = new Path();
		path.moveTo(pointB.getX(), pointB.getY());
		path.lineTo(pointA.getX(), pointA.getY());

		return path;
	}

	/**
	 * Calculate coordinates of point, defined by radius and angle
	 * 
	 * @param radius
	 *            : Distance from pivot
	 * @param angle
	 *            : Angle relative to positive x-axis, clockwise
	 * @return Coordinate of point
	 */
	private Coordinate getCoordinate(final float radius, final double angle) {
		// Polar to Cartesian in degrees; callers negate both components to put scale degrees on
		// the frame's half.
		return new Coordinate((float) (radius * Math.cos(angle / 180 * Math.PI)), (float) (radius * Math
				.sin(angle / 180 * Math.PI)));
	}

	/**
	 * Calculate coordinates of point, defined by radius and angle (for downward Protractor)
	 * 
	 * @param radius
	 *            : Distance from pivot
	 * @param angle
	 *            : Angle relative to positive x-axis, clockwise
	 * @return Coordinate of point
	 */
	private Coordinate getDownwardCoordinate(final float radius, final double angle) {
		// Same conversion as getCoordinate, used by the downward frame, whose callers also negate
		// the result.
		return new Coordinate((float) (radius * Math.cos(Math.PI * angle / 180d)), (float) (radius * Math.sin(Math.PI
				* angle / 180d)));
	}

	/**
	 * Set measurement line coordinates for touch mode
	 */
	protected void getAngleTouch(final boolean isMove, final float touchX, float touchY) {
		float x, y;
		// A touch on the far side of the baseline is clamped onto it, so the angle stays within
		// the visible half.
		if (isDownwardProtractor) {
			if (touchY < pivotProtractorY)
				touchY = pivotProtractorY;
		} else {
			if (touchY > pivotProtractorY)
				touchY = pivotProtractorY;
		}
		// The touch direction is projected onto the rim: (x, y) lies at distance radius from the
		// pivot along it.
		float run = touchX - pivotProtractorX;
		float rise = touchY - pivotProtractorY;
		double dst = Math.sqrt(run * run + rise * rise);
		x = pivotProtractorX + (float) (run / dst * radius);
		y = pivotProtractorY + (float) (rise / dst * radius);
		// atan gives -90 to 90 and the steps below map it onto the 0 to 180 scale. Upward: run
		// 100, rise -100 gives 180 + (-45) = 135; run -100 gives 45. Downward: run 100, rise 100
		// gives 180 - 45 = 135; run -100 gives 45.
		float angle = (float) ((Math.atan(rise / run) / Math.PI) * 180f);
		if (isDownwardProtractor) {
			if (run >= 0)
				angle = 180 - angle;
			else
				angle = angle * -1;
		} else {
			if (run >= 0)
				angle = 180 + angle;
		}

		// Only a press selects a line: it must fall inside the circle and within 5 degrees of a
		// line, and the right line is tested first, so it wins when both are close. A miss leaves
		// both flags cleared and the drag moves nothing.
		if (!isMove) {
			if (Math.abs(angleRight - angle) < 5f && dst <= radius) {
				isLeftTouched = false;
				isRightTouched = true;
			} else if (Math.abs(angleLeft - angle) < 5f && dst <= radius) {
				isLeftTouched = true;
				isRightTouched = false;
			}
		}
		// During a drag only the grabbed line's angle and end point change.
		if (isRightTouched) {
			angleRight = angle;
			pointRight.x = x;
			pointRight.y = y;
		} else if (isLeftTouched) {
			pointLeft.x = x;
			pointLeft.y = y;
			angleLeft = angle;
		}
	}

	/**
	 * Set measurement line coordinates for plumb mode
	 */
	protected void setPlumbLineAndDisplay(final float pAngleRoll) {
		// pointLeft stays straight down. Example: roll 0 puts the right end at pivot y + radius;
		// roll 30 uses screen angle 60, so x = pivot + radius/2 and y = pivot + 0.866 radius.
		angleRotation = -pAngleRoll;
		pointRight.x = (float) (pivotProtractorX + radius * Math.cos(Math.PI * (90f - pAngleRoll) / 180f));
		pointRight.y = (float) (pivotProtractorY + radius * Math.sin(Math.PI * (90f - pAngleRoll) / 180f));
	}

	/**
	 * Each event goes to the gesture detector first so double taps are seen; its return value is
	 * not used.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Pass touch to gesture detector
		mGestureDetector.onTouchEvent(event);

		// Calculate coordinates, angles, and display accordingly
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Notify listener of the touch
			if (mOnProtroctorTouchListener != null)
				mOnProtroctorTouchListener.onTouch();

			// Flags are cleared before the press is tested so a selection from an earlier gesture
			// cannot move.
			if (mode == MODE_TOUCH) {
				isLeftTouched = false;
				isRightTouched = false;
				getAngleTouch(false, event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// For touch mode, move the touched measurement line
			if (mode == MODE_TOUCH) {
				getAngleTouch(true, event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing ends the drag and draws both lines red again.
			isLeftTouched = false;
			isRightTouched = false;
			break;
		default:
			break;
		}
		// Set calculated angleRotation to display value
		angleRotation = Math.abs(angleLeft - angleRight);
		angleDisplay = ConversionUtils.getDecimalPlaceFloat(decimalDigit, angleRotation);

		invalidate();
		// Consuming every event keeps MOVE and UP coming to this view.
		return true;
	}

	/**
	 * Forward double tap gestures to the listener
	 * 
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Its return value has no effect because onTouchEvent ignores the detector's result.
		 */
		@Override
		public boolean onDown(final MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(final MotionEvent e) {
			if (mOnProtroctorTouchListener != null)
				mOnProtroctorTouchListener.onDoubleTap();
			return true;
		}

	}

	public void setOnProtractorTouchListener(final OnProtroctorTouchListener pOnProtroctorTouchListener) {
		this.mOnProtroctorTouchListener = pOnProtroctorTouchListener;
	}

	/**
	 * onTouch fires on each press in either mode; onDoubleTap on a double tap the detector
	 * recognises.
	 */
	public interface OnProtroctorTouchListener {
		public void onDoubleTap();

		public void onTouch();
	}

	/**
	 * Orientation callback with heading, pitch and roll in degrees.
	 */
	@Override
	public void getOrientationValues(final float pAngleHead, final float pAnglePitch, float pAngleRoll) {

		// Rotation vector readings are only clamped: roll in (90, 180] becomes 90 and roll below
		// -90 or above 180 becomes -90, so 120 gives 90 and -100 gives -90.
		if (hasRotationVectorSensor) {
			// Prevent roll from going out of bounds
			if ((pAngleRoll > 90) && (pAngleRoll <= 180))
				pAngleRoll = 90f;
			else if ((pAngleRoll < -90) || (pAngleRoll > 180))
				pAngleRoll = -90;

			// Rotation vector sensor values are used without filtering
			pitch = pAnglePitch;
			roll = pAngleRoll;
		} else {
			// Transfer direction of axis
			if (!hasMFSensor) {
				if (pAngleRoll > 0)
					pAngleRoll = 180 - pAngleRoll;
				else if (pAngleRoll < 0)
					pAngleRoll = -(pAngleRoll + 180);
			}

			// Prevent roll from going out of bounds
			if ((pAngleRoll > 90) && (pAngleRoll <= 180))
				pAngleRoll = 90f;
			else if ((pAngleRoll < -90) || (pAngleRoll > 180))
				pAngleRoll = -90;

			// Basic low-pass filter
			pitch = SensorFilters.lowPass(pitch, pAnglePitch, 0.15F);
			roll = SensorFilters.lowPass(roll, pAngleRoll, 0.15F);
		}

		// Both sensor paths pass their result with decimalDigit through getDecimalPlaceFloat
		// before display.
		pitch = ConversionUtils.getDecimalPlaceFloat(decimalDigit, pitch);
		roll = ConversionUtils.getDecimalPlaceFloat(decimalDigit, roll);

		// For plumb mode, set line coordinates based on calculated roll (rotationZ) value, and set roll value to display
		// value
		if (mode == MODE_PLUMB) {
			setPlumbLineAndDisplay(roll);
			angleDisplay = roll;
		}

		// Redraws on every sensor update in either mode, since the pitch and roll readouts are
		// always shown.
		invalidate();
	}

	/**
	 * Mutable point; the outer class also reads and writes x and y directly.
	 */
	class Coordinate {
		private float x, y;

		public Coordinate() {
		}

		public Coordinate(final float pX, final float pY) {
			x = pX;
			y = pY;
		}

		public float getX() {
			return x;
		}

		public void setX(final float x) {
			this.x = x;
		}

		public float getY() {
			return y;
		}

		public void setY(final float y) {
			this.y = y;
		}

		@Override
		public String toString() {
			return "[x:" + x + ", y:" + y + "]";
		}
	}

}
