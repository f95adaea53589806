/*
 * Draws a full-screen on-screen ruler with a top and bottom scale (centimetres and inches) and
 * handles touch in three modes chosen by the public state field: two draggable pointers that
 * measure a length, a rectangle whose edges are dragged to measure an area, and a calibration mode
 * in which horizontal swipes change a millimetre scale coefficient saved to SharedPreferences.
 * setSharedPrefrences must run before the view first gets a size, because onSizeChanged calls
 * setUpRulerConfigurations, which reads preferences and derives every pixel scale, pointer
 * position and colour. Touches go through dispatchTouchEvent, which updates pointer, rectangle,
 * offset or coefficient fields and then invalidates. onDraw paints purely from those fields. The
 * horizontal scale pxPer1mm is shared by the scale drawing, the measurements and calibration, so a
 * calibration change shows at once in all three.
 */
package com.lanbevel.tools.ruler.rulerview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.libs.utils.ConversionUtils;
import com.dravitor.corrupting.R;

public class RulerView extends FrameLayout {
    /**
     * Values for state; only 0, 1 and 2 get mode-specific drawing or touch handling in this class,
     * so with 3 or 4 the view shows the background and scales but no pointers, text or move
     * handling.
     */
    public static final int STATE_RULER_LENGTH = 0;
    public static final int STATE_RULER_AREA = 1;
    public static final int STATE_RULER_CALIBRATE = 2;
    public static final int STATE_RULER_CALIBRATE_REAL_RULER = 3;
    public static final int STATE_RULER_CALIBRATE_CREDIT_CARD = 4;

    /**
     * Last measurement results, rounded to two decimals. The length fields are written both by
     * drawLengthMeasurements (pointer gap) and by calculateAra (rectangle width), so they hold
     * whichever of the two ran last.
     */
    public float lengthCm, lengthInch, widthCm, widthInch, areaCm2, areaInch2;
    public int colorPointerFillTop, colorPointerTop, colorPointerFillBottom, colorPointerBottom;
    public int colorRulerLinesTop, colorRulerLinesBottom;
    public int colorBackgroundTop, colorBackgroundBottom;
    public int colorTextTop, colorTextBottom;
    public int colorAreaFill, colorAreaStroke;
    public int state = STATE_RULER_LENGTH;
    /**
     * State seen by the previous onDraw, used to detect the frame on which area mode was left.
     */
    public int modePrev = STATE_RULER_LENGTH;
    private int colorDashedLineTop;
    private int colorDashedLineBottom;
    private Paint paintPointer, paintText, paintRuler, paintAreaRectangle;
    private String stringColorTextTop, stringColorLinesTop, stringColorBackgroundTop, stringColorPointerTop, stringColorDashedLinesTop;
    private String stringColorTextBottom, stringColorLinesBottom, stringColorBackgroundBottom, stringColorPointerBottom, stringColorDashedLinesBottom;
    private String stringLength, stringWidth, stringArea;
    private int textStartPoint;
    private int screenWidthPx, screenHeightPx;
    private float textSize;
    /**
     * pxPer1mm is the horizontal scale including the calibration coefficient, pxPer1mmDefault is
     * the raw display value, and pxPer1mmBeforeCalibration is the snapshot cancelCalibration
     * restores.
     */
    private float pxPer1mm, pxPer1mmDefault, pxPer1mmBeforeCalibration;
    /**
     * The vertical scales are derived from display metrics only; calibrate never changes them.
     */
    private float pxPer1mmVertical, pxPerFractionInch, pxPerFInchVertical;
    /**
     * Pointer x positions in view pixels; calculateLength keeps the right pointer more than one
     * millimetre to the right of the left one.
     */
    private float xPointerLeft;
    private float xPointerRight;
    private float pointerCenterYTop;
    private float pointerCenterYBottom;


    private Paint paintDashedLine;
    private Rect rectPointerLeftTopTouch, rectPointerRightTopTouch, rectPointerLeftBottomTouch, rectPointerRightBottomTouch;
    private String unitRuler = "cm";
    private boolean isDisplaySecondUnit = true, isDisplaySecondColor = true;
    private float scaleX = 1, scaleY = 1;
    private int scaleLineLarge, scaleLineMedium, scaleLineSmall, scaleLineSmallFraction;
    private float radiusPointer;
    /**
     * Multiplier applied to pxPer1mmDefault; calibrate keeps it between 0.3 and 3.
     */
    private float coEffMMHorizontal = 1;
    /**
     * Used for the inch label and scale maths, while the inch tick tiers test the literals 16, 8
     * and 4, so both need to change together.
     */
    private int fractionCountPerInch = 16;
    private SharedPreferences mSharedPreferences;
    private float xTouch1;
    /**
     * Blank strips kept at each screen edge; set to two of the smallest scale divisions by
     * setUpRulerConfigurations.
     */
    private float marginLeft = 0, marginRight = 0;
    private float linePositionInMm = marginLeft, linePositionInInch = marginLeft;
    private int rulerLength, rulerHeight;
    private float xCalibrate, xCalibratePrev;
    int strokePointerLine = 6, strokePointerCircle = 10;
    private boolean isCalibrationStarted = false;
    private boolean isDraggableRuler = false;
    /**
     * Drag bookkeeping for dragRuler: downpoint is the reference at the last change of direction,
     * and downPointClone is the x at which mainPoint was last shifted.
     */
    float downpoint = 0, movablePoint = 0, downPointClone = 0;
    private OnRulerTouchListener mListener;
    /**
     * Horizontal pixel offset of the scale's zero mark. dragRuler keeps it at or below 0, and only
     * the scale drawing uses it; measurements use pointer and rectangle positions alone.
     */
    private float mainPoint = 0;
    boolean isDown = false, isUpward = false;
    private boolean isMove;
    /**
     * True while a finger holds that pointer's top or bottom handle; set and cleared in
     * dispatchTouchEvent.
     */
    private boolean isPointerLeftActive = false, isPointerRightActive = false;
    private float xTouch0;
    private boolean isInchFractions = true;
    private float leftPrev, topPrev, rightPrev, bottomPrev;
    /**
     * Area rectangle edges in pixels; all four at zero means unset, and drawAreaMeasurements then
     * replaces them with the initial values.
     */
    private float left, right, bottom, top;
    private float leftInitial, rightInitial, bottomInitial, topInitial;
    private String stringLengthInch = "", stringWidthInch = "";
    /**
     * Filled by ConversionUtils.convertInchFractions; the code shows index 0 as whole inches and
     * indices 1 and 2 as a numerator over a denominator.
     */
    private int[] arrayLengthInch = new int[3];
    private int[] arrayWidthInch = new int[3];

