package com.libs.gallery.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView with pinch zoom and pan. At the fitted size it reports that it cannot scroll, so a
 * ViewPager around it takes horizontal swipes; once zoomed it pans until an edge of the image is
 * reached.
 */
public class TouchImageView extends AppCompatImageView {
    /**
     * Four times the fitted size.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Zoom relative to the fitted image: 1 is not zoomed.
     */
    private float mScale = 1f;
    /**
     * Last touch point, so each move pans by the distance since the previous event.
     */
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Scales about the focus point, keeping the zoom between the fitted size and MAX_SCALE. Back at
     * the fitted size the view returns to its fitted scale type.
     */
    private void zoom(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        // On the first zoom the fitted matrix is copied, so zooming starts from what is shown.
        if (getScaleType() != ScaleType.MATRIX) {
            mMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // Example: scale 3 with factor 2 gives 6, clamped to 4, so the matrix is scaled by 4/3.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        mMatrix.postScale(newScale / mScale, newScale / mScale, focusX, focusY);
        mScale = newScale;
        // The clamp returns exactly 1f, so this equality holds. FIT_CENTER drops the matrix, and
        // the next zoom copies it again.
        if (mScale == 1f) {
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        keepInView();
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so pinch and pan share one stream.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch, which the pager must not take for a swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // No panning at the fitted size, and none during a pinch, whose focus already
                // moves the image.
                if (mScale > 1f && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                    setImageMatrix(mMatrix);
                }
                // Updated even when not panning, so the first pan after a pinch does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Returning true keeps move events coming after the down.
        return true;
    }

    /**
     * Pans can move the image only as far as its edges; an image smaller than the view is centred.
     */
    private void keepInView() {
        RectF rect = getImageRect();
        // Example: view 1000 wide, image 1500 wide at left 100 gives dx -100, so the left edge
        // returns to 0. An image 800 wide at left 50 gives dx 50, centring it.
        float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
                : Math.min(0, -rect.left) + Math.max(0, getWidth() - rect.right);
        float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
                : Math.min(0, -rect.top) + Math.max(0, getHeight() - rect.bottom);
        mMatrix.postTranslate(dx, dy);
    }

    private RectF getImageRect() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    /**
     * A ViewPager asks this before it takes a drag: only a zoomed image with room left towards the
     * drag keeps it.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mScale <= 1f || getDrawable() == null) {
            return false;
        }
        RectF rect = getImageRect();
        // One pixel of slack absorbs float rounding at the edges.
        return direction < 0 ? rect.left < -1 : rect.right > getWidth() + 1;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A new image starts at the fitted size.
        mScale = 1f;
        setScaleType(ScaleType.FIT_CENTER);
        super.setImageDrawable(drawable);
    }
}
