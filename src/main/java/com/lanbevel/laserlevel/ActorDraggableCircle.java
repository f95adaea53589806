/*
 * A 100-by-100 circle marker that keeps a sprite in step with its actor bounds and can be dragged
 * on its own. A stage pass paints nothing for it; the owner calls draw(Batch) instead. While
 * dragged it turns yellow, sits 100 units to one side of the finger, and stores its centre in the
 * origin, where ActorCustomAngle reads it.
 */
package com.lanbevel.laserlevel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Disposable;
import com.lanbevel.laserlevel.ui.AssetManager;

public class ActorDraggableCircle
        extends Actor
        implements Disposable {

    private Sprite sprite;

    public ActorDraggableCircle(final float x, final float y, final int id) {

        // The atlas must already be loaded, which LibGDXMain.create does through
        // AssetManager.load.
        sprite = new Sprite(AssetManager.atlas.findRegion("circle_indicator"));
        sprite.setSize(100, 100);
        sprite.setPosition(
                x - sprite.getWidth() / 2,
                y - sprite.getHeight() / 2);
        setBounds(sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight());

        // Id 1 marks the angle's vertex and stays lime while at rest.
        if(id == 1) {
            sprite.setColor(Color.LIME);
        }

        addListener(new DragListener() {
            // Returning true is what lets this listener receive the drag that follows.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);

                // Offset the circle 100 units horizontally, toward the other half of the screen;
                // the finger's stage x is getX() + x.
                float xCircle = getX() + x < LibGDXMain.SCREEN_WIDTH / 2 ? x + 100 : x - 100;

                // x and y are local to the actor, so moving by the local point minus half the size
                // centres the circle on the offset point. For example, a touch at local (30, 70)
                // in the left half gives xCircle 130 and moveBy(80, 20), which puts the centre 100
                // units right of the finger.
                moveBy(xCircle - getWidth()/2, y - getHeight()/2);
                sprite.setPosition(getX(), getY());
                sprite.setColor(Color.YELLOW);
                setBounds(getX(), getY(), getWidth(), getHeight());
                // The origin is set to the centre in parent coordinates, the same convention
                // ActorCustomAngle writes.
                setOrigin(getX() + getWidth()/2, getY() + getHeight()/2);

            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                sprite.setColor(Color.WHITE);

                if(id == 1) {
                    sprite.setColor(Color.LIME);
                }
            }
        });
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);

        // Keep the drawn sprite in sync with the actor
        sprite.setPosition(getX(), getY());
        sprite.setOriginCenter();

        setBounds(getX(), getY(), getWidth(), getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    public void draw(Batch batch) {
        sprite.draw(batch);
    }

    @Override
    public void dispose() {
        // The texture behind the atlas region is shared with the other circles and freed by
        // AssetManager.dispose, so the circle only leaves its stage.
        remove();
    }
}
