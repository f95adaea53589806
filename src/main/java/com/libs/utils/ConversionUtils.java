package com.libs.utils;

/**
 * Number formatting shared by the laser level, protractor, ruler and record list.
 */
public class ConversionUtils {

    /**
     * The ruler's finest inch tick is 1/16", so fractions are given in sixteenths.
     */
    private static final int FRACTION_COUNT_PER_INCH = 16;

    /**
     * Rounds the value half up to the given number of decimal places; 12.37 with 1 digit gives
     * 12.4.
     */
    public static float getDecimalPlaceFloat(int digits, float value) {
        // 10^digits as a double. For 2 digits the scale is 100.
        double scale = Math.pow(10, digits);
        // Math.round rounds .5 toward positive infinity, so -1.25 with 1 digit gives -1.2.
        return (float) (Math.round(value * scale) / scale);
    }

    /**
     * Rounds inches to the nearest 1/16 and fills the array as {whole, numerator, denominator},
     * the fraction reduced; 2.5 gives {2, 1, 2}. A denominator of 1 means there is no fractional
     * part (the numerator is then 0). A value under one inch stays under it (at most 15/16), as
     * the ruler shows such a value as the fraction alone.
     */
    public static void convertInchFractions(float inches, int[] fraction) {
        // 2.5 * 16 = 40 sixteenths.
        int sixteenths = Math.round(inches * FRACTION_COUNT_PER_INCH);
        // 0.99 inch rounds to 16 sixteenths and is capped at 15, so it shows 15/16, not 1".
        if (inches < 1) sixteenths = Math.min(sixteenths, FRACTION_COUNT_PER_INCH - 1);
        // 40 % 16 = 8.
        int numerator = sixteenths % FRACTION_COUNT_PER_INCH;
        int denominator = FRACTION_COUNT_PER_INCH;
        if (numerator == 0) {
            denominator = 1;
        } else {
            // Halves both parts while the numerator is even: 8/16 becomes 4/8, then 2/4, then 1/2.
            // The numerator is nonzero here, so the loop ends.
            while (numerator % 2 == 0) {
                numerator /= 2;
                denominator /= 2;
            }
        }
        // 40 / 16 = 2 whole inches.
        fraction[0] = sixteenths / FRACTION_COUNT_PER_INCH;
        fraction[1] = numerator;
        fraction[2] = denominator;
    }

    /**
     * Formats a stored ruler value the way the ruler shows it: inches as a fraction ( 3/4", 2",
     * 2 1/2") when the unit is "inch" and fractions are on, else the value followed by the unit
     * ("3.0cm", "2.5inch"). The array is filled as by convertInchFractions.
     */
    public static String getFormattedRulerString(String unit, boolean inchFraction, float value, int[] fraction) {
        // Any other unit, or fractions off, prints the float as is, e.g. "3.0cm".
        if (!"inch".equals(unit) || !inchFraction) {
            return value + unit;
        }
        convertInchFractions(value, fraction);
        if (value < 1) {
            return fraction[1] + "/" + fraction[2] + "\"";
        } else if (value % 1 == 0 || fraction[2] == 1) {
            return fraction[0] + "\"";
        }
        return fraction[0] + " " + fraction[1] + "/" + fraction[2] + "\"";
    }
}
