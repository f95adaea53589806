/*
 * Builds the help screen under Robolectric and checks its tabs: their count and titles, the sensor
 * list with each sensor's last reported accuracy, and an app tile that opens a store page. showTab
 * turns the pager to a tab and lets the fragment's view be created. It then lays the tab's
 * RecyclerView out at 480 by 800 so the rows have view holders to read. Sensors come from
 * Robolectric's sensor manager shadow and are registered before the activity starts.
 */
package com.telmeza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravitor.corrupting.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityInfoTest {

    /** Shows the tab at the given position and returns the RecyclerView it holds. */
    private static RecyclerView showTab(ActivityInfo activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Without smooth scrolling the page becomes current at once; idling the looper then lets
        // the fragment work run, so getView returns a view.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter())
                .getItem(position).getView().findViewById(R.id.recyclerView);
        // Measure and layout are done by hand because, without a layout pass,
        // findViewHolderForAdapterPosition finds no holders.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void helpScreenShowsFourTabs() {
        ActivityInfo activity = Robolectric.setupActivity(ActivityInfo.class);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);

        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Usage", "About", "Sensors", "Apps"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
    }

    @Test
    public void sensorTabListsSensorsWithLastAccuracy() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowManager = shadowOf(sensorManager);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(gravity).setName("Test gravity");
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(light).setName("Test light");
        // Registered before setupActivity so the sensor tab lists both sensors.
        shadowManager.addSensor(gravity);
        shadowManager.addSensor(light);

        ActivityInfo activity = Robolectric.setupActivity(ActivityInfo.class);
        RecyclerView list = showTab(activity, 2);
        // Events are sent after the tab is shown, so the tab must be listening by then. Light
        // reports high and gravity reports low, in the opposite order to registration.
        shadowManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(light).setValues(new float[]{100f})
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
        shadowManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gravity).setValues(new float[]{0f, 0f, 9.8f})
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_LOW).build());
        shadowOf(Looper.getMainLooper()).idle();
        // Lays out again so rows rebound after the accuracy changes show the new text.
        list.layout(0, 0, 480, 800);

        // Keying by sensor name makes the check independent of row order.
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.put(((TextView) row.findViewById(R.id.tvSensorName)).getText().toString(),
                    ((TextView) row.findViewById(R.id.tvSensorAccuracy)).getText().toString());
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("Test gravity", "Low");
        expected.put("Test light", "High");
        assertEquals(expected, rows);
    }

    @Test
    public void tappingAppTileOpensItsStorePage() {
        ActivityInfo activity = Robolectric.setupActivity(ActivityInfo.class);
        RecyclerView list = showTab(activity, 3);

        // Position 1 is the second tile; its store page is identified by the id query parameter of
        // the started intent.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mene.btss.flenface", intent.getData().getQueryParameter("id"));
    }
}
