/*
 * Draggable circular marker whose setPosition stores the anchor point (x, y), places the drawn
 * circle and rebuilds a square hit area; onDraw paints from those fields. The touch helpers and
 * dispatchTouchEvent set the drag flag and call setPosition, so drawing and hit-testing follow the
 * last touch. Once touchUp has set isAddFinished, marker index 1 draws its circle three radii from
 * the anchor: to the right when rotation is 0, below it otherwise.
 */
package com.lanbevel.tools.imagemeasurement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("NewApi")
public class DragCircleView extends View {

	private Paint paint;

	public float x, y, circleX, circleY;
	public int radius;

	public float scaleX = 1.0f;
	public float scaleY = 1.0f;

	private boolean isDrag = false;
	public boolean isAddFinished = false;
	private Rect outRect = new Rect();

	public int index;

	public int rotation = 0;

	public DragCircleView(Context context, float left, float top, int index,
			int rotation) {
		super(context);
		this.index = index;

		// scaleX is still 1.0f when this runs, so radius is 30 and every three-radius offset and
		// hit-square half-side below is 90.
		radius = (int) (30.0f * scaleX);

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);

		x = left;
		y = top;

		if (index == 1 && isAddFinished) {
			circleX = left + radius * 3;
		} else {
			circleX = left;
		}

		this.rotation = rotation;

		circleY = top;

		// The hit square has side 6 * radius and is centered on the anchor; with radius 30, left
		// 100 and top 200 it spans (10, 110) to (190, 290).
		outRect.set((int) left - radius * 3, (int) top - radius * 3,
				(int) left + radius * 3, (int) top + radius * 3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// fill
		paint.setStyle(Paint.Style.FILL);

		// The color is chosen before the alpha is set because setColor also replaces the alpha,
		// and these color constants are fully opaque.
		if (isDrag == true) {
			paint.setColor(Color.YELLOW);
		} else {
			if (index == 1) {
				paint.setColor(Color.GREEN);
			} else {
				paint.setColor(Color.WHITE);
			}
		}

		// transparent
		paint.setAlpha(100);
		canvas.drawCircle(circleX, circleY, radius, paint);

		// border
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);

		// The border is drawn opaque over the same circle, so only the fill is translucent.
		paint.setAlpha(255);
		canvas.drawCircle(circleX, circleY, radius, paint);

		// drag
		if (isDrag == true) {
			// border
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			canvas.drawRect(outRect, paint);
		}

		paint.setColor(Color.GREEN);
	}

	public void setPosition(float left, float top) {
		x = left;
		y = top;

		// Example: index 1 after touch-up, radius 30, touch at (100, 200): rotation 0 puts the
		// circle at (190, 200), any other rotation at (100, 290).
		if (index == 1 && isAddFinished) {
			if (rotation == 0) {
				circleX = x + radius * 3;
				circleY = y;
			} else {
				circleX = x;
				circleY = y + radius * 3;
			}
		} else {
			circleX = x;
			circleY = y;
		}

		outRect.set((int) x - radius * 3, (int) y - radius * 3, (int) x
				+ radius * 3, (int) y + radius * 3);
	}

	public boolean isViewInBounds(int x, int y) {
		return outRect.contains(x, y);
	}

	public void touchDown(float left, float top) {
		isDrag = true;
		this.bringToFront();
		setPosition(left, top);
	}

	public void touchDragged(float left, float top) {
		isDrag = true;
		setPosition(left, top);
	}

	public void touchUp(float left, float top) {
		isDrag = false;
		isAddFinished = true;
		setPosition(left, top);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPosition(event.getX(), event.getY());
			this.bringToFront();
			break;
		case MotionEvent.ACTION_UP:
			this.bringToFront();
			setPosition(event.getX(), event.getY());
			isDrag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			setPosition(event.getX(), event.getY());
			isDrag = true;
			break;
		default:
			break;
		}
		// Returning false reports the event as not consumed; unlike touchUp, this path leaves
		// isAddFinished unchanged.
		return false;
	}
}
