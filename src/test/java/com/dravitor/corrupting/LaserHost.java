package com.dravitor.corrupting;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dravitor.corrupting.host.Launcher;
import com.lanbevel.camera.CameraSurfaceView;
import com.lanbevel.laserlevel.LibGDXMain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts ActivityMain under Robolectric the way the launcher does (the phone's
 * camera and sensors, the GL stand-ins) and plays the device's GL thread and touch screen.
 */
public class LaserHost {

    public final ActivityMain activity;
    private final GL10 gl;

    private LaserHost(ActivityMain activity, GL10 gl) {
        this.activity = activity;
        this.gl = gl;
    }

    /** A phone with a back camera and the sensors; the camera permission granted or not. */
    public static LaserHost start(boolean grantCamera) {
        // Must run before the activity is built, so it finds the camera, the sensors and the
        // permission on create.
        Launcher.phone(RuntimeEnvironment.getApplication(), grantCamera);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        LaserHost host = new LaserHost(activity, Launcher.surface(activity));
        ViewGroup preview = activity.findViewById(R.id.camera_preview);
        // surfaceCreated is called by hand on each camera view so it acts as if its surface
        // exists.
        for (int i = 0; i < preview.getChildCount(); i++) {
            if (preview.getChildAt(i) instanceof CameraSurfaceView) {
                CameraSurfaceView view = (CameraSurfaceView) preview.getChildAt(i);
                view.surfaceCreated(view.getHolder());
            }
        }
        // One frame, so the listener's create() has run when start returns.
        host.frames(1);
        return host;
    }

    public void frames(int count) {
        Launcher.frames(activity, gl, count);
    }

    public LibGDXMain game() {
        return (LibGDXMain) activity.getApplicationListener();
    }

    /** A field of the current libGDX screen, e.g. a value it shows. */
    public <T> T shown(String field) {
        return ReflectionHelpers.getField(game().getScreen(), field);
    }

    /** Touches the middle of a libGDX actor through the GL view, waiting until it is shown. */
    public void tap(Actor actor) {
        // Runs at most 200 frames for the actor to show, then taps in any case.
        for (int i = 0; i < 200 && !actor.isVisible(); i++) frames(1);
        // The actor's centre, taken from local to stage to screen pixels.
        Vector2 point = actor.getStage().stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        touch(MotionEvent.ACTION_DOWN, point);
        touch(MotionEvent.ACTION_UP, point);
    }

    /** One finger at a point of the GL view (screen pixels), then a frame. */
    public void touch(int action, Vector2 point) {
        long now = SystemClock.uptimeMillis();
        ((AndroidGraphics) activity.getGraphics()).getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, point.x, point.y, 0));
        frames(1);
    }

    /**
     * Runs UI-thread work that pauses libGDX (AndroidGraphics.pause waits for the GL thread) while
     * a GL thread draws frames.
     */
    public void withGlThread(Runnable uiWork) {
        final Thread ui = Thread.currentThread();
        final AtomicBoolean done = new AtomicBoolean();
        Thread glThread = new Thread(() -> {
            while (!done.get()) {
                // Draws only while the UI thread is in a timed wait inside AndroidGraphics.pause,
                // which is the frame that pause is waiting for.
                if (ui.getState() == Thread.State.TIMED_WAITING && java.util.Arrays.toString(ui.getStackTrace()).contains("AndroidGraphics.pause")) {
                    ((AndroidGraphics) activity.getGraphics()).onDrawFrame(gl);
                }
                // Otherwise yields, so the spin does not starve the UI thread.
                Thread.yield();
            }
        });
        glThread.start();
        try {
            uiWork.run();
        } finally {
            // Set in finally, so the GL thread stops even when uiWork throws.
            done.set(true);
            try {
                glThread.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs UI work posted during uiWork.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
