/*
 * Reuses SeekBar's horizontal layout and drawing. It swaps width and height when sizing and
 * measuring, turns the canvas a quarter turn before drawing, and maps the touch height to progress
 * itself.
 */
package com.lanbevel.tools.compass.verticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged bottom (0) to top (max).
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped so the base bar lays out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // After the -90 rotation the drawing would land above the view; shifting by the height
        // brings it back and puts progress 0 at the bottom edge.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    /**
     * The horizontal bar only moves its thumb on a size change, so one is forced here.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Y is 0 at the top, so with max 100 and height 400, a touch at y=100 gives 100 -
                // 25 = 75.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                break;
        }
        return true;
    }
}
