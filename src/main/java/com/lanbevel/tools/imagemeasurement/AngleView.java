/*
 * Draws an angle as three circles from DragCircleView, two red lines through circle 1, and the
 * rounded angle in degrees, in yellow, beside circle 1. Touches arrive through dispatchTouchEvent
 * and go to touchDown, touchDragged and touchUp. The first gesture creates all three circles at
 * the finger and stretches the angle out. It moves circles 1 and 2 together until the first arm
 * turns by more than 10 degrees, then moves circle 2 alone. After the first touchUp, isAngleAdded
 * stays true and each gesture drags one grabbed circle. onDraw calls update before drawing: update
 * counts frames for the slope test and recomputes angleMeasure from circle 0 and 2's x/y and
 * circle 1's circleX/circleY.
 */
package com.lanbevel.tools.imagemeasurement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AngleView extends View {

    /**
     * Index of the circle grabbed in touchDown. touchDragged moves only the circle with this
     * index.
     */
    private int idDraggedCircle = 0;
    private float scale = 1;

    /**
     * isAngleAdded turns true at the first touchUp and never turns false, so only the first
     * gesture builds the angle.
     */
    public boolean isAngleAdded = false;
    public boolean addAngleMeasurement = false;
    private boolean isSameSlope = true;
    /**
     * incTimer is true from the first ACTION_DOWN to its ACTION_UP. While it is set, timer counts
     * onDraw calls.
     */
    private boolean incTimer = false;
    private int timer = 0;
    public int rotationAngle = 0;

    /**
     * Both hold atan2 directions in degrees from circle 0 to circle 1. slope is the reference
     * taken at frame 10, and slopeDynamic is the current direction.
     */
    private float slope;
    private float slopeDynamic;

    private double point1X;
    private double point1Y;
    private double point2X;
    private double point2Y;
    private double fixedX;
    private double fixedY;
    public float angleMeasure;
    public boolean isDragging = false;
    private Context context;
    public List<DragCircleView> actors;
    private Paint paint;

    public AngleView(Context context, float x, float y, int colour) {

        super(context);
        setFocusable(true);
        this.context = context;

        actors = new ArrayList<DragCircleView>(3);
        // drawLines and drawAngleText set their own colours on this Paint before drawing,
        // overriding the colour passed in.
        this.paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colour);
        paint.setTextSize(36);
        paint.setStrokeWidth(4);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(10));
        paint.setAntiAlias(true);
        setFocusable(true);
    }

    private void addCircles(float x, float y) {

        // Creates circles with indices 0, 1 and 2 at one point, only while fewer than three exist.
        // Later calls add nothing.
        if (actors.size() < 3) {
            for (int i = 0; i < 3; i++) {
                DragCircleView dragIcon = new DragCircleView(context, x, y, i, rotationAngle);
                actors.add(dragIcon);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Updating first keeps the drawn text in step with the circles' current positions.
        update();

        drawLines(canvas);
        drawCircles(canvas);
        drawAngleText(canvas);
    }

    private void update() {

        if (incTimer) {
            timer++;
        }

        // Exactly the tenth counted frame captures the reference direction that touchDragged
        // compares against after frame 20.
        if (timer == 10) {
            slopeDynamic = getSlope();
            slope = slopeDynamic;
            System.out.println("AngleView initial slope " + slope);
        }

        if (actors.size() == 3) {

            point1X = actors.get(0).x;
            point1Y = actors.get(0).y;
            point2X = actors.get(2).x;
            point2Y = actors.get(2).y;
            fixedX = actors.get(1).circleX;
            fixedY = actors.get(1).circleY;

            angleMeasure = (float) angleBetween2Lines(point1X, point1Y, point2X, point2Y, fixedX, fixedY);

            // angleBetween2Lines returns a value from 0 to 360, and anything above 180 is folded
            // back. For example, 270 becomes 90.
            if (angleMeasure > 180) {
                angleMeasure = (360 - angleMeasure) % 360;
            }

            // Rounds to one decimal place. For example, 45.26 becomes 452.6, rounds to 453, then
            // divides to 45.3.
            angleMeasure = (float) (Math.round((angleMeasure * 10.0)) / 10.0);
        }
    }

    private void drawCircles(Canvas canvas) {

        if (actors != null && actors.size() > 0) {
            for (DragCircleView dragCircle : actors) {
                // Each circle takes this view's rotationAngle just before it is drawn.
                dragCircle.rotation = this.rotationAngle;
                dragCircle.draw(canvas);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        final int action = event.getAction();

        // Actions other than DOWN, MOVE and UP, such as CANCEL, are ignored. Returning false
        // leaves every event unconsumed.
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                touchDragged(event);
                break;

            case MotionEvent.ACTION_UP:
                touchUp(event);
                break;
        }

        return false;
    }

    public boolean touchDown(MotionEvent event) {

        // Once the angle exists, the first circle whose bounds hold the point is grabbed. A touch
        // outside all circles starts no drag.
        if (isAngleAdded) {
            for (DragCircleView dragIcon : actors) {
                System.out.println("AngleView touchDown event");
                if (dragIcon.isViewInBounds((int) event.getX(), (int) event.getY())) {
                    dragIcon.touchDown(event.getX(), event.getY());
                    idDraggedCircle = dragIcon.index;
                    isDragging = true;
                    break;
                }
            }
        } else {
            addCircles(event.getX(), event.getY());
            incTimer = true;
        }

        return true;
    }

    public void touchDragged(MotionEvent event) {

        final float x = event.getX();
        final float y = event.getY();

        if (isAngleAdded) {
            System.out.println("MOVING ALL");

            for (DragCircleView dragIcon : actors) {
                // The finger must stay inside the grabbed circle's bounds. A move that leaves them
                // stops moving the circle until the finger comes back.
                if (dragIcon.isViewInBounds((int) event.getX(), (int) event.getY()) && dragIcon.index == idDraggedCircle) {
                    dragIcon.touchDragged(x, y);
                    break;
                }
            }
        } else {

            int actorsSize = actors.size();
            if (actorsSize >= 2) {
                System.out.println("Timer " + timer);
                // After about twenty frames the arm's direction is compared with the reference; a
                // change over 10 degrees, taken the short way round, frees circle 2 from circle 1,
                // so the drag bends the angle.
                if (timer > 20) {
                    slopeDynamic = getSlope();
                    System.out.println("Slope DYNAMIC " + slopeDynamic);
                    // Example: slope 170 and slopeDynamic -175 give (345 + 540) % 360 = 165, then
                    // 165 - 180 = -15. The magnitude is 15, above 10, so the slope counts as
                    // different.
                    if (Math.abs((slope - slopeDynamic + 540) % 360 - 180) > 10f) {
                        System.out.println("Different slope");
                        isSameSlope = false;
                    } else {
                        System.out.println("Same slope");
                        isSameSlope = true;
                    }
                    System.out.println("Slope1 " + slope + ", slope2 " + slopeDynamic);
                }

                // With the same slope, vertex and end follow the finger together and stretch the
                // first arm. With a different slope, only the end moves and the second arm forms.
                if (isSameSlope) {
                    actors.get(1).setPosition(x, y);
                    actors.get(2).setPosition(x, y);
                } else {
                    actors.get(2).setPosition(x, y);
                    System.out.println("Moving ONLY 3");
                }
            }
        }
    }

    /**
     * Resetting here makes the next gesture grab an existing circle and restarts the slope test in
     * the same-slope state.
     */
    public void touchUp(MotionEvent event) {

        boolean released = false;
        for (DragCircleView dragIcon : actors) {
            // Every circle is marked finished; only the first one under the finger takes the
            // release.
            dragIcon.isAddFinished = true;
            if (!released && dragIcon.isViewInBounds((int) event.getX(), (int) event.getY())) {
                dragIcon.touchUp(event.getX(), event.getY());
                released = true;
            }
        }

        addAngleMeasurement = false;
        isAngleAdded = true;
        isSameSlope = true;
        incTimer = false;
        isDragging = false;
    }

    private float getSlope() {

        // Direction in degrees from circle 0 to circle 1, between -180 and 180, with y growing
        // downward. For example, a vertex straight to the right gives 0 and one straight below
        // gives 90.
        return (float) Math.toDegrees(Math.atan2(actors.get(1).circleY - actors.get(0).y, actors.get(1).circleX - actors.get(0).x));
    }

    public double angleBetween2Lines(double point1X, double point1Y,
                                     double point2X, double point2Y, double fixedX, double fixedY) {

        // Example: with the vertex at (0,0), p1 (10,0) gives 0° and p2 (0,10) gives 90°. The
        // difference is -90, returned as 90.
        double angle1 = Math.atan2(point1Y - fixedY, point1X - fixedX);
        double angle2 = Math.atan2(point2Y - fixedY, point2X - fixedX);

        double deltaAngle = Math.toDegrees(angle1 - angle2);

        if (deltaAngle < 0) {
            deltaAngle = deltaAngle * -1;
        }

        return deltaAngle;
    }

    private void drawLines(Canvas canvas) {

        if (actors != null) {
            paint.setColor(Color.RED);
            // Two circles draw one arm. Three draw both arms, meeting at circle 1's
            // circleX/circleY.
            if (actors.size() == 2) {
                canvas.drawLine(actors.get(0).x, actors.get(0).y, actors.get(1).circleX, actors.get(1).circleY, paint);
            }

            if (actors.size() == 3) {
                canvas.drawLine(actors.get(0).x, actors.get(0).y, actors.get(1).circleX, actors.get(1).circleY, paint);
                canvas.drawLine(actors.get(1).circleX, actors.get(1).circleY, actors.get(2).x, actors.get(2).y, paint);
            }
        }
    }

    private void drawAngleText(Canvas canvas) {

        if (actors.size() == 3) {
            paint.setColor(Color.YELLOW);
            // The text is rotated about the vertex and offset 30 px right and 15 × scale down from
            // it. save and restore keep the rotation from reaching later drawing.
            canvas.save();
            canvas.rotate(this.rotationAngle, actors.get(1).circleX,
                    actors.get(1).circleY);
            canvas.drawText(angleMeasure + "\u00B0",
                    actors.get(1).circleX + 30, actors.get(1).circleY + 15
                            * scale, paint);
            canvas.restore();
        }
    }
}