    public RulerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The layout editor preview skips init, which loads a font asset and string resources.
        if (!isInEditMode()) {
            init(context);
        }

    }



    private void init(Context context) {
        initColors();

        stringLength = context.getString(R.string.measurement_length);
        stringWidth = context.getString(R.string.measurement_width);
        stringArea = context.getString(R.string.measurement_area);

        // The bold face is derived from the font loaded from assets.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/segoeuil.ttf");
        typeface = Typeface.create(typeface, Typeface.BOLD);

        /////
        paintRuler = new Paint();
        paintRuler.setStyle(Paint.Style.STROKE);
        paintRuler.setColor(colorRulerLinesTop);
        paintRuler.setStrokeWidth(2);
        paintRuler.setAntiAlias(true);

        /////
        paintPointer = new Paint();
        paintPointer.setStyle(Paint.Style.STROKE);
        paintPointer.setColor(colorPointerTop);
        paintPointer.setStrokeWidth(strokePointerLine);
        paintPointer.setAntiAlias(true);

        ////
        paintDashedLine = new Paint();
        paintDashedLine.setStyle(Paint.Style.STROKE);
        paintDashedLine.setColor(colorDashedLineTop);
        paintDashedLine.setStrokeWidth(5);
        // Dashes are 20 px drawn and 15 px skipped.
        paintDashedLine.setPathEffect(new DashPathEffect(new float[]{20, 15}, 0));
        ////
        paintText = new TextPaint();
        paintText.setTypeface(typeface);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setAntiAlias(true);
        paintText.setColor(colorTextTop);

        paintAreaRectangle = new Paint();
        paintAreaRectangle.setAlpha(155);

        // The touch rectangles start empty and are positioned at the end of each
        // dispatchTouchEvent in length mode.
        rectPointerLeftTopTouch = new Rect();
        rectPointerLeftBottomTouch = new Rect();
        rectPointerRightTopTouch = new Rect();
        rectPointerRightBottomTouch = new Rect();
    }

    private void initColors() {
        stringColorBackgroundTop = getResources().getString(R.string.ruler_theme_default_background);
        stringColorPointerTop = getResources().getString(R.string.ruler_theme_default_pointer);
        stringColorTextTop = getResources().getString(R.string.ruler_theme_default_text);
        stringColorLinesTop = getResources().getString(R.string.ruler_theme_default_line);
        stringColorDashedLinesTop = getResources().getString(R.string.ruler_theme_default_dashed_line);

        // The bottom half takes the inverse of the top defaults: the top pointer colour becomes
        // the bottom background, and the top background colour is used for the bottom pointer,
        // text and lines.
        stringColorBackgroundBottom = getResources().getString(R.string.ruler_theme_default_pointer);
        stringColorPointerBottom = getResources().getString(R.string.ruler_theme_default_background);
        stringColorTextBottom = getResources().getString(R.string.ruler_theme_default_background);
        stringColorLinesBottom = getResources().getString(R.string.ruler_theme_default_background);
        stringColorDashedLinesBottom = getResources().getString(R.string.ruler_theme_default_dashed_line);


        colorBackgroundTop = Color.parseColor(stringColorBackgroundTop);
        colorTextTop = Color.parseColor(stringColorTextTop);
        colorRulerLinesTop = Color.parseColor(stringColorLinesTop);
        colorDashedLineTop = Color.parseColor(stringColorDashedLinesTop);
        colorPointerTop = Color.parseColor(stringColorPointerTop);
        // The highlight fill is the pointer colour at alpha 100 of 255.
        colorPointerFillTop = Color.argb(100, Color.red(colorPointerTop), Color.green(colorPointerTop), Color.blue(colorPointerTop));

        colorBackgroundBottom = Color.parseColor(stringColorBackgroundBottom);
        colorTextBottom = Color.parseColor(stringColorTextBottom);
        colorRulerLinesBottom = Color.parseColor(stringColorLinesBottom);
        colorDashedLineBottom = Color.parseColor(stringColorDashedLinesBottom);
        colorPointerBottom = Color.parseColor(stringColorPointerBottom);
        colorPointerFillBottom = Color.argb(100, Color.red(colorPointerBottom), Color.green(colorPointerBottom), Color.blue(colorPointerBottom));

        // Area colours are fixed here and are not read from preferences.
        colorAreaFill = Color.rgb(56, 140, 65);
        colorAreaStroke = Color.YELLOW;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every size change rebuilds all scales from the new width and height.
        screenWidthPx = w;
        screenHeightPx = h;

        setUpRulerConfigurations();
    }

    /**
     * Calling this again resets both pointers to one third and two thirds of the width and reloads
     * the coefficient from preferences, which discards a calibration that has not been confirmed.
     */
    public void setUpRulerConfigurations() {
        paintPointer.setColor(colorPointerTop);
        paintText.setColor(colorTextTop);

        paintDashedLine.setColor(colorDashedLineTop);
        paintRuler.setColor(colorRulerLinesTop);

        String measurementUnit = mSharedPreferences.getString(getResources().getString(R.string.key_unit_system), "metric");
        // Only the exact value "imperial" selects inches for the top scale; any other value
        // selects centimetres.
        if (measurementUnit.equals("imperial")) {
            unitRuler = "inch";
        } else {
            unitRuler = "cm";
        }

        isDraggableRuler = mSharedPreferences.getBoolean(getResources().getString(R.string.key_ruler_draggable_ruler), false);
        isInchFractions = mSharedPreferences.getBoolean(getResources().getString(R.string.key_ruler_inch_fraction), true);

        isDisplaySecondUnit = mSharedPreferences.getBoolean(getResources().getString(R.string.key_ruler_display_second_unit), true);
        isDisplaySecondColor = mSharedPreferences.getBoolean(getResources().getString(R.string.key_ruler_display_second_color), true);
        boolean isScreenMarginForEdge = mSharedPreferences.getBoolean(getResources().getString(R.string.key_ruler_margin_horizontal), true);

        // confirmCalibration stores the coefficient as text; Float.parseFloat throws
        // NumberFormatException if the stored text is not a number.
        coEffMMHorizontal = Float.parseFloat(mSharedPreferences.getString(getResources().getString(R.string.key_ruler_coefficient_1mm_horizontal), "1"));
        // convertPxToMm divides by the pixels in one millimetre, so the ratio below reduces to
        // that factor itself; for example, at 400 dpi that is 15.75 px per mm whatever the width.
        float mmPerScreenWidth = convertPxToMm(screenWidthPx, getContext());
        float mmPerScreenHeight = convertPxToMm(screenHeightPx, getContext());

        pxPer1mmDefault = screenWidthPx / mmPerScreenWidth;
        pxPer1mm = pxPer1mmDefault * coEffMMHorizontal;
        pxPer1mmBeforeCalibration = pxPer1mm;
        // One sixteenth of an inch in pixels, for example 15.75 × 25.4 / 16 ≈ 25.0 px.
        pxPerFractionInch = pxPer1mm * 25.4f / fractionCountPerInch;
        pxPer1mmVertical = screenHeightPx / mmPerScreenHeight;
        pxPerFInchVertical = pxPer1mmVertical * 25.4f / fractionCountPerInch;

        xPointerLeft = screenWidthPx / 3f;
        xPointerRight = screenWidthPx * 2 / 3f;
        // Layout sizes are scaled against a 1280 × 720 design; at 1920 × 1080 both factors are
        // 1.5, so the large tick becomes 90 px.
        scaleX = screenWidthPx / 1280f;
        scaleY = screenHeightPx / 720f;

        scaleLineSmallFraction = (int) (20 * scaleY);
        scaleLineSmall = (int) (30 * scaleY);
        scaleLineMedium = (int) (44 * scaleY);
        scaleLineLarge = (int) (60 * scaleY);

        radiusPointer = 50 * scaleX;
        pointerCenterYTop = 200 * scaleY;
        // The bottom pointer circles mirror the top ones about the horizontal centre.
        pointerCenterYBottom = screenHeightPx - pointerCenterYTop;

        textSize = 42 * scaleY;
        paintText.setTextSize(textSize);

        // Baseline for the top labels, just below the large tick; at 720 px of height this is 60 +
        // 42 + 5 = 107 px.
        textStartPoint = (int) (scaleLineLarge + textSize + 5 * scaleY);

        // With edge margins on, each side gets two of the smallest divisions of the selected unit:
        // 2 mm or 2/16 inch.
        if (isScreenMarginForEdge) {
            if (measurementUnit.equals("imperial")) {
                marginLeft = 2 * pxPerFractionInch;
                marginRight = 2 * pxPerFractionInch;
            } else {
                marginLeft = 2 * pxPer1mm;
                marginRight = 2 * pxPer1mm;
            }
        } else {
            marginLeft = 0;
            marginRight = 0;
        }

        // Usable width between the margins; touches and area edges are clamped to marginLeft
        // through marginLeft + rulerLength.
        rulerLength = (int) (screenWidthPx - marginLeft - marginRight);
        rulerHeight = screenHeightPx;

        setLayerType(LAYER_TYPE_SOFTWARE, null); // Disable HW Acceleration

        // The default area rectangle is in raw pixels and is not scaled by scaleX or scaleY.
        leftInitial = 200;
        rightInitial = 700;
        topInitial = 200;
        bottomInitial = 500;

        // Color preferences
        colorBackgroundTop = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_background_top), colorBackgroundTop);
        colorPointerTop = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_pointer_top), colorPointerTop);
        colorTextTop = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_text_top), colorTextTop);
        colorRulerLinesTop = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_indicator_lines_top), colorRulerLinesTop);
        colorDashedLineTop = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_dashed_line_top), colorDashedLineTop);
        colorPointerFillTop = Color.argb(100, Color.red(colorPointerTop), Color.green(colorPointerTop), Color.blue(colorPointerTop));

        colorBackgroundBottom = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_background_bottom), colorBackgroundBottom);
        colorPointerBottom = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_pointer_bottom), colorPointerBottom);
        colorTextBottom = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_text_bottom), colorTextBottom);
        colorRulerLinesBottom = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_indicator_lines_bottom), colorRulerLinesBottom);
        colorDashedLineBottom = mSharedPreferences.getInt(getResources().getString(R.string.key_ruler_color_dashed_line_bottom), colorDashedLineBottom);
        colorPointerFillBottom = Color.argb(100, Color.red(colorPointerBottom), Color.green(colorPointerBottom), Color.blue(colorPointerBottom));

        // With a single colour scheme, the bottom half copies every top colour, including the
        // fill.
        if (!isDisplaySecondColor) {
            colorBackgroundBottom = colorBackgroundTop;
            colorPointerBottom = colorPointerTop;
            colorTextBottom = colorTextTop;
            colorRulerLinesBottom = colorRulerLinesTop;
            colorDashedLineBottom = colorDashedLineTop;
            colorPointerFillBottom = colorPointerFillTop;
        }
        invalidate();
    }

    /**
     * This must be called before the first onSizeChanged, since setUpRulerConfigurations reads
     * these preferences without a null check.
     */
    public void setSharedPrefrences(SharedPreferences mSharedPreferences) {
        this.mSharedPreferences = mSharedPreferences;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paintRuler.setStyle(Paint.Style.STROKE);
        // Painting order sets the layering: background, then scales, pointers and dashed lines,
        // then the text for the current mode on top.
        drawRulerBackground(canvas);
        drawRulerForeground(canvas);
        drawPointers(canvas);
        drawDashedLines(canvas);

        if (state == STATE_RULER_LENGTH) {
            drawLengthMeasurements(canvas);
        } else if (state == STATE_RULER_AREA) {
            drawAreaMeasurements(canvas);
        } else if (state == STATE_RULER_CALIBRATE) {
            drawCalibration(canvas);
        }

        // Leaving area mode zeroes the rectangle, so the next entry into area mode starts again
        // from the initial rectangle.
        if (state != STATE_RULER_AREA && modePrev == STATE_RULER_AREA) {
            left = right = bottom = top = 0;
        }
        modePrev = state;
    }

    /**
     * The top and bottom halves get separate background colours split at half the height.
     */
    private void drawRulerBackground(Canvas canvas) {
        paintRuler.setStyle(Paint.Style.FILL);

        paintRuler.setColor(colorBackgroundTop);
        canvas.drawRect(0, 0, screenWidthPx, screenHeightPx / 2f, paintRuler);

        paintRuler.setColor(colorBackgroundBottom);
        canvas.drawRect(0, screenHeightPx / 2f, screenWidthPx, screenHeightPx, paintRuler);
    }

    /**
     * The top scale shows the selected unit. The bottom one shows the other unit when a second
     * unit is enabled, otherwise the same unit again.
     */
    private void drawRulerForeground(Canvas canvas) {
        if (unitRuler.equals("cm")) {
            drawForegroundCmTop(canvas);
            if (isDisplaySecondUnit) {
                drawForegroundInchBottom(canvas);
            } else {
                drawForegroundCmBottom(canvas);
            }
        } else {//inch
            drawForegroundInchTop(canvas);
            if (isDisplaySecondUnit) {
                drawForegroundCmBottom(canvas);
            } else {
                drawForegroundInchBottom(canvas);
            }
        }
    }

    /**
     * Draws one tick per millimetre hanging from the top edge, with a longer tick every 5 mm and a
     * centimetre number every 10 mm, starting at the offset mainPoint.
     */
    private void drawForegroundCmTop(Canvas canvas) {
        int decimalPlaceValue = 0;
        linePositionInMm = mainPoint + marginLeft;

        paintRuler.setColor(colorRulerLinesTop);
        paintText.setColor(colorTextTop);

        // Ticks start at mainPoint + marginLeft and step by pxPer1mm; for example, with mainPoint
        // −50, a zero margin and 10 px per mm, ticks 0 to 4 fall at negative x and are skipped,
        // and tick 5 is drawn at x = 0 as a medium line.
        for (; linePositionInMm < screenWidthPx - marginRight; linePositionInMm += pxPer1mm) {

            if (linePositionInMm >= marginLeft) {
                int scaleLineLength;

                if (decimalPlaceValue % 10 == 0) {
                    scaleLineLength = scaleLineLarge;
                } else if (decimalPlaceValue % 5 == 0) {
                    scaleLineLength = scaleLineMedium;
                } else {
                    scaleLineLength = scaleLineSmall;
                }
                // Tick count % 10 is 0 → large line, % 5 → medium, otherwise small; each line
                // starts at the top edge.
                canvas.drawLine(linePositionInMm, 0, linePositionInMm, scaleLineLength, paintRuler);

                if (decimalPlaceValue % 10 == 0) {
                    float textWidth = paintText.measureText((decimalPlaceValue / 10) + "");
                    // The number is centred on its tick by moving left by half the measured text
                    // width.
                    canvas.drawText((decimalPlaceValue / 10) + "", linePositionInMm - (textWidth / 2f), textStartPoint, paintText);
                }
            }
            // The counter also advances for skipped ticks, so labels stay aligned with the zero
            // mark when the scale is dragged left.
            decimalPlaceValue++;
        }
    }

    private void drawForegroundCmBottom(Canvas canvas) {
        int decimalPlaceValue = 0;
        linePositionInMm = mainPoint + marginLeft;

        paintRuler.setColor(colorRulerLinesBottom);
        paintText.setColor(colorTextBottom);

        for (; linePositionInMm < screenWidthPx - marginRight; linePositionInMm += pxPer1mm) {

            if (linePositionInMm >= marginLeft) {
                int scaleLineLength;
                if (decimalPlaceValue % 10 == 0) {
                    scaleLineLength = scaleLineLarge;
                } else if (decimalPlaceValue % 5 == 0) {
                    scaleLineLength = scaleLineMedium;
                } else {
                    scaleLineLength = scaleLineSmall;
                }

                // The bottom scale mirrors the top one: ticks rise from the bottom edge.
                canvas.drawLine(linePositionInMm, screenHeightPx - scaleLineLength, linePositionInMm, screenHeightPx, paintRuler);

                if (decimalPlaceValue % 10 == 0) {
                    float textWidth = paintText.measureText((decimalPlaceValue / 10) + "");
                    // Bottom labels sit textStartPoint above the bottom edge, lowered by half the
                    // text size.
                    canvas.drawText((decimalPlaceValue / 10) + "", linePositionInMm - (textWidth / 2f), screenHeightPx - textStartPoint + textSize / 2f, paintText);
                }
            }
            decimalPlaceValue++;
        }
    }

    /**
     * Draws one tick per 1/16 inch from the top edge, with a number at each whole inch, offset by
     * mainPoint the same way as the centimetre scale.
     */
    private void drawForegroundInchTop(Canvas canvas) {
        int fractionCount = 0;
        linePositionInInch = mainPoint + marginLeft;

        paintRuler.setColor(colorRulerLinesTop);
        paintText.setColor(colorTextTop);

        for (; linePositionInInch < screenWidthPx - marginRight; linePositionInInch += pxPerFractionInch) {
            if (linePositionInInch >= marginLeft) {
                int scaleLineLength;
                // Tiers by fraction count: every 16th (whole inch) large, every 8th (half inch)
                // medium, every 4th (quarter inch) small, all others the shortest.
                if (fractionCount % 16 == 0) {
                    scaleLineLength = scaleLineLarge;
                } else if (fractionCount % 8 == 0) {
                    scaleLineLength = scaleLineMedium;
                } else if (fractionCount % 4 == 0) {
                    scaleLineLength = scaleLineSmall;
                } else {
                    scaleLineLength = scaleLineSmallFraction;
                }

                canvas.drawLine(linePositionInInch, 0, linePositionInInch, scaleLineLength, paintRuler);

                if (fractionCount % fractionCountPerInch == 0) {
                    float textWidth = paintText.measureText((fractionCount / fractionCountPerInch) + "");
                    canvas.drawText((fractionCount / fractionCountPerInch) + "", linePositionInInch - (textWidth / 2f), textStartPoint, paintText);
                }
            }
            fractionCount++;
        }
    }

    private void drawForegroundInchBottom(Canvas canvas) {
        int fractionCount = 0;
        linePositionInInch = mainPoint + marginLeft;

        paintRuler.setColor(colorRulerLinesBottom);
        paintText.setColor(colorTextBottom);

        for (; linePositionInInch < screenWidthPx - marginRight; linePositionInInch += pxPerFractionInch) {
            if (linePositionInInch >= marginLeft) {
                int scaleLineLength;
                if (fractionCount % 16 == 0) {
                    scaleLineLength = scaleLineLarge;
                } else if (fractionCount % 8 == 0) {
                    scaleLineLength = scaleLineMedium;
                } else if (fractionCount % 4 == 0) {
                    scaleLineLength = scaleLineSmall;
                } else {
                    scaleLineLength = scaleLineSmallFraction;
                }

                // Ticks rise from the bottom edge; their lengths follow the same tiers as the top
                // inch scale.
                canvas.drawLine(linePositionInInch, screenHeightPx - scaleLineLength, linePositionInInch, screenHeightPx, paintRuler);
                if (fractionCount % fractionCountPerInch == 0) {
                    float textWidth = paintText.measureText((fractionCount / fractionCountPerInch) + "");
                    canvas.drawText((fractionCount / fractionCountPerInch) + "", linePositionInInch - (textWidth / 2f), screenHeightPx - textStartPoint + textSize / 2f, paintText);
                }
            }
            fractionCount++;
        }
    }

    /**
     * Draws both pointers, each a vertical line from the screen edge to a circle in both halves;
     * nothing is drawn outside length mode.
     */
    private void drawPointers(Canvas canvas) {
        if (state == STATE_RULER_LENGTH) {
            // A held pointer gets a translucent filled disc first, so the outline drawn after it
            // stays on top.
            if (isPointerLeftActive) {
                paintPointer.setStyle(Paint.Style.FILL_AND_STROKE);
                paintPointer.setColor(colorPointerFillTop);
                canvas.drawCircle(xPointerLeft, pointerCenterYTop, radiusPointer, paintPointer);

                paintPointer.setColor(colorPointerFillBottom);
                canvas.drawCircle(xPointerLeft, screenHeightPx - pointerCenterYTop, radiusPointer, paintPointer);
            }
            paintPointer.setColor(colorPointerTop);
            paintPointer.setStyle(Paint.Style.STROKE);
            paintPointer.setStrokeWidth(strokePointerLine);

            // Connecting lines and circles use different stroke widths, so the width is switched
            // before each shape.
            canvas.drawLine(xPointerLeft, 0, xPointerLeft, pointerCenterYTop - radiusPointer, paintPointer); // upper left line
            paintPointer.setStrokeWidth(strokePointerCircle);
            canvas.drawCircle(xPointerLeft, pointerCenterYTop, radiusPointer, paintPointer);

            paintPointer.setColor(colorPointerBottom);
            paintPointer.setStrokeWidth(strokePointerLine);
            // The bottom line runs from the bottom edge up to the bottom of the lower circle,
            // mirroring the top.
            canvas.drawLine(xPointerLeft, screenHeightPx, xPointerLeft, screenHeightPx - (pointerCenterYTop - radiusPointer), paintPointer); // bottom left line

            paintPointer.setStrokeWidth(strokePointerCircle);
            canvas.drawCircle(xPointerLeft, screenHeightPx - pointerCenterYTop, radiusPointer, paintPointer);

            if (isPointerRightActive) {
                paintPointer.setStyle(Paint.Style.FILL);
                paintPointer.setColor(colorPointerFillTop);
                canvas.drawCircle(xPointerRight, pointerCenterYTop, radiusPointer, paintPointer);

                paintPointer.setColor(colorPointerFillBottom);
                canvas.drawCircle(xPointerRight, pointerCenterYBottom, radiusPointer, paintPointer);
            }

            paintPointer.setStyle(Paint.Style.STROKE);
            paintPointer.setColor(colorPointerTop);
            paintPointer.setStrokeWidth(strokePointerLine);
            canvas.drawLine(xPointerRight, 0, xPointerRight, pointerCenterYTop - radiusPointer, paintPointer);
            paintPointer.setStrokeWidth(strokePointerCircle);
            canvas.drawCircle(xPointerRight, pointerCenterYTop, radiusPointer, paintPointer);

            paintPointer.setColor(colorPointerBottom);
            paintPointer.setStrokeWidth(strokePointerLine);
            canvas.drawLine(xPointerRight, screenHeightPx, xPointerRight, screenHeightPx - (pointerCenterYTop - radiusPointer), paintPointer);
            paintPointer.setStrokeWidth(strokePointerCircle);
            canvas.drawCircle(xPointerRight, screenHeightPx - pointerCenterYTop, radiusPointer, paintPointer);
        }
    }

    /**
     * Draws an arrowhead pointing inward beside each circle and, when there is room, a dashed line
     * joining the two pointers in both halves.
     */
    private void drawDashedLines(Canvas canvas) {
        if (state == STATE_RULER_LENGTH) {
            float gap = 20 * scaleX;

            canvas.drawLine(xPointerLeft + radiusPointer, pointerCenterYTop, xPointerLeft + radiusPointer + gap, pointerCenterYTop - gap, paintDashedLine);
            canvas.drawLine(xPointerLeft + radiusPointer, pointerCenterYTop, xPointerLeft + radiusPointer + gap, pointerCenterYTop + gap, paintDashedLine);
            canvas.drawLine(xPointerRight - radiusPointer, pointerCenterYTop, xPointerRight - radiusPointer - gap, pointerCenterYTop - gap, paintDashedLine);
            canvas.drawLine(xPointerRight - radiusPointer, pointerCenterYTop, xPointerRight - radiusPointer - gap, pointerCenterYTop + gap, paintDashedLine);

            // The joining line is drawn only while the circles do not overlap, that is, when the
            // pointers are more than two radii apart.
            if (xPointerRight - xPointerLeft > radiusPointer * 2) {
                canvas.drawLine(xPointerLeft + radiusPointer, pointerCenterYTop, xPointerRight - radiusPointer, pointerCenterYTop, paintDashedLine);
            }

            canvas.drawLine(xPointerLeft + radiusPointer, pointerCenterYBottom, xPointerLeft + radiusPointer + gap, pointerCenterYBottom - gap, paintDashedLine);
            canvas.drawLine(xPointerLeft + radiusPointer, pointerCenterYBottom, xPointerLeft + radiusPointer + gap, pointerCenterYBottom + gap, paintDashedLine);
            canvas.drawLine(xPointerRight - radiusPointer, pointerCenterYBottom, xPointerRight - radiusPointer - gap, pointerCenterYBottom - gap, paintDashedLine);
            canvas.drawLine(xPointerRight - radiusPointer, pointerCenterYBottom, xPointerRight - radiusPointer - gap, pointerCenterYBottom + gap, paintDashedLine);
            if (xPointerRight - xPointerLeft > radiusPointer * 2) {
                canvas.drawLine(xPointerLeft + radiusPointer, pointerCenterYBottom, xPointerRight - radiusPointer, pointerCenterYBottom, paintDashedLine);
            }
        }
    }

    /**
     * Computes the pointer gap in centimetres and inches on every length-mode frame and writes it
     * next to the pointers in each half; the scale offset mainPoint does not affect the value.
     */
    private void drawLengthMeasurements(Canvas canvas) {
        // Pixels to millimetres to centimetres, then rounded to two places; for example, 300 px at
        // 15.75 px per mm gives 19.05 mm, shown as 1.9 cm.
        lengthCm = Math.abs(xPointerRight - xPointerLeft) / pxPer1mm / 10;
        lengthCm = (float) Math.round(lengthCm * 100) / 100;


        float widthLengthCmText = paintText.measureText(lengthCm + " cm");
        float xLengthCm = (xPointerLeft + xPointerRight - widthLengthCmText) / 2;
        // The label moves to the right of the right pointer when its centred start would be within
        // 60 × scaleX of the left edge or the pointers are closer than 100 × scaleX.
        if ((xLengthCm < 60 * scaleX || (xPointerRight - xPointerLeft < 100 * scaleX))) {
            xLengthCm = xPointerRight + radiusPointer + scaleX * 10;
        }

        // Calculate Inch Length
        lengthInch = (float) (Math.abs(xPointerRight - xPointerLeft) / pxPer1mm / 25.4);
        lengthInch = (float) Math.round(lengthInch * 100) / 100;

        if (isInchFractions) {
            // Below one inch only the fraction is shown; a whole value, or a denominator of 1,
            // shows whole inches only; otherwise the text is whole inches, then the fraction.
            ConversionUtils.convertInchFractions(lengthInch, arrayLengthInch);

            if (lengthInch < 1) {//inches is smaller than 1
                stringLengthInch = arrayLengthInch[1] + "/" + arrayLengthInch[2] + "\"";
            } else if (lengthInch % 1 == 0 || arrayLengthInch[2] == 1) {//inches are full with no fractions
                stringLengthInch = arrayLengthInch[0] + "\"";
            } else {//inches are full with fractions
                stringLengthInch = arrayLengthInch[0] + " " + arrayLengthInch[1] + "/" + arrayLengthInch[2] + "\"";
            }
        } else {
            stringLengthInch = lengthInch + "inch";
        }

        float widthLengthInchText = paintText.measureText(stringLengthInch);
        float xLengthInch = (xPointerLeft + xPointerRight - widthLengthInchText) / 2;
        if ((xLengthInch < 60 * scaleX || (xPointerRight - xPointerLeft < 100 * scaleX))) {
            xLengthInch = xPointerRight + radiusPointer + scaleX * 10;
        }

        // The top half shows the selected unit; the bottom half shows the other unit only when a
        // second unit is enabled.
        if (unitRuler.equals("cm")) {
            paintText.setColor(colorTextTop);
            canvas.drawText(lengthCm + "cm", xLengthCm, pointerCenterYTop - 5 * scaleY, paintText);
            paintText.setColor(colorTextBottom);
            if (isDisplaySecondUnit) {
                canvas.drawText(stringLengthInch, xLengthInch, pointerCenterYBottom - 5 * scaleY, paintText);
            } else {
                canvas.drawText(lengthCm + "cm", xLengthCm, pointerCenterYBottom - 5 * scaleY, paintText);
            }
        } else {//inch
            paintText.setColor(colorTextTop);
            canvas.drawText(stringLengthInch, xLengthInch, pointerCenterYTop - 5 * scaleY, paintText);

            paintText.setColor(colorTextBottom);
            if (isDisplaySecondUnit) {
                canvas.drawText(lengthCm + "cm", xLengthCm, pointerCenterYBottom - 5 * scaleY, paintText);
            } else {
                canvas.drawText(stringLengthInch, xLengthInch, pointerCenterYBottom - 5 * scaleY, paintText);
            }
        }
    }

    /**
     * Draws the area rectangle as a translucent fill with a yellow outline and writes its size in
     * both units in the halves.
     */
    private void drawAreaMeasurements(Canvas canvas) {
        paintAreaRectangle.setColor(colorAreaFill);
        paintAreaRectangle.setStyle(Paint.Style.FILL);
        // setColor also resets alpha, so the alpha is applied after the colour each frame.
        paintAreaRectangle.setAlpha(80);

        // An all-zero rectangle, as left when area mode starts or after leaving it, is replaced by
        // the initial 200,200 – 700,500 rectangle.
        if (left == 0 && right == 0 && top == 0 && bottom == 0) {
            left = leftInitial;
            right = rightInitial;
            bottom = bottomInitial;
            top = topInitial;
        }

        canvas.drawRect(left, top, right, bottom, paintAreaRectangle);

        paintAreaRectangle.setStyle(Paint.Style.STROKE);
        paintAreaRectangle.setColor(colorAreaStroke);

        canvas.drawRect(left, top, right, bottom, paintAreaRectangle);


        // These values come from the last calculateAra; until a move in area mode, they hold
        // whatever was computed before.
        String cmText = stringLength + " " + lengthCm + " cm, " + stringWidth + " " + widthCm + " cm, " + stringArea + " " + areaCm2 + " cm2";

        // convert to inch fractions
        String inchText;
        // Each inch dimension is formatted with the same three cases as the length label; the area
        // stays a decimal number.
        if (isInchFractions) {
            if (isInchFractions) {
                ConversionUtils.convertInchFractions(lengthInch, arrayLengthInch);
                if (lengthInch < 1) {//inches is smaller than 1
                    stringLengthInch = arrayLengthInch[1] + "/" + arrayLengthInch[2] + "\"";
                } else if (lengthInch % 1 == 0 || arrayLengthInch[2] == 1) {//inches are full with no fractions
                    stringLengthInch = arrayLengthInch[0] + "\"";
                } else {//inches are full with fractions
                    stringLengthInch = arrayLengthInch[0] + " " + arrayLengthInch[1] + "/" + arrayLengthInch[2] + "\"";
                }

                ConversionUtils.convertInchFractions(widthInch, arrayWidthInch);
                if (widthInch < 1) {//inches is smaller than 1
                    stringWidthInch = arrayWidthInch[1] + "/" + arrayWidthInch[2] + "\"";
                } else if (widthInch % 1 == 0 || arrayWidthInch[2] == 1) {//inches are full with no fractions
                    stringWidthInch = arrayWidthInch[0] + "\"";
                } else {//inches are full with fractions
                    stringWidthInch = arrayWidthInch[0] + " " + arrayWidthInch[1] + "/" + arrayWidthInch[2] + "\"";
                }
            } else {
                stringLengthInch = lengthInch + "inch";
                stringWidthInch = widthInch + "inch";
            }

            inchText = stringLength + " " + stringLengthInch + ", " + stringWidth + " " + stringWidthInch +
                    ", " + stringArea + " " + areaInch2 + " inch2";
        } else {
            inchText = stringLength + " " + lengthInch + " inch, " + stringWidth + " " + widthInch + " inch, " +
                    stringArea + " " + areaInch2 + " inch2";
        }

        paintText.setColor(colorTextTop);
        if (unitRuler.equals("cm")) {
            // Text starts 100 × scaleX from the left, 150 × scaleY above the centre for the
            // selected unit and the same distance below it for the other unit.
            canvas.drawText(cmText, 100 * scaleX, (screenHeightPx / 2 - 150 * scaleY), paintText);
            if (isDisplaySecondUnit) {
                paintText.setColor(colorTextBottom);
                canvas.drawText(inchText, 100 * scaleX, (screenHeightPx / 2 + 150 * scaleY), paintText);
            }
        } else {//inch
            canvas.drawText(inchText, 100 * scaleX, (screenHeightPx / 2 - 150 * scaleY), paintText);
            if (isDisplaySecondUnit) {
                paintText.setColor(colorTextBottom);
                canvas.drawText(cmText, 100 * scaleX, (screenHeightPx / 2 + 150 * scaleY), paintText);
            }
        }
    }

    private void drawCalibration(Canvas canvas) {
        // Shows the hint followed by the coefficient rounded to three decimals, for example 1.0234
        // → x1.023.
        String text = getContext().getString(R.string.ruler_hint_calibrate) + "     x" + (float) Math.round(coEffMMHorizontal * 1000) / 1000;
        canvas.drawText(text, 30 * scaleX, (screenHeightPx / 2 + 100 * scaleY + textSize), paintText);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {

            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    // The listener is told only on the first finger down, before any hit test.
                    mListener.onRulerTouched();
                }
                // Hit tests use the rectangles set at the end of the previous event; the last x is
                // kept as the starting point for calibrate.
                isPointerRightActive = isInBounds(rectPointerRightTopTouch, rectPointerRightBottomTouch, event);
                isPointerLeftActive = isInBounds(rectPointerLeftTopTouch, rectPointerLeftBottomTouch, event);
                xCalibratePrev = event.getX();
                break;

            case MotionEvent.ACTION_POINTER_DOWN://Multiple touch points
                // A second finger can grab the other pointer; an already-held pointer is never
                // released here.
                if (event.getPointerCount() == 2) {
                    if (!isPointerRightActive) {
                        isPointerRightActive = isInBounds(rectPointerRightTopTouch, rectPointerRightBottomTouch, event);
                    }

                    if (!isPointerLeftActive) {
                        isPointerLeftActive = isInBounds(rectPointerLeftTopTouch, rectPointerLeftBottomTouch, event);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // The last finger lifting releases both pointers.
                isPointerLeftActive = false;
                isPointerRightActive = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts over a held pointer's handle, only that pointer is
                // released.
                if (event.getPointerCount() == 2) {
                    if (isPointerRightActive) {
                        isPointerRightActive = !isInBounds(rectPointerRightTopTouch, rectPointerRightBottomTouch, event);
                    }

                    if (isPointerLeftActive) {
                        isPointerLeftActive = !isInBounds(rectPointerLeftTopTouch, rectPointerLeftBottomTouch, event);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Move handling depends on state; each handler updates fields read by onDraw.
                if (state == STATE_RULER_LENGTH) {
                    calculateLength(event);
                } else if (state == STATE_RULER_CALIBRATE) {
                    calibrate(event);
                } else if (state == STATE_RULER_AREA) {
                    calculateAra(event);
                }
                break;
        }

        // The scale is dragged only in length mode and only while no pointer is held, so a pointer
        // drag never also shifts the scale.
        if (isDraggableRuler) {
            if (state == STATE_RULER_LENGTH) {
                if (!isPointerLeftActive && !isPointerRightActive) {
                    dragRuler(event);
                }
            }
        }

        // Set Rects - Pointer Left/ Right
        if (state == STATE_RULER_LENGTH) {
            // Each pointer gets a square touch area of one radius around its top and bottom circle
            // centres, truncated to whole pixels.
            if(rectPointerLeftTopTouch!=null && rectPointerLeftBottomTouch!=null) {
                rectPointerLeftTopTouch.set((int) (xPointerLeft - radiusPointer), (int) (pointerCenterYTop - radiusPointer), (int) (xPointerLeft + radiusPointer), (int) (pointerCenterYTop + radiusPointer));
                rectPointerLeftBottomTouch.set((int) (xPointerLeft - radiusPointer), (int) (pointerCenterYBottom - radiusPointer), (int) (xPointerLeft + radiusPointer), (int) (pointerCenterYBottom + radiusPointer));
            }

            if(rectPointerRightTopTouch!=null && rectPointerRightBottomTouch!=null) {
                rectPointerRightTopTouch.set((int) (xPointerRight - radiusPointer), (int) (pointerCenterYTop - radiusPointer), (int) (xPointerRight + radiusPointer), (int) (pointerCenterYTop + radiusPointer));
                rectPointerRightBottomTouch.set((int) (xPointerRight - radiusPointer), (int) (pointerCenterYBottom - radiusPointer), (int) (xPointerRight + radiusPointer), (int) (pointerCenterYBottom + radiusPointer));
            }
        }
        invalidate();
        return true;
    }


    /**
     * Shifts mainPoint by horizontal finger movement so the scale slides under the pointers. It
     * uses getAction without masking, so secondary-finger actions match neither case.
     */
    public void dragRuler(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch re-enables rightward dragging and clears the direction flags.
                isMove = true;
                isDown = false;
                isUpward = false;
                downpoint = ev.getX();
                downPointClone = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                movablePoint = ev.getX();

                // Finger moved left of the last shift point: the scale moves left.
                if (downPointClone > movablePoint) {
                    // down
                    if (isUpward) {
                        downpoint = ev.getX();
                        downPointClone = downpoint;
                    }

                    isDown = true;
                    isUpward = false;

                    // Movements of 1 px or less are ignored; larger ones move the scale by the
                    // full distance, for example from 300 to 290 gives mainPoint −10.
                    if ((downPointClone - movablePoint) > 1) {
                        mainPoint += -(downPointClone - movablePoint);
                        downPointClone = movablePoint;
                        invalidate();
                    }
                } else {
                    // upward
                    if (isMove) {
                        if (isDown) {
                            downpoint = ev.getX();
                            downPointClone = downpoint;
                        }

                        isDown = false;
                        isUpward = true;

                        // The threshold is measured from downpoint, set at the last direction
                        // change, while the shift uses the distance from the last shift point.
                        if ((movablePoint - downpoint) > 1) {
                            mainPoint += (movablePoint - downPointClone);
                            downPointClone = movablePoint;
                            // The zero mark cannot pass the left margin, so mainPoint never goes
                            // above 0.
                            if (mainPoint > 0) {
                                mainPoint = 0;
                                isMove = false;
                            }

                            invalidate();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Moves held pointers to the touch x, clamped to the usable ruler width, while keeping the
     * right pointer more than 1 mm right of the left pointer.
     */
    protected void calculateLength(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            xTouch0 = event.getX();
            if (xTouch0 < marginLeft) {
                xTouch0 = marginLeft;
            }
            if (xTouch0 > marginLeft + rulerLength) {
                xTouch0 = marginLeft + rulerLength;
            }

            // The right pointer follows only if it stays more than one millimetre right of the
            // left pointer; otherwise it stays put.
            if (isPointerRightActive) {
                if (xTouch0 > xPointerLeft + pxPer1mm) {
                    xPointerRight = xTouch0;
                } else {
                    xTouch0 = xPointerRight + pxPer1mm;
                }
            }
            // When both pointers are held under one finger, the right one moves first and this
            // check then fails, because the right pointer is now at the touch x, so the left
            // pointer stays put.
            if (isPointerLeftActive) {
                if (xTouch0 < xPointerRight - pxPer1mm) {
                    xPointerLeft = xTouch0;
                } else {
                    xTouch0 = xPointerRight - pxPer1mm;
                }
            }
        } else if (event.getPointerCount() == 2) {
            xTouch0 = event.getX(0);
            xTouch1 = event.getX(1);
            if (xTouch0 < marginLeft) {
                xTouch0 = marginLeft;
            }
            if (xTouch0 > marginLeft + rulerLength) {
                xTouch0 = marginLeft + rulerLength;
            }

            if (xTouch1 < marginLeft) {
                xTouch1 = marginLeft;
            }
            if (xTouch1 > marginLeft + rulerLength) {
                xTouch1 = marginLeft + rulerLength;
            }

            // With two fingers, the touches are sorted so the leftmost finger drives the left
            // pointer and the other drives the right.
            if (xTouch0 > xTouch1) {
                float temp = xTouch0;
                xTouch0 = xTouch1;
                xTouch1 = temp;
            }

            if (isPointerRightActive) {
                if (xTouch1 > xPointerLeft + pxPer1mm) {
                    xPointerRight = xTouch1;
                } else {
                    xTouch1 = xPointerRight + pxPer1mm;
                }
            }
            if (isPointerLeftActive) {
                if (xTouch0 < xPointerRight - pxPer1mm) {
                    xPointerLeft = xTouch0;
                } else {
                    xTouch0 = xPointerRight - pxPer1mm;
                }
            }
        }
    }

    /**
     * Updates the area rectangle from touch and recomputes the length, width and area in both
     * units.
     */
    private void calculateAra(MotionEvent event) {
        invalidate();

        if (event.getPointerCount() == 2) {
            // Two fingers place opposite corners directly; the edges may cross, which the absolute
            // differences below tolerate.
            left = event.getX(0);
            top = event.getY(0);
            right = event.getX(1);
            bottom = event.getY(1);
        } else if (event.getPointerCount() == 1) {
            float delta, movementFactor;

            // x-axis
            if (Math.abs(event.getX() - left) < Math.abs(event.getX() - right)) {
                delta = Math.abs(event.getX() - leftPrev);
            } else if (Math.abs(event.getX() - left) > Math.abs(event.getX() - right)) {
                delta = Math.abs(event.getX() - rightPrev);
            } else {
                // A touch exactly between the edges gets delta 1, but neither branch below runs,
                // so no edge moves.
                delta = 1;
            }

            movementFactor = pxPer1mm;
            // The step is a fraction or multiple of one millimetre; for example, at 15.75 px per
            // mm a 3 px move gives a 7.875 px step in the direction of travel.
            movementFactor = getMovementFactor(delta, movementFactor);

            if (Math.abs(event.getX() - left) < Math.abs(event.getX() - right)) {
                if (event.getX() > leftPrev) {
                    left += movementFactor;
                } else if (event.getX() < leftPrev) {
                    left -= movementFactor;
                }

                leftPrev = event.getX();
            } else if (Math.abs(event.getX() - left) > Math.abs(event.getX() - right)) {
                if (event.getX() > rightPrev) {
                    right += movementFactor;
                } else if (event.getX() < rightPrev) {
                    right -= movementFactor;
                }
                rightPrev = event.getX();
            }

            // Horizontal edges are clamped to the usable ruler width between the margins.
            if (left < marginLeft) {
                left = marginLeft;
            }
            if (left > rulerLength + marginLeft) {
                left = rulerLength + marginLeft;
            }

            // Limit points to Screen Width
            if (right < marginLeft) {
                right = marginLeft;
            }
            if (right > rulerLength + marginLeft) {
                right = rulerLength + marginLeft;
            }


            //////////////////// Y Axis - top / bottom ///////////////////////
            movementFactor = pxPer1mmVertical;
            if (Math.abs(event.getY() - top) < Math.abs(event.getY() - bottom)) {
                delta = Math.abs(event.getY() - topPrev);
            } else if (Math.abs(event.getY() - top) > Math.abs(event.getY() - bottom)) {
                delta = Math.abs(event.getY() - bottomPrev);
            } else {
                delta = 1;
            }

            movementFactor = getMovementFactor(delta, movementFactor);

            if (Math.abs(event.getY() - top) < Math.abs(event.getY() - bottom)) {
                if (event.getY() > topPrev) {
                    top += movementFactor;
                } else if (event.getY() < topPrev) {
                    top -= movementFactor;
                }
                topPrev = event.getY();
            } else if (Math.abs(event.getY() - top) > Math.abs(event.getY() - bottom)) {
                if (event.getY() > bottomPrev) {
                    bottom += movementFactor;
                } else if (event.getY() < bottomPrev) {
                    bottom -= movementFactor;
                }
                bottomPrev = event.getY();
            }

            // Limit movement to screen bounds bottom/upper
            if (top < 0) {
                top = 0;
            }
            if (top > (rulerHeight)) {
                top = rulerHeight;
            }
            if (bottom < 0) {
                bottom = 0;
            }
            if (bottom > (rulerHeight)) {
                bottom = rulerHeight;
            }
        }

        // pxPerFractionInch × 16 equals pxPer1mm × 25.4, so this gives inches; for example, 500 px
        // at 10 px per mm is 5.0 cm and 1.97 inch.
        lengthCm = Math.abs(right - left) / pxPer1mm / 10;
        lengthCm = (float) Math.round(lengthCm * 100d) / 100;
        lengthInch = Math.abs(right - left) / pxPerFractionInch / fractionCountPerInch;
        lengthInch = (float) Math.round(lengthInch * 100d) / 100;

        // The width uses the vertical scales, which calibration leaves unchanged.
        widthCm = Math.abs(bottom - top) / pxPer1mmVertical / 10;
        widthCm = (float) Math.round(widthCm * 100) / 100;
        widthInch = Math.abs(bottom - top) / pxPerFInchVertical / fractionCountPerInch;
        widthInch = (float) Math.round(widthInch * 100) / 100;

        // Area multiplies the already rounded sides, for example 5.0 × 3.0 = 15.0 cm2, and is then
        // rounded again.
        areaCm2 = lengthCm * widthCm;
        areaCm2 = (float) Math.round(areaCm2 * 100) / 100;
        areaInch2 = lengthInch * widthInch;
        areaInch2 = (float) Math.round(areaInch2 * 100) / 100;
    }

    /**
     * Each move nudges the horizontal coefficient by the finger's horizontal movement and rebuilds
     * the horizontal scales at once; pointer pixel positions stay, so the shown length changes.
     */
    private void calibrate(MotionEvent event) {
        // The first move of a calibration keeps the current scale for cancelCalibration.
        if (!isCalibrationStarted) {
            pxPer1mmBeforeCalibration = pxPer1mm;
            isCalibrationStarted = true;
        }
        xCalibrate = event.getX(0);

        // Moves under 8 px since the last event adjust finely (0.001 once they exceed 0.1 px);
        // larger moves adjust by 0.01 once they exceed 1 px. Moving right increases the
        // coefficient; for example, 1.000 → 1.001 after a 3 px move to the right.
        if (Math.abs(xCalibrate - xCalibratePrev) < 8) {
            if (xCalibrate > xCalibratePrev + 0.1f) {
                coEffMMHorizontal += 0.001f;
            } else if (xCalibrate + 0.1f < xCalibratePrev) {
                coEffMMHorizontal -= 0.001f;
            }
        } else {
            if (xCalibrate > xCalibratePrev + 1) {
                coEffMMHorizontal += 0.01f;
            } else if (xCalibrate + 1 < xCalibratePrev) {
                coEffMMHorizontal -= 0.01f;
            }
        }

        // The coefficient is kept within 0.3 to 3 times the display value.
        if (coEffMMHorizontal < 0.3f) {
            coEffMMHorizontal = 0.3f;
        }
        if (coEffMMHorizontal > 3) {
            coEffMMHorizontal = 3;
        }

        pxPer1mm = pxPer1mmDefault * coEffMMHorizontal;
        pxPerFractionInch = pxPer1mm * 25.4f / fractionCountPerInch;

        // The next move is compared with this one; ACTION_DOWN sets the first reference.
        xCalibratePrev = xCalibrate;
    }

    /**
     * Keeps the current coefficient as the new baseline and saves it, so the next
     * setUpRulerConfigurations loads it again.
     */
    public void confirmCalibration() {
        isCalibrationStarted = false;
        pxPer1mmBeforeCalibration = pxPer1mm;
        pxPerFInchVertical = pxPer1mmVertical * 25.4f / fractionCountPerInch;

        // Save Coefficient in Shared Prefrences
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(getResources().getString(R.string.key_ruler_coefficient_1mm_horizontal), "" + coEffMMHorizontal);
        // commit writes synchronously before returning.
        editor.commit();

        invalidate();
    }

    /**
     * Restores the metric and inch scales and the coefficient from before the calibration.
     */
    public void cancelCalibration() {
        pxPer1mm = pxPer1mmBeforeCalibration;
        // The coefficient is recovered as a ratio; if no calibration move happened, the snapshot
        // is the last value set by setup, confirm or reset, so nothing changes.
        coEffMMHorizontal = pxPer1mm / pxPer1mmDefault;
        pxPerFractionInch = pxPer1mm * 25.4f / fractionCountPerInch;
        pxPerFInchVertical = pxPer1mmVertical * 25.4f / fractionCountPerInch;
        isCalibrationStarted = false;
        invalidate();
    }

    /**
     * Returns the horizontal scale to the display value in memory only; the saved coefficient
     * changes only when confirmCalibration runs.
     */
    public void resetCalibration() {
        coEffMMHorizontal = 1;
        pxPer1mm = pxPer1mmDefault;
        pxPer1mmBeforeCalibration = pxPer1mm;
        pxPerFractionInch = pxPer1mm * 25.4f / fractionCountPerInch;
        pxPerFInchVertical = pxPer1mmVertical * 25.4f / fractionCountPerInch;

        isCalibrationStarted = false;
        invalidate();
    }

    private float convertPxToMm(float px, Context context) {
        // applyDimension with COMPLEX_UNIT_MM gives the pixels in one millimetre from the display
        // metrics, so dividing converts pixels to millimetres.
        return px / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, context.getResources().getDisplayMetrics());
    }

    /**
     * The listener is called on each first-finger ACTION_DOWN; it may be null.
     */
    public void setRulerTouchListener(OnRulerTouchListener listener) {
        this.mListener = listener;
    }

    /**
     * Groups one pointer's x, top and bottom centres, held flag and touch rectangles; a new
     * instance starts released.
     */
    public class Pointer {
        public float x, yTop, yBottom;
        public boolean isActive;
        public Rect rectTop, rectBottom;

        public Pointer() {
            this.isActive = false;
        }
    }

    /**
     * Tests the finger at the action index (the one that just went down or up), truncated to whole
     * pixels, against either handle's rectangle.
     */
    private boolean isInBounds(Rect rect1, Rect rect2, MotionEvent event) {
        return rect1.contains((int) MotionEventCompat.getX(event, event.getActionIndex()), (int) MotionEventCompat.getY(event, event.getActionIndex())) ||
                rect2.contains((int) MotionEventCompat.getX(event, event.getActionIndex()), (int) MotionEventCompat.getY(event, event.getActionIndex()));
    }

    /**
     * Scales the step by the movement delta: under 2 px → a tenth, 2 to 4 → half, 4 to 5 → three
     * quarters, 5 to 6 → unchanged, 6 or more → doubled.
     */
    private float getMovementFactor(float delta, float movementFactor) {
        if (delta < 2) {
            movementFactor /= 10f;
        } else if (delta >= 2 && delta < 4) {
            movementFactor /= 2f;
        } else if (delta >= 4 && delta < 5) {
            movementFactor *= 3 / 4f;
        } else if (delta >= 5 && delta < 6) {
            // unchanged
        } else {
            movementFactor *= 2f;
        }
        return movementFactor;
    }
}
