/*
 * Lets the user mark an angle with one press and drag. The first touch spawns three draggable
 * circles at the finger, and the drag pulls out the arms. On every frame, act turns the circles'
 * centres into angleMeasured. While dragging, circles 1 and 2 move together until the drag turns
 * away from a baseline direction taken after 20 frames; after that, circle 1 stays put as the
 * vertex and only circle 2 follows. The circles' origin fields hold their centre points, not local
 * pivots, and the owner paints everything through drawCircles and drawLines.
 */
package com.lanbevel.laserlevel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class ActorCustomAngle
        extends Actor
        implements Disposable {

    /**
     * Nothing in this class clears this once touchUp sets it, so later touches and drags are
     * ignored.
     */
    public boolean isAngleAdded = false;
    public boolean addAngleMeasurement = false;

    /**
     * True while circles 1 and 2 both follow the finger; false once the drag has turned, which
     * leaves circle 1 as the vertex.
     */
    private boolean isSameSlope = true;
    private double x1, x2, y1, y2, fixedX, fixedY;
    /**
     * Both are degrees in (-180, 180] from circle 0 toward circle 1: slope is the baseline taken
     * at frame 20, and slopeDynamic is the value at the latest drag event.
     */
    private float slope, slopeDynamic;

    private boolean incTimer = false;
    /**
     * Counts act frames after the first touch: the baseline is taken at 20, and turn checks start
     * above 30.
     */
    private int timer = 0;

    private Array<ActorDraggableCircle> circleActors = new Array<>(3);

    public float angleMeasured;

    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Only the first touch creates circles, and incTimer starts the frame count that act uses
        // to time the baseline.
        if(!isAngleAdded) {
            addCircles(x, y);
            incTimer = true;
        }

        return true;
    }

    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        if (!isAngleAdded) {
            if(circleActors.size >= 2) {
                // The first 30 frames skip the check, so the baseline from frame 20 always exists
                // before any comparison.
                if (timer > 30) {
                    slopeDynamic = getSlope();

                    // Once the drag direction drifts more than 3 degrees from the baseline, the
                    // vertex stays put and only circle 2 follows the finger. The difference is
                    // taken the short way round, so 179 and -179 are 2 degrees apart.
                    if (Math.abs((slope - slopeDynamic + 540) % 360 - 180) > 3) {
                        isSameSlope = false;
                    } else {
                        System.out.println("Same slope");
                        isSameSlope = true;
                    }
                }

                // Each moved circle gets its corner half its size below and left of the finger, so
                // it is centred there, and its origin records the finger point that act and
                // drawLines read as the centre.
                if (isSameSlope) {
                    circleActors.get(1).setPosition(x - circleActors.first().getWidth() / 2, y - circleActors.first().getHeight() / 2);
                    circleActors.get(2).setPosition(x - circleActors.first().getWidth() / 2, y - circleActors.first().getHeight() / 2);

                    circleActors.get(1).setOriginX(x);
                    circleActors.get(2).setOriginX(x);
                    circleActors.get(1).setOriginY(y);
                    circleActors.get(2).setOriginY(y);
                } else {
                    circleActors.get(2).setPosition(x - circleActors.first().getWidth() / 2, y - circleActors.first().getHeight() / 2);

                    circleActors.get(2).setOriginX(x);
                    circleActors.get(2).setOriginY(y);
                }
            }
        }
    }

    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // Marks the angle as placed, which locks out touchDown and touchDragged, and stops the
        // frame count.
        addAngleMeasurement = false;
        isAngleAdded = true;
        isSameSlope = true;
        incTimer = false;
    }

    /**
     * Returns the unsigned angle at (fixedX, fixedY) between the rays to the two points, folded
     * into 0..180. For example, rays at 170 and -170 degrees differ by 340, which folds to 20, and
     * rays at 0 and 90 give -90, which is made positive as 90.
     */
    public double angleBetween2Lines(double x1, double y1, double x2, double y2, double fixedX, double fixedY) {
        double angle1 = Math.atan2(y1 - fixedY, x1 - fixedX);
        double angle2 = Math.atan2(y2 - fixedY, x2 - fixedX);
        double angleD = Math.toDegrees(angle1 - angle2);
        if (angleD < 0)
            angleD *= -1;
        if (angleD > 180)
            angleD = 360 - angleD;
        return angleD;
    }

    private void addCircles(float x, float y) {
        // The size check stops a repeat call from stacking a second set. All three circles start
        // on the touch point, so the arms begin with zero length, and the actor must already be on
        // a stage.
        if(circleActors.size < 3) {
            for (int i = 0; i < 3; i++) {
                // Id 1 becomes the vertex, which ActorDraggableCircle colours lime.
                ActorDraggableCircle actor = new ActorDraggableCircle(x, y, i);
                actor.setOriginX(x);
                actor.setOriginY(y);
                circleActors.add(actor);
                getStage().addActor(actor);
            }
        }
    }

    private float getSlope() {
        // Uses corner positions rather than origins; all circles share one size, so this direction
        // equals the one between their centres.
        return MathUtils.atan2(circleActors.get(1).getY() - circleActors.get(0).getY(), circleActors.get(1).getX() - circleActors.get(0).getX()) * MathUtils.radiansToDegrees;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        System.out.println("ActorAngle draw batch " + batch);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if(incTimer)
            timer ++;
        // The baseline is taken once, on the twentieth frame after the first touch, after the drag
        // has had time to move circle 1 away from circle 0.
        if(timer == 20)
            slope = getSlope();

        // Circle 1 is the vertex, and circles 0 and 2 end the two arms. This runs on every frame,
        // also after the angle is placed, so a circle dragged later through its own listener keeps
        // the value current.
        if(circleActors.size == 3) {
            //Calculate the angles of 3 points.
            x1 = circleActors.get(0).getOriginX();
            y1 = circleActors.get(0).getOriginY();
            x2 = circleActors.get(2).getOriginX();
            y2 = circleActors.get(2).getOriginY();
            fixedX = circleActors.get(1).getOriginX();
            fixedY = circleActors.get(1).getOriginY();
            angleMeasured = (float) angleBetween2Lines(x1, y1, x2, y2, fixedX, fixedY);
        }
    }

    public void addAngleMeasurement() {
        addAngleMeasurement = true;
    }

    public void drawCircles(SpriteBatch batch) {
        if(circleActors != null && circleActors.size > 0) {
            // Each circle is drawn from its sprite, so the batch must already be begun by the
            // caller.
            for (ActorDraggableCircle actor : circleActors) {
                actor.draw(batch);
            }
        }
    }

    public void drawLines(ShapeRenderer shapeRenderer) {
        shapeRenderer.setColor(Color.RED);

        if(circleActors.size == 2) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.rectLine(circleActors.first().getOriginX(), circleActors.first().getOriginY(), circleActors.get(1).getOriginX(), circleActors.get(1).getOriginY(), 3);
            shapeRenderer.end();
        } else if(circleActors.size == 3) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.rectLine(circleActors.first().getOriginX(), circleActors.first().getOriginY(), circleActors.get(1).getOriginX(), circleActors.get(1).getOriginY(), 3);
            shapeRenderer.rectLine(circleActors.get(1).getOriginX(), circleActors.get(1).getOriginY(), circleActors.get(2).getOriginX(), circleActors.get(2).getOriginY(), 3);
            shapeRenderer.end();
        }
    }

    public void measureAngle() {
    }

    @Override
    public void dispose() {
        // Each circle only removes itself from the stage; the list keeps its entries.
        for(ActorDraggableCircle actor : circleActors)
            actor.dispose();
    }
}
