package com.lanbevel.tools.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.lanbevel.tools.compass.math.Matrix4;

/**
 * Transparent overlay that draws the horizon ring with its compass points as seen by the device,
 * in perspective (field of view along the longer side) or orthographic projection (radius = scale
 * times the shorter side). Each rotation also derives the device orientation into
 * mDerivedDeviceOrientation: azimuth, pitch, roll in degrees.
 */
public class OverlayView extends View {
    private static final String[] POINTS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /**
     * Index 0 is azimuth, 1 pitch and 2 roll, in degrees, overwritten in place on each rotateView.
     */
    public float[] mDerivedDeviceOrientation = new float[3];

    private final OrientationCalculator mOrientationCalculator = new SensorOrientationCalculator();
    private final int mDisplayRotation;
    private Matrix4 mRotationMatrix = new Matrix4();
    private boolean mPerspectiveProjection = false;
    private float mFOV = 120f;
    private float mOrthographicScale = 0.45f;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mPoint = new float[2];

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here, so a display rotation after construction is not seen by this view.
        mDisplayRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        mLinePaint.setColor(Color.GREEN);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(3f);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 18 scaled by density, so the size matches on every screen: 54 px at density 3.
        mTextPaint.setTextSize(18f * getResources().getDisplayMetrics().density);
    }

    public void setPerspectiveProjection(boolean perspective) {
        mPerspectiveProjection = perspective;
        invalidate();
    }

    public void setFOV(float fov) {
        mFOV = fov;
        invalidate();
    }

    public void setOrthograhicScale(float scale) {
        mOrthographicScale = scale;
        invalidate();
    }

    /**
     * Keeps the matrix, derives the orientation from it at once, then redraws.
     */
    public void rotateView(Matrix4 rotationMatrix) {
        mRotationMatrix = rotationMatrix;
        mOrientationCalculator.getOrientation(rotationMatrix, mDisplayRotation, mDerivedDeviceOrientation);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (!mPerspectiveProjection) {
            canvas.drawCircle(cx, cy, mOrthographicScale * Math.min(getWidth(), getHeight()), mLinePaint);
        }
        float lastX = 0, lastY = 0;
        boolean lastVisible = false;
        // Steps of 5 degrees give 73 points; 360 repeats 0 so the ring closes.
        for (int az = 0; az <= 360; az += 5) {
            double a = Math.toRadians(az);
            boolean visible = project((float) Math.sin(a), (float) Math.cos(a), cx, cy);
            // A segment needs both ends visible, so the ring breaks where it passes behind the
            // device.
            if (visible && lastVisible) {
                canvas.drawLine(lastX, lastY, mPoint[0], mPoint[1], mLinePaint);
            }
            // A compass point every 45 degrees; az < 360 stops N being drawn twice, and az / 45
            // runs 0..7.
            if (visible && az % 45 == 0 && az < 360) {
                canvas.drawText(POINTS[az / 45], mPoint[0], mPoint[1] - mTextPaint.getTextSize() / 2, mTextPaint);
            }
            lastX = mPoint[0];
            lastY = mPoint[1];
            lastVisible = visible;
        }
        // A crosshair 40 px across at the centre, drawn with the text paint.
        canvas.drawLine(cx - 20, cy, cx + 20, cy, mTextPaint);
        canvas.drawLine(cx, cy - 20, cx, cy + 20, mTextPaint);
    }

    /**
     * Projects the horizontal world direction (east, north) into mPoint. The matrix maps device to
     * world, so its transpose gives device coordinates; the camera looks along the device's -z.
     * In perspective, returns false for a point behind the device; the orthographic view shows
     * every point, as a map does.
     */
    private boolean project(float east, float north, float cx, float cy) {
        float[] m = mRotationMatrix.val;
        // A horizon direction has no vertical part, so each device coordinate needs only two
        // terms.
        float x = m[0] * east + m[4] * north;
        float y = m[1] * east + m[5] * north;
        float z = m[2] * east + m[6] * north;
        if (mPerspectiveProjection) {
            // Focal length in pixels is half the longer side over tan(FOV / 2): 1920 px at 120
            // degrees gives 960 / 1.732 ≈ 554.
            float f = (Math.max(getWidth(), getHeight()) / 2f) / (float) Math.tan(Math.toRadians(mFOV) / 2);
            // z >= 0 is beside or behind the camera, and z = 0 would also divide by zero.
            if (z >= 0) return false;
            mPoint[0] = cx + f * x / -z;
            // Subtracted because screen y grows downward.
            mPoint[1] = cy - f * y / -z;
        } else {
            // The same radius as the circle drawn in onDraw, so with the device lying flat the
            // horizon falls on that circle.
            float r = mOrthographicScale * Math.min(getWidth(), getHeight());
            mPoint[0] = cx + r * x;
            mPoint[1] = cy - r * y;
        }
        return true;
    }
}
