/*
 * Draws a draggable circular marker that follows touches. setPosition is the single place that
 * moves the centre fields and a square hit area and then redraws. dispatchTouchEvent handles the
 * raw events itself, while touchDown, touchDragged and touchUp let another class drive the same
 * moves, and touchUp also sets isAddFinished. The fill turns yellow and the hit square is outlined
 * only while a drag is in progress.
 */
package com.lanbevel.tools.ruler.rulerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class DragCircleView extends View{
	
	public float scaleX = 1;
	public float scaleY = 1;
    private boolean isDrag = false;
    public boolean isAddFinished = false;
    /**
     * The hit area extends three radii from the centre on each side. With radius 30 and centre
     * (100,100) it spans (10,10) to (190,190).
     */
    private Rect outRect = new Rect();
    /**
     * Computed once, at construction, while scaleX is still 1, which gives 30; changing scaleX
     * later does not resize the circle.
     */
    public int radius = (int)( 30 * scaleX);
    private Paint paint = new Paint();
    public float x;
    public float y;
    public float circleX;
    public float circleY;

    public DragCircleView(Context context, float x, float y) {
        super(context);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);

        this.x = x;
        this.y = y;
        circleX = x;
        circleY = y;
        // Touch area spans three radii around the centre
        outRect.set((int) x - radius*3, (int) y - radius*3, (int) x + radius*3, (int) y + radius*3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        if (isDrag) {
            paint.setColor(Color.YELLOW);
        } else {
            paint.setColor(Color.WHITE);
        }
        // Alpha 100 of 255 lets content behind the fill show through. It is set after setColor
        // because setColor also resets alpha.
        paint.setAlpha(100);
        canvas.drawCircle(circleX, circleY, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        // Restores full opacity for the outline and the hit square.
        paint.setAlpha(255);
        canvas.drawCircle(circleX, circleY, radius, paint);
        
        if(isDrag){
        	paint.setStyle(Paint.Style.STROKE);
        	paint.setColor(Color.BLACK);
        	canvas.drawRect(outRect, paint);
        }
        
        paint.setColor(Color.GREEN);
    }

    /**
     * The circle and the hit square both follow the new position, and the view is redrawn.
     */
    public void setPosition(float x, float y) {
    	this.x = x;
    	this.y = y;
    	circleX = this.x;
    	circleY = this.y;
        outRect.set((int) this.x - radius*3, (int) this.y - radius*3, (int) this.x + radius*3, (int) this.y + radius*3);
        invalidate();
    }

    public boolean isViewInBounds(float x, float y) {
        // Coordinates are truncated to int, and Rect.contains includes the left and top edges but
        // excludes the right and bottom.
        return outRect.contains((int)x, (int)y);
    }

    public void touchDown(float x, float y) {
        isDrag = true;
        bringToFront();
        setPosition(x, y);
    }

    public void touchDragged(float x, float y) {
        isDrag = true;
        setPosition(x, y);
    }

    public void touchUp(float x, float y) {
        isDrag = false;
        // isAddFinished is set here and never cleared in this class.
        isAddFinished = true;
        setPosition(x, y);
    }

/**
 * Returning true consumes the gesture, so its move and up events reach the view.
 */
@SuppressLint("NewApi") @Override
public boolean dispatchTouchEvent(MotionEvent event) {
	
    switch (event.getAction()) {
    
case MotionEvent.ACTION_DOWN:
		Toast.makeText(this.getContext(), "ANLE TOUCHED", Toast.LENGTH_SHORT).show();
            
		// On touch-down the circle jumps straight to the finger rather than keeping an offset.
		setPosition(event.getX(), event.getY());
            this.bringToFront();
        break;
case MotionEvent.ACTION_UP:
            this.bringToFront();
            setPosition(event.getX(), event.getY());
            isDrag =false;
    break;
case MotionEvent.ACTION_MOVE:
	    	setPosition(event.getX(), event.getY());
	    	isDrag = true;
    	break;
    }
    return true;
    }
}
