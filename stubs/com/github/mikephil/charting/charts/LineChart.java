// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (the library is only on
// JitPack, which is not reachable here). Own code written from the callers in
// com.lanbevel.charts.ActivityChartLine: a View that draws each data set's line and circles scaled to
// the data, the labels and the description, selects the nearest point on a tap, pans and zooms.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Line chart of x/y entries. The data range fills the view inside a margin; drags move and pinches
 * zoom the plot; a tap reports the entry drawn nearest to it.
 */
public class LineChart extends View {

    private LineData mData;
    private final Description mDescription = new Description();
    private OnChartValueSelectedListener mSelectionListener;

    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;

    // Share of each y value drawn, animated from 0 to 1 by animateY
    private float mPhaseY = 1f;

    // Data bounds, and the zoom and pan applied on top of them
    private float mMinX, mMaxX, mMinY, mMaxY;
    private float mScaleX = 1f, mScaleY = 1f, mTransX = 0f, mTransY = 0f;

    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(12f * mDensity);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                selectNearest(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mDragEnabled) return false;
                mTransX -= distanceX;
                mTransY -= distanceY;
                invalidate();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Zoom about the fingers' focus point; without pinch zoom only the x axis scales
                mTransX = detector.getFocusX() - left() - (detector.getFocusX() - left() - mTransX) * factor;
                // The scale has no bounds in this stub; MPAndroidChart by default keeps it at 1 or
                // more, so the plot never zooms out past the data.
                mScaleX *= factor;
                // Without pinch zoom only x scales in this stub, while MPAndroidChart then scales
                // x and y separately.
                if (mPinchZoom) {
                    mTransY = detector.getFocusY() - top() - (detector.getFocusY() - top() - mTransY) * factor;
                    mScaleY *= factor;
                }
                invalidate();
                return true;
            }
        });
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    /** Grows the drawn y values from zero to their full size over the given milliseconds. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Shows the data, its bounds filling the view, with zoom and pan reset. */
    public void setData(LineData data) {
        mData = data;
        mMinX = mMinY = Float.MAX_VALUE;
        mMaxX = mMaxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                mMinX = Math.min(mMinX, e.getX());
                mMaxX = Math.max(mMaxX, e.getX());
                mMinY = Math.min(mMinY, e.getY());
                mMaxY = Math.max(mMaxY, e.getY());
            }
        }
        // One value on an axis gets a unit of room on each side
        if (mMinX >= mMaxX) { mMinX -= 1f; mMaxX += 1f; }
        if (mMinY >= mMaxY) { mMinY -= 1f; mMaxY += 1f; }
        mScaleX = mScaleY = 1f;
        mTransX = mTransY = 0f;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** A new bitmap of the chart as it is shown, on white; the caller owns (and recycles) it. */
    public Bitmap getChartBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) return false;
        if (mScaleEnabled) mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) mGestureDetector.onTouchEvent(event);
        return true;
    }

    private float left() {
        return 40f * mDensity;
    }

    private float top() {
        return 24f * mDensity;
    }

    private float pixelX(float x) {
        float width = getWidth() - left() - 16f * mDensity;
        return left() + (x - mMinX) / (mMaxX - mMinX) * width * mScaleX + mTransX;
    }

    private float pixelY(float y) {
        float height = getHeight() - top() - 32f * mDensity;
        return top() + (1f - (y * mPhaseY - mMinY) / (mMaxY - mMinY)) * height * mScaleY + mTransY;
    }

    private void selectNearest(float touchX, float touchY) {
        if (mSelectionListener == null) return;
        Entry nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        if (mData != null) {
            for (LineDataSet set : mData.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    double distance = Math.hypot(pixelX(e.getX()) - touchX, pixelY(e.getY()) - touchY);
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        nearest = e;
                    }
                }
            }
        }
        if (nearest == null) {
            mSelectionListener.onNothingSelected();
        } else {
            // This Highlight holds nothing and no highlight is drawn, unlike MPAndroidChart, whose
            // Highlight carries the selected x, y and data set index.
            mSelectionListener.onValueSelected(nearest, new Highlight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float bottom = getHeight() - 32f * mDensity;

        // Axes, with the y range written at the left
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(mDensity);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(left(), top(), left(), bottom, mPaint);
        canvas.drawLine(left(), bottom, getWidth() - 16f * mDensity, bottom, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        // With null data only the axes are drawn here, where MPAndroidChart writes its no-data
        // text.
        if (mData != null && !mData.getDataSets().isEmpty()) {
            canvas.drawText(String.valueOf(Math.round(mMaxY * 100f) / 100f), 2f * mDensity, top(), mPaint);
            canvas.drawText(String.valueOf(Math.round(mMinY * 100f) / 100f), 2f * mDensity, bottom, mPaint);

            float labelX = left();
            for (LineDataSet set : mData.getDataSets()) {
                drawDataSet(canvas, set);
                // Label of each line in its colour, along the top
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                canvas.drawText(set.getLabel(), labelX, 16f * mDensity, mPaint);
                labelX += mPaint.measureText(set.getLabel()) + 12f * mDensity;
            }
        }

        mPaint.setColor(Color.DKGRAY);
        mPaint.setStyle(Paint.Style.FILL);
        String description = mDescription.getText();
        canvas.drawText(description, getWidth() - 16f * mDensity - mPaint.measureText(description),
                getHeight() - 10f * mDensity, mPaint);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
        mPaint.setStyle(Paint.Style.STROKE);
        for (int i = 1; i < entries.size(); i++) {
            Entry from = entries.get(i - 1);
            Entry to = entries.get(i);
            canvas.drawLine(pixelX(from.getX()), pixelY(from.getY()), pixelX(to.getX()), pixelY(to.getY()), mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        float radius = set.getCircleRadius() * mDensity;
        for (Entry e : entries) {
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), radius, mPaint);
            if (set.isDrawCircleHole()) {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), radius / 2f, mPaint);
            }
        }
    }
}
