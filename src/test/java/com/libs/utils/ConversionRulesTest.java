package com.libs.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.libs.sensors.SensorFilters;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The number rules the screens show and filter their readings with.
 */
public class ConversionRulesTest {

    @Test
    public void roundsToTheGivenDecimalPlaces() {
        // A delta of 0 asks for exact float equality. Halves round away from the lower value: 12.5
        // to 0 places gives 13.
        assertEquals(12.4f, ConversionUtils.getDecimalPlaceFloat(1, 12.37f), 0f);
        assertEquals(13f, ConversionUtils.getDecimalPlaceFloat(0, 12.5f), 0f);
        assertEquals(-1.23f, ConversionUtils.getDecimalPlaceFloat(2, -1.234f), 0f);
    }

    @Test
    public void inchFractionsAreReducedSixteenths() {
        // f receives {whole, numerator, denominator}. It is reused, so every call must overwrite
        // all three.
        int[] f = new int[3];
        ConversionUtils.convertInchFractions(2.5f, f);
        assertArrayEquals(new int[]{2, 1, 2}, f);
        ConversionUtils.convertInchFractions(0.75f, f);
        assertArrayEquals(new int[]{0, 3, 4}, f);
        ConversionUtils.convertInchFractions(1.06f, f);
        // 0.06 × 16 = 0.96 sixteenths, which rounds to 1/16.
        assertArrayEquals(new int[]{1, 1, 16}, f);
        // 1.98 rounds up to the next whole inch: no fraction, denominator 1.
        ConversionUtils.convertInchFractions(1.98f, f);
        assertArrayEquals(new int[]{2, 0, 1}, f);
        // Under one inch the value never rounds up to a whole inch.
        ConversionUtils.convertInchFractions(0.98f, f);
        // 0.98 × 16 = 15.68 sixteenths, held at 15/16 instead of becoming 1".
        assertArrayEquals(new int[]{0, 15, 16}, f);
    }

    @Test
    public void rulerStringMatchesTheRulerView() {
        int[] f = new int[3];
        assertEquals("2 1/2\"", ConversionUtils.getFormattedRulerString("inch", true, 2.5f, f));
        assertEquals("3/4\"", ConversionUtils.getFormattedRulerString("inch", true, 0.75f, f));
        assertEquals("15/16\"", ConversionUtils.getFormattedRulerString("inch", true, 0.98f, f));
        assertEquals("3\"", ConversionUtils.getFormattedRulerString("inch", true, 3f, f));
        // Without fractions, the value has one decimal and the unit name follows with no space.
        assertEquals("2.5inch", ConversionUtils.getFormattedRulerString("inch", false, 2.5f, f));
        // For cm the fraction flag changes nothing.
        assertEquals("3.0cm", ConversionUtils.getFormattedRulerString("cm", true, 3f, f));
    }

    @Test
    public void filtersSmoothReadings() {
        // 10 + 0.15 × (12 − 10) = 10.3.
        assertEquals(10.3f, SensorFilters.lowPass(10f, 12f, 0.15f), 1e-5f);

        List<Float> window = new ArrayList<>();
        SensorFilters.movingAverage(window, 1f, 3);
        SensorFilters.movingAverage(window, 2f, 3);
        SensorFilters.movingAverage(window, 3f, 3);
        // The oldest value (1) drops out once the window is full.
        assertEquals(3f, SensorFilters.movingAverage(window, 4f, 3), 1e-6f);
        assertEquals(3, window.size());
    }

    @Test
    public void accelerationGivesAnglesInDegrees() {
        // Landscape, held level: gravity along +X. SensorController's angleYX reads 180, which
        // the laser screen folds to 0; its angleZX (pitch) reads 0.
        assertEquals(180f, SensorFilters.convertToAngle(0f, -9.81f), 1e-4f);
        assertEquals(0f, -SensorFilters.convertToAngle(0f, 9.81f), 1e-4f);
        assertEquals(45f, SensorFilters.convertToAngle(5f, 5f), 1e-4f);
        assertEquals(-90f, SensorFilters.convertToAngle(-9.81f, 0f), 1e-4f);
    }
}
